// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Region id and hop table (kHz); only the first cntFreqs entries count. */
public class NLUrmFreqsT {
    public byte regionId;
    public byte cntFreqs;
    public int[] freqs = new int[0];
}
