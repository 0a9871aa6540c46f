// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import aidc.uhf.pda.args_comm.Gen2Tags;

/** Locks one area (0 kill password, 1 access password, 2 EPC, 3 TID, 4 USER); mode 0 unlock, 1 lock, 2 permanently unlocked, 3 permalock. */
public class MsgBaseLockEpc extends GMessage {
    private int antennaEnable, area, mode;
    private String hexPassword;
    private ParamEpcFilter filter;

    public void setAntennaEnable(int antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHexPassword(String hexPassword) {
        this.hexPassword = hexPassword;
    }

    public void setFilter(ParamEpcFilter filter) {
        this.filter = filter;
    }

    @Override
    void run(SimReader r) {
        SimReader.check(area >= 0 && area <= 4 && mode >= 0 && mode <= 3);
        Gen2Tags.lock(r.target(antennaEnable, filter), Gen2Tags.F_KILL - area, mode % 2 == 1, mode >= 2, SimReader.hex(hexPassword));
    }
}
