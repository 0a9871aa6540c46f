// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Antenna table: powers in dBm. */
public class NLUrmAntsParamT {
    public byte validAnts;
    public NLUrmAntCfgT[] antsCfg = new NLUrmAntCfgT[4];

    public NLUrmAntsParamT() {
        for (int i = 0; i < antsCfg.length; i++) antsCfg[i] = new NLUrmAntCfgT();
    }

    public static class NLUrmAntCfgT {
        public byte antNo;
        public short txPowerInv;
        public short txPowerTag;
        public boolean enable;
    }
}
