/*
 * Holds the current link as three final fields, built only through create. toJson turns it into
 * one JSON object, as produced by getConnectionInfo of the adapters.
 */
package com.elmeno.uhf.lib.data;

import org.json.JSONObject;

/** Where the connected reader is: its address, plugin type (1 serial, 2 BLE, 3 network), model. */
public class ConnectionInfo {
    public final String address;
    public final int pluginType;
    public final String model;

    private ConnectionInfo(String address, int pluginType, String model) {
        this.address = address;
        this.pluginType = pluginType;
        this.model = model;
    }

    public static ConnectionInfo create(String address, int pluginType, String model) {
        return new ConnectionInfo(address, pluginType, model);
    }

    /** {"address":...,"pluginType":...,"model":...} */
    public String toJson() {
        try {
            // org.json drops a key whose value is null, so a reader with no reported model gives
            // JSON without "model".
            return new JSONObject().put("address", address).put("pluginType", pluginType)
                    .put("model", model).toString();
        } catch (Exception e) {
            // A JSON error yields an empty string instead of an exception.
            return "";
        }
    }
}
