// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

import java.nio.ByteBuffer;

/** One VSWR point, as carried by event 17; frequencyKhz 0 ends the sweep. */
public class NLVswrResultT {
    public int frequencyKhz;
    public float swr;

    public static NLVswrResultT parser(byte[] msg) {
        ByteBuffer b = ByteBuffer.wrap(msg);
        NLVswrResultT r = new NLVswrResultT();
        r.frequencyKhz = b.getInt();
        r.swr = b.getFloat();
        return r;
    }

    static byte[] encode(int frequencyKhz, float swr) {
        return ByteBuffer.allocate(8).putInt(frequencyKhz).putFloat(swr).array();
    }
}
