package com.elmeno.uhf.lib;

/** Told {@link UHFManager#STATE_UHF_SERVICE_CONNECTED} or {@link UHFManager#STATE_UHF_SERVICE_DISCONNECT}. */
public interface IServiceStateListener {
    void onServiceStateChange(int state);
}
