package co.kr.veldazo.sled;
import android.os.Message;

/**
 * Serial protocol for the sled: it creates the barcode controller on demand, checks each received
 * command byte against the reply expected in the current state, and handles the messages posted to
 * its SerialHandler.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG;
    protected final SerProtocol.SerialHandler serialHandler = new SerProtocol.SerialHandler(this);
    int state = 0;
    int maxRetries = 2;
    private final Object lock = new Object();
    int errorCount = 0;
    int cmdIndex;
    int channelCount;
    int errorCode;
    String customPassword;
    private String deviceName;
    private BarcodeResponseThread barcodeResponseThread;

    /**
     * Synchronized so a concurrent start and stop cannot both work on the field; calling it again
     * when no thread runs only clears the already null field.
     */
    private synchronized void stopBarcodeThread() {
        Logger.log(3, 1 != 0, TAG, "stopBCResponseThread");
        if (this.barcodeResponseThread != null) {
            this.barcodeResponseThread.cancel();
        }

        this.barcodeResponseThread = null;
    }

    /**
     * Returns true only when this call created and opened the controller; with a controller
     * already present it asks the barcode module for its status and returns false.
     */
    protected boolean checkBarcodeStatus() {
        if (barcodeController == null) {
            Logger.log(3, 1 != 0, TAG, "checkBCBarcodeStatus");
            this.barcodeController = new BarcodeController(this.context, this);
            this.barcodeController.registerReceiver();
            this.barcodeController.openBarcode((BCResumeListener) null);
            this.barcodeNeedsInit = false;
            return true;
        } else {
            Logger.log(3, 1 != 0, TAG, "checkBCBarcodeStatus #1" + " => BARCODE " + (this.getBCState() == 1 ? "OPEN_STATUS" : "CLOSE_STATUS"));
            // The status is set to 3 before the status request goes out and the response thread
            // starts, and all three steps happen under lock as one unit.
            synchronized(this.lock) {
                this.setBarcodeStatus(3);
                this.barcodeController.sendBarcodeGetStatus();
                // The thread is started with 200 as its argument after every status request.
                this.startBarcodeResponseThread(200L);
                return false;
            }
        }
    }

    /**
     * Creates, registers and opens the controller when none exists and returns true; otherwise it
     * changes nothing and returns false. Both branches clear nothing else, and barcodeNeedsInit is
     * set to false only on creation.
     */
    protected boolean ensureBarcodeAlive() {
        if (barcodeController == null) {
            Logger.log(3, 1 != 0, TAG, "checkBCBarcodeAlive");
            this.barcodeController = new BarcodeController(this.context, this);
            this.barcodeController.registerReceiver();
            this.barcodeController.openBarcode((BCResumeListener) null);
            this.barcodeNeedsInit = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other barcode entry points, a press does not create the controller; with none
     * present it only logs and returns false.
     */
    protected boolean onBarcodePressed()  {
		Logger.log(3, false, TAG, "barcodePressed");
		if (this.barcodeController != null) {
			this.barcodeController.triggerPress();
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}

		return true;
	}

    protected boolean onBarcodeReleased(boolean isPowerKey) {
        Logger.log(3, 0 != 0, TAG, "barcodeReleased");
        // A release creates the controller if needed, so a release can arrive after a press that
        // was refused.
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            this.barcodeController.triggerRelease(isPowerKey);
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return false;
        }

        return true;
    }

    protected int getBarcodeParamInt(int nType, String cmdBuff) {
        Logger.log(3, 0 != 0, TAG, "barcodeGetParamInt");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            int result = this.barcodeController.getBarcodeParam(nType, cmdBuff);
            return result;
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            // -35 is the error code all barcode getters and setters here return when no controller
            // is present.
            return -35;
        }
    }

    protected int setBarcodeParamStr(int nType, String cmdBuff1, String cmdBuff2) {
        Logger.log(3, 0 != 0, TAG, "barcodeSetParamStr");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            int result = this.barcodeController.setBarcodeParamStr(nType, cmdBuff1, cmdBuff2);
            return result;
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String getBarcodeParamStr(int nType, String cmd) {
        Logger.log(3, 0 != 0, TAG, "barcodeGetParamStr");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            String result = this.barcodeController.getBarcodeParamStr(nType, cmd);
            return result;
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            // String getters return the same -35 code as text, so callers must compare or parse
            // the string to detect it.
            return Integer.toString(-35);
        }
    }

    protected int setBarcodeParameter(int nType, String cmd) {
        Logger.log(3, 0 != 0, TAG, "barcodeSetParameter");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            int result = this.barcodeController.setBarcodeParameter(nType, cmd);
            return result;
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String getBarcodeParameter(int type) {
        Logger.log(3, 0 != 0, TAG, "barcodeGetParameter");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            String result = this.barcodeController.getBarcodeParameter(type);
            return result;
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return Integer.toString(-35);
        }
    }

    /**
     * The result is whatever hasCameraModule reports, or -35 without a controller.
     */
    protected int getSupportedDevicesInfo() {
        Logger.log(3, 0 != 0, TAG, "barcodeGetSupportedDevicesInfo");
        this.ensureBarcodeAlive();
        if (this.barcodeController != null) {
            int result = this.barcodeController.hasCameraModule();
            return result;
        } else {
            Logger.log(2, 1 != 0, TAG, "Barcode is not active state");
            return -35;
        }
    }

    // Checks that the received command byte is the reply expected in the given state.
    private boolean isValidCommand(int state, byte ccmd) {
        // Masking with 255 and casting back to byte leaves the value unchanged, so rcmd always
        // equals ccmd and reply codes of 128 or more must be written as negative numbers such as
        // -128.
        byte rcmd = (byte)(ccmd & 255);
        boolean result;
        switch(state) {
            case 65552:
                result = rcmd == 112;
                break;
            case 65568:
                result = rcmd == 113;
                break;
            case 65584:
                result = rcmd == 8;
                break;
            case 65616:
                result = rcmd == 0;
                break;
            case 65632:
                result = rcmd == 1;
                break;
            case 65648:
                result = rcmd == 2;
                break;
            case 65664:
                result = rcmd == 3;
                break;
            case 65680:
                result = rcmd == 7;
                break;
            case 65792:
                result = rcmd == -128;
                break;
            case 65808:
                result = rcmd == -124;
                break;
            case 65824:
                result = rcmd == -123;
                break;
            case 65840:
                result = rcmd == -122;
                break;
            case 65856:
                result = rcmd == 16;
                break;
            case 65872:
                result = rcmd == -112;
                break;
            case 65888:
                result = rcmd == -119;
                break;
            case 65904:
                result = rcmd == 19;
                break;
            case 65920:
                result = rcmd == 17;
                break;
            case 65936:
                result = rcmd == 18;
                break;
            case 66048:
                result = rcmd == -111;
                break;
            case 66064:
                result = rcmd == 20;
                break;
            case 66080:
                result = rcmd == 9;
                break;
            case 66112:
                result = rcmd == -15;
                break;
            case 66128:
                result = rcmd == -14;
                break;
            case 66144:
                result = rcmd == -13;
                break;
            case 66160:
                result = rcmd == -31;
                break;
            case 66176:
                result = rcmd == -30;
                break;
            case 66192:
                result = rcmd == -29;
                break;
            case 66304:
                result = rcmd == -28;
                break;
            case 66320:
                result = rcmd == -27;
                break;
            case 66336:
                result = rcmd == -109;
                break;
            case 66352:
                result = rcmd == -108;
                break;
            case 66368:
                result = rcmd == 21;
                break;
            case 66384:
                result = rcmd == 22;
                break;
            case 66400:
                result = rcmd == 23;
                break;
            case 66416:
                result = rcmd == 6;
                break;
            case 66432:
                result = rcmd == -125;
                break;
            case 66448:
                result = rcmd == -96;
                break;
            case 66560:
                result = rcmd == 24;
                break;
            case 66576:
                // Comparing ccmd here instead of rcmd gives the same result, because the two
                // values are always equal.
                result = ccmd == -106;
                break;
            case 66592:
                result = ccmd == 28;
                break;
            // These three states accept any reply byte, so no reply in them is ever logged as
            // invalid.
            case 66608:
            case 66624:
            case 2097152:
                result = true;
                break;
            case 66640:
                result = rcmd == -77;
                break;
            case 66656:
                result = rcmd == -76;
                break;
            case 66672:
                result = rcmd == -75;
                break;
            case 66688:
                result = rcmd == -74;
                break;
            case 66704:
                result = rcmd == -73;
                break;
            case 66816:
                result = rcmd == -72;
                break;
            case 66832:
                result = rcmd == -71;
                break;
            case 66848:
                result = rcmd == -70;
                break;
            case 66864:
                result = rcmd == -69;
                break;
            case 66880:
                result = rcmd == -68;
                break;
            case 66896:
                result = rcmd == -67;
                break;
            case 66912:
                result = rcmd == -66;
                break;
            case 66928:
                result = rcmd == -65;
                break;
            case 66944:
                result = rcmd == 25;
                break;
            case 67088:
                result = rcmd == 64;
                break;
            case 67104:
                result = rcmd == 65;
                break;
            case 67120:
                result = rcmd == 66;
                break;
            case 67136:
                result = rcmd == 67;
                break;
            case 67152:
                result = rcmd == 68;
                break;
            case 67168:
                result = rcmd == 69;
                break;
            case 67184:
                result = rcmd == 70;
                break;
            case 67200:
                result = rcmd == 71;
                break;
            case 67216:
                result = rcmd == 72;
                break;
            case 67328:
                result = rcmd == 75;
                break;
            case 67344:
                result = ccmd == -117;
                break;
            case 67360:
                result = ccmd == 31;
                break;
            case 67376:
                result = rcmd == -46;
                break;
            case 67392:
                result = rcmd == -47;
                break;
            case 67408:
                result = rcmd == -45;
                break;
            // States 67376 to 67424 are checked here but have no name in describeState, so a
            // rejected reply in them logs as RS_SD_UNKNOWN with the number.
            case 67424:
                result = rcmd == -44;
                break;
            // Any state without a case here, including 66096 and every low bit-flag state, rejects
            // every reply.
            default:
                result = false;
        }

        // Only rejected replies are logged, with the state name and the received byte.
        if(!result) {
            Logger.log(3, false, TAG, "invalidCommand result = " + result + " state = " + this.describeState(state) + " ccmd = " + rcmd);
        }

        return result;
    }

    // Returns a readable name of a reader state for logging.
    private String describeState(int state) {
        // This default survives only for states 66624 to 66704, whose cases break without
        // assigning, so all six are logged as RS_SB_SET_COMMAND; every other unmatched state gets
        // the RS_SD_UNKNOWN text.
        String str = "RS_SB_SET_COMMAND";
        switch(state) {
            case 0:
                str = "RS_NONE";
                break;
            case 2:
                str = "RS_INVENTORY";
                break;
            case 4:
                str = "RS_READ";
                break;
            case 8:
                str = "RS_WRITE";
                break;
            case 16:
                str = "RS_LOCK";
                break;
            case 32:
                str = "RS_KILL";
                break;
            case 64:
                str = "RS_BLOCKWRITE";
                break;
            case 128:
                str = "RS_BLOCKERASE";
                break;
            case 256:
                str = "RS_BLCOKPERMALOCK";
                break;
            case 512:
                str = "RS_READ_REGISTER";
                break;
            case 1024:
                str = "RS_WRITE_REGISTER";
                break;
            case 2048:
                str = "RS_READ_OEMDATA";
                break;
            case 4096:
                str = "RS_WRITE_OEMDATA";
                break;
            case 8192:
                str = "RS_UPDATE_FW_BEGIN";
                break;
            case 16384:
                str = "RS_UPDATE_FW";
                break;
            case 32768:
                str = "RS_UPDATE_FW_END";
                break;
            case 65536:
                str = "RS_SD_TRIGGER_PRESSED";
                break;
            case 65552:
                str = "RS_SD_CONNECT";
                break;
            case 65568:
                str = "RS_SD_DISCONNECT";
                break;
            case 65584:
                str = "RS_SD_CONNECT_STATE";
                break;
            case 65616:
                str = "RS_SD_GET_VERSION";
                break;
            case 65632:
                str = "RS_SD_GET_BATTERY_STATUS";
                break;
            case 65648:
                str = "RS_SD_GET_BATCH_TOTAL_COUNT";
                break;
            case 65664:
                str = "RS_SD_GET_BATCH_RECORD";
                break;
            case 65680:
                str = "RS_SD_GET_TRIGGER_MODE";
                break;
            case 65792:
                str = "RS_SD_SET_RTC_TIME";
                break;
            case 65808:
                str = "RS_SD_REMOVE_ALL_BATCH";
                break;
            case 65824:
                str = "RS_SD_SET_BUZZER_LEVEL";
                break;
            case 65840:
                str = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
                break;
            case 65856:
                str = "RS_SD_GET_RTC_TIME";
                break;
            case 65872:
                str = "RS_SD_SET_TRIGGER_MODE";
                break;
            case 65888:
                str = "RS_SD_SET_BUZZER_MUTE";
                break;
            case 65904:
                str = "RS_SD_GET_BUZZER_MUTE";
                break;
            case 65920:
                str = "RS_SD_GET_BUZZER_LEVEL";
                break;
            case 65936:
                str = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
                break;
            case 66048:
                str = "RS_SD_RFID_REBOOT";
                break;
            case 66064:
                str = "RS_SD_GET_CHARGE_STATE";
                break;
            case 66080:
                str = "RS_SD_GET_SERIAL_NUMBER";
                break;
            case 66096:
                str = "RS_SD_UPDATE_SD_FIRMWARE";
                break;
            case 66112:
                str = "RS_SD_UPDATE_FW_BEGIN";
                break;
            case 66128:
                str = "RS_SD_UPDATE_FW";
                break;
            case 66144:
                str = "RS_SD_UPDATE_FW_END";
                break;
            case 66160:
                str = "RS_SD_TEST_LED_COMM";
                break;
            case 66176:
                str = "RS_SD_TEST_LED_BATT";
                break;
            case 66192:
                str = "RS_SD_TEST_LED_MODE";
                break;
            case 66304:
                str = "RS_SD_TEST_LED_POWER";
                break;
            case 66320:
                str = "RS_SD_TEST_LED_STATUS";
                break;
            case 66336:
                str = "RS_SD_SET_MODE_KEY_ENABLE";
                break;
            case 66352:
                str = "RS_SD_SET_TRIGGER_KEY_ENABLE";
                break;
            case 66368:
                str = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
                break;
            case 66384:
                str = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
                break;
            case 66400:
                str = "RS_SD_GET_BT_VERSION";
                break;
            case 66416:
                str = "RS_SD_GET_BT_NAME";
                break;
            case 66432:
                str = "RS_SD_SET_BT_NAME";
                break;
            case 66448:
                str = "RS_SD_SLED_RESET_DEFAULT";
                break;
            case 66560:
                str = "RS_SD_GET_BOOTLOADER_VERSION";
                break;
            case 66576:
                str = "RS_SD_SET_TAG_BUZZER_ENABLE";
                break;
            case 66592:
                str = "RS_SD_GET_TAG_BUZZER_STATE";
                break;
            case 66608:
                str = "RS_SB_REQ_COMMAND";
                break;
            case 66624:
            case 66640:
            case 66656:
            case 66672:
            case 66688:
            case 66704:
                break;
            case 66816:
                str = "RS_SB_SET_PREFIX";
                break;
            case 66832:
                str = "RS_SB_GET_PREFIX";
                break;
            case 66848:
                str = "RS_SB_SET_SUFFIX";
                break;
            case 66864:
                str = "RS_SB_GET_SUFFIX";
                break;
            case 66880:
                str = "RS_SB_SET_PREAMBLE";
                break;
            case 66896:
                str = "RS_SB_GET_PREAMBLE";
                break;
            case 66912:
                str = "RS_SB_SET_POSTAMBLE";
                break;
            case 66928:
                str = "RS_SB_GET_POSTAMBLE";
                break;
            case 66944:
                str = "RS_SD_GET_SLED_BOARD_TYPE";
                break;
            case 67088:
                str = "RS_SD_GET_SMART_BATT_STATUS";
                break;
            case 67104:
                str = "RS_SD_GET_SMART_BATT_VOLTAGE";
                break;
            case 67120:
                str = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
                break;
            case 67136:
                str = "RS_SD_GET_SMART_BATT_LEVEL";
                break;
            case 67152:
                str = "RS_SD_GET_SMART_BATT_LIFE_TIME";
                break;
            case 67168:
                str = "RS_SD_GET_SMART_BATT_HEALTH";
                break;
            case 67184:
                str = "RS_SD_GET_SMART_BATT_TEMPERATURE";
                break;
            case 67200:
                str = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
                break;
            case 67216:
                str = "RS_SD_GET_SMART_BATT_CAPACITY";
                break;
            case 67328:
                str = "RS_SD_GET_SMART_BATT_SERIAL";
                break;
            case 67344:
                str = "RS_SD_SET_LED_ENABLE";
                break;
            case 67360:
                str = "RS_SD_GET_LED_ENABLE_STATE";
                break;
            case 131072:
                str = "RS_SD_TRIGGER_RELEASED";
                break;
            case 262144:
                str = "RS_SD_TRIGGER_LOW_BAT";
                break;
            case 524288:
                str = "RS_STOP";
                break;
            case 1048576:
                str = "RS_SD_COMMAND";
                break;
            case 2097152:
                str = "RS_CARRIER_ON";
                break;
            case 4194304:
                str = "RS_ND_AUTHENTICATE_TAM1";
                break;
            case 8388608:
                str = "RS_ND_AUTHENTICATE_TAM2";
                break;
            case 13238271:
                str = "RS_ALL";
                break;
            case 1073741824:
                str = "RS_EXIT";
                break;
            default:
                str = "RS_SD_UNKNOWN = " + state;
        }

        return str;
    }

    public void handleMessage2(Message msg) {
        switch(msg.what) {
            case 1:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_PKT_ANALYZE");
                // msg.obj must be a byte array for this message; any other object makes the cast
                // throw.
                this.analyzePacket((byte[])msg.obj);
                break;
            case 2:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_INV_STOP");
                // Only reader types 1 and 2 are stopped, but the callback with -12 is sent for
                // every type.
                if(this.getReaderType() == 1) {
                    this.stopInventory();
                } else if(this.getReaderType() == 2) {
                    this.stop();
                }

                this.notifyCallback(1, 46, -12, (Object)null);
                break;
            case 3:
                Logger.log(3, 0 != 0, TAG, "SerialHandler::MSG_UPDATE_RF_FW");
                this.notifyCallback(0, 24, msg.arg1, (Object)null);
                break;
            case 4:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_UPDATE_SD_FW");
                this.notifyCallback(1, 49, msg.arg1, (Object)null);
                break;
            case 5:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_INVENTORY_IDLE_TIME");
                if(this.getState() == 2) {
                    // The register is written only while the reader is still in the operation this
                    // idle-time message belongs to, so a message that arrives after the state has
                    // changed does nothing.
                    this.writeRegister(61440, 15);
                }
                break;
            case 6:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_READ_IDLE_TIME");
                // Same rule as for inventory: in state 4 the register write is skipped once the
                // state has moved on.
                if(this.getState() == 4) {
                    this.writeRegister(61440, 16);
                }
                break;
            // The default case sits in the middle of the switch but ends in break, so message
            // codes without a case, such as 7, 8 or 35, do nothing.
            default:
                break;
            case 9:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_DETACHED");
                // On detach the pending command is acknowledged with 0 before the state is reset,
                // and setState gets the previous state as its second argument.
                this.onCommandAck(0);
                this.setState(0, this.getState());
                // The protocol is disabled before listeners are told with code 51, so a callback
                // that reacts to the detach already sees it disabled.
                this.setEnabled(false);
                this.notifyCallback(1, 51, 0, (Object)null);
                break;
            case 10:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_ATTACHED");
                // An attach is only logged here.
                break;
            case 20:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_PRESSED");
                this.notifyCallback(2, 81, 0, (Object)null);
                break;
            case 21:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SLED_RELEASED");
                this.notifyCallback(2, 82, 0, (Object)null);
                break;
            case 22:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_WRITE_IDLE_TIME");
                // Each idle-time message pairs one state with one register value: 8 with 17, 16
                // with 18, 32 with 19, 64 with 31, 256 with 46 and 128 with 30.
                if(this.getState() == 8) {
                    this.writeRegister(61440, 17);
                }
                break;
            case 23:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_LOCK_IDLE_TIME");
                if(this.getState() == 16) {
                    this.writeRegister(61440, 18);
                }
                break;
            case 24:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_KILL_IDLE_TIME");
                if(this.getState() == 32) {
                    this.writeRegister(61440, 19);
                }
                break;
            case 25:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_BLOCKWRITE_IDLE_TIME");
                if(this.getState() == 64) {
                    this.writeRegister(61440, 31);
                }
                break;
            case 26:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_BLOCKPERMALLOCK_IDLE_TIME");
                if(this.getState() == 256) {
                    this.writeRegister(61440, 46);
                }
                break;
            case 27:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_BLOCKERASE_IDLE_TIME");
                if(this.getState() == 128) {
                    this.writeRegister(61440, 30);
                }
                break;
            case 31:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_UPDATE_SD_BOOT");
                this.notifyCallback(1, 67, msg.arg1, (Object)null);
                break;
            case 32:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_CUSTOM_READ_IDLE_TIME");
                // Restarting the custom read reuses cmdIndex, channelCount, errorCode and
                // customPassword, so those fields must be set before this message is posted; state
                // 1 has no name in describeState.
                if(this.getState() == 1) {
                    this.startCustomReadDirect(this.cmdIndex, this.channelCount, this.errorCode, this.customPassword);
                }
                break;
            case 33:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_UPDATE_DYN_MAC");
                this.notifyCallback(0, 54, msg.arg1, (Object)null);
                break;
            case 34:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                // A critical battery temperature stops the running operation the same way as an
                // inventory stop, but reports -50 instead of -12.
                if(this.getReaderType() == 1) {
                    this.stopInventory();
                } else if(this.getReaderType() == 2) {
                    this.stop();
                }

                this.notifyCallback(1, 43, -50, (Object)null);
                break;
            case 36:
                Logger.log(3, 1 != 0, TAG, "SerialHandler::MSG_WRITE_LBT_OEM");
                this.notifyCallback(0, 58, msg.arg1, (Object)null);
                break;
            case 37:
                try {
                    // Holding Reader.lock keeps the disconnect, the close and the reset of the
                    // reader type together against other code that takes the same lock.
                    synchronized(Reader.lock) {
                        Logger.log(3, 1 != 0, TAG, "<-FORCE SLED CLOSE");
                        // Reader types other than 1 and 2 send no disconnect but are still closed
                        // and reset to type 1.
                        switch(this.getReaderType()) {
                            case 1:
                                Logger.log(3, 1 != 0, TAG, "R2000::DISCONNECT");
                                // Byte 113 is the reply that isValidCommand expects in state
                                // 65568, which describeState logs as RS_SD_DISCONNECT; reader type
                                // 1 sends it through processSdCmd and type 2 through processSBCmd.
                                this.processSdCmd((byte)113);
                                break;
                            case 2:
                                Logger.log(3, 1 != 0, TAG, "Exxx::DISCONNECT");
                                this.processSBCmd((byte)113);
                        }

                        this.closeSledInternal();
                        // After a forced close the reader type always goes back to 1, so the next
                        // connection starts as type 1.
                        this.setReaderType(1);
                        Logger.log(3, 1 != 0, TAG, "FORCE SLED CLOSE->");
                    }
                } catch (Exception e) {
                    Logger.log(0, 1 != 0, TAG, "MSG_SLED_CLOSE::Exception ...");
                    e.printStackTrace();
                }
                break;
        }

    }
}
