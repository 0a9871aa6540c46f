package co.kr.veldazo.sled;

/**
 * Carries settings commands to the sled over the connection type reported by getConnectionType.
 * State flags mark the command in progress.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    protected final SerialHandler serialHandler = new SerialHandler(this);

    private String deviceName;
    protected int bcState = 0;
    int state = 0;
    private boolean bandChanged = false;
    int channelCount;
    int cmdIndex;
    int errorCount = 0;
    boolean busy = false;

    int maxRetries = 2;
    ITriggerAction triggerAction = null;

    private final Object lock = new Object();

    private int writeChannelTable(int mode, boolean enable) {
        int region = readerConfig.getGlobalBand();
        if (validateRegion(region) == -1) {
            return -1;
        }
        // Mode 0 is rejected outright, and other nonzero modes fall through to the configured
        // channel count.
        if (mode == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        // Mode 2 always walks 50 channel slots, matching the 50 slots that saveChannelTableAsync
        // writes. Other modes use the configured channel count.
        int channelTotal = mode == 2 ? 50 : readerConfig.getChannelCount();
        int channelConfig;
        if (getRegionType(readerConfig.getGlobalBand()) == 1) {
            channelConfig = 336003840;
        } else {
            channelConfig = 336003328;
        }
        String[] channelList = readerConfig.getChannelList();
        Logger.log(0, true, TAG, "channelList size = " + channelList.length);
        int[] enabledIndexes = new int[channelList.length];
        int status = 0;
        // PLL value: frequency word in the low 16 bits, divider in the upper bits
        int pllValue = 0;
        for (int channel = 0; channel < channelTotal; channel++) {
            writeRegister(3073, channel);
            if (region == 5) {
                int frequency;
                int divider;
                if (channel < 10) {
                    frequency = readerConfig.getBaseFrequency() + readerConfig.getFrequencyStep() * channel;
                    divider = readerConfig.getPllDivider();
                } else {
                    frequency = readerConfig.getFrequencyStep() * (channel - 10) + 3661;
                    divider = readerConfig.getPllDivider();
                }
                // The frequency word must stay below 65536, or its upper bits land in the divider
                // field.
                pllValue = frequency | divider << 16;
                writeRegister(3075, pllValue);
            } else if (region == 32) {
                int frequency;
                int divider;
                if (channel < 12) {
                    frequency = readerConfig.getBaseFrequency() + readerConfig.getFrequencyStep() * channel;
                    divider = readerConfig.getPllDivider();
                } else {
                    frequency = readerConfig.getFrequencyStep() * (channel - 12) + 3701;
                    divider = readerConfig.getPllDivider();
                }
                pllValue = frequency | divider << 16;
                writeRegister(3075, pllValue);
            } else if (region != 13 && region != 14) {
                // Since + binds tighter than | and << tighter than |, this is (base + step *
                // channel) | (divider << 16).
                pllValue = readerConfig.getBaseFrequency() + readerConfig.getFrequencyStep() * channel
                        | readerConfig.getPllDivider() << 16;
                Logger.log(0, true, TAG, "plldivmult = " + pllValue);
                writeRegister(3075, pllValue);
            } else {
                if (channel < 3) {
                    if (channel == 0) {
                        pllValue = readerConfig.getPllDivider() << 16 | readerConfig.getBaseFrequency();
                    } else if (channel == 1) {
                        pllValue = readerConfig.getPllDivider() << 16 | 0x23dc;
                    } else if (channel == 2) {
                        pllValue = readerConfig.getPllDivider() << 16 | 0x23e8;
                    }
                } else {
                    int frequency = readerConfig.getFrequencyStep() * (channel - 3) + 9204;
                    pllValue = readerConfig.getPllDivider() << 16 | frequency;
                }
                writeRegister(3075, pllValue);
            }
            // Per-channel order: select the slot in 3073, write the PLL word to 3075 and the
            // config to 3076, then write 0 to 3074. The slot only gets 1 in 3074 below if its
            // frequency is in the list.
            writeRegister(3076, channelConfig);
            status = writeRegister(3074, 0);
            for (int listIndex = 0; listIndex < channelList.length; listIndex++) {
                // Turns a PLL word back into the dotless string used in the channel list. With low
                // word 9180 and divider 60 the result is 9180 * 6.0 / 60 = 918.0, Double.toString
                // gives "918.0", and removing the dot gives "9180". A list entry only matches if
                // it is written in that exact form, including the trailing zero that ".0" leaves.
                double frequency = (0xffff & pllValue) * 6.0 / (pllValue >> 16);
                String channelName = Double.toString(frequency).replaceAll("\\.", "");
                Logger.log(0, false, TAG, "channelList[" + listIndex + "] = " + channelList[listIndex]
                        + " ,channel = " + channelName + " ,ch = " + frequency);
                if (channelList[listIndex].equals(channelName)) {
                    enabledIndexes[listIndex] = channel;
                    Logger.log(0, true, TAG, "set idx = " + channel + ", channel = " + channelName
                            + " ,channel arr idx = " + listIndex);
                    status = writeRegister(3074, 1);
                    listIndex++;
                }
            }
        }
        // Each list entry maps to the channel index it matched. Entries with no match keep the
        // array default of 0.
        readerConfig.setEnabledChannelIndexes(enabledIndexes);
        Logger.log(0, true, TAG, "status = " + status);
        // Only the result of the last 3074 write is checked. Earlier write failures do not change
        // the return value.
        if (status <= 0) {
            Logger.log(0, true, TAG, "enable channel data write error = " + status);
            return -1;
        }
        return 0;
    }

    private int saveChannelTableAsync() {
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");
        // Runs on its own thread, so the 0 returned below only means the thread started. The real
        // outcome arrives as message 22 with arg 0 or -1, after message 21 at the start.
        Thread thread = new Thread() {
            @Override
            public void run() {
                setProcessing(true);
                sendMessage(0, 21, 0, (Object) null);
                int result = writeChannelTable(2, true);
                if (result != 0) {
                    Logger.log(0, true, TAG, "Region setting error nResult = " + result);
                    setProcessing(false);
                    sendMessage(0, 22, -1, (Object) null);
                    return;
                }
                int region = readerConfig.getGlobalBand();
                int channelConfig = getRegionType(region) == 1 ? 336003840 : 336003328;
                // Register 172 is set to 250 before the slot table is written and set back to the
                // band afterwards. The order must stay this way.
                writeRegisterInt((short) 172, 250);
                // Each channel owns three registers starting at 188: a flag (1 = present, 3 =
                // enabled), the PLL word, and the config. Channel 4, for example, uses 200, 201
                // and 202. All 50 slots are always written, and those past the channel count get
                // only the flag 1.
                for (int channel = 0; channel < 50; channel++) {
                    if (channel < readerConfig.getChannelCount()) {
                        int base = channel * 3;
                        short enableAddress = (short) (base + 188);
                        writeRegisterInt(enableAddress, 1);
                        // Indexes come from writeChannelTable on this same thread. An unmatched
                        // list entry holds 0, so channel 0 is then written as enabled.
                        int[] enabledIndexes = readerConfig.getEnabledChannelIndexes();
                        for (int k = 0; k < enabledIndexes.length; k++) {
                            if (channel == enabledIndexes[k]) {
                                writeRegisterInt(enableAddress, 3);
                                int pllValue = 3;
                                if (region == 5) {
                                    if (channel < 10) {
                                        pllValue = readerConfig.getBaseFrequency()
                                                + readerConfig.getFrequencyStep() * channel
                                                | readerConfig.getPllDivider() << 16;
                                    } else {
                                        pllValue = readerConfig.getFrequencyStep() * (channel - 10) + 3661
                                                | readerConfig.getPllDivider() << 16;
                                    }
                                } else if (region == 32) {
                                    if (channel < 12) {
                                        pllValue = readerConfig.getBaseFrequency()
                                                + readerConfig.getFrequencyStep() * channel
                                                | readerConfig.getPllDivider() << 16;
                                    } else {
                                        pllValue = readerConfig.getFrequencyStep() * (channel - 12) + 3701
                                                | readerConfig.getPllDivider() << 16;
                                    }
                                } else if (region != 13 && region != 14) {
                                    pllValue = readerConfig.getBaseFrequency()
                                            + readerConfig.getFrequencyStep() * channel
                                            | readerConfig.getPllDivider() << 16;
                                } else if (channel < 3) {
                                    if (channel == 0) {
                                        pllValue = readerConfig.getBaseFrequency()
                                                | readerConfig.getPllDivider() << 16;
                                    } else if (channel == 1) {
                                        pllValue = readerConfig.getPllDivider() << 16 | 0x23dc;
                                    } else if (channel == 2) {
                                        pllValue = readerConfig.getPllDivider() << 16 | 0x23e8;
                                    }
                                } else {
                                    pllValue = readerConfig.getFrequencyStep() * (channel - 3) + 9204
                                            | readerConfig.getPllDivider() << 16;
                                }
                                writeRegisterInt((short) (base + 189), pllValue);
                                writeRegisterInt((short) (base + 190), channelConfig);
                                break;
                            }
                        }
                    } else {
                        writeRegisterInt((short) (channel * 3 + 188), 1);
                    }
                }
                writeRegisterInt((short) 172, readerConfig.getGlobalBand());
                finishCommand(11);
                setProcessing(false);
                sendMessage(0, 22, 0, (Object) null);
            }
        };
        thread.setName("enable_channel_table save_hopping");
        thread.start();
        return 0;
    }

    @Override
    protected int transmitFrame(byte[] bytes) {
        setState(0, getState());
        setState(8192, 0);

        // Only types 1 and 2 send anything. Any other type leaves result at 0 and returns -1.
        int cmd = getConnectionType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(bytes);
                break;
            case 2:
                result = writeSerialCmd(bytes);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        // Waits up to 2500 ms for output. Transceive uses 20000 ms, transceiveWithTimeout uses
        // 4500 ms, and register writes use 0.
        startIndySettingThread(2500L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    @Override
    protected int receiveFrame(byte[] output) {
        ByteUtils.sleep(3L);
        setState(0, getState());
        setState(16384, 0);

        int cmd = getConnectionType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(output);
                break;
            case 2:
                result = writeSerialCmd(output);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(2500L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    @Override
    protected int transceiveFrame(byte[] bytes) {
        setState(0, getState());
        setState(32768, 0);

        int cmd = getConnectionType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(bytes);
                break;
            case 2:
                result = writeSerialCmd(bytes);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(20000L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    @Override
    protected int transceiveWithTimeout(byte[] bytes) {
        setState(0, getState());
        setState(32768, 0);

        int cmd = getConnectionType();
        int result = 0;
        switch (cmd) {
            case 1:
                result = writeCmd(bytes);
                break;
            case 2:
                result = writeSerialCmd(bytes);
                break;
        }

        if (result <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(4500L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    private int writeRegisterLong(short registerAddress, long value) {
        setState(0, getState());
        setState(4096, 0);

        if (writeOemDataLong(registerAddress, value) <= 0) {
            setState(0, getState());
            return -1;
        }

        // A wait of 0 is passed, the same as register reads.
        startIndySettingThread(0L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    private int writeRegisterInt(short registerAddress, int value) {
        setState(0, getState());
        setState(4096, 0);

        if (writeOemData(registerAddress, value) <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(0L);
        if (getOutput() == null) {
            return -1;
        } else {
            return ByteUtils.parseResult(getOutput());
        }
    }

    protected int setOemSetting2(int index, String value) {
        int nResult = 0;
        Logger.log(3, false, TAG, "indySetOemSetting");

        if (!isSledAvailable()) {
            return -1;
        }

        CommandState.reset();
        CommandState.setCommand(index);

        // A missing or unparsable value becomes 0, so the setting is written as 0.
        int targetValueDec = ByteUtils.toInt(value, 0);
        switch (index) {
            case 11:
                readerConfig.setGlobalBand(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + targetValueDec);
                // Band changes go through saveFrequencyHoppingTable and get no RF table read-back
                // below.
                nResult = saveFrequencyHoppingTable();
                break;
            case 24:
                readerConfig.setLinkProfile(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + targetValueDec);
                nResult = setLinkProfile();
                break;
            case 35:
                readerConfig.setBaudRate(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.setBaudRate = " + targetValueDec);
                nResult = setBaudRate();
                break;
            case 43:
                readerConfig.setPowerLimitation(targetValueDec);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + targetValueDec);
                nResult = setPowerLimitation();
                break;
            case 68:
                readerConfig.setLbt(targetValueDec);
                Logger.log(3, false, TAG, "SET LBT = " + targetValueDec);
                nResult = writeRegisterInt((short) 963, targetValueDec);
                break;
            default:
        }
        // these settings change the RF table, so it is read back
        if ((index == 24 || index == 43 || index == 68) && (nResult == 0)) {
            getRegSetting(36);
        }

        return nResult;
    }

    protected int setRegSelSetting2(int index, SelectionCriterias selCriteria) {
        Logger.log(3, false, TAG, "indySetRegSelSetting");

        int nResult = 0;

        if (!isSledAvailable()) {
            return -1;
        }

        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(index);
        setState(1024, 0);

        // Only index 37 writes anything. Any other index leaves nResult at 0 and returns -1.
        switch (index) {
            case 37:
                copySelectionCriterias(selCriteria);
                nResult = writeSelectionCriterias();
                break;
            default:
        }

        setState(0, 1024);
        if (nResult > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected int setChannelSettings(int index, int region, String[] channelList) {
        Logger.log(3, false, TAG, "indySetRegSetting 1");

        int nResult = 0;

        if (!isSledAvailable()) {
            return -1;
        }
        if ((channelList == null) || (channelList.length == 0)) {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }
        // Region must be 0..40. An empty channel list and an out-of-range region both return -3
        // before any state changes.
        if (region > 40 || region < 0) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        setState(0, getState());
        CommandState.reset();
        CommandState.setCommand(index);
        setState(1024, 0);

        switch (index) {
            case 65:
                readerConfig.setGlobalBand(region);
                readerConfig.setChannelList(channelList);
                nResult = saveChannelTableAsync();
                // The async save returns 0 once started. It is bumped to 1 because this method
                // treats only positive values as success.
                if (nResult == 0) {
                    nResult++;
                }
                break;
            default:
        }

        setState(0, 1024);
        if (nResult > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected int setRegSetting2(int index, String regValue, String Key1, String Key2, String Key3) {
        Logger.log(3, false, TAG, "indySetRegSetting");
        int nResult = 0;
        int targetValueDec = 0;

        if (!isSledAvailable()) {
            return -1;
        }

        setState(0, getState());

        CommandState.reset();
        CommandState.setCommand(index);
        targetValueDec = ByteUtils.toInt(regValue, 0);
        setState(1024, 0);

        switch (index) {
            case 19:
                readerConfig.setInventoryRounds(targetValueDec);
                nResult = writeInventoryRounds();
                break;
            case 27:
                setSelectCriteria(targetValueDec, Key1, ByteUtils.parseResult(Key2), ByteUtils.parseResult(Key3));
                nResult = removeSelection2();
                break;
            case 31:
                readerConfig.setRadioQ(targetValueDec);
                nResult = writeRegister(1798, targetValueDec);
                break;
            case 33:
                readerConfig.setStartQ(targetValueDec);
                readerConfig.setMinQ(ByteUtils.toInt(Key1, 0));
                readerConfig.setMaxQ(ByteUtils.toInt(Key2, 0));
                nResult = setQValue(regValue, Key1, Key2);
                break;
            case 40:
                readerConfig.setSamplingMode(targetValueDec);
                nResult = writeSamplingMode();
                break;
            case 64:
                readerConfig.setNewFrameNotification(targetValueDec);
                nResult = writeNewFrameNotification(targetValueDec);
                break;
            case 76: {
                // negative RSSI in tenths, written as a 16-bit two's complement threshold
                int rssi = ~(Integer.parseInt(regValue) * 10) + 1;
                Logger.log(3, true, TAG, "rssi = " + rssi);
                int threshold = ByteUtils.parseRadix(ByteUtils.toShortHex(ByteUtils.toHexString(rssi)), 16);
                Logger.log(3, true, TAG, "threshold = " + threshold);
                // The filtering config register 2311 is written before the threshold in 2312. Its
                // result is only logged.
                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + writeRegister(2311, 18));
                nResult = writeRegister(2312, threshold);
                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + nResult);
                break;
            }
            case 61:
                // A value other than "1" or "0" leaves nResult at 0. The bump below then reports
                // success without any write.
                if (regValue.equals("1")) {
                    readerConfig.setPowerRamping(true);
                    nResult = configureHopping(2, true);
                } else if (regValue.equals("0")) {
                    readerConfig.setPowerRamping(false);
                    nResult = configureHopping(2, false);
                }
                // configureHopping returns 0 on success, while this method treats only positive
                // results as success.
                if (nResult == 0) {
                    nResult++;
                }
                break;
            case 62:
                readerConfig.setDynamicRound(targetValueDec);
                nResult = configureHopping(2, true);
                if (nResult == 0) {
                    nResult++;
                }
                break;
            case 69: {
                readerConfig.setDynRfMode(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, false, TAG, "DYNRFMODE = " + hexValue);
                nResult = writeRegister(3097, hexValue);
                break;
            }
            case 70: {
                readerConfig.setDynStartQ(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, false, TAG, "DYN_START_Q val = " + hexValue);
                nResult = writeRegister(3098, hexValue);
                break;
            }
            case 71: {
                readerConfig.setDynModeSequence(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + hexValue);
                nResult = writeRegister(3099, hexValue);
                break;
            }
            case 72: {
                readerConfig.setDynModeMinMaxQ(targetValueDec);
                int hexValue = ByteUtils.parseRadix(regValue, 16);
                Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + hexValue);
                nResult = writeRegister(3100, hexValue);
                break;
            }
            case 73: {
                // Both values need a two-character prefix such as "0x", which substring(2) drops.
                // A null or shorter string throws. Key1 is parsed as a long.
                int mac = Integer.parseInt(regValue.substring(2, regValue.length()), 16);
                long write = Long.parseLong(Key1.substring(2, Key1.length()), 16);
                Logger.log(3, true, TAG, "mac = " + mac + " ,write = " + write);
                nResult = writeMacRegister(mac, write);
                break;
            }
            default:
                break;
        }
        setState(0, 1024);

        if (nResult > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    protected int enableFrequencyTable() {
        int maxChannel;
        int currentFreq;
        int underlineSet;
        int bTmp;
        int minFreq;

        // Power ramping is switched off first, through the same path as setting 61 to "0".
        setRegSetting2(61, Integer.toString(0), null, null, "0");

        maxChannel = readerConfig.getGlobalBand();
        if (maxChannel == 1) {
            bTmp = 336003840;
        } else {
            bTmp = 336003328;
        }
        minFreq = readerConfig.getCurrentChannel();

        if (maxChannel == 5) {
            if (minFreq < 10) {
                currentFreq = readerConfig.getBaseFrequency() + (minFreq * readerConfig.getFrequencyStep());
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else {
                currentFreq = 3661 + (minFreq - 10) * readerConfig.getFrequencyStep();
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            }
            writeRegister(0x10e, bTmp);
        } else if (maxChannel == 32) {
            if (minFreq < 12) {
                currentFreq = readerConfig.getBaseFrequency() + (minFreq * readerConfig.getFrequencyStep());
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else {
                currentFreq = 3701 + (minFreq - 12) * readerConfig.getFrequencyStep();
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            }
            writeRegister(0x10e, bTmp);
        } else if (maxChannel == 13 || maxChannel == 14) {
            if (minFreq == 0) {
                currentFreq = readerConfig.getBaseFrequency() + (minFreq * readerConfig.getFrequencyStep());
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else if (minFreq == 1) {
                currentFreq = 9180 + (minFreq * readerConfig.getFrequencyStep());
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else if (minFreq == 2) {
                currentFreq = 9192 + (minFreq * readerConfig.getFrequencyStep());
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            } else {
                currentFreq = 9204 + (minFreq - 3) * readerConfig.getFrequencyStep();
                underlineSet = readerConfig.getPllDivider();
                writeRegister(0x10d, currentFreq | (underlineSet << 16));
            }
            writeRegister(0x10e, bTmp);
        } else {
            currentFreq = readerConfig.getBaseFrequency() + (minFreq * readerConfig.getFrequencyStep());
            underlineSet = readerConfig.getPllDivider();
            writeRegister(0x10d, currentFreq | (underlineSet << 16));
            writeRegister(0x10e, bTmp);
        }
        // Single-channel settings go into 0x10d and 0x10e first. The LBT and the next channel
        // follow, then 0x100 and 0x101, and hopping is enabled last.
        writeRegister(0x114, readerConfig.getLbt());
        writeRegister(0x113, nextEnabledChannel());

        writeRegister(0x100, 12);
        writeRegister(0x101, 0);
        setHopping(true);
        setState(2097152, 0);
        // Returns 0 whatever the register writes returned.
        return 0;
    }

    protected int disableFrequencyTable() {
        // Reverse order of enableFrequencyTable: hopping stops before the channel registers are
        // zeroed.
        setHopping(false);
        writeRegister(0x10d, 0);
        writeRegister(0x10e, 0);
        setState(0, 2097152);
        return 0;
    }

    // first channel whose bit is set in the channel mask
    private int nextEnabledChannel() {
        int index = -1;
        do {
            index++;
            if (index >= readerConfig.getMaxChannelIndex()) {
                index = 0;
            }
        } while ((1 << index & readerConfig.getChannelMask()) == 0);

        return index;
    }

    private void setHopping(boolean on) {
        // Command 23 starts hopping and 24 stops it. Both go through register 61440.
        int cmd = on ? 23 : 24;

        writeRegister(61440, cmd);
    }

    /**
     * Most indexes only store the value in readerConfig. Index 63 also calls setSimpleInventory,
     * and the return value is always 0 once the sled is available.
     */
    protected int setSetting2(int index, String configValue) {
        Logger.log(3, false, TAG, "indySetSetting");
        int nResult = 0;
        int dec = 0;

        if (!isSledAvailable()) {
            return -1;
        }

        dec = ByteUtils.toInt(configValue, 0);
        switch (index) {
            case 63:
                readerConfig.setIdleModeEnable(dec);
                setSimpleInventory(dec);
                break;
            case 38:
                readerConfig.setTempInfo(dec);
                break;
            case 5:
                readerConfig.setVolume(dec);
                break;
            case 39:
                readerConfig.setSystemMode(dec);
                break;
            case 52:
                readerConfig.setSearchMode(dec);
                break;
            case 50:
                readerConfig.setSearchOption(dec);
                break;
            case 51:
                readerConfig.setSearchLevel(dec);
                break;
            case 25:
                readerConfig.setPrimarySerialPort(dec);
                break;
            case 17:
                readerConfig.setTagResultFormat(dec);
                break;
            case 45:
                // Cleared first, so any value not exactly eight characters long leaves the GPIO
                // value at 0. "0000FF01", for example, gives 65281.
                readerConfig.setGpioValue(0);
                // eight hex digits, packed big-endian into one int
                if (configValue.length() == 8) {
                    byte[] gpio = ByteUtils.hexToBytes(configValue);
                    readerConfig.setGpioValue(
                            ((gpio[0] & 0xFF) << 24) + ((gpio[1] & 0xFF) << 16) +
                                    ((gpio[2] & 0xFF) << 8) + (gpio[3] & 0xFF)
                    );
                }
                break;
            default:
                break;
        }
        return nResult;
    }

    /**
     * Returns the raw output string, or null if the sled is unavailable, the index is unknown, the
     * read fails or there is no output. Unlike getRegSetting, it does not reset CommandState or
     * the state first.
     */
    protected String getRegSettingInternal(int index) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");
        int nResult = 0;
        if (!isSledAvailable()) {
            return null;
        }

        setState(512, 0);

        switch (index) {
            case 4:
                nResult = readRegister(2050);
                break;
            case 23:
                nResult = readRegister(2052);
                break;
            case 32:
                nResult = readRegister(2051);
                break;
            case 34:
                nResult = readRegister(2049);
                break;
            case 53:
                nResult = readRegister(2053);
                break;
            case 54:
                nResult = readRegister(2054);
                break;
            case 55:
                nResult = readRegister(2055);
                break;
            case 56:
                nResult = readRegister(2056);
                break;
            case 57:
                nResult = readRegister(2057);
                break;
            case 58:
                nResult = readRegister(2058);
                break;
            case 59:
                nResult = readRegister(2059);
                break;
            case 60:
                nResult = readRegister(2060);
                break;
            default:
                nResult = 0;
                break;
        }
        if (nResult <= 0) {
            setState(0, getState());
            return null;
        }
        startIndySettingThread(0L);

        Logger.log(3, false, TAG, "end indyGetRegSettingE710");
        if (getOutput() == null) {
            return null;
        }

        return getOutput();
    }

    protected int getRegSetting(int index) {
        Logger.log(3, false, TAG, "indyGetRegSetting");
        int nResult = 0;
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, getState());

        CommandState.reset();
        CommandState.setCommand(index);
        setState(512, 0);

        switch (index) {
            case 19:
                nResult = readRegister(1797);
                break;
            case 22:
                nResult = readRegister(0);
                break;
            case 26:
            case 28:
            case 33:
                // Indexes 26, 28, 33 and 40 write 1 to 2306 before reading their register.
                writeRegister(2306, 1);
                nResult = readRegister(2307);
                break;
            case 31:
                nResult = readRegister(1798);
                break;
            case 36:
                nResult = readRfTable();
                break;
            case 40:
                writeRegister(2306, 1);
                nResult = readRegister(2309);
                break;
            case 64:
                nResult = readRegister(513);
                break;
            case 76:
                nResult = readRegister(2312);
                break;
            case 69:
                nResult = readRegister(3097);
                break;
            case 70:
                nResult = readRegister(3098);
                break;
            case 71:
                nResult = readRegister(3099);
                break;
            case 72:
                nResult = readRegister(3100);
                break;
            default:
                nResult = 0;
                break;
        }
        // A failed read or an unknown index resets state and returns -1 without waiting for
        // output.
        if (nResult <= 0) {
            setState(0, getState());
            return -1;
        }

        startIndySettingThread(0L);

        Logger.log(3, false, TAG, "end indyGetRegSetting");
        if (getOutput() == null) {
            return -1;
        }
        int result = ByteUtils.parseResult(getOutput());
        // A successful RF table read waits 700 ms before the table is applied.
        if (index == 36 && result == 0) {
            ByteUtils.sleep(700L);
            applyRfTable();
        }

        return result;
    }
}
