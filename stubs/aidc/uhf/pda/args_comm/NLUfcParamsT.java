// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** All module parameters at once. */
public class NLUfcParamsT {
    public byte[] scene_id = new byte[1];
    public int[] idle_ms = new int[1];
    public NLRegularTimeT reg_timer = new NLRegularTimeT((byte) 0);
    public NLUrmFreqsT freqs_cfg = new NLUrmFreqsT();
    public NLUrmAntsParamT obj_ants_params = new NLUrmAntsParamT();
    public NLUrmTagAddtionalDataT tag_addtional_enables = new NLUrmTagAddtionalDataT();
    public NLUrmProtoT tag_proto = new NLUrmProtoT();
    public NLUfcExtCmdsT ufc_ext_cmds = new NLUfcExtCmdsT();
    public NLUfcMultiSelectT ufc_selects = new NLUfcMultiSelectT();
}
