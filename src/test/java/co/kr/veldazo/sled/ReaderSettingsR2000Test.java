/*
 * Writes each R2000 RF setting and reads it back, and checks region handling on both modules. The
 * region tests cover a region change whose background channel save reports through event (0, 22).
 * They also cover region locks that depend on the sled or host serial, E710 channel uploads, and
 * region tables loaded from region_info.json in the Download folder. Two tests put a SledManager
 * subclass in place of sled. Its BBSledWrite drops or refuses one frame, so the tests can check
 * how a failed write is reported. awaitIdle polls RF_GetRegion until it stops returning -4, so a
 * background job finishes before the next command.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Message;
import com.bluebird.sled.SledManager;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** R2000 settings and region, each written then read back (region, channels and region info also on the E710). */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsR2000Test extends ReaderTestBase {

    /** Sets a value, expects 0, then expects the getter to read the value back. */
    private void roundTrip(int value, Callable<Integer> set, Callable<Integer> get) throws Exception {
        // The getter is called only after the setter has returned 0, so a refused set fails the
        // first assertion instead of showing up as a wrong value.
        assertEquals(0, (int) call(set));
        assertEquals(value, (int) call(get));
    }

    /** Waits until the reader's background job (region table, OEM registers) lets commands in. */
    private void awaitIdle(Reader r) throws Exception {
        // The loop makes at most 200 passes, each running idle() so the background work can
        // advance. If the reader is still busy after that, the loop simply ends and the next
        // assertion shows the problem.
        for (int i = 0; i < 200 && call(r::RF_GetRegion) == -4; i++) {
            idle();
        }
    }

    @Test
    public void r2000_regionAndChannels() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        // A newly opened R2000 reports region 0.
        assertEquals(0, (int) call(r::RF_GetRegion));
        assertEquals(0, (int) call(() -> r.RF_SetRegion(1)));
        Message saved = awaitEvent(0, 22); // the channel table is written in the background
        assertNotNull(saved);
        assertEquals(0, saved.arg2);
        // The region is read only after the save event. While the background job holds the reader,
        // commands get -4.
        assertEquals(1, (int) call(r::RF_GetRegion));
        // Region 1 has four default channels.
        assertEquals(4, call(r::RF_GetDefaultChannels).length);
        // Region 40 is out of range, so it is refused with -3 and nothing changes.
        assertEquals(-3, (int) call(() -> r.RF_SetRegion(40)));
    }

    @Test
    public void r2000_channelTableSaveReportsAFailedWrite() throws Exception {
        // The reader is built without opening it, so the replacement sled is in place before
        // SD_Open talks to it.
        Reader r = reader(SledManager.MODULE_R2000);
        // the sled leaves the OEM write of channel 0's slot (address 188) unanswered
        sled = new SledManager(SledManager.MODULE_R2000) {
            // Keeps the last value written to address 1280, so a later write of 2 to address
            // 0xF000 can be matched to the OEM slot it targets.
            long oemAddress;

            @Override
            public int BBSledWrite(byte[] f) {
                // A frame counts as a register write if it is longer than 12 bytes, starts with
                // 0x53 and has 1 at offsets 2 and 5. Its address is then the little-endian 16-bit
                // value in bytes 7 and 8, and any other frame gets -1. For example, byte 7 = 0x00
                // and byte 8 = 0x05 give 0x0500 = 1280.
                long address = f.length > 12 && f[0] == 0x53 && f[2] == 1 && f[5] == 1 ? (f[7] & 0xff) | (f[8] & 0xff) << 8 : -1;
                // The value comes from bytes 9 and 10 in the same little-endian way; frames that
                // are not register writes get 0.
                long value = address < 0 ? 0 : (f[9] & 0xff) | (f[10] & 0xff) << 8;
                if (address == 1280) {
                    oemAddress = value;
                } else if (address == 0xF000 && value == 2 && oemAddress == 188) {
                    // Returning the frame length reports the write as sent, but super is skipped,
                    // so the sled never answers it. Every other frame goes through the normal
                    // handling.
                    return f.length;
                }
                return super.BBSledWrite(f);
            }
        };
        assertTrue(r.SD_Open());
        String[] channels = call(r::RF_GetDefaultChannels);
        // Enabling only channel 0 starts the background table save, and that save reaches the
        // write that gets no answer.
        assertEquals(0, (int) call(() -> r.RF_SetEnableChannels(0, new String[] {channels[0]})));
        Message saved = awaitEvent(0, 22);
        assertNotNull(saved);
        // arg2 -1 in event 22 reports the failed save, where a successful save gives 0.
        assertEquals(-1, saved.arg2);
    }

    @Test
    public void r2000_regionLockedBySerial() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        // The serial is changed after open, so the region is checked when the set is made. The set
        // is refused with -1 and the region stays 0.
        sled.setSerialNumber("RFR900N0001"); // an FCC-only sled
        assertEquals(-1, (int) call(() -> r.RF_SetRegion(1)));
        assertEquals(0, (int) call(r::RF_GetRegion));
    }

    @Test
    public void e710_region() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        assertEquals(-1, (int) call(() -> r.RF_SetRegion(1))); // every E710 serial must name its region
        sled.setSerialNumber("RFR901W0001"); // an EU sled
        assertEquals(0, (int) call(() -> r.RF_SetRegion(1)));
        assertEquals(1, (int) call(r::RF_GetRegion));
        // On this EU sled, region 1 gives four default channels, each 600 above the previous one.
        assertArrayEquals(new String[] {"865700", "866300", "866900", "867500"}, call(r::RF_GetDefaultChannels));
        events.clear(); // the region's own event 22
        assertEquals(0, (int) call(() -> r.RF_SetEnableChannels(1, new String[] {"865700", "866900"})));
        Message saved = awaitEvent(0, 22); // the channels are saved when the module answers them
        assertNotNull(saved);
        assertEquals(0, saved.arg2);
        // The enabled list now holds exactly the two chosen channels, in the order they were
        // given.
        assertArrayEquals(new String[] {"865700", "866900"}, call(r::RF_GetEnableChannels));
    }

    @Test
    public void e710_chileSledAndChileHostStayOutOfChina() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        sled.setSerialNumber("RFR901SCL0001"); // a Chile sled
        // The Chile sled offers only CHILE=32, so setting region 7 is refused with -1.
        assertEquals("RFRegion:CHILE=32;", call(r::RF_GetAvailableRegionAtThisDevice));
        assertEquals(-1, (int) call(() -> r.RF_SetRegion(7)));
        // The first reader is closed before hostSerial is changed and a second reader is opened
        // with the Chile host serial.
        call(r::SD_Close);
        hostSerial = "HF550XRCL0001"; // a Chile host with its integrated reader
        Reader host = opened(SledManager.MODULE_E710);
        // The new sled serial names no region, so the Chile limit must come from the host serial.
        sled.setSerialNumber("INTERNAL0001");
        assertEquals("RFRegion:CHILE=32;", call(host::RF_GetAvailableRegionAtThisDevice));
        assertEquals(-1, (int) call(() -> host.RF_SetRegion(7)));
    }

    @Test
    public void e710_channelTableUploadFailsWhenItCannotBeSent() throws Exception {
        Reader r = reader(SledManager.MODULE_E710);
        // the sled's link refuses the channel table frame (E710 request 55)
        sled = new SledManager(SledManager.MODULE_E710) {
            @Override
            public int BBSledWrite(byte[] f) {
                // Only frames longer than 7 bytes that start with 0xA3 and have 1 at offset 3 and
                // 55 at offset 7 get -1. Every other frame goes to super.
                return f.length > 7 && (f[0] & 0xff) == 0xA3 && f[3] == 1 && f[7] == 55 ? -1 : super.BBSledWrite(f);
            }
        };
        assertTrue(r.SD_Open());
        sled.setSerialNumber("RFR901W0001"); // an EU sled
        // Here the failure reaches the caller directly as -1. In the R2000 test the failed save
        // was reported later through event 22.
        assertEquals(-1, (int) call(() -> r.RF_SetEnableChannels(1, new String[] {"865700", "866900"})));
    }

    @Test
    public void e710_regionInfo() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        sled.setSerialNumber("RFR901W0001"); // an EU sled
        assertEquals(-1, (int) call(() -> r.SD_SetRegionInfo(""))); // no region table in the Download folder
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // String.format fills each entry with a region code, start value, channel spacing, channel
        // count and channel index. Region 1's index "1^3" picks its first and third channels,
        // 865700 and 866900, out of the four defaults shown for this EU sled.
        String item = "{\"regionCode\":%d,\"powerLimit\":30,\"E710channelStartFreq\":%d,\"channelSpace\":%d,"
                + "\"channelCnt\":%d,\"channelPLL\":0,\"hopping\":1,\"channelIndex\":\"%s\"}";
        Files.writeString(new File(download, "region_info.json").toPath(), "[{\"name\":\"table\"},"
                + String.format(item, 1, 865700, 6, 4, "1^3") + "," + String.format(item, 0, 917300, 6, 6, "1~6") + "]");
        // Version 26 is set before the table is loaded and is read back after it.
        assertEquals(0, (int) call(() -> r.SD_SetRegionInfoVersion(26)));
        // With an empty argument the table is loaded from region_info.json, which is now present
        // in Download.
        assertEquals(0, (int) call(() -> r.SD_SetRegionInfo("")));
        assertEquals(26, (int) call(r::SD_GetRegionInfoVersion));
        assertEquals(0, (int) call(() -> r.SD_GetRegionInfo(0)));
        // the sled's channels of its region (1) now come from the loaded table
        assertArrayEquals(new String[] {"865700", "866900"}, call(r::RF_GetDefaultChannels));
    }

    @Test
    public void r2000_rfSettings() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        roundTrip(22, () -> r.RF_SetRadioPowerState(22), r::RF_GetRadioPowerState);
        roundTrip(2, () -> r.RF_SetSession(2), r::RF_GetSession);
        roundTrip(1, () -> r.RF_SetToggle(1), r::RF_GetToggle);
        roundTrip(1, () -> r.RF_SetSelectionFlag(1), r::RF_GetSelectionFlag);
        roundTrip(1, () -> r.RF_SetInventorySessionTarget(1), r::RF_GetInventorySessionTarget);
        roundTrip(5, () -> r.RF_SetSingulationControl(5, 3, 8), r::RF_GetSingulationControl);
        // The bounds passed to the singulation setter, 3 and 8, are read back through their own
        // getters.
        assertEquals(3, (int) call(r::RF_GetMinSingulationControl));
        assertEquals(8, (int) call(r::RF_GetMaxSingulationControl));
        roundTrip(1, () -> r.RF_SetRFMode(1), r::RF_GetRFMode);
        roundTrip(1, () -> r.RF_SetDYNRFMode(1), r::RF_GetDYNRFMode);
        roundTrip(4, () -> r.RF_SetDYNStartQ(4), r::RF_GetDYNStartQ);
        roundTrip(500, () -> r.RF_SetAccessTimeout(500), r::RF_GetAccessTimeout);
        roundTrip(6000, () -> r.RF_SetINVTimeout(6000), r::RF_GetINVTimeout);
        roundTrip(50, () -> r.RF_SetDutyCycle(50), r::RF_GetDutyCycle);
        roundTrip(1, () -> r.RF_SetRssiTrackingState(1), r::RF_GetRssiTrackingState);
        roundTrip(200, () -> r.RF_SetDwelltime(200), r::RF_GetDwelltime);
    }

    @Test
    public void e710_rssiTracking() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        roundTrip(1, () -> r.RF_SetRssiTrackingState(1), r::RF_GetRssiTrackingState);
    }

    @Test
    public void r2000_lbtNeedsItsOemPart() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        // The R2000 refuses the LBT value with -1 until its OEM registers have been written.
        assertEquals(-1, (int) call(() -> r.RF_SetLBTValue(1)));
        // The OEM register write runs in the background and reports event 57. awaitIdle then waits
        // until commands are accepted again before LBT is retried.
        assertEquals(0, (int) call(() -> r.RF_WriteOemReg(1)));
        assertNotNull(awaitEvent(0, 57));
        awaitIdle(r);
        roundTrip(1, () -> r.RF_SetLBTValue(1), r::RF_GetLBTSValue);
    }

    @Test
    public void r2000_selection() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        SelectionCriterias set = new SelectionCriterias();
        set.makeCriteria(SelectionCriterias.SCMemType.EPC, "E280", 0, 16, SelectionCriterias.SCActionType.ASLINVA_NOTHING);
        assertEquals(0, (int) call(() -> r.RF_SetSelection(set)));
        SelectionCriterias.Criteria got = call(r::RF_GetSelection).getCriteria().get(0);
        assertEquals("E280", got.getSelectMask());
        assertEquals(16, got.getSelectMaskLengthBit());
        assertEquals(SelectionCriterias.SCActionType.ASLINVA_NOTHING, got.getSelectAction());
        assertEquals(0, (int) call(r::RF_RemoveSelection));
        assertEquals(0, call(r::RF_GetSelection).getCriteria().size());
    }

    @Test
    public void r2000_factoryReset() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        // Toggle and singulation are changed first so the reset visibly restores them. Both read 0
        // afterwards, and the maximum singulation becomes 15 instead of the 8 set here.
        assertEquals(0, (int) call(() -> r.RF_SetToggle(1)));
        assertEquals(0, (int) call(() -> r.RF_SetSingulationControl(5, 3, 8)));
        assertEquals(0, (int) call(r::RF_ResetConfigToFactoryDefaults));
        assertEquals(0, (int) call(r::RF_GetToggle));
        assertEquals(0, (int) call(r::RF_GetSingulationControl));
        assertEquals(15, (int) call(r::RF_GetMaxSingulationControl));
    }
}
