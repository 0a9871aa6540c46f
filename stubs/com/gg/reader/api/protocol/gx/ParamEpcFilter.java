// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Selects tags: bitLength bits of area (1 EPC, 2 TID, 3 USER) from bitStart equal hexData. */
public class ParamEpcFilter {
    int area, bitStart, bitLength;
    String hexData = "";

    public void setArea(int area) {
        this.area = area;
    }

    public void setBitStart(int bitStart) {
        this.bitStart = bitStart;
    }

    public void setBitLength(int bitLength) {
        this.bitLength = bitLength;
    }

    public void setHexData(String hexData) {
        this.hexData = hexData;
    }
}
