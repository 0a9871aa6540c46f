package co.kr.veldazo.sled;

import android.net.Uri;

/**
 * Reader configuration. Most calls return an int status rather than throwing, so every setter
 * result needs checking.
 */
public abstract interface IRfidConfig
{
  public abstract int RF_DisableDuplicateInventory();

  public abstract int RF_EnableDuplicateInventory();

  public abstract int RF_GetAccessTimeout();

  public abstract int RF_GetAntennaPortIDPower(int paramInt);

  public abstract String RF_GetAvailableRegionAtThisDevice();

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

  /**
   * The getter is RF_GetLBTSValue and the setter is RF_SetLBTValue. Search for both names when
   * changing either.
   */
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

  public abstract int RF_SetAccessTimeout(int paramInt);

  public abstract int RF_SetAntennaPortIDPower(int paramInt1, int paramInt2);

  public abstract int RF_SetBitSelection(SelectionCriterias paramSelectionCriterias);

  public abstract int RF_SetDYNModeMinMaxMode(int paramInt);

  public abstract int RF_SetDYNModeSquence(int paramInt);

  public abstract int RF_SetDYNRFMode(int paramInt);

  public abstract int RF_SetDYNStartQ(int paramInt);

  public abstract int RF_SetDutyCycle(int paramInt);

  public abstract int RF_SetDwelltime(int paramInt);

  public abstract int RF_SetEnableAntennaPort(int paramInt);

  /**
   * Overloaded on the first parameter, int or String. A null literal there resolves to the String
   * form, because an int cannot be null.
   */
  public abstract int RF_SetEnableChannels(int paramInt, String[] paramArrayOfString);

  public abstract int RF_SetEnableChannels(String paramString, String[] paramArrayOfString);

  public abstract int RF_SetINVTimeout(int paramInt);

  public abstract int RF_SetInventorySessionTarget(int paramInt);

  public abstract int RF_SetLBTValue(int paramInt);

  public abstract int RF_SetPackageVersion(String paramString);

  public abstract int RF_SetRFExpansionMode(int paramInt);

  public abstract int RF_SetRFIDProtocolType(int paramInt);

  public abstract int RF_SetRFMode(int paramInt);

  public abstract int RF_SetRadioPowerState(int paramInt);

  public abstract int RF_SetRegion(int paramInt);

  public abstract int RF_SetRegionISO(String paramString);

  public abstract int RF_SetRssiTrackingState(int paramInt);

  public abstract int RF_SetSelection(SelectionCriterias paramSelectionCriterias);

  public abstract int RF_SetSelectionFlag(int paramInt);

  public abstract int RF_SetSession(int paramInt);

  public abstract int RF_SetSingulationControl(int paramInt1, int paramInt2, int paramInt3);

  public abstract int RF_SetTagFocus(int paramInt);

  public abstract int RF_SetToggle(int paramInt);

  public abstract int RF_UpdateDYNProfile();

  public abstract int RF_UpdateDYNProfile(String paramString);

  /**
   * Overloaded on Uri and String. A bare null argument is ambiguous and will not compile without a
   * cast.
   */
  public abstract int RF_UpdateRFIDFirmware(Uri paramUri);

  public abstract int RF_UpdateRFIDFirmware(String paramString);

  public abstract int RF_WriteOemReg(int paramInt);

  /**
   * The only boolean-returning method here, and the only name that starts with a lower-case letter
   * after RF_.
   */
  public abstract boolean RF_checkRegionISO(String paramString);
}
