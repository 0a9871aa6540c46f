package com.elmeno.uhf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.IBinder;
import android.provider.Settings;

import com.android.server.bcr.IBCRService;
import com.android.server.bcr.IScanSettingsService;
import com.elmeno.uhf.lib.scanner.ScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** On the PDA (its scan framework present) the trigger state is read from the device's scan settings. */
@RunWith(RobolectricTestRunner.class)
public class PdaTest extends UhfTestBase {

    /** The device's bcr_service: its scan-settings part keeps each scan key's functions in Settings.Global. */
    public static class BcrService extends IBCRService.Stub {
        private final IScanSettingsService.Stub settings = new IScanSettingsService.Stub() {
            @Override
            public void addTriggerFunction(String packageName, String key, String function) {
                edit(key, function, true);
            }

            @Override
            public void removeTriggerFunction(String packageName, String key, String function) {
                edit(key, function, false);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };

        public IBinder getScanSettingsService() {
            return settings;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static void edit(String key, String function, boolean add) {
            ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            String held = Settings.Global.getString(cr, key);
            Set<String> functions = new LinkedHashSet<>(Arrays.asList(held == null ? new String[0] : held.split(",")));
            if (add) functions.add(function); else functions.remove(function);
            Settings.Global.putString(cr, key, String.join(",", functions));
        }
    }

    @Test
    public void triggersFollowTheDevicesScanSettings() {
        ShadowServiceManager.addBinderService("bcr_service", IBCRService.class, new BcrService());
        Settings.Global.putString(app.getContentResolver(), ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT, "barcode,uhf");
        manager(HOST_EMBEDDED);
        assertTrue(manager.setTrigger("uhf_trigger_mode_main", true));
        assertTrue(manager.setTrigger("uhf_trigger_mode_left", false));
        assertTrue(manager.isTriggerOn("uhf_trigger_mode_main"));
        assertFalse(manager.isTriggerOn("uhf_trigger_mode_left"));
        assertTrue(manager.isTriggerOn("uhf_trigger_mode_right"));
    }

    @Test
    public void aPlainHostCallsTheDevicesUhfFramework() throws Exception {
        manager(null);
        // The device's framework holds no reader here; off the PDA the in-process service would take the connect.
        assertEquals(UHFReader.READER_STATE.INVALID_READER_HANDLE,
                manager.asyncConnect(node("URF120"), UHFManager.PLUGIN_TYPE_SERIEL, null, stateListener));
    }
}
