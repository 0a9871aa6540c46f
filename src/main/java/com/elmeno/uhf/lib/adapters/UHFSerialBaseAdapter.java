package com.elmeno.uhf.lib.adapters;

/** A reader on a serial line (or a serial module reached over the network). */
public abstract class UHFSerialBaseAdapter extends UHFBaseAdapter {

    /**
     * Whether this adapter may try the line at all. The tree holds no rule that refuses a module
     * here, so every adapter goes on to its own module-id or model check.
     */
    protected boolean detectModuleType() {
        return true;
    }
}
