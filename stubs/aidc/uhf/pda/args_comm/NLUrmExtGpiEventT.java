// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** A GPI level change, as carried by event 16: input index (from 1) and level. */
public class NLUrmExtGpiEventT {
    public byte gpi_idx;
    public byte gpi_lvl;

    public static NLUrmExtGpiEventT parser(byte[] msg) {
        NLUrmExtGpiEventT e = new NLUrmExtGpiEventT();
        e.gpi_idx = msg[0];
        e.gpi_lvl = msg[1];
        return e;
    }
}
