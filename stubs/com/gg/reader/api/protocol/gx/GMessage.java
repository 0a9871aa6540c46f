// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** A request to the reader and its answer: rtCode 0 is success. */
public abstract class GMessage {
    byte rtCode = -1;
    String rtMsg = "no answer";

    public byte getRtCode() {
        return rtCode;
    }

    public String getRtMsg() {
        return rtMsg;
    }

    public void setRtCode(byte rtCode) {
        this.rtCode = rtCode;
    }

    /** What the reader does with the message; a refusal throws Gen2Tags.Fail. */
    abstract void run(SimReader r);
}
