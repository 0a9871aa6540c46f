// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Starts an inventory: mode 0 one round, 1 until stopped (or timeout ms); tags go to onTagEpcLog. */
public class MsgBaseInventoryEpc extends GMessage {
    int antennaEnable, inventoryMode, timeout;
    ParamEpcReadEpc readEpc;
    ParamEpcReadTid readTid;
    ParamEpcReadUserdata readUserdata;
    ParamEpcReadReserved readReserved;
    String hexPassword;
    ParamEpcFilter filter;
    ParamFastId fastId;

    /** Bit n-1 enables antenna n. */
    public void setAntennaEnable(int antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    public void setInventoryMode(int inventoryMode) {
        this.inventoryMode = inventoryMode;
    }

    public void setReadEpc(ParamEpcReadEpc readEpc) {
        this.readEpc = readEpc;
    }

    public void setReadTid(ParamEpcReadTid readTid) {
        this.readTid = readTid;
    }

    public void setReadUserdata(ParamEpcReadUserdata readUserdata) {
        this.readUserdata = readUserdata;
    }

    public void setReadReserved(ParamEpcReadReserved readReserved) {
        this.readReserved = readReserved;
    }

    public void setHexPassword(String hexPassword) {
        this.hexPassword = hexPassword;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setFilter(ParamEpcFilter filter) {
        this.filter = filter;
    }

    public void setParamFastId(ParamFastId fastId) {
        this.fastId = fastId;
    }

    @Override
    void run(SimReader r) {
        r.startInventory(this);
    }
}
