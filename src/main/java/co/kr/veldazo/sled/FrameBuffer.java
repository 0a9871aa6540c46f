package co.kr.veldazo.sled;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes read from the sled and cuts whole frames out of them: 'S' 'P' frames (length
 * at bytes 3-4) and A3 A0 frames (length at bytes 4-5), both ending in a 16-bit big-endian sum of
 * all earlier bytes. Bytes before a header, and frames whose sum is wrong, are skipped.
 */
class FrameBuffer {

    private byte[] data = new byte[0];

    static boolean isSp(byte[] f) {
        return f.length > 1 && f[0] == 0x53 && f[1] == 0x50;
    }

    private static boolean isA3(byte[] f, int i) {
        return (f[i] & 0xff) == 0xA3 && (f[i + 1] & 0xff) == 0xA0;
    }

    /** The bytes between the header of headerLength bytes and the checksum. */
    static byte[] body(byte[] frame, int headerLength) {
        return java.util.Arrays.copyOfRange(frame, headerLength, Math.max(headerLength, frame.length - 2));
    }

    synchronized void append(byte[] buf, int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + n);
        out.write(data, 0, data.length);
        out.write(buf, 0, n);
        data = out.toByteArray();
    }

    synchronized void clear() {
        data = new byte[0];
    }

    synchronized byte[] next() {
        while (true) {
            int start = -1;
            for (int i = 0; i + 1 < data.length; i++) {
                if ((data[i] == 0x53 && data[i + 1] == 0x50) || isA3(data, i)) {
                    start = i;
                    break;
                }
            }
            if (start < 0) {
                if (data.length > 1) {
                    data = new byte[] {data[data.length - 1]};
                }
                return null;
            }
            boolean sp = data[start] == 0x53;
            int lenPos = start + (sp ? 3 : 4);
            if (data.length < lenPos + 2) {
                data = java.util.Arrays.copyOfRange(data, start, data.length);
                return null;
            }
            int len = (data[lenPos] & 0xff) << 8 | (data[lenPos + 1] & 0xff);
            if (len < (sp ? 7 : 8)) {
                data = java.util.Arrays.copyOfRange(data, start + 1, data.length);
                continue;
            }
            if (data.length < start + len) {
                data = java.util.Arrays.copyOfRange(data, start, data.length);
                return null;
            }
            int sum = 0;
            for (int i = start; i < start + len - 2; i++) {
                sum += data[i] & 0xff;
            }
            int got = (data[start + len - 2] & 0xff) << 8 | (data[start + len - 1] & 0xff);
            if ((sum & 0xffff) != got) {
                data = java.util.Arrays.copyOfRange(data, start + 1, data.length);
                continue;
            }
            byte[] frame = java.util.Arrays.copyOfRange(data, start, start + len);
            data = java.util.Arrays.copyOfRange(data, start + len, data.length);
            return frame;
        }
    }
}
