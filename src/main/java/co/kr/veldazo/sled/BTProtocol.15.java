/*
 * Drives a Bluetooth-attached sled reader by turning each command into a state change, a write
 * over the link and a blocking wait for its reply. Most process methods call CommandState.reset
 * and CommandState.set with the command byte, pick a state code for that byte with changeState,
 * send with sendData, sendDataPrefixed or sendSbCommand, then call startSDResponseThread. That
 * call joins a worker for up to its timeout plus 100 ms. The reply is then read through
 * getLastResponse and converted with ByteUtils.toInt, with null reported as -1. Every start method
 * launches its worker only when getState() is nonzero, so a state must be set before the wait.
 * Events and results reach the Android handler through the notify and send helpers.
 */
package co.kr.veldazo.sled;

// co.kr.veldazo.sled.BTProtocol
class BTProtocol extends SledBase {
    private static final String TAG = BTProtocol.class.getSimpleName();
    protected static final Object LOCK = new Object();
    private String lastResponse;
    /**
     * Current waiter for SD, SB, Indy and firmware command replies; startSDResponseThread replaces
     * it on every command and stopSDResponseThread cancels it and sets it to null.
     */
    private SdResponseThread accessCmd;
    /**
     * Two variants of the access-command reply worker; the start and stop methods for each call
     * setAccessCmdRunning, and both cancel and join the old worker before dropping it.
     */
    private AccessCmdResponseThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
    private AccessCmdTimeoutResponseThread accessCmdTimeoutResponseThread;
    private boolean activeFlag;
    /**
     * Created only while getBCState() is 3; both the start and the stop method are synchronized on
     * this object.
     */
    private BarcodeResponseThread barcodeThread;
    int messageWhat;
    int messageArg1;
    int messageArg2;
    String messageData;
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler btHandler = new BTHandler(this);
    boolean readyFlag = false;
    int counter = 0;
    int stepCount = 1;
    String deviceAddress = "00:00:00:00:00:00";
    private boolean ackDummyRunning = false;
    // Sends a keep-alive every 4 seconds while the dummy ACK is running
    private final Runnable ackDummyRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here without reposting is what ends the repeating chain once
            // ackDummyRunning is false; the callback already posted is not removed, it simply
            // stops at its next run.
            if (!ackDummyRunning)
                return;
            sendKeepAlive();
            mainHandler.postDelayed(this, 4000L);
        }
    };
    protected int mode = 0;
    ITriggerAction triggerAction = null;
    /**
     * Held in checkBCBarcodeStatus around setting status 3, stopping the controller and starting
     * the barcode worker, so two callers cannot interleave those steps.
     */
    private final Object barcodeLock = new Object();
    private BluetoothScanner discoveryHelper;

    /**
     * Programs the radio before inventory. Register 269 gets a frequency word whose upper 16 bits
     * come from getFrequencyHighBits. Register 270 gets one of two offsets chosen by region, then
     * the antenna registers and two fixed registers are written and RF is switched on. Always
     * returns 0, because no write result is checked.
     */
    protected int sendInventoryConfig() {
        sendIndySetting(61, Integer.toString(0), null, null, "0");

        int iD = readerState.getRegion();
        int sessionOffset;

        // Region 1 selects the first offset; every other region, including those handled below,
        // gets the second.
        if (iD == 1) {
            sessionOffset = 336003840;
        } else {
            sessionOffset = 336003328;
        }

        int channel = readerState.getChannel();
        // Region 5: channels below 10 use base plus spacing times channel. From channel 10 on, the
        // count restarts from a fixed start, e.g. channel 12 with spacing s gives 3661 + 2s.
        if (iD == 5) {
            if (channel < 10) {
                int frequency = readerState.getBaseFrequency() + readerState.getChannelSpacing() * channel;
                // The frequency fills the low 16 bits and the high bits are ORed in above them; a
                // frequency of 65536 or more would overlap the high part.
                writeRegister(269, frequency | (readerState.getFrequencyHighBits() << 16));
            } else {
                int frequency = readerState.getChannelSpacing() * (channel - 10) + 3661;
                writeRegister(269, readerState.getFrequencyHighBits() << 16 | frequency);
            }
            writeRegister(270, sessionOffset);
        } else if (iD == 32) {
            if (channel < 12) {
                int frequency = readerState.getBaseFrequency() + readerState.getChannelSpacing() * channel;
                writeRegister(269, frequency | (readerState.getFrequencyHighBits() << 16));
            } else {
                int frequency = readerState.getChannelSpacing() * (channel - 12) + 3701;
                writeRegister(269, frequency | (readerState.getFrequencyHighBits() << 16));
            }

            writeRegister(270, sessionOffset);
        } else if (iD != 13 && iD != 14) {
            int m = readerState.getBaseFrequency() + readerState.getChannelSpacing() * channel;
            writeRegister(269, m | readerState.getFrequencyHighBits() << 16);
            writeRegister(270, sessionOffset);
        } else {
            int frequency;
            if (channel == 0) {
                frequency = readerState.getBaseFrequency() + readerState.getChannelSpacing() * channel;
                writeRegister(269, frequency | readerState.getFrequencyHighBits() << 16);
            } else if (channel == 1) {
                frequency = 9180;
                writeRegister(269, frequency | readerState.getFrequencyHighBits() << 16);
            } else if (channel == 2) {
                frequency = 9192;
                writeRegister(269, frequency | readerState.getFrequencyHighBits() << 16);
            } else {
                frequency = readerState.getChannelSpacing() * (channel - 3) + 9204;
                writeRegister(269, frequency | readerState.getFrequencyHighBits() << 16);
            }

            writeRegister(270, sessionOffset);
        }

        // Antenna settings are written only after the frequency registers; register 275 takes the
        // first enabled antenna found by nextAntennaIndex.
        writeRegister(276, readerState.getAntennaSwitchValue());
        writeRegister(275, nextAntennaIndex());
        writeRegister(256, 12);
        writeRegister(257, 0);

        // RF goes on only after every register is written; the pair (2097152, 0) here and (0,
        // 2097152) in resetInventoryConfig bracket the configured period.
        setRfEnabled(true);

        changeState(2097152, 0);
        return 0;
    }

    /**
     * Reverses sendInventoryConfig in mirror order: RF off first, the two frequency registers
     * zeroed, then the state pair swapped. Always returns 0.
     */
    protected int resetInventoryConfig() {
        setRfEnabled(false);
        writeRegister(269, 0);
        writeRegister(270, 0);
        changeState(0, 2097152);
        return 0;
    }

    // Returns the first antenna index whose bit is set in the antenna mask
    private int nextAntennaIndex() {
        // Starts at -1 so the first pass tests index 0; the index wraps to 0 when it reaches
        // getAntennaCount(). Example: mask 0b0100 with count 4 tests 0, then 1, and returns 2. At
        // least one mask bit below the count must be set, or the loop does not end.
        int i1 = -1;

        do {
            i1++;
            if (i1 >= readerState.getAntennaCount()) {
                i1 = 0;
            }
        } while (((1 << i1) & readerState.getAntennaMask()) == 0);

        return i1;
    }

    private void setRfEnabled(boolean flag) {
        writeRegister(61440, flag ? 23 : 24);
    }

    /**
     * When s is 1, passes "0", "0", "0" to setInventoryParameters where the other branch passes
     * session, target and Q from readerState, then sends Indy setting 40 and applies simple
     * inventory. Any other s restores the stored values and applies normal inventory. Returns -1
     * only when the sled is unavailable, otherwise 0.
     */
    protected int setSimpleInventory(int s) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");
        if (!isSledAvailable())
            return -1;

        final int none = 0;
        final int setting = 1024;

        if (s == 1) {
            // Every step runs between changeState(1024, 0) and changeState(0, 1024), with
            // changeState(0, getState()) called first so no earlier command's state stays mixed
            // in.
            changeState(0, getState());
            changeState(setting, none);
            setInventoryParameters("0", "0", "0");
            changeState(none, setting);

            sendIndySetting(40, Integer.toString(1), null, null, "0");

            changeState(0, getState());
            changeState(setting, none);
            applySimpleInventory();
            changeState(none, setting);
        } else {
            changeState(none, getState());
            changeState(setting, none);

            setInventoryParameters(Integer.toString(readerState.getSession()), Integer.toString(readerState.getTarget()), Integer.toString(readerState.getQValue()));

            changeState(none, setting);
            changeState(0, getState());
            changeState(setting, none);
            applyNormalInventory();
            changeState(none, setting);
        }
        return 0;
    }

    @Override
    protected int processIndyCmd(byte[] bArr) {
        changeState(0, getState());
        changeState(66112, 0);
        int nResult = getProtocolVersion();
        if (nResult == 1)
            nResult = sendData(bArr);
        else if (nResult == 2) {
            nResult = sendDataPrefixed(bArr);
        } else
            nResult = 0;

        if (nResult > 0) {
            startSDResponseThread(2500);
        } else {
            // A failed send resets the state with changeState(0, getState()) and returns -1 before
            // any waiter starts.
            changeState(0, getState());
            return -1;
        }

        // Null after the wait is reported as -1, the same value a failed send returns.
        if (getLastResponse() == null)
            return -1;

        return ByteUtils.toInt(getLastResponse());
    }

    @Override
    protected int processIndyCmdWithDelay(byte[] bArr) {
        ByteUtils.sleep(3);
        changeState(0, getState());
        changeState(66128, 0);
        int nResult = getProtocolVersion();
        if (nResult == 1)
            nResult = sendData(bArr);
        else if (nResult == 2) {
            nResult = sendDataPrefixed(bArr);
        } else
            nResult = 0;

        if (nResult > 0) {
            startSDResponseThread(2500);
        } else {
            changeState(0, getState());
            return -1;
        }

        if (getLastResponse() == null)
            return -1;

        return ByteUtils.toInt(getLastResponse());
    }

    @Override
    protected int processFwUpdateEndCmd(byte[] bArr) {
        Logger.log(3, false, TAG, "sledFWUpdateEndCmdProcess");
        changeState(0, getState());
        changeState(66144, 0);
        int nResult = getProtocolVersion();
        if (nResult == 1)
            nResult = sendData(bArr);
        else if (nResult == 2) {
            nResult = sendDataPrefixed(bArr);
        } else
            nResult = 0;

        if (nResult > 0) {
            startSDResponseThread(20000);
        } else {
            changeState(0, getState());
            return -1;
        }

        if (getLastResponse() == null)
            return -1;

        return ByteUtils.toInt(getLastResponse());
    }

    // 4초
    @Override
    protected int processFwUpdateEndCmdLong(byte[] bArr) {
        Logger.log(3, false, TAG, "sledFWUpdateEndCmdProcess");
        changeState(0, getState());
        changeState(66144, 0);
        int nResult = getProtocolVersion();
        if (nResult == 1)
            nResult = sendData(bArr);
        else if (nResult == 2) {
            nResult = sendDataPrefixed(bArr);
        } else
            nResult = 0;

        if (nResult > 0) {
            startSDResponseThread(4000);
        } else {
            changeState(0, getState());
            return -1;
        }

        if (getLastResponse() == null)
            return -1;

        return ByteUtils.toInt(getLastResponse());
    }

    /**
     * Returns the reply text itself rather than an int, and turns null into "-1". Only command
     * byte -93 is accepted.
     */
    protected String processSBCmdString(byte b) {
        Logger.log(3, false, TAG, "processSBCmdString");

        if (!isSledAvailable())
            return Integer.toString(-1);

        CommandState.reset();
        CommandState.set(b);

        // CommandState is already set but no state has been entered yet, so this rejection skips
        // the changeState reset that later failures do.
        if (b != -93)
            return Integer.toString(-1);

        changeState(66608, 0);

        if (sendSbCommand(b) <= 0) {
            changeState(0, getState());
            return Integer.toString(-1);
        }

        // Passes 0 as the delay; the wait length is whatever SdResponseThread's getTimeout()
        // reports, plus the 100 ms join margin.
        startSDResponseThread(0);
        Logger.log(3, false, TAG, "end processSBCmdString");

        if (getLastResponse() == null)
            return Integer.toString(-1);

        return getLastResponse();
    }

    /**
     * Maps each accepted SB byte to one of two state codes, sends it with sendSbCommand and waits
     * for an int reply. For example -45 and -43 use 66608, while -48, -40 or 16 use 66624.
     */
    protected int processSBCmd(byte b) {
        Logger.log(3, false, TAG, "processSBCmd");
        if (!isSledAvailable())
            return -1;

        CommandState.reset();
        CommandState.set(b);

        if (b == -60 || b == -59 || b == -56) {
            changeState(66624, 0);
        } else if (b == -43) {
            changeState(66608, 0);
        } else if (b == -40 || b == -28 || b == -27 || b == -23 || b == -22 ||
                b == 16 || b == 17) {
            changeState(66624, 0);
        } else {
            // The remaining accepted bytes are handled here; any other byte resets the state and
            // returns -1 before anything is sent.
            switch (b) {
                case -48:
                case -47:
                case -46:
                    changeState(66624, 0);
                    break;
                case -45:
                    changeState(66608, 0);
                    break;
                default:
                    changeState(0, getState());
                    return -1;
            }

        }

        if (sendSbCommand(b) <= 0) {
            changeState(0, getState());
            return -1;
        }

        startSDResponseThread(0);

        Logger.log(3, false, TAG, "end processSBCmd");

        if (getLastResponse() == null)
            return -1;

        return ByteUtils.toInt(getLastResponse());
    }

    /**
     * Same pattern carrying a payload: -57 takes 66608, the six bytes in the first test take
     * 66624, and bArr goes with the byte through sendSbCommandWithData.
     */
    protected int processSBCmdWithData(byte b, byte[] bArr) {
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!isSledAvailable()) {
            return -1;
        }

        CommandState.reset();
        CommandState.set(b);

        if (b == -128 || b == -55 || b == -9 || b == -64 || b == -63 || b == -58) {
            changeState(66624, 0);
        } else if (b == -57) {
            changeState(66608, 0);
        } else {
            changeState(0, getState());
            return -1;
        }

        if (sendSbCommandWithData(b, bArr) <= 0) {
            changeState(0, getState());
            return -1;
        }

        startSDResponseThread(0);

        Logger.log(3, false, TAG, "end processSBCmd b");

        if (getLastResponse() == null)
            return -1;

        return ByteUtils.toInt(getLastResponse());
    }

    /**
     * Returns the reply text unchanged, so a missing reply comes back as null, unlike
     * processSBCmdString, which gives "-1". Each accepted byte has its own state code.
     */
    protected String processSDCmdString(byte b) {
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!isSledAvailable())
            return Integer.toString(-1);

        CommandState.reset();
        CommandState.set(b);

        switch (b) {
            case -71:
                changeState(66832, 0);
                break;
            case -69:
                changeState(66864, 0);
                break;
            case -67:
                changeState(66896, 0);
                break;
            case -65:
                changeState(66928, 0);
                break;
            case 0:
                changeState(65616, 0);
                break;
            case 6:
                changeState(66416, 0);
                break;
            case 9:
                changeState(66080, 0);
                break;
            case 16:
                changeState(65856, 0);
                break;
            case 23:
                changeState(66400, 0);
                break;
            case 24:
                changeState(66560, 0);
                break;
            default:
                changeState(0, getState());
                return Integer.toString(-1);
        }

        if (sendSdCommand(b) <= 0) {
            changeState(0, getState());
            return Integer.toString(-1);
        }

        startSDResponseThread(0);
        Logger.log(3, false, TAG, "end processSDCmdString 1");

        return getLastResponse();
    }

    /**
     * Dispatches single-byte SD commands. Most cases only set a state and fall through to the
     * shared send and wait, while -128, -77 and 29 return from inside the switch after their own
     * sends. timeout stays 0 except for -124, which waits 10000 ms. After command 112 is answered
     * with 0, settings are reloaded.
     */
    protected int processSDCmd(byte b) {
        String strLastResponse;
        Logger.log(3, false, TAG, "processSDCmd 1");
        if (!isSledAvailable()) {
            return -1;
        }

        CommandState.reset();
        CommandState.set(b);

        long timeout = 0;

        switch (b) {
            case -128:
                // Appends the four bytes from getCurrentTimeBytes to the command; here a failed
                // send resets the state and returns -1.
                changeState(65792, 0);
                byte[] currentTime = getCurrentTimeBytes();
                if (sendData(new byte[]{b, currentTime[0], currentTime[1], currentTime[2], currentTime[3]}) > 0) {
                    startSDResponseThread(0);
                } else {
                    changeState(0, getState());
                    return -1;
                }

                strLastResponse = getLastResponse();
                if (strLastResponse == null) {
                    return -1;
                }
                return ByteUtils.toInt(strLastResponse);

            case -124:
                changeState(65808, 0);
                timeout = 10000;
                break;
            case -111:
                changeState(66048, 0);
                break;
            case -96:
                changeState(66448, 0);
                break;

            case -77:
                // Posts callback (4, 89) before sending and starts no waiter, so 0 is returned
                // whatever sendSdCommand gives.
                notifyCallback(4, 89, 0, null);
                changeState(66640, 0);
                sendSdCommand((byte) -77);
                return 0;

            case -75:
                changeState(66672, 0);
                break;
            case -73:
                changeState(66704, 0);
                break;
            case 25:
                changeState(66944, 0);
                break;
            case 31:
                changeState(67360, 0);
                break;
            case 1:
                changeState(65632, 0);
                break;
            case 2:
                changeState(65648, 0);
                break;
            case 7:
                changeState(65680, 0);
                break;
            case 8:
                changeState(65584, 0);
                break;
            case 28:
                changeState(66592, 0);
                break;

            case 29:
                // Resets the state before sending and starts no waiter, so the result reflects
                // only whether the send went out.
                changeState(0, getState());
                if (sendSdCommand(b) <= 0) {
                    return -1;
                }
                return 0;

            case 112:
                changeState(65552, 0);
                break;
            case 113:
                changeState(65568, 0);
                break;

            case -31:
                changeState(66160, 0);
                break;
            case -30:
                changeState(66176, 0);
                break;
            case -29:
                changeState(66192, 0);
                break;
            case -28:
                changeState(66304, 0);
                break;
            case -27:
                changeState(66320, 0);
                break;

            case 17:
                changeState(65920, 0);
                break;
            case 18:
                changeState(65936, 0);
                break;
            case 19:
                changeState(65904, 0);
                break;
            case 20:
                changeState(66064, 0);
                break;
            case 21:
                changeState(66368, 0);
                break;
            case 22:
                changeState(66384, 0);
                break;

            default:
                changeState(0, getState());
                return -1;
        }

        if (sendSdCommand(b) <= 0) {
            changeState(0, getState());
            return -1;
        }

        startSDResponseThread(timeout);
        Logger.log(3, false, TAG, "end processSDCmd 1");

        strLastResponse = getLastResponse();
        if (strLastResponse == null) {
            return -1;
        }

        int nResult = ByteUtils.toInt(strLastResponse);
        // A 0 reply to command 112 is followed by a 200 ms pause and loadSettings before nResult
        // is returned.
        if (b == 112 && nResult == 0) {
            ByteUtils.sleep(200);

            loadSettings();
        }

        return nResult;
    }

    /**
     * Sends the command byte followed by the single argument byte b1 as a two-byte frame through
     * sendData; each accepted byte has its own state code, and the reply is converted to int.
     */
    protected int processSDCmd2(byte b, byte b1) {
        Logger.log(3, false, TAG, "processSDCmd 2");
        if (!isSledAvailable()) {
            return -1;
        }

        CommandState.reset();
        CommandState.set(b);

        switch (b) {
            case -123:
                changeState(65824, 0);
                break;

            case -122:
                changeState(65840, 0);
                break;

            case -119:
                changeState(65888, 0);
                break;

            case -117:
                changeState(67344, 0);
                break;

            case -112:
                changeState(65872, 0);
                break;

            case -106:
                changeState(66576, 0);
                break;

            case -76:
                changeState(66656, 0);
                break;

            case -74:
                changeState(66688, 0);
                break;

            case -109:
                changeState(66336, 0);
                break;

            case -108:
                changeState(66352, 0);
                break;

            default:
                changeState(0, getState());
                return -1;
        }

        if (sendData(new byte[]{b, b1}) > 0) {
            startSDResponseThread(0);
        } else {
            changeState(0, getState());
            return -1;
        }

        Logger.log(3, false, TAG, "end processSDCmd 2");

        String strLastResponse = getLastResponse();
        if (strLastResponse == null) {
            return -1;
        }

        return ByteUtils.toInt(strLastResponse);
    }

    /**
     * Builds a frame of the command byte followed by all of bArr; a null bArr sends the byte
     * alone. Example: b = -72 with bArr {1, 2} sends {-72, 1, 2}.
     */
    protected int processSDCmd3(byte b, byte[] bArr) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        if (!isSledAvailable())
            return -1;

        CommandState.reset();
        CommandState.set(b);

        switch (b) {
            case -125:
                changeState(66432, 0);
                break;

            case -72:
                changeState(66816, 0);
                break;

            case -70:
                changeState(66848, 0);
                break;

            case -68:
                changeState(66880, 0);
                break;

            case -66:
                changeState(66912, 0);
                break;

            default:
                changeState(0, getState());
                return -1;
        }

        byte[] bArrTmp;
        if (bArr != null) {
            bArrTmp = new byte[bArr.length + 1];
            bArrTmp[0] = b;
            for (int i = 0; i < bArr.length; i++) {
                bArrTmp[i + 1] = bArr[i];
            }
        } else {
            bArrTmp = new byte[]{b};
        }

        if (sendData(bArrTmp) > 0) {
            startSDResponseThread(0);
        } else {
            changeState(0, getState());
            return -1;
        }

        Logger.log(3, false, TAG, "end processSDCmd 3");

        String strLastResponse = getLastResponse();
        if (strLastResponse == null) {
            return -1;
        }

        return ByteUtils.toInt(strLastResponse);
    }

    /**
     * Replaces any earlier waiter, starts a new one only if a state is set, and blocks the caller
     * for up to getTimeout() + 100 ms. Because the method is synchronized, other synchronized
     * start and stop calls on this object wait until the join ends.
     */
    private synchronized void startIndySettingResponseThread(long delay) {
        Logger.log(3, false, TAG, "startIndySettingResponseThread");

        stopIndySettingResponseThread();

        if (getState() != 0) {
            indySettingThread = new IndySettingResponseThread(this, delay);
            indySettingThread.setName("IndySettingResponseThread");
            indySettingThread.start();

            try {
                if (indySettingThread.isAlive()) {
                    // The extra 100 ms lets the worker finish past its own timeout, and the join
                    // returns earlier if the worker ends first. An interrupt ends the wait and is
                    // only printed.
                    indySettingThread.join(100 + indySettingThread.getTimeout());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels without joining, unlike the access-command stop methods, which wait for their worker
     * to end.
     */
    private synchronized void stopIndySettingResponseThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");
        if (indySettingThread != null) {
            indySettingThread.cancel();
            indySettingThread = null;
        }
    }

    /**
     * Every SD, SB, Indy and firmware command above returns only after this join and reads
     * getLastResponse afterward. With getState() at 0, no worker starts and the method returns at
     * once.
     */
    private synchronized void startSDResponseThread(long delay) {
        Logger.log(3, false, TAG, "startSDResponseThread");

        stopSDResponseThread();

        if (getState() != 0) {
            accessCmd = new SdResponseThread(this, delay);
            accessCmd.setName("SDResponseThread");
            accessCmd.start();

            try {
                if (accessCmd.isAlive()) {
                    accessCmd.join(100 + accessCmd.getTimeout());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopSDResponseThread() {
        Logger.log(3, false, TAG, "stopSDResponseThread");
        if (accessCmd != null) {
            accessCmd.cancel();
            accessCmd = null;
        }
    }

    /**
     * Same start-and-join pattern for the inventory-stop waiter, kept in inventoryStopThread.
     */
    private synchronized void startINVResponseThread(long delay) {
        Logger.log(3, false, TAG, "startINVResponseThread");

        stopINVResponseThread();

        if (getState() != 0) {
            inventoryStopThread = new InventoryStopResponseThread(this, delay);
            inventoryStopThread.setName("InventoryStopResponseThread");
            inventoryStopThread.start();

            try {
                if (inventoryStopThread.isAlive()) {
                    inventoryStopThread.join(100 + inventoryStopThread.getTimeout());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopINVResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");
        if (inventoryStopThread != null) {
            inventoryStopThread.cancel();
            inventoryStopThread = null;
        }
    }

    /**
     * Sets the running flag first, then cancels the previous worker and joins it for up to its
     * timeout plus 100 ms. A new worker starts only if the state is nonzero and the flag is still
     * set. The new worker is not joined, so the caller returns at once.
     */
    private synchronized void startAccessCmdResponseThreadE710(long delay) {
        setAccessCmdRunning(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");

        if (accessCmdResponseThreadE710 != null) {
            accessCmdResponseThreadE710.cancel();
            if (accessCmdResponseThreadE710.isAlive()) {
                try {
                    accessCmdResponseThreadE710.join(100 + accessCmdResponseThreadE710.getTimeout());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThreadE710 = null;
        }

        if (getState() != 0 && isAccessCmdRunning()) {
            accessCmdResponseThreadE710 = new AccessCmdResponseThreadE710(this, delay);
            accessCmdResponseThreadE710.setName("AccessCmdResponseThreadE710");
            accessCmdResponseThreadE710.start();
        }
    }

    /**
     * Clears the running flag before cancelling, then waits up to timeout plus 100 ms for the
     * worker before dropping it.
     */
    private synchronized void stopAccessCmdResponseThreadE710() {
        setAccessCmdRunning(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
        if (accessCmdResponseThreadE710 != null) {
            accessCmdResponseThreadE710.cancel();
            if (accessCmdResponseThreadE710.isAlive()) {
                try {
                    accessCmdResponseThreadE710.join(100 + accessCmdResponseThreadE710.getTimeout());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThreadE710 = null;
        }
    }

    /**
     * Same sequence as the E710 variant, applied to accessCmdResponseThread; both variants call
     * the same setAccessCmdRunning.
     */
    private synchronized void startAccessCmdResponseThread(long delay) {
        setAccessCmdRunning(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThread");

        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(100 + accessCmdResponseThread.getTimeout());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }

        if (getState() != 0 && isAccessCmdRunning()) {
            accessCmdResponseThread = new AccessCmdResponseThread(this, delay);
            accessCmdResponseThread.setName("AccessCmdResponseThread");
            accessCmdResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdResponseThread() {
        setAccessCmdRunning(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(100 + accessCmdResponseThread.getTimeout());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
    }

    /**
     * Does not set the running flag itself: it starts only if an access-command start has already
     * set it and the state is nonzero. It is not joined.
     */
    private synchronized void startAccessCmdTimeoutResponseThread(long delay) {
        Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");

        stopAccessCmdTimeoutResponseThread();

        if (getState() != 0 && isAccessCmdRunning()) {
            accessCmdTimeoutResponseThread = new AccessCmdTimeoutResponseThread(this, delay);
            accessCmdTimeoutResponseThread.setName("AccessCmdTimeoutResponseThread");
            accessCmdTimeoutResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdTimeoutResponseThread() {
        Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
        if (accessCmdTimeoutResponseThread != null) {
            accessCmdTimeoutResponseThread.cancel();
            if (accessCmdTimeoutResponseThread.isAlive()) {
                try {
                    accessCmdTimeoutResponseThread.join(100 + accessCmdTimeoutResponseThread.getTimeout());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdTimeoutResponseThread = null;
        }
    }

    /**
     * Drops the message when obj is null, whereas notifyCallbackEx sends null payloads. A
     * NullPointerException from the send is logged instead of thrown.
     */
    protected void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
        try {
            if (handler != null && obj != null) {
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    @Override
    protected void notifyCallback(int what, int arg1, int arg2, Object obj) {
        try {
            if (obj != null) {
                String s = (String) obj;
                if (s.isEmpty()) {
                    obj = null;
                }
            }

            if (handler != null) {
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    @Override
    protected void notifyCallbackEx(int what, int arg1, int arg2, Object obj) {
        try {
            if (handler != null) {
                handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    /**
     * Applies the same empty-string-to-null rule as notifyCallback, but queues the message delay
     * milliseconds later with sendMessageDelayed.
     */
    protected void sendDelayedMessage(int what, int arg1, int arg2, Object obj, long delay) {
        Logger.log(3, false, TAG, "sendMessage");
        try {
            if (obj != null) {
                String s = (String) obj;
                if (s.isEmpty()) {
                    obj = null;
                }
            }

            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delay);
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    /**
     * Replaces the barcode waiter and starts a new one only when getBCState() is 3. It is not
     * joined, so the worker runs after the caller returns.
     */
    private synchronized void startBCResponseThread(long timeout) {
        Logger.log(3, true, TAG, "startBCResponseThread");

        stopBCResponseThread();

        // checkBCBarcodeStatus calls setBarcodeStatus(3) right before calling this method.
        if (getBCState() == 3) {
            barcodeThread = new BarcodeResponseThread(this, timeout);
            barcodeThread.setName("BarcodeResponseThread");
            barcodeThread.start();
        }
    }

    private synchronized void stopBCResponseThread() {
        Logger.log(3, true, TAG, "stopBCResponseThread");
        if (barcodeThread != null) {
            barcodeThread.cancel();
        }
        barcodeThread = null;
    }

    /**
     * The first call creates and initializes the controller, clears its resume listener, sets
     * barcodeOpened to false and returns true. Later calls instead set status 3, stop the
     * controller and start a barcode waiter with a 200 ms timeout under barcodeLock, then return
     * false.
     */
    protected boolean checkBCBarcodeStatus() {
        if (barcodeController == null) {
            Logger.log(3, true, TAG, "checkBCBarcodeStatus");
            barcodeController = new BarcodeController(context, this);
            barcodeController.initialize();
            barcodeController.setResumeListener((BCResumeListener) null);
            barcodeOpened = false;
        } else {
            Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 = " + getBCState());
            synchronized (barcodeLock) {
                setBarcodeStatus(3);
                barcodeController.stop();
                startBCResponseThread(200);
            }
            return false;
        }
        return true;
    }
}
