// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import aidc.uhf.pda.args_comm.Gen2Tags;

/** Kills the tag the filter picks; the password is its kill password. */
public class MsgBaseDestroyEpc extends GMessage {
    private int antennaEnable;
    private String hexPassword;
    private ParamEpcFilter filter;

    public void setAntennaEnable(int antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    public void setHexPassword(String hexPassword) {
        this.hexPassword = hexPassword;
    }

    public void setFilter(ParamEpcFilter filter) {
        this.filter = filter;
    }

    @Override
    void run(SimReader r) {
        Gen2Tags.kill(r.target(antennaEnable, filter), SimReader.hex(hexPassword));
    }
}
