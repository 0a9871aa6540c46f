package co.kr.veldazo.sled;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between the reader's setting strings, ints and the byte fields of the sled
 * commands. Multi-byte values are packed most significant byte first.
 */
final class HexParser {
    private static final String TAG = "HexParser";

    private HexParser() {
    }

    /** A setting string as the protocol returns it (decimal digits) to its int value. */
    static int toInt(String value) {
        return Integer.parseInt(value.trim());
    }

    static int parse(String value) {
        return toInt(value);
    }

    static int parseInt(String value) {
        return toInt(value);
    }

    /** The fields of one region item (a JSON object) as name to value strings. */
    static Map<String, String> parseFields(String item) throws JSONException {
        JSONObject object = new JSONObject(item);
        Map<String, String> fields = new HashMap<String, String>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            fields.put(key, object.getString(key));
        }
        return fields;
    }

    static byte toByte(int value) {
        return (byte) value;
    }

    static byte byteValue(int value) {
        return toByte(value);
    }

    static byte[] toBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    static byte[] intToBytes(int value) {
        return toBytes(value);
    }

    static byte[] toShortBytes(int value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    static byte[] shortToBytes(int value) {
        return toShortBytes(value);
    }

    /** Logs the first length bytes of a packet in hex. */
    static void writeLength(byte[] data, int length) {
        Logger.log(3, false, TAG, "[" + length + "] " + toHex(data, length));
    }

    static void encode(byte[] data, int length) {
        writeLength(data, length);
    }

    private static String toHex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    static void sleep(long millis) {
        ByteUtils.sleep(millis);
    }

    static void pause(long millis) {
        sleep(millis);
    }
}
