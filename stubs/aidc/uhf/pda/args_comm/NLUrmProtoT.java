// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Gen2 protocol settings. */
public class NLUrmProtoT {
    public byte session;
    public byte initialQ;
    public byte startTarget;
    public boolean fixedQMode;
    public boolean dualTarget;
    public boolean fastIdEnable;
    public short rfMode;
}
