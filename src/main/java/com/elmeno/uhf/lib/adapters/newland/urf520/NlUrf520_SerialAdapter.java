/*
 * Drives a serial UHF RFID module through NLApisModule and maps this library's reader calls
 * (connect, inventory, single-tag read, write, lock and kill, and string-keyed get and set of
 * parameters) onto the module's own calls and structs. connect must succeed first, because every
 * device call is gated on isConnectedAndReady and a non-null mApisModule. Module events come back
 * as Messages on mUIHandler, which runs on a static HandlerThread. The handler parses each byte
 * payload and forwards tags, GPI levels and VSWR results through mResultSender. Config beans are
 * fetched from the device on first use and then served from cache. A successful set leaves the
 * sent values in the cache, a failed set re-reads the bean from the device, and disconnect drops
 * every cache.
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

public class NlUrf520_SerialAdapter extends UHFSerialBaseAdapter  {
    private static final String TAG = NlUrf520_SerialAdapter.class.getSimpleName();
    /**
     * Reflective cache of NLApisModule "Get" methods, keyed by bean simple class name and filled
     * by getBeanValueFromDevice. It is static, so all instances share it, and any instance's
     * disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();

    /**
     * Holds the path exactly as passed to connect, possibly with a ":" suffix. getConnectionInfo
     * reports it, and restoreDefaultSettings reconnects with it.
     */
    private String mDevPath = "";

    protected Context mCtx;
    protected UHFSettingService mSettingsService;

    protected boolean isInv = false;
    /**
     * Written into maxOpTimeoutMs by the read and write paths before each single-tag operation.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * Written both from the caller's thread and from the handler thread (BLE-ready event), hence
     * volatile. Every device-facing method checks it first.
     */
    protected volatile boolean isConnectedAndReady = false;
    private boolean mTagFilterEnable = false;
    /**
     * One shared instance that becomes limitArgs of every read, write, lock and kill request.
     * Values those requests store in it (ant, maxOpTimeoutMs) stay there for later operations, and
     * TAG_FILTER in setParam updates its filter fields.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * Starts at 1. Each *ByAnt method overwrites it before delegating, so later plain calls keep
     * using the last antenna given.
     */
    private int mSingleTagAntId = 1;
    /**
     * Starts at 8 and is shared by all instances. Each BLE-ready event (state 101) counts it down
     * once.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    private String mUhfDeviceModel;
    /**
     * Cached module config beans. Each stays null until a get or set first needs it, and
     * disconnect nulls it again.
     */
    private NLUfcExtReadT mReadExtT;
    private NLUfcFilterT mFilterT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmExtGpioConfigT mNLUrmExtGpioConfigT;
    private NLUrmProtoT mTagProtoT;
    private NLUrmFreqsT mFreqsT;
    private NLUrmTagAddtionalDataT mTagAdditionalDataT;
    /**
     * Started by the static block at class load; its looper backs mUIHandler for every instance.
     */
    static HandlerThread handlerThread;

    /**
     * connect hands this handler to NLApisModule, so module events are processed here on the
     * shared handler thread, not on the caller's thread. Each message carries an "event" code and
     * a "Msg" byte payload in its Bundle.
     */
    protected Handler mUIHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with what 100 are dropped before the Bundle is read.
            if (msg.what == 100) {
                return;
            }
            int uiWhat = msg.what;
            Bundle b = msg.getData();
            int evt = b.getInt("event");
            byte[] data = b.getByteArray("Msg");

            switch (evt) {
                // inventoried tag
                case 12: {
                    NLInvTagT ev = NLInvTagT.parser(data);
                    TagInfo tagInfo = Mapper.TagInfos.map(ev);
                    TagInfo[] ret = {tagInfo};
                    mResultSender.sendResult(ret, null);
                }
                break;

                // GPI level change
                case 16: {

                    NLUrmExtGpiEventT gpiEvent = NLUrmExtGpiEventT.parser(data);

                    // gpi_idx is 1-based while the key is 0-based. For example, gpi_idx 1 gives
                    // "GPI_0", matching the GPI keys getParam GIPO returns.
                    String key = "GPI_" + (gpiEvent.gpi_idx - 1);
                    byte value = gpiEvent.gpi_lvl;
                    Bundle ret = new Bundle();
                    ret.putInt(key, value);

                    Log.d(TAG, String.format("---handleMessage.DTURM_GPI, gpiEvent.gpi_idx:=[%d], gpiEvent.gpi_lvl:=[%d]", gpiEvent.gpi_idx, gpiEvent.gpi_lvl));

                    // The level goes out as an event callback with code 1 and a Bundle of one key,
                    // not as a tag result.
                    mResultSender.sendEventCallback(1, ret);
                }
                break;
                // VSWR result, a zero frequency marks the end
                case 17: {
                    NLVswrResultT ev = NLVswrResultT.parser(data);
                    SwrInfo swrInfo = new SwrInfo();
                    // With a zero frequency only the finish flag is set and no data string is
                    // built. Otherwise frequencyKhz 915250 and swr 1.346 give "SWR: 915250 1.35".
                    if (ev.frequencyKhz == 0) {
                        swrInfo.setFinish(true);
                    } else {
                        DecimalFormat df = new DecimalFormat("0.00");
                        swrInfo.setData("SWR: " + ev.frequencyKhz + " " + df.format(ev.swr));
                    }
                    Log.d(TAG, "handleMessage: " + swrInfo.getData());
                    mResultSender.sendResultByBroadcast(swrInfo.getData());
                }
                break;
                // BLE state, 101 means ready
                case 30: {
                    byte bleState = data[0];
                    Log.d(TAG, "handleMessage ble state : " + bleState);
                    // Only state 101 changes anything; other states leave isConnectedAndReady as
                    // it was and do not clear it.
                    if (101 == bleState) {
                        isConnectedAndReady = true;
                        latch.countDown();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void ready() {

    }

    public NlUrf520_SerialAdapter() {
    }

    public NlUrf520_SerialAdapter(final Context ctx, final UHFSettingService settingsService, final ResultSender resultSender) {
        mCtx = ctx;
        mSettingsService = settingsService;
        mResultSender = resultSender;
        isInv = false;
    }

    /**
     * Module region id (after Mapper.Region.map) from the last FREQUENCY_REGION set; -1 until
     * then.
     */
    private byte mCurrRegion = -1;


    /**
     * The module-type check comes before the path check, so an unknown module reports
     * UNKNOWN_READER_TYPE even for an empty path. NLApisModule is created only once per connection
     * and gets mUIHandler so events reach this adapter.
     */
    @Override
    public UHFReader.READER_STATE connect(String devPath) {

        if(!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

        if (TextUtils.isEmpty(devPath))
            return UHFReader.READER_STATE.INVALID_PARA;


        if (mApisModule == null) {
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }
        mDevPath = devPath;
        // Only the part before the first ':' names the UART. For example, "/dev/ttyS1:115200"
        // opens "/dev/ttyS1", and the rest is kept only in mDevPath.
        final String dev = devPath.split(":")[0];
        final int module = NLApisModule.nlUrmFetchUartModuleID(dev);
        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + dev + ", module:=" + module);
        // Only module IDs 2 and 8 are opened; any other ID is torn down through disconnect and
        // reported as UNKNOWN_READER_TYPE.
        if (module == 2 || module == 8) {
            UHFReader.READER_STATE state = Mapper.ResultCode.map(mApisModule.urf520OpenUart(dev));
            Log.d(TAG, "--connect(),state:=" + state.name());
            if (state == UHFReader.READER_STATE.OK_ERR) {
                // The flag is set before the GPIO calls and effectParams, because those go through
                // methods that refuse to run while it is false.
                isConnectedAndReady = true;
                if (mNLUrmExtGpioConfigT == null) mNLUrmExtGpioConfigT = new NLUrmExtGpioConfigT();
                int gstate = mApisModule.nlUFCGetGpioState(mNLUrmExtGpioConfigT);
                // GPI interrupt reporting is switched on only when the current GPIO config was
                // read; it is written back with every other field unchanged. This is what makes
                // case 16 events arrive.
                if (gstate == 0) {
                    mNLUrmExtGpioConfigT.enIntReport = true;
                    int rCode = mApisModule.nlUFCSetGpioState(mNLUrmExtGpioConfigT);
                    Log.d(TAG, "---Connect, success . And enable gpi-event report, rCode:=" + rCode);
                }

                // Runs last, when the module is open and flagged ready, so any parameter calls
                // made through the settings service pass the connection gate.
                effectParams();
            } else {
                // A failed open goes through disconnect so caches, flags and the module reference
                // are reset before the error is returned.
                disconnect();
            }
            return state;
        } else {
            disconnect();
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

    }

    protected void effectParams() {
        mSettingsService.effectParams(this);
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        UHFReader.READER_STATE resultRet = UHFReader.READER_STATE.OK_ERR;
        // Inventory is stopped first, while the flag and module are still set, so the stop command
        // reaches the module. If the adapter is not connected, this only clears isInv.
        stopTagInventory();
        if (mApisModule != null) {
            // Closing is skipped when no module exists; the result then stays OK_ERR.
            resultRet = Mapper.ResultCode.map(mApisModule.urf520CloseUart());
            mApisModule.mUIHandler = null;
        }
        mUhfDeviceModel = null;
        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mNLUrmExtGpioConfigT = null;
        mTagProtoT = null;
        mFreqsT = null;
        mTagAdditionalDataT = null;
        // Clears the shared static method cache, which affects every instance.
        mBeanMethodMap.clear();
        mDevPath = null;
        isConnectedAndReady = false;
        // Dropping the module forces the next connect to build a new NLApisModule and wire the
        // handler again.
        mApisModule = null;
        Log.d(TAG, "---Disconnect complete. er:=" + resultRet.name());
        return resultRet;
    }

    @Override
    public boolean isConnected() {
        // The model string is cached. Once it is non-empty, the device is not queried again until
        // disconnect clears it. When not ready, getUHFDeviceModel returns null and this reports
        // false.
        if (TextUtils.isEmpty(mUhfDeviceModel))
            mUhfDeviceModel = getUHFDeviceModel();
        return !TextUtils.isEmpty(mUhfDeviceModel);
    }


    /**
     * Reads blkcnt words from the given bank. Success is judged only by the readback length: the
     * read call's return code is ignored, and an empty readback or a missing connection gives
     * null.
     */
    @Override
    public byte[] GetTagData(int bank, int addr, int blkcnt, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            final NLUrfTagReadT read = new NLUrfTagReadT();
            // Assigns the shared filter struct, so the ant and timeout set below are written into
            // mTagFilterDetails itself and persist.
            read.limitArgs = mTagFilterDetails;
            read.limitArgs.ant = (byte) mSingleTagAntId;
            read.readArgs.enable = true;
            // An empty password is replaced by a fixed default before conversion to bytes.
            read.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            read.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
            read.readArgs.wordPointer = addr;
            // The word count is cast to a byte, so it must fit in the byte range the module
            // accepts.
            read.readArgs.wordCount = (byte) blkcnt;

            Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", bank, addr, blkcnt, "***", mSingleTagAntId));

            read.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            mApisModule.nlUFCTagOpRead(read);
            // Copies bytes [0, readbackLen) of the module's buffer. For example, readbackLen 8
            // gives an 8-byte array, and 0 gives an empty one, which leads to null below.
            byte[] tagData = subArray(read.readback, 0, read.readbackLen);
            Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(tagData));
            if (tagData != null && tagData.length != 0) {
                return tagData;
            }
        } else {
            Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
        }
        return null;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant_id, int bank, int addr, int blkcnt, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return GetTagData(bank, addr, blkcnt,hexAccesspasswd);
    }

    /**
     * Copies resbuf from offset up to, but not including, end. If end is less than offset, the
     * array size is negative and construction throws.
     */
    private byte[] subArray(byte[] resbuf, int offset, int end) {
        byte[] buf = new byte[(end - offset)];
        System.arraycopy(resbuf, offset, buf, 0, buf.length);
        return buf;
    }

    /**
     * lockObjects and lockTypes are translated to module values through Mapper. No timeout is set
     * here, so the request carries whatever maxOpTimeoutMs the shared filter struct last received.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {

        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagLockT urfLockT = new NLUrfTagLockT();
            urfLockT.limitArgs = mTagFilterDetails;
            urfLockT.limitArgs.ant = (byte) mSingleTagAntId;
            urfLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            urfLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
            urfLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
            UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCTagOpLock(urfLockT));
            Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObjects, lockTypes, "***", mSingleTagAntId, resultRet.name()));
            return resultRet;
        } else {
            Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant_id, int lockObjects, int lockTypes, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {

        if (isConnectedAndReady && mApisModule != null) {

            NLUrfTagKillT killT = new NLUrfTagKillT();
            killT.limitArgs = mTagFilterDetails;
            killT.limitArgs.ant = (byte) mSingleTagAntId;
            // Unlike the other tag operations, the kill password is converted as given, with no
            // default for an empty string.
            killT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
            UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCTagOpKill(killT));
            Log.d(TAG, "destroyTag: " + String.format("hexAccesspasswd=%s,ant_id:=%d,er:=%s", "***", mSingleTagAntId, resultRet.name()));
            return resultRet;
        } else {
            Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant_id, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    /**
     * A second start while isInv is true returns OK_ERR without sending another start command.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (isConnectedAndReady && mApisModule != null) {
            if (isInv) {
                return UHFReader.READER_STATE.OK_ERR;
            } else {
                int startInv = mApisModule.nlUFCInvStart();
                // isInv is set only when the start call succeeds. Only stopTagInventory clears it.
                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(startInv);
                // isInv is set from the mapped result, so it becomes true only on OK_ERR.
                isInv = resultRet == UHFReader.READER_STATE.OK_ERR;
                return resultRet;
            }
        }
        Log.d(TAG, "---startTagInventory, failed, module is not connect.");
        return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnectedAndReady)
            return null;
        // Queries the module for its model on every call instead of using the isConnected cache.
        return ConnectionInfo.create(mDevPath, UHFManager.PLUGIN_TYPE_SERIEL, getUHFDeviceModel());
    }


    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        if (isConnectedAndReady && mApisModule != null) {
            int stopInv = mApisModule.nlUFCInvStop();
            // isInv is cleared whatever the module answers, and the tag cache's timer for this
            // result sender is stopped.
            isInv = false;
            TagsCache.getInstance(mResultSender).stopTimer();
            UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(stopInv);
            Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", resultRet.name()));
            return resultRet;
        } else {
            Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
            // isInv is cleared here too, so a lost connection never leaves the adapter believing
            // inventory is running.
            isInv = false;
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwarePath) {
        return null;
    }

    /**
     * Applies an inventory policy. Mode 2 switches the module to scene 1 and returns. Mode 1 keeps
     * session 1, target 0 and encoding 244. Any other mode uses session 0, target 2 and encoding
     * 285. For every mode except 2, scene 0 is set first and then session, encoding and target go
     * through the settings service, stopping at the first failure.
     */
    private UHFReader.READER_STATE setInvMode(int mode) {
        Log.d(TAG, "setInvMode: " + mode);
        int session = 1;
        int target = 0;
        int encoding = 244;
        switch (mode) {
            case 1:
                encoding = 244;
                target = 0;
                break;
            case 2: {

                // Mode 2 touches only the scene; session, encoding and target stay as they were.
                return Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene((byte) 1));
            }
            default:
                target = 2;
                session = 0;
                encoding = 285;
                break;

        }
        // The initial IO_ERR is always replaced by the mapped result of the scene call.
        UHFReader.READER_STATE resultRet = UHFReader.READER_STATE.IO_ERR;
        int setStatus = mApisModule.nlUFCSetInventoryScene((byte) 0);
        resultRet = Mapper.ResultCode.map(setStatus);
        if (resultRet == UHFReader.READER_STATE.OK_ERR) {
            resultRet = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        }
        if (resultRet == UHFReader.READER_STATE.OK_ERR) {
            // The encoding goes through Mapper.Mode.yJy2It, the same conversion getParam applies
            // to the module's rfMode, so the value is in the form getParam POTL_GEN2_TAGENCODING
            // reports.
            int i2Yjy = Mapper.Mode.yJy2It(encoding);
            resultRet = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(i2Yjy));
        }
        if (resultRet == UHFReader.READER_STATE.OK_ERR) {
            // Target 2 is, in this file's POTL_GEN2_TARGET mapping, start target 0 with dual
            // target on.
            resultRet = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "" + target);
        }

        return resultRet;
    }

    /**
     * Writes data starting at word addr of the mapped bank, using the shared filter struct as
     * limitArgs.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int addr, byte[] data, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {

            NLUrfTagWriteT write = new NLUrfTagWriteT();
            write.limitArgs = mTagFilterDetails;
            write.limitArgs.ant = (byte) mSingleTagAntId;
            write.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
            write.writeArgs.wordPointer = addr;
            // The word count is half the byte length, rounded down. For example, 12 bytes give 6
            // words; with 13 bytes the count is still 6 while all 13 bytes are passed.
            write.writeArgs.wordCount = (byte) (data.length / 2);
            write.writeArgs.data = data;
            write.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            write.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            Wrapper.toString(write.writeArgs);
            UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCTagOpWrite(write));
            Log.d(TAG, "writeTagData: " + String.format("bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s",
                    bank, addr, NLApisModule.bytesToHexStr(data, 0, data.length), "***", mSingleTagAntId, resultRet.name()));

            return resultRet;
        } else {
            Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }

    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant_id, int bank, int addr, byte[] data, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return writeTagData(bank, addr, data, hexAccesspasswd);
    }

    /**
     * Writes epcData through the module's extended write call (code 12), starting at word 2 of the
     * bank Mapper.BankOperationRead gives for 1. Words are counted as in writeTagData.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrfTagWriteT write = new NLUrfTagWriteT();
            write.limitArgs = mTagFilterDetails;
            write.limitArgs.ant = (byte) mSingleTagAntId;
            write.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
            write.writeArgs.wordPointer = 2;
            write.writeArgs.wordCount = (byte) (epcData.length / 2);
            write.writeArgs.data = epcData;
            write.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            write.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCTagOpWriteEx((byte) 12, write));
            Log.d(TAG, "writeTagEpcEx: " + String.format("data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(epcData, 0, epcData.length), "***", mSingleTagAntId, resultRet.name()));
            return resultRet;
        } else {
            Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant_id, byte[] epcData, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return writeTagEpcEx(epcData, hexAccesspasswd);
    }


    /**
     * Returns the SKU from the factory info bean. The query's return code is ignored, so a failed
     * query yields whatever sku the new bean holds.
     */
    @Override
    public String getUHFDeviceModel() {
        if (isConnectedAndReady && mApisModule != null) {
            NLUrmFactoryInfoT info = new NLUrmFactoryInfoT();
            mApisModule.nlUFCGetFactoryInfo(info);
            Wrapper.toString(info);
            String module = info.sku;
            Log.d(TAG, "--getUHFDeviceModel(),module:=" + module);
            return module;
        } else {
            Log.d(TAG, "---getUHFDeviceModel, failed cause by module disconnected.");
            return null;
        }

    }

    /**
     * Dispatches on paramKey. When not connected, for an unknown key, or when a branch does not
     * return (device error, disabled feature, parameter name that does not match), sDefValue is
     * returned. Most branches answer from the cached beans, so the values are those last fetched
     * or last sent.
     */
    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, paramName, sDefValue));
        if (isConnectedAndReady && mApisModule != null) {

            // The RSSI key needs the matching parameter name as well; the frequency key below does
            // not check paramName. Both read the additional-data config again on every call and
            // answer "1" or "0" only when the read returns 0.
            if ("INV_FIELD_RSSI".equals(paramKey) && "PARAM_INV_FIELD_RSSI".equals(paramName)) {
                if (mTagAdditionalDataT == null) {
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                }
                int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + mTagAdditionalDataT.enRssi);
                if (rCode == 0) {
                    if (mTagAdditionalDataT.enRssi)
                        return "1";
                    else
                        return "0";
                }
            } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
                if (mTagAdditionalDataT == null)
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();

                int rCode = mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + mTagAdditionalDataT.enAntfreq);
                if (rCode == 0) {
                    if (mTagAdditionalDataT.enAntfreq)
                        return "1";
                    else
                        return "0";
                }
            } else if ("IS_PLAID_MODE".equals(paramKey)) {
                // Reads the RF_ANTPOWER JSON through a recursive call and looks only at its first
                // antenna. Both powers must be above 33 for "true". For example, readPower 34 with
                // writePower 30 gives "false".
                String value = getParam("RF_ANTPOWER", "", "");
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject obj = jsonArray.optJSONObject(0);
                int antid = obj.optInt("antid");
                short readPower = (short) obj.optInt("readPower");
                short writePower = (short) obj.optInt("writePower");
                if (readPower > 33 && writePower > 33) {
                    return "true";
                } else {
                    return "false";
                }
            } else if ("GET_YJY_BEAN".equals(paramKey)) {
                // paramName holds "antenna|regionId|txPower", for example "1|10|30", with each
                // value cast to a byte. The call only starts the VSWR run; results arrive later
                // through handler case 17. The reply is the mapped result state as a string. With
                // fewer than three parts, the default is returned.
                String[] split = paramName.split("\\|");
                if (split != null && split.length > 2) {
                    int antenna = Integer.parseInt(split[0]);
                    int regionId = Integer.parseInt(split[1]);
                    int txPower = Integer.parseInt(split[2]);
                    NLSwrParamT nlSwrParamT = new NLSwrParamT();
                    nlSwrParamT.antenna = (byte) antenna;
                    nlSwrParamT.regionId = (byte) regionId;
                    nlSwrParamT.txPower = (byte) txPower;
                    Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                    int i = mApisModule.nlUFCVswr(nlSwrParamT);
                    return "" + Mapper.ResultCode.map(i);
                }
            } else if ("RF_MAXPOWER".equals(paramKey)) {
                // Fixed values, not read from the device.
                int[] rfPower = {3300, 3300};
                String result = UHFConstants.converToString(rfPower);
                if (result != null) {
                    return result;
                }
            } else if (("ANTS".equals(paramKey) && "PARAM_MAX_ANTS_COUNT".equals(paramName))
                    || "READER_AVAILABLE_ANTPORTS".equals(paramKey)
                    || "READER_CONN_ANTS".equals(paramKey)) {
                // The antenna power bean is fetched once if not cached. validAnts is then
                // overwritten with 4 in the cache itself, so this always answers "4" and later
                // RF_ANTPOWER output also lists 4 antennas.
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                mNlUrmAntsParamT.validAnts = 4;                                 // fixed 4 ants
                return String.valueOf(mNlUrmAntsParamT.validAnts);

            } else if (paramKey.equals("RF_ANTPOWER")) {
                String ret = null;
                if (mNlUrmAntsParamT == null) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                JSONArray result = new JSONArray();
                JSONObject obj = null;
                try {
                    byte validAnts = mNlUrmAntsParamT.validAnts;
                    Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + validAnts);
                    // A validAnts of 0 is treated as 4, so four antenna entries are always
                    // produced in that case.
                    if (validAnts == 0) validAnts = 4;
                    for (int i = 0; i < validAnts; i++) {

                        NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = mNlUrmAntsParamT.antsCfg[i];
                        obj = new JSONObject();
                        // Each entry has antid, readPower (inventory power), writePower
                        // (tag-operation power) and enable. This is the same array format setParam
                        // RF_ANTPOWER parses.
                        obj.put("antid", (short) nlUrmAntCfgT.antNo);
                        obj.put("readPower", nlUrmAntCfgT.txPowerInv);
                        obj.put("writePower", nlUrmAntCfgT.txPowerTag);
                        obj.put("enable", nlUrmAntCfgT.enable);
                        Log.d(TAG, "--getParam,ant power enable:=" + nlUrmAntCfgT.enable);
                        result.put(obj);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
                }
                ret = result.toString();
                Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + ret);
                return ret;
            } else if (paramKey.equals("POTL_GEN2_SESSION")) {
                byte value = 0;
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                value = mTagProtoT.session;
                Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + value);
                return value + "";
            } else if (paramKey.equals("POTL_GEN2_Q")) {
                byte value = 0;
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // Answers "-1" when the module is not in fixed-Q mode; setParam POTL_GEN2_Q uses
                // -1 to select that mode.
                if (mTagProtoT.fixedQMode) {
                    value = mTagProtoT.initialQ;
                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + value);
                    return value + "";
                } else {
                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=-1");
                    return "-1";
                }
            } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                short rfMode = 0;
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                rfMode = mTagProtoT.rfMode;

                Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + rfMode);

                // The module's rfMode is converted with Mapper.Mode.yJy2It, the inverse direction
                // of the it2Yjy conversion setParam uses.
                return Mapper.Mode.yJy2It(rfMode) + "";
            } else if (paramKey.equals("POTL_GEN2_TARGET")) {
                String target = 0 + "";
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                byte startTarget = mTagProtoT.startTarget;
                // Maps the module's pair to one number: single target with start 0 or 1 gives 0 or
                // 1, and dual target with start 0 or 1 gives 2 or 3. Any other startTarget gives
                // "0".
                if (mTagProtoT.dualTarget) {
                    if (startTarget == 0) target = 2 + "";
                    else if (startTarget == 1) target = 3 + "";
                } else {
                    if (startTarget == 0) target = 0 + "";
                    else if (startTarget == 1) target = 1 + "";
                }
                Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + target);
                return target;
            } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
                if (mFreqsT == null) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                int[] rawFreqs = mFreqsT.freqs;
                // Only the first cntFreqs entries of the module's array are reported.
                int[] tmpFreqs = new int[mFreqsT.cntFreqs];
                System.arraycopy(rawFreqs, 0, tmpFreqs, 0, mFreqsT.cntFreqs);
                String value = UHFConstants.converToString(tmpFreqs);
                Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + value);
                return value;
            } else if (paramKey.equals("FREQUENCY_REGION")) {
                byte regionId = 0;
                if (mFreqsT == null) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                regionId = mFreqsT.regionId;
                // The module region id is converted back with Mapper.Region.mapInvert, the reverse
                // of the map call in setParam FREQUENCY_REGION.
                String value = Mapper.Region.mapInvert(regionId) + "";
                Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + value);
                return value;
            } else if ("COMMON_CMD".equals(paramKey)) {
                int maxSzie = 1024;
                byte[] tmp = new byte[maxSzie];
                // Sends paramName in upper case as a query, with a 1024-byte reply buffer and 1000
                // passed as the last argument.
                mApisModule.nlUFCCommonQA(paramName.toUpperCase(), tmp, 1000);
                // Only the bytes before the first zero byte are decoded.
                int len = 0;
                while (len < tmp.length && tmp[len] != 0) len++;
                // Decoded with the platform default charset. For example, bytes 'O','K',0 give
                // "OK"; with no zero byte, all 1024 bytes are decoded.
                String ret = new String(tmp, 0, len);
                Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + ret);
                return ret;
            } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
                // Stops inventory and then still returns sDefValue. The start and baud-switch keys
                // next to it do nothing and also return sDefValue.
                stopTagInventory();
            } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
            } else if ("MODULE_INFO".equals(paramKey)) {
                // Filled through the reflective lookup of an NLApisModule Get method taking
                // NLUrmFactoryInfoT. The answer has one CRLF-terminated line each for SKU, MID,
                // Date, SN, manufactory and FWV.
                NLUrmFactoryInfoT nlUrmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());
                String sku = "\r\nSKU:" + nlUrmFactoryInfoT.sku + "\r\n";
                String mid = sku + "MID:" + nlUrmFactoryInfoT.mid + "\r\n";
                String date = mid + "Date:" + nlUrmFactoryInfoT.date + "\r\n";
                String sn = date + "SN:" + nlUrmFactoryInfoT.sn + "\r\n";
                String manufacturer = sn + "manufactory:" + nlUrmFactoryInfoT.name + "\r\n";
                // The firmware version comes from whichever NLApisModule Get method takes a single
                // StringBuffer, found the same reflective way.
                manufacturer = manufacturer + "FWV:" + getBeanValueFromDevice(new StringBuffer()).toString() + "\r\n";
                return manufacturer;
            } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                if (mReadExtT == null) {
                    mReadExtT = new NLUfcExtReadT();
                    mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                }
                // Answers only while additional read is enabled; otherwise sDefValue is returned.
                if (mReadExtT.enable) {
                    byte bank = mReadExtT.memoryBank;
                    // The module stores words while the JSON uses bytes. For example, wordCount 4
                    // gives bytecnt 8. The bank is the module's value as stored, and accesspwd is
                    // always empty.
                    int bytecnt = mReadExtT.wordCount * 2;
                    int stAddr = mReadExtT.wordPointer;
                    try {

                        JSONObject obj = new JSONObject();

                        obj.put("bank", bank);
                        obj.put("bytecnt", bytecnt);
                        obj.put("startaddr", stAddr);
                        obj.put("accesspwd", "");
                        String ret = obj.toString();
                        Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + ret);
                        return ret;
                    } catch (Exception e) {
                        Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                    }

                }
            } else if ("TAG_FILTER".equals(paramKey)) {
                if (mFilterT == null) {
                    mFilterT = new NLUfcFilterT();
                    mApisModule.nlUFCGetUfcFilter(mFilterT);
                }
                // Answers only while the module-side filter is enabled.
                if (mFilterT.enable) {
                    byte memoryBank = mFilterT.memoryBank;
                    byte subLen = mFilterT.lenBits;
                    // Only lenBits / 8 whole bytes of the filter data are shown. For example,
                    // lenBits 32 gives 4 bytes, or 8 hex digits.
                    String data = NLApisModule.bytesToHexStr(mFilterT.data, 0, mFilterT.lenBits / 8);
                    int startAddr = mFilterT.addrBits;
                    int isInvert = mFilterT.bInverse ? 1 : 0;
                    try {

                        JSONObject obj = new JSONObject();

                        // bank is the module's memoryBank, which setParam stored after
                        // Mapper.BankFilter, not the value the caller passed.
                        obj.put("bank", memoryBank);
                        obj.put("fdata", data);
                        obj.put("flen", subLen);
                        obj.put("startaddr", startAddr);
                        obj.put("isInvert", isInvert);
                        String ret = obj.toString();
                        Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + ret);
                        return ret;
                    } catch (Exception e) {
                    }

                }
            } else if ("SINGLE_TAG_ANT".equals(paramKey)) {
                if ("PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                    return String.valueOf(mSingleTagAntId);
                }
            } else if ("GIPO".equals(paramKey)) {
                if ("PARAM_GIPO_LIST".equals(paramName)) {
                    // GPIO state is read fresh on every call, not from the cache. On success the
                    // cache is replaced, so a later GIPO set starts from these levels. When the
                    // read fails, sDefValue is returned.
                    NLUrmExtGpioConfigT gpioConfigT = new NLUrmExtGpioConfigT();
                    int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                    String ret = sDefValue;
                    if (rCode == 0) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("GPIO_0", gpioConfigT.gpoLvl[0]);
                            obj.put("GPIO_1", gpioConfigT.gpoLvl[1]);
                            obj.put("GPIO_2", gpioConfigT.gpoLvl[2]);
                            obj.put("GPIO_3", gpioConfigT.gpoLvl[3]);
                            obj.put("GPI_0", gpioConfigT.gpiLvl[0]);
                            obj.put("GPI_1", gpioConfigT.gpiLvl[1]);
                            obj.put("GPI_2", gpioConfigT.gpiLvl[2]);
                            obj.put("GPI_3", gpioConfigT.gpiLvl[3]);
                            ret = obj.toString();
                            mNLUrmExtGpioConfigT = gpioConfigT;
                        } catch (Exception e) {
                            Log.w(TAG, "--getParam, GPIO fail", e);
                        }
                    }
                    Log.w(TAG, String.format("--getParam, GPIO, rCode:=[%d], value:= %s", rCode, ret));
                    return ret;
                }
            }
        } else {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
        }
        return sDefValue;
    }

    /**
     * Mirrors getParam's keys. Each device-backed branch updates the cached bean, sends it, and on
     * failure replaces the cache with a fresh read. Unknown keys, parse failures and unmatched
     * parameter names end in IO_ERR, while a missing connection gives UNKNOWN_READER_TYPE.
     */
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        if (isConnectedAndReady && mApisModule != null) {
            if (paramKey.equals("TAG_FILTER")) {
                if (mFilterT == null)
                    mFilterT = new NLUfcFilterT();
                // A clear, or a null value, disables both filter copies. The module-side one is
                // then sent, but the other fields of both copies keep their old values.
                if ("PARAM_CLEAR".equals(paramName) || sValue == null) {
                    mTagFilterEnable = false;
                    mTagFilterDetails.enableFilter = false;
                    mFilterT.enable = false;
                    UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                    if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                        mFilterT = new NLUfcFilterT();
                        mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    return resultRet;
                } else {
                    try {
                        JSONObject obj = new JSONObject(sValue);
                        // Required fields are read first, so a missing one changes neither copy.
                        obj.getInt("bank");
                        obj.getInt("startaddr");
                        obj.getString("fdata");
                        // isInvert is required but is applied only to the module-side filter;
                        // mTagFilterDetails has no inverse setting here.
                        boolean invert = ((byte) obj.getInt("isInvert")) != 0;
                        mTagFilterEnable = true;
                        mTagFilterDetails.enableFilter = true;
                        mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(obj.getInt("bank"));
                        mTagFilterDetails.addrBits = (byte) obj.getInt("startaddr");
                        // Without flen, the bit length is four per hex digit. For example, "E200"
                        // gives 16 bits. The result is cast to a byte, so lengths above 127 wrap.
                        int len = obj.optInt("flen", -1);
                        if (len != -1) {
                            mTagFilterDetails.lenBits = (byte) len;
                        } else {
                            mTagFilterDetails.lenBits = (byte) (obj.getString("fdata").length() * 4);
                        }
                        mTagFilterDetails.data = (NLApisModule.hexStrToBytes(obj.getString("fdata")));
                        // The same filter is kept in two places: mTagFilterDetails limits
                        // single-tag operations locally, and mFilterT is sent to the module.
                        mFilterT.enable = true;
                        mFilterT.memoryBank = (byte) Mapper.BankFilter.map(obj.getInt("bank"));
                        mFilterT.addrBits = (byte) obj.getInt("startaddr");
                        if (len != -1) {
                            mFilterT.lenBits = (byte) len;
                        } else {
                            mFilterT.lenBits = (byte) (obj.getString("fdata").length() * 4);
                        }
                        mFilterT.data = (NLApisModule.hexStrToBytes(obj.getString("fdata")));
                        mFilterT.bInverse = invert;

                        UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcFilter(mFilterT));
                        // On failure only mFilterT is re-read; mTagFilterDetails keeps the new
                        // filter.
                        if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                            mFilterT = new NLUfcFilterT();
                            mApisModule.nlUFCGetUfcFilter(mFilterT);
                        }
                        Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" + sValue + ",er:=" + resultRet.name());
                        return resultRet;
                    } catch (Exception e) {
                        Log.d(TAG, "--setParam, set filter datas failed.", e);
                    }

                }


            } else if (paramKey.equals("RF_ANTPOWER")) {
                try {
                    JSONArray array = new JSONArray(sValue);
                    int antCount = array.length();
                    if (mNlUrmAntsParamT == null) {
                        mNlUrmAntsParamT = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                    }

                    // validAnts is always sent as 4, whatever the array length.
                    mNlUrmAntsParamT.validAnts = 4;
                    JSONObject obj = null;
                    // Entries are written in array order into antsCfg[i], so position i in the
                    // JSON selects the slot, not antid.
                    for (int i = 0; i < antCount; i++) {
                        obj = array.getJSONObject(i);
                        int antNum = obj.optInt("antid");
                        int readPower = obj.optInt("readPower");
                        int writePower = obj.optInt("writePower");
                        boolean enable = obj.optBoolean("enable");
                        // values given in hundredths are scaled down
                        if (readPower >= 100)
                            readPower = readPower / 100;
                        if (writePower >= 100)
                            writePower = writePower / 100;

                        // An antid of 0 or missing takes the entry's 1-based position, and ids
                        // above 4 are clamped to 4. For example, entry 0 with no antid becomes
                        // antenna 1.
                        if (antNum == 0)
                            antNum = i + 1;
                        if (antNum > 4)
                            antNum = 4;

                        mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antNum;
                        mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPower;
                        mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePower;
                        mNlUrmAntsParamT.antsCfg[i].enable = enable;
                    }

                    UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT));
                    if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                        NLUrmAntsParamT nlUrmAntsParamT = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(nlUrmAntsParamT);
                        mNlUrmAntsParamT = nlUrmAntsParamT;
                    }
                    Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" + sValue + ",er:=" + resultRet.name());
                    return resultRet;
                } catch (JSONException e) {
                    // Malformed JSON is rethrown as an unchecked exception rather than returned as
                    // an error state.
                    throw new RuntimeException(e);
                }
            } else if (paramKey.equals("POTL_GEN2_SESSION")) {
                // Only the first comma-separated integer is used. For example, both "1" and "1,2"
                // set session 1. A value that yields no integers falls through to IO_ERR.
                int[] p = UHFConstants.convertToIntArray(sValue, ",");
                if (p != null && p.length > 0) {
                    byte value = (byte) p[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    mTagProtoT.session = value;
                    UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" + sValue + ",er:=" + resultRet.name());
                    return resultRet;
                }


            } else if (paramKey.equals("POTL_GEN2_Q")) {
                int[] p = UHFConstants.convertToIntArray(sValue, ",");
                if (p != null && p.length > 0) {
                    int value = p[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // -1 switches to dynamic Q and leaves initialQ as it was. Any other value
                    // fixes Q at that value, cast to a byte.
                    if (value == -1) {
                        mTagProtoT.fixedQMode = false;
                        UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                        if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                            mTagProtoT = new NLUrmProtoT();
                            mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                        }
                        Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + resultRet.name());
                        return resultRet;
                    } else {
                        mTagProtoT.initialQ = (byte) value;
                        mTagProtoT.fixedQMode = true;
                        UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                        if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                            mTagProtoT = new NLUrmProtoT();
                            mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                        }

                        Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" + sValue + ",er:=" + resultRet.name());
                        return resultRet;
                    }
                } else {
                    return UHFReader.READER_STATE.IO_ERR;
                }


            } else if ("INV_FIELD_RSSI".equals(paramKey)) {
                // The value must parse as an integer, or NumberFormatException propagates. Only 1
                // enables the RSSI field; any other number disables it.
                int iValue = Integer.parseInt(sValue);

                if (mTagAdditionalDataT == null) {
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                    mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                }
                mTagAdditionalDataT.enRssi = iValue == 1;
                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
                if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                    mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                }
                Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;

            }else if ("INV_FIELD_FREQUENCE".equals(paramKey)){
                // Same rules as the RSSI key above, applied to the antenna/frequency field flag.
                int iValue = Integer.parseInt(sValue);
                if(mTagAdditionalDataT ==null){
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                    mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                }
                mTagAdditionalDataT.enAntfreq = iValue == 1;
                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(mTagAdditionalDataT));
                if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                    mTagAdditionalDataT = new NLUrmTagAddtionalDataT();
                    mApisModule.nlUFCGetTagAdditionCfg(mTagAdditionalDataT);
                }
                Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;
            } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                int[] p = UHFConstants.convertToIntArray(sValue, ",");
                if (p != null && p.length > 0) {
                    int value = p[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // The library encoding value is converted to the module's rfMode with
                    // Mapper.Mode.it2Yjy.
                    mTagProtoT.rfMode = (short) Mapper.Mode.it2Yjy(value);
                    UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" + sValue + ",er:=" + resultRet.name());
                    return resultRet;
                }


            } else if (paramKey.equals("POTL_GEN2_TARGET")) {
                int[] p = UHFConstants.convertToIntArray(sValue, ",");
                if (p != null && p.length > 0) {
                    int value = p[0];
                    if (mTagProtoT == null) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    // The inverse of the getParam mapping: 0 and 1 select a single target, and 2
                    // and 3 select dual target starting at 0 or 1. Any other value returns IO_ERR
                    // without a device call.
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
                        UHFReader.READER_STATE resultRet = UHFReader.READER_STATE.IO_ERR;
                        Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + resultRet.name());
                        return resultRet;
                    }
                    UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                    if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                        mTagProtoT = new NLUrmProtoT();
                        mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" + sValue + ",er:=" + resultRet.name());
                    return resultRet;
                }
            } else if (paramKey.equals("INV_POLICY")) {

                // Only non-empty digit strings are accepted, so "-1" or " 1" return CMD_FAILED_ERR
                // before setInvMode runs.
                if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue))
                    return UHFReader.READER_STATE.CMD_FAILED_ERR;
                int prop = Integer.parseInt(sValue);
                UHFReader.READER_STATE resultRet = setInvMode(prop);
                Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;
            } else if (paramKey.equals("FREQUENCY_REGION")) {
                int channel = Integer.parseInt(sValue);
                // The library region number is mapped to a module region id. getFreqs then picks
                // that region's default hop table, and both are sent together, so setting a region
                // also replaces any custom hop table.
                channel = Mapper.Region.map(channel);

                mCurrRegion = (byte) channel;
                int[] freqs = getFreqs(channel);
                if (mFreqsT == null) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                mFreqsT.regionId = mCurrRegion;
                mFreqsT.cntFreqs = (byte) freqs.length;
                mFreqsT.freqs = freqs;
                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
                if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;
            } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                // Replaces the hop table and keeps the current regionId. The list length is stored
                // as a byte count.
                int[] freqs = UHFConstants.convertToIntArray(sValue, ",");
                if (mFreqsT == null) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                mFreqsT.cntFreqs = (byte) freqs.length;
                mFreqsT.freqs = freqs;
                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(mFreqsT));
                if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                    mFreqsT = new NLUrmFreqsT();
                    mApisModule.nlUFCGetFreqList(mFreqsT);
                }
                Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;
            } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
                if (mReadExtT == null)
                    mReadExtT = new NLUfcExtReadT();
                // A null value, or PARAM_CLEAR with "1", disables additional read while the other
                // fields keep their old values.
                if (sValue == null || (paramName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                    mReadExtT.enable = false;
                } else {
                    try {
                        JSONObject obj = new JSONObject(sValue);
                        int bank = obj.optInt("bank");
                        int startaddr = obj.optInt("startaddr");
                        int bytecnt = obj.optInt("bytecnt");
                        String accessPwd = obj.optString("accesspwd");
                        byte[] password = null;
                        if (!TextUtils.isEmpty(accessPwd)) {
                            password = NLApisModule.hexStrToBytes(accessPwd);
                        }
                        mReadExtT.enable = true;
                        // bytecnt is halved to words, so an odd count rounds down. For example, 7
                        // gives 3 words. The bank is stored unmapped, and an empty accesspwd keeps
                        // the previous password.
                        mReadExtT.wordCount = (byte) (bytecnt / 2);
                        mReadExtT.memoryBank = (byte) bank;
                        mReadExtT.wordPointer = startaddr;
                        if (password != null)
                            mReadExtT.accessPwd = password;
                    } catch (Exception e) {
                        // After a parse error nothing is sent.
                        Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                        return UHFReader.READER_STATE.IO_ERR;
                    }
                }

                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT));
                if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                    mReadExtT = new NLUfcExtReadT();
                    mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                }
                Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;
            } else if (paramKey.equals("INV_CLEAR_CACHE")) {
                // Acknowledged without any device call; the next branch, URM_ProtocolCfg_Gen2,
                // does nothing and falls through to IO_ERR.
                return UHFReader.READER_STATE.OK_ERR;
            } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            } else if (paramKey.equals("FAST_ID")) {
                if (mTagProtoT == null) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }
                // Only "1" enables fast ID; any other value, including null, disables it.
                mTagProtoT.fastIdEnable = "1".equals(sValue);
                UHFReader.READER_STATE resultRet = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(mTagProtoT));
                if (resultRet != UHFReader.READER_STATE.OK_ERR) {
                    mTagProtoT = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(mTagProtoT);
                }

                Log.d(TAG, "--setParam, set FAST_ID, sValue:=" + sValue + ",er:=" + resultRet.name());
                return resultRet;
            } else if ("SINGLE_TAG_ANT".equals(paramKey)) {
                if ("PARAM_SINGLE_TAG_ANT_ID".equals(paramName)) {
                    // Only the stored antenna number changes, and no device call is made. A
                    // non-digit value falls through to IO_ERR.
                    if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)) {
                        mSingleTagAntId = Integer.parseInt(sValue);
                        return UHFReader.READER_STATE.OK_ERR;
                    }
                }
            } else if (paramKey.equals("GIPO")) {
                if (paramName.equals("PARAM_GIPO_LIST")) {
                    Log.d(TAG, "--setParam, set GPIO, sValue:= " + sValue);
                    try {
                        JSONObject obj = new JSONObject(sValue);
                        // -1 (also the value for an absent key) leaves that output untouched. Any
                        // value at or below 0 sets it low, and anything above 0 sets it high. For
                        // example, {"GPIO_2":5} sets output 2 high.
                        int gpo0 = obj.optInt("GPIO_0", -1);
                        int gpo1 = obj.optInt("GPIO_1", -1);
                        int gpo2 = obj.optInt("GPIO_2", -1);
                        int gpo3 = obj.optInt("GPIO_3", -1);
                        // Starts from the cached GPIO config (from connect or the last GIPO get or
                        // set), so outputs not given keep their cached levels. Only without a
                        // cache is the state read from the module.
                        NLUrmExtGpioConfigT gpioConfigT = mNLUrmExtGpioConfigT;
                        if (gpioConfigT == null) {
                            gpioConfigT = new NLUrmExtGpioConfigT();
                            int rCode = mApisModule.nlUFCGetGpioState(gpioConfigT);
                            if (rCode != 0)
                                return UHFReader.READER_STATE.IO_ERR;
                        }
                        if (gpo0 != -1) gpioConfigT.gpoLvl[0] = gpo0 <= 0 ? (byte) 0 : 1;
                        if (gpo1 != -1) gpioConfigT.gpoLvl[1] = gpo1 <= 0 ? (byte) 0 : 1;
                        if (gpo2 != -1) gpioConfigT.gpoLvl[2] = gpo2 <= 0 ? (byte) 0 : 1;
                        if (gpo3 != -1) gpioConfigT.gpoLvl[3] = gpo3 <= 0 ? (byte) 0 : 1;
                        Log.d(TAG, "gpioConfigT.gpoLvl[]:=" + Arrays.toString(gpioConfigT.gpoLvl) + ",  gpioConfigT.gpiLvl[]:=" + Arrays.toString(gpioConfigT.gpiLvl));

                        int rCode = mApisModule.nlUFCSetGpioState(gpioConfigT);
                        // The cache keeps the levels only when the module accepts them; otherwise
                        // it is dropped and read again on the next set.
                        mNLUrmExtGpioConfigT = rCode == 0 ? gpioConfigT : null;
                        Log.d(TAG, "--setParam, set GPIO complete rCode:= " + rCode);
                        return Mapper.ResultCode.map(rCode);
                    } catch (Exception e){
                        Log.w(TAG, "--setParam, set GIPO fail.", e);
                    }
                }
            }else if (paramKey.equals("CARRIER_WAVE")){
                if("PARAM_DO_CARRIER_WAVE_REMAIN".equals(paramName)){
                    boolean enable = "1".equals(sValue);
                    // Only "1" turns carrier-wave-remain on; any other value turns it off.
                    int rCode=mApisModule.nlUFCSetCarrayWaveRemainOn(enable);
                    UHFReader.READER_STATE er= Mapper.ResultCode.map(rCode);
                    Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]",rCode,er.name()));
                    return er;
                }
            }

        } else {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        // Reached by unknown keys, empty branches, unmatched parameter names and parse failures
        // that were only logged.
        return UHFReader.READER_STATE.IO_ERR;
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
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {

    }


    /**
     * Disconnects, clears the stored settings, and reconnects to the same path when the adapter
     * was connected. The reconnect's connect runs effectParams again. Any exception, including an
     * interrupted sleep, gives false.
     */
    @Override
    public boolean restoreDefaultSettings() {

        boolean resultRet = false;
        try {
            // isConnected is asked before anything changes, because disconnect resets the state it
            // depends on.
            boolean wasConnected = isConnected();
            // Captured before disconnect nulls mDevPath, so the reconnect can use it.
            String devpath = mDevPath;
            UHFReader.READER_STATE state = UHFReader.READER_STATE.OK_ERR;
            if (isConnected()) {
                state = disconnect();
            }

            if (state == UHFReader.READER_STATE.OK_ERR) {
                boolean delete = mSettingsService.clearSavedUHFSettings();
                // The reconnect happens only if the module was connected and the settings were
                // cleared. If clearing fails, the result is CMD_FAILED_ERR and the method returns
                // false.
                if (delete && wasConnected) {
                    // Waits 500 ms between the cleared settings and the reconnect.
                    Thread.sleep(500);
                    state = connect(devpath);
                    Log.d(TAG, "Reconnect on restore default, state: " + state.name());
                } else if (!delete) {
                    state = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }

            Log.d(TAG, "Reset default settings complete, state: " + state.name());
            resultRet = state == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
        return resultRet;
    }

    /**
     * Wraps one field/value pair in a map for modifySpecifiedFields.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K newValue, T subject) {
        HashMap<String, K> hashMap = new HashMap<>();
        hashMap.put(fieldName, newValue);
        return modifySpecifiedFields(hashMap, subject);
    }

    /**
     * Fills a bean from the device, then overwrites the named public fields by reflection and
     * returns the bean. Nothing is written back to the module. An unknown field name or an access
     * error returns null, while a value of the wrong type throws.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> fields, T subject) {
        try {
            Object temp = getBeanValueFromDevice(subject);
            for (String fieldName : fields.keySet()) {
                Field field = temp.getClass().getField(fieldName);
                field.setAccessible(true);
                Vs newValue = fields.get(fieldName);
                field.set(temp, newValue);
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
     * Fills the bean from the device and returns one public field, cast to the caller's type.
     * Array values are logged item by item through Wrapper. Reflection errors give null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K subject, String fieldName) {
        try {
            subject = getBeanValueFromDevice(subject);
            Field field = subject.getClass().getField(fieldName);
            field.setAccessible(true);
            Object value = field.get(subject);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(value) ? Wrapper.arrayItem2String(value) : value));
            return (T) value;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fills the given bean by calling the NLApisModule "Get" method that takes its type;
     * the found method is cached by the bean's simple class name.
     */
    private <T> T getBeanValueFromDevice(T dependency) {

        // A method already found for this bean class is reused without another scan.
        if (isInCache(dependency.getClass().getSimpleName())) {
            return invokeFromCached(dependency);
        }
        Method[] declaredMethods = NLApisModule.class.getDeclaredMethods();
        for (Method m : declaredMethods) {
            // A match is a method whose name contains "Get", that takes exactly one parameter, and
            // whose parameter type has the bean's simple name. The first match in
            // getDeclaredMethods order, which Java does not define, wins.
            if (m.getName().contains("Get") && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].getSimpleName().equals(dependency.getClass().getSimpleName())) {
                try {
                    // The method is cached before it is invoked, so it stays cached even if the
                    // call throws.
                    mBeanMethodMap.put(dependency.getClass().getSimpleName(), m);
                    m.invoke(mApisModule, dependency);
                    break;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Without a match the bean is returned unfilled and nothing is cached, so the next call
        // scans again.
        return dependency;
    }

    private static boolean isInCache(String dependencyName) {
        return mBeanMethodMap.keySet().contains(dependencyName);
    }

    /**
     * Invokes the cached Get method on the current module. Invocation failures come back wrapped
     * in RuntimeException, and the method's own return value is ignored.
     */
    private <T> T invokeFromCached(T dependency) {
        Method targetMethod = mBeanMethodMap.get(dependency.getClass().getSimpleName());
        try {
            targetMethod.invoke(mApisModule, dependency);
            return dependency;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the default hop table for a module region id. 10, 7, -1 and 25 select the CHINA,
     * ETSI_LOWER, ALL and JP tables, and any other id gets the FCC table.
     */
    private int[] getFreqs(int currRegion) {
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        if (currRegion == 10)
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        if (currRegion == 7) freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;

        if(currRegion==-1) freqs=NLArgUrmDefines.DEF_FREQS_ALL;
        if (currRegion == 25) freqs = NLArgUrmDefines.DEF_FREQS_JP;
        return freqs;
    }


    static {
        // Runs once at class load, before any instance exists, so looper is set by the time
        // mUIHandler is constructed. All instances share this single thread.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }
    /**
     * Declared after the static block but without an initializer, so the looper assigned there is
     * not reset.
     */
    private static Looper looper;

}
