// Stand-in for one entry of the device's key remapping table (see KeyMapperManager).
package com.bluebird.keymapper.data;

public class KeyMapperData {
    private final int targetKey;

    public KeyMapperData(int targetKey) {
        this.targetKey = targetKey;
    }

    public int getTargetKey() {
        return targetKey;
    }
}
