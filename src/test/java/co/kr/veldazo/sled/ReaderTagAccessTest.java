/*
 * Drives tag access commands on a Reader and checks both the handler message and the sled's first
 * tag. access() clears events, requires the command to return 0 and waits for the (0, code)
 * result. tag() then shows what the command left in memory. Most helpers run the same sequence on
 * the R2000 and the E710. The modules differ in the refusal status for a wrong password, and the
 * authentication calls of one module return -36 on the other.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import com.bluebird.sled.SledManager;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tag access from Reader.getReader over the stand-in sled: read, write, block write, erase,
 * permalock, write EPC and passwords, lock, kill, bulk write, NXP and Impinj authentication, with
 * each result reaching the handler (what 0, arg1 the access code, arg2 the result, obj the data).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTagAccessTest extends ReaderTestBase {
    /**
     * These eight zeros are the access password the tag accepts until passwordsAndKill writes a
     * new one; passwords that are not eight characters are refused with -3.
     */
    private static final String PW = "00000000";

    /** Starts an access command (it returns 0) and waits for the result it sends to the handler. */
    private Message access(int code, Callable<Integer> command) throws Exception {
        // Cleared first so a result left from an earlier command with the same code cannot satisfy
        // the wait.
        events.clear();
        assertEquals(0, (int) call(command));
        Message m = awaitEvent(0, code);
        assertNotNull("no result for access " + code, m);
        return m;
    }

    /**
     * The first tag in the sled's list is the one the accesses here reach, so its memory shows
     * each write.
     */
    private SledManager.Tag tag() {
        return sled.getTags().get(0);
    }

    /** A read after an inventory is stopped, a write, and the written words read back. */
    private void readWrite(int module) throws Exception {
        Reader r = opened(module);
        // The inventory is stopped before the read, because a command sent while an inventory runs
        // is refused with -4.
        assertEquals(0, (int) call(() -> r.RF_PerformInventory(false, false, false)));
        assertNotNull(awaitEvent(0, 5));
        assertEquals(0, (int) call(r::RF_StopInventory));
        // Reading 6 words (24 hex digits) from word 2 of bank 1 returns exactly the EPC text.
        Message read = access(7, () -> r.RF_READ(1, 2, 6, PW, false));
        assertEquals(0, read.arg2);
        assertEquals(EPC, read.obj);
        assertEquals(0, access(8, () -> r.RF_WRITE(3, 1, "AABBCCDD", PW, false)).arg2);
        // Writing "AABBCCDD" at word 1 of bank 3 replaces words 1 and 2, so "1122334455667788"
        // becomes "1122AABBCCDD7788".
        assertEquals("1122AABBCCDD7788", tag().memoryHex(3));
        // Three words from word 0 are the first 12 hex digits of the bank, and the read returns
        // them.
        assertEquals("1122AABBCCDD", access(7, () -> r.RF_READ(3, 0, 3, PW, false)).obj);
    }

    @Test
    public void r2000_readAndWrite() throws Exception {
        readWrite(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_readAndWrite() throws Exception {
        readWrite(SledManager.MODULE_E710);
    }

    private void blockOps(int module) throws Exception {
        Reader r = opened(module);
        // The block write puts "CAFEBEEF" at word 0, giving "CAFEBEEF55667788". The erase then
        // clears 2 words from word 1, giving "CAFE000000007788".
        assertEquals(0, access(12, () -> r.RF_BlockWrite(3, 0, "CAFEBEEF", PW)).arg2);
        assertEquals(0, access(14, () -> r.RF_BlockErase(3, 1, 2, PW)).arg2);
        assertEquals("CAFE000000007788", tag().memoryHex(3));
        // The permalock is checked only through its result code.
        assertEquals(0, access(13, () -> r.RF_BlockPermalock(3, 0, 1, PW)).arg2);
    }

    @Test
    public void r2000_blockWriteEraseAndPermalock() throws Exception {
        blockOps(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_blockWriteEraseAndPermalock() throws Exception {
        blockOps(SledManager.MODULE_E710);
    }

    /** Passwords written, a wrong access password refused with the tag's status, then the kill. */
    private void passwordsAndKill(int module, int refusal) throws Exception {
        Reader r = opened(module);
        // Bank 0 holds the kill password first and then the access password, so the two writes
        // give "11223344" followed by "55667788".
        assertEquals(0, access(10, () -> r.RF_WriteKillPassword("11223344", PW, false)).arg2);
        assertEquals(0, access(9, () -> r.RF_WriteAccessPassword("55667788", PW, false)).arg2);
        assertEquals("1122334455667788", tag().memoryHex(0));
        // "55660000" is not the new access password, so the tag refuses the read. arg2 carries the
        // module's refusal status (1 on the R2000, 0x11 on the E710), and the message has no data.
        Message refused = access(7, () -> r.RF_READ(2, 0, 4, "55660000", false));
        assertEquals(refusal, refused.arg2);
        assertNull(refused.obj);
        // The kill takes the kill password together with the current access password.
        assertEquals(0, access(16, () -> r.RF_KILL("11223344", "55667788", false)).arg2);
        assertTrue(tag().isKilled());
    }

    @Test
    public void r2000_passwordsAndKill() throws Exception {
        passwordsAndKill(SledManager.MODULE_R2000, 1);
    }

    @Test
    public void e710_passwordsAndKill() throws Exception {
        passwordsAndKill(SledManager.MODULE_E710, 0x11);
    }

    /** The EPC is written, permalocked, and a second write is refused. */
    private void writeEpcAndLock(int module) throws Exception {
        Reader r = opened(module);
        assertEquals(0, access(11, () -> r.RF_WriteTagID(2, "300833B2DDD9014000000001", PW, false)).arg2);
        assertEquals("300833B2DDD9014000000001", tag().epcHex());
        // Lock mask and action "0030" lock the EPC, as the rewrite below shows: it gets a nonzero
        // result and leaves the first EPC in place.
        assertEquals(0, access(15, () -> r.RF_LOCK("0030", "0030", PW, false)).arg2);
        assertTrue(access(11, () -> r.RF_WriteTagID(2, "300833B2DDD9014000000002", PW, false)).arg2 != 0);
        assertEquals("300833B2DDD9014000000001", tag().epcHex());
    }

    @Test
    public void r2000_writeEpcAndLock() throws Exception {
        writeEpcAndLock(SledManager.MODULE_R2000);
    }

    @Test
    public void e710_writeEpcAndLock() throws Exception {
        writeEpcAndLock(SledManager.MODULE_E710);
    }

    @Test
    public void e710_userMemoryPermalockTakesTheUserMaskBits() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // Action "0030" with mask "0003" is refused with -3 before anything is sent. With "0003"
        // for both, the lock succeeds, and later writes to user memory fail, so bank 3 keeps
        // "1122334455667788".
        assertEquals(-3, (int) call(() -> r.RF_LOCK("0003", "0030", PW, false)));
        assertEquals(0, access(15, () -> r.RF_LOCK("0003", "0003", PW, false)).arg2);
        assertTrue(access(8, () -> r.RF_WRITE(3, 1, "AABBCCDD", PW, false)).arg2 != 0);
        assertEquals("1122334455667788", tag().memoryHex(3));
    }

    @Test
    public void e710_bulkWriteAndImpinjAuthenticate() throws Exception {
        Reader r = opened(SledManager.MODULE_E710);
        // One bulk write sets both the EPC and bank 0 and reports under event 60.
        assertEquals(0, access(60, () -> r.RF_BulkWrite(1, "E2801170000000000000BEEF", 0, "0000000087654321", 3, "",
                PW, 1, 0, 16, "E280")).arg2);
        assertEquals("E2801170000000000000BEEF", tag().epcHex());
        assertEquals("0000000087654321", tag().memoryHex(0));
        // The Impinj result reports under event 56. Its epc field already shows the EPC from the
        // bulk write above.
        Message auth = access(56, () -> r.RF_IMPJ_M775_Authenticate("12345678"));
        assertEquals(0, auth.arg2);
        assertTrue(String.valueOf(auth.obj), String.valueOf(auth.obj).startsWith(
                "epc:E2801170000000000000BEEF;tid:E2801170200000AA;challenge:4E61BC000000;response:"));
    }

    @Test
    public void r2000_nxpKeysAndTamAuthentication() throws Exception {
        Reader r = opened(SledManager.MODULE_R2000);
        String key = "00112233445566778899AABBCCDDEEFF";
        // Key insertion and activation report under the write code 8. Verification reports under
        // the read code 7, with the inserted key as its data.
        assertEquals(0, access(8, () -> r.RF_NXP_DNA_KeyInsertion(1, key)).arg2);
        assertEquals(key, access(7, () -> r.RF_NXP_DNA_KeyVerification(1)).obj);
        assertEquals(0, access(8, () -> r.RF_NXP_DNA_KeyActivation(1)).arg2);
        // TAM1 returns the tag's TID. TAM2 with bank 3, word 0 and 1 word returns "1122", the
        // first word of the user bank.
        assertEquals("E2801170200000AA", access(0x33, r::RF_NXP_DNA_Authenticate_TAM1).obj);
        assertEquals("1122", access(0x34, () -> r.RF_NXP_DNA_Authenticate_TAM2(3, 0, 1)).obj);
    }

    @Test
    public void authenticationOnTheOtherModuleIsNotSupported() throws Exception {
        Reader e710 = opened(SledManager.MODULE_E710);
        // On the E710 the NXP calls return -36 straight away, with no handler event.
        assertEquals(-36, (int) call(e710::RF_NXP_DNA_Authenticate_TAM1));
        assertEquals(-36, (int) call(() -> e710.RF_NXP_DNA_KeyVerification(1)));
        call(e710::SD_Close);
        // The E710 reader is closed and reset so that opened can build a new reader for the R2000.
        resetReader();
        Reader r2000 = opened(SledManager.MODULE_R2000);
        // On the R2000 the Impinj authentication and the bulk write return -36 straight away.
        assertEquals(-36, (int) call(() -> r2000.RF_IMPJ_M775_Authenticate("12345678")));
        assertEquals(-36, (int) call(() -> r2000.RF_BulkWrite(1, "E280", 0, "", 3, "", PW, 1, 0, 16, "E280")));
    }
}
