package co.kr.veldazo.sled;

/** Ends an R2000 access command whose tag did not answer within the access timeout. */
class AccessCmdTimeoutResponseThread extends ProtocolWaitThread {

    AccessCmdTimeoutResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout, 3000L);
    }

    @Override
    protected void onTimeout() {
        protocol.onAccessCmdTimeout();
    }
}
