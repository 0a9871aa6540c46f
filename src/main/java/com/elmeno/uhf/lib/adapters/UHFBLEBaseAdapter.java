package com.elmeno.uhf.lib.adapters;

/** A reader reached over Bluetooth LE by its MAC address. */
public abstract class UHFBLEBaseAdapter extends UHFBaseAdapter {
}
