// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Extra commands run for each inventoried tag; the first count transactions are used. */
public class NLUfcExtCmdsT {
    public byte count;
    public Object[] transactions = {new NLUfcExtCmdReadT(), new NLUfcExtCmdReadT(), new NLUfcExtCmdReadT(), new NLUfcExtCmdReadT()};
}
