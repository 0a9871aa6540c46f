/*
 * Reuses the serial adapter unchanged except in two places. connect turns away anything that is
 * not a MAC address with INVALID_PARA before the SDK sees it. pluginType reports 2, so
 * getConnectionInfo marks the link as BLE.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;

import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.services.UHFSettingService;

/** A Silion module reached over Bluetooth LE: the same SDK, addressed by the sled's MAC. */
public class SilionBleUHFAdapter extends SilionUHFAdapter {
    private static final int PLUGIN_TYPE_BLE = 2;

    public SilionBleUHFAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        super(ctx, settingsService, resultSender);
    }

    @Override
    public UHFReader.READER_STATE connect(String mac) {
        if (!UHFConstants.strIsMac(mac)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        return super.connect(mac);
    }

    @Override
    protected int pluginType() {
        return PLUGIN_TYPE_BLE;
    }
}
