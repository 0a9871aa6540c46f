// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import aidc.uhf.pda.args_comm.Gen2Tags;

/** Writes words to a bank (0 reserved, 1 EPC, 2 TID, 3 USER) of the tag the filter picks. */
public class MsgBaseWriteEpc extends GMessage {
    private int antennaEnable, area, start;
    private String hexWriteData, hexPassword;
    private ParamEpcFilter filter;

    public void setAntennaEnable(int antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setHexWriteData(String hexWriteData) {
        this.hexWriteData = hexWriteData;
    }

    public void setHexPassword(String hexPassword) {
        this.hexPassword = hexPassword;
    }

    public void setFilter(ParamEpcFilter filter) {
        this.filter = filter;
    }

    @Override
    void run(SimReader r) {
        Gen2Tags.write(r.target(antennaEnable, filter), area, start, SimReader.hex(hexWriteData), SimReader.hex(hexPassword));
    }
}
