// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import java.util.Hashtable;

/** Transmit power (dBm) per antenna. */
public class MsgBaseGetPower extends GMessage {
    private Hashtable<Integer, Integer> dicPower = new Hashtable<>();

    public Hashtable<Integer, Integer> getDicPower() {
        return dicPower;
    }

    @Override
    void run(SimReader r) {
        dicPower = new Hashtable<>(r.power);
    }
}
