// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Sets the baseband values given; the others stay. */
public class MsgBaseSetBaseband extends GMessage {
    private Integer session, qValue, baseSpeed, inventoryFlag;

    public void setSession(int session) {
        this.session = session;
    }

    public void setqValue(int qValue) {
        this.qValue = qValue;
    }

    public void setBaseSpeed(int baseSpeed) {
        this.baseSpeed = baseSpeed;
    }

    public void setInventoryFlag(int inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }

    @Override
    void run(SimReader r) {
        SimReader.check((session == null || session >= 0 && session <= 3) && (qValue == null || qValue >= 0 && qValue <= 15)
                && (baseSpeed == null || baseSpeed >= 0 && baseSpeed <= 13 || baseSpeed == 255)
                && (inventoryFlag == null || inventoryFlag >= 0 && inventoryFlag <= 2));
        if (session != null) r.session = session;
        if (qValue != null) r.q = qValue;
        if (baseSpeed != null) r.speed = baseSpeed;
        if (inventoryFlag != null) r.flag = inventoryFlag;
    }
}
