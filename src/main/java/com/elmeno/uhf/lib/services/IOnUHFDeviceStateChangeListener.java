package com.elmeno.uhf.lib.services;

import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;

/** An adapter reports a state of its own (see the UHF_STATE_* codes of UHFManager). */
public interface IOnUHFDeviceStateChangeListener {
    void onUHFStateChanged(UHFBaseAdapter adapter, int state);
}
