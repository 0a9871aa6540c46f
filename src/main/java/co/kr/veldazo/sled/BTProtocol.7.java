/*
 * Sends commands to the sled and reads its settings, SB commands and framed data over Bluetooth,
 * and controls its open, pause, resume and close lifecycle. Each request checks isSledAvailable,
 * resets commandSequence and records the setting number or command, sets a nonzero state, and
 * sends bytes through sendControl, sendPacket or sendFrame. It then calls a response-thread
 * starter and reads getLastResponse. Since setLastResponse ignores values while the state is 0,
 * the state has to be set before sending or the reply is dropped. open builds the shared
 * collaborators, markAvailable sets the flag every request checks, and closeSled stops all
 * response threads and the scanner.
 */
package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.CopyOnWriteArrayList;

class BTProtocol extends SledBase {

    private static final String TAG = BTProtocol.class.getSimpleName();
    /**
     * Built with this instance and handed to BluetoothInterface in open.
     */
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    /**
     * Built with this instance and passed to the BluetoothScanner in open, both on first creation
     * and on reInit.
     */
    protected final BTHandler handler2 = new BTHandler(this);
    /**
     * Created in open only if it is null, so reopening keeps any packets already queued.
     */
    private CopyOnWriteArrayList<byte[]> packetList;
    String lastCommand;
    private BluetoothInterface bluetoothInterface;
    /**
     * Static, so one monitor object is shared by every instance of this class.
     */
    protected static final Object LOCK = new Object();
    boolean responseReceived = false;
    int modelType = 1;
    private BluetoothScanner discoveryHelper;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created in open; closeSled clears it and sets it to null, so the next open builds a fresh
     * list.
     */
    private ArrayList<String> addressList;
    private boolean busy;
    private BluetoothLeScanner leScanner;
    int commandArg1;
    int commandArg3;

    /**
     * All-zero placeholder until some other code assigns a real address.
     */
    String macAddress = "00:00:00:00:00:00";
    private boolean ackDummyRunning = false;
    protected int mode = 0;
    ITriggerAction triggerAction = null;
    int commandArg2;

    /**
     * Reads one OEM setting by sending a two-byte control packet {0, code}. Only setting numbers
     * 11, 24, 44, 68, 84, 94, 90 and 91 map to a code; any other returns -1 before anything is
     * sent. The reply string is converted with SledUtils.toInt.
     */
    protected int getOemSetting(int settingNumber) {
        Logger.log(3, false, TAG, "indyGetOemSettingE710");
        if (!isSledAvailable()) {
            return -1;
        } else {
            // Clears the state to 0 and then sets 2048, so any earlier request's state is dropped
            // and setLastResponse will keep the coming reply.
            setState(0, getState());
            setState(2048, 0);
            commandSequence.reset();
            commandSequence.add(settingNumber);
            int result;

            if (settingNumber == 11) {
                result = sendControl(new byte[] {0, 0x23}); // 35
            } else if (settingNumber == 24) {
                result = sendControl(new byte[] {0, 0x06}); // 6
            } else if (settingNumber == 44) {
                result = sendControl(new byte[] {0, 0x3C}); // 60
            } else if (settingNumber == 68) {
                result = sendControl(new byte[] {0, 0x44}); // 68
            } else if (settingNumber == 84) {
                result = sendControl(new byte[] {0, 0x52}); // 82
            } else if (settingNumber == 94) {
                result = sendControl(new byte[] {0, 0x64}); // 100
            } else if (settingNumber == 90) {
                result = sendControl(new byte[] {0, 0x62}); // 98
            } else if (settingNumber == 91) {
                result = sendControl(new byte[] {0, 0x2C}); // 44
            } else {
                return -1;
            }

            // A send result of 0 counts as a failure here, unlike setOemSetting, which fails only
            // on a negative result. Both failure paths put the state back to 0.
            if (result <= 0) {
                setState(0, getState());
                return -1;
            }
            // The reply is read from getLastResponse after this returns; a null there gives -1.
            startIndySettingResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetOemSettingE710");

            if (getLastResponse() == null) {
                return -1;
            } else {
                return SledUtils.toInt(getLastResponse());
            }
        }
    }

    /**
     * Writes one OEM setting. The string value is parsed to an int, defaulting to 0, then cached
     * in protocolSettings where a setter exists, and sent as {0, code, value bytes}. On success
     * the method returns 0, except for setting 90, which returns the parsed reply.
     */
    protected int setOemSetting(int settingNumber, String value) {

        Logger.log(3, false, TAG, "indySetOemSettingE710");

        if (!isSledAvailable()) {
            return -1;
        } else {
            commandSequence.reset();
            commandSequence.add(settingNumber);
            int value2 = SledUtils.toIntOrDefault(value, 0);
            int result = 0;
            setState(0, getState());
            setState(4096, 0);
            if (settingNumber == 11) {
                // Only the beeper setting notifies the callback, and it does so before the value
                // is cached or sent.
                notifyCallback(0, 21, 0, null);

                protocolSettings.setBeeper(value2);
                byte[] valueBytes = SledUtils.intToBytes(value2);
                // Packet layout: byte 0 is 0, byte 1 the command code, then every byte from
                // SledUtils.intToBytes, so the length follows that helper's output.
                byte[] tmp = new byte[valueBytes.length + 2];
                tmp[0] = 0;
                tmp[1] = 0x24;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 36
            } else if (settingNumber == 24) {
                protocolSettings.setLinkProfile(value2);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + value2);

                byte[] valueBytes = SledUtils.intToBytes(value2);
                byte[] tmp = new byte[valueBytes.length + 2];
                tmp[0] = 0;
                tmp[1] = 7;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 7
            } else if (settingNumber == 43) {
                protocolSettings.setPowerLimitation(value2);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + value2);
                byte[] valueBytes = SledUtils.intToBytes(value2);
                // A fixed 6-byte buffer leaves room for at most 4 value bytes after the 2-byte
                // header; the arraycopy throws if intToBytes returns more.
                byte[] tmp = new byte[6];
                tmp[0] = 0;
                tmp[1] = 0x3d;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 61
            } else if (settingNumber == 68) {
                protocolSettings.setFreeChannelCca(value2);
                // Single-byte settings are narrowed through SledUtils.toByte and sent as a 3-byte
                // packet.
                result = sendControl(new byte[] {0, 0x45, SledUtils.toByte(value2)}); // 69
            } else if (settingNumber == 84) {
                protocolSettings.setScanSpeed(value2);
                result = sendControl(new byte[] {0, 0x53, SledUtils.toByte(value2)}); // 83
            } else if (settingNumber == 94) {
                protocolSettings.setPackageVersion(value2);
                Logger.log(3, false, TAG, "mSettings.setPackageVersion = " + value2);

                byte[] valueBytes = SledUtils.intToBytes(value2);
                byte[] tmp = new byte[6];
                tmp[0] = 0;
                tmp[1] = 0x65;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 101
            } else if (settingNumber == 74) {
                byte[] valueBytes = SledUtils.intToBytes(value2);
                byte[] tmp = new byte[valueBytes.length + 2];
                tmp[0] = 0;
                tmp[1] = 0x1a;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 26
            } else if (settingNumber == 75) {
                // Setting 75 ignores the value and sends only the command code.
                result = sendControl(new byte[] {0, 0x1b}); // 27
            } else if (settingNumber == 90) {
                // Setting 90 is logged but not cached in protocolSettings, and it waits for its
                // own reply inside this branch.
                Logger.log(3, false, TAG, "mSettings.setPowerLevel = " + value2);

                byte[] valueBytes = SledUtils.intToBytes(value2);
                byte[] tmp = new byte[valueBytes.length + 2];
                tmp[0] = 0;
                tmp[1] = 0x63;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 99
                if (result < 0) {
                    setState(0, getState());
                    return -1;
                }
                startIndySettingResponseThread(0L);

                if (getLastResponse() == null) {
                    return -1;
                } else {
                    // Integer.parseInt is applied to the raw reply, so this branch returns the
                    // device's number rather than the normalized 0 that the other settings return.
                    return Integer.parseInt(getLastResponse());
                }

            } else if (settingNumber == 91) {
                protocolSettings.setTagFocus(value2);
                Logger.log(3, false, TAG, "mSettings.setTagFocus = " + value2);

                byte[] valueBytes = SledUtils.intToBytes(value2);
                byte[] tmp = new byte[6];
                tmp[0] = 0;
                tmp[1] = 0x2d;
                System.arraycopy(valueBytes, 0, tmp, 2, valueBytes.length);
                result = sendControl(tmp); // 45
            }

            // A setting number that matches no branch leaves result at 0. It sends nothing but
            // still goes on to wait on the response thread below.
            Logger.log(3, false, TAG, "indySetSettingE710::nResult = " + result);

            if (result < 0) {
                setState(0, getState());
                return -1;
            }
            startIndySettingResponseThread(0L);

            if (getLastResponse() == null) {
                return -1;
            } else {
                // For link profile, power limitation and CCA, a successful write is followed by
                // getRegSetting(36).
                if (settingNumber == 24 || settingNumber == 43 || settingNumber == 68) {
                    if (result > 0) {
                        getRegSetting(36);
                    }
                }
                // Any non-negative send result is reported as 0, so callers see only 0 or -1.
                if (result >= 0) {
                    result = 0;
                }
                return result;
            }
        }
    }

    /**
     * Restores protocolSettings and protocolConstants to their defaults, then writes eight
     * registers from the freshly reset values. The results of setRegSettingE710 are ignored, so
     * once the sled is available and settings exist the method always returns true.
     */
    protected boolean resetSettingsDefault() {
        Logger.log(3, false, TAG, "setSettingsDefaultE710");
        if (!isSledAvailable()) {
            return false;
        } else {
            if (null == protocolSettings) {
                return false;
            }
            protocolSettings.reset();
            protocolConstants.reset();

            setRegSettingE710(0x19, Integer.toString(0), null, null, "0");
            // Each write is followed by a 20 ms pause before the next register is sent.
            SledUtils.sleep(20L);

            setRegSettingE710(0x21, Integer.toString(protocolSettings.getScanTriggerMode()), "0", "15", "0");
            SledUtils.sleep(20L);

            setRegSettingE710(0x34, Integer.toString(protocolSettings.getBeep()), null, null, "0");
            SledUtils.sleep(20L);

            setRegSettingE710(0x13, Integer.toString(protocolSettings.getTagMaskBlock()), null, null, "0");
            SledUtils.sleep(20L);

            setRegSettingE710(0x33, Integer.toString(protocolSettings.getAntiCollision()), null, null, "0");
            SledUtils.sleep(20L);

            setRegSettingE710(0x28, Integer.toString(protocolSettings.getHopTime()), null, null, "0");
            SledUtils.sleep(20L);

            setRegSettingE710(0x1b, "1", null, "0", "0");
            SledUtils.sleep(20L);

            // The stored scan delay is multiplied by 10 before it is written, so a stored 3 is
            // sent as "30".
            setRegSettingE710(0x1f, Integer.toString(protocolSettings.getScanDelay() * 10), null, null, "0");
            SledUtils.sleep(20L);

            return true;
        }
    }

    /**
     * Answers from cached protocolSettings values, or from a fixed string for 21, without sending
     * anything to the sled. Unknown numbers give an empty string, and an unavailable sled gives
     * null.
     */
    protected String getSetting(int settingNumber) {
        Logger.log(3, false, TAG, "indyGetSetting");
        if (!isSledAvailable()) {
            return null;
        } else {
            switch (settingNumber) {
                case 5:
                    return String.format("%d", protocolSettings.getUiTriggerMode());

                case 17:
                    return String.format("%d", protocolSettings.getBtMacOption());

                case 21:
                    return String.format("%s", "5.90.00.09");

                case 45:
                    // the PIN code is stored as four bytes packed into an int, most significant first
                    String s = "0";
                    byte[] tmpByte = new byte[4];
                    for (int i = 0; i < 4; i++) {
                        tmpByte[i] = (byte) (((protocolSettings.getPinCode()) >> ((4 - 1 - i) * 8)) & 0x000000ff);
                    }
                    // A PIN that is 0, or negative because its top bit is set, is reported as "0"
                    // instead of the converted bytes.
                    if (protocolSettings.getPinCode() > 0) {
                        s = SledUtils.bytesToString(tmpByte);
                    }
                    return String.format("%s", s);

                case 61:
                    int nResult = 0x00;
                    nResult = protocolSettings.isPowerAmplifierEnabled() ? 1 : 0;
                    return String.format("%d", nResult);
                case 62:
                    return String.format("%d", protocolSettings.getPowerLimitation());
                case 63:
                    return String.format("%d", protocolSettings.getPowerLimitationDefault());
                case 50:
                    return String.format("%d", protocolSettings.getRssiLimit());

                default:
                    return "";
            }

        }
    }

    /**
     * Updates only local settings and, for 63, also calls setSimpleInventory. It returns 0 for any
     * setting number, including ones it ignores, and -1 only when the sled is unavailable.
     */
    protected int setSetting(int settingNumber, String value) {
        Logger.log(3, false, TAG, "indySetSetting");
        if (!isSledAvailable()) {
            return -1;
        } else {
            int value2 = SledUtils.toIntOrDefault(value, 0);
            switch (settingNumber) {

                case 5:
                    protocolSettings.setUiTriggerMode(value2);
                    break;

                case 17:
                    protocolSettings.setBtMacOption(value2);
                    break;

                case 45:
                    protocolSettings.setPinCode(0);
                    // Only an 8-character value is decoded; any other length leaves the PIN at 0.
                    // The first four decoded bytes are packed most significant first, so bytes
                    // 0x01, 0x02, 0x03, 0x04 give 0x01020304.
                    if (value.length() == 8) {
                        byte[] tmpByte = SledUtils.hexToBytes(value);
                        int tmpPin = 0;
                        tmpPin = ((tmpByte[0] & 0x00FF) << 24) + ((tmpByte[1] & 0x00FF) << 16)
                                + ((tmpByte[2] & 0x00FF) << 8) + ((tmpByte[3] & 0x00FF));

                        protocolSettings.setPinCode(tmpPin);
                    }
                    break;

                case 50:
                    protocolSettings.setRssiLimit(value2);
                    break;

                case 63:
                    protocolSettings.setPowerLimitationDefault(value2);
                    setSimpleInventory(value2);
                    break;

                default:
                break;
            }
            return 0;
        }
    }

    /**
     * Runs an SB command and returns the raw reply string, or "-1" on any failure. Only command
     * 0xa3 is accepted; every other command returns "-1" before anything is sent.
     */
    protected String processSbCmdString(byte command) {
        Logger.log(3, false, TAG, "processSBCmdStringE710");
        if (!isSledAvailable()) {
            return Integer.toString(-1);
        } else {

            commandSequence.reset();
            commandSequence.addCommand(command);
            switch (command) {
                case (byte) 0xa3:// -93
                    setState(66608, 0);
                    break;

                default:
                    return Integer.toString(-1);
            }
            int result = sendSbCommand(command);
            if (result <= 0) {
                setState(0, getState());
                return Integer.toString(-1);
            }
            // Waits on the SD response thread; its result is then read through getLastResponse.
            startSDResponseThread(0L);
            Logger.log(3, false, TAG, "end processSBCmdStringE710");
            if (getLastResponse() == null) {
                return Integer.toString(-1);
            } else {

                return getLastResponse();
            }

        }
    }

    /**
     * Runs an SB command without data and returns the reply converted to an int. Two groups of
     * commands set state 66624 and 0xd3 and 0xd5 set 66608. Any other command resets the state and
     * returns -1 without sending.
     */
    protected int processSbCmd(byte command) {
        Logger.log(3, false, TAG, "processSBCmdE710");

        if (!isSledAvailable()) {
            return -1;
        } else {
            commandSequence.reset();
            commandSequence.addCommand(command);
            switch (command) {
                case (byte) 0xc4:// -60
                case (byte) 0xc5:// -59
                case (byte) 0xc8:// -56
                case 0x10: // 16
                case 0x11: // 17
                    setState(66624, 0);
                    break;

                case (byte) 0xd0:// -48
                case (byte) 0xd1:// -47
                case (byte) 0xd2:// -46
                case (byte) 0xd8:// -40
                case (byte) 0xe4:// -28
                case (byte) 0xe5:// -27
                case (byte) 0xe9:// -23
                case (byte) 0xea:// -22
                    setState(66624, 0);
                    break;

                case (byte) 0xd3:// -45
                case (byte) 0xd5:// -43
                    setState(66608, 0);
                    break;

                default:
                    setState(0, getState());
                    return -1;
            }
            int result = sendSbCommand(command);

            // A send result of 0 or less puts the state back to 0, so a late reply is not stored
            // by setLastResponse.
            if (result <= 0) {
                setState(0, getState());
                return -1;
            }
            startSDResponseThread(0L);
            Logger.log(3, false, TAG, "end processSBCmdE710");
            if (getLastResponse() == null) {
                return -1;
            } else {
                return SledUtils.toInt(getLastResponse());
            }

        }
    }

    /**
     * Same flow as processSbCmd, but the data bytes are packed into the command through
     * sbPacketBuilder.buildPacketWithData. Only the listed commands are accepted, and 0xc7 takes a
     * different state from the rest.
     */
    protected int processSbCmdWithData(byte command, byte[] data) {
        int result;
        Logger.log(3, false, TAG, "processSBCmd b");

        if (!isSledAvailable()) {
            return -1;
        } else {

            commandSequence.reset();
            commandSequence.addCommand(command);
            switch (command) {
                case (byte) 0x80:
                case (byte) 0xc9:
                case (byte) 0xf7:
                case (byte) 0xc0:
                case (byte) 0xc1:
                case (byte) 0xc6:
                    setState(66624, 0);
                    break;
                case (byte) 0xc7:
                    setState(66608, 0);
                    break;
                default:
                    setState(0, getState());
                    return -1;
            }
            result = sendSbCommandWithData(command, data);
            if (result <= 0) {
                setState(0, getState());
                return -1;
            }
            startSDResponseThread(0L);
            Logger.log(3, false, TAG, "end processSBCmd b");
            if (getLastResponse() == null) {
                return -1;
            } else {
                return SledUtils.toInt(getLastResponse());
            }

        }
    }

    /**
     * Only selection number 30 returns criteria, read through readSelectionCriterias; any other
     * number returns null. The state and responseReceived are cleared before the read.
     */
    protected SelectionCriterias getSelectionSetting(int selectionNumber) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");
        SelectionCriterias sCriterias = null;
        if (!isSledAvailable()) {
            return null;
        } else {
            responseReceived = false;
            setState(0, getState());

            commandSequence.reset();
            commandSequence.add(selectionNumber);

            switch (selectionNumber) {
                case 30:
                    sCriterias = readSelectionCriterias();
                    break;

                default:
                    break;
            }

            Logger.log(3, false, TAG, "end indyGetRegSelSetting");

            return sCriterias;
        }
    }

    /**
     * Prepares the instance for use and returns false, marking the sled unavailable, if the
     * context or handler is null. It does not set sledAvailable to true; markAvailable does that.
     */
    protected boolean open(Context context, Handler rHandler) {
        Logger.log(3, false, TAG, "reInit");
        boolean done = false;
        if (context != null && rHandler != null) {
            // Because setLastResponse ignores values while the state is 0, this reset takes effect
            // only if a request is still in progress.
            setLastResponse("-1");
            connectStatus = 0;
            setActive(false);
            // Each collaborator is created only when it is null, so a later open reuses the
            // objects and settings kept from before closeSled.
            if (packetList == null) {
                packetList = new CopyOnWriteArrayList<byte[]>();
            }
            if (addressList == null) {
                addressList = new ArrayList<String>();
            }
            if (commandSequence == null) {
                commandSequence = new CommandSequence();
            }
            if (modeHelper == null) {
                modeHelper = new ModeHelper();
            }
            if (sledStatus == null) {
                sledStatus = new SledStatus();
            }
            if (protocolSettings == null) {
                protocolSettings = new ProtocolSettings();
            }
            if (protocolConstants == null) {
                protocolConstants = new ProtocolConstants();
            }
            if (settingsStore == null) {
                settingsStore = new SettingsStore();
            }
            if (sbPacketBuilder == null) {
                sbPacketBuilder = new SbPacketBuilder();
            }
            this.context = context;
            this.handler = rHandler;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothInterface == null) {
                bluetoothInterface = new BluetoothInterface(this.context, this, interfaceHandler);
            }
            // The scanner is reinitialised with the new context on reopen and is started on every
            // open.
            if (discoveryHelper == null) {
                discoveryHelper = new BluetoothScanner(this.context, handler2);
            } else {
                discoveryHelper.reInit(this.context, handler2);
            }
            discoveryHelper.start();

            // START BARCODE CONTROLLER
            if (!paused) {
                // The barcode controller is opened only when not paused; after pauseSled it is
                // left closed until resumeSled.
                if (barcodeController == null) {
                    barcodeController = new BarcodeController(this.context, this);
                } else {
                    barcodeController.reInit(this.context, this);
                }
                barcodeController.registerReceiver();
                barcodeController.openBarcode(null);
            }

            done = true;
        } else {
            Logger.log(0, true, TAG, "SLED Open Error");
            sledAvailable = false;
            done = false;
        }
        return done;
    }

    /**
     * Sets the availability flag that every request method checks first; it always returns true.
     */
    protected boolean markAvailable() {
        boolean done = false;

        sledAvailable = true;
        done = true;

        return done;
    }

    /**
     * Stops every response thread, the barcode controller, the ack timer and discovery, and clears
     * the paused flag and handler. The Bluetooth interface and the settings objects are kept for
     * the next open.
     */
    protected boolean closeSled() {
        Logger.log(3, false, TAG, "closeSled");

        stopIndySettingResponseThread();
        stopSDResponseThread();
        stopINVResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();

        if (barcodeController != null) {
            barcodeController.closeBarcode();
            barcodeController.unregisterReceiver();
            barcodeController = null;
        }

        if (addressList != null) {
            addressList.clear();
            addressList = null;
        }

        stopAckDummyTimer();

        if (discoveryHelper != null) {
            discoveryHelper.stop();
        }

        sledAvailable = false;
        paused = false;
        handler = null;

        return true;
    }

    @Override
    protected boolean resumeSled(BCResumeListener listener) {

        if (barcodeController == null) {
            barcodeController = new BarcodeController(context, this);

            barcodeController.registerReceiver();
            barcodeController.openBarcode(listener);

            paused = false;
            return true;
        } else {
            paused = false;

            return false;
        }
    }

    @Override
    protected boolean pauseSled() {
        if (barcodeController != null) {
            barcodeController.closeBarcode();
            barcodeController.unregisterReceiver();
            barcodeController = null;

            paused = true;

            return true;
        } else {
            paused = true;

            return false;
        }
    }

    protected boolean isSledAvailable() {
        if (!sledAvailable) {
            Logger.log(3, false, TAG, "Sled is not available");
        }
        return sledAvailable;
    }

    protected void clearHotswap() {
        busy = false;
    }

    /**
     * Reports the busy flag, which only clearHotswap resets in this class.
     */
    protected boolean isHotswap() {
        if (busy) {
            Logger.log(3, false, TAG, "Sled is Hotswap State");
        }
        return busy;
    }

    /**
     * For protocol version 1, data beginning 0x53 0x50 0x04 with 0x05 at index 6 counts as not
     * connected, and anything else counts as connected. Version 2 always counts as connected and
     * other versions never do.
     */
    private boolean checkConnected(byte data[]) {
        Logger.log(3, false, TAG, "isConnected");
        int version = getProtocolVersion();
        switch (version) {
            case 1:

                Logger.log(3, false, TAG, "isConnected::R2000");
                // Indexes 0 to 6 are read without a length check, so the caller has to pass at
                // least 7 bytes.
                if (data[0] == 0x53 && data[1] == 0x50 && data[2] == 0x04) {
                    if (data[6] == 0x05) {
                        return false;
                    }
                }
                break;

            case 2:
                Logger.log(3, false, TAG, "isConnected::Exxx");
                return true;

            default:
                Logger.log(3, false, TAG, "isConnected::Other Error");
                return false;
        }
        return true;
    }

    @Override
    protected void setLastResponse(String value) {
        if (getState() != 0) {
            lastResponse = value;
        }
    }

    @Override
    protected String getLastResponse() {
        return lastResponse;
    }

    // Decodes a packed RTC value (6-bit year offset, 4-bit month, 5-bit day, 5-bit hour,
    // 6-bit minute, 6-bit second) into "yyyyMMddHHmmss"; a single byte payload is returned as a number.
    private String getRtcPayload(byte[] buffer) {
        Logger.log(3, false, TAG, "getRtcPayload");
        if (buffer == null || buffer.length < 5) {
            return null;
        }

        // Bytes 3 and 4 hold a big-endian length; the payload starts at index 7 and is length
        // minus 9 bytes long. A length of 13 gives 4 payload bytes. With module type 2 each of
        // these sits one higher.
        int shift = getModuleType() == 2 ? 1 : 0;
        int length = (((buffer[4 + shift] & 0xFF)) + ((buffer[3 + shift] & 0xFF) * 256)) - shift;
        // Lengths below 10 would leave no payload, and the second test keeps the arraycopy inside
        // the buffer.
        if (length < 10 || length - 9 > buffer.length - 7 - shift) {
            Logger.log(1, false, TAG, "getRtcPayload::invalid length = " + length);
            return null;
        }
        byte[] arr = new byte[length - 9];
        System.arraycopy(buffer, 7 + shift, arr, 0, length - 9);

        String ret;
        if (arr.length > 1) {
            String seperator = " ";
            StringBuilder sbLine = new StringBuilder();
            String rtc = "";

            // Bytes are appended from last to first, each as 8 binary digits with the spaces from
            // %8S turned into zeros. For example, payload {0xAD, 0xE7, 0xCA, 0x60} yields the bit
            // string 01100000110010101110011110101101.
            for (int i = length - 10; i >= 0; i--) {
                String hex = String.format("%02X", arr[i]);
                sbLine.append(String.format("%8S", Integer.toBinaryString(SledUtils.parseBits(hex, 16))));
            }
            String rawRtc = sbLine.toString().replaceAll(seperator, "0");
            // Fewer than 4 payload bytes give under 32 bits, too few for all six fields.
            if (rawRtc.length() < 32) {
                Logger.log(1, false, TAG, "getRtcPayload::invalid RTC size = " + arr.length);
                return null;
            }
            sbLine.delete(0, sbLine.length());
            // The example bits split into 24, 3, 5, 14, 30 and 45, which gives "20240305143045";
            // %2S and the space replacement add the leading zeros.
            sbLine.append(String.format("%4S", Integer.toString(SledUtils.parseBits(rawRtc.substring(0, 6), 2) + 2000)));
            sbLine.append(String.format("%2S", Integer.toString(SledUtils.parseBits(rawRtc.substring(6, 10), 2))));
            sbLine.append(String.format("%2S", Integer.toString(SledUtils.parseBits(rawRtc.substring(10, 15), 2))));
            sbLine.append(String.format("%2S", Integer.toString(SledUtils.parseBits(rawRtc.substring(15, 20), 2))));
            sbLine.append(String.format("%2S", Integer.toString(SledUtils.parseBits(rawRtc.substring(20, 26), 2))));
            sbLine.append(String.format("%2S", Integer.toString(SledUtils.parseBits(rawRtc.substring(26, 32), 2))));
            rtc = sbLine.toString().replaceAll(seperator, "0");

            ret = rtc;
        } else {
            // A single payload byte is returned as its unsigned value, so 0xFF gives "255".
            ret = Long.toString(Long.parseLong(String.format("%02X", arr[0]), 16));
        }

        return ret;
    }

    /**
     * Returns the bytes as uppercase hex, skipping the first two when mode is true. The top five
     * bits of the first byte give the expected total length as ((b >> 3) + 1) * 2; for 0x30 that
     * is 14. A mismatch is only logged and the hex is still returned.
     */
    private String bytesToHex(byte[] buffer, boolean mode) {
        if (buffer == null || buffer.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        try {
            String ceilValue = String.format("%02X", buffer[0] & 0xFF);
            int pcLength = SledUtils.parseBits(ceilValue, 16);
            pcLength = ((pcLength >> 3) + 1) * 2;
            if (pcLength != buffer.length) {
                Logger.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
            }

            // skip the two PC bytes when requested
            int start = 0;
            if (mode) {
                start = 2;
            }

            for (int i = start; i < buffer.length; i++) {
                sb.append(String.format("%02X", buffer[i] & 0xFF));
            }

        } catch (NegativeArraySizeException e) {

        } catch (NumberFormatException npe) {

        }
        return sb.toString();
    }

    // Packs the current date and time into four bytes: 6-bit year offset from 2000, 4-bit month,
    // 5-bit day, 5-bit hour, 6-bit minute and 6-bit second.
    private final byte[] getCurrentTimeBytes() {
        Logger.log(3, false, TAG, "getCurrentTime");
        byte[] timePayload = new byte[4];

        final GregorianCalendar time = new GregorianCalendar();
        String sec = Integer.toBinaryString(time.get(Calendar.SECOND));
        String min = Integer.toBinaryString(time.get(Calendar.MINUTE));
        String hour = Integer.toBinaryString(time.get(Calendar.HOUR_OF_DAY));
        String day = Integer.toBinaryString(time.get(Calendar.DAY_OF_MONTH));
        String mon = Integer.toBinaryString(time.get(Calendar.MONTH) + 1);
        String year = Integer.toBinaryString(time.get(Calendar.YEAR) - 2000);
        Logger.log(3, false, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day
                + " mon = " + mon + " year = " + year);
        String timeString = String.format("%6S", year);
        timeString += String.format("%4S", mon);
        timeString += String.format("%5S", day);
        timeString += String.format("%5S", hour);
        timeString += String.format("%6S", min);
        timeString += String.format("%6S", sec);

        timeString = timeString.replaceAll(" ", "0");
        Logger.log(3, false, TAG, "time string = " + timeString);

        for (int i = 0; i < 4; i++) {
            // Each 8-character slice of the 32-bit string is parsed in base 2 and narrowed to one
            // byte, most significant byte first.
            timePayload[i] = (byte) SledUtils.toByte(
                    (int) (Long.parseLong(timeString.substring(i * 8, i * 8 + 8), 2)));
            Logger.log(3, false, TAG, String.format("%02X", timePayload[i] & 0xFF));
        }
        return timePayload;
    }

    /**
     * Keeps frameTemplate[2] in step with the last mode, 1 for true and 2 for false, so
     * sendStoredMode resends the same flag.
     */
    private void updateModeFlag(boolean mode) {
        if (mode) {
            frameTemplate[2] = 0x01;
        } else {
            frameTemplate[2] = 0x02;
        }
    }

    protected int sendStoredMode() {
        return sendPacket(frameTemplate);
    }

    /**
     * Sends {0, 0x20, flag}, with flag 1 for true and 2 for false, after updating the stored
     * template. Unlike the other send methods it does not check isSledAvailable.
     */
    protected int sendMode(boolean mode) {
        updateModeFlag(mode);

        byte[] command = new byte[3];
        command[0] = 0;
        command[1] = 0x20;
        if (mode) {
            command[2] = 0x01;
        } else {
            command[2] = 0x02;
        }

        return sendPacket(command);
    }

    @Override
    protected int sendDataPrefixed(byte[] data) {
        // Returns -1 when the sled is unavailable and -2 for null or empty data; otherwise it
        // sends the data with a leading 0 byte.
        if (!isSledAvailable()) {
            return -1;
        } else {
            if (data == null || data.length <= 0) {
                return -2;
            } else {
                int dataLength = data.length;
                byte[] command = new byte[1 + dataLength];

                command[0] = 0;

                System.arraycopy(data, 0, command, 1, dataLength);

                // send command
                return sendPacket(command);
            }
        }
    }

    protected int sendCommandByte(byte value) {
        if (!isSledAvailable()) {
            return -1;
        } else {
            byte[] tmp = new byte[] {0, value};
            return sendPacket(tmp);
        }
    }

    /**
     * Same checks and return codes as sendDataPrefixed, but the leading byte is 0x01.
     */
    protected int sendDataWithFlag(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        } else {
            if (data == null || data.length <= 0) {
                return -2;
            } else {
                int dataLength = data.length;
                byte[] command = new byte[1 + dataLength];

                command[0] = 0x01;

                System.arraycopy(data, 0, command, 1, dataLength);
                // send command
                return sendPacket(command);
            }
        }
    }

    /**
     * The packet comes from sbPacketBuilder. Protocol version 1 sends it with sendPacket and
     * version 2 with sendFrame; any other version returns -1 without sending.
     */
    protected int sendSbCommand(byte nCmd) {
        if (!isSledAvailable()) {
            return -1;
        } else {
            byte[] pBuf = sbPacketBuilder.buildPacket(nCmd);

            if (getProtocolVersion() == 1) {
                return sendPacket(pBuf);
            } else if (getProtocolVersion() == 2) {
                return sendFrame(pBuf);
            } else {
                Logger.log(3, true, TAG, "ERROR OTHER MODEL 1");
                return -1;
            }
        }
    }

    /**
     * Same routing by protocol version as sendSbCommand, with the data built into the packet
     * first.
     */
    protected int sendSbCommandWithData(byte nCmd, byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        } else {
            byte[] pBuf = sbPacketBuilder.buildPacketWithData(nCmd, data);

            if (getProtocolVersion() == 1) {
                return sendPacket(pBuf);
            } else if (getProtocolVersion() == 2) {
                return sendFrame(pBuf);
            } else {
                Logger.log(3, true, TAG, "ERROR OTHER MODEL 2");
                return -1;
            }

        }
    }
}
