/*
 * Adapts a UHF reader module reached over the network through NLApisModule to the library's
 * UHFSerialBaseAdapter contract. connect opens the client from a "host:port" string, rejects
 * readers whose model string lacks the expected marker, turns on GPI event reporting and hands the
 * adapter to the settings service; every device call after that is gated on isConnectedAndReady
 * and a non-null module. Single-tag read, write, lock and kill build request structs around one
 * shared filter object and the stored single-tag antenna. getParam and setParam turn string keys
 * and JSON into device structs, holding lazily loaded copies that a failed write discards and
 * reloads. Events from the module reach mUIHandler on one static background thread and are passed
 * on to ResultSender or the state listener, and disconnect clears every cache.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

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
import aidc.uhf.pda.args_comm.NLUrmExtGpiEventT;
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
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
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

public class NlUrf520_NetAdapter extends UHFSerialBaseAdapter {
    private final static String TAG = NlUrf520_NetAdapter.class.getSimpleName();
    /**
     * Maps a bean's simple class name to the NLApisModule getter found for it by reflection. It is
     * static and so shared by all instances; it is guarded by locking on itself and emptied on
     * every disconnect.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    protected static CountDownLatch latch = new CountDownLatch(8);
    static HandlerThread handlerThread = null;
    private static Looper looper;

    static {
        // One looper thread is started when the class loads and serves every instance's
        // mUIHandler. Tag, GPI, SWR and disconnect callbacks therefore run on this background
        // thread, not on the main thread.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    private String mUhfDeviceModel;
    protected Context mCtx;
    protected UHFSettingService mSettingsService;
    private String mIp = "", mPort = "";
    private NLUrmFreqsT mFreqsT;
    private NLUrmProtoT mTagProtoT;
    private boolean mTagFilterEnable = false;
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    private NLUfcFilterT mFilterT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUfcExtReadT mReadExtT;
    protected boolean isInv = false;
    private IOnUHFDeviceStateChangeListener mStateListener;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Passed as maxOpTimeoutMs on single-tag read and write requests. The lock and kill paths do
     * not set it.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Written by connect and disconnect and read by the handler thread as well, hence volatile.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Antenna used by single-tag read, write, lock and kill. The ByAnt variants overwrite it, and
     * so does SINGLE_TAG_ANT in setParam, so the choice carries over to later calls that name no
     * antenna.
     */
    private int mSingleTagAntId = 1;
    /**
     * The module posts its asynchronous results to this handler. The Bundle carries the event code
     * under "event" and the raw payload under "Msg". A message whose what is 100 is dropped before
     * the bundle is read.
     */
    protected Handler mUIHandler = new Handler(looper) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                return;
            }

            int i = msg.what;
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int nEvent = bundle.getInt("event");
            byte[] msgBytes = bundle.getByteArray("Msg");

            // Event 12 carries one inventoried tag record. It is parsed as NLInvTagT, mapped to a
            // single-element TagInfo array and delivered through ResultSender. One message
            // therefore yields one tag.
            if (nEvent == 12) {
                NLInvTagT nlInvTagT = NLInvTagT.parser(msgBytes);
                TagInfo[] tags = new TagInfo[]{com.elmeno.uhf.lib.adapters.newland.Mapper.TagInfos.map(nlInvTagT)};
                mResultSender.sendResult(tags, null);
            } else if (nEvent == 99) {
                // link to the reader was lost
                disconnect();
                // The disconnect just above runs on this handler thread. It has already closed the
                // client and nulled the module before the listener is told
                // UHF_STATE_DISCONNECTED_BACKGROUND.
                Log.d(TAG, "---handleMessage: disconnect in background.");
                if (mStateListener != null)
                    mStateListener.onUHFStateChanged(NlUrf520_NetAdapter.this, UHFManager.UHF_STATE_DISCONNECTED_BACKGROUND);
            } else if (nEvent == 16) {
                // Event 16 is a GPI level change. The module's index is shifted down by one to
                // name the key, so gpi_idx 1 with level 0 is sent as "GPI_0"=0 through
                // sendEventCallback with code 1.
                NLUrmExtGpiEventT gpiEvent = NLUrmExtGpiEventT.parser(msgBytes);
                String gpi_name = "GPI_" + (gpiEvent.gpi_idx - 1);
                int gpi_level = gpiEvent.gpi_lvl;
                Bundle bundleTmp = new Bundle();
                bundleTmp.putInt(gpi_name, gpi_level);
                Log.d(TAG, String.format("---handleMessage.DTURM_GPI, gpiEvent.gpi_idx:=[%d], gpiEvent.gpi_lvl:=[%d]", gpiEvent.gpi_idx, gpiEvent.gpi_lvl));
                mResultSender.sendEventCallback(1, bundleTmp);
            } else if (nEvent == 17) {
                // Event 17 is one SWR sample. A frequencyKhz of 0 marks the end of the run and
                // only sets the finish flag. Otherwise the text is "SWR: <frequency> <swr>", with
                // two decimals, so frequencyKhz 915000 and swr 1.234 become "SWR: 915000 1.23".
                NLVswrResultT nLVswrResultT = NLVswrResultT.parser(msgBytes);
                SwrInfo si = new SwrInfo();
                if (nLVswrResultT.frequencyKhz == 0) {
                    si.setFinish(true);
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    si.setData("SWR: " + nLVswrResultT.frequencyKhz + " " + decimalFormat.format(nLVswrResultT.swr));
                }
                Log.d(TAG, "handleMessage: " + si.getData());
                mResultSender.sendResultByBroadcast(si.getData());
            }
        }
    };

    /**
     * Passes this adapter to the settings service's effectParams. connect calls it as its last
     * step, once the module is open and the model is known.
     */
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }


    /**
     * Stores the context, settings service and result sender. Nothing touches the device until
     * connect is called.
     */
    public NlUrf520_NetAdapter(Context context, UHFSettingService settingsService, ResultSender resultSender) {
        mCtx = context;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    public NlUrf520_NetAdapter() {
    }

    /**
     * Expects "host" or "host:port" and returns INVALID_PARA for an empty name. A success also
     * depends on the model check below, and the GPIO setup is best effort, so its failure does not
     * change the result.
     */
    @Override
    public UHFReader.READER_STATE connect(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        // The module is created lazily and given mUIHandler so its events reach this adapter.
        // disconnect nulls both, so each connect after a disconnect builds a fresh module.
        if (null == mApisModule) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        // "reader:5000" splits into ip "reader" and port "5000". With no colon the port string is
        // empty.
        String[] ipInfo = deviceName.split(":");
        mIp = ipInfo[0];
        mPort = ipInfo.length > 1 ? ipInfo[1] : "";
        // The port stays -1 when it is missing or not all digits. Only a digit-only string is
        // parsed and narrowed to short.
        short port = -1;
        if (!TextUtils.isEmpty(mPort) && TextUtils.isDigitsOnly(mPort)) {
            port = (short) Integer.parseInt(mPort);
        }
        Log.d(TAG, String.format("---connect, ip:=[%s],port:=[%s]", mIp, mPort));
        int rCode = mApisModule.urf520OpenNetClient(mIp, port);
        UHFReader.READER_STATE er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        // The model is read only after a successful open, because getUHFDeviceModel returns null
        // while isConnectedAndReady is false.
        if (er == UHFReader.READER_STATE.OK_ERR) {
            isConnectedAndReady = true;
            mUhfDeviceModel = getUHFDeviceModel();
        }
        Log.d(TAG, "--connect(),state:=" + er.name() + ", model:=" + mUhfDeviceModel);
        // A failed open leaves isConnectedAndReady false and the model unread, so with no model
        // from earlier this check disconnects and returns UNKNOWN_READER_TYPE rather than the
        // mapped open error. A reader that answers with a different model is closed the same way.
        if (mUhfDeviceModel == null || !mUhfDeviceModel.contains("URF520")) {
            disconnect();
            Log.d(TAG, "--connect(), Not [URF520], it disconnect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (mNLUrmExtGpioConfigT == null) {
            mNLUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
        }
        // Reads the current GPIO config and writes it back with enIntReport set, which enables the
        // GPI reports handled as event 16. If the read fails, nothing is written and connect still
        // goes on.
        rCode = mApisModule.nlUFCGetGpioState(mNLUrmExtGpioConfigT);
        if (rCode == 0) {
            mNLUrmExtGpioConfigT.enIntReport = true;
            rCode = mApisModule.nlUFCSetGpioState(mNLUrmExtGpioConfigT);
            Log.d(TAG, "---Connect, success . And enable gpi-event report, rCode:=" + rCode);
        }
        effectParams();
        return er;
    }

    /**
     * Inventory is stopped first, while the module is still present. The client is then closed and
     * every cached struct, the method cache, the address and the module are cleared, so the next
     * getParam reads from the device again. The result is OK_ERR when there was no module.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        stopTagInventory();
        if (mApisModule != null) {
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(mApisModule.urf520CloseNetClient());
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mNLUrmExtGpioConfigT = null;
        mTagAdditionalDataT = null;

        // Cleared before the method cache and the module, so other calls see the adapter as
        // disconnected as soon as possible.
        isConnectedAndReady = false;
        synchronized (mBeanMethodMap) {
            mBeanMethodMap.clear();
        }

        mIp = null;
        mPort = null;
        mApisModule = null;
        Log.d(TAG, "---Disconnect complete, er:=" + er.name());
        return er;
    }

    /**
     * When no model is cached this asks the device for it, so the answer reflects a live query.
     * After disconnect that query returns null and the result is false.
     */
    @Override
    public boolean isConnected() {
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            mUhfDeviceModel = getUHFDeviceModel();
        }
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }

    /**
     * Returns null when not connected or when the device returns no bytes. Otherwise the result is
     * the first readbackLen bytes of the readback buffer, and success is judged only by that
     * length.
     */
    @Override
    public byte[] GetTagData(int bank, int startAddr, int blkcnt, String hexAccesspasswd) {
        byte[] outdata = null;
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
            return outdata;
        }
        NLUrfTagReadT nlTagOpReadT = new NLUrfTagReadT();
        // The request takes the shared mTagFilterDetails object itself. Setting ant here therefore
        // also writes the antenna into the filter details kept for later operations.
        nlTagOpReadT.limitArgs = mTagFilterDetails;
        nlTagOpReadT.limitArgs.ant = (byte) mSingleTagAntId;
        nlTagOpReadT.readArgs.enable = true;
        // An empty password is replaced by "00000000" before the hex is converted to bytes.
        nlTagOpReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

        nlTagOpReadT.readArgs.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationRead.map(bank);
        nlTagOpReadT.readArgs.wordPointer = startAddr;
        // blkcnt counts 16-bit words and is narrowed to a byte, so a request for 4 words reads 8
        // bytes.
        nlTagOpReadT.readArgs.wordCount = (byte) blkcnt;

        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d",
                bank, startAddr, blkcnt, "****", mSingleTagAntId));
        nlTagOpReadT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        mApisModule.nlUFCTagOpRead(nlTagOpReadT);
        byte[] tmp = subArray(nlTagOpReadT.readback, 0, nlTagOpReadT.readbackLen);

        Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(tmp));
        outdata = tmp;
        if (outdata == null || outdata.length == 0)
            return null;
        return outdata;
    }

    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int startAddr, int blkcnt, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return GetTagData(bank, startAddr, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies the range from start up to end, excluding end, into a new array. subArray(b, 0, 4)
     * returns 4 bytes; with start equal to end it returns an empty array.
     */
    private byte[] subArray(byte[] source, int start, int end) {
        byte[] tmp = new byte[end - start];
        System.arraycopy(source, start, tmp, 0, end - start);
        return tmp;
    }

    /**
     * Returns UNKNOWN_READER_TYPE when not connected. The lock object and lock type are converted
     * to the module's codes through the Mapper's it2Yjy before the request is sent with the shared
     * filter and the stored antenna.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockObject, int lockType, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
        NLUrfTagLockT nlUfcTagOpLockT = new NLUrfTagLockT();
        nlUfcTagOpLockT.limitArgs = mTagFilterDetails;
        nlUfcTagOpLockT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUfcTagOpLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

        nlUfcTagOpLockT.lockArgs.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationLockMemory.it2Yjy(lockObject);
        nlUfcTagOpLockT.lockArgs.lockMode = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationLockMode.it2Yjy(lockType);
        int rCode = mApisModule.nlUFCTagOpLock(nlUfcTagOpLockT);
        er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObject, lockType, "****", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int lockObject, int lockType, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return LockTag(lockObject, lockType, hexAccesspasswd);
    }

    /**
     * Sends a kill request with the shared filter and the stored antenna. The password is
     * converted as given, with no all-zero default as the other tag operations use.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;
        NLUrfTagKillT nlTagOpKillT = new NLUrfTagKillT();
        nlTagOpKillT.limitArgs = mTagFilterDetails;
        nlTagOpKillT.limitArgs.ant = (byte) mSingleTagAntId;
        nlTagOpKillT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
        int rCode = mApisModule.nlUFCTagOpKill(nlTagOpKillT);
        er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", "****", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * A second start while isInv is set returns OK_ERR without calling the module. isInv becomes
     * true only when the module accepts the start, and tags then arrive as event 12 in mUIHandler.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory, failed, module is not connect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (isInv) {
            return UHFReader.READER_STATE.OK_ERR;
        }
        int rCode = mApisModule.nlUFCInvStart();
        UHFReader.READER_STATE er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        isInv = er == UHFReader.READER_STATE.OK_ERR;
        return er;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        // The module stop is issued first. isInv and the TagsCache timer are cleared whatever its
        // result, which is only mapped and returned afterwards.
        int rCode = mApisModule.nlUFCInvStop();

        isInv = false;
        // stop timer cache tags
        TagsCache.getInstance(mResultSender).stopTimer();

        UHFReader.READER_STATE er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    /**
     * Writes data from startAddr in the mapped bank. The word count is data.length / 2 with the
     * remainder dropped, so 6 bytes give 3 words and 5 bytes give 2, while the whole array is
     * still attached as data.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int startAddr, byte[] data, String hexAccesspasswd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
        NLUrfTagWriteT nlUfcTagOpWriteT = new NLUrfTagWriteT();
        nlUfcTagOpWriteT.limitArgs = mTagFilterDetails;
        nlUfcTagOpWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        nlUfcTagOpWriteT.writeArgs.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationWrite.map(bank);
        nlUfcTagOpWriteT.writeArgs.wordPointer = startAddr;
        int blkcnt = data.length / 2;
        nlUfcTagOpWriteT.writeArgs.wordCount = (byte) blkcnt;
        nlUfcTagOpWriteT.writeArgs.data = data;
        nlUfcTagOpWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);

        nlUfcTagOpWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        Wrapper.toString(nlUfcTagOpWriteT.writeArgs);
        int rCode = mApisModule.nlUFCTagOpWrite(nlUfcTagOpWriteT);
        er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", bank, startAddr, NLApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int bank, int startAddr, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = antId;
        return writeTagData(bank, startAddr, data, hexAccesspasswd);
    }

    /**
     * Writes data from word 2 of the bank that BankOperationRead maps index 1 to, through the
     * module's extended write with code 12. The word count is data.length / 2, so a 12-byte value
     * is 6 words.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] data, String accessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
        NLUrfTagWriteT nlTagOpWriteT = new NLUrfTagWriteT();
        nlTagOpWriteT.limitArgs = mTagFilterDetails;
        nlTagOpWriteT.limitArgs.ant = (byte) mSingleTagAntId;
        nlTagOpWriteT.writeArgs.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankOperationRead.map(1);
        nlTagOpWriteT.writeArgs.wordPointer = 2;
        int blkcnt = data.length / 2;
        nlTagOpWriteT.writeArgs.wordCount = (byte) blkcnt;
        nlTagOpWriteT.writeArgs.data = data;
        nlTagOpWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(accessPwd) ? "00000000" : accessPwd);

        nlTagOpWriteT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
        int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, nlTagOpWriteT);
        er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
        Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(data, 0, data.length), "****", mSingleTagAntId, er.name()));
        return er;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] data, String accessPwd) {
        mSingleTagAntId = antId;
        return writeTagEpcEx(data, accessPwd);
    }

    /**
     * Returns null unless connected. The "ip:port" text is rebuilt from the fields set in connect,
     * and the model is queried from the device on each call.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady)
            return null;
        return ConnectionInfo.create(mIp + ":" + mPort, UHFManager.PLUGIN_TYPE_NETWORK, getUHFDeviceModel());
    }

    /**
     * Reads the factory info record and returns its sku field. The module's return code is not
     * checked, so the result is whatever sku holds after the call, and null when the adapter is
     * not connected.
     */
    @Override
    public String getUHFDeviceModel() {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getUHFDeviceModel, failed cause by module disconnected.");
            return null;
        }
        NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
        mApisModule.nlUFCGetFactoryInfo(factoryInfoT);
        Wrapper.toString(factoryInfoT);
        String tmp = factoryInfoT.sku;
        Log.d(TAG, "--getUHFDeviceModel(),module:=" + tmp);
        return tmp;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
        mStateListener = listener;
    }

    /**
     * No firmware update path exists here. It returns null rather than a READER_STATE, so callers
     * must handle null.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String file) {
        return null;
    }

    /**
     * Returns null; parameters can only be fetched one key at a time through getParam.
     */
    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    /**
     * Returns sDefValue when not connected, when the key is not handled, or when a device read
     * fails in the branches that check it. Several branches read a struct from the device once and
     * reuse it until disconnect, or until a failed setParam reloads it.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }
        String sValue = sDefValue;
        int rCode;
        // RSSI needs both the key and the name to match. The flags are read from the device on
        // every call and reported as "1" or "0".
        if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
            if (rCode == 0) {
                sValue = mTagAdditionalDataT.enRssi ? "1" : "0";
            }
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Unlike RSSI, only the key is checked here. The enAntfreq flag is read fresh and
            // reported as "1" or "0".
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
            }
            rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
            if (rCode == 0) {
                sValue = mTagAdditionalDataT.enAntfreq ? "1" : "0";
            }
        } else if ("IS_PLAID_MODE".equals(paramKey)) {
            // Derives its answer from this method's RF_ANTPOWER JSON and looks only at the first
            // antenna. Both powers must be above 33, so read 34 and write 34 give "true" and read
            // 34 with write 33 gives "false".
            String json = getParam("RF_ANTPOWER", "", "");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject object = jsonArray.optJSONObject(0);
            int antId = object.optInt("antid");
            short readPower = (short) object.optInt("readPower");
            short writePower = (short) object.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                sValue = "true";
            } else {
                sValue = "false";
            }
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // paramName holds "antenna|regionId|txPower", so "1|3|30" starts an SWR run on antenna
            // 1, region 3, power 30. The result is the mapped state in string form, and with fewer
            // than three parts the default is returned.
            String[] strings = paramName.split("\\|");
            if (strings != null && strings.length > 2) {
                int antenna = Integer.parseInt(strings[0]);
                int regionId = Integer.parseInt(strings[1]);
                int txPower = Integer.parseInt(strings[2]);
                NLSwrParamT nlSwrParamT = new NLSwrParamT();
                nlSwrParamT.antenna = (byte) antenna;
                nlSwrParamT.regionId = (byte) regionId;
                nlSwrParamT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));

                rCode = mApisModule.nlUFCVswr(nlSwrParamT);
                sValue = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode) + "";
            }
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair of values is formatted by UHFConstants; the device is not asked.
            int[] freqPs1 = {0xCE4, 0xCE4};
            String value = UHFConstants.converToString(freqPs1);
            if (value != null)
                sValue = value;
        } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName))
                || "READER_AVAILABLE_ANTPORTS".equals(paramKey) || "READER_CONN_ANTS".equals(paramKey)) {
            // The antenna struct is loaded once, but validAnts is then set to 4 in the cached
            // copy, so every one of these keys reports "4".
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            mNlUrmAntsParamT.validAnts = 4;
            sValue = String.valueOf(mNlUrmAntsParamT.validAnts);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            // Builds one JSON object per antenna, for example
            // {"antid":1,"readPower":30,"writePower":30,"enable":true}. readPower comes from
            // txPowerInv and writePower from txPowerTag. A validAnts of 0 is treated as 4.
            if (mNlUrmAntsParamT == null) {
                mNlUrmAntsParamT = new NLUrmAntsParamT();
                mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
            }
            JSONArray array = new JSONArray();
            try {
                byte antCount = mNlUrmAntsParamT.validAnts;
                Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                antCount = antCount == 0 ? 4 : antCount;
                for (int antIndex = 0; antIndex < antCount; antIndex++) {
                    NLUrmAntsParamT.NLUrmAntCfgT cfg = mNlUrmAntsParamT.antsCfg[antIndex];
                    JSONObject jSubObj = new JSONObject();
                    jSubObj.put("antid", (short) cfg.antNo);
                    jSubObj.put("readPower", cfg.txPowerInv);
                    jSubObj.put("writePower", cfg.txPowerTag);

                    jSubObj.put("enable", cfg.enable);
                    Log.d(TAG, "--getParam,ant power enable:=" + cfg.enable);
                    array.put(jSubObj);
                }
            } catch (JSONException e) {
                Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
            }
            sValue = array.toString();
            Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + sValue);
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Returns the cached session as a decimal string, for example "1".
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            byte value = mTagProtoT.session;
            sValue = value + "";
            Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + value);
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            // "-1" means the Q value is not fixed. This matches setParam, where -1 leaves the Q
            // settings as they are.
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            if (mTagProtoT.fixedQMode) {
                byte value = mTagProtoT.initialQ;
                sValue = value + "";
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + value);
            } else {
                Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                sValue = "-1";
            }
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // The device rfMode is converted back to the library's encoding value with
            // Mode.yJy2It, the inverse of the it2Yjy call in setParam.
            short value = mTagProtoT.rfMode;
            sValue = com.elmeno.uhf.lib.adapters.newland.Mapper.Mode.yJy2It(value) + "";
            Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + value);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // The two device fields are folded into one value. Single target gives 0 for start 0
            // and 1 for start 1; dual target gives 2 for start 0 and 3 for start 1; any other
            // start gives "0". setParam's POTL_GEN2_TARGET uses the same table the other way.
            byte value = mTagProtoT.startTarget;
            if (mTagProtoT.dualTarget) {
                if (value == 0)
                    sValue = "2";
                else if (value == 1)
                    sValue = "3";
                else
                    sValue = "0";
            } else {
                if (value == 0)
                    sValue = "0";
                else if (value == 1)
                    sValue = "1";
                else
                    sValue = "0";
            }
            Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + sValue);
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            // The freqs array can be longer than the list in use, so only the first cntFreqs
            // entries are copied. A cntFreqs of 3 gives three comma-separated values.
            int[] freqs = mFreqsT.freqs;
            int counts = mFreqsT.cntFreqs;
            int[] freqsCopy = new int[counts];
            System.arraycopy(freqs, 0, freqsCopy, 0, counts);
            sValue = UHFConstants.converToString(freqsCopy);
            Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + sValue);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            // The device region id is converted to the library's region value by Region.mapInvert.
            sValue = com.elmeno.uhf.lib.adapters.newland.Mapper.Region.mapInvert(mFreqsT.regionId) + "";
            Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + sValue);
        } else if ("COMMON_CMD".equals(paramKey)) {
            byte[] buffer = new byte[1024];
            // paramName is uppercased and sent as a raw command, and the reply fills a 1024-byte
            // buffer. The reply text ends at the first zero byte, so a buffer starting with bytes
            // "OK" then 0 gives "OK", decoded with the platform default charset.
            mApisModule.nlUFCCommonQA(paramName.toUpperCase(), buffer, 1000);
            int len = 0;
            while (len < buffer.length && buffer[len] != 0) {
                len++;
            }
            sValue = new String(buffer, 0, len);
            Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + sValue);
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            // not supported, the default value is returned
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            // Stops inventory as a side effect and returns the default value.
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
            // not supported, the default value is returned
        } else if ("MODULE_INFO".equals(paramKey)) {
            NLUrmFactoryInfoT factoryInfoT = new NLUrmFactoryInfoT();
            // Both records are filled through the reflective getter lookup. If no getter takes a
            // StringBuffer, the buffer stays empty and the "FWV:" line is blank. The result is
            // CRLF-separated text that starts with a CRLF.
            factoryInfoT = getBeanValueFromDevice(factoryInfoT);
            sValue = "\r\nSKU:" + factoryInfoT.sku + "\r\n";
            sValue += "MID:" + factoryInfoT.mid + "\r\n";
            sValue += "Date:" + factoryInfoT.date + "\r\n";
            sValue += "SN:" + factoryInfoT.sn + "\r\n";
            sValue += "manufactory:" + factoryInfoT.name + "\r\n";

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer = getBeanValueFromDevice(stringBuffer);
            sValue += "FWV:" + stringBuffer.toString() + "\r\n";
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // Returns JSON only when the extra read is enabled, otherwise the default. bytecnt is
            // twice the stored word count, so 3 words give 6. The stored password is never put in
            // the output.
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            if (mReadExtT.enable) {
                int bank = mReadExtT.memoryBank;
                int bytecnt = mReadExtT.wordCount * 2;
                int startaddr = mReadExtT.wordPointer;
                String hexAccesspwd = "";
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("bank", bank);
                    jo.put("bytecnt", bytecnt);
                    jo.put("startaddr", startaddr);
                    jo.put("accesspwd", hexAccesspwd);
                    sValue = jo.toString();
                    Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                }
            }
        } else if ("TAG_FILTER".equals(paramKey)) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
                mApisModule.nlUFCGetUfcFilter(mFilterT);
            }
            // Reported as JSON only when the device filter is enabled. fdata covers lenBits / 8
            // bytes by integer division, so a 32-bit filter gives 4 bytes of hex, and flen carries
            // the bit length.
            if (mFilterT.enable) {
                int bank = mFilterT.memoryBank;
                int bytecnt = mFilterT.lenBits;
                String value = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                int startaddr = mFilterT.addrBits;
                int isInvert = mFilterT.bInverse ? 1 : 0;

                try {
                    JSONObject jo = new JSONObject();
                    jo.put("bank", bank);
                    jo.put("fdata", value);
                    jo.put("flen", bytecnt);
                    jo.put("startaddr", startaddr);
                    jo.put("isInvert", isInvert);
                    sValue = jo.toString();
                    Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                } catch (Exception e) {
                }
            }
        } else if ("SINGLE_TAG_ANT".equals(paramKey)) {
            // Reports the stored single-tag antenna, 1 until something changes it.
            if ("PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                sValue = String.valueOf(mSingleTagAntId);
            }
        } else if ("GIPO".equals(paramKey) && "PARAM_GIPO_LIST".equals(paramName)) {
            // Reports four output levels as GPIO_0 to GPIO_3 and four input levels as GPI_0 to
            // GPI_3. A successful read also replaces the GPIO config cached for setParam.
            NLUrmExtGpioConfigT gpioConfigT = new NLUrmExtGpioConfigT();
            rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
            if (rCode == 0) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("GPIO_0", gpioConfigT.gpoLvl[0]);
                    jo.put("GPIO_1", gpioConfigT.gpoLvl[1]);
                    jo.put("GPIO_2", gpioConfigT.gpoLvl[2]);
                    jo.put("GPIO_3", gpioConfigT.gpoLvl[3]);

                    jo.put("GPI_0", gpioConfigT.gpiLvl[0]);
                    jo.put("GPI_1", gpioConfigT.gpiLvl[1]);
                    jo.put("GPI_2", gpioConfigT.gpiLvl[2]);
                    jo.put("GPI_3", gpioConfigT.gpiLvl[3]);
                    sValue = jo.toString();

                    mNLUrmExtGpioConfigT = gpioConfigT;
                } catch (Exception e) {
                    Log.w(TAG, "--getParam, GPIO fail", e);
                }
            }
            Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, sValue));
        }

        return sValue;
    }

    /**
     * Returns UNKNOWN_READER_TYPE when not connected and IO_ERR for keys it does not handle. Most
     * branches edit a cached struct, send it, and on failure replace it with a fresh read, so the
     * cache matches the device again.
     */
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
        int rCode;
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        // Two copies of the filter are kept: mTagFilterDetails rides in the limitArgs of
        // single-tag operations, while mFilterT is sent to the module. A clear disables both and
        // sends the disabled struct.
        if (paramKey.equals("TAG_FILTER")) {
            if (mFilterT == null) {
                mFilterT = new NLUfcFilterT();
            }
            if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                mFilterT.enable = false;
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                return er;
            }
            // The required keys are read before the copies are changed, so malformed JSON or a
            // missing key leaves both as they were and falls through to the final return with
            // IO_ERR.
            mTagFilterEnable = true;
            try {
                JSONObject jsonObject = new JSONObject(sValue);
                jsonObject.getInt("bank");
                jsonObject.getInt("startaddr");
                jsonObject.getString("fdata");
                jsonObject.getInt("isInvert");
                mTagFilterDetails.enableFilter = true;

                mTagFilterDetails.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankFilter.map(jsonObject.getInt("bank"));
                mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                int flen = -1;
                // Without "flen" the bit length is four bits per hex digit, so fdata "E200" gives
                // 16 bits.
                if ((flen = jsonObject.optInt("flen", -1)) != -1) {
                    mTagFilterDetails.lenBits = (byte) flen;
                } else {
                    int n = jsonObject.getString("fdata").length() * 4;
                    mTagFilterDetails.lenBits = (byte) n;
                }
                mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));

                mFilterT.enable = true;
                mFilterT.memoryBank = (byte) com.elmeno.uhf.lib.adapters.newland.Mapper.BankFilter.map(jsonObject.getInt("bank"));
                mFilterT.addrBits = (byte) jsonObject.getInt("startaddr");
                if (flen != -1) {
                    mFilterT.lenBits = (byte) flen;
                } else
                    mFilterT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                mFilterT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));
                // Any nonzero isInvert turns on inverse matching.
                mFilterT.bInverse = ((byte) jsonObject.getInt("isInvert")) != 0;
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetUfcFilter(mFilterT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (Exception e) {
                Log.d(TAG, "--setParam, set filter datas failed.", e);
            }
        }
        // Expects a JSON array of objects with antid, readPower, writePower and enable. Missing
        // fields read as 0 or false, and malformed JSON is rethrown unchecked rather than returned
        // as a state.
        if (paramKey.equals("RF_ANTPOWER")) {
            try {
                JSONArray jsonArray = new JSONArray(sValue);
                int count = jsonArray.length();

                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                // validAnts is set to 4 whatever the array length. Only the first count entries of
                // antsCfg are rewritten, and the rest keep the values read from the device.
                mNlUrmAntsParamT.validAnts = 4;
                for (int idx = 0; idx < count; idx++) {
                    JSONObject jSubObj = jsonArray.getJSONObject(idx);
                    int antId = jSubObj.optInt("antid");
                    int readPower = jSubObj.optInt("readPower");
                    int writePower = jSubObj.optInt("writePower");
                    boolean bEnable = jSubObj.optBoolean("enable");

                    // Values of 100 or more are divided by 100 with the remainder dropped, so 3000
                    // becomes 30 and 2650 becomes 26. Values under 100 pass through.
                    if (readPower >= 100)
                        readPower = readPower / 100;
                    if (writePower >= 100)
                        writePower = writePower / 100;

                    // A missing or zero antid becomes the 1-based position, so the third entry
                    // becomes antenna 3. Ids above 4 are clamped to 4.
                    if (antId == 0)
                        antId = idx + 1;
                    if (antId > 4)
                        antId = 4;
                    mNlUrmAntsParamT.antsCfg[idx].antNo = (byte) antId;
                    mNlUrmAntsParamT.antsCfg[idx].txPowerInv = (short) readPower;
                    mNlUrmAntsParamT.antsCfg[idx].txPowerTag = (short) writePower;
                    mNlUrmAntsParamT.antsCfg[idx].enable = bEnable;
                }

                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first number of the comma list is used, so "2" sets session 2. An empty or
            // unparsable list falls through to the IO_ERR at the end.
            int[] opVal = UHFConstants.convertToIntArray(sValue, ",");
            if (opVal != null && opVal.length > 0) {
                byte session = (byte) opVal[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.session = session;
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] opVal = UHFConstants.convertToIntArray(sValue, ",");
            if (opVal != null && opVal.length > 0) {
                // -1 resends the current protocol struct as it is. Any other value sets initialQ
                // and turns on fixed-Q mode, so "4" gives a fixed Q of 4.
                int qValue = opVal[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // -1 keeps the current Q settings
                if (qValue == -1) {
                    er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (er != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
                mTagProtoT.initialQ = (byte) qValue;
                mTagProtoT.fixedQMode = true;
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
            // An empty or unparsable list ends here with IO_ERR.
            return UHFReader.READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // Only 1 enables; 0 or any other number disables. Integer.parseInt throws on text that
            // is not a number, and that exception is not caught here.
            int flag = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enRssi = flag == 1;
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            // Same rule as RSSI: only 1 enables the antenna and frequency fields, and non-numeric
            // text makes parseInt throw.
            int flag = Integer.parseInt(sValue);
            if (mTagAdditionalDataT == null) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            mTagAdditionalDataT.enAntfreq = flag == 1;
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
            }
            Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            // The library encoding is converted to the device rfMode with Mode.it2Yjy before the
            // protocol struct is sent.
            int[] opVal = UHFConstants.convertToIntArray(sValue, ",");
            if (opVal != null && opVal.length > 0) {
                int encoding = opVal[0];
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                mTagProtoT.rfMode = (short) com.elmeno.uhf.lib.adapters.newland.Mapper.Mode.it2Yjy(encoding);
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] opVal = UHFConstants.convertToIntArray(sValue, ",");
            if (opVal != null && opVal.length > 0) {
                int startTarget = opVal[0];

                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // 0 and 1 select a single target starting at 0 or 1; 2 and 3 select dual target
                // starting at 0 or 1. These are the values getParam reports.
                if (startTarget == 0) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = false;
                } else if (startTarget == 1) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = false;
                } else if (startTarget == 2) {
                    mTagProtoT.startTarget = 0;
                    mTagProtoT.dualTarget = true;
                } else if (startTarget == 3) {
                    mTagProtoT.startTarget = 1;
                    mTagProtoT.dualTarget = true;
                } else {
                    // A value outside 0 to 3 returns IO_ERR without touching the device or the
                    // cache.
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());
                    return er;
                }
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (er != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + er.name());
                return er;
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Empty or non-digit text gives CMD_FAILED_ERR; otherwise the policy number goes to
            // setInvMode.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue))
                return UHFReader.READER_STATE.CMD_FAILED_ERR;

            int invPolicy = Integer.parseInt(sValue);
            er = setInvMode(invPolicy);
            Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The library region is mapped to the device id, and its default channel table comes
            // from getFreqs. Region, count and table are replaced together before the list is
            // sent.
            int mapedVal = com.elmeno.uhf.lib.adapters.newland.Mapper.Region.map(Integer.parseInt(sValue));
            int[] freqs = getFreqs(mapedVal);

            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.regionId = (byte) mapedVal;
            mFreqsT.cntFreqs = (byte) freqs.length;
            mFreqsT.freqs = freqs;
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetFreqList(mFreqsT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // The comma list replaces the channel table and its count, while the stored region id
            // is left as it was.
            int[] pfreqs = UHFConstants.convertToIntArray(sValue, ",");
            if (mFreqsT == null) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            mFreqsT.cntFreqs = (byte) pfreqs.length;
            mFreqsT.freqs = pfreqs;
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetFreqList(mFreqsT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mFreqsT = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(mFreqsT);
            }
            Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            if (mReadExtT == null) {
                mReadExtT = new NLUfcExtReadT();
            }
            // A null value or PARAM_CLEAR with "1" disables the extra read. The disabled struct is
            // still sent below.
            if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue)))
                mReadExtT.enable = false;
            else {
                try {
                    // If the JSON fails to parse, mReadExtT keeps its previous content, nothing is
                    // sent and IO_ERR is returned. bytecnt is halved with rounding down, so 7 gives
                    // 3 words.
                    JSONObject jo = new JSONObject(sValue);
                    int bank = jo.optInt("bank");
                    int startaddr = jo.optInt("startaddr");
                    int bytecnt = jo.optInt("bytecnt");
                    String hexAccesspwd = jo.optString("accesspwd");
                    byte[] accessPwd = !TextUtils.isEmpty(hexAccesspwd) ? NLApisModule.hexStrToBytes(hexAccesspwd) : null;

                    mReadExtT.enable = true;
                    mReadExtT.wordCount = (byte) (bytecnt / 2);
                    mReadExtT.memoryBank = (byte) bank;
                    mReadExtT.wordPointer = startaddr;
                    if (accessPwd != null)
                        mReadExtT.accessPwd = accessPwd;
                } catch (Exception e) {
                    Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                    return er;
                }
            }
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT));
            if (er != UHFReader.READER_STATE.OK_ERR) {
                mReadExtT = new NLUfcExtReadT();
                mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
            }
            Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("INV_CLEAR_CACHE".equals(paramKey)) {
            // Nothing is sent to the device; OK_ERR is returned at once.
            return UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            // not supported, IO_ERR is returned
        } else if (paramKey.equals("FAST_ID")) {
            if (mTagProtoT == null) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            // "1" turns fast ID on; any other value, null included, turns it off.
            mTagProtoT.fastIdEnable = "1".equals(sValue);
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode = mApisModule.nlUFCSetTagProtocal(mTagProtoT));

            if (er != UHFReader.READER_STATE.OK_ERR) {
                mTagProtoT = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(mTagProtoT);
            }
            Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + er.name());
            return er;
        } else if ("SINGLE_TAG_ANT".equals(paramKey)) {
            // Only a digit-only value under the expected name is stored. Anything else falls
            // through to IO_ERR.
            if ("PARAM_SINGLE_TAG_ANT_ID".equals(paramName) && !TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                mSingleTagAntId = Integer.parseInt(sValue);
                return UHFReader.READER_STATE.OK_ERR;
            }
        } else if (paramKey.equals("GIPO") && paramName.equals("PARAM_GIPO_LIST")) {
            Log.d(TAG, "--setParam, set GPIO, sValue:= " + sValue);
            try {
                JSONObject jo = new JSONObject(sValue);
                // A key that is missing or set to -1 leaves that output as it is. Other values
                // become 0 when zero or below and 1 when above, so {"GPIO_1":5} sets only output 1
                // to 1.
                int gpo0 = jo.optInt("GPIO_0", -1);
                int gpo1 = jo.optInt("GPIO_1", -1);
                int gpo2 = jo.optInt("GPIO_2", -1);
                int gpo3 = jo.optInt("GPIO_3", -1);
                // The config cached by connect or a GIPO getParam is reused when present.
                // Otherwise it is read from the device first, and a failed read returns IO_ERR.
                NLUrmExtGpioConfigT gpioConfigT = mNLUrmExtGpioConfigT;
                if (gpioConfigT == null) {
                    gpioConfigT = new NLUrmExtGpioConfigT();
                    //------------load gpio config-------------
                    rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    if (rCode != 0) {
                        return UHFReader.READER_STATE.IO_ERR;
                    }
                }
                //------------------build new gpio config----------------
                if (gpo0 != -1) {
                    gpioConfigT.gpoLvl[0] = gpo0 <= 0 ? (byte) 0 : (byte) 1;
                }
                if (gpo1 != -1) {
                    gpioConfigT.gpoLvl[1] = gpo1 <= 0 ? (byte) 0 : (byte) 1;
                }
                if (gpo2 != -1) {
                    gpioConfigT.gpoLvl[2] = gpo2 <= 0 ? (byte) 0 : (byte) 1;
                }
                if (gpo3 != -1) {
                    gpioConfigT.gpoLvl[3] = gpo3 <= 0 ? (byte) 0 : (byte) 1;
                }
                //-----------------set gpio config----------------
                Log.d(TAG, "gpioConfigT.gpoLvl[]:=" + Arrays.toString(gpioConfigT.gpoLvl)
                        + ",  gpioConfigT.gpiLvl[]:=" + Arrays.toString(gpioConfigT.gpiLvl));
                rCode = mApisModule.nlUFCSetGpioState(gpioConfigT);
                // The cache keeps the new levels only after the device accepts them; otherwise
                // it is dropped and read again on the next set.
                mNLUrmExtGpioConfigT = rCode == 0 ? gpioConfigT : null;
                er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
                Log.d(TAG, "--setParam, set GPIO complete rCode:= " + rCode);
                return er;
            } catch (Exception e) {
                Log.w(TAG, "--setParam, set GIPO fail.", e);
            }
        } else if ("CARRIER_WAVE".equals(paramKey) && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)) {
            // "1" keeps the carrier wave on; any other value turns it off.
            rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
            er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
            return er;
        }
        // Reached by unhandled keys, by parse failures caught above, and by branches whose input
        // did not qualify. Each returns the starting IO_ERR.
        return er;
    }

    /**
     * Policy 2 only switches the inventory scene to 1. Policy 1 and every other value first switch
     * the scene to 0, then set session, tag encoding and target through the settings service. The
     * chain stops at the first step that does not return OK_ERR.
     */
    private UHFReader.READER_STATE setInvMode(int invPolicy) {
        Log.d(TAG, "setInvMode: " + invPolicy);
        UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
        int rfm, session, target;
        // Policy 1 asks for session 1 and single target 0. The default asks for session 0 and
        // target 2, which setParam treats as dual target starting at 0.
        if (invPolicy == 1) {
            rfm = 244;
            session = 1;
            target = 0;
        } else if (invPolicy == 2) {
            // policy 2 only switches the inventory scene
            return com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
        } else {
            rfm = 285;
            session = 0;
            target = 2;
        }

        er = com.elmeno.uhf.lib.adapters.newland.Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 0));
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            // rfm is passed in library form through Mode.yJy2It, the form that setParam's
            // POTL_GEN2_TAGENCODING branch converts back with it2Yjy.
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING",
                    String.valueOf(com.elmeno.uhf.lib.adapters.newland.Mapper.Mode.yJy2It(rfm)));
        }
        if (er == UHFReader.READER_STATE.OK_ERR) {
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target + "");
        }

        return er;
    }

    /**
     * The address is captured before disconnect nulls mIp and mPort. When saved settings clear,
     * the adapter reconnects only if it was connected at the start. A failed clear gives false,
     * and so does any exception.
     */
    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean isConnected = isConnected();
            String deviceNameTmp = mIp + ":" + mPort;
            // isConnected is called a second time here and may query the device again; the
            // captured flag above decides whether to reconnect.
            UHFReader.READER_STATE er = isConnected() ? disconnect() : UHFReader.READER_STATE.OK_ERR;
            if (er == UHFReader.READER_STATE.OK_ERR) {
                boolean bSuc = mSettingsService.clearSavedUHFSettings();
                if (bSuc && isConnected) {
                    // Waits half a second between clearing the settings and reopening the client.
                    Thread.sleep(500);
                    er = connect(deviceNameTmp);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!bSuc) {
                    er = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            return er == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public void ready() {

    }

    /**
     * Wraps a single name and value in a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K fieldValue, T target) {
        Map<String, Object> fieldsMap = new HashMap<String, Object>();
        fieldsMap.put(fieldName, fieldValue);
        return modifySpecifiedFields(fieldsMap, target);
    }

    /**
     * Refreshes the bean from the device, then sets each named public field by reflection. Only
     * the in-memory bean changes; nothing here writes it back to the device. A missing field or
     * access error returns null.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldsMap, T target) {
        try {
            T t = getBeanValueFromDevice(target);
            for (String fieldName : fieldsMap.keySet()) {
                Field field = t.getClass().getField(fieldName);
                field.setAccessible(true);
                field.set(t, fieldsMap.get(fieldName));
            }
            return t;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the bean from the device, then reads one public field by name. The unchecked cast to T
     * means a wrong expected type fails at the caller, and a missing field gives null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K k, String fieldName) {
        try {
            getBeanValueFromDevice(k);
            Field field = k.getClass().getField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(k);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(fieldValue) ? Wrapper.arrayItem2String(fieldValue) : fieldValue));
            return (T) fieldValue;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Looks up the module's "Get" method taking this bean type, caches it and fills the bean.
    private <T> T getBeanValueFromDevice(T t) {
        // A cache hit is invoked while the lock is held. On a miss the lock is released for the
        // method scan, so two threads may both scan; both store the same method.
        synchronized (mBeanMethodMap) {
            if (isInCache(t.getClass().getSimpleName())) {
                return invokeFromCached(t);
            }
        }
        Class<NLApisModule> aClass = NLApisModule.class;
        for (Method method : aClass.getDeclaredMethods()) {
            // The first declared method whose name contains "Get" and whose single parameter has
            // the bean's simple class name is used. The order of getDeclaredMethods is not
            // specified, so several matches would make the choice unpredictable.
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getSimpleName().equals(t.getClass().getSimpleName())) {
                try {
                    synchronized (mBeanMethodMap) {
                        mBeanMethodMap.put(t.getClass().getSimpleName(), method);
                    }
                    method.invoke(mApisModule, t);
                    return t;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // With no matching getter the bean is returned unchanged and nothing is cached, so the
        // next call scans again.
        return t;
    }


    /**
     * Callers must hold the mBeanMethodMap lock.
     */
    private boolean isInCache(String simpleName) {
        return mBeanMethodMap.keySet().contains(simpleName);
    }

    /**
     * Runs under the caller's lock. Invocation failures are rethrown as unchecked
     * RuntimeException.
     */
    private <T> T invokeFromCached(T t) {
        Method method = mBeanMethodMap.get(t.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, t);
            return t;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Takes a device region id, as produced by Region.map. 10, 7, -1 and 25 select the CHINA,
     * ETSI_LOWER, ALL and JP tables; any other id gets the FCC table.
     */
    private int[] getFreqs(int region) {
        int[] freqsRet = NLArgUrmDefines.DEF_FREQS_FCC;
        if (region == 10) {
            freqsRet = NLArgUrmDefines.DEF_FREQS_CHINA;
        }
        if (region == 7) {
            freqsRet = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }
        if (region == -1) {
            freqsRet = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        if (region == 25) {
            freqsRet = NLArgUrmDefines.DEF_FREQS_JP;
        }
        return freqsRet;
    }

    /**
     * No module info is built here; null is returned.
     */
    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean isDeviceAvailable() {
        return false;
    }
}
