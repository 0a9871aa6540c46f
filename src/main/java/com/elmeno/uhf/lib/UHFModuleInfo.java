package com.elmeno.uhf.lib;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

/** The connected module's description; the same fields as a config entry. */
public class UHFModuleInfo extends UHFConfigInfo {

    public UHFModuleInfo() {
    }

    public UHFModuleInfo(UHFConfigInfo cfg) {
        moduleType = cfg.moduleType;
        packageName = cfg.packageName;
        power_driver = cfg.power_driver;
        serial_path = cfg.serial_path;
        read_lock_action = cfg.read_lock_action;
        service_action = cfg.service_action;
        settings_action = cfg.settings_action;
    }
}
