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

    /** The LBT OEM part (OEM addresses and the values Reader's LBT checks expect in them). */
    private static final int[][] LBT_OEM_PART = {{182, 10000}, {348, -2134966272}, {382, -2131033088},
            {425, -2096234448}, {470, -2075131705}};
    private static final int[] RF_MODE_4_OEM_PART = {1536, -2146041330};

    private void writeLbtOemPart() {
        for (int[] reg : LBT_OEM_PART) {
            protocol.writeOemRegister((short) reg[0], reg[1] & 0xffffffffL);
        }
    }

    boolean writeLBTOemRegInit() {
        writeLbtOemPart();
        return protocol.setOemSetting2(68, Integer.toString(protocol.settings.getLbt())) >= 0;
    }

    boolean writeLBTAndRFMode4OemReg() {
        writeLbtOemPart();
        protocol.writeOemRegister((short) RF_MODE_4_OEM_PART[0], RF_MODE_4_OEM_PART[1] & 0xffffffffL);
        return protocol.setOemSetting2(68, Integer.toString(LBT_ON)) >= 0
                && protocol.setOemSetting2(24, Integer.toString(RF_MODE_4)) >= 0;
    }

    boolean writeOemRegEnd() {
        return protocol.isSledAvailable();
    }
}
