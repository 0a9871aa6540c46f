/*
 * Adapts a serial UHF RFID module, driven through NLApisModule, to the UHFSerialBaseAdapter
 * contract. connect opens the UART. After that, single-tag read, write, lock and kill calls,
 * inventory start and stop, and string-keyed getParam/setParam requests become NLApisModule
 * structures and calls, and each native return code is mapped to a READER_STATE. Module events
 * arrive on a Handler bound to a shared background looper, which sends tag reports out as TagInfo
 * results and SWR test reports as broadcasts through the ResultSender. isConnectedAndReady gates
 * most operations: a successful open sets it, and disconnect clears it along with the cached
 * parameter structures. Parameter reads fetch a structure from the module once and keep it as a
 * cache, and parameter writes change that cache, send it back, and refetch it on failure.
 */
package com.elmeno.uhf.lib.adapters.newland.urf120;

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
import aidc.uhf.pda.args_comm.NLUrmExtGpioConfigT;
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
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrf120_SerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf120_SerialAdapter.class.getSimpleName();

    /**
     * Path given to connect, kept so getConnectionInfo can report it and restoreDefaultSettings
     * can reconnect to it; disconnect sets it to null.
     */
    private String mDevPath = "";
    /**
     * SKU string cached by isConnected; null means not fetched yet, and disconnect resets it so
     * the next isConnected asks the module again.
     */
    private String mUhfDeviceModel;
    /**
     * Static cache from a structure's simple class name to the NLApisModule getter found by
     * reflection in getBeanValueFromDevice; being static it is shared by every adapter instance,
     * and a disconnect on any instance clears it for all of them.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    /**
     * Last GPIO configuration read or successfully written; setParam GIPO changes only the pins
     * named in its JSON on top of this copy, and drops it when a write fails.
     */
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    /**
     * Additional tag data settings holding the RSSI and antenna/frequency flags; getParam refills
     * it from the module on every call, while setParam reads the module only when it is still
     * null.
     */
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Gen2 protocol settings (session, Q mode, rfMode, target, fast ID) cached after the first
     * read; every POTL_GEN2_* and FAST_ID write sends the whole structure, so one change resends
     * the other stored values with it.
     */
    private NLUrmProtoT mTagProtoT;
    /**
     * Antenna configuration cache; getParam ANTS and setParam RF_ANTPOWER both force validAnts to
     * 4 on it.
     */
    private NLUrmAntsParamT mNlUrmAntsParamT;
    /**
     * Shared limit arguments for every single-tag operation. Read, lock, kill and both writes
     * assign this same object to their request and overwrite its ant and timeout fields. A
     * TAG_FILTER set through setParam therefore narrows all of them until it is cleared.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Region and hop table cache, shared by FREQUENCY_REGION and FREQUENCY_HOPTABLE, so setting
     * one resends the other as it is stored here.
     */
    private NLUrmFreqsT mFreqsT;
    /**
     * Extra-read settings for TAG_EMBEDEDDATA, fetched once by getParam; setParam creates it empty
     * without a module read.
     */
    private NLUfcExtReadT mReadExtT;
    /**
     * Module-side filter copy, kept in step with mTagFilterDetails by setParam TAG_FILTER and sent
     * with nlUFCSetUfcFilter.
     */
    private NLUfcFilterT mFilterT;
    /**
     * True only after an inventory start mapped to OK_ERR; isInInventory reports it and
     * startTagInventory uses it to skip repeat starts.
     */
    protected boolean isInv = false;
    /**
     * Written into maxOpTimeoutMs by read and both writes; lock and kill do not set it, so they
     * keep whatever value the shared limit arguments last held.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;

    /**
     * Written on the event looper thread as well as on caller threads, hence volatile; set by a
     * successful open or by the ready state event, cleared by disconnect.
     */
    protected volatile boolean isConnectedAndReady = false;

    /**
     * Antenna number used for single-tag operations, starting at 1; the ...ByAnt methods and
     * setParam SINGLE_TAG_ANT replace it for all later calls, not just one.
     */
    private int mSingleTagAntId = 1;

    protected Context mCtx;
    protected UHFSettingService mSettingsService;

    /**
     * Static latch counted down once per ready state event; no method in this class waits on it.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    static HandlerThread handlerThread = new HandlerThread("myHandlerThread");
    private static Looper looper;

    // Background thread whose looper handles the module events
    static {
        // Runs once per class load, so every adapter instance shares one looper and its events are
        // handled one at a time in arrival order, off the caller's thread.
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * Given to NLApisModule in connect as its mUIHandler. Each message carries an int "event" and
     * a byte array "Msg" in its Bundle, and a message whose what is 100 is dropped before the
     * bundle is read. Event numbers other than the three cases below are ignored.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                return;
            }
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int event = data.getInt("event");
            byte[] dataArray = data.getByteArray("Msg");

            switch (event) {
                case 12: {
                    // A tag report is parsed and sent on as a one-element TagInfo array, so
                    // inventory results reach the ResultSender one tag per message.
                    NLInvTagT nlInvTagT = NLInvTagT.parser(dataArray);
                    TagInfo tagInfo = Mapper.TagInfos.map(nlInvTagT);
                    TagInfo[] tagInfos = new TagInfo[]{tagInfo};
                    mResultSender.sendResult(tagInfos, null);
                    break;
                }
                case 17: {
                    // An SWR report becomes a text line, e.g. frequencyKhz 915250 with swr 1.5
                    // gives "SWR: 915250 1.50"; a report with frequency 0 only marks the test as
                    // finished and sets no text.
                    NLVswrResultT vsw = NLVswrResultT.parser(dataArray);
                    SwrInfo swrInfo = new SwrInfo();
                    if (vsw.frequencyKhz == 0) { // Swr testing finish, Frequency is 0
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        swrInfo.setData("SWR: " + vsw.frequencyKhz + " " + decimalFormat.format(vsw.swr));
                    }

                    Log.d(TAG, "handleMessage: "+swrInfo.getData());
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                    break;
                }
                case 30: {
                    // Only the first payload byte counts: 0x65 sets isConnectedAndReady and counts
                    // the latch down, and any other value is only logged.
                    byte state = dataArray[0];
                    Log.d(TAG, "handleMessage ble state : " + state);
                    if (0x65 == state) {
                        isConnectedAndReady= true;
                        latch.countDown();
                    }
                }
            }

        }
    };

    /**
     * Leaves the context, settings service and result sender null, so connect (through
     * effectParams) and any event that sends a result need the three-argument constructor.
     */
    public NlUrf120_SerialAdapter() {
    }

    /**
     * Inventory is marked stopped until startTagInventory succeeds.
     */
    public NlUrf120_SerialAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    /**
     * Checks the module type and the path, creates the NLApisModule if needed and wires this
     * handler into it, then checks the UART module ID before opening. Only the part of devPath
     * before the first ':' names the device; the whole string is stored for reconnects.
     */
    @Override
    public READER_STATE connect(String devPath) {
        // super.detectModuleType must pass before anything touches the module.
        if (!super.detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Check input parameters
        if (TextUtils.isEmpty(devPath)) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (TextUtils.isEmpty(devPath)) {
            return READER_STATE.IO_ERR;
        }

        // Do other check operation
        if (mApisModule == null) {
            // One NLApisModule per connection; it gets this adapter's handler so its events reach
            // handleMessage, and disconnect nulls both again.
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;

        }

        mDevPath = devPath;

        // e.g. "/dev/ttyS4:abc" splits into "/dev/ttyS4" and "abc", and only "/dev/ttyS4" is used;
        // a path without ':' is used whole.
        String[] deviceArgs = devPath.split(":");
        String dev = deviceArgs[0];
        int nlUrmFetchUartModuleID = NLApisModule.nlUrmFetchUartModuleID(dev);

        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + dev + ", module:=" + nlUrmFetchUartModuleID);
        // Check module id
        if (nlUrmFetchUartModuleID != 7) {
            disconnect();
            return READER_STATE.UNKNOWN_READER_TYPE;
        }


        // Do open device
        int rCode = mApisModule.urf120OpenUart(dev);
        READER_STATE state = Mapper.ResultCode.map(rCode);
        Log.d(TAG, "--connect(),state:=" + state.name());

        // The flag is set before effectParams because getParam and setParam return early while it
        // is false, so anything effectParams does through this adapter needs it.
        if (state == READER_STATE.OK_ERR) {
            isConnectedAndReady = true;

            this.effectParams();
        } else {
            // A failed open releases everything through disconnect; its own result is discarded
            // and the open's state is returned.
            disconnect();
        }

        return state;
    }


    /**
     * Passes this adapter to UHFSettingService.effectParams; called here only from connect after a
     * successful open.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    /**
     * Stops inventory first, then closes the UART and unhooks the handler, then clears every cache
     * so a later connect starts from fresh module reads. The result is the close result, or OK_ERR
     * when no module existed; the stop result is ignored. mTagFilterDetails and mSingleTagAntId
     * are not reset and carry over to the next connection.
     */
    @Override
    public READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        READER_STATE er = READER_STATE.OK_ERR;

        // Called even when not connected; stopTagInventory then only resets isInv and returns
        // early.
        stopTagInventory();
        if (mApisModule != null) {
            int rCode = mApisModule.urf120CloseUart();
            er = Mapper.ResultCode.map(rCode);
            mApisModule.mUIHandler = null;
        }

        // Clear all instance fields
        this.mUhfDeviceModel = null;
        this.mReadExtT = null;
        this.mFilterT = null;
        this.mNlUrmAntsParamT = null;
        this.mNLUrmExtGpioConfigT = null;
        this.mTagProtoT = null;
        this.mFreqsT = null;
        this.mTagAdditionalDataT = null;
        this.isConnectedAndReady = false;
        // Static map, so this clears the reflective getter cache of every instance.
        this.mBeanMethodMap.clear();
        this.mDevPath = null;
        this.mApisModule = null;

        Log.d(TAG, "---Disconnect complete, er:=" + er.name());

        return er;
    }

    /**
     * Asks the module for its SKU once and caches it; connected means a non-empty SKU. Before a
     * successful open getUHFDeviceModel returns null, so this returns false and asks again on the
     * next call.
     */
    @Override
    public boolean isConnected() {
        if (mUhfDeviceModel == null) {
            mUhfDeviceModel = getUHFDeviceModel();

        }

        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    /**
     * Builds a read request on the shared filter with antenna, password, mapped bank, word pointer
     * and count, runs it synchronously and copies readbackLen bytes out of the readback buffer.
     * The native return code is not checked; only readbackLen decides what comes back, and null
     * means not ready or nothing read.
     */
    @Override
    public byte[] GetTagData(int memoryBank, int startAddr, int blkcnt, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");

            return null;
        }

        byte[] pRspData = null;
        byte[] outPdata = null;


        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.limitArgs.ant = (byte) this.mSingleTagAntId;

        nlUrfTagReadT.readArgs.enable = true;
        // An empty or null password is replaced by "00000000" before conversion; the same rule
        // holds for lock and both writes.
        byte[] accessPwdBytes = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagReadT.readArgs.accessPwd = accessPwdBytes;
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(memoryBank);
        nlUrfTagReadT.readArgs.wordPointer = startAddr;
        // Cast to byte, so counts above 127 wrap, e.g. 130 becomes -126.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;

        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", memoryBank, startAddr, blkcnt, "********",this.mSingleTagAntId));
        nlUrfTagReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);
        pRspData = nlUrfTagReadT.readback;
        // Copies indexes 0 up to readbackLen; a readbackLen of 0 gives an empty array, which the
        // check below turns into null.
        outPdata = subArray(pRspData, 0, nlUrfTagReadT.readbackLen);

        Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(outPdata));
        if (outPdata == null || outPdata.length == 0) {
            outPdata = null;
        }

        return outPdata;
    }

    /**
     * Stores antId in mSingleTagAntId before delegating, so later calls without an antenna use it
     * too.
     */
    @Override
    public byte[] GetTagDataByAnt(int antId, int iBank, int iAddress, int iByteCount, String sHexAccessPassword) {
        mSingleTagAntId = antId;
        return GetTagData(iBank, iAddress, iByteCount, sHexAccessPassword);
    }

    /**
     * endIndex is exclusive, so the result has endIndex - fromIndex bytes; e.g. (buf, 0, 12)
     * copies buf[0] through buf[11]. A negative length throws NegativeArraySizeException, and a
     * range past the array end throws from System.arraycopy.
     */
    private byte[] subArray(byte[] array, int fromIndex, int endIndex) {
        int length = endIndex - fromIndex;
        byte[] destArray = new byte[length];
        System.arraycopy(array, fromIndex, destArray, 0, length);
        return destArray;
    }

    /**
     * Converts lock objects and lock types with Mapper before sending. Apart from the antenna, the
     * shared limit arguments go out as they are, filter and last timeout included.
     */
    @Override
    public READER_STATE LockTag(int lockObjects, int locktypes, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagLockT nlUrfTagLockT = new NLUrfTagLockT();

        nlUrfTagLockT.limitArgs = mTagFilterDetails;
        nlUrfTagLockT.limitArgs.ant = (byte) this.mSingleTagAntId;
        byte[] accessPwdBytes = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        nlUrfTagLockT.lockArgs.accessPwd = accessPwdBytes;
        nlUrfTagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        nlUrfTagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(locktypes);

        int rCode = mApisModule.nlUFCTagOpLock(nlUrfTagLockT);
        READER_STATE er = Mapper.ResultCode.map(rCode);

        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObjects, locktypes, "********", this.mSingleTagAntId, er.name()));
        return er;

    }

    /**
     * Stores the antenna persistently before delegating, like the other ...ByAnt methods.
     */
    @Override
    public READER_STATE LockTagByAnt(int ant, int lockObjects, int locktypes, String hexAccesspasswd) {
        this.mSingleTagAntId = ant;
        return LockTag(lockObjects, locktypes, hexAccesspasswd);
    }

    /**
     * Sends a kill with the password converted exactly as given; unlike read, write and lock, an
     * empty password is not replaced by a default string.
     */
    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destory tag.");

            return READER_STATE.UNKNOWN_READER_TYPE;
        }


        NLUrfTagKillT nlUrfTagKillT = new NLUrfTagKillT();
        nlUrfTagKillT.limitArgs = mTagFilterDetails;
        nlUrfTagKillT.limitArgs.ant = (byte) this.mSingleTagAntId;

        byte[] accessPwdBytes = NLApisModule.hexStrToBytes(hexAccesspasswd);
        nlUrfTagKillT.killPwd = accessPwdBytes;

        int rCode = mApisModule.nlUFCTagOpKill(nlUrfTagKillT);
        READER_STATE er = Mapper.ResultCode.map(rCode);

        Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", "********", this.mSingleTagAntId, er.name()));
        return er;
    }

    /**
     * Stores the antenna persistently before delegating.
     */
    @Override
    public READER_STATE destroyTagByAnt(int ant, String hexAccesspasswd) {
        mSingleTagAntId = ant;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * isInv becomes true only when the start succeeds. Only stopTagInventory or disconnect clears it, and
     * until then repeat calls return OK_ERR without touching the module.
     */
    @Override
    public READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (isInv) {
            return READER_STATE.OK_ERR;
        }

        // Start inventory
        int rCode = mApisModule.nlUFCInvStart();
        READER_STATE er = Mapper.ResultCode.map(rCode);
        isInv = er == READER_STATE.OK_ERR;
        return er;

    }

    /**
     * isInv is cleared in every case, even when not ready or when the native stop fails, and the
     * TagsCache timer for the current ResultSender is stopped after the native call.
     */
    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Stop inventory
        int rCode = mApisModule.nlUFCInvStop();
        isInv = false;
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    /**
     * hexData holds raw bytes, and the word count is its length halved, so an odd length leaves
     * the last byte out of the count; e.g. 5 bytes give 2 words. The bank goes through
     * Mapper.BankOperationWrite.
     */
    @Override
    public READER_STATE writeTagData(int memoryBank, int startAddr, byte[] hexData, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT writeT = new NLUrfTagWriteT();
        writeT.limitArgs = mTagFilterDetails;
        writeT.limitArgs.ant = (byte) this.mSingleTagAntId;
        writeT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(memoryBank);
        writeT.writeArgs.wordPointer = startAddr;
        writeT.writeArgs.wordCount = (byte) (hexData.length / 2);
        writeT.writeArgs.data = hexData;
        writeT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        writeT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(writeT.writeArgs);

        int rCode = mApisModule.nlUFCTagOpWrite(writeT);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", memoryBank, startAddr, NLApisModule.bytesToHexStr(hexData, 0, hexData.length), "********", this.mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int antId, int iBank, int iAddress, byte[] hexData, String sHexAccessPassword) {
        mSingleTagAntId = antId;
        return writeTagData(iBank, iAddress, hexData, sHexAccessPassword);
    }

    /**
     * Writes the EPC through the extended write call, starting at word 2, which in the Gen2 EPC
     * bank is the first word after the CRC and PC words. The word count is the byte length halved,
     * as in writeTagData.
     */
    @Override
    public READER_STATE writeTagEpcEx(byte[] epcHexData, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        NLUrfTagWriteT writeT = new NLUrfTagWriteT();
        writeT.limitArgs = mTagFilterDetails;
        writeT.limitArgs.ant = (byte) this.mSingleTagAntId;
        writeT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        writeT.writeArgs.wordPointer = 2;
        writeT.writeArgs.wordCount = (byte) (epcHexData.length / 2);
        writeT.writeArgs.data = epcHexData;
        writeT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
        writeT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;


        int enpc = 0x0C;
        byte epc = (byte) enpc;
        int rCode = mApisModule.nlUFCTagOpWriteEx(epc, writeT);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(epcHexData, 0, epcHexData.length), "********", this.mSingleTagAntId, er.name()));
        return er;
    }

    /**
     * Stores the antenna persistently before delegating.
     */
    @Override
    public READER_STATE writeTagEpcExByAnt(int antId, byte[] epcHexData, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return writeTagEpcEx(epcHexData, hexAccesspasswd);
    }

    /**
     * Reads factory info fresh on each call and returns its sku; null when not ready. isConnected
     * caches this value, while getConnectionInfo calls it every time.
     */
    @Override
    public String getUHFDeviceModel() {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
            return null;
        }


        NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(factoryInfoT);
        Wrapper.toString(factoryInfoT);

        String module = factoryInfoT.sku;
        Log.d(TAG, "--getUHFDeviceModel(),module:=" + module);
        return module;
    }


    /**
     * Dispatches on className, and for some branches also on keyName. It returns defValue when not
     * ready, when no branch matches, or when a branch ends without returning, e.g. a failed RSSI
     * read or a disabled filter. Flags come back as "1"/"0", numbers as decimal text and
     * structured values as JSON.
     */
    @Override
    public String getParam(String className, String keyName, String defValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", className, keyName, defValue));


        if (!isConnectedAndReady) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return defValue;
        }

        // The RSSI and frequency flags are read from the module on every call, unlike most
        // branches below, which fetch once and then answer from the cache.
        if ("INV_FIELD_RSSI".equals(className) && "PARAM_INV_FIELD_RSSI".equals(keyName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                return mTagAdditionalDataT.enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(className)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }

            int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                return mTagAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(className)) {
            // Plaid mode when both read and write power of the first antenna exceed the limit
            String antPowerJsonStr = getParam("RF_ANTPOWER", "", "");
            JSONArray antPowerArray = null;
            try {
                antPowerArray = new JSONArray(antPowerJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject antPowerObj = antPowerArray.optJSONObject(0);
            int antId = antPowerObj.optInt("antid");
            short readPower = (short) antPowerObj.optInt("readPower");
            short writePower = (short) antPowerObj.optInt("writePower");

            // The comparison is strict: readPower 34 with writePower 33 gives "false", 34 with 34
            // gives "true".
            final short LIMIT_POWER = 33;
            if (readPower > LIMIT_POWER && writePower > LIMIT_POWER) {
                return "true";
            } else {
                return "false";
            }
        } else if ("GET_YJY_BEAN".equals(className)) {
            /*  antId|region|txPower*/
            String[] data = keyName.split("\\|");
            if (data != null && data.length > 2) {
                int antId = Integer.parseInt(data[0]);
                int region = Integer.parseInt(data[1]);
                int txPower = Integer.parseInt(data[2]);

                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antId;
                swrParamT.regionId = (byte) region;
                swrParamT.txPower = (byte) txPower;

                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antId, region, txPower));
                int rCode = mApisModule.nlUFCVswr(swrParamT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                return "" + er;
            }
        } else if ("RF_MAXPOWER".equals(className)) {
            // Fixed value for two entries, returned without asking the module.
            int[] maxPower = {3300, 3300};
            String s = UHFConstants.converToString(maxPower);
            if (s != null) {
                return s;
            }

        } else if ("ANTS".equals(className) && "PARAM_MAX_ANTS_COUNT".equals(keyName) || "READER_AVAILABLE_ANTPORTS".equals(className) || "READER_CONN_ANTS".equals(className)) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);

            }

            // The cached count is overwritten with 4 before it is read, so this branch answers
            // "4", and later RF_ANTPOWER reads from the same cache also see 4.
            mNlUrmAntsParamT.validAnts = 4;
            byte antCount = mNlUrmAntsParamT.validAnts;
            return String.valueOf(antCount);
        } else if (className.equals("RF_ANTPOWER")) {
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);

            }

            // One JSON object per antenna from the cached configuration, with antid, readPower
            // from txPowerInv, writePower from txPowerTag and enable. A validAnts of 0 is treated
            // as 4, so four entries are listed.
            JSONArray antPowerArray = new JSONArray();
            JSONObject antPowerObj = null;
            try {
                byte antCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                antCount = antCount == 0 ? 4 : antCount;
                for (int i = 0; i < antCount; i++) {
                    NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = mNlUrmAntsParamT.antsCfg[i];
                    antPowerObj = new JSONObject();
                    antPowerObj.put("antid", (short) nlUrmAntCfgT.antNo);
                    antPowerObj.put("readPower", nlUrmAntCfgT.txPowerInv);
                    antPowerObj.put("writePower", nlUrmAntCfgT.txPowerTag);
                    antPowerObj.put("enable", nlUrmAntCfgT.enable);



                    Log.d(TAG, "--getParam,ant power enable:="+nlUrmAntCfgT.enable);
                    antPowerArray.put(antPowerObj);
                }

            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }


            String sValue = antPowerArray.toString();
            Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + sValue);
            return sValue;
        } else if (className.equals("POTL_GEN2_SESSION")) {
            // Protocol settings are fetched once into mTagProtoT and answered from it afterwards;
            // setParam keeps that cache in step with the module.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            byte session = mTagProtoT.session;
            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + session);
            return "" + session;
        } else if (className.equals("POTL_GEN2_Q")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            // Q is reported only in fixed-Q mode; otherwise "-1", which setParam POTL_GEN2_Q takes
            // as the request to turn fixed-Q mode off.
            if (mTagProtoT.fixedQMode) {
                byte initialQ = mTagProtoT.initialQ;
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + initialQ);
                return "" + initialQ;
            } else {
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                return "-1";
            }

        } else if (className.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            short rfMode = mTagProtoT.rfMode;
            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + rfMode);
            // rfMode is translated with Mapper.Mode.yJy2It, the reverse of the it2Yjy call used by
            // setParam POTL_GEN2_TAGENCODING.
            return "" + Mapper.Mode.yJy2It(rfMode);
        } else if (className.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            byte startTarget = mTagProtoT.startTarget;
            String sTarget = "0";
            // 0:A;
            // 1:B;
            // 2:AB;
            // 3:BA;
            if (mTagProtoT.dualTarget) {
                if (startTarget == 0) {
                    sTarget = "2";
                } else if (startTarget == 1) {
                    sTarget = "3";
                }
            } else {
                if (startTarget == 0) {
                    sTarget = "0";
                } else if (startTarget == 1) {
                    sTarget = "1";
                }
            }
            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + sTarget);
            return sTarget;
        } else if ("FREQUENCY_HOPTABLE".equals(className)) {
            // Only the first cntFreqs entries are copied out, e.g. a count of 3 reports the first
            // three values of freqs as one joined string.
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            int[] freqsArray = mFreqsT.freqs;
            byte cntFreqs = mFreqsT.cntFreqs;
            int[] freqsArrayCopy = new int[cntFreqs];
            System.arraycopy(freqsArray, 0, freqsArrayCopy, 0, cntFreqs);
            String freqs = UHFConstants.converToString(freqsArrayCopy);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + freqs);
            return freqs;
        } else if (className.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            // regionId goes back to the caller's numbering through Mapper.Region.mapInvert, the
            // reverse of the map call in setParam FREQUENCY_REGION.
            byte regionId = mFreqsT.regionId;
            int region = Mapper.Region.mapInvert(regionId);
            String value = region + "";
            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + value);
            return value;
        } else if ("COMMON_CMD".equals(className)) {
            // The key is uppercased and sent. rCode is ignored, and the string is built from the
            // bytes before the first zero byte.
            byte[] outData = new byte[1024];
            // The reply buffer holds 1024 bytes and the last argument is a timeout of 1000 passed
            // as is.
            int rCode = mApisModule.nlUFCCommonQA(keyName.toUpperCase(), outData, 1000);

            int len = 0;
            while (len < outData.length && outData[len] != 0) {
                len++;
            }
            String value = new String(outData, 0, len);
            Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + value);
            return value;
        } else if ("COMMON_CMD_INV_Start".equals(className)) {
        } else if ("COMMON_CMD_INV_STOP".equals(className)) {
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(className)) {
        } else if ("MODULE_INFO".equals(className)) {
            // Fills factory info through the reflective getter lookup and builds a CRLF-separated
            // text block that starts with a blank line. The firmware version uses the same lookup
            // on a StringBuffer; if NLApisModule has no getter whose one parameter type is named
            // StringBuffer, the FWV line shows an empty value.
            NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
            factoryInfoT = getBeanValueFromDevice(factoryInfoT);

            String moduleInfo = "\r\n";
            moduleInfo = moduleInfo + "SKU:" + factoryInfoT.sku + "\r\n";
            moduleInfo = moduleInfo + "MID:" + factoryInfoT.mid + "\r\n";
            moduleInfo = moduleInfo + "Date:" + factoryInfoT.date + "\r\n";
            moduleInfo = moduleInfo + "SN:" + factoryInfoT.sn + "\r\n";
            moduleInfo = moduleInfo + "manufactory:" + factoryInfoT.name + "\r\n";

            StringBuffer fwv = new StringBuffer();
            fwv = getBeanValueFromDevice(fwv);
            moduleInfo = moduleInfo + "FWV:" + fwv.toString() + "\r\n";
            return moduleInfo;
        } else if ("TAG_EMBEDEDDATA".equals(className)) {
            // Fetched once. When enabled, wordCount is doubled into bytecnt, e.g. 4 words give
            // "bytecnt":8, and accesspwd is always reported as an empty string; when disabled the
            // branch ends and defValue is returned.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }

            if (mReadExtT.enable) {
                byte memoryBank = mReadExtT.memoryBank;
                int blkcnt = mReadExtT.wordCount * 2;
                int startAddr = mReadExtT.wordPointer;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", memoryBank);
                    jsonObject.put("bytecnt", blkcnt);
                    jsonObject.put("startaddr", startAddr);
                    jsonObject.put("accesspwd", "");
                    String sValue = jsonObject.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                    return sValue;
                } catch (Exception e1) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e1);
                }
            }
        } else if ("TAG_FILTER".equals(className)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }

            // When enabled, fdata is the hex of lenBits/8 bytes, e.g. lenBits 96 gives 12 bytes;
            // flen and startaddr stay in bits, bank is the stored module value, and isInvert
            // becomes 1 or 0. A disabled filter or a JSON error ends the branch with defValue.
            if (mFilterT.enable) {
                byte memoryBank = mFilterT.memoryBank;
                int len = mFilterT.lenBits;
                byte[] datas = mFilterT.data;
                int flen = mFilterT.lenBits;
                String fdata = NLApisModule.bytesToHexStr(datas, 0, flen / 8);
                int startaddr = mFilterT.addrBits;
                boolean isInvert = mFilterT.bInverse;

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bank", memoryBank);
                    jsonObject.put("fdata", fdata);
                    jsonObject.put("flen", len);
                    jsonObject.put("startaddr", startaddr);
                    jsonObject.put("isInvert", isInvert ? 1 : 0);
                    String sValue = jsonObject.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                    return sValue;
                } catch (Exception e1) {

                }
            }
        } else if ("SINGLE_TAG_ANT".equals(className) && "PARAM_SINGLE_TAG_ANT_ID".equals(keyName)) {
            // Local value only, no module call.
            return String.valueOf(mSingleTagAntId);
        } else if ("GIPO".equals(className) && "PARAM_GIPO_LIST".equals(keyName)) {
            // Reads all four output levels into GPIO_0..GPIO_3 and, on success, keeps the
            // structure so setParam GIPO can change single pins on top of it; a failed read
            // returns defValue.
            NLUrmExtGpioConfigT gpioConfigT = new NLUrmExtGpioConfigT();
            int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
            String sValue = defValue;

            if (rCode == 0) {
                try {
                    /**
                     * 0:Low level
                     * 1:High level
                     */
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("GPIO_0", gpioConfigT.gpoLvl[0]);
                    jsonObject.put("GPIO_1", gpioConfigT.gpoLvl[1]);
                    jsonObject.put("GPIO_2", gpioConfigT.gpoLvl[2]);
                    jsonObject.put("GPIO_3", gpioConfigT.gpoLvl[3]);
                    sValue = jsonObject.toString();
                    mNLUrmExtGpioConfigT = gpioConfigT;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, GPIO fail", e);
                }
            }

            Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, sValue));
            return sValue;
        }

        return defValue;
    }

    /**
     * Returns null, so callers cannot get a parameter map from this adapter.
     */
    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }


    /**
     * Returns UNKNOWN_READER_TYPE when not ready, and IO_ERR for unknown keys and for branches
     * that end without returning. Most writes fill the cache from the module if it is null, change
     * fields, send the whole structure, and on failure replace the cache with a fresh module read
     * so it matches the module again.
     */
    @Override
    public READER_STATE setParam(String className, String keyName, String sValue) {

        if (!isConnectedAndReady) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        // mFilterT goes to the module with nlUFCSetUfcFilter, while mTagFilterDetails travels with
        // each single-tag request; both copies are set from the same JSON.
        if (className.equals("TAG_FILTER")) {
            // Created empty, without a module read, so clearing before any get sends a default
            // structure with only enable changed.
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }

            READER_STATE er = READER_STATE.CMD_FAILED_ERR;
            // PARAM_CLEAR or a null value disables both copies. On failure mFilterT is read back
            // from the module, but mTagFilterDetails stays disabled.
            if ("PARAM_CLEAR".equals(keyName) || sValue == null) {
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }

                return er;
            }

            try {
                JSONObject jsonObject = new JSONObject(sValue);
                // The required keys are read first, so a missing one leaves both copies as they
                // were.
                jsonObject.getInt("bank");
                jsonObject.getInt("startaddr");
                jsonObject.getString("fdata");
                jsonObject.getInt("isInvert");
                int memoryBank, startAddr;
                int len = -1;
                byte[] dataBytes;
                {
                    {//Set to mTagFilterDetails
                        mTagFilterDetails.enableFilter = true;
                        mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                        // Cast to byte, so bit addresses above 127 wrap, e.g. 128 becomes -128;
                        // the same cast applies to mFilterT below.
                        mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                        // flen is optional; without it the length is four bits per hex digit, e.g.
                        // fdata "E2003412" gives 32 bits.
                        len = jsonObject.optInt("flen", -1);
                        if (len != -1) {
                            mTagFilterDetails.lenBits = (byte) len;
                        } else {
                            mTagFilterDetails.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                        }

                        dataBytes = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                        mTagFilterDetails.data = dataBytes;
                    }

                    //Set to mFilterT
                    mFilterT.enable = true;
                    mFilterT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    mFilterT.addrBits = (byte) jsonObject.getInt("startaddr");
                    if (len != -1) {
                        mFilterT.lenBits = (byte) len;
                    } else {
                        mFilterT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }
                    mFilterT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                }
                // Cast to byte before the test, so any value whose low byte is non-zero turns
                // inversion on and 256 counts as 0.
                mFilterT.bInverse = (byte) jsonObject.getInt("isInvert") != 0;
                int rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (Exception e) {
                Log.d(TAG, "--setParam, set filter datas failed.", e);
            }
        }

        // Applies JSON entries to antsCfg by array position and forces validAnts to 4 before
        // sending the whole structure. A JSON parse error is rethrown as RuntimeException instead
        // of returning a state.
        if (className.equals("RF_ANTPOWER")) {
            try {
                JSONArray antPowerArray = new JSONArray(sValue);
                int antPowerArrayLength = antPowerArray.length();
                if (this.mNlUrmAntsParamT == null) {
                    this.mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(this.mNlUrmAntsParamT);
                }

                NLUrmAntsParamT antsParamT = this.mNlUrmAntsParamT;
                antsParamT.validAnts = 4;
                for (int i = 0; i < antPowerArrayLength; i++) {
                    JSONObject antPropertyJson = antPowerArray.getJSONObject(i);
                    int antid = antPropertyJson.optInt("antid");
                    // optInt truncates fractions, e.g. 28.5 becomes 28, and a missing key gives 0.
                    int readPower = antPropertyJson.optInt("readPower");
                    int writePower = antPropertyJson.optInt("writePower");
                    // {"antid":0,"readPower":28.5,"writePower":270,"sensitivity":65531,"enable":true}

                    boolean enable = antPropertyJson.optBoolean("enable");

                    // Values of 100 or more are taken as hundredths, e.g. 3000 becomes 30, while
                    // 30 stays 30.
                    readPower = (readPower >= 100 ? (readPower / 100) : readPower);
                    writePower = (writePower >= 100 ? (writePower / 100) : writePower);
                    // An antid of 0 or missing becomes position i+1, and anything above 4 becomes
                    // 4; e.g. the third entry with antid 0 gets 3.
                    antid = antid == 0 ? i + 1 : antid;
                    antid = antid > 4 ? 4 : antid;
                    antsParamT.antsCfg[i].antNo = (byte) antid;
                    antsParamT.antsCfg[i].txPowerInv = (short) readPower;
                    antsParamT.antsCfg[i].txPowerTag = (short) writePower;
                    antsParamT.antsCfg[i].enable = enable;
                }

                int rCode = mApisModule.nlUFCSetAntsPower(antsParamT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);
                    this.mNlUrmAntsParamT = nlUrmAntsParamT;
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (className.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used, e.g. "1,0" sets session 1; an empty
            // result falls through to IO_ERR.
            int[] intValues = UHFConstants.convertToIntArray(sValue, ",");
            if (intValues != null && intValues.length > 0) {
                byte session = (byte) intValues[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = session;
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (className.equals("POTL_GEN2_Q")) {
            int[] intValues = UHFConstants.convertToIntArray(sValue, ",");
            if (intValues != null && intValues.length > 0) {
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                int value = intValues[0];
                // -1 turns fixed-Q off and keeps the stored initialQ; any other value is cast to
                // byte, stored as initialQ and turns fixed-Q on.
                if (value == -1) {
                    mTagProtoT.fixedQMode = false;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                } else {
                    byte initialQ = (byte) value;
                    mTagProtoT.initialQ = initialQ;
                    mTagProtoT.fixedQMode = true;
                    int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if (er != READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
            } else {
                return READER_STATE.IO_ERR;
            }
        } else if (className.equals("INV_FIELD_RSSI")) {
            // Only 1 turns RSSI on and any other integer turns it off; a non-numeric value throws
            // NumberFormatException out of setParam.
            int iValue = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enRssi = iValue == 1;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (className.equals("INV_FIELD_FREQUENCE")) {
            // Same rule as RSSI: only 1 enables, and non-numeric text throws.
            int iValue = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }

            mTagAdditionalDataT.enAntfreq = iValue == 1;
            int rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (className.equals("POTL_GEN2_TAGENCODING")) {
            // Only the first value is used; it goes through Mapper.Mode.it2Yjy before being stored
            // as rfMode.
            int[] intValues = UHFConstants.convertToIntArray(sValue, ",");
            if (intValues != null && intValues.length > 0) {
                int mode = intValues[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(mode);
                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (className.equals("POTL_GEN2_TARGET")) {//0=A,1=B,2=AB,3=BA
            int[] intValues = UHFConstants.convertToIntArray(sValue, ",");
            if (intValues != null && intValues.length > 0) {
                int mode = intValues[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                if (mode == 0) {
                    mTagProtoT.startTarget = 0x0;
                    mTagProtoT.dualTarget = false;
                } else if (mode == 1) {
                    mTagProtoT.startTarget = 0x1;
                    mTagProtoT.dualTarget = false;
                } else if (mode == 2) {
                    mTagProtoT.startTarget = 0x0;
                    mTagProtoT.dualTarget = true;
                } else if (mode == 3) {
                    mTagProtoT.startTarget = 0x1;
                    mTagProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + READER_STATE.IO_ERR.name());
                    return READER_STATE.IO_ERR;
                }

                int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (className.equals("INV_POLICY")) {
            // An empty string would pass isDigitsOnly, so it is refused separately.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }

            // setInvMode treats 1 and 2 specially and sends every other number to its third
            // preset.
            int mode = Integer.parseInt(sValue);
            READER_STATE er = setInvMode(mode);
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (className.equals("FREQUENCY_REGION")) {
            // The caller's region goes through Mapper.Region.map, getFreqs picks that region's
            // default hop table, and region, count and table are sent together, replacing any
            // custom table.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            int[] freqsByRegionId = getFreqs(regionId);
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            mFreqsT.regionId = (byte) regionId;
            mFreqsT.cntFreqs = (byte) freqsByRegionId.length;
            mFreqsT.freqs = freqsByRegionId;
            int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (className.equals("FREQUENCY_HOPTABLE")) {
            // Keeps the stored region and replaces only the table and its count.
            int[] integerFreqsArray = UHFConstants.convertToIntArray(sValue, ",");
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }

            mFreqsT.cntFreqs = (byte) integerFreqsArray.length;
            mFreqsT.freqs = integerFreqsArray;
            int rCode = mApisModule.nlUFCSetFreqList(mFreqsT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (className.equals("TAG_EMBEDEDDATA")) {
            // Created without reading the module. A null sValue, or PARAM_CLEAR with "1", only
            // disables it. A parse error sends nothing and returns IO_ERR. An empty accesspwd
            // keeps the previous password. bytecnt 8 becomes 4 words.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
            }

            if (sValue == null || (keyName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                mReadExtT.enable = false;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(sValue);
                    int memoryBank = jsonObject.optInt("bank");
                    int startAddr = jsonObject.optInt("startaddr");
                    int blkcnt = jsonObject.optInt("bytecnt");
                    String hexAccesspasswd = jsonObject.optString("accesspwd");
                    byte[] hexAccesspasswdBytes = null;
                    if (!TextUtils.isEmpty(hexAccesspasswd)) {
                        hexAccesspasswdBytes = NLApisModule.hexStrToBytes(hexAccesspasswd);
                    }


                    mReadExtT.enable = true;
                    // Odd byte counts round down, e.g. 5 bytes give 2 words.
                    mReadExtT.wordCount = (byte) (blkcnt / 2);
                    mReadExtT.memoryBank = (byte) memoryBank;
                    mReadExtT.wordPointer = startAddr;
                    if (hexAccesspasswdBytes != null) {
                        mReadExtT.accessPwd = hexAccesspasswdBytes;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return READER_STATE.IO_ERR;
                }
            }

            // Sent even when only enable changed, so a clear also reaches the module.
            int rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }

            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (className.equals("INV_CLEAR_CACHE")) {
            // Accepted without any module call or state change.
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(className)) {

        } else if (className.equals("FAST_ID")) {
            // Only "1" turns fast ID on; any other value, null included, turns it off.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            mTagProtoT.fastIdEnable = "1".equals(sValue);
            int rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            if (er != READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }

            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("SINGLE_TAG_ANT".equals(className) && "PARAM_SINGLE_TAG_ANT_ID".equals(keyName)) {
            // Changes only the local antenna used by single-tag operations; nothing is sent to the
            // module, and a non-digit value falls through to IO_ERR.
            if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return READER_STATE.OK_ERR;
            }
        } else if (className.equals("GIPO") && keyName.equals("PARAM_GIPO_LIST")) {
            Log.d(TAG, "--setParam, set GPIO, sValue:= " + sValue);

            try {
                /**
                 * 0:Low level
                 * 1:High level
                 */
                JSONObject jsonObject = new JSONObject(sValue);
                // A pin missing from the JSON, or given as -1, keeps its level; any positive value
                // sets it high and 0 or any other negative sets it low, e.g. {"GPIO_1":5} raises
                // only pin 1.
                int gpio_0 = jsonObject.optInt("GPIO_0", -1);
                int gpio_1 = jsonObject.optInt("GPIO_1", -1);
                int gpio_2 = jsonObject.optInt("GPIO_2", -1);
                int gpio_3 = jsonObject.optInt("GPIO_3", -1);

                // Starts from the last cached configuration when there is one; otherwise it reads
                // the module, and a failed read returns IO_ERR before anything is sent.
                NLUrmExtGpioConfigT gpioConfigT = mNLUrmExtGpioConfigT;
                if (gpioConfigT == null) {
                    gpioConfigT = new NLUrmExtGpioConfigT();
                    int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    if (rCode != 0) {
                        return READER_STATE.IO_ERR;
                    }
                }

                if (gpio_0 != -1) {
                    gpioConfigT.gpoLvl[0] = gpio_0 > 0 ? (byte) 0x1 : (byte) 0x0;
                }

                if (gpio_1 != -1) {
                    gpioConfigT.gpoLvl[1] = gpio_1 > 0 ? (byte) 0x1 : (byte) 0x0;
                }

                if (gpio_2 != -1) {
                    gpioConfigT.gpoLvl[2] = gpio_2 > 0 ? (byte) 0x1 : (byte) 0x0;
                }

                if (gpio_3 != -1) {
                    gpioConfigT.gpoLvl[3] = gpio_3 > 0 ? (byte) 0x1 : (byte) 0x0;
                }

                Log.d(TAG, "gpioConfigT.gpoLvl[]:=" + Arrays.toString(gpioConfigT.gpoLvl) + ", " + " gpioConfigT.gpiLvl[]:=" + Arrays.toString(gpioConfigT.gpiLvl));
                int rCode = mApisModule.nlUFCSetGpioState(gpioConfigT);
                // A failed write drops the cache, so the next set reads the module again.
                mNLUrmExtGpioConfigT = rCode == 0 ? gpioConfigT : null;
                Log.d(TAG, "--setParam, set GPIO complete rCode:= " + rCode);
                return Mapper.ResultCode.map(rCode);
            } catch (Exception e) {
                // A JSON error is only logged and the method ends with IO_ERR.
                Log.w(TAG, "--setParam, set GIPO fail.", e);
            }
        } else if ("CARRIER_WAVE".equals(className) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(keyName)) {
            // Passes true to nlUFCSetCarrayWaveRemainOn only for "1"; any other value passes
            // false.
            boolean enable = "1".equals(sValue);
            int rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(enable);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
            return er;
        }


        // Reached for unknown keys and for branches that end without returning, such as a failed
        // TAG_FILTER parse, an empty POTL_GEN2_SESSION value or a GPIO exception.
        return READER_STATE.IO_ERR;
    }

    /**
     * Mode 2 only sets inventory scene 1. Mode 1 and any other value set scene 0 and then session,
     * tag encoding and target through the settings service, stopping at the first failure. e.g.
     * mode 0 sends session 0, encoding 285 and target 2, which the target mapping reads as AB.
     */
    private READER_STATE setInvMode(int invMode) {
        Log.d(TAG, "setInvMode: " + invMode);
        int session = 1, encoding = 244, target = 0;
        if (invMode == 1) {
            session = 1;
            encoding = 244;
            target = 0;
        } else if (invMode == 2) {
            return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        } else {
            session = 0;
            encoding = 285;
            target = 2;
        }

        READER_STATE er = READER_STATE.IO_ERR;
        int rCode = mApisModule.nlUFCSetInventoryScene((byte) 0);
        er = Mapper.ResultCode.map(rCode);
        if (er == READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }

        if (er == READER_STATE.OK_ERR) {
            // Converted with Mapper.Mode.yJy2It because the POTL_GEN2_TAGENCODING setter takes the
            // caller's numbering and converts back with it2Yjy.
            int iModel = Mapper.Mode.yJy2It(encoding);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(iModel));
        }

        if (er == READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }
        return er;
    }

    /**
     * Disconnects if connected, clears saved settings, and only when it had been connected
     * reconnects to the previous path after a 500 ms pause. It returns true only when each step
     * that ran ended in OK_ERR, so when not connected the result depends only on clearing. Any
     * exception gives false.
     */
    @Override
    public boolean restoreDefaultSettings() {
        boolean result = false;
        try {
            boolean isConnected = isConnected();
            // Taken before disconnect, which sets mDevPath to null.
            String devPath = mDevPath;
            READER_STATE er = isConnected() ? disconnect() : READER_STATE.OK_ERR;
            if (er == READER_STATE.OK_ERR) {
                boolean cleared = mSettingsService.clearSavedUHFSettings();
                if (cleared && isConnected) {
                    Thread.sleep(500);
                    er = connect(devPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!cleared) {
                    er = READER_STATE.CMD_FAILED_ERR;
                }
            }

            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            result = (er == READER_STATE.OK_ERR);
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            result = false;
        }

        return result;
    }


    /**
     * No module info is provided: this and loadModuleInfo return null, and isDeviceAvailable
     * returns false.
     */
    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }


    /**
     * Each call queries the module for its model through getUHFDeviceModel.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady) {
            return null;
        } else {
            return ConnectionInfo.create(mDevPath, UHFManager.PLUGIN_TYPE_SERIEL, this.getUHFDeviceModel());
        }
    }

    /**
     * destroy, ready and the state listener setter have empty bodies, and the listener is not
     * stored.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void ready() {

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener l) {

    }

    /**
     * Returns null, not a READER_STATE, so callers must check for null.
     */
    @Override
    public READER_STATE doUpdateFirmware(String updateFmFilePath) {
        return null;
    }

    /**
     * Wraps a single field name and value into a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K value, T bean) {
        Map<String, K> fieldMaps = new HashMap<String, K>();
        fieldMaps.put(fieldName, value);
        return modifySpecifiedFields(fieldMaps, bean);
    }

    /**
     * First refills bean from the module through the reflective getter, then sets each named
     * public field on that object. getField finds public fields only, so a missing name returns
     * null. Nothing is written back to the module here.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldMaps, T bean) {
        try {
            bean = getBeanValueFromDevice(bean);
            for (String fieldName : fieldMaps.keySet()) {
                Field fieldInstance = bean.getClass().getField(fieldName);
                fieldInstance.setAccessible(true);
                fieldInstance.set(bean, fieldMaps.get(fieldName));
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
     * Refills bean from the module and returns one public field's value with an unchecked cast, so
     * a wrong target type fails only where the caller assigns it; a missing field returns null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            bean = getBeanValueFromDevice(bean);
            Field fieldInstance = bean.getClass().getField(fieldName);
            fieldInstance.setAccessible(true);
            Object fieldValue = fieldInstance.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue));
            return (T) fieldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the getter for a structure by reflection: the first method of NLApisModule, in the
     * order getDeclaredMethods returns them, whose name contains "Get" and whose one parameter
     * type has the bean's simple class name. The match is cached, invoked on the current
     * mApisModule to fill bean in place, and the same object is returned. With no match bean comes
     * back unchanged, and invocation failures are rethrown as RuntimeException.
     */
    private <T> T getBeanValueFromDevice(T bean) {

        if (isInCache(bean.getClass().getSimpleName())) {
            return invokeFromCached(bean);
        } else {

            Method[] methods = NLApisModule.class.getDeclaredMethods();
            for (Method item : methods) {
                if (item.getName().contains("Get") && item.getParameterTypes().length == 1 && item.getParameterTypes()[0].getSimpleName().equals(bean.getClass().getSimpleName())) {
                    try {
                        // Cached before the call, so a getter that throws is still reused on later
                        // calls.
                        mBeanMethodMap.put(bean.getClass().getSimpleName(), item);
                        item.invoke(mApisModule, bean);
                        return bean;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }


        return bean;
    }

    /**
     * Looks up by simple class name only, so two structure classes with the same simple name would
     * share one entry.
     */
    private static boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * Reuses the cached Method on whatever mApisModule is current, so it follows reconnects; a
     * null module makes Method.invoke throw for an instance method.
     */
    private <T> T invokeFromCached(T bean) {
        Method beanMethod = mBeanMethodMap.get(bean.getClass().getSimpleName());
        try {
            beanMethod.invoke(mApisModule, bean);
            return bean;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Picks a default hop table from NLArgUrmDefines by module region ID: 10, 7, -1 and 25 have
     * their own tables, and any other ID falls back to the FCC table. The constant array itself is
     * returned without copying, so setParam stores that same array in mFreqsT.freqs.
     */
    private int[] getFreqs(int regionId) {
        int[] freqsFCC = NLArgUrmDefines.DEF_FREQS_FCC;
        int[] freqsChina2 = NLArgUrmDefines.DEF_FREQS_CHINA;
        int[] freqsETSI = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        int[] freqsAll = NLArgUrmDefines.DEF_FREQS_ALL;

        int[] freqsByRegionId = freqsFCC;
        if (regionId == 10) {
            freqsByRegionId = freqsChina2;
        } else if (regionId == 7) {
            freqsByRegionId = freqsETSI;
        } else if (regionId == -1) {
            freqsByRegionId = freqsAll;
        } else if (regionId == 25) {
            freqsByRegionId = NLArgUrmDefines.DEF_FREQS_JP;
        }
        return freqsByRegionId;
    }


}
