// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** An extra read command run for each inventoried tag. */
public class NLUfcExtCmdReadT {
    public boolean enabled;
    public byte cmd;
    public byte bank;
    public int addrWord;
    public byte lenWord;
}
