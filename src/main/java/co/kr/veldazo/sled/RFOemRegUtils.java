package co.kr.veldazo.sled;

/**
 * Writes the R2000 OEM registers of listen-before-talk (setting 68) and of the RF mode (link
 * profile, setting 24) from the current RF settings.
 */
class RFOemRegUtils {

    private static final int LBT_ON = 1;
    private static final int RF_MODE_4 = 4;

    private final SerProtocol protocol;

    RFOemRegUtils(SerProtocol protocol) {
        this.protocol = protocol;
    }

    boolean writeOemRegBegin() {
        return protocol.isSledAvailable();
    }

    boolean writeLBTOemRegInit() {
        return protocol.setOemSetting2(68, Integer.toString(protocol.settings.getLbt())) >= 0;
    }

    boolean writeLBTAndRFMode4OemReg() {
        return protocol.setOemSetting2(68, Integer.toString(LBT_ON)) >= 0
                && protocol.setOemSetting2(24, Integer.toString(RF_MODE_4)) >= 0;
    }

    boolean writeOemRegEnd() {
        return protocol.isSledAvailable();
    }
}
