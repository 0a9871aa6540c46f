// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import java.util.ArrayList;
import java.util.List;

/** Indexes of the range's points in use; empty when hopping over all of them. */
public class MsgBaseGetFrequency extends GMessage {
    private List<Integer> listFreqCursor = new ArrayList<>();

    public List<Integer> getListFreqCursor() {
        return listFreqCursor;
    }

    @Override
    void run(SimReader r) {
        listFreqCursor = new ArrayList<>(r.cursor);
    }
}
