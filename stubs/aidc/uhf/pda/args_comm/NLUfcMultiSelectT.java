// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Inventory selects: a tag is inventoried when it matches every enabled select (inverted by bInverse). */
public class NLUfcMultiSelectT {
    public byte count;
    public boolean bInverse;
    public NLUfcSelectT[] selects = new NLUfcSelectT[4];

    public NLUfcMultiSelectT() {
        for (int i = 0; i < selects.length; i++) selects[i] = new NLUfcSelectT();
    }

    public static class NLUfcSelectT {
        public boolean enable;
        public byte memoryBank;
        public int addrBits;
        public byte lenBits;
        public byte[] data = new byte[0];
        public byte action;
    }
}
