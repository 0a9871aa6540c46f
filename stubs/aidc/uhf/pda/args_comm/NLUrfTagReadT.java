// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Single-tag read: arguments in, readback[0..readbackLen) out. */
public class NLUrfTagReadT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public ReadArgs readArgs = new ReadArgs();
    public byte[] readback = new byte[512];
    public int readbackLen;

    public static class ReadArgs {
        public boolean enable;
        public byte[] accessPwd = new byte[4];
        public byte memoryBank;
        public int wordPointer;
        public byte wordCount;
    }
}
