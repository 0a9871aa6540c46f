/*
 * Adapts a networked UHF tag reader module to UHFBaseAdapter. connect parses "host[:port]", takes
 * a channel from Communication2, and queries the product name; only a non-empty name marks the
 * adapter connected, after which it is handed to mSettingsService.effectParams. Every operation
 * builds a URF520CMDs or TagOperation command on the shared mCommunication and parses the reply
 * with a Bean class, treating result code 6 as success. mTagFilterSingle is assigned only in
 * selectTag (a TAG_FILTER setParam), so read, write, lock and kill rely on that having run first.
 * Inventory runs a background TagsPool over the channel's ring buffer until stopTagInventory stops
 * it.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NlUrf520Adapter extends UHFBaseAdapter {

    private static final String TAG = "NlUrf520Adapter";


    private Context mCtx;

    /**
     * Port used when the address string has no ":" part.
     */
    final String DEFAULT_PORT = "80";
    final String IP_PORT_SPLITTER = ":";

    /**
     * Host and port taken from the connect address; cleared by disconnect and joined again by
     * getConnectionInfo.
     */
    String mIP;
    String mPort;
    /**
     * Set true only after the product-name query returns a non-empty name; getConnectionInfo
     * returns null while false.
     */
    private boolean isConnected = false;
    /**
     * Channel that every command is sent through; set to null when connect rejects the device.
     */
    ICommunication mCommunication;
    private final UHFSettingService mSettingsService;
    /**
     * Tracks inventory state for isInInventory; set only by startTagInventory and
     * stopTagInventory.
     */
    private boolean isInv = false;
    /**
     * Region enum used by the FREQUENCY_HOPTABLE setter; it is re-derived from the stored
     * FREQUENCY_REGION setting on each such call.
     */
    private URF520CMDs.FreqRegion mCurrRegionEnum = URF520CMDs.FreqRegion.NorthAmerica;
    /**
     * 标签操作
     **/
    private TagOperation.TagOperationFilter mTagFilterSingle;
    /**
     * Inventory and kill variants of the selection filter, both rebuilt from mTagFilterSingle in
     * selectTag.
     */
    private TagOperation.TagOperationFilterInv mTagFilterInv;
    private TagOperation.TagOperationFilterKill mTagFilterKill;
    /**
     * Four-byte password used whenever the caller passes an empty password string.
     */
    private final byte[] DEFAULT_PWD_0 = new byte[]{0x0, 0x0, 0x0, 0x0};
    private final byte SUCC = 6;
    /**
     * Region in the adapter's own numbering (values such as 1, 6, 8, 10, 255 from getCurrRegion).
     * It is cached by the FREQUENCY_REGION getter and setter, and getRegionFreqs reads it to pick
     * a built-in table. It starts at 0, which getRegionFreqs sends to its default table.
     */
    private int mCurrRegion;

    /**
     * mResultSender is an inherited field; TagsPool later forwards inventory results through it.
     */
    public NlUrf520Adapter(Context context, UHFSettingService settingService, ResultSender resultSender) {
        this.mCtx = context;
        this.mSettingsService = settingService;
        this.mResultSender = resultSender;
    }

    @Override
    public void ready() {

    }

    @Override
    public READER_STATE connect(String pAddr) {
        Log.i(TAG, "connect: ");
        // For example "host:4001" gives mIP "host" and mPort "4001", and "host" alone gives port
        // "80". A non-numeric port makes Integer.parseInt throw NumberFormatException.
        String[] arr = pAddr.split(IP_PORT_SPLITTER);
        // Single-element array used as a mutable holder for the state to return; it starts as
        // IO_ERR.
        final READER_STATE[] result = {READER_STATE.IO_ERR};
        if (arr != null) {
            if (arr.length > 1) {
                mIP = arr[0];
                mPort = arr[1];
            } else if (arr.length > 0) {
                mIP = arr[0];
                mPort = DEFAULT_PORT;
            }

            // Obtains the channel for this host and port; every later command in the adapter goes
            // through it.
            mCommunication = Communication2.getIns(mIP, Integer.parseInt(mPort));
            // The product-name query doubles as the reachability check: an empty name means the
            // device is treated as absent.
            String uhfDeviceModel = getUHFDeviceModel();
            Log.d(TAG, String.format("connect: " + "uhfDeviceModel:%s", uhfDeviceModel));
            if (TextUtils.isEmpty(uhfDeviceModel)) {
                Log.i(TAG, "connect: not urf520");
                result[0] = READER_STATE.IO_ERR;
                isConnected = false;
                // The channel is stopped and dropped so no later call talks to a device that
                // failed the probe.
                mCommunication.stop();
                mCommunication = null;
            } else {
                Log.i(TAG, "connect: is urf520");
                result[0] = READER_STATE.OK_ERR;
                isConnected = true;
                // Runs only on a successful probe, passing this adapter to the settings service.
                mSettingsService.effectParams(this);
            }


        }
        return result[0];
    }

    @Override
    public READER_STATE disconnect() {
        // Stops the channel but keeps the reference; the call always reports OK_ERR.
        isConnected = false;
        if (mCommunication != null) {
            mCommunication.stop();
        }
        mIP = null;
        mPort = null;
        return READER_STATE.OK_ERR;
    }

    @Override
    public void destroy() {

    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        Log.i(TAG, "isConnected: " + isConnected);
        return isConnected;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public boolean restoreDefaultSettings() {
        return false;
    }

    @Override
    public READER_STATE doUpdateFirmware(String s) {
        return null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener onUHFDeviceStateChangeListener) {

    }

    @Override
    public byte[] GetTagData(int startMemArea, int startWordAddr, int length, String sPwd) {
        // An empty password selects DEFAULT_PWD_0; otherwise the hex string is decoded to bytes
        // and stored on the shared single filter.
        mTagFilterSingle.pwd = TextUtils.isEmpty(sPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(sPwd);
        TagOperation.TagRead tagRead = new TagOperation.TagRead(mTagFilterSingle, new TagOperation.ReadOperationDetail(Mapper.Silion2URF520.mapMemDetail(startMemArea), startWordAddr, length), mCommunication);
        byte[] buff = tagRead.setResponse();
        byte[] value = new Bean.TagValueRead().getBean(buff).getValue();
        // The reply carries the data as ASCII hex text, four characters per 16-bit word, so the
        // last length*4 bytes are kept. For length 2, a tail of "1234ABCD" decodes to the bytes 12
        // 34 AB CD. getTailSubArray throws if the reply holds fewer bytes.
        byte[] subArray = getTailSubArray(value, length * 4);
        String s = new String(subArray);
        byte[] rst = HexUtil.hex2byte(s);

        Log.i(TAG, String.format("GetTagData: " + "subArray:%s,asc:%s,rst:%s", HexUtil.bytesToHexString(subArray), s, HexUtil.bytesToHexString(rst)));
        return rst;
    }

    @Override
    public byte[] GetTagDataByAnt(int i, int startMemArea, int startWordAddr, int length, String sPwd) {
        // The antenna index is ignored; the read goes through the same path as GetTagData.
        return GetTagData(startMemArea, startWordAddr, length, sPwd);
    }

    /**
     * Returns the last subArrayLength bytes. For a 10-byte array and length 8 it copies indices 2
     * to 9. The length must be at least 1 and no more than the array length, or
     * IllegalArgumentException is thrown.
     */
    public byte[] getTailSubArray(byte[] originalArray, int subArrayLength) {
        if (subArrayLength <= 0) {
            throw new IllegalArgumentException("子数组长度必须大于0");
        }
        if (subArrayLength > originalArray.length) {
            throw new IllegalArgumentException("子数组长度不能大于原始数组长度");
        }
        int startIndex = originalArray.length - subArrayLength;
        return Arrays.copyOfRange(originalArray, startIndex, originalArray.length);
    }

    /**
     * True when mem equals the ordinal of some MemoryAreaFilter constant, that is mem lies in 0 up
     * to the constant count minus one.
     */
    private boolean verifyBank(int mem) {
        URF520CMDs.MemoryAreaFilter[] values = URF520CMDs.MemoryAreaFilter.values();
        for (URF520CMDs.MemoryAreaFilter value : values) {
            if (value.ordinal() == mem) return true;
        }
        return false;
    }

    @Override
    public READER_STATE writeTagData(int startMemArea, int startWordAddr, byte[] data, String sPwd){
        // Same password handling as GetTagData. The memory area is mapped through
        // Mapper.Silion2URF520 before the write is built.
        mTagFilterSingle.pwd = TextUtils.isEmpty(sPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(sPwd);

        Log.i(TAG, "writeTagData1: ");

        TagOperation.TagWrite tagWrite = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(Mapper.Silion2URF520.mapMemDetail(startMemArea), startWordAddr, data), mCommunication);
        byte[] buf = tagWrite.setResponse();
        // The reply is classified only as success or failure; no detail about a failure is
        // returned.
        if (new Bean.TagValueWrite().isSuccess(buf))
            return READER_STATE.OK_ERR;
        else
            return READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int i, int startMemArea, int startWordAddr, byte[] data, String sPwd) {
        return writeTagData(startMemArea, startWordAddr, data, sPwd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] data, String sPwd) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(sPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(sPwd);
        Log.i(TAG, "writeTagData2: ");

        // Writes the EPC bank from word 2, where the identifier begins after the CRC and PC words
        // in the Gen2 EPC bank layout.
        TagOperation.TagWrite tagWrite = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(URF520CMDs.MemoryArea.EPC, 2, data), mCommunication);
        byte[] buf = tagWrite.setResponse();
        if (new Bean.TagValueWrite().isSuccess(buf))
            return READER_STATE.OK_ERR;
        else
            return READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int i, byte[] data, String sPwd) {
        return writeTagEpcEx(data, sPwd);
    }

    @Override
    public READER_STATE LockTag(int memArea, int lockCode, String sPwd) {

        mTagFilterSingle.pwd = TextUtils.isEmpty(sPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(sPwd);
        Log.i(TAG, "writeTagData3: ");

        // Both the area and the lock code are translated through Mapper.Silion2URF520 into the
        // module's lock area and lock type.
        TagOperation.TagLock tagWrite = new TagOperation.TagLock(mTagFilterSingle, new TagOperation.LockOperationDetail(Mapper.Silion2URF520.mapLockArea(memArea), Mapper.Silion2URF520.mapLockType(lockCode)), mCommunication);

        byte[] buf = tagWrite.setResponse();
        if (new Bean.TagValueLock().isSuccess(buf))
            return READER_STATE.OK_ERR;
        else
            return READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE LockTagByAnt(int i, int memArea, int lockType, String sPwd) {
        return LockTag(memArea, lockType, sPwd);
    }

    @Override
    public READER_STATE destroyTag(String sPwd) {

        // The password goes on the kill filter rather than the single filter; selectTag builds the
        // kill filter from the single filter.
        mTagFilterKill.pwd = TextUtils.isEmpty(sPwd) ? DEFAULT_PWD_0 : HexUtil.hex2byte(sPwd);

        TagOperation.TagKill tagKill = new TagOperation.TagKill(mTagFilterKill, new TagOperation.KillOperationDetail(), mCommunication);

        byte[] buf = tagKill.setResponse();
        if (new Bean.TagValueKill().isSuccess(buf))
            return READER_STATE.OK_ERR;
        else
            return READER_STATE.IO_ERR;
    }

    @Override
    public READER_STATE destroyTagByAnt(int i, String sPwd) {
        return destroyTag(sPwd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        Log.i(TAG, "getAllParams: ");
        try {
            // Returns the stored settings rather than querying the module; any exception is logged
            // and null is returned.
            return mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
        }
        return null;
    }

    /**
     * Returns the raw result code byte so that callers can compare it with 6.
     */
    private byte enableTagFilter(boolean enable) {
        byte[] buf = new URF520CMDs.TagFilterEnable(enable, mCommunication).setResponse();
        Log.i(TAG, String.format("setParam: " + "TagFilterEnable:%s", HexUtil.bytesToHexString(buf)));
        return new Bean.TagFilterEnable().getResultCode(buf);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public READER_STATE setParam(String pKey, String pName, String pValue) {
        Log.i(TAG, String.format("setParam: " + "pKey:%s,pN:%s,sV:%s", pKey, pName, pValue));
        Log.i(TAG, String.format("Param set: pKey:%s,pName:%s,value:%s", pKey, pName, pValue));

        //TAG_FILTER,PARAM_CLEAR
        if (pKey.equals("TAG_FILTER")) {
            // PARAM_CLEAR turns module filtering off; any other name under TAG_FILTER treats
            // pValue as a JSON selection for selectTag.
            if ("PARAM_CLEAR".equals(pName)) {
                if (6 == enableTagFilter(false)) {
                    return READER_STATE.OK_ERR;
                } else {
                    return READER_STATE.IO_ERR;
                }
            } else {
                return selectTag(pValue);
            }
        }
        //RF_ANTPOWER

        if (pKey.equals("RF_ANTPOWER")) {
            return setAntPower(pValue);
        }
        //POTL_GEN2_SESSION int

        if (pKey.equals("POTL_GEN2_SESSION")) {
            // pValue is a comma-separated list of which only the first entry is used; for example
            // "1,0" selects session 1 via Mapper.URF520.mapSession.
            int[] values = UHFConstants.convertToIntArray(pValue, ",");
            Log.i(TAG, String.format("setParam: " + "vA:%s", values == null ? "null" : values.length));
            if (values != null && values.length > 0) {
                int session = values[0];
                byte[] buf = new URF520CMDs.SetGetSession(Mapper.URF520.mapSession(session), mCommunication).setResponse();
                byte resultCode = new Bean.Session().getResultCode(buf);
                if (resultCode == 6) {
                    return READER_STATE.OK_ERR;
                } else {
                    return READER_STATE.IO_ERR;
                }
            } else {
                return READER_STATE.IO_ERR;
            }
        }
        //POTL_GEN2_Q

        if (pKey.equals("POTL_GEN2_Q")) {
            int[] values = UHFConstants.convertToIntArray(pValue, ",");
            if (values != null && values.length > 0) {
                return setQValue(values[0]);
            } else {
                return READER_STATE.IO_ERR;
            }
        }
        //INV_FIELD_RSSI -> 1

        if ("INV_FIELD_RSSI".equals(pKey)) {
            // "1" enables RSSI reporting with tags and any other integer disables it; a
            // non-numeric value throws NumberFormatException.
            int result = Integer.parseInt(pValue);
            boolean enable = result == 1;
            byte[] buf = new URF520CMDs.SetRssiWithTag(enable, mCommunication).setResponse();
            byte resultCode = new Bean.RSSI().getResultCode(buf);
            if (resultCode == 6) {
                return READER_STATE.OK_ERR;
            } else {
                return READER_STATE.IO_ERR;
            }
        }
        //INV_FIELD_FREQUENCE
        if ("INV_FIELD_FREQUENCE".equals(pKey)) {
            // Same rule as INV_FIELD_RSSI: "1" enables frequency reporting with tags.
            int result = Integer.parseInt(pValue);
            boolean enable = result == 1;
            byte[] buf = new URF520CMDs.SetFreqWithTag(enable, mCommunication).setResponse();
            byte resultCode = new Bean.Freqs().getResultCode(buf);
            if (resultCode == 6) {
                return READER_STATE.OK_ERR;
            } else {
                return READER_STATE.IO_ERR;
            }
        }
        //POTL_GEN2_TAGENCODING
        if (pKey.equals("POTL_GEN2_TAGENCODING")) {
            // Only the first comma-separated value is used, and it is passed to setEncoding
            // without mapping.
            int[] values = UHFConstants.convertToIntArray(pValue, ",");
            if (values != null && values.length > 0) {
                return setEncoding(values[0]);
            } else {
                return READER_STATE.IO_ERR;
            }
        }

        //POTL_GEN2_TARGET
        if (pKey.equals("POTL_GEN2_TARGET")) {
            int[] values = UHFConstants.convertToIntArray(pValue, ",");
            if (values != null && values.length > 0) {
                return setTarget(values[0]);
            } else {
                return READER_STATE.IO_ERR;
            }
        }
        //INV_POLICY
        if (pKey.equals("INV_POLICY")) {
            // Non-digit input returns CMD_FAILED_ERR before parsing, so a negative value such as
            // "-1" is rejected here.
            if (!TextUtils.isDigitsOnly(pValue)) return READER_STATE.CMD_FAILED_ERR;
            int invmode = Integer.parseInt(pValue);
            return setInvMode(invmode);
        }
        //FREQUENCY_REGION
        if (pKey.equals("FREQUENCY_REGION")) {
            // The numeric code is mapped to the module enum and sent. Only on success is it mapped
            // back to an int and cached in mCurrRegion for the hop-table getter.
            URF520CMDs.FreqRegion freqRegion = Mapper.URF520.mapFreqRegion(Integer.parseInt(pValue));

            byte[] buf = new URF520CMDs.SetGetRegion(freqRegion, mCommunication).setResponse();
            byte resultCode = new Bean.Region().getResultCode(buf);
            if (resultCode == 6) {
                mCurrRegion = Mapper.URF520.mapFreqRegion(freqRegion);
                return READER_STATE.OK_ERR;
            } else {
                return READER_STATE.IO_ERR;
            }
        }

        //FREQUENCY_HOPTABLE
        if (pKey.equals("FREQUENCY_HOPTABLE")) {
            int[] freqS = UHFConstants.convertToIntArray(pValue, ",");

            // The region comes from the stored FREQUENCY_REGION setting, not from mCurrRegion or
            // the module.
            int RegionCode = (int) (mSettingsService.getAllSettings().get("FREQUENCY_REGION"));
            mCurrRegionEnum = Mapper.URF520.mapFreqRegion(RegionCode);
            Log.i(TAG, String.format("setParam: " + " mCurrRegionEnum ") + mCurrRegionEnum + String.format(" freqS:%s", freqS == null ? "null" : freqS.length));

            // The comma-separated input is rebuilt with "|" as separator, the same separator
            // getRegionFromModule splits module replies on.
            String freqStr = UHFConstants.converToString(freqS, "|");
            byte[] buf = new URF520CMDs.SetGetRegionFreqs(mCurrRegionEnum, freqStr, mCommunication).setResponse();
            byte resultCode = new Bean.Freqs().getResultCode(buf);
            if (resultCode == 6) {
                return READER_STATE.OK_ERR;
            } else {
                return READER_STATE.IO_ERR;
            }

        }

        //TAG_EMBEDEDDATA

        if ("TAG_EMBEDEDDATA".equals(pKey)) {

            byte[] buf = null;
            // Only whether pValue is null matters: null disables TID reporting with tags and any
            // non-null value enables it.
            if (pValue == null) {
                buf = new URF520CMDs.TakeTidWithTag(false, mCommunication).setResponse();
            } else {
                buf = new URF520CMDs.TakeTidWithTag(true, mCommunication).setResponse();
            }

            byte resultCode = new Bean.TID().getResultCode(buf);
            if (resultCode == 6) {
                return READER_STATE.OK_ERR;
            } else {
                return READER_STATE.IO_ERR;
            }
        }

        //INV_CLEAR_CACHE

        if (pKey.equals("INV_CLEAR_CACHE")) {
            // No command is sent; success is reported unconditionally.
            return READER_STATE.OK_ERR;
        }

        if ("URM_ProtocolCfg_Gen2".equals(pKey)) {

        }
        //激活空中标签快速搜索
        if ("FAST_ID".equals(pKey)) {
            // "1" enables the feature and any other integer disables it.
            return set_FAST_ID_param(pValue);
        }
        return READER_STATE.IO_ERR;
    }

    private READER_STATE set_FAST_ID_param(String pValue) {
        // A non-numeric value throws NumberFormatException instead of returning a state.
        int rst = Integer.parseInt(pValue);

        boolean enable = rst == 1;
        byte[] buf = new URF520CMDs.FastIDEnable(enable, mCommunication).setResponse();
        byte resultCode = new Bean.FastID().getResultCode(buf);
        if (resultCode == 6) {
            return READER_STATE.OK_ERR;
        } else {
            return READER_STATE.IO_ERR;
        }
    }

    @Override
    public READER_STATE startTagInventory( ) {
        // Order matters: the start command is sent first, then a TagsPool is built over the
        // channel's ring buffer and looped on a new thread. The call returns OK_ERR whatever the
        // start reply was.
        URF520CMDs.StartInvAsync startInvAsync = new URF520CMDs.StartInvAsync(mCommunication);
        startInvAsync.setResponse();
        final TagsPool tagsPool = new TagsPool(startInvAsync.getCommunication().getRingBuffer(), mResultSender);
        // Stored in the volatile field so that stopTagInventory, possibly on another thread, sees
        // the current pool.
        mTagsPool = tagsPool;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tagsPool.startLoop();
                } catch (InterruptedException e) {
                    // An interrupt ends the loop thread with a RuntimeException instead of
                    // returning quietly.
                    throw new RuntimeException(e);
                }
            }
        }).start();
        isInv = true;
        return READER_STATE.OK_ERR;
    }

    @Override
    public READER_STATE stopTagInventory( ) {
        // The pool is stopped before the stop command, so the loop no longer consumes the buffer
        // once the module halts.
        if (mTagsPool != null) {
            mTagsPool.stop();
        }
        URF520CMDs.StopInvAsync stopInvAsync = new URF520CMDs.StopInvAsync(mCommunication);

        stopInvAsync.setResponse();
        isInv = false;
        return READER_STATE.OK_ERR;
    }

    @Override
    public String getUHFDeviceModel() {
        // Sends the query through getNoData and returns the parsed name; connect treats an empty
        // result as the device not being there.
        byte[] req = new URF520CMDs.QueryPdn(mCommunication).getNoData();
        Bean.ProductName productName = new Bean.ProductName().getBean(req);
        Log.i(TAG, String.format("getUHFDeviceModel: " + "productName:%s", productName.name));
        return productName.name;
    }


    /**
     * Pool of the current inventory; replaced on every startTagInventory.
     */
    volatile TagsPool mTagsPool;

    @Override
    public String getParam(String pKey, String name, String defValue) {

        Log.i(TAG, String.format("getParam: " + "paramKey:%s,paramName:%s,sDefValue:%s", pKey, name, defValue));
        // Maximum power is a fixed two-entry list {3300, 3300} and is never queried from the
        // module.
        if ("RF_MAXPOWER".equals(pKey)) {
            String s = UHFConstants.converToString(new int[]{3300,3300});
            Log.i(TAG, "getParam: RF_MAXPOWER:" +s);
            if(s!=null) return s;
        } else if (pKey.equals("RF_ANTPOWER")) {
            return getAntPower();
        } else if (pKey.equals("POTL_GEN2_SESSION")) {
            return getSession();
        } else if (pKey.equals("POTL_GEN2_Q")) {
            return getQValue();
        } else if (pKey.equals("POTL_GEN2_TAGENCODING")) {
            String encoding = getEncoding();
            Log.i(TAG, "getParam: tagencoding : " + encoding);
            return encoding;
        } else if (pKey.equals("POTL_GEN2_TARGET")) {
            return getTarget();
        } else if ("FREQUENCY_HOPTABLE".equals(pKey)) {
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + mCurrRegion);
            // Returns a built-in table selected by the cached mCurrRegion, not the module's table.
            // Before FREQUENCY_REGION is read or set, mCurrRegion is 0 and the default china1
            // table is returned.
            String regionFreqs = getRegionFreqs(mCurrRegion);
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + regionFreqs);
            return regionFreqs;
        } else if (pKey.equals("FREQUENCY_REGION")) {
            String region = getCurrRegion();
            // Reading the region also refreshes the cache that the FREQUENCY_HOPTABLE getter
            // depends on.
            mCurrRegion = Integer.parseInt(region);
            Log.i(TAG, "getParam: mCurrRegion " + mCurrRegion);
            return region;
        } else if ("COMMON_CMD".equals(pKey)) {
            // The name argument is a hex string of command bytes; the module's raw reply is
            // returned as hex.
            return HexUtil.bytesToHexString(getCommonCmd(name));
        }
        return defValue;
    }

    private byte[] getCommonCmd(String accessPwd) {
        Log.i(TAG, "getCommonCmd: " + String.format("0x%s", accessPwd));
        // The hex string is decoded to bytes and passed straight to sendCMD.
        return new URF520CMDs.CommonCmd(mCommunication).sendCMD(HexUtil.hex2byte(accessPwd), false, false);
    }

    private String getCurrRegion() {
        byte[] buf = new URF520CMDs.SetGetRegion(mCommunication).getResponse();
        int region = new Bean.Region().getBean(buf).getRegion();
        Log.i(TAG, "getCurrRegion: from module " + region);

        // Module codes 0 to 4 map to "1", "6", "8", "10" and "255", and any other code yields "8".
        // For example, module code 3 gives "10", and getRegionFreqs(10) then returns the china2
        // table.
        String result = "8";
        if (region == 0) {
            result = "1";

        } else if (region == 1) {
            result = "6";
        } else if (region == 2) {
            result = "8";
        } else if (region == 3) {
            result = "10";
        } else if (region == 4) {
            result = "255";
        }
        return result;
    }

    private String getEncoding() {

        // The module's RF mode value is returned as decimal text, unmapped, mirroring setEncoding.
        byte[] buf = new URF520CMDs.SetGetRFMode(mCommunication).getResponse();
        int v = new Bean.RFMode().getBean(buf).getV();
        return v + "";
    }

    private String getTarget() {

        // The target value is returned as decimal text without reverse mapping, although setTarget
        // maps its input through Mapper.URF520.
        byte[] resp = new URF520CMDs.SetGetTarget(null, mCommunication).getResponse();
        int t = new Bean.Target().getBean(resp).getT();
        return t + "";
    }
    private String getQValue() {
        // Mode 0 is reported as "-1", the same value setQValue takes to select dynamic Q. Only in
        // the other case is the Q value queried with a second command.
        byte[] respMode = new URF520CMDs.SetGetQMode(null, mCommunication).getResponse();
        Bean.QMode bean = new Bean.QMode().getBean(respMode);

        if (bean.getMode() == 0) {
            return "-1";
        } else {
            byte[] respV = new URF520CMDs.SetGetQValue(null, mCommunication).getResponse();
            int q = new Bean.QValue().getBean(respV).getQ();
            Log.i(TAG, "getQValue: " + q);
            return q + "";
        }

    }
    private String getSession() {
        // The session number is returned as decimal text without the mapping that the setter
        // applies.
        byte[] resp = new URF520CMDs.SetGetSession(null, mCommunication).getResponse();
        Log.i(TAG, "getSession resp: " + HexUtil.bytes2BinaryStr(resp));
        int session = new Bean.Session().getBean(resp).getSession();
        return session + "";
    }
    private String getAntPower() {
        try {
            // Returns a one-element JSON array with antid "1", for example
            // [{"antid":"1","readPower":3000,"writePower":3000}]. When no entry is found, both
            // powers are the string "null"; a JSONException gives null.
            byte[] buf = new URF520CMDs.SetGetAntPower(null, mCommunication).getResponse();
            List<Bean.AntPower> antpower1 = new Bean.AntPower().getBean(buf);

            Bean.AntPower antPower = getAntPower1(antpower1);

            Log.i(TAG, String.format("getAntPower: " + "r:%s,w:%s", antPower == null ? "null" : antPower.powerR, antPower == null ? "null" : antPower.powerW));

            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("antid", "1");
            jo.put("readPower", antPower == null ? "null" : antPower.powerR);
            jo.put("writePower", antPower == null ? "null" : antPower.powerW);
            ja.put(jo);
            String jsonString = ja.toString();
            Log.i(TAG, "getAntPower: json:" + jsonString);
            return jsonString;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Prefers the entry with antNumber 1, otherwise the first entry, and returns null for an empty
     * list.
     */
    private Bean.AntPower getAntPower1(List<Bean.AntPower> antpower1) {

        Log.i(TAG, "getAntPower1: " + ((antpower1 == null) ? "null" : "size 0"));
        Iterator<Bean.AntPower> iterator = antpower1.iterator();

        while (iterator.hasNext()) {
            Bean.AntPower next = iterator.next();
            Log.i(TAG, String.format("getAntPower1: " + "antnum:%d,r:%d,w:%d", next.antNumber, next.powerR, next.powerW));
            if (next.antNumber == 1) {
                return next;
            }
        }
        if (antpower1 != null && antpower1.size() > 0) {
            return antpower1.get(0);
        } else {
            return null;
        }

    }

    /**
     * Region 1 gives northAmerica, 8 gives europe3, 10 gives china2 and 255 gives all. Every other
     * value, including 6 and the initial 0, falls to china1.
     */
    private String getRegionFreqs(int region) {
        int[] freqs = null;
        switch (region) {
            case 1:
                freqs = northAmerica;
                break;
            case 8:
                freqs = europe3;
                break;
            case 10:
                freqs = china2;
                break;
            case 255:
                freqs = all;
                break;
            default:
                freqs = china1;
                break;
        }

        return UHFConstants.converToString(freqs);
    }

    /**
     * Fixed frequency tables used by getRegionFreqs; each is converted in the order listed.
     */
    int[] northAmerica = new int[]{915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750
            , 917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750, 905750
            , 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750, 909750, 919750, 916750,
            913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250};

    int[] europe3 = new int[]{865700, 866300, 866900, 867500};
    //920.625~924.375 中国频段1

    int[] china1 = new int[]{920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375, 922625,
            922875, 923125, 923375, 923625, 923875, 924125, 924375};

    int[] china2 = new int[]{841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875, 841875, 842875, 844125,
            843375, 844375, 842375};

    int[] all = new int[]{840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000};

    /**
     * Queries the module's hop table for a region and splits the "|"-separated reply, so
     * "920625|920875" becomes {920625, 920875}. A null bean gives an empty array, and a
     * non-numeric entry throws NumberFormatException.
     */
    private int[] getRegionFromModule(URF520CMDs.FreqRegion region) {
        byte[] respB = new URF520CMDs.SetGetRegionFreqs(region, mCommunication).getResponse();

        Bean.Freqs bean1 = new Bean.Freqs();
        bean1.setFreqRegion(region);
        Bean.Freqs bean = bean1.getBean(respB);

        if (bean == null) {
            return new int[0];
        }

        String[] freqsResultStr = bean.getFreqs().split("\\|");

        int[] freqsResultInt = new int[freqsResultStr.length];

        for (int i = 0; i < freqsResultInt.length; i++) {
            freqsResultInt[i] = Integer.parseInt(freqsResultStr[i]);
        }

        return freqsResultInt;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null while disconnected; otherwise it queries the model name again on every call
        // and pairs it with "host:port".
        if (!isConnected) {
            return null;
        }
        ConnectionInfo connectionInfo = ConnectionInfo.create(mIP + ":" + mPort, 3, getUHFDeviceModel());

        return connectionInfo;
    }

    private READER_STATE setEncoding(int value) {
        // The value is sent unmapped, and result code 6 means success.
        byte[] respB = new URF520CMDs.SetGetRFMode(value, mCommunication).setResponse();
        byte resultCode = new Bean.RFMode().getResultCode(respB);
        if (resultCode == 6) {
            return READER_STATE.OK_ERR;
        } else {
            return READER_STATE.IO_ERR;
        }
    }

    /**
     * Expects JSON with bank, startaddr, fdata and isInvert. Only isInvert is required: if it is
     * missing, getInt throws JSONException and IO_ERR is returned, while the other fields default
     * to 0 or "".
     */
    private READER_STATE selectTag(String selectParam) {
        Log.i(TAG, String.format("selectTag: " + "jo value: %s", selectParam));
        try {
            if (selectParam == null) {
                return READER_STATE.IO_ERR;
            }
            JSONObject jo = new JSONObject(selectParam);
            int bank = jo.optInt("bank");
            int startaddr = jo.optInt("startaddr");
            String fdata = jo.optString("fdata");
            int isInvert = jo.getInt("isInvert");

            //新标签开启标签过滤
            byte[] buf = new URF520CMDs.TagFilterEnable(true, mCommunication).setResponse();


            // The filter length is in bits, taken from the hex string: for example "E2003412" has
            // 8 characters, which is 4 bytes, giving 32 bits. An empty fdata gives length 0.
            mTagFilterSingle = new TagOperation.TagOperationFilter(Mapper.Silion2URF520.mapAreaFilter(bank), startaddr, TextUtils.isEmpty(fdata) ? 0 : (fdata.length() / 2) * 8, HexUtil.hex2byte(fdata), DEFAULT_PWD_0);
            // The kill and inventory filters are derived from the new single filter. All three are
            // replaced even if the module then rejects the parameters.
            mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);
            mTagFilterInv = new TagOperation.TagOperationFilterInv(mTagFilterSingle, isInvert != 0);


            byte[] respC = new URF520CMDs.TagFilterParamInv(mTagFilterInv, mCommunication).setResponse();
            int resultCode = new Bean.TagFilterParam().getResultCode(respC);
            if (6 == resultCode) {
                return READER_STATE.OK_ERR;
            } else {
                //关闭标签过滤
                enableTagFilter(false);
                return READER_STATE.IO_ERR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return READER_STATE.IO_ERR;
    }

    private READER_STATE setInvMode(int mode) {
        // The reply is ignored, so this always reports OK_ERR.
        new URF520CMDs.SetInvMode(Mapper.Silion2URF520.mapInvMode(mode), mCommunication).setResponse();

        return READER_STATE.OK_ERR;
    }

    private READER_STATE setAntPower(String pValue) {
        try {
            // Expects an array such as [{"antid":1,"readPower":3000,"writePower":3000}]; missing
            // fields default to 0, and an empty array returns IO_ERR.
            JSONArray jarr = new JSONArray(pValue);
            if (jarr.length() < 1) {

                return READER_STATE.IO_ERR;
            }
            List<Bean.AntPower> antPowerList = new ArrayList<>(4);
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject o = (JSONObject) jarr.get(i);
                int antid = o.optInt("antid");
                int readPower = o.optInt("readPower");
                int writePower = o.optInt("writePower");
                antPowerList.add(new Bean.AntPower(antid, readPower, writePower));
            }

            // All entries are sent in one command, and a single result code covers the whole list.
            byte[] respD = new URF520CMDs.SetGetAntPower(antPowerList, mCommunication).setResponse();
            byte resultCode = new Bean.AntPower().getResultCode(respD);
            if (resultCode == 6) {
                return READER_STATE.OK_ERR;
            } else {

                return READER_STATE.IO_ERR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return READER_STATE.IO_ERR;
    }

    private READER_STATE setTarget(int value) {
        // The target is mapped through Mapper.URF520 before sending, and result code 6 means
        // success.
        byte[] respE = new URF520CMDs.SetGetTarget(Mapper.URF520.mapTarget(value), mCommunication).setResponse();
        int resultCode = new Bean.Target().getResultCode(respE);
        if (resultCode == 6) {
            return READER_STATE.OK_ERR;
        } else {

            return READER_STATE.IO_ERR;
        }
    }

    private READER_STATE setQValue(int value) {
        // -1 selects dynamic Q with a single command. Any other value switches to static mode and
        // then sets the value, so each value needs two successful replies.
        if (value == -1)//动态Q值
        {
            byte[] respQ = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Dynamic, mCommunication).setResponse();
            int resultCode = new Bean.QMode().getResultCode(respQ);
            if (resultCode == 6) {
                return READER_STATE.OK_ERR;
            } else {

                return READER_STATE.IO_ERR;
            }
        } else { //静态Q值

            byte[] respQ = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Static, mCommunication).setResponse();
            int resultCode = new Bean.QMode().getResultCode(respQ);
            if (resultCode == 6) {
                try {
                    // Pauses 10 ms between the mode command and the value command; an interrupt is
                    // printed and the value is still sent.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The value is mapped through Mapper.URF520.mapQValue; if the static-mode command
                // failed, this step is skipped and IO_ERR is returned.
                byte[] respQV = new URF520CMDs.SetGetQValue(Mapper.URF520.mapQValue(value), mCommunication).setResponse();
                int rdv = new Bean.QValue().getResultCode(respQV);
                if (rdv == 6) {
                    return READER_STATE.OK_ERR;
                } else {

                    return READER_STATE.IO_ERR;
                }
            }


        }
        return READER_STATE.IO_ERR;
    }


}
