/*
 * Controls the scan LED by writing "255" or "0" to its sysfs brightness file; unlike the other LED
 * classes it logs under its own logTag field instead of the inherited TAG.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class LedScanLed extends ScanLed {
    private static LedScanLed instance;

    final String path = "/sys/class/leds/led_scan/brightness";
    private File file;

    /**
     * Protected, so a subclass can replace this tag and change the log tag used by on() and off().
     */
    protected String logTag = "MC50_4350_12_ScanLed_qcom";

    @Override
    public void off() {
		LogUtility_qcom.myLogInfo(logTag, "off()");
		writeBrightness(false);
    }

    @Override
    public void on() {
		LogUtility_qcom.myLogInfo(logTag, "on()");			
		writeBrightness(true);		
    }

    private void writeBrightness(boolean on) {
        // "255" is the on value and "0" turns the LED off.
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    private LedScanLed() {
        file = new File(path);
    }

    public static LedScanLed getInstance() {
        // The null check is repeated inside the class lock, so only the first caller builds the
        // instance.
        if (instance == null) {
            synchronized (LedScanLed.class) {
                if (instance == null) {
                    instance = new LedScanLed();
                }
            }
        }
        return instance;
    }
}
