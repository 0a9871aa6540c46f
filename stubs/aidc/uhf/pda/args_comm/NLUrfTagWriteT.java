// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Single-tag write. */
public class NLUrfTagWriteT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public WriteArgs writeArgs = new WriteArgs();

    public static class WriteArgs {
        public byte[] accessPwd = new byte[4];
        public byte memoryBank;
        public int wordPointer;
        public byte wordCount;
        public byte[] data;
    }
}
