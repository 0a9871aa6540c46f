package co.kr.veldazo.sled;

import java.util.ArrayList;

// Command builders for E710 sled tag access, settings, channel tables and selection criteria.
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    private SledSession session;

    protected final SerialHandler serialHandler = new SerialHandler(this);

    /////////// Indy Access inventory State
    int state = 0;
    int maxRetries = 2;
    int errorCount = 0;
    private boolean bandChanged = false;  // this will be true if the band was changed
    boolean busy = false;

    ITriggerAction triggerAction = null;

    int cmdIndex;
    int channelCount;
    int regionCode;

    private String statusText;

    private ArrayList<String> channelList;

    /**
     * Sends the E710 lock command.
     * @param memoryBank : Memory bank for lock
     * @param lock_value : Lock value
     * @param pw : Access password
     * @return 0 on success, -1 if the sled is not available
     */
    protected int lock(final byte memoryBank, final byte lock_value, final String pw)
    {
        Logger.log(3, false, TAG, "indyLockE710");
        if (!isSledAvailable()) {
            return -1;
        }
        // Every command first calls setState(0, getState()), then sets its own power-of-two flag:
        // lock 16, kill 32, block write 64, erase 128, perma lock 256, register read 512, register
        // or selection write 1024, OEM read 2048, OEM write 4096.
        this.setState(0, getState() );
        this.setState(16, 0);

        // Any running inventory is stopped before the access command is sent.
        inventoryController.stop();
        commandState.reset();
        commandState.setCommand(12);

        int nCount = 4;
        byte[] btAccessPw = ByteUtils.intToBytes(ByteUtils.passwordToInt(pw));
        byte[] btCommandArray = new byte[nCount + btAccessPw.length];

        // Frame: 0x00, opcode, bank, lock value, then the password bytes from offset 4.
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x27;        //opcode
        btCommandArray[2] = memoryBank;  //memory bank
        btCommandArray[3] = lock_value;  //lock value
        System.arraycopy(btAccessPw, 0, btCommandArray, nCount, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

    /**
     * Sends the E710 kill command.
     *
     * @param killPW : Kill password
     * @param accessPW : Access password
     * @return 0 on success, -1 if the sled is not available
     */
    protected int kill(final String killPW, final String accessPW)
    {
        Logger.log(3, false, TAG, "indyKillE710");
        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );
        this.setState(32, 0);

        inventoryController.stop();
        commandState.reset();
        commandState.setCommand(10);

        // The kill password uses its own conversion, not passwordToInt.
        int nKillPw   = ByteUtils.killPasswordToInt(killPW);
        int nAccessPw = ByteUtils.passwordToInt(accessPW);

        byte[] btkillPW   = ByteUtils.intToBytes(nKillPw);
        byte[] btAccessPw = ByteUtils.intToBytes(nAccessPw);

        // Frame: 0x00, opcode, kill password bytes, access password bytes.
        byte[] btCommandArray = new byte[btkillPW.length + 2 + btAccessPw.length];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x28;            //opcode

        System.arraycopy(btkillPW, 0, btCommandArray, 2, btkillPW.length);

        // The access password goes at fixed offset 6. That equals 2 plus the kill password length
        // only while intToBytes yields four bytes, which gives a 10-byte frame.
        System.arraycopy(btAccessPw, 0, btCommandArray, 6, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);
        return 0;
    }

    /**
     * Sends the E710 block write command. The data length has to be a multiple of four.
     * @param memtype
     * @param startAddr
     * @param data
     * @param pw
     * @return 0 on success, -1 on failure
     */
    protected int blockWrite(final int  memtype, final int  startAddr, final String data, final String pw)
    {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = "+ data + " ,szData.length = "+data.length());

        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );

        inventoryController.stop();
        commandState.reset();
        commandState.setCommand(2);

        int nwordCount = 0;
        int nCount = 4;
        int nAddr = startAddr;

        // Data is hex text with four characters per word, so "123" is refused. The refusal comes
        // after the inventory was stopped and commandState was set, but before flag 64 is set.
        if(data.length() % 4 != 0)
        {
            return -1;
        }
        else
        {
            nwordCount = data.length() / 4;
        }

        this.setState(64, 0);

        int nAccessPw = ByteUtils.passwordToInt(pw);
        byte[] parameter = ByteUtils.hexToBytes(data);
        byte[] btAccessPw = ByteUtils.intToBytes(nAccessPw);
        byte[] btAddr = ByteUtils.intToBytes(nAddr);

        // The 11 extra bytes are three header bytes, four address bytes and four password bytes.
        // Data starts at offset 7 and the password follows the data.
        byte[] btCommandArray = new byte[parameter.length + 11];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x38;        //opcode
        btCommandArray[2] = (byte)memtype; //memory Type

        System.arraycopy(btAddr, 0, btCommandArray, 3, btAddr.length);

        System.arraycopy(parameter, 0, btCommandArray, 3 + nCount, parameter.length);

        System.arraycopy(btAccessPw, 0, btCommandArray, 3 + nCount + parameter.length, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

    /**
     * Sends the E710 block erase command.
     * @param memtype
     * @param offset
     * @param count
     * @param pw
     * @return 0 on success, -1 if the sled is not available
     */
    protected int blockErase(final int memtype, final int offset, final int count, final String pw)
    {
        Logger.log(3, false, TAG, "indyBlockEraseE710");

        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );
        this.setState(128, 0);

        inventoryController.stop();
        commandState.reset();
        commandState.setCommand(9);

        int nAccessPw = ByteUtils.passwordToInt(pw);
        byte[] btOffset = ByteUtils.intToBytes(offset);
        byte[] btCount = ByteUtils.intToBytes(count);
        byte[] btAccessPw = ByteUtils.intToBytes(nAccessPw);

        // 15 bytes: three header bytes, then offset at 3, count at 7 and password at 11, each four
        // bytes wide.
        byte[] btCommandArray = new byte[15];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x3a;       //opcode
        btCommandArray[2] = (byte)memtype; //memory type

        System.arraycopy(btOffset, 0, btCommandArray, 3, btOffset.length);

        System.arraycopy(btCount, 0, btCommandArray, 7, btCount.length);

        System.arraycopy(btAccessPw, 0, btCommandArray, 11, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

    /**
     * Sends the E710 block perma lock command.
     * @param memType
     * @param blockPtr
     * @param imask
     * @param lock
     * @param pw
     * @return 0 on success, -1 if the sled is not available
     */
    protected int blockPermaLock(final int memType, final int blockPtr, final int imask, final int lock, final String pw)
    {
        Logger.log(3, false, TAG, "indyBlockPermaLockE710");
        if (!isSledAvailable()) {
            return -1;
        }
        this.setState(0, getState() );
        this.setState(256, 0);

        inventoryController.stop();
        commandState.reset();
        commandState.setCommand(7);

        // 12 bytes: the eight header bytes built below plus four password bytes.
        byte[] btCommandArray = new byte[12];
        byte[] btAccessPw = ByteUtils.intToBytes(ByteUtils.passwordToInt(pw));

        int commandIndex = 0;
        btCommandArray[commandIndex++] = 0x00;      //reserved
        btCommandArray[commandIndex++] = 0x39;      //opcode
        btCommandArray[commandIndex++] = (byte) (memType & 0xFF);        //memory type
        // Block pointer and mask go out as 16-bit big-endian values and higher bits are dropped,
        // so blockPtr 0x10102 is sent as 0x01, 0x02. The range keeps only its low byte.
        btCommandArray[commandIndex++] = (byte) ((blockPtr>>8) & 0xFF);  //block pointer (MSB)
        btCommandArray[commandIndex++] = (byte) (blockPtr & 0xFF);       //block pointer (LSB)
        btCommandArray[commandIndex++] = (byte) (imask & 0xFF);          //block range
        btCommandArray[commandIndex++] = (byte) ((lock>>8) & 0xFF);      //block mask (MSB)
        btCommandArray[commandIndex++] = (byte) (lock & 0xFF);           //block mask (LSB)

        System.arraycopy(btAccessPw, 0, btCommandArray, commandIndex, btAccessPw.length);

        sendCommand(btCommandArray);
        startAccessCmdE710Thread(0);

        return 0;
    }

	/**
     * Returns a stored E710 setting as text.
     * @param setting : Setting id
     * @return the setting value, "" for an unknown id, null if the sled is not available
     */
    protected String getSetting(int setting)
    {
        Logger.log(3, false, TAG, "indyGetSettingE710");
        String res = "";
        if (!isSledAvailable()) {
            // Returns null here, while an unknown id returns "" below, so callers can tell the two
            // apart.
            return null;
        }

        switch(setting)
        {
            case 50:
                res = String.format("%d", readerState.getSoftwareVersion());
                break;
            case 51:
                res = String.format("%d", readerState.getHardwareVersion());
                break;
            case 52:
                res = String.format("%d", readerState.getFirmwareVersion());
                break;

            case 45:
                // power limitation mask as four bytes in hex
                byte[] btPower = new byte[4];
                for (int i = 0; i < 4; i++) {
                    // Splits the mask big-endian, so 0x0000FFFF becomes the bytes 00 00 FF FF.
                    btPower[i] = (byte) ((readerState.getPowerLimitationMask() >> (24 - i * 8)) & 0xFF);
                }
                // A mask of 0, or one with the top bit set (negative as an int), gives "0" instead
                // of the hex text.
                res = String.format("%s", readerState.getPowerLimitationMask() > 0 ? ByteUtils.bytesToHex(btPower) : "0");
                break;

            case 25:
                res = String.format("%d", readerState.getReadThreadMode());
                break;

            case 17:
                res = String.format("%d", readerState.getTagFocus());
                break;

            case 38:
                res = String.format("%d", readerState.getRfMode());
                break;

            case 39:
                res = String.format("%d", readerState.getExtendedMode());
                break;

            case 5:
                res = String.format("%d", readerState.getWorkCountryCode());
                break;

            case 63:
                res = String.format("%d", (readerState.getTxOverTemperature()));
                break;
            case 61:
                res = String.format("%b", readerState.isTxTemperatureEnabled());
                break;
            case 62:
                res = String.format("%d", readerState.getTxTemperatureThreshold());
                break;
            case 21:
                // A fixed string, not read from the sled.
                res = "5.90.00.09";
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Reads an OEM setting from the E710.
     * @param setting : Setting id
     * @return the received value, -1 on failure
     */
    protected int getOemSetting(int setting)
    {
        Logger.log(3, false, TAG, "indyGetOemSettingE710");

        if (!isSledAvailable()) {
            return -1;
        }
        int nResult = 0;
        byte[] btCommandArray = null;
        this.setState(0, getState() );
        this.setState(2048, 0);
        commandState.reset();
        // The setting id doubles as the command id in commandState.
        commandState.setCommand(setting);

        switch(setting)
        {
            case 11:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x23;
                nResult = sendCommand(btCommandArray);
                break;

            case 68:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x44;
                nResult = sendCommand(btCommandArray);
                break;

            case 24:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x06;
                nResult = sendCommand(btCommandArray);
                break;

            case 44:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x3C;
                nResult = sendCommand(btCommandArray);
                break;

            case 84:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x52;
                nResult = sendCommand(btCommandArray);
                break;

            case 90:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x62;
                nResult = sendCommand(btCommandArray);
                break;

            case 94:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x64;
                nResult = sendCommand(btCommandArray);
                break;

            case 91:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x2C;
                nResult = sendCommand(btCommandArray);
                break;

            default:
                this.setState(0, getState());
                return -1;
        }

        // A send result of 0 counts as failure as well as -1.
        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread(0);
        Logger.log(3, false, TAG, "end indyGetOemSettingE710");

        // The reply is read from getOutput right after startIndySettingThread returns. A null
        // output means no value and gives -1.
        if(getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Requests the enabled channel table from the E710.
     * @return 0 on success, -1 on failure
     */
    protected int internalGetRegEnableChannel() {
        int nResult = 0;
        byte[] btCommandArray = null;

        this.setState(0, getState() );
        commandState.reset();
        commandState.setCommand(0);
        this.setState(512, 0);
        // Cleared before the request so the reply fills a fresh list, which the callers then copy
        // into an array.
        channelList.clear();

        btCommandArray = new byte[2];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x36;
        nResult = sendCommand(btCommandArray);

        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread(400);
        Logger.log(3, false, TAG, "end internalGetRegEnableChannelE710");

        if(nResult > 0)
            return 0;

        return -1;
    }

	/**
     * Requests the default channel table from the E710.
     * @return 0 on success, -1 on failure
     */
    protected int internalGetRegDefaultChannels() {
        int nResult = 0;
        byte[] btCommandArray = null;

        this.setState(0, getState() );
        commandState.reset();
        commandState.setCommand(0);
        this.setState(512, 0);
        channelList.clear();

        btCommandArray = new byte[2];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x35;
        nResult = sendCommand(btCommandArray);

        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread(400);
        Logger.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");

        if(nResult > 0)
            return 0;

        return -1;
    }
    /**
     * Reads the default channel table of the current region.
     * @return temp : Received Channel Table Data, null on failure
     */
    protected String[] getRegDefaultChannels() {
        Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
        String [] temp = null;
        // The region is read first and handed to updateFrequencyTable once the channel reply
        // arrives, with a 20 ms sleep between the two requests. If the read fails, nRegion is -1
        // and is passed on as it is.
        int nRegion = getOemSetting(11);
        ByteUtils.sleep(20L);
        int nResult = internalGetRegDefaultChannels();
        if(nResult == 0)
        {
            updateFrequencyTable(nRegion);

            temp = new String[channelList.size()];
            for (int i = 0; i < channelList.size(); i++) {
                temp[i] = channelList.get(i);
            }
        }
        return temp;
    }

    /**
     * Reads the enabled channel table of the current region.
     * @return temp : Received Channel Table Data, null on failure
     */
    protected String[] getRegEnableChannels() {
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");
        String [] temp = null;
        // Same order as getRegDefaultChannels: region first, a 20 ms sleep, then the channel
        // request.
        int nRegion = getOemSetting(11);
        Logger.log(3, true, TAG, "indyGetRegEnableChannelE710::region = "+nRegion);
        ByteUtils.sleep(20L);
        int nResult = internalGetRegEnableChannel();
        if(nResult == 0)
        {
            updateFrequencyTable(nRegion);

            temp = new String[channelList.size()];
            for (int i = 0; i < channelList.size(); i++) {
                temp[i] = channelList.get(i);
            }
        }
        return temp;
    }

    /**
     * Sends the global band to the E710.
     * @param nGlobalband : Band Data Int
     * @return nResult : result of the send
     */
    private int sendGlobalBand(int nGlobalband){
        int nResult = 0;
        // Set before sending, so it stays true whatever the send returns.
        this.bandChanged = true;

        // Uses opcode 0x24, the same as setOemSetting case 11.
        byte[] btMakersetData = ByteUtils.intToBytes(nGlobalband);
        byte[] btCommandArray = new byte[btMakersetData.length + 2];

        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x24;        //opcode

        System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);

        nResult = sendCommand(btCommandArray);

        return nResult;
    }

    // Scales channel strings of four or five digits to a common unit.
    private String[] convertChannels(String [] channels) {
        String[] convChannels = new String[channels.length];
        for (int i=0; i<channels.length; i++)
        {
            int nLength = channels[i].length();
            // Four-digit channels are scaled by 100 and five-digit ones by 10; other lengths stay
            // as they are. For example, "9175" and "91750" both become "917500". A null entry
            // throws, and parseInt throws NumberFormatException on non-digit text.
            int nExp = nLength == 4 ? 100 : nLength == 5 ? 10 : 1;
            int nValue = Integer.parseInt(channels[i])*nExp;
            convChannels[i] = String.valueOf(nValue);
            Logger.log(0, true, TAG, "Channel(int) = "+ nValue + " ,Channel(str) = "+ convChannels[i] + " ,channels["+i+"] = "+ channels[i]+ " ,Convert Channels["+i+"]" + convChannels[i]);
        }
        return  convChannels;
    }

    /**
     * Sets the global band and its channel table.
     * @param setting : Setting id
     * @param nRegion : Band Data Int
     * @param channels : Channel table
     * @return 0 on success, -1 if the sled is not available, -3 on a bad argument
     */
    protected int setRegSetting(int setting, int nRegion, String [] channels)
    {
        Logger.log(3, false, TAG, "indySetRegSettingE710 1");
        if (!isSledAvailable()) {
            return -1;
        }

        // A null or empty table is refused with -3 before any state changes or command is sent.
        if (channels == null || channels.length == 0)
        {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }

        // Regions outside 0..40 are refused in the same way, before the band is touched.
        if(nRegion > 40 || nRegion < 0)
        {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        this.setState(0, getState() );

        commandState.reset();
        commandState.setCommand(setting);

        byte[] btMakersetData = null;
        byte[] btCommandArray = null;

        this.setState(1024, 0);

        // The band goes out before the channel table, and its send result is not looked at.
        sendGlobalBand(nRegion);

        String [] argChannels = convertChannels(channels);

        // Listeners get event 21 before readerState takes the new band and channels. The channels
        // stored are the scaled ones, not the caller's text.
        this.notifyCallback(0, 21, 0, null);

        readerState.setGlobalBand(nRegion);
        readerState.setChannels(argChannels);
        int nRegNum = argChannels.length;
        // Frame: 0x00, opcode, group byte, count byte, then four bytes per channel, so three
        // channels give 4 + 3*4 = 16 bytes. The count byte keeps only the low eight bits of the
        // table length.
        btCommandArray = new byte[4 + (nRegNum * 4)];
        btCommandArray[0] = 0x00;
        btCommandArray[1] = 0x37;        //opcode
        btCommandArray[2] = (byte)(nRegion & 0xFF);  //Group
        btCommandArray[3] = (byte)(nRegNum & 0xFF);  //Channel Register Number

        int nCommandArray = 4;

        for(int i=0; i<nRegNum; i++){
            // Each scaled channel is written as four bytes after the four header bytes.
            btMakersetData = ByteUtils.intToBytes(ByteUtils.toInt(argChannels[i]));
            System.arraycopy(btMakersetData, 0, btCommandArray, nCommandArray, btMakersetData.length);
            nCommandArray += 4;
        }

        sendCommand(btCommandArray);

        startIndySettingThread(0);

        return 0;
    }

    /**
     * Sends a register setting that takes an option and a time value.
     * @param nSetting : Setting id
     * @param szOption : Option value
     * @param szTime : Time value
     * @return the received value, -1 on failure
     */
    protected int getRegSettingFor(int nSetting, String szOption, String szTime)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingE710 1");
        if (!isSledAvailable()) {
            return -1;
        }
        int nResult = 0;
        byte[] btCommandArray = null;
        int nOption = ByteUtils.toIntOrDefault(szOption, 0);
        int nTime = ByteUtils.toIntOrDefault(szTime, 0);
        this.setState(0, getState());

        if(commandState == null)
            commandState = new CommandSequence();
        commandState.reset();
        commandState.setCommand(nSetting);

        this.setState(512, 0);

        switch(nSetting)
        {
            case 89:
                    int nFixedTimeValue = 5;
                    // Five-byte periodic block: a flag byte, then four time bytes. Option 0 leaves
                    // it all zero and option 1 sets flag 0x01 and copies nTime. Any other option
                    // also sends zeros, because a new array starts zeroed.
                    byte[] btperiodicTime = new byte[5];
                    if( 0 == nOption) {
                        btperiodicTime[0] = 0x00;
                        btperiodicTime[1] = 0;
                        btperiodicTime[2] = 0;
                        btperiodicTime[3] = 0;
                        btperiodicTime[4] = 0;
                    }
                    else if( 1 == nOption)
                    {
                        btperiodicTime[0] = 0x01;
                        byte[] ntperiodicTime = ByteUtils.intToBytes(nTime);
                        System.arraycopy(ntperiodicTime, 0, btperiodicTime, 1, ntperiodicTime.length);
                    }
                    // 5 + 2 gives a seven-byte frame: 0x00, opcode, then the periodic block.
                    nFixedTimeValue += 2;
                    btCommandArray = new byte[nFixedTimeValue];
                    btCommandArray[0] = (byte)0x00;
                    btCommandArray[1] = (byte)0x80;  //opcode
                    System.arraycopy(btperiodicTime,0,btCommandArray,2,5);
                    nResult = sendCommand(btCommandArray);
                    break;
            case 97:
                btCommandArray = new byte[3];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x59;
                btCommandArray[2] = (byte)(nOption & 0xFF);
                nResult = sendCommand(btCommandArray);
                break;
            default:
                break;
        }
        // A setting id without a case leaves nResult at 0, so it is reported as failure here
        // without sending anything.
        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread((nSetting == 36)?700:0);
        Logger.log(3, false, TAG, "end indyGetRegSettingE710 1");

        if(getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Reads a register setting from the E710.
     * @param setting : Setting id
     * @return the received value, -1 on failure
     */
    protected int getRegSetting(int setting)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        int nResult = 0;
        byte[] btCommandArray = null;
        this.setState(0, getState());

        if(commandState == null)
            commandState = new CommandSequence();
        commandState.reset();
        commandState.setCommand(setting);

        this.setState(512, 0);
        switch(setting)
        {
            case 19:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x10;
                nResult = sendCommand(btCommandArray);
                break;

            case 22:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x00;
                nResult = sendCommand(btCommandArray);
                break;

            case 26:
            // Settings 26, 28 and 33 send the same request. Only the id stored in commandState
            // tells them apart.
            case 28:
            case 33:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x0A;
                nResult = sendCommand(btCommandArray);
                break;

            case 31:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x04;
                nResult = sendCommand(btCommandArray);
                break;

            case 36:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x1E;
                nResult = sendCommand(btCommandArray);
                break;

            case 88:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x48;
                nResult = sendCommand(btCommandArray);
                break;

            case 95:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = (byte)0x81;
                nResult = sendCommand(btCommandArray);
                break;

            case 25:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x08;
                nResult = sendCommand(btCommandArray);
                break;

            case 52:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x0E;
                nResult = sendCommand(btCommandArray);
                break;

            case 51:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x12;
                nResult = sendCommand(btCommandArray);
                break;

            case 38:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x14;
                nResult = sendCommand(btCommandArray);
                break;
            case 39:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x16;
                nResult = sendCommand(btCommandArray);
                break;
            case 40:
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x0C;
                nResult = sendCommand(btCommandArray);
                break;

            default:
                break;
        }
        // Ids without a case send nothing and return -1 here.
        if(nResult <= 0){    // Failed : -1
            this.setState(0, getState());
            return -1;
        }
        startIndySettingThread((setting == 36)?700:0);
        Logger.log(3, false, TAG, "end indyGetRegSettingE710");

        if(getOutput() == null)
            return -1;

        return ByteUtils.toInt(getOutput());
    }

    /**
     * Stores an E710 setting locally.
     * @param setting : Setting id
     * @param value : Setting value
     * @return 0 on success, -1 if the sled is not available
     */
    protected  int setSetting(int setting, String value)
    {
        Logger.log(3, false, TAG, "indySetSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }

        int nTemp;
        int nfValue = ByteUtils.toIntOrDefault(value, 0);
        // Only stores values in readerState and sends nothing. Unknown ids are ignored and still
        // return 0.
        switch(setting)
        {

            case 5:
                readerState.setWorkCountryCode(nfValue);
                break;
            case 50:
                readerState.setSoftwareVersion(nfValue);
                break;
            case 63:
                readerState.setTxOverTemperature(nfValue);
                // Setting 63 also passes the same value to setSimpleInventory.
                setSimpleInventory( nfValue );
                break;
            case 17:
                readerState.setTagFocusMode(nfValue);
                break;

            case 45:
                // The mask is cleared first, so a value that isn't exactly eight characters leaves
                // it at 0. A null value throws NullPointerException here.
                readerState.setPowerLimitationMask(0);
                if(value.length() == 8)
                {
                    byte[] btPower = ByteUtils.hexToBytes(value);
                    // Big-endian assembly, the inverse of the split in getSetting: "0000FFFF"
                    // gives 65535.
                    nTemp  = (btPower[0] & 0xFF) << 24;
                    nTemp += (btPower[1] & 0xFF) << 16;
                    nTemp += (btPower[2] & 0xFF) << 8;
                    nTemp += (btPower[3] & 0xFF);

                    readerState.setPowerLimitationMask(nTemp);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Sends an OEM setting to the E710.
     * @param setting : Setting id
     * @param value : Setting value
     * @return 0 on success, -1 on failure
     */
    protected int setOemSetting(int setting, String value)
    {
        Logger.log(3, false, TAG, "indySetOemSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }
        int result = 0;
        byte[] btMakersetData;
        int nmakerset = 0;
        byte[] btCommandArray;
        commandState.reset();
        commandState.setCommand(setting);
        nmakerset = ByteUtils.toIntOrDefault(value, 0);
        this.setState(0, getState());
        this.setState(4096, 0);

        switch (setting){

            case 24:
                readerState.setLinkProfile(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x07;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;
            case 11:
                // As in setRegSetting, event 21 goes out before readerState takes the band.
                this.notifyCallback(0, 21, 0, null);
                readerState.setGlobalBand(nmakerset);
                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x24;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = "+ nmakerset );
                break;

            case 43:
                readerState.setPowerLimitation(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                // Six bytes are the two header bytes plus four value bytes; 91 and 94 below use
                // the same layout.
                btCommandArray = new byte[6];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x3D;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;

            case 91:
                readerState.setTagFocus(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setTagFocus = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[6];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x2D;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;

            case 94:
                readerState.setPackageVersion(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setPackageVersion = "+ nmakerset );

                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[6];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x65;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;
            case 90:
                Logger.log(3, false, TAG, "mSettings.RFMODE_EXPANSION = "+ nmakerset );
                btMakersetData = ByteUtils.intToBytes(nmakerset);

                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x63;        //opcode

                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);

                // Setting 90 returns the parsed reply directly and skips the checks below.
                // Integer.parseInt throws NumberFormatException if the output isn't decimal text.
                if(sendCommand(btCommandArray) < 0){    // Failed : -1
                    this.setState(0, getState());
                    return -1;
                }

                startIndySettingThread(0);

                if(getOutput() == null)
                    return -1;

                return Integer.parseInt(getOutput());

            case 84:
                readerState.setGen2XState(nmakerset);
                Logger.log(3, false, TAG, "mSettings.setGen2XState = "+ nmakerset );
                btCommandArray = new byte[3];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x53;        //opcode
                // The value is sent as a single byte.
                btCommandArray[2] = ByteUtils.toByte(nmakerset);
                result = sendCommand(btCommandArray);
                break;

            case 74:
                btMakersetData = ByteUtils.intToBytes(nmakerset);
                btCommandArray = new byte[2 + btMakersetData.length];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x1A;        //opcode
                System.arraycopy(btMakersetData, 0, btCommandArray, 2, btMakersetData.length);
                result = sendCommand(btCommandArray);
                break;

            case 75:
                // Setting 75 sends only the opcode, with no value.
                btCommandArray = new byte[2];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x1B;        //opcode
                result = sendCommand(btCommandArray);
                break;
            case 68:
                readerState.setPreamble(nmakerset);
                btCommandArray = new byte[3];
                btCommandArray[0] = 0x00;
                btCommandArray[1] = 0x45;        //opcode
                btCommandArray[2] = ByteUtils.toByte(nmakerset);
                result = sendCommand(btCommandArray);
                break;
            default:
                break;
        }

        Logger.log(3, false, TAG, "indySetSettingE710::nResult = "+ result );

        // Only a negative result fails here. An unknown id leaves result at 0 and still starts the
        // setting thread.
        if(result < 0) { // Failed : -1
            this.setState(0, getState());
            return -1;
        }

        startIndySettingThread(0);

        if(getOutput() == null)
            return -1;

        // For 24, 43 and 68, setting 36 is read again. That call replaces commandState and the
        // state, and its value is dropped.
        if( ( (setting == 24) ||
              (setting == 43) ||
              (setting == 68)) && (result == 0) )
            getRegSetting(36);


        // Negative results were returned above, so this always returns 0.
        if (result >= 0)
            return 0;
        else
            return result;
    }

    /**
     * Applies selection criteria to the E710.
     * @param setting : Setting id
     * @param objSelect : Selection criteria
     * @return 0 on success, -1 on failure
     */
    protected int setRegSelSetting(int setting, SelectionCriterias objSelect)
    {
        Logger.log(3, false, TAG, "indySetRegSelSettingE710");
        if (!isSledAvailable()) {
            return -1;
        }

        int nResult = 0;
        this.setState(0, getState() );

        commandState.reset();
        commandState.setCommand(setting);

        this.setState(1024, 0);

       // Only 37 does anything; other ids leave nResult at 0 and return -1.
       switch(setting)
       {
            case 37 :
                copySelectionCriterias(objSelect);
                nResult = applySelection();
                break;
        }

        // Clears the 1024 flag set above, whether or not the selection applied.
        this.setState(0, 1024);

        // applySelection has to return a positive value for success.
        if(nResult > 0){
            return 0;
        }

        return -1;
    }
}
