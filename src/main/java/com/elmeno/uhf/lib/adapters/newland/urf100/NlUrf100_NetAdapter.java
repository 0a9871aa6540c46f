/*
 * Drives a UHF RFID reader module over a network connection by wrapping an NLApisModule instance
 * behind the UHFSerialBaseAdapter operations. connect opens the client from an "ip:port" string
 * and accepts only one model string read from the factory info. It then asks the settings service
 * to apply stored settings, and the tag and parameter methods first check isConnectedAndReady and
 * mApisModule. Single-tag read, write, lock and kill calls all share one filter-and-antenna
 * struct, so choices made by earlier calls carry into later ones. getParam and setParam dispatch
 * on string keys and keep lazily loaded copies of the module's configuration structs, reloading a
 * copy when a write fails; disconnect drops those copies. Tag reports and sweep results arrive as
 * messages on a handler bound to one background thread that every instance shares, and go on to
 * the result sender.
 */
package com.elmeno.uhf.lib.adapters.newland.urf100;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtReadT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcTagOpCommonT;
import aidc.uhf.pda.args_comm.NLUrfTagKillT;
import aidc.uhf.pda.args_comm.NLUrfTagLockT;
import aidc.uhf.pda.args_comm.NLUrfTagReadT;
import aidc.uhf.pda.args_comm.NLUrfTagWriteT;
import aidc.uhf.pda.args_comm.NLUrmAntsParamT;
import aidc.uhf.pda.args_comm.NLUrmFactoryInfoT;
import aidc.uhf.pda.args_comm.NLUrmFreqsT;
import aidc.uhf.pda.args_comm.NLUrmProtoT;
import aidc.uhf.pda.args_comm.NLUrmTagAddtionalDataT;
import aidc.uhf.pda.args_comm.NLVswrResultT;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.newland.urm500.TagsCache;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf100_NetAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NlUrf100_NetAdapter.class.getSimpleName();
    /**
     * Host part of the last connect address. disconnect sets it and mPort to null, so
     * restoreDefaultSettings reads both before disconnecting.
     */
    private String mIp = "";
    /**
     * Port text as given after the colon, or empty when the address had none; getConnectionInfo
     * joins it back onto mIp.
     */
    private String mPort = "";
    /**
     * Cached factory SKU, where null means not read yet. getUHFDeviceModel fills it, and
     * isConnected treats any non-empty value as connected.
     */
    private String mUhfDeviceModel;
    /**
     * This field, mProtoT and nlUrmFreqsT are filled from the module on first use by getParam or
     * setParam and then answered from memory. Settings changed on the device by other means are
     * not seen until disconnect clears these copies or a failed write reloads one.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mProtoT;
    private NLUrmFreqsT nlUrmFreqsT;
    /**
     * tag 包含过滤开关
     */
    private boolean mTagFilterEnable = false;
    /**
     * One shared limit struct handed as limitArgs to every read, write, lock and kill. Each call
     * writes the antenna id into it, read and write also write the timeout, and TAG_FILTER writes
     * the filter, so all of these persist into later calls; disconnect does not reset it.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Copy of the module-side filter used by the TAG_FILTER get and set branches; after a failed
     * write it is replaced by a fresh read from the module.
     */
    private NLUfcFilterT mFilterT;
    /**
     * tag embededdata 开关
     */
    private NLUfcExtReadT mReadExtT;
    /**
     * RSSI and frequency report flags. Unlike the other cached structs, getParam reads this one
     * from the module again on every request.
     */
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    /**
     * True after the module accepted an inventory start; isInInventory returns it as is.
     */
    protected boolean isInv = false;
    /**
     * Maps a bean's simple class name to the module getter that getBeanValueFromDevice found for
     * it. It is static, so all instances share it, and any disconnect clears it for all of them.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    /**
     * Milliseconds written into limitArgs.maxOpTimeoutMs by the tag read and by both writes.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Static, shared by every instance and starting at 8. The handler counts it down once for each
     * connection-state event whose state byte is 101, and nothing in this class resets it.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    /**
     * Guard for the module calls. connect sets it true after a successful open and the handler
     * thread sets it true on a state-101 event, while only disconnect sets it false; it is
     * volatile because these writers run on different threads.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Antenna for single-tag operations, 1 by default. The ...ByAnt methods and the SINGLE_TAG_ANT
     * setting replace it, and the new value stays for later calls. It is narrowed to a byte where
     * it is used, so 257 becomes 1.
     */
    private int mSingleTagAntId = 0x01;

    protected Context mCtx;
    /**
     * Applies stored settings after connect, receives the sub-settings of setInvMode, and clears
     * saved settings in restoreDefaultSettings.
     */
    protected UHFSettingService mSettingsService;

    /**
     * Leaves the context, the settings service and the result sender unset.
     */
    public NlUrf100_NetAdapter() {
    }

    public NlUrf100_NetAdapter(Context ctx, UHFSettingService settingService, ResultSender sender) {
        mCtx = ctx;
        mSettingsService = settingService;
        this.mResultSender = sender;
        this.isInv = false;
    }

    /**
     * Splits devAddr into host and port, opens the network client, and reads the model when the
     * open succeeds. Only the expected model keeps the connection and gets stored settings
     * applied. After the open, any other outcome, including a failed open, disconnects and returns
     * UNKNOWN_READER_TYPE rather than the open error.
     */
    @Override
    public UHFReader.READER_STATE connect(String devAddr) {
        if (TextUtils.isEmpty(devAddr)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(devAddr)) {
            return UHFReader.READER_STATE.IO_ERR;
        }
        // Created once and kept until disconnect. mUIHandler is attached so that the module's
        // events reach handleMessage on the shared background thread.
        if (null == mApisModule) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        // 获取设备的Ip,port
        String[] info = devAddr.split(":");
        // With no colon the whole string is the host and mPort stays empty; any parts after a
        // second colon are ignored.
        mIp = info[0];
        mPort = info.length > 1 ? info[1] : "";
        // The port is -1 when it is missing or holds anything other than digits, such as a sign or
        // spaces. Ports above 32767 keep their 16-bit value in the short.
        short port = !TextUtils.isEmpty(mPort) && TextUtils.isDigitsOnly(mPort) ? (short) Integer.parseInt(mPort) : -1;
        Log.d(TAG, String.format("---connect, ip:=[%s],port:=[%s]", mIp, mPort));
        int per = mApisModule.urf100OpenNetClient(mIp,port);
        UHFReader.READER_STATE state = Mapper.ResultCode.map(per);
        // isConnectedAndReady must be set before getUHFDeviceModel is called, because that method
        // returns null while the flag is false.
        if (state == UHFReader.READER_STATE.OK_ERR) {
            this.isConnectedAndReady = true;
            mUhfDeviceModel = getUHFDeviceModel();
        }
        Log.d(TAG, "--connect()," + "state:=" + state.name() + ", model:=" + mUhfDeviceModel);
        if ("URF100".equals(mUhfDeviceModel)) {
            effectParams();
            return state;
        }
        // disconnect also clears isConnectedAndReady and the cached model, so isConnected reports
        // false afterwards.
        this.disconnect();
        state = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        Log.d(TAG, "--connect()," + "Not [URF100], it disconnect.");
        return state;
    }

    /**
     * Protected so that a subclass can change how stored settings are applied; here the whole
     * adapter is passed to the settings service.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    /**
     * Stops inventory while the module still exists, closes the client, and then drops the cached
     * config structs, the address, the static getter cache and the module itself. The return value
     * is the close result, or OK_ERR when no module was open; the stop result does not affect it.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE state = UHFReader.READER_STATE.OK_ERR;
        stopTagInventory();
        if (null != mApisModule) {
            state = Mapper.ResultCode.map(mApisModule.urf100CloseNetClient());
            mApisModule.mUIHandler = null;
        }
        isInv = false;
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mAdditionalDataT = null;
        mProtoT = null;
        nlUrmFreqsT = null;
        mIp = null;
        mPort = null;
        mBeanMethodMap.clear();
        this.isConnectedAndReady = false;
        mApisModule = null;
        Log.d(TAG, "---Disconnect complete, er:=" + state.name());
        return state;
    }



    /**
     * Reads the model on demand. Because getUHFDeviceModel returns null while the adapter is not
     * ready, this is false before connect and after disconnect.
     */
    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) mUhfDeviceModel = getUHFDeviceModel();
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    /**
     * 根据 bank,长度,偏移量，密码 读写数据
     *
     * @param bank             bank
     * @param address          偏移量
     * @param blkcnt           长度
     * @param hexAccesspasswd  密码
     * @return
     */
    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        // Reads blkcnt words from the mapped bank, starting at word address, using the shared
        // limit struct, the chosen antenna, and the zero string when no password is given. The
        // module's return code is not checked: the answer is the first readbackLen bytes of
        // readback, and an empty copy becomes null. It returns null at once when the adapter is
        // not ready.
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to read data.");
            return null;
        }
        NLUrfTagReadT readT = new NLUrfTagReadT();
        readT.limitArgs = mTagFilterDetails;
        readT.limitArgs.ant = (byte) mSingleTagAntId;
        readT.readArgs.enable = true;
        readT.readArgs.accessPwd = mApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        readT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        readT.readArgs.wordPointer = address;
        // Narrowed to a byte, so a count of 300 is sent as 44.
        readT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", bank, address, blkcnt, "****", mSingleTagAntId));
        readT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(readT);
        // For a readbackLen of 4, this copies readback[0..3].
        byte[] data = subArray(readT.readback, 0, readT.readbackLen);
        Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(data));
        return data == null || data.length == 0 ? null : data;
    }

    /**
     * Sets the antenna for this call and every later single-tag call, then reads.
     */
    @Override
    public byte[] GetTagDataByAnt(int aIndex, int bank, int address, int blkcnt, String hexAccesspasswd) {
        this.mSingleTagAntId = aIndex;
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies arrs[begin..end) into a new array of length end - begin. A negative length throws
     * NegativeArraySizeException, and an end past the array makes System.arraycopy throw.
     */
    private byte[] subArray(byte[] arrs, int begin, int end) {
        int siz = end - begin;
        byte[] ret = new byte[siz];
        System.arraycopy(arrs, begin, ret, 0, siz);
        return ret;
    }

    /**
     * 锁tag
     *
     * @param lockObjects     内存锁类型
     * @param lockTypes       锁类型
     * @param hexAccesspasswd 密码
     * @return
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        // Maps lockObjects and lockTypes through the lock mappers into the module's bank and mode
        // codes, and returns the mapped result code. No timeout is written here, so the lock runs
        // with whatever maxOpTimeoutMs the shared limit struct last received.
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT lockT = new NLUrfTagLockT();
        lockT.limitArgs = mTagFilterDetails;
        lockT.limitArgs.ant = (byte) mSingleTagAntId;
        lockT.lockArgs.accessPwd = mApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        lockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        lockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
        UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCTagOpLock(lockT));
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObjects, lockTypes, "****", mSingleTagAntId, state.name()));
        return state;
    }

    /**
     * bank is passed on as lockObjects and lockType as lockTypes, and the antenna choice stays in
     * place afterwards.
     */
    @Override
    public UHFReader.READER_STATE LockTagByAnt(int aIndex, int bank, int lockType, String hexAccesspasswd) {
        this.mSingleTagAntId = aIndex;
        return LockTag(bank, lockType, hexAccesspasswd);
    }

    /**
     * 销毁标签
     *
     * @param hexAccesspasswd 密码
     * @return
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        // Unlike read, write and lock, this converts the kill password as given, with no zero
        // default for an empty string. It also writes no timeout into the shared limit struct.
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT killT = new NLUrfTagKillT();
        killT.limitArgs = mTagFilterDetails;
        killT.limitArgs.ant = (byte) mSingleTagAntId;
        killT.killPwd = mApisModule.hexStrToBytes(hexAccesspasswd);
        UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCTagOpKill(killT));
        Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", "****", mSingleTagAntId, state.name()));
        return state;
    }

    /**
     * The antenna id persists here as it does in the other ...ByAnt methods.
     */
    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int aIndex, String hexAccesspasswd) {
        this.mSingleTagAntId = aIndex;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * Returns UNKNOWN_READER_TYPE when the adapter is not ready; otherwise it returns the mapped
     * start code.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        // isInv becomes true only when the module accepts the start. Only stopTagInventory or
        // disconnect clears it, and until then further starts return OK_ERR without calling the module.
        int rCode = mApisModule.nlUFCInvStart();
        UHFReader.READER_STATE startState = Mapper.ResultCode.map(rCode);
        isInv = startState == UHFReader.READER_STATE.OK_ERR;
        return startState;
    }

    /**
     * isInv is cleared on every path, including not-ready and a failed stop. The tag cache timer
     * is stopped after the module call whatever that call returned, and disconnect calls this
     * method before closing.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "---stopTagInventory: ");
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", state.name()));
        return state;
    }

    /**
     * The word count is data.length / 2, so a 5-byte array is sent as 2 words while data still
     * holds all 5 bytes. startaddr goes into wordPointer unchanged, and the bank goes through the
     * write mapper.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int startaddr, byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT writeT = new NLUrfTagWriteT();
        writeT.limitArgs = mTagFilterDetails;
        writeT.limitArgs.ant = (byte) mSingleTagAntId;
        writeT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        writeT.writeArgs.wordPointer = startaddr;
        writeT.writeArgs.wordCount = (byte) (data.length / 2);
        writeT.writeArgs.data = data;
        writeT.writeArgs.accessPwd = mApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        writeT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(writeT.writeArgs);
        UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCTagOpWrite(writeT));
        Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", bank, startaddr, mApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, state.name()));
        return state;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int aIndex, int bank, int startaddr, byte[] data, String accessPwd) {
        this.mSingleTagAntId = aIndex;
        return writeTagData(bank, startaddr, data, accessPwd);
    }

    /**
     * Writes data from word 2 of the bank that the read mapper gives for 1, through
     * nlUFCTagOpWriteEx with a fixed first argument. It uses the same count rule, antenna, timeout
     * and password default as writeTagData.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT sdkData = new NLUrfTagWriteT();
        sdkData.limitArgs = mTagFilterDetails;
        sdkData.limitArgs.ant = (byte) mSingleTagAntId;
        sdkData.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        sdkData.writeArgs.wordPointer = 2;
        sdkData.writeArgs.wordCount = (byte) (data.length / 2);
        sdkData.writeArgs.data = data;
        // An empty password is replaced with zeros, as in writeTagData.
        sdkData.writeArgs.accessPwd = mApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        sdkData.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCTagOpWriteEx((byte) 0x0C, sdkData));
        Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", mApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, state.name()));
        return state;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int aIndex, byte[] data, String accessPwd) {
        this.mSingleTagAntId = aIndex;
        return writeTagEpcEx(data, accessPwd);
    }

    /**
     * Returns the module model (SKU) read from the factory info, cached after the first read.
     *
     * @return
     */
    @Override
    public String getUHFDeviceModel() {
        // When the factory call leaves sku null, the cache stays null, so the next call asks the
        // module again.
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
            return null;
        }
        if (this.mUhfDeviceModel != null) {
            return mUhfDeviceModel;
        }
        NLUrmFactoryInfoT factoryinfo = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(factoryinfo);
        Wrapper.toString(factoryinfo);
        String model = factoryinfo.sku;
        mUhfDeviceModel = model;
        Log.d(TAG, "--getUHFDeviceModel()," + "module:=" + model);
        return model;
    }

    /**
     * 根据 paramKey和paramName 获取参数
     * UHFConstants.PARAM_XXX 方式携带 params
     * @param paramKey
     * @param paramName
     * @param sDefValue
     * @return
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        // Returns sDefValue when the adapter is not ready, for unknown keys, and for branches that
        // fail or end without returning. Most branches read their struct from the module once and
        // then answer from the cached copy; the RSSI and frequency flag branches query the module
        // on every call.
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }
        // Both the key and the name must match here, while the frequency branch below checks only
        // the key.
        if ("INV_FIELD_RSSI".equals(paramKey) &&
                "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            // A nonzero code leaves the branch without returning, so the caller gets sDefValue.
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mAdditionalDataT.enRssi);
            if (rCode == 0) {
                if (mAdditionalDataT.enRssi)
                    return "1";
                else
                    return "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                if (mAdditionalDataT.enAntfreq) return "1";
                else return "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // Uses this method's own RF_ANTPOWER answer and looks only at the first antenna. Both
            // powers must be above 33, so a read power of 34 with a write power of 33 gives
            // "false".
            String powers = getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(powers);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            jsonObject.optInt("antid");
            short readPower = (short) jsonObject.optInt("readPower");
            short writePower = (short) jsonObject.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                return "true";
            } else {
                return "false";
            }
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName carries antenna, region and power separated by '|', for example "1|2|30",
            // and fewer than three parts return sDefValue. The answer is the mapped result of the
            // measurement call turned into a string, not measured data.
            String[] sParts = paramName.split("\\|");
            if (null != sParts && 2 < sParts.length) {
                int antenna = Integer.parseInt(sParts[0]);
                int regionId = Integer.parseInt(sParts[1]);
                int txPower = Integer.parseInt(sParts[2]);
                NLSwrParamT paramT = new NLSwrParamT();
                paramT.antenna = (byte) antenna;
                paramT.regionId = (byte) regionId;
                paramT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                return "" + Mapper.ResultCode.map(mApisModule.nlUFCVswr(paramT));
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair of 30 values that is not asked of the module; sDefValue is returned
            // only if the conversion gives null.
            String maxPower = UHFConstants.converToString(new int[]{30, 30});
            if (null != maxPower) return maxPower;
        } else if (("ANTS".equals(paramKey) &&
                "PARAM_MAX_ANTS_COUNT".equals(paramName)) ||
                "READER_AVAILABLE_ANTPORTS".equals(paramKey) ||
                "READER_CONN_ANTS".equals(paramKey)) {
            // All three keys answer "1". The cached validAnts is overwritten with 1, so the
            // RF_ANTPOWER branch lists a single antenna from then on.
            if (null == mNlUrmAntsParamT) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            mNlUrmAntsParamT.validAnts = 1;
            return String.valueOf(mNlUrmAntsParamT.validAnts);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Builds a JSON array with one object per antenna, holding antid, readPower,
            // writePower and enable from the first validAnts entries of antsCfg, and reads a count
            // of 0 as 4. A JSONException is logged, and the method returns whatever was built
            // before it.
            if (null == mNlUrmAntsParamT) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray jsonArray = new JSONArray();
            try {
                byte antsNo = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antsNo);
                if (antsNo == 0) antsNo = 4;
                for (int i = 0; i < antsNo; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT cfgT = mNlUrmAntsParamT.antsCfg[i];
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("antid", (short) cfgT.antNo);
                    jsonObject.put("readPower", cfgT.txPowerInv);
                    jsonObject.put("writePower", cfgT.txPowerTag);
                    jsonObject.put("enable", cfgT.enable);
                    Log.d(TAG, "--getParam,ant power enable:=" + (cfgT.enable));
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            String sValue = jsonArray.toString();
            Log.i(TAG, "--getParam, get RF_ANTPOWER" + ", json:=" + sValue);
            return sValue;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Session, initial Q, encoding and target all come from the same cached protocol
            // struct.
            if (null == mProtoT) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            byte session = mProtoT.session;
            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + session);
            return "" + session;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            if (null == mProtoT) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            // Without fixed Q mode the answer is "-1", the same value that setParam accepts to
            // leave fixed mode.
            if (mProtoT.fixedQMode) {
                byte value = mProtoT.initialQ;
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + value);
                return "" + value;
            } else {
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + -1);
                return "-1";
            }
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (null == mProtoT) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            short value = mProtoT.rfMode;
            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + value);
            // Mapper.Mode.yJy2It converts rfMode from the module code to the external value, and
            // the setter uses it2Yjy for the reverse.
            return "" + Mapper.Mode.yJy2It(value);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (null == mProtoT) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            byte target = mProtoT.startTarget;
            String sTarget = "";
            // Folds the pair into one number, the reverse of the setter. A single target gives "0"
            // for start 0 and "1" for start 1. A dual target gives "2" for start 0 and "3" for
            // start 1. Any other start gives "0".
            if (mProtoT.dualTarget) {
                if (target == 0) {
                    sTarget = "2";
                } else if (target == 1) {
                    sTarget = "3";
                } else {
                    sTarget = "0";
                }
            } else {
                if (target == 0) sTarget = "0";
                else if (target == 1) sTarget = "1";
                else sTarget = "0";
            }
            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + sTarget);
            return sTarget;
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            // Only the first cntFreqs entries of freqs are used, so with a cntFreqs of 3 a longer
            // table yields its first three values.
            if (null == nlUrmFreqsT) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            int[] freqs = nlUrmFreqsT.freqs;
            byte cntFreqs = nlUrmFreqsT.cntFreqs;
            int[] intFreq = new int[cntFreqs];
            System.arraycopy(freqs, 0, intFreq, 0, cntFreqs);
            String set = UHFConstants.converToString(intFreq);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + set);
            return set;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (null == nlUrmFreqsT) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // Mapper.Region.mapInvert turns regionId back into the external region number.
            String sValue = "" + Mapper.Region.mapInvert(nlUrmFreqsT.regionId);
            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + sValue);
            return sValue;
        } else if (paramKey.equals("COMMON_CMD")) {
            // The reply buffer is always 1024 bytes. The bytes before the first zero byte become
            // the string, decoded with the default charset.
            byte[] cmdBuff = new byte[1024];
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), cmdBuff, 1000);
            int len = 0;
            while (len < cmdBuff.length && cmdBuff[len] != 0) {
                len++;
            }
            String sValue = new String(cmdBuff, 0, len);
            Log.i(TAG, "--getParam, get " + "COMMON_CMD" + ", value:=" + sValue);
            return sValue;
        } else if (paramKey.equals("COMMON_CMD_INV_Start")) {
        } else if (paramKey.equals("COMMON_CMD_INV_STOP")) {
            // The stop result is dropped, and sDefValue is returned.
            stopTagInventory();
        } else if (paramKey.equals("URM_BAUD_SWITCH")) {
        } else if ("MODULE_INFO".equals(paramKey)) {
            //<editor-fold desc="MODULE_INFO">
            NLUrmFactoryInfoT factoryinfo = new NLUrmFactoryInfoT();
            // getBeanValueFromDevice finds, by reflection, the module getter whose only parameter
            // is this struct type and fills the struct. Each line of the text ends in CRLF.
            factoryinfo = getBeanValueFromDevice(factoryinfo);
            String sVal ="";
            sVal += ("\r\nSKU:" + factoryinfo.sku + "\r\n");
            sVal += "MID:" + factoryinfo.mid + "\r\n";
            sVal += "Date:" + factoryinfo.date + "\r\n";
            sVal += "SN:" + factoryinfo.sn + "\r\n";
            sVal += "manufactory:" + factoryinfo.name + "\r\n";

            StringBuffer sbVer = new StringBuffer();
            // The same lookup matches a getter that takes a StringBuffer for the firmware version
            // text; if none matches, the buffer stays empty.
            sbVer = getBeanValueFromDevice(sbVer);
            sVal += "FWV:" + sbVer.toString() + "\r\n";
            //</editor-fold>
            return sVal;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            //<editor-fold desc="TAG_EMBEDEDDATA">
            if (mReadExtT == null) {
                // Loaded once from the module. When enabled, the answer is JSON with the bank, the
                // start word, a byte count of wordCount * 16 / 8 (so 6 words give 12) and an
                // accesspwd that is always empty. When disabled, or if building the JSON throws,
                // the caller gets sDefValue.
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            if (mReadExtT.enable) {
                byte memoryBank = mReadExtT.memoryBank;
                int startaddr = mReadExtT.wordPointer;
                int bitCount = mReadExtT.wordCount * 16;
                try {
                    JSONObject js = new JSONObject();
                    js.put("bank",memoryBank);
                    js.put("bytecnt",bitCount/8);
                    js.put("startaddr",startaddr);
                    js.put("accesspwd","");
                    String sValue = js.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get " + "TAG_EMBEDEDDATA" + " failed.", e);
                }
            }
            //</editor-fold>
        } else if ("TAG_FILTER".equals(paramKey)) {
            //<editor-fold desc="TAG_FILTER">
            if (mFilterT == null) {
                // When enabled, fdata is the hex of the first lenBits / 8 bytes of data, so 32
                // bits give 4 bytes and 12 bits give 1. flen stays in bits and isInvert is 1 or 0,
                // and a disabled filter or any exception returns sDefValue.
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            if (mFilterT.enable) {
                byte bank = mFilterT.memoryBank;
                byte flen = mFilterT.lenBits;
                byte[] fdata = mFilterT.data;
                String fMaskHEX = NLApisModule.bytesToHexStr(fdata, 0, flen / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject js = new JSONObject();
                    js.put("bank",bank);
                    js.put("fdata",fMaskHEX);
                    js.put("flen",flen);
                    js.put("startaddr",startaddr);
                    js.put("isInvert",isInvert);

                    String sValue = js.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                }
            }
            //</editor-fold>
        } else if ("SINGLE_TAG_ANT".equals(paramKey) &&
                "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Returns the current antenna id, whether it was set here or by a ...ByAnt call.
            return String.valueOf(mSingleTagAntId);
        }
        return sDefValue;
    }

    /**
     * Returns UNKNOWN_READER_TYPE when the adapter is not ready, and IO_ERR for unknown keys and
     * for branches that end without returning. Most branches load the cached struct if needed,
     * change the fields for the key, and write the whole struct back. After a failed write they
     * read the module again so the cache matches the device, and the caller gets the mapped write
     * result.
     */
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if (!isConnectedAndReady || null == mApisModule) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // A non-digit value skips this branch, matches no later key and ends with IO_ERR.
        if ("INVENTORY_SCENE".equals(paramKey) &&
                TextUtils.isDigitsOnly(sValue)) {
            int iScene = Integer.parseInt(sValue);
            return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) iScene));
        } else if (paramKey.equals("TAG_FILTER")) {
            // On first use the cache is a fresh struct that is sent to the module as it is, before
            // any values are set.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCSetUfcFilter(mFilterT);
            }
            // Clearing turns off both the shared limit struct used by single-tag calls and the
            // module filter. The limit struct stays off even when the module write fails.
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return state;
            } else {
                mTagFilterEnable = true;
                try {
                    JSONObject js = new JSONObject(sValue);
                    // The required keys are read first, so a missing one leaves both copies as
                    // they were.
                    js.getInt("bank");
                    js.getInt("startaddr");
                    js.getString("fdata");
                    js.getInt("isInvert");
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(js.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) js.getInt("startaddr");
                    // flen is optional; without it the length is four bits per hex digit, so
                    // "E200" gives 16. Both copies get the same bank, address, length and data.
                    int flen = js.optInt("flen", -1);
                    if (flen != -1)
                        mTagFilterDetails.lenBits = (byte) flen;
                    else {
                        mTagFilterDetails.lenBits = (byte) (js.getString("fdata").length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(js.getString("fdata"));

                    mFilterT.enable = true;
                    mFilterT.memoryBank = (byte) Mapper.BankFilter.map(js.getInt("bank"));
                    mFilterT.addrBits = (byte) js.getInt("startaddr");
                    if (flen != -1)
                        mFilterT.lenBits = (byte) flen;
                    else {
                        mFilterT.lenBits = (byte) (js.getString("fdata").length() * 4);
                    }
                    mFilterT.data = NLApisModule.hexStrToBytes(js.getString("fdata"));
                    mFilterT.bInverse = (byte) js.getInt("isInvert") != 0;
                    // Only mFilterT is reloaded after a failed write, and mTagFilterDetails keeps
                    // the new values. A JSON error is logged, and the method falls through to
                    // IO_ERR.
                    UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                    if (state != UHFReader.READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + state.name());
                    return state;
                } catch (Exception e) {
                    Log.d(TAG, "--setParam, set filter datas failed.", e);
                }
            }
        }else if (paramKey.equals("RF_ANTPOWER")) {
            //<editor-fold desc="PARAM_RF_ANTPOWER">
            try {
                JSONArray jsonArray = new JSONArray(sValue);
                int antCount = jsonArray.length();
                if (null == mNlUrmAntsParamT) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                mNlUrmAntsParamT.validAnts = 1;
                if (antCount > mNlUrmAntsParamT.validAnts)
                    antCount = mNlUrmAntsParamT.validAnts;
                for (int i = 0; i < antCount; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int antID = jsonObject.optInt("antid");
                    int readPower = jsonObject.optInt("readPower");
                    int writePower = jsonObject.optInt("writePower");
                    boolean enable = jsonObject.optBoolean("enable");
                    // Powers of 100 or more are divided by 100 with integer division, so 3000
                    // becomes 30 and 2950 becomes 29; smaller values are taken as they are.
                    if (readPower >= 100) readPower /= 100;
                    if (writePower >= 100) writePower /= 100;
                    // An antid of 0, or a missing one, becomes the index plus one, and ids above 4
                    // are capped at 4.
                    if (antID == 0) antID = i + 1;
                    if (antID > 4) {
                        antID = 4;
                    }
                    mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antID;
                    mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPower;
                    mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePower;
                    mNlUrmAntsParamT.antsCfg[i].enable = enable;

                }
                // On failure the cache is replaced by a fresh struct read from the module.
                UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT));
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    NLUrmAntsParamT cloneParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(cloneParamT);
                    mNlUrmAntsParamT = cloneParamT;
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            //</editor-fold>
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            //<editor-fold desc="PARAM_POTL_GEN2_SESSION">
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            // Only the first comma-separated value is used, narrowed to a byte. A null or empty
            // result leaves the branch and returns IO_ERR.
            if (null != ints && ints.length > 0) {
                byte session = (byte) ints[0];
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                mProtoT.session = session;
                UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mProtoT));
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            }
            //</editor-fold>
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            //<editor-fold desc="PARAM_POTL_GEN2_Q">
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (null != ints && ints.length > 0) {
                int v = ints[0];
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // -1 only leaves fixed Q mode and keeps the stored initialQ; any other value
                // becomes initialQ with fixed mode on.
                if (v == -1) {
                    mProtoT.fixedQMode = false;
                    UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mProtoT));
                    if (state != UHFReader.READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + state.name());
                    return state;
                } else {
                    mProtoT.initialQ = (byte) v;
                    mProtoT.fixedQMode = true;
                    UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mProtoT));
                    if (state != UHFReader.READER_STATE.OK_ERR) {
                        mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + state.name());
                    return state;
                }
            } else {
                return UHFReader.READER_STATE.IO_ERR;
            }
            //</editor-fold>
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            //<editor-fold desc="PARAM_INV_FIELD_RSSI">
            int field = Integer.parseInt(sValue);
            // The value must parse as an int, or NumberFormatException reaches the caller. 1 turns
            // the flag on, and any other number turns it off.
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enRssi = field == 1;
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT));
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + state.name());
            return state;
            //</editor-fold>
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            //<editor-fold desc="PARAM_INV_FIELD_FREQUENCE">
            int field = Integer.parseInt(sValue);
            // The same rules as the RSSI flag, applied to enAntfreq.
            if (mAdditionalDataT == null) {
                mAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            mAdditionalDataT.enAntfreq = field == 1;
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT));
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + state.name());
            return state;
            //</editor-fold>
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            //<editor-fold desc="PARAM_POTL_GEN2_TAGENCODING">
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (null != ints && ints.length > 0) {
                int t = ints[0];
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // Mapper.Mode.it2Yjy turns the external value into the module's rfMode code.
                mProtoT.rfMode = (short) Mapper.Mode.it2Yjy(t);
                UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mProtoT));
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            }
            //</editor-fold>
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            //<editor-fold desc="PARAM_POTL_GEN2_TARGET">
            int[] ints = UHFConstants.convertToIntArray(sValue, ",");
            if (null != ints && ints.length > 0) {
                int t = ints[0];
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // 0 and 1 pick a single target that starts there, while 2 and 3 pick a dual target
                // that starts at 0 and 1. Other values return IO_ERR without writing.
                if (t == 0) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = false;
                } else if (t == 1) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = false;
                } else if (t == 2) {
                    mProtoT.startTarget = 0;
                    mProtoT.dualTarget = true;
                } else if (t == 3) {
                    mProtoT.startTarget = 1;
                    mProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + UHFReader.READER_STATE.IO_ERR.name());
                    return UHFReader.READER_STATE.IO_ERR;
                }
                UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mProtoT));
                if (state != UHFReader.READER_STATE.OK_ERR) {
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + state.name());
                return state;
            }
            //</editor-fold>
        } else if (paramKey.equals("INV_POLICY")) {
            //<editor-fold desc="PARAM_INV_POLICY">
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue))
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            // Empty or non-digit values have already returned CMD_FAILED_ERR before setInvMode
            // runs.
            UHFReader.READER_STATE state = setInvMode(Integer.parseInt(sValue));
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + state.name());
            return state;
            //</editor-fold>
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            //<editor-fold desc="PARAM_FREQUENCY_REGION">
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            int[] freqs = getFreqs(regionId);
            if (null == nlUrmFreqsT) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            nlUrmFreqsT.regionId = (byte) regionId;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(nlUrmFreqsT));
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + state.name());
            return state;
            //</editor-fold>
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            //<editor-fold desc="PARAM_FREQUENCY_HOPTABLE">
            int[] arrs = UHFConstants.convertToIntArray(sValue, ",");
            if (null == nlUrmFreqsT) {
                nlUrmFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            // Only the count and the list change; the region id stays as cached.
            nlUrmFreqsT.cntFreqs = (byte) arrs.length;
            nlUrmFreqsT.freqs = arrs;
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(nlUrmFreqsT));
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + state.name());
            return state;
            //</editor-fold>
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            //<editor-fold desc="TAG_EMBEDEDDATA">
            if (mReadExtT == null) {
                // Unlike the getter, this starts the cache as an empty struct without reading the
                // module, so fields that the JSON leaves out keep the struct's initial values.
                mReadExtT = new NLUfcExtReadT();
            }
            // A null value, or PARAM_CLEAR with "1", turns the extra read off; PARAM_CLEAR with
            // any other value is parsed as JSON like a normal set.
            if (sValue != null && !(paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                try {
                    JSONObject js = new JSONObject(sValue);
                    int bank = js.optInt("bank");
                    int startaddr = js.optInt("startaddr");
                    int bytecnt = js.optInt("bytecnt");
                    String accesspwd = js.optString("accesspwd"); //访问密码
                    byte[] accessPwd = null;
                    if(!TextUtils.isEmpty(accesspwd)){
                        accessPwd = NLApisModule.hexStrToBytes(accesspwd);
                    }
                    mReadExtT.enable = true;
                    // bytecnt is halved into words, so 12 gives 6 and an odd 5 gives 2.
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    // The bank is stored as given, without the bank mappers that the tag
                    // operations use.
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    // An empty accesspwd keeps the password already in the struct.
                    if (null != accessPwd) {
                        mReadExtT.accessPwd = accessPwd;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set " + "TAG_EMBEDEDDATA" + " failed.", e);
                    return UHFReader.READER_STATE.IO_ERR;
                }
            } else {
                mReadExtT.enable = false;
            }
            // On failure the cache is replaced by a fresh read from the module. A JSON error has
            // already returned IO_ERR before any write.
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT));
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + state.name());
            return state;
            //</editor-fold>
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted without any module call.
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
        } else if (paramKey.equals("FAST_ID")) {
            // Only the exact value "1" enables it; anything else, including null, disables it.
            if (null == mProtoT) {
                mProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            mProtoT.fastIdEnable = "1".equals(sValue);
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mProtoT));
            if (state != UHFReader.READER_STATE.OK_ERR) {
                mApisModule.nlUFCGetTagProtocal(mProtoT);
            }
            Log.d(TAG, "--setParam, set " + "FAST_ID" + ", sValue:=" + sValue + ",er:=" + state.name());
            return state;
        } else if ("SINGLE_TAG_ANT".equals(paramKey) && "PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
            // Any digit string is accepted without a range check and stays for all later
            // single-tag calls. Other values fall through to IO_ERR.
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return UHFReader.READER_STATE.OK_ERR;
            }
        } else if ("CARRIER_WAVE".equals(paramKey) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
            // The value "1" keeps the carrier wave on, and any other value turns it off.
            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
            UHFReader.READER_STATE state = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, state.name()));
            return state;
        }
        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Only policy 0 is accepted; it sets scene, session, tag encoding and target one after another.
     *
     * @param iScene inventory policy
     * @return
     */
    private UHFReader.READER_STATE setInvMode(int iScene) {
        // Each step goes through the settings service rather than calling this adapter's setParam
        // directly, and runs only when the previous step returned OK_ERR. The first failing state
        // is returned, and the steps before it are not undone.
        Log.d(TAG, "setInvMode: " + iScene);
        if (iScene != 0) return UHFReader.READER_STATE.IO_ERR;
        // Only 0 gets past the check above, so target is always 2, which maps to a dual target
        // starting at 0 in the POTL_GEN2_TARGET setter.
        int target = iScene == 0 ? 2 : 0;
        UHFReader.READER_STATE state = UHFReader.READER_STATE.IO_ERR;
        state = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(0));
        if (state == UHFReader.READER_STATE.OK_ERR)
            state = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(0));
        if (state == UHFReader.READER_STATE.OK_ERR) {
            // The fixed module-side value 285 is converted to its external value here, and the
            // encoding setter maps it back with it2Yjy.
            int rfModelIt = Mapper.Mode.yJy2It(285);
            state = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(rfModelIt));
        }
        if (state == UHFReader.READER_STATE.OK_ERR)
            state = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + target);
        return state;
    }

    /**
     * Records whether the reader was open, builds the address, disconnects if connected and clears
     * the saved settings. After a 500 ms pause it reconnects to the same address, but only if the
     * reader had been open. It returns true only when the final state is OK_ERR, and any
     * exception, including an interrupted sleep, gives false.
     */
    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean isOpen = isConnected();
            // This must come before disconnect, which sets mIp and mPort to null. When the reader
            // was not open, addr is never used, because no reconnect follows.
            String addr = mIp + ":" + mPort;
            UHFReader.READER_STATE per = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (per == UHFReader.READER_STATE.OK_ERR) {
                boolean success = mSettingsService.clearSavedUHFSettings();
                // A reconnect only happens if the reader was open before the reset. A reset done
                // while disconnected only clears the saved settings.
                if (success && isOpen) {
                    Thread.sleep(500);
                    per = connect(addr);
                    Log.d(TAG, "Reconnect on restore default, state: " + per.name());
                } else if (!success) {
                    per = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + per.name());
            return per == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    /**
     * Returns null, not a READER_STATE.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String path) {
        return null;
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    /**
     * Always false for this adapter, whatever the connection state.
     */
    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void ready() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
    }

    /**
     * Returns null unless the adapter is ready. Otherwise it rebuilds the address from the stored
     * host and port text, together with the network plugin type and the cached or freshly read
     * model.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) return null;
        return ConnectionInfo.create(mIp + ":" + mPort, UHFManager.PLUGIN_TYPE_NETWORK, getUHFDeviceModel());
    }

    /**
     * Wraps a single field change into a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K value, T bean) {
        Map<String, K> map = new HashMap<>();
        // 指定要修改的字段名和新的值
        map.put(fieldName, value);

        return modifySpecifiedFields(map, bean);
    }

    /**
     * Fills bean from the module through the reflective getter, then sets each named field to its
     * new value; getField sees only public fields. Nothing is written back to the module, and a
     * missing field or an access error prints a stack trace and gives null.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> changes, T bean) {
        try {
            T bean1 = getBeanValueFromDevice(bean);
            for (String fieldName : changes.keySet()) {
                Field field = bean1.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(bean1, changes.get(fieldName));
            }
            return bean1;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills bean from the module, then returns the named public field's value with an unchecked
     * cast to T, so a wrong T fails only where the caller uses the result. Array values are logged
     * item by item.
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            bean = getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(bean);
            if (Wrapper.isArray(fieldValue)) {
                Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.arrayItem2String(fieldValue)));
            } else
                Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, fieldValue));
            return (T) fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans NLApisModule's declared methods for one whose name contains "Get" and whose single
     * parameter has the same simple type name as the bean. It caches that method under the simple
     * name and invokes it on mApisModule to fill the bean in place. getDeclaredMethods has no
     * fixed order, so when several methods match, which one gets cached is not fixed. Without a
     * match the bean comes back unchanged, and invocation errors become RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T bean) {
        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        } else {
            java.lang.reflect.Method[] ms = NLApisModule.class.getDeclaredMethods();
            for (java.lang.reflect.Method m : ms) {
                if (m.getName().contains("Get") && m.getParameterTypes().length == 1) {
                    if (m.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                        try {
                            mBeanMethodMap.put(bean.getClass().getSimpleName(), m);
                            m.invoke(mApisModule, bean);
                            return bean;
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        return bean;
    }

    /**
     * Keyed by simple class name, so two bean types with the same simple name share one entry.
     */
    private static boolean isInCache(String clazzName) {
        return mBeanMethodMap.keySet().contains(clazzName);
    }

    /**
     * Calls the cached getter on the current mApisModule, filling bean in place.
     */
    private <T> T invokeFromCached(T bean) {
        java.lang.reflect.Method ms = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            ms.invoke(mApisModule, bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    //<editor-fold desc="handler">
    final static HandlerThread handlerThread = new HandlerThread("myHandlerThread");

    static {
        // Started when the class loads, before the looper field below is initialized, because
        // static initializers run in textual order.
        handlerThread.start();
    }

    /**
     * getLooper waits until the started thread has created its looper, so every handler built on
     * it runs on that one thread.
     */
    private final static Looper looper = handlerThread.getLooper();

    /**
     * Its messages are handled on the shared background thread, not the main thread. connect
     * attaches it to the module, and disconnect detaches it.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is 100 are dropped before the bundle is read.
            if (msg.what == 100) {
                return;
            }
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Every other message carries an event number under "event" and raw bytes under "Msg".
            int event = bundle.getInt("event");
            byte[] datas = bundle.getByteArray("Msg");
            if (event == 12) { // tag reported
                // Each report is parsed, mapped to one TagInfo and sent on its own in a
                // one-element array.
                NLInvTagT invTagT = NLInvTagT.parser(datas);
                TagInfo taginfo = Mapper.TagInfos.map(invTagT);
                TagInfo[] tags = new TagInfo[]{taginfo};
                mResultSender.sendResult(tags,null);
            } else if (event == 17) { // SWR result, frequency 0 ends the sweep
                SwrInfo swrInfo = new SwrInfo();
                NLVswrResultT nlVswrResultT = NLVswrResultT.parser(datas);
                if (nlVswrResultT.frequencyKhz == 0) {
                    swrInfo.setFinish(true);
                } else {
                    // Two decimal places, so a ratio of 1.5 appears as 1.50 after the frequency.
                    DecimalFormat df = new DecimalFormat("0.00");
                    swrInfo.setData("SWR: " + nlVswrResultT.frequencyKhz + " " + df.format(nlVswrResultT.swr));
                }
                Log.d(TAG, "handleMessage: " + swrInfo.getData());
                mResultSender.sendResultByBroadcast(swrInfo.getData());
            } else if (event == 30) { // connection state
                // Only the first byte is read, and any other state value leaves
                // isConnectedAndReady as it was.
                byte blestate = datas[0];
                Log.d(TAG, "handleMessage ble state : " + blestate);
                if (101 == blestate) {
                    NlUrf100_NetAdapter.this.isConnectedAndReady = true;
                    latch.countDown();// 计数减一
                }
            }
        }
    };
    //</editor-fold>

    private int[] getFreqs(int regionId) {
        // Region ids not listed below fall back to the FCC table. regionId 10 selects the CHINA
        // table, 7 selects ETSI_LOWER, 25 (JP) the JP table, and -1 selects the full list.
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (regionId == 10) {
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        } else if (regionId == 7) {
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        } else if (regionId == -1) {
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        } else if (regionId == 25) {
            freqs = NLArgUrmDefines.DEF_FREQS_JP;
        }
        // Returns the NLArgUrmDefines array itself, and the FREQUENCY_REGION setter stores that
        // reference in nlUrmFreqsT.freqs.
        return freqs;
    }

}
