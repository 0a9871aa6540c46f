package co.kr.veldazo.sled;

import android.util.Log;

/**
 * The sled SDK's log: lines of level 3 (Log.DEBUG) and up go out only when the caller marks the
 * line as always shown.
 */
final class Logger {

    private Logger() {
    }

    static void log(int level, boolean always, String tag, String msg) {
        if (!always && level >= Log.DEBUG) {
            return;
        }
        int priority = level < Log.VERBOSE ? Log.ERROR : Math.min(level, Log.ASSERT);
        Log.println(priority, tag == null ? "sled" : tag, String.valueOf(msg));
    }
}
