package co.kr.veldazo.sled;

import java.io.File;

class SerProtocol extends BaseProtocol {
    private static final String TAG;

    int cmdIndex;
    int channelCount;
    int errorCode;
    String customPassword;

    private Thread readThread;
    private String deviceName;
    protected final SerialHandler serialHandler = new SerialHandler(this);

    /* state information */
    int state = 0;
    int maxRetries = 2;
    int errorCount = 0;

    protected int cutoffSizeIncludingMemory = 0;

    private boolean hotswapActive;

    ITriggerAction triggerAction = null;

    private int setFrequencyHoppingTable(int frequencyMode, boolean enableChannels) {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");
        int region = settings.getRegion();
        if (region == -1) {
            settings.setRegion(1);
            region = settings.getRegion();
        }
        switch (region) {
            case 0:
                settings.setChannelCount(6);
                settings.setBaseFrequency(9173);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 1:
            case 31:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8657);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                settings.setChannelCount(50);
                settings.setBaseFrequency(3611);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 3:
                settings.setChannelCount(12);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 4:
                settings.setChannelCount(4);
                settings.setBaseFrequency(3701);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 5:
                settings.setChannelCount(35);
                settings.setBaseFrequency(3611);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 6:
                settings.setChannelCount(4);
                settings.setBaseFrequency(3693);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 7:
                settings.setChannelCount(16);
                settings.setBaseFrequency(7365);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                settings.setChannelCount(10);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 9:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8651);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 10:
                settings.setChannelCount(6);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 11:
            case 15:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8657);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 12:
                settings.setChannelCount(1);
                settings.setBaseFrequency(9163);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 13:
                settings.setChannelCount(6);
                settings.setBaseFrequency(9168);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 14:
                settings.setChannelCount(19);
                settings.setBaseFrequency(9168);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 16:
                settings.setChannelCount(8);
                settings.setBaseFrequency(3677);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 17:
                settings.setChannelCount(2);
                settings.setBaseFrequency(8677);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 18:
                settings.setChannelCount(11);
                settings.setBaseFrequency(3689);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 20:
            case 40:
                settings.setChannelCount(25);
                settings.setBaseFrequency(3661);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 21:
                settings.setChannelCount(4);
                settings.setBaseFrequency(3673);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 23:
                settings.setChannelCount(17);
                settings.setBaseFrequency(9156);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(60);
                break;
            case 24:
            case 27:
                settings.setChannelCount(12);
                settings.setBaseFrequency(3689);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 26:
                settings.setChannelCount(22);
                settings.setBaseFrequency(3665);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 28:
                settings.setChannelCount(10);
                settings.setBaseFrequency(3675);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 29:
            case 36:
                settings.setChannelCount(3);
                settings.setBaseFrequency(8663);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 30:
                settings.setChannelCount(12);
                settings.setBaseFrequency(3661);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 32:
                settings.setChannelCount(17);
                settings.setBaseFrequency(3653);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 34:
                settings.setChannelCount(10);
                settings.setBaseFrequency(3681);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            case 37:
                settings.setChannelCount(4);
                settings.setBaseFrequency(8663);
                settings.setChannelSpacing(6);
                settings.setReferenceDivider(60);
                break;
            case 38:
                settings.setChannelCount(3);
                settings.setBaseFrequency(9163);
                settings.setChannelSpacing(12);
                settings.setReferenceDivider(60);
                break;
            case 39:
                settings.setChannelCount(18);
                settings.setBaseFrequency(3675);
                settings.setChannelSpacing(2);
                settings.setReferenceDivider(24);
                break;
            default:
                return -1;
        }
        settings.clearHoppingTable();

        // fill the hopping table with the channels in a random order, each channel once
        int filled = 0;
        while (filled < settings.getChannelCount()) {
            int channel = (int) randomIndex((double) settings.getChannelCount());
            boolean duplicate = false;
            for (int index = 0; index < filled; index++) {
                if (settings.getHoppingChannel(index) == channel) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                settings.setHoppingChannel(filled, channel);
                filled++;
            }
        }

        if (frequencyMode == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        int tableSize;
        if (frequencyMode == 2) {
            tableSize = 50;
        } else {
            tableSize = settings.getChannelCount();
        }
        int channelConfig;
        if (regionType(region) == 1) {
            channelConfig = 336003840;
        } else {
            channelConfig = 336003328;
        }
        int result = 0;
        if (settings.isHopping()) {
            for (int index = 0; index < tableSize; index++) {
                writeRegister(3073, index);
                if (region == 5) {
                    if (settings.getHoppingChannel(index) < 10) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * settings.getHoppingChannel(index) | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (settings.getHoppingChannel(index) - 10) + 3661 | settings.getReferenceDivider() << 16);
                    }
                } else if (region == 32) {
                    if (settings.getHoppingChannel(index) < 12) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * settings.getHoppingChannel(index) | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (settings.getHoppingChannel(index) - 12) + 3701 | settings.getReferenceDivider() << 16);
                    }
                } else if (region != 13 && region != 14) {
                    writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * settings.getHoppingChannel(index) | settings.getReferenceDivider() << 16);
                } else if (settings.getHoppingChannel(index) < 3) {
                    if (settings.getHoppingChannel(index) == 0) {
                        writeRegister(3075, settings.getBaseFrequency() | settings.getReferenceDivider() << 16);
                    } else if (settings.getHoppingChannel(index) == 1) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23dc);
                    } else if (settings.getHoppingChannel(index) == 2) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23e8);
                    }
                } else {
                    writeRegister(3075, settings.getChannelSpacing() * (settings.getHoppingChannel(index) - 3) + 9204 | settings.getReferenceDivider() << 16);
                }
                writeRegister(3076, channelConfig);
                result = writeRegister(3074, enableChannels && index < settings.getChannelCount() ? 1 : 0);
            }
        } else {
            for (int index = 0; index < tableSize; index++) {
                writeRegister(3073, index);
                if (region == 5) {
                    if (index < 10) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * index | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (index - 10) + 3661 | settings.getReferenceDivider() << 16);
                    }
                } else if (region == 32) {
                    if (index < 12) {
                        writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * index | settings.getReferenceDivider() << 16);
                    } else {
                        writeRegister(3075, settings.getChannelSpacing() * (index - 12) + 3701 | settings.getReferenceDivider() << 16);
                    }
                } else if (region != 13 && region != 14) {
                    writeRegister(3075, settings.getBaseFrequency() + settings.getChannelSpacing() * index | settings.getReferenceDivider() << 16);
                } else if (index < 3) {
                    if (index == 0) {
                        writeRegister(3075, settings.getBaseFrequency() | settings.getReferenceDivider() << 16);
                    } else if (index == 1) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23dc);
                    } else if (index == 2) {
                        writeRegister(3075, settings.getReferenceDivider() << 16 | 0x23e8);
                    }
                } else {
                    writeRegister(3075, settings.getChannelSpacing() * (index - 3) + 9204 | settings.getReferenceDivider() << 16);
                }
                writeRegister(3076, channelConfig);
                result = writeRegister(3074, index == settings.getFixedChannel() ? 1 : 0);
            }
        }
        if (result <= 0) {
            Logger.log(0, true, TAG, "Region data write error = " + result);
            return -1;
        }
        return 0;
    }

    private int setLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        writeIndyRegister((short) 159, 17895696);
        return writeIndyRegister((short) 140, settings.getLinkProfile() << 8 | 1);
    }

    private int setPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return writeIndyRegister((short) 166, settings.getPowerLimitation());
    }

    private int setBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return writeIndyRegister((short) 164, settings.getBaudRate());
    }

    protected int performTriggerAction(int action) {
        ITriggerAction listener = triggerAction;
        if (listener != null) {
            listener.onTriggerAction(action);
            return 0;
        }
        return -1;
    }

    protected void clearTriggerAction() {
        triggerAction = null;
        settings.setSwitchActionCommand((SwitchActionCommand) null);
    }

    protected int setTriggerAction(ITriggerAction listener) {
        triggerAction = listener;
        return 0;
    }

    protected int pressTrigger() {
        Logger.log(3, false, TAG, "indyPress");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(1, 41, 0, (Object) null);
        return 0;
    }

    protected int releaseTrigger() {
        Logger.log(3, false, TAG, "indyRelease");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(1, 42, 0, (Object) null);
        return 0;
    }

    protected int pressNewTrigger() {
        Logger.log(3, false, TAG, "newTriggerPress");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(4, 86, 0, (Object) null);
        return 0;
    }

    protected int releaseNewTrigger() {
        Logger.log(3, false, TAG, "newTriggerRelease");
        if( !isSledAvailable() )
            return -1;
        notifyCallback(4, 87, 0, (Object) null);
        return 0;
    }

    protected void onBatteryChanged(int value) {
        Logger.log(3, false, TAG, "batteryChanged value = " + value);
        notifyCallback(1, 43, value, (Object) null);
    }

    protected void onModeChanged(int value) {
        Logger.log(3, false, TAG, "modeChanged value = " + value);
        if (value != 0 && value != 1)
            return;
        notifyCallback(1, 45, value, (Object) null);
    }

    protected void onHotswapChanged(int value) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + value);
        if (value != 0 && value != 1)
            return;
        hotswapActive = value == 0;
        notifyCallback(1, 69, value, (Object) null);
    }

    protected void onInventoryStateChanged(int reason) {
        int currentState = getState();
        if (currentState != 2 && currentState != 0)
            return;
        setState(0, getState());
        if (reason == 20) {
            reason = -37;
        }
        Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + reason);
        notifyCallback(1, 46, reason, (Object) null);
    }

    protected int startInventoryWithRssiFilter(boolean continuous, boolean secondOption, int rssiThreshold) {
        Logger.log(3, false, TAG, "indyInventory 3");

        if( !isSledAvailable() )
            return -1;

        setState(0, getState());
        writeData(new byte[]{});
        ((CommandState) readThread).enterStreamMode();
        setState(2, 0);
        CommandState.clear();
        CommandState.set(18);

        continuousInventory = continuous;
        secondInventoryOption = secondOption;
        thirdInventoryOption = false;
        fourthInventoryOption = false;
        fifthInventoryOption = false;
        sixthInventoryOption = false;

        if (continuous) {
            writeRegister(1792, 65535);
        } else {
            writeRegister(1792, 1);
        }

        int threshold = ByteUtils.maskBits(ByteUtils.parseHex(ByteUtils.toHexString(~(rssiThreshold * -10) + 1)), 16);
        Logger.log(3, true, TAG, "threshold = " + threshold);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + writeRegister(2311, 18));
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + writeRegister(2312, threshold));

        DYNUpdater.reset();
        writeRegister(61440, 15);
        return 0;
    }

    protected int startInventoryWithOptions(boolean continuous, boolean secondOption, boolean thirdOption,
                                            boolean fourthOption, boolean fifthOption, boolean sixthOption) {
        Logger.log(3, false, TAG, "indyInventory 2");

        if( !isSledAvailable() )
            return -1;

        setState(0, getState());
        writeData(new byte[]{});
        ((CommandState) readThread).enterStreamMode();
        setState(2, 0);
        CommandState.clear();
        CommandState.set(18);

        continuousInventory = continuous;
        secondInventoryOption = secondOption;
        thirdInventoryOption = thirdOption;
        fourthInventoryOption = fourthOption;
        fifthInventoryOption = fifthOption;
        sixthInventoryOption = sixthOption;

        if (continuous) {
            writeRegister(1792, 65535);
        } else {
            writeRegister(1792, 1);
        }
        if (sixthOption) {
            writeRegister(513, 530);
        } else {
            writeRegister(513, 528);
        }

        DYNUpdater.reset();
        writeRegister(61440, 15);
        return 0;
    }

    protected int startInventory() {
        Logger.log(3, false, TAG, "indyInventory");

        if( !isSledAvailable() )
            return -1;

        setState(0, getState());
        writeData(new byte[]{});
        ((CommandState) readThread).enterStreamMode();
        setState(2, 0);
        CommandState.clear();
        CommandState.set(18);

        DYNUpdater.reset();
        writeRegister(61440, 15);
        return 0;
    }


    protected int stopInventory() {
        Logger.log(3, false, TAG, "indyStop::GetState() = " + getState());

        if( !isSledAvailable() )
            return -1;

        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + writeRegister(2311, 0));
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + writeRegister(2312, 0));

        if (getState() != 2 && getState() != 0) {
            if (getState() == 1) {
                CommandState.clear();
                CommandState.set(1);
                setState(0, 13238271);
                ByteUtils.sleep(300L);
                ((CommandState) readThread).enterResponseMode();
                return 0;
            }
            return -11;
        }

        CommandState.clear();
        CommandState.set(1);
        if( continuousInventory ) {
            if( radioAbortOperation() == 0 ) {
                writeData(new byte[]{});
                return 0;
            }
            return -17;
        }
        setState(0, getState());
        writeData(new byte[]{});

        // stop commad 발행후 어떠한 응답이 올 수 있으므로 잠시 대기후 statemachine 종료
        ByteUtils.sleep(300L);
        return 0;
    }

    protected int startCustomReadInventory(int bank, int offset, int count, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");

        if( !isSledAvailable() )
            return -1;

        // keep the read parameters of the custom inventory
        cmdIndex = bank;
        channelCount = offset;
        errorCode = count;
        customPassword = password;

        thirdInventoryOption = false;
        fourthInventoryOption = false;
        fifthInventoryOption = false;
        sixthInventoryOption = false;

        setState(0, 13238271);
        setState(1, 0);
        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(47);
        ((CommandState) readThread).enterResponseMode();
        DYNUpdater.reset();

        int readPassword = ByteUtils.parseHex(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, count);
        writeRegister(2566, readPassword);
        writeRegister(61440, 1);
        return 0;
    }

    protected int restartCustomReadInventory(int bank, int offset, int count, String password) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(47);
        DYNUpdater.reset();

        int readPassword = ByteUtils.parseHex(password);
        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2564, count);
        writeRegister(2566, readPassword);
        writeRegister(61440, 1);
        return 0;
    }


    protected int readMemory2( int bank, int offset, int count, String password ) {
        Logger.log(3, false, TAG, "indyRead");

        if( !isSledAvailable() )
            return -1;

        setState( 0 , getState());
        setState( 4 , 0 );

        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(13);

        int readPassword = ByteUtils.parseHex(password) ;

        writeRegister(2562 , bank);
        writeRegister(2563 , offset);
        writeRegister(2564 , count);
        writeRegister(2566 , readPassword);

        writeRegister(61440, 16);

        return 0;
    }


    protected int writeMemory2( int bank, int offset, String data, String password, int what) {
        Logger.log(3, false, TAG, "indyWrite");

        if( !isSledAvailable() )
            return -1;

        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set( what);

        int dataLength = data.length();
        if( dataLength % 4  != 0 ) {
            return -1;
        }

        int nLength = dataLength /4;

        char[] strRawData = data.toCharArray();
        int[] pnRawData = new int[100];

        ByteUtils.hexCharsToWords(pnRawData, strRawData);
        int nWritePassword = ByteUtils.parseHex(password) ;

        setState( 0, getState());
        setState( 8 , 0);

        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2566, nWritePassword);
        writeRegister(2564, nLength);

        int secondLength;
        if(nLength >= 17)    secondLength = nLength - 16;
        else                 secondLength = 0;

        // first block of 16 words
        writeRegister(2568, 0);
        for(int i = 0 ; i < 16; i ++) {
            writeRegister( 2569 + i , pnRawData[i] | (i << 16));
        }

        // remaining words go to the second block
        if(secondLength > 0) {
            writeRegister(2568, 1);
            for(int i = 0 ; i < secondLength; i ++) {
                int index = i + 16;
                int b_data = (index << 16) | pnRawData[index];
                Logger.log(3, true, TAG, "regValue = " + b_data);
                writeRegister( 2569 + i , b_data);
            }
        }

        writeRegister(61440, 17);

        return 0;
    }

    protected int lockMemory(String mask,String password , String lockPassword) {
        Logger.log(3, false, TAG, "indyLock");

        if( !isSledAvailable() )
            return -1;

        setState( 0 , getState());
        setState( 16 , 0 );


        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(12);

        char[] strPassword = password.toCharArray();
        char[] strLockMask = mask.toCharArray();
        int[] nPassword = new int[16];
        ByteUtils.hexCharsToWords(nPassword, strPassword);
        int[] nLockMask = new int[16];
        ByteUtils.hexCharsToWords(nLockMask, strLockMask);

        int nLockPassword = ByteUtils.parseHex(lockPassword);

        int nMaskAction = nPassword[0] |  (nLockMask[0] <<10);

        writeRegister(2566, nLockPassword);
        writeRegister(2565, nMaskAction);

        writeRegister(61440, 18);

        return 0;
    }

    protected int killTag(String password,String killPassword) {
        Logger.log(3, false, TAG, "indyKill");

        if( !isSledAvailable() )
            return - 1;

        setState( 0 , getState());
        setState( 32 , 0 );


        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(10);

        int nKillPassword = ByteUtils.parsePassword(password);
        int nAccessPassword = ByteUtils.parseHex(killPassword);

        writeRegister(2567, nKillPassword);
        writeRegister(2566, nAccessPassword);

        writeRegister(61440, 19);

        return 0;
    }

    protected int blockWrite2(int bank, int offset, String data, String password) {
        Logger.log(3, false, TAG, "indyBlockWrite");

        if( !isSledAvailable() )
            return - 1;

        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(2);

        int dataLength = data.length();
        if( dataLength % 4  != 0 ) {
            return -1;
        }

        int nLength = dataLength /4;

        char[] strRawData = data.toCharArray();
        int[] pnRawData = new int[100];

        ByteUtils.hexCharsToWords(pnRawData, strRawData);
        int nWritePassword = ByteUtils.parseHex(password) ;

        setState( 0, getState());

        setState( 64 , 0);


        writeRegister(2562, bank);
        writeRegister(2563, offset);
        writeRegister(2566, nWritePassword);
        writeRegister(2564, nLength);

        for(int i = 0 ; i < nLength; i ++) {
            int b_data = (pnRawData[i*2] << 16) | pnRawData[i*2+1];
            writeRegister( 2569 + i , b_data);
        }

        writeRegister(61440, 31);

        return 0;


    }

    protected int blockErase2(int bank,int offset, int count ,String password) {
        Logger.log(3, false, TAG, "indyBlockErase");

        if( !isSledAvailable() )
            return - 1;

        setState( 0 , getState());
        setState( 128 , 0 );

        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(9);

        int nWritePassword = ByteUtils.parseHex(password);

        writeRegister(2562 , bank);
        writeRegister(2563 , offset);
        writeRegister(2564 , count);
        writeRegister(2566 , nWritePassword);

        writeRegister(61440, 30);

        return 0;
    }

    protected int blockPermaLock2(int readLock,int permaOrNot, int offset,int mask,String password) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");

        if( !isSledAvailable() )
            return -1;


        setState( 0 , getState());
        setState( 256 , 0 );


        DYNUpdater.reset();
        CommandState.clear();
        CommandState.set(7);

        int[] nMask = new int[16];
        ByteUtils.hexCharsToWords(nMask, new char[]{'0', '0', '0', '0'});
        int[] nAction = new int[16];
        ByteUtils.hexCharsToWords(nAction, new char[]{'0', '0', '0', '0'});


        int nWritePassword = ByteUtils.parseHex( password);

        int maskValue = nMask[0];
        int actionValue = nAction[0];

        int dataLenAndNHbits = 0b110001;

        writeRegister(2586, dataLenAndNHbits);
        writeRegister(2562, readLock);
        writeRegister(2563, permaOrNot);
        writeRegister(2564, offset);
        writeRegister(2569, mask);
        writeRegister(2566, nWritePassword);

        writeRegister(61440, 46);

        return 0;
    }


    protected boolean updateDynProfileInternal() {

        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        boolean heading, profileData, b;

        DYNUpdater updater = new DYNUpdater( this );
        heading = updater.beginUpdate();
        if( heading ) {
            notifyCallback(0, 53, 0, (Object) null);
            profileData = updater.writeDefaultProfile();
        } else {
            notifyCallback(0, 53, -1, (Object) null);
            profileData = false;
        }

        b = updater.endUpdate();
        if( heading && profileData && b )
            notifyCallback(0, 55, 0, (Object) null);
        else
            notifyCallback(0, 55, -1, (Object) null);

        return true;
    }

    protected int updateDynProfile(final String path) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");

        if( !isSledAvailable() )
            return -1;

        if (!new File(path).exists()) {
            return -13;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                DYNUpdater updater = new DYNUpdater(SerProtocol.this);
                boolean heading = updater.beginUpdate();
                SerProtocol.this.setUpdateInProgress(true);
                SerProtocol protocol = SerProtocol.this;
                boolean profileData;
                if (heading) {
                    protocol.notifyCallback(0, 53, 0, (Object) null);
                    profileData = updater.writeProfileFile(path);
                } else {
                    protocol.notifyCallback(0, 53, -1, (Object) null);
                    profileData = false;
                }
                boolean ending = updater.endUpdate();
                SerProtocol.this.setUpdateInProgress(false);
                if (heading && profileData && ending) {
                    SerProtocol.this.notifyCallbackDelayed(0, 55, 0, null, 1000L);
                    return;
                }
                SerProtocol.this.notifyCallbackDelayed(0, 55, -1, null, 1000L);
            }
        };
        thread.setName("indyUpdateDYNProfile");
        thread.start();
        return 0;
    }

    @Override
    protected void writeOemRegister(short address, long value) {
        writeIndyRegisterLong(address, value);
    }

    protected int updateOemRegisters() {
        Logger.log(3, false, TAG, "");

        if( !isSledAvailable() )
            return -1;

        Thread thread = new Thread() {
            @Override
            public void run() {
                RFOemRegUtils utils = new RFOemRegUtils(SerProtocol.this);
                boolean writeOemRegBegin = utils.writeOemRegBegin();
                SerProtocol.this.setUpdateInProgress(true);
                SerProtocol protocol = SerProtocol.this;
                boolean writeLBTAndRFMode4OemReg;
                if (writeOemRegBegin) {
                    protocol.notifyCallback(0, 57, 0, (Object) null);
                    writeLBTAndRFMode4OemReg = utils.writeLBTAndRFMode4OemReg();
                } else {
                    protocol.notifyCallback(0, 57, -1, (Object) null);
                    writeLBTAndRFMode4OemReg = false;
                }
                boolean writeOemRegEnd = utils.writeOemRegEnd();
                SerProtocol.this.applySetting(36);
                SerProtocol.this.setUpdateInProgress(false);
                if (writeOemRegBegin && writeLBTAndRFMode4OemReg && writeOemRegEnd) {
                    SerProtocol.this.notifyCallbackDelayed(0, 59, 0, null, 1000L);
                    return;
                }
                SerProtocol.this.notifyCallbackDelayed(0, 59, -1, null, 1000L);
            }
        };
        thread.setName("");
        thread.start();
        return 0;
    }
}
