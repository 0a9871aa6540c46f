package com.rscja.deviceapi.interfaces;

/**
 * Told when a device connection changes state.
 */
public interface IConnectionStatusChangedListener {
    void onStatusChanged(ConnectionStatus connectionStatus);
}
