/*
 * Switches the blue LED by writing "255" for on and "0" for off to its sysfs brightness file,
 * reached through a lazily created single instance whose File is fixed at construction.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class BlueLed extends ScanLed {
    private static BlueLed instance;
    private final String path = "/sys/class/leds/blue/brightness";
    private final File file;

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
        // Each call rewrites the same node; the third argument is passed through to FileUtility
        // unchanged for both states.
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    private BlueLed() {
        file = new File(path);
    }

    public static BlueLed getInstance() {
        // The second null check inside the lock stops two first-time callers from each building an
        // instance.
        if (instance == null) {
            synchronized (BlueLed.class) {
                if (instance == null) {
                    instance = new BlueLed();
                }
            }
        }
        return instance;
    }
}
