/*
 * Holds one selection mask shared across the whole process in static fields: its hex text, bit
 * count, start position, memory-bank option and length. Every accessor is synchronized on the
 * class, so each single read or write is atomic. A caller that reads several fields sees them
 * together only while it holds the class lock itself. clear sets every field back to empty text or
 * zero.
 */
package co.kr.veldazo.sled;

/** The selection mask being built for the R2000 mask registers. */
final class SelectMaskBuffer {

    private static String mask = "";
    private static short bitCount;
    private static short position;
    private static int option;
    private static int length;

    private SelectMaskBuffer() {
    }

    static synchronized void clear() {
        mask = "";
        bitCount = 0;
        position = 0;
        option = 0;
        length = 0;
    }

    static synchronized String getMask() {
        return mask;
    }

    static synchronized void setMask(String value) {
        // Null is stored as "", so getMask never returns null.
        mask = value == null ? "" : value;
    }

    static synchronized short getBitCount() {
        return bitCount;
    }

    static synchronized void setBitCount(short value) {
        bitCount = value;
    }

    static synchronized short getPosition() {
        return position;
    }

    static synchronized void setPosition(short value) {
        position = value;
    }

    static synchronized void setOption(int value) {
        option = value;
    }

    /** The option is the memory bank the mask applies to. */
    static synchronized int getMemType() {
        return option;
    }

    static synchronized int getLength() {
        return length;
    }

    static synchronized void setLength(int value) {
        length = value;
    }
}
