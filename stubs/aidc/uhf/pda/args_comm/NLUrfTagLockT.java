// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Single-tag lock: memoryBank 0 user, 1 TID, 2 EPC, 3 access password, 4 kill password; lockMode 0 lock, 1 unlock, 2 permalock, 3 permanently unlocked. */
public class NLUrfTagLockT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public LockArgs lockArgs = new LockArgs();

    public static class LockArgs {
        public byte[] accessPwd = new byte[4];
        public byte memoryBank;
        public byte lockMode;
    }
}
