package com.elmeno.uhf.lib;

/** Hex text for tag data: upper case, two digits a byte, no separators. */
public class HexUtil {

    public static String bytesToHexString(byte[] bytes) {
        return bytes == null ? null : com.elmeno.uhf.lib.serialport.utils.HexUtil.bytes2HexString(bytes);
    }

    /** Null for null or text that is not an even run of hex digits. */
    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) return null;
        return UHFReader.Str2Hex(hex);
    }
}
