package examples;

import com.rscja.CWDeviceInfo;
import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.team.qcom.led.ScanBeamLed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
        // The LED's sysfs node is the device: point it at a temporary file.
        File node = File.createTempFile("brightness", null);
        node.deleteOnExit();
        Field file = ScanBeamLed.class.getDeclaredField("file");
        file.setAccessible(true);
        file.set(led, node);
        led.on();
        System.out.println("scan LED on: " + node + " = " + new String(Files.readAllBytes(node.toPath())));
        led.off();
        System.out.println("scan LED off: " + node + " = " + new String(Files.readAllBytes(node.toPath())));
    }
}
