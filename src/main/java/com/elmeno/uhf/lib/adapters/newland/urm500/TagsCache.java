package com.elmeno.uhf.lib.adapters.newland.urm500;

import com.elmeno.uhf.lib.adapters.ResultSender;

import java.util.Timer;

/** The timer that flushes tags held back for a ResultSender; an inventory stop ends it. */
public class TagsCache {
    private static TagsCache sInstance;

    private final ResultSender mResultSender;
    private Timer mTimer;

    private TagsCache(ResultSender resultSender) {
        mResultSender = resultSender;
    }

    public static synchronized TagsCache getInstance(ResultSender resultSender) {
        if (sInstance == null || sInstance.mResultSender != resultSender) {
            sInstance = new TagsCache(resultSender);
        }
        return sInstance;
    }

    public synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
