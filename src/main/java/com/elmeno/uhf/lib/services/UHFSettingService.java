/*
 * Keeps an in-memory cache of UHF reader settings, keyed by parameter name or sub-parameter name,
 * and keeps it in step with a hardware adapter and a persistent ConfigDataDelegate store.
 * effectParams is the entry point once an adapter is chosen. It builds the delegate from the
 * device model name. It then either reads values back from the module and writes defaults, or
 * loads saved values, replays them to the module inside a batch bracket and re-reads the module.
 * setParam dispatches on key strings, usually forwarding to the adapter and caching and persisting
 * a value only when the adapter answers OK_ERR. getParam reads the cache by key, then by sub-key,
 * then falls back to the delegate's defaults. effectParams must run before the calls that read or
 * write saved settings, because the delegate is created there.
 */
package com.elmeno.uhf.lib.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFSDK;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.data.ConfigDataDelegate;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.scanner.ScanSettings;
import com.uhf.api.cls.Reader;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The HashMap cache is read and written without locking; only the FIRMWARE_UPDATE branch of
 * setParam synchronizes, and it does so on this instance.
 */
public class UHFSettingService {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "NL_UHF/SettingService";

    private static final String SP_NAME_COMMON = "common";
    private static final String SP_KEY_FISRT_LOADING = "fisrt_loading";

    private final int DEFAULT_RF_READ_POWER_URM_R2 = 3000;
    private final int DEFAULT_RF_WRITE_POWER_URM_R2 = 2000;

    private final int DEFAULT_RF_READ_POWER_URM_E7 = 3100;
    private final int DEFAULT_RF_WRITE_POWER_URM_E7 = 2000;

    private static final String SP_KEY_LAST_UHF_MODEL = "last_uhf_model";

    /**
     * Raw model name as reported by the adapter; every model check in UHFConstants is given this
     * raw name, while the mapped name from mModelNameMap is used only for the XML file names.
     */
    private String mUHFModelName = "";

    /** key, param_name */
    private Map<String, Object> mSettingsMap;

    /**
     * Used to build the ConfigDataDelegate, to resolve the external files directory and for the
     * embedded-service check that decides whether anything is persisted.
     */
    private Context mContext;
    /**
     * Replaced by each effectParams call, so every later module read and write goes to the most
     * recently applied adapter.
     */
    private UHFBaseAdapter mBaseAdapter;

    /**
     * Null until effectParams runs; saveSettings, getSaveSettings, clearSavedSettings and
     * clearSavedUHFSettings dereference it without a null check, while getParam guards against
     * null.
     */
    private ConfigDataDelegate mConfigDataDelegate;
    /**
     * getParam answers this key with a fixed region list for union-command models instead of
     * reading the cache.
     */
    private String KEY_SUPPORTED_FREQ_REGIONS = "supported_freq_regions";

    /**
     * Only stores references and creates an empty cache; nothing is loaded until effectParams is
     * called with an adapter.
     */
    public UHFSettingService(Context context, UHFBaseAdapter uhfBaseAdapter) {
        mContext = context;
        mBaseAdapter = uhfBaseAdapter;
        mSettingsMap = new HashMap<>();
    }


    /**
     * Rebuilds the whole cache for the given adapter: it picks the config files, decides between
     * first-load and saved-load paths, pushes values to the module and finally adds version
     * entries. The cache is cleared part way through, so anything cached before this call is lost.
     */
    public void effectParams(UHFBaseAdapter baseAdapter) {
        Log.d(TAG, "*********************" + "Start Effect params*********************");
        /** get currently adapter object. */
        this.mBaseAdapter = baseAdapter;
        // The raw model name is kept in mUHFModelName for the model checks, while the local copy
        // may be replaced by its mapped name for file lookup.
        String modelName = baseAdapter.getUHFDeviceModel();
        mUHFModelName = modelName;
        // When the map has an entry for the raw name, the mapped name picks the XML; for example a
        // mapped name "X" gives "X.xml" for both common and default files.
        if (UHFConstants.mModelNameMap.containsKey(mUHFModelName)) {
            modelName = UHFConstants.mModelNameMap.get(mUHFModelName);
        }
        Log.d(TAG, "effectParams: " + modelName);

        // Common and default configuration both resolve to the same file name derived from the
        // model.
        String commonConfigFileName = modelName + ".xml";
        String defaultXmlName = modelName + ".xml";
        // The delegate keeps its saved state under the app's external files directory; it is
        // created afresh on each call, so settings saved for a different model are not consulted.
        mConfigDataDelegate = new ConfigDataDelegate(mContext, mContext.getExternalFilesDir(null).getAbsolutePath(), commonConfigFileName, null, defaultXmlName);

        // Defaults are loaded before saved settings so getDefSettings answers are available to
        // initDefaultParams and to getParam's fallback.
        mConfigDataDelegate.loadDefaultCommonSettings();
        mConfigDataDelegate.loadDefaultModuleSettings();

        // The size of the returned module map is the only input to the first-load decision below.
        Map<String, Map<String, String>> moduleSavedSettings = mConfigDataDelegate.loadModuleSavedSettings();
        mConfigDataDelegate.loadCommonSavedSettings();

        // Cleared so values cached for a previous adapter or model do not survive into the new
        // one.
        if(mSettingsMap != null) {
            mSettingsMap.clear();
        }

        // First loading means the delegate returned no module settings at all, either null or an
        // empty map.
        boolean isFisrtLoading = moduleSavedSettings == null || moduleSavedSettings.size() == 0;


        Log.i(TAG, "effectParams: isFirstLoading = " + isFisrtLoading);

        // When not embedded the condition is true whatever isFisrtLoading is, so saved settings
        // are never replayed; when embedded, the saved path runs only if module settings were
        // found.
        if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext) ? isFisrtLoading : true) {
            Log.d(TAG, "----"+"Start first load params from UHFModule."+"--------------");
            loadParamsFromUHFModule();
            Log.d(TAG, "----"+"End first load params from UHFModule."+"--------------\n\n");

            // Defaults are written only in the embedded case; the START and COMMIT calls bracket
            // them so setParam records an open batch marker in the cache while they are applied.
            if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
                setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_START", "1");
                initDefaultParams();
                setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_COMMIT", "1");
            }

        } else {

            Log.d(TAG, "----"+"Start load saved params"+"--------------");

            // Saved values go into the cache first so initParams can replay them from a snapshot.
            loadSavedParams();

            Log.d(TAG, "----"+"End load saved params"+"--------------\n\n");

            Log.d(TAG, "----"+"Start init saved params"+"--------------");

            // The batch START marker is put into the cache before the snapshot is taken, and
            // COMMIT removes it after the replay.
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_START", "1");
            if (mSettingsMap != null && !mSettingsMap.isEmpty()) {
                // initParams calls setParam, which overwrites cache entries as the module accepts
                // them; replaying from a copy means each saved value is read before the replay can
                // change it.
                Map<String, Object> temp = new HashMap<>();
                temp.putAll(mSettingsMap);
                initParams(temp);
                temp.clear();
            }
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_COMMIT", "1");

            Log.d(TAG, "----"+"End init saved params"+"--------------\n\n");

            Log.d(TAG, "----"+"Start ReLoad params from UHFModule."+"--------------");
            // Re-reading after the replay makes the cache reflect what the module actually holds,
            // including values it refused or adjusted.
            loadParamsFromUHFModule();
            Log.d(TAG, "----"+"End ReLoad params from UHFModule."+"--------------\n\n");
        }


        // Added after all loading, and after the clear above, so these entries are present
        // whichever path ran.
        mSettingsMap.put("version_code", UHFSDK.VERSION.VERSION_CODE);
        mSettingsMap.put("version_name", "v13.1");

        Log.d(TAG, "*********************" + "End Effect params*********************" + "\n\n");
    }

    /**
     * Joins an int array with commas, for example {1,2,3} gives "1,2,3"; anything that is not an
     * int[], including null, gives an empty string.
     */
    String printArrayContent(Object arrayObj) {
        if (arrayObj instanceof int[]) {
            int[] arrayInts = (int[]) arrayObj;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arrayInts.length; i++) {
                sb.append(arrayInts[i]);
                if (i < arrayInts.length - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Load all saved parameters.
     */
    private void loadSavedParams() {
        // Copies each persisted value into the cache with the type later code casts it to: int[]
        // for module array parameters, Long for timings, Integer for flags and String for free
        // text. Missing values become null entries or documented defaults.
        int[] iParams;
        long lValue;
        int iValue;
        String sValue = null;

        // getSavedIntArraySettings returns null when nothing is saved or a part is not a number;
        // the null is stored as is, so getParam then falls back to the sub-key and defaults.
        iParams = getSavedIntArraySettings("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION");
        mSettingsMap.put("POTL_GEN2_SESSION", iParams);

        iParams = getSavedIntArraySettings("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q");
        mSettingsMap.put("POTL_GEN2_Q", iParams);

        iParams = getSavedIntArraySettings("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING");
        mSettingsMap.put("POTL_GEN2_TAGENCODING", iParams);

        iParams = getSavedIntArraySettings("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN");
        mSettingsMap.put("POTL_GEN2_MAXEPCLEN", iParams);

        // Max and min power are cached from the store here; initParams replays only RF_MINPOWER.
        mSettingsMap.put("RF_MAXPOWER", getSavedIntArraySettings("RF_MAXPOWER", "PARAM_RF_MAXPOWER"));

        mSettingsMap.put("RF_MINPOWER", getSavedIntArraySettings("RF_MINPOWER", "PARAM_RF_MINPOWER"));

        load_PARAM_TAG_FILTER_Saved();

        load_PARAM_TAG_EMBEDEDDATA_Saved();

        load_PARAM_READER_CONN_ANTS_Saved();

        iParams = getSavedIntArraySettings("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT");
        mSettingsMap.put("READER_IS_CHK_ANT", iParams);

        load_PARAM_READER_IP_Saved();

        load_PARAM_FREQUENCY_REGION_Saved();

        load_PARAM_FREQUENCY_HOPTABLE_Saved();

        iParams = getSavedIntArraySettings("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF");
        mSettingsMap.put("POTL_GEN2_BLF", iParams);

        iParams = getSavedIntArraySettings("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE");
        mSettingsMap.put("POTL_GEN2_WRITEMODE", iParams);

        iParams = getSavedIntArraySettings("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET");
        mSettingsMap.put("POTL_GEN2_TARGET", iParams);

        iParams = getSavedIntArraySettings("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT");
        mSettingsMap.put("TAGDATA_UNIQUEBYANT", iParams);

        iParams = getSavedIntArraySettings("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA");
        mSettingsMap.put("TAGDATA_UNIQUEBYEMDDATA", iParams);

        iParams = getSavedIntArraySettings("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI");
        mSettingsMap.put("TAGDATA_RECORDHIGHESTRSSI", iParams);

        iParams = getSavedIntArraySettings("RF_HOPTIME", "PARAM_RF_HOPTIME");
        mSettingsMap.put("RF_HOPTIME", iParams);

        iParams = getSavedIntArraySettings("RF_LBT_ENABLE", "PARAM_RF_LBT_ENABLE");
        mSettingsMap.put("RF_LBT_ENABLE", iParams);

        iParams = getSavedIntArraySettings("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF");
        mSettingsMap.put("POTL_ISO180006B_BLF", iParams);

        iParams = getSavedIntArraySettings("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI");
        mSettingsMap.put("POTL_GEN2_TARI", iParams);

        // An antenna group that is missing or unparseable falls back to antenna 1.
        iParams = getSavedIntArraySettings("ANTS", "PARAM_ANTS_GROUP");
        if(iParams == null || iParams.length == 0) {
            iParams = new int[]{1};
        }
        mSettingsMap.put("PARAM_ANTS_GROUP", iParams);

        // Only the first element of the saved operate list is kept, as an Integer; for "2,3" the
        // cached value is 2.
        iParams = getSavedIntArraySettings("ANTS", "PARAM_OPERATE_ANTS");
        if(iParams == null || iParams.length == 0) {
            iParams = new int[]{1};
        }
        mSettingsMap.put("PARAM_OPERATE_ANTS", iParams[0]);

        // Cached as Long because getLongParamValue casts to Long and would return its default for
        // an Integer.
        lValue = getLongSavedSettings("INV_TIME_OUT", "PARAM_INV_TIME_OUT", 50);
        mSettingsMap.put("INV_TIME_OUT", lValue);

        lValue = getLongSavedSettings("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", 0);
        mSettingsMap.put("INV_INTERVAL", lValue);

        // INV_QUICK_MODE and INV_QUICK_MODE_EX read the same sub-key under different groups, so
        // each group can hold its own value.
        iValue = (int) getLongSavedSettings("INV_QUICK_MODE", "PARAM_INV_QUICK_MODE", 0);
        mSettingsMap.put("INV_QUICK_MODE", iValue);

        iValue = (int) getLongSavedSettings("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", 0);
        mSettingsMap.put("INV_QUICK_MODE_EX", iValue);

        // Fixed to 1 under the sub-key name; the module read stores the real count under "ANTS",
        // which getParam checks first for ("ANTS", "PARAM_MAX_ANTS_COUNT").
        mSettingsMap.put("PARAM_MAX_ANTS_COUNT", 1);

        // The lower-power values share the LOWER_POWER group and are cached under their sub-key
        // names, matching the sub-name branches in setParam.
        iValue = (int) getLongSavedSettings("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", 0);
        mSettingsMap.put("PARAM_LOWER_POWER_DM_ENABLE", iValue);

        iValue = (int) getLongSavedSettings("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", 20);
        mSettingsMap.put("PARAM_LOWER_POWER_LEVEL", iValue);

        iValue = (int) getLongSavedSettings("LOWER_POWER", "PARAM_LOWER_POWER_DBM", 2000);
        mSettingsMap.put("PARAM_LOWER_POWER_DBM", iValue);

        // The battery warning values are cached under their sub-key names, as the BATTERY_WARNING
        // branch of setParam does.
        int iValue1 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", 1);
        int iValue2 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", 20);
        int iValue3 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", 15);
        mSettingsMap.put("PARAM_BATTERY_WARNING_ENABLE", iValue1);
        mSettingsMap.put("PARAM_BATTERY_WARNING_1", iValue2);
        mSettingsMap.put("PARAM_BATTERY_WARNING_2", iValue3);

        // -1 is the off marker read by isSmartMode; getIntSavedSettings also yields -1 for any
        // saved negative text, because isDigitsOnly rejects the minus sign.
        iValue = getIntSavedSettings("INV_SMART_MODE", "PARAM_INV_SMART_MODE", -1);
        mSettingsMap.put("INV_SMART_MODE", iValue);

        // A smart-mode list with any non-numeric part caches null rather than a partial array.
        sValue = getSaveSettings("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", null);
        iParams = convertToIntArray(sValue, ",");
        mSettingsMap.put("INV_SMART_MODE_PARAMS", iParams);

        // The model-based default policy is replaced by the first saved element when one exists;
        // the value is cached as an Integer, not an array.
        int invPlicy = getDefaultInvPolicy();

        iParams = getSavedIntArraySettings("INV_POLICY", "PARAM_INV_POLICY");
        if (iParams != null)
            invPlicy = iParams[0];

        mSettingsMap.put("INV_POLICY", invPlicy);


        // These flags store only the first saved element, falling back to 0, so initParams can
        // unbox them as int.
        iParams = getSavedIntArraySettings("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = 0;
        }
        mSettingsMap.put("INV_FIELD_FREQUENCE", iValue);

        iParams = getSavedIntArraySettings("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = 0;
        }
        mSettingsMap.put("INV_FIELD_RSSI", iValue);

        iParams = getSavedIntArraySettings("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = 0;
        }
        mSettingsMap.put("INV_FIELD_PROTOCAL", iValue);

        iParams = getSavedIntArraySettings("FAST_ID", "PARAM_FAST_ID");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = 0;
        }
        mSettingsMap.put("FAST_ID", iValue);

        // -1 is the default output mode when nothing is saved; the bank defaults to the EPC bank
        // value.
        iParams = getSavedIntArraySettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = -1;
        }
        mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE", iValue);

        // The bank is saved in the same EXTEND_OUTPUT_MODE group as the mode but under its own
        // sub-key.
        iParams = getSavedIntArraySettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = UHFReader.BANK_TYPE.EPC.value();
        }
        mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE_BANK", iValue);

        iParams = getSavedIntArraySettings("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = 0;
        }
        mSettingsMap.put("OUTPUT_CUSTOM_EMULATE_KEY", iValue);

        load_PARAM_HIGH_TEMPERATURE_Saved();

        iValue = getIntSavedSettings("DATA_ENCODE", "PARAM_DATA_ENCODE", 1);
        mSettingsMap.put("DATA_ENCODE", iValue);

        iParams = getSavedIntArraySettings("TAG_DUPLICATE_FILTER", "PARAM_ENABLE_TAG_DUPLICATE_FILTER");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = 0;
        }
        mSettingsMap.put("PARAM_ENABLE_TAG_DUPLICATE_FILTER", iValue);

        // Kept as the raw text, "false" by default, because setParam caches this key as a String.
        sValue = getSaveSettings("CONTINUE_OR_ONCE_INV_MODE", "PARAM_CONTINUE_OR_ONCE_INV_MODE", "false");
        mSettingsMap.put("CONTINUE_OR_ONCE_INV_MODE", sValue);


        // Read through the array path, which accepts a minus sign, so a saved "-30" survives; -30
        // is also the fallback.
        iParams = getSavedIntArraySettings("SFEXPRESS", "PARAM_MAX_RSSI_CAN_SEND");
        if(iParams != null) {
            iValue = iParams[0];
        } else {
            iValue = -30;
        }
        mSettingsMap.put("PARAM_MAX_RSSI_CAN_SEND", iValue);

        // The antenna power JSON is cached as a raw String or null; set_PARAM_RF_ANTPOWER(String,
        // String) casts it back to String.
        load_PARAM_RF_ANTPOWER_Saved();

        // The sender count is cached as Integer and the timeout as Long, matching the types
        // setParam's TAG_SENDER branch stores.
        int sendCount = getIntSavedSettings("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", 30);
        long sendTimeout = getLongSavedSettings("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", 100);
        mSettingsMap.put("PARAM_TAG_SENDER_COUNT", sendCount);
        mSettingsMap.put("PARAM_TAG_SENDER_TIMEOUT", sendTimeout);

        // Kept as text, "0" by default, matching the String that setParam caches for this key.
        String connectOnBoot = getSaveSettings("CONNECTION", "PARAM_CONNECT_ON_BOOT", "0");
        mSettingsMap.put("PARAM_CONNECT_ON_BOOT", connectOnBoot);

        // Cached only when a value is saved, so initParams replays the GEN2X protocol only through
        // its containsKey check.
        int gen2xMode = getIntSavedSettings("GEN2X", "PARAM_GEN2X_PROTOCOL", -1);
        if (gen2xMode != -1) {
            mSettingsMap.put("PARAM_GEN2X_PROTOCOL", gen2xMode);
        }

        int invFinder = getIntSavedSettings("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", 0);
        mSettingsMap.put("PARAM_INV_FINDER_MODE", invFinder);

        int promptSound = getIntSavedSettings("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", 1);
        mSettingsMap.put("PARAM_INV_PROMPT_SOUND", promptSound);
        int promptLed = getIntSavedSettings("UHF_INV_PROMPT", "PARAM_INV_PROMPT_LED", -1);
        mSettingsMap.put("PARAM_INV_PROMPT_LED", promptLed);

        int promptVibrate = getIntSavedSettings("UHF_INV_PROMPT", "PARAM_INV_PROMPT_VIBRATE", -1);
        mSettingsMap.put("PARAM_INV_PROMPT_VIBRATE", promptVibrate);

        // Each trigger position defaults to the off value from ScanSettings.Global when nothing is
        // saved.
        int triggerVolumeUp = getIntSavedSettings("trigger_mode", "uhf_trigger_mode_main", ScanSettings.Global.VALUE_TRIGGER_OFF);
        mSettingsMap.put("uhf_trigger_mode_main", triggerVolumeUp);

        int triggerLeft = getIntSavedSettings("trigger_mode", "uhf_trigger_mode_left", ScanSettings.Global.VALUE_TRIGGER_OFF);
        mSettingsMap.put("uhf_trigger_mode_left", triggerLeft);

        int triggerRight = getIntSavedSettings("trigger_mode", "uhf_trigger_mode_right", ScanSettings.Global.VALUE_TRIGGER_OFF);
        mSettingsMap.put("uhf_trigger_mode_right", triggerRight);

        int triggerBlack = getIntSavedSettings("trigger_mode", "uhf_trigger_mode_black", ScanSettings.Global.VALUE_TRIGGER_OFF);
        mSettingsMap.put("uhf_trigger_mode_black", triggerBlack);

    }

    /**
     * Asks the adapter for each parameter and, when it answers, caches the value and persists it
     * (persisting happens only when embedded). A null answer leaves the cached entry as it was,
     * except for the antenna count handled inside loadIntArrayParamsModule.
     */
    private void loadParamsFromUHFModule() {
        String sValue = null;
        int[] iValues;

        sValue = "";
        // With an empty default, nothing is cached for this key unless the module returns a
        // non-empty string.
        loadStringParamsModule("URM_ProtocolCfg_Gen2", "PARAM_URM_ProtocolCfg_Gen2", sValue);

        // The arrays passed below do not reach the cache; only the module's answer does.
        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", iValues);

        // Antenna power is read with the region clamp applied, so the cached JSON reflects the
        // region the module is currently set to.
        load_PARAM_RF_ANTPOWER_Module();

        // Max and min power come only from the module; they are cached as int[] under their group
        // names.
        iValues = new int[1];
        loadIntArrayParamsModule("RF_MAXPOWER", "PARAM_RF_MAXPOWER", iValues);

        iValues = new int[1];
        loadIntArrayParamsModule("RF_MINPOWER", "PARAM_RF_MINPOWER", iValues);

        load_PARAM_TAG_FILTER_Module();

        load_PARAM_TAG_EMBEDEDDATA_Module();

        load_PARAM_READER_CONN_ANTS_Module();

        iValues = new int[1];
        loadIntArrayParamsModule("READER_AVAILABLE_ANTPORTS", "PARAM_READER_AVAILABLE_ANTPORTS", iValues);

        load_PARAM_READER_IP_Module();

        load_PARAM_FREQUENCY_REGION_Module();

        load_PARAM_FREQUENCY_HOPTABLE_Module();

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF", iValues);

        iValues = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI", iValues);

        // Search mode has no saved counterpart in loadSavedParams and is cached only from the
        // module.
        iValues = new int[]{0};
        loadIntArrayParamsModule("TAG_SEARCH_MODE", "PARAM_TAG_SEARCH_MODE", iValues);

        // When the module gives no count, loadIntArrayParamsModule caches and saves 1 under
        // "ANTS".
        iValues = new int[]{1};
        loadIntArrayParamsModule("ANTS", "PARAM_MAX_ANTS_COUNT", iValues);

        // Region certification is read only when embedded in the inner service.
        load_Region_Verification();

        load_Hardware_Module_Info();

        // Cached directly from the adapter, empty by default, and not persisted.
        sValue = mBaseAdapter.getParam("INV_POLICY_DATA", "PARAM_INV_POLICY_DATA", "");
        mSettingsMap.put("INV_POLICY_DATA", sValue);

        sValue = "";
        loadStringParamsModule("GIPO", "PARAM_GIPO_LIST", sValue);

        // "-1" marks an unsupported answer; any other text is cached as a String under the
        // sub-key, next to the Integer that setParam caches under the group key.
        sValue = mBaseAdapter.getParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", "-1");
        if(!"-1".equals(sValue)) {
            mSettingsMap.put("PARAM_INV_FIELD_RSSI", sValue);
        }

        sValue = mBaseAdapter.getParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", "-1");
        if(!"-1".equals(sValue)) {
            mSettingsMap.put("PARAM_INV_FIELD_FREQUENCE", sValue);
        }

        // Always leaves an Integer under PARAM_GEN2X_PROTOCOL, 0 when the module reports "-1".
        load_PARAM_GEN2X_Module();


    }

    /**
     * Init module params using default settings.
     */
    private void initDefaultParams() {
        // Writes defaults to the module through setParam, taking each value from the delegate's
        // XML defaults and falling back to the literal given here, so each accepted value is also
        // cached and persisted.
        Log.d(TAG, "------------" + "START init defult params" + "---------");
        Log.d(TAG, "Current module name:= " + mUHFModelName);

        String sValue;

        int[] iValues;

        // For models matched by this check, inventory policy is not written at all, which matches
        // setParam ignoring INV_POLICY for the same models.
        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            int policy = getDefaultInvPolicy();
            // The fallback follows getDefaultInvPolicy: 0 or 1 depending on the model checks.
            sValue = mConfigDataDelegate.getDefSettings("INV_POLICY", "PARAM_INV_POLICY", String.valueOf(policy));
            setParam("INV_POLICY", "PARAM_INV_POLICY", sValue);
        }

        sValue = mConfigDataDelegate.getDefSettings("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL", "1");
        setParam("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL", sValue);

        sValue = mConfigDataDelegate.getDefSettings("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", "1");
        setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", sValue);

        sValue = mConfigDataDelegate.getDefSettings("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", "1");
        setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", sValue);

        sValue = mConfigDataDelegate.getDefSettings("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", String.valueOf(0));
        setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", sValue);

        sValue = mConfigDataDelegate.getDefSettings("INV_TIME_OUT", "PARAM_INV_TIME_OUT", String.valueOf(50));
        setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", sValue);

        sValue = mConfigDataDelegate.getDefSettings("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", String.valueOf(50));
        setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", sValue);

        sValue = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", "0");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", sValue);

        sValue = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", "20");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", sValue);

        sValue = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_DBM", "2000");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DBM", sValue);

        sValue = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", "0");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", sValue);

        sValue = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", "20");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", sValue);

        sValue = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", "15");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", sValue);

        sValue = mConfigDataDelegate.getDefSettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", String.valueOf(-1));
        setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", sValue);

        sValue = mConfigDataDelegate.getDefSettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK", String.valueOf(UHFReader.BANK_TYPE.EPC.value()));
        setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK", sValue);

        sValue = mConfigDataDelegate.getDefSettings("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", String.valueOf(0));
        setParam("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", sValue);

        sValue = mConfigDataDelegate.getDefSettings("DATA_ENCODE", "PARAM_DATA_ENCODE", String.valueOf(1));
        setParam("DATA_ENCODE", "PARAM_DATA_ENCODE", sValue);

        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", "1");
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", sValue);

        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", String.valueOf(2700));
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", sValue);

        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", String.valueOf(55));
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", sValue);

        // The fallback high-temperature strategy is the word "normal" for one model family and "0"
        // for the rest.
        if (UHFConstants.isSLR1200(mUHFModelName)) {
            sValue = "normal";
        } else {
            sValue = String.valueOf(0);
        }
        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", sValue);
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", sValue);

        // A power JSON from the defaults file is used as is; otherwise a single read/write pair is
        // spread over the antennas.
        sValue = mConfigDataDelegate.getDefSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        if(!TextUtils.isEmpty(sValue)) {
            setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sValue);
        } else {
            int readPower = -1;
            int writePower = -1;

            // Only the two model families in this check get a built-in pair of 3000 and 2000;
            // other models pass -1 for both.
            if (UHFConstants.isSLR1200(mUHFModelName) || UHFConstants.isBUx0(mUHFModelName)) {
                iValues = new int[]{3000, 2000};
            } else {
                iValues = null;
            }

            if (iValues != null && iValues.length > 0) {
                readPower = iValues[0];
                writePower = iValues[1];
            }
            // With -1 and -1 the string "-1" fails isDigitsOnly, so no power changes: cached
            // antennas are only re-enabled, and with nothing cached the call returns
            // CMD_FAILED_ERR.
            set_PARAM_RF_ANTPOWER(String.valueOf(readPower), String.valueOf(writePower));

        }

        sValue = mConfigDataDelegate.getDefSettings("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "30");
        String sTimeOut = mConfigDataDelegate.getDefSettings("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");

        setParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", sValue);
        setParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", sTimeOut);

        // The prompt sound is switched on unconditionally rather than read from the defaults file.
        setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", "1");

        Log.d(TAG, "------------" + "End init defult params" + "---------" + "\n\n");
    }

    /**
     * Writes a fixed set of literal defaults straight through setParam without consulting the
     * delegate.
     */
    @Deprecated
    private void initDefaultParamsOld() {
        Log.d(TAG, "------------" + "START init defult params" + "---------");

        String sValue;

        int[] iValues;

        // The protocol value is the Gen2 member of SL_TagProtocol, sent as its decimal text.
        setParam("TAG_INVPOTL", "PARAM_TAG_INVPOTL", String.valueOf(TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2.value()));

        setParam("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT", String.valueOf(1));

        Log.d(TAG, "Current module name: "+ mUHFModelName + " | is MODOULE_SIM7100: " + UHFConstants.isSIM7100(mUHFModelName));

        // Only the first element of each array is used below, so just antenna 1 gets a read power
        // of 3000, or 3300 for the model in the check, and a write power of 2000.
        iValues = !UHFConstants.isSIM7100(mUHFModelName) ? new int[]{30 * 100, 20 * 100, 20 * 100, 20 * 100} : new int[]{33 * 100, 20 * 100, 20 * 100, 20 * 100};
        int iValues2[] = {20 * 100, 20 * 100, 20 * 100, 20 * 100};

        // If building the JSON throws, the array stays empty and null is passed on, which
        // set_PARAM_RF_ANTPOWER rejects with INVALID_PARA.
        JSONArray jsonArray = new JSONArray();
        int readPower = iValues[0];
        int writePower = iValues2[0];
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("antid", 1);
            jsonObject.put("readPower", readPower);
            jsonObject.put("writePower", writePower);
            jsonArray.put(jsonObject);
        } catch (Exception e) {

        }

        // Goes through setParam so the antenna merge and persistence apply as for any other
        // caller.
        setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", jsonArray.length() > 0 ? jsonArray.toString() : null);

        sValue = String.valueOf(UHFReader.Region_Conf.RG_NA.value());
        setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", sValue);

        sValue = String.valueOf(0);
        setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", sValue);

        sValue = String.valueOf(-1);
        setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", sValue);

        sValue = String.valueOf(0);
        setParam("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", sValue);

        sValue = String.valueOf(496);
        setParam("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", sValue);

        sValue = String.valueOf(0);
        setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", sValue);

        sValue = String.valueOf(0);
        setParam("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", sValue);

        sValue = String.valueOf(1);
        setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", sValue);

        sValue = "1";
        setParam("ANTS", "PARAM_ANTS_GROUP", sValue);

        sValue = "1";
        setParam("ANTS", "PARAM_OPERATE_ANTS", sValue);

        sValue = String.valueOf(50);
        setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", sValue);

        sValue = String.valueOf(50);
        setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", sValue);

        sValue = "20";
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", sValue);

        sValue = "2000";
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DBM", sValue);

        sValue = "0";
        setParam("TAG_SEARCH_MODE", "PARAM_TAG_SEARCH_MODE", sValue);

        // The quick-mode and smart-mode literals are written only for models outside this check.
        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            sValue = "8";
            setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", sValue);

            sValue = "15,5,300,200,1,500,50,100,1,113";
            setParam("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", sValue);
        }

        Log.d(TAG, "------------" + "End init defult params" + "---------");
    }

    /**
     * Replays a snapshot built by loadSavedParams to the module through setParam. Each key must
     * hold the type loadSavedParams stores, because the casts and int unboxing here are not
     * guarded; INV_FIELD_RSSI and INV_FIELD_FREQUENCE must be present, and a missing or wrongly
     * typed value throws out of this method.
     */
    private void initParams(Map<String, Object> params) {
        String sValue;
        int[] iValues;
        int iValue;

        // A missing policy is sent as "1"; setParam routes it to set_INV_POLICY, which supplies
        // its own sub-key.
        sValue  = (params.get("INV_POLICY") == null)? "1" : String.valueOf(params.get("INV_POLICY"));
        if (!TextUtils.isEmpty(sValue))
            setParam("INV_POLICY", "", sValue);

        // Each array parameter is sent only when converToString gives text, so null or empty
        // arrays are skipped rather than cleared on the module.
        iValues = (int[]) params.get("POTL_GEN2_SESSION");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_Q");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_TAGENCODING");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_MAXEPCLEN");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", sValue);
        }

        iValues = (int[]) params.get("RF_MINPOWER");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("RF_MINPOWER", "PARAM_RF_MINPOWER", sValue);
        }

        // A null filter is still passed on, and set_PARAM_TAG_FILTER treats null as a request to
        // clear the filter and its saved value.
        sValue = (String) params.get("TAG_FILTER");
        setParam("TAG_FILTER", "PARAM_TAG_FILTER", sValue);

        // Null or blank embedded-data text clears it on the module and in the store, as for the
        // filter.
        sValue = (String) params.get("TAG_EMBEDEDDATA");
        setParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", sValue);

        iValues = (int[]) params.get("READER_IS_CHK_ANT");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT", sValue);
        }

        // An empty saved IP is not sent, so the module keeps whatever address it has.
        sValue = (String) params.get("READER_IP");
        if(!TextUtils.isEmpty(sValue)) {
            setParam("READER_IP", "PARAM_READER_IP", sValue);
        }

        // The region is cached as an Integer by loadSavedParams, so the cast must stay Integer.
        Integer iObj = (Integer) params.get("FREQUENCY_REGION");
        if(iObj != null) {
            sValue = String.valueOf(iObj);
            setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", sValue);
        }

        // The hop table is sent under the PARAM_HTB sub-key, the name the module load uses too.
        iValues = (int[]) params.get("FREQUENCY_HOPTABLE");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("FREQUENCY_HOPTABLE", "PARAM_HTB", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_BLF");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_WRITEMODE");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_TARGET");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", sValue);
        }

        iValues = (int[]) params.get("TAGDATA_UNIQUEBYANT");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT", sValue);
        }

        iValues = (int[]) params.get("TAGDATA_UNIQUEBYEMDDATA");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", sValue);
        }

        iValues = (int[]) params.get("TAGDATA_RECORDHIGHESTRSSI");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", sValue);
        }

        iValues = (int[]) params.get("RF_HOPTIME");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("RF_HOPTIME", "PARAM_RF_HOPTIME", sValue);
        }

        iValues = (int[]) params.get("RF_LBT_ENABLE");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("RF_LBT_ENABLE", "PARAM_RF_LBT_ENABLE", sValue);
        }

        iValues = (int[]) params.get("POTL_ISO180006B_BLF");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF", sValue);
        }

        iValues = (int[]) params.get("POTL_GEN2_TARI");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI", sValue);
        }

        // applied after the other params
        String antPower = (String) params.get("RF_ANTPOWER");

        // Only the EX quick mode is replayed; INV_QUICK_MODE itself is not sent back to the
        // module.
        Object objValue = params.get("INV_QUICK_MODE_EX");
        if(objValue != null) {
            iValue = (int) objValue;
            sValue = String.valueOf(iValue);
            setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", sValue);
        }

        // Smart-mode parameters are replayed, but setParam drops them for the model family
        // excluded there.
        iValues = (int[]) params.get("INV_SMART_MODE_PARAMS");
        sValue = converToString(iValues);
        if(sValue != null) {
            setParam("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", sValue);
        }

        // loadSavedParams puts FAST_ID in every case, so this check passes whenever the snapshot
        // came from it.
        if(params.containsKey("FAST_ID")) {
            sValue = String.valueOf((int) params.get("FAST_ID"));
            setParam("FAST_ID", "PARAM_FAST_ID", sValue);
        }

        // The unboxing needs an Integer; loadSavedParams supplies 0 when nothing is saved.
        sValue = String.valueOf((int) params.get("INV_FIELD_RSSI"));
        setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", sValue);

        sValue = String.valueOf((int) params.get("INV_FIELD_FREQUENCE"));
        setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", sValue);

        // Sent after FREQUENCY_REGION so the region clamp inside set_PARAM_RF_ANTPOWER, which
        // reads the region from the module, sees the region just restored.
        if(antPower != null) {
            setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", antPower);
        }
        // Present only when a saved GEN2X value other than -1 existed.
        if (params.containsKey("PARAM_GEN2X_PROTOCOL")) {
            sValue = String.valueOf((int) params.get("PARAM_GEN2X_PROTOCOL"));
            setParam("GEN2X", "PARAM_GEN2X_PROTOCOL", sValue);
        }
        if(params.containsKey("PARAM_INV_FINDER_MODE")) {
            sValue = String.valueOf((int) params.get("PARAM_INV_FINDER_MODE"));
            setParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", sValue);
        }
    }

    /**
     * Set a parameter, cache it and save it when the module accepts it.
     *
     * @param paramKey     parameter key
     * @param subParamName sub parameter name
     * @param sValue       value as string
     * @return reader state of the operation
     */
    public UHFReader.READER_STATE setParam(String paramKey, String subParamName, String sValue) {
        // Values are logged on every call, including the text of filters and embedded data.
        Log.d(TAG, "Enter setparam, paramKey:=" + paramKey + ", subParamName:=" + subParamName + ",sValue:= " + sValue);
        // Stays INVALID_PARA when no branch below matches, so an unknown key is neither cached nor
        // saved.
        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;
        try {
            // The batch marker is cached while a batch is open and removed at commit; the
            // adapter's answer is returned directly, so batch calls are never persisted.
            if ("BATCH_SETTING".equals(paramKey)) {
                if ("PARAM_BATCH_SETTING_START".equals(subParamName)) {
                    mSettingsMap.put("PARAM_BATCH_SETTING_START", sValue);
                }
                if ("PARAM_BATCH_SETTING_COMMIT".equals(subParamName)) {
                    mSettingsMap.remove("PARAM_BATCH_SETTING_START");
                }
                return mBaseAdapter.setParam(paramKey, subParamName, sValue);
            }
            // The branches are independent ifs, not an else chain: several can match one call, and
            // the last matching branch sets er. The sub-name checks further down run for any
            // paramKey.
            if ("INVENTORY_SCENE".equals(paramKey)) {
                er = mBaseAdapter.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", sValue);

                Log.d(TAG, "INVENTORY_SCENE" + ": " + String.format("readerState:%s", er));
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("INVENTORY_SCENE", Integer.parseInt(sValue));
                }

            }
            if(paramKey.equals("INVENTORY_IDLE_TIME")) {
                er = mBaseAdapter.setParam("INVENTORY_IDLE_TIME", "PARAM_INVENTORY_IDLE_TIME", sValue);
                Log.d(TAG, "INVENTORY_IDLE_TIME" + ": " + String.format("readerState:%s", er));
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("INVENTORY_IDLE_TIME", Integer.parseInt(sValue));
                }
            }
            if(paramKey.equals("INVENTORY_REGULAR_TIME")) {
                er = mBaseAdapter.setParam("INVENTORY_REGULAR_TIME", "PARAM_INVENTORY_REGULAR_TIME", sValue);
                Log.d(TAG, "INVENTORY_REGULAR_TIME" + ": " + String.format("readerState:%s", er));
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    // The regular time is cached as a String, unlike the idle time, so
                    // getIntParamValue returns its default for this key.
                    mSettingsMap.put("INVENTORY_REGULAR_TIME", sValue);
                }
            }
            // Held only in the cache and store; the module is never told about this mode.
            if ("CONTINUE_OR_ONCE_INV_MODE".equals(paramKey)) {
                mSettingsMap.put("CONTINUE_OR_ONCE_INV_MODE", sValue);
                er = UHFReader.READER_STATE.OK_ERR;
            }
            // Returns early, so the accepted value is cached but never persisted through
            // saveSettings.
            if (paramKey.equals("URM_ProtocolCfg_Gen2")) {
                return setURMProtocolCfg(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_SESSION")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);

            }
            if (paramKey.equals("POTL_GEN2_Q")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
                Log.d(TAG, "set MTR_PARAM_POTL_GEN2_Q,value: " + sValue + ",state: " + er.toString());
            }
            if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            // Antenna power is merged with the cached list and validated before the module sees
            // it.
            if (paramKey.equals("RF_ANTPOWER")) {
                er = set_PARAM_RF_ANTPOWER(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAG_FILTER")) {
                er = set_PARAM_TAG_FILTER(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAG_EMBEDEDDATA")) {
                er = set_PARAM_TAG_EMBEDEDDATA(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAG_INVPOTL")) {
                er = set_PARAM_TAG_INVPOTL(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("READER_IS_CHK_ANT")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);

            }
            if (paramKey.equals("READER_IP")) {
                er = set_PARAM_READER_IP(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("FREQUENCY_REGION")) {
                er = set_FREQUENCY_REGION(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                er = set_FREQUENCY_HOPTABLE(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_BLF")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_WRITEMODE")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_TARGET")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYANT")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("RF_HOPTIME")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("RF_LBT_ENABLE")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("POTL_GEN2_TARI")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            // The ANTS values are local only and always accepted: the group is cached as int[]
            // (null when unparseable) and the operate value as its first element, 1 when missing;
            // "2,3" gives group {2,3} and operate 2.
            if (paramKey.equals("ANTS")) {
                int[] iValues = convertToIntArray(sValue, ",");
                if (subParamName.equals("PARAM_ANTS_GROUP")) {
                    mSettingsMap.put("PARAM_ANTS_GROUP", iValues);
                    er = UHFReader.READER_STATE.OK_ERR;
                }
                if (subParamName.equals("PARAM_OPERATE_ANTS")) {
                    if (iValues == null || iValues.length == 0) {
                        iValues = new int[]{1};
                    }
                    mSettingsMap.put("PARAM_OPERATE_ANTS", iValues[0]);
                    er = UHFReader.READER_STATE.OK_ERR;
                }
            }
            // Text that is not all digits, such as "-1", leaves er INVALID_PARA, so nothing is
            // cached or saved.
            if (paramKey.equals("INV_TIME_OUT")) {
                if (TextUtils.isDigitsOnly(sValue)) {
                    mSettingsMap.put("INV_TIME_OUT", Long.parseLong(sValue));
                    er = UHFReader.READER_STATE.OK_ERR;
                }
            }
            if (paramKey.equals("INV_INTERVAL")) {
                if (TextUtils.isDigitsOnly(sValue)) {
                    mSettingsMap.put("INV_INTERVAL", Long.parseLong(sValue));
                    er = UHFReader.READER_STATE.OK_ERR;
                }
            }
            if (paramKey.equals("INV_QUICK_MODE")) {
                er = set_INV_QUICK_MODE(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("INV_QUICK_MODE_EX")) {
                er = set_INV_QUICK_MODE_EX(paramKey, subParamName, sValue);
            }
            // These three match on the sub-key whatever the group, and cache the parsed Integer
            // without asking the module.
            if (subParamName.equals("PARAM_LOWER_POWER_DM_ENABLE")) {
                mSettingsMap.put("PARAM_LOWER_POWER_DM_ENABLE", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_LOWER_POWER_LEVEL")) {
                mSettingsMap.put("PARAM_LOWER_POWER_LEVEL", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_LOWER_POWER_DBM")) {
                mSettingsMap.put("PARAM_LOWER_POWER_DBM", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            // Any sub-name in this group is accepted and cached; a non-numeric value throws and is
            // handled by the catch below.
            if (paramKey.equals("BATTERY_WARNING")) {
                mSettingsMap.put(subParamName, Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("TAG_SEARCH_MODE")) {
                er = setIntArrayParam(paramKey, subParamName, sValue);
            }
            // For the model family in this check, smart mode, smart params and policy are ignored
            // and end INVALID_PARA, so they are not saved.
            if (paramKey.equals("INV_SMART_MODE") && !UHFConstants.isSLR1200(mUHFModelName)) {
                mSettingsMap.put("INV_SMART_MODE", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("INV_SMART_MODE_PARAMS") && !UHFConstants.isSLR1200(mUHFModelName)) {

                er = set_SmartMode_Params(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("INV_POLICY") && !UHFConstants.isSLR1200(mUHFModelName)) {
                er = set_INV_POLICY("INV_POLICY", "PARAM_INV_POLICY", sValue);
            }
            // The lock keeps two firmware updates through this instance from running at once.
            if (paramKey.equals("FIRMWARE_UPDATE")) {
                synchronized (this) {
                    er = mBaseAdapter.doUpdateFirmware(sValue);
                }
            }
            // Union-command models forward this flag to the module; other models accept it
            // locally. In both cases it is cached as an Integer when the result is OK_ERR.
            if (paramKey.equals("INV_FIELD_FREQUENCE")) {
                er = UHFConstants.isUnionCmd(mUHFModelName) ? mBaseAdapter.setParam(paramKey, subParamName, sValue) : UHFReader.READER_STATE.OK_ERR;
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("INV_FIELD_FREQUENCE", Integer.parseInt(sValue));
                }
            }
            if (paramKey.equals("INV_FIELD_PROTOCAL")) {
                mSettingsMap.put("INV_FIELD_PROTOCAL", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("INV_FIELD_RSSI")) {
                er = UHFConstants.isUnionCmd(mUHFModelName) ? mBaseAdapter.setParam(paramKey, subParamName, sValue) : UHFReader.READER_STATE.OK_ERR;
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("INV_FIELD_RSSI", Integer.parseInt(sValue));
                }
            }
            // FAST_ID is cached only after the module accepts it.
            if (paramKey.equals("FAST_ID")) {
                er = set_FAST_ID_param(sValue);
            }
            if("GEN2X".equals(paramKey)) {
                er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("PARAM_GEN2X_PROTOCOL", Integer.parseInt(sValue));
                }
            }
            // The output mode values are local: accepted, parsed and cached without contacting the
            // module.
            if (subParamName.equals("PARAM_EXTEND_OUTPUT_MODE")) {
                mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_EXTEND_OUTPUT_MODE_BANK")) {
                mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE_BANK", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("OUTPUT_CUSTOM_EMULATE_KEY")) {
                mSettingsMap.put("OUTPUT_CUSTOM_EMULATE_KEY", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("HIGH_TEMPERATURE")) {
                er = set_High_Temperature_Policy(subParamName, sValue);
            }
            if (paramKey.equals("INV_CLEAR_CACHE")) {
                er = clear_INV_CACHE(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAG_DUPLICATE_FILTER")) {
                mSettingsMap.put("PARAM_ENABLE_TAG_DUPLICATE_FILTER", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("DATA_ENCODE")) {
                mSettingsMap.put("DATA_ENCODE", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            // Matched by sub-name only; the value is a signed Integer, so "-30" parses here.
            if (subParamName.equals("PARAM_MAX_RSSI_CAN_SEND")) {
                mSettingsMap.put("PARAM_MAX_RSSI_CAN_SEND", Integer.parseInt(sValue));
                er = UHFReader.READER_STATE.OK_ERR;
            }
            // The GPIO list is forwarded and cached only after the module accepts it.
            if (paramKey.equals("GIPO") && subParamName.equals("PARAM_GIPO_LIST")) {
                er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("PARAM_GIPO_LIST", sValue);
                }
            }
            // Any sub-name in this group ends OK_ERR and is saved, even one that is not cached.
            if ("TAG_SENDER".equals(paramKey)) {
                if("PARAM_TAG_SENDER_COUNT".equals(subParamName)) {
                    mSettingsMap.put(subParamName, Integer.parseInt(sValue));
                }
                if("PARAM_TAG_SENDER_TIMEOUT".equals(subParamName)) {
                    mSettingsMap.put(subParamName, Long.parseLong(sValue));
                }
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if("CONNECTION".equals(paramKey) && "PARAM_CONNECT_ON_BOOT".equals(subParamName)) {
                mSettingsMap.put(subParamName, sValue);
                er = UHFReader.READER_STATE.OK_ERR;
            }
            // Plaid mode and carrier wave return the adapter's answer at once, so they are never
            // cached or persisted.
            if("IS_PLAID_MODE".equals(paramKey)) {
                return mBaseAdapter.setParam(paramKey, subParamName, sValue);
            }
            if("CARRIER_WAVE".equals(paramKey)) {
                return mBaseAdapter.setParam(paramKey, subParamName, sValue);
            }
            // Cached as the raw String here, while loadSavedParams caches an Integer; getParam
            // renders both the same way.
            if("INV_FINDER_MODE".equals(paramKey) && "PARAM_INV_FINDER_MODE".equals(subParamName)) {
                mSettingsMap.put(subParamName, sValue);
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if("UHF_INV_PROMPT".equals(paramKey)) {
                mSettingsMap.put(subParamName, sValue);
                er = UHFReader.READER_STATE.OK_ERR;

            }
            // Trigger and output mode values are stored as text under their sub-key names.
            if("trigger_mode".equals(paramKey)) {
                mSettingsMap.put(subParamName, sValue);
                er = UHFReader.READER_STATE.OK_ERR;
            }
            if("output_mode".equals(paramKey)) {
                mSettingsMap.put(subParamName, sValue);
                er = UHFReader.READER_STATE.OK_ERR;
            }

            // Persisting only on success keeps the store from holding values the module refused.
            if (er == UHFReader.READER_STATE.OK_ERR) {
                saveSettings(paramKey, subParamName, sValue);
            }
            Log.d(TAG, "---Set param completed." + "state : " + er.toString() + "' , ok : " + (er == UHFReader.READER_STATE.OK_ERR ? true : false));
            // These two sub-keys are reported as OK_ERR whatever happened, though no branch above
            // handles them.
            if ("PARAM_MAX_ANTS_COUNT".equals(subParamName) || "PARAM_RF_MAXPOWER".equals(subParamName)) {
                return UHFReader.READER_STATE.OK_ERR;
            }
            return er;
        } catch (Exception e) {
            Log.w(TAG, "@@@ Set param failed." + "Param key : " + paramKey + ", Sub param name : " + subParamName + "," +
                    "Str value : " + sValue, e);
            return er;
        }
    }

    /**
     * Forwards the protocol configuration and caches the text only when the module accepts it.
     */
    private UHFReader.READER_STATE setURMProtocolCfg(String paramName, String subParamName, String sValue) {
        UHFReader.READER_STATE er = mBaseAdapter.setParam(paramName, subParamName, sValue);
        if (er == UHFReader.READER_STATE.OK_ERR) {
            mSettingsMap.put(paramName, sValue);
        }
        return er;
    }



    /**
     * Get setting params.
     *
     * @param paramKey     parameter key
     * @param subParamName sub parameter name
     * @return value as string, or null if none
     */
    public String getParam(String paramKey, String subParamName) {
        // Requests are answered from the module for a few keys, from the cache for the rest, and
        // finally from the XML defaults.
        Log.d(TAG, "getParam: " + paramKey);
        // For union-command models the supported regions are a fixed comma list of five
        // Region_Conf values, built only when the adapter's API module is present.
        if(KEY_SUPPORTED_FREQ_REGIONS.equals(paramKey) && UHFConstants.isUnionCmd(mUHFModelName)) {

            Log.d(TAG, "getParam: " + mBaseAdapter.mApisModule + "-" + mBaseAdapter.getClass().getSimpleName());

            // With no API module loaded, no region list is reported.
            if(mBaseAdapter.mApisModule == null) {
                return null;
            }

            StringBuffer result = new StringBuffer();

            result.append(UHFReader.Region_Conf.RG_NA.value()).append(",");
            result.append(UHFReader.Region_Conf.RG_PRC.value()).append(",");
            result.append(UHFReader.Region_Conf.RG_EU3.value()).append(",");
            result.append(UHFReader.Region_Conf.RG_JP.value()).append(",");
            result.append(UHFReader.Region_Conf.RG_OPEN.value());

            Log.d(TAG, "getParam: " + "KEY_SUPPORTED_FREQ_REGIONS" + ":=" + "[" + result.toString() + "]");

            return result.toString();
        } else if("GET_YJY_BEAN".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, subParamName, "");
        } else if("IS_PLAID_MODE".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, subParamName, "");
        } else if("COMMON_CMD".equals(paramKey) || "COMMON_CMD_INV_Start".equals(paramKey) || "COMMON_CMD_INV_STOP".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, subParamName, "");
        } else if("URM_BAUD_SWITCH".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, subParamName, "");
        } else if("TEMPTURE".equals(paramKey)) {
            String temp = mBaseAdapter.getParam(paramKey, subParamName, "0");
            if(temp != null && TextUtils.isDigitsOnly(temp)) {
                mSettingsMap.put("TEMPTURE", Integer.parseInt(temp));
            }
            return temp;
        } else {
            // These two keys are refreshed from the module before the cache lookup, so the answer
            // reflects the module's current value.
            if("URM_ProtocolCfg_Gen2".equals(paramKey)) {
                loadStringParamsModule("URM_ProtocolCfg_Gen2", "PARAM_URM_ProtocolCfg_Gen2", "");
            }
            if("GIPO".equals(paramKey) && "PARAM_GIPO_LIST".equals(subParamName))
                loadStringParamsModule(paramKey, subParamName, "");

            // Lookup tries the group key, then the sub-key. Integer and Long become decimal text,
            // int[] becomes comma text and String is returned as is; any other type falls through
            // to the checks below.
            if (mSettingsMap != null) {
                Object object = mSettingsMap.get(paramKey);
                if (object == null) {
                    object = mSettingsMap.get(subParamName);
                }
                if (object != null) {
                    if (object instanceof Integer || object instanceof Long) {
                        return String.valueOf(object);
                    } else if (object instanceof int[]) {
                        // An empty array gives null straight away, without trying the defaults
                        // below.
                        return converToString((int[]) object);
                    } else if (object instanceof String) {
                        return (String) object;
                    }
                }
            }

            // Connection info is reported as JSON when not cached; an empty string when there is
            // no adapter or no info.
            if("PARAM_GET_CONNECTION_INFO".equals(subParamName)) {
                ConnectionInfo connectionInfo = null;
                if(mBaseAdapter != null) {
                    connectionInfo = mBaseAdapter.getConnectionInfo();
                }
                return connectionInfo != null ? connectionInfo.toJson() : "";
            }

            String temp = null;

            // An empty default from the XML is reported as null, the same as no value.
            if (mConfigDataDelegate != null) {
                temp = mConfigDataDelegate.getDefSettings(paramKey, subParamName, null);
            }


            if (TextUtils.isEmpty(temp)) {
                return null;
            } else {
                return temp;
            }
        }


    }

    /**
     * Get a parameter value, falling back to a default.
     *
     * @param paramKey     parameter key
     * @param subParamName sub parameter name
     * @param defaultValue returned when no value is found
     * @return String value of specified parameter.
     */
    public String getParam(String paramKey, String subParamName, String defaultValue) {
        // Only null is replaced by the default; a cached empty String is returned as it stands.
        String value = getParam(paramKey, subParamName);
        Log.d(TAG, "getParam,paramKey:="+paramKey+",paramName:="+subParamName+",default_value:="+defaultValue+",getValue:="+ value);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the live cache, not a copy, so changes a caller makes alter what this service reads
     * afterwards.
     */
    public Map<String, Object> getAllSettings() {
        return mSettingsMap;
    }


    /**
     * Get parameters value, given the key parameter.
     * @param paramName parameter key
     * @param subParamName sub parameter name, used when the value is a map
     * @return Object: parse actual value according to the specified {@link Object} type
     */
    public Object getParamValue(String paramName, String subParamName) {
        // If the cached value is itself a Map, the sub-name picks an entry from it; otherwise the
        // value is returned and the sub-name is ignored.
        Object obj = mSettingsMap.get(paramName);
        if (obj instanceof Map) {
            return ((Map<?, ?>)obj).get(subParamName);
        } else {
            return obj;
        }
    }

    /**
     * Validates requested antenna powers, merges them into the currently cached list by antenna
     * id, sends the full list to the module and re-reads it.
     */
    private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_RF_ANTPOWER...");

        // Empty input is refused before any module call.
        if(TextUtils.isEmpty(sValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        // The region is read from the module rather than the cache, so the clamp follows the
        // module's actual setting.
        String region = mBaseAdapter.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);

        UHFReader.Region_Conf regionConf = UHFReader.Region_Conf.RG_NONE;
        if(region != null && TextUtils.isDigitsOnly(region)) {
            regionConf = UHFReader.Region_Conf.valueOf(Integer.parseInt(region));
        }

        // JP region limits the ant power
        if(regionConf == UHFReader.Region_Conf.RG_JP) {
            // In the JP region each power is capped according to its scale: values above 100 are
            // capped at 3000, others at 30; for example 3300 becomes 3000, 33 becomes 30 and 25
            // stays 25.
            try {
                JSONArray array = new JSONArray(sValue);
                int len = array.length();
                for(int i = 0; i < len; i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    int read = jsonObject.optInt("readPower");
                    int write = jsonObject.optInt("writePower");

                    read = Math.min(read, read > 100 ? 3000 : 30);
                    write = Math.min(write, write > 100 ? 3000 : 30);

                    jsonObject.put("readPower", read);
                    jsonObject.put("writePower", write);
                }
                sValue = array.toString();
            } catch (Exception e) {

            }
        }

        // Input that does not parse as an antenna list is refused with INVALID_PARA.
        Map<Integer, UHFParams.AntBean> inputBeans = UHFParams.AntBean.parseFromJson(sValue);

        if(TextUtils.isEmpty(sValue) || inputBeans == null) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        UHFReader.READER_STATE er;
        try {
            // The current list comes through getParam, so it is the cached RF_ANTPOWER JSON or the
            // XML default; when neither parses, the input list is sent alone.
            Map<Integer, UHFParams.AntBean> saveBeans = UHFParams.AntBean.parseFromJson(getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", ""));
            if(saveBeans != null) {
                Collection<UHFParams.AntBean> collection = inputBeans.values();
                for(UHFParams.AntBean bean : collection) {
                    // For models that are not union-command, powers of 100 or more are divided by
                    // 100 before checking; 3000 becomes 30, while 300 becomes 3 and fails the
                    // check below.
                    if(!UHFConstants.isUnionCmd(mUHFModelName)) {
                        int read_power = (bean.read_power >= 100 ? bean.read_power / 100 : bean.read_power);
                        int write_power = bean.write_power>= 100 ? bean.write_power / 100 : bean.write_power;

                        // -1 means keep the saved power, so it is mapped to 5 to pass the minimum
                        // check.
                        read_power = read_power == -1 ? 5 : read_power;
                        write_power = write_power == -1 ? 5 : write_power;

                        // Any antenna below 5 in either direction rejects the whole request before
                        // the module is contacted.
                        if((read_power >= 5 && write_power >= 5) == false) {
                            return UHFReader.READER_STATE.INVALID_PARA;
                        }
                    }


                    // An antenna not yet in the list is added whole; an existing one takes the new
                    // enable flag and any power other than -1.
                    UHFParams.AntBean saveBean = saveBeans.get(bean.antId);

                    if(saveBean == null) {
                        saveBeans.put(bean.antId, bean);
                    } else {
                        saveBean.antId = bean.antId;
                        saveBean.enable = bean.enable;
                        // With saved read 3000 and a request of -1, the saved 3000 is kept.
                        saveBean.read_power = bean.read_power == -1 ? saveBean.read_power : bean.read_power;
                        saveBean.write_power = bean.write_power == -1 ? saveBean.write_power : bean.write_power;
                    }
                }
                inputBeans = saveBeans;
            }
            // The merged map is serialized back to JSON; an empty result is refused.
            sValue = UHFParams.AntBean.toJsonStrFromMap(inputBeans);

            if(TextUtils.isEmpty(sValue)) {
                return UHFReader.READER_STATE.INVALID_PARA;
            }

            // After sending, the power is re-read from the module so the cache and store hold what
            // the module reports, not the requested text.
            er = mBaseAdapter.setParam(paramName, subParamName, sValue);
            load_PARAM_RF_ANTPOWER_Module();
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", e);
            er = UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return er;
    }

    /**
     * Set both read and write power at the same time.
     *
     * @param read_power  read power, ignored if not a number
     * @param write_power write power, ignored if not a number
     */
    public UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String read_power, String write_power) {
        // Applies one read/write pair to every antenna, building the list when none is cached, and
        // routes the result through setParam.
        int maxCount = 1;
        // The antenna count comes from the cache key "ANTS" set by the module load, falling back
        // to 1.
        String sAntCount = getParam("ANTS", "PARAM_MAX_ANTS_COUNT", "1");
        if(TextUtils.isDigitsOnly(sAntCount)) {
            maxCount = Integer.parseInt(sAntCount);
        }

        try {
            // The cache holds antenna power as JSON text; any other type throws ClassCastException
            // and ends in CMD_FAILED_ERR.
            String antValues = (String) mSettingsMap.get("RF_ANTPOWER");
            JSONArray jsonArray = new JSONArray();

            int readPower = -1;
            int writePower = -1;

            // Text that is not all digits, such as "-1", leaves the power at -1, which means leave
            // it unchanged.
            if(read_power != null && TextUtils.isDigitsOnly(read_power)) {
                readPower = Integer.parseInt(read_power);
            }
            if(write_power != null && TextUtils.isDigitsOnly(write_power)) {
                writePower = Integer.parseInt(write_power);
            }

            // Each cached antenna is re-enabled; with read "2500" and write "x", every read power
            // becomes 2500 and write powers stay as they were.
            if(antValues != null) {
                jsonArray = new JSONArray(antValues);
                int len = jsonArray.length();
                for(int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (readPower != -1)
                        obj.put("readPower", readPower);
                    if (writePower != -1)
                        obj.put("writePower", writePower);
                    obj.put("enable", true);
                }
            } else {
                // Without a cached list both powers are required; with a count of 2 and 3000/2000
                // this builds antenna ids 1 and 2 with those powers.
                if(readPower == -1 || writePower == -1) {
                    return UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
                for(int i = 0; i < maxCount; i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("antid", i + 1);
                    obj.put("readPower", readPower);
                    obj.put("writePower", writePower);
                    obj.put("enable", true);
                    jsonArray.put(obj);
                }
            }

            // Going through setParam applies the merge, clamp, validation and persistence of the
            // RF_ANTPOWER path.
            return setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", jsonArray.toString());

        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER  ant power failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Sends a tag filter to the module, or clears it when the value is null or PARAM_CLEAR is "1",
     * and mirrors the result in the cache.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_FILTER(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_FILTER...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;

        try {
            // On a clear request, the saved TAG_FILTER group is removed before the module is
            // asked, whether or not the module then accepts.
            if(sValue == null
                    || subParamName.equals("PARAM_CLEAR")
                    && "1".equals(sValue)) {
                sValue = null;
                clearSavedSettings("TAG_FILTER");
            }

            // The cache is updated only after OK_ERR: a new filter is stored, a cleared one is
            // removed.
            er = mBaseAdapter.setParam(paramName, subParamName, sValue);

            if (er == UHFReader.READER_STATE.OK_ERR) {
                if(sValue != null) {
                    mSettingsMap.put("TAG_FILTER", sValue);
                } else {
                    mSettingsMap.remove("TAG_FILTER");
                }
            }

            er = UHFReader.READER_STATE.valueOf(er.value());
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_FILTER failed.", e);
            er = UHFReader.READER_STATE.INVALID_PARA;
        }

        return er;
    }

    /**
     * Same flow as the filter, but the value is trimmed first, so whitespace-only text also counts
     * as a clear request.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_EMBEDEDDATA...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;

        try {
            // Trimming before the empty check makes "  " equal to an empty value.
            if(sValue != null) {
                sValue = sValue.trim();
            }
            // Clearing removes the whole saved TAG_EMBEDEDDATA group before the module call.
            if((TextUtils.isEmpty(sValue)
                    || subParamName.equals("PARAM_CLEAR")
                    && "1".equals(sValue))) {
                sValue = null;
                clearSavedSettings("TAG_EMBEDEDDATA");
            }

            er = mBaseAdapter.setParam(paramName, subParamName, sValue);

            if (er == UHFReader.READER_STATE.OK_ERR) {
                if(sValue != null) {
                    mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
                } else {
                    mSettingsMap.remove("TAG_EMBEDEDDATA");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_EMBEDEDDATA failed.", e);
            er = UHFReader.READER_STATE.INVALID_PARA;
        }

        return er;
    }

    /**
     * Sends the inventory protocol and caches it as an int[] parsed with UHFConstants' converter
     * once the module accepts.
     */
    private UHFReader.READER_STATE set_PARAM_TAG_INVPOTL(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_INVPOTL...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;

        try {
            if(!TextUtils.isEmpty(sValue)) {
                er = mBaseAdapter.setParam(paramName, subParamName, sValue);

                if(er == UHFReader.READER_STATE.OK_ERR) {
                    // A single protocol value such as "5" is cached as a one-element array.
                    int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
                    mSettingsMap.put("TAG_INVPOTL", iValues);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_INVPOTL failed.", e);
            er = UHFReader.READER_STATE.INVALID_PARA;
        }

        return er;
    }

    /**
     * Forwards the reader IP only; the cache entry READER_IP is not updated here, so it changes on
     * the next module load.
     */
    private UHFReader.READER_STATE set_PARAM_READER_IP(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_READER_IP...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;

        if(TextUtils.isEmpty(sValue)) {
            return er;
        }

        try {
            // setParam still persists the IP when this returns OK_ERR.
            er = mBaseAdapter.setParam(paramName, subParamName, sValue);
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_READER_IP failed.", e);
            er = UHFReader.READER_STATE.INVALID_PARA;
        }

        return er;
    }

    /**
     * Sets the region and then refreshes what depends on it: the hop table, and antenna power that
     * may be capped for JP.
     */
    private UHFReader.READER_STATE set_FREQUENCY_REGION(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_REGION...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;

        try {
            // Only text made of digits is accepted; anything else leaves INVALID_PARA and is
            // logged.
            if(sValue != null && TextUtils.isDigitsOnly(sValue)) {
                int region = Integer.parseInt(sValue);
                er = mBaseAdapter.setParam(paramName, subParamName, sValue);
                if(er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put("FREQUENCY_REGION", region);
                    // The hop table is re-read because it follows the new region on the module
                    // side.
                    load_PARAM_FREQUENCY_HOPTABLE_Module();

                    // When switching to JP, the module's current powers are capped and written
                    // back before the re-read.
                    if(UHFReader.Region_Conf.valueOf(region) == UHFReader.Region_Conf.RG_JP) {
                        String orginValue = mBaseAdapter.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
                        if(orginValue != null) {
                            try {
                                Map<Integer, UHFParams.AntBean> orginAntMap = UHFParams.AntBean.parseFromJson(orginValue);
                                Collection<UHFParams.AntBean> col = orginAntMap.values();
                                if(col.isEmpty() == false) {
                                    for (UHFParams.AntBean bean : col) {
                                        // This cap is a flat 30 whatever the scale, so a stored
                                        // 3000 becomes 30.
                                        bean.read_power = Math.min(bean.read_power, 30);
                                        bean.write_power = Math.min(bean.write_power, 30);
                                    }
                                }
                                orginValue = UHFParams.AntBean.toJsonStrFromMap(orginAntMap);
                                mBaseAdapter.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", orginValue);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Re-reading afterwards caches and saves the powers the module now reports.
                    load_PARAM_RF_ANTPOWER_Module();
                }
            } else {
                Log.i(TAG, "set_FREQUENCY_REGION: sValue invalid");
            }
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_REGION failed.", e);
            er = UHFReader.READER_STATE.INVALID_PARA;
        }

        return er;
    }

    /**
     * Sends a hop table, caches the parsed list, then overwrites it with the module's own answer.
     */
    private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_HOPTABLE...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.INVALID_PARA;

        try {
            er = mBaseAdapter.setParam(paramName, subParamName, sValue);

            if (er == UHFReader.READER_STATE.OK_ERR) {
                Log.d(TAG,"set_FREQUENCY_HOPTABLE: " + sValue);
                int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put("FREQUENCY_HOPTABLE", iValues);

                // The re-read replaces the cached array with whatever the module reports after
                // accepting.
                load_PARAM_FREQUENCY_HOPTABLE_Module();
            }
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
            er = UHFReader.READER_STATE.INVALID_PARA;
        }

        return er;
    }

    /**
     * Accepts only text made of digits and caches the Integer after the module agrees; otherwise
     * CMD_FAILED_ERR is returned without a module call.
     */
    private UHFReader.READER_STATE set_INV_QUICK_MODE(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_INV_QUICK_MODE...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.CMD_FAILED_ERR;
        int value = 0;

        if(TextUtils.isDigitsOnly(sValue)) {
            value = Integer.parseInt(sValue);
            er = mBaseAdapter.setParam(paramName, subParamName, sValue);

            if (er == UHFReader.READER_STATE.OK_ERR) {
                mSettingsMap.put("INV_QUICK_MODE", value);
            }
        }

        return er;
    }

    /**
     * Forwards any text to the module; on success it caches the parsed Integer, or 0 when the text
     * is not all digits.
     */
    private UHFReader.READER_STATE set_INV_QUICK_MODE_EX(String paramName, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_INV_QUICK_MODE_EX...");

        UHFReader.READER_STATE er = UHFReader.READER_STATE.CMD_FAILED_ERR;

        int value = 0;

        // The module decides validity here, not a digit check as in set_INV_QUICK_MODE.
        er = mBaseAdapter.setParam(paramName, subParamName, sValue);

        if (er == UHFReader.READER_STATE.OK_ERR) {
            if(sValue != null && TextUtils.isDigitsOnly(sValue)) {
                value = Integer.parseInt(sValue);
            }
            mSettingsMap.put("INV_QUICK_MODE_EX", value);
        }
        return er;
    }

    /**
     * Forwards the smart-mode list and caches it as int[] once accepted; any exception gives
     * CMD_FAILED_ERR.
     */
    private UHFReader.READER_STATE set_SmartMode_Params(String paramName, String subParamName, String sValue) {
        UHFReader.READER_STATE er = UHFReader.READER_STATE.CMD_FAILED_ERR;
        try {
            er = mBaseAdapter.setParam(paramName, subParamName, sValue);
            if (er == UHFReader.READER_STATE.OK_ERR) {
                int[] params = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put("INV_SMART_MODE_PARAMS", params);
            }
        } catch (Exception e) {
            Log.w(TAG, "set smart mode params failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return er;
    }

    /**
     * One model family uses INV_QUICK_MODE and counts only 1 as on; other models use
     * INV_QUICK_MODE_EX and count any positive value, so 8 means on. A missing entry counts as 0.
     */
    public boolean isQuickMode() {
        int quickMode;
        if(UHFConstants.isSLR1200(mUHFModelName)) {
            Object quickModeObj = mSettingsMap.get("INV_QUICK_MODE");
            quickMode = quickModeObj != null ? (int) quickModeObj: 0;
            return quickMode == 1;
        } else {
            Object quickModeObj = mSettingsMap.get("INV_QUICK_MODE_EX");
            quickMode = quickModeObj != null ? (int) quickModeObj: 0;
            return quickMode > 0;
        }
    }

    /**
     * For the model family in the check smart mode is off; otherwise any cached value other than
     * -1 means on, and a missing entry counts as -1.
     */
    public boolean isSmartMode() {
        Log.d(TAG, "Enter isSmartMode...");
        if (UHFConstants.isSLR1200(mUHFModelName)) {
            return false;
        }
        Object smartModeObj = mSettingsMap.get("INV_SMART_MODE");
        int isSmartMode = smartModeObj != null ? (int) smartModeObj: -1;
        Log.d(TAG, "isSmartMode : " + isSmartMode);
        return isSmartMode != -1;
    }

    /**
     * Forwards the inventory policy; the OK_ERR initial value is replaced by the module's answer.
     */
    private UHFReader.READER_STATE set_INV_POLICY(String paramName, String subParamName, String sValue) {

        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;

        String value = sValue;

        er = mBaseAdapter.setParam(paramName, subParamName, value);
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // Numeric policies are cached as Integer, others as the raw text.
            mSettingsMap.put("INV_POLICY", TextUtils.isDigitsOnly(value) ? Integer.valueOf(Integer.parseInt(value)) : value);
        }

        Log.d(TAG, "set_INV_POLICY,er:" + er.name() + " policy: " + value);

        return er;
    }

    /**
     * Stores high-temperature settings locally by sub-name; the three numeric ones are cached only
     * when the text is all digits, the strategy as any text.
     */
    private UHFReader.READER_STATE set_High_Temperature_Policy(String type, String value) {

        if("PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE".equals(type) && TextUtils.isDigitsOnly(value)) {
            mSettingsMap.put(type, Integer.parseInt(value));
        }

        if("PARAM_HIGH_TEMPERATURE_VALUE".equals(type) && TextUtils.isDigitsOnly(value)) {
            mSettingsMap.put(type, Integer.parseInt(value));
        }

        if("PARAM_HIGH_TEMPERATURE_ANT_POWER".equals(type) && TextUtils.isDigitsOnly(value)) {
            mSettingsMap.put(type, Integer.parseInt(value));
        }

        if("PARAM_HIGH_TEMPERATURE_INV_STRATEGY".equals(type)) {
            mSettingsMap.put(type, value);
        }

        // OK_ERR is returned for every input, so setParam saves the value even when nothing was
        // cached, for example "abc" as the temperature.
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * Forwards a cache-clear request; with no adapter it reports UNKNOWN_READER_TYPE.
     */
    private UHFReader.READER_STATE clear_INV_CACHE(String paramName, String subParamName, String sValue) {
        if(mBaseAdapter == null) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        return mBaseAdapter.setParam(paramName, subParamName, sValue);
    }


    /**
     * The saved JSON, or null when none is saved, becomes the cached antenna power.
     */
    private void load_PARAM_RF_ANTPOWER_Saved() {
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Saved...");

        String sValue = getSaveSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        Log.d(TAG, "Load saved antpower: " + sValue);

        mSettingsMap.put("RF_ANTPOWER", sValue);
    }

    /**
     * Reads antenna power from the module, caps it for the JP region, then caches and persists it;
     * a null answer changes nothing.
     */
    private void load_PARAM_RF_ANTPOWER_Module() {
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Module...");

        String rrvalues = mBaseAdapter.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);

        if(rrvalues != null) {
            String region = mBaseAdapter.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);

            UHFReader.Region_Conf regionConf = UHFReader.Region_Conf.RG_NONE;
            if(region != null && TextUtils.isDigitsOnly(region)) {
                regionConf = UHFReader.Region_Conf.valueOf(Integer.parseInt(region));
            }
            // JP region limits the ant power
            if(regionConf == UHFReader.Region_Conf.RG_JP) {
                try {
                    JSONArray array = new JSONArray(rrvalues);
                    int len = array.length();
                    for(int i = 0; i < len; i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        int read = jsonObject.optInt("readPower");
                        int write = jsonObject.optInt("writePower");

                        // The cap here is a flat 30, so a reported 3000 becomes 30 while 25 stays
                        // 25; a JSON error leaves the text as read.
                        read = Math.min(read, 30);
                        write = Math.min(write, 30);

                        jsonObject.put("readPower", read);
                        jsonObject.put("writePower", write);
                    }
                    rrvalues = array.toString();
                } catch (Exception e) {

                }
            }

            // The possibly capped text is saved too, so a later saved load starts from the clamped
            // values.
            mSettingsMap.put("RF_ANTPOWER", rrvalues);
            saveSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", rrvalues);
        }
    }

    /**
     * Only a non-empty module filter replaces the cache and store; an empty answer keeps the
     * previous filter.
     */
    private void load_PARAM_TAG_FILTER_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_FILTER...");

        String sValue = mBaseAdapter.getParam("TAG_FILTER", "PARAM_TAG_FILTER", null);

        // TextUtils.isEmpty treats null and "" alike, so neither overwrites the cache.
        if(!TextUtils.isEmpty(sValue)) {
            mSettingsMap.put("TAG_FILTER", sValue);
            saveSettings("TAG_FILTER", "PARAM_TAG_FILTER", sValue);
        }
    }

    private void load_PARAM_TAG_FILTER_Saved() {
        Log.d(TAG, "Enter load_PARAM_TAG_FILTER_Saved...");

        String sValue = getSaveSettings("TAG_FILTER", "PARAM_TAG_FILTER", null);

        Log.d(TAG, "Load saved TAG_FILTER: " + sValue);

        mSettingsMap.put("TAG_FILTER", sValue);
    }

    /**
     * Unlike the filter, any non-null module answer is cached and saved, including an empty
     * string.
     */
    private void load_PARAM_TAG_EMBEDEDDATA_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_EMBEDEDDATA...");

        String sValue = mBaseAdapter.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null);

        // An empty string here overwrites a previously cached value.
        if(sValue != null) {
            mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
            saveSettings("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", sValue);
        }
    }

    private void load_PARAM_TAG_EMBEDEDDATA_Saved() {
        Log.d(TAG, "Enter load_PARAM_TAG_EMBEDEDDATA_Saved...");

        String sValue = getSaveSettings("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null);
        Log.d(TAG, "Load saved tag embeded data: " + sValue);

        mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
    }

    /**
     * The connected-antenna list is parsed with UHFConstants' converter and cached as int[]; the
     * text itself is saved.
     */
    private void load_PARAM_READER_CONN_ANTS_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_CONN_ANTS_Module...");
        String sValue = mBaseAdapter.getParam("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", null);
        if(sValue != null) {
            int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
            mSettingsMap.put("READER_CONN_ANTS", iValues);
            saveSettings("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", sValue);
        }
    }

    /**
     * The saved list is parsed with this class's converter, so a bad entry yields a null array.
     */
    private void load_PARAM_READER_CONN_ANTS_Saved() {
        Log.d(TAG, "Enter load_PARAM_READER_CONN_ANTS_Saved...");

        String sValue = getSaveSettings("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", null);
        int[] iValues = convertToIntArray(sValue, ",");

        Log.d(TAG, "Load reader connect ants: " + sValue);

        mSettingsMap.put("READER_CONN_ANTS", iValues);
    }

    /**
     * Only an all-digit answer updates the region; anything else keeps the cached one.
     */
    private void load_PARAM_FREQUENCY_REGION_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Module...");

        String sValue = mBaseAdapter.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);
        int pro = 0;
        if(sValue != null && TextUtils.isDigitsOnly(sValue)) {
            pro = Integer.parseInt(sValue);
            mSettingsMap.put("FREQUENCY_REGION", pro);
            saveSettings("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", sValue);
        }
    }

    /**
     * The region is cached as an Integer only when the saved text is all digits, so initParams can
     * cast it.
     */
    private void load_PARAM_FREQUENCY_REGION_Saved() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Saved...");

        String sValue = getSaveSettings("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);

        Log.d(TAG, "Load saved FREQUENCY_REGION: " + sValue);

        if(sValue != null && TextUtils.isDigitsOnly(sValue)) {
            int pro = Integer.parseInt(sValue);
            mSettingsMap.put("FREQUENCY_REGION", pro);
        }
    }

    /**
     * The hop table is cached as int[] and saved as the module's text; a null answer changes
     * nothing.
     */
    private void load_PARAM_FREQUENCY_HOPTABLE_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Module...");

        String sValue = mBaseAdapter.getParam("FREQUENCY_HOPTABLE", "PARAM_HTB", null);
        if(sValue != null) {
            int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
            mSettingsMap.put("FREQUENCY_HOPTABLE", iValues);
            saveSettings("FREQUENCY_HOPTABLE", "PARAM_HTB", sValue);
        }
    }

    /**
     * A missing or unparseable hop table is cached as null, and initParams then skips it.
     */
    private void load_PARAM_FREQUENCY_HOPTABLE_Saved() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Saved...");
        String sValue = getSaveSettings("FREQUENCY_HOPTABLE", "PARAM_HTB", null);

        Log.d(TAG, "Load saved FREQUENCY_HOPTABLE: " + sValue);

        int[] iValues = convertToIntArray(sValue, ",");
        mSettingsMap.put("FREQUENCY_HOPTABLE", iValues);
    }

    /**
     * Any non-null IP from the module is cached and persisted.
     */
    private void load_PARAM_READER_IP_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_IP_Module...");

        String sValue = mBaseAdapter.getParam("READER_IP", "PARAM_READER_IP", null);
        if(sValue != null) {
            mSettingsMap.put("READER_IP", sValue);
            saveSettings("READER_IP", "PARAM_READER_IP", sValue);
        }
    }

    /**
     * A saved IP is cached only when present, leaving earlier entries untouched otherwise.
     */
    private void load_PARAM_READER_IP_Saved() {
        String sValue = getSaveSettings("READER_IP", "PARAM_READER_IP", null);

        Log.d(TAG, "Load saved READER_IP: " + sValue);

        if(sValue != null) {
            mSettingsMap.put("READER_IP", sValue);
        }
    }

    /**
     * The monitor defaults are enabled, 55 and 2000 when nothing is saved, cached under their
     * sub-key names like set_High_Temperature_Policy.
     */
    private void load_PARAM_HIGH_TEMPERATURE_Saved() {
        int enable = getIntSavedSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", 1);
        int temperature = getIntSavedSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", 55);
        int antPower = getIntSavedSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", 2000);

        String sValue = "";

        // The strategy default is "normal" for one model family and "0" otherwise, matching
        // initDefaultParams.
        if(UHFConstants.isSLR1200(mUHFModelName)) {
            sValue = getSaveSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", "normal");
        } else {
            sValue = getSaveSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", String.valueOf(0));
        }

        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", enable);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_VALUE", temperature);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_ANT_POWER", antPower);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_INV_STRATEGY", sValue);
    }

    /**
     * Caches the adapter's module description with two fixed API lines appended; a null answer
     * caches nothing.
     */
    private void load_Hardware_Module_Info() {

        String value = mBaseAdapter.getParam("MODULE_INFO", "PARAM_MODULE_INFO", "");
        if (value == null)
            return;

        // Each appended line ends with CRLF, so consumers can split the text on line breaks.
        value += "API-Verion: V1.0.3\r\n";
        value += "API-Time: 2026/02/04\r\n";

        mSettingsMap.put("MODULE_INFO", value);
    }

    /**
     * Forwards fast ID and caches it as an Integer only on OK_ERR.
     */
    private UHFReader.READER_STATE set_FAST_ID_param(String sValue) {
        UHFReader.READER_STATE er = mBaseAdapter.setParam("FAST_ID", "PARAM_FAST_ID", sValue);
        if(er == UHFReader.READER_STATE.OK_ERR) {
            mSettingsMap.put("FAST_ID", Integer.parseInt(sValue));
        }
        return er;
    }

    /**
     * Only in the embedded service: the certification region is asked for with the PRC value as
     * default and cached as an Integer when all digits.
     */
    private void load_Region_Verification() {
        if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
            int defaultRegion = Reader.Region_Conf.RG_PRC.value();
            String sValue = mBaseAdapter.getParam("REGION_CERTIFICATION", "PARAM_REGION_CERTIFICATION", String.valueOf(defaultRegion));
            if(sValue != null && TextUtils.isDigitsOnly(sValue)) {
                mSettingsMap.put("REGION_CERTIFICATION", Integer.parseInt(sValue));
            }
        }

    }

    /**
     * Reads the GEN2X protocol, mapping the "-1" answer to 0, and always caches and saves the
     * result.
     */
    private void load_PARAM_GEN2X_Module() {
        String sValue = mBaseAdapter.getParam("GEN2X", "PARAM_GEN2X_PROTOCOL", "-1");
        int gen2xMode;
        // Any other non-numeric answer makes parseInt throw out of this method and out of
        // loadParamsFromUHFModule.
        if(!"-1".equals(sValue)) {
            gen2xMode = Integer.parseInt(sValue);
        } else {
            gen2xMode = 0;
        }
        mSettingsMap.put("PARAM_GEN2X_PROTOCOL", gen2xMode);
        saveSettings("GEN2X", "PARAM_GEN2X_PROTOCOL", String.valueOf(gen2xMode));
    }

    /**
     * The cache is emptied only when the store reports that clearing succeeded.
     */
    public boolean clearSavedUHFSettings() {
        boolean suc = mConfigDataDelegate.clearAllSavedSettings();
        Log.d(TAG, "Clear all saved settings, suc: " + suc);
        if(suc) {
            mSettingsMap.clear();
        }
        return suc;
    }

    /**
     * Empties the cache without touching persisted settings; it returns true in every case.
     */
    public boolean clearSettingCache() {
        if(mSettingsMap != null) {
            mSettingsMap.clear();
        }
        Log.d(TAG, "---clearSettingCache, complete.");

        return true;
    }

    /**
     * Splits on the given pattern and parses each part: "1,2,3" gives {1,2,3}, while "1,x" or null
     * gives null.
     */
    private int[] convertToIntArray(String src, String symbol) {
        try {
            if(src == null) {
                return null;
            }
            // String.split treats the separator as a regular expression; "," has no special
            // meaning there.
            String[] arr = src.split(symbol);
            int[] desc = new int[arr.length];
            for(int i = 0; i < arr.length; i++) {
                desc[i] = Integer.parseInt(arr[i]);
            }
            return desc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins with commas, for example {1,2} gives "1,2"; null or empty gives null, which callers
     * use to skip a value.
     */
    private String converToString(int[] src) {
        if(src == null || src.length <= 0) {
            return null;
        }
        String array = "";
        int len = src.length;
        for(int i = 0; i < len; i++) {
            array += String.valueOf(src[i]);
            if(i < len - 1) {
                array += ",";
            }
        }
        return array;
    }

    /**
     * Reads an array parameter from the module, caching the parsed array and saving its text;
     * exceptions are only logged.
     */
    private void loadIntArrayParamsModule(String paramName, String subParamName, int[] defaultValues) {
        Log.d(TAG, "Enter --loadIntArrayParams...");
        try {
            String sValue = mBaseAdapter.getParam(paramName, subParamName, null);
            Log.d(TAG,String.format("Load module-param, paramKey:=%s, subParamName:=%s sValue:=%s",paramName,subParamName,sValue));
            if(sValue != null) {
                int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put(paramName, iValues);
                saveSettings(paramName, subParamName, sValue);
            } else {
                // A missing antenna count becomes 1 under the group key, so getParam("ANTS", ...)
                // has a value afterwards.
                if("PARAM_MAX_ANTS_COUNT".equals(subParamName)) {
                    mSettingsMap.put(paramName, 1);
                    saveSettings(paramName, subParamName, String.valueOf(1));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
        }
    }

    /**
     * The module's answer wins over the default; an empty result caches and saves nothing.
     */
    private void loadStringParamsModule(String paramName, String subParamName, String defaultValue) {
        Log.d(TAG, "Enter loadStringParamsModule...");
        try {
            String sValue = mBaseAdapter.getParam(paramName, subParamName, null);
            Log.d(TAG,String.format("Load module-param, paramKey:=%s, subParamName:=%s sValue:=%s",paramName,subParamName,sValue));
            // A null answer keeps the default, so an empty default means nothing changes for that
            // key.
            if(sValue != null) {
                defaultValue = sValue;
            }
            if(!TextUtils.isEmpty(defaultValue)) {
                mSettingsMap.put(paramName, defaultValue);
                saveSettings(paramName, subParamName, defaultValue);
            }
        } catch (Exception e) {
            Log.w(TAG, "load String params failed.", e);
        }
    }

    /**
     * Tries key then sub-key and returns the value only when it is a Long; an Integer such as
     * PARAM_TAG_SENDER_COUNT fails the cast and gives the default.
     */
    public long getLongParamValue(String paramName, String subParamName, long defaultValue) {
        Object obj = mSettingsMap.get(paramName);
        if(obj == null) {
            obj = mSettingsMap.get(subParamName);
        }
        if(obj != null) {
            try {
                // The cast failure is caught, so a wrongly typed entry reads as missing.
                return (Long) obj;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Same lookup for Integer; a String entry such as INVENTORY_REGULAR_TIME, or a Long, gives the
     * default.
     */
    public int getIntParamValue(String paramName, String subParamName, int defaultValue) {
        Object obj = mSettingsMap.get(paramName);
        if(obj == null) {
            obj = mSettingsMap.get(subParamName);
        }
        if(obj != null) {
            try {
                return (Integer) obj;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the cached int[] for key or sub-key, or the default when absent or of another type.
     */
    public int[] getIntArrayParamValue(String paramName, String subParamName, int[] defaultValue) {
        Object obj = mSettingsMap.get(paramName);
        if(obj == null) {
            obj = mSettingsMap.get(subParamName);
        }
        if(obj == null) {
            return defaultValue;
        }
        try {
            return (int[]) obj;

        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Parses the text first and contacts the module only for a non-empty array; otherwise
     * CMD_FAILED_ERR is returned and nothing is cached.
     */
    private UHFReader.READER_STATE setIntArrayParam(String paramName, String subParamName, String sValue) {
        UHFReader.READER_STATE er = UHFReader.READER_STATE.CMD_FAILED_ERR;

        try {
            // The parsed array, not the text, is cached on success so array getters can return it.
            int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
            if (iValues != null && iValues.length > 0) {
                er = mBaseAdapter.setParam(paramName, subParamName, sValue);
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    mSettingsMap.put(paramName, iValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return er;
    }

    /**
     * Maps group-name strings to their Reader.Mtr_Param constant; any other name gives null.
     */
    private Reader.Mtr_Param getMtrParamKey(String paramName) {
        if("POTL_GEN2_SESSION".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
        } else if("POTL_GEN2_Q".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
        } else if("POTL_GEN2_TAGENCODING".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
        } else if("POTL_GEN2_MAXEPCLEN".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
        } else if("RF_ANTPOWER".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER;
        } else if("RF_MAXPOWER".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_MAXPOWER;
        } else if("RF_MINPOWER".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_MINPOWER;
        } else if("TAG_FILTER".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_TAG_FILTER;
        } else if("TAG_EMBEDEDDATA".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
        } else if("READER_CONN_ANTS".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
        } else if("READER_AVAILABLE_ANTPORTS".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
        } else if("READER_IS_CHK_ANT".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
        } else if("READER_IP".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_READER_IP;
        } else if("FREQUENCY_REGION".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
        } else if("FREQUENCY_HOPTABLE".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
        } else if("POTL_GEN2_BLF".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
        } else if("POTL_GEN2_WRITEMODE".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
        } else if("POTL_GEN2_TARGET".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;
        } else if("TAGDATA_UNIQUEBYANT".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
        } else if("TAGDATA_UNIQUEBYEMDDATA".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
        } else if("TAGDATA_RECORDHIGHESTRSSI".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
        } else if("RF_HOPTIME".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME;
        } else if("RF_LBT_ENABLE".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
        } else if("POTL_ISO180006B_BLF".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
        } else if("POTL_GEN2_TARI".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
        }else if("TAG_SEARCH_MODE".equals(paramName)) {
            return Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE;
        }
        return null;
    }

    /**
     * Persists only inside the embedded service, committing after each value; elsewhere accepted
     * values stay in the cache only.
     */
    private void saveSettings(final String paramName, final String subParamName, final String value) {
        if(UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {

            Log.d(TAG, "saveSettings: " + paramName + " " + subParamName + " " + value + " ");
            mConfigDataDelegate.putSetting(paramName, subParamName, value).commit();
        }

    }

    /**
     * Reads from the delegate's saved settings, falling back to the given default.
     */
    private String getSaveSettings(String paramName, String subParamName, String defValue) {
        return mConfigDataDelegate.getSettings(paramName, subParamName, defValue);
    }

    /**
     * Returns the saved value as an int only when it is all digits; "-1" or "12a" give the
     * default.
     */
    private int getIntSavedSettings(String paramName, String subParamName, int defInt) {
        String sValue = getSaveSettings(paramName, subParamName, null);
        try {
            // Digit-only text too large for an int makes parseInt throw, and the catch returns the
            // default.
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                return Integer.parseInt(sValue);
            }
        } catch (Exception e) {}
        return defInt;
    }

    /**
     * Same rule as the int reader, parsed as a long.
     */
    private long getLongSavedSettings(String paramName, String subParamName, long defLong) {
        String sValue = getSaveSettings(paramName, subParamName, null);
        try {
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                return Long.parseLong(sValue);
            }
        } catch (Exception e) {}
        return defLong;
    }

    /**
     * Null when nothing is saved; otherwise the comma list parsed by this class's converter, which
     * is also null on a bad part.
     */
    private int[] getSavedIntArraySettings(String paramName, String subParamName) {
        String sValue = getSaveSettings(paramName, subParamName, null);
        if(sValue == null) {
            return null;
        }

        return convertToIntArray(sValue, ",");
    }

    /**
     * A null sub-name removes the whole group from the store, and the result of commit is
     * returned.
     */
    private boolean clearSavedSettings(String paramName) {
        boolean suc = mConfigDataDelegate.removeSetting(paramName, null).commit();
        Log.d(TAG, "----Clear data : " + paramName + ", " + suc);
        return suc;
    }



    /**
     * Looks up the manager through reflection and calls its prompt-sound setter; false when the
     * manager or method is missing or the call throws.
     */
    public boolean setNewlandPromptSoundEnable(boolean enable) {
        Object uhfManager = getNewlandUHFManager();
        if (uhfManager == null)
            return false;
        try {
            // The setter is found by name and its boolean parameter type.
            Method method = uhfManager.getClass().getMethod("setPromptSoundEnable", boolean.class);
            return (boolean) method.invoke(uhfManager, enable);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same reflective pattern for the vibrate prompt.
     */
    public boolean setNewlandPromptVibrateEnable(boolean enable) {
        Object uhfManager = getNewlandUHFManager();
        if (uhfManager == null)
            return false;
        try {
            Method method = uhfManager.getClass().getMethod("setPromptVibrateEnable", boolean.class);
            return (boolean) method.invoke(uhfManager, enable);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same reflective pattern for the LED prompt.
     */
    public boolean setNewlandPromptLEDEnable(boolean enable) {
        Object uhfManager = getNewlandUHFManager();
        if (uhfManager == null)
            return false;
        try {
            Method method = uhfManager.getClass().getMethod("setPromptLEDEnable", boolean.class);
            return (boolean) method.invoke(uhfManager, enable);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the manager class by name and calls its static getInstance; any failure, such as the
     * class not being present, gives null.
     */
    private Object getNewlandUHFManager() {
        try {
            String clzName = "com.elmeno.android.uhf.UHFManager";
            Class<?> uhfManagerClz = Class.forName(clzName);
            // The class object passed to invoke is ignored for a static method.
            Method getInstanceMethod = uhfManagerClz.getMethod("getInstance");
            return getInstanceMethod.invoke(uhfManagerClz);
        } catch (Exception e) {}
        return null;
    }

    /**
     * The default policy is 1, except 0 for the two model checks here; the second check is applied
     * last.
     */
    private int getDefaultInvPolicy() {
        int policy = 0;
        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            policy = 1;
        }
        // This check overrides the first, so a model matching both ends with 0.
        if(UHFConstants.isURF100(mUHFModelName)) {
            policy = 0;
        }
        return policy;
    }

}
