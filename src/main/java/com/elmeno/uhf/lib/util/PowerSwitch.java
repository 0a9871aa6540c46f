package com.elmeno.uhf.lib.util;

import java.io.FileOutputStream;

/** Switches the UHF module's supply through its device node: "1" on, "0" off. */
public class PowerSwitch {

    /** The power node; a host without it (or a test) may point this elsewhere. */
    public static volatile String sPowerNode = "/sys/bus/platform/devices/newland-platform/uhf_power";

    public static boolean powerOn() {
        return write("1");
    }

    public static boolean powerOff() {
        return write("0");
    }

    private static boolean write(String value) {
        try (FileOutputStream out = new FileOutputStream(sPowerNode)) {
            out.write(value.getBytes());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
