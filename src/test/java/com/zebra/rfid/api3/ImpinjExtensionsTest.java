/*
 * Exercises the Impinj extension calls against an in-memory reader device. Tag focus, tag quiet
 * and tag visibility each add a state-aware pre-filter to the reader's pre-filter list, and each
 * removes only its own filter. Tag protection writes reserved-memory word 4, using the PIN as the
 * password check. Field initialisers build a fresh device, reader and extension object for each
 * test, so pre-filters and tags never carry over from one test to the next.
 */
package com.zebra.rfid.api3;

import static com.zebra.rfid.api3.ENUM_TAGQUIET_MASK.S0_A;
import static com.zebra.rfid.api3.ENUM_TAGQUIET_MASK.S3_B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpinjExtensionsTest {
    private final ReaderDevice device = new ReaderDevice();
    private final RFIDReader reader = new RFIDReader(device);
    private final ImpinjExtensions impinj = new ImpinjExtensions(reader);
    /**
     * Alias of the reader's own pre-filter list, which the extension object edits; the tests
     * inspect it directly rather than through the extension.
     */
    private final PreFilters filters = reader.Actions.PreFilters;

    /**
     * Checks every field a state-aware pre-filter carries, and requires the filter action to be
     * the state-aware one in all cases.
     */
    private static void assertFilter(PreFilters.PreFilter f, MEMORY_BANK bank, int offset, int bits, byte[] pattern,
                                     TARGET target, STATE_AWARE_ACTION action) {
        assertEquals(bank, f.getMemoryBank());
        assertEquals(offset, f.getBitOffset());
        assertEquals(bits, f.getTagPatternBitCount());
        assertArrayEquals(pattern, f.getTagPattern());
        assertEquals(FILTER_ACTION.FILTER_ACTION_STATE_AWARE, f.getFilterAction());
        assertEquals(target, f.StateAwareAction.getTarget());
        assertEquals(action, f.StateAwareAction.getStateAwareAction());
    }

    @Test
    public void focusQuietAndVisibilityAddAndRemoveTheirPreFilters() throws Exception {
        // Added in this order, the filters land at indexes 0, 1 and 2, which the index-based
        // checks below rely on.
        impinj.setTagFocus(true, (short) 1);
        impinj.setTagQuiet(new ENUM_TAGQUIET_MASK[]{S3_B, S0_A}, TARGET.TARGET_INVENTORIED_STATE_S0,
                STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B, (short) 1);
        impinj.enableTagVisibility("0A1B2C3D", (short) 1);

        assertEquals(3, filters.length());
        // Focus filter: 20 bits at TID bit offset 6, so three pattern bytes hold 24 bits, of which
        // only the first 20 count.
        assertFilter(filters.getPreFilter(0), MEMORY_BANK.MEMORY_BANK_TID, 6, 20, new byte[]{(byte) 0xA0, 0x06, 0x70},
                TARGET.TARGET_INVENTORIED_STATE_S1, STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B);
        PreFilters.PreFilter quiet = filters.getPreFilter(1);
        // Quiet filter for masks S3_B and S0_A: a 2-bit pattern at TID bit 130, held in two bytes,
        // keeping the caller's target and action unchanged.
        assertFilter(quiet, MEMORY_BANK.MEMORY_BANK_TID, 130, 2, new byte[]{(byte) 0x80, 0},
                TARGET.TARGET_INVENTORIED_STATE_S0, STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
        // Visibility filter: the eight hex digits of the PIN become the 4-byte, 32-bit pattern at
        // user-memory offset 0.
        assertFilter(filters.getPreFilter(2), MEMORY_BANK.MEMORY_BANK_USER, 0, 32, new byte[]{0x0A, 0x1B, 0x2C, 0x3D},
                TARGET.TARGET_INVENTORIED_STATE_S0, STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);

        // Removing visibility and focus must leave the quiet filter as the very same object at
        // index 0, not a rebuilt copy.
        impinj.disableTagVisibility("0A1B2C3D", (short) 1);
        impinj.setTagFocus(false, (short) 1);
        assertEquals(1, filters.length());
        assertSame(quiet, filters.getPreFilter(0));
        // Turning focus off when no focus filter is left is an IllegalStateException. A list of
        // four masks, each given twice, is rejected as an argument error.
        assertThrows(IllegalStateException.class, () -> impinj.setTagFocus(false, (short) 1));
        assertThrows(IllegalArgumentException.class, () -> impinj.setTagQuiet(new ENUM_TAGQUIET_MASK[]{S3_B, S0_A, S3_B, S0_A},
                TARGET.TARGET_INVENTORIED_STATE_S0, STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_B, (short) 1));
    }

    @Test
    public void protectionWritesReservedWord4WithThePinAsPassword() throws Exception {
        // Tag E2801160 is stored with value 0x12345678, the same digits as the PIN used below.
        device.addTag("E2801160", 0x12345678L);
        TagData tagData = new TagData();
        impinj.enableTagProtection("E2801160", "12345678", tagData);
        // After protection, reserved word 4 holds 2, and tagData reports the written word as the
        // hex text 0002.
        assertEquals(2, device.readWords("E2801160", MEMORY_BANK.MEMORY_BANK_RESERVED, 4, 1)[0]);
        assertEquals("0002", tagData.getMemoryBankData());

        // A wrong PIN fails as a tag operation, and a four-digit PIN is rejected as an argument
        // error. In both cases word 4 still reads 2 afterwards.
        assertThrows(OperationFailureException.class, () -> impinj.disableTagProtection("E2801160", "87654321", null, (short) 1));
        assertThrows(IllegalArgumentException.class, () -> impinj.disableTagProtection("E2801160", "1234", null, (short) 1));
        assertEquals(2, device.readWords("E2801160", MEMORY_BANK.MEMORY_BANK_RESERVED, 4, 1)[0]);

        // Adding an empty array leaves the list empty, so the length check after the successful
        // unprotect shows that the call leaves no filter behind.
        filters.add(new PreFilters.PreFilter[0], null);
        // The matching PIN resets reserved word 4 to 0.
        impinj.disableTagProtection("E2801160", "12345678", null, (short) 1);
        assertEquals(0, device.readWords("E2801160", MEMORY_BANK.MEMORY_BANK_RESERVED, 4, 1)[0]);
        assertEquals(0, filters.length());
    }

    @Test
    public void quietMasksGivenInTheOtherOrderStillMeetTheirOwnFlags() throws Exception {
        // The same two masks in reverse order must give the same offset 130 and pattern, so the
        // result depends on which masks are set, not on their position.
        impinj.setTagQuiet(new ENUM_TAGQUIET_MASK[]{S0_A, S3_B}, TARGET.TARGET_INVENTORIED_STATE_S0,
                STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B, (short) 1);
        assertEquals(130, filters.getPreFilter(0).getBitOffset());
        assertArrayEquals(new byte[]{(byte) 0x80, 0}, filters.getPreFilter(0).getTagPattern());
    }

    @Test
    public void focusIsAddedAndRemovedForEachAntennaItself() throws Exception {
        impinj.setTagFocus(true, (short) 1);
        impinj.setTagFocus(true, (short) 2);
        assertEquals(2, filters.getPreFilter(1).getAntennaID());
        impinj.setTagFocus(false, (short) 2);
        assertEquals(1, filters.length());
        assertEquals(1, filters.getPreFilter(0).getAntennaID());
    }

    @Test
    public void visibilityOffRemovesTheFilterOfItsOwnPin() throws Exception {
        impinj.enableTagVisibility("0A1B2C3D", (short) 1);
        impinj.enableTagVisibility("11223344", (short) 1);
        impinj.disableTagVisibility("11223344", (short) 1);
        assertEquals(1, filters.length());
        assertArrayEquals(new byte[]{0x0A, 0x1B, 0x2C, 0x3D}, filters.getPreFilter(0).getTagPattern());
    }

    @Test
    public void failedUnprotectionLeavesNoVisibilityFilter() throws Exception {
        device.addTag("E2801160", 0x12345678L);
        assertThrows(OperationFailureException.class, () -> impinj.disableTagProtection("E2801160", "87654321", null, (short) 1));
        assertEquals(0, filters.length());
    }
}
