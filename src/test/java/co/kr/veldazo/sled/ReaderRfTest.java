/*
 * Sets each module's RF settings and reads them back. These tests show which calls belong to one
 * module only: the DYN RF mode is refused with -36 on the E710 but works on the R2000. The
 * inventory helper runs three inventory variants one after another on one reader. For each it
 * waits for a tag event (0, 5) whose text starts with "3000" and the test EPC, then stops it
 * before the next variant starts.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import com.bluebird.sled.SledManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RF settings, selection, inventory and its variants with tags to the handler. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRfTest extends ReaderTestBase {

    @Test
    public void e710_settings() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        assertEquals(0, (int) call(() -> r.RF_SetRadioPowerState(22)));
        assertEquals(22, (int) call(r::RF_GetRadioPowerState));
        assertEquals(0, (int) call(() -> r.RF_SetSession(2)));
        assertEquals(2, (int) call(r::RF_GetSession));
        assertEquals(0, (int) call(() -> r.RF_SetToggle(0)));
        assertEquals(0, (int) call(r::RF_GetToggle));
        assertEquals(0, (int) call(() -> r.RF_SetSelectionFlag(1)));
        assertEquals(1, (int) call(r::RF_GetSelectionFlag));
        // The singulation setter takes a start value of 5 and bounds of 3 and 8, but the getter
        // returns only the start value.
        assertEquals(0, (int) call(() -> r.RF_SetSingulationControl(5, 3, 8)));
        assertEquals(5, (int) call(r::RF_GetSingulationControl));
        assertEquals(0, (int) call(() -> r.RF_SetRFMode(1)));
        assertEquals(1, (int) call(r::RF_GetRFMode));
        assertEquals(0, (int) call(() -> r.RF_SetAccessTimeout(500)));
        assertEquals(500, (int) call(r::RF_GetAccessTimeout));
        assertEquals(0, (int) call(() -> r.RF_SetDutyCycle(50)));
        assertEquals(50, (int) call(r::RF_GetDutyCycle));
        assertEquals(0, (int) call(() -> r.RF_SetInventorySessionTarget(1)));
        assertEquals(1, (int) call(r::RF_GetInventorySessionTarget));
        assertEquals(0, (int) call(() -> r.RF_SetLBTValue(1)));
        assertEquals(0, (int) call(() -> r.RF_SetRFIDProtocolType(1)));
        assertEquals(1, (int) call(r::RF_GetRFIDProtocolType));
        assertEquals(-36, (int) call(() -> r.RF_SetDYNRFMode(1))); // DYN modes are R2000 only
        // The selection getter is checked only for being non-null. Removing the selection and
        // resetting to factory defaults must then each return 0.
        assertNotNull(call(r::RF_GetSelection));
        assertEquals(0, (int) call(r::RF_RemoveSelection));
        assertEquals(0, (int) call(r::RF_ResetConfigToFactoryDefaults));
    }

    @Test
    public void r2000_powerDynModeAndChannels() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        assertEquals(0, (int) call(() -> r.RF_SetRadioPowerState(22)));
        assertEquals(22, (int) call(r::RF_GetRadioPowerState));
        assertEquals(0, (int) call(() -> r.RF_SetDYNRFMode(1)));
        assertEquals(1, (int) call(r::RF_GetDYNRFMode));
        // The DYN mode accepts 1 but refuses 2 with -3.
        assertEquals(-3, (int) call(() -> r.RF_SetDYNRFMode(2)));
        // The R2000 reports six default channels for the region it opens with. The settings test
        // expects four after the region is changed to 1.
        assertEquals(6, call(r::RF_GetDefaultChannels).length);
        assertEquals(0, (int) call(r::RF_RemoveSelection));
        assertEquals(0, (int) call(r::RF_ResetConfigToFactoryDefaults));
    }

    /**
     * Each variant is stopped before the next one starts, because a command sent while an
     * inventory runs is refused with -4. events is cleared between variants so that awaitEvent
     * cannot match a tag left from the previous variant.
     */
    private void inventory(int module) throws Exception {
        Reader r = opened(module);
        assertEquals(0, (int) call(() -> r.RF_PerformInventory(false, false, false)));
        Message tag = awaitEvent(0, 5);
        assertNotNull(tag);
        assertTrue(String.valueOf(tag.obj), String.valueOf(tag.obj).startsWith("3000" + EPC));
        assertEquals(0, (int) call(r::RF_StopInventory));
        events.clear();
        // -70 is the RSSI limit passed to the call; the test's tag must still produce an event (0,
        // 5) under it.
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryWithRssiLimitation(false, false, false, -70)));
        assertNotNull(awaitEvent(0, 5));
        assertEquals(0, (int) call(r::RF_StopInventory));
        events.clear();
        assertEquals(0, (int) call(() -> r.RF_PerformInventoryWithLocating(false, false, false)));
        assertNotNull(awaitEvent(0, 5));
        assertEquals(0, (int) call(r::RF_StopInventory));
    }

    @Test
    public void r2000_inventory() throws Exception {
        inventory(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_inventory() throws Exception {
        inventory(SledManager.MODULE_E710);
    }
}
