// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.GMessage;
import com.gg.reader.api.protocol.gx.SimReader;

/** A connection to a reader; messages are answered synchronously, tags arrive on the handlers. */
public class GClient {
    public HandlerTagEpcLog onTagEpcLog;
    public HandlerTagEpcOver onTagEpcOver;
    private SimReader reader;

    /** Opens "port:baud"; true when the port exists (whether a reader answers shows on the first message). */
    public boolean openAndroidSerial(String portAndBaud, int timeoutMs) {
        close();
        String[] p = portAndBaud == null ? new String[0] : portAndBaud.split(":");
        if (p.length < 2 || !p[1].matches("\\d+")) return false;
        reader = SimReader.open(p[0], Integer.parseInt(p[1]), this, portAndBaud);
        return reader != null;
    }

    public boolean close() {
        SimReader r = reader;
        reader = null;
        if (r == null) return false;
        r.close(this);
        return true;
    }

    public void sendSynMsg(GMessage msg) {
        sendSynMsg(msg, 3000);
    }

    public void sendSynMsg(GMessage msg, int timeoutMs) {
        SimReader r = reader;
        if (r == null) msg.setRtCode((byte) -1);
        else r.exec(msg);
    }
}
