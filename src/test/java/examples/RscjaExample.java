package examples;

import com.rscja.CWDeviceInfo;
import com.rscja.RscjaTest;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.team.qcom.led.ScanBeamLed;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * What a device app does with the com.rscja pieces: the device's system properties are set as the
 * device would have them, and its LED node is a temporary file.
 */
@RunWith(RobolectricTestRunner.class)
public class RscjaExample {

    @Test
    public void run() throws Exception {
        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.c72");
        ShadowSystemProperties.override("persist.sys.cw.barcode.manufactor", "NEWLAND");
        ShadowSystemProperties.override("persist.sys.cw.barcode.engine", "cm60_newland");
        CWDeviceInfo info = CWDeviceInfo.getDeviceInfo();
        System.out.println("device info: model=" + info.getModel() + " cpu=" + info.getCpuType()
                + " platform=" + info.getPlatform() + " team=" + info.getTeam()
                + " modelAndCpu=" + info.getModelAndCpu());

        Barcode2DSHardwareInfo barcode = Barcode2DSHardwareInfo.getInstance();
        System.out.println("2D barcode: manufactor=" + barcode.getManufactor() + " engine="
                + barcode.getEngineName() + " extras='" + barcode.getEngineExtrasInfo() + "'");

        ScanBeamLed led = ScanBeamLed.getInstance();
        File node = RscjaTest.pointAtTempFile(led);
        led.on();
        System.out.println("scan LED on: " + node + " = " + RscjaTest.read(node));
        led.off();
        System.out.println("scan LED off: " + node + " = " + RscjaTest.read(node));
    }
}
