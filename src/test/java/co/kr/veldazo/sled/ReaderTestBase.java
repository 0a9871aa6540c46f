package co.kr.veldazo.sled;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.logger.LoggerManager;
import com.bluebird.payment.barcode.BarcodeRemoteServiceManager;
import com.bluebird.sled.SledManager;
import com.bluebird.system.SettingManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Reader.getReader(context, handler) over a context whose "sled" service is the stand-in sled (and
 * whose other device services are their stand-ins), as the host app gets it on the device.
 */
abstract class ReaderTestBase {
    static final String EPC = "E28011700000020A1B2C3D01";

    final ExecutorService worker = Executors.newSingleThreadExecutor();
    final List<Message> events = new ArrayList<>();
    final LoggerManager loggerService = new LoggerManager();
    final KeyMapperManager keyMapper = new KeyMapperManager();
    final BarcodeRemoteServiceManager hostBarcode = new BarcodeRemoteServiceManager(true);
    SledManager sled;
    String hostSerial = "HOST-0001";
    Context context;
    Reader reader;

    @Before
    public void resetReader() throws Exception {
        Field instance = Reader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowSystemProperties.override("ro.build.display.id", "20240101.test");
        battery(80);
    }

    @After
    public void closeReader() throws Exception {
        if (reader != null) {
            call(reader::SD_Close);
        }
        worker.shutdownNow();
    }

    static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
    }

    /** A reader over a sled with the given RF module and one tag; not yet opened. */
    Reader reader(int module) {
        sled = new SledManager(module);
        sled.addTag(new SledManager.Tag(EPC, "E2801170200000AA", "1122334455667788", "00000000"));
        SettingManager settings = new SettingManager(hostSerial);
        context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                switch (name) {
                    case "sled": return sled;
                    case "bblogger_service": return loggerService;
                    case "keymapper": return keyMapper;
                    case "customizing": return settings;
                    case "barcodeRemoteService": return hostBarcode;
                    default: return super.getSystemService(name);
                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(Message.obtain(msg));
            }
        };
        reader = Reader.getReader(context, handler);
        return reader;
    }

    /** getReader, then SD_Open on the main thread (the protocol's handler lives on its looper). */
    Reader opened(int module) {
        Reader r = reader(module);
        if (!r.SD_Open()) {
            throw new AssertionError("SD_Open failed");
        }
        return r;
    }

    /** Runs a blocking Reader call off the main thread while the main looper keeps turning. */
    <T> T call(Callable<T> job) throws Exception {
        Future<T> f = worker.submit(job);
        long end = System.currentTimeMillis() + 20000;
        while (!f.isDone() && System.currentTimeMillis() < end) {
            idle();
        }
        return f.get(1, TimeUnit.SECONDS);
    }

    void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    /** Waits until a message (what, arg1) reached the handler; returns it or null. */
    Message awaitEvent(int what, int arg1) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Message m : events) {
                if (m.what == what && m.arg1 == arg1) {
                    return m;
                }
            }
        }
        return null;
    }
}
