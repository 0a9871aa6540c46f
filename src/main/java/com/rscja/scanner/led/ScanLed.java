package com.rscja.scanner.led;

/**
 * A scan or notification LED of the device, switched through its sysfs brightness node.
 */
public abstract class ScanLed {
    protected String TAG = getClass().getSimpleName();

    public abstract void on();

    public abstract void off();
}
