/*
 * Checks connecting and disconnecting UHFManager against the UrmSim simulator: which adapter a
 * serial device file, a network address or a Bluetooth address selects, and the states reported on
 * success and failure. setUp resets UrmSim before each test and builds the manager with a null
 * host argument.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aidc.uhf.pda.args_comm.UrmSim;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends UhfTestBase {

    @Before
    public void setUp() {
        UrmSim.reset();
        manager(null);
    }

    @Test
    public void eachSerialModuleIdPicksItsAdapter() throws Exception {
        // Each pair is the module id written into the device file and the model the manager must
        // then report; the id "8" also gives URF520.
        String[][] modules = {{"URM500", "URM500"}, {"URM300", "URM300"}, {"URF520", "URF520"},
                {"8", "URF520"}, {"URF100", "URF100"}, {"URF120", "URF120"}};
        for (String[] m : modules) {
            String path = node(m[0]);
            connected(path + ":921600", UHFManager.PLUGIN_TYPE_SERIEL, null);
            assertTrue(manager.isConnected());
            assertEquals(m[1], manager.getUHFDeviceModel());
            // Clearing the queue first makes the take below see the state from this disconnect
            // rather than one left from connecting.
            states.clear();
            assertEquals(UHFReader.READER_STATE.OK_ERR, manager.disconnect());
            assertEquals(UHFManager.UHF_STATE_DISCONNECTED, (int) states.take());
            assertFalse(manager.isConnected());
        }
    }

    @Test
    public void networkAndBleConnectByPluginTypeOrAddressForm() throws Exception {
        connected("127.0.0.1:2520", UHFManager.PLUGIN_TYPE_NETWORK, null);
        assertEquals("URF520", manager.getUHFDeviceModel());
        manager.disconnect();
        // With plugin type 0 the adapter follows the address form: a host:port address goes to the
        // network adapter, here port 2100 yielding URF100, and a six-pair colon address goes to
        // BLE.
        connected("127.0.0.1:2100", 0, null);
        assertEquals("URF100", manager.getUHFDeviceModel());
        manager.disconnect();
        connected("00:11:22:33:44:55", UHFManager.PLUGIN_TYPE_BLE, null);
        assertEquals("URM300", manager.getUHFDeviceModel());
        manager.disconnect();
        connected("00:11:22:33:44:55", 0, null);
    }

    @Test
    public void unknownAddressFailsAndStatesAreBroadcast() throws Exception {
        assertEquals(UHFManager.UHF_STATE_CONNECT_FAIL, connect(tmp.getRoot() + "/ttyNone", 1, null));
        assertEquals(UHFManager.UHF_STATE_CONNECT_FAIL, connect("127.0.0.1:9", UHFManager.PLUGIN_TYPE_NETWORK, null));
        assertFalse(manager.isConnected());
        await(() -> broadcasts(UHFManager.ACTOIN_UHF_STATE_CHANGE).size() == 4);
        List<Integer> seen = new ArrayList<>();
        for (Intent i : broadcasts(UHFManager.ACTOIN_UHF_STATE_CHANGE)) {
            seen.add(i.getIntExtra(UHFManager.EXTRA_UHF_STATE, -1));
        }
        // Each failed attempt broadcasts state 3 and then 6, so two failures give four broadcasts.
        assertEquals(List.of(3, 6, 3, 6), seen);
    }
}
