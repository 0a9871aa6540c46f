/*
 * Runs UHFManager inside the embedded host package, where a device file that no Newland module
 * answers is served by the Nation RFID adapter and a model hint such as "URM_R2" selects the
 * Silion adapter. inventory starts a tag inventory, waits for two EPCs, stops it and waits until
 * the manager leaves inventory, so the next command meets an idle adapter. TID reads then go
 * through GetTagData.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import aidc.uhf.pda.args_comm.Gen2Tags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Inside the host package com.elmeno.uhf.silion the Nation RFID and Silion adapters join in. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedTest extends UhfTestBase {
    /**
     * Bank number for GetTagData; reading 6 words from offset 0 returns 12 bytes, which show as 24
     * hex digits.
     */
    static final int TID = UHFReader.BANK_TYPE.TID.value();

    @Before
    public void setUp() {
        manager(HOST_EMBEDDED);
    }

    /**
     * A fresh Collector per call, so the returned EPCs come only from this inventory.
     */
    private Collector inventory() throws Exception {
        Collector listener = new Collector();
        manager.registerTagInventoryListener(listener);
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory());
        await(() -> listener.epcs().size() >= 2);
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.stopTagInventory());
        // The Nation adapter stops on its own thread: wait as an app does before the next command.
        await(() -> !manager.isInInventory());
        return listener;
    }

    @Test
    public void pathNoNewlandModuleAnswersConnectsThroughNationRfid() throws Exception {
        String path = node("N6110240500001");
        connected(path, UHFManager.PLUGIN_TYPE_SERIEL, null);
        assertEquals("N6110", manager.getUHFDeviceModel());
        assertEquals("N6110", manager.getUHFModuleInfo().moduleType);
        // The region is set and read back as the decimal string of RG_EU3's value.
        String eu = String.valueOf(UHFReader.Region_Conf.RG_EU3.value());
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", eu));
        assertEquals(eu, manager.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null));
        Collector tags = inventory();
        assertTrue(tags.epcs().containsAll(InventoryTest.FIELD));
        // The first tag of the first batch keeps its PC 0x30 0x00, and this path sends no result
        // broadcast, whereas InventoryTest's URF520 inventory does.
        assertArrayEquals(new byte[] {0x30, 0x00}, tags.batches.get(0)[0].PC);
        assertTrue(broadcasts(UHFManager.ACTION_UHF_RESULT_SEND).isEmpty());
        assertEquals("E2003412B802011700000001", HexUtil.bytesToHexString(manager.GetTagData(TID, 0, 6, "00000000")));
    }

    @Test
    public void aSingleReadDuringInventoryLeavesTheNextStartReading() throws Exception {
        // startTagInventory is called twice with no stop between; after the single read in the
        // middle, the second start must run a new inventory that sees the tag added after the
        // read.
        connected(node("N6110240500001"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory());
        assertNotNull(manager.GetTagData(TID, 0, 6, "00000000"));
        // A tag that comes into the field now is seen only by an inventory started after the read.
        Gen2Tags.add("3000CCCC000000000000000C", "E28011700000000000000C03", "00000000", "00000000", -40);
        Collector listener = new Collector();
        manager.registerTagInventoryListener(listener);
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory());
        await(() -> listener.epcs().contains("3000CCCC000000000000000C"));
    }

    @Test
    public void silionModelConnectsThroughSilionAdapter() throws Exception {
        String path = node("model MODOULE_SLR1200\n"
                + "tag 3000AAAA000000000000000A E28011700000000000000A01 00000000 00000000 00000000\n"
                + "tag 3000BBBB000000000000000B E28011700000000000000B02 00000000 5A5A5A5A 00000000\n");
        connected(path, UHFManager.PLUGIN_TYPE_SERIEL, "URM_R2");
        assertEquals("URM_R2", manager.getUHFDeviceModel());
        // The module info keeps the device path the adapter was opened on.
        assertEquals(path, manager.getUHFModuleInfo().serial_path);
        // The Silion adapter reports exactly the two listed tags, in file order.
        assertEquals(List.of("3000AAAA000000000000000A", "3000BBBB000000000000000B"), inventory().epcs());
        assertEquals("E28011700000000000000A01", HexUtil.bytesToHexString(manager.GetTagData(TID, 0, 6, "00000000")));
        manager.disconnect();
        // A device file that names no module answers as no module does.
        assertEquals(UHFManager.UHF_STATE_CONNECT_FAIL, connect(node("URX999"), UHFManager.PLUGIN_TYPE_SERIEL, "URM_R2"));
    }
}
