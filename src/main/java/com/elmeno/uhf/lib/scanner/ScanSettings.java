package com.elmeno.uhf.lib.scanner;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The scanner's trigger settings on the PDA, kept in the system's global settings. The cache
 * gives the scanner's own entries (the keys named in Global) as the device holds them, as text.
 */
public class ScanSettings {
    private static final String[] KEYS = {Global.TRIGGER_MODE_MAIN, Global.TRIGGER_MODE_LEFT,
            Global.TRIGGER_MODE_RIGHT, Global.TRIGGER_MODE_BACK, Global.KEYBOARD_SCAN_KEY_MAIN,
            Global.KEYBOARD_SCAN_KEY_LEFT, Global.KEYBOARD_SCAN_KEY_RIGHT, Global.KEYBOARD_SCAN_KEY_BACK};
    /** Where the device holds no entry: the trigger modes the scanner starts from, no scan-key functions. */
    private static final String[] DEFAULTS = {String.valueOf(Global.VALUE_TRIGGER_ON),
            String.valueOf(Global.VALUE_TRIGGER_ON), String.valueOf(Global.VALUE_TRIGGER_ON),
            String.valueOf(Global.VALUE_TRIGGER_OFF), "", "", "", ""};

    public static Map<String, String> getCache() {
        ContentResolver cr = ActivityThread.currentApplication().getContentResolver();
        Map<String, String> cache = new HashMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            String value = Settings.Global.getString(cr, KEYS[i]);
            cache.put(KEYS[i], value == null ? DEFAULTS[i] : value);
        }
        return cache;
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
            return Settings.Global.putInt(cr, name, value);
        }

        public static int getInt(ContentResolver cr, String name, int defValue) {
            return Settings.Global.getInt(cr, name, defValue);
        }
    }
}
