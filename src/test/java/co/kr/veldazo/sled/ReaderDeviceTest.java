/*
 * Checks the sled-level settings of a Reader for both modules, plus the host barcode key format
 * and the log trace. For each setting the setter must return 0 and the getter must return the
 * value just written. Battery and charge are fixed readings that come from the test's sled. The
 * log trace is started and stopped through the Reader, and the logger service's own started flag
 * is checked after each step.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bluebird.sled.SledManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trigger, keys, buzzer, LED, sleep, battery and charge; host barcode key format; log trace. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDeviceTest extends ReaderTestBase {

    /**
     * Both module tests call this one sequence, so the R2000 and the E710 are held to the same
     * codes and values on a single opened reader.
     */
    private void sledSettings(int module) throws Exception {
        Reader r = opened(module);
        assertEquals(0, (int) call(() -> r.SD_SetTriggerMode(1)));
        assertEquals(1, (int) call(r::SD_GetTriggerMode));
        assertEquals(0, (int) call(() -> r.SD_SetBuzzerLevel(1)));
        assertEquals(1, (int) call(r::SD_GetBuzzerLevel));
        assertEquals(0, (int) call(() -> r.SD_SetAutoSleepTimeout(1)));
        assertEquals(1, (int) call(r::SD_GetAutoSleepTimeout));
        assertEquals(0, (int) call(() -> r.SD_SetBuzzerEnable(1)));
        assertEquals(1, (int) call(r::SD_GetBuzzerState));
        assertEquals(0, (int) call(() -> r.SD_SetTagBuzzerEnable(1)));
        assertEquals(1, (int) call(r::SD_GetTagBuzzerState));
        assertEquals(0, (int) call(() -> r.SD_SetLEDEnable(1)));
        assertEquals(1, (int) call(r::SD_GetLEDEnableState));
        assertEquals(0, (int) call(() -> r.SD_SetModeKeyEnable(1)));
        assertEquals(1, (int) call(r::SD_GetModeKeyEnableState));
        assertEquals(0, (int) call(() -> r.SD_SetTriggerKeyEnable(1)));
        assertEquals(1, (int) call(r::SD_GetTriggerKeyEnableState));
        // Nothing in this test writes 85 or 1; they are the battery level and charge state that
        // the test's sled reports.
        assertEquals(85, (int) call(r::SD_GetBatteryStatus));
        assertEquals(1, (int) call(r::SD_GetChargeState));
        // A buzzer level of 7 is outside the accepted range, so the setter returns -3, the
        // argument-error code used across these tests, and stores nothing.
        assertEquals(-3, (int) call(() -> r.SD_SetBuzzerLevel(7)));
    }

    @Test
    public void r2000_sledSettings() throws Exception {
        sledSettings(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_sledSettings() throws Exception {
        sledSettings(SledManager.MODULE_E710);
    }

    @Test
    public void barcodeKeyFormatAndLogTrace() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // Key formats 1 and 0 are each written and read back, which checks the switch in both
        // directions; 4 is refused with -3.
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeKeyFormat(1)));
        assertEquals(1, (int) call(r::BC_GetBarcodeKeyFormat));
        assertEquals(0, (int) call(() -> r.BC_SetBarcodeKeyFormat(0)));
        assertEquals(0, (int) call(r::BC_GetBarcodeKeyFormat));
        assertEquals(-3, (int) call(() -> r.BC_SetBarcodeKeyFormat(4)));
        assertFalse(call(r::SD_StopLogTrace)); // not started
        // The trace must be started before a stop returns true, and the logger service's flag
        // follows each Reader call.
        assertTrue(call(r::SD_StartLogTrace));
        assertTrue(loggerService.isLoggerStarted());
        assertTrue(call(r::SD_StopLogTrace));
        assertFalse(loggerService.isLoggerStarted());
    }
}
