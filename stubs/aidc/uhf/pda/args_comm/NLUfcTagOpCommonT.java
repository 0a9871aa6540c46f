// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Limits of a single-tag operation: antenna, timeout and the filter that picks the tag. */
public class NLUfcTagOpCommonT {
    public byte ant;
    public int maxOpTimeoutMs;
    public boolean enableFilter;
    public byte memoryBank;
    public int addrBits;
    public byte lenBits;
    public byte[] data = new byte[0];
}
