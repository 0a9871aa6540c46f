package com.elmeno.uhf.lib.adapters.newland.urm500;

import com.elmeno.uhf.lib.adapters.ResultSender;

/**
 * The tag cache that an inventory stop ends. Tags are held back and flushed by ResultSender itself,
 * so this cache starts no timer and stopping it has nothing to cancel.
 */
public class TagsCache {
    private static final TagsCache sInstance = new TagsCache();

    public static TagsCache getInstance(ResultSender resultSender) {
        return sInstance;
    }

    public void stopTimer() {
    }
}
