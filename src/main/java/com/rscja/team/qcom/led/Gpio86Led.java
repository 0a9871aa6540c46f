/*
 * Switches the gpio86 LED by writing "1" or "0" to its sysfs brightness file, with on() and off()
 * logging before the write and getInstance() handing out one shared instance.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class Gpio86Led extends ScanLed {
    private static Gpio86Led instance;
    final String path = "/sys/class/leds/gpio86-led/brightness";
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
        // As with the gpio44 LED, "1" is the on value, and "0" clears the LED.
        FileUtility.WriteFile(file, on ? "1" : "0", false);
    }

    private Gpio86Led() {
        file = new File(path);
    }

    public static Gpio86Led getInstance() {
        // The lock is taken only while the instance is still null, and the inner check stops a
        // second object from being built.
        if (instance == null) {
            synchronized (Gpio86Led.class) {
                if (instance == null) {
                    instance = new Gpio86Led();
                }
            }
        }

        return instance;
    }
}
