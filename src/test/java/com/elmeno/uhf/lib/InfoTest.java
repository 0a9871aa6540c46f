/*
 * Checks what UHFManager reports about its connection: nothing before a connect, then the address
 * and plugin type used, a JSON description with the model from getParam, and no module info from
 * this adapter.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import aidc.uhf.pda.args_comm.UrmSim;

import com.elmeno.uhf.lib.data.ConnectionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends UhfTestBase {

    @Test
    public void connectionInfoAndModel() throws Exception {
        UrmSim.reset();
        manager(null);
        // getConnectionInfo stays null until a connect succeeds.
        assertNull(manager.getConnectionInfo());
        connected("127.0.0.1:2520", UHFManager.PLUGIN_TYPE_NETWORK, null);
        assertEquals("URF520", manager.getUHFDeviceModel());
        ConnectionInfo info = manager.getConnectionInfo();
        assertEquals("127.0.0.1:2520", info.address);
        assertEquals(UHFManager.PLUGIN_TYPE_NETWORK, info.pluginType);
        // The CONNECTION parameter comes back as a JSON string holding at least the model.
        JSONObject json = new JSONObject(manager.getParam("CONNECTION", "PARAM_GET_CONNECTION_INFO", null));
        assertEquals("URF520", json.getString("model"));
        // The Newland SDK adapters describe no module beyond their model.
        assertNull(manager.getUHFModuleInfo());
    }
}
