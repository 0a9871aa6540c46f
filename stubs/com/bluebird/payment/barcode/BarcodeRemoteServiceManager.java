/*
 * Stand-in for the device's host barcode service ("barcodeRemoteService"): keeps the scanner
 * parameters in memory; a get returns what a set stored (or -1 / null when unset).
 */
package com.bluebird.payment.barcode;

import java.util.HashMap;
import java.util.Map;

public class BarcodeRemoteServiceManager {

    private final Map<String, String> params = new HashMap<>();
    private final boolean cameraModule;

    public BarcodeRemoteServiceManager(boolean cameraModule) {
        this.cameraModule = cameraModule;
    }

    /** The number that bcSetParameterEx stored for (id, param). */
    public synchronized int bcGetParameter(int id, String param) {
        String v = params.get(id + "/" + param);
        try {
            return v == null ? -1 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public synchronized int bcSetParameterEx(int id, String param, String value) {
        params.put(id + "/" + param, value);
        return 0;
    }

    public synchronized String bcGetParameterEx(int id, String param) {
        return params.get(id + "/" + param);
    }

    public synchronized int setParameter(int id, String value) {
        params.put(id + "", value);
        return 0;
    }

    public synchronized String getParameter(int id) {
        return params.get(id + "");
    }

    public int hasBarcodeCameraModule() {
        return cameraModule ? 1 : 0;
    }
}
