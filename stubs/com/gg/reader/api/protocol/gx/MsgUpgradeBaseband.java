// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Firmware upgrade: packet 0 begins, packets 1..n carry the image in order, 0xFFFFFFFF ends it (MsgAppReset starts it). */
public class MsgUpgradeBaseband extends GMessage {
    private long packetNumber;
    private byte[] packetContent;

    public void setPacketNumber(long packetNumber) {
        this.packetNumber = packetNumber;
    }

    public Long getPacketNumber() {
        return packetNumber;
    }

    public void setPacketContent(byte[] packetContent) {
        this.packetContent = packetContent;
    }

    @Override
    void run(SimReader r) {
        if (packetNumber == 0) {
            r.nextPacket = 1;
            r.imageBytes = 0;
        } else if (packetNumber == 0xFFFFFFFFL) {
            SimReader.check(r.nextPacket > 1);
            r.imageReady = true;
            r.nextPacket = -1;
        } else {
            SimReader.check(packetNumber == r.nextPacket && packetContent != null);
            r.imageBytes += packetContent.length;
            r.nextPacket++;
        }
    }
}
