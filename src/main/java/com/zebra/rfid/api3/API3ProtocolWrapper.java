package com.zebra.rfid.api3;

/**
 * Reader protocol over the NGE link.
 */
public class API3ProtocolWrapper {

    /**
     * Drops the link to the reader.
     */
    public static void Disconnect() {
        API3TransportWrapper.Disconnect();
    }
}
