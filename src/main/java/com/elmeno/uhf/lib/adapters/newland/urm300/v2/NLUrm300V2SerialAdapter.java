/*
 * Connects a serial UHF RFID module through NLApisModule and adapts it to the UHFSerialBaseAdapter
 * contract. connect opens the UART device given as "device[:baud]", marks the adapter ready and
 * then lets the settings service push stored parameters back through this adapter. Each tag
 * operation checks isConnectedAndReady and mApisModule before it touches the module. Inventory
 * tags and SWR sweep results arrive asynchronously as messages on a background HandlerThread
 * shared by all instances, and are forwarded through mResultSender. getParam and setParam turn
 * string keys and JSON or comma-separated values into the module's argument beans, keeping some
 * beans in fields between calls, and a reflective helper finds and caches the module's matching
 * "Get" method for a bean type.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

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
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every ...ByAnt override ignores its antenna argument and delegates to the plain variant, so all
 * tag operations go to the module's default antenna configuration.
 */
public class NLUrm300V2SerialAdapter extends UHFSerialBaseAdapter {

    private static final String TAG = NLUrm300V2SerialAdapter.class.getSimpleName();

    /**
     * Holds the whole string passed to connect, including any ":baud" suffix, so
     * restoreDefaultSettings can reconnect with the same baud rate; disconnect sets it to null.
     */
    private String mDevPath = "";
    /**
     * Notified only from restoreDefaultSettings, after a successful power cycle and reconnect.
     */
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    private boolean mTagFilterEnable = false;
    /**
     * Cached SKU from the module's factory info; null means not fetched yet, and disconnect clears
     * it so the next query reads the module again.
     */
    private String mUhfDeviceModel;
    /**
     * One shared filter and limit object that every read, lock, kill and write request takes by
     * reference, so a TAG_FILTER set through setParam applies to all later single-tag operations.
     * GetTagData and the write methods also set maxOpTimeoutMs on this same object, and that value
     * stays in place for the lock and kill calls that follow.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Becomes true only once urm300V2Open maps to OK_ERR, and goes back to false in disconnect;
     * volatile so a change made on one thread is seen by the handler thread and by callers on
     * other threads.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Static cache from a bean's simple class name to the NLApisModule method that fills that
     * bean; every instance shares it, and disconnect on any instance empties it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    /**
     * Milliseconds written to maxOpTimeoutMs for reads and writes.
     */
    private final int SINGLE_TAG_OP_TIMEOUT = 500;
    /**
     * Cap applied to read and write power in setParam RF_ANTPOWER, and the value that getParam
     * RF_MAXPOWER reports for both.
     */
    private final int MAX_ANT_POWER = 30;
    /**
     * Started once when the class loads, so every adapter instance posts its module events to this
     * one thread and its Looper.
     */
    static HandlerThread handlerThread;
    private static Looper looper;

    static {
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        //获取与子线程绑定的Looper
        looper = handlerThread.getLooper();
    }

    /**
     * Beans kept between getParam and setParam calls. Each one is created on first use, refreshed
     * from the module by the get calls, and set to null by disconnect so that a new connection
     * starts without stale values.
     */
    private NLUfcExtCmdsT mExtCmds;
    private NLUfcFilterT mFilterT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;

    /**
     * Despite the name, this handler is bound to the background looper, so handleMessage runs off
     * the main thread; connect hands it to NLApisModule so module events arrive here.
     */
    protected Handler mUIHandler;
    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    /**
     * Guarded by synchronized(this) in startTagInventory and stopTagInventory.
     */
    protected boolean isInv;

    /**
     * The handler is built before the fields are set. mResultSender and mApisModule are fields of
     * the base adapter; handleMessage reads mResultSender only when a message arrives, after the
     * assignment below has run.
     */
    public NLUrm300V2SerialAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        mUIHandler = new Handler(looper) {//looper就是子线程里的looper
            @Override
            public void handleMessage(Message msg) {
                int msgWhat = msg.what;

                // Messages with what == 100 are dropped before their Bundle is read.
                if (msgWhat == 100) {
                    return;
                }

                super.handleMessage(msg);
                Bundle mBundle = msg.getData();
                // Each module event carries an int "event" code and a raw byte payload under
                // "Msg"; the payload is parsed according to the code.
                int event = mBundle.getInt("event");
                byte[] messageByte = mBundle.getByteArray("Msg");
                // Event 12 holds one inventory tag, which is parsed, mapped to a TagInfo and sent
                // on its own as a one-element array with a null second argument.
                if (event == 12) {
                    NLInvTagT tag = NLInvTagT.parser(messageByte);
                    TagInfo tagOp = Mapper.TagInfos.map(tag);
                    mResultSender.sendResult(new TagInfo[]{tagOp}, null);
                } else if (event == 17) {
                    // Event 17 holds one point of a VSWR sweep that getParam GET_YJY_BEAN started.
                    // A frequencyKhz of 0 marks the end of the sweep instead of a measurement.
                    NLVswrResultT data = NLVswrResultT.parser(messageByte);

                    SwrInfo info = new SwrInfo();
                    if (data.frequencyKhz == 0) {
                        info.setFinish(true);
                    } else {
                        // For example, frequencyKhz 915250 with swr 1.234 yields "SWR: 915250
                        // 1.23", because the "0.00" pattern keeps two decimals.
                        DecimalFormat df = new DecimalFormat("0.00");
                        String param = "SWR: " + data.frequencyKhz + " " + df.format(data.swr);
                        info.setData(param);
                    }
                    Log.d(TAG, "handleMessage: " + info.getData());
                    mResultSender.sendResultByBroadcast(info.getData());
                }
            }
        };
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    @Override
    public UHFReader.READER_STATE connect(String path) {
        // A null or empty path fails before any module object is created.
        if (TextUtils.isEmpty(path)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // String.split drops trailing empty strings, so a path such as ":" gives an empty array
        // and is rejected here as INVALID_PARA.
        String[] paramsArr = path.split(":");
        if (paramsArr == null || paramsArr.length < 1) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        // The module is created only once per connection, with the handler attached so that its
        // events reach handleMessage; disconnect sets it back to null.
        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }

        mDevPath = path;
        String devPath = path.split(":")[0];
        // The device part of the path, before the first colon, is checked with
        // nlUrmFetchUartModuleID before the port is opened; a failed check disconnects and returns
        // IO_ERR.
        int rCode = NLApisModule.nlUrmFetchUartModuleID(devPath);
        Log.d(TAG, "connect: " + rCode + " " + devPath);
        if (rCode != 1) {// only UART module 1 is supported
            disconnect();
            return UHFReader.READER_STATE.IO_ERR;
        }

        System.currentTimeMillis();

        // The baud rate comes from the part after the first colon, for example "/dev/ttyS1:115200"
        // opens at 115200, and "/dev/ttyS1" alone opens at 921600. A second part that is not a
        // number throws NumberFormatException out of connect.
        int rtCode = mApisModule.urm300V2Open(
                devPath, path.split(":").length > 1 ?
                        Integer.parseInt(path.split(":")[1]) : 921600);

        Log.d(TAG, "--urm300V2Open, rtCode:=" + rtCode);

        UHFReader.READER_STATE nlRtCode = Mapper.ResultCode.map(rtCode);

        // The ready flag is set before effectParams, because the settings service applies values
        // through this adapter's setParam, which returns UNKNOWN_READER_TYPE while the flag is
        // false.
        if (nlRtCode == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            effectParams();
        } else {
            // Any open failure goes through disconnect, which closes the port, clears the caches
            // and sets mApisModule to null, so a later connect starts again from nothing.
            disconnect();
        }

        Log.d(TAG, "effectParams end ");

        return nlRtCode;
    }

    /**
     * Protected so that subclasses can change how saved settings are applied after the port opens.
     */
    protected void effectParams() {

        mSettingsService.effectParams(this);

    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE nlRtCode = UHFReader.READER_STATE.OK_ERR;

        // This runs while the ready flag may still be true, so a running inventory is stopped on
        // the module; when the adapter is not ready it only clears isInv.
        stopTagInventory();

        if (mApisModule != null) {
            int rCode = mApisModule.urm300V2Close();
            nlRtCode = Mapper.ResultCode.map(rCode);
            // Detaches the handler so that events still in flight after the close no longer reach
            // this adapter.
            mApisModule.mUIHandler = null;
        }

        mUhfDeviceModel = null;
        mDevPath = null;


        mExtCmds = null;
        mFilterT = null;
        mTagAdditionalDataT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;

        // The map is static, so clearing it also forces other instances to search for their Get
        // methods again.
        mBeanMethodMap.clear();

        isConnectedAndReady = false;
        mApisModule = null;

        Log.d(TAG, "Disconnect(), er:=" + nlRtCode.name());

        return nlRtCode;
    }

    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    @Override
    public byte[] GetTagData(int bank, int ptr, int cnt, String accesspasswd) {
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", bank, ptr, cnt, accesspasswd));

        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
            return null;
        }

        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        // The shared filter object is used as-is, so an active TAG_FILTER limits which tag answers
        // the read.
        nlUrfTagReadT.limitArgs = mTagFilterDetails;

        nlUrfTagReadT.readArgs.enable = true;
        nlUrfTagReadT.readArgs.accessPwd =
                NLApisModule.hexStrToBytes(TextUtils.isEmpty(accesspasswd) ? "00000000" : accesspasswd);
        // cnt is cast to byte, so only its low eight bits reach the module; for example, 300 is
        // sent as 44.
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = ptr;
        nlUrfTagReadT.readArgs.wordCount = (byte) cnt;


        Log.d(TAG, "GetTagData: " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s"
                , nlUrfTagReadT.readArgs.memoryBank, nlUrfTagReadT.readArgs.wordPointer, nlUrfTagReadT.readArgs.wordCount, HexUtil.bytesToHexString(nlUrfTagReadT.readArgs.accessPwd)));



        // This timeout is written into the shared mTagFilterDetails, so it also stays in place for
        // later lock and kill requests.
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);
        // Success is judged from readbackLen: the result is the first readbackLen bytes of
        // readback, and the return code of nlUFCTagOpRead is not looked at.
        byte[] res = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);

        Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(res));

        // A zero-length readback becomes null, so callers see a read with no data the same way as
        // a failed read.
        if (null == res || res.length == 0)
            return null;

        return res;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int ptr, int cnt, String accesspasswd) {
        return GetTagData(bank, ptr, cnt, accesspasswd);
    }

    /**
     * Copies the half-open range [from, to) into a new array; for example, subArray(b, 0, 4) gives
     * the first four bytes. If to is less than from, the array size is negative and an exception
     * is thrown.
     */
    private byte[] subArray(byte[] source, int from, int to) {
        byte[] des = new byte[to - from];
        System.arraycopy(source, from, des, 0, to - from);
        return des;
    }

    @Override
    public UHFReader.READER_STATE LockTag(int lockObject, int lockType, String accesspasswd) {
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", lockObject, lockType, accesspasswd));


        if (!isConnectedAndReady || mApisModule == null) {

            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();
        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        nlUrfTagLockT.lockArgs.accessPwd =
                NLApisModule.hexStrToBytes(TextUtils.isEmpty(accesspasswd) ? "00000000" : accesspasswd);
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObject);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockType);
        int rCode = mApisModule.nlUFCTagOpLock(nlUrfTagLockT);

        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int lockObject, int lockType, String accesspasswd) {
        return LockTag(lockObject, lockType, accesspasswd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String accesspasswd) {

        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();

        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.killPwd = NLApisModule.hexStrToBytes(accesspasswd);
        int rCode = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);

        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String accesspasswd) {
        return destroyTag(accesspasswd);
    }


    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        synchronized (this) {
            if (!isConnectedAndReady || mApisModule == null) {
                Log.d(TAG, "---startTagInventory, failed, module is not connect.");
                return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            }
            if (isInv) {
                return UHFReader.READER_STATE.OK_ERR;
            }
            int rCode = mApisModule.nlUFCInvStart();
            isInv = Mapper.ResultCode.map(rCode) == UHFReader.READER_STATE.OK_ERR;

            return Mapper.ResultCode.map(rCode);
        }
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");

        synchronized (this) {
            if (!isConnectedAndReady || mApisModule == null) {
                Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
                isInv = false;
                return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            }
            int rCode = mApisModule.nlUFCInvStop();
            isInv = false;
            TagsCache.getInstance(mResultSender).stopTimer();

            UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
            return er;
        }
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int ptr, byte[] data, String accesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();

        nlUrfTagWriteT.limitArgs = mTagFilterDetails;


        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        nlUrfTagWriteT.writeArgs.wordPointer = ptr;
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        nlUrfTagWriteT.writeArgs.data = data;
        nlUrfTagWriteT.writeArgs.accessPwd =
                NLApisModule.hexStrToBytes(TextUtils.isEmpty(accesspasswd) ? "00000000" : accesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

        Wrapper.toString(nlUrfTagWriteT.writeArgs);

        int rCode = mApisModule.nlUFCTagOpWrite(nlUrfTagWriteT);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);

        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int ptr, byte[] data, String accesspasswd) {
        return writeTagData(bank, ptr, data, accesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] rawData, String accesspasswd) {
        NLUrfTagWriteT nlUrfTagWriteT = new NLUrfTagWriteT();
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        nlUrfTagWriteT.limitArgs = mTagFilterDetails;


        nlUrfTagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        nlUrfTagWriteT.writeArgs.wordPointer = 2;
        // As in writeTagData, the word count is half the byte length, rounded down.
        nlUrfTagWriteT.writeArgs.wordCount = (byte) (rawData.length / 2);
        nlUrfTagWriteT.writeArgs.data = rawData;
        // As in writeTagData, an empty password gets the "00000000" default.
        nlUrfTagWriteT.writeArgs.accessPwd =
                NLApisModule.hexStrToBytes(TextUtils.isEmpty(accesspasswd) ? "00000000" : accesspasswd);
        nlUrfTagWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        byte newPc = 12;
        int rCode = mApisModule.nlUFCTagOpWriteEx(newPc, nlUrfTagWriteT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] rawData, String accesspasswd) {
        return writeTagEpcEx(rawData, accesspasswd);
    }

    @Override
    public String getUHFDeviceModel() {

        synchronized (this) {

            Log.d(TAG, "getUHFDeviceModel: --");
            if (!isConnectedAndReady || mApisModule == null) {
                Log.d(TAG, "---getUHFDeviceModel, failed cause by module disconnected.");
                return null;
            }

            if (mUhfDeviceModel != null) {
                return mUhfDeviceModel;
            }
            NLUrmFactoryInfoT infoT = new NLUrmFactoryInfoT();

            Log.d(TAG, "getUHFDeviceModel: -- before");
            int rCode = mApisModule.nlUFCGetFactoryInfo(infoT);
            // A nonzero result triggers exactly one retry. The retry's result is not checked, the
            // log shows the first attempt's code, and infoT.sku is used whatever happened.
            if (rCode != 0) {
                mApisModule.nlUFCGetFactoryInfo(infoT);
            }

            Log.d(TAG, "getUHFDeviceModel: -- " + rCode);

            Wrapper.toString(infoT);

            mUhfDeviceModel = infoT.sku;

            return mUhfDeviceModel;
        }
    }

    @Override
    public String getParam(String paramKey, String paramName, String defValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey:=%s,paramName:=%s,sDefValue:=%s", paramKey, paramName, defValue));

        if (!isConnectedAndReady) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return defValue;
        }
        Object[] er;
        // RSSI needs the matching paramName as well; the FREQUENCE branch below checks only the
        // key.
        if ("INV_FIELD_RSSI".equals(paramKey)
                && "PARAM_INV_FIELD_RSSI".equals(paramName)) {

            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            // A nonzero code skips both returns, so the caller gets defValue.
            if (rCode == 0) {
                if (mTagAdditionalDataT.enRssi) {
                    return "1";
                } else {
                    return "0";
                }
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode
                    + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                if (mTagAdditionalDataT.enAntfreq) {
                    return "1";
                } else {
                    return "0";
                }
            }
        } else {
            if ("IS_PLAID_MODE".equals(paramKey)) {
                // Recurses with key RF_ANTPOWER, which skips this first chain and is answered by
                // the second chain below with a one-element JSON array for the first antenna.
                String getAntCfg = getParam("RF_ANTPOWER", "", "");
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(getAntCfg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                jsonObject.optInt("antid");
                short readpower = (short) jsonObject.optInt("readPower");
                short writpower = (short) jsonObject.optInt("writePower");
                // plaid mode when both powers exceed 33
                if (readpower > 33 && writpower > 33) {
                    return "true";
                } else {
                    return "false";
                }

            } else if ("GET_YJY_BEAN".equals(paramKey)) {
                // paramName is "antenna|regionId|txPower"; for example "1|10|30" starts a VSWR
                // sweep on antenna 1 with region 10 at power 30. Each value is cast to byte, the
                // results arrive later as event 17 messages, and the method returns the string
                // form of the start call's mapped state.
                String[] paramsArr = paramName.split("\\|");
                if (paramsArr != null && paramsArr.length > 2) {
                    int antenna = Integer.parseInt(paramsArr[0]);
                    int regionId = Integer.parseInt(paramsArr[1]);
                    int txPower = Integer.parseInt(paramsArr[2]);

                    NLSwrParamT nlSwrParamT = new NLSwrParamT();
                    nlSwrParamT.antenna = (byte) antenna;
                    nlSwrParamT.regionId = (byte) regionId;
                    nlSwrParamT.txPower = (byte) txPower;

                    Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                    int code = mApisModule.nlUFCVswr(nlSwrParamT);
                    return Mapper.ResultCode.map(code) + "";
                }

            } else if ("RF_MAXPOWER".equals(paramKey)) {
                // Reports the cap as a two-element array, both entries MAX_ANT_POWER, converted by
                // UHFConstants; a null conversion falls back to defValue.
                String specLimitedNum = UHFConstants.converToString(new int[]{MAX_ANT_POWER, MAX_ANT_POWER});
                return specLimitedNum != null ? specLimitedNum : defValue;
            }
        }

        // Fills the cached antenna bean from the module and reports only antsCfg[0], with antid
        // fixed to "1". The result has a form such as
        // [{"antid":"1","readPower":30,"writePower":30,"enable":true}], and rCode is only logged.
        if (paramKey.equals("RF_ANTPOWER")) {


            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
            }
            int rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);


            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json.put("antid", "1");
                json.put("readPower", mNlUrmAntsParamT.antsCfg[0].txPowerInv);
                json.put("writePower", mNlUrmAntsParamT.antsCfg[0].txPowerTag);
                json.put("enable", mNlUrmAntsParamT.antsCfg[0].enable);
            } catch (JSONException e) {
                Log.w(TAG, "---getParam, failed.", e);
            }
            jsonArray.put(json);

            String sPowers = jsonArray.toString();
            er = new Object[]{paramKey, paramName, rCode, sPowers};
            // The Object[] is passed as the varargs of String.format, filling the four
            // placeholders in order.
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", er));
            return sPowers;

        } else if (paramKey.equals("POTL_GEN2_SESSION")) {

            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short uhf300IgnoreSessionOverflow = mTagProtoT.session;


            er = new Object[]{paramKey, paramName, rCode, uhf300IgnoreSessionOverflow + ""};

            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", er));
            return uhf300IgnoreSessionOverflow + "";

        } else if (paramKey.equals("POTL_GEN2_Q")) {

            // -1 is returned when the module is not in fixed-Q mode, and the initial Q otherwise,
            // so -1 stands for dynamic Q; setParam POTL_GEN2_Q uses the same convention.
            int nlUFKeyPotlGen2Q = -1;
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            if (mTagProtoT.fixedQMode) {
                nlUFKeyPotlGen2Q = mTagProtoT.initialQ;
            }

            String sNewValue = nlUFKeyPotlGen2Q + "";
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, rCode, sNewValue));
            return sNewValue;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            short rfMode = mTagProtoT.rfMode;

            // The module's rfMode is translated by Mapper.Mode.yJy2It before it is returned; the
            // log shows the untranslated value.
            int mode = Mapper.Mode.yJy2It(rfMode);

            er = new Object[]{paramKey, paramName, rCode, rfMode + ""};

            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", er));
            return mode + "";
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {

            // Encodes the pair (dualTarget, startTarget) as one digit: single 0 gives "0", single
            // 1 gives "1", dual 0 gives "2", dual 1 gives "3". This is the inverse of setParam
            // POTL_GEN2_TARGET. Any other startTarget leaves defValue.
            int nlUFCGen2Target = 0;
            String sResult = defValue;

            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }

            int rCode = mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            nlUFCGen2Target = mTagProtoT.startTarget;

            if (mTagProtoT.dualTarget) {
                if (nlUFCGen2Target == 0) {
                    sResult = "2";
                } else if (nlUFCGen2Target == 1) {
                    sResult = "3";
                }
            } else {
                if (nlUFCGen2Target == 0) {
                    sResult = "0";
                } else if (nlUFCGen2Target == 1) {
                    sResult = "1";
                }
            }
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", paramKey, paramName, rCode, sResult));
            return sResult;
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }


            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            // Only the first cntFreqs entries are valid; for example, cntFreqs 4 copies
            // freqs[0..3] and ignores the rest of the array.
            int[] maybeSwappedFreq = mFreqsT.freqs;
            int[] resultFreq = new int[mFreqsT.cntFreqs];
            System.arraycopy(maybeSwappedFreq, 0, resultFreq, 0, mFreqsT.cntFreqs);
            String sFreq = UHFConstants.converToString(resultFreq);
            er = new Object[]{paramKey, paramName, rCode, sFreq};
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", er));
            return sFreq;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
            }

            int rCode = mApisModule.nlUFCGetFreqList(mFreqsT);
            // The module's region id is translated back to the caller's numbering by
            // Mapper.Region.mapInvert, the inverse of the map used by setParam FREQUENCY_REGION.
            byte rId = mFreqsT.regionId;
            er = new Object[]{paramKey, paramName, rCode, rId + ""};
            Log.d(TAG, String.format("---getParam complete, key:=[%s], name:=[%s], err=:[%d], sValue:=[%s]", er));
            return Mapper.Region.mapInvert(rId) + "";
        } else if ("COMMON_CMD".equals(paramKey)) {
            // The reply buffer holds 1024 bytes, and the command call gets 1000 as its last
            // argument.
            byte[] bytes = new byte[1024];
            // The command is upper-cased. The bytes before the first zero byte become the string.
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), bytes, 1000);
            int len = 0;
            while (len < bytes.length && bytes[len] != 0) {
                len++;
            }
            // Decoded with the platform default charset; if the reply has no zero byte, all 1024
            // bytes become the string.
            String rtn = new String(bytes, 0, len);
            Log.d(TAG, "getParam-: " + rtn);
            return rtn;
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory and then falls through to defValue.
            stopTagInventory();
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // Reports the first extended command as JSON, for example lenWord 6 and addrWord 2
            // give {"bank":..,"bytecnt":12,"startaddr":2,"accesspwd":""}. Without a successful
            // read and at least one command, defValue is returned.
            if (mExtCmds == null) {
                mExtCmds = new NLUfcExtCmdsT();
            }
            int rCode = mApisModule.nlUFCGetExtCmds(mExtCmds);
            if (rCode == 0 && mExtCmds.count > 0) {
                NLUfcExtCmdReadT operate = (NLUfcExtCmdReadT) mExtCmds.transactions[0];
                int bank = operate.bank;
                int bytecnt = operate.lenWord * 2;
                int startaddr = operate.addrWord;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", bank);
                    jsonObject.put("bytecnt", bytecnt);
                    jsonObject.put("startaddr", startaddr);
                    jsonObject.put("accesspwd", "");

                    String json = jsonObject.toString();
                    er = new Object[]{paramKey, paramName, rCode, json};
                    Log.d(TAG, String.format("---getParam, key:=[%s], name:=[%s], err=:[%d]\n, sValue:=[%s]", er));
                    return json;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            mApisModule.nlUFCGetUfcFilter(mFilterT);
            // A disabled filter leaves defValue. fdata holds lenBits / 8 whole bytes as hex; for
            // example, lenBits 96 gives 12 bytes, and lenBits 20 gives 2 bytes, so the last 4 bits
            // are left out.
            if (mFilterT.enable) {
                int bank = mFilterT.memoryBank;
                int flen = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startadrr = mFilterT.addrBits;
                int invalid = mFilterT.bInverse ? 1 : 0;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", bank);
                    jsonObject.put("fdata", fdata);
                    jsonObject.put("flen", flen);
                    jsonObject.put("startaddr", startadrr);
                    jsonObject.put("isInvert", invalid);
                    String json = jsonObject.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + json);
                    return json;
                } catch (Exception e) {

                }
            }
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Both lookups go through the reflective helper, which finds the NLApisModule "Get"
            // method that takes the given bean type. The factory info fills the SKU, MID, date, SN
            // and name lines, each ending in "\r\n".
            NLUrmFactoryInfoT fwvContainer = new NLUrmFactoryInfoT();
            fwvContainer = getBeanValueFromDevice(fwvContainer);
            String moduleName = "\r\nSKU:" + fwvContainer.sku + "\r\n";
            moduleName += "MID:" + fwvContainer.mid + "\r\n";
            moduleName += "Date:" + fwvContainer.date + "\r\n";
            moduleName += "SN:" + fwvContainer.sn + "\r\n";
            moduleName += "manufactory:" + fwvContainer.name + "\r\n";



            StringBuffer optSoftwareVersion = new StringBuffer();
            // The firmware version comes from whichever Get method takes a StringBuffer; if none
            // exists, the buffer stays empty and "FWV:" is followed by nothing.
            optSoftwareVersion = getBeanValueFromDevice(optSoftwareVersion);
            String verion = optSoftwareVersion.toString();
            moduleName += "FWV:" + verion + "\r\n";

            return moduleName;
        }
        return defValue;
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        UHFReader.READER_STATE nlRtCode = UHFReader.READER_STATE.IO_ERR;

        Log.d(TAG, String.format("---setParam, key:=[%s],name:=[%s],sValue:=[%s]", paramKey, paramName, sValue));

        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (paramKey.equals("TAG_FILTER")) {
            // A null value or PARAM_CLEAR turns off the local filter and sends an empty select
            // list with every slot disabled and a count of 0.
            boolean clear = "PARAM_CLEAR".equals(paramName) || sValue == null;

            if (clear) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();

                for (byte index = 0; index < nlUfcMultiSelectT.selects.length; index++) {
                    nlUfcMultiSelectT.selects[index].enable = false;
                }
                nlUfcMultiSelectT.count = 0;
                int rCode = mApisModule.nlUFCSetSelects(nlUfcMultiSelectT);
                return Mapper.ResultCode.map(rCode);
            } else {
                mTagFilterEnable = true;
                JSONObject paramJson;
                try {
                    paramJson = new JSONObject(sValue);
                    // The required keys are read before mTagFilterDetails is changed field by
                    // field, so a missing one leaves the filter as it was.
                    paramJson.getInt("bank");
                    paramJson.getInt("startaddr");
                    paramJson.getString("fdata");
                    paramJson.getInt("isInvert");
                    mTagFilterDetails.enableFilter = true;
                    // Bank and start address go through the same mappings and byte casts as the
                    // select entry below. Without "flen", the length is four bits per hex digit,
                    // so "E200" gives 16 bits.
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(paramJson.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) paramJson.getInt("startaddr");
                    // optional "flen" gives the length in bits; otherwise derive it from the hex data
                    int flen = paramJson.optInt("flen", -1);

                    if (flen != -1) {
                        mTagFilterDetails.lenBits = (byte) flen;
                    } else {
                        mTagFilterDetails.lenBits = (byte) (paramJson.getString("fdata").length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(paramJson.getString("fdata"));

                    // The same filter is also installed on the module as select slot 0, with
                    // action 0 and a count of 1, so it holds both for the module's own selection
                    // and for the local limitArgs that single-tag operations carry.
                    NLUfcMultiSelectT nlUfcMultiSelectT = new NLUfcMultiSelectT();
                    NLUfcMultiSelectT.NLUfcSelectT nlUfcSelectT = nlUfcMultiSelectT.selects[0];
                    nlUfcSelectT.enable = true;
                    nlUfcMultiSelectT.count = 1;
                    nlUfcSelectT.action = 0;
                    nlUfcSelectT.memoryBank = (byte) Mapper.BankFilter.map(paramJson.getInt("bank"));
                    nlUfcSelectT.addrBits = (byte) paramJson.getInt("startaddr");
                    if (flen != -1) {
                        nlUfcSelectT.lenBits = (byte) flen;
                    } else {
                        nlUfcSelectT.lenBits = (byte) (paramJson.getString("fdata").length() * 4);
                    }
                    nlUfcSelectT.data = NLApisModule.hexStrToBytes(paramJson.getString("fdata"));
                    // "isInvert" is required; a missing key throws above and returns INVALID_PARA.
                    nlUfcMultiSelectT.bInverse = (byte) paramJson.getInt("isInvert") != 0;


                    if (nlUfcMultiSelectT.selects != null) {
                        for (int k = 1; k < nlUfcMultiSelectT.selects.length - 1; k++) {
                            nlUfcMultiSelectT.selects[k].enable = false;
                        }
                    }
                    int rCode = mApisModule.nlUFCSetSelects(nlUfcMultiSelectT);
                    return Mapper.ResultCode.map(rCode);
                } catch (JSONException e) {
                    Log.w(TAG, "--setParam, TAG_FILTER failed.", e);
                    return UHFReader.READER_STATE.INVALID_PARA;
                }

            }
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Only the first array entry is used, and antid is ignored. Values of 100 or more are
            // read as hundredths: 2700 becomes 27, 3300 becomes 33 and is then capped at 30, while
            // 25 stays 25. An empty array falls through to IO_ERR, and malformed JSON is rethrown
            // as a RuntimeException.
            try {
                JSONArray jsons = new JSONArray(sValue);
                if (jsons.length() > 0) {
                    JSONObject entry = jsons.getJSONObject(0);

                    entry.optInt("antid");
                    int readPower = entry.optInt("readPower");
                    int writePower = entry.optInt("writePower");

                    if (readPower >= 100) {
                        readPower = readPower / 100;
                    }

                    if (writePower >= 100) {
                        writePower = writePower / 100;
                    }


                    int readPowerLimited = Math.min(readPower, MAX_ANT_POWER);
                    int writePowerLimited = Math.min(writePower, MAX_ANT_POWER);

                    // A fresh bean configures one antenna, number 1, with the two powers cast to
                    // short; the current values are not read from the module first.
                    NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                    nlUrmAntsParamT.validAnts = 1;
                    nlUrmAntsParamT.antsCfg[0].antNo = 1;
                    nlUrmAntsParamT.antsCfg[0].txPowerInv = (short) readPowerLimited;
                    nlUrmAntsParamT.antsCfg[0].txPowerTag = (short) writePowerLimited;
                    return Mapper.ResultCode.map(mApisModule.nlUFCSetAntsPower(nlUrmAntsParamT));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            int rCode = 0;
            // Only the first comma-separated integer is used, and a null or empty parse falls
            // through to IO_ERR. When mTagProtoT was just created, the bean is sent without first
            // being read from the module, so its other protocol fields go out with their initial
            // values.
            int[] sessionInt = UHFConstants.convertToIntArray(sValue, ",");
            byte nlUFKeyGen2Session = 0;
            if (sessionInt != null && sessionInt.length > 0) {
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                }
                nlUFKeyGen2Session = (byte) sessionInt[0];
                mTagProtoT.session = nlUFKeyGen2Session;


                rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                // After a rejected set, the cached bean is read back from the module so that it no
                // longer holds the value that failed.
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int rCode = 0;
            int[] qint = UHFConstants.convertToIntArray(sValue, ",");
            if (qint != null && qint.length > 0) {
                int x = qint[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                }

                // -1 switches to dynamic Q and keeps the earlier initialQ; any other value becomes
                // the fixed initial Q, cast to byte.
                if (x == -1) {
                    mTagProtoT.fixedQMode = false;
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                } else {
                    mTagProtoT.initialQ = (byte) x;
                    mTagProtoT.fixedQMode = true;
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                }
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, "--setParam, " + "set POTL_GEN2_Q" + ", sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // A value that is not numeric throws NumberFormatException to the caller. Only 1
            // enables RSSI, and any other number disables it.
            int enableYJYUFFIELDRSSI = Integer.parseInt(sValue);


            // The bean is read from the module only when it is first created, so the other flags
            // it holds, such as enAntfreq, are sent back unchanged.
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enRssi = enableYJYUFFIELDRSSI == 1;
            return Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int enableYJYUFFIELDFREQUENCE = Integer.parseInt(sValue);


            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enAntfreq = enableYJYUFFIELDFREQUENCE == 1;
            return Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int rCode = 0;
            int[] rfModeInt = UHFConstants.convertToIntArray(sValue, ",");
            if (rfModeInt != null && rfModeInt.length > 0) {
                int mode = rfModeInt[0];

                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                }
                // The caller's mode number is translated by Mapper.Mode.it2Yjy, the inverse of the
                // yJy2It used in getParam.
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(mode);
                rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                return Mapper.ResultCode.map(rCode);
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int rCode = 0;
            int inputTarget = 0;
            int[] targetInt = UHFConstants.convertToIntArray(sValue, ",");
            if (targetInt != null && targetInt.length > 0) {
                inputTarget = targetInt[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                }

                // Values 0 to 3 follow the same encoding as getParam POTL_GEN2_TARGET. Any other
                // value sets rCode to 60167, which skips the set call, re-reads the bean and
                // returns that code's mapping.
                if (inputTarget == 0) {
                    //单目标A
                    this.mTagProtoT.startTarget = 0;
                    this.mTagProtoT.dualTarget = false;
                } else if (inputTarget == 1) {
                    //单目标B
                    this.mTagProtoT.startTarget = 1;
                    this.mTagProtoT.dualTarget = false;
                } else if (inputTarget == 2) {
                    // 双目标：A<->B
                    this.mTagProtoT.startTarget = 0;
                    this.mTagProtoT.dualTarget = true;
                } else if (inputTarget == 3) {
                    // 双目标：B<->A
                    this.mTagProtoT.startTarget = 1;
                    this.mTagProtoT.dualTarget = true;
                } else {
                    rCode = 60167;
                }
                if (rCode == 0) {
                    rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                }
                if (rCode != 0) {
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                return Mapper.ResultCode.map(rCode);
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // An empty string would pass isDigitsOnly, so it is refused separately.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            }
            return setInvMode(Integer.parseInt(sValue));
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            Object[] er;
            // The caller's region number is mapped to the module's region id, which chooses a
            // default frequency table in getFreqs. modifySpecifiedFields reads the current list
            // from the module first, then overwrites regionId, cntFreqs and freqs before the list
            // is sent.
            int regionEtsiUpper = Mapper.Region.map(Integer.parseInt(sValue));
            er = new Object[]{sValue, regionEtsiUpper};
            Log.d(TAG, String.format("--setParam, FREQUENCY_REGION, sValue:=[%s], regionId:=[%d]", er));

            int[] tryFreqToSet = getFreqs(regionEtsiUpper);
            Map<String, Object> props = new HashMap<>();
            props.put("regionId", (byte) regionEtsiUpper);
            // The values must be boxed as Byte to match the bean's byte fields, because Field.set
            // does not narrow an Integer into a byte field.
            props.put("cntFreqs", (byte) tryFreqToSet.length);
            props.put("freqs", tryFreqToSet);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(props, new NLUrmFreqsT());

            return Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(nlUrmFreqsT));
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // Only cntFreqs and freqs are overwritten, so the regionId read from the module by
            // modifySpecifiedFields is sent back unchanged.
            int[] freArr = UHFConstants.convertToIntArray(sValue, ",");

            Map<String, Object> props = new HashMap<>();
            props.put("cntFreqs", (byte) freArr.length);
            props.put("freqs", freArr);
            NLUrmFreqsT nlUrmFreqsT = modifySpecifiedFields(props, new NLUrmFreqsT());

            int rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);
            return Mapper.ResultCode.map(rCode);
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // The cached bean is changed in place, so after a successful set mExtCmds matches what
            // the module holds.
            NLUfcExtCmdsT dataEmbeded = mExtCmds;
            if (dataEmbeded == null) {
                dataEmbeded = new NLUfcExtCmdsT();
                mExtCmds = dataEmbeded;
            }
            // A null value, or PARAM_CLEAR with "1", sets the count to 0. If parsing fails, nothing
            // is sent and CMD_FAILED_ERR is returned.
            dataEmbeded.count = 1;
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                dataEmbeded.count = 0;
            } else {
                try {
                    JSONObject jObj = new JSONObject(sValue);
                    int bank = jObj.optInt("bank");
                    int startaddr = jObj.optInt("startaddr");
                    int bytecnt = jObj.optInt("bytecnt");
                    String accesspwd = jObj.optString("accesspwd");

                    if (!TextUtils.isEmpty(accesspwd)) {
                        NLApisModule.hexStrToBytes(accesspwd);
                    }

                    NLUfcExtCmdReadT nlUfcExtCmdReadT = new NLUfcExtCmdReadT();
                    nlUfcExtCmdReadT.enabled = true;
                    nlUfcExtCmdReadT.cmd = 1;
                    nlUfcExtCmdReadT.bank = (byte) bank;
                    // bytecnt is converted to words by halving, so 12 bytes become 6 words and an
                    // odd count is rounded down.
                    nlUfcExtCmdReadT.lenWord = (byte) (bytecnt / 2);
                    nlUfcExtCmdReadT.addrWord = startaddr;

                    mExtCmds.transactions[0] = nlUfcExtCmdReadT;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            UHFReader.READER_STATE er = Mapper.ResultCode.map(mApisModule.nlUFCSetExtCmds(dataEmbeded));
            // When the module rejects the set, the cache is replaced by a fresh bean read from the
            // module, dropping the rejected command.
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mExtCmds = new NLUfcExtCmdsT();
                mApisModule.nlUFCGetExtCmds(mExtCmds);
            }
            Log.d(TAG, "--setParam, " + "set TAG_EMBEDEDDATA" + ", sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            // Accepted as a no-op so that callers get OK_ERR.
            return UHFReader.READER_STATE.OK_ERR;
        } else if (paramKey.equals("FAST_ID")) {
            int rCode = 0;
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
            }
            // Only "1" enables FastID, and any other value, including null, disables it; the bean
            // goes through the same set-then-re-read-on-failure steps as the other protocol keys.
            mTagProtoT.fastIdEnable = "1".equals(sValue);

            rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            if (rCode != 0) {
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            return Mapper.ResultCode.map(rCode);
        } else if ("CARRIER_WAVE".equals(paramKey)) {
            Object[] er;
            // Only PARAM_DO_CARRIER_WAVE_REMAIN is handled, with "1" as on and anything else as
            // off; other names fall through to IO_ERR.
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
                boolean sourceValueEnabled = "1".equals(sValue);
                int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(sourceValueEnabled);
                UHFReader.READER_STATE er1 = Mapper.ResultCode.map(rCode);
                er = new Object[]{rCode, er1.name()};
                Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", er));
                return er1;
            }
        }
        return nlRtCode;
    }

    /**
     * An input of 2 only selects inventory scene 1 and returns. Any other input selects scene 0,
     * then sets session, tag encoding and target through the settings service rather than this
     * adapter's setParam, stopping at the first step that is not OK. Input 1 uses session 1,
     * encoding 10 and target 0; every other value, such as 0 or 5, keeps the defaults of session
     * 0, encoding 11 and target 2.
     */
    private UHFReader.READER_STATE setInvMode(int inputValue) {
        int target = 2;
        int session = 0;
        int rfMode = 11;

        Log.d(TAG, "setInvMode: " + inputValue);

        if (inputValue == 1) {
            session = 1;
            rfMode = 10;
            target = 0;
        } else if (inputValue == 2) {
            int rCode = mApisModule.nlUFCSetInventoryScene((byte) 1);
            return Mapper.ResultCode.map(rCode);
        }
        int rCode = mApisModule.nlUFCSetInventoryScene((byte) 0);
        UHFReader.READER_STATE er = Mapper.ResultCode.map(rCode);
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(rfMode));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", String.valueOf(target));
        }
        return er;
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            // isConnected can itself query the module for its model the first time it is called.
            boolean rebooted = isConnected();
            // Read before disconnect, because disconnect sets mDevPath to null and the reconnect
            // needs the original path with its baud suffix.
            String path = mDevPath;
            UHFReader.READER_STATE er = rebooted ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (er == UHFReader.READER_STATE.OK_ERR) {
                // The power cycle and reconnect run only when the module was connected before.
                // Otherwise only the saved settings are cleared.
                boolean cleared = mSettingsService.clearSavedUHFSettings();
                if (cleared && rebooted) {
                    // The module is powered off for 1000 ms and then given 500 ms after power-on
                    // before connect reopens the port and reapplies the now-cleared settings.
                    PowerSwitch.powerOff();
                    Thread.sleep(1000);
                    PowerSwitch.powerOn();
                    Thread.sleep(500);
                    er = connect(path);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!cleared) {
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            boolean result = er == UHFReader.READER_STATE.OK_ERR;
            // The listener is told only after a successful reconnect, with state 1.
            if (mOnUHFDeviceStateChangeListener != null && result && rebooted) {
                mOnUHFDeviceStateChangeListener.onUHFStateChanged(this, UHFManager.UHF_STATE_CONNECTED);
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }


    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(
                mDevPath,
                UHFManager.PLUGIN_TYPE_SERIEL,
                getUHFDeviceModel()
        );

    }

    /**
     * 设定 UHF设备  事件处理逻辑.
     */
    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        mOnUHFDeviceStateChangeListener = listener;
    }


    /**
     * Wraps a single name and value in a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T resultBean) {
        HashMap<String, K> map = new HashMap<>();
        map.put(fieldName, fieldValue);
        return modifySpecifiedFields(map, resultBean);
    }

    /**
     * @param fields     Param to modify.
     * @param bean Element to modify
     * @param <T>        模板 Class
     * @param <Vs>       value type of the fields
     * @description Use this method to modify specified param of entity which given by {@param bean}
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fields, T bean) {
        try {
            bean = getBeanValueFromDevice(bean);
            for (String fieldName : fields.keySet()) {
                Field field = bean.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(bean, fields.get(fieldName));
            }
            return bean;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {

            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fills the bean from the module, then returns the value of one public field cast to the
     * caller's type. It returns null when the field is missing or cannot be accessed.
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {

        try {
            bean = getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            Object o = field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(o) ? Wrapper.arrayItem2String(o) : o));
            return (T) o;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches NLApisModule's declared methods for the first one whose name contains "Get", that
     * takes one parameter, and whose parameter type has the same simple name as the bean's class.
     * It invokes that method on mApisModule to fill the bean. If no method matches, the bean is
     * returned unchanged and nothing is cached, so the search runs again on the next call.
     */
    private <T> T getBeanValueFromDevice(T bean) {

        if (isInCache(bean.getClass().getSimpleName())) {
            // return invoke from cached.
            return invokeFromCached(bean);
        }


        // getDeclaredMethods returns methods in no particular order, so when several methods
        // match, which one is found and cached is not fixed.
        Method[] classMethods = NLApisModule.class.getDeclaredMethods();
        for (Method method : classMethods) {
            if (method.getName().contains("Get") &&
                    method.getParameterTypes().length == 1 &&
                    method.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                try {
                    // The method is cached before it is invoked, so it stays cached even if the
                    // invocation throws.
                    mBeanMethodMap.put(bean.getClass().getSimpleName(), method);
                    method.invoke(mApisModule, bean);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            }
        }


        return bean;
    }

    /**
     * Looks up by simple class name only, so two bean classes with the same simple name in
     * different packages would share one entry.
     */
    private static boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * Callers check isInCache first; a failed invocation is rethrown as a RuntimeException.
     */
    private <T> T invokeFromCached(T bean) {
        Method method = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, bean);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return bean;
    }

    /**
     * Picks the default frequency table for a module region id: 10 gives DEF_FREQS_CHINA, 7 gives
     * DEF_FREQS_ETSI_LOWER, -1 gives DEF_FREQS_ALL, 25 gives DEF_FREQS_JP, and any other id keeps
     * DEF_FREQS_FCC.
     */
    private int[] getFreqs(int nlUFCRId) {
        int[] tryFreqToSet = NLArgUrmDefines.DEF_FREQS_FCC;
        if (nlUFCRId == 10) {
            tryFreqToSet = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (nlUFCRId == 7) {
            tryFreqToSet = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (nlUFCRId == -1) {
            tryFreqToSet = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        if (nlUFCRId == 25) {
            tryFreqToSet = NLArgUrmDefines.DEF_FREQS_JP;
        }
        return tryFreqToSet;
    }

    /**
     * Both destroy and ready have empty bodies; the port is closed and the caches are released in
     * disconnect.
     */
    @Override
    public void destroy() {

    }

    /**
     * Callers get null from doUpdateFirmware, getAllParams, getUHFModuleInfo and loadModuleInfo,
     * and false from isDeviceAvailable.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwarePath) {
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
}
