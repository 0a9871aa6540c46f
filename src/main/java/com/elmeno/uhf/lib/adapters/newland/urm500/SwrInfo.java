package com.elmeno.uhf.lib.adapters.newland.urm500;

/** One point of a VSWR sweep ("SWR: <kHz> <swr>"), or the end of the sweep ("finish"). */
public class SwrInfo {
    private String data;
    private boolean finish;

    public String getData() {
        return finish ? "finish" : data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
