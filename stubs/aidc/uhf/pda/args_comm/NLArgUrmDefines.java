// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

/** Event codes, link states and default hop tables (kHz). */
public class NLArgUrmDefines {
    public static final int DTURM_TAGINFO = 12, DTURM_INV_STOPPED = 13, DTURM_VSWR = 17,
            DTURM_INV_STARTED = 21, DTURM_LINK_STATE = 30;
    public static final int BLEDEV_STATE_CONNECTED_AND_READY = 101, BLEDEV_STATE_CONNECT_FAILED = 102;

    public static final int[] DEF_FREQS_FCC = steps(902750, 500, 50);
    public static final int[] DEF_FREQS_CHINA = steps(920125, 250, 20);
    public static final int[] DEF_FREQS_ETSI_LOWER = steps(865700, 600, 4);
    public static final int[] DEF_FREQS_JP = {916800, 918000, 919200, 920400, 920600, 920800};
    public static final int[] DEF_FREQS_ALL = java.util.stream.Stream.of(DEF_FREQS_FCC, DEF_FREQS_CHINA, DEF_FREQS_ETSI_LOWER,
            DEF_FREQS_JP).flatMapToInt(java.util.Arrays::stream).sorted().distinct().toArray();

    private static int[] steps(int first, int step, int n) {
        int[] f = new int[n];
        for (int i = 0; i < n; i++) f[i] = first + i * step;
        return f;
    }
}
