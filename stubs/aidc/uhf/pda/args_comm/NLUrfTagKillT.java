// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Single-tag kill. */
public class NLUrfTagKillT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public byte[] killPwd;
}
