/*
 * Starts and stops the library's service against a UHFService that Robolectric builds, and records
 * each service state the registered listener receives. The shadow application is told which binder
 * to hand back when the manager binds, and the main looper is idled after each call so the
 * connection callbacks run. Stopping the service must also end the reader connection made in
 * between.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.elmeno.uhf.lib.services.UHFService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends UhfTestBase {

    @Test
    public void startAndStopThroughBindService() throws Exception {
        manager(null);
        List<Integer> seen = new ArrayList<>();
        manager.registerServiceStateListener(seen::add);
        // The framework's part: it creates the declared service and hands its binder to bindService.
        Intent intent = new Intent(app, UHFService.class);
        IBinder binder = Robolectric.buildService(UHFService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UHFService.class), binder);

        manager.startService();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the connected state has arrived so far, since nothing has been stopped yet.
        assertEquals(List.of(UHFManager.STATE_UHF_SERVICE_CONNECTED), seen);
        connected(node("URF520"), UHFManager.PLUGIN_TYPE_SERIEL, null);

        manager.stopService();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the service also disconnects the reader, then reports the disconnect state as
        // the second entry.
        assertFalse(manager.isConnected());
        assertEquals(List.of(UHFManager.STATE_UHF_SERVICE_CONNECTED, UHFManager.STATE_UHF_SERVICE_DISCONNECT), seen);
    }
}
