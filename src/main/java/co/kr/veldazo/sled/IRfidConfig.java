/*
 * Declares the configuration side of the RFID API. It covers getters and setters for radio,
 * region, channel, session, selection and DYN settings, plus reboot, factory reset, firmware
 * update and version queries. There is no code here; implementing classes define the values and
 * status codes. Most setters take a single int and return an int. Getters return int, String,
 * String[] or SelectionCriterias.
 */
package co.kr.veldazo.sled;

import android.net.Uri;

public abstract interface IRfidConfig
{
  public abstract int RF_DisableDuplicateInventory();

  public abstract int RF_EnableDuplicateInventory();

  public abstract int RF_GetAccessTimeout();

  public abstract int RF_GetAntennaPortIDPower(int paramInt);

  public abstract String RF_GetAvailableRegionAtThisDevice();

  /**
   * Both RF_GetSelection and RF_GetBitSelection hand back a SelectionCriterias. Its Criteria
   * expose the start position both in bits and divided by four, so either form can be read from
   * the result.
   */
  public abstract SelectionCriterias RF_GetBitSelection();

  public abstract int RF_GetDYNModeMinMaxMode();

  public abstract int RF_GetDYNModeSquence();

  public abstract int RF_GetDYNRFMode();

  public abstract int RF_GetDYNStartQ();

  public abstract String[] RF_GetDefaultChannels();

  public abstract int RF_GetDutyCycle();

  public abstract int RF_GetDwelltime();

  public abstract int RF_GetEnableAntennaPort();

  public abstract String[] RF_GetEnableChannels();

  public abstract int RF_GetINVTimeout();

  public abstract int RF_GetInventorySessionTarget();

  public abstract int RF_GetLBTSValue();

  public abstract String RF_GetLibVersion();

  public abstract int RF_GetMaxSingulationControl();

  public abstract int RF_GetMinSingulationControl();

  public abstract int RF_GetPackageVersion();

  public abstract int RF_GetRFExpansionMode();

  public abstract int RF_GetRFIDProtocolType();

  public abstract String RF_GetRFIDVersion();

  public abstract int RF_GetRFMode();

  public abstract int RF_GetRadioPowerState();

  public abstract int RF_GetRegion();

  public abstract int RF_GetRssiTrackingState();

  public abstract SelectionCriterias RF_GetSelection();

  public abstract int RF_GetSelectionFlag();

  public abstract int RF_GetSession();

  public abstract int RF_GetSingulationControl();

  public abstract int RF_GetTagFocus();

  public abstract int RF_GetToggle();

  public abstract int RF_ModuleReboot();

  public abstract int RF_RemoveSelection();

  public abstract int RF_ResetConfigToFactoryDefaults();

  public abstract int RF_SetAccessTimeout(int value);

  /**
   * Takes two ints, while RF_GetAntennaPortIDPower takes one; the parameter names do not say which
   * argument is the port.
   */
  public abstract int RF_SetAntennaPortIDPower(int paramInt1, int paramInt2);

  public abstract int RF_SetBitSelection(SelectionCriterias selectionCriteria);

  public abstract int RF_SetDYNModeMinMaxMode(int DYNModeMinMaxArray);

  public abstract int RF_SetDYNModeSquence(int DYNModeArray);

  public abstract int RF_SetDYNRFMode(int RFMode);

  public abstract int RF_SetDYNStartQ(int DYNQValue);

  public abstract int RF_SetDutyCycle(int cycle);

  public abstract int RF_SetDwelltime(int dwellTime);

  public abstract int RF_SetEnableAntennaPort(int paramInt);

  /**
   * Channel enabling is overloaded on the form of the region, an int code or a String code,
   * mirroring RF_SetRegion and RF_SetRegionISO.
   */
  public abstract int RF_SetEnableChannels(int region, String[] chnList);

  public abstract int RF_SetEnableChannels(String regionCode, String[] chnList);

  public abstract int RF_SetINVTimeout(int value);

  public abstract int RF_SetInventorySessionTarget(int sessionTarget);

  public abstract int RF_SetLBTValue(int value);

  /**
   * The package version is set as a String but read back from RF_GetPackageVersion as an int.
   */
  public abstract int RF_SetPackageVersion(String paramString);

  public abstract int RF_SetRFExpansionMode(int paramInt);

  public abstract int RF_SetRFIDProtocolType(int protocolType);

  public abstract int RF_SetRFMode(int RFMode);

  public abstract int RF_SetRadioPowerState(int value);

  public abstract int RF_SetRegion(int regionCode);

  public abstract int RF_SetRegionISO(String regionCode);

  public abstract int RF_SetRssiTrackingState(int rssiTracking);

  public abstract int RF_SetSelection(SelectionCriterias selectionCriteria);

  public abstract int RF_SetSelectionFlag(int selectionFlag);

  public abstract int RF_SetSession(int rfSession);

  /**
   * Sets the singulation value with its minimum and maximum in one call, while the three values
   * are read back through separate getters.
   */
  public abstract int RF_SetSingulationControl(int singulation, int minSingulation, int maxSingulation);

  public abstract int RF_SetTagFocus(int paramInt);

  public abstract int RF_SetToggle(int rfToggle);

  /**
   * Has an argument-free overload and one that takes a String DYN mode.
   */
  public abstract int RF_UpdateDYNProfile();

  public abstract int RF_UpdateDYNProfile(String strDYNMode);

  /**
   * Firmware can be supplied either as an android.net.Uri or as a file path String.
   */
  public abstract int RF_UpdateRFIDFirmware(Uri uri);

  public abstract int RF_UpdateRFIDFirmware(String filePath);

  public abstract int RF_WriteOemReg(int config);

  /**
   * The only member here that returns boolean; it checks a String region code, the same form
   * RF_SetRegionISO accepts.
   */
  public abstract boolean RF_checkRegionISO(String regionCode);
}
