/*
 * Runs reads, writes, locks and kills on single tags of the simulated field, both through plain
 * overloads and through overloads with an extra leading 1, which the test name treats as the
 * antenna. The base class resets Gen2Tags before each test, so every test starts from the same
 * tags, and setUp connects a URF520 over the serial plugin. Hex strings go in through
 * HexUtil.hex2byte and are compared after bytesToHexString.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Single-tag operations reach the strongest tag of the field unless a filter picks another. */
@RunWith(RobolectricTestRunner.class)
public class TagMemoryTest extends UhfTestBase {
    /**
     * Eight hex digits passed as the access password; the other passwords used below are rejected
     * where this one is accepted.
     */
    static final String ZERO = "00000000";
    /**
     * Bank numbers come from the enum rather than being written as literals.
     */
    static final int RESERVED = UHFReader.BANK_TYPE.RESERVED.value(), EPC = UHFReader.BANK_TYPE.EPC.value(),
            TID = UHFReader.BANK_TYPE.TID.value(), USER = UHFReader.BANK_TYPE.USER.value();

    @Before
    public void setUp() throws Exception {
        manager(null);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
    }

    private static byte[] hex(String s) {
        return HexUtil.hex2byte(s);
    }

    @Test
    public void readAndWriteWithAndWithoutAntenna() throws Exception {
        // Reads 6 words from TID word 0, which is 12 bytes or 24 hex digits; with no filter set,
        // the strongest tag answers.
        assertEquals("E2003412B802011700000001", HexUtil.bytesToHexString(manager.GetTagData(TID, 0, 6, ZERO)));
        // In the EPC bank the EPC begins at word 2, and 6 words give the 96-bit EPC.
        assertEquals("300833B2DDD9014000000001", HexUtil.bytesToHexString(manager.GetTagData(1, EPC, 2, 6, ZERO)));

        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagData(USER, 0, hex("CAFE0001"), ZERO));
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagData(1, USER, 2, hex("BEEF"), ZERO));
        // The two writes sit side by side: 4 bytes at word 0 fill words 0 and 1, 2 bytes at word 2
        // fill word 2, so 3 words from word 0 return both joined.
        assertEquals("CAFE0001BEEF", HexUtil.bytesToHexString(manager.GetTagData(USER, 0, 3, ZERO)));

        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagEpcEx(hex("111122223333444455556666"), ZERO));
        assertEquals("111122223333444455556666", HexUtil.bytesToHexString(manager.GetTagData(EPC, 2, 6, ZERO)));
        // Writing a one-word EPC through the antenna overload leaves a single word to read back at
        // word 2.
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagEpcEx(1, hex("AAAA"), ZERO));
        assertEquals("AAAA", HexUtil.bytesToHexString(manager.GetTagData(1, EPC, 2, 1, ZERO)));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        // A wrong password makes a read return null rather than throw, and makes a write return a
        // status other than OK_ERR.
        assertNull(manager.GetTagData(TID, 0, 6, "11111111"));
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagData(USER, 0, hex("0102"), "11111111"));
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.destroyTag(ZERO));
        // The TID bank is permanently locked on these tags.
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagData(TID, 0, hex("0102"), ZERO));
    }

    @Test
    public void lockThenWriteFails() throws Exception {
        // A permanent lock on bank 3, the USER bank, makes the later write fail; the access
        // password can still be locked afterwards through the antenna overload.
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.LockTag(UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value(),
                UHFReader.Lock_Type.PERM_LOCK.value(), ZERO));
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.writeTagData(USER, 0, hex("0102"), ZERO));
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.LockTag(1, UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value(),
                UHFReader.Lock_Type.LOCK.value(), ZERO));
    }

    @Test
    public void killTheFilteredTag() throws Exception {
        // The filter matches tags whose EPC bank holds E200 from start address 32, so the third
        // tag answers instead of the strongest, as the TID ending in 03 shows.
        String third = "{\"bank\":1,\"startaddr\":32,\"fdata\":\"E200\",\"isInvert\":0}";
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", third));
        assertEquals("E2003412B802011700000003", HexUtil.bytesToHexString(manager.GetTagData(TID, 0, 6, ZERO)));
        // A kill with a wrong password fails; the kill with "11223344" succeeds, after which the
        // tag no longer answers, so reads of both TID and RESERVED return null.
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.destroyTag("99999999"));
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.destroyTag(1, "11223344"));
        assertNull(manager.GetTagData(TID, 0, 6, ZERO));
        assertArrayEquals(null, manager.GetTagData(RESERVED, 0, 2, ZERO));
    }

    @Test
    public void aFilterMissingAKeyLeavesTheLastFilterInForce() throws Exception {
        String third = "{\"bank\":1,\"startaddr\":32,\"fdata\":\"E200\",\"isInvert\":0}";
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", third));
        // This filter lacks isInvert, so setParam rejects it and the earlier E200 filter still
        // selects the third tag.
        String second = "{\"bank\":1,\"startaddr\":32,\"fdata\":\"300833B2DDD9014000000002\"}";
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", second));
        assertEquals("E2003412B802011700000003", HexUtil.bytesToHexString(manager.GetTagData(TID, 0, 6, ZERO)));
    }
}
