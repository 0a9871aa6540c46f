// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Gen2 session, Q, link speed (RF mode) and inventory flag (0 A, 1 B, 2 A and B). */
public class MsgBaseGetBaseband extends GMessage {
    private int session, qValue, baseSpeed, inventoryFlag;

    public int getSession() {
        return session;
    }

    public int getqValue() {
        return qValue;
    }

    public int getBaseSpeed() {
        return baseSpeed;
    }

    public int getInventoryFlag() {
        return inventoryFlag;
    }

    @Override
    void run(SimReader r) {
        session = r.session;
        qValue = r.q;
        baseSpeed = r.speed;
        inventoryFlag = r.flag;
    }
}
