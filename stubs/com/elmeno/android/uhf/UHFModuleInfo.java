// Stand-in for the PDA's own UHF framework (com.elmeno.android.uhf), present only on the device.
package com.elmeno.android.uhf;

import java.util.ArrayList;
import java.util.List;

/** The framework's module description. Off the device there is no module list to parse. */
public class UHFModuleInfo {
    public String moduleType;
    public String packageName;
    public String power_driver;
    public String serial_path;
    public String read_lock_action;
    public String service_action;
    public String settings_action;

    public static List<UHFModuleInfo> parseUHFModuleInfo(String xmlPath) {
        return new ArrayList<>();
    }
}
