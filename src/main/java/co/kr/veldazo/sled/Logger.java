package co.kr.veldazo.sled;

import android.util.Log;

/**
 * The sled SDK's log: debug lines (level 3 and below is Log.DEBUG's range) go out only while
 * tracing is on, unless the caller marks the line as always shown.
 */
final class Logger {

    private static volatile boolean traceEnabled = false;

    private Logger() {
    }

    static void setTraceEnabled(boolean enabled) {
        traceEnabled = enabled;
    }

    static void log(int level, boolean always, String tag, String msg) {
        if (!always && !traceEnabled && level >= Log.DEBUG) {
            return;
        }
        int priority = level < Log.VERBOSE ? Log.ERROR : Math.min(level, Log.ASSERT);
        Log.println(priority, tag == null ? "sled" : tag, String.valueOf(msg));
    }
}
