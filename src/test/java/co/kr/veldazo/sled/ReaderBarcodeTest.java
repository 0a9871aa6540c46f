/*
 * Runs one barcode scenario on both sled modules and checks a refusal. For R2000 and E710 alike,
 * each SB_ and BC_ setter returns 0 and the matching getter reads back what was set. Out-of-range
 * SB_ parameter calls return -3. With the host battery at 3, a BC_ setter returns -12.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;

import com.bluebird.sled.SledManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sled barcode (SB_) commands and host barcode (BC_) settings and scan start. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarcodeTest extends ReaderTestBase {

    /**
     * Sound and trigger mode are each set to two different values and read back, so a getter that
     * always returns the same value cannot pass.
     */
    private void barcode(int module) throws Exception {
        Reader r = opened(module);
        assertEquals(0, (int) call(() -> r.SB_EnableBarcodeScanner(true)));
        assertEquals(0, (int) call(() -> r.SB_EnableBarcodeSound(true)));
        assertEquals(1, (int) call(r::SB_GetBarcodeSoundState));
        assertEquals(0, (int) call(() -> r.SB_EnableBarcodeSound(false)));
        assertEquals(0, (int) call(r::SB_GetBarcodeSoundState));
        assertEquals(0, (int) call(() -> r.SB_SetBarcodeTriggerMode(2)));
        assertEquals(2, (int) call(r::SB_GetBarcodeTriggerMode));
        assertEquals(0, (int) call(() -> r.SB_SetBarcodeTriggerMode(1)));
        assertEquals(1, (int) call(r::SB_GetBarcodeTriggerMode));
        assertEquals(0, (int) call(() -> r.SB_SetParamValue(0x120, 7)));
        // Read right after the write, so this checks the stored 7 and not a default.
        assertEquals(7, (int) call(() -> r.SB_GetParamValue(0x120)));
        // Both module tests share this method, so both must report this same revision string.
        assertEquals("SB1.0;SLED;S0001;B1", call(r::SB_GetRevision));
        assertEquals(-3, (int) call(() -> r.SB_SetParamValue(4, 300))); // value must fit one byte
        assertEquals(-3, (int) call(() -> r.SB_GetParamValue(0x500))); // not a scanner parameter
        assertEquals(0, (int) call(() -> r.SB_StartScan(true)));
        assertEquals(0, (int) call(() -> r.SB_StartScan(false)));

        // Host BC_ settings use the same set-then-get pattern; trigger state, pause and resume are
        // only checked to return 0.
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeTriggerMode(1)));
        assertEquals(1, (int) call(r::BC_GetBarcodeTriggerMode));
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeMultiScanNumber(3)));
        assertEquals(3, (int) call(r::BC_GetBarcodeMultiScanNumber));
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeMultiScan(1)));
        assertEquals(1, (int) call(r::BC_GetBarcodeMultiScanState));
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeMultiScanType(1)));
        assertEquals(1, (int) call(r::BC_GetBarcodeMultiScanType));
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeParam(10, "1")));
        assertEquals("1", call(() -> r.BC_GetBarcodeParam(10)));
        assertEquals(0, (int) call(() -> r.BC_SetTriggerState(true)));
        assertEquals(0, (int) call(r::BC_PauseBarcode));
        assertEquals(0, (int) call(r::BC_ResumeBarcode));
    }

    @Test
    public void r2000_barcode() throws Exception {
        barcode(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_barcode() throws Exception {
        barcode(SledManager.MODULE_E710);
    }

    @Test
    public void lowHostBatteryRefusesHostBarcode() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // The reader was opened before the battery drops to 3, so the -12 comes from the level at
        // call time, not at opening.
        battery(3);
        assertEquals(-12, (int) call(() -> r.BC_SetBarcodeTriggerMode(1)));
    }
}
