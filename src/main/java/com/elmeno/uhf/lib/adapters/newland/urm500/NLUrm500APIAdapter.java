/*
 * Drives a serial UHF reader module through NLApisModule behind the UHFSerialBaseAdapter
 * interface. connect opens the port given as "path" or "path:baud", marks the adapter ready and
 * hands it to the settings service so saved parameters can be applied again. disconnect stops
 * inventory, closes the module, quits the background handler thread and drops the cached parameter
 * structs. Inventoried tags and SWR readings arrive at a Handler on that thread and are passed on
 * through the ResultSender. Read, write, lock and kill share the filter in mTagFilterDetails, and
 * getParam/setParam dispatch on string keys, often keeping the last-read module struct in a field
 * and changing only the targeted fields before writing it back.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcFilterT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tag operation and parameter accessor checks isConnectedAndReady before touching the module;
 * when it is false, getParam returns the caller's default, GetTagData and getUHFDeviceModel return
 * null, and the others return a failure state without calling the module.
 */
public class NLUrm500APIAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NLUrm500APIAdapter.class.getSimpleName();
    /**
     * Full path exactly as passed to connect, port plus optional ":baud"; getConnectionInfo
     * reports it and restoreDefaultSettings reconnects with it. disconnect sets it to null.
     */
    private String mDevPath = "";
    /**
     * Static, so all adapter instances share one slot; each initNLApis call replaces it with a new
     * started thread, and disconnect asks the current one to quit safely.
     */
    static HandlerThread handlerThread;

    /**
     * Only stores the collaborators; the module and handler thread are not created until connect.
     */
    public NLUrm500APIAdapter(Context ctx, UHFSettingService settings, ResultSender resultSender) {
        this.mCtx = ctx;
        this.mSettingsService = settings;
        this.mResultSender = resultSender;
    }

    /**
     * Creates the module and a background HandlerThread, then installs a Handler on that thread's
     * looper as the module's mUIHandler, so handleMessage runs off the main thread. connect calls
     * this only when mApisModule is null, which holds for the first connect and for each connect
     * after a disconnect.
     */
    private void initNLApis() {
        mApisModule = new NLApisModule();

        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        // Runs on handlerThread; results go to mResultSender from this thread, not from the caller
        // of startTagInventory or getParam.
        Handler uiHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages whose what is 100 are ignored; any other message is read through its
                // data bundle, which is expected to hold an int "event" and a byte array "Msg".
                if (100 != msg.what) {
                    int what = msg.what;
                    final Bundle b = msg.getData();
                    int event = b.getInt("event");
                    byte[] msgBytes = b.getByteArray("Msg");
                    // Each event 12 message holds one inventoried tag, so it is parsed, mapped to
                    // a TagInfo and sent as a one-element array straight away rather than being
                    // batched.
                    if (event == 12) {
                        TagInfo tagInfo = Mapper.TagInfos.map(NLInvTagT.parser(msgBytes));
                        TagInfo[] taginfos = new TagInfo[1];
                        taginfos[0] = tagInfo;
                        mResultSender.sendResult(taginfos, null);
                    } else if (event == 17) {
                        // Event 17 carries one VSWR reading. A frequencyKhz of 0 ends the sweep,
                        // so SwrInfo is marked finished and no data text is set; otherwise the
                        // text has two decimals, for example 915250 kHz with swr 1.374 becomes
                        // "SWR: 915250 1.37".
                        NLVswrResultT vswrResultT = NLVswrResultT.parser(msgBytes);
                        final SwrInfo swrInfo = new SwrInfo();
                        if (vswrResultT.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        } else {
                            DecimalFormat format = new DecimalFormat("0.00");
                            swrInfo.setData("SWR: " + vswrResultT.frequencyKhz + " " + format.format(vswrResultT.swr));
                        }
                        Log.d(TAG, "handleMessage: " + swrInfo.getData());
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                    }
                }
            }
        };
        // The handler is assigned after construction; disconnect sets this field back to null
        // before dropping the module.
        mApisModule.mUIHandler = uiHandler;
    }

    /**
     * Only clears the inventory flag; it does not stop a running inventory on the module.
     */
    @Override
    public void ready() {
        isInv = false;
    }

    /**
     * Empty; the module, thread and caches are released only by disconnect.
     */
    @Override
    public void destroy() {

    }

    /**
     * Returns UNKNOWN_READER_TYPE without opening anything when detectModuleType fails, and
     * INVALID_PARA for a null or empty path. On success the settings service is given this adapter
     * so it can apply saved parameters.
     */
    @Override
    public READER_STATE connect(final String deviceFullPath) {
        if (!detectModuleType()) return READER_STATE.UNKNOWN_READER_TYPE;

        if (TextUtils.isEmpty(deviceFullPath)) {
            return READER_STATE.INVALID_PARA;
        }
        // "/dev/ttyS1:115200" opens "/dev/ttyS1" at 115200 baud, while "/dev/ttyS1" opens it at
        // 921600. A non-numeric part after the colon makes parseInt throw NumberFormatException
        // out of connect.
        String[] tempArr = deviceFullPath.split(":");
        if (tempArr == null || tempArr.length < 1) {
            return READER_STATE.INVALID_PARA;
        }
        // Stored before the open attempt; if the open fails, disconnect below sets it back to
        // null.
        mDevPath = deviceFullPath;
        // The module is rebuilt only after a disconnect has set it to null, so repeated connects
        // on a live adapter reuse the same module and handler thread.
        if (mApisModule == null) {
            initNLApis();
        }

        int er = mApisModule.urm500Open(tempArr[0], tempArr.length > 1 ? Integer.parseInt(tempArr[1]) : 921600);
        Log.d(TAG, "eurm_errno: " + er);
        READER_STATE er2 = Mapper.ResultCode.map(er);
        // The ready flag must be set before effectParams, because getParam and setParam refuse to
        // act while it is false.
        if (er2 == READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            effectParams();
        } else {
            // A failed open still goes through disconnect so the module, handler thread and caches
            // are released and a later connect starts fresh.
            disconnect();
        }
        Log.d(TAG, "effectParams end ");
        Log.d(TAG, String.format("---Connect, complete. er:=[%s]", er2.name()));
        return er2;
    }

    /**
     * Hands this adapter to the settings service, which decides which stored parameters to apply.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    /**
     * stopTagInventory runs first but returns at once without effect when the adapter is not
     * ready. er stays 0 when there is no module, so that case maps the same as a successful close.
     * Every cached struct is cleared so the next connect reads fresh values from the device;
     * mTagFilterDetails is not cleared, so the tag filter survives a reconnect.
     */
    @Override
    public READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        int er = 0;
        stopTagInventory();
        if (mApisModule != null) {
            er = mApisModule.urm500Close();
            mApisModule.mUIHandler = null;
        }
        isConnectedAndReady = false;
        mApisModule = null;
        mUhfDeviceModel = null;
        mDevPath = null;
        mExtCmds = null;
        mFilterT = null;
        mTagAdditionalDataT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;
        // The method cache is static, so clearing it here affects every instance, and the first
        // reflective lookup after reconnecting scans NLApisModule again.
        mBeanMethodMap.clear();
        if (null != handlerThread) {
            handlerThread.quitSafely();
        }
        READER_STATE result = Mapper.ResultCode.map(er);
        Log.d(TAG, "Disconnect(), er:=" + result.name());
        return result;
    }

    /**
     * Decides connection from whether a device model can be read, not from isConnectedAndReady
     * alone; getUHFDeviceModel returns null when the adapter is not ready, which makes this false.
     * Once a non-empty model is cached, no further device query is made until disconnect clears
     * it.
     */
    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    /**
     * Reads blkcnt words from the mapped bank at word address address, filtered by the shared
     * filter details. An empty password becomes "00000000". blkcnt is narrowed to a byte, so only
     * values up to 127 keep their value. The module's return code is not checked; failure shows up
     * only as an empty readback, which returns null.
     */
    @Override
    public byte[] GetTagData(int MemoryBank, int address, int blkcnt, String hexAccesspasswd) {
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", MemoryBank, address, blkcnt, "****"));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to read data.");
            return null;
        }
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        // limitArgs is the shared mTagFilterDetails object itself, so the timeout set below is
        // written into that shared object and stays in effect for later lock and kill operations,
        // which do not set a timeout themselves.
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.readArgs.enable = true;
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(MemoryBank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, "GetTagData: " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s", nlUrfTagReadT.readArgs.memoryBank, nlUrfTagReadT.readArgs.wordPointer, nlUrfTagReadT.readArgs.wordCount, "****"));
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);
        // Only the first readbackLen bytes of the readback buffer are kept; for example, reading 2
        // words gives readbackLen 4 and a 4-byte result.
        byte[] btUserData = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(btUserData));
        if (btUserData == null || btUserData.length == 0) {
            return null;
        } else {
            return btUserData;
        }
    }

    /**
     * The antenna number is ignored; this and the other ByAnt variants delegate to the plain
     * operation on whatever antenna setup the module has.
     */
    @Override
    public byte[] GetTagDataByAnt(int Ant, int MemoryBank, int address, int blkcnt, String hexAccesspasswd) {
        return this.GetTagData(MemoryBank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies source[startPos..endPos), with endPos exclusive, into a new array; subArray(b, 0, 4)
     * gives 4 bytes. endPos smaller than startPos throws NegativeArraySizeException from the array
     * allocation.
     */
    private byte[] subArray(byte[] source, int startPos, int endPos) {
        byte[] subArray = new byte[endPos - startPos];
        System.arraycopy(source, startPos, subArray, 0, endPos - startPos);
        return subArray;
    }

    /**
     * Lock object and lock type are converted to the module's codes by the Mapper it2Yjy methods
     * before the call; an empty password becomes "00000000", and the result is the mapped module
     * return code.
     */
    @Override
    public READER_STATE LockTag(int LockObject, int LockType, String hexAccesspasswd) {
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", LockObject, LockType, "****"));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagLockT lockTagTemp = new NLUrfTagLockT();
        lockTagTemp.limitArgs = mTagFilterDetails;
        lockTagTemp.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        lockTagTemp.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(LockObject);
        lockTagTemp.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(LockType);
        int errno = mApisModule.nlUFCTagOpLock(lockTagTemp);
        return Mapper.ResultCode.map(errno);
    }

    @Override
    public READER_STATE LockTagByAnt(int Ant, int LockObject, int LockType, String hexAccesspasswd) {
        return this.LockTag(LockObject, LockType, hexAccesspasswd);
    }

    /**
     * Unlike the other tag operations, the kill password is converted as given and an empty string
     * is not replaced with zeros.
     */
    @Override
    public READER_STATE destroyTag(String hexKillpasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(hexKillpasswd);
        int errno = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
        return Mapper.ResultCode.map(errno);
    }

    @Override
    public READER_STATE destroyTagByAnt(int Ant, String hexKillpasswd) {
        return this.destroyTag(hexKillpasswd);
    }

    /**
     * Set only by a successful startTagInventory and cleared by stopTagInventory and ready; it is
     * what keeps startTagInventory from starting twice.
     */
    protected boolean isInv = false;
    /**
     * Volatile because it is read on caller threads and cleared by disconnect, which may run on
     * another thread; it gates every module call in this class.
     */
    protected volatile boolean isConnectedAndReady = false;

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * Milliseconds written into the shared filter details by GetTagData, writeTagData and
     * writeTagEpcEx before each call.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 500;

    /**
     * Starting while already in inventory returns OK_ERR without calling the module. isInv becomes
     * true only when the module's code maps to OK_ERR, so a failed start can be retried.
     */
    @Override
    public READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, it is not connect, fail to start inventory.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) return READER_STATE.OK_ERR;
        int er = this.mApisModule.nlUFCInvStart();
        READER_STATE state = Mapper.ResultCode.map(er);
        isInv = state == READER_STATE.OK_ERR;
        return state;
    }

    /**
     * isInv is cleared and the TagsCache timer stopped even when the module reports an error, so
     * the adapter treats inventory as stopped after any stop attempt made while connected.
     */
    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, it is not connect, fail to stop inventory.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        int er = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE state = Mapper.ResultCode.map(er);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", state.name()));
        return state;
    }

    /**
     * wordCount is half the byte length, so a 6-byte array writes 3 words and an odd trailing byte
     * is not counted; a null writeDt throws NullPointerException. An empty password becomes
     * "00000000", and the 500 ms timeout is applied to the shared filter details.
     */
    @Override
    public READER_STATE writeTagData(int memoryBank, int iAddr, byte[] writeDt, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(memoryBank);
        nlUrfTagWriteT.writeArgs.wordPointer = iAddr;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (writeDt.length / 2);
        nlUrfTagWriteT.writeArgs.data = writeDt;
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUrfTagWriteT.writeArgs);
        int errno = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        return Mapper.ResultCode.map(errno);
    }

    @Override
    public READER_STATE writeTagDataByAnt(int Ant, int MemoryBank, int address, byte[] writeDt, String hexAccesspasswd) {
        return this.writeTagData(MemoryBank, address, writeDt, hexAccesspasswd);
    }

    /**
     * Writes the new EPC into the bank mapped from 1 starting at word 2, which in Gen2 EPC memory
     * is where the EPC follows the CRC and PC words; an 8-byte EPC gives wordCount 4. The write
     * goes through nlUFCTagOpWriteEx with a first argument of 12.
     */
    @Override
    public READER_STATE writeTagEpcEx(byte[] newEpc, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;
        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (newEpc.length / 2);
        nlUrfTagWriteT.writeArgs.data = newEpc;
        // An empty password is replaced with zeros, as in the other operations.
        nlUrfTagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int errno = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlUrfTagWriteT);
        return Mapper.ResultCode.map(errno);
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int Ant, byte[] newEpc, String hexAccesspasswd) {
        return this.writeTagEpcEx(newEpc, hexAccesspasswd);
    }

    /**
     * Cached module structs, each created lazily by getParam or setParam, refreshed from or
     * written to the module there, and set to null by disconnect.
     */
    private NLUfcExtCmdsT mExtCmds;
    private NLUfcFilterT mFilterT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Besides caching antenna power, this is the snapshot setParam("IS_PLAID_MODE", ..., "0")
     * writes back; it is filled by getParam or setParam with RF_ANTPOWER.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    protected UHFSettingService mSettingsService;
    /**
     * Device SKU cached by getUHFDeviceModel; null until first read and again after disconnect.
     */
    private String mUhfDeviceModel;

    protected Context mCtx;

    /**
     * Synchronized so concurrent callers do not query factory info at the same time. A cached
     * non-null model is returned without a device call. If the first factory-info read fails it is
     * retried once; the retry's code is not checked and the logged code is the first one, so the
     * sku is taken from whatever the struct holds.
     */
    @Override
    public String getUHFDeviceModel() {
        synchronized (this) {
            Log.d(TAG, "getUHFDeviceModel: --");
            if (!isConnectedAndReady || mApisModule == null) {
                Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
                return null;
            } else {
                if (mUhfDeviceModel != null) {
                    return mUhfDeviceModel;
                } else {
                    Log.d(TAG, "getUHFDeviceModel: -- before");
                    NLUrmFactoryInfoT factoryInfomation = new NLUrmFactoryInfoT();
                    int er = mApisModule.nlUFCGetFactoryInfo(factoryInfomation);
                    if (0 != er) {
                        mApisModule.nlUFCGetFactoryInfo(factoryInfomation);
                    }
                    Log.d(TAG, "getUHFDeviceModel: -- " + er);
                    Wrapper.toString(factoryInfomation);
                    mUhfDeviceModel = factoryInfomation.sku;
                    return mUhfDeviceModel;
                }
            }
        }
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public READER_STATE doUpdateFirmware(String realPathFirmwareFile) {
        return null;
    }

    /**
     * Each branch queries the module and formats the answer as a string; unknown keys, failed
     * queries and empty branches fall through to return sDefValue. Only the ready flag is checked
     * here, not whether mApisModule is null.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey:=%s,paramName:=%s,sDefValue:=%s", paramKey, paramName, sDefValue));
        if (!isConnectedAndReady) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }
        // The RSSI answer is given only when both key and name match, and "1" or "0" is returned
        // only when the read succeeds; any other case falls back to the default.
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                return mTagAdditionalDataT.enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Unlike the RSSI branch, the name is not checked here; the cached struct is re-read
            // from the device before the flag is reported as "1" or "0".
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return mTagAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // Reports "1" when antenna 0's read and write powers are both above 33, which is what
            // setParam IS_PLAID_MODE produces by writing 34; a failed read reports "0".
            NLUrmAntsParamT antsInfo = new NLUrmAntsParamT();
            int errno = mApisModule.nlUFCGetAntsPower(antsInfo);
            if (errno == 0 && antsInfo.antsCfg[0].txPowerInv > 33 && antsInfo.antsCfg[0].txPowerTag > 33) {
                return "1";
            } else {
                return "0";
            }
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName is "antenna|regionId|txPower", for example "1|10|30"; fewer than three
            // parts returns the default, and a non-numeric part throws NumberFormatException. The
            // return value is the string form of the mapped start code, not the SWR readings
            // themselves.
            String[] docArray = paramName.split("\\|");
            if (docArray != null && docArray.length > 2) {
                int antenna = Integer.parseInt(docArray[0]);
                int regionId = Integer.parseInt(docArray[1]);
                int txPower = Integer.parseInt(docArray[2]);
                NLSwrParamT swrInfo = new NLSwrParamT();
                swrInfo.antenna = (byte) antenna;
                swrInfo.regionId = (byte) regionId;
                swrInfo.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                return "" + Mapper.ResultCode.map(mApisModule.nlUFCVswr(swrInfo));
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair of 33 and 33 is returned through UHFConstants.converToString without
            // asking the module.
            String mMaxpower = UHFConstants.converToString(new int[]{33, 33});
            if (mMaxpower != null) {
                return mMaxpower;
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // On a successful read the struct also becomes mNlUrmAntsParamT, the snapshot
            // IS_PLAID_MODE restores. Returns one JSON object per valid antenna, for example
            // [{"antid":1,"readPower":30,"writePower":30,"enable":true}]; a failed read returns
            // the default.
            NLUrmAntsParamT antsInfo = new NLUrmAntsParamT();
            int errno = mApisModule.nlUFCGetAntsPower(antsInfo);
            if (errno == 0) {
                this.mNlUrmAntsParamT = antsInfo;
                final JSONArray _antArray = new JSONArray();
                try {
                    int antennaCount = mNlUrmAntsParamT.validAnts;
                    int readPower;
                    int writePower;
                    byte antId;
                    boolean enable;
                    for (int i = 0; i < antennaCount; i++) {
                        JSONObject _antObject = new JSONObject();
                        antId = mNlUrmAntsParamT.antsCfg[i].antNo;
                        readPower = mNlUrmAntsParamT.antsCfg[i].txPowerInv;
                        writePower = mNlUrmAntsParamT.antsCfg[i].txPowerTag;
                        enable = mNlUrmAntsParamT.antsCfg[i].enable;
                        _antObject.put("antid", antId);
                        _antObject.put("readPower", readPower);
                        _antObject.put("writePower", writePower);
                        _antObject.put("enable", enable);
                        _antArray.put(_antObject);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "---getParam, failed.", e);
                }
                String sValue = _antArray.toString();
                Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", paramKey, paramName, errno, sValue));
                return sValue;
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // The session is returned from the cached struct even when the read fails, so a failed
            // first read reports the fresh struct's initial value.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int errno = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            byte sValue = mTagProtoT.session;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, errno, "" + sValue));
            return "" + sValue;
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            // Returns "-1" when the module is not in fixed-Q mode, otherwise the initial Q as a
            // number, such as "4"; this matches the encoding setParam POTL_GEN2_Q accepts.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int errno = this.mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            String q=mTagProtoT.fixedQMode ? ("" + mTagProtoT.initialQ) : "-1";
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, errno, q));
            return q;

        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            // The module's rfMode is translated back with Mapper.Mode.yJy2It, the reverse of the
            // it2Yjy conversion used by setParam.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int errno = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short sValue = mTagProtoT.rfMode;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, errno, "" + sValue));
            return "" + Mapper.Mode.yJy2It(sValue);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            // Folds two fields into one code: single target starting at 0 gives "0", single at 1
            // gives "1", dual at 0 gives "2", dual at 1 gives "3"; any other start target keeps
            // sDefValue. setParam POTL_GEN2_TARGET uses the same table.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int errno = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            byte target = mTagProtoT.startTarget;
            boolean ab = mTagProtoT.dualTarget;
            String sValue = sDefValue;
            if (ab) {
                if (target == 0) {
                    sValue = "2";
                } else if (target == 1) {
                    sValue = "3";
                }
            } else {
                if (target == 0) {
                    sValue = "0";
                } else if (target == 1) {
                    sValue = "1";
                }
            }
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, errno, sValue));
            return sValue;
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            // Only the first cntFreqs entries of the module's frequency array are reported; for
            // cntFreqs 3 the string holds three values.
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int errno = mApisModule.nlUFCGetFreqList(mFreqsT);
            int[] freqs = mFreqsT.freqs;
            int[] residemtFreqs = new int[mFreqsT.cntFreqs];
            System.arraycopy(freqs, 0, residemtFreqs, 0, mFreqsT.cntFreqs);
            String sValue = UHFConstants.converToString(residemtFreqs);
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", paramKey, paramName, errno, sValue));
            return sValue;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The raw module region id is logged, but the returned value is converted with
            // Mapper.Region.mapInvert, the reverse of the Mapper.Region.map used when setting the
            // region.
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }
            int errno = mApisModule.nlUFCGetFreqList(mFreqsT);
            byte regionId = mFreqsT.regionId;
            String sValue = "" + regionId;
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, errno, sValue));
            return "" + Mapper.Region.mapInvert(regionId);
        } else if ("COMMON_CMD".equals(paramKey)) {
            // paramName is upper-cased and sent as a text command with a 1024-byte answer buffer
            // and 1000 as the last argument; the answer text is returned even when errno is
            // non-zero.
            byte[] pAnwCmd = new byte[1024];
            int errno = mApisModule.nlUFCCommonQA(paramName.toUpperCase(), pAnwCmd, 1000);
            // The bytes before the first zero byte are decoded with the platform charset.
            int len = 0;
            // Stops at the buffer's end when the answer has no zero byte, so a full 1024-byte
            // answer is decoded whole.
            while (len < pAnwCmd.length && pAnwCmd[len] != 0) {
                len++;
            }
            String sValue = new String(pAnwCmd, 0, len);
            Log.d(TAG, String.format("--nlUFCCommonQA,cmd:=[%s],rtCode:=[%d],result:=[%s]", paramName, errno, sValue));
            return sValue;
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {

        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // Reports the first configured extra read as JSON; bytecnt is twice the word length,
            // for example lenWord 4 gives 8. accesspwd is reported as an empty string because it
            // is not read back.
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }
            int err = mApisModule.nlUFCGetExtCmds(mExtCmds);
            if (err == 0 && mExtCmds.count > 0) {
                // Transaction 0 is cast to the read form, which is the only kind setParam
                // TAG_EMBEDEDDATA stores.
                NLUfcExtCmdReadT nlUfcExtCmdReadT = (NLUfcExtCmdReadT) mExtCmds.transactions[0];
                byte bank = nlUfcExtCmdReadT.bank;
                int byteCount = nlUfcExtCmdReadT.lenWord * 2;
                int startAddr = nlUfcExtCmdReadT.addrWord;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", bank);
                    jsonObject.put("bytecnt", byteCount);
                    jsonObject.put("startaddr", startAddr);
                    jsonObject.put("accesspwd", "");
                    String sValue = jsonObject.toString();
                    Log.d(TAG, String.format("---getParam, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", paramKey, paramName, err, sValue));
                    return sValue;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            // Reads the filter from the module, not from mTagFilterDetails. Only lenBits / 8 whole
            // bytes are turned into hex, so 32 bits gives 4 bytes and 12 bits gives 1; a disabled
            // filter returns the default.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            mApisModule.nlUFCGetUfcFilter(mFilterT);
            if (mFilterT.enable) {
                byte memoryBank = mFilterT.memoryBank;
                byte bitedCount = mFilterT.lenBits;    //bit count
                byte[] data = mFilterT.data;
                String strFilterData = NLApisModule.bytesToHexStr(data, 0, mFilterT.lenBits / 8);
                int startAddr = mFilterT.addrBits;  //bit address
                int isInvert = mFilterT.bInverse ? 1 : 0;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", memoryBank);
                    jsonObject.put("fdata", strFilterData);
                    jsonObject.put("flen", bitedCount);
                    jsonObject.put("startaddr", startAddr);
                    jsonObject.put("isInvert", isInvert);
                    String sValue = jsonObject.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                }
            }
        } else if (paramKey.equals("GEN2X")) {
            // The buffer starts at -1 so that a successful call which leaves it unchanged is still
            // reported as the default.
            byte[] majorVerionOfGen2 = new byte[1];
            majorVerionOfGen2[0] = -1;
            int rtCode = mApisModule.nlUFCGetGen2xSupport(majorVerionOfGen2);
            String sValue = sDefValue;
            if (rtCode == 0 && majorVerionOfGen2[0] != -1) {
                sValue = String.valueOf(majorVerionOfGen2[0]);
            }
            Log.d(TAG, String.format("---getParam, GEN2X:=[%s], rtCode:=[%d]", sValue, rtCode));
            return sValue;
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Both lookups go through reflection: the factory-info struct is filled by the
            // NLApisModule Get method that takes it, and the FWV line is filled by whichever Get
            // method takes a StringBuffer. If no such method exists, the buffer stays empty and
            // the line reads "FWV:". Each line ends in "\r\n" after a leading blank line.
            final NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
            NLUrmFactoryInfoT nlUrmFactoryInfoT = this.getBeanValueFromDevice(factoryInfoT);
            StringBuffer sb = new StringBuffer();
            sb.append("\r\n");
            sb.append("SKU:").append(nlUrmFactoryInfoT.sku).append("\r\n");
            sb.append("MID:").append(nlUrmFactoryInfoT.mid).append("\r\n");
            sb.append("Date:").append(nlUrmFactoryInfoT.date).append("\r\n");
            sb.append("SN:").append(nlUrmFactoryInfoT.sn).append("\r\n");
            sb.append("manufactory:").append(nlUrmFactoryInfoT.name).append("\r\n");
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer = this.getBeanValueFromDevice(stringBuffer);
            sb.append("FWV:").append(stringBuffer.toString()).append("\r\n");
            return sb.toString();
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {

        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Inventory is stopped as a side effect, but the call still returns sDefValue.
            this.stopTagInventory();
        }
        return sDefValue;
    }

    /**
     * Parameters are written straight to the module, except INV_POLICY, which is applied through
     * the settings service. Unknown keys and branches that do nothing return IO_ERR at the end.
     * Many branches re-read the module after a failed write so the cached struct matches the
     * device again.
     */
    @Override
    public READER_STATE setParam(String paramKey, String paramName, String sValue) {
        Log.d(TAG, String.format("---setParam, key:=[%s],name:=[%s],sValue:=[%s]", paramKey, paramName, sValue));
        if (!isConnectedAndReady) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        // Only the PARAM_DO_CARRIER_WAVE_REMAIN name acts: "1" turns the carrier on, any other
        // value turns it off; other names return IO_ERR.
        if ("CARRIER_WAVE".equals(paramKey)) {
            READER_STATE errno = READER_STATE.IO_ERR;
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
                errno = Mapper.ResultCode.map(mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue)));
            }
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN, er:=[%s]", errno.name()));
            return errno;
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // "1" reads the current powers and raises antenna 0 to 34 for both read and write,
            // leaving other antennas as read. Any other value writes back the mNlUrmAntsParamT
            // snapshot, so RF_ANTPOWER must have been read or set first; without a snapshot
            // CMD_FAILED_ERR is returned.
            int errno;
            if ("1".equals(sValue)) {
                NLUrmAntsParamT antsInfo = new NLUrmAntsParamT();
                errno = mApisModule.nlUFCGetAntsPower(antsInfo);
                if (errno == 0) {
                    antsInfo.antsCfg[0].txPowerInv = 34;
                    antsInfo.antsCfg[0].txPowerTag = 34;
                    errno = mApisModule.nlUFCSetAntsPower(antsInfo);
                }
            } else {
                if (mNlUrmAntsParamT == null) {
                    return READER_STATE.CMD_FAILED_ERR;
                }
                errno = this.mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
            }
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("TAG_FILTER")) {
            // Any name other than PARAM_CLEAR with a non-null value installs a filter.
            // mTagFilterEnable is set before parsing, so it is true even when the JSON is
            // rejected.
            if (!"PARAM_CLEAR".equals(paramName) && sValue != null) {
                mTagFilterEnable = true;
                try {
                    // The required keys are read before mTagFilterDetails is changed, so malformed
                    // JSON or a missing "bank", "startaddr", "fdata" or "isInvert" leaves it as it
                    // was and returns INVALID_PARA.
                    JSONObject jsonObject = new JSONObject(sValue);
                    jsonObject.getInt("bank");
                    jsonObject.getInt("startaddr");
                    jsonObject.getString("fdata");
                    jsonObject.getInt("isInvert");
                    // The same bank, address, length and data go into mTagFilterDetails for tag
                    // operations and into select slot 0 sent to the module for inventory.
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                    // flen is optional; without it the length is four bits per hex character, so
                    // fdata "3000" gives 16 bits. Lengths and addresses are narrowed to a byte.
                    int flen = jsonObject.optInt("flen", -1);
                    if (flen != -1) {
                        mTagFilterDetails.lenBits = (byte) flen;
                    } else {
                        mTagFilterDetails.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }

                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                    // One select in slot 0 with action 0 carries the filter, and count is set to
                    // 1.
                    NLUfcMultiSelectT sels = new NLUfcMultiSelectT();
                    final NLUfcMultiSelectT.NLUfcSelectT nlUfcSelectT = sels.selects[0];

                    nlUfcSelectT.enable = true;
                    sels.count = 1;
                    nlUfcSelectT.action = 0;
                    nlUfcSelectT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    nlUfcSelectT.addrBits = (byte) jsonObject.getInt("startaddr");
                    if (flen != -1) {
                        nlUfcSelectT.lenBits = (byte) flen;
                    } else {
                        nlUfcSelectT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }
                    nlUfcSelectT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                    // Any non-zero isInvert sets bInverse on the whole select set.
                    sels.bInverse = (byte) jsonObject.getInt("isInvert") != 0;

                    for (int i = 1; sels.selects != null && i < sels.selects.length - 1; i++) {
                        sels.selects[i].enable = false;
                    }
                    int errno = mApisModule.nlUFCSetSelects(sels);
                    return Mapper.ResultCode.map(errno);
                } catch (JSONException e) {
                    Log.w(TAG, "--setParam, TAG_FILTER failed.", e);
                    return READER_STATE.INVALID_PARA;
                }
            } else {
                // Clearing turns off both flags, disables every select slot and sends a count of
                // 0.
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                NLUfcMultiSelectT sels = new NLUfcMultiSelectT();

                for (byte i = 0; i < sels.selects.length; i++) {
                    sels.selects[i].enable = false;
                }
                sels.count = 0;
                int errno = mApisModule.nlUFCSetSelects(sels);
                return Mapper.ResultCode.map(errno);
            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // sValue is a JSON array such as [{"antid":1,"readPower":3000,"writePower":3000}];
            // values of 100 or more are divided by 100, so 3000 becomes 30 while 30 stays 30. A
            // missing or non-positive antid becomes 1, a missing power becomes 0, and an empty
            // array returns INVALID_PARA.
            try {
                JSONArray jsonArray = new JSONArray(sValue);
                int antCount = jsonArray.length();
                if (antCount == 0) {
                    return READER_STATE.INVALID_PARA;
                }
                // When no struct is cached, it is read from the device first so fields not given
                // in the JSON, such as enable, keep the device's values.
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    this.mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                for (int i = 0; i < antCount; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int antId = jsonObject.optInt("antid", -1);
                    int inputPower = jsonObject.optInt("readPower");
                    int outputPower = jsonObject.optInt("writePower");
                    if (antId <= 0) {
                        antId = 1;
                    }
                    if (inputPower >= 100) {
                        inputPower = inputPower / 100;
                    }
                    if (outputPower >= 100) {
                        outputPower = outputPower / 100;
                    }
                    // validAnts becomes the JSON array length; entries beyond it keep their
                    // previous values. The updated struct stays cached and becomes the
                    // IS_PLAID_MODE restore snapshot.
                    mNlUrmAntsParamT.validAnts = (byte) antCount;  //Maintain all antenna configs
                    mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antId;
                    mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) inputPower;
                    mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) outputPower;
                }
                int rCode = this.mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);
                READER_STATE er2 = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, RF_ANTPOWER; rCode:=[%d]", rCode));
                return er2;
            } catch (JSONException e) {
                Log.w(TAG, "--setParam, RF_ANTPOWER failed.", e);
                return READER_STATE.INVALID_PARA;
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // The first integer of the comma list is used. When no struct is cached, a fresh one
            // is sent without first reading the device, so its other fields keep their initial
            // values.
            int[] tempArr = UHFConstants.convertToIntArray(sValue, ",");
            if (tempArr == null || tempArr.length <= 0) {
                return READER_STATE.IO_ERR;
            }
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            mTagProtoT.session = (byte) tempArr[0];

            int errno = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            if (errno != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            // -1 switches to adaptive Q and leaves initialQ as it was; any other value, for
            // example 4, sets a fixed Q with initialQ 4. The struct is read from the device first
            // when none is cached.
            int[] tempArr = UHFConstants.convertToIntArray(sValue, ",");
            if (tempArr == null || tempArr.length <= 0) {
                return READER_STATE.IO_ERR;
            }
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                this.mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            int q = tempArr[0];
            int errno;
            if (q == -1) {
                mTagProtoT.fixedQMode = false;
                errno = this.mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            } else {
                mTagProtoT.initialQ = (byte) q;
                mTagProtoT.fixedQMode = true;
                errno = this.mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            }
            if (errno != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            READER_STATE er = Mapper.ResultCode.map(errno);
            Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // parseInt throws NumberFormatException for non-numeric text. 1 enables RSSI in the
            // inventory data and any other number disables it, leaving the other additional-data
            // flags as cached or read.
            int value = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                this.mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = value == 1 ? true : false;
            int errno = this.mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(errno);
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same handling as the RSSI branch, but toggles the antenna/frequency field.
            int value = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                this.mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = value == 1 ? true : false;
            int errno = this.mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            // The first integer is converted with Mapper.Mode.it2Yjy and stored as rfMode; a fresh
            // struct is not read from the device first.
            int[] tempArr = UHFConstants.convertToIntArray(sValue, ",");
            if (tempArr == null || tempArr.length <= 0) {
                return READER_STATE.IO_ERR;
            }
            int encoding = tempArr[0];
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            mTagProtoT.rfMode = (short) (Mapper.Mode.it2Yjy(encoding));

            int errno = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            if (errno != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            // Uses the same 0 to 3 table as getParam. Any other value sets errno to 60167 without
            // calling the module, which skips the write and triggers the re-read below.
            int[] tempArr = UHFConstants.convertToIntArray(sValue, ",");
            if (tempArr == null || tempArr.length <= 0) {
                return READER_STATE.IO_ERR;
            }
            int value = tempArr[0];
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int errno = 0;
            if (value == 0) {
                mTagProtoT.startTarget = 0;
                mTagProtoT.dualTarget = false;
            } else if (value == 1) {
                mTagProtoT.startTarget = 1;
                mTagProtoT.dualTarget = false;
            } else if (value == 2) {
                mTagProtoT.startTarget = 0;
                mTagProtoT.dualTarget = true;
            } else if (value == 3) {
                mTagProtoT.startTarget = 1;
                mTagProtoT.dualTarget = true;
            } else {
                // Unsupported target value
                errno = 60167;
            }
            if (0 == errno) {
                errno = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            }
            if (0 != errno) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("INV_POLICY")) {
            // Only non-empty, all-digit values reach setInvMode; anything else returns
            // CMD_FAILED_ERR.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }
            int invMode = Integer.parseInt(sValue);
            return setInvMode(invMode);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The value is converted with Mapper.Region.map, and getFreqs picks that region's
            // default table, so region and frequency list are sent together; a non-numeric value
            // throws NumberFormatException.
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                this.mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            int originReformRegion = Integer.parseInt(sValue);
            int regionIdentity = Mapper.Region.map(originReformRegion);
            int[] freqsOnRegion = getFreqs(regionIdentity);
            mFreqsT.regionId = (byte) regionIdentity;
            mFreqsT.cntFreqs = (byte) freqsOnRegion.length;
            mFreqsT.freqs = freqsOnRegion;
            int errno = this.mApisModule.nlUFCSetFreqList(mFreqsT);
            Log.d(TAG, String.format("--setParam, FREQUENCY_REGION, sValue:=[%s], regionId:=[%d], rCode:=[%d]", sValue, regionIdentity, errno));
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // Reads the current NLUrmFreqsT through reflection and overwrites only cntFreqs and
            // freqs before sending it. cntFreqs is boxed as a Byte because reflective set on a
            // byte field accepts only a Byte, not an Integer.
            int[] freqlist = UHFConstants.convertToIntArray(sValue, ",");
            Map<String, Object> changedExtMap = new HashMap<>();
            changedExtMap.put("cntFreqs", (byte) freqlist.length);
            changedExtMap.put("freqs", freqlist);
            NLUrmFreqsT ret = this.modifySpecifiedFields(changedExtMap, new NLUrmFreqsT());
            int errno = this.mApisModule.nlUFCSetFreqList(ret);
            return Mapper.ResultCode.map(errno);
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // count is set to 1 before the value is inspected. A null value, or PARAM_CLEAR with
            // "1", sets it back to 0, which removes the extra read. Otherwise a single read of
            // bytecnt / 2 words is stored in slot 0, so 8 bytes gives 4 words and an odd byte is
            // dropped.
            NLUfcExtCmdsT _tagFilterOption;
            if (this.mExtCmds == null) {
                this.mExtCmds = new NLUfcExtCmdsT();
                _tagFilterOption = this.mExtCmds;
            } else {
                _tagFilterOption = this.mExtCmds;
            }
            _tagFilterOption.count = 1;
            NLUfcExtCmdReadT nlUfcExtCmdReadT;
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mExtCmds.count = 0;
            } else {
                try {
                    JSONObject js = new JSONObject(sValue);
                    final int bank = js.optInt("bank");
                    int startaddr = js.optInt("startaddr");
                    int bytecnt = js.optInt("bytecnt");
                    String accessPw = js.optString("accesspwd");
                    if (!TextUtils.isEmpty(accessPw)) {
                        NLApisModule.hexStrToBytes(accessPw);
                    }
                    nlUfcExtCmdReadT = new NLUfcExtCmdReadT();
                    nlUfcExtCmdReadT.enabled = true;
                    nlUfcExtCmdReadT.cmd = 0x01;
                    nlUfcExtCmdReadT.bank = (byte) bank;
                    nlUfcExtCmdReadT.lenWord = (byte) (bytecnt / 2);
                    nlUfcExtCmdReadT.addrWord = (startaddr);
                    mExtCmds.transactions[0] = nlUfcExtCmdReadT;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return READER_STATE.INVALID_PARA;
                }
            }
            int errno = 0;
            errno = this.mApisModule.nlUFCSetExtCmds(mExtCmds);
            READER_STATE er = Mapper.ResultCode.map(errno);
            // On failure the cache is replaced with a fresh struct read from the module so it
            // reflects the device rather than the rejected value.
            if (er != READER_STATE.OK_ERR) {
                mExtCmds = new NLUfcExtCmdsT();
                this.mApisModule.nlUFCGetExtCmds(mExtCmds);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Nothing is cleared; OK_ERR is returned directly.
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {

        } else if (paramKey.equals("FAST_ID")) {
            // "1" enables FastID and any other value disables it; the struct is re-read from the
            // module if the write fails.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            mTagProtoT.fastIdEnable = "1".equals(sValue);
            int errno = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            if (errno != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return Mapper.ResultCode.map(errno);
        } else if (paramKey.equals("GEN2X")) {
            // Empty or non-digit values skip this branch and end in IO_ERR; the version is
            // narrowed to a byte.
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                int majorVersion = Integer.parseInt(sValue);
                int rtCode = mApisModule.nlUFCSetGen2xSupport((byte) majorVersion);
                Log.d(TAG, String.format("---setParam, GEN2X:=[%d], rtCode:=[%d]", majorVersion, rtCode));
                return Mapper.ResultCode.map(rtCode);
            }
        }
        return READER_STATE.IO_ERR;
    }

    /**
     * Mode 2 only switches the inventory scene to 1 and returns. Mode 1 uses scene 0, session 1,
     * single target "0" and encoding "10". Any other mode uses scene 0, session 0, dual target "2"
     * and encoding "11". The three protocol values go through the settings service in order and
     * stop at the first failure.
     */
    private READER_STATE setInvMode(int invMode) {
        Log.d(TAG, "setInvMode: " + invMode);
        String target = "2";
        int session = 0;
        String tagEncoding = "10";
        if (invMode == 1) {
            session = 1;
            target = "0";
        } else if (invMode == 2) {
            int errno = mApisModule.nlUFCSetInventoryScene((byte) 0x01);
            return Mapper.ResultCode.map(errno);
        } else {
            session = 0;
            target = "2";
            tagEncoding = "11";
        }
        int errno = mApisModule.nlUFCSetInventoryScene((byte) 0x00);
        READER_STATE result = Mapper.ResultCode.map(errno);
        if (result == READER_STATE.OK_ERR) {
            result = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (result == READER_STATE.OK_ERR) {
            result = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", tagEncoding);
        }
        if (result == READER_STATE.OK_ERR) {
            result = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target);
        }
        return result;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * Reconnects only when the reader was connected beforehand. Without a reconnect the result
     * reflects just the clearing of saved settings.
     */
    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean needToReconnect = isConnected();
            // The path is copied before disconnect, because disconnect sets mDevPath to null.
            String mLocalDeviceFullPath = mDevPath;
            READER_STATE state;
            if (needToReconnect) {
                state = this.disconnect();
            } else {
                state = READER_STATE.OK_ERR;
            }
            if (state == READER_STATE.OK_ERR) {
                // When the reader was not connected, only the saved settings are cleared.
                // Reconnecting follows a power cycle with 1000 ms off and 500 ms to settle.
                boolean cleared = mSettingsService.clearSavedUHFSettings();
                if (cleared && needToReconnect) {
                    PowerSwitch.powerOff();
                    Thread.sleep(1000);
                    PowerSwitch.powerOn();
                    Thread.sleep(500);
                    state = this.connect(mLocalDeviceFullPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + state.name());
                } else if (!cleared) {
                    state = READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + state.name());
            boolean result = state == READER_STATE.OK_ERR;
            // The listener is told state 1 only after a successful reconnect. Any exception,
            // including an interrupted sleep, yields false.
            if (this.mOnUHFDeviceStateChangeListener != null && result && needToReconnect) {
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, UHFManager.UHF_STATE_CONNECTED);
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    /**
     * 获取连接信息
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null when not ready; otherwise the stored path and the device model, read from
        // the device if not yet cached.
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, UHFManager.PLUGIN_TYPE_SERIEL, getUHFDeviceModel());
    }

    /**
     * Notified only by restoreDefaultSettings, after a successful reconnect.
     */
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        this.mOnUHFDeviceStateChangeListener = listener;
    }

    /**
     * Wraps one name and value in a map and delegates to modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String name, K value, T bean) {
        Map<String, K> keyMap = new HashMap<>();
        keyMap.put(name, value);
        return modifySpecifiedFields(keyMap, bean);
    }

    /**
     * First fills the bean from the device through the matching Get method, then sets each mapped
     * public field by name; getField finds only public fields. A missing field or access error
     * prints a stack trace and returns null, and a value whose type does not fit the field throws
     * IllegalArgumentException, which is not caught here.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> mapping, T bean) {
        T t = bean;
        try {
            t = this.getBeanValueFromDevice(t);
            Object temp = t;
            Iterator<String> iterator = mapping.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Field field = temp.getClass().getField(key);
                field.setAccessible(true);
                field.set(temp, mapping.get(key));
            }
            return (T) temp;

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the bean from the device, then returns one public field's value cast to the caller's
     * type; a missing field returns null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K temp, String name) {
        try {
            temp = this.getBeanValueFromDevice(temp);
            Field field = temp.getClass().getField(name);
            field.setAccessible(true);
            Object objectValue = field.get(temp);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", name, Wrapper.isArray(objectValue) ? Wrapper.arrayItem2String(objectValue) : objectValue));
            return (T) objectValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks in NLApisModule's declared methods for one whose name contains "Get", with one
     * parameter whose simple type name equals the bean's; the first such method in the returned
     * order is cached under that name and invoked on the bean, ignoring its return value. With no
     * match the bean comes back unchanged and nothing is cached, so the next call scans again.
     * Invocation failures are rethrown as RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T beanInstance) {
        if (isInCache(beanInstance.getClass().getSimpleName())) {
            return invokeFromCached(beanInstance);
        }
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getSimpleName().equals(beanInstance.getClass().getSimpleName())) {
                try {
                    mBeanMethodMap.put(beanInstance.getClass().getSimpleName(), method);
                    method.invoke(mApisModule, beanInstance);
                    return beanInstance;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return beanInstance;
    }

    /**
     * Keyed by simple class name and shared by all instances; disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    private static boolean isInCache(String className) {
        return mBeanMethodMap.keySet().contains(className);
    }

    /**
     * Assumes isInCache was checked; the cached method fills the given bean in place.
     */
    private <T> T invokeFromCached(T temp) {
        Method method = mBeanMethodMap.get(temp.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, temp);
            return temp;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes a region id as produced by Mapper.Region.map: 10 gives the China table, 7 the lower
     * ETSI table, -1 the full list and 25 the Japan table.
     */
    private int[] getFreqs(int originRegion) {
        // Regions without their own table fall back to the FCC frequencies
        int[] defCurFrequencys = NLArgUrmDefines.DEF_FREQS_FCC;
        if (originRegion == 10) {
            defCurFrequencys = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (originRegion == 7) {
            defCurFrequencys = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (originRegion == -1) {
            defCurFrequencys = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        if (originRegion == 25) {
            defCurFrequencys = NLArgUrmDefines.DEF_FREQS_JP;
        }
        return defCurFrequencys;
    }

    private boolean mTagFilterEnable = false;
    /**
     * Shared filter and timeout passed as limitArgs to every tag read, write, lock and kill;
     * setParam TAG_FILTER fills it, and disconnect does not reset it.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();

}
