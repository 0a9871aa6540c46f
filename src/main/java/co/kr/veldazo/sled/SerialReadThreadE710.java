package co.kr.veldazo.sled;

import android.os.Handler;

/**
 * The E710 receive path: A3 A0 frames (A3 A0, sequence, flag, length of the whole frame, body,
 * 16-bit sum) go SD replies (flag 0) whole to analyzeSDE710 and RF messages (flag 1) as body to
 * analyzeRfe710Frame; the 'S' 'P' frames the sled still uses on this link go SD whole to
 * analyzeSdCommon and barcode whole to handleSbResponse. While paused, inventory reports (RF
 * message type 2) are dropped; replies, the access reports (41 access, 63 authenticate) and the
 * custom read reports (78, 132) that the paused custom inventories wait for still pass.
 */
class SerialReadThreadE710 extends SerialReadThread {

    private volatile boolean paused;

    SerialReadThreadE710(SerProtocol protocol, Handler handler) {
        super(protocol, handler);
    }

    /** Thread.resume is final, so the E710 reader's resume goes by this name. */
    void resumeReading() {
        paused = false;
    }

    void pause() {
        paused = true;
    }

    void requestStop() {
        close();
    }

    void release() {
        frames.clear();
    }

    @Override
    protected void dispatch(byte[] frame) {
        if (FrameBuffer.isSp(frame)) {
            if (frame[2] == 0) {
                protocol.analyzeSdCommon(frame);
            } else if (frame[2] == 6) {
                protocol.handleSbResponse(frame);
            }
            return;
        }
        if (frame[3] == 0) {
            protocol.analyzeSDE710(frame);
        } else if (frame[3] == 1) {
            byte[] body = FrameBuffer.body(frame, 6);
            if (paused && body.length > 1 && body[0] == 2 && body[1] != 41 && body[1] != 63 && body[1] != 78 && body[1] != (byte) 132) {
                return;
            }
            protocol.analyzeRfe710Frame(body);
        }
    }
}
