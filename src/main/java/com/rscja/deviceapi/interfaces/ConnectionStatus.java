/*
 * Connection states handed to IConnectionStatusChangedListener.onStatusChanged.
 */
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
