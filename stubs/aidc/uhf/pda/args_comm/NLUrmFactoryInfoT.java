// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Factory information of the module. */
public class NLUrmFactoryInfoT {
    public String sku, mid, date, sn, name;
}
