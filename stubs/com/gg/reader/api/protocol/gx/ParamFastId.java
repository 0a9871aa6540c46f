// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** Reports each tag's TID with its EPC. */
public class ParamFastId {
    final int fastId, tagFocus;

    public ParamFastId(int fastId, int tagFocus) {
        this.fastId = fastId;
        this.tagFocus = tagFocus;
    }
}
