// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Which extra fields each tag report carries. */
public class NLUrmTagAddtionalDataT {
    public boolean enRssi;
    public boolean enAntfreq;
}
