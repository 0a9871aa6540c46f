package com.zebra.rfid.api3;

/**
 * Renders an NGE frame for the log.
 */
public class NGEFrameViewer {

    /**
     * Gives the direction, the length and the bytes in hex, e.g. " TX 3 bytes: AA AB 08".
     */
    public static String decodeFrame(byte[] frame, boolean received) {
        StringBuilder text = new StringBuilder(received ? " RX " : " TX ").append(frame.length).append(" bytes:");
        for (byte b : frame) {
            text.append(String.format(" %02X", b & 0xFF));
        }
        return text.toString();
    }
}
