package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

abstract class BaseProtocol {

    protected static final Object lockA = new Object();

    protected static final Object lockB = new Object();

    protected static final Object lockC = new Object();


    protected boolean initialized;

    protected boolean busy;


    protected boolean maskEnabled;

    protected boolean readerPresent;

    protected boolean ready;

    protected int lastStatus = -100;

    protected boolean tagOpen;

    protected boolean ledOn;

    protected boolean beeping;

    protected boolean buzzerEnabled;

    protected boolean barcodeEnabled;

    protected boolean triggerHeld;

    protected boolean scanning;

    protected int errorCount;

    protected int retryCount;

    protected Context context;

    protected String hostSerial;


    protected Handler handler;

    protected BarcodeController barcodeController;

    protected CommandResponse commandResponse = null;

    protected ScanSetting scanSetting;

    protected ModeSetting modeSetting;

    protected NotifySetting notifySetting;

    protected BuzzerSetting buzzerSetting;

    protected DisplaySetting displaySetting;

    protected PowerSetting powerSetting;

    protected SbPacketBuilder packetBuilder;

    protected SelectionCriterias selectionCriterias;

    protected InventoryStopResponseThread inventoryStopResponseThread;

    protected IndySettingResponseThread indySettingResponseThread;

    protected byte[] defaultParams = {0, 32, 0};

    // RF settings, command holder and register bit fields shared by the protocol code
    protected ReaderConfig settings = new ReaderConfig();

    protected CommandSequence commandState = new CommandSequence();

    protected MatchConfig matchConfig = new MatchConfig();

    protected CarrierSetting carrierSetting;

    // link and command state
    protected final Object stateLock = new Object();

    protected final Object writeLock = new Object();

    protected int stateFlags;

    protected String output;

    protected boolean sledAvailable;

    protected boolean sledOpened;

    protected int sledMode;

    protected int fwUpdateState;

    protected boolean accessCmdRunning;

    protected boolean accessTimeoutDisabled;

    protected boolean useAltCode;

    protected boolean resumeRequested;

    protected boolean barcodeReady;

    protected boolean barcodeNeedsInit;

    // set by Reader before an inventory or access command
    boolean ignorePassword;

    boolean stopRequested;

    // E710 inventory options: the start methods set flag1, flag2 and the report options (3 locating,
    // 4 location appended, 5 phase, 6 frequency; the RSSI-limited start sets the RSSI limit)
    protected boolean flag1, flag2;

    protected boolean pcIncluded, isRssiLimit, isPhase, isLocationAppend, isLocating, isFrequency, isEpcDecode;

    protected double rssiLimit;

    // R2000 inventory options; the third to sixth set the report options smartLocateEnabled,
    // locationCallbackEnabled, phaseEnabled and frequencyEnabled
    protected boolean continuousInventory, secondInventoryOption;

    protected boolean phaseEnabled, frequencyEnabled, locationCallbackEnabled, smartLocateEnabled, epcDecodeEnabled,
            inventoryFormatFlag;

    protected boolean customSelectA, customSelectB, customSelectC, customSelectD;


    protected abstract boolean stopBcResume();

    protected abstract int sendBytes(byte[] data);

    protected abstract int writeData(byte[] data);

    protected abstract int transmitFrame(byte[] data);

    protected abstract int sendCommand(byte[] data);

    protected abstract int receiveFrame(byte[] data);

    protected abstract int transceiveFrame(byte[] data);

    protected abstract int transceiveWithTimeout(byte[] data);

    protected abstract int sendSettingCommand(byte[] data);

    protected abstract void setBarcodeStatus(int status);

    protected abstract int sendSdCommandShort(byte[] data);

    protected abstract void setAccessCmdRunning(boolean On);

    protected abstract void notifyStatus(String reader_fw, String sled_fw);

    protected abstract void setOutput(String cstatus);

    protected abstract void dispatchToHandler(Message msg);

    protected abstract void notifyCallbackEx(int reason, int subId, int status, Object data);

    protected abstract void sendShortValue(short paramId, long value);

    protected abstract void notifyCallback(int source, int command, int status, Object data);

    protected abstract int sendSdCommandLong(byte[] data);

    protected abstract boolean isAccessCmdRunning();

    protected abstract void onAccessCmdFailed();

    protected abstract void onAccessCmdTimeout();

    protected abstract void startBlConnector();

    protected abstract boolean startBcResume(BCResumeListener listen);

    protected abstract void writeOemRegister(short paramId, long value);

    protected abstract void setState(int readInterval, int maxRetries);

    protected abstract int sendSdCommandAlt(byte[] data);

    protected abstract String getOutput();

    protected abstract int getState();

    protected abstract int getModuleType();

    protected abstract int getBCState();

    protected abstract int mapCmdToStatus(int param);
}
