/*
 * Switches the scan LED by writing "1" or "0" to /sys/class/leds/scan/brightness; ScanDimLed uses
 * the same file but writes "255" as its on value.
 */
package com.rscja.team.qcom.led;

import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.FileUtility;

import java.io.File;

public class ScanBeamLed extends ScanLed {
    private static ScanBeamLed instance;

    private final String path = "/sys/class/leds/scan/brightness";
    private File file;

    public static ScanBeamLed getInstance() {
        // A second check under the lock keeps callers racing on the first call from creating two
        // objects.
        if (instance == null) {
            synchronized (ScanBeamLed.class) {
                if (instance == null) {
                    instance = new ScanBeamLed();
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
        // Writing "1" lights the LED through the sysfs interface, and "0" clears it.
        FileUtility.WriteFile(file, on ? "1" : "0", false);
    }	

    private ScanBeamLed() {
        file = new File(path);
    }
	
}
