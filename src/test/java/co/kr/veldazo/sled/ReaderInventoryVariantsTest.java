package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import com.bluebird.sled.SledManager;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The inventory variants that take their own path (continuous R2000 inventory stopped by an abort,
 * R2000 custom read, E710 encoding inventory, E710 TID/user inventory): tags reach the handler and
 * the stop leaves the sled ready for the next command.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderInventoryVariantsTest extends ReaderTestBase {

    /** Starts an inventory (it returns 0) and returns the tag the handler gets as event (0, arg1). */
    private String tag(int arg1, Callable<Integer> start) throws Exception {
        events.clear();
        assertEquals(0, (int) call(start));
        Message m = awaitEvent(0, arg1);
        assertNotNull("no event " + arg1, m);
        return String.valueOf(m.obj);
    }

    @Test
    public void r2000_continuousInventoryStopsByAbort() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        assertTrue(tag(5, () -> r.RF_PerformInventory(true, false, false)).startsWith("3000" + EPC));
        // the round's end packet schedules the next round; the stop holds the protocol while it
        // waits for the abort, so the end is handled first
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            idle();
        }
        assertEquals(0, (int) call(r::RF_StopInventory));
        assertEquals(0, (int) call(() -> r.RF_SetRadioPowerState(20)));
        assertEquals(20, (int) call(r::RF_GetRadioPowerState));
    }

    @Test
    public void r2000_customReadInventory() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        sled.addTag(new SledManager.Tag("E2000000000000000000BEEF", "E2801170200000BB", "A1A2A3A4A5A6", "00000000"));
        String t = tag(18, () -> r.RF_PerformInventoryCustom(3, 1, 2, "00000000", false));
        assertTrue(t, t.startsWith("3000" + EPC + "^custom=33445566"));
        String second = "3000E2000000000000000000BEEF^custom=A3A4A5A6"; // the custom read reads every tag
        for (int i = 0; i < 500 && events.stream().noneMatch(m -> String.valueOf(m.obj).startsWith(second)); i++) {
            idle();
        }
        assertTrue(events.stream().anyMatch(m -> m.arg1 == 18 && String.valueOf(m.obj).startsWith(second)));
        assertEquals(0, (int) call(r::RF_StopInventory));
        assertEquals(0, (int) call(() -> r.RF_SetRadioPowerState(20)));
    }

    @Test
    public void e710_encodingInventory() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        assertTrue(tag(64, () -> r.RF_PerformInventoryEncoding(false, false, false)).startsWith("3000" + EPC));
        assertEquals(0, (int) call(r::RF_StopInventoryEncoding));
        Thread.sleep(300); // the stop goes out without waiting for the sled's answer: let it arrive
        assertEquals(0, (int) call(() -> r.RF_SetRadioPowerState(20)));
    }

    @Test
    public void e710_tidUserInventory() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        String t = tag(5, () -> r.RF_PerformInventoryCustom(3, 1, 2, 5, "00000000"));
        assertTrue(t, t.startsWith("3000" + EPC + ";tid:E2801170200000AA;user:33445566"));
        assertEquals(0, (int) call(r::RF_StopInventory));
        assertEquals(0, (int) call(() -> r.RF_SetRadioPowerState(20)));
    }
}
