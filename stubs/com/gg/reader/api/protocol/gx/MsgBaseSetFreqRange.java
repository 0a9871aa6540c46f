// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.utils.FrequencyUtils;

/** Sets the frequency range; hopping goes back to all its points. */
public class MsgBaseSetFreqRange extends GMessage {
    private int freqRangeIndex;

    public void setFreqRangeIndex(int freqRangeIndex) {
        this.freqRangeIndex = freqRangeIndex;
    }

    @Override
    void run(SimReader r) {
        SimReader.check(!FrequencyUtils.indexGetFre(freqRangeIndex).isEmpty());
        r.range = freqRangeIndex;
        r.cursor.clear();
    }
}
