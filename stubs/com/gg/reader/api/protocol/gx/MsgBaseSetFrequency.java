// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.protocol.gx;

import com.gg.reader.api.utils.FrequencyUtils;

import java.util.ArrayList;
import java.util.List;

/** Chooses the points of the range to hop over (automatically: all of them). */
public class MsgBaseSetFrequency extends GMessage {
    private boolean automatically;
    private List<Integer> listFreqCursor = new ArrayList<>();

    public void setAutomatically(boolean automatically) {
        this.automatically = automatically;
    }

    public void setListFreqCursor(List<Integer> listFreqCursor) {
        this.listFreqCursor = listFreqCursor;
    }

    @Override
    void run(SimReader r) {
        r.cursor.clear();
        if (automatically) return;
        int n = FrequencyUtils.indexGetFre(r.range).size();
        SimReader.check(listFreqCursor != null && !listFreqCursor.isEmpty());
        for (Integer i : listFreqCursor) SimReader.check(i != null && i >= 0 && i < n);
        r.cursor.addAll(listFreqCursor);
    }
}
