/*
 * Shared setup for the UHF library tests. Before each test it clears the static singletons of
 * UHFManager, UHFService and its binder by reflection, resets the simulated tag field and points
 * PowerSwitch at a fresh power file; after each test it disconnects. Subclasses call manager()
 * first, optionally with a host package, then connect() or connected(), which block on a queue fed
 * by the connect state listener. await() and broadcasts() let tests wait for results that arrive
 * later as handler messages or broadcasts.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import aidc.uhf.pda.args_comm.Gen2Tags;

import com.elmeno.uhf.lib.services.UHFService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Each test starts a fresh UHFManager (the library keeps it, its service and binder in statics),
 * a fresh tag field, and a power node in a temporary folder.
 */
public abstract class UhfTestBase {
    /**
     * Host package given to manager() so the library sees itself run by the embedded app;
     * ParamsTest uses it to test settings saved to a file.
     */
    static final String HOST_EMBEDDED = "com.elmeno.uhf.silion";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected UHFManager manager;
    protected File powerNode;
    /**
     * Unbounded, so the listener's add never blocks the library's thread; connect() clears it
     * before each attempt.
     */
    protected final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    protected final UHFManager.IUHFConnectStateListener stateListener = states::add;

    @Before
    public void freshLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The statics must be cleared before manager() calls getInstance, or getInstance would
        // hand back the previous test's manager.
        resetStatic(UHFManager.class, "mInstance");
        resetStatic(UHFService.class, "mUHFService");
        resetStatic(UHFService.MyBinder.class, "mInstance");
        Gen2Tags.reset();
        // newFile creates an empty file, so the node reads "" until the library writes to it.
        powerNode = tmp.newFile("uhf_power");
        PowerSwitch.sPowerNode = powerNode.getPath();
    }

    @After
    public void disconnect() {
        // manager stays null in tests that never call manager(), so there is nothing to
        // disconnect.
        if (manager != null) manager.disconnect();
    }

    /**
     * Sets a static field to null even when it is private; a wrong name throws
     * NoSuchFieldException and fails the test at setup.
     */
    static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected UHFManager manager(String hostPackage) {
        // With a host package, the application is wrapped so that only getPackageName changes;
        // every other call reaches the application.
        Context ctx = hostPackage == null ? app : new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return hostPackage;
            }
        };
        manager = UHFManager.getInstance(ctx);
        return manager;
    }

    /** A simulated serial node whose content names the module behind it. */
    protected String node(String content) throws Exception {
        // Each call makes a new, uniquely named file, so several nodes can exist in one test.
        File f = tmp.newFile();
        Files.write(f.toPath(), content.getBytes());
        return f.getPath();
    }

    /** Connects and waits for the final state (CONNECTED or CONNECT_FAIL). */
    protected int connect(String address, int pluginType, String model) throws Exception {
        // Drops states queued from earlier calls; states that arrive late are skipped by the loop
        // below.
        states.clear();
        manager.asyncConnect(address, pluginType, model, stateListener);
        while (true) {
            // Each poll waits up to 20 seconds; a longer gap fails the test, naming the address.
            Integer s = states.poll(20, TimeUnit.SECONDS);
            if (s == null) fail("no connect result for " + address);
            // States of an earlier disconnect or inventory may still arrive: only these end a connect.
            if (s == UHFManager.UHF_STATE_CONNECTED || s == UHFManager.UHF_STATE_CONNECT_FAIL) return s;
        }
    }

    protected void connected(String address, int pluginType, String model) throws Exception {
        // The address is the failure message, so a failed connect names the node.
        assertTrue(address, connect(address, pluginType, model) == UHFManager.UHF_STATE_CONNECTED);
    }

    /** Waits for cond, moving the fake clock on so that delayed handler messages come due. */
    protected static void await(BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds, each moving the fake clock 50 ms and sleeping 25 ms of real time: up
        // to 10 s of clock time and about 5 s of real time before the final check fails with
        // "timed out".
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    protected List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Iterates over a copy of the broadcast list, so intents added meanwhile do not affect
        // this pass.
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    /** Collects the tags that reach a registered inventory listener. */
    protected static class Collector extends UHFManager.UHFTagInventoryListener {
        /**
         * Both methods synchronize on the collector, so a batch that arrives while epcs() runs
         * waits until it finishes.
         */
        final List<TagInfo[]> batches = new ArrayList<>();

        @Override
        public synchronized void onReadingResult(TagInfo[] tags) {
            batches.add(tags);
        }

        synchronized List<String> epcs() {
            List<String> out = new ArrayList<>();
            for (TagInfo[] batch : batches) {
                for (TagInfo t : batch) {
                    // Only the first Epclen bytes of EpcId are the EPC; with Epclen 12 this gives
                    // 24 hex digits whatever the buffer length.
                    String epc = HexUtil.bytesToHexString(java.util.Arrays.copyOf(t.EpcId, t.Epclen));
                    // Duplicates across batches are dropped, and first-seen order is kept.
                    if (!out.contains(epc)) out.add(epc);
                }
            }
            return out;
        }
    }
}
