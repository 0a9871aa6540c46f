package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * SDK library for SD(SLED Device).
 */
public class Reader extends AbstractReader implements ISerialManager {

    private static Reader instance = null;
    private static final Object instanceLock;

    // For SerProtocol
    protected static final Object lock;

    private static final String TAG;

    private static final String[] errorMessages;

    private DeviceCallback transport;
    private SerProtocol protocol;

    private Context context;
    private Handler handler;

    /**
     * Returns the Region at the device.
     *
     * @return The RFRegion. Authorized regions as follows. <blockquote>
     *
     * <pre>
     * RFRegion.KOREA ................ " 0";
     * RFRegion.ETSI ................. " 1";
     * RFRegion.FCC .................. " 2";
     * RFRegion.AUSTRALIA ............ " 3";
     * RFRegion.BANGLADESH ........... " 4";
     * RFRegion.BRAZIL ............... " 5";
     * RFRegion.BRUNEI ............... " 6";
     * RFRegion.CHINA_1 .............. " 7";
     * RFRegion.HONGKONG ............. " 8";
     * RFRegion.INDIA ................ " 9";
     * RFRegion.INDONESIA ............ "10";
     * RFRegion.IRAN ................. "11";
     * RFRegion.ISRAEL ............... "12";
     * RFRegion.JAPAN_1 .............. "13";
     * RFRegion.JAPAN_2 .............. "14";
     * RFRegion.JORDAN ............... "15";
     * RFRegion.MALAYSIA ............. "16";
     * RFRegion.MOROCCO .............. "17";
     * RFRegion.NEW_ZEALAND .......... "18";
     * RFRegion.PAKISTAN ............. "19";
     * RFRegion.PERU ................. "20";
     * RFRegion.PHILIPPINES .......... "21";
     * RFRegion.SINGAPORE ............ "22";
     * RFRegion.SOUTH_AFRICA ......... "23";
     * RFRegion.TAIWAN ............... "24";
     * RFRegion.THAILAND ............. "25";
     * RFRegion.URUGUAY .............. "26";
     * RFRegion.VENEZUELA ............ "27";
     * RFRegion.VIETNAM .............. "28";
     * RFRegion.RUSSIA ............... "29";
     * RFRegion.ALGERIA .............. "30";
     * RFRegion.EGYPT ................ "31";
     * RFRegion.CHILE ................ "32";
     * RFRegion.GUATEMALA ............ "33";
     * RFRegion.MACAO ................ "34";
     * RFRegion.NICARAGUA ............ "35";
     * RFRegion.CAMBODIA ............. "36";
     * RFRegion.MYANMAR .............. "37";
     * RFRegion.PARAGUAY ............. "39";
     * </pre>
     *
     * </blockquote>
     *
     * @see RFRegion
     * @see ErrorMessage
     */
    @Override
    public synchronized String RF_GetAvailableRegionAtThisDevice() {
        // Success returns a list of the form "RFRegion:NAME=code;...", for example
        // "RFRegion:JAPAN_1=13;". State failures return the error code as decimal text ("-7",
        // "-4", "-5") instead, and any exception returns "RFRegion:UNKNOWN=-1;". Callers must
        // check for each of these forms.
        String region;

        Log.write(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");
        try {
            // Every method here takes the Reader monitor first and lock second. Any code that
            // holds lock and then needs this Reader must not do so, or two threads can deadlock.
            synchronized (lock) {
                // The checks run in a fixed order and the first failure decides the code: not
                // available gives -7, blocked or processing both give -4, and not connected gives
                // -5.
                if (!isAvailable()) {
                    return Integer.toString(-7);
                }
                if (isCommandBlocked()) {
                    return Integer.toString(-4);
                }
                if (isCommandProcessing()) {
                    return Integer.toString(-4);
                }
                if (!isSDConnected()) {
                    return Integer.toString(-5);
                }

                // Starting from null lets the final check tell "no match" apart from a match.
                region = null;
                String productSerial;

                switch (protocol.getProtocolType()) {
                case 1:
                    productSerial = processSDCmdString((byte) 9);

                    // Each test uses contains, so the code may appear anywhere in the serial, and
                    // the first branch that matches wins. Moving a branch can change the result
                    // whenever one code is a substring of another.
                    if (productSerial.contains("RFR900J1") || productSerial.contains("RFR900SJ1")
                            || productSerial.contains("RFR971J1") || productSerial.contains("RFR971SJ1")) {
                        region = "RFRegion:JAPAN_1=13;";
                    } else if (productSerial.contains("RFR900J2") || productSerial.contains("RFR900SJ2")
                            || productSerial.contains("RFR971J2") || productSerial.contains("RFR971SJ2")) {
                        region = "RFRegion:JAPAN_2=14;";
                    } else if (productSerial.contains("RFR900W") || productSerial.contains("RFR900SW")
                            || productSerial.contains("RFR971W") || productSerial.contains("RFR971SW")) {
                        region = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    } else if (productSerial.contains("RFR900C") || productSerial.contains("RFR900SC") || productSerial.contains("RFR971C")
                            || productSerial.contains("RFR971SC")) {
                        // RFR900CL and RFR900SCL contain RFR900C and RFR900SC, so they cannot have
                        // their own branch after the China test and are split out inside it. For
                        // example, a serial containing RFR900CL gives "RFRegion:CHILE=32;", and
                        // one containing RFR900C without an L gives "RFRegion:CHINA=7;". RFR971
                        // serials never reach CHILE, because only the RFR900 forms are tested
                        // here.
                        if (productSerial.contains("RFR900CL") || productSerial.contains("RFR900SCL"))
                            region = "RFRegion:CHILE=32;";
                        else
                            region = "RFRegion:CHINA=7;";
                    } else if (productSerial.contains("RFR900DZ") || productSerial.contains("RFR900SDZ") || productSerial.contains("RFR971DZ")
                            || productSerial.contains("RFR971SDZ")) {
                        region = "RFRegion:ALGERIA=30;";
                    } else if (productSerial.contains("RFR900MA") || productSerial.contains("RFR900SMA") || productSerial.contains("RFR971MA")
                            || productSerial.contains("RFR971SMA")) {
                        region = "RFRegion:MOROCCO=17;";
                    } else if (productSerial.contains("RFR900EG") || productSerial.contains("RFR900SEG") || productSerial.contains("RFR971EG")
                            || productSerial.contains("RFR971SEG")) {
                        region = "RFRegion:EGYPT=31;";
                    } else if (productSerial.contains("RFR900IL") || productSerial.contains("RFR900SIL") || productSerial.contains("RFR971IL")
                            || productSerial.contains("RFR971SIL")) {
                        region = "RFRegion:ISRAEL=12;";
                    } else if (productSerial.contains("RFR900N") || productSerial.contains("RFR900SN") || productSerial.contains("RFR971N")
                            || productSerial.contains("RFR971SN")) {
                        region = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                    break;
                case 2:
                    // Type 1 matches the host serial against HF550 codes; any other type matches
                    // the string read through processSDCmdStringE710 against RFR901 and RFR971
                    // codes.
                    if (getTypeInternal() == 1) {
                        productSerial = SD_GetHostSerialNumber();

                        if (productSerial.contains("HF550XRJ1")) {
                            region = "RFRegion:JAPAN_1=13;";
                        } else if (productSerial.contains("HF550XANLBJ2R") || productSerial.contains("HF550XRJ2")) {
                            region = "RFRegion:JAPAN_2=14;";
                        } else if (productSerial.contains("HF550XANLHWR") || productSerial.contains("HF550XANLCR")
                                || productSerial.contains("HF550XRW")) {
                            region = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                        } else if (productSerial.contains("HF550XRC")) {
                            if (productSerial.contains("RFR900CL") || productSerial.contains("RFR900SCL"))
                                region = "RFRegion:CHILE=32;";
                            else
                                region = "RFRegion:CHINA=7;";
                        } else if (productSerial.contains("HF550XRDZ")) {
                            region = "RFRegion:ALGERIA=30;";
                        } else if (productSerial.contains("HF550XRMA")) {
                            region = "RFRegion:MOROCCO=17;";
                        } else if (productSerial.contains("HF550XREG")) {
                            region = "RFRegion:EGYPT=31;";
                        } else if (productSerial.contains("HF550XRIL")) {
                            region = "RFRegion:ISRAEL=12;";
                        } else if (productSerial.contains("HF550XANLHNR") || productSerial.contains("HF550XRN")) {
                            region = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                        }
                    } else {
                        // This branch has no CHILE split: every C code here maps to CHINA.
                        productSerial = processSDCmdStringE710((byte) 9);

                        if (productSerial.contains("RFR901J1") || productSerial.contains("RFR901SJ1")
                                || productSerial.contains("RFR971J1") || productSerial.contains("RFR971SJ1")) {
                            region = "RFRegion:JAPAN_1=13;";
                        } else if (productSerial.contains("RFR901J2") || productSerial.contains("RFR901SJ2")
                                || productSerial.contains("RFR971J2") || productSerial.contains("RFR971SJ2")) {
                            region = "RFRegion:JAPAN_2=14;";
                        } else if (productSerial.contains("RFR901W") || productSerial.contains("RFR901SW")
                                || productSerial.contains("RFR971W") || productSerial.contains("RFR971SW")) {
                            region = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                        } else if (productSerial.contains("RFR901C") || productSerial.contains("RFR901SC")
                                || productSerial.contains("RFR971C") || productSerial.contains("RFR971SC")) {
                            region = "RFRegion:CHINA=7;";
                        } else if (productSerial.contains("RFR901DZ") || productSerial.contains("RFR901SDZ")
                                || productSerial.contains("RFR971DZ") || productSerial.contains("RFR971SDZ")) {
                            region = "RFRegion:ALGERIA=30;";
                        } else if (productSerial.contains("RFR901MA") || productSerial.contains("RFR901SMA")
                                || productSerial.contains("RFR971MA") || productSerial.contains("RFR971SMA")) {
                            region = "RFRegion:MOROCCO=17;";
                        } else if (productSerial.contains("RFR901EG") || productSerial.contains("RFR901SEG")
                                || productSerial.contains("RFR971EG") || productSerial.contains("RFR971SEG")) {
                            region = "RFRegion:EGYPT=31;";
                        } else if (productSerial.contains("RFR901IL") || productSerial.contains("RFR901SIL")
                                || productSerial.contains("RFR971IL") || productSerial.contains("RFR971SIL")) {
                            region = "RFRegion:ISRAEL=12;";
                        } else if (productSerial.contains("RFR901N") || productSerial.contains("RFR901SN")
                                || productSerial.contains("RFR971N") || productSerial.contains("RFR971SN")) {
                            region = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                        }
                    }
                    break;
                default:
                    break;
                }

                // This also covers an unknown protocol type and a serial that matches no code.
                if (region == null) {
                    region = "RFRegion:UNKNOWN=-1;";
                }
            }
        } catch (Exception e) {
            // A null serial makes contains throw, so it ends up here and is reported as UNKNOWN.
            Log.write(0, true, TAG, "Exception ...");
            return "RFRegion:UNKNOWN=-1;";
        }

        return region;
    }

    /**
     * Returns the Version of the Library.
     *
     * @return the version of the Library.<br>
     *         If failed, returns ErrorMessage<br>
     *         - ERROR_COMMAND_PROCESSING - if library is processing a command<br>
     *         - ERROR_NOT_AVAILABLE - if not available<br>
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized String RF_GetLibVersion() {
        String libVersion = null;

        Log.write(3, true, TAG, "RF_GetLibVersion");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return Integer.toString(-7);
                }
                if (isCommandBlocked()) {
                    return Integer.toString(-4);
                }
                if (isCommandProcessing()) {
                    return Integer.toString(-4);
                }

                // An unconnected device gives "Error" here, not "-5". An exception gives null, and
                // so does an unknown protocol type, because libVersion is left unset.
                if (!isSDConnected())
                    return "Error";

                switch (protocol.getProtocolType()) {
                case 1:
                    libVersion = protocol.requestStringValue(21);
                    break;
                case 2:
                    libVersion = protocol.getStringValue(21);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return null;
        }

        return libVersion;
    }

    /**
     * Gets the state of RSSI tracking.
     *
     * @return Returns one of the following.<br>
     *         Tracking states as follows.<br>
     *
     *         <blockquote>
     *
     *         <pre>
     *         TrackingState.OFF ...................... 0x00
     *         TrackingState.ON ....................... 0x01
     *         ErrorMessage.ERROR_COMMAND_PROCESSING .................... -4
     *         ErrorMessage.ERROR_FAILURE ............................... -1
     *         ErrorMessage.ERROR_NOT_AVAILABLE ......................... -7
     *         ErrorMessage.ERROR_NOT_CONNECTED ......................... -5
     * 
     *         </pre>
     *
     *         </blockquote>
     *
     * @see TrackingState
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetRssiTrackingState() {
        String msg = null;
        int rv = -1;
        Log.write(3, true, TAG, "RF_GetRssiTrackingState");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // The return value of requestStringValue is not used; msg is read afterwards
                    // through getStringValue, so the request has to stay before the read.
                    protocol.requestStringValue(17);
                    msg = protocol.getStringValue(17);
                    break;
                case 2:
                    msg = protocol.getStringValue(17);
                    break;
                default:
                    break;
                }

                // A null or empty reply leaves rv at -1, the same value the catch returns.
                if (msg != null && !"".equals(msg)) {
                    rv = HexParser.toInt(msg);
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Enables/disables the tracking for the RSSI.
     *
     * @param rssiTracking the state of the rssiTracking.<br>
     *            TrackingState ... Only SDConsts.TrackingState.ON(0x01) or SDConsts.TrackingState.OFF(0x00) can be used as values.<br>
     *            ErrorMessage ... RFID_SUCCESS(0),<br>
     *            FAILURE(-1),<br>
     *            INVALID_PARAMETER(-3),<br>
     *            ERROR_COMMAND_PROCESSING(-4),<br>
     *            NOT_CONNECTED(-5),<br>
     *            NOT_AVAILABLE(-7),<br>
     *
     * @return ErrorMessage<br>
     *         - NOT_AVAILABLE, ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_CONNECTED
     *
     * @see TrackingState
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetRssiTrackingState(int rssiTracking) {
        int rv = -1;

        Log.write(3, true, TAG, "RF_SetRssiTrackingState");
        // The range is checked before the lock and before any state check. A value other than 0 or
        // 1 therefore returns -3 even when the reader is unavailable.
        if (!(rssiTracking >= 0 && rssiTracking <= 1)) {
            Log.write(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // The value is sent as its decimal text, either "0" or "1".
                    rv = protocol.requestSetValue(17, Integer.toString(rssiTracking));
                    break;
                case 2:
                    rv = protocol.setValue(17, Integer.toString(rssiTracking));
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            rv = -1;
        }

        return rv;
    }

    /**
     * Gets the current state of RF session.
     *
     * @return RFSession, which is current session of Tag, can be one of the following. <blockquote>
     *
     * <pre>
     * RFSession.SESSION_S0(0) ~ RFSession.SESSION_S3(3), 
     * ErrorMessage.ERROR_COMMAND_PROCESSING(-4),  ErrorMessage.ERROR_FAILURE(-1),
     * ErrorMessage.NOT_AVAILABLE(-7),  ErrorMessage.NOT_CONNECTED(-5)
     * </pre>
     *
     * </blockquote>
     *
     * @see RFSession
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetSession() {
        String msg = null;
        int rv = -1;

        Log.write(3, true, TAG, "RF_GetSession");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }

                // For protocol 1, only availability is checked before the request. The blocked,
                // processing and connection checks are made in the protocol 2 branch only.
                switch (protocol.getProtocolType()) {
                case 1:
                    msg = protocol.requestStringValue(38);
                    // An empty reply leaves rv at -1.
                    if (!"".equals(msg)) {
                        rv = HexParser.toInt(msg);
                    }
                    break;
                case 2:
                    // Check State
                    if (isCommandBlocked()) {
                        return -4;
                    }
                    if (isCommandProcessing()) {
                        return -4;
                    }
                    // Check Connection
                    if (!isSDConnected()) {
                        return -5;
                    }

                    rv = protocol.getIntValue(38);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the RF session for the moving Tag.
     *
     * @param rfSession is one of below.<br>
     *            RFSession - SESSION_S0(0), SESSION_S1(1), SESSION_S2(2), SESSION_S3(3).<br>
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see RFSession
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetSession(int rfSession) {
        int rv = -1;

        Log.write(3, true, TAG, "RF_SetSession");
        try {
            // The range check runs inside the try but before the lock, so an invalid session
            // returns -3 without waiting for other commands. Only 0 to 3 inclusive is accepted.
            if (!(rfSession <= 3 && rfSession >= 0)) {
                Log.write(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
                return -3;
            }

            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    rv = protocol.requestSetValue(38, Integer.toString(rfSession));
                    break;
                case 2:
                    // Protocol 2 passes null for the three extra fields, while protocol 1 sends
                    // only the session value.
                    rv = protocol.setValues(38, Integer.toString(rfSession), null, null, null);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Gets the current RF toggle flag.
     *
     * @return RFToggle, which is value of flag toggle, can be one of the following. <blockquote>
     *
     * <pre>
     * RFToggle.ON ...................................... 0x01
     * RFToggle.OFF ..................................... 0x00
     * ErrorMessage.ERROR_COMMAND_PROCESSING .................... -4
     * ErrorMessage.ERROR_FAILURE ............................... -1
     * ErrorMessage.ERROR_NOT_AVAILABLE ......................... -7
     * ErrorMessage.ERROR_NOT_CONNECTED ......................... -5
     *
     * </pre>
     *
     * </blockquote>
     *
     * @see RFToggle
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetToggle() {
        int rv = -1;

        Log.write(3, true, TAG, "RF_GetToggle");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    rv = protocol.requestIntValue(40);
                    break;
                case 2:
                    rv = protocol.getIntValue(40);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the RF toggle between A and B inventoried flags.
     *
     * @param rfToggle is RFToggle -<b>ON(1)/OFF(0)</b>.<br>
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see RFToggle
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetToggle(int rfToggle) {
        int rv = -1;

        Log.write(3, true, TAG, "RF_SetToggle");
        if (!(rfToggle <= 1 && rfToggle >= 0)) {
            Log.write(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // Both protocols pass the same trailing "0" along with the toggle value.
                    rv = protocol.requestSetValues(40, Integer.toString(rfToggle), null, null, "0");
                    break;
                case 2:
                    rv = protocol.setValues(40, Integer.toString(rfToggle), null, null, "0");
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Removes the currently set selection criteria from the RFID module. Subsequent inventory commands are applied to all tags within the
     * RFID module's range.
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_RemoveSelection() {
        int rv = -1;

        Log.write(3, true, TAG, "RF_RemoveSelection");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // Both protocols write the same four fields to id 27.
                    rv = protocol.requestSetValues(27, "0", null, "0", "0");
                    break;
                case 2:
                    rv = protocol.setValues(27, "0", null, "0", "0");
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the selection criteria for single and continuous inventory.
     *
     * @param selectionCriteria Selection Criteria.
     * @return ErrorMessage
     *
     * @see SelectionCriterias
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetSelection(SelectionCriterias selectionCriteria) {
        int rv = -1;

        Log.write(3, true, TAG, "RF_SetSelection");
        try {
            // The null test comes first, so getCriteria() is never called on a null argument. The
            // count must be between 1 and 8 inclusive; for example, 0 or 9 criteria give -3. If
            // getCriteria() itself returns null, size() throws and the catch returns -1.
            if (selectionCriteria == null || selectionCriteria.getCriteria().size() < 1
                    || selectionCriteria.getCriteria().size() > 8) {
                Log.write(0, true, TAG, "selectionCriteria is null or selectionCriteria's size < "
                        + "SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
                return -3;
            }

            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    rv = protocol.requestSetSelection(37, selectionCriteria);
                    break;
                case 2:
                    rv = protocol.setSelection(37, selectionCriteria);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Returns the selection criteria for single and continuous inventory.
     *
     * @return Selection Criteria.
     *
     * @see SelectionCriterias
     * @see ErrorMessage
     */
    @Override
    public synchronized SelectionCriterias RF_GetSelection() {
        // Every failure, whether a state check, a missing connection, an exception or an unknown
        // protocol type, returns null, so the cause cannot be told apart by the caller.
        SelectionCriterias rv = null;

        Log.write(3, true, TAG, "RF_GetSelection");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return null;
                }
                if (isCommandBlocked()) {
                    return null;
                }
                if (isCommandProcessing()) {
                    return null;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return null;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // The selection is read from id 30, while RF_SetSelection writes id 37 and
                    // RF_RemoveSelection writes id 27.
                    rv = protocol.requestSelection(30);
                    break;
                case 2:
                    rv = protocol.getSelection(30);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return null;
        }

        return rv;
    }

    /**
     * Reboot the RF Module.
     *
     * @return ErrorMessage<br>
     *         - ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_ModuleReboot() {
        int rv = -1;

        Log.write(3, true, TAG, "RF_ModuleReboot");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                // The reboot is triggered through an int read, and that int is returned to the
                // caller unchanged.
                switch (protocol.getProtocolType()) {
                case 1:
                    rv = protocol.requestIntValue(36);
                    break;
                case 2:
                    rv = protocol.getIntValue(36);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Returns the Session target value of the RFID module.
     *
     * @return RFSessionTarget, which is value of Inventory Session Target, can be one of the following. <blockquote>
     *
     * <pre>
     * RFSessionTarget.TARGET_A ...................................... 0x00
     * RFSessionTarget.TARGET_B ...................................... 0x01
     * ErrorMessage.ERROR_COMMAND_PROCESSING .................... -4
     * ErrorMessage.ERROR_FAILURE ............................... -1
     * ErrorMessage.ERROR_NOT_AVAILABLE ......................... -7
     * ErrorMessage.ERROR_NOT_CONNECTED ......................... -5
     *
     * </pre>
     *
     * </blockquote>
     *
     * @see RFSessionTarget
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetInventorySessionTarget() {
        String msg = null;
        int rv = -1;

        Log.write(3, true, TAG, "RF_GetInventorySessionTarget");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    msg = protocol.requestStringValue(25);
                    // An empty reply leaves rv at -1.
                    if (!"".equals(msg)) {
                        rv = HexParser.toInt(msg);
                    }
                    break;
                case 2:
                    rv = protocol.getIntValue(25);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Gets the dwell time (the time that the RFID module is allowed to inventory before moving to the next channel).
     *
     * @return the dwell time, or -1 on failure.
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetDwelltime() {
        int rv = -1;

        Log.write(3, true, TAG, "RF_GetDwelltime");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                // The value from either call is returned unchanged; negative results share the
                // range of the error codes above.
                switch (protocol.getProtocolType()) {
                case 1:
                    rv = protocol.requestIntValue(19);
                    break;
                case 2:
                    rv = protocol.getIntValue(19);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the dwell time (the time that the RFID module is allowed to inventory before moving to the next channel).
     *
     * @param dwellTime the value of Dwell Time. The Dwell Time is the time that the RFID module is allowed to inventory tags before moving to
     *            the next channel. <br>
     *            You can increase the time the module dwells on each channel by increasing the DWELL value. <br>
     *            The range of Dwell Time values is 50msec to 400msec.
     */
    @Override
    public synchronized int RF_SetDwelltime(int dwellTime) {
        int rv = -1;

        Log.write(3, true, TAG, "RF_SetDwelltime");
        // The accepted range is 50 to 400 inclusive. For example, 49 or 401 returns -3 and 400 is
        // sent as "400".
        if (!(dwellTime <= 400 && dwellTime >= 50)) {
            Log.write(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // Both protocols pass the same trailing "0" along with the dwell time.
                    rv = protocol.requestSetValues(19, Integer.toString(dwellTime), null, null, "0");
                    break;
                case 2:
                    rv = protocol.setValues(19, Integer.toString(dwellTime), null, null, "0");
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Returns the firmware version of the RFID module.
     *
     * @return the firmware version of the RFID module.<br>
     *         If failed, returns "Error".<br>
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized String RF_GetRFIDVersion() {
        // "Error" also remains the result for an unknown protocol type.
        String ret = "Error";
        Log.write(3, true, TAG, "RF_GetRFIDVersion");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return "Error";
                }
                if (isCommandBlocked()) {
                    return "Error";
                }
                if (isCommandProcessing()) {
                    return "Error";
                }
                // Check Connection
                if (!isSDConnected()) {
                    return "Error";
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    // Whatever int comes back, including a negative one, is returned as its
                    // decimal text; for example, -1 becomes "-1", not "Error".
                    ret = Integer.toString(protocol.requestIntValue(22));
                    break;
                case 2:
                    ret = Integer.toString(protocol.getIntValue(22));
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return "Error";
        }

        return ret;
    }

    /**
     * Start RFID module firmware update using file path.
     *
     * @param filePath the Firmware file path.
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, ERROR_CHARGING_ERROR, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_UpdateRFIDFirmware(String filePath) {
        // The result stays -1 when the protocol type is neither 1 nor 2.
        int ret = -1;
        Log.write(3, true, TAG, "RF_UpdateRFIDFirmware");

        try {
            synchronized (lock) {
                // A null path is rejected inside the lock but before the state checks, so it
                // returns -3 even when the reader is unavailable.
                if (filePath == null)
                    return -3;

                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                // Only a charge state of exactly 1 lets the update start; anything else returns
                // -14. This is checked after the connection check, so an unconnected device
                // reports -5 first.
                if (SD_GetChargeState() != 1) {
                    return -14;
                }

                // The firmware update runs while both monitors are held, so every other
                // synchronized call on this Reader, and every user of lock, waits until it
                // returns.
                switch (protocol.getProtocolType()) {
                case 1:
                    ret = protocol.requestFirmwareUpdate(filePath);
                    break;
                case 2:
                    ret = protocol.updateFirmware(filePath);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return ret;
    }

    /**
     * Start RFID module firmware update using file uri.
     *
     * @param uri the Firmware file path.
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, ERROR_CHARGING_ERROR, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_UpdateRFIDFirmware(Uri uri) {
        // The result stays -1 when the protocol type is neither 1 nor 2.
        int ret = -1;
        Log.write(3, true, TAG, "RF_UpdateRFIDFirmware");

        try {
            synchronized (lock) {
                // A null uri throws here instead of returning -3. The catch below then turns that
                // into -1.
                if (uri.toString() == null)
                    return -3;

                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                if (SD_GetChargeState() != 1) {
                    return -14;
                }

                switch (protocol.getProtocolType()) {
                case 1:
                    ret = protocol.requestFirmwareUpdateFromUri(uri);
                    break;
                case 2:
                    ret = protocol.updateFirmwareFromUri(uri);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }

        return ret;
    }

}
