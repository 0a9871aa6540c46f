package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import com.bluebird.logger.LoggerManager;
import com.bluebird.sled.SledManager;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Public methods hold this instance's monitor and then the static lock, in that order. Code that
 * takes lock first and then calls one of these methods on another thread can deadlock. The common
 * return codes are -7 when isAvailable fails, -4 when a command is blocked or already processing,
 * -5 when not connected, -3 for an out-of-range argument, -36 for an operation mode 1 does not
 * support, and -1 otherwise.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG;
    private static Reader instance = null;
    private boolean initialized = false;
    protected static final Object lock;
    private SerProtocol protocol;
    private static final Object instanceLock;
    private Context context = null;
    private DeviceCallback transport = null;
    private Handler handler;
    private String cachedSerialNumber;

    private static final String[] errorMessages;

    @Override
    public synchronized boolean SD_Close() {
        Log.write(3, true, TAG, "SD_Close");

        // Cleared before any check, so even a close that returns false discards the cached serial
        // number.
        cachedSerialNumber = null;
        try {
            synchronized (lock) {
                if (!isReaderAvailable())
                    return false;

                if (!isSerialExists())
                    return false;

                // Disconnect runs before the protocol is stopped and released. Once protocol is
                // set to null, isAvailable-style checks in other methods fail until it is
                // recreated.
                SD_Disconnect();

                protocol.stop();
                protocol.release(1);
                protocol = null;
                if (handler != null)
                    handler = null;
            }
            return true;
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean SD_SwitchClose(int switchNum) {
        Log.write(3, true, TAG, "SD_CloseSwitch");

        cachedSerialNumber = null;
        try {
            synchronized (lock) {
                if (!isReaderAvailable())
                    return false;

                if (!isSerialExists())
                    return false;

                SD_Disconnect();

                // The switch result is checked only after release, so protocol is released and
                // nulled even when closeSwitch fails; the caller then gets false.
                boolean ret = protocol.closeSwitch(switchNum);
                protocol.release(1);
                protocol = null;
                if (handler != null)
                    handler = null;
                if (!ret)
                    return false;
            }
            return true;
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

    public synchronized int SD_GetSwitchSledAttachStatus(int switchNum) {
        try {
            // Takes neither lock and runs no availability checks. Only linkage errors from a
            // platform without SledManager or this method are mapped to -1; any other exception
            // reaches the caller.
            return ((SledManager) context.getSystemService("sled")).BBGetSledAttachStatusSwitch(switchNum);
        } catch (NoClassDefFoundError e) {
            Log.write(0, true, TAG, "BBGetSledAttachStatusSwitch NoClassDefFoundError");
            return -1;
        } catch (NoSuchMethodError e) {
            Log.write(0, true, TAG, "BBGetSledAttachStatusSwitch NoSuchMethodError");
            return -1;
        }
    }

    @Override
    public synchronized boolean SD_StartLogTrace() {
        Log.write(3, true, TAG, "SD_StartLogger");

        try {
            LoggerManager mLoggerManager;

            mLoggerManager = (LoggerManager) context
                    .getSystemService("bblogger_service");

            // A null LoggerManager returns false, as do linkage errors when the logger service
            // classes are absent.
            if (mLoggerManager == null) {
                Log.write(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            // Already started counts as success, so calling this twice is harmless.
            if (mLoggerManager.isLoggerStarted()) {
                Log.write(3, true, TAG, "LoggerManager is Started!");
                return true;
            }

            // Logger level 1 is passed as a one-element array.
            int logLevel[] = {1};
            mLoggerManager.startLogger(logLevel);
            return true;

        } catch (NoClassDefFoundError e) {
            Log.write(0, true, TAG, "Can't find NoClassDefFoundError");
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            Log.write(0, true, TAG, "Can't find NoSuchMethodError");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.write(0, true, TAG, "Can't find NullPointerException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized boolean SD_StopLogTrace() {
        Log.write(3, true, TAG, "SD_StoptLogger");

        try {
            LoggerManager mLoggerManager;

            mLoggerManager = (LoggerManager) context
                    .getSystemService("bblogger_service");

            if (mLoggerManager == null) {
                Log.write(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            // Stopping a logger that is not running returns false, unlike start, which returns
            // true when already running.
            if (!mLoggerManager.isLoggerStarted()) {
                Log.write(3, true, TAG, "LoggerManager is not Started!");
                return false;
            }

            mLoggerManager.stopLogger();
            return true;

        } catch (NoClassDefFoundError e) {
            Log.write(0, true, TAG, "Can't find NoClassDefFoundError");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodError e) {
            Log.write(0, true, TAG, "Can't find NoSuchMethodError");
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            Log.write(0, true, TAG, "Can't find NullPointerException");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized int SD_WakeupFaster() {
        Log.write(3, true, TAG, "SD_Wakeup 2");

        try {
            synchronized (Reader.lock) {
                if (!this.isAvailable())
                    return -7;

                int ret = -1;

                if (this.protocol != null) {
                    // Only a non-negative sleep state triggers the wake command. The returned
                    // value is the sleep state, not the result of sendCommand. It skips the
                    // blocked, processing and connection checks the other commands run.
                    ret = this.protocol.getSleepState();
                    if (ret >= 0)
                        this.protocol.sendCommand(1, 47, 0, null, 200);
                }

                return ret;
            }
        } catch (Exception e) {
            Log.write(0, true, TAG, "Exception ...");
            e.printStackTrace();
            return -1;
        }
    }

    @Deprecated
    public boolean RF_Close() {
        Log.write(1, true, TAG, "This api is deprecated, SD_Close");
        return SD_Close();
    }

    @Override
    public synchronized int SD_GetRegionInfoVersion() {
        Log.write(3, true, TAG, "SD_GetRegionInfoVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                // Region info exists only in mode 2; mode 1 returns -36 and any other mode -1.
                switch (protocol.getMode()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        return protocol.sendCommandByte((byte) -44);
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetRegionInfoVersion(int value) {
        Log.write(3, true, TAG, "SD_SetRegionInfoVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        // The int value is converted by HexParser.toBytes and sent as the data
                        // payload.
                        byte[] param = HexParser.toBytes(value);
                        return protocol.sendCommandWithData((byte) -45, param);
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetRegionInfo(int offset) {
        Log.write(3, true, TAG, "SD_GetRegionInfo");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        // The offset is narrowed to one byte by HexParser.toByte before sending.
                        byte param = HexParser.toByte(offset);
                        return protocol.sendCommandWithParam((byte) -47, param);
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetRegionInfo(String script) {
        String tag = "SD_SetRegionInfo";

        Log.write(3, true, TAG, tag);

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        int ret;
                        String result;
                        byte[] param;
                        try {
                            String srcPath = "/storage/emulated/0/Download";
                            String destPath = null;
                            Log.write(0, true, TAG, tag + "::srcPath = " + srcPath + " ,destPath = " + destPath);
                            // Always reads from this fixed source path with a null destination and
                            // -1 as the first argument; a null result means no region items and
                            // yields -1.
                            result = ((SledManager) context.getSystemService("sled")).BBGetRegionItemFromPath(-1, srcPath, destPath);

                            if (result != null) {
                                Log.write(0, true, TAG, tag + "::" + result);
                                JSONArray jsonArray = new JSONArray(result);
                                byte[] regionCode = new byte[1];
                                byte[] powerLimit = new byte[1];
                                byte[] channelCnt = new byte[1];
                                byte[] channelPLL = new byte[1];
                                byte[] freqHopping = new byte[1];

                                // Starts at index 1, so entry 0 of the array is never sent. Each
                                // later entry goes out as its own command.
                                for (int i = 1; i < jsonArray.length(); i++) {
                                    result = RegionItem.getRegionInfoItem(jsonArray, i);
                                    Log.write(3, true, TAG, tag + "::result = " + result);
                                    HashMap<String, String> region = new HashMap<String, String>(HexParser.parseFields(result));
                                    regionCode[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("regionCode"))) & 0xFF);
                                    powerLimit[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("powerLimit"))) & 0xFF);
                                    byte[] channelStartFreq = HexParser.toBytes(HexParser.parseInt(region.get("E710channelStartFreq")));
                                    // The spacing value is multiplied by 100 before packing into
                                    // two bytes, so a spacing of 5 is sent as 500; a product over
                                    // 65535 does not fit in two bytes.
                                    byte[] channelSpace = HexParser.toShortBytes(HexParser.parseInt(region.get("channelSpace")) * 100);
                                    channelCnt[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("channelCnt"))) & 0xFF);
                                    channelPLL[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("channelPLL"))) & 0xFF);
                                    freqHopping[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("hopping"))) & 0xFF);
                                    String channelStr = region.get("channelIndex");
                                    int channelLen;
                                    byte[] channelIndex;
                                    // Any channelIndex containing "~" becomes 1..channelCnt
                                    // whatever numbers surround the "~". A single channel with
                                    // neither "~" nor "^" sends no indices at all. A missing
                                    // channelIndex key gives a NullPointerException, caught by the
                                    // outer handler as -1.
                                    if (channelStr.contains("~")) {
                                        // a range: channels 1 .. channelCnt
                                        channelLen = HexParser.parseInt(region.get("channelCnt"));
                                        channelIndex = new byte[channelLen];
                                        for (int j = 0; j < channelLen; j++) {
                                            channelIndex[j] = (byte) (HexParser.toByte(j + 1) & 0xFF);
                                        }
                                    } else if (channelStr.contains("^")) {
                                        // an explicit list of channels
                                        String[] channels = channelStr.split("\\^");
                                        channelLen = channels.length;
                                        channelIndex = new byte[channelLen];
                                        for (int j = 0; j < channelLen; j++) {
                                            channelIndex[j] = HexParser.toByte(HexParser.parseInt(channels[j]) & 0xFF);
                                        }
                                    } else {
                                        channelLen = 0;
                                        channelIndex = null;
                                    }

                                    // region code, power limit, start frequency, channel spacing,
                                    // channel count, PLL, hopping, then the channel indices
                                    param = new byte[0x0b + channelLen];
                                    System.arraycopy(regionCode, 0, param, 0, 1);
                                    System.arraycopy(powerLimit, 0, param, 1, 1);
                                    // arraycopy throws if HexParser.toBytes returns fewer than 4
                                    // bytes; the outer catch then turns it into -1 for the whole
                                    // call.
                                    System.arraycopy(channelStartFreq, 0, param, 2, 4);
                                    System.arraycopy(channelSpace, 0, param, 0x06, 2);
                                    System.arraycopy(channelCnt, 0, param, 0x08, 1);
                                    System.arraycopy(channelPLL, 0, param, 0x09, 1);
                                    System.arraycopy(freqHopping, 0, param, 0x0a, 1);
                                    if (channelIndex != null)
                                        System.arraycopy(channelIndex, 0, param, 0x0b, channelLen);
                                    HexParser.writeLength(param, param.length);

                                    // The result of each per-entry command is not checked; the
                                    // method reports 0 once the loop finishes even if some entries
                                    // failed.
                                    processSDCmdE710WithData((byte) -46, param);
                                }
                                ret = 0;
                            } else {
                                Log.write(0, true, TAG, tag + "::we need to set region info old way");
                                ret = -1;
                            }
                        } catch (NoClassDefFoundError e) {
                            Log.write(0, true, TAG, "Can't find SLED class");
                            ret = -1;
                        } catch (JSONException e) {
                            Log.write(0, true, TAG, "loadJSONFile::JSONexception!!!");
                            e.printStackTrace();
                            // A JSONException returns 0, the same value as a completed loop, while
                            // NoClassDefFoundError returns -1.
                            ret = 0;
                        }
                        return ret;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetModel() {
        String tag = "SD_GetModel";

        Log.write(3, true, TAG, tag);

        try {
            synchronized (lock) {
                int ret;

                if (this.protocol != null) {
                    // Reports the protocol mode without availability or connection checks; -1
                    // means no protocol exists.
                    ret = this.protocol.getMode();
                } else {
                    ret = -1;
                    Log.write(0, true, TAG, "Serial is not exist ...");
                }

                return ret;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized String SD_GetVersion() {
        Log.write(3, true, TAG, "SD_GetVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return Integer.toString(-7);

                if (isCommandBlocked())
                    return Integer.toString(-4);

                if (isCommandProcessing())
                    return Integer.toString(-4);

                // Error codes come back as decimal strings ("-7", "-4"), but not-connected returns
                // "Error", the same as other failures.
                if (!isSDConnected())
                    return "Error";

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmdString((byte) 0);
                    }
                    case 2: {
                        return processSDCmdStringE710((byte) 0);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return "Error";
    }

    @Override
    public synchronized String SD_GetBootLoaderVersion() {
        Log.write(3, true, TAG, "SD_GetBootLoaderVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return Integer.toString(-7);

                if (isCommandBlocked())
                    return Integer.toString(-4);

                if (isCommandProcessing())
                    return Integer.toString(-4);

                if (!isSDConnected())
                    return "Error";

                switch (protocol.getMode()) {
                    case 1: {
                        // Mode 1 firmware that checkVersionAtLeast rejects gets the string "Not
                        // Supported API" instead of a command.
                        if (!checkVersionAtLeast(20160608)) {
                            return "Not Supported API";
                        }
                        return processSDCmdString((byte) 24);
                    }
                    case 2: {
                        return processSDCmdStringE710((byte) 24);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return "Error";
    }

    @Override
    public synchronized int SD_GetBatteryStatus() {
        Log.write(3, true, TAG, "SD_GetBatteryStatus");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                // In battery mode 1 the value comes from protocol.getBatteryStatus() and command 1
                // is not issued.
                if (protocol.getBatteryMode() == 1) {
                    return protocol.getBatteryStatus();
                }

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmd((byte) 1);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 1);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetTriggerMode() {
        Log.write(3, true, TAG, "SD_GetTriggerMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmd((byte) 7);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 7);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    /**
     * Unlike SD_GetType, this skips the availability, blocked, processing and connection checks
     * and is not synchronized on the instance. A null protocol or null version string becomes a
     * NullPointerException and returns -1.
     */
    protected int getTypeInternal() {
        String tag = "SD_GetTypeInternal";

        Log.write(3, true, TAG, tag);

        try {
            synchronized (lock) {

                switch (protocol.getMode()) {
                    case 1: {
                        String versionName = processSDCmdString((byte) 9);
                        Log.write(3, true, TAG, "SD_GetType::versionName 0 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                    case 2: {
                        String versionName = processSDCmdStringE710((byte) 9);
                        Log.write(3, true, TAG, "SD_GetType::versionName 1 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            Log.write(3, true, TAG, "SD_GetType::INTERNAL_SLED");
                            return 1;
                        } else {
                            Log.write(3, true, TAG, "SD_GetType::RFR901_EXTERNAL_SLED");
                            return 3;
                        }
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetType() {
        String tag = "SD_GetType";

        Log.write(3, true, TAG, tag);

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    // Mode 1 reports 1 for an internal sled and 2 otherwise; mode 2 reports 1 or
                    // 3.
                    case 1: {
                        String versionName = processSDCmdString((byte) 9);
                        Log.write(3, true, TAG, tag + "::versionName 0 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                    case 2: {
                        String versionName = processSDCmdStringE710((byte) 9);
                        Log.write(3, true, TAG, tag + "::versionName 1 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            Log.write(3, true, TAG, tag + "::INTERNAL_SLED");
                            return 1;
                        } else {
                            Log.write(3, true, TAG, tag + "::RFR901_EXTERNAL_SLED");
                            return 3;
                        }
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetTriggerMode(int mode) {
        String tag = "SD_SetTriggerMode";

        Log.write(3, true, TAG, tag);

        // Only 0 and 1 are accepted; anything else returns -3 before any lock is taken.
        if (mode < 0 || mode > 1) {
            Log.write(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                // The trigger flag is set before the command is sent and stays set even if the
                // command fails; mode 1 never clears it.
                if (mode == 0) {
                    protocol.setTriggerFlag(true);
                }

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmdWithParam((byte) -112, HexParser.toByte(mode));
                    }
                    case 2: {
                        return processSDCmdE710WithParam((byte) -112, HexParser.toByte(mode));
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetBuzzerLevel(int level) {
        String tag = "SD_SetBuzzerLevel";

        Log.write(3, true, TAG, tag + " int");

        // Levels 0..2 are accepted; others return -3 before any lock is taken.
        if (level > 2 || level < 0) {
            Log.write(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }

        // Here the lock is taken outside the try, so an exception is handled while still holding
        // it.
        synchronized (lock) {
            try {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmdWithParam((byte) -123, HexParser.toByte(level));
                    }
                    case 2: {
                        return processSDCmdE710WithParam((byte) -123, HexParser.toByte(level));
                    }
                    default: {
                        return -1;
                    }
                }
            } catch (Exception ex) {
                Log.write(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    @Override
    public synchronized int SD_GetBuzzerLevel() {
        String tag = "SD_GetBuzzerLevel";

        Log.write(3, true, TAG, tag);

        synchronized (lock) {
            try {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmd((byte) 17);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 17);
                    }
                    default: {
                        return -1;
                    }
                }
            } catch (Exception ex) {
                Log.write(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    @Override
    public synchronized int SD_SetAutoSleepTimeout(int timeout) {
        String tag = "SD_SetAutoSleepTimeout";

        Log.write(3, true, TAG, tag + " int");

        // Timeout codes 0..6 are accepted; others return -3.
        if (timeout < 0 || timeout > 6) {
            Log.write(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmdWithParam((byte) -122, HexParser.toByte(timeout));
                    }
                    case 2: {
                        return processSDCmdE710WithParam((byte) -122, HexParser.toByte(timeout));
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetAutoSleepTimeout() {
        String tag = "SD_GetAutoSleepTimeout";

        Log.write(3, true, TAG, tag);

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getMode()) {
                    case 1: {
                        return processSDCmd((byte) 18);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 18);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetConnectState() {
        String tag = "SD_GetConnectState";

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                // There is no isSDConnected check here, and processSDCmd is used whatever
                // protocol.getMode() reports.
                int ret = processSDCmd((byte) 8);

                Log.write(3, true, TAG, tag + "::ret = " + ret);

                return ret;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
        }
        return -1;
    }
}
