/*
 * Reports which 2D barcode scan engine the device carries by forwarding each query to a
 * platform-specific implementation. That implementation is chosen from the team that CWDeviceInfo
 * reports. The constants name manufacturers, engine models and Zebra engine suffixes. getInstance
 * hands out one shared object, while the public constructor can also build further ones that pick
 * their delegate the same way.
 */
package com.rscja.barcode;

import com.rscja.CWDeviceInfo;
import com.rscja.team.mtk.barcode.MtkBarcode2DSHardwareInfo;
import com.rscja.team.qcom.barcode.QcomBarcode2DSHardwareInfo;

public class Barcode2DSHardwareInfo implements IBarcode2DSHardwareInfo {
    public static final String MANUFACTOR_ZEBRA = "Zebra";
    public static final String MANUFACTOR_CW = "CW";
    public static final String MANUFACTOR_IDATA = "IDATA";
    public static final String MANUFACTOR_IA = "COASIA";
    public static final String MANUFACTOR_NEWLAND = "NEWLAND";
    public static final String MANUFACTOR_MOBYDATA = "MOBYDATA";
    public static final String MANUFACTOR_HONYWELL = "HONYWELL";

    public static final String Model_ZEBRA_4710 = "SE4710";
    public static final String Model_ZEBRA_4720 = "SE4720";
    public static final String Model_ZEBRA_4770 = "SE4770";
    public static final String Model_ZEBRA_4850 = "SE4850";
    public static final String Model_ZEBRA_4750 = "SE4750";
    public static final String Model_ZEBRA_2100 = "SE2100";

    public static final String ZEBRA_ENGINE_SUFFIX_MR = "MR";
    public static final String ZEBRA_ENGINE_SUFFIX_DP = "DP";
    public static final String ZEBRA_ENGINE_SUFFIX_SR = "SR";

    public static final String MODEL_CW_CW9281 = "cw9281";

    public static final String Model_IA_100S = "ia100s";
    public static final String Model_IA_181S = "IA_181S";
    public static final String Model_IA_171S = "IA_171S";
    public static final String Model_IA_166S = "IA_166S";
    public static final String Model_IA_400S = "IA_400S";
    public static final String Model_IA_101S = "IA_101S";
    public static final String Model_IA_417S = "ia417s";


    public static final String Model_NEWLAND_CM60 = "cm60_newland";
    public static final String Model_NEWLAND_CM30 = "cm30_newland";
    public static final String Model_NEWLAND_CM47 = "cm47_newland";

    public static final String Model_HONYWELL_EX30 = "EX30";
    public static final String Model_HONYWELL_3601 = "HONYWELL_3601";
    public static final String Model_HONYWELL_3603 = "HONYWELL_3603";
    public static final String Model_HONYWELL_6603 = "N6603";
    public static final String Model_HONYWELL_N5703 = "N5703";
    public static final String Model_HONYWELL_N6703 = "N6703";


    public static final String Model_MOBYDATA_E3200 = "e3200";
    public static final String Model_IDATA_DS7000 = "ds7000p";
    public static final String Model_MOTO_5500 = "SE5500";
    /**
     * Unlike the other constants, this one is not final, so any code can reassign it.
     */
    public static String UNKNOWN = "Unknown";

    private String TAG = "DeviceAPI_2DSHardwareInfo";
    /**
     * Set only for the Qualcomm and MTK teams and left null for any other team value. The getters
     * below use it without a null check.
     */
    private IBarcode2DSHardwareInfo barcode2DSHardwareInfo = null;
    private static Barcode2DSHardwareInfo single = null;

    public Barcode2DSHardwareInfo() {
        // Qualcomm is tested first. Both calls read the same CWDeviceInfo singleton, so they see
        // the same team.
        if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_QCOM) {
            barcode2DSHardwareInfo = new QcomBarcode2DSHardwareInfo();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == CWDeviceInfo.TEAM_MTK) {
            barcode2DSHardwareInfo = new MtkBarcode2DSHardwareInfo();
        }
    }

    /**
     * The whole check runs while the class lock is held, so concurrent first callers build only
     * one instance. The inner block takes the same lock again, which Java locks allow.
     */
    public static Barcode2DSHardwareInfo getInstance() {
        synchronized (Barcode2DSHardwareInfo.class) {
            if (single == null) {
                synchronized (Barcode2DSHardwareInfo.class) {
                    if (single == null) {
                        single = new Barcode2DSHardwareInfo();
                    }

                }
            }

        }

        return single;
    }

    /**
     * Each getter forwards to the delegate chosen in the constructor and returns its answer
     * unchanged.
     */
    public String getManufactor() {
        return barcode2DSHardwareInfo.getManufactor();
    }

    public String getEngineName() {
        return barcode2DSHardwareInfo.getEngineName();
    }

    @Override
    public String getEngineExtrasInfo() {
        return barcode2DSHardwareInfo.getEngineExtrasInfo();
    }

}
