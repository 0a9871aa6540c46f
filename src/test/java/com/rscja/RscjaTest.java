/*
 * Tests the device and barcode information parsed from Android system properties, and the on and
 * off writes of the LED classes. Both information classes cache a singleton, so freshSingletons
 * nulls them by reflection before each test and again inside a test before the model property
 * changes. The next getter call then parses the overridden properties anew. The LED test redirects
 * each LED's private file field to a temporary file and checks the value written for on and for
 * off.
 */
package com.rscja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.scanner.led.ScanLed;
import com.rscja.team.qcom.led.BlueDimLed;
import com.rscja.team.qcom.led.BlueLed;
import com.rscja.team.qcom.led.Gpio44Led;
import com.rscja.team.qcom.led.Gpio86Led;
import com.rscja.team.qcom.led.LedScanLed;
import com.rscja.team.qcom.led.Mt6370PmuLed;
import com.rscja.team.qcom.led.ScanBeamLed;
import com.rscja.team.qcom.led.ScanDimLed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RscjaTest {

    @Before
    public void freshSingletons() throws Exception {
        // Clearing the cached instances makes the next getDeviceInfo or getInstance build a new
        // one from the current properties.
        setStatic(CWDeviceInfo.class, "deviceInfo", null);
        setStatic(Barcode2DSHardwareInfo.class, "single", null);
    }

    /**
     * Unlike resetStatic in the UHF base class, this takes the value to set.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void deviceInfoTakesQcomAndMtkModelsFromTheProperty() throws Exception {
        // The property has three dot-separated parts: "Qualcomm.SM6115.c66p" gives model "C66P"
        // from the upper-cased last part, CPU "sm6115" from the lower-cased middle, and QCOM
        // platform and team from the first part.
        ShadowSystemProperties.override("ro.cw.model", "Qualcomm.SM6115.c66p");
        CWDeviceInfo qcom = CWDeviceInfo.getDeviceInfo();
        assertEquals("C66P", qcom.getModel());
        assertEquals("sm6115", qcom.getCpuType());
        assertEquals(CWDeviceInfo.PLATFORM_QCOM, qcom.getPlatform());
        assertEquals(CWDeviceInfo.TEAM_QCOM, qcom.getTeam());
        // The combined name joins model and upper-cased CPU and ends with "_150", which does not
        // appear in the property.
        assertEquals("C66P_SM6115_150", qcom.getModelAndCpu());

        freshSingletons();
        // The first part "mtk" selects the MTK platform and team, and the combined name equals the
        // C70_6735 constant.
        ShadowSystemProperties.override("ro.cw.model", "mtk.6735.c70");
        CWDeviceInfo mtk = CWDeviceInfo.getDeviceInfo();
        assertEquals("C70", mtk.getModel());
        assertEquals(CWDeviceInfo.PLATFORM_MTK, mtk.getPlatform());
        assertEquals(CWDeviceInfo.TEAM_MTK, mtk.getTeam());
        assertEquals(CWDeviceInfo.C70_6735, mtk.getModelAndCpu());
    }

    @Test
    public void deviceInfoWithoutPropertyIsQcomWithNoModel() {
        // An empty property leaves the team at QCOM, the model null and the combined name empty.
        ShadowSystemProperties.override("ro.cw.model", "");
        CWDeviceInfo info = CWDeviceInfo.getDeviceInfo();
        assertEquals(CWDeviceInfo.TEAM_QCOM, info.getTeam());
        assertNull(info.getModel());
        assertEquals("", info.getModelAndCpu());
    }

    @Test
    public void barcodeInfoIsTakenFromTheTeamOfTheDevice() throws Exception {
        // Two sets of barcode properties are set, vendor and sys; the team derived from
        // ro.cw.model decides which set is read, vendor for QCOM and sys for MTK.
        ShadowSystemProperties.override("persist.vendor.cw.barcode.manufactor", Barcode2DSHardwareInfo.MANUFACTOR_ZEBRA);
        ShadowSystemProperties.override("persist.vendor.cw.barcode.engine", Barcode2DSHardwareInfo.Model_ZEBRA_4710);
        ShadowSystemProperties.override("persist.vendor.cw.barcode.extras", Barcode2DSHardwareInfo.ZEBRA_ENGINE_SUFFIX_SR);
        ShadowSystemProperties.override("persist.sys.cw.barcode.manufactor", Barcode2DSHardwareInfo.MANUFACTOR_NEWLAND);
        ShadowSystemProperties.override("persist.sys.cw.barcode.engine", Barcode2DSHardwareInfo.Model_NEWLAND_CM60);
        ShadowSystemProperties.override("ro.cw.model", "qualcomm.8953.p80");
        Barcode2DSHardwareInfo qcom = Barcode2DSHardwareInfo.getInstance();
        // The getters return display forms rather than the raw constants set above.
        assertEquals("Zebra", qcom.getManufactor());
        assertEquals("SE4710", qcom.getEngineName());
        assertEquals("SR", qcom.getEngineExtrasInfo());

        freshSingletons();
        ShadowSystemProperties.override("ro.cw.model", "mtk.6765.c72");
        Barcode2DSHardwareInfo mtk = Barcode2DSHardwareInfo.getInstance();
        assertEquals("NEWLAND", mtk.getManufactor());
        assertEquals("cm60_newland", mtk.getEngineName());
        // The sys set has no extras property, so the extras come back as an empty string, not
        // null.
        assertEquals("", mtk.getEngineExtrasInfo());
    }

    @Test
    public void eachLedWritesItsBrightnessOnAndOff() throws Exception {
        // Eight LED singletons, matched by index to the value each must write when switched on.
        ScanLed[] leds = {BlueLed.getInstance(), BlueDimLed.getInstance(), ScanDimLed.getInstance(),
                ScanBeamLed.getInstance(), Gpio44Led.getInstance(), Gpio86Led.getInstance(),
                LedScanLed.getInstance(), Mt6370PmuLed.getInstance()};
        // Three LEDs write "1" when on and the rest write "255"; all of them write "0" when off.
        String[] onValues = {"255", "255", "255", "1", "1", "1", "255", "255"};
        for (int i = 0; i < leds.length; i++) {
            File node = pointAtTempFile(leds[i]);
            leds[i].on();
            // The class name is the failure message, so a mismatch names the LED.
            assertEquals(leds[i].getClass().getSimpleName(), onValues[i], read(node));
            leds[i].off();
            assertEquals("0", read(node));
        }
    }

    /** The sysfs node is the device: the LED's file is pointed at a temporary file. */
    public static File pointAtTempFile(ScanLed led) throws Exception {
        // Each LED gets its own file, removed when the JVM exits.
        File node = File.createTempFile("brightness", null);
        node.deleteOnExit();
        // getDeclaredField only looks in the LED's own class, so each class must declare a field
        // named file itself.
        Field f = led.getClass().getDeclaredField("file");
        f.setAccessible(true);
        f.set(led, node);
        return node;
    }

    public static String read(File f) throws Exception {
        // Reads the whole file, so a trailing newline written by an LED would break the equality
        // checks.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
