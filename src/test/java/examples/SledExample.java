/*
 * Runs one full sled-reader session for each module type and prints each step's result and every
 * message the reader posts to its handler. Blocking SDK calls go to a one-thread worker while the
 * test thread keeps draining the main looper, so the handler's messages are delivered while a call
 * is still running. Each session gets its own sled service object holding one tag. The reader
 * singleton is reset first, so the second module is not served by the first session's reader.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.kr.veldazo.sled.Reader;
import com.bluebird.sled.SledManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Drives the sled reader SDK as a host app does: Reader.getReader(context, handler), SD_Open, then
 * versions, power, an inventory and a tag read, on an R2000 sled and on an E710 sled. The "sled"
 * system service is the stand-in from stubs/. Prints what each step returned and what reached the
 * handler.
 */
@RunWith(RobolectricTestRunner.class)
public class SledExample {

    /**
     * Single thread, so SDK calls run one at a time in the order they are submitted. It is shut
     * down at the end of run.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Test
    public void run() throws Exception {
        // The build display id and a sticky battery-changed broadcast with level 80 are set once,
        // before either session, so both sessions see the same values.
        ShadowSystemProperties.override("ro.build.display.id", "20240101.example");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        for (int module : new int[] {SledManager.MODULE_R2000, SledManager.MODULE_E710}) {
            session(module);
        }
        worker.shutdownNow();
    }

    private void session(int module) throws Exception {
        System.out.println("== " + (module == SledManager.MODULE_R2000 ? "R2000" : "E710") + " sled");
        SledManager sled = new SledManager(module);
        // Seeds this session's sled with one tag before the reader exists, so the inventory and
        // reads below have a tag to find.
        sled.addTag(new SledManager.Tag("E28011700000020A1B2C3D01", "E2801170200000AA", "1122334455667788", "00000000"));
        // Answers the "sled" service name with this session's sled and passes every other name to
        // the application context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return "sled".equals(name) ? sled : super.getSystemService(name);
            }
        };
        // Bound to the main looper, so handleMessage runs only when idle() or call() drains that
        // looper on the test thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("   handler: what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2
                        + (msg.obj != null ? " obj=" + msg.obj : ""));
            }
        };
        // Clears the static instance field, so getReader builds a reader for this context and
        // handler instead of returning the previous session's reader.
        Field instance = Reader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Reader reader = Reader.getReader(context, handler);
        // SD_Open runs directly on the test thread, unlike the later calls, which go through the
        // worker.
        print("SD_Open", reader.SD_Open());
        print("SD_Connect", call(reader::SD_Connect));
        print("SD_GetConnectState", call(reader::SD_GetConnectState));
        print("SD_GetVersion", call(reader::SD_GetVersion));
        print("SD_GetBootLoaderVersion", call(reader::SD_GetBootLoaderVersion));
        print("SD_GetSerialNumber", call(reader::SD_GetSerialNumber));
        print("SD_GetModel", call(reader::SD_GetModel));
        print("RF_GetRFIDVersion", call(reader::RF_GetRFIDVersion));
        print("RF_SetRadioPowerState(25)", call(() -> reader.RF_SetRadioPowerState(25)));
        print("RF_GetRadioPowerState", call(reader::RF_GetRadioPowerState));
        print("RF_PerformInventory", call(() -> reader.RF_PerformInventory(false, false, false)));
        // Lets the inventory run for half a second, with handler messages delivered meanwhile,
        // before it is stopped.
        idle(500);
        print("RF_StopInventory", call(reader::RF_StopInventory));
        // As the labels say, EPC bank from word 2 for 6 words, then TID bank from word 0 for 4
        // words. Each read is followed by 1.5 s of looper draining so that its results can reach
        // the handler.
        print("RF_READ(EPC bank, word 2, 6 words)", call(() -> reader.RF_READ(1, 2, 6, "00000000", false)));
        idle(1500);
        print("RF_READ(TID bank, word 0, 4 words)", call(() -> reader.RF_READ(2, 0, 4, "00000000", false)));
        idle(1500);
        print("SD_Close", call(reader::SD_Close));
    }

    /**
     * Submits the job, then keeps draining the main looper until the job is done. get() then
     * returns its result, or rethrows its failure wrapped in ExecutionException.
     */
    private <T> T call(Callable<T> job) throws Exception {
        Future<T> f = worker.submit(job);
        while (!f.isDone()) {
            idle(5);
        }
        return f.get();
    }

    /**
     * The do-while makes at least one pass even for tiny waits. Each pass drains the main looper
     * and then sleeps 5 ms, so idle(500) makes roughly 100 passes.
     */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    private static void print(String step, Object result) {
        System.out.println(step + " -> " + result);
    }
}
