/*
 * Watches a running access command on its own thread and reports a failure to the protocol when
 * the command runs too long. run() loops while the command is running and compares the elapsed
 * time with the interval read from the protocol's settings. Once that interval is exceeded, it
 * calls onAccessCmdFailed if the command is still running, then exits. cancel() ends the loop from
 * another thread through the volatile flags. The timeout field is set at construction, where 0
 * picks a transport-dependent default, and is read back through getTimeout.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

public class AccessCmdResponseThreadE710 extends Thread {
    private static final String TAG = AccessCmdResponseThreadE710.class.getSimpleName();
    private volatile boolean cancelled;
    private BaseProtocol protocol;
    private volatile boolean running;
    private long timeout;

    public AccessCmdResponseThreadE710(BaseProtocol protocol, long timeout) {
        Logger.log(3, false, TAG, "AccessCmdResponseThread");
        // A null protocol is only logged here; run() then returns at once without entering the
        // loop.
        if (protocol == null) {
            Logger.log(0, true, TAG, "protocol is null");
        }
        this.protocol = protocol;
        this.cancelled = false;
        setTimeout(timeout);
    }

    public void setTimeout(long timeout) {
        Logger.log(3, false, TAG, "setTimeout");
        // Zero counts as "not specified": for example, constructing with a serial protocol and 0
        // ends up with 300 ms.
        if (timeout == 0L) {
            setTimeoutDefault();
            return;
        }
        this.timeout = timeout;
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, TAG, "setTimeoutDefault");
        // Serial and USB serial protocols get 300 ms; any other protocol, or a null one, gets 5000
        // ms.
        if ((this.protocol != null) && ((this.protocol instanceof SerProtocol) || ((this.protocol instanceof USBSerProtocol)))) {
            this.timeout = 300L;
            return;
        }
        this.timeout = 5000L;
    }

    public long getTimeout() {
        Logger.log(3, false, TAG, "getTimeout");
        return this.timeout;
    }

    public void cancel() {
        Logger.log(3, false, TAG, "cancel");
        this.cancelled = true;
        this.running = false;
    }

    public void run() {
        Logger.log(3, false, TAG, "AccessCmdResponseThreadE710::run...");
        if (this.protocol == null) {
            Logger.log(0, true, TAG, "mProtocol is null");
            return;
        }
        Logger.log(3, false, TAG, "Enter AccessCmdResponseThreadE710 loop");
        this.running = true;
        long startTime = SystemClock.elapsedRealtime();
        boolean bool = true;
        // The loop polls without sleeping. It stops when cancel() clears running or sets
        // cancelled, when the protocol reports the command finished, or after the failure path
        // clears bool.
        while ((this.running) && (bool) && (!this.cancelled) && (this.protocol.isAccessCmdRunning())) {
            long readTime = SystemClock.elapsedRealtime();
            if (readTime - startTime > this.protocol.settings.getIntervalTimeByMs()) {
                try {
                    // Checked again so the failure callback is not raised for a command that
                    // finished after the loop condition was tested.
                    if (this.protocol.isAccessCmdRunning()) {
                        this.protocol.onAccessCmdFailed();
                    }
                } catch (NullPointerException e) {
                    Logger.log(0, true, TAG, "exception mProtocol is null");
                }
                bool = false;
            }
        }
        Logger.log(3, false, TAG, "Escape AccessCmdResponseThreadE710 loop");
    }
}
