package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

abstract class SledBase {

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


    protected abstract boolean isReady();

    protected abstract int receiveData(byte[] data);

    protected abstract int sendRequest(byte[] data);

    protected abstract int sendQuery(byte[] data);

    protected abstract int sendCommand(byte[] data);

    protected abstract int readConfig(byte[] data);

    protected abstract int writeConfig(byte[] data);

    protected abstract int readSetting(byte[] data);

    protected abstract int sendSetting(byte[] data);

    protected abstract void setBarcodeStatus(int status);

    protected abstract int transmit(byte[] data);

    protected abstract void setPowerOn(boolean On);

    protected abstract void updateFirmwareInfo(String reader_fw, String sled_fw);

    protected abstract void setStatusText(String cstatus);

    protected abstract void handleMessage(Message msg);

    protected abstract void notifyCallbackEx(int reason, int subId, int status, Object data);

    protected abstract void setParamValueEx(short paramId, long value);

    protected abstract void notifyCallback(int source, int command, int status, Object data);

    protected abstract int readPacket(byte[] data);

    protected abstract boolean isInventoryRunning();

    protected abstract void stopInventory();

    protected abstract void startInventory();

    protected abstract void startBlConnector();

    protected abstract boolean openScanner(BCResumeListener listen);

    protected abstract void setParamValue(short paramId, long value);

    protected abstract void setTimeouts(int readInterval, int maxRetries);

    protected abstract int writePacket(byte[] data);

    protected abstract String readDeviceName();

    protected abstract int getReaderVersion();

    protected abstract int getReaderType();

    protected abstract int getParameter(int param);
}
