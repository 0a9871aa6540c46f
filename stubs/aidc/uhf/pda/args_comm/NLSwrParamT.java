// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** VSWR sweep request. */
public class NLSwrParamT {
    public byte antenna;
    public byte regionId;
    public byte txPower;
}
