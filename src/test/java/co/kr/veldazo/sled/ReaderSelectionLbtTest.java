/*
 * Checks E710 selection slots, the LBT value and R2000 channels after a region change. It also
 * covers the E710 switch-mode writes, encode information and custom read inventory. Selection
 * criteria are built locally, sent to the sled and read back field by field. makeCriteria is also
 * called on its own to check how it handles the start position. Commands that report through the
 * handler go through result(), which clears events, requires a 0 return and waits for the (0,
 * arg1) message.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import com.bluebird.sled.SledManager;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E710 selection slots and LBT, R2000 enabled channels after a region change, and the E710 switch
 * mode, encoding information and custom read inventory, from Reader.getReader over the stand-in sled.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSelectionLbtTest extends ReaderTestBase {

    /** Runs a command (it returns 0) and waits for the event (0, arg1) it sends to the handler. */
    private Message result(int arg1, Callable<Integer> command) throws Exception {
        // Clearing first stops a message with the same arg1, left from an earlier command, from
        // satisfying the wait.
        events.clear();
        assertEquals(0, (int) call(command));
        Message m = awaitEvent(0, arg1);
        assertNotNull("no event " + arg1, m);
        return m;
    }

    @Test
    public void e710_selectionSetGetRemove() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // Two criteria with different memory banks and actions show that both slots are kept in
        // order. They also show that every field survives the trip to the sled and back.
        SelectionCriterias set = new SelectionCriterias();
        set.makeCriteria(SelectionCriterias.SCMemType.EPC, "E280", 1, 16, SelectionCriterias.SCActionType.ASLINVA_NOTHING);
        set.makeCriteria(SelectionCriterias.SCMemType.TID, "E2801170", 0, 32, SelectionCriterias.SCActionType.ASLINVA_DSLINVB);
        assertEquals(0, (int) call(() -> r.RF_SetSelection(set)));
        List<SelectionCriterias.Criteria> got = call(r::RF_GetSelection).getCriteria();
        assertEquals(2, got.size());
        for (int i = 0; i < 2; i++) {
            SelectionCriterias.Criteria want = set.getCriteria().get(i);
            assertEquals(want.getSelectMemType(), got.get(i).getSelectMemType());
            assertEquals(want.getSelectMask(), got.get(i).getSelectMask());
            assertEquals(want.getSelectStartPosByte(), got.get(i).getSelectStartPosByte());
            assertEquals(want.getSelectMaskLengthBit(), got.get(i).getSelectMaskLengthBit());
            assertEquals(want.getSelectAction(), got.get(i).getSelectAction());
        }
        assertEquals(0, (int) call(r::RF_RemoveSelection));
        // After removal the getter still returns an object, but its criteria list is empty.
        assertEquals(0, call(r::RF_GetSelection).getCriteria().size());
    }

    @Test
    public void criteriaStartPosition() {
        SelectionCriterias set = new SelectionCriterias();
        // A negative start position is refused with START_POS_ERROR and adds no criteria, so the
        // list then holds only the criteria added next.
        assertEquals(SelectionCriterias.Result.START_POS_ERROR, set.makeCriteria(SelectionCriterias.SCMemType.EPC, "E280", -1, 16, SelectionCriterias.SCActionType.ASLINVA_NOTHING));
        assertEquals(0, set.makeCriteria(SelectionCriterias.SCMemType.EPC, "E280", 2, 16, SelectionCriterias.SCActionType.ASLINVA_NOTHING));
        assertEquals(1, set.getCriteria().size());
        assertEquals(8, set.getCriteria().get(0).getSelectStartPosBit());
    }

    @Test
    public void e710_lbt() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        assertEquals(0, (int) call(() -> r.RF_SetLBTValue(1)));
        assertEquals(1, (int) call(r::RF_GetLBTSValue));
    }

    @Test
    public void r2000_enabledChannelsAfterRegionSet() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        assertEquals(0, (int) call(() -> r.RF_SetRegion(1)));
        // arg2 of event (0, 22) is the save result, and 0 means success. Waiting for it means the
        // channel reads below see the finished table.
        assertEquals(0, awaitEvent(0, 22).arg2); // the hopping table is written in the background
        String[] defaults = call(r::RF_GetDefaultChannels);
        String[] enabled = call(r::RF_GetEnableChannels);
        // Both arrays are sorted because only which channels are present matters, not the order
        // each getter returns them in.
        Arrays.sort(defaults);
        Arrays.sort(enabled);
        // After changing to region 1, every default channel is enabled, and there are four of
        // them.
        assertEquals(4, enabled.length);
        assertArrayEquals(defaults, enabled);
    }

    @Test
    public void e710_switchModeAndEncodeInformation() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        SledManager.Tag tag = sled.getTags().get(0);
        // The two calls differ only in mode and password order, and they report under 61 and 62.
        // So the event code depends on the mode argument. The tag object is fetched before the
        // calls, so memoryHex shows what each write left in bank 0.
        assertEquals(0, result(61, () -> r.RF_WriteSwitchMode(0, "11111111", "00000000", 1, 0, 16, "E280")).arg2);
        assertEquals("0000000011111111", tag.memoryHex(0));
        assertEquals(0, result(62, () -> r.RF_WriteSwitchMode(1, "00000000", "11111111", 1, 0, 16, "E280")).arg2);
        assertEquals("0000000000000000", tag.memoryHex(0));
        // Encode information reports under event 66, and its data is "7", the first argument
        // passed.
        Message info = result(66, () -> r.RF_SetEncodeInformation(7, 16, "E280", "00000000", 1, 32, 16, "E280"));
        assertEquals(0, info.arg2);
        assertEquals("7", info.obj);
    }

    @Test
    public void e710_customReadInventory() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // The E710 custom read reports under event 18, in the same form the R2000 custom read
        // produces: the "3000"+EPC text followed by "^custom=" and the read data.
        Message tag = result(18, () -> r.RF_PerformInventoryCustom(3, 1, 2, "00000000", false));
        assertTrue(String.valueOf(tag.obj), String.valueOf(tag.obj).startsWith("3000" + EPC + "^custom=33445566"));
        assertEquals(0, (int) call(r::RF_StopInventory));
    }
}
