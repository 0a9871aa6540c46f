// Stand-in for the device's settings service (system service "customizing"): answers the host
// serial number it was given.
package com.bluebird.system;

public class SettingManager {
    private final String deviceSerial;

    public SettingManager(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }
}
