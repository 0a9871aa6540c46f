package co.kr.veldazo.sled;

/** Waits for the reply to an SD (sled) command; with no reply in time the output is -32 (no reply). */
class SdResponseThread extends ProtocolWaitThread {

    SdResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout, 1000L);
    }
}
