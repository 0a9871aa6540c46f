// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

/** The frequency range index (see FrequencyUtils). */
public class MsgBaseGetFreqRange extends GMessage {
    private int freqRangeIndex;

    public int getFreqRangeIndex() {
        return freqRangeIndex;
    }

    @Override
    void run(SimReader r) {
        freqRangeIndex = r.range;
    }
}
