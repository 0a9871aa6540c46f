/*
 * Keeps the RF module's settings as plain int fields behind getters and setters. Alongside them
 * are two fixed 50-slot tables for the hopping channels and their order, and two replaceable
 * arrays for the channel list and the enabled channel indexes. Setters store the value as given,
 * with no range check or conversion, and getters return the field. Besides the shared fields the
 * class comment names, many other names reach a field under a different name, so a write through
 * one name shows up through another. No method is synchronized.
 */
package co.kr.veldazo.sled;

/**
 * The RF settings the protocol keeps for the reader module: values read back from the module and
 * the values the last write sent, the channel table of the region and its hopping order. One
 * store under the names the protocol code uses; names that stand for the same value share one
 * field (start frequency, divider, channel step).
 */
class ReaderConfig {

    /**
     * Length of both fixed tables; slot indexes run from 0 to 49, and any other index makes their
     * accessors throw ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_CHANNELS = 50;
    /**
     * No setter in this class writes the two access retry values or the inventory retry delay, so
     * they keep 100, 3 and 100.
     */
    private int accessRetryDelay = 100;
    private int accessRetryLimit = 3;
    private int accessTimeout;
    private int baseFrequency;
    /**
     * setSearchOption also writes this field, so getBatteryLevel returns the last search option
     * stored.
     */
    private int batteryLevel;
    private int baudRate;
    private int carrier;
    private int channelCount;
    private int channelHighBits;
    private int channelMask;
    private int channelSpacing;
    /**
     * setSearchMode writes this field, so getChargingMode returns the last search mode.
     */
    private int chargingMode;
    private int currentChannel;
    private int dutyCycle;
    private int dwell;
    /**
     * Written by both setDynMinMaxQPerMode and setDynModeMinMaxQ.
     */
    private int dynMinMaxQPerMode;
    private int dynModeSequence;
    private int dynRfMode;
    private int dynStartQ;
    private int dynamicRound;
    private int extAntenna;
    /**
     * setIdleModeEnable writes this field; after setIdleModeEnable(1), getExtAntennaPower returns
     * 1.
     */
    private int extAntennaPower;
    private int extendedMode;
    private int firmwareVersion;
    /**
     * Read by isHopping, where 0 means hopping; no method in this class writes it, so it stays 0.
     */
    private int fixedChannel;
    /**
     * Written by setGen2XState and setGen2xState, whose names differ only in the case of the X.
     */
    private int gen2xState;
    private int hardwareVersion;
    /** 0 reports only the first tag of a round; by default every tag is reported. */
    private int inventoryMode = 1;
    private int inventoryRetryDelay = 100;
    private int inventoryRounds;
    private int lbt;
    private int linkProfile;
    private int maxChannelIndex;
    private int maxQ;
    private int minQ;
    private int modelCode;
    private int newFrameNotification;
    /**
     * op26Setting, op28Setting and op33Setting are filled by setReg0903Bits8, setReg0903Bits4 and
     * setReg0903Bits0 respectively.
     */
    private int op26Setting;
    private int op28Setting;
    private int op33Setting;
    private int packageVersion;
    /**
     * Written by setGpioValue and read by getPackedValue.
     */
    private int packedValue;
    private int powerLimitation;
    private int powerLimitationMask;
    private boolean powerRamping;
    private int preamble;
    private int radioQ;
    private int readThreadMode;
    private int referenceDivider;
    private int reg0037;
    private int reg008C;
    private int reg00A4;
    private int reg00A6;
    private int reg015C;
    private int reg03C3;
    private int reg0600;
    private int reg0705;
    private int reg0706;
    private int reg0905;
    private int reg0C02;
    /**
     * The only String register value; it is null until setReg0C03 stores one.
     */
    private String reg0C03;
    /**
     * Shared by the region and global band names: setGlobalBand(n) makes getRegion return n.
     */
    private int region;
    private int regionIndex;
    private int regionScheme;
    private int rfMode;
    private int rfPower;
    private int rfPowerLimit;
    /**
     * Written by setTagFocusMode and setTagResultFormat and read by getRssiMode and getSaltEnable,
     * so the later write wins: setTagFocusMode(1) then setTagResultFormat(2) leaves both getters
     * returning 2.
     */
    private int rssiMode;
    private int samplingMode;
    /**
     * setSearchLevel writes this field, so getScanKeyInterDelay returns the last search level.
     */
    private int scanKeyInterDelay;
    /**
     * Also written by setSystemMode and read by getWorkMode, so getSelectFlag, getWorkMode and
     * both setters all meet in this one field.
     */
    private int selectFlag;
    private int selectMode;
    /**
     * Also written by setTempInfo and read by getScanModeEnable; setTempInfo(5) makes getSession
     * and getScanModeEnable both return 5.
     */
    private int session;
    private int softwareVersion;
    private int startQ;
    private int tagFocus;
    /**
     * No method here writes it; isTagPasswordEnabled turns any nonzero value into true, so it
     * reports false.
     */
    private int tagPasswordEnabled;
    /**
     * Written by setTarget and setPrimarySerialPort, and read by getTarget and getSkuCustom.
     */
    private int target;
    private int toggle;
    private int txOverTemperature;
    private int txTemperatureEnabled;
    private int txTemperatureThreshold;
    private int valueA;
    private int valueB;
    private int valueC;
    /**
     * setVolume writes this field, so getVersion returns the last volume set.
     */
    private int version;
    private int vswr;
    private int workCountryCode;

    int getAccessRetryDelay() {
        return accessRetryDelay;
    }

    int getAccessRetryLimit() {
        return accessRetryLimit;
    }

    int getAccessTimeout() {
        return accessTimeout;
    }

    void setAccessTimeout(int value) {
        accessTimeout = value;
    }

    int getBaseFrequency() {
        return baseFrequency;
    }

    void setBaseFrequency(int value) {
        baseFrequency = value;
    }

    int getBatteryLevel() {
        return batteryLevel;
    }

    int getBaudRate() {
        return baudRate;
    }

    void setBaudRate(int value) {
        baudRate = value;
    }

    int getCarrier() {
        return carrier;
    }

    void setCarrier(int value) {
        carrier = value;
    }

    int getChannelCount() {
        return channelCount;
    }

    void setChannelCount(int value) {
        channelCount = value;
    }

    /**
     * channelHighBits and channelMask have only getters in this class, so both return 0.
     */
    int getChannelHighBits() {
        return channelHighBits;
    }

    int getChannelMask() {
        return channelMask;
    }

    int getChannelSpacing() {
        return channelSpacing;
    }

    void setChannelSpacing(int value) {
        channelSpacing = value;
    }

    int getChannelStepCode() {
        return channelSpacing;
    }

    void setChannelStepCode(int value) {
        channelSpacing = value;
    }

    int getChargingMode() {
        return chargingMode;
    }

    /**
     * currentChannel, like maxChannelIndex and regionIndex, is never written here and reads 0.
     */
    int getCurrentChannel() {
        return currentChannel;
    }

    int getDutyCycle() {
        return dutyCycle;
    }

    void setDutyCycle(int value) {
        dutyCycle = value;
    }

    int getDwell() {
        return dwell;
    }

    void setDwell(int value) {
        dwell = value;
    }

    int getDynMinMaxQPerMode() {
        return dynMinMaxQPerMode;
    }

    void setDynMinMaxQPerMode(int value) {
        dynMinMaxQPerMode = value;
    }

    void setDynModeMinMaxQ(int value) {
        dynMinMaxQPerMode = value;
    }

    int getDynModeSequence() {
        return dynModeSequence;
    }

    void setDynModeSequence(int value) {
        dynModeSequence = value;
    }

    int getDynRfMode() {
        return dynRfMode;
    }

    void setDynRfMode(int value) {
        dynRfMode = value;
    }

    int getDynStartQ() {
        return dynStartQ;
    }

    void setDynStartQ(int value) {
        dynStartQ = value;
    }

    void setDynamicRound(int value) {
        dynamicRound = value;
    }

    /**
     * extAntenna, extendedMode, firmwareVersion and hardwareVersion are only read here and return
     * 0.
     */
    int getExtAntenna() {
        return extAntenna;
    }

    int getExtAntennaPower() {
        return extAntennaPower;
    }

    int getExtendedMode() {
        return extendedMode;
    }

    int getFirmwareVersion() {
        return firmwareVersion;
    }

    int getFixedChannel() {
        return fixedChannel;
    }

    /**
     * getFrequencyDivider, getPllDivider and getReferenceDivider all return referenceDivider;
     * setFrequencyDivider and setReferenceDivider both write it.
     */
    int getFrequencyDivider() {
        return referenceDivider;
    }

    void setFrequencyDivider(int value) {
        referenceDivider = value;
    }

    /**
     * getFrequencyStep, getChannelSpacing and getChannelStepCode return the same field;
     * setChannelSpacing(4) makes all three return 4.
     */
    int getFrequencyStep() {
        return channelSpacing;
    }

    void setGen2XState(int value) {
        gen2xState = value;
    }

    int getGen2xState() {
        return gen2xState;
    }

    void setGen2xState(int value) {
        gen2xState = value;
    }

    int getGlobalBand() {
        return region;
    }

    void setGlobalBand(int value) {
        region = value;
    }

    void setGpioValue(int value) {
        packedValue = value;
    }

    int getHardwareVersion() {
        return hardwareVersion;
    }

    void setIdleModeEnable(int value) {
        extAntennaPower = value;
    }

    /**
     * Starts at 1 and has no setter here, so it stays 1.
     */
    int getInventoryMode() {
        return inventoryMode;
    }

    int getInventoryRetryDelay() {
        return inventoryRetryDelay;
    }

    int getInventoryRounds() {
        return inventoryRounds;
    }

    void setInventoryRounds(int value) {
        inventoryRounds = value;
    }

    int getLbt() {
        return lbt;
    }

    void setLbt(int value) {
        lbt = value;
    }

    int getLinkProfile() {
        return linkProfile;
    }

    void setLinkProfile(int value) {
        linkProfile = value;
    }

    int getMaxChannelIndex() {
        return maxChannelIndex;
    }

    int getMaxQ() {
        return maxQ;
    }

    void setMaxQ(int value) {
        maxQ = value;
    }

    int getMinQ() {
        return minQ;
    }

    void setMinQ(int value) {
        minQ = value;
    }

    int getModelCode() {
        return modelCode;
    }

    void setModelCode(int value) {
        modelCode = value;
    }

    void setNewFrameNotification(int value) {
        newFrameNotification = value;
    }

    int getOp26Setting() {
        return op26Setting;
    }

    int getOp28Setting() {
        return op28Setting;
    }

    int getOp33Setting() {
        return op33Setting;
    }

    int getPackageVersion() {
        return packageVersion;
    }

    void setPackageVersion(int value) {
        packageVersion = value;
    }

    int getPackedValue() {
        return packedValue;
    }

    int getPllDivider() {
        return referenceDivider;
    }

    int getPowerLimitation() {
        return powerLimitation;
    }

    void setPowerLimitation(int value) {
        powerLimitation = value;
    }

    int getPowerLimitationMask() {
        return powerLimitationMask;
    }

    void setPowerLimitationMask(int value) {
        powerLimitationMask = value;
    }

    void setPowerRamping(boolean value) {
        powerRamping = value;
    }

    void setPreamble(int value) {
        preamble = value;
    }

    void setPrimarySerialPort(int value) {
        target = value;
    }

    void setRadioQ(int value) {
        radioQ = value;
    }

    /**
     * readThreadMode and selectMode have no setters here and return 0.
     */
    int getReadThreadMode() {
        return readThreadMode;
    }

    int getReferenceDivider() {
        return referenceDivider;
    }

    void setReferenceDivider(int value) {
        referenceDivider = value;
    }

    int getReg0037() {
        return reg0037;
    }

    void setReg0037(int value) {
        reg0037 = value;
    }

    int getReg008C() {
        return reg008C;
    }

    void setReg008C(int value) {
        reg008C = value;
    }

    int getReg00A4() {
        return reg00A4;
    }

    void setReg00A4(int value) {
        reg00A4 = value;
    }

    int getReg00A6() {
        return reg00A6;
    }

    void setReg00A6(int value) {
        reg00A6 = value;
    }

    int getReg015C() {
        return reg015C;
    }

    void setReg015C(int value) {
        reg015C = value;
    }

    int getReg03C3() {
        return reg03C3;
    }

    void setReg03C3(int value) {
        reg03C3 = value;
    }

    int getReg0600() {
        return reg0600;
    }

    void setReg0600(int value) {
        reg0600 = value;
    }

    int getReg0705() {
        return reg0705;
    }

    void setReg0705(int value) {
        reg0705 = value;
    }

    int getReg0706() {
        return reg0706;
    }

    void setReg0706(int value) {
        reg0706 = value;
    }

    /**
     * Each of the three Bits setters stores its argument as given, with no shift or mask; nothing
     * in this class rebuilds a register value from the three fields.
     */
    void setReg0903Bits0(int value) {
        op33Setting = value;
    }

    void setReg0903Bits4(int value) {
        op28Setting = value;
    }

    void setReg0903Bits8(int value) {
        op26Setting = value;
    }

    int getReg0905() {
        return reg0905;
    }

    void setReg0905(int value) {
        reg0905 = value;
    }

    int getReg0C02() {
        return reg0C02;
    }

    void setReg0C02(int value) {
        reg0C02 = value;
    }

    String getReg0C03() {
        return reg0C03;
    }

    void setReg0C03(String value) {
        reg0C03 = value;
    }

    int getRegion() {
        return region;
    }

    void setRegion(int value) {
        region = value;
    }

    int getRegionIndex() {
        return regionIndex;
    }

    void setRegionScheme(int value) {
        regionScheme = value;
    }

    int getRfMode() {
        return rfMode;
    }

    void setRfMode(int value) {
        rfMode = value;
    }

    int getRfPower() {
        return rfPower;
    }

    void setRfPower(int value) {
        rfPower = value;
    }

    int getRfPowerLimit() {
        return rfPowerLimit;
    }

    void setRfPowerLimit(int value) {
        rfPowerLimit = value;
    }

    int getRssiMode() {
        return rssiMode;
    }

    int getSaltEnable() {
        return rssiMode;
    }

    int getSamplingMode() {
        return samplingMode;
    }

    void setSamplingMode(int value) {
        samplingMode = value;
    }

    int getScanKeyInterDelay() {
        return scanKeyInterDelay;
    }

    int getScanModeEnable() {
        return session;
    }

    void setSearchLevel(int value) {
        scanKeyInterDelay = value;
    }

    void setSearchMode(int value) {
        chargingMode = value;
    }

    void setSearchOption(int value) {
        batteryLevel = value;
    }

    int getSelectFlag() {
        return selectFlag;
    }

    void setSelectFlag(int value) {
        selectFlag = value;
    }

    int getSelectMode() {
        return selectMode;
    }

    int getSession() {
        return session;
    }

    void setSession(int value) {
        session = value;
    }

    int getSkuCustom() {
        return target;
    }

    int getSoftwareVersion() {
        return softwareVersion;
    }

    void setSoftwareVersion(int value) {
        softwareVersion = value;
    }

    /**
     * getStartFrequency, getStartFrequencyCode and getBaseFrequency read baseFrequency;
     * setStartFrequencyCode and setBaseFrequency write it.
     */
    int getStartFrequency() {
        return baseFrequency;
    }

    int getStartFrequencyCode() {
        return baseFrequency;
    }

    void setStartFrequencyCode(int value) {
        baseFrequency = value;
    }

    int getStartQ() {
        return startQ;
    }

    void setStartQ(int value) {
        startQ = value;
    }

    void setSystemMode(int value) {
        selectFlag = value;
    }

    int getTagFocus() {
        return tagFocus;
    }

    void setTagFocus(int value) {
        tagFocus = value;
    }

    void setTagFocusMode(int value) {
        rssiMode = value;
    }

    boolean isTagPasswordEnabled() {
        return tagPasswordEnabled != 0;
    }

    void setTagResultFormat(int value) {
        rssiMode = value;
    }

    int getTarget() {
        return target;
    }

    void setTarget(int value) {
        target = value;
    }

    void setTempInfo(int value) {
        session = value;
    }

    int getToggle() {
        return toggle;
    }

    void setToggle(int value) {
        toggle = value;
    }

    int getTxOverTemperature() {
        return txOverTemperature;
    }

    void setTxOverTemperature(int value) {
        txOverTemperature = value;
    }

    /**
     * Returns true for any nonzero txTemperatureEnabled; no method here writes that field, so it
     * reports false.
     */
    boolean isTxTemperatureEnabled() {
        return txTemperatureEnabled != 0;
    }

    int getTxTemperatureThreshold() {
        return txTemperatureThreshold;
    }

    /**
     * valueA, valueB and valueC have getters but no setters here, so each returns 0.
     */
    int getValueA() {
        return valueA;
    }

    int getValueB() {
        return valueB;
    }

    int getValueC() {
        return valueC;
    }

    int getVersion() {
        return version;
    }

    /**
     * Writes version; after setVolume(7), getVersion returns 7.
     */
    void setVolume(int value) {
        version = value;
    }

    int getVswr() {
        return vswr;
    }

    void setVswr(int value) {
        vswr = value;
    }

    int getWorkCountryCode() {
        return workCountryCode;
    }

    void setWorkCountryCode(int value) {
        workCountryCode = value;
    }

    int getWorkMode() {
        return selectFlag;
    }

    /**
     * Both tables are allocated once with MAX_CHANNELS slots and are final, so clearing zeroes
     * them in place rather than replacing them.
     */
    private final int[] hoppingChannels = new int[MAX_CHANNELS];
    private final int[] channelOrder = new int[MAX_CHANNELS];
    /**
     * Both start as empty arrays, so their getters return a zero-length array rather than null
     * until a setter stores something else.
     */
    private String[] channelList = new String[0];
    private int[] enabledChannelIndexes = new int[0];
    private SwitchActionCommand switchActionCommand;

    /** The E710 access timeout doubles as the access watchdog's interval; 3 s when unset. */
    long getIntervalTimeByMs() {
        // Worked values: an accessTimeout of 500 gives 500 ms, while 0 or any negative value gives
        // 3000 ms.
        return accessTimeout > 0 ? accessTimeout : 3000L;
    }

    boolean isHopping() {
        return fixedChannel == 0;
    }

    void clearHoppingTable() {
        // Zeroes all 50 slots but leaves channelCount and the channel order untouched.
        java.util.Arrays.fill(hoppingChannels, 0);
    }

    int getHoppingChannel(int index) {
        return hoppingChannels[index];
    }

    void setHoppingChannel(int index, int channel) {
        hoppingChannels[index] = channel;
    }

    /** The channel in slot index of the hopping table. */
    int getChannel(int index) {
        // Same slot as getHoppingChannel; both read hoppingChannels.
        return hoppingChannels[index];
    }

    void clearChannelOrder() {
        java.util.Arrays.fill(channelOrder, 0);
    }

    int getChannelOrder(int index) {
        return channelOrder[index];
    }

    void setChannelOrder(int index, int value) {
        // Stores the value in the slot without checking it; as with the hopping table, an index
        // outside 0 to 49 throws.
        channelOrder[index] = value;
    }

    String[] getChannelList() {
        return channelList;
    }

    void setChannelList(String[] channels) {
        // Keeps the caller's array itself, not a copy, so later changes to that array show through
        // getChannelList; a null argument is stored as given.
        channelList = channels;
    }

    void setChannels(String[] channels) {
        // Second name for setChannelList, with the same effect.
        setChannelList(channels);
    }

    int[] getEnabledChannelIndexes() {
        return enabledChannelIndexes;
    }

    void setEnabledChannelIndexes(int[] indexes) {
        // Like the channel list, keeps the caller's array reference, so the indexes change after
        // the call if the caller changes that array.
        enabledChannelIndexes = indexes;
    }

    void setSwitchActionCommand(SwitchActionCommand command) {
        switchActionCommand = command;
    }
}
