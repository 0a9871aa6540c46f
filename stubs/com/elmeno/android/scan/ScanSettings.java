// Stand-in for the PDA's scan framework (com.elmeno.android.scan), present only on the device.
// Only the key names of the scan triggers; com.elmeno.android.scan.ScanManager is deliberately
// absent, since its presence is what marks the device as the PDA.
package com.elmeno.android.scan;

public class ScanSettings {
    public static class Global {
        public static final String KEYBOARD_SCAN_KEY_MAIN = "keyboard_scan_key_main";
        public static final String KEYBOARD_SCAN_KEY_LEFT = "keyboard_scan_key_left";
        public static final String KEYBOARD_SCAN_KEY_RIGHT = "keyboard_scan_key_right";
        public static final String KEYBOARD_SCAN_KEY_BACK = "keyboard_scan_key_back";
    }
}
