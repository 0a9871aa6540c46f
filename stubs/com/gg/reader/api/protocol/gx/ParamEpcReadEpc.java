// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Reads len words of the EPC bank from word start for each inventoried tag. */
public class ParamEpcReadEpc {
    final int start, len;

    public ParamEpcReadEpc(int start, int len) {
        this.start = start;
        this.len = len;
    }
}
