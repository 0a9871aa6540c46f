package com.rscja.team.mtk;

import android.os.SystemProperties;

/**
 * Configuration of the MTK team's devices, named as MODEL_cpu (for example C70_6735) from the
 * ro.cw.model system property (platform.cpu.model).
 */
public class DeviceConfiguration_mtk {

    /**
     * The model name with its CPU, or "" when ro.cw.model has no model part.
     */
    public static String getModel() {
        String[] split = SystemProperties.get("ro.cw.model").split("\\.");
        return split.length < 3 ? "" : split[2].toUpperCase() + "_" + split[1].toLowerCase();
    }
}
