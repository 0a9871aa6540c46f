package co.kr.veldazo.sled;

/**
 * Waits for the reply to the command the protocol has pending: it ends when the state word is
 * cleared by the reply, when cancelled, or when the time runs out; then it calls onTimeout.
 */
abstract class ProtocolWaitThread extends Thread {

    protected final BaseProtocol protocol;
    private final long timeout;
    private volatile boolean cancelled;

    ProtocolWaitThread(BaseProtocol protocol, long timeout, long defaultTimeout) {
        this.protocol = protocol;
        this.timeout = timeout == 0L ? defaultTimeout : timeout;
    }

    long getTimeout() {
        return timeout;
    }

    void cancel() {
        cancelled = true;
    }

    /** True while the command is still waiting for its reply. */
    protected boolean pending() {
        return protocol.getState() != 0;
    }

    /** By default the pending command ends with -32 (no reply) and the state is cleared. */
    protected void onTimeout() {
        protocol.setOutput(Integer.toString(-32));
        protocol.setState(0, protocol.getState());
    }

    @Override
    public void run() {
        if (protocol == null) {
            return;
        }
        long end = System.nanoTime() + timeout * 1_000_000L;
        while (!cancelled && pending()) {
            if (System.nanoTime() - end > 0) {
                onTimeout();
                return;
            }
            ByteUtils.sleep(2L);
        }
    }
}
