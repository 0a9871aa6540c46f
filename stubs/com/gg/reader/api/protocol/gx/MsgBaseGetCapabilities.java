// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Power range (dBm) and antenna count. */
public class MsgBaseGetCapabilities extends GMessage {
    private int maxPower, minPower, antennaCount;

    public int getMaxPower() {
        return maxPower;
    }

    public int getMinPower() {
        return minPower;
    }

    public int getAntennaCount() {
        return antennaCount;
    }

    @Override
    void run(SimReader r) {
        maxPower = SimReader.MAX_POWER;
        minPower = SimReader.MIN_POWER;
        antennaCount = SimReader.ANTENNAS;
    }
}
