/*
 * Switches the first mt6370_pmu LED by writing "255" or "0" to its sysfs brightness file, and
 * getInstance() makes one shared object on its first call.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Mt6370PmuLed extends ScanLed {
    private static Mt6370PmuLed instance;
    private final String path = "/sys/class/leds/mt6370_pmu_led1/brightness";
    private File file;

    public static Mt6370PmuLed getInstance() {
        if (instance == null) {
            synchronized (Mt6370PmuLed.class) {
                if (instance == null) {
                    // Built only when the second null check, made under the lock, still finds no
                    // instance.
                    instance = new Mt6370PmuLed();
                }
            }
        }
        return instance;
    }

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
        // "255" turns the LED on and "0" turns it off, always written to the File fixed in the
        // constructor.
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    private Mt6370PmuLed() {
        file = new File(path);
    }
}
