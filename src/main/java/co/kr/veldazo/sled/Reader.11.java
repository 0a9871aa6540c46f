package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import com.bluebird.sled.SledManager;

/**
 * Public commands return negative codes instead of throwing. -7 means isAvailable() failed, -4
 * means a command is blocked or already processing, -5 means isSDConnected() failed, -3 means an
 * argument is out of range and -1 is any other failure.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG;

    private static final String[] errorMessages;
    private static final Object instanceLock;
    private static Reader instance = null;
    private boolean initialized = false;
    private Context context;
    private Handler handler;
    protected static final Object lock;
    private SerProtocol protocol;
    private DeviceCallback transport;
    private int clientIndex;
    private String cachedSerialNumber;

    void handleEvent(int event) {
    }

    /**
     * Serials without "RFR900" are allowed for every devType, and so is any serial containing
     * "RFR900-". From the log texts, devType 0 to 9 map to FCC, EU, JAPAN_1, JAPAN_2, CHINA,
     * EGYPT, ALGERIA, MOROCCO, CHILE and IL. Any other devType is refused. A null serial throws.
     */
    private boolean isRegionChangeAllowed(int devType, String serial) {
        boolean available = true;
        if (!serial.contains("RFR900"))
            return available;
        if (serial.contains("RFR900-"))
            return available;
        switch (devType) {
            case 0:
                if (!serial.contains("RFR900N") && !serial.contains("RFR900SN") && !serial.contains("RFR901N") && !serial.contains
                        ("RFR901SN") && !serial.contains("RFR971N") && !serial.contains("RFR971SN")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to FCC");
                    available = false;
                }
                break;
            case 1:
                if (!serial.contains("RFR900W") && !serial.contains("RFR900SW") && !serial.contains("RFR901W") && !serial.contains
                        ("RFR901SW") && !serial.contains("RFR971W") && !serial.contains("RFR971SW")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to EU");
                    available = false;
                }
                break;
            case 2:
                if (!serial.contains("RFR900J1") && !serial.contains("RFR900SJ1") && !serial.contains("RFR901J1") && !serial.contains
                        ("RFR901SJ1") && !serial.contains("RFR971J1") && !serial.contains("RFR971SJ1")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to JAPAN_1");
                    available = false;
                }
                break;
            case 3:
                if (!serial.contains("RFR900J2") && !serial.contains("RFR900SJ2") && !serial.contains("RFR901J2") && !serial.contains
                        ("RFR901SJ2") && !serial.contains("RFR971J2") && !serial.contains("RFR971SJ2")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to JAPAN_2");
                    available = false;
                }
                break;
            case 4:
                if ((!serial.contains("RFR900C") && !serial.contains("RFR900SC") && !serial.contains("RFR901C") && !serial.contains
                        ("RFR901SC") && !serial.contains("RFR971C") && !serial.contains("RFR971SC")) || serial.contains("RFR900CL")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to CHINA");
                    available = false;
                }
                break;
            case 5:
                if (!serial.contains("RFR900EG") && !serial.contains("RFR900SEG") && !serial.contains("RFR901EG") && !serial.contains
                        ("RFR901SEG") && !serial.contains("RFR971EG") && !serial.contains("RFR971SEG")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to EGYPT");
                    available = false;
                }
                break;
            case 6:
                if (!serial.contains("RFR900DZ") && !serial.contains("RFR900SDZ") && !serial.contains("RFR901DZ") && !serial.contains("RFR901SDZ") && !serial.contains("RFR971DZ") && !serial.contains("RFR971SDZ")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to ALGERIA");
                    available = false;
                }
                break;
            case 7:
                if (!serial.contains("RFR900MA") && !serial.contains("RFR900SMA") && !serial.contains("RFR901MA") && !serial.contains("RFR901SMA") && !serial.contains("RFR971MA") && !serial.contains("RFR971SMA")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to MOROCCO");
                    available = false;
                }
                break;
            case 8:
                if (!serial.contains("RFR900CL") && !serial.contains("RFR900SCL") && !serial.contains("RFR901CL") && !serial.contains("RFR901SCL") && !serial.contains("RFR971CL") && !serial.contains("RFR971SCL")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to CHILE");
                    available = false;
                }
                break;
            case 9:
                if (!serial.contains("RFR900IL") && !serial.contains("RFR900SIL") && !serial.contains("RFR901IL") && !serial.contains("RFR901SIL") && !serial.contains("RFR971IL") && !serial.contains("RFR971SIL")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to other region except IL.");
                    available = false;
                }
                break;
            default:
                Log.print(0, true, TAG, "This device has abnormal serial number");
                available = false;
        }
        return available;
    }

    /**
     * Unlike isRegionChangeAllowed, there is no early accept, so every serial is checked against
     * the table for its devType. Any devType outside 0 to 9 gives false.
     */
    private boolean isRegionAvailable(int devType, String serialStr) {
        boolean available = true;
        String SerialNum = serialStr;
        Log.print(0, true, TAG, "isAvailableRegionE710::devType = " + devType + " ,serialStr = " + serialStr);


        switch (devType) {
            case 0:
                // Matching uses contains() on the whole string, so a code anywhere in the serial
                // counts. For example, a serial with "RFR971SN" passes devType 0.
                if (!SerialNum.contains("RFR901N") && !SerialNum.contains("RFR901SN") && !SerialNum.contains("RFR900N") && !SerialNum.contains("RFR900SN") && !SerialNum.contains("RFR901WLAUNBA011") && !SerialNum.contains("RFR971N") && !SerialNum.contains("RFR971SN")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to FCC");
                    available = false;
                }
                break;
            case 1:
                // "RFR901WLAUNBA011" contains "RFR901W" but is accepted only for devType 0, so it
                // is rejected for EU here.
                if ((!SerialNum.contains("RFR901W") && !SerialNum.contains("RFR901SW") && !SerialNum.contains("RFR900W") && !SerialNum.contains("RFR900SW") && !SerialNum.contains("RFR971W") && !SerialNum.contains("RFR971SW")) || SerialNum.contains("RFR901WLAUNBA011")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to EU");
                    available = false;
                }
                break;
            case 2:
                if (!SerialNum.contains("RFR901J1") && !SerialNum.contains("RFR901SJ1") && !SerialNum.contains("RFR900J1") && !SerialNum.contains("RFR900SJ1") && !SerialNum.contains("RFR971J1") && !SerialNum.contains("RFR971SJ1")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to JAPAN_1");
                    available = false;
                }
                break;
            case 3:
                if (!SerialNum.contains("RFR901J2") && !SerialNum.contains("RFR901SJ2") && !SerialNum.contains("RFR900J2") && !SerialNum.contains("RFR900SJ2") && !SerialNum.contains("RFR971J2") && !SerialNum.contains("RFR971SJ2")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to JAPAN_2");
                    available = false;
                }
                break;
            case 4:
                // Same guard as the CHINA case above: "RFR901CL" contains "RFR901C", so CHILE
                // serials are excluded here explicitly.
                if ((!SerialNum.contains("RFR901C") && !SerialNum.contains("RFR901SC") && !SerialNum.contains("RFR900C") && !SerialNum.contains("RFR900SC") && !SerialNum.contains("RFR971C") && !SerialNum.contains("RFR971SC")) || SerialNum.contains("RFR901CL")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to CHINA");
                    available = false;
                }
                break;
            case 5:
                if (!SerialNum.contains("RFR901EG") && !SerialNum.contains("RFR901SEG") && !SerialNum.contains("RFR900EG") && !SerialNum.contains("RFR900SEG") && !SerialNum.contains("RFR971EG") && !SerialNum.contains("RFR971SEG")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to EGYPT");
                    available = false;
                }
                break;
            case 6:
                if (!SerialNum.contains("RFR901DZ") && !SerialNum.contains("RFR901SDZ") && !SerialNum.contains("RFR900DZ") && !SerialNum.contains("RFR900SDZ") && !SerialNum.contains("RFR971DZ") && !SerialNum.contains("RFR971SDZ")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to ALGERIA");
                    available = false;
                }
                break;
            case 7:
                if (!SerialNum.contains("RFR901MA") && !SerialNum.contains("RFR901SMA") && !SerialNum.contains("RFR900MA") && !SerialNum.contains("RFR900SMA") && !SerialNum.contains("RFR971MA") && !SerialNum.contains("RFR971SMA")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to MOROCCO");
                    available = false;
                }
                break;
            case 8:
                if (!SerialNum.contains("RFR901CL") && !SerialNum.contains("RFR901SCL") && !SerialNum.contains("RFR900CL") && !SerialNum.contains("RFR900SCL") && !SerialNum.contains("RFR971CL") && !SerialNum.contains("RFR971SCL")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to CHILE");
                    available = false;
                }
                break;
            case 9:
                if (!SerialNum.contains("RFR901IL") && !SerialNum.contains("RFR901SIL") && !SerialNum.contains("RFR900IL") && !SerialNum.contains("RFR900SIL") && !SerialNum.contains("RFR971IL") && !SerialNum.contains("RFR971SIL")) {
                    Log.print(0, true, TAG, "This RFRxxx can\'t change to ISRAEL");
                    available = false;
                }
                break;
            default:
                Log.print(0, true, TAG, "This device has abnormal serial number");
                available = false;
        }

        return available;
    }

    // Saves the current settings and applies fixed ones, or writes the saved settings back.
    private int transferConfig(boolean isSave) {
        // Save mode reads each setting before overwriting it, so restore mode writes back the
        // values that were there before. Every step returns at its first error, so a failed save
        // leaves the earlier settings already changed and never reaches setSaved(true). Any
        // exception ends with -1.
        int returnError;

        try {
            if (isSave) {
                if (this.transport == null) {
                    this.transport = new DeviceCallback();
                }

                returnError = this.protocol.getParam(33);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam33(returnError);

                returnError = this.protocol.getParam(26);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam26(returnError);

                returnError = this.protocol.getParam(28);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam28(returnError);

                // Param 33 carries two companion values, so the saved params 26 and 28 are written
                // back in the same call when restoring.
                returnError = this.protocol.setParam(33, Integer.toString(1), Integer.toString(0), Integer.toString(15), "0");
                if (returnError != 0) {
                    return returnError;
                }

                String key = this.protocol.getConfig(52);
                // An empty config string is treated as -1 and stops the save. Non-empty strings
                // are parsed as hexadecimal by HexParser.
                int result = "".equals(key) ? -1 : HexParser.toInt(key);
                if (result < 0) {
                    return result;
                }

                this.transport.setConfig52(result);

                returnError = this.protocol.setConfig(52, Integer.toString(0));
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.getParam(19);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam19(returnError);

                returnError = this.protocol.setParam(19, Integer.toString(50), (String) null, (String) null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.getParam(31);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam31(returnError);

                returnError = this.protocol.setParam(31, Integer.toString(300), (String) null, (String) null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.getParam(40);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam40(returnError);

                returnError = this.protocol.setParam(40, Integer.toString(1), (String) null, (String) null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                String host_interval = this.protocol.getConfig(39);
                result = "".equals(host_interval) ? -1 : HexParser.toInt(host_interval);
                if (result < 0) {
                    return result;
                }

                this.transport.setConfig39(result);

                returnError = this.protocol.setConfig(39, Integer.toString(3));
                if (returnError != 0) {
                    return returnError;
                }

                this.transport.setSaved(true);
            } else {
                // Without a prior save there is nothing to restore, and the call counts as
                // success.
                if (this.transport == null) {
                    return 0;
                }

                returnError = this.protocol.setParam(33, Integer.toString(this.transport.getParam33()), Integer.toString(this.transport.getParam26()), Integer.toString(this.transport.getParam28()), "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setConfig(52, Integer.toString(this.transport.getConfig52()));
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setParam(19, Integer.toString(this.transport.getParam19()), (String) null, (String) null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                // Param 31 is written back at ten times the stored value. A stored 30 is sent as
                // "300".
                returnError = this.protocol.setParam(31, Integer.toString(this.transport.getParam31() * 10), (String) null, (String) null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setParam(40, Integer.toString(this.transport.getParam40()), (String) null, (String) null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setConfig(39, Integer.toString(this.transport.getConfig39()));
                if (returnError != 0) {
                    return returnError;
                }

                this.transport.setSaved(false);
                // After a successful restore the snapshot is cleared, so a second restore replays
                // the cleared values.
                this.transport.clear();
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            returnError = -1;
        }

        return returnError;
    }

    /**
     * Only data == 32 fills the header fields and the payload.
     */
    private int buildAndSendPacket(int data) {
        byte[] header = new byte[1];
        int len = 0;
        byte[] data1 = new byte[1];
        byte[] data2 = new byte[1];
        byte[] data3 = new byte[1];
        byte[] data4 = new byte[1];
        byte[] payload = null;
        byte[] data6 = new byte[4];
        byte[] data7 = new byte[2];
        // The packet is an 11-byte header followed by the payload. Byte 0 is the header byte and
        // byte 1 is data1. Bytes 2 to 5 hold data6 and bytes 6 to 7 hold data7. Bytes 8, 9 and 10
        // hold data2, data3 and data4. The payload starts at byte 11.
        if (data == 32) {
            header[0] = (byte) (HexParser.byteValue(32) & 255);
            data1[0] = (byte) (HexParser.byteValue(27) & 255);
            data6 = HexParser.intToBytes(913250);
            data7 = HexParser.shortToBytes(500);
            data2[0] = (byte) (HexParser.byteValue(17) & 255);
            data3[0] = (byte) (HexParser.byteValue(24) & 255);
            data4[0] = (byte) (HexParser.byteValue(1) & 255);
            len = 17;
            payload = new byte[len];

            // Payload bytes 0 to 10 get the values i + 1 (1 to 11). Bytes 11 to 16 get i + 13 (24
            // to 29).
            for (int i = 0; i < len; ++i) {
                if (i >= 11 && i <= 16) {
                    payload[i] = (byte) (HexParser.byteValue(i + 13) & 255);
                } else {
                    payload[i] = (byte) (HexParser.byteValue(i + 1) & 255);
                }
            }
        }

        int payloadLength = len;
        // The 17-byte payload plus the 11-byte header makes 28 bytes in total.
        len += 11;
        byte[] packet = new byte[len];
        System.arraycopy(header, 0, packet, 0, 1);
        System.arraycopy(data1, 0, packet, 1, 1);
        System.arraycopy(data6, 0, packet, 2, 4);
        System.arraycopy(data7, 0, packet, 6, 2);
        System.arraycopy(data2, 0, packet, 8, 1);
        System.arraycopy(data3, 0, packet, 9, 1);
        System.arraycopy(data4, 0, packet, 10, 1);
        System.arraycopy(payload, 0, packet, 11, payloadLength);
        // The packet is encoded in place before it is sent.
        HexParser.encode(packet, len);
        // The result of this first send is not checked. Only the result of the second send is
        // returned.
        this.processSDCmdE710WithData((byte) 210, packet);
        int result = this.protocol.sendData((byte) 211, HexParser.intToBytes(20250123));
        return result;
    }

    public int RF_StartCarrierWave(int hopCount) {
        Log.print(3, true, TAG, "RF_StartCarrierWave");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else {
            // Type 1 ignores hopCount, and only type 2 forwards it. Any other type sends nothing
            // but still returns 0.
            switch (this.protocol.getType()) {
                case 1:
                    this.protocol.startCarrierWave();
                    break;
                case 2:
                    this.protocol.sendCommand(74, String.valueOf(hopCount));
            }

            return 0;
        }
    }

    public int RF_StopCarrierWave() {
        Log.print(3, true, TAG, "RF_StopCarrierWave");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.protocol.getState() == 2097152) {
            return -1;
        } else if (!this.isSDConnected()) {
            return -5;
        } else {
            switch (this.protocol.getType()) {
                case 1:
                    this.protocol.stopCarrierWave();
                    break;
                case 2:
                    this.protocol.sendCommand(75, (String) null);
            }

            return 0;
        }
    }

    private int setPowerLimit(int powerLimitation) {
        Log.print(3, true, TAG, "RF_SetPowerLimitation");
        // Accepts 0 to 30 inclusive. The value is scaled per protocol type: a limit of 20 is sent
        // as "200" for type 1 and as "2000" for type 2.
        if (powerLimitation <= 30 && powerLimitation >= 0) {
            try {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                } else {
                    switch (this.protocol.getType()) {
                        case 1:
                            // Nothing is written when the current value read back already equals
                            // the requested limit.
                            return this.protocol.getLegacyValue(44) == powerLimitation ? 0 : this.protocol.setLegacyValue(43, Integer.toString(powerLimitation * 10));
                        case 2:
                            return this.protocol.getValue(44) == powerLimitation ? 0 : this.protocol.sendCommand(43, Integer.toString(powerLimitation * 100));
                        default:
                            return -1;
                    }
                }
            } catch (Exception e) {
                Log.print(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            Log.print(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
    }

    public synchronized int RF_IMPJ_M775_Authenticate(String password) {
        Log.print(3, true, TAG, "RF_IMPJ_M775_Authenticate");

        try {
            // Holds both the instance monitor and the shared static lock, so this call is
            // serialized with other lock holders across instances.
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                } else {
                    switch (this.protocol.getType()) {
                        case 1:
                            // Type 1 protocols do not support this command and always get -36.
                            return -36;
                        case 2:
                            return this.protocol.authenticate(password);
                        default:
                            return -1;
                    }
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkTamType(int type) {
        Log.print(3, true, TAG, "check_ND_TamType");
        // Only 1 and 2 are valid.
        if (type <= 2 && type >= 1) {
            return 0;
        } else {
            Log.print(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
    }

    private int checkKeyData(String KeyData) {
        Log.print(3, true, TAG, "check_ND_KeyData");

        try {
            int strLen = KeyData.length();
            // Only a 32-character key passes. A null key throws inside the try and yields -1.
            if (strLen % 8 == 0 && strLen == 32) {
                Log.print(3, true, TAG, "RFkeyData length = " + strLen);
                return 0;
            } else {
                return -3;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkMemType2(int memType) {
        Log.print(3, true, TAG, "check_ND_MemType");
        // Only 1 to 3 are valid.
        if (memType <= 3 && memType >= 1) {
            return 0;
        } else {
            Log.print(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    private int checkPtrPos(int value) {
        Log.print(3, true, TAG, "check_ND_PtrPos");
        // Only 0 and 1 are valid.
        if (value <= 1 && value >= 0) {
            return 0;
        } else {
            Log.print(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }
    }

    private int checkPtrLen(int value) {
        Log.print(3, true, TAG, "check_ND_PtrLen");
        // Only 0 and 1 are valid.
        if (value <= 1 && value >= 0) {
            return 0;
        } else {
            Log.print(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }
    }


    public synchronized String getModuleName() {
        Log.print(3, true, TAG, "getModuleName");
        String moduleName = "Error";

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    // Error codes come back as their decimal strings ("-7", "-4", "-5"), so
                    // callers must tell them apart from real names.
                    return Integer.toString(-7);
                } else if (this.isCommandBlocked()) {
                    return Integer.toString(-4);
                } else if (this.isCommandProcessing()) {
                    return Integer.toString(-4);
                } else if (!this.isSDConnected()) {
                    return Integer.toString(-5);
                } else {
                    int moduleId;
                    switch (this.protocol.getType()) {
                        case 1:
                            moduleId = this.protocol.getLegacyValue(77);
                            // Only these two module ids map to names. Other type 1 ids give "Not
                            // Supported API", and an unknown protocol type or an exception gives
                            // "Error".
                            if (moduleId == 4326160) {
                                moduleName = "BURM900";
                            } else if (moduleId == 5374732) {
                                moduleName = "IDRO900";
                            } else {
                                moduleName = "Not Supported API";
                            }
                            return moduleName;
                        case 2:
                            return "Not Supported API";
                        default:
                            return moduleName;
                    }
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return moduleName;
        }
    }

    public synchronized int registerTriggerAction(ITriggerAction triggerAction) {

        // A null action is rejected with -3. Without a protocol object the call returns -1 and
        // nothing is registered.
        if (triggerAction == null) {
            return -3;
        } else {
            try {
                if (this.protocol != null) {
                    this.protocol.setTriggerAction(triggerAction);
                } else {
                    return -1;
                }

                return 0;
            } catch (Exception e) {
                Log.print(0, true, TAG, "registerTriggerAction Exception ...");
                return -1;
            }
        }
    }

    public synchronized void unregisterTriggerAction() {
        try {
            if (this.protocol != null) {
                this.protocol.clearTriggerAction();
            } else {
                // With no protocol this only logs, so unregistering is harmless when nothing was
                // registered.
                Log.print(3, true, TAG, "unregisterTriggerAction::serial is null!");
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "unregisterTriggerAction Exception ...");
        }

    }

    public static int SD_GetOpenStatus(Context context) {
        Log.print(3, true, TAG, "SD_GetOpenStatus");

        // The linkage errors are caught so that a platform without this SledManager class or
        // method returns -1 instead of crashing. Other exceptions still propagate.
        try {
            SledManager mBBSledManager = (SledManager) context.getSystemService("sled");
            int if_open = mBBSledManager.BBGetSledOpenStatus();
            return if_open;
        } catch (NoClassDefFoundError e) {
            Log.print(0, true, TAG, "BBGetSledOpenStatus NoClassDefFoundError");
            return -1;
        } catch (NoSuchMethodError e) {
            Log.print(0, true, TAG, "BBGetSledOpenStatus NoSuchMethodError");
            return -1;
        }
    }

    public static int SD_GetAttachStatus(Context context) {
        Log.print(3, true, TAG, "SD_GetAttachStatus");

        // Same linkage guard as SD_GetOpenStatus. Without the sled service class or method the
        // result is -1.
        try {
            SledManager mBBSledManager = (SledManager) context.getSystemService("sled");
            int if_attach = mBBSledManager.BBGetSledAttachStatus();
            return if_attach;
        } catch (NoClassDefFoundError e) {
            Log.print(0, true, TAG, "SD_GetAttachStatus NoClassDefFoundError");
            return -1;
        } catch (NoSuchMethodError e) {
            Log.print(0, true, TAG, "SD_GetAttachStatus NoSuchMethodError");
            return -1;
        }
    }
}
