/*
 * Sends and receives NGE reader frames through the static API3TransportWrapper. Constructing an
 * instance opens the transport. Each outgoing frame is logged in two hex forms and as a decoded
 * view before it is written. Each read copies the received bytes out of one buffer shared by all
 * instances. The connection state cached in mConnectedToReader is refreshed by isConnected and
 * cleared by closePort.
 */
package com.zebra.rfid.api3;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

public class API3NgeService {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3NgeService");

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private final static char[] hexLowercaseArray = "0123456789abcdef".toCharArray();

    private static final long TIMEOUT_CONNECTION = 1000;
    private static final String NGE_BINARY_CMD_WELCOME_HEX_STRING_RESPONSE = "AAAB0810001257656C636F6D6520746F20746865204E474532E4";
    /**
     * Shared by every instance and every read; serialReadData copies out only the bytes received,
     * so callers never hold this array.
     */
    private final static byte[] buffer = new byte[2048];
    String portname = "";
    private boolean mConnectedToReader = false;

    public API3NgeService() {
        API3TransportWrapper.Connect("NGE", 0, "");
    }

    /**
     * Each byte gives two uppercase digits, high nibble first; for example, byte -1 is masked to
     * 255, which gives index 15 twice, so "FF".
     */
    public static String byteArrayToHexString(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public boolean ProgramBaudRate(int baudRate) {
        return API3TransportWrapper.ProgramBaudRate(baudRate);
    }

    /**
     * Three characters per byte, two lowercase digits and a space, so {0x0A, 0xFF} becomes "0a ff
     * " with a trailing space.
     */
    public String byteArrayToHexStringInLowerCase(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 3];
        for (int i = 0; i < bytes.length; ++i) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 3] = hexLowercaseArray[v >>> 4];
            hexChars[i * 3 + 1] = hexLowercaseArray[v & 0x0F];
            hexChars[i * 3 + 2] = ' ';

        }
        return new String(hexChars);
    }

    public void ClearQueue() {
    }

    public void closePort() {
        try {
            if (API3TransportWrapper.isConnected()) {
                API3TransportWrapper.Disconnect();
            }
        } finally {
            mConnectedToReader = false;
        }
    }

    public HashMap<Integer, String> getHostEventsFromQueue() {
        return API3TransportWrapper.queueEvents();
    }

    public boolean isConnected() {
        mConnectedToReader = API3TransportWrapper.isConnected();
        return mConnectedToReader;
    }

    public byte[] serialReadData(int timeout) {
        byte[] response = null;
        // ReadData fills the shared buffer and reports a length; a length of zero or less leaves
        // the response null.
        int len = API3TransportWrapper.ReadData(buffer, timeout);
        if (len > 0) {
            response = Arrays.copyOfRange(buffer, 0, len);
            LOGGER.log(Level.INFO, "< NGE_PKT " + byteArrayToHexString(response));
            LOGGER.log(Level.INFO, "< NGE_PKT_Factory " + byteArrayToHexStringInLowerCase(response));
        }
        return response;
    }

    public NGE_API_STATUS serialWriteData(byte[] command, int pktLen, int timeout) {
        NGE_API_STATUS retStatus = NGE_API_STATUS.NGE_API_ERROR_UNSUPPORTED_PARAMID;

        // print tx even if not connected, it's just for debugging
        LOGGER.log(Level.INFO, "> NGE_PKT " + byteArrayToHexString(command));
        LOGGER.log(Level.INFO, "> NGE_PKT_Factory " + byteArrayToHexStringInLowerCase(command));

        LOGGER.log(Level.INFO, "> NGE_PKT" + NGEFrameViewer.decodeFrame(command, false));
        // The status starts as an error code and becomes success only when writeData reports true.
        if (API3TransportWrapper.writeData(command)) {
            retStatus = NGE_API_STATUS.NGE_API_STATUS_SUCCESS;
        }
        return retStatus;
    }

    public boolean wakeUpPeripheral() {
        return API3TransportWrapper.wakeUp();
    }
}
