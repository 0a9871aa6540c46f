/*
 * Checks how the logger routes messages to Android log tags, read back from Robolectric's captured
 * log. A WARNING goes to the IRFIDError tag whatever the debug switch is. An INFO message reaches
 * IRFIDinfo only between EnableDebugLogs(true) and EnableDebugLogs(false).
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class IRFIDLoggerTest {

    /**
     * Collects only the message text of each entry captured under the given tag, in the order the
     * entries were logged.
     */
    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void warningsAlwaysAndInfoOnlyWithDebugLogs() {
        IRFIDLogger logger = IRFIDLogger.getLogger("test");
        logger.log(Level.INFO, "info while off");
        logger.log(Level.WARNING, "warning");
        logger.EnableDebugLogs(true);
        logger.log(Level.INFO, "info while on");
        logger.log(Level.SEVERE, "severe");
        logger.EnableDebugLogs(false);

        // The SEVERE message appears under neither of these two tags, so the error tag must hold
        // exactly the one WARNING entry.
        assertEquals(List.of("warning"), messages("IRFIDError"));
        assertEquals(List.of("info while on"), messages("IRFIDinfo"));
    }
}
