/*
 * Checks battery reporting and the fields of tag reports on both modules. The E710 returns fixed
 * smart-battery values, while the R2000 answers those calls with "Not Supported API" or -36. The
 * R2000 reports a charge state that also decides whether the RF firmware update runs (-14 when not
 * charging). reportOptions starts inventories in several modes, takes one event (0, 5) through
 * tag(), and checks which rssi, pha, freq and loc fields its text holds. RSSI limits of -50 and
 * -70 against a tag at -55.0 show the tag dropped or passed. The last test decodes one SSCC-96
 * EPC.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import com.bluebird.sled.SledManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Smart-battery values and charge state; the inventory options (RSSI, phase, frequency, location
 * appended, locating, RSSI limit) in the tag report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBatteryFlagsTest extends ReaderTestBase {

    @Test
    public void e710_smartBattery() throws Exception {
        // Each getter returns its value directly rather than a 0 status, so each is compared with
        // the value itself.
        Reader r = opened(SledManager.MODULE_E710);
        assertEquals("BAT0001", call(r::SD_GetSmartBatterySerial));
        assertEquals(1, (int) call(r::SD_GetSmartBatteryStatus));
        assertEquals(4120, (int) call(r::SD_GetSmartBatteryVoltage));
        assertEquals(1, (int) call(r::SD_GetSmartBatteryPresentStatus));
        assertEquals(76, (int) call(r::SD_GetSmartBatteryLevel));
        assertEquals(300, (int) call(r::SD_GetSmartBatteryLifeTime));
        assertEquals(95, (int) call(r::SD_GetSmartBatteryHealth));
        assertEquals(27, (int) call(r::SD_GetSmartBatteryTemperature));
        assertEquals(132, (int) call(r::SD_GetSmartBatteryCycleCnt));
        assertEquals(3100, (int) call(r::SD_GetSmartBatteryCapacity));
    }

    @Test
    public void r2000_chargeStateAndNoSmartBattery() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        assertEquals("Not Supported API", call(r::SD_GetSmartBatterySerial));
        // A numeric smart-battery getter on R2000 gives -36, where the serial getter gives text.
        assertEquals(-36, (int) call(r::SD_GetSmartBatteryVoltage));
        assertEquals(1, (int) call(r::SD_GetChargeState));
        // Charging is switched off only after the first read, so both charge states are checked on
        // one sled.
        sled.setCharging(false);
        assertEquals(0, (int) call(r::SD_GetChargeState));
        // the RF firmware update needs the sled on its charger
        File img = ReaderUpdateTest.image(new byte[] {1, 2, 3, 7});
        assertEquals(-14, (int) call(() -> r.RF_UpdateRFIDFirmware(img.getPath())));
    }

    @Test
    public void r2000_batteryLevel22IsALevelNotAnUnsupportedCommand() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        // The inventory start and stop after this check that the reader still works once level 22
        // has been read.
        sled.setBattery(22);
        assertEquals(22, (int) call(r::SD_GetBatteryStatus));
        assertEquals(0, (int) call(() -> r.RF_PerformInventory(false, false, false)));
        assertEquals(0, (int) call(r::RF_StopInventory));
    }

    /**
     * Takes the first event, clears the queue and stops inventory, so each call leaves the reader
     * idle and later waits see only new events; returns the event's obj as text.
     */
    private String tag() throws Exception {
        Message m = awaitEvent(0, 5);
        assertNotNull(m);
        events.clear();
        assertEquals(0, (int) call(reader::RF_StopInventory));
        return String.valueOf(m.obj);
    }

    private void reportOptions(int module) throws Exception {
        Reader r = opened(module);
        assertEquals(0, (int) call(() -> r.RF_SetRssiTrackingState(1)));
        // With RSSI tracking on, this variant adds pha and freq after the rssi field; the plain
        // inventory below must leave them out.
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryWithPhaseFreq(false, false, false)));
        String t = tag();
        assertTrue(t, t.startsWith("3000" + EPC + ";rssi:-55.0"));
        assertTrue(t, t.contains(":pha:12") && t.contains(":freq:917.250"));
        assertEquals(0, (int) call(() -> r.RF_PerformInventory(false, false, false)));
        t = tag();
        assertTrue(t, t.contains(";rssi:-55.0") && !t.contains(":pha:") && !t.contains(":freq:"));
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryWithLocating(false, false, false)));
        assertTrue(tag().contains(";loc:"));
        // Locating by the prefix "3000" gives event 17 and no tag event 5 until inventory stops.
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryForLocating("3000")));
        assertNotNull(awaitEvent(0, 17)); // the location level alone
        assertNull(awaitEvent(0, 5));
        assertEquals(0, (int) call(r::RF_StopInventory));
        // RSSI limit: -50 drops the tag (-55.0), -70 lets it through
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryWithRssiLimitation(false, false, false, -50)));
        assertNull(awaitEvent(0, 5));
        // awaitEvent returned null, so tag() is not used here and the inventory is stopped
        // directly.
        assertEquals(0, (int) call(r::RF_StopInventory));
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryWithRssiLimitation(false, false, false, -70)));
        assertTrue(tag().contains(";rssi:-55.0"));
    }

    @Test
    public void r2000_reportOptions() throws Exception {
        reportOptions(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_reportOptions() throws Exception {
        reportOptions(SledManager.MODULE_E710);
    }

    /**
     * The company prefix 0614141 comes back without its leading zero, as 614141.
     */
    @Test
    public void epcDecodeOfSscc() {
        // SSCC-96, partition 5: company prefix 0614141 (24 bits), serial reference 1234567890 (34 bits)
        assertEquals("sscc:614141.1234567890",
                EPCConvert.getInstance().decode("3400" + "3154257BF4499602D2000000").getDecodeData());
    }
}
