/*
 * Watches a barcode operation on its own thread and ends the wait when the protocol's barcode
 * state is no longer 3 or a timeout passes. On timeout it writes -32 as the protocol output and
 * sets the barcode status to 3 before leaving. A state change only ends the loop, with no
 * callback. cancel() stops the loop from another thread.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

public class BarcodeResponseThread extends Thread {
    private static final String TAG = BarcodeResponseThread.class.getSimpleName();
    private volatile boolean cancelled;
    private BaseProtocol protocol;
    private volatile boolean running;
    private long timeout;

    public BarcodeResponseThread(BaseProtocol protocol, long timeout) {
        Logger.log(3, false, TAG, "BarcodeResponseThread");
        if (protocol == null) {
            Logger.log(0, true, TAG, "protocol is null");
        }
        this.protocol = protocol;
        this.cancelled = false;
        setTimeout(timeout);
    }

    public void setTimeout(long timeout) {
        Logger.log(3, false, TAG, "setTimeout");
        // Zero selects the 500 ms default; any other value, including a negative one, is stored
        // unchanged.
        if (timeout == 0L) {
            setTimeoutDefault();
            return;
        }
        this.timeout = timeout;
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, TAG, "setTimeoutDefault");
        this.timeout = 500L;
    }

    public void cancel() {
        this.cancelled = true;
        this.running = false;
    }

    public void run() {
        Logger.log(3, true, TAG, "BarcodeResponseThread::run...");
        if (this.protocol == null) {
            Logger.log(0, true, TAG, "mProtocol is null");
            return;
        }
        Logger.log(3, false, TAG, "Enter BarcodeResponseThread loop");
        this.running = true;
        long startTime = SystemClock.elapsedRealtime();
        // The loop polls without sleeping. getBCState is read before the timeout check, so a state
        // change wins even when the deadline has already passed.
        while ((this.running) && (!this.cancelled)) {
            if (this.protocol.getBCState() != 3) {
                Logger.log(3, true, TAG, "GetBCState => " + this.protocol.getBCState());
                this.running = false;
                break;
            }
            long readTime = SystemClock.elapsedRealtime();
            // Example: with the 500 ms default, the first pass that runs more than 500 ms after
            // start reports the timeout, unless the state changed first.
            if (readTime - startTime > this.timeout) {
                this.protocol.setOutput(Integer.toString(-32));
                this.running = false;
                this.protocol.setBarcodeStatus(3);
                Logger.log(0, true, TAG, "BarcodeResponseThread timeout::"+this.timeout);
                break;
            }
        }
        Logger.log(3, true, TAG, "Escape BarcodeResponseThread loop");
    }
}
