// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** GPIO levels and GPI event reporting. */
public class NLUrmExtGpioConfigT {
    public boolean enIntReport;
    public byte[] gpoLvl = new byte[4];
    public byte[] gpiLvl = new byte[4];
}
