package co.kr.veldazo.sled;

/** Watchdog of an R2000 access command: still running after the timeout, it has failed. */
class AccessCmdResponseThread extends ProtocolWaitThread {

    AccessCmdResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout, 3000L);
    }

    @Override
    protected boolean pending() {
        return protocol.isAccessCmdRunning() && protocol.getState() != 0;
    }

    @Override
    protected void onTimeout() {
        protocol.onAccessCmdFailed();
    }
}
