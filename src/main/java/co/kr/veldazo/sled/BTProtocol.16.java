/*
 * Turns messages from the Bluetooth layer into reader callbacks, completed operations and
 * reconnect attempts, and holds the barcode and reply-checking helpers of the sled protocol class.
 * dispatchMessage switches on the message code. Raw replies go to handleResponse2, and completion
 * messages call finishOperation only when getState matches the operation they end. Link events are
 * logged and then passed on through sendHandlerMessage or notifyCallback. The barcode methods
 * share one BarcodeController that is created on first use, and they return error code -35 when
 * none exists. isValidCommand and getStateName key on the same integer state codes, and the second
 * supplies readable names for the first's log line.
 */
package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Bundle;
import android.os.Message;

/**
 * The methods used here but not declared in this class, such as notifyCallback, setState,
 * finishOperation, getProtocolVersion and the barcode fields, come from SledBase or its ancestors.
 */
class BTProtocol extends SledBase {
    /**
     * Log tag passed to every Logger.log call in this class.
     */
    private static final String TAG = "BTProtocol";
    /**
     * Used only by the pairing branch of dispatchMessage, which calls getRemoteDevice to turn a
     * bonded address into a BluetoothDevice for a BLE connect.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    /**
     * Link object that dispatchMessage queries with getConnectState and stops when the adapter
     * turns off or the connected device drops; connect state 0 is treated as not connected
     * throughout.
     */
    private BluetoothInterface bluetoothInterface;

    /**
     * Monitor for the synchronized block in checkBarcodeAlive; no other code in this class locks
     * on it.
     */
    private final Object stateLock = new Object();
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);
    /**
     * commandArg1, commandArg2, commandArg3 and lastCommand are passed unchanged to resendCommand
     * when message 32 arrives, so they must already hold the arguments of the command to repeat by
     * then.
     */
    int commandArg2;
    String lastCommand;
    int commandArg1;
    int commandArg3;
    boolean stateFlag = false;
    int stateCount = 0;
    protected int mode = 0;
    ITriggerAction triggerAction = null;

    // Handles messages posted by the Bluetooth handlers.
    public void dispatchMessage(Message msg) {
        // Cases 7, 8, 17, 18, 19 and any unlisted code fall into the default branch and are
        // ignored. Most other cases only translate the message into a notifyCallback or
        // sendHandlerMessage call with a fixed code.
        switch (msg.what) {
            case 1:
                // msg.obj must be a byte array here, or the cast throws ClassCastException before
                // handleResponse2 runs.
                handleResponse2((byte[]) msg.obj);
                return;
            case 2:
                // Inventory is stopped with the routine that matches the protocol version. For a
                // version other than 1 or 2, nothing is stopped, but the callback below is still
                // sent.
                if (getProtocolVersion() == 1) {
                    stopInventory();
                } else if (getProtocolVersion() == 2) {
                    stopInventory2();
                }
                // msg.arg1 is mapped to a result code: 2 gives -12, 9 gives -16, and any other
                // value gives -32. For example, arg1 = 5 reports -32.
                notifyCallback(1, 46, msg.arg1 == 2 ? -12 : msg.arg1 == 9 ? -16 : -32, null);
                return;
            case 3:
                notifyCallback(0, 24, msg.arg1, null);
                return;
            case 4:
                notifyCallback(1, 49, msg.arg1, null);
                return;
            case 5:
                // Cases 5, 6 and 22 to 27 share one pattern: each ends its operation only if the
                // reader is still in the matching state (here 2, named RS_INVENTORY). A late
                // message for an operation already left is dropped without a callback.
                if (getState() == 2) {
                    finishOperation(61440, 15);
                    return;
                }
                return;
            case 6:
                if (getState() == 4) {
                    finishOperation(61440, 16);
                    return;
                }
                return;
            case 7:
            case 8:
            case 17:
            case 18:
            case 19:
            default:
                return;
            case 9:
                // The new state is 0 (RS_NONE), and the previous state is passed as the second
                // argument. The reader is marked inactive before listeners are told, so a callback
                // that checks activity sees false.
                setState(0, getState());
                setActive(false);
                notifyCallback(1, 51, 0, null);
                return;
            case 10:
                sendHandlerMessage(3, 52, 0, msg.obj);
                return;
            case 11:
                Logger.log(2, true, TAG, "BOND_STATE_CHANGED");
                sendHandlerMessage(3, 53, 0, msg.obj);
                // The connect state is logged after the bond change has been forwarded, to record
                // the link state at that moment.
                Logger.log(2, false, TAG, "getState = " + this.bluetoothInterface.getConnectState());
                return;
            case 12:
                Logger.log(2, true, TAG, "PAIRING_REQUEST");
                notifyCallback(3, 54, 0, null);
                return;
            case 13:
                Logger.log(2, true, TAG, "DISCOVERY_STARTED");
                notifyCallback(3, 55, 0, null);
                return;
            case 14:
                Logger.log(2, true, TAG, "DISCOVERY_FINISHED");
                notifyCallback(3, 56, 0, null);
                return;
            case 15:
                Logger.log(2, true, TAG, "STATE_CHANGED");
                // msg.obj must be a Bundle carrying new_state. When it is 10 and the link is not
                // in connect state 0, the link is stopped first, so listeners of the forwarded
                // event see it already torn down.
                if (((Bundle) msg.obj).getInt("new_state") == 10 && this.bluetoothInterface.getConnectState() != 0) {
                    this.bluetoothInterface.stop();
                }
                sendHandlerMessage(3, 57, 0, msg.obj);
                return;
            case 16:
                Logger.log(2, true, TAG, "CONNECTION_STATE_CHANGED");
                sendHandlerMessage(3, 59, 0, msg.obj);
                return;
            case 20:
                notifyCallback(2, 81, 0, null);
                return;
            case 21:
                notifyCallback(2, 82, 0, null);
                return;
            case 22:
                if (getState() == 8) {
                    finishOperation(61440, 17);
                    return;
                }
                return;
            case 23:
                if (getState() == 16) {
                    finishOperation(61440, 18);
                    return;
                }
                return;
            case 24:
                if (getState() == 32) {
                    finishOperation(61440, 19);
                    return;
                }
                return;
            case 25:
                if (getState() == 64) {
                    finishOperation(61440, 31);
                    return;
                }
                return;
            case 26:
                if (getState() == 256) {
                    finishOperation(61440, 46);
                    return;
                }
                return;
            case 27:
                if (getState() == 128) {
                    finishOperation(61440, 30);
                    return;
                }
                return;
            case 28:
                Logger.log(2, true, TAG, "ACL_CONNECTED");
                // Name and address are read only for the log line; the whole bundle is forwarded
                // unchanged as msg.obj.
                Bundle bundle_connected = (Bundle) msg.obj;
                String Name = bundle_connected.getString("name");
                String Addr = bundle_connected.getString("addr");
                Logger.log(2, true, TAG, "ACL_CONNECTED::Name=" + Name + ", addr=" + Addr);
                sendHandlerMessage(3, 63, 0, msg.obj);
                return;
            case 29:
                Logger.log(2, true, TAG, "ACL_DISCONNECT_REQUESTED");
                sendHandlerMessage(3, 64, 0, msg.obj);
                return;
            case 30:
                Logger.log(2, true, TAG, "ACL_DISCONNECTED");
                Bundle bundle_disconnected = (Bundle) msg.obj;
                String disconnect_name = bundle_disconnected.getString("name");
                String disconnect_addr = bundle_disconnected.getString("addr");
                // The address stored in readerConfig decides whether this disconnect concerns the
                // current reader.
                String connected_addr = this.readerConfig.getConnectedAddress();
                Logger.log(2, true, TAG, "ACL_DISCONNECTED::disconnect Name=" + disconnect_name + ", addr=" + disconnect_addr + ", connected addr=" + connected_addr);
                // With a known connected address, only a disconnect of that same address stops the
                // link and is forwarded. equals(null) is false, so a bundle without an address is
                // ignored here. For example, with a connected address A, a disconnect of B does
                // nothing.
                if (connected_addr != null) {
                    if (connected_addr.equals(disconnect_addr)) {
                        if (this.bluetoothInterface.getConnectState() != 0) {
                            this.bluetoothInterface.stop();
                        }
                        sendHandlerMessage(3, 65, 0, msg.obj);
                        return;
                    }
                    return;
                } else if (disconnect_addr != null) {
                    if (this.bluetoothInterface.getConnectState() != 0) {
                        this.bluetoothInterface.stop();
                    }
                    sendHandlerMessage(3, 65, 0, msg.obj);
                    return;
                } else {
                    return;
                }
            case 31:
                notifyCallback(1, 67, msg.arg1, null);
                return;
            case 32:
                // Repeats the last command with the saved arguments; nothing here clears them, so
                // a second message 32 sends the same command again.
                resendCommand(this.commandArg1, this.commandArg2, this.commandArg3, this.lastCommand);
                return;
            case 33:
                notifyCallback(0, 54, msg.arg1, null);
                return;
            case 34:
                // Same stop-by-protocol-version step as case 2, followed by the fixed result -50
                // under callback code 43, as the log line notes for a critical battery
                // temperature.
                if (getProtocolVersion() == 1) {
                    stopInventory();
                } else if (getProtocolVersion() == 2) {
                    stopInventory2();
                }
                Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#2 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                notifyCallback(1, 43, -50, null);
                return;
            case 35:
                Logger.log(2, true, TAG, "MSG_PAIRING_WITH_UNKNOWN_DEVICE");
                Bundle bundle_paring = (Bundle) msg.obj;
                String bond_name = bundle_paring.getString("name");
                String bond_addr = bundle_paring.getString("addr");
                Logger.log(4, false, TAG, "MSG_PAIRING_DONE::Name=" + bond_name + ", addr=" + bond_addr);
                // arg1 carries the bond result; with the connect state and the stored BT type, it
                // decides which connect path is taken.
                int btBondResult = msg.arg1;
                int connectStateResult = this.bluetoothInterface.getConnectState();
                int btDeviceType_Result = getBtType();
                Logger.log(3, true, TAG, "bt ConnectState = " + connectStateResult + " ,bt DeviceType = " + btDeviceType_Result + " ,bondResult = " + btBondResult);
                // A reconnect is attempted only when the link is in connect state 0; otherwise the
                // pairing result is only logged.
                if (connectStateResult == 0) {
                    // A bond result of 0, or BT type 1 whatever the bond result, goes through
                    // connectDevice. Only when that fails does result -1 lead to a BLE connect.
                    // Any other result, for example -2 with BT type 2, does nothing.
                    if (btBondResult == 0 || btDeviceType_Result == 1) {
                        Logger.log(1, false, TAG, "bond SUCCESS -> connectBT");
                        connectDevice(bond_addr);
                        return;
                    } else if (btBondResult == -1) {
                        Logger.log(1, false, TAG, "bond NONE -> connectBLE");
                        // getRemoteDevice throws IllegalArgumentException for a malformed address,
                        // which would escape dispatchMessage.
                        BluetoothDevice BLEdevice = this.bluetoothAdapter.getRemoteDevice(bond_addr);
                        this.bluetoothInterface.connect(BLEdevice, false);
                        // BT type 2 is recorded after connect is called, so a later pairing
                        // message no longer takes the type 1 shortcut above.
                        setBtType(2);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 36:
                notifyCallback(0, 58, msg.arg1, null);
                return;
        }
    }

    /**
     * Creates the barcode controller on first use: construct, initialize, then resume with no
     * listener, and mark it not suspended. It returns true only when the controller was created by
     * this call; an existing controller gives false. Callers below ignore the result and check the
     * field again afterwards.
     */
    protected boolean checkBarcodeAlive() {
        boolean val = false;
        if (this.barcodeController == null) {
            Logger.log(3, true, TAG, "checkBCBarcodeAlive");
            this.barcodeController = new BarcodeController(this.context, this);
            this.barcodeController.initialize();
            this.barcodeController.resume((BCResumeListener) null);
            this.barcodeSuspended = false;
            return true;
        }
        Logger.log(3, true, TAG, "checkBCBarcodeAlive #1");
        synchronized (this.stateLock) {
            return val;
        }
    }

    /**
     * Unlike the other barcode methods, this one does not call checkBarcodeAlive, so it returns
     * false until some other barcode call has created the controller.
     */
    protected boolean barcodePressed() {
        Logger.log(3, false, TAG, "barcodePressed");
        if (this.barcodeController != null) {
            this.barcodeController.pressTrigger();
            return true;
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return false;
    }

    /**
     * cancel is passed straight to releaseTrigger. checkBarcodeAlive runs first, so after a first
     * release the controller exists and true is returned.
     */
    protected boolean barcodeReleased(boolean cancel) {
        Logger.log(3, false, TAG, "barcodeReleased");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            this.barcodeController.releaseTrigger(cancel);
            return true;
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return false;
    }

    /**
     * -35 is the shared error code for "no barcode controller"; otherwise the controller's own
     * integer result is returned.
     */
    protected int barcodeGetParamInt(int type, String key) {
        Logger.log(3, false, TAG, "barcodeGetParamInt");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getParamInt(type, key);
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return -35;
    }

    protected int barcodeSetParamStr(int type, String key, String val) {
        Logger.log(3, false, TAG, "barcodeSetParamStr");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.setParamStr(type, key, val);
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return -35;
    }

    /**
     * The string getters report the same error as the text "-35" from Integer.toString, so callers
     * must compare text rather than numbers to detect it.
     */
    protected String barcodeGetParamStr(int type, String key) {
        Logger.log(3, false, TAG, "barcodeGetParamStr");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getParamStr(type, key);
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return Integer.toString(-35);
    }

    /**
     * Same create-then-delegate pattern as the other setters; a missing controller returns -35
     * instead of throwing.
     */
    protected int barcodeSetParameter(int type, String value) {
        Logger.log(3, false, TAG, "barcodeSetParameter");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.setParameter(type, value);
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return -35;
    }

    protected String barcodeGetParameter(int type) {
        Logger.log(3, false, TAG, "barcodeGetParameter");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getParameter(type);
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return Integer.toString(-35);
    }

    /**
     * The count or status comes straight from the controller; only the -35 fallback is set here.
     */
    protected int barcodeGetSupportedDevicesInfo() {
        Logger.log(3, false, TAG, "barcodeGetSupportedDevicesInfo");
        checkBarcodeAlive();
        if (this.barcodeController != null) {
            return this.barcodeController.getSupportedDevicesInfo();
        }
        Logger.log(2, true, TAG, "Barcode is not active state");
        return -35;
    }

    // Checks that a received sled command code matches the command expected in the current state.
    private boolean isValidCommand(int state, byte cmd) {
        boolean valid = true;
        // Masking a byte with 255 and casting back to byte gives the same value, so ccmd always
        // equals cmd. The cases that compare cmd directly behave the same as the rest. Command
        // bytes above 127 appear as negatives; for example, -128 is 0x80.
        byte ccmd = (byte) (cmd & 255);
        // Sled states are 65536 plus a multiple of 16. For example, 65552 (RS_SD_CONNECT in
        // getStateName) accepts only the reply byte 112, and any other byte makes this return
        // false.
        switch (state) {
            case 65552:
                valid = ccmd == 112;
                break;
            case 65568:
                valid = ccmd == 113;
                break;
            case 65584:
                valid = ccmd == 8;
                break;
            case 65616:
                valid = ccmd == 0;
                break;
            case 65632:
                valid = ccmd == 1;
                break;
            case 65648:
                valid = ccmd == 2;
                break;
            case 65664:
                valid = ccmd == 3;
                break;
            case 65680:
                valid = ccmd == 7;
                break;
            case 65792:
                valid = ccmd == -128;
                break;
            case 65808:
                valid = ccmd == -124;
                break;
            case 65824:
                valid = ccmd == -123;
                break;
            case 65840:
                valid = ccmd == -122;
                break;
            case 65856:
                valid = ccmd == 16;
                break;
            case 65872:
                valid = ccmd == -112;
                break;
            case 65888:
                valid = cmd == -119;
                break;
            case 65904:
                valid = cmd == 19;
                break;
            case 65920:
                valid = ccmd == 17;
                break;
            case 65936:
                valid = ccmd == 18;
                break;
            case 66048:
                valid = ccmd == -111;
                break;
            case 66064:
                valid = ccmd == 20;
                break;
            case 66080:
                valid = ccmd == 9;
                break;
            case 66112:
                valid = ccmd == -15;
                break;
            case 66128:
                valid = ccmd == -14;
                break;
            case 66144:
                valid = ccmd == -13;
                break;
            case 66160:
                valid = ccmd == -31;
                break;
            case 66176:
                valid = ccmd == -30;
                break;
            case 66192:
                valid = ccmd == -29;
                break;
            case 66304:
                valid = ccmd == -28;
                break;
            case 66320:
                valid = ccmd == -27;
                break;
            case 66336:
                valid = ccmd == -109;
                break;
            case 66352:
                valid = ccmd == -108;
                break;
            case 66368:
                valid = ccmd == 21;
                break;
            case 66384:
                valid = ccmd == 22;
                break;
            case 66400:
                valid = ccmd == 23;
                break;
            case 66416:
                valid = ccmd == 6;
                break;
            case 66432:
                valid = ccmd == -125;
                break;
            case 66448:
                valid = ccmd == -96;
                break;
            case 66560:
                valid = ccmd == 24;
                break;
            case 66576:
                valid = cmd == -106;
                break;
            case 66592:
                valid = cmd == 28;
                break;
            // These three states accept any command byte, so a reply received in them is never
            // rejected here.
            case 66608:
            case 66624:
            case 2097152:
                valid = true;
                break;
            case 66640:
                valid = ccmd == -77;
                break;
            case 66656:
                valid = ccmd == -76;
                break;
            case 66672:
                valid = ccmd == -75;
                break;
            case 66688:
                valid = ccmd == -74;
                break;
            case 66704:
                valid = ccmd == -73;
                break;
            case 66816:
                valid = ccmd == -72;
                break;
            case 66832:
                valid = ccmd == -71;
                break;
            case 66848:
                valid = ccmd == -70;
                break;
            case 66864:
                valid = ccmd == -69;
                break;
            case 66880:
                valid = ccmd == -68;
                break;
            case 66896:
                valid = ccmd == -67;
                break;
            case 66912:
                valid = ccmd == -66;
                break;
            case 66928:
                valid = ccmd == -65;
                break;
            case 66944:
                valid = ccmd == 25;
                break;
            case 67088:
                valid = ccmd == 64;
                break;
            case 67104:
                valid = ccmd == 65;
                break;
            case 67120:
                valid = ccmd == 66;
                break;
            case 67136:
                valid = ccmd == 67;
                break;
            case 67152:
                valid = ccmd == 68;
                break;
            case 67168:
                valid = ccmd == 69;
                break;
            case 67184:
                valid = ccmd == 70;
                break;
            case 67200:
                valid = ccmd == 71;
                break;
            case 67216:
                valid = ccmd == 72;
                break;
            case 67328:
                valid = ccmd == 75;
                break;
            case 67344:
                valid = cmd == -117;
                break;
            case 67360:
                valid = cmd == 31;
                break;
            case 67376:
                valid = ccmd == -46;
                break;
            case 67392:
                valid = ccmd == -47;
                break;
            case 67408:
                valid = ccmd == -45;
                break;
            case 67424:
                valid = ccmd == -44;
                break;
            // Any state without a case rejects every reply. This includes the base operations such
            // as 2 (RS_INVENTORY) and the named state 66096 (RS_SD_UPDATE_SD_FIRMWARE), which have
            // no entry above.
            default:
                valid = false;
                break;
        }
        // A log line is written only on rejection. ccmd is widened to int, so the log shows the
        // signed value, for example -124 rather than 132.
        if (!valid) {
            Logger.log(3, false, TAG, "invalidCommand result = " + valid + " state = " + getStateName(state) + " ccmd = " + ((int) ccmd));
        }
        return valid;
    }

    // Returns the readable name of a reader state for logging.
    private String getStateName(int state) {
        // Values 0 to 32768 are single bits for the base operations, and 65536 upward are sled
        // states. The six set-command states 66624 to 66704 share one name, so logs cannot tell
        // them apart.
        String value;
        switch (state) {
            case 0:
                value = "RS_NONE";
                break;
            case 2:
                value = "RS_INVENTORY";
                break;
            case 4:
                value = "RS_READ";
                break;
            case 8:
                value = "RS_WRITE";
                break;
            case 16:
                value = "RS_LOCK";
                break;
            case 32:
                value = "RS_KILL";
                break;
            case 64:
                value = "RS_BLOCKWRITE";
                break;
            case 128:
                value = "RS_BLOCKERASE";
                break;
            case 256:
                value = "RS_BLCOKPERMALOCK";
                break;
            case 512:
                value = "RS_READ_REGISTER";
                break;
            case 1024:
                value = "RS_WRITE_REGISTER";
                break;
            case 2048:
                value = "RS_READ_OEMDATA";
                break;
            case 4096:
                value = "RS_WRITE_OEMDATA";
                break;
            case 8192:
                value = "RS_UPDATE_FW_BEGIN";
                break;
            case 16384:
                value = "RS_UPDATE_FW";
                break;
            case 32768:
                value = "RS_UPDATE_FW_END";
                break;
            case 65536:
                value = "RS_SD_TRIGGER_PRESSED";
                break;
            case 65552:
                value = "RS_SD_CONNECT";
                break;
            case 65568:
                value = "RS_SD_DISCONNECT";
                break;
            case 65584:
                value = "RS_SD_CONNECT_STATE";
                break;
            case 65616:
                value = "RS_SD_GET_VERSION";
                break;
            case 65632:
                value = "RS_SD_GET_BATTERY_STATUS";
                break;
            case 65648:
                value = "RS_SD_GET_BATCH_TOTAL_COUNT";
                break;
            case 65664:
                value = "RS_SD_GET_BATCH_RECORD";
                break;
            case 65680:
                value = "RS_SD_GET_TRIGGER_MODE";
                break;
            case 65792:
                value = "RS_SD_SET_RTC_TIME";
                break;
            case 65808:
                value = "RS_SD_REMOVE_ALL_BATCH";
                break;
            case 65824:
                value = "RS_SD_SET_BUZZER_LEVEL";
                break;
            case 65840:
                value = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
                break;
            case 65856:
                value = "RS_SD_GET_RTC_TIME";
                break;
            case 65872:
                value = "RS_SD_SET_TRIGGER_MODE";
                break;
            case 65888:
                value = "RS_SD_SET_BUZZER_MUTE";
                break;
            case 65904:
                value = "RS_SD_GET_BUZZER_MUTE";
                break;
            case 65920:
                value = "RS_SD_GET_BUZZER_LEVEL";
                break;
            case 65936:
                value = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
                break;
            case 66048:
                value = "RS_SD_RFID_REBOOT";
                break;
            case 66064:
                value = "RS_SD_GET_CHARGE_STATE";
                break;
            case 66080:
                value = "RS_SD_GET_SERIAL_NUMBER";
                break;
            case 66096:
                value = "RS_SD_UPDATE_SD_FIRMWARE";
                break;
            case 66112:
                value = "RS_SD_UPDATE_FW_BEGIN";
                break;
            case 66128:
                value = "RS_SD_UPDATE_FW";
                break;
            case 66144:
                value = "RS_SD_UPDATE_FW_END";
                break;
            case 66160:
                value = "RS_SD_TEST_LED_COMM";
                break;
            case 66176:
                value = "RS_SD_TEST_LED_BATT";
                break;
            case 66192:
                value = "RS_SD_TEST_LED_MODE";
                break;
            case 66304:
                value = "RS_SD_TEST_LED_POWER";
                break;
            case 66320:
                value = "RS_SD_TEST_LED_STATUS";
                break;
            case 66336:
                value = "RS_SD_SET_MODE_KEY_ENABLE";
                break;
            case 66352:
                value = "RS_SD_SET_TRIGGER_KEY_ENABLE";
                break;
            case 66368:
                value = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
                break;
            case 66384:
                value = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
                break;
            case 66400:
                value = "RS_SD_GET_BT_VERSION";
                break;
            case 66416:
                value = "RS_SD_GET_BT_NAME";
                break;
            case 66432:
                value = "RS_SD_SET_BT_NAME";
                break;
            case 66448:
                value = "RS_SD_SLED_RESET_DEFAULT";
                break;
            case 66560:
                value = "RS_SD_GET_BOOTLOADER_VERSION";
                break;
            case 66576:
                value = "RS_SD_SET_TAG_BUZZER_ENABLE";
                break;
            case 66592:
                value = "RS_SD_GET_TAG_BUZZER_STATE";
                break;
            case 66608:
                value = "RS_SB_REQ_COMMAND";
                break;
            case 66624:
            case 66640:
            case 66656:
            case 66672:
            case 66688:
            case 66704:
                value = "RS_SB_SET_COMMAND";
                break;
            case 66816:
                value = "RS_SB_SET_PREFIX";
                break;
            case 66832:
                value = "RS_SB_GET_PREFIX";
                break;
            case 66848:
                value = "RS_SB_SET_SUFFIX";
                break;
            case 66864:
                value = "RS_SB_GET_SUFFIX";
                break;
            case 66880:
                value = "RS_SB_SET_PREAMBLE";
                break;
            case 66896:
                value = "RS_SB_GET_PREAMBLE";
                break;
            case 66912:
                value = "RS_SB_SET_POSTAMBLE";
                break;
            case 66928:
                value = "RS_SB_GET_POSTAMBLE";
                break;
            case 66944:
                value = "RS_SD_GET_SLED_BOARD_TYPE";
                break;
            case 67088:
                value = "RS_SD_GET_SMART_BATT_STATUS";
                break;
            case 67104:
                value = "RS_SD_GET_SMART_BATT_VOLTAGE";
                break;
            case 67120:
                value = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
                break;
            case 67136:
                value = "RS_SD_GET_SMART_BATT_LEVEL";
                break;
            case 67152:
                value = "RS_SD_GET_SMART_BATT_LIFE_TIME";
                break;
            case 67168:
                value = "RS_SD_GET_SMART_BATT_HEALTH";
                break;
            case 67184:
                value = "RS_SD_GET_SMART_BATT_TEMPERATURE";
                break;
            case 67200:
                value = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
                break;
            case 67216:
                value = "RS_SD_GET_SMART_BATT_CAPACITY";
                break;
            case 67328:
                value = "RS_SD_GET_SMART_BATT_SERIAL";
                break;
            case 67344:
                value = "RS_SD_SET_LED_ENABLE";
                break;
            case 67360:
                value = "RS_SD_GET_LED_ENABLE_STATE";
                break;
            // 131072, 262144, 524288 and the larger values below are single bits apart from
            // 13238271 (RS_ALL), which is matched only as that exact number.
            case 131072:
                value = "RS_SD_TRIGGER_RELEASED";
                break;
            case 262144:
                value = "RS_SD_TRIGGER_LOW_BAT";
                break;
            case 524288:
                value = "RS_STOP";
                break;
            case 1048576:
                value = "RS_SD_COMMAND";
                break;
            case 2097152:
                value = "RS_CARRIER_ON";
                break;
            case 4194304:
                value = "RS_ND_AUTHENTICATE_TAM1";
                break;
            case 8388608:
                value = "RS_ND_AUTHENTICATE_TAM2";
                break;
            case 13238271:
                value = "RS_ALL";
                break;
            case 1073741824:
                value = "RS_EXIT";
                break;
            default:
                // Unknown states keep their number in the text. For example, 67376, which
                // isValidCommand accepts, is logged as RS_SD_UNKNOWN = 67376.
                value = "RS_SD_UNKNOWN = " + state;
                break;
        }
        return value;
    }
}
