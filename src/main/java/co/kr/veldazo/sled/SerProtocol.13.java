package co.kr.veldazo.sled;

import android.net.Uri;
import android.util.Log;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader commands for firmware updates, setting reads and per-region channel tables, built on
 * BaseProtocol.
 */
class SerProtocol extends BaseProtocol
{
    private static final String TAG;
    int cmdIndex;
    int channelCount;
    int errorCode;
    String customPassword;
    private String deviceName;
    protected final SerialHandler serialHandler = new SerialHandler(this);
    int state = 0;
    int maxRetries = 2;
    boolean busy = false;

    /**
     * Flashes the RFID entry of a package file, starting at its offset and size. Returns -1
     * without a sled, -13 when the file cannot be opened, and otherwise 0.
     */
    protected int updateRfidFromFile(String path, List<PkgEntryInfo> pkgEntryInfos, UpdateCallbackOld callback) {
        Logger.log(Log.DEBUG, false, TAG, "UpdatePackageRFIDFW ");
        if (!isSledAvailable()) return -1;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return -13;
            }
            new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -13;
        }
        PkgEntryInfo entryInfo = findPkgEntry(pkgEntryInfos, "RFID");
        if (entryInfo == null) {
            Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
            // With no RFID entry in the package, nothing is flashed and completion is reported
            // straight away, on the calling thread.
            callback.onComplete(path, pkgEntryInfos);
            return 0;
        }
        Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::pkg = " + entryInfo.toString());
        Thread eliteUpdate = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean result = false;
                boolean endResult = false;
                // The 900 ms pause runs on the update thread before the updater talks to the
                // reader.
                ByteUtils.sleep(900L);
                IndyFirmwareUpdater mIndyFWUpdater = new IndyFirmwareUpdater(SerProtocol.this);
                // The type is read once, so start, write and end all use the same variant. Any
                // type other than 1 or 2 leaves every result false and ends on the error path.
                final int fwType = getFirmwareType();
                switch (fwType) {
                    case 1:
                        startResult = mIndyFWUpdater.startUpdate();
                        break;
                    case 2:
                        startResult = mIndyFWUpdater.startCompressedUpdate(context, path, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                        break;
                }
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    switch (fwType) {
                        case 1:
                            result = mIndyFWUpdater.writeFirmware(context, path, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                        case 2:
                            result = mIndyFWUpdater.writeCompressedFirmware(context, path, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                    }
                } else {
                    notifyCallback(0, 23, -1, null);
                }
                // The end step runs even when start failed, so the reader is always asked to leave
                // update mode.
                switch (fwType) {
                    case 1:
                        endResult = mIndyFWUpdater.endUpdate();
                        break;
                    case 2:
                        endResult = mIndyFWUpdater.endCompressedUpdate();
                        break;
                }
                // Register 36 is read again after the update, before the reader is disabled.
                getRegSetting(36);
                setEnabled(false);
                Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::FW result::start = " + startResult + " ,result = " + result + " ,endResult = " + endResult);
                if (startResult && result && endResult) {
                    // The final status is posted 25 s later, and the callback fires immediately on
                    // this worker thread, not on the caller's thread.
                    sendMessageDelayed(0, 25, 0, null, 25000L);
                    callback.onComplete(path, pkgEntryInfos);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 25000L);
                    callback.onError("@RFID update fail");
                }
            }
        };
        eliteUpdate.setName("UpdatePackageRFIDFW");
        eliteUpdate.start();
        // 0 only means the update thread was started. Success or failure arrives later through the
        // callback.
        return 0;
    }

    /**
     * Same sequence as the file variant, but it reads the package through a content URI. -13 means
     * the resolver gave no stream.
     */
    protected int updateRfidFromUri(Uri uri, List<PkgEntryInfo> pkgEntryInfos, UpdateCallback callback) {
        Logger.log(Log.DEBUG, false, TAG, "UpdatePackageRFIDFW ");
        if (!isSledAvailable()) return -1;
        InputStream rfidStream = null;
        try {
            rfidStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (rfidStream == null) {
            return -13;
        }
        PkgEntryInfo entryInfo = findPkgEntry(pkgEntryInfos, "RFID");
        if (entryInfo == null) {
            Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::RFID Pkg is null");
            callback.onComplete(uri, pkgEntryInfos);
            return 0;
        }
        Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::pkg = " + entryInfo.toString());
        Thread eliteUpdate = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean result = false;
                boolean endResult = false;
                ByteUtils.sleep(900L);
                IndyFirmwareUpdater mIndyFWUpdater = new IndyFirmwareUpdater(SerProtocol.this);
                final int fwType = getFirmwareType();
                switch (fwType) {
                    case 1:
                        startResult = mIndyFWUpdater.startUpdate();
                        break;
                    case 2:
                        startResult = mIndyFWUpdater.startCompressedUpdate(context, uri, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                        break;
                }
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    switch (fwType) {
                        case 1:
                            result = mIndyFWUpdater.writeFirmware(context, uri, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                        case 2:
                            result = mIndyFWUpdater.writeCompressedFirmware(context, uri, entryInfo.getFWStratOffset(), entryInfo.getFWSize());
                            break;
                    }
                } else {
                    notifyCallback(0, 23, -1, null);
                }
                switch (fwType) {
                    case 1:
                        endResult = mIndyFWUpdater.endUpdate();
                        break;
                    case 2:
                        endResult = mIndyFWUpdater.endCompressedUpdate();
                        break;
                }
                getRegSetting(36);
                setEnabled(false);
                Logger.log(Log.DEBUG, true, TAG, "@UpdatePackageRFIDFW::startResult = " + startResult + " ,result = " + result + " ,endResult = " + endResult);
                if (startResult && result && endResult) {
                    sendMessageDelayed(0, 25, 0, null, 25000L);
                    callback.onComplete(uri, pkgEntryInfos);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 25000L);
                    callback.onError("@RFID update fail");
                }
            }
        };
        eliteUpdate.setName("UpdatePackageRFIDFW");
        eliteUpdate.start();
        return 0;
    }

    /**
     * Standalone E710 update from a URI. It has no package entry and no callback, and its final
     * status is posted after 4 s instead of 25 s.
     */
    protected int updateFwE710FromUri(Uri uri) {
        Logger.log(Log.DEBUG, false, TAG, "indyUpdateFWE710 2");
        if (!isSledAvailable()) return -1;
        InputStream fs = null;
        try {
            fs = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fs == null) {
            return -13;
        }
        Thread eliteUpdate = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900L);
                boolean startResult = false;
                boolean result = false;
                boolean endResult = false;
                IndyFirmwareUpdater mIndyFWUpdater = new IndyFirmwareUpdater(SerProtocol.this);
                startResult = mIndyFWUpdater.startE710Update(context, uri);
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 23, 0, null);
                    result = mIndyFWUpdater.writeE710Firmware(context, uri);
                } else {
                    notifyCallback(0, 23, -1, null);
                }
                // As in the package updates, ending is attempted whatever the start and write
                // results were.
                endResult = mIndyFWUpdater.endE710Update();

                getRegSetting(36);
                setEnabled(false);
                if (startResult && result && endResult) {
                    sendMessageDelayed(0, 25, 0, null, 4000L);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000L);
                }
            }
        };
        eliteUpdate.setName("indyUpdateFWE710 2");
        eliteUpdate.start();
        return 0;
    }

    /**
     * Returns null without a sled and "" for an id not listed here, so callers can tell the two
     * cases apart. Id 21 is a fixed string and does not query the reader.
     */
    protected String getSettingString(int settingId) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetSetting");
        if (!isSledAvailable()) return null;
        switch (settingId) {
            case 5:
                return String.format("%d", readerState.getVersion());
            case 17:
                return String.format("%d", readerState.getSaltEnable());
            case 21:
                return "5.90.00.09";
            case 25:
                return String.format("%d", readerState.getSkuCustom());
            case 38:
                return String.format("%d", readerState.getScanModeEnable());
            case 39:
                return String.format("%d", readerState.getWorkMode());
            case 45:
                // the packed value is split into its four bytes, most significant first
                byte[] plBuffer = new byte[4];
                for (int i = 0; i < plBuffer.length; i++) {
                    int offset = (plBuffer.length - 1 - i) * 8;
                    plBuffer[i] = (byte) ((readerState.getPackedValue() >>> offset) & 0xFF);
                }
                // Bytes are packed most significant first, so 0x41424344 becomes {0x41, 0x42,
                // 0x43, 0x44}. A value of zero or below is returned as "0".
                return String.format("%s", readerState.getPackedValue() > 0 ? ByteUtils.bytesToString(plBuffer) : "0");
            case 50:
                return String.format("%d", readerState.getBatteryLevel());
            case 51:
                return String.format("%d", readerState.getScanKeyInterDelay());
            case 52:
                return String.format("%d", readerState.getChargingMode());
            case 61:
                return String.format("%d", readerState.isTagPasswordEnabled() ? 1 : 0);
            case 62:
                return String.format("%d", readerState.getExtAntenna());
            case 63:
                return String.format("%d", readerState.getExtAntennaPower());
            default:
                return "";
        }
    }

    /**
     * Every supported setting id maps to a fixed OEM read length. An id not listed resets state
     * and returns -1. The reply text is parsed as an int, so a stored value of -1 looks the same
     * as a failure.
     */
    protected int getOemSetting2(int serRdOEMSetting) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetOemSetting");
        if (!isSledAvailable()) return -1;
        int readLength;
        setState(0, getState());
        setState(0x800, 0);
        CommandState.reset();
        CommandState.setCommand(serRdOEMSetting);
        // The lengths are passed as short, and the largest, 1536, is well inside that range.
        switch (serRdOEMSetting) {
            case 11:
                readLength = readOemData((short) 172);
                break;
            case 24:
                readLength = readOemData((short) 140);
                break;
            case 35:
                readLength = readOemData((short) 164);
                break;
            case 44:
                readLength = readOemData((short) 166);
                break;
            case 68:
                readLength = readOemData((short) 963);
                break;
            case 77:
                readLength = readOemData((short) 55);
                break;
            case 78:
                readLength = readOemData((short) 348);
                break;
            case 79:
                readLength = readOemData((short) 1536);
                break;
            case 84:
                readLength = readOemData((short) 182);
                break;
            case 85:
                readLength = readOemData((short) 382);
                break;
            case 86:
                readLength = readOemData((short) 425);
                break;
            case 87:
                readLength = readOemData((short) 470);
                break;
            default:
                setState(0, getState());
                return -1;
        }
        if (readLength > 0) {
            startIndySettingThread(0L);
            Logger.log(Log.DEBUG, false, TAG, "end indyGetOemSetting");
            if (getOutput() == null) return -1;
            return ByteUtils.stringToInt(getOutput());
        } else {
            setState(0, getState());
            return -1;
        }
    }

    /**
     * Only id 30 reads anything. Every other id returns null after the command state has been
     * reset.
     */
    protected SelectionCriterias getRegSelSetting2(int rfidSerRdRegSelSetting) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegSelSetting");
        if (!isSledAvailable()) return null;
        SelectionCriterias result = null;
        CommandState.reset();
        CommandState.setCommand(rfidSerRdRegSelSetting);
        switch (rfidSerRdRegSelSetting) {
            case 30:
                result = readSelectionCriterias();
                break;
        }
        Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSelSetting");
        return result;
    }

    /**
     * Builds one display name per channel of the region at pos and stores a fresh random channel
     * order in readerState as a side effect.
     */
    protected String[] getRegionNames(int pos) {
        Logger.log(0, true, TAG, "region Idx = " + pos);
        // The index chosen here sets channel count, start code, step and divider. An unknown index
        // leaves the previous values in readerState, and the lists below are built from them.
        applyRegionConfig(pos);
        readerState.clearChannelOrder();
        // fill the channel order with a random permutation
        for (int i = 0; i < readerState.getChannelCount(); i++) {
            int rand = (int) randomUniform((double) readerState.getChannelCount());
            boolean check = false;
            // A draw already held by an earlier slot is rejected and the same slot is drawn again,
            // so the order never holds a duplicate index.
            for (int j = 0; j < i; j++) {
                if (readerState.getChannelOrder(j) == rand) {
                    check = true;
                    break;
                }
            }
            if (check) {
                i--;
            } else {
                readerState.setChannelOrder(i, rand);
            }
        }
        // low 16 bits: frequency code, high 16 bits: divider
        long[] frequencies = new long[readerState.getChannelCount()];
        for (int i = 0; i < readerState.getChannelCount(); i++) {
            // Region 5 has 35 channels split into two runs. The first 10 step up from the start
            // code, and the remaining 25 restart at 3661 with the same step. With step 2 and
            // divider 24, channel 10 gives 3661 * 6 / 24 = 915.25.
            if (pos == 5) {
                if (i < 10) {
                    frequencies[i] = (long) (readerState.getStartFrequencyCode() + i * readerState.getChannelStepCode()) |
                            ((long) readerState.getFrequencyDivider() << 16);
                } else {
                    frequencies[i] = (long) (3661 + (i - 10) * readerState.getChannelStepCode()) |
                            ((long) readerState.getFrequencyDivider() << 16);
                }
            } else if (pos == 32) {
                if (i < 12) {
                    frequencies[i] = (long) (readerState.getStartFrequencyCode() + i * readerState.getChannelStepCode()) |
                            ((long) readerState.getFrequencyDivider() << 16);
                } else {
                    frequencies[i] = (long) (3701 + (i - 12) * readerState.getChannelStepCode()) |
                            ((long) readerState.getFrequencyDivider() << 16);
                }
            } else if (pos == 13 ||
                    pos == 14) {
                if (i < 3) {
                    switch (i) {
                        case 0:
                            frequencies[i] = (long) readerState.getStartFrequencyCode() |
                                    ((long) readerState.getFrequencyDivider() << 16);
                            break;
                        case 1:
                            frequencies[i] = 0x000023DC |
                                    ((long) readerState.getFrequencyDivider() << 16);
                            break;
                        case 2:
                            frequencies[i] = 0x000023E8 |
                                    ((long) readerState.getFrequencyDivider() << 16);
                            break;
                    }
                } else {
                    frequencies[i] = (long) (9204 + (i - 3) * readerState.getChannelStepCode()) |
                            ((long) readerState.getFrequencyDivider() << 16);
                }
            } else {
                frequencies[i] = (long) (readerState.getStartFrequencyCode() + i * readerState.getChannelStepCode()) |
                        ((long) readerState.getFrequencyDivider() << 16);
            }
        }

        String[] frequenciesArray = new String[readerState.getChannelCount()];
        for (int i = 0; i < readerState.getChannelCount(); i++) {
            // Each frequency is code * 6 / divider, printed with the decimal point removed. For
            // example, 9173 with divider 60 gives 917.3 and "9173", and 3611 with divider 24 gives
            // 902.75 and "90275". The string length therefore depends on how many decimals the
            // quotient has.
            Double d = new Double(((frequencies[i] & 0xFFFF) * 6.0d) / (frequencies[i] >> 16));
            String str = Double.toString(d).replaceAll("\\.", "");
            // Each name is stored at its shuffled slot rather than at i, so the returned array
            // lists the channels in the random order drawn above.
            frequenciesArray[readerState.getChannelOrder(i)] = str;
        }
        return frequenciesArray;
    }

    /**
     * Returns the names of the channels whose flag is 1, in channel index order. The result is
     * empty when no channel is on.
     */
    protected String[] getEnabledChannels() {
        //OEM
        List<String> enabledChannels = new ArrayList<>();
        int regionContent;
        // If the OEM read fails, it returns -1, and applyRegionConfig then falls back to the
        // stored region index. Only an index it does not know yields null here.
        regionContent = applyRegionConfig(getOemSetting2(11));
        if (regionContent == -1) return null;
        String[] rfidChannels = getRegChannelNames(66);
        int[] channelIsOnBuffer = getRegOnChannelFlags(67);
        for (int i = 0; i < readerState.getChannelCount(); i++) {
            // Names and flags are read per channel index, so position i in both arrays refers to
            // the same channel.
            if (channelIsOnBuffer[i] == 1) {
                enabledChannels.add(rfidChannels[i]);
            }
        }
        return enabledChannels.toArray(new String[enabledChannels.size()]);
    }

    protected String[] getRegChannelNames(int req) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegChannelSetting");
        if (!isSledAvailable()) return null;
        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(req);
        String[] result = readChannelNames();
        Logger.log(Log.DEBUG, false, TAG, "end indyGetRegEnableChannelSetting");
        return result;
    }

    protected int[] getRegOnChannelFlags(int req) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegIsONChannel");
        if (!isSledAvailable()) return null;
        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(req);
        int[] result = readChannelOnFlags();
        Logger.log(Log.DEBUG, false, TAG, "end indyGetRegIsONChannel");
        return result;
    }

    /**
     * One register round trip per channel. A failed read leaves a null entry in its slot.
     */
    private String[] readChannelNames() {
        List<String> rfidChannels = new ArrayList<>();
        for (int i = 0; i < readerState.getChannelCount(); i++) {
            rfidChannels.add(getRegChannelSetting(66, i));
        }
        return rfidChannels.toArray(new String[rfidChannels.size()]);
    }

    private int[] readChannelOnFlags() {
        int[] channelIsOnBuffer = new int[readerState.getChannelCount()];
        for (int i = 0; i < readerState.getChannelCount(); i++) {
            channelIsOnBuffer[i] = Integer.parseInt(getRegOnChannelSetting(67, i));
        }
        return channelIsOnBuffer;
    }

    /**
     * Only request 66 is handled. Any other request skips the register access and returns null.
     */
    protected String getRegChannelSetting(int req, int opt) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegSettingChannel");
        if (!isSledAvailable()) return null;

        setState(512, 0);
        int result;
        switch (req) {
            case 66:
                // The channel index must be written to 3073 before the read, because that write
                // picks which channel 3075 reports.
                writeRegister(3073, opt);
                result = readRegister2(3075);
                break;
            default:
                result = 0;
                break;
        }
        if (result > 0) {
            startIndySettingThread(0L);
            Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSettingChannel");
            if (getOutput() == null) return null;
            return getOutput();
        } else {
            setState(0, getState());
            return null;
        }
    }

    /**
     * Only request 67 is handled, and it returns the flag as text for the caller to parse.
     */
    protected String getRegOnChannelSetting(int req, int opt) {
        Logger.log(Log.DEBUG, false, TAG, "indyGetRegSettingOnChannel");
        if (!isSledAvailable()) return null;

        setState(512, 0);
        int result;
        switch (req) {
            case 67:
                // As with the channel names, 3073 selects the channel first, and then 3074 returns
                // that channel's on/off flag.
                writeRegister(3073, opt);
                result = readRegister2(3074);
                break;
            default:
                result = 0;
                break;
        }
        if (result > 0) {
            startIndySettingThread(0L);
            Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSettingOnChannel");
            if (getOutput() == null) return null;
            return getOutput();
        } else {
            setState(0, getState());
            return null;
        }
    }


    private int applyRegionConfig(int regionIdx) {
        // -1 selects hop scheme 1 and the region index already held in readerState, instead of an
        // explicit region.
        if (regionIdx == -1) {
            readerState.setRegionScheme(1);
            regionIdx = readerState.getRegionIndex();
        }
        //set freq and hop scheme
        switch (regionIdx) {
            case 0:
                readerState.setChannelCount(6);
                readerState.setStartFrequencyCode(9173);
                readerState.setChannelStepCode(6);
                readerState.setFrequencyDivider(60);
                break;
            case 1:
            case 31:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(8657);
                readerState.setChannelStepCode(6);
                readerState.setFrequencyDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                readerState.setChannelCount(50);
                readerState.setStartFrequencyCode(3611);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 3:
                readerState.setChannelCount(12);
                readerState.setStartFrequencyCode(3681);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 4:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(3701);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 5:
                readerState.setChannelCount(35);
                readerState.setStartFrequencyCode(3611);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 6:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(3693);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 7:
                readerState.setChannelCount(16);
                readerState.setStartFrequencyCode(7365);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                readerState.setChannelCount(10);
                readerState.setStartFrequencyCode(3681);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 9:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(8651);
                readerState.setChannelStepCode(6);
                readerState.setFrequencyDivider(60);
                break;
            case 10:
                readerState.setChannelCount(6);
                readerState.setStartFrequencyCode(3681);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 11:
            case 15:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(8657);
                readerState.setChannelStepCode(6);
                readerState.setFrequencyDivider(60);
                break;
            case 12:
                readerState.setChannelCount(1);
                readerState.setStartFrequencyCode(9163);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(60);
                break;
            case 13:
                readerState.setChannelCount(6);
                readerState.setStartFrequencyCode(9168);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(60);
                break;
            case 14:
                readerState.setChannelCount(19);
                readerState.setStartFrequencyCode(9168);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(60);
                break;
            case 16:
                readerState.setChannelCount(8);
                readerState.setStartFrequencyCode(3677);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 17:
                readerState.setChannelCount(2);
                readerState.setStartFrequencyCode(8677);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(60);
                break;
            case 18:
                readerState.setChannelCount(11);
                readerState.setStartFrequencyCode(3689);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 20:
            case 40:
                readerState.setChannelCount(25);
                readerState.setStartFrequencyCode(3661);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 21:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(3673);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 23:
                readerState.setChannelCount(17);
                readerState.setStartFrequencyCode(9156);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(60);
                break;
            case 24:
            case 27:
                readerState.setChannelCount(12);
                readerState.setStartFrequencyCode(3689);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 26:
                readerState.setChannelCount(22);
                readerState.setStartFrequencyCode(3665);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 28:
                readerState.setChannelCount(10);
                readerState.setStartFrequencyCode(3675);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 29:
            case 36:
                readerState.setChannelCount(3);
                readerState.setStartFrequencyCode(8663);
                readerState.setChannelStepCode(6);
                readerState.setFrequencyDivider(60);
                break;
            case 30:
                readerState.setChannelCount(12);
                readerState.setStartFrequencyCode(3661);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 32:
                readerState.setChannelCount(17);
                readerState.setStartFrequencyCode(3653);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 34:
                readerState.setChannelCount(10);
                readerState.setStartFrequencyCode(3681);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            case 37:
                readerState.setChannelCount(4);
                readerState.setStartFrequencyCode(8663);
                readerState.setChannelStepCode(6);
                readerState.setFrequencyDivider(60);
                break;
            case 39:
                readerState.setChannelCount(18);
                readerState.setStartFrequencyCode(3675);
                readerState.setChannelStepCode(2);
                readerState.setFrequencyDivider(24);
                break;
            default:
                return -1;
        }
        return 0;
    }
}
