package com.elmeno.uhf.lib.serialport.utils;

/** Byte helpers of the serial frames: hex text (upper case), big-endian lengths, TLV length bits. */
public class HexUtil {

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byte2HexString(b));
        }
        return sb.toString();
    }

    public static String byte2HexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** One byte as two hex digits: 12 gives "0C". */
    public static String int2ByteStr(int value) {
        return byte2HexString((byte) value);
    }

    /** Big-endian: 300 gives {0x01, 0x2C}. */
    public static byte[] intTo2Bytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Big-endian, unsigned. */
    public static int bytes2int(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Marks a two-byte TLV length: sets the top bit of the first byte, in place. */
    public static byte[] setHighest1(byte[] bytes) {
        bytes[0] = (byte) (bytes[0] | 0x80);
        return bytes;
    }

    public static byte setHighestBit0(byte b) {
        return (byte) (b & 0x7F);
    }

    /** Whether a TLV length byte opens a two-byte length (top bit set). */
    public static boolean lOfTLVIs2(byte firstLengthByte) {
        return (firstLengthByte & 0x80) != 0;
    }
}
