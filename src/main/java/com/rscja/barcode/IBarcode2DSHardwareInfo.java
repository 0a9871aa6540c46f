package com.rscja.barcode;

/**
 * Information on the 2D barcode engine built into the device.
 */
public interface IBarcode2DSHardwareInfo {
    String getManufactor();

    String getEngineName();

    String getEngineExtrasInfo();
}
