/*
 * Switches the gpio44 LED through its sysfs brightness file, writing "1" for on and "0" for off,
 * from one instance created on first use by getInstance().
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio44Led extends ScanLed {
    private static Gpio44Led instance;
    final String path = "/sys/class/leds/gpio44-led/brightness";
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
        // This LED is driven with "1" rather than "255"; the sysfs LED interface treats any
        // nonzero brightness as lit.
        FileUtility.WriteFile(file, on ? "1" : "0", false);
    }

    private Gpio44Led() {
        file = new File(path);
    }

    public static Gpio44Led getInstance() {
        // Checking again once the class lock is held keeps a racing second caller from replacing
        // the first instance.
        if (instance == null) {
            synchronized (Gpio44Led.class) {
                if (instance == null) {
                    instance = new Gpio44Led();
                }
            }
        }
        return instance;
    }
}
