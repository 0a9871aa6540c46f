// Stand-in for the device's key remapping service (system service "keymapper"): keeps a table of
// key code to target key code.
package com.bluebird.keymapper;

import com.bluebird.keymapper.data.KeyMapperData;

import java.util.HashMap;
import java.util.Map;

public class KeyMapperManager {
    private final Map<Integer, Integer> mappings = new HashMap<Integer, Integer>();

    public void setKeyMapping(int key, int targetKey) {
        mappings.put(key, targetKey);
    }

    public void removeKeyMapSetting(int key) {
        mappings.remove(key);
    }

    public KeyMapperData getKeyMapping(int key) {
        Integer target = mappings.get(key);
        return target == null ? null : new KeyMapperData(target);
    }
}
