package com.rscja.team.qcom.barcode;

import android.os.SystemProperties;

import com.rscja.barcode.Barcode2DSHardwareInfo;
import com.rscja.barcode.IBarcode2DSHardwareInfo;

/**
 * 2D barcode engine information of QCOM devices, kept by the system in the vendor properties
 * persist.vendor.cw.barcode.*; Unknown where the device sets none.
 */
public class QcomBarcode2DSHardwareInfo implements IBarcode2DSHardwareInfo {
    private static final String PREFIX = "persist.vendor.cw.barcode.";

    @Override
    public String getManufactor() {
        return SystemProperties.get(PREFIX + "manufactor", Barcode2DSHardwareInfo.UNKNOWN);
    }

    @Override
    public String getEngineName() {
        return SystemProperties.get(PREFIX + "engine", Barcode2DSHardwareInfo.UNKNOWN);
    }

    @Override
    public String getEngineExtrasInfo() {
        return SystemProperties.get(PREFIX + "extras", "");
    }
}
