package co.kr.veldazo.sled;

/** Waits for the reply to the inventory stop; with no reply in time the output is -32 (no reply). */
class InventoryStopResponseThread extends ProtocolWaitThread {

    InventoryStopResponseThread(BaseProtocol protocol, long timeout) {
        super(protocol, timeout, 1000L);
    }
}
