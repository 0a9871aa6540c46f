/*
 * Declares the commands Reader implements, grouped by return type. Text queries such as versions,
 * names and serial numbers return String. The open, close and log-trace switches return boolean.
 * Every other command returns an int except the listener form of BC_ResumeBarcode, which returns
 * nothing. Several commands come as overloads that add one argument or take their input as either
 * a String path or a Uri.
 */
package co.kr.veldazo.sled;

import android.net.Uri;

/**
 * Sled (SD_), sled barcode (SB_) and host barcode (BC_) commands of {@link Reader}.
 */
public interface ISerialManager {
    String BC_GetBarcodeParam(int type);

    String SB_GetBarcodePresetValue(int presetType);

    String SB_GetRevision();

    String SD_GetBTName();

    String SD_GetBTVersion();

    String SD_GetBootLoaderVersion();

    String SD_GetHostSerialNumber();

    String SD_GetSerialNumber();

    String SD_GetSmartBatterySerial();

    String SD_GetVersion();

    boolean SD_Close();

    boolean SD_Open();

    /**
     * Overload of SD_Open that takes a client identifier string.
     */
    boolean SD_Open(String clientId);

    boolean SD_StartLogTrace();

    boolean SD_StopLogTrace();

    int BC_GetBarcodeKeyFormat();

    int BC_GetBarcodeMultiScanNumber();

    int BC_GetBarcodeMultiScanState();

    int BC_GetBarcodeMultiScanType();

    int BC_GetBarcodeState();

    int BC_GetBarcodeTriggerMode();

    int BC_PauseBarcode();

    /**
     * This form of resume returns an int; the form declared last takes a BCResumeListener instead
     * and returns nothing.
     */
    int BC_ResumeBarcode();

    int BC_SetBarcodeKeyFormat(int format);

    int BC_SetBarcodeMultiScan(int state);

    int BC_SetBarcodeMultiScanNumber(int num);

    int BC_SetBarcodeMultiScanType(int type);

    int BC_SetBarcodeParam(int type, String value);

    int BC_SetBarcodeTriggerMode(int mode);

    int BC_SetTriggerState(boolean bStart);

    int SB_EnableAim(boolean bActivate);

    int SB_EnableBarcodeScanner(boolean bActivate);

    int SB_EnableBarcodeSound(boolean bActivate);

    int SB_EnableIllumination(boolean bActivate);

    /**
     * Same switch as the one-argument form, with a byte array of image data added.
     */
    int SB_EnableIllumination(boolean bActivate, byte[] imageData);

    int SB_GetBarcodeSoundState();

    int SB_GetBarcodeTriggerMode();

    int SB_GetParamValue(int param);

    int SB_ResetBarcodeConfiguration();

    int SB_SetBarcodePresetValue(int presetType, String presetValue);

    int SB_SetBarcodeTriggerMode(int triggerMode);

    int SB_SetParamValue(int param, int paramData);

    int SB_StartScan(boolean bStart);

    int SD_Connect();

    int SD_Disconnect();

    int SD_GetAutoSleepTimeout();

    int SD_GetBatteryStatus();

    int SD_GetBuzzerLevel();

    int SD_GetBuzzerState();

    int SD_GetChargeState();

    int SD_GetConnectState();

    int SD_GetLEDEnableState();

    int SD_GetModeKeyEnableState();

    int SD_GetModel();

    /**
     * Reading takes an int offset, while SD_SetRegionInfo writes a whole script String, so the two
     * calls do not mirror each other.
     */
    int SD_GetRegionInfo(int offset);

    int SD_GetRegionInfoVersion();

    int SD_GetSmartBatteryCapacity();

    int SD_GetSmartBatteryCycleCnt();

    int SD_GetSmartBatteryHealth();

    int SD_GetSmartBatteryLevel();

    int SD_GetSmartBatteryLifeTime();

    int SD_GetSmartBatteryPresentStatus();

    int SD_GetSmartBatteryStatus();

    int SD_GetSmartBatteryTemperature();

    int SD_GetSmartBatteryVoltage();

    int SD_GetTagBuzzerState();

    int SD_GetTriggerKeyEnableState();

    int SD_GetTriggerMode();

    int SD_GetType();

    int SD_ResetConfiguration();

    int SD_SetAutoSleepTimeout(int timeout);

    int SD_SetBTName(String aName);

    int SD_SetBuzzerEnable(int aState);

    int SD_SetBuzzerLevel(int level);

    int SD_SetLEDEnable(int aState);

    int SD_SetModeKeyEnable(int aMode);

    int SD_SetRegionInfo(String script);

    int SD_SetRegionInfoVersion(int value);

    int SD_SetTagBuzzerEnable(int aMode);

    int SD_SetTagBuzzerSound();

    int SD_SetTriggerKeyEnable(int aMode);

    int SD_SetTriggerMode(int mode);

    /**
     * Each of the three firmware update commands (smart, plain and the one with DYN) has a String
     * path form and a Uri form, and every form returns an int.
     */
    int SD_SmartUpdateSLEDFirmware(String aFilePath);

    int SD_SmartUpdateSLEDFirmware(Uri aUri);

    int SD_UpdateSLEDFirmware(String aFilePath);

    int SD_UpdateSLEDFirmware(Uri aUri);

    int SD_UpdateSLEDFirmwareAndDYN(String aFilePath);

    int SD_UpdateSLEDFirmwareAndDYN(Uri aUri);

    int SD_Wakeup();

    int SD_WakeupFaster();

    /**
     * Returns nothing, so any outcome reaches the caller only through the listener.
     */
    void BC_ResumeBarcode(BCResumeListener listener);
}
