/*
 * Loads, merges and saves UHF reader settings stored as XML files of named item groups, each
 * holding named param values, and holds them as nested maps keyed by group name, then param name.
 * The constructor fixes every path once: a writable save directory (falling back to the app's
 * private files directory), a saved module file and a saved common file in it, and default module
 * and common files found by searching the supplied directory, then two fixed system directories.
 * Reads go through lazily loaded caches layered as saved module, saved common, default module,
 * default common, then the caller's fallback. putSetting and removeSetting change only the saved
 * caches in memory; commit serializes them back to disk.
 */
package com.elmeno.uhf.lib.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.elmeno.uhf.lib.UHFConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ConfigDataDelegate {
    private static final String TAG = "ConfigDataDelegate";

    /**
     * Third and last directory searched for default settings files, after the supplied directory
     * and UNRECOVERABLE_UHF_SETTINGS_DIR.
     */
    public static final String SYSTEM_UHF_SETTINGS_DIR = "/system/usr/uhf/settings";

    /**
     * External-storage path, computed once when the class is loaded.
     */
    public static final String SAVE_UHF_SETTINGS_SD_DIR = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Newland/uhf";
    
    /**
     * Second directory searched for default settings files, after the supplied directory.
     */
    public static final String UNRECOVERABLE_UHF_SETTINGS_DIR = "/unrecoverable/uhf/settings";
    /**
     * The saved common file and the default common file both use this name; only their directories
     * differ.
     */
    public static final String UHF_COMMON_SETTINGS_FILE_NAME = "uhf_common_default_settings.xml";
    
    private Context mContext;
    private String mSaveSettingsFilePath;
    private String mSaveCommonSettingsFilePath;
    private String mUR90SaveSettingsFilePath;
    private String mUR90V2SaveSettingsFilePath;
    /**
     * Stays null when no default module file is found under the new or older name in any searched
     * directory.
     */
    private String mDefaultModuleSettingsFilePath;
    /**
     * Stays null when no searched directory holds the common file; loadDefaultCommonSettings then
     * yields only built-in defaults.
     */
    private String mDefaultCommonSettingsFilePath;
    /**
     * Saved module settings, group name to a map of param name to value. Null until loaded, and
     * left null when the save file is missing.
     */
    private Map<String, Map<String, String>> mSavedSettingsCache;
    /**
     * Saved common settings in the same shape. Once loaded from disk, it also carries built-in
     * defaults for the common params that the file lacks.
     */
    private Map<String, Map<String, String>> mSavedCommonSettingsCache;
    /**
     * Default module settings. This is an empty map when the embedded-service check in
     * UHFConstants fails.
     */
    private Map<String, Map<String, String>> mDefaultModuleSettingsCache;
    /**
     * Default common settings. Non-null after loadDefaultCommonSettings runs, and always holding
     * the built-in defaults.
     */
    private Map<String, Map<String, String>> mDefaultCommonSettingsCache;

    /**
     * Resolves every path once. No later method searches again, so default files added afterwards
     * are picked up only by a new instance.
     */
    public ConfigDataDelegate(Context context, String saveFileDirPath, String saveSettingsFileName, String defaultSettingsFileDirPath,
                              String defaultSettingsFileName) {
        
        Log.i(TAG, "ConfigDataDelegate, " + String.format("saveFileDirPath:=%s,saveSettingsFileName:=%s,defaultSettingsFileDirPath:=%s,defaultSettingsFileName:=%s", saveFileDirPath, saveSettingsFileName, defaultSettingsFileDirPath, defaultSettingsFileName));
        mContext = context;
        
        File file = null;
        // mkdirs runs before the writability check so that a fresh directory can pass canWrite. A
        // null or empty path skips it, fails canWrite, and moves all saves into the app's files
        // directory.
        if (!TextUtils.isEmpty(saveFileDirPath)) {
            new File(saveFileDirPath).mkdirs();
        }
        if (!canWrite(saveFileDirPath)) {
            saveFileDirPath = mContext.getFilesDir().getAbsolutePath();
        }
        
        //初始化保存路径
        mSaveSettingsFilePath = new File(saveFileDirPath, saveSettingsFileName).getAbsolutePath();
        // All four save paths share the resolved directory, so the renames below and every later
        // save land in the same place.
        mSaveCommonSettingsFilePath = new File(saveFileDirPath, UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        // Older saved file names, used only to find and rename existing files below.
        mUR90SaveSettingsFilePath = new File(saveFileDirPath, "UR90.xml").getAbsolutePath();
        mUR90V2SaveSettingsFilePath = new File(saveFileDirPath, "UR90_V2.0.xml").getAbsolutePath();

        //重命名老版本的文件名UR90.xml(UR90_V2.0.xml)为URM_R2.xml(URM_E7.xml)
        if (fileExists(mUR90SaveSettingsFilePath)) {
            // The rename result is not checked. The renames run before the seeding step, so a
            // renamed file that matches the save name counts as existing and blocks the copy from
            // defaults.
            file = new File(mUR90SaveSettingsFilePath);
            file.renameTo(new File(saveFileDirPath, "URM_R2.xml"));
        }
        if (fileExists(mUR90V2SaveSettingsFilePath)) {
            file = new File(mUR90V2SaveSettingsFilePath);
            file.renameTo(new File(saveFileDirPath, "URM_E7.xml"));
        }
        
        Log.d(TAG, TAG + ", saved dir:=" + saveFileDirPath);
        Log.d(TAG, TAG + ", saved common settings file:=" + mSaveCommonSettingsFilePath);
        Log.d(TAG, TAG + ", saved module settings file:=" + mSaveSettingsFilePath);

        //默认配置文件 --公共配置文件
        if (!TextUtils.isEmpty(defaultSettingsFileDirPath) && fileExists(defaultSettingsFileDirPath, UHF_COMMON_SETTINGS_FILE_NAME)) {
            mDefaultCommonSettingsFilePath = new File(defaultSettingsFileDirPath, UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        } else if (fileExists(UNRECOVERABLE_UHF_SETTINGS_DIR, UHF_COMMON_SETTINGS_FILE_NAME)) {
            mDefaultCommonSettingsFilePath = new File(UNRECOVERABLE_UHF_SETTINGS_DIR, UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        } else if (fileExists(SYSTEM_UHF_SETTINGS_DIR, UHF_COMMON_SETTINGS_FILE_NAME)) {
            mDefaultCommonSettingsFilePath = new File(SYSTEM_UHF_SETTINGS_DIR, UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        }
        Log.d(TAG, TAG + ", default common settings file:=" + mDefaultCommonSettingsFilePath);
        
        
        //默认配置文件 --模块配置文件
        String defaultModuleSettingsFile = null;
        // Same order as the common file: the supplied directory, then
        // UNRECOVERABLE_UHF_SETTINGS_DIR, then SYSTEM_UHF_SETTINGS_DIR.
        if (fileExists(defaultSettingsFileDirPath, defaultSettingsFileName)) {
            defaultModuleSettingsFile = new File(defaultSettingsFileDirPath, defaultSettingsFileName).getAbsolutePath();
        } else if (fileExists(UNRECOVERABLE_UHF_SETTINGS_DIR, defaultSettingsFileName)) {
            defaultModuleSettingsFile = new File(UNRECOVERABLE_UHF_SETTINGS_DIR, defaultSettingsFileName).getAbsolutePath();
        } else if (fileExists(SYSTEM_UHF_SETTINGS_DIR, defaultSettingsFileName)) {
            defaultModuleSettingsFile = new File(SYSTEM_UHF_SETTINGS_DIR, defaultSettingsFileName).getAbsolutePath();
        }
        
        // fileExists returns false for null, so this branch also runs when no directory matched. A
        // requested name other than the two listed leaves the older name empty, every check below
        // then fails, and the path stays null.
        if (!fileExists(defaultModuleSettingsFile)) {
            //回退到老版本的默认配置文件名
            String UR90FileNameUsedBeforeApi11 = "";
            if (defaultSettingsFileName.equals("URM_R2.xml")) {
                UR90FileNameUsedBeforeApi11 = "UR90.xml";
            } 
            if (defaultSettingsFileName.equals("URM_E7.xml")){
                UR90FileNameUsedBeforeApi11 = "UR90_V2.0.xml";
            } 
            if (fileExists(defaultSettingsFileDirPath, UR90FileNameUsedBeforeApi11)) {
                defaultModuleSettingsFile = new File(defaultSettingsFileDirPath, UR90FileNameUsedBeforeApi11).getAbsolutePath();
            } else if (fileExists(UNRECOVERABLE_UHF_SETTINGS_DIR, UR90FileNameUsedBeforeApi11)) {
                defaultModuleSettingsFile = new File(UNRECOVERABLE_UHF_SETTINGS_DIR, UR90FileNameUsedBeforeApi11).getAbsolutePath();
            } else if (fileExists(SYSTEM_UHF_SETTINGS_DIR, UR90FileNameUsedBeforeApi11)) {
                defaultModuleSettingsFile = new File(SYSTEM_UHF_SETTINGS_DIR, UR90FileNameUsedBeforeApi11).getAbsolutePath();
            }
        }
        mDefaultModuleSettingsFilePath = defaultModuleSettingsFile;
        Log.d(TAG, TAG + ", default module settings file:=" + mDefaultModuleSettingsFilePath);
        
        // Seeding runs only under the embedded-service check and only when the save file is
        // absent, so existing saves are never overwritten. Example: on a first run with no saved
        // module file and a default in SYSTEM_UHF_SETTINGS_DIR, that default is copied into the
        // save directory.
        if (UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
            //如果模块配置文件不存在，从默认模块配置文件拷贝到模块保存文件
            if (!fileExists(mSaveSettingsFilePath) && fileExists(mDefaultModuleSettingsFilePath)) {
                copyFile(mDefaultModuleSettingsFilePath, mSaveSettingsFilePath);
            }
            //如果公共配置文件不存在，从默认公共配置文件拷贝到公共保存文件
            if (!fileExists(mSaveCommonSettingsFilePath) && fileExists(mDefaultCommonSettingsFilePath)) {
                copyFile(mDefaultCommonSettingsFilePath, mSaveCommonSettingsFilePath);
            }
        }
    }
    
    /**
     * Both arguments must be non-empty. isFile makes a directory of that name count as missing.
     */
    public static boolean fileExists(String folderPath, String fileName) {
        if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(fileName)) {
            File file = new File(folderPath, fileName);
            return file.isFile() && file.exists();
        }
        return false;
    }
    
    /**
     * Single-path form. A null or empty path returns false before any File is built.
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.exists();
    }

    /**
     * Each cache is reloaded whenever it is null or empty, so a missing file is retried on every
     * call. Loading the saved common file fills in built-in defaults. As a result, a saved common
     * file that lacks one of those params supplies the built-in value here, ahead of any saved
     * module value for it. Example: saved module TAG_SENDER.PARAM_TAG_SENDER_COUNT=50 with a saved
     * common file lacking it returns 30.
     */
    public String getSettings(String paramKey, String paramName, String defValue) {
        Log.d(TAG, "--getStrings,paramKey:=" + paramKey + ",paramName:=" + paramName + ",defValue:=" + defValue);
        if (mSavedSettingsCache == null || mSavedSettingsCache.size() == 0) {
            loadModuleSavedSettings();
        }
        if (mSavedCommonSettingsCache == null || mSavedCommonSettingsCache.size() == 0) {
            loadCommonSavedSettings();
        }
        if (mDefaultCommonSettingsCache == null|| mDefaultCommonSettingsCache.size() == 0) {
            loadDefaultCommonSettings();
        }
        if (mDefaultModuleSettingsCache == null || mDefaultModuleSettingsCache.size() == 0) {
            loadDefaultModuleSettings();
        }
        
        String sValue = null;
        Map<String, String> itemParams = null;
        
        // A group that is present without the param leaves sValue unchanged for the later layers.
        if (mSavedSettingsCache != null && mSavedSettingsCache.containsKey(paramKey)) {
            itemParams = mSavedSettingsCache.get(paramKey);
            if (itemParams.containsKey(paramName)) {
                sValue = itemParams.get(paramName);
            }
            Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in saved module-settings:=" + sValue);
        }
        
        // There is no null check before this block. A common value for the same group and param
        // replaces the module value even when the module already supplied one.
        if (mSavedCommonSettingsCache != null && mSavedCommonSettingsCache.containsKey(paramKey)) {
            itemParams = mSavedCommonSettingsCache.get(paramKey);
            if (itemParams.containsKey(paramName)) {
                sValue = itemParams.get(paramName);
            }
            Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in saved common-settings:=" + sValue);
        }
        // The default layers are consulted only when neither saved layer produced a value.
        if (sValue == null) {
            if (mDefaultModuleSettingsCache != null && mDefaultModuleSettingsCache.containsKey(paramKey)) {
                itemParams = mDefaultModuleSettingsCache.get(paramKey);
                if (itemParams.containsKey(paramName)) {
                    sValue = itemParams.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default-settings:=" + sValue);
            }
        }
        if (sValue == null) {
            if (mDefaultCommonSettingsCache != null && mDefaultCommonSettingsCache.containsKey(paramKey)) {
                itemParams = mDefaultCommonSettingsCache.get(paramKey);
                if (itemParams.containsKey(paramName)) {
                    sValue = itemParams.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default_common-settings:=" + sValue);
            }
        }
        if (sValue == null) {
            sValue = defValue;
        }
        
        Log.i(TAG, "getSettings: " + String.format("paramKey:=[%s],paramName:=[%s],defValue:=[%s],result_value:=[%s]", paramKey, paramName, defValue, sValue));
        
        return sValue;
    }

    /**
     * Same lookup without the saved layers, so values the user saved are ignored: default module
     * first, then default common, then defValue.
     */
    public String getDefSettings(String paramKey, String paramName, String defValue) {
        Log.d(TAG, "--getDefSettings,paramKey:=" + paramKey + ",paramName:=" + paramName + ",defValue:=" + defValue);
        
        if (mDefaultCommonSettingsCache == null|| mDefaultCommonSettingsCache.size() == 0) {
            loadDefaultCommonSettings();
        }
        if (mDefaultModuleSettingsCache == null || mDefaultModuleSettingsCache.size() == 0) {
            loadDefaultModuleSettings();
        }
        
        String sValue = null;
        Map<String, String> itemParams = null;
        
        if (mDefaultModuleSettingsCache != null && mDefaultModuleSettingsCache.containsKey(paramKey)) {
            itemParams = mDefaultModuleSettingsCache.get(paramKey);
            if (itemParams.containsKey(paramName)) {
                sValue = itemParams.get(paramName);
            }
            Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default-settings:=" + sValue);
        }
        if (sValue == null) {
            if (mDefaultCommonSettingsCache != null && mDefaultCommonSettingsCache.containsKey(paramKey)) {
                itemParams = mDefaultCommonSettingsCache.get(paramKey);
                if (itemParams.containsKey(paramName)) {
                    sValue = itemParams.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default_common-settings:=" + sValue);
            }
        }
        if (sValue == null) {
            sValue = defValue;
        }
        
        Log.i(TAG, "getDefSettings: " + String.format("paramKey:=[%s],paramName:=[%s],defValue:=[%s],result_value:=[%s]", paramKey, paramName, defValue, sValue));
        
        return sValue;
    }

    /**
     * A missing file or empty path returns null and leaves the existing cache as it was. A parse
     * failure sets the cache to null and returns null.
     */
    public Map<String, Map<String, String>> loadModuleSavedSettings() {
        if (TextUtils.isEmpty(mSaveSettingsFilePath)) {
            return null;
        }
        File file = new File(mSaveSettingsFilePath);
        if (!file.exists()) {
            return null;
        }

        Log.d(TAG, "--Start load saved settings: " + mSaveSettingsFilePath + ".");
        mSavedSettingsCache = parseConfigFromFile(file);
        Log.d(TAG, "--Load saved settings: " + mSaveSettingsFilePath + ",complete.");
        return mSavedSettingsCache;
    }

    /**
     * Unlike the module loader, a parse failure here yields an empty map that is then filled with
     * built-in defaults. The result is never empty once the file exists.
     */
    public Map<String, Map<String, String>> loadCommonSavedSettings() {
        if (TextUtils.isEmpty(mSaveCommonSettingsFilePath)) {
            return null;
        }
        File file = new File(mSaveCommonSettingsFilePath);
        if (!file.exists()) {
            return null;
        }

        Log.d(TAG, "#####################-" + "Start load common saved settings: " + mSaveCommonSettingsFilePath + ".");
        mSavedCommonSettingsCache = parseConfigFromFile(file);
        if (mSavedCommonSettingsCache == null) {
           mSavedCommonSettingsCache = new HashMap<String, Map<String,String>>();
        }
        travelCacheToDefaultValue(mSavedCommonSettingsCache);
        Log.d(TAG, "#####################-" + "Load common saved settings: " + mSaveCommonSettingsFilePath + ",complete." + "\n\n");
        return mSavedCommonSettingsCache;
    }

    /**
     * Always leaves a non-null cache holding at least the built-in defaults. The file is parsed
     * only under the embedded-service check and only when a default common path was found;
     * otherwise the built-in defaults are all there is.
     */
    public Map<String, Map<String, String>> loadDefaultCommonSettings() {
        Log.d(TAG, "#####################-" + "loadDefaultCommonSettings-" + "#####################");
        if (UHFConstants.isEmbedInNewlandInnerUHFService(mContext) && !TextUtils.isEmpty(mDefaultCommonSettingsFilePath)) {
            mDefaultCommonSettingsCache = parseConfigFromFile(new File(mDefaultCommonSettingsFilePath));
        }
        if (mDefaultCommonSettingsCache == null) {
            mDefaultCommonSettingsCache = new HashMap<String, Map<String,String>>();
        }
 
        travelCacheToDefaultValue(mDefaultCommonSettingsCache);
        Log.d(TAG, "#####################-" + "Load default common settings: " + mDefaultCommonSettingsFilePath + ",complete." + "-#####################" + "\n\n");
        return mDefaultCommonSettingsCache;
    }
    
    /**
     * Adds eleven params across six groups, and only where the value is missing or empty, so a
     * value from the file always wins. Example: a HIGH_TEMPERATURE group holding only
     * PARAM_HIGH_TEMPERATURE_VALUE=60 keeps 60 and gains PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE=1.
     */
    private void travelCacheToDefaultValue(Map<String, Map<String, String>> settingsCache) {
        String key;
        String param;
        String value;
        //模块电量采样使能,默认为"0"
        key = "LOWER_POWER";
        param = "PARAM_LOWER_POWER_DM_ENABLE";
        String sLowPowerEnable = getValueFromCache(settingsCache, key, param);
        Log.d(TAG, "---sLowPowerEnable:=" + sLowPowerEnable);
        if (TextUtils.isEmpty(sLowPowerEnable)) {
            addValueToCache(settingsCache, key, param, "0");
        }
        
        //模块低电量阈值,默认为20
        key = "LOWER_POWER";
        param = "PARAM_LOWER_POWER_LEVEL";
        String sLowPowerLevel = getValueFromCache(settingsCache, key, param);
        Log.d(TAG, "---sLowPowerLevel:=" + sLowPowerLevel);
        if (TextUtils.isEmpty(sLowPowerLevel)) {
            addValueToCache(settingsCache, key, param, "20");
        }
        
        //电池电量警告使能,默认为"0"
        key = "BATTERY_WARNING";
        param = "PARAM_BATTERY_WARNING_ENABLE";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "0");
        }
        
        //第一级电量警告阈值,默认为20
        key = "BATTERY_WARNING";
        param = "PARAM_BATTERY_WARNING_1";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "20");
        }
        
        //第二级电量警告阈值,默认为15
        key = "BATTERY_WARNING";
        param = "PARAM_BATTERY_WARNING_2";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "15");
        }
        
        //芯片温度监控使能,默认为"1"
        key = "HIGH_TEMPERATURE";
        param = "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "1");
        }
        
        //芯片高温警告阈值,默认为55
        key = "HIGH_TEMPERATURE";
        param = "PARAM_HIGH_TEMPERATURE_VALUE";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "55");
        }
        
        //标签输出数量,默认为30
        key = "TAG_SENDER";
        param = "PARAM_TAG_SENDER_COUNT";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "30");
        }
        
        //标签输出超时,默认为100
        key = "TAG_SENDER";
        param = "PARAM_TAG_SENDER_TIMEOUT";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "100");
        }
        
        //开机启动连接,默认为"0"
        key = "CONNECTION";
        param = "PARAM_CONNECT_ON_BOOT";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "0");
        }
        
        //标签重复过滤使能,默认为"0"
        key = "TAG_DUPLICATE_FILTER";
        param = "PARAM_ENABLE_TAG_DUPLICATE_FILTER";
        value = getValueFromCache(settingsCache, key, param);
        if (TextUtils.isEmpty(value)) {
            addValueToCache(settingsCache, key, param, "0");
        }
    }
    
    /**
     * Returns null for a null cache, an absent group or an absent param. The caller treats all of
     * these like an empty value.
     */
    private String getValueFromCache(Map<String, Map<String, String>> settingsCache, String key, String param) {
        if (settingsCache == null) {
            return null;
        }
        if (!settingsCache.containsKey(key)) {
            return null;
        }
        Map<String, String> itemParams = settingsCache.get(key);
        if (itemParams == null) {
            return null;
        }
        
        return itemParams.get(param);
    }
    
    /**
     * Creates the group map on demand. An existing value for the same param is replaced.
     */
    private void addValueToCache(Map<String, Map<String, String>> settingsCache, String key, String param, String value) {
        if (settingsCache == null) {
            return;
        }
        if (!settingsCache.containsKey(key)) {
            settingsCache.put(key, new HashMap<String, String>());
        }
        
        settingsCache.get(key).put(param, value);
        Log.d(TAG, String.format("---addValueToCache:key:=[%s],param:=[%s],value:=[%s]", key, param, value));
    }
    
    /**
     * An empty path returns null and leaves the cache untouched, so getSettings retries on each
     * call. When the embedded-service check fails, the cache becomes an empty map, which
     * getSettings also treats as unloaded. A parse failure sets the cache to null.
     */
    public Map<String, Map<String, String>> loadDefaultModuleSettings() {
        if (TextUtils.isEmpty(mDefaultModuleSettingsFilePath)) {
            return null;
        }
        if (!UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
            mDefaultModuleSettingsCache = new HashMap<String, Map<String,String>>();
            return mDefaultModuleSettingsCache;
        }

        mDefaultModuleSettingsCache = parseConfigFromFile(new File(mDefaultModuleSettingsFilePath));
        Log.d(TAG, "--Load default settings: " + mDefaultModuleSettingsFilePath + ",complete.");
        return mDefaultModuleSettingsCache;
    }

    /**
     * Put string to module settings or common settings cache
     * 
     * @return this instance
     */
    public ConfigDataDelegate putSetting(String paramKey, String paramName, String sValue) {
        // A null or empty group or param name is ignored silently and nothing is stored.
        if (TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramName)) {
            return this;
        }
        Log.d(TAG, "putString, [paramKey]:" + paramKey + ",[paramName]:" + paramName + ",[sValue]:" + sValue);
        
        // Loads from disk only when the cache was never set. A load that returns null starts an
        // empty map instead. A non-null but empty cache is not reloaded.
        if (mSavedSettingsCache == null && loadModuleSavedSettings() == null) {
            mSavedSettingsCache = new HashMap<String, Map<String, String>>();
        }
        if (mSavedCommonSettingsCache == null && loadCommonSavedSettings() == null) {
            mSavedCommonSettingsCache = new HashMap<String, Map<String, String>>();
        }
        
        // A param is routed to the common cache either by its name, under any group, or by its
        // group key. Every param that travelCacheToDefaultValue fills is covered here. A
        // built-in-default param written only to the module cache would be hidden in getSettings
        // by the saved common layer.
        if ("PARAM_LOWER_POWER_DM_ENABLE".equals(paramName)
                || "PARAM_LOWER_POWER_LEVEL".equals(paramName)
                || "BATTERY_WARNING".equals(paramKey)
                || "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE".equals(paramName)
                || "PARAM_HIGH_TEMPERATURE_VALUE".equals(paramName)
                || "TAG_SENDER".equals(paramKey)
                || "PARAM_CONNECT_ON_BOOT".equals(paramName) 
                || "TAG_DUPLICATE_FILTER".equals(paramKey)
                || "DATA_ENCODE".equals(paramKey)
                || "INV_FINDER_MODE".equals(paramKey)
                || "UHF_INV_PROMPT".equals(paramKey)
                || "trigger_mode".equals(paramKey)) {
            Map<String, String> stringSettings = mSavedCommonSettingsCache.get(paramKey);
            if (stringSettings == null) {
                stringSettings = new HashMap<String, String>();
                mSavedCommonSettingsCache.put(paramKey, stringSettings);
            }
            stringSettings.put(paramName, sValue);
            
            // The module copy of the same param is dropped so that the two saved layers never hold
            // conflicting values.
            stringSettings = mSavedSettingsCache.get(paramKey);
            if (stringSettings != null) {
                stringSettings.remove(paramName);
            }
            // For these four groups, the whole module group is removed, including its other
            // params. Example: putSetting("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "50") stores 50
            // in the common cache and removes TAG_SENDER from the module cache entirely.
            if ("BATTERY_WARNING".equals(paramKey)
                    || "TAG_SENDER".equals(paramKey)
                    || "TAG_DUPLICATE_FILTER".equals(paramKey)
                    || "DATA_ENCODE".equals(paramKey)) {
                mSavedSettingsCache.remove(paramKey);
            }
            
            return this;
        }
        
        // Everything else is treated as module-specific. A null sValue is stored as is.
        // saveCacheToFile writes it as empty text, which parsing drops, so after commit and reload
        // the param reads as absent.
        Map<String, String> stringSettings = mSavedSettingsCache.get(paramKey);
        if (stringSettings == null) {
            stringSettings = new HashMap<String, String>();
            mSavedSettingsCache.put(paramKey, stringSettings);
        }
        stringSettings.put(paramName, sValue);
        
        return this;
    }

    /**
     * 移除字符值配置，如果参数为空，则表示移除整组配置
     */
    public ConfigDataDelegate removeSetting(String paramKey, String paramName) {
        // Both saved caches are edited because a group may live in either. A cache that was never
        // loaded is skipped, not loaded. Changes stay in memory until commit.
        if (mSavedSettingsCache != null) {
            if (TextUtils.isEmpty(paramName)) {
                mSavedSettingsCache.remove(paramKey);
            } else {
                Map<String, String> stringSettings = mSavedSettingsCache.get(paramKey);
                if (stringSettings != null) {
                    stringSettings.remove(paramName);
                }
            }
        }
        if (mSavedCommonSettingsCache != null) {
            if (TextUtils.isEmpty(paramName)) {
                mSavedCommonSettingsCache.remove(paramKey);
            } else {
                Map<String, String> stringSettings = mSavedCommonSettingsCache.get(paramKey);
                if (stringSettings != null) {
                    stringSettings.remove(paramName);
                }
            }
        }
        
        return this;
    }

    public boolean clearAllSavedSettings() {
        // The module file is deleted first. If it is absent, the common file and both caches
        // are still cleared.
        File file = new File(mSaveSettingsFilePath);
        boolean suc = !file.exists() || file.delete();
        Log.d(TAG, String.format("--clearAllSavedSettings, delete file:=%s, suc:=%s", file.getAbsoluteFile(), suc));
        
        // The common file is touched only after the module file is gone. The caches are cleared
        // only when both deletes succeed; any failure leaves the later steps undone and returns
        // false.
        if (suc) {
            file = new File(mSaveCommonSettingsFilePath);
            if (file.exists()) {
                suc = file.delete();
            }
            Log.d(TAG, String.format("--clearAllSavedSettings, delete file:=%s, suc:=%s", file.getAbsoluteFile(), suc));
        }
        if (suc) {
            // The caches are emptied rather than nulled, so getSettings sees them as unloaded and
            // tries the now-absent files again.
            if (mSavedSettingsCache != null) {
                mSavedSettingsCache.clear();
            }
            if (mSavedCommonSettingsCache != null) {
                mSavedCommonSettingsCache.clear();
            }
        }
        
        Log.d(TAG, "--clearAllSavedSettings, suc:=" + suc);
        return suc;
    }

    /**
     * Parse setting from the specified file
     */
    public static Map<String, Map<String, String>> parseConfigFromFile(File settingsXmlFile) {
        // Delegates by absolute path. A null File throws here instead of returning null.
        return parseConfigFromFile(settingsXmlFile.getAbsolutePath());
    }

    /**
     * Parse setting from the specified file
     */
    public static Map<String, Map<String, String>> parseConfigFromFile(String settingsFilePath) {
        Log.d(TAG, "--Start to parse uhf settings,file: " + settingsFilePath);
        Map<String, Map<String, String>> rSettings = null;
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream inputStream = null;
        try {
            File file = new File(settingsFilePath);
            // A missing file returns null. The finally block still runs and logs completion.
            if (!file.exists()) {
                return null;
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            inputStream = new FileInputStream(file);
            Document doc = builder.parse(inputStream);
            Element rootElement = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so item elements at any depth are
            // read. The root's own tag name is never checked.
            NodeList childNodes = rootElement.getElementsByTagName("item");

            rSettings = new HashMap<String, Map<String, String>>();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Element item = (Element) childNodes.item(i);
                // A later item with the same trimmed name replaces an earlier one wholesale at the
                // put below.
                String paramKey = item.getAttribute("name").trim();

                NodeList nodeParams = item.getElementsByTagName("param");
                if (nodeParams.getLength() <= 0) {
                    continue;
                }
                Log.d(TAG, "------------------------------------");
                Log.d(TAG, "paramKey:" + paramKey);

                Map<String, String> itemParams = new HashMap<String, String>();
                for (int j = 0; j < nodeParams.getLength(); j++) {
                    Node param = nodeParams.item(j);
                    String paramName = ((Element) param).getAttribute("name");
                    String paramValue;
                    // Only the first child node's value is taken. An empty element gives "", a
                    // first child that is an element gives null, and both are skipped below.
                    if (param.getFirstChild() == null) {
                        paramValue = "";
                    } else {
                        paramValue = param.getFirstChild().getNodeValue();
                    }

                    if (!TextUtils.isEmpty(paramValue)) {
                        itemParams.put(paramName, paramValue);
                    }
                    Log.d(TAG, "paramName: " + paramName + ", paramValue: " + paramValue);
                }
                // Groups without any non-empty param are dropped, so the result never holds an
                // empty inner map.
                if (itemParams.size() > 0) {
                    rSettings.put(paramKey, itemParams);
                }
            }

        } catch (Exception e) {
            // Any parse or I/O error discards partial results, so callers get null rather than a
            // partly filled map.
            Log.w(TAG, "Parse uhf settings failed", e);
            rSettings = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "--Parse uhf settings complete.");
        }

        return rSettings;
    }

    /**
     * 提交修改
     */
    public boolean commit() {
        // Both files are attempted even if the first write fails. The result is true when at least
        // one write succeeded. Example: a null module cache fails while the common write succeeds,
        // so commit returns true.
        boolean suc = saveCacheToFile(mSaveSettingsFilePath, mSavedSettingsCache);
        Log.d(TAG, "--Save module-settings complete, suc:=" + suc);

        boolean sucCommon = saveCacheToFile(mSaveCommonSettingsFilePath, mSavedCommonSettingsCache);
        Log.d(TAG, "--Save common-settings complete, suc:=" + sucCommon);
        
        return suc || sucCommon;
    }

    /**
     * 根据传入的cache对象保存xml文件的内容
     */
    private boolean saveCacheToFile(String settingsFilePath, Map<String, Map<String, String>> cacheSettings) {
        FileOutputStream fostream = null;
        try {
            File file = new File(settingsFilePath);
            // A null cache writes nothing and returns false, so the file on disk keeps its old
            // content. An empty cache writes a file with no items. canWrite may also create an
            // empty file here before the cache is checked.
            if (!canWrite(settingsFilePath) || cacheSettings == null) {
                return false;
            }
            
            // FileOutputStream truncates the existing file, so the whole cache replaces the old
            // content.
            fostream = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fostream, "utf-8");
            serializer.startDocument("utf-8", true);
            // The root tag name is written as it stands. The parser ignores the root name, so
            // saved files still load.
            serializer.startTag(null, "Settins");

            // Order follows HashMap iteration, so the order of groups and params in the file can
            // differ between saves.
            Set<String> paramKeys = cacheSettings.keySet();
            for (String paramKey : paramKeys) {
                serializer.startTag(null, "item");
                serializer.attribute(null, "name", paramKey);
                Map<String, String> itemParams = cacheSettings.get(paramKey);
                Set<String> paramNames = itemParams.keySet();
                for (String paramName : paramNames) {
                    String paramValue = itemParams.get(paramName);
                    // Null values become empty text, which the parser skips on reload.
                    if (TextUtils.isEmpty(paramValue)) {
                        paramValue = "";
                    }
                    serializer.startTag(null, "param");
                    serializer.attribute(null, "name", paramName);
                    serializer.text(paramValue);
                    serializer.endTag(null, "param");
                }
                serializer.endTag(null, "item");
            }
            serializer.endDocument();
            fostream.flush();

            Log.d(TAG, "--Save settings to file complete, file:=[" + settingsFilePath + "]");
            return true;
        } catch (Exception e) {
            Log.d(TAG, "--Save settings to file failed.", e);
            return false;
        } finally {
            if (fostream != null) {
                try {
                    fostream.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * An existing path reports its write permission. For a missing path, the parent must pass the
     * same check recursively, and then an empty file is created. Any exception, such as a path
     * with no parent, returns false.
     */
    private boolean canWrite(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        
        File file = new File(filePath);
        try {
            if (file.exists()) {
                return file.canWrite();
            } else {
                if (file.isDirectory()) {
                    return file.mkdirs();
                } else {
                    if (canWrite(file.getParentFile().getAbsolutePath())) {
                        return file.createNewFile();
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Creates the destination's parent directories, then copies through a 1 KB buffer. A missing
     * source returns without touching the destination. Other failures are swallowed, so the caller
     * has no result to check.
     */
    private void copyFile(String fromFilePath, String toFilePath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File fromFile = new File(fromFilePath);
        if (!fromFile.exists()) {
            return;
        }
        File toFile = new File(toFilePath);
        File folder = toFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        
        try {
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(toFilePath);
            int len = 0;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
                fos.flush();

            }
            Log.d(TAG, "--copyFile,from:=" + fromFilePath + ", to:=" + toFilePath);
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
