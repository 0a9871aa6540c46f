// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import java.util.Hashtable;
import java.util.Map;

/** Sets transmit power (dBm) of the antennas given. */
public class MsgBaseSetPower extends GMessage {
    private Hashtable<Integer, Integer> dicPower = new Hashtable<>();

    public void setDicPower(Hashtable<Integer, Integer> dicPower) {
        this.dicPower = dicPower;
    }

    @Override
    void run(SimReader r) {
        SimReader.check(dicPower != null && !dicPower.isEmpty());
        for (Map.Entry<Integer, Integer> e : dicPower.entrySet())
            SimReader.check(e.getKey() >= 1 && e.getKey() <= SimReader.ANTENNAS && e.getValue() >= SimReader.MIN_POWER && e.getValue() <= SimReader.MAX_POWER);
        r.power.putAll(dicPower);
    }
}
