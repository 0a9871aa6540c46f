package com.elmeno.uhf.lib;

/** Hex text for tag data: upper case, two digits a byte, no separators. */
public class HexUtil {

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Null for null or text that is not an even run of hex digits. */
    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) return null;
        return UHFReader.Str2Hex(hex);
    }
}
