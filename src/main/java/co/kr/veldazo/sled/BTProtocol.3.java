/*
 * Parses binary frames from an RFID reader module and turns them into reader settings, answers for
 * the caller, state resets and listener callbacks. Byte 0 of each frame chooses the path: 1 is a
 * command reply and 2 is an asynchronous report; byte 1 is the command code within that type.
 * Replies mostly check a result byte, store decoded values in ReaderConfig, publish them through
 * setLastResponse and reset state with setState(0, getState()). Reports build one text string per
 * tag or access result and hand it to notifyCallback or notifyCallbackEx. A keep-alive loop on the
 * main looper is shared across calls: start-inventory replies arm it, tag reports push it back,
 * and the stop reply disarms it.
 */
package co.kr.veldazo.sled;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

/**
 * Flags that are not declared in this class, such as locateMode, rssiTrackingMode, rssiLimit,
 * phaseEnabled, frequencyEnabled, epcDecodeEnabled and epcFormatOption, decide which fields the
 * tag report strings carry and where they are delivered.
 */
class BTProtocol extends BaseProtocol {

    /**
     * Log tag used by a few branches; most log calls in parseRfe710Frame pass the literal "PCP"
     * instead, so searching logs by this tag alone misses most entries.
     */
    private static final String TAG = BTProtocol.class.getSimpleName();

    /**
     * Holds the last frequency text formatted by a tag report branch, such as "920.250". Each
     * report carrying a frequency overwrites it, and parseRfe710Frame only writes it and never
     * reads it.
     */
    private String frequency = null;
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);

    protected final BTHandler handler2 = new BTHandler(this);

    /**
     * Selects how the code 28 select-parameter reply renders its mask. When true, the mask goes to
     * ByteUtils.toBitMaskHex with the bit count and startPos is kept. When false, the mask becomes
     * plain hex and startPos is divided by 4.
     */
    boolean bitMaskMode = false;
    int status = 0;

    /**
     * Guards the keep-alive loop. The start-inventory replies (reply codes 1 and 78) set it, and
     * the stop reply (code 2) clears it. While it is false, keepAliveRunnable returns without
     * sending or rescheduling, so clearing it ends the chain even if a run is already queued.
     */
    private boolean ackDummyRunning = false;

    /**
     * All keep-alive posts and removals go through this main-looper handler, so sendKeepAlive runs
     * on the main thread whichever thread calls parseRfe710Frame.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling task: each run sends one keep-alive and posts itself again 4000 ms later.
     * Every caller removes pending copies before posting, so at most one copy is queued. Posting
     * without the removal would start a second chain running in parallel, doubling the keep-alive
     * rate.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ackDummyRunning) return;
            sendKeepAlive();
            // Rescheduling from inside run() keeps the 4 s period going without any outside
            // trigger. A tag report that arrives in the meantime removes this post and replaces
            // it, so keep-alives go out only after 4 s without reports.
            mainHandler.postDelayed(this, 4000L);
        }
    };

    int mode;
    /**
     * Receives channel strings from the default and enabled channel replies (codes 53 and 54). It
     * must be non-null when a successful reply arrives in state 512. Entries are only ever
     * appended here, so results of successive queries accumulate unless the list is emptied
     * elsewhere.
     */
    private ArrayList<String> channelList;

    ITriggerAction triggerAction = null;

    /**
     * nRFReceive is the whole frame length including the two header bytes, and every offset below
     * is measured from the start of bArr. The frame needs at least two bytes, or reading the
     * header throws ArrayIndexOutOfBoundsException. For most codes byte 2 is a result byte.
     * Replies treat 0 as success, while the access and bulk-encoding reports (codes 41 and 88)
     * treat 16 as success. Any other message type falls through to the final return untouched.
     */
    protected int parseRfe710Frame(byte[] bArr) {
        int nRFReceive = bArr.length;
        int msgType = bArr[0] & 0xff;
        int code = bArr[1] & 0xff;
        Logger.log(3, false, TAG, "analyzeRFE710::msgType = " + msgType + " ,code = " + code);

        // Command replies. Getter codes copy bytes 3 onward into bData, store the decoded value in
        // ReaderConfig and publish it as lastResponse. Setter codes only inspect the result byte.
        // Most branches end with setState(0, getState()). Some branches, for example 1, 2, 25, 29,
        // 37 to 40, 78 and 102 to 106, never call it and leave state as it was.
        if (msgType == 1) {
            switch (code) {
                case 0: {
                    // The payload is everything after the result byte: a 10-byte frame gives
                    // length 7, covering frame indexes 3 to 9. A frame shorter than 3 bytes makes
                    // the length negative, and the array allocation then throws
                    // NegativeArraySizeException.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        // Builds the version text byte by byte, skipping '.', NUL and newline
                        // bytes. Each other byte becomes the char with the same unsigned value, so
                        // bytes above 0x7F map to Latin-1 code points. Example: payload bytes
                        // spelling "v1.2.3" followed by a newline give "v123".
                        StringBuilder dataBuilder = new StringBuilder(length);
                        for (int i = 0; i < length; i++) {
                            if (((char) (bData[i] & 0xFF)) != '.' &&
                                    ((char) (bData[i] & 0xFF)) != 0x00 &&
                                    ((char) (bData[i] & 0xFF)) != '\n') {
                                dataBuilder.append(Character.toString((char) (bData[i] & 0xFF)));
                            }
                        }
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + dataBuilder.toString());

                        // Before storing, the pattern strips letters, whitespace and the listed
                        // separator characters, so "v123" becomes "123". On failure lastResponse
                        // is not touched, and any earlier value stays in place.
                        setLastResponse(dataBuilder.toString().replaceAll("[a-zA-Z-_.\\s]", ""));
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_VERSION FAIL");
                    }
                    // State is reset on both outcomes, so a failed version query ends the same way
                    // as a successful one.
                    setState(0, getState());
                    break;
                }
                case 1: {
                    // The loop is armed whatever the result byte says, even on a failed start.
                    // removeCallbacks drops any pending run first, so repeated start replies leave
                    // exactly one task, due 4000 ms from now.
                    ackDummyRunning = true;
                    mainHandler.removeCallbacks(keepAliveRunnable);
                    mainHandler.postDelayed(keepAliveRunnable, 4000L);

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_START_INVENTORY FAIL");
                    }
                    break;
                }
                case 2: {
                    // The stop reply disarms the loop before anything else. Clearing the flag also
                    // makes any run that slips past removeCallbacks exit at its first check.
                    ackDummyRunning = false;
                    mainHandler.removeCallbacks(keepAliveRunnable);
                    Logger.log(3, false, "PCP", " Keep-alive timer cancelled.");

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                    }
                    // The raw result byte goes out as a decimal string on callback id 6 with
                    // status 0, e.g. a failure byte of 3 sends "3". Listeners must therefore read
                    // the string, not the status, to learn the outcome.
                    notifyCallback(0, 6, 0, Integer.toString(nRet));
                    break;
                }
                case 4: {
                    // Getter pattern shared by codes 4, 6, 8, 12, 14, 16, 18, 20, 22 and 98. The
                    // value is read with ByteUtils.readInt at nRFReceive - 4, which is the last
                    // index of bData. A result of -1 is taken as "no value": ReaderConfig keeps
                    // its old setting, and that old setting is what lastResponse reports.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setRfPower(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + value);

                        // RF power is stored as received and only divided by 100 when reported,
                        // using integer division: a stored 2750 answers "27". Compare code 60,
                        // which divides before storing.
                        setLastResponse(Integer.toString(ReaderConfig.getRfPower() / 100));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_POWER FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 5: {
                    // Setter pattern shared by codes 5, 9, 11, 13, 15, 17, 19, 21 and 23: only the
                    // result byte is inspected and logged, and the requested value is not echoed
                    // back, so ReaderConfig is not updated here. The caller sees only the state
                    // reset, and lastResponse keeps whatever it held before.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_RF_POWER FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 6: {
                    // Same getter pattern as code 4, except that RF mode is stored and reported
                    // without scaling: a value of 5 answers "5".
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setRfMode(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getRfMode()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                    }
                    setState(0, getState());

                    break;
                }
                case 7: {
                    // Unlike the plain setters, this one publishes the raw result byte as
                    // lastResponse on both outcomes, so callers read "0" on success and the
                    // module's error number otherwise.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_RF_MODE FAIL::v = " + 0);
                    }
                    setLastResponse(Integer.toString(nRet));
                    setState(0, getState());

                    break;
                }
                case 8: {
                    // Same getter pattern, storing the inventory target into ReaderConfig and
                    // reporting it unscaled.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setTarget(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getTarget()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_TARGET FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 9: {

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_TARGET SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_TARGET FAIL::v = " + 0);
                    }
                    setState(0, getState());

                    break;
                }
                case 10: {
                    // The three Q bytes at frame indexes 3, 4 and 5 are read before the result is
                    // checked. A failure frame must therefore still be at least 6 bytes long, or
                    // these reads throw ArrayIndexOutOfBoundsException.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int result = bArr[2] & 0xff;
                    int minQ = bArr[3] & 0xff;
                    int startQ = bArr[4] & 0xff;
                    int maxQ = bArr[5] & 0xff;

                    if (result == 0) {

                        Logger.log(3,
                                true, "PCP", " CODE_E710_GET_SINGULATION SUCCESS" + "::minQ = " + minQ +
                                        " ,startQ = " + startQ + " ,maxQ = " + maxQ);

                        // One reply serves three getters. The current command picks which value is
                        // stored and reported: 26 the minimum, 28 the maximum, 33 the start Q.
                        // Example: bytes 2, 4, 15 with command 28 store and report "15". Any other
                        // command leaves ReaderConfig and lastResponse untouched.
                        switch (CommandState.getCommand()) {

                            case 26: {
                                ReaderConfig.setMinQ(minQ);
                                setLastResponse(Integer.toString(ReaderConfig.getMinQ()));
                                break;
                            }
                            case 28: {
                                ReaderConfig.setMaxQ(maxQ);
                                setLastResponse(Integer.toString(ReaderConfig.getMaxQ()));
                                break;
                            }
                            case 33: {
                                ReaderConfig.setStartQ(startQ);
                                setLastResponse(Integer.toString(ReaderConfig.getStartQ()));
                                break;
                            }
                        }
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 11: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 12: {
                    // Same getter pattern, storing the toggle setting unscaled.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setToggle(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getToggle()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 13: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 14: {
                    // Same getter pattern, storing the duty cycle unscaled. The failure log text
                    // has no FAIL marker, so only the missing value distinguishes the two log
                    // lines.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setDutyCycle(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_DUTY::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getDutyCycle()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_DUTY");
                    }
                    setState(0, getState());
                    break;
                }
                case 15: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_DUTY FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 16: {
                    // Same getter pattern, storing the dwell time unscaled.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setDwellTime(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getDwellTime()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_DWELL FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 17: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                    } else {
                        Logger.log(3, false,
                                "PCP", " CODE_E710_SET_DWELL FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 18: {
                    // Same getter pattern, storing the access timeout unscaled.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setAccessTimeout(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getAccessTimeout()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 19: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 20: {
                    // Same getter pattern, storing the session value unscaled.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setSession(value);
                        }
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getSession()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_SESSION FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 21: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 22: {
                    // Same getter pattern, storing the select flag unscaled.
                    int length = nRFReceive - 3;

                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setSelectFlag(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getSelectFlag()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 23: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 25: {
                    // The set-select acknowledgement is only logged: neither lastResponse nor
                    // state is touched, unlike the other setters.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SELECT FAIL");
                    }
                    break;
                }
                case 26: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = " + 0);
                    }

                    // The CW test start result is passed as the status argument of callback id 63
                    // before the state reset. The stop reply (code 27) only logs and resets state,
                    // without a callback.
                    notifyCallback(0, 63, nRet, null);
                    setState(0, getState());
                    break;
                }
                case 27: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 28: {
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        // bData layout: index, target, action and bank sit at offsets 0 to 3. A
                        // four-byte start position follows at offsets 4 to 7 and is read by
                        // ByteUtils.readInt with index 7; pos skips these four bytes below. The
                        // mask length is at offset 8, a truncate flag at 9, and the mask bytes run
                        // from offset 10 to the end.
                        int pos = 0;

                        byte index = bData[pos];
                        pos++;
                        byte target = bData[pos];
                        pos++;
                        byte action = bData[pos];
                        pos++;
                        byte bank = bData[pos];
                        pos++;

                        int startPos = ByteUtils.readInt(bData, 7);

                        // For bank 1, a positive start position is reduced by 16 before use. Zero
                        // is left alone, so this step cannot make it negative. Example: 48 becomes
                        // 32.
                        if (startPos > 0 && bank == 1) {
                            startPos = startPos - 16;
                        }

                        pos += 4;
                        byte length1 = bData[pos];
                        pos++;
                        byte truncated = bData[pos];
                        pos++;

                        // nRFReceive - 13 equals bData.length - 10, which is every byte after the
                        // truncate flag. A frame shorter than 13 bytes makes it negative and the
                        // allocation throws.
                        int rfCmdLen = nRFReceive - 13;
                        byte[] rfCmdBuffer = new byte[rfCmdLen];
                        System.arraycopy(bData, pos, rfCmdBuffer, 0, rfCmdLen);

                        String hexRfCmdMask = null;

                        // In bit-mask mode the mask is rendered from the bytes plus the bit count,
                        // and startPos is kept as is. Otherwise startPos is divided by 4 with
                        // integer division and the bytes become plain hex. Example in plain mode:
                        // bank 1 with raw 48 gives 32, then 8.
                        if (bitMaskMode) {
                            hexRfCmdMask = ByteUtils.toBitMaskHex(rfCmdBuffer, length1);
                        } else {
                            startPos = startPos / 4;
                            hexRfCmdMask = ByteUtils.toHex(rfCmdBuffer);
                        }

                        Logger.log(3,
                                false, "PCP",
                                " CODE_E710_GET_SEL_PARM" + "::index= " + index +
                                " ,target=" + target +
                                " ,action=" + action +
                                " ,bank=" + bank +
                                " ,startPos=" + startPos +
                                " ,cnt=" + length1 +
                                " ,mask=" + ((hexRfCmdMask != null) ? hexRfCmdMask : "NO CRITERIA"));

                        // length1 is a signed byte, so counts above 127 read as negative but are
                        // still non-zero and still create a criterion. A zero count means this
                        // index holds no select criterion: lastResponse becomes "0" and no
                        // CommandResponse is stored.
                        if (length1 != 0) {

                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA" +
                                    "::INDEX =" + (int) index);

                            // The stored response keeps bank, mask text, adjusted start, count and
                            // action. Index, target and truncate are only logged.
                            CommandResponse createResponse =
                                    new CommandResponse(bank, hexRfCmdMask, startPos, length1, action);
                            setResponse(createResponse);
                            setLastResponse("1");
                        } else {

                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA" +
                                    "::INDEX =" + (int) index);

                            setLastResponse("0");
                        }
                    } else {
                        // Failure publishes null, which keeps it distinct from the "0" answer
                        // meaning that no criterion is set.
                        setLastResponse(null);
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 29: {
                    // The set-select-parameter acknowledgement is only logged, with no state reset
                    // and no lastResponse.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                    }
                    break;
                }
                case 30: {
                    // A successful reboot acknowledgement publishes "0". A failed one leaves
                    // lastResponse unchanged, and both outcomes reset state.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_REBOOT SUCCESS");
                        setLastResponse(Integer.toString(0));
                    } else {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_REBOOT FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 32: {
                    // The three firmware-update steps (codes 32, 33 and 34) share one convention:
                    // "0" on success, null on failure, then a state reset. A caller can therefore
                    // test for null to detect a failed step.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");

                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");

                        setLastResponse(null);
                    }
                    setState(0, getState());
                    break;
                }
                case 33: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");

                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");

                        setLastResponse(null);
                    }
                    setState(0, getState());
                    break;
                }
                case 34: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");

                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");

                        setLastResponse(null);
                    }
                    setState(0, getState());
                    break;
                }
                case 35: {
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    // The region reply never looks at the result byte. The value is always read
                    // from the payload end and stored unless it is -1. lastResponse then carries
                    // whatever region ReaderConfig holds afterwards, which is the old one when -1
                    // arrives.
                    int value = ByteUtils.readInt(bData, nRFReceive - 4);
                    if (value != -1) {
                       ReaderConfig.setRegion(value);
                    }
                    Logger.log(3,
                            false, "PCP", " CODE_E710_GET_REGION::v = " + value);

                    setLastResponse(Integer.toString(ReaderConfig.getRegion()));
                    setState(0, getState());

                    break;
                }
                case 36: {
                    int nRet = bArr[2] & 0xff;

                    // The region-set outcome goes out on callback id 22 as status 0 or -1, so the
                    // module's own error number is reduced to -1. Code 55 reports through the same
                    // id the same way, so listeners cannot tell the two apart by id.
                    if (nRet == 0) {
                        notifyCallback(0, 22, 0, null);

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                    } else {
                        notifyCallback(0, 22, -1, null);

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_REGION FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 37: {

                    // Access acknowledgements (codes 37 to 40) are only logged and leave state
                    // alone. The outcome callbacks for these operations are issued from the
                    // msgType 2 code 41 branch.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_READ FAIL");

                    }
                    break;
                }
                case 38: {

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");

                    }
                    break;
                }
                case 39: {

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");

                    }
                    break;
                }
                case 40: {

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_KILL FAIL");

                    }
                    break;
                }
                case 44: {

                    // The tag-focus value is the four bytes at frame indexes 3 to 6, read with
                    // index 3, their last byte. It goes straight to lastResponse, and ReaderConfig
                    // is not updated by this branch.
                    byte[] bData = new byte[4];
                    System.arraycopy(bArr, 3, bData, 0, 4);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, 3);

                        Logger.log(3,
                                true, TAG, " CODE_E710_GET_TAG_FOCUS SUCCESS::v = " + ReaderConfig.getTagFocus());

                        setLastResponse(Integer.toString(value));

                    } else {
                        Logger.log(3,
                                true, TAG, " CODE_E710_GET_TAG_FOCUS FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 45: {

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_TAG_FOCUS SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_TAG_FOCUS FAIL");
                    }
                    // The raw result byte is published on both outcomes, as in code 7.
                    setLastResponse(Integer.toString(nRet));
                    setState(0, getState());
                    break;
                }
                case 46: {

                    // The fast-ID get reply carries no decoded value here: it only logs the
                    // outcome and resets state.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " E710_GET_FAST_ID SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " E710_GET_FAST_ID FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 47: {

                    // The fast-ID set acknowledgement is only logged, and state is not reset.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                    }
                    break;
                }
                case 52: {
                    // The remove-select reply logs and resets state on both outcomes.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 53: {
                    // The channel list is accepted only while state is 512. A successful reply in
                    // any other state is logged as a state change and nothing is appended.
                    int state = getState();
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        if (state == 512) {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
                            // Byte 3 is the channel count, and each channel takes four bytes
                            // starting at index 4. The frame must hold 4 + 4 × count bytes; 3
                            // channels need 16. A frame of exactly 3 bytes yields count 0 and
                            // appends nothing.
                            int channelCount = bArr.length > 3 ? bArr[3] & 0xff : 0;
                            int dataLength = channelCount * 4;
                            if (bArr.length < 4 + dataLength) {
                                Logger.log(3,
                                        true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Buffer arrayIndex over error");
                                // The early exit resets state like the normal path, so a short
                                // frame does not leave the query pending.
                                setState(0, getState());
                                break;
                            }
                            byte[] channelData = new byte[dataLength];
                            System.arraycopy(bArr, 4, channelData, 0, dataLength);
                            byte[] channelBuffer = new byte[4];
                            int offset = 0;
                            int scaled = 0;
                            for (int i = 0; i < channelCount; i++) {
                                for (int k = 0; k < 4; k++) {
                                    channelBuffer[k] = channelData[offset];
                                    offset++;
                                }
                                // Each channel is copied into its own four-byte buffer and read
                                // with index 3, its last byte, so the channels are decoded the
                                // same way as the single-value getters.
                                int channel = ByteUtils.readInt(channelBuffer, 3);
                                Logger.log(3,
                                        false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::intCh = " + channel);
                                if (channel > 0) {
                                    // normalise the channel value to six digits
                                    int digits = (int) (Math.log10(channel) + 1.0);
                                    // digits is the decimal length from log10: 9205 gives 4.
                                    // Values with one to five digits are multiplied up to six
                                    // (9205 becomes 920500). Any positive channel below 1,000,000
                                    // therefore ends up as six digits, and six-digit values pass
                                    // unchanged.
                                    if (digits < 6) {
                                        if (digits == 5) {
                                            channel *= 10;
                                        } else if (digits == 4) {
                                            channel *= 100;
                                        } else if (digits == 3) {
                                            channel *= 1000;
                                        } else if (digits == 2) {
                                            channel *= 10000;
                                        } else if (digits == 1) {
                                            channel *= 100000;
                                        } else {
                                            Logger.log(3,
                                                    true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Range error 1");
                                        }
                                    } else if (digits > 6) {
                                        // Longer values are cut down. The loop runs digits - 6
                                        // times, and each pass divides the original value by a
                                        // larger power of ten, so only the last pass counts.
                                        // Example: 92012500 has 8 digits; the passes divide by 10
                                        // and then 100, leaving 920125.
                                        digits -= 6;
                                        int divisor = 10;
                                        for (int k = 0; k < digits; k++) {
                                            scaled = channel / divisor;
                                            divisor *= 10;
                                        }
                                        channel = scaled;
                                    }
                                } else {
                                    // A zero or negative channel skips normalisation and is still
                                    // appended exactly as read.
                                    Logger.log(3,
                                            true, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::Range error 2");
                                }
                                String channelText = Integer.toString(channel);
                                Logger.log(3,
                                        false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channelText);
                                channelList.add(channelText);
                            }
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
                        }
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 54: {
                    // Same parsing, checks and six-digit normalisation as code 53, applied to the
                    // enabled-channel list. Both codes append to the same channelList.
                    int state = getState();
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        if (state == 512) {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
                            int channelCount = bArr.length > 3 ? bArr[3] & 0xff : 0;
                            int dataLength = channelCount * 4;
                            if (bArr.length < 4 + dataLength) {
                                Logger.log(3,
                                        true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Buffer arrayIndex over error");
                                setState(0, getState());
                                break;
                            }
                            byte[] channelData = new byte[dataLength];
                            System.arraycopy(bArr, 4, channelData, 0, dataLength);
                            byte[] channelBuffer = new byte[4];
                            int offset = 0;
                            int scaled = 0;
                            for (int i = 0; i < channelCount; i++) {
                                for (int k = 0; k < 4; k++) {
                                    channelBuffer[k] = channelData[offset];
                                    offset++;
                                }
                                int channel = ByteUtils.readInt(channelBuffer, 3);
                                Logger.log(3,
                                        false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + channel);
                                if (channel > 0) {
                                    // normalise the channel value to six digits
                                    int digits = (int) (Math.log10(channel) + 1.0);
                                    if (digits < 6) {
                                        if (digits == 5) {
                                            channel *= 10;
                                        } else if (digits == 4) {
                                            channel *= 100;
                                        } else if (digits == 3) {
                                            channel *= 1000;
                                        } else if (digits == 2) {
                                            channel *= 10000;
                                        } else if (digits == 1) {
                                            channel *= 100000;
                                        } else {
                                            Logger.log(3,
                                                    true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Range error 1");
                                        }
                                    } else if (digits > 6) {
                                        digits -= 6;
                                        int divisor = 10;
                                        for (int k = 0; k < digits; k++) {
                                            scaled = channel / divisor;
                                            divisor *= 10;
                                        }
                                        channel = scaled;
                                    }
                                } else {
                                    Logger.log(3,
                                            true, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::Range error 2");
                                }
                                String channelText = Integer.toString(channel);
                                Logger.log(3,
                                        false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channelText);
                                channelList.add(channelText);
                            }
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
                        }
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 55: {
                    // Reports on callback id 22 with status 0 or -1, exactly like the region set
                    // in code 36.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        notifyCallback(0, 22, 0, null);
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                    } else {
                        notifyCallback(0, 22, -1, null);
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 56: {
                    // Block write and block erase acknowledgements (codes 56 and 58) are only
                    // logged. Their outcomes are delivered by the code 41 report branch.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                    }
                    break;
                }
                case 58: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                    }
                    break;
                }
                case 60: {
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            // The power limit is divided by 100 before it is stored, unlike code
                            // 4. So ReaderConfig holds the scaled value, and 3000 is both stored
                            // and reported as 30. When -1 arrives, the old limit is reported.
                            ReaderConfig.setRfPowerLimit(value / 100);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + ReaderConfig.getRfPowerLimit());

                        setLastResponse(Integer.toString(ReaderConfig.getRfPowerLimit()));
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 61: {
                    int result = bArr[2] & 0xff;
                    if (result == 0) {
                        Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                    } else {
                        Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                    }
                    // The raw result byte is published on both outcomes.
                    setLastResponse(Integer.toString(result));
                    setState(0, getState());

                    break;
                }
                case 62: {
                    // The M775 authentication acknowledgement only logs and resets state. The EPC,
                    // TID, challenge and response data are delivered by the msgType 2 code 63
                    // branch.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + nRet);
                    }
                    setState(0, getState());
                    break;
                }
                case 68: {
                    int result = bArr[2] & 0xff;
                    if (result == 0) {
                        // On success the answer is byte 3 as an unsigned number: 0x05 gives "5".
                        // On failure it is the result byte itself, e.g. "3".
                        setLastResponse(Integer.toString(bArr[3] & 0xff));
                    } else {
                        setLastResponse(Integer.toString(result & 0xff));
                    }
                    setState(0, getState());
                    break;
                }
                case 69: {
                    // Publishes the result byte itself as the answer, with no success check.
                    setLastResponse(Integer.toString(bArr[2] & 0xff));
                    setState(0, getState());
                    break;
                }
                case 72: {
                    int result = bArr[2] & 0xff;

                    if (result == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ANT_PORT SUCCESS");

                        // Byte 3 is converted without masking, so port values above 127 read as
                        // negative. Failures are translated by mapErrorCode before being
                        // published.
                        setLastResponse(Integer.toString((int) bArr[3]));

                    } else {
                        setLastResponse(Integer.toString(mapErrorCode(result)));

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ANT_PORT FAIL::v = " + 0);
                    }
                    setState(0, getState());
                    break;
                }
                case 73: {
                    int result = bArr[2] & 0xff;
                    if (result == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_E710_SET_ANT_PORT SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_E710_SET_ANT_PORT FAIL::v = " + 0);
                    }
                    setState(0, getState());

                    break;
                }
                case 78: {

                    // Custom inventory start arms the keep-alive loop just as code 1 does,
                    // whatever the result byte says.
                    ackDummyRunning = true;
                    mainHandler.removeCallbacks(keepAliveRunnable);
                    mainHandler.postDelayed(keepAliveRunnable, 4000L);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                    }
                    break;
                }
                case 79: {
                    // The bulk write acknowledgement is only logged, with no state reset.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_WRITE_BULK SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_ACCESS_WRITE_BULK FAIL");
                    }
                    break;
                }
                case 82: {
                    // Unlike the other getters, bData starts at frame index 2 and so includes the
                    // result byte. nRFReceive - 3 is therefore still the last index of bData, and
                    // it is passed to ByteUtils.readShort.
                    int length = nRFReceive - 2;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 2, bData, 0, length);

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        int value = ByteUtils.readShort(bData, nRFReceive - 3);

                        if (value != -1) {
                            ReaderConfig.setGen2xState(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_GEN2X_STATE SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getGen2xState()));

                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_GEN2X_STATE FAIL");

                        // A failed query publishes the mapped error number instead of leaving
                        // lastResponse unchanged.
                        setLastResponse(Integer.toString(mapErrorCode(nRet)));
                    }
                    setState(0, getState());
                    break;
                }
                case 83: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_GEN2X_STATE SUCCESS");
                    } else {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_GEN2X_STATE FAIL");
                    }
                    // mapErrorCode is applied on both outcomes, so a success publishes whatever
                    // that method maps 0 to.
                    setLastResponse(Integer.toString(mapErrorCode(nRet)));
                    setState(0, getState());
                    break;
                }
                case 84: {

                    // The encoding-inventory start reply logs and resets state. Unlike codes 1 and
                    // 78, it does not arm the keep-alive loop.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_START_INVENTORY_ENCODING SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_START_INVENTORY_ENCODING FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 85: {
                    byte seqBuffer[] = new byte[2];
                    // The sequence id is the two bytes at frame indexes 3 and 4, read before the
                    // result check, so it is reported on both outcomes.
                    System.arraycopy(bArr, 3, seqBuffer, 0, 2);
                    int seqid = ByteUtils.readShort(seqBuffer, 1);

                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION SUCCESS"
                                        + "::SEQ ID = " + seqid);
                        notifyCallback(0, 66, 0, Integer.toString(seqid));

                    } else {

                        // Result bytes 7, 8 and 9 are translated to -42, -41 and -40, and any
                        // other failure value passes unchanged. Example: result 8 sends status -41
                        // on callback id 66 together with the sequence id text.
                        if (nRet == 0x7) {
                            nRet = -42;
                        } else if (nRet == 0x8) {
                            nRet = -41;
                        } else if (nRet == 0x9) {
                            nRet = -40;
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_ADD_ENCODING_INFORMATION FAIL"
                                        + "::SEQ ID = " + seqid + " " + ", Error = " + nRet);
                        notifyCallback(0, 66, nRet, Integer.toString(seqid));
                    }
                    break;
                }
                case 86: {
                    // The encoding-inventory stop reply logs and resets state. It does not touch
                    // the keep-alive loop.
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_STOP_INVENTORY_ENCODING SUCCESS");
                    } else {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_STOP_INVENTORY_ENCODING FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 89: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        // Antenna power is the four bytes at indexes 3 to 6, reported divided by
                        // 100: 3000 gives "30". On failure the raw result byte is published
                        // instead.
                        byte[] value = new byte[4];

                        System.arraycopy(bArr, 3, value, 0, 4);

                        int power = ByteUtils.readInt(value, 3);
                        setLastResponse(Integer.toString(power / 100));

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ANT_PORT_ID_POWER SUCCESS::power = " + power);

                    } else {
                        setLastResponse(Integer.toString(nRet));

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_ANT_PORT_ID_POWER FAIL");

                    }
                    setState(0, getState());
                    break;
                }
                case 96: {
                    // The raw result byte is published on both outcomes.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_ANT_PORT_ID_POWER SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_ANT_PORT_ID_POWER FAIL");
                    }
                    setLastResponse(Integer.toString(nRet));
                    setState(0, getState());

                    break;
                }
                case 98: {

                    // Expansion variant of code 6. It decodes the same way into
                    // ReaderConfig.setRfMode and also dumps both the whole frame and the payload
                    // as hex for diagnosis.
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    Logger.log(3, false, "PCP",
                            "#####CODE_E710_GET_RF_MODE_EXPANSION::buffer#####");
                    ByteUtils.dumpHex(bArr, bArr.length);
                    Logger.log(3, false, "PCP",
                            "#####CODE_E710_GET_RF_MODE_EXPANSION::RFData#####");
                    ByteUtils.dumpHex(bData, length);

                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        int value = ByteUtils.readInt(bData, nRFReceive - 4);
                        if (value != -1) {
                            ReaderConfig.setRfMode(value);
                        }

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION SUCCESS::v = " + value);

                        setLastResponse(Integer.toString(ReaderConfig.getRfMode()));

                    } else {
                        Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE_EXPANSION FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 99: {
                    // The whole frame is dumped before the result is checked. Failures publish
                    // mapErrorCode of the result, and success publishes "0".
                    int nRet = bArr[2] & 0xff;

                    Logger.log(3, false, "PCP", "#####CODE_E710_SET_RF_MODE_EXPANSION::buffer#####");
                    ByteUtils.dumpHex(bArr, bArr.length);
                    if (nRet == 0) {
                        Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION SUCCESS");

                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE_EXPANSION FAIL::v = " + nRet + " ,convet = " + (mapErrorCode(nRet)));

                        setLastResponse(Integer.toString(mapErrorCode(nRet)));
                    }

                    setState(0, getState());
                    break;
                }
                case 100: {

                    Logger.log(3,
                            false, "PCP", " //////////////// CODE_E710_GET_PKG_VERTION //////////////");
                    ByteUtils.dumpHex(bArr, bArr.length);
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {
                        // The package version is read from indexes 3 to 6 and stored in
                        // ReaderConfig before being published. Failure publishes "1".
                        byte[] value = new byte[4];
                        System.arraycopy(bArr, 3, value, 0, 4);
                        int nData = ByteUtils.readInt(value, 3);

                        ReaderConfig.setPackageVersion(nData);

                        Logger.log(3,
                                true, TAG, " CODE_E710_GET_PKG_VERTION SUCCESS::v = " + ReaderConfig.getPackageVersion());

                        setLastResponse(Integer.toString(nData));

                    } else {
                        setLastResponse(Integer.toString(1));

                        Logger.log(3,
                                true, TAG, " CODE_E710_GET_PKG_VERTION FAIL");
                    }
                    setState(0, getState());
                    break;
                }
                case 101: {
                    Logger.log(3, false, "PCP",
                            " //////////////// CODE_E710_SET_PKG_VERTION //////////////");
                    ByteUtils.dumpHex(bArr, bArr.length);
                    // Dumps the frame, then publishes the raw result byte on both outcomes.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_SET_PKG_VERTION SUCCESS");
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_SET_PKG_VERTION FAIL");
                    }

                    setLastResponse(Integer.toString(nRet));
                    setState(0, getState());
                    break;
                }
                case 102: {
                    // The NXP DNA key and authentication acknowledgements (codes 102 to 106)
                    // publish "0" on success and null on failure, and leave state untouched. TAM1
                    // and TAM2 response data comes through the code 41 report in states 4194304
                    // and 8388608.
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_KEYINSERTION SUCCESS");
                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_KEYINSERTION FAIL");
                        setLastResponse(null);
                    }
                    break;
                }
                case 103: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_KEYVERIFICATION SUCCESS");
                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_KEYVERIFICATION FAIL");
                        setLastResponse(null);
                    }
                    break;
                }
                case 104: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_KEYACTIVATION SUCCESS");
                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_KEYACTIVATION FAIL");
                        setLastResponse(null);
                    }
                    break;
                }
                case 105: {
                    int nRet = bArr[2] & 0xff;

                    if (nRet == 0) {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 SUCCESS");
                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_AUTHENTICATE_TAM1 FAIL");
                        setLastResponse(null);
                    }
                    break;
                }
                case 106: {
                    int nRet = bArr[2] & 0xff;
                    if (nRet == 0) {

                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 SUCCESS");
                        setLastResponse(Integer.toString(nRet));
                    } else {
                        Logger.log(3, false, "PCP",
                                " CODE_E710_NXP_DNA_AUTHENTICATE_TAM2 FAIL");
                        setLastResponse(null);
                    }
                    break;
                }
                case 129: {
                    int result = bArr[2] & 0xff;

                    if (result == 0) {
                        // VSWR is the unsigned byte at index 3, read only when the frame is longer
                        // than 3 bytes. A shorter successful frame logs an error, leaving
                        // lastResponse as it was, and state is still reset below.
                        if(bArr != null && bArr.length > 3) {
                            int vswr = (bArr[3] & 0xff);

                            if (vswr != -1)
                                ReaderConfig.setVswr(vswr);
                            setLastResponse(Integer.toString(ReaderConfig.getVswr()));

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_GET_VSWR::v = " + vswr);
                        } else {
                            Logger.log(3,
                                    true, "PCP", " CODE_E710_GET_VSWR::Buffer arrayIndex over error");
                        }
                    } else {
                        // A failure publishes the raw result byte.
                        setLastResponse(Integer.toString(result));

                        Logger.log(3,
                                false, "PCP", " CODE_E710_GET_VSWR FAIL = " + result);
                    }
                    setState(0, getState());
                    break;
                }
                case 130: {
                    // The VSWR set reply only logs and resets state. Its result is not published.
                    int result = bArr[2] & 0xff;

                    if (result == 0) {

                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_VSWR SUCCESS");
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_SET_VSWR FAIL:: = " + result);
                    }
                    setState(0, getState());
                    break;
                }
                case 131: {
                    // The EPC+TID+USER inventory start is only logged and does not arm the
                    // keep-alive loop. Code 132 reports only keep alive a loop that is already
                    // armed.
                    int result = bArr[2] & 0xff;

                    if (result == 0) {
                        Logger.log(
                            3,
                            false, "PCP", " CODE_E710_INVENTORY_START_WITH_TID_USER SUCCESS");
                    } else {
                        Logger.log(
                            3,
                            false, "PCP", " CODE_E710_INVENTORY_START_WITH_TID_USER FAIL");
                    }
                    break;
                }
                default: {
                    // Code 224 is ignored without a log or a state reset. Any other unknown reply
                    // code is logged and resets state.
                    if (code == 224) {
                        break;
                    }
                    Logger.log(3,
                            false, "PCP", " CODE DEFAULT");
                    setState(0, getState());
                    break;
                }

            }
        } else if (msgType == 2) {
            // Asynchronous reports: tag data (codes 3, 78, 87 and 132), access results (41), M775
            // authentication (63), bulk encoding results (88) and an alive report (240). Any other
            // report code is dropped without a log.
            switch (code) {
                case 3: {
                    // restart the keep-alive timer while inventory is running
                    if (ackDummyRunning) {
                        mainHandler.removeCallbacks(keepAliveRunnable);
                        mainHandler.postDelayed(keepAliveRunnable, 4000L);
                    }
                    // Layout, with n the EPC length in byte 2: bytes 3 to n+4 hold two leading
                    // bytes plus the EPC; RSSI is at n+5 (low) and n+6 (high); phase at n+9;
                    // frequency at n+10 to n+13; TID length at n+14; TID from n+15. Optional
                    // trailer fields follow. Testing < 3 first keeps bArr[2] from being read on a
                    // too-short frame. n + 15 bytes reach the TID length byte, so a 12-byte EPC
                    // needs 27.
                    if (nRFReceive < 3 || nRFReceive < (bArr[2] & 0xff) + 15) {
                        Logger.log(3,
                                true, "PCP", " CODE_E710_INVEN_DATA::Buffer arrayIndex over error");
                        break;
                    }
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);
                    int epcLength = bArr[2] & 0xff;
                    byte[] buffer = new byte[epcLength + 2];
                    System.arraycopy(bArr, 3, buffer, 0, epcLength + 2);
                    // The hex text covers the two leading bytes and the EPC, formatted according
                    // to epcFormatOption. Every later field is appended to this one builder, and
                    // its text is what listeners receive.
                    StringBuilder sbBlocKTAG = new StringBuilder(toHexString(buffer, epcFormatOption));
                    // RSSI is a signed little-endian 16-bit value in tenths. Low byte 0x2E and
                    // high byte 0xFC give 0xFC2E = -978, which becomes -97.8.
                    double rssi = (short) ((bArr[epcLength + 6] & 0xFF) << 8 | bArr[epcLength + 5] & 0xFF) / 10.0;

                    // A tag whose RSSI is below rssiLimit is dropped before any callback. An RSSI
                    // equal to the limit passes, because the test is strictly greater.
                    if (rssiLimitEnabled && rssiLimit > rssi) {
                        break;
                    }
                    // The RSSI text is optional, but the value is still used for the limit check
                    // and for location in the tracking and locate modes.
                    if (ReaderConfig.getRssiReportMode() > 0) {
                        sbBlocKTAG.append(";rssi:");
                        sbBlocKTAG.append(rssi);
                    }

                    int pos = epcLength + 14;
                    int tidLength = bArr[pos] & 0xff;
                    // The whole TID must fit, or the entire tag is dropped. Fields after the TID
                    // are each read only if the frame is long enough, so any of them may be
                    // missing from the output.
                    if (nRFReceive < pos + 1 + tidLength) {
                        Logger.log(3,
                                true, "PCP", " CODE_E710_INVEN_DATA::Buffer arrayIndex over error");
                        break;
                    }
                    if (tidLength != 0) {
                        byte[] tidData = new byte[tidLength];
                        System.arraycopy(bArr, epcLength + 15, tidData, 0, tidLength);
                        // The TID is marked "^custom=" here, while code 132 marks it ";tid:".
                        // Consumers parsing the strings must expect both forms.
                        sbBlocKTAG.append("^custom=");
                        sbBlocKTAG.append(bytesToHex(tidData, 0, tidLength));

                        Logger.log(3,
                                false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + sbBlocKTAG.toString());
                    } else {
                        Logger.log(3,
                                false, "PCP", " TIDData is empty (tidLength = 0)");
                    }
                    // skip the length byte and the TID data
                    pos += tidLength + 1;

                    // isXpcPresent examines the two leading bytes of the tag block (frame indexes
                    // 3 and 4). Its answer decides whether XPC words follow the antenna byte.
                    byte werdsBuffer[] = new byte[2];
                    System.arraycopy(bArr, 3, werdsBuffer, 0, 2);
                    boolean nLength = ByteUtils.isXpcPresent(werdsBuffer);

                    // The antenna id comes first in the trailer, and pos advances only if it was
                    // present, so the later offsets shift with it.
                    if (bArr.length >= pos + 1) {
                        int antId = bArr[pos] & 0xff;
                        sbBlocKTAG.append(";antid:");
                        sbBlocKTAG.append(antId);
                        pos++;
                    }

                    boolean valid = false;

                    if (nLength && bArr.length >= pos + 2) {
                        // The first XPC word is little-endian: bytes 0x00 and 0x80 at pos and
                        // pos+1 give 32768. isXpc2Present receives the same two bytes high byte
                        // first and decides whether a second word follows.
                        int nXpc1 = bArr[pos] & 0xff | (bArr[pos + 1] & 0xff) << 8;
                        sbBlocKTAG.append(";xpc1:");
                        sbBlocKTAG.append(nXpc1);
                        valid = ByteUtils.isXpc2Present(new byte[]{bArr[pos + 1], bArr[pos]});
                        pos += 2;
                    }

                    // The second XPC word is read only when the first was present, its check
                    // passed and two more bytes remain. It is also little-endian.
                    if (nLength && valid && bArr.length >= pos + 2) {
                        int nXpc2 = (bArr[pos + 1] & 0xff) << 8 | bArr[pos] & 0xff;
                        sbBlocKTAG.append(";xpc2:");
                        sbBlocKTAG.append(nXpc2);
                        pos += 2;
                    }

                    // Power and ADC need three remaining bytes. The ADC is big-endian, unlike the
                    // XPC words: 0x01 then 0x2C gives 300.
                    if (bArr.length >= pos + 3) {
                        int nPower = bArr[pos] & 0xff;
                        sbBlocKTAG.append(";power:");
                        sbBlocKTAG.append(nPower);

                        int nADVal = (bArr[pos + 1] & 0xff) << 8 | bArr[pos + 2] & 0xff;
                        sbBlocKTAG.append(";adc:");
                        sbBlocKTAG.append(nADVal);
                    }

                    // The decoder receives the whole string built so far, not only the EPC. A
                    // non-empty decoded text is appended after ";epcdc:"; otherwise nothing is
                    // added.
                    if (epcDecodeEnabled) {
                        EPCData ret = EPCConvert.getInstance().decode(sbBlocKTAG.toString());
                        if (ret != null && !TextUtils.isEmpty(ret.getDecodeData())) {
                            sbBlocKTAG.append(";epcdc:");
                            sbBlocKTAG.append(ret.getDecodeData());
                        }
                    }

                    // rssiTrackingMode wins: it sends only the RSSI-derived location via
                    // notifyCallbackEx id 17 and discards the tag string. Otherwise locateMode
                    // sends the string with ";loc:" via id 5. Only in the remaining case are phase
                    // and frequency appended.
                    if (rssiTrackingMode) {
                        notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLocation(rssi)));
                    } else if (locateMode) {
                        notifyCallback(0, 5, 0, sbBlocKTAG.append(";loc:").append(ByteUtils.rssiToLocation(rssi)).toString());
                    } else {
                        if (phaseEnabled) {
                            // The phase byte is read as signed, so 0xF0 appends -16.
                            short phase = (short) (byte) (bArr[epcLength + 9] & 0xFF);
                            sbBlocKTAG.append(":pha:");
                            sbBlocKTAG.append(phase);

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                        }
                        if (frequencyEnabled) {
                            byte[] freq = new byte[4];
                            // Frequency is four bytes, little-endian. Its decimal length picks the
                            // divisor: six digits divide by 1000 (920250 gives "920.250"), five by
                            // 100 (91525 gives "915.25"), and any other length by 10 (9152 gives
                            // "915.2").
                            System.arraycopy(bArr, epcLength + 10, freq, 0, 4);

                            int nValueFreq = (freq[0] & 0xFF) + ((freq[1] & 0xFF) << 8)
                                    + ((freq[2] & 0xFF) << 16) + ((freq[3] & 0xFF) << 24);

                            double log10nValueFreq = Math.log10(nValueFreq);
                            int nFrecLength = (int) (log10nValueFreq + 1.0);
                            int nDiv = 10;
                            switch (nFrecLength) {
                                case 5:
                                    nDiv = 100;
                                    break;
                                case 6:
                                    nDiv = 1000;
                                    break;
                            }

                            // Values shorter than four digits add nothing. For zero, log10 is
                            // -Infinity; for a value with the top bit set, log10 is NaN. Both
                            // casts land below 4.
                            if (nFrecLength >= 4) {
                                sbBlocKTAG.append(":freq:");
                                int nUnitFreq = nValueFreq / nDiv;
                                int nLowFreq = nValueFreq % nDiv;
                                // The fraction width is the number of zeros in nDiv, so the low
                                // part is zero-padded: 920005 formats as "920.005".
                                frequency = String.format("%d.%0" + (Integer.toString(nDiv).length() - 1) + "d", nUnitFreq, nLowFreq);
                                sbBlocKTAG.append(frequency);
                            }
                        }

                        // Normal tag reports use callback id 5, the same id locate mode uses; only
                        // the ";loc:" field tells them apart.
                        notifyCallback(0, 5, 0, sbBlocKTAG.toString());
                    }
                    break;
                }
                case 41: {
                    // State is captured before the reset below, so the branch chosen reflects the
                    // access operation that was in progress.
                    int state = getState();
                    // Write reports and the two NXP DNA reports use a callback id derived from the
                    // current command by mapRfCmdToMsg. Read, lock, kill and the three block
                    // reports use fixed ids.
                    int e710AccessCmdType = mapRfCmdToMsg(CommandState.getCommand());

                    Logger.log(3,
                            false, "PCP", " CODE_E710_ACCESS_REPORT" + "::state = " + state);
                    // The response-wait thread is stopped and state reset before any outcome
                    // callback fires. A listener that issues the next command from its callback
                    // therefore starts from a reset state.
                    stopAccessCmdResponseThreadE710();
                    setState(0, getState());
                    // The states are single-bit flags: 4 read, 8 write, 16 lock, 32 kill, 64 block
                    // write, 128 block erase, 256 block permalock, and 1<<22 and 1<<23 for the two
                    // NXP DNA authentications. In these reports result 16 means success, and any
                    // other result becomes the callback status. A report in any other state
                    // produces no callback.
                    if (state == 4) {
                        int length = nRFReceive - 3;
                        byte[] bData = new byte[length];
                        System.arraycopy(bArr, 3, bData, 0, length);

                        int result = bArr[2] & 0xff;
                        if (result == 16) {

                            Logger.log(
                                    3,
                                    false,
                                    TAG,
                                    " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                            // The read data is the whole payload after the result byte as
                            // uppercase hex, two digits per byte: 0x0A, 0xFF gives "0AFF". It is
                            // sent on callback id 7 with status 0.
                            StringBuilder data = new StringBuilder();
                            for (int i = 0; i < length; i++) {
                                data.append(String.format("%02X", (bData[i] & 0xFF)));
                            }
                            notifyCallback(0, 7, 0, data.toString());
                        } else {

                            Logger.log(3,
                                    false, TAG, " CODE_E710_ACCESS_READ_REPORT FAIL" + "::result = " + result);
                            // A failed read sends the raw result as the status with null data, so
                            // listeners must check the status before using the data.
                            notifyCallback(0, 7, result, null);
                        }
                    } else if (state == 8) {
                        int result = bArr[2] & 0xff;
                        if (result == 16) {

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                            // The write outcome goes to the mapped id: status 0 on success, the
                            // raw result otherwise.
                            notifyCallback(0, e710AccessCmdType, 0, null);
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                            notifyCallback(0, e710AccessCmdType, result, null);
                        }
                    } else if (state == 16) {
                        int result = bArr[2] & 0xff;
                        if (result == 16) {

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                            notifyCallback(0, 15, 0, null);
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                            notifyCallback(0, 15, result, null);
                        }
                    } else if (state == 32) {
                        int result = bArr[2] & 0xff;
                        if (result == 16) {

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                            notifyCallback(0, 16, 0, null);
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                            notifyCallback(0, 16, result, null);
                        }
                    } else if (state == 64) {
                        int result = bArr[2] & 0xff;
                        if (result == 16) {

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                            notifyCallback(0, 12, 0, null);
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                            notifyCallback(0, 12, result, null);
                        }
                    } else if (state == 128) {
                        int result = bArr[2] & 0xff;
                        if (result == 16) {

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                            notifyCallback(0, 14, 0, null);
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                            notifyCallback(0, 14, result, null);
                        }
                    } else if (state == 256) {
                        int result = bArr[2] & 0xff;
                        if (result == 16) {
                            Logger.log(3,
                                    false, "PCP",
                                    " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                            notifyCallback(0, 13, 0, null);
                        } else {
                            Logger.log(3,
                                    false, "PCP",
                                    " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                            notifyCallback(0, 13, result, null);
                        }
                    } else if (state == 4194304) {
                        // The TAM1 response payload is hex-encoded the same way as read data and
                        // sent on the mapped callback id.
                        int length = nRFReceive - 3;
                        byte[] bData = new byte[length];
                        System.arraycopy(bArr, 3, bData, 0, length);

                        int result = bArr[2] & 0xff;
                        if (result == 16) {
                            StringBuilder data = new StringBuilder();
                            for (int i = 0; i < length; i++) {
                                data.append(String.format("%02X", (bData[i] & 0xFF)));
                            }
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM1_REPORT SUCCESS");
                            notifyCallback(0, e710AccessCmdType, 0, data.toString());
                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM1_REPORT FAIL");
                            notifyCallback(0, e710AccessCmdType, result, null);
                        }
                    } else if (state == 8388608) {
                        // The TAM2 response is handled identically to TAM1, including the mapped
                        // callback id.
                        int length = nRFReceive - 3;
                        byte[] bData = new byte[length];
                        System.arraycopy(bArr, 3, bData, 0, length);

                        int result = bArr[2] & 0xff;
                        if (result == 16) {
                            StringBuilder data = new StringBuilder();
                            for (int i = 0; i < length; i++) {
                                data.append(String.format("%02X", (bData[i] & 0xFF)));
                            }
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM2_REPORT SUCCESS");
                            notifyCallback(0, e710AccessCmdType, 0, data.toString());

                        } else {
                            Logger.log(3,
                                    false, "PCP", " CODE_E710_ACCESS_NXP_DNA_AUTHENTICATE_TAM2_REPORT FAIL");
                            notifyCallback(0, e710AccessCmdType, result, null);
                        }
                    }
                    break;
                }
                case 63: {
                    // Layout: result at index 2, EPC length n at 3, EPC from 4, then 8 bytes of
                    // TID, 6 of challenge and 8 of response. 4 + n + 8 + 6 + 8 = n + 26 is the
                    // minimum length checked here; testing < 4 first keeps bArr[3] from being read
                    // on a short frame.
                    if (nRFReceive < 4 || nRFReceive < (bArr[3] & 0xff) + 26) {
                        Logger.log(3,
                                true, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::Buffer arrayIndex over error");
                        break;
                    }
                    // The result byte is only logged, so the callback below fires with status 0
                    // whatever that byte holds.
                    Logger.log(3,
                            false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + (bArr[2] & 0xff));

                    int pos = 3;
                    int epcLength = bArr[pos++] & 0xff;
                    byte[] epcBuf = new byte[epcLength];
                    System.arraycopy(bArr, pos, epcBuf, 0, epcLength);
                    pos += epcLength;
                    // The output grows to "epc:<hex>;tid:<hex>;challenge:<hex>;response:<hex>" and
                    // is sent on callback id 56. The EPC here ignores epcFormatOption and is
                    // formatted with false.
                    StringBuilder epcInfo = new StringBuilder("epc:" + toHexString(epcBuf, false));

                    Logger.log(3,
                            false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + epcInfo);

                    int tidLength = 8;
                    byte [] tidData = new byte[tidLength];
                    System.arraycopy(bArr, pos, tidData, 0, tidLength);
                    pos += tidLength;
                    epcInfo.append(";tid:");
                    epcInfo.append(ByteUtils.toHex(tidData));
                    Logger.log(3,
                            false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + epcInfo);

                    int challengeLength = 6;
                    byte [] challengeData = new byte[challengeLength];
                    System.arraycopy(bArr, pos, challengeData, 0, challengeLength);
                    pos += challengeLength;
                    epcInfo.append(";challenge:");
                    epcInfo.append(ByteUtils.toHex(challengeData));
                    Logger.log(3,
                            false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + epcInfo);

                    int responseLength = 8;
                    byte [] responseData = new byte[responseLength];
                    System.arraycopy(bArr, pos, responseData, 0, responseLength);
                    epcInfo.append(";response:");
                    epcInfo.append(ByteUtils.toHex(responseData));
                    Logger.log(3,
                            false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + epcInfo);

                    notifyCallback(0, 56, 0, epcInfo.toString());

                    break;
                }
                case 78: {
                    // Custom inventory tag report. It uses the same layout and checks as code 3 up
                    // to the TID, but has no antenna, XPC or power fields. In normal mode its
                    // results go out on callback id 18 instead of 5.
                    if (ackDummyRunning) {
                        mainHandler.removeCallbacks(keepAliveRunnable);
                        mainHandler.postDelayed(keepAliveRunnable, 4000L);
                    }
                    if (nRFReceive < 3 || nRFReceive < (bArr[2] & 0xff) + 15) {
                        Logger.log(3,
                                true, "PCP", " INVENTORY_CUSTOM_READ::Buffer arrayIndex over error");
                        break;
                    }
                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);
                    int epcLength = bArr[2] & 0xff;
                    byte [] buffer = new byte[epcLength + 2];
                    System.arraycopy(bArr, 3, buffer, 0, epcLength + 2);
                    StringBuilder sbBlocKTAG = new StringBuilder(toHexString(buffer, epcFormatOption));

                    // Same signed little-endian RSSI in tenths as code 3. Filtered tags are also
                    // logged here.
                    double rssi = (short) ((bArr[epcLength + 6] & 0xFF) << 8 | bArr[epcLength + 5] & 0xFF) / 10.0;

                    if (rssiLimitEnabled && rssiLimit > rssi) {

                        Logger.log(3,
                                false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        break;
                    }
                    if (ReaderConfig.getRssiReportMode() > 0) {
                        sbBlocKTAG.append(";rssi:");
                        sbBlocKTAG.append(rssi);
                    }

                    int tidLength = bArr[epcLength + 14] & 0xff;
                    // As in code 3, a TID that does not fit drops the whole tag, not only the TID.
                    if (nRFReceive < epcLength + 15 + tidLength) {
                        Logger.log(3,
                                true, "PCP", " INVENTORY_CUSTOM_READ::Buffer arrayIndex over error");
                        break;
                    }
                    if (tidLength != 0) {
                        byte[] tidData = new byte[tidLength];
                        System.arraycopy(bArr, epcLength + 15, tidData, 0, tidLength);
                        sbBlocKTAG.append("^custom=");
                        sbBlocKTAG.append(bytesToHex(tidData, 0, tidLength));

                        Logger.log(3,
                                false, "PCP", " tidData::tidLength = " + tidLength + " ,tag = " + sbBlocKTAG.toString());
                    }

                    if (epcDecodeEnabled) {
                        EPCData ret = EPCConvert.getInstance().decode(sbBlocKTAG.toString());
                        if (ret != null && !TextUtils.isEmpty(ret.getDecodeData())) {
                            sbBlocKTAG.append(";epcdc:");
                            sbBlocKTAG.append(ret.getDecodeData());
                        }
                    }

                    if (rssiTrackingMode) {
                        notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLocation(rssi)));
                    } else if (locateMode) {
                        sbBlocKTAG.append(";loc:");
                        sbBlocKTAG.append(ByteUtils.rssiToLocation(rssi));

                        notifyCallback(0, 5, 0, sbBlocKTAG.toString());
                    } else {
                        if (phaseEnabled) {
                            // Phase is kept as a byte here rather than a short, but the appended
                            // signed number is the same.
                            byte phase = (byte) (bArr[epcLength + 9] & 0xFF);
                            sbBlocKTAG.append(":pha:");
                            sbBlocKTAG.append(phase);

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                        }
                        // Frequency is split and formatted exactly as in code 3.
                        if (frequencyEnabled) {
                            byte[] freq = new byte[4];
                            System.arraycopy(bArr, epcLength + 10, freq, 0, 4);

                            int nValueFreq = (freq[0] & 0xFF) + ((freq[1] & 0xFF) << 8)
                                    + ((freq[2] & 0xFF) << 16) + ((freq[3] & 0xFF) << 24);

                            double log10nValueFreq = Math.log10(nValueFreq);
                            int nFrecLength = (int) (log10nValueFreq + 1.0);
                            int nDiv = 10;
                            switch (nFrecLength) {
                                case 5:
                                    nDiv = 100;
                                    break;
                                case 6:
                                    nDiv = 1000;
                                    break;
                            }

                            if (nFrecLength >= 4) {
                                sbBlocKTAG.append(":freq:");
                                int nUnitFreq = nValueFreq / nDiv;
                                int nLowFreq = nValueFreq % nDiv;
                                frequency = String.format("%d.%0" + (Integer.toString(nDiv).length() - 1) + "d", nUnitFreq, nLowFreq);
                                sbBlocKTAG.append(frequency);
                            }
                        }

                        // Normal-mode custom inventory results go to id 18, so listeners for id 5
                        // do not receive them. Locate mode still uses id 5.
                        notifyCallback(0, 18, 0, sbBlocKTAG.toString());
                    }
                    // Logged in every mode that reaches here, including tracking mode, where the
                    // string is not delivered.
                    Logger.log(3,
                            false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + sbBlocKTAG.toString());

                    break;
                }
                case 87: {
                    // Encoding inventory report: bData starts at frame index 2, so every offset is
                    // two less than in code 3. EPC length is at 0, the tag block from 1, RSSI at
                    // n+3 and n+4, phase at n+7, frequency at n+8 to n+11, custom length at n+12,
                    // custom data from n+13, then an optional antenna byte.
                    int length = nRFReceive - 2;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 2, bData, 0, length);
                    Logger.log(3, true, TAG, " analyzeRFE710::nRFReceive = " + nRFReceive + " ,pos = 2");
                    ByteUtils.dumpHex(bData, length);

                    // length < 1 is tested first, so bData[0] is never read from an empty array. n
                    // + 13 bytes are the minimum that reach the custom length byte.
                    if (length < 1 || length < (bData[0] & 0xff) + 13) {
                        Logger.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Buffer arrayIndex over error");
                        break;
                    }
                    int epcLength = bData[0] & 0xff;
                    byte[] buffer = new byte[epcLength + 2];
                    System.arraycopy(bData, 1, buffer, 0, epcLength + 2);
                    StringBuilder sbBlocKTAG = new StringBuilder(toHexString(buffer, epcFormatOption));
                    Logger.log(3, false, "PCP", "EPC = " + sbBlocKTAG);

                    double rssi = (short) ((bData[epcLength + 4] & 0xFF) << 8 | bData[epcLength + 3] & 0xFF) / 10.0;
                    if (rssiLimitEnabled && rssiLimit > rssi) {
                        Logger.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        // Returning here has the same effect as break, since only return 0 follows
                        // the switch.
                        return 0;
                    }
                    if (ReaderConfig.getRssiReportMode() > 0) {
                        sbBlocKTAG.append(";rssi:");
                        sbBlocKTAG.append(rssi);
                    }
                    Logger.log(3, false, "PCP", "EPC;RSSI = " + sbBlocKTAG);

                    int phasePos = epcLength + 7;
                    int freqPos = epcLength + 8;
                    int customLength = bData[epcLength + 12] & 0xff;
                    // The custom data must fit entirely, or the whole tag is dropped.
                    if (length < epcLength + 13 + customLength) {
                        Logger.log(3, true, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::Buffer arrayIndex over error");
                        break;
                    }
                    if (customLength != 0) {
                        byte[] customData = new byte[customLength];
                        System.arraycopy(bData, epcLength + 13, customData, 0, customLength);
                        sbBlocKTAG.append("^custom=");
                        sbBlocKTAG.append(bytesToHex(customData, 0, customLength));
                        Logger.log(3, false, "PCP",
                                " TIDValue::TIDLength = " + customLength + " ,tag = " + sbBlocKTAG.toString());
                    }

                    if (epcDecodeEnabled) {
                        EPCData ret = EPCConvert.getInstance().decode(sbBlocKTAG.toString());
                        if (ret != null && !TextUtils.isEmpty(ret.getDecodeData())) {
                            sbBlocKTAG.append(";epcdc:");
                            sbBlocKTAG.append(ret.getDecodeData());
                        }
                    }

                    if (rssiTrackingMode) {
                        notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLocation(rssi)));
                    } else if (locateMode) {
                        sbBlocKTAG.append(";loc:");
                        sbBlocKTAG.append(ByteUtils.rssiToLocation(rssi));
                        notifyCallback(0, 5, 0, sbBlocKTAG.toString());
                    } else {
                        if (phaseEnabled) {
                            byte phase = (byte) (bData[phasePos] & 0xFF);
                            sbBlocKTAG.append(":pha:");
                            sbBlocKTAG.append(phase);
                            Logger.log(3, false, "PCP", " CODE_E710_ENCODING_INVENTORY_DATA::mIsPhase");
                        }
                        // Frequency is formatted exactly as in code 3, reading from bData offsets.
                        if (frequencyEnabled) {
                            byte[] freq = new byte[4];
                            System.arraycopy(bData, freqPos, freq, 0, 4);
                            int nValueFreq = (freq[0] & 0xFF) + ((freq[1] & 0xFF) << 8)
                                    + ((freq[2] & 0xFF) << 16) + ((freq[3] & 0xFF) << 24);

                            double log10nValueFreq = Math.log10(nValueFreq);
                            int nFrecLength = (int) (log10nValueFreq + 1.0);
                            int nDiv = 10;
                            switch (nFrecLength) {
                                case 5:
                                    nDiv = 100;
                                    break;
                                case 6:
                                    nDiv = 1000;
                                    break;
                            }

                            if (nFrecLength >= 4) {
                                sbBlocKTAG.append(":freq:");
                                int nUnitFreq = nValueFreq / nDiv;
                                int nLowFreq = nValueFreq % nDiv;
                                frequency = String.format("%d.%0" + (Integer.toString(nDiv).length() - 1) + "d", nUnitFreq, nLowFreq);
                                sbBlocKTAG.append(frequency);
                            }
                        }
                        // The antenna id is appended only in normal mode and only when a byte
                        // remains after the custom data. It is cast to byte, so ids above 127
                        // print as negative.
                        if (length > epcLength + 13 + customLength) {
                            byte[] antBuffer = new byte[1];
                            System.arraycopy(bData, epcLength + 13 + customLength, antBuffer, 0, 1);
                            sbBlocKTAG.append(";antid:");
                            sbBlocKTAG.append((byte) (antBuffer[0] & 0xff));
                        }
                        // Encoding inventory results use callback id 64; locate mode still uses id
                        // 5.
                        notifyCallback(0, 64, 0, sbBlocKTAG.toString());
                    }
                    Logger.log(3, false, "PCP",
                            " CODE_E710_ENCODING_INVENTORY_DATA::epcLength = " + epcLength + " ,TAG = "
                                    + sbBlocKTAG.toString());
                    break;
                }
                case 88: {

                    // bData starts at index 2, so the result is bData[2], which is frame index 4.
                    // The sequence id is read by ByteUtils.readShort with nRFReceive - 4, one
                    // before bData's last index.
                    int length = nRFReceive - 2;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 2, bData, 0, length);
                    int seqId = ByteUtils.readShort(bData, nRFReceive - 4);

                    int nRet = bData[2] & 0xff;
                    // Result 16 means success. Any other value becomes the status on callback id
                    // 65, always sent together with the sequence id text.
                    if (nRet == 16) {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_BULK_ENCODING_REPORT SUCCESS"
                                        + "::SEQ ID = " + seqId);
                        notifyCallback(0, 65, 0, Integer.toString(seqId));
                    } else {
                        Logger.log(3,
                                false, "PCP", " CODE_E710_BULK_ENCODING_REPORT FAIL");
                        notifyCallback(0, 65, nRet, Integer.toString(seqId));
                    }
                    break;
                }
                case 132: {

                    // Like codes 3 and 78, this report postpones the keep-alive only when the loop
                    // is already armed. It never arms the loop itself.
                    if (ackDummyRunning) {
                        mainHandler.removeCallbacks(keepAliveRunnable);
                        mainHandler.postDelayed(keepAliveRunnable, 4000L);
                    }

                    // EPC+TID+USER report: the header is the same as code 3, then TID length and
                    // TID, then a user-data length byte and user data. After that comes the same
                    // optional antenna, XPC and power/ADC trailer. Its TID is marked ";tid:" and
                    // its user data ";user:".
                    if (nRFReceive < 3 || nRFReceive < (bArr[2] & 0xff) + 15) {
                        Logger.log(3,
                                true, "PCP", " CODE_E710_EPC_TID_USER_DATA::Buffer arrayIndex over error");
                        break;
                    }

                    int length = nRFReceive - 3;
                    byte[] bData = new byte[length];
                    System.arraycopy(bArr, 3, bData, 0, length);

                    int epcLength = bArr[2] & 0xff;
                    byte[] buffer = new byte[epcLength + 2];
                    System.arraycopy(bArr, 3, buffer, 0, epcLength + 2);
                    StringBuilder sbBlocKTAG = new StringBuilder(toHexString(buffer, epcFormatOption));
                    double rssi = (short) ((bArr[epcLength + 6] & 0xFF) << 8 | bArr[epcLength + 5] & 0xFF) / 10.0;

                    Logger.log(3,
                            false, TAG, " ,rssi = " + rssi);

                    if (rssiLimitEnabled && rssiLimit > rssi) {

                        Logger.log(3,
                                false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + rssi);
                        break;
                    }
                    if (ReaderConfig.getRssiReportMode() > 0) {
                        sbBlocKTAG.append(";rssi:");
                        sbBlocKTAG.append(rssi);
                    }

                    int tidLength = bArr[epcLength + 14] & 0xff;
                    int pos = epcLength + 15;
                    // The + 1 makes sure the user-length byte after the TID exists before it is
                    // read below.
                    if (nRFReceive < pos + tidLength + 1) {
                        Logger.log(3,
                                true, "PCP", " CODE_E710_EPC_TID_USER_DATA::Buffer arrayIndex over error");
                        break;
                    }
                    if (tidLength != 0) {
                        byte[] tidData = new byte[tidLength];
                        System.arraycopy(bArr, pos, tidData, 0, tidLength);
                        pos += tidLength;
                        sbBlocKTAG.append(";tid:");
                        sbBlocKTAG.append(bytesToHex(tidData, 0, tidLength));

                        Logger.log(3,
                                false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + sbBlocKTAG.toString());

                    } else {

                        Logger.log(3,
                                false, "PCP", " TIDData is empty (tidLength = 0)");
                    }

                    int userLength = bArr[pos++] & 0xff;
                    // User data must fit entirely, or the whole tag is dropped.
                    if (nRFReceive < pos + userLength) {
                        Logger.log(3,
                                true, "PCP", " CODE_E710_EPC_TID_USER_DATA::Buffer arrayIndex over error");
                        break;
                    }
                    if (userLength != 0) {
                        byte[] userData = new byte[userLength];
                        System.arraycopy(bArr, pos, userData, 0, userLength);
                        pos += userLength;
                        sbBlocKTAG.append(";user:");
                        sbBlocKTAG.append(bytesToHex(userData, 0, userLength));

                        Logger.log(3,
                                false, "PCP", " USERData::userLength = " + userLength + " ,tag = " + sbBlocKTAG.toString());

                    } else {

                        Logger.log(3,
                                false, "PCP", " USERData is empty (tidLength = 0)");
                    }

                    // The XPC check again uses the two leading bytes of the tag block. The trailer
                    // offsets start after the user data, so pos already includes both
                    // variable-length fields.
                    byte werdsBuffer[] = new byte[2];

                    System.arraycopy(bArr, 3, werdsBuffer, 0, 2);
                    boolean nLength = ByteUtils.isXpcPresent(werdsBuffer);

                    if (bArr.length >= pos + 1) {
                        int antId = bArr[pos] & 0xff;
                        sbBlocKTAG.append(";antid:");
                        sbBlocKTAG.append(antId);
                        pos++;
                    }

                    boolean valid = false;

                    if (nLength && bArr.length >= pos + 2) {
                        int nXpc1 = bArr[pos] & 0xff | (bArr[pos + 1] & 0xff) << 8;
                        sbBlocKTAG.append(";xpc1:");
                        sbBlocKTAG.append(nXpc1);
                        valid = ByteUtils.isXpc2Present(new byte[]{bArr[pos + 1], bArr[pos]});
                        pos += 2;
                    }

                    if (nLength && valid && bArr.length >= pos + 2) {
                        int nXpc2 = (bArr[pos + 1] & 0xff) << 8 | bArr[pos] & 0xff;
                        sbBlocKTAG.append(";xpc2:");
                        sbBlocKTAG.append(nXpc2);
                        pos += 2;
                    }

                    if (bArr.length >= pos + 3) {

                        int nPower = bArr[pos] & 0xff;
                        sbBlocKTAG.append(";power:");
                        sbBlocKTAG.append(nPower);

                        int nADVal = (bArr[pos + 1] & 0xff) << 8 | bArr[pos + 2] & 0xff;
                        sbBlocKTAG.append(";adc:");
                        sbBlocKTAG.append(nADVal);
                    }

                    if (epcDecodeEnabled) {
                        EPCData ret = EPCConvert.getInstance().decode(sbBlocKTAG.toString());
                        if (ret != null && !TextUtils.isEmpty(ret.getDecodeData())) {
                            sbBlocKTAG.append(";epcdc:");
                            sbBlocKTAG.append(ret.getDecodeData());
                        }
                    }

                    if (rssiTrackingMode) {
                        notifyCallbackEx(0, 17, 0, Integer.valueOf(ByteUtils.rssiToLocation(rssi)));
                    } else if (locateMode) {
                        sbBlocKTAG.append(";loc:");
                        sbBlocKTAG.append(ByteUtils.rssiToLocation(rssi));

                        notifyCallback(0, 5, 0, sbBlocKTAG.toString());

                    } else {

                        // Phase and frequency come from the same fixed offsets as code 3, because
                        // the variable fields only come after them.
                        if (phaseEnabled) {
                            byte phase = (byte) (bArr[epcLength + 9] & 0xFF);
                            sbBlocKTAG.append(":pha:");
                            sbBlocKTAG.append(phase);

                            Logger.log(3,
                                    false, "PCP", " CODE_E710_EPC_TID_USER_DATA::mIsPhase");
                        }
                        if (frequencyEnabled) {
                            byte[] freq = new byte[4];
                            System.arraycopy(bArr, epcLength + 10, freq, 0, 4);
                            int nValueFreq = (freq[0] & 0xFF) + ((freq[1] & 0xFF) << 8)
                                    + ((freq[2] & 0xFF) << 16) + ((freq[3] & 0xFF) << 24);

                            double log10nValueFreq = Math.log10(nValueFreq);
                            int nFrecLength = (int) (log10nValueFreq + 1.0);
                            int nDiv = 10;
                            switch (nFrecLength) {
                                case 5:
                                    nDiv = 100;
                                    break;
                                case 6:
                                    nDiv = 1000;
                                    break;
                            }

                            if (nFrecLength >= 4) {
                                sbBlocKTAG.append(":freq:");
                                int nUnitFreq = nValueFreq / nDiv;
                                int nLowFreq = nValueFreq % nDiv;
                                frequency = String.format("%d.%0" + (Integer.toString(nDiv).length() - 1) + "d", nUnitFreq, nLowFreq);
                                sbBlocKTAG.append(frequency);
                            }
                        }

                        // Normal-mode results use callback id 5, as in code 3.
                        notifyCallback(0, 5, 0, sbBlocKTAG.toString());
                    }

                    Logger.log(3,
                            false, "PCP", " CODE_E710_EPC_TID_USER_DATA::epcLength = " + epcLength + " ,TAG = " + sbBlocKTAG.toString());

                    break;
                }
                case 240: {
                    // The alive report is only logged: it neither postpones nor arms the
                    // keep-alive loop.
                    Logger.log(3,
                            false, TAG, " CODE_E710_ALIVE_REPORT");
                    break;
                }
            }
        }
        // Every path returns 0, whether the frame was handled, dropped or ignored.
        return 0;
    }

}
