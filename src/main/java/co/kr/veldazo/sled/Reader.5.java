package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Front end for the reader module. Each command method checks its arguments first, then
 * availability, busy state and connection. Only then does it dispatch on the module type from the
 * protocol: 1 takes the legacy calls, 2 the newer ones, and anything else returns -1. A module
 * type without a given command gets -36. Any exception is logged and turned into -1, or into false
 * for the boolean methods.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG;
    private static final String[] STRING_TABLE;
    private static Reader instance;
    private static final Object INSTANCE_LOCK;
    /**
     * Static, so commands from every Reader instance serialize on it, on top of each method's
     * instance monitor. RF_PerformInventoryEncoding, RF_StopInventoryEncoding and
     * RF_SetEncodeInformation do not take it.
     */
    protected static final Object lock;
    private Context context;
    private int clientIndex;
    private Handler handler;
    private String cachedSerialNumber;
    private boolean initialized = false;
    /**
     * Created on the first inventory start and reset, not replaced, on each later start.
     */
    private DeviceCallback transport;
    /**
     * Made by the first open that has both a context and a handler, and reattached rather than
     * replaced on later opens. Only SD_Wakeup tests it for null; elsewhere a null protocol throws
     * inside the try and the method returns -1.
     */
    private SerProtocol protocol;

    @Override
    public synchronized int RF_PerformInventoryCustom(int ptrPos, int ptrLen, int targetMemType, String wordCnt, boolean communicationMode) {
        Log.print(3, true, TAG, "RF_PerformInventoryCustom");
        try {
            synchronized (lock) {
                // ptrPos is validated with checkMemType and wordCnt with checkAccessPassword;
                // either failing returns -3 before the device state is looked at. Unlike RF_READ,
                // this method consults only isCommandProcessing, not isCommandBlocked.
                if (checkMemType(ptrPos) == -3) {
                    return -3;
                }
                if (checkAccessPassword(wordCnt) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                // Cleared before starting, so a stop requested during an earlier run does not end
                // this one at once.
                this.protocol.stopRequested = false;
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        // With version type 1 the cached SD version is used; otherwise the version
                        // is queried from the device. Either way it must be above 7, else -12 is
                        // returned before anything is prepared.
                        if (this.protocol.getVersionType() == 1) {
                            if (this.protocol.getSdVersion() <= 7) {
                                return -12;
                            }
                        } else if (processSDCmd((byte) 1) <= 7) {
                            return -12;
                        }
                        // An existing callback is reset rather than replaced, so each run starts
                        // from cleared callback state.
                        DeviceCallback deviceCallback = this.transport;
                        if (deviceCallback == null) {
                            this.transport = new DeviceCallback();
                        } else {
                            deviceCallback.reset();
                        }
                        // A false result is logged as a missing selection and returns -1 before
                        // the inventory starts.
                        if (!this.protocol.prepareInventoryLegacy(communicationMode, 47)) {
                            Log.print(0, true, TAG, "Please, Set selection");
                            return -1;
                        }
                        this.protocol.setInventoryOption(false);
                        return this.protocol.performInventoryCustomLegacy(ptrPos, ptrLen, targetMemType, wordCnt);
                    case 2:
                        if (this.protocol.getVersionType() == 1) {
                            if (this.protocol.getSdVersion() <= 7) {
                                return -12;
                            }
                        } else if (processSDCmdE710((byte) 1) <= 7) {
                            return -12;
                        }
                        DeviceCallback deviceCallback2 = this.transport;
                        if (deviceCallback2 == null) {
                            this.transport = new DeviceCallback();
                        } else {
                            deviceCallback2.reset();
                        }
                        if (!this.protocol.prepareSelect(communicationMode, 47)) {
                            Log.print(0, true, TAG, "Please, Set selection");
                            return -1;
                        }
                        // Type 2 modules take the custom parameters in a separate step before the
                        // start; a failure there returns -1 without starting.
                        if (!this.protocol.setInventoryCustomParams(ptrPos, ptrLen, targetMemType, wordCnt)) {
                            return -1;
                        }
                        return this.protocol.performInventoryCustom(ptrPos, ptrLen, targetMemType, wordCnt);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_READ(int ptrPos, int ptrLen, int targetMemType, String wordCnt, boolean communicationMode) {
        Log.print(3, true, TAG, "RF_READ");
        try {
            synchronized (lock) {
                if (checkMemType(ptrPos) == -3) {
                    return -3;
                }
                if (checkAccessPassword(wordCnt) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                // Blocked and processing both give -4; the blocked check comes first.
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(communicationMode, 13)) {
                            return -1;
                        }
                        return this.protocol.readMemoryLegacy(ptrPos, ptrLen, targetMemType, wordCnt);
                    case 2:
                        if (!this.protocol.prepareSelect(communicationMode, 13)) {
                            return -1;
                        }
                        return this.protocol.readMemory(ptrPos, ptrLen, targetMemType, wordCnt);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WRITE(int targetMemType, int memPos, String data, String wordCnt, boolean communicationMode) {
        Log.print(3, true, TAG, "RF_WRITE");
        try {
            synchronized (lock) {
                if (checkMemType(targetMemType) == -3) {
                    return -3;
                }
                if (checkAccessPassword(wordCnt) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        // The same code 14 goes to the selection step and to the write.
                        if (!this.protocol.prepareSelectLegacy(communicationMode, 14)) {
                            return -1;
                        }
                        return this.protocol.writeMemoryLegacy(targetMemType, memPos, data, wordCnt, 14);
                    case 2:
                        if (!this.protocol.prepareSelect(communicationMode, 14)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(targetMemType, memPos, data, wordCnt, 14);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_BulkWrite(int readPtrPos, String readData, int ptrLen, String data, int targetMemType2, String wordCnt, String type1, int memPos, int arg5, int type2, String data2) {
        Log.print(3, true, TAG, "RF_BulkWrite");
        try {
            synchronized (lock) {
                // Here memPos is the argument validated as a memory type, and type1 the one
                // checked as a password.
                if (checkMemType(memPos) == -3) {
                    return -3;
                }
                if (checkAccessPassword(type1) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    // Legacy modules break out to the -36 after the switch; only type 2 runs bulk
                    // write.
                    case 1:
                        break;
                    case 2:
                        return this.protocol.bulkWrite(readPtrPos, readData, ptrLen, data, targetMemType2, wordCnt, type1, memPos, arg5, type2, data2, 81);
                    default:
                        return -1;
                }
                return -36;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_PerformInventoryEncoding(boolean data, boolean communicationMode, boolean addToEOD) {
        Log.print(3, true, TAG, "RF_PerformInventoryEncoding");
        try {
            // Runs without the static lock, so only this instance's monitor guards it. It is the
            // only command here that also requires isRFIDMode, returning -6 otherwise.
            if (!isAvailable()) {
                return -7;
            }
            if (isCommandBlocked()) {
                return -4;
            }
            if (isCommandProcessing()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }
            if (!isRFIDMode()) {
                return -6;
            }
            this.protocol.stopRequested = false;
            int serialType = this.protocol.getModuleType();
            switch (serialType) {
                // All checks run before the module type is known, so a legacy module still gets
                // -7, -4, -5 or -6 ahead of -36.
                case 1:
                    return -36;
                case 2:
                    if (this.protocol.getVersionType() == 1) {
                        if (this.protocol.getSdVersion() <= 7) {
                            return -12;
                        }
                    } else if (processSDCmdE710((byte) 1) <= 7) {
                        return -12;
                    }
                    DeviceCallback deviceCallback = this.transport;
                    if (deviceCallback == null) {
                        this.transport = new DeviceCallback();
                    } else {
                        deviceCallback.reset();
                    }
                    if (!this.protocol.prepareSelect(communicationMode, 18)) {
                        return -1;
                    }
                    if (!this.protocol.prepareEncoding(false)) {
                        return -1;
                    }
                    return this.protocol.performInventoryEncoding(data, addToEOD, false, false, false, false);
                default:
                    return -1;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_StopInventoryEncoding() {
        Log.print(3, true, TAG, "RF_StopInventoryEncoding");
        try {
            // Availability here uses isReaderAvailable and isSerialExists, not isAvailable, and
            // failure returns -1 rather than -7. There is no busy check, so a stop can be sent
            // while a command is processing.
            if (isReaderAvailable() && isSerialExists()) {
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        return -36;
                    case 2:
                        return this.protocol.stopInventoryEncoding();
                    default:
                        break;
                }
            }
            return -1;
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetEncodeInformation(int seq, int fncChar1, String fncChar2, String fncChar3, int lengthIndicator, int fixedLength, int integerPart, String decimalPart) {
        Log.print(3, true, TAG, "RF_SetEncodeInformation");
        try {
            // Only the arguments, availability and connection are tested; there is no busy check
            // and no static lock. lengthIndicator is validated with checkMemType and fncChar3 with
            // checkAccessPassword.
            if (checkSeqId(seq) == -3) {
                return -3;
            }
            if (checkMemType(lengthIndicator) == -3) {
                return -3;
            }
            if (checkAccessPassword(fncChar3) == -3) {
                return -3;
            }
            if (!isAvailable()) {
                return -7;
            }
            if (!isSDConnected()) {
                return -5;
            }
            int serialType = this.protocol.getModuleType();
            switch (serialType) {
                case 1:
                    return -36;
                case 2:
                    return this.protocol.setEncodeInformation(seq, 0, fncChar1, fncChar2, fncChar3, lengthIndicator, fixedLength, integerPart, decimalPart, 86);
                default:
                    return -1;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteSwitchMode(int targetMemType, String data, String targetMemType2, int memPos, int arg4, int wordCnt, String wordCnt2) {
        Log.print(3, true, TAG, "RF_WriteSwitchMode");
        try {
            synchronized (lock) {
                // memPos is validated even in mode 1, where it is not passed on.
                if (checkMemType(memPos) == -3) {
                    return -3;
                }
                if (checkAccessPassword(data) == -3) {
                    return -3;
                }
                if (checkAccessPassword(targetMemType2) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        return -36;
                    case 2:
                        // targetMemType picks the mode. 0 sends every parameter with code 82. 1
                        // sends only data and targetMemType2, with the rest zeroed or null, and
                        // code 83. Other values log and return -1.
                        if (targetMemType == 0) {
                            return this.protocol.writeSwitchMode(data, targetMemType2, memPos, arg4, wordCnt, wordCnt2, 82);
                        } else if (targetMemType == 1) {
                            return this.protocol.writeSwitchMode(data, targetMemType2, 0, 0, 0, null, 83);
                        } else {
                            Log.print(3, true, TAG, "RF_WriteSwitchMode::not found mode");
                            return -1;
                        }
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Returns true once the four setting requests have been issued, without reading their results.
     * Returns false on any failed precondition or on an exception, with no code to tell which.
     */
    public synchronized boolean RF_GetSettingWriteInfo() {
        Log.print(3, true, TAG, "start RF_GetSettingWriteInfo");
        boolean ret = false;
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return ret;
                }
                if (isCommandBlocked()) {
                    return ret;
                } else if (isCommandProcessing()) {
                    return ret;
                } else if (!isSDConnected()) {
                    return ret;
                } else {
                    // Requests go out in the order 68, 69, 70, 71.
                    this.protocol.requestSetting(68);
                    this.protocol.requestSetting(69);
                    this.protocol.requestSetting(70);
                    this.protocol.requestSetting(71);
                    Log.print(3, true, TAG, "end RF_GetSettingWriteInfo");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return ret;
        }
    }

    @Override
    public synchronized int RF_WriteAccessPassword(String data, String type, boolean communicationMode) {
        Log.print(3, true, TAG, "RF_WriteAccessPassword");
        try {
            synchronized (lock) {
                if (checkAccessPassword(type) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(communicationMode, 15)) {
                            return -1;
                        }
                        // Target 0 at position 2, sent as command code 15.
                        return this.protocol.writeMemoryLegacy(0, 2, data, type, 15);
                    case 2:
                        if (!this.protocol.prepareSelect(communicationMode, 15)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(0, 2, data, type, 15);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteKillPassword(String data, String type, boolean communicationMode) {
        Log.print(3, true, TAG, "RF_WriteKillPassword");
        try {
            synchronized (lock) {
                if (checkAccessPassword(type) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(communicationMode, 16)) {
                            return -1;
                        }
                        return this.protocol.writeMemoryLegacy(0, 2, data, type, 16);
                    case 2:
                        if (!this.protocol.prepareSelect(communicationMode, 16)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(0, 0, data, type, 16);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteTagID(int wordCnt, String data, String targetMemType, boolean communicationMode) {
        Log.print(3, true, TAG, "RF_WriteTagID");
        try {
            synchronized (lock) {
                if (checkAccessPassword(targetMemType) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(communicationMode, 20)) {
                            return -1;
                        }
                        // Target 1. The int wordCnt fills the position slot, and the string
                        // targetMemType, already checked as a password, fills the slot RF_WRITE
                        // gives its wordCnt.
                        return this.protocol.writeMemoryLegacy(1, wordCnt, data, targetMemType, 20);
                    case 2:
                        if (!this.protocol.prepareSelect(communicationMode, 20)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(1, wordCnt, data, targetMemType, 20);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_KeyInsertion(int targetMemType, String data) {
        Log.print(3, true, TAG, "RF_NXP_DNA_KeyInsertion");
        try {
            synchronized (lock) {
                // NXP DNA commands run only on module type 1; type 2 returns -36. These methods
                // take no communicationMode, and the selection always runs with false.
                if (checkTamType(targetMemType) == -3) {
                    return -3;
                }
                if (checkKeyData(data) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                // Only isCommandProcessing is consulted here, not isCommandBlocked.
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(false, 14)) {
                            return -1;
                        }
                        return this.protocol.nxpKeyInsertion(targetMemType, data);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_KeyVerification(int targetMemType) {
        Log.print(3, true, TAG, "RF_NXP_DNA_KeyVerification");
        try {
            synchronized (lock) {
                if (checkTamType(targetMemType) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(false, 13)) {
                            return -1;
                        }
                        return this.protocol.nxpKeyVerification(targetMemType);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_KeyActivation(int targetMemType) {
        Log.print(3, true, TAG, "RF_NXP_DNA_KeyActivation");
        try {
            synchronized (lock) {
                if (checkTamType(targetMemType) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(false, 14)) {
                            return -1;
                        }
                        return this.protocol.nxpKeyActivation(targetMemType);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_Authenticate_TAM1() {
        Log.print(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelectLegacy(false, 48)) {
                            return -1;
                        }
                        return this.protocol.nxpAuthenticateTam1();
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_Authenticate_TAM2(int targetMemType, int memPos, int ptrLen) {
        Log.print(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");
        try {
            synchronized (lock) {
                // The three arguments are checked with checkMemType2, checkPtrPos and checkPtrLen,
                // each failure returning -3.
                if (checkMemType2(targetMemType) == -3) {
                    return -3;
                }
                if (checkPtrPos(memPos) == -3) {
                    return -3;
                }
                if (checkPtrLen(ptrLen) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                int serialType = this.protocol.getModuleType();
                switch (serialType) {
                    case 1:
                        if (!this.protocol.prepareSelect(false, 49)) {
                            return -1;
                        }
                        return this.protocol.nxpAuthenticateTam2(targetMemType, memPos, ptrLen);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int SD_Wakeup() {
        Log.print(3, true, TAG, "SD_Wakeup");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                // Checked after isAvailable; a missing protocol also returns -7.
                if (this.protocol == null) {
                    Log.print(0, true, TAG, "Serial is not exist ...");
                    return -7;
                }
                int ret2 = this.protocol.wakeup();
                // The follow-up command goes out only when wakeup returned 0 or more. Its own
                // result is ignored, and the wakeup result is returned.
                if (ret2 >= 0) {
                    this.protocol.sendCommand(1, 47, 0, null, 850);
                }
                return ret2;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int SD_Connect() {
        Log.print(3, true, TAG, "SD_Connect");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                // 65552 is the state the log names as connecting; a second connect is refused with
                // -8 instead of being started.
                if (this.protocol.getConnectionState() == 65552) {
                    Log.print(1, true, TAG, "Wait now is connecting... ");
                    return -8;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    // Refresh the status before the connected state is read below.
                    retryStatusQuery();
                    int connectChk = getSDConnectedState();
                    // Already connected: the connected event is still fired, and -10 is returned
                    // instead of 0.
                    if (connectChk == 1) {
                        handleEvent(1);
                        Log.print(3, true, TAG, "SD_Connect::CONNECTED");
                        return -10;
                    } else if (connectChk == 0) {
                        // Prepare, then send control command 112; the event follows its result,
                        // connected only when it is 0.
                        this.protocol.prepareConnect();
                        int connectChk2 = this.protocol.sendControlCommand((byte) 112);
                        if (connectChk2 == 0) {
                            handleEvent(1);
                        } else {
                            handleEvent(0);
                        }
                        Log.print(3, true, TAG, "SD_Connect::CONNECT result => " + connectChk2);
                        return connectChk2;
                    } else {
                        // Any other state fires the disconnected event first, then still sends 112
                        // and returns its raw result; the event is not raised again if that
                        // succeeds.
                        handleEvent(0);
                        Log.print(3, true, TAG, "SD_Connect::ACCESS_TIMEOUT etc...");
                        return this.protocol.sendControlCommand((byte) 112);
                    }
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int SD_Disconnect() {
        Log.print(3, true, TAG, "SD_Disconnect");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                int disconChk = this.protocol.getConnectionState();
                // 65568 is the state the log names as disconnecting; -8 refuses a second one.
                if (disconChk == 65568) {
                    Log.print(1, true, TAG, "Wait now is disconnecting... ");
                    return -8;
                }
                // In state 2 the inventory is stopped before the disconnect goes out.
                if (2 == disconChk) {
                    RF_StopInventory();
                }
                // From here every path fires the disconnected event: 1 sends 113, 0 returns -9,
                // anything else returns -32.
                int disconChk2 = SD_GetConnectState();
                if (disconChk2 == 1) {
                    // The command state is set to -1 before 113 is sent; legacy modules send it as
                    // a control command, type 2 as a module command.
                    this.protocol.setCommandState((byte) -1);
                    switch (this.protocol.getModuleType()) {
                        case 1:
                            handleEvent(0);
                            return this.protocol.sendControlCommand((byte) 113);
                        case 2:
                            handleEvent(0);
                            return this.protocol.sendModuleCommand((byte) 113);
                        default:
                            handleEvent(0);
                            return -1;
                    }
                } else if (disconChk2 == 0) {
                    handleEvent(0);
                    return -9;
                } else {
                    handleEvent(0);
                    return -32;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Deprecated
    public boolean RF_Open() {
        Log.print(1, true, TAG, "This api is deprecated, use SD_Open");
        return SD_Open();
    }

    @Override
    public boolean SD_Open() {
        Log.print(3, true, TAG, "SD_Open");
        // The no-argument open uses the client id "default".
        return SD_Open("default");
    }

    @Deprecated
    public boolean RF_Open(String clientId) {
        Log.print(1, true, TAG, "This api is deprecated, SD_Open(String clientId)");
        return SD_Open(clientId);
    }

    @Override
    public synchronized boolean SD_Open(String clientId) {
        try {
            // Broadcast the SLED close event
            Intent intent = new Intent();
            intent.setAction("com.bluebird.android.sled.action.SLED_CLOSE_EVENT");
            this.context.sendBroadcast(intent);

            HexParser.sleep(150L);

            // Set before the open, so it holds the new client's index even if the open fails.
            clientIndex = ClientRegistry.getClientIndex(clientId);
            // Cleared on each open so nothing cached from the previous session survives it.
            cachedSerialNumber = null;

            synchronized (lock) {
                // Without both a context and a handler, the existing protocol is used as it is. If
                // none was ever created, the method returns false.
                if (this.context != null && this.handler != null) {
                    if (this.protocol == null) {
                        this.protocol = new SerProtocol(this.context, this.handler);
                    } else {
                        this.protocol.attach(this.context, this.handler);
                    }
                }

                if (this.protocol != null) {
                    boolean b;
                    // When isRfrSupportedByImage is false, the port is opened by the name "R2000";
                    // otherwise the default open is used.
                    if (!isRfrSupportedByImage()) {
                        Log.print(4, true, TAG, "[checkBaudAPISupportVersion]");
                        b = this.protocol.open("R2000");
                    } else {
                        b = this.protocol.openDefault();
                    }
                    return b;
                }
                return false;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same sequence as SD_Open(String) with a baud rate passed to the open, except that
     * clientIndex is left unchanged.
     */
    public synchronized boolean SD_SwitchOpen(int baudRate) {
        try {
            // Broadcast the SLED close event
            Intent intent = new Intent();
            intent.setAction("com.bluebird.android.sled.action.SLED_CLOSE_EVENT");
            this.context.sendBroadcast(intent);

            HexParser.sleep(150L);

            cachedSerialNumber = null;

            synchronized (lock) {
                if (this.context != null && this.handler != null) {
                    if (this.protocol == null) {
                        this.protocol = new SerProtocol(this.context, this.handler);
                    } else {
                        this.protocol.attach(this.context, this.handler);
                    }
                }

                if (this.protocol != null) {
                    boolean b;
                    // The same choice between "R2000" and the default as in SD_Open, carrying
                    // baudRate to either call.
                    if (!isRfrSupportedByImage()) {
                        Log.print(4, true, TAG, "[checkBaudAPISupportVersion]");
                        b = this.protocol.switchOpen("R2000", baudRate);
                    } else {
                        b = this.protocol.switchOpenDefault(baudRate);
                    }
                    return b;
                }
                return false;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

}
