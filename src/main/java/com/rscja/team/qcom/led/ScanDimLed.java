/*
 * Switches the scan LED by writing "255" or "0" to /sys/class/leds/scan/brightness, with one
 * lazily created instance; ScanBeamLed writes "1" to the same file for on.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanDimLed extends ScanLed {
    private static ScanDimLed instance;
    final String path = "/sys/class/leds/scan/brightness";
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
        // "255" is the on value here, while ScanBeamLed writes "1" to the same node.
        FileUtility.WriteFile(file, on ? "255" : "0", false);
    }

    private ScanDimLed() {
        file = new File(path);
    }

    public static ScanDimLed getInstance() {
        // The second null check, made inside the class lock, stops two first-time callers from
        // each building an instance.
        if (instance == null) {
            synchronized (ScanDimLed.class) {
                if (instance == null) {
                    instance = new ScanDimLed();
                }
            }
        }
        return instance;
    }
}
