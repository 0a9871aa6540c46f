// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Inventory timing (ms). */
public class NLRegularTimeT {
    public byte timerType;
    public int nominal, extended, regulatory, offSameChannel;

    public NLRegularTimeT(byte timerType) {
        this.timerType = timerType;
    }
}
