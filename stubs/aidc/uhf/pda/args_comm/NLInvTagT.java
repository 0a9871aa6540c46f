// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its callers.
package aidc.uhf.pda.args_comm;

import java.nio.ByteBuffer;

/** One inventoried tag, as carried by event 12 (DTURM_TAGINFO). */
public class NLInvTagT {
    public EpcInfo mEpcInfo = new EpcInfo();
    public TidInfo mTidInfo = new TidInfo();
    public CrcInfo mCrcInfo = new CrcInfo();
    public TransReply[] mTransReply = {new TransReply()};
    public int mCntReply;
    public byte mReadCnt;

    public static class EpcInfo {
        public int epcLength;
        public byte[] epc = new byte[0];
        public byte antenna;
        public short rssi;
        public long freq;
        public byte[] pc = new byte[2];
    }

    public static class TidInfo {
        public int tidLength;
        public byte[] tid = new byte[0];
    }

    public static class CrcInfo {
        public int storedCrc;
    }

    public static class TransReply {
        public int len;
        public byte[] data = new byte[0];
    }

    /** Layout: epcLen, epc, pc[2], antenna, rssi(2), freq(4), crc(2), tidLen, tid, cntReply, {len, data}*, readCnt. */
    public static NLInvTagT parser(byte[] msg) {
        ByteBuffer b = ByteBuffer.wrap(msg);
        NLInvTagT t = new NLInvTagT();
        t.mEpcInfo.epcLength = b.get() & 0xff;
        b.get(t.mEpcInfo.epc = new byte[t.mEpcInfo.epcLength]);
        b.get(t.mEpcInfo.pc);
        t.mEpcInfo.antenna = b.get();
        t.mEpcInfo.rssi = b.getShort();
        t.mEpcInfo.freq = b.getInt() & 0xffffffffL;
        t.mCrcInfo.storedCrc = b.getShort() & 0xffff;
        t.mTidInfo.tidLength = b.get() & 0xff;
        b.get(t.mTidInfo.tid = new byte[t.mTidInfo.tidLength]);
        t.mCntReply = b.get() & 0xff;
        t.mTransReply = new TransReply[Math.max(1, t.mCntReply)];
        t.mTransReply[0] = new TransReply();
        for (int i = 0; i < t.mCntReply; i++) {
            TransReply r = t.mTransReply[i] = new TransReply();
            r.len = b.get() & 0xff;
            b.get(r.data = new byte[r.len]);
        }
        t.mReadCnt = b.get();
        return t;
    }

    /** The module side of the layout that parser reads. */
    static byte[] encode(byte[] epc, int pc, int ant, int rssi, int freq, int crc, byte[] tid, byte[][] replies) {
        ByteBuffer b = ByteBuffer.allocate(16 + epc.length + tid.length + replies.length * 256);
        b.put((byte) epc.length).put(epc).putShort((short) pc).put((byte) ant).putShort((short) rssi).putInt(freq)
                .putShort((short) crc).put((byte) tid.length).put(tid).put((byte) replies.length);
        for (byte[] r : replies) b.put((byte) r.length).put(r);
        b.put((byte) 1);
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }
}
