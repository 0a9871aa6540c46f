// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** One tag report of an inventory, with the memory read alongside (null when that read failed). */
public class LogBaseEpcInfo {
    byte[] epc, tid, user, res, epcData;
    int pc, crc, antId, rssi, phase;
    long frequencyPoint;

    public Integer getPc() {
        return pc;
    }

    public Integer getCrc() {
        return crc;
    }

    /** kHz. */
    public Long getFrequencyPoint() {
        return frequencyPoint;
    }

    public int getAntId() {
        return antId;
    }

    public int getPhase() {
        return phase;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getbEpc() {
        return epc;
    }

    public byte[] getbTid() {
        return tid;
    }

    public byte[] getbUser() {
        return user;
    }

    public byte[] getbRes() {
        return res;
    }

    public byte[] getbEpcData() {
        return epcData;
    }
}
