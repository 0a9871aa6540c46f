package co.kr.veldazo.sled;

/** Waits for the reply to an RF module register or setting command; with no reply in time the output is -32 (no reply). */
class IndySettingResponseThread extends ProtocolWaitThread {

    IndySettingResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout, 1000L);
    }
}
