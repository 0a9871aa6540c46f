/*
 * Walks one UHF reader session from end to end. It connects asynchronously and collects the
 * reported states on a queue, then inventories tags through a listener. It then reads TID, writes
 * USER memory and reads it back, and finally disconnects. Inventory results may arrive on another
 * thread, so the map of seen tags is guarded by its own monitor both while it is filled and while
 * it is printed.
 */
package examples;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a host app does with the UHF library: it gets the manager, connects the reader on its serial
 * node (here a temporary file naming the simulated URF520 module), inventories the tags in the
 * field and reads one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class UhfExample {

    @Test
    public void run() throws Exception {
        // The temporary file's only content is URF520, written before connecting; the connect
        // address is its path with :115200 appended.
        File node = File.createTempFile("ttyUHF", "");
        Files.write(node.toPath(), "URF520".getBytes());
        node.deleteOnExit();

        UHFManager uhf = UHFManager.getInstance(RuntimeEnvironment.getApplication());
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        // The state callback only enqueues, so the test thread consumes states in the order the
        // library reports them.
        uhf.asyncConnect(node.getPath() + ":115200", UHFManager.PLUGIN_TYPE_SERIEL, null, states::add);
        int state;
        // take() blocks for each state. The loop ends at the first state that is not CONNECTING,
        // whether the connect succeeded or failed.
        do {
            state = states.take();
            System.out.println("connect state: " + state);
        } while (state == UHFManager.UHF_STATE_CONNECTING);
        System.out.println("model: " + uhf.getUHFDeviceModel() + ", connection: " + uhf.getConnectionInfo().toJson());

        // Hand every tag on at once rather than in timed batches.
        uhf.setParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "0");
        // Keyed by EPC hex, so a tag reported many times stays one entry holding its latest
        // report, kept in first-seen order.
        Map<String, TagInfo> seen = new LinkedHashMap<>();
        UHFManager.UHFTagInventoryListener listener = new UHFManager.UHFTagInventoryListener() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                synchronized (seen) {
                    // Only the first Epclen bytes of EpcId form the EPC; the copy trims the rest
                    // before hex encoding.
                    for (TagInfo t : tags) seen.put(HexUtil.bytesToHexString(Arrays.copyOf(t.EpcId, t.Epclen)), t);
                }
            }
        };
        uhf.registerTagInventoryListener(listener);
        System.out.println("start inventory: " + uhf.startTagInventory());
        // Half a second of inventory before it is stopped; the listener can fire meanwhile from
        // the library's side.
        TimeUnit.MILLISECONDS.sleep(500);
        System.out.println("stop inventory: " + uhf.stopTagInventory());
        synchronized (seen) {
            for (Map.Entry<String, TagInfo> e : seen.entrySet()) {
                System.out.println("tag EPC " + e.getKey() + " ant " + e.getValue().AntennaID
                        + " rssi " + e.getValue().RSSI + " freq " + e.getValue().Frequency);
            }
        }

        // TID bank from word 0 for 6 words; the same eight-zero string is passed to every tag call
        // here.
        byte[] tid = uhf.GetTagData(UHFReader.BANK_TYPE.TID.value(), 0, 6, "00000000");
        System.out.println("read TID: " + HexUtil.bytesToHexString(tid));
        System.out.println("write USER: " + uhf.writeTagData(UHFReader.BANK_TYPE.USER.value(), 0,
                HexUtil.hex2byte("0123ABCD"), "00000000"));
        // Reads back the two USER words just written, so the printout can be compared with
        // 0123ABCD.
        byte[] user = uhf.GetTagData(UHFReader.BANK_TYPE.USER.value(), 0, 2, "00000000");
        System.out.println("read USER: " + HexUtil.bytesToHexString(user));

        uhf.unRegisterTagInventoryListener(listener);
        // Drops any earlier states, so the poll returns the state reported after disconnect, or
        // null if none arrives within five seconds.
        states.clear();
        System.out.println("disconnect: " + uhf.disconnect() + ", state " + states.poll(5, TimeUnit.SECONDS));
    }
}
