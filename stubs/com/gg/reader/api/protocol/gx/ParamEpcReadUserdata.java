// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Reads len words of the USER bank from word start for each inventoried tag. */
public class ParamEpcReadUserdata {
    final int start, len;

    public ParamEpcReadUserdata(int start, int len) {
        this.start = start;
        this.len = len;
    }
}
