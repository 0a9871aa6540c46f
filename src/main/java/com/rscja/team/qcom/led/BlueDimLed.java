/*
 * Drives the blue LED through its sysfs brightness file: on() and off() log the call, then write
 * "255" or "0" through writeBrightness, using one lazily created instance.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueDimLed extends ScanLed {
    private static BlueDimLed instance;

    final String path = "/sys/class/leds/blue/brightness";
    private File file;

    @Override
    public void off() {
        LogUtility_qcom.myLogInfo(TAG, "off()");
        writeBrightness(false);
    }

    @Override
    public void on() {
        LogUtility_qcom.myLogInfo(TAG, "on()");
        writeBrightness(true);
    }

    private void writeBrightness(boolean on) {
        // In the sysfs LED interface "0" turns the LED off and a nonzero value lights it; BlueLed
        // writes the same values to the same file.
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    private BlueDimLed() {
        file = new File(path);
    }

    public static BlueDimLed getInstance() {
        // The null check is repeated under the class lock so that callers racing on the first call
        // create only one object.
        if (instance == null) {
            synchronized (BlueDimLed.class) {
                if (instance == null) {
                    instance = new BlueDimLed();
                }
            }
        }
        return instance;
    }
}
