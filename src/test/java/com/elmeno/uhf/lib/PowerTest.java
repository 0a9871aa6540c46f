/*
 * Checks that the power node, a temporary file the base class points PowerSwitch at, tracks the
 * connection: connecting writes "1", powerOff writes "0" and also drops the connection, and a
 * failed connect leaves "0".
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PowerTest extends UhfTestBase {

    /**
     * Reads the whole node file, so the check only passes when the library wrote exactly "1" or
     * "0" with nothing else.
     */
    private String power() throws Exception {
        return new String(Files.readAllBytes(powerNode.toPath()));
    }

    @Test
    public void powerFollowsTheConnection() throws Exception {
        manager(null);
        // Before any connect, powerOn fails and the power stays off.
        assertEquals(UHFReader.READER_STATE.CMD_FAILED_ERR, manager.powerOn());
        assertFalse(manager.isPowerOn());

        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        assertEquals("1", power());
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.powerOn());
        assertTrue(manager.isPowerOn());
        assertTrue(manager.isConnected());

        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.powerOff());
        assertEquals("0", power());
        assertFalse(manager.isPowerOn());
        assertFalse(manager.isConnected());
    }

    @Test
    public void failedConnectSwitchesPowerOffAgain() throws Exception {
        manager(null);
        // The address names a file that was never created, so the connect fails and the power
        // written during the attempt must be switched back to "0".
        assertEquals(UHFManager.UHF_STATE_CONNECT_FAIL, connect(tmp.getRoot() + "/none", 1, null));
        assertEquals("0", power());
    }
}
