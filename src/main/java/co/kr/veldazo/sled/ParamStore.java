package co.kr.veldazo.sled;

/**
 * The sled barcode engine's parameter numbers (SB_Get/SetParamValue): which are accepted, and the
 * bytes that name one in a command. Numbers below 0xF0 take one byte; 0x100 to 0x3FF take a
 * prefix 0xF0 to 0xF2 and the low byte. A value must fit in the one byte sent after them.
 */
class ParamStore {
    boolean isParamSupported(int param) {
        return (param >= 0 && param < 0xF0) || (param >= 0x100 && param <= 0x3FF);
    }

    byte[] getParamConfig(int param) {
        if (!isParamSupported(param)) {
            return null;
        }
        if (param < 0xF0) {
            return new byte[] { (byte) param };
        }
        return new byte[] { (byte) (0xEF + (param >> 8)), (byte) param };
    }

    boolean isParamValueValid(int param, int value) {
        return isParamSupported(param) && value >= 0 && value <= 0xFF;
    }
}
