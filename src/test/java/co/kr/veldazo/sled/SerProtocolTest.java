package co.kr.veldazo.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bluebird.sled.SledManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SerProtocol over the sled stand-in, for an R2000 sled and an E710 sled. */
@RunWith(RobolectricTestRunner.class)
public class SerProtocolTest {

    private static final byte SD_SET_BUZZER_LEVEL = (byte) 0x85;
    private static final byte SD_GET_BUZZER_LEVEL = 0x11;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<Message> events = new ArrayList<>();
    private SledManager sled;
    private SerProtocol protocol;

    private SerProtocol protocolOver(int module) {
        sled = new SledManager(module);
        sled.addTag(new SledManager.Tag("E28011700000020A1B2C3D01", "E2801170200000AA", "00000000", "00000000"));
        sled.addTag(new SledManager.Tag("300833B2DDD9014000000002", "E2801170200000BB", "00000000", "00000000"));
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return "sled".equals(name) ? sled : super.getSystemService(name);
            }
        };
        Handler host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns.
                events.add(Message.obtain(msg));
            }
        };
        protocol = new SerProtocol(context, host);
        return protocol;
    }

    /** Runs a blocking protocol call off the main thread while the main looper keeps turning. */
    private <T> T call(Callable<T> job) throws Exception {
        Future<T> f = worker.submit(job);
        long end = System.currentTimeMillis() + 20000;
        while (!f.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // If the job is still running after the 20 s loop, get waits one more second and then
        // throws a TimeoutException, which fails the test.
        return f.get(1, TimeUnit.SECONDS);
    }

    private List<String> tagsReported(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> tags = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is rebuilt from all events on each pass, so no report is counted twice; it
            // can hold fewer than count tags when the 5 s run out, and the callers then fail on
            // its size.
            tags.clear();
            for (Message m : events) {
                // Tag reports are messages with what 0 and arg1 5 whose obj is the report string.
                if (m.what == 0 && m.arg1 == 5 && m.obj != null) {
                    tags.add((String) m.obj);
                }
            }
            if (tags.size() >= count) {
                break;
            }
            Thread.sleep(10);
        }
        return tags;
    }

    @After
    public void tearDown() throws Exception {
        if (protocol != null) {
            call(() -> protocol.closeSled());
        }
        worker.shutdownNow();
    }

    @Test
    public void r2000_openSettingAndInventory() throws Exception {
        SerProtocol p = protocolOver(SledManager.MODULE_R2000);
        assertTrue(call(() -> p.openSledIntegrated()));
        assertTrue(p.isSledAvailable());
        assertEquals(1, p.getModuleType());

        assertEquals(0, (int) call(() -> p.processSdCmdWithParam(SD_SET_BUZZER_LEVEL, (byte) 2)));
        assertEquals(2, sled.getSdValue(SD_GET_BUZZER_LEVEL));
        assertEquals(2, (int) call(() -> p.processSdCmd(SD_GET_BUZZER_LEVEL)));

        assertEquals(0, (int) call(() -> p.startInventory()));
        List<String> tags = tagsReported(2);
        assertEquals(2, tags.size());
        // Each R2000 report starts with 3000 followed by the EPC, and the tags come in the order
        // they were added to the sled.
        assertTrue(tags.get(0), tags.get(0).startsWith("3000E28011700000020A1B2C3D01"));
        assertTrue(tags.get(1), tags.get(1).startsWith("3000300833B2DDD9014000000002"));
        call(() -> p.stopInventory());
    }

    @Test
    public void e710_openSettingAndInventory() throws Exception {
        SerProtocol p = protocolOver(SledManager.MODULE_E710);
        // the R2000 link gets no answer from an E710 sled, so the protocol reopens it as E710
        assertTrue(call(() -> p.openSledIntegrated()));
        // The protocol now reports module type 2, against 1 for the R2000 link.
        assertEquals(2, p.getModuleType());

        assertEquals(0, (int) call(() -> p.processSDCmd2(SD_SET_BUZZER_LEVEL, (byte) 3)));
        assertEquals(3, (int) call(() -> p.processSDCmd1(SD_GET_BUZZER_LEVEL)));
        assertEquals("20000000000000", call(() -> p.processSDCmdString((byte) 0x10))); // the RTC time

        // The E710 start takes six flags, all false here; its reports hold the EPC somewhere
        // inside, so contains is used rather than startsWith.
        assertEquals(0, (int) call(() -> p.startInventory(false, false, false, false, false, false)));
        List<String> tags = tagsReported(2);
        assertEquals(2, tags.size());
        assertTrue(tags.get(0), tags.get(0).contains("E28011700000020A1B2C3D01"));
        assertTrue(tags.get(1), tags.get(1).contains("300833B2DDD9014000000002"));
        assertEquals(0, (int) call(() -> p.stop()));
    }

    @Test
    public void r2000_sledNotAvailable() throws Exception {
        SerProtocol p = protocolOver(SledManager.MODULE_R2000);
        // Detaching before the open makes openSled fail, and every later command then returns -1.
        sled.setAttached(false);
        assertFalse(call(() -> p.openSled("R2000")));
        assertFalse(p.isSledAvailable());
        assertEquals(-1, (int) call(() -> p.processSdCmd(SD_GET_BUZZER_LEVEL)));
        assertEquals(-1, (int) call(() -> p.startInventory()));
    }

    @Test
    public void e710_replyTimeout() throws Exception {
        // an R2000 sled stays silent on the E710 link: the E710 command gets no reply
        SerProtocol p = protocolOver(SledManager.MODULE_R2000);
        // Opening with "Exxx" succeeds on an R2000 sled, so the open does not wait for a reply;
        // the first command then gives -32 and the state reads 0.
        assertTrue(call(() -> p.openSled("Exxx")));
        assertEquals(2, p.getModuleType());
        assertEquals(-32, (int) call(() -> p.processSDCmd1(SD_GET_BUZZER_LEVEL)));
        assertEquals(0, p.getState());
    }
}
