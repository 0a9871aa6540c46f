/*
 * Collects constants and static helpers for the UHF reader library: module-name constants and an
 * alias map, checks that sort a module name into reader families, broadcast action and extra
 * names, and a map from connection and inventory state ids to printable names. It also finds and
 * caches the module configuration list from the first readable of three fixed XML paths. It tells
 * whether the device is a Newland PDA by whether a class can be loaded, reads Android system
 * properties by reflection, and converts between int or string arrays and separated strings. All
 * state is static and filled by static initializers or on first use.
 */
package com.elmeno.uhf.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.android.uhf.UHFModuleInfo;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UHFConstants {
    private static final String TAG = "NL_UHF/UHFConstants";
    public static final String TAG_PREFIX = "NL_UHF/";

    public static final String SILION_MODULE_NAME_SLR1200 = "MODOULE_SLR1200";
    public static final String SILION_MODULE_NAME_SIM7100 = "MODOULE_SIM7100";

    public static final String NEWLAND_MODULE_NAME_URM500 = "URM500";
    public static final String NEWLAND_MODULE_NAME_URM_R2 = "URM_R2";
    public static final String NEWLAND_MODULE_NAME_URM_E7 = "URM_E7";
    public static final String NEWLAND_MODULE_NAME_URF520 = "URF520";
    public static final String NEWLAND_MODULE_NAME_BU10_OR_BU20 = "BU10_BU20";
    public static final String NEWLAND_MODULE_NAME_NLS_URM500 = "NLS-URM500";
    public static final String NEWLAND_MODULE_NAME_URM300 = "URM300";
    public static final String NEWLAND_MODULE_NAME_URF100 = "URF100";
    public static final String NEWLAND_MODULE_NAME_URF120 = "URF120";
    public static final String NATION_RFID_MODULE_NAME_N6110 = "N6110";
    public static final String NATION_RFID_MODULE_NAME_N6801 = "N6801";
    public static final String NATION_RFID_MODULE_NAME_N7010 = "N7010";

    /**
     * Maps module names reported by a reader to the names the library uses; getDeviceAliaName
     * reads it and returns unmapped names unchanged.
     */
    public static Map<String, String> mModelNameMap = new HashMap<String, String>();

    static {
        mModelNameMap.put(SILION_MODULE_NAME_SLR1200, NEWLAND_MODULE_NAME_URM_R2);
        mModelNameMap.put(SILION_MODULE_NAME_SIM7100, NEWLAND_MODULE_NAME_URM_E7);
        mModelNameMap.put("BS30", "BU10");
        mModelNameMap.put(NEWLAND_MODULE_NAME_URF520, NEWLAND_MODULE_NAME_URF520);
        mModelNameMap.put(NEWLAND_MODULE_NAME_URM500, NEWLAND_MODULE_NAME_URM500);
        mModelNameMap.put(NEWLAND_MODULE_NAME_URM300, NEWLAND_MODULE_NAME_URM300);
        mModelNameMap.put(NEWLAND_MODULE_NAME_URF100, NEWLAND_MODULE_NAME_URF100);
    }

    /**
     * For example, MODOULE_SLR1200 becomes URM_R2 and BS30 becomes BU10, while URM_E7, which is
     * not a key, comes back as itself.
     */
    public static String getDeviceAliaName(String deviceModelName) {
        if (mModelNameMap.containsKey(deviceModelName)) {
            return mModelNameMap.get(deviceModelName);
        }
        return deviceModelName;
    }

    /**
     * Treats the device as a Newland PDA when the scanner manager class can be loaded; any
     * exception from the lookup means it is not one.
     */
    public static boolean isNewlandPDA() {
        boolean isNewlandPda = true;
        try {
            Class cls = Class.forName("com.elmeno.android.scan.ScanManager");
        } catch (Exception e) {
            isNewlandPda = false;
        }
        return isNewlandPda;
    }

    /**
     * True only when running inside the package com.elmeno.uhf.silion.
     */
    public static boolean isEmbedInNewlandInnerUHFService(Context context) {
        if ("com.elmeno.uhf.silion".equals(context.getPackageName()))
            return true;
        else
            return false;
    }

    /**
     * Cache filled by getNewlandUHFConfigs; it stays null until a parse yields a list, so later
     * calls keep checking the files.
     */
    private static List<UHFConfigInfo> mUHFConfigList = null;

    public final static int INV_POLICY_NORMAL_VALUE = 0;
    public final static int INV_POLICY_QUICKLY_VALUE = 1;
    public final static int INV_POLICY_MULTI_VALUE = 2;

    public final static int BIND_MSG_TYPE_UI_INV = 100;
    public final static int BIND_MSG_TYPE_UI_TAGVIEW = 101;

    public final static String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT_EX";
    public final static String ACTION_UHF_RESULT_SEND_BLE = "elmeno.intent.action.uhf.ACTION_RESULT_BLE";
    public final static String ACTION_UHF_RESULT_SEND_SWR = "elmeno.intent.action.uhf.SWR";
    public final static String ACTION_UHF_RESULT_SEND_ON_NEWLAND_PDA = "elmeno.intent.action.uhf.ACTION_RESULT";
    public final static String ACTOIN_UHF_STATE_CHANGE = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";
    public final static String ACTOIN_UHF_STATE_CHANGE_ON_NEWLAND_PDA = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE";
    public final static String EXTRA_TAG_INFO = "tag_info";
    public final static String ACTION_UHF_EVENT_REPORT = "elmeno.intent.action.UHF_EVENT_REPORT";
    public final static String EXTRA_EVENT_REPORT_TYPE = "event_report_type";
    public final static String EXTRA_EVENT_REPORT_DATA = "event_report_data";
    public final static int EVENT_REPORT_TYPE_GPIO = 0x01;

    public final static String ACTION_IMU_RESULT_SEND = "elmeno.intent.action.imu.ACTION_RESULT";
    public final static String EXTRA_IMU = "extra_imu_data";

    public final static String ACTION_BLE_STATE_RESULT_SEND = "elmeno.intent.action.ble.state.ACTION_RESULT";

    /**
     * Names each UHFManager state id for logs and messages; STOP_INVENTORY_BLE shares the
     * STOP_INVENTORY name, and the gun key states are named as BLE key events.
     */
    public final static Map<Integer, String> mUhfStateMap = new HashMap<Integer, String>();

    static {
        mUhfStateMap.put(UHFManager.UHF_STATE_CONNECTING, "UHF_STATE_CONNECTING");
        mUhfStateMap.put(UHFManager.UHF_STATE_CONNECTED, "UHF_STATE_CONNECTED");
        mUhfStateMap.put(UHFManager.UHF_STATE_DISCONNECTED, "UHF_STATE_DISCONNECTED");
        mUhfStateMap.put(UHFManager.UHF_STATE_CONNECT_FAIL, "UHF_STATE_CONNECT_FAIL");
        mUhfStateMap.put(UHFManager.UHF_STATE_START_INVENTORY, "UHF_STATE_START_INVENTORY");
        mUhfStateMap.put(UHFManager.UHF_STATE_START_INVENTORY_BLE, "UHF_STATE_START_INVENTORY_BLE");
        mUhfStateMap.put(UHFManager.UHF_STATE_STOP_INVENTORY, "UHF_STATE_STOP_INVENTORY");
        mUhfStateMap.put(UHFManager.UHF_STATE_STOP_INVENTORY_BLE, "UHF_STATE_STOP_INVENTORY");
        mUhfStateMap.put(UHFManager.UHF_STATE_GUN_KEY_UP, "UHF_STATE_BLE_KEY_UP");
        mUhfStateMap.put(UHFManager.UHF_STATE_GUN_KEY_DOWN, "UHF_STATE_BLE_KEY_DOWN");

    }

    /**
     * Returns the cached list when one exists. Otherwise it tries the config file in
     * /unrecoverable/uhf, then /newland/usr/uhf, then /system/usr/uhf, and parses the first one
     * that exists and is readable. Returns null without caching when none is readable.
     */
    public static List<UHFConfigInfo> getNewlandUHFConfigs() {
        if (mUHFConfigList == null) {
            File file = new File("/unrecoverable/uhf", "uhf_module_config.xml");
            if (file.exists() && file.canRead()) {

            } else {
                file = new File("/newland/usr/uhf", "uhf_module_config.xml");
            }

            // Each empty branch keeps the current file and each else moves on to the next
            // directory, so an earlier readable file always wins.
            if (file.exists() && file.canRead()) {

            } else {
                file = new File("/system/usr/uhf", "uhf_module_config.xml");
            }

            if (file.exists() && file.canRead()) {
                mUHFConfigList = UHFConfigInfo.parseUHFModuleInfo(file.getAbsolutePath());
                return mUHFConfigList;
            } else {
                return null;
            }
        } else {
            return mUHFConfigList;
        }
    }

    public static boolean isSIM7100(String devName) {
        return (SILION_MODULE_NAME_SIM7100.equals(devName) || NEWLAND_MODULE_NAME_URM_E7.equals(devName));
    }

    public static boolean isSLR1200(String devName) {
        return (SILION_MODULE_NAME_SLR1200.equals(devName) || NEWLAND_MODULE_NAME_URM_R2.equals(devName));
    }

    public static boolean isURF520(String devName) {
        // Matches any name containing 520, such as URF520; null gives false.
        if (devName != null && devName.contains("520")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isURM300(String devName) {
        // Compares case-insensitively, so urm300 also matches, unlike isURM500 and isURF100, which
        // compare exactly.
        if (NEWLAND_MODULE_NAME_URM300.equalsIgnoreCase(devName)) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isURM500(String devName) {
        if (NEWLAND_MODULE_NAME_NLS_URM500.equals(devName) || NEWLAND_MODULE_NAME_URM500.equals(devName)) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isURF100(String devName) {
        if (NEWLAND_MODULE_NAME_URF100.equals(devName)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isURF120(String devName) {
        if (NEWLAND_MODULE_NAME_URF120.equals(devName)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Tests whether the combined constant BU10_BU20 contains devName, so BU10, BU20 and the full
     * constant all match, as does any other substring of it.
     */
    public static boolean isBUx0(String devName) {
        if (devName == null) {
            return false;
        } else {
            if (NEWLAND_MODULE_NAME_BU10_OR_BU20.contains(devName)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Treats N6110, N6801 and N7010 as one family.
     */
    public static boolean isN6110(String devName) {
        if(NATION_RFID_MODULE_NAME_N6110.equals(devName)
                || NATION_RFID_MODULE_NAME_N6801.equals(devName)
                || NATION_RFID_MODULE_NAME_N7010.equals(devName)
        ){
            return true;
        }
        return false;
    }

    /**
     * True for every name outside the SIM7100, SLR1200, BUx0 and N6110 families, including null
     * and unknown names; for example, URM500 gives true and URM_E7 gives false.
     */
    public static boolean isUnionCmd(String devName) {
        boolean isSIM7100 = isSIM7100(devName);
        boolean isSLR1200 = isSLR1200(devName);
        boolean isBUx0 = isBUx0(devName);
        boolean isN6110 = isN6110(devName);
        if (isSIM7100 || isSLR1200 || isBUx0 || isN6110) {
            return false;
        }
        return true;
    }

    // 判断字符串是MAC地址
    public static boolean strIsMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        } else {
            // Requires six colon-separated pairs of hex digits in either case, e.g.
            // 00:1A:2b:3C:4d:5E; dashes or a missing pair fail.
            if (mac.matches("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}")) {
                Log.d(TAG, "[ " + mac + " ] is mac address.");
                return true;
            } else {
                Log.d(TAG, "[ " + mac + " ] is not  mac address.");
                return false;
            }
        }
    }

    // 判断字符串是网络地址
    public static boolean strIsIP(String IP) {
        if (TextUtils.isEmpty(IP)) {
            return false;
        } else {
            String ip = IP.contains(":") ? IP.split(":")[0] : IP;
            // Each of the four octets must be 0 to 255, written with up to three digits, with
            // leading zeros allowed (010 passes, 256 fails).
            return ip.matches("^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$");
        }
    }

    /**
     * Splits on separator, which String.split treats as a regular expression, and parses each
     * piece as a decimal int; e.g. "3,7,12" with "," gives {3, 7, 12}. Null input returns null,
     * and so does any piece that is not an integer, such as the gap in "1,,2", after the stack
     * trace is printed.
     */
    public static int[] convertToIntArray(String s, String separator) {
        if (s == null) {
            return null;
        }

        try {
            String strArray[] = s.split(separator);
            int numArray[] = new int[strArray.length];
            for (int i = 0; i < strArray.length; i++) {
                numArray[i] = Integer.parseInt(strArray[i]);
            }

            return numArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // 转换int[]到String
    public static String converToString(int[] numbers) {
        if (numbers == null || numbers.length <= 0) {
            return null;
        } else {
            String result = "";

            for (int i = 0; i < numbers.length; i++) {
                result += String.valueOf(numbers[i]);
                if (i < (numbers.length - 1))
                    result += ",";
            }
            return result;
        }
    }

    // 转换int[]到String
    public static String converToString(int[] numbers, String separator) {
        if (numbers == null || numbers.length <= 0) {
            return null;
        } else {
            String result = "";

            for (int i = 0; i < numbers.length; i++) {
                result += String.valueOf(numbers[i]);
                if (i < (numbers.length - 1))
                    result += separator;
            }
            return result;
        }
    }

    // 转换String[]到String
    public static String converToString(String[] stringArray, String separator) {
        if (stringArray == null || stringArray.length <= 0) {
            return null;
        } else {
            String result = "";

            for (int i = 0; i < stringArray.length; i++) {
                result += stringArray[i];

                if (i < (stringArray.length - 1))
                    result += separator;
            }
            return result;
        }
    }

    /**
     * Calls android.os.SystemProperties.get(key, def) through reflection; the method is static, so
     * the receiver passed to invoke is ignored. Any failure, such as the class being absent,
     * prints the stack trace and returns defValue.
     */
    public static String getSystemProperties(String key, String defValue) {
        String result = defValue;
        try {
            Class clzSPClass = Class.forName("android.os.SystemProperties");
            Method method = clzSPClass.getMethod("get", String.class, String.class);
            result = (String) method.invoke(clzSPClass, key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only on a Newland PDA, reads the module list from the fixed /system/usr/uhf file, not
     * through the search order of getNewlandUHFConfigs, and returns the serial path of the first
     * entry; in every other case it returns "".
     */
    public static String getDevPathOnNewlandPDA() {
        if (isNewlandPDA()) {
            List list = UHFModuleInfo.parseUHFModuleInfo("/system/usr/uhf/uhf_module_config.xml");
            if (list != null && (list.size() > 0)) {
                return ((UHFModuleInfo) list.get(0)).serial_path;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Falls back to the decimal id, e.g. an unknown 42 gives "42".
     */
    public static String getUHFStateNameById(int id) {
        if (mUhfStateMap.containsKey(id)) {
            return mUhfStateMap.get(id);
        } else {
            return String.valueOf(id);
        }
    }
}
