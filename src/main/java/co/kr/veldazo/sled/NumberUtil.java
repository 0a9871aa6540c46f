package co.kr.veldazo.sled;

/** Number parsing for the firmware footer check. */
final class NumberUtil {
    private NumberUtil() {
    }

    static int parseInt(String value, int radix) {
        return Integer.parseInt(value, radix);
    }
}
