package co.kr.veldazo.sled;

import android.os.Handler;

/**
 * The R2000 receive path: reads the sled link, takes the 'S' 'P' frames apart (53 50, flag,
 * length of the whole frame, body, 16-bit sum of all earlier bytes) and hands each on: SD frames
 * (flag 0) whole to analyzeResponse, RF packets (flag 1) as body to the handler (message 1,
 * analyzePacket), barcode frames (flag 6) whole to handleResponse. Stream mode (inventory) polls
 * the link without pause; response mode waits a little between empty reads.
 */
class SerialReadThread extends Thread {

    private static final int FLAG_SD = 0;
    private static final int FLAG_RF = 1;
    private static final int FLAG_SB = 6;

    protected final SerProtocol protocol;
    private final Handler handler;
    protected final FrameBuffer frames = new FrameBuffer();
    private volatile boolean running = true;
    private volatile boolean streamMode;

    SerialReadThread(SerProtocol protocol, Handler handler) {
        this.protocol = protocol;
        this.handler = handler;
    }

    void enterStreamMode() {
        streamMode = true;
    }

    void enterResponseMode() {
        streamMode = false;
    }

    /** Ends the read loop (the caller then joins the thread) and drops any partial frame. */
    void reset() {
        running = false;
        frames.clear();
        streamMode = false;
    }

    void close() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65536];
        while (running) {
            int n = protocol.readData(buf);
            if (n > 0) {
                frames.append(buf, n);
                byte[] frame;
                while ((frame = frames.next()) != null) {
                    try {
                        dispatch(frame);
                    } catch (RuntimeException e) {
                        Logger.log(0, true, getName(), "frame dropped: " + e);
                    }
                }
            } else if (n < 0 || !streamMode) {
                ByteUtils.sleep(n < 0 ? 50L : 5L);
            }
        }
    }

    protected void dispatch(byte[] frame) {
        if (!FrameBuffer.isSp(frame)) {
            return;
        }
        switch (frame[2]) {
            case FLAG_SD:
                protocol.analyzeResponse(frame);
                break;
            case FLAG_RF:
                handler.obtainMessage(1, FrameBuffer.body(frame, 5)).sendToTarget();
                break;
            case FLAG_SB:
                protocol.handleResponse(frame);
                break;
            default:
                break;
        }
    }
}
