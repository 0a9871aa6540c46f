/*
 * Drives tag inventories through UHFManager on simulated serial modules: tags reaching a
 * registered listener and the result broadcast, a start refused while every antenna is disabled,
 * and how the tag sender's count and timeout group tags into batches. FIELD lists the EPCs
 * expected from the simulated field and is shared with EmbeddedTest.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest extends UhfTestBase {
    static final List<String> FIELD = List.of("300833B2DDD9014000000001", "300833B2DDD9014000000002",
            "E20000172211012418900003");

    @Test
    public void tagsReachListenerAndBroadcastInBatches() throws Exception {
        manager(null);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        Collector listener = new Collector();
        manager.registerTagInventoryListener(listener);
        // Cleared after connecting, so the two takes below are this inventory's start and stop
        // states, in that order.
        states.clear();
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory());
        assertTrue(manager.isInInventory());
        await(() -> listener.epcs().containsAll(FIELD));
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.stopTagInventory());
        assertFalse(manager.isInInventory());
        assertEquals(List.of(UHFManager.UHF_STATE_START_INVENTORY, UHFManager.UHF_STATE_STOP_INVENTORY),
                List.of(states.take(), states.take()));

        List<Intent> results = broadcasts(UHFManager.ACTION_UHF_RESULT_SEND);
        assertFalse(results.isEmpty());
        // The first result broadcast carries TagInfo parcelables for Gen2 tags.
        Parcelable[] tags = results.get(0).getParcelableArrayExtra(UHFManager.EXTRA_TAG_INFO);
        assertTrue(tags.length > 0 && tags[0] instanceof TagInfo);
        assertEquals(TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, ((TagInfo) tags[0]).protocol);
    }

    @Test
    public void aRejectedStartLeavesInventoryOffAndTheNextStartRuns() throws Exception {
        manager(null);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        // %1$b puts the same boolean into all four antennas, so one format string turns them all
        // off or all on.
        String ants = "[{\"antid\":1,\"readPower\":3000,\"writePower\":3000,\"enable\":%1$b},"
                + "{\"antid\":2,\"readPower\":3000,\"writePower\":3000,\"enable\":%1$b},"
                + "{\"antid\":3,\"readPower\":3000,\"writePower\":3000,\"enable\":%1$b},"
                + "{\"antid\":4,\"readPower\":3000,\"writePower\":3000,\"enable\":%1$b}]";
        manager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", String.format(ants, false));
        // With no antenna enabled the start is refused, and the manager must not stay marked as in
        // inventory.
        assertNotEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory()); // no antenna on
        assertFalse(manager.isInInventory());

        manager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", String.format(ants, true));
        Collector listener = new Collector();
        manager.registerTagInventoryListener(listener);
        assertEquals(UHFReader.READER_STATE.OK_ERR, manager.startTagInventory());
        await(() -> !listener.epcs().isEmpty());
        manager.stopTagInventory();
    }

    @Test
    public void withoutTimedFlushBatchesHoldAtLeastTheSenderCount() throws Exception {
        manager(null);
        connected(node("URF100"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        // A count of 2 with a ten-minute timeout means a batch is sent only once two tags are
        // cached, so every batch the listener gets must hold at least two.
        manager.setParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "2");
        manager.setParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "600000");
        Collector listener = new Collector();
        manager.registerTagInventoryListener(listener);
        manager.startTagInventory();
        await(() -> listener.batches.size() >= 3);
        manager.stopTagInventory();
        synchronized (listener) {
            for (TagInfo[] batch : listener.batches) assertTrue(batch.length >= 2);
        }
        manager.unRegisterTagInventoryListener(listener);
    }

    @Test
    public void anInventoryStoppedWithAFlushPendingStillFlushesTheNextOne() throws Exception {
        manager(null);
        connected(node("URF100"), UHFManager.PLUGIN_TYPE_SERIEL, null);
        // A count of 1000 puts the count trigger out of reach, so tags wait for the timed flush,
        // which at 600000 ms is still pending when the inventory stops.
        manager.setParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "1000");
        manager.setParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "600000");
        Collector listener = new Collector();
        manager.registerTagInventoryListener(listener);
        manager.startTagInventory();
        Thread.sleep(500); // tags are cached and a flush is due in ten minutes
        manager.stopTagInventory();
        // The timeout drops to 100 ms before the next start, and tags must then reach the listener
        // even though the stopped inventory left a flush pending.
        manager.setParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");
        manager.startTagInventory();
        await(() -> !listener.epcs().isEmpty());
        manager.stopTagInventory();
    }
}
