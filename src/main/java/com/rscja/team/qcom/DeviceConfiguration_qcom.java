package com.rscja.team.qcom;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Configuration of the QCOM team's devices, named as MODEL_cpu_version (for example
 * C66P_SM6115_110: Android 11) from the ro.cw.model system property (platform.cpu.model).
 */
public class DeviceConfiguration_qcom {

    /**
     * The model name with CPU and Android version, or "" when ro.cw.model has no model part.
     */
    public static String getModel() {
        String[] split = SystemProperties.get("ro.cw.model").split("\\.");
        if (split.length < 3) {
            return "";
        }
        String release = Build.VERSION.RELEASE.split("\\.")[0];
        return split[2].toUpperCase() + "_" + split[1].toUpperCase() + "_" + release + "0";
    }
}
