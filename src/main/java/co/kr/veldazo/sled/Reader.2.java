package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

/**
 * Every RF_ call below holds both this object's monitor and the static lock, then checks in a
 * fixed order. isAvailable() false gives -7, a blocked or processing command gives -4, and no SD
 * connection gives -5. Only after that is protocol.getProtocolType() read: 1 and 2 select the two
 * command paths, -36 is returned where a request has no handling for that type or config, and any
 * other type gives -1.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG;

    private static Reader instance;
    private static final Object instanceLock;
    protected static final Object lock;
    private DeviceCallback transport;
    private SerProtocol protocol;
    private Context context;
    private Handler handler;
    private String deviceName;
    private static final String[] errorMessages;

    @Override
    public synchronized int RF_SetDYNRFMode(int RFMode) {
        Log.write(3,true,TAG,"RF_SetDYNRFMode");

        // Only 0 and 1 are accepted. This check runs before the lock and the device-state checks,
        // so -3 takes precedence over -7, -4 and -5.
        if (RFMode > 1 || RFMode < 0)
        {
            Log.write(0,true,TAG, "DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE");
            return -3;
        }

        try {
            // lock is static, so it serializes device commands across all Reader objects, not only
            // across calls on this one.
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.setParam(69, Integer.toString(RFMode), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            // Every exception is mapped to -1, the same value as an unknown protocol type. The
            // cause shows only in the log.
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNStartQ() {
        Log.write(3,true,TAG,"RF_GetDYNStartQ");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.getParam(70);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDYNStartQ(int DYNQValue) {
        Log.write(3,true,TAG,"RF_SetDYNStartQ");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        // DYNQValue, DYNModeArray and DYNModeMinMaxArray are not range-checked in
                        // these setters. Whatever int is given is sent as its decimal string.
                        return protocol.setParam(70, Integer.toString(DYNQValue), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNModeSquence() {
        Log.write(3,true,TAG,"RF_GetDYNModeSquence");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.getParam(71);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDYNModeSquence(int DYNModeArray) {
        Log.write(3,true,TAG,"RF_SetDYNModeSquence");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.setParam(71, Integer.toString(DYNModeArray), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNModeMinMaxMode() {
        Log.write(3,true,TAG,"RF_GetDYNModeMinMaxMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.getParam(72);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDYNModeMinMaxMode(int DYNModeMinMaxArray) {
        Log.write(3,true,TAG,"RF_SetDYNModeMinMaxMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.setParam(72, Integer.toString(DYNModeMinMaxArray), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_UpdateDYNProfile(String strDYNMode) {
        Log.write(3,true,TAG,"RF_UpdateDYNProfile");

        try {
            synchronized (lock) {
                // Null is rejected before the availability check, so a null profile always yields
                // -3 whatever the device state.
                if(strDYNMode == null) {
                    return -3;
                }

                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        // The profile string is passed on as given once it is non-null. The
                        // no-argument overload below writes the default profile instead.
                        return protocol.updateDynProfile(strDYNMode);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }


    @Override
    public synchronized int RF_UpdateDYNProfile() {
        Log.write(3,true,TAG,"RF_UpdateDYNProfile");

        try {
            synchronized (lock) {
                if(!this.isAvailable()) {
                    return -7;
                }
                if(isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.updateDefaultDynProfile();
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch(Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteOemReg(int config) {
        Log.write(3,true,TAG,"RF_WriteOemReg");
        int result = -1;

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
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

                switch (this.protocol.getProtocolType()) {
                    case 1:

                        // Only 1 and 2 select a write, and any other config gives -36. A protocol
                        // type other than 1 or 2 leaves result at -1.
                        if(config == 1) {
                            result = protocol.writeLtConfigOemReg();
                        }
                        else if(config == 2) {
                            result = protocol.writeRfModeConfigOemReg();
                        }
                        else {
                            result = -36;
                        }

                        break;
                    case 2:

                        result = -36;
                        break;
                }
            }
        } catch(Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            result = -1;
        }

        return result;
    }

    public synchronized int RF_GetCheckOemRegWriteResult(int config) {
        Log.write(3,true,TAG,"RF_GetCheckOemRegWriteResult");
        int result = -1;

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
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

                switch (this.protocol.getProtocolType()) {
                    case 1:

                        // Config values here are 0 and 1, while RF_WriteOemReg takes 1 and 2. Any
                        // other value gives -36 on protocol type 1.
                        if(config == 0) {
                            result = checkLbtOemRegistered();
                        }
                        else if(config == 1) {
                            result = checkRfModeOemRegistered();
                        }
                        else {
                            result = -36;
                        }

                        break;
                    case 2:

                        result = -36;
                        break;
                }
            }
        } catch(Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            result = -1;
        }

        return result;
    }

    @Override
    public synchronized int RF_GetRFMode() {
        Log.write(3,true,TAG,"RF_GetRFMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                // This stays -1 for a protocol type other than 1 or 2.
                int RFMode = -1;

                switch (this.protocol.getProtocolType()) {
                    case 1:

                        RFMode = protocol.getRegisterParam(24);

                        // the reader reports 4 for CH mode, returned as mode 2
                        if(RFMode == 4) {
                            Log.write(3,true,TAG,"chmode");
                            RFMode = 2;
                        }

                        break;
                    case 2:

                        int rf_mode =  protocol.getUsbSetting(24);

                        // device mode values to API mode values
                        switch(rf_mode) {
                            case 13:
                                RFMode = 0;
                                break;
                            case 5:
                                RFMode = 1;
                                break;
                            case 7:
                                RFMode = 2;
                                break;
                            case 11:
                                RFMode = 3;
                                break;
                            case 255:
                                RFMode = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                return RFMode;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRFMode(int RFMode) {
        Log.write(3,true,TAG,"RF_SetRFMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:

                        // This range check runs inside the type-1 path, after the device-state
                        // checks. A bad mode therefore returns -7, -4 or -5 first when one of
                        // those applies.
                        if (RFMode > 4 || RFMode < 0) {
                            Log.write(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");
                            return -3;
                        }

                        int currentRFMode = protocol.getRegisterParam(24);
                        Log.write(0, true, TAG, "cMode = " + currentRFMode);

                        // 4 is reported for CH mode; it counts as mode 2 here
                        if(currentRFMode == 4)
                            currentRFMode = 2;

                        // The comparison uses the normalized value, so asking for the mode already
                        // set returns 0 without any write. Asking for 4 while the register holds 4
                        // does not match, because 4 was turned into 2 above, so 4 is written
                        // again.
                        if (currentRFMode == RFMode) {
                            return 0;
                        }

                        if (RFMode == 2) {
                            int regRFMode = protocol.getRegisterParam(79);
                            Log.write(0,true, TAG, "regRFMode = " + regRFMode + " ,RFMode = " + RFMode);

                            // When mode 2 is requested and register 79 holds exactly this value, 4
                            // is written instead. RF_GetRFMode later reads 4 back as 2.
                            if(regRFMode == -2146041330) {
                                RFMode = 4;
                                Log.write(0,true, TAG, "chRFMode = " + RFMode);
                            }
                        }
                        return protocol.setRegisterParam(24, Integer.toString(RFMode));

                    case 2:
                        // Type 2 also accepts 0..4, where 4 asks for auto set.
                        if (RFMode > 4 || RFMode < 0) {
                            Log.write(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                            return -3;
                        }
                        String e710Ver = null;
                        int setRFMode = 5;

                        // A hot-swap state ends the call with -37 before any mode value is chosen
                        // or sent.
                        if(checkHotswapState()) {
                            return -37;
                        }

                        // This is the inverse of the table in RF_GetRFMode: 0 to 13, 1 to 5, 2 to
                        // 7, 3 to 11, 4 to 255 (only on a new enough version).
                        switch (RFMode) {
                            case 0:
                                setRFMode = 13;
                                break;
                            case 1:
                                setRFMode = 5;
                                break;
                            case 2:
                                setRFMode = 7;
                                break;
                            case 3:
                                setRFMode = 11;
                                break;
                            case 4:
                                // The version number is turned into its decimal string and parsed
                                // with HexParser before the comparison below.
                                e710Ver = Integer.toString(protocol.getUsbValue(22));
                                Log.write(3,true, TAG, "RF mode is selected Autoset, RFID version = " + e710Ver);

                                // Auto set (255) is written only when the parsed RFID version is
                                // at least 205230904. Below that, setRFMode keeps its initial 5,
                                // so the device gets the same value as mode 1 and the call still
                                // returns the write result.
                                if(HexParser.parse(e710Ver) >= 205230904) {
                                    setRFMode = 255;
                                } else {
                                    Log.write(3,true, TAG, e710Ver+" version is not supported");
                                }
                                break;
                        }
                        return protocol.setUsbSetting(24, Integer.toString(setRFMode));
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Gets the singulation Q.
     */
    @Override
    public synchronized int RF_GetSingulationControl() {
        Log.write(3,true,TAG,"RF_GetSingulationControl");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                // Both protocol types use the same ids, 33, 26 and 28, for Q, min Q and max Q.
                // Type 1 reads them with getParam and type 2 with getUsbValue.
                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return protocol.getParam(33);
                    case 2:
                        return protocol.getUsbValue(33);
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Gets the minimum singulation Q.
     */
    @Override
    public synchronized int RF_GetMinSingulationControl() {
        Log.write(3,true,TAG,"RF_GetMinSingulationControl");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return this.protocol.getParam(26);
                    case 2:
                        return protocol.getUsbValue(26);
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Gets the maximum singulation Q.
     */
    @Override
    public synchronized int RF_GetMaxSingulationControl() {
        Log.write(3,true,TAG,"RF_GetMaxSingulationControl");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        return this.protocol.getParam(28);
                    case 2:
                        return protocol.getUsbValue(28);
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetSingulationControl(int singulation, int minSingulation, int maxSingulation) {
        Log.write(3,true,TAG,"RF_SetSingulationQ");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        // A max of 0 is replaced by 15 before the range checks. Example: (4, 0, 0)
                        // is sent as 4, 0, 15. (4, 5, 0) is rejected because min 5 is above
                        // singulation 4.
                        if (maxSingulation == 0) {
                            maxSingulation = 15;
                        }

                        // The rule is 0 <= min <= singulation <= max <= 15. Any violation returns
                        // -3 and nothing is sent.
                        if (singulation < minSingulation || singulation > maxSingulation || singulation < 0 || singulation > 15 || minSingulation > maxSingulation || minSingulation > 15 || minSingulation < 0 || maxSingulation > 15 || maxSingulation < 0) {
                            Log.write(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                            return -3;
                        }
                        return this.protocol.setParam(33, Integer.toString(singulation), Integer.toString(minSingulation), Integer.toString(maxSingulation), "0");
                    case 2:
                        // Only singulation is range-checked on this path. minSingulation and
                        // maxSingulation are ignored, and 0 and 15 are always sent.
                        if (singulation > 15 || singulation < 0) {
                            Log.write(0,true,TAG,"RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                            return -3;
                        }
                        // range of min / max q is not implemented.
                        return protocol.setUsbParam(33, Integer.toString(singulation), "0", "15", "0");
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_ResetConfigToFactoryDefaults() {
        Log.write(3,true,TAG,"RF_ResetConfigToFactoryDefaults");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        if(this.protocol.resetConfig()) {
                            return 0;
                        }
                        // falls through
                    case 2:
                        // This is also reached when the type-1 resetConfig returns false, so
                        // resetConfigUsb is tried before -1 is returned.
                        if(this.protocol.resetConfigUsb()) {
                            return 0;
                        }
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }


    @Override
    public synchronized int RF_GetRegion() {
        Log.write(3,true,TAG,"RF_GetRegion");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        // The region code is returned as read, with no check against the 0..39
                        // range that RF_SetRegion enforces.
                        return this.protocol.getRegisterParam(11);
                    case 2:
                        return protocol.getUsbSetting(11);
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRegion(int regionCode) {
        Log.write(3,true,TAG,"RF_SetRegion");

        // The range 0..39 is checked before the lock is taken. An out-of-range code returns -3
        // even when the reader is unavailable, busy or disconnected.
        if(regionCode > 39 || regionCode < 0) {
            Log.write(0,true,TAG,"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getProtocolType()) {
                    case 1:
                        // The region power limit has to succeed first. If it returns nonzero, the
                        // region register is left as it was and -1 is returned.
                        if (setRegionPowerLimitation(regionCode) != 0) {
                            return -1;
                        }
                        return this.protocol.setRegisterParam(11, Integer.toString(regionCode));
                    case 2:
                        int errRegion = 0;

                        // getTypeInternal() == 1 selects resolveRegionCodeByHost, and any other
                        // value selects resolveRegionCodeByVersion. A nonzero result from either
                        // aborts before the region is written.
                        if(getTypeInternal() == 1) {
                            Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                            errRegion = resolveRegionCodeByHost(regionCode);
                        } else {
                            Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                            errRegion = resolveRegionCodeByVersion(regionCode);
                        }

                        if (errRegion != 0) {
                            return -1;
                        }

                        // Region 32 gets an extra packet before the region setting is written. The
                        // result of buildAndSendPacket is not checked, so the write goes ahead
                        // either way.
                        if(regionCode == 32) {
                            buildAndSendPacket(regionCode);
                        }

                        return protocol.setUsbSetting(11, Integer.toString(regionCode));
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

}
