// Stand-in for the device's log-trace service (system service "bblogger_service"): keeps whether
// a trace runs and at which levels.
package com.bluebird.logger;

public class LoggerManager {
    private int[] levels;

    public boolean isLoggerStarted() {
        return levels != null;
    }

    public void startLogger(int[] levels) {
        this.levels = levels.clone();
    }

    public void stopLogger() {
        levels = null;
    }
}
