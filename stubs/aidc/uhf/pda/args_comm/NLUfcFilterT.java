// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Inventory filter (the first select). */
public class NLUfcFilterT {
    public boolean enable;
    public byte memoryBank;
    public int addrBits;
    public byte lenBits;
    public byte[] data = new byte[0];
    public boolean bInverse;
}
