// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Extra memory read done for each inventoried tag (embedded data). */
public class NLUfcExtReadT {
    public boolean enable;
    public byte memoryBank;
    public byte wordCount;
    public int wordPointer;
    public byte[] accessPwd = new byte[4];
}
