package com.elmeno.uhf.lib.serialport.bean;

/** A tag from the serial inventory stream: EPC and TID as hex text, and how often it was read. */
public class Tag {
    private final String epc;
    private final String tid;
    private final int invTimes;

    public Tag(String epc, String tid, int invTimes) {
        this.epc = epc;
        this.tid = tid;
        this.invTimes = invTimes;
    }

    public String getEPC() {
        return epc;
    }

    public String getTID() {
        return tid;
    }

    public int getInvTimes() {
        return invTimes;
    }
}
