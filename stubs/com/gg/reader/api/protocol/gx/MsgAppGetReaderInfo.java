// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Serial number, firmware build time and time since power-on. */
public class MsgAppGetReaderInfo extends GMessage {
    private String serialNumber, baseCompileTime, powerOnTime;

    public String getReaderSerialNumber() {
        return serialNumber;
    }

    public String getBaseCompileTime() {
        return baseCompileTime;
    }

    public String getFormatPowerOnTime() {
        return powerOnTime;
    }

    @Override
    void run(SimReader r) {
        serialNumber = r.serial;
        baseCompileTime = r.compileTime;
        powerOnTime = r.powerOnTime();
    }
}
