package com.elmeno.uhf.lib.scanner;

import android.content.ContentResolver;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The scanner's trigger settings on the PDA, kept in the system's global settings. The cache
 * holds what this process last wrote, as text.
 */
public class ScanSettings {
    private static final Map<String, String> sCache = new HashMap<>();

    public static Map<String, String> getCache() {
        synchronized (sCache) {
            return new HashMap<>(sCache);
        }
    }

    public static class Global {
        public static final int VALUE_TRIGGER_ON = 1;
        public static final int VALUE_TRIGGER_OFF = 0;

        public static final String TRIGGER_MODE_MAIN = "trigger_mode_main";
        public static final String TRIGGER_MODE_LEFT = "trigger_mode_left";
        public static final String TRIGGER_MODE_RIGHT = "trigger_mode_right";
        public static final String TRIGGER_MODE_BACK = "trigger_mode_back";

        public static final String KEYBOARD_SCAN_KEY_MAIN = "keyboard_scan_key_main";
        public static final String KEYBOARD_SCAN_KEY_LEFT = "keyboard_scan_key_left";
        public static final String KEYBOARD_SCAN_KEY_RIGHT = "keyboard_scan_key_right";
        public static final String KEYBOARD_SCAN_KEY_BACK = "keyboard_scan_key_back";

        public static boolean putInt(ContentResolver cr, String name, int value) {
            boolean ok = Settings.Global.putInt(cr, name, value);
            if (ok) {
                synchronized (sCache) {
                    sCache.put(name, String.valueOf(value));
                }
            }
            return ok;
        }

        public static int getInt(ContentResolver cr, String name, int defValue) {
            return Settings.Global.getInt(cr, name, defValue);
        }
    }
}
