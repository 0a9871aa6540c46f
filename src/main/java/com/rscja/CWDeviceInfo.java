/*
 * Works out which vendor platform the device belongs to and keeps the answer in one lazily built,
 * shared instance. The constructor reads the ro.cw.model system property through reflection and
 * splits it into platform, CPU type and model. Substring tests on the model then put the device in
 * the Qualcomm or MTK team. The team picks the configuration class that supplies modelAndCpu, and
 * every getter returns values fixed at construction.
 */
package com.rscja;

import android.text.TextUtils;
import android.util.Log;

import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.lang.reflect.Method;

public class CWDeviceInfo {
    public static final String PLATFORM_MTK = "mtk";
    public static final String PLATFORM_QCOM = "qualcomm";

    public static String CW103_6765 = "CW103_6765";
    public static final String CW95_6762 = "CW95_6762";

    public static final String CW107_6762 = "CW107_6762";
    public static final String CW102_6761 = "CW102_6761";
    public static final String C90_6762_10 = "C90";
    public static final String C60_SMD450_100 = "C60_SMD450_100";
    public static final String C60_QCM2150_100 = "C60_QCM2150_100";
    public static final String C66_SMD450_90 = "C66_SMD450_90";
    public static final String C61_SMD450_90 = "C61_SMD450_90";
    public static final String C66_8953 = "C66_8953";
    public static final String C66P_SM6115_110 = "C66P_SM6115_110";
    public static final String C61P_SM6115_110 = "C61P_SM6115_110";
    public static final String H100_8953 = "H100_8953";
    public static final String P80_8953 = "P80_8953";
    public static final String P80_8953_90 = "P80_8953_90";
    public static final String P80_8786_130 = "P80_8786_130";
    public static final String C60_MTK_6765_110 = "C60_6765_110";


    public static final String C6000_6762 = "C6000_6762";
    public static String C6000_6735 = "C6000_6735";
    public static String C70_6735 = "C70_6735";
    public static String C70_6763 = "C70_6763";
    public static String C70_6765 = "C70_6765";
    public static String C71_6763 = "C71_6763";
    public static String C71_6765 = "C71_6765";

    public static String C72_6735 = "C72_6735";
    public static String C72_6763 = "C72_6763";
    public static String C72_6765 = "C72_6765";
    public static String C76_6735 = "C76_6735";
    public static String C76_6765 = "C76_6765";
    public static String H100_6735 = "H100_6735";

    public static final String MC50_4350_120 = "MC50_4350_120";


    public static final int TEAM_MTK = 1;
    public static final int TEAM_QCOM = 2;

    public static String C5_6765 = "C5_6765";
    public static String C75_6765 = "C75_6765";

    private String model;       //如 C70
    private String platform;    //如 mtk
    private String cpuType;     //如 6735
    private String modelAndCpu; //如 C70_6735
    /**
     * Stays 0 when the property is set but neither model test matches, and 0 is neither TEAM_MTK
     * nor TEAM_QCOM.
     */
    private int team;           //mtk队或者qcom队

    private String TAG = "DeviceInfo";

    private static CWDeviceInfo deviceInfo;

    private CWDeviceInfo() {

        // Stays empty unless the reflective lookup succeeds, because any exception from the lookup
        // is swallowed; an empty value counts as a Qualcomm device below.
        String model = "";
        // 通过反射读取系统属性 ro.cw.model
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            try {
                Method method = cls.getDeclaredMethod("get", new Class[]{String.class});
                model = (String) method.invoke(null, "ro.cw.model");
                Log.d(TAG, "cw.model:" + model);
            } catch (Exception e) {
            }
        } catch (ClassNotFoundException e) {
        }

        // isEmpty is also true for null, so a null result from the property lookup takes this
        // branch too and leaves model, cpuType and platform null.
        if (TextUtils.isEmpty(model)) {
            // 如果ro.cw.model获取不到，默认为高通队伍
            team = TEAM_QCOM;
        } else {

            // Expects at least three dot-separated parts in the order platform, CPU, model, and
            // fewer parts make the indexing throw. For example, "mtk.6765.c70" gives platform
            // "mtk", cpuType "6765" and model "C70".
            String[] split = model.split("\\.");
            this.model = split[2].toUpperCase();
            this.cpuType = split[1].toLowerCase();
            this.platform = split[0].toLowerCase();

            // The order matters because the Qualcomm test runs first. Model "MC50" contains "C5",
            // which the MTK test accepts, but here it matches "MC50" first and becomes TEAM_QCOM.
            if (isQcom(this.platform, this.cpuType, this.model)) {
                team = TEAM_QCOM;
            } else if (isMTK(this.platform, this.cpuType, this.model)) {
                team = TEAM_MTK;
            } else {
                Log.d(TAG, "设备信息未知...");
            }
        }

        // Every team other than TEAM_QCOM, including the unmatched 0, takes modelAndCpu from the
        // MTK configuration.
        if (team == TEAM_QCOM) {
            modelAndCpu = DeviceConfiguration_qcom.getModel();
        } else {
            modelAndCpu = DeviceConfiguration_mtk.getModel();
        }
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards, so the
     * property is read once.
     */
    public static CWDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new CWDeviceInfo();
        }
        return deviceInfo;
    }


    /**
     * Only the model argument is examined, and any model containing one of these names counts as
     * MTK.
     */
    private boolean isMTK(String platform, String cpuType, String model) {
        if (null != model) {
            if (model.contains("C70") || model.contains("C71") || model.contains("C72") || model.contains("C75") || model.contains("C76") || model.contains("C6000") || model.contains("C90") || model.contains("HCE600") || model.contains("C5") || model.contains("CW103") || model.contains("CW95") || model.contains("CW102") || model.contains("CW107")) {
                return true;
            }
        }
        return false;
    }

    private boolean isQcom(String platform, String cpuType, String model) {
        if (null != model) {

            // Every test here is a substring test except C60. Because matches demands the whole
            // string, only a model exactly equal to "C60" passes that one.
            if (model.contains("P80") || model.contains("C66") || model.contains("C61") || model.matches("C60") || model.contains("H100Q") || model.contains("A8") || model.contains("A4") || model.contains("C4050") || model.contains("MC50")) {
                return true;
            }
        }
        return false;
    }

    public String getModel() {
        return model;
    }

    public String getCpuType() {
        return cpuType;
    }

    /**
     * Comes from the chosen team's configuration class, not from the parsed property.
     */
    public String getModelAndCpu() {
        return modelAndCpu;
    }

    public String getPlatform() {
        return platform;
    }

    public int getTeam() {
        return team;
    }

}
