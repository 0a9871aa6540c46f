/*
 * Drives a UHF RFID module attached over a serial UART through NLApisModule and adapts it to the
 * UHFSerialBaseAdapter contract. connect checks the module id, opens the port and applies saved
 * settings. Single-tag read, write, lock and kill calls each build an argument struct around one
 * shared filter struct and the currently selected antenna. Asynchronous module events reach a
 * Handler on a static background thread, which forwards tags and VSWR readings through the
 * ResultSender. getParam and setParam turn string keys into module calls and keep lazily fetched
 * copies of module configuration structs, which disconnect discards. A reflective helper fills any
 * struct by finding an NLApisModule "Get" method that takes it, caching the Method by simple class
 * name.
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.elmeno.uhf.lib.UHFReader.READER_STATE.CMD_FAILED_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.IO_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.OK_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.UNKNOWN_READER_TYPE;

/**
 * Most state is per instance, but the reflective method cache, the latch and the looper are static
 * and shared by every adapter instance in the process.
 */
public class NlUrf100_SerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = NlUrf100_SerialAdapter.class.getSimpleName();

    /**
     * Keyed by the simple class name of a struct, holding the NLApisModule method that fills it.
     * getBeanValueFromDevice fills it and disconnect clears it for every instance at once.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap<>();
    /**
     * The handler counts this down once for each connection-state report whose type byte is 0x65.
     * Starting at 8, it reaches zero only after eight such reports, counted across all instances
     * because the field is static.
     */
    protected static CountDownLatch latch = new CountDownLatch(8);
    static HandlerThread handlerThread = null;
    private static Looper looper = null;

    static  {
        // One background thread is started when the class loads. Its looper backs every instance's
        // mUIHandler, so module events are handled off the caller's thread, one at a time and in
        // arrival order.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    /**
     * connect gives this handler to NLApisModule. Each message carries an int "event" and a byte
     * array "Msg" in its Bundle, and the branches below choose what to do by the event code.
     */
    protected Handler mUIHandler = new Handler(looper){
        @Override
        public void handleMessage(Message msg) {
            // Messages with what == 100 are dropped before their Bundle is read, so they never
            // reach the event branches.
            if (msg.what == 100){
                return;
            }
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int event = data.getInt("event");
            byte[] msgdata = data.getByteArray("Msg");


            // For event 12 the payload is parsed as a single NLInvTagT and sent as a one-element
            // TagInfo array. The return skips the VSWR and connection-state branches below.
            if (event == 12) {
                NLInvTagT invTagT = NLInvTagT.parser(msgdata);
                TagInfo tagInfo = Mapper.TagInfos.map(invTagT);
                TagInfo[] taginfos = new TagInfo[1];
                taginfos[0] = tagInfo;
                mResultSender.sendResult( taginfos,null);
                return;
            }
            // For event 17 a zero frequency marks the end of the sweep: SwrInfo is flagged
            // finished and its data is left unset. Otherwise frequency and SWR are formatted with
            // two decimals, for example 915250 and 1.234 give "SWR: 915250 1.23".
            if (event == 17) {
                NLVswrResultT nlVswrResultT = NLVswrResultT.parser(msgdata);
                SwrInfo swrInfo = new SwrInfo();
                if (nlVswrResultT.frequencyKhz == 0) {
                    swrInfo.setFinish(true);
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    swrInfo.setData("SWR: " + nlVswrResultT.frequencyKhz + " " + df.format(nlVswrResultT.swr));
                }
                Log.d(TAG, "handleMessage: " + swrInfo.getData());
                // Runs for the finish marker as well as for each reading, so listeners see the end
                // of the sweep through the same broadcast.
                mResultSender.sendResultByBroadcast(swrInfo.getData());
            } else if (event == 30) {
                // connection state report
                byte type = msgdata[0];
                Log.d(TAG, "handleMessage ble state : " + type);
                // Only type 0x65 sets the ready flag. Other types are logged and ignored, so this
                // handler never clears isConnectedAndReady.
                if(0x65 == type){
                    isConnectedAndReady = true;
                    latch.countDown();
                }
            }

        }
    };

    protected Context mCtx;
    protected UHFSettingService mSettingsService;

    /**
     * This constructor leaves mSettingsService and mResultSender unset. A caller using it must
     * assign them before connect, because connect calls effectParams and the event handler sends
     * results.
     */
    public NlUrf100_SerialAdapter() {
    }

    /**
     * isInv is cleared explicitly so a new adapter never reports an inventory in progress.
     */
    public NlUrf100_SerialAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        this.mCtx = ctx;
        this.mSettingsService = settingsService;
        this.mResultSender = resultSender;
        this.isInv = false;
    }

    /************** Start Constants and variables definitions **************/
    private String mDevPath = "";

    /**
     * Frequency list read from the module on the first FREQUENCY_HOPTABLE or FREQUENCY_REGION
     * access, then reused until disconnect nulls it.
     */
    private NLUrmFreqsT nlUrmFreqsT;
    private String mUhfDeviceModel;

    /**
     * Each of these structs stays null until the first getParam or setParam that needs it, which
     * fetches it from the module once and then reuses it without reading again. A failed set
     * re-reads it so it keeps matching the module, and disconnect nulls them all so a new
     * connection starts fresh.
     */
    private NLUfcExtReadT mReadExtT;
    private NLUfcFilterT mFilterT;
    private NLUrmAntsParamT mNlUrmAntsParamT;
    private NLUrmTagAddtionalDataT mAdditionalDataT;
    private NLUrmProtoT mProtoT;
    private boolean mTagFilterEnable = false;
    /**
     * One instance is shared by every single-tag operation: read, write, lock and kill all assign
     * this object as their limitArgs and overwrite its ant field. TAG_FILTER setParam updates it,
     * so a filter set once applies to later single-tag operations. disconnect does not reset it.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    /**
     * True only after a successful start. stopTagInventory clears it in every path.
     */
    protected boolean isInv = false;
    /**
     * Timeout in milliseconds for read and write. Lock and kill do not assign it, so they use
     * whatever value the shared filter struct already holds.
     */
    private int SINGLE_TAG_OP_TIMEOUT = 1500;
    /**
     * volatile because the handler thread writes it while caller threads read it in every guard
     * below.
     */
    protected volatile boolean isConnectedAndReady = false;
    /**
     * Antenna used by single-tag operations, 1 by default. Each ...ByAnt method overwrites it for
     * good, so later calls without an antenna reuse the last one given.
     */
    private int mSingleTagAntId =1;

    /************** End Constants and variables definitions **************/

    @Override
    public READER_STATE connect(String path) {
        // detectModuleType comes from the base class. When it fails, nothing is created or opened.
        if (!detectModuleType()) {
            return READER_STATE.UNKNOWN_READER_TYPE;
        }

        // A null or empty path is rejected before any module object is created.
        if(TextUtils.isEmpty(path)){
            return UNKNOWN_READER_TYPE;
        }

        if(TextUtils.isEmpty(path)){
            return READER_STATE.IO_ERR;
        }

        // An existing NLApisModule is reused. A new one gets mUIHandler so module events reach the
        // handler above. disconnect nulls both.
        if(null == mApisModule){
            mApisModule = new NLApisModule();
            mApisModule.mUIHandler = mUIHandler;
        }

        //read write port
        mDevPath = path;
        // Only the text before the first colon is used as the device, for example "/dev/ttyS1:x"
        // gives "/dev/ttyS1".
        String dev = mDevPath.split(":")[0];
        int moduleType = NLApisModule.nlUrmFetchUartModuleID(dev);

        Log.d(TAG, "--connect(),nlUrmFetchUartModuleID, dev:=" + dev + ", module:=" + moduleType);
        // Only module id 3 is accepted. For any other id, disconnect tears down the module object
        // created above before UNKNOWN_READER_TYPE is returned.
        if(3 != moduleType){
            disconnect();
            return UNKNOWN_READER_TYPE;
        }

        // The ready flag is set before effectParams because every getParam and setParam path
        // returns early while it is false. Without this order, settings applied during connect
        // would be rejected.
        int rCode = mApisModule.urf100OpenUart(dev);
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, "--connect(),state:=" + er.name());
        if (er == OK_ERR) {
            isConnectedAndReady = true;
            effectParams();
        }else{
            // A failed open still goes through disconnect so that cached state and the module
            // object are reset. The open's own mapped code is the one returned.
            disconnect();
        }
        return er;
    }
    protected void effectParams() {
        mSettingsService.effectParams(this);
    }
    @Override
    public READER_STATE disconnect() {

        Log.d(TAG, "--- Enter disconnect ---");

        READER_STATE er = OK_ERR;
        // Inventory is stopped first. When the adapter is not ready, this only clears isInv and
        // returns without calling the module.
        stopTagInventory();

        // With no module object, rCode stays 0 and er stays OK_ERR, so disconnecting an adapter
        // that is already disconnected reports success.
        int rCode = 0;
        if (null != mApisModule) {
            rCode = mApisModule.urf100CloseUart();
            er = Mapper.ResultCode.map(rCode);
            // The handler is detached so the closed module no longer posts events to this adapter.
            mApisModule.mUIHandler = null;
        }

        // The model and all cached configuration structs are dropped so the next connection reads
        // them from the module again.
        mUhfDeviceModel = null;

        mReadExtT = null;
        mFilterT = null;
        mNlUrmAntsParamT = null;
        mAdditionalDataT = null;
        mProtoT = null;
        nlUrmFreqsT = null;
        isConnectedAndReady = false;

        // The map is static, so this also clears the reflective method lookups of every other
        // instance.
        mBeanMethodMap.clear();
        // restoreDefaultSettings copies this path before calling disconnect, because it is nulled
        // here.
        mDevPath = null;
        mApisModule = null;

        Log.d(TAG, String.format("---Disconnect complete, er:=%s", er.name()));
        return er;
    }

    @Override
    public boolean isConnected() {
        // Uses the cached model when present. Otherwise getUHFDeviceModel asks the module, and
        // that returns null whenever the adapter is not ready, so the result is false.
        String uhfModel = mUhfDeviceModel;
        if(uhfModel == null){
            uhfModel = getUHFDeviceModel();
            mUhfDeviceModel = uhfModel;
        }
        return !TextUtils.isEmpty(uhfModel);
    }

    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        // Returns null when not ready. The module's return code is not checked: success is judged
        // only by the length of the readback.
        if (isConnectedAndReady && null != mApisModule) {
            NLUrfTagReadT readArgs = new NLUrfTagReadT();
            //Match TagFilter
            readArgs.limitArgs = mTagFilterDetails;
            // The antenna is written into the shared filter struct, so it stays set there for the
            // next operation of any kind.
            readArgs.limitArgs.ant = (byte)mSingleTagAntId;

            //ExtRead
            boolean enable = true;
            readArgs.readArgs.enable = enable;
            // A null or empty password is replaced by the default before hex decoding.
            readArgs.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            // The bank goes through Mapper.BankOperationRead. blkcnt is a word count and is cast
            // to a byte, so it must fit in one byte.
            readArgs.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
            readArgs.readArgs.wordPointer = address;
            readArgs.readArgs.wordCount = (byte) blkcnt;

            Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s,ant_id:=%d", bank, address, blkcnt, hexAccesspasswd, mSingleTagAntId));

            readArgs.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            int rCode = mApisModule.nlUFCTagOpRead(readArgs);
            // Copies exactly readbackLen bytes. For example, readbackLen 4 yields a 4-byte array,
            // and readbackLen 0 yields an empty array, which is returned as null.
            byte[] subArray = subArray(readArgs.readback,0,readArgs.readbackLen);
            Log.d(TAG,"GetTagData: "+ HexUtil.bytesToHexString(subArray));
            return subArray == null || subArray.length == 0 ? null : subArray;
        }
        Log.d(TAG, "---GetTagData, it is not connect, fail to get data.");
        return null;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant_id, int bank, int address, int blkcnt, String hexAccesspasswd) {
        // The antenna is stored before delegating, so it also applies to later calls that give no
        // antenna.
        mSingleTagAntId = ant_id;
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    /**
     * Copies the half-open range [start, end). A negative length throws
     * NegativeArraySizeException, and a range past the array's end makes System.arraycopy throw.
     */
    private byte[] subArray(byte[] array, int start, int end) {
        int length = end - start;
        byte[] subArray = new byte[length];
        System.arraycopy(array, start, subArray, 0, length);
        return subArray;
    }

    @Override
    public READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        // Unlike read and write, lock sets no timeout. It uses the maxOpTimeoutMs already present
        // in the shared filter struct.
        if (isConnectedAndReady && null != mApisModule) {
            NLUrfTagLockT tagLockT = new NLUrfTagLockT();
            //Match TagFilter
            tagLockT.limitArgs = mTagFilterDetails;
            tagLockT.limitArgs.ant = (byte)mSingleTagAntId;

            tagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            // The caller's lock object and lock type codes are converted with the Mapper it2Yjy
            // helpers before they are sent.
            tagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
            tagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
            int rCode = mApisModule.nlUFCTagOpLock(tagLockT);

            READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("LockTag: " + "lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", lockObjects, lockTypes, hexAccesspasswd, mSingleTagAntId, er.name()));
            return er;
        }
        Log.d(TAG, "---LockTag, it is not connect, fail to lock tag.");
        // When not ready this returns UNKNOWN_READER_TYPE, as the other single-tag operations do,
        // not IO_ERR.
        return UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE LockTagByAnt(int ant_id, int lockObjects, int lockTypes, String hexAccesspasswd) {
        mSingleTagAntId = ant_id;
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public READER_STATE destroyTag(String hexAccesspasswd) {
        if (isConnectedAndReady && null != mApisModule) {
            NLUrfTagKillT killT = new NLUrfTagKillT();
            //Match TagFilter
            killT.limitArgs = mTagFilterDetails;
            killT.limitArgs.ant = (byte)mSingleTagAntId;

            // Unlike the other operations, a null or empty password is not replaced by a default:
            // the string goes straight to hexStrToBytes.
            killT.killPwd = NLApisModule.hexStrToBytes(hexAccesspasswd);
            int rCode = mApisModule.nlUFCTagOpKill(killT);
            READER_STATE er = Mapper.ResultCode.map(rCode);

            Log.d(TAG, String.format("destroyTag: " + "hexAccesspasswd=%s,ant_id:=%d,er:=%s", hexAccesspasswd, mSingleTagAntId, er.name()));
            return er;
        }
        Log.d(TAG, "---destroyTag, it is not connect, fail to destroy tag.");
        return UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant_id, String hexAccesspasswd) {
        // The antenna is stored before delegating, so it also applies to later calls that give no
        // antenna.
        mSingleTagAntId = ant_id;
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public READER_STATE startTagInventory() {
        Log.d(TAG, "startTagInventory-h: ");
        if (isConnectedAndReady && null != mApisModule) {
            int rCode = 0;
            // A second start while running returns OK_ERR without calling the module, so repeated
            // starts have no effect.
            if (isInv) {
                return READER_STATE.OK_ERR;
            }
            rCode = mApisModule.nlUFCInvStart();
            // The flag is set only when the start succeeds.
            READER_STATE er = Mapper.ResultCode.map(rCode);
            this.isInv = er == OK_ERR;
            return er;
        }
        Log.d(TAG, "---startTagInventory, failed, module is not connect.");
        return UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");

        if (isConnectedAndReady && null != mApisModule) {
            int rCode = 0;
            if (mApisModule != null) {
                rCode = mApisModule.nlUFCInvStop();
            }

            //here, need force set inventory flag to false
            this.isInv = false;

            // The TagsCache singleton's timer is stopped with the inventory.
            TagsCache.getInstance(mResultSender).stopTimer();

            READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
            return er;
        }
        Log.d(TAG, "---stopTagInventory, failed, module is not connect.");
        // The flag is cleared even when the module is not ready, so isInInventory reports false
        // after a failed or closed connection.
        this.isInv = false;
        return UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        if (isConnectedAndReady && null != mApisModule) {
            NLUrfTagWriteT writeT = new NLUrfTagWriteT();
            //Match TagFilter
            writeT.limitArgs = mTagFilterDetails;
            writeT.limitArgs.ant = (byte)mSingleTagAntId;

            // The bank goes through Mapper.BankOperationWrite. The word count is data.length / 2,
            // so 6 bytes give 3 words, and with 5 bytes the last byte is not counted. data must
            // not be null.
            writeT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
            writeT.writeArgs.wordPointer = address;
            writeT.writeArgs.wordCount = (byte) (data.length / 2);
            writeT.writeArgs.data = data;
            writeT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            writeT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;
            Wrapper.toString(writeT.writeArgs);
            int rCode = mApisModule.nlUFCTagOpWrite(writeT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("writeTagData: " + "bank=%d,startAddr=%d,data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", bank, address, NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name()));
            return er;
        }
        Log.d(TAG, "---writeTagData, it is not connect, fail to write data.");
        return UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant_id, int bank, int address, byte[] data, String hexAccesspasswd) {
        // The antenna is stored before delegating, so it also applies to later calls that give no
        // antenna.
        mSingleTagAntId = ant_id;
        return writeTagData(bank, address, data, hexAccesspasswd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] data, String hexAccesspasswd) {
        if (isConnectedAndReady && null != mApisModule) {
            NLUrfTagWriteT writeT = new NLUrfTagWriteT();
            //Match TagFilter
            writeT.limitArgs = mTagFilterDetails;
            writeT.limitArgs.ant = (byte)mSingleTagAntId;

            // The target is fixed here: word pointer 2 of whatever bank Mapper.BankOperationRead
            // maps 1 to, with the word count taken from data.length / 2 as in writeTagData.
            writeT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
            writeT.writeArgs.wordPointer = 0x02;
            writeT.writeArgs.wordCount = (byte) (data.length / 2);
            writeT.writeArgs.data = data;
            // As in writeTagData, an empty password is replaced with zeros.
            writeT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd);
            writeT.limitArgs.maxOpTimeoutMs = SINGLE_TAG_OP_TIMEOUT;

            // Goes through nlUFCTagOpWriteEx with a leading byte 12 rather than nlUFCTagOpWrite.
            int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, writeT);
            READER_STATE er = Mapper.ResultCode.map(rCode);
            Log.d(TAG, String.format("writeTagEpcEx: " + "data=%s,hexAccesspasswd=%s,ant_id:=%d,er:=%s", NLApisModule.bytesToHexStr(data, 0, data.length), hexAccesspasswd, mSingleTagAntId, er.name()));
            return er;
        }
        Log.d(TAG, "---writeTagEpcEx, it is not connect, fail to write data.");
        return UNKNOWN_READER_TYPE;
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant_id, byte[] data, String hexAccesspasswd) {
        // The antenna is stored before delegating, so it also applies to later calls that give no
        // antenna.
        mSingleTagAntId = ant_id;
        return writeTagEpcEx(data, hexAccesspasswd);
    }

    @Override
    public String getUHFDeviceModel() {
        if (isConnectedAndReady && null != mApisModule) {
            // The model is read from the module at most once per connection. disconnect clears the
            // cache.
            if (null != mUhfDeviceModel) {
                return mUhfDeviceModel;
            }

            NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
            int rCode = mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
            Wrapper.toString(nlUrmFactoryInfoT);
            // The return code is not checked. The SKU field of the factory info becomes the model,
            // and an empty SKU makes isConnected return false.
            mUhfDeviceModel = nlUrmFactoryInfoT.sku;
            Log.d(TAG, "--getUHFDeviceModel(),module:=" + mUhfDeviceModel);
            return mUhfDeviceModel;
        }

        Log.d(TAG, "---getUHFDeviceModel, it is not connect, fail to get device model.");
        return null;
    }

    @Override
    public String getParam(String sParamKey, String sParamName, String sDefValue) {
        Log.d(TAG, "getParam: " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", sParamKey, sParamName, sDefValue));
        // When not ready the default value is returned at once. Inside, any key that is not
        // matched and any branch that does not return falls through to sDefValue at the end.
        if (isConnectedAndReady && null != mApisModule) {

            int rCode = 0;
            // This key needs the matching name as well. Unlike most keys, the addition config is
            // read from the module on every call, into the cached struct. A non-zero code falls
            // through to sDefValue.
            if ("INV_FIELD_RSSI".equals(sParamKey) && "PARAM_INV_FIELD_RSSI".equals(sParamName)) {
                NLUrmTagAddtionalDataT cfg;
                if (mAdditionalDataT == null) {
                    cfg = mAdditionalDataT = new NLUrmTagAddtionalDataT();
                } else {
                    cfg = mAdditionalDataT;
                }

                rCode = mApisModule.nlUFCGetTagAdditionCfg(cfg);
                Log.d(TAG, "--getParam, INV_FIELD_RSSI, rCode:=" + rCode + ", cfg.enRssi:=" + cfg.enRssi);
                if (rCode == 0) {
                    return cfg.enRssi ? "1" : "0";
                }
            }

            else if ("INV_FIELD_FREQUENCE".equals(sParamKey)) {
                NLUrmTagAddtionalDataT cfg;
                if (mAdditionalDataT == null) {
                    cfg = mAdditionalDataT = new NLUrmTagAddtionalDataT();
                } else {
                    cfg = mAdditionalDataT;
                }

                rCode = mApisModule.nlUFCGetTagAdditionCfg(cfg);
                Log.d(TAG, "--getParam, INV_FIELD_FREQUENCE, rCode:=" + rCode + ", cfg.enAntfreq:=" + cfg.enAntfreq);
                if (rCode == 0) {
                    return cfg.enAntfreq ? "1" : "0";
                }
            }

            else if ("IS_PLAID_MODE".equals(sParamKey)) {
                // Derived from the RF_ANTPOWER JSON of the first antenna: "true" only when both
                // read and write power exceed 30. For example, 33 and 33 give "true", and 30 and
                // 33 give "false".
                String sRFPower = getParam("RF_ANTPOWER", "", "");
                JSONArray json = null;
                try {
                    json = new JSONArray(sRFPower);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject first = json.optJSONObject(0);
                int antId = first.optInt("antid");
                int readPower = (short) first.optInt("readPower");
                int writePower = (short) first.optInt("writePower");
                return (readPower > 30 && writePower > 30) ? "true" : "false";
            }

            else if ("GET_YJY_BEAN".equals(sParamKey)) {
                // sParamName holds antenna|region|power, for example "1|10|30" gives antenna 1,
                // region 10, power 30. With fewer than three parts the default is returned.
                String[] values = sParamName.split("\\|");
                if(values == null || values.length <= 2){
                    return sDefValue;
                }
                int antenna = Integer.parseInt(values[0]);
                int regionId = Integer.parseInt(values[1]);
                int txPower = Integer.parseInt(values[2]);

                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte)antenna;
                swrParamT.regionId = (byte)regionId;
                swrParamT.txPower = (byte)txPower;
                Log.d(TAG, "getParam: "+String.format("antenna=%s,regionId=%s,txPower=%s",antenna,regionId,txPower));
                // Only the string form of the mapped start result is returned here. VSWR readings
                // reach this class as NLVswrResultT through the handler's event 17 branch.
                rCode = mApisModule.nlUFCVswr(swrParamT);
                return "" + Mapper.ResultCode.map(rCode);
            }

            else if ("RF_MAXPOWER".equals(sParamKey)) {
                // A fixed pair of 30 and 30 is reported; the module is not asked.
                int[] array = {30, 30};
                String maxPowers = UHFConstants.converToString(array);
                return null != maxPowers ? maxPowers : sDefValue;
            }

            else if ("ANTS".equals(sParamKey) && "PARAM_MAX_ANTS_COUNT".equals(sParamName) ||
                    "READER_AVAILABLE_ANTPORTS".equals(sParamKey) ||
                    "READER_CONN_ANTS".equals(sParamKey)) {

                // The first query fills the whole antenna struct, and RF_ANTPOWER later reuses it.
                // validAnts is then forced to 1, so these keys always report "1".
                if (null == mNlUrmAntsParamT) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }

                mNlUrmAntsParamT.validAnts = 1;
                return String.valueOf(mNlUrmAntsParamT.validAnts);
            }

            else if (sParamKey.equals("RF_ANTPOWER")) {
                // If an earlier ANTS query or RF_ANTPOWER set ran first, validAnts is already
                // forced to 1 and one entry is listed. A module count of 0 lists 4 entries.
                // Example output: [{"antid":1,"readPower":30,"writePower":30,"enable":true}].
                if (null == mNlUrmAntsParamT) {
                    mNlUrmAntsParamT = new NLUrmAntsParamT();
                    rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                }
                JSONArray root = new JSONArray();
                try {
                    byte antCount = mNlUrmAntsParamT.validAnts;
                    Log.d(TAG, "--getParam,RF_ANTPOWER, antCount:=" + antCount);
                    if(antCount == 0){
                        antCount = 4;
                    }

                    for (int i = 0; i < antCount; i++) {
                        NLUrmAntsParamT.NLUrmAntCfgT cfgT = mNlUrmAntsParamT.antsCfg[i];

                        JSONObject obj = new JSONObject();
                        obj.put("antid", (short) cfgT.antNo);
                        obj.put("readPower", cfgT.txPowerInv);
                        obj.put("writePower", cfgT.txPowerTag  );
                        obj.put("enable", cfgT.enable);
                        Log.d(TAG, "--getParam,ant power enable:=" + cfgT.enable);
                        root.put(obj);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "--getParam, get RF_ANTPOWER failed.", e);
                }

                String sValue = root.toString();
                Log.i(TAG, "--getParam, get RF_ANTPOWER, json:=" + sValue);
                return sValue;
            }

            else if (sParamKey.equals("POTL_GEN2_SESSION")) {
                // The protocol struct is read once and then shared by every POTL_GEN2_* key and
                // FAST_ID. Values come from the cache, not from a new module read.
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                byte session = mProtoT.session;

                Log.i(TAG, "--getParam, get POTL_GEN2_SESSION, session:=" + session );
                return String.valueOf(session);
            }

            else if (sParamKey.equals("POTL_GEN2_Q")) {
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }

                String sValue = "";
                // Fixed Q mode reports initialQ. Otherwise "-1" is reported, the same value
                // setParam takes to select non-fixed mode.
                if (mProtoT.fixedQMode) {
                    byte initialQ = mProtoT.initialQ;
                    sValue = String.valueOf(initialQ);

                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + initialQ);
                }else{
                    sValue = "-1";
                    Log.i(TAG, "--getParam, get POTL_GEN2_Q, value:=" + sValue);
                }
                return sValue;
            }

            else if (sParamKey.equals("POTL_GEN2_TAGENCODING")) {
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // rfMode is converted with Mapper.Mode.yJy2It, the reverse of what setParam
                // applies. The log shows the raw module value.
                String sValue = String.valueOf(Mapper.Mode.yJy2It(mProtoT.rfMode));
                Log.i(TAG, "--getParam, get POTL_GEN2_TAGENCODING, value:=" + mProtoT.rfMode);
                return sValue;
            }

            else if (sParamKey.equals("POTL_GEN2_TARGET")) {
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                int target = mProtoT.startTarget;
                int value = 0;
                // Two module fields collapse into one caller value: dual target with start 0 gives
                // 2, with start 1 gives 3; single target gives 0 or 1. Any other start value gives
                // 0. This mirrors the setParam mapping.
                if (mProtoT.dualTarget) {
                    if (target == 0) {
                        target = 2;
                    } else if (target == 1) {
                        target = 3;
                    } else {
                        target = 0;
                    }
                    value = target;
                } else {
                    if (target == 0) {
                        target = 0;
                    } else if (target == 1) {
                        target = 1;
                    } else {
                        target = 0;
                    }
                    value  = target;
                }
                String sValue = String.valueOf(value);
                Log.i(TAG, "--getParam, get POTL_GEN2_TARGET, value:=" + sValue);
                return sValue;
            }

            else if (sParamKey.equals("FREQUENCY_HOPTABLE")) {

                if (null == nlUrmFreqsT) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }

                // Only the first cntFreqs entries are reported, for example cntFreqs 3 reports
                // three frequencies even if the array is longer.
                int[] frequencies = nlUrmFreqsT.freqs;
                int[] array = new int[nlUrmFreqsT.cntFreqs];
                System.arraycopy(frequencies, 0, array, 0, nlUrmFreqsT.cntFreqs);

                String sValue = UHFConstants.converToString(array);
                Log.i(TAG, "--getParam, get FREQUENCY_HOPTABLE, value:=" + sValue);
                return sValue;
            }

            else if (sParamKey.equals("FREQUENCY_REGION")) {

                if (null == nlUrmFreqsT) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }

                byte regionId = nlUrmFreqsT.regionId;
                // The module's region byte goes through Mapper.Region.mapInvert, the reverse of
                // the map setParam applies.
                int value = Mapper.Region.mapInvert(regionId);
                String sValue = String.valueOf(value);
                Log.i(TAG, "--getParam, get FREQUENCY_REGION, value:=" + sValue);
                return sValue;
            }

            else if (sParamKey.equals("COMMON_CMD")) {
                // response buffer
                byte[] cmdRet = new byte[1024];
                // The command is uppercased. The buffer up to its first zero byte is turned into a
                // String with the platform charset. A failed query returns sDefValue.
                rCode = mApisModule.nlUFCCommonQA(sParamName.toUpperCase(), cmdRet, 1000);
                if (rCode != 0) {
                    return sDefValue;
                }
                int len = 0;
                while (len < cmdRet.length && cmdRet[len] != 0) {
                    len++;
                }
                String sValue = new String(cmdRet, 0, len);
                Log.i(TAG, "--getParam, get COMMON_CMD, value:=" + sValue);
                return sValue;
            }


            else if (sParamKey.equals("COMMON_CMD_INV_Start")) {

            }

            else if (sParamKey.equals("COMMON_CMD_INV_STOP")) {
                stopTagInventory();
            }

            else if (sParamKey.equals("URM_BAUD_SWITCH")) {

            }

            else if (sParamKey.equals("MODULE_INFO")) {

                // Both values are filled through the reflective lookup: the struct by a Get method
                // taking NLUrmFactoryInfoT, and the firmware version by one taking StringBuffer.
                // The lines are joined with CRLF.
                NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
                NLUrmFactoryInfoT bean = getBeanValueFromDevice(nlUrmFactoryInfoT);

                String sValue = "\r\nSKU:" + bean.sku + "\r\n";
                sValue += "MID:" + bean.mid + "\r\n";
                sValue += "Date:" + bean.date + "\r\n";
                sValue += "SN:" + bean.sn + "\r\n";
                sValue += "manufactory:" + bean.name + "\r\n";

                StringBuffer fwvOut = new StringBuffer();
                getBeanValueFromDevice(fwvOut);
                sValue += "FWV:" + fwvOut.toString() + "\r\n";
                return sValue;

            }

            else if (sParamKey.equals("TAG_EMBEDEDDATA")) {
                // Read from the module once. When extra reading is disabled, nothing is returned
                // here and the call falls through to sDefValue.
                if (null == mReadExtT) {
                    mReadExtT = new NLUfcExtReadT();
                    rCode = mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                }

                if (mReadExtT.enable) {
                    byte bank = mReadExtT.memoryBank;
                    // The module stores words; the caller gets bytes, for example wordCount 6
                    // gives "bytecnt":12. "accesspwd" is always reported as an empty string.
                    int bytecnt = mReadExtT.wordCount * 2;
                    int addr = mReadExtT.wordPointer;

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("bank", bank);
                        obj.put("bytecnt", bytecnt);
                        obj.put("startaddr", addr);


                        String accessPasswd = "";
                        obj.put("accesspwd", accessPasswd);

                        String sValue = obj.toString();
                        Log.d(TAG, "--getParam, TAG_EMBEDEDDATA sValue:= " + sValue);
                        return sValue;
                    } catch(Exception e){
                        Log.w(TAG, "--getParam, get TAG_EMBEDEDDATA failed.", e);
                    }
                }
            }

            else if (sParamKey.equals("TAG_FILTER")) {
                // Read from the module once. A disabled filter falls through to sDefValue.
                if (null == mFilterT) {
                    mFilterT = new NLUfcFilterT();
                    rCode = mApisModule.nlUFCGetUfcFilter(mFilterT);
                }

                if (mFilterT.enable) {
                    byte memoryBank = mFilterT.memoryBank;
                    byte filePatternLen = mFilterT.lenBits;

                    // Only whole bytes of the pattern are hex-encoded: lenBits 32 gives 4 bytes (8
                    // hex digits), and lenBits 12 gives 1 byte. "flen" still reports the full bit
                    // length.
                    int count = mFilterT.lenBits / 8;

                    String sPattern = NLApisModule.bytesToHexStr(mFilterT.data, 0, count);

                    int startAddr = mFilterT.addrBits;
                    int inverseState = mFilterT.bInverse ? 1 : 0;

                    try {
                        JSONObject obj = new JSONObject();

                        obj.put("bank", memoryBank);
                        obj.put("fdata", sPattern);
                        obj.put("flen", filePatternLen);
                        obj.put("startaddr", startAddr);
                        obj.put("isInvert", inverseState);
                        String sValue = obj.toString();

                        Log.d(TAG, "--getParam, TAG_FILTER sValue:= " + sValue);
                        return sValue;
                    } catch(Exception e){
                    }
                }
            } else if (sParamKey.equals("SINGLE_TAG_ANT") && "PARAM_SINGLE_TAG_ANT_ID".equals(sParamName)){
                return String.valueOf(mSingleTagAntId);
            }

        } else {
            Log.d(TAG, "---getParam, it is not connect, fail to getParams.");
            return sDefValue;
        }

        return sDefValue;
    }


    @Override
    public READER_STATE setParam(String sParamKey, String sParamName, String sValue) {
        // When not ready, returns UNKNOWN_READER_TYPE. Keys that are not handled, and branches
        // that do not return, end at IO_ERR.
        if (isConnectedAndReady && null != mApisModule) {
            int rCode = 0;

            // The scene id is sent as a byte.
            if (sParamKey.equals("INVENTORY_SCENE") && TextUtils.isDigitsOnly(sValue)) {
                int nSceneId = Integer.parseInt(sValue);
                rCode = mApisModule.nlUFCSetInventoryScene((byte) nSceneId);
                return Mapper.ResultCode.map(rCode);
            }

            else if (sParamKey.equals("TAG_FILTER")) {
                // With no cached copy, a new default struct is written to the module, not read
                // from it, before the request is handled.
                if(mFilterT == null){
                    mFilterT = new NLUfcFilterT();
                    rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);
                }

                // A PARAM_CLEAR name or a null value disables both the shared single-tag filter
                // and the module filter. If the module rejects it, the cached struct is read back
                // from the module, but the shared struct stays disabled.
                if ("PARAM_CLEAR".equals(sParamName) || sValue == null) {
                    mTagFilterEnable = false;
                    mTagFilterDetails.enableFilter = false;
                    mFilterT.enable = false;
                    rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if(er != OK_ERR){
                        mFilterT = new NLUfcFilterT();
                        rCode = mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }
                    return er;
                }

                mTagFilterEnable = true;
                try {
                    JSONObject obj = new JSONObject(sValue);
                    // The required keys are read first, so a missing one leaves both copies as
                    // they were.
                    obj.getInt("bank");
                    obj.getInt("startaddr");
                    obj.getString("fdata");
                    obj.getInt("isInvert");
                    boolean en = true;
                    mTagFilterDetails.enableFilter = en;

                    mTagFilterDetails.memoryBank = (byte)Mapper.BankFilter.map(obj.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte)obj.getInt("startaddr");
                    // "flen" is optional. Without it, the length is the hex digit count times 4,
                    // for example "E200" gives 16 bits.
                    int lenBits = obj.optInt("flen", -1);
                    if(lenBits != -1) {
                        mTagFilterDetails.lenBits = (byte) lenBits;
                    } else{
                        mTagFilterDetails.lenBits = (byte)(obj.getString("fdata").length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));

                    en = true;
                    mFilterT.enable = en;

                    mFilterT.memoryBank = (byte)Mapper.BankFilter.map(obj.getInt("bank"));
                    mFilterT.addrBits = (byte)obj.getInt("startaddr");
                    if(lenBits != -1) {
                        mFilterT.lenBits = (byte) lenBits;
                    } else{
                        mFilterT.lenBits = (byte)(obj.getString("fdata").length() * 4);
                    }
                    mFilterT.data = NLApisModule.hexStrToBytes(obj.getString("fdata"));
                    // The same settings go into the module-side copy, and a non-zero "isInvert"
                    // turns on inverse matching.
                    mFilterT.bInverse = (byte) obj.getInt("isInvert") != 0;

                    rCode = mApisModule.nlUFCSetUfcFilter(mFilterT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    // On failure the cache is replaced with what the module reports, so later
                    // TAG_FILTER gets show the module's real state.
                    if(er != OK_ERR){
                        mFilterT = new NLUfcFilterT();
                        rCode = mApisModule.nlUFCGetUfcFilter(mFilterT);
                    }

                    Log.d(TAG, "--setParam, set TAG_FILTER, sValue:=" +  sValue + ",er:="+ er.name());
                    return er;
                } catch(Exception e){
                    // Parse or conversion errors are logged, and the call falls through to the
                    // final IO_ERR.
                    Log.d(TAG, "--setParam, set filter datas failed.", e);
                }
            }

            else if (sParamKey.equals("RF_ANTPOWER")) {
                try {
                    JSONArray arr = new JSONArray(sValue);
                    int arrCount = arr.length();

                    if (null == mNlUrmAntsParamT) {
                        mNlUrmAntsParamT = new NLUrmAntsParamT();
                        rCode = mApisModule.nlUFCGetAntsPower(mNlUrmAntsParamT);
                    }

                    // validAnts is forced to 1, so only the first JSON entry is applied, however
                    // many are given.
                    mNlUrmAntsParamT.validAnts = 1;

                    if (arrCount > mNlUrmAntsParamT.validAnts) {
                        arrCount = mNlUrmAntsParamT.validAnts;
                    }

                    for (int i = 0; i < arrCount; i++) {
                        JSONObject obj = arr.getJSONObject(i);

                        int antId = obj.optInt("antid");
                        int readPower = obj.optInt("readPower");
                        int writePower = obj.optInt("writePower");
                        boolean enable = obj.optBoolean("enable");

                        // scale down values given in hundredths
                        if (readPower >= 100) {
                            readPower = readPower / 100;
                        }

                        if (writePower >= 100) {
                            writePower = writePower / 100;
                        }

                        // A missing or zero antid takes the entry's position plus one. Ids above 4
                        // are capped at 4.
                        if (antId == 0) {
                            antId = (i + 1);
                        }
                        if (antId > 4) {
                            antId = 4;
                        }

                        mNlUrmAntsParamT.antsCfg[i].antNo = (byte) antId;
                        mNlUrmAntsParamT.antsCfg[i].txPowerInv = (short) readPower;
                        mNlUrmAntsParamT.antsCfg[i].txPowerTag = (short) writePower;
                        mNlUrmAntsParamT.antsCfg[i].enable = enable;
                    }
                    rCode = mApisModule.nlUFCSetAntsPower(mNlUrmAntsParamT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    // On failure the cache is replaced by a new read from the module, so it stops
                    // holding the rejected values.
                    if(er != OK_ERR){
                        NLUrmAntsParamT antsParamT = new NLUrmAntsParamT();
                        rCode = mApisModule.nlUFCGetAntsPower(antsParamT);

                        mNlUrmAntsParamT = antsParamT;
                    }

                    Log.d(TAG, "--setParam, set RF_ANTPOWER, sValue:=" +  sValue + ",er:="+ er.name());
                    return er;
                } catch (JSONException e) {
                    // Malformed JSON is not reported as a READER_STATE; it is rethrown as a
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }

            else if (sParamKey.equals("POTL_GEN2_SESSION")) {
                byte session = 0;
                // Only the first number of a comma list is used, for example "1,2" sets session 1.
                // An empty or unparsable list falls through to IO_ERR.
                int[] ints = UHFConstants.convertToIntArray(sValue, ",");
                if (null != ints && ints.length > 0) {
                    session = (byte)ints[0];

                    if (null == mProtoT) {
                        mProtoT = new NLUrmProtoT();
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }

                    mProtoT.session = session;
                    rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    // On failure the module's protocol settings are read back into the same cached
                    // struct, so the cache keeps matching the module.
                    if(er != OK_ERR){
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }

                    Log.d(TAG, "--setParam, set POTL_GEN2_SESSION, sValue:=" +  sValue + ",er:="+ er.name());
                    return er;
                }
            }

            else if (sParamKey.equals("POTL_GEN2_Q")) {
                int Q = 0;
                int[] ints = UHFConstants.convertToIntArray(sValue, ",");
                if (null != ints && ints.length > 0) {
                    Q = ints[0];
                    if (null == mProtoT) {
                        mProtoT = new NLUrmProtoT();
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }

                    // -1 switches to non-fixed Q mode and leaves initialQ as it was. Any other
                    // value is stored as a byte and turns fixed mode on.
                    if(Q == -1){
                        mProtoT.fixedQMode = false;
                        rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);

                        READER_STATE er = Mapper.ResultCode.map(rCode);
                        if(er != OK_ERR){
                            rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                        }
                        Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" +  sValue + ",er:="+ er.name());
                        return er;
                    }
                    mProtoT.initialQ = (byte)Q;
                    mProtoT.fixedQMode = true;

                    rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if(er != OK_ERR){
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_Q, sValue:=" +  sValue + ",er:="+ er.name());
                    return er;
                }
                return IO_ERR;
            }

            else if (sParamKey.equals("INV_FIELD_RSSI")) {
                // "1" enables RSSI and any other integer disables it. Integer.parseInt throws
                // NumberFormatException on text that is not a number, and this method does not
                // catch it.
                int enable = Integer.parseInt(sValue);

                if(mAdditionalDataT == null){
                    mAdditionalDataT = new NLUrmTagAddtionalDataT();

                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                }
                mAdditionalDataT.enRssi = enable == 1;
                rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);

                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != OK_ERR){
                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                }
                Log.d(TAG, "--setParam, set INV_FIELD_RSSI, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("INV_FIELD_FREQUENCE")) {
                // Same rules as INV_FIELD_RSSI, applied to the antenna/frequency flag of the same
                // cached struct.
                int enable = Integer.parseInt(sValue);

                if(mAdditionalDataT == null){
                    mAdditionalDataT = new NLUrmTagAddtionalDataT();

                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                }
                mAdditionalDataT.enAntfreq = enable == 1;
                rCode = mApisModule.nlUFCSetTagAdditionCfg(mAdditionalDataT);

                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != OK_ERR){
                    rCode = mApisModule.nlUFCGetTagAdditionCfg(mAdditionalDataT);
                }
                Log.d(TAG, "--setParam, set INV_FIELD_FREQUENCE, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("POTL_GEN2_TAGENCODING")) {
                int tagEncoding = 0;
                int[] ints = UHFConstants.convertToIntArray(sValue, ",");
                if (null != ints && ints.length > 0) {
                    tagEncoding = ints[0];
                    if (null == mProtoT) {
                        mProtoT = new NLUrmProtoT();
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }

                    // The caller's encoding value goes through Mapper.Mode.it2Yjy, the reverse of
                    // the getParam conversion.
                    mProtoT.rfMode = (short) Mapper.Mode.it2Yjy(tagEncoding);
                    rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if(er != OK_ERR){
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_TAGENCODING, sValue:=" +  sValue + ",er:="+ er.name());
                    return er;
                }
            }

            else if (sParamKey.equals("POTL_GEN2_TARGET")) {
                int target = 0;
                int[] ints = UHFConstants.convertToIntArray(sValue, ",");
                if (null != ints && ints.length > 0) {
                    target = ints[0];
                    if (null == mProtoT) {
                        mProtoT = new NLUrmProtoT();
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }

                    // 0 and 1 select a single start target, while 2 and 3 select dual target
                    // starting from 0 or 1. Any other value returns IO_ERR without calling the
                    // module.
                    if (target == 0) {
                        mProtoT.startTarget = 0;
                        mProtoT.dualTarget = false;
                    } else if (target == 1) {
                        mProtoT.startTarget = 1;
                        mProtoT.dualTarget = false;
                    } else if (target == 2) {
                        mProtoT.startTarget = 0;
                        mProtoT.dualTarget = true;
                    } else if (target == 3) {
                        mProtoT.startTarget = 1;
                        mProtoT.dualTarget = true;
                    } else {
                        Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" +  sValue + ",er:="+ IO_ERR.name());
                        return READER_STATE.IO_ERR;
                    }

                    rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);

                    READER_STATE er = Mapper.ResultCode.map(rCode);
                    if(er != OK_ERR){
                        rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                    }
                    Log.d(TAG, "--setParam, set POTL_GEN2_TARGET, sValue:=" +  sValue + ",er:="+ er.name());
                    return er;
                }
            }

            else if (sParamKey.equals("INV_POLICY")) {

                // A null, empty or non-numeric policy is refused with CMD_FAILED_ERR before
                // setInvMode runs.
                if(TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)){
                    return READER_STATE.CMD_FAILED_ERR;
                }

                int policy = Integer.parseInt(sValue);
                READER_STATE er = setInvMode(policy);
                Log.d(TAG, "--setParam, set INV_POLICY, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("FREQUENCY_REGION")) {
                // The caller's region is mapped to the module id, and its default hop table from
                // getFreqs replaces the current list. The count is stored as a byte.
                int regionId = Mapper.Region.map(Integer.parseInt(sValue));
                int[] freqs = getFreqs(regionId);

                if (null == nlUrmFreqsT) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }

                nlUrmFreqsT.regionId = (byte) regionId;
                nlUrmFreqsT.cntFreqs = (byte) freqs.length;
                nlUrmFreqsT.freqs = freqs;

                rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);

                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != OK_ERR){
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }
                Log.d(TAG, "--setParam, set FREQUENCY_REGION, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("FREQUENCY_HOPTABLE")) {
                // Replaces the hop list and keeps the current region, for example "920125,920625"
                // sets cntFreqs to 2.
                int[] freqs = UHFConstants.convertToIntArray(sValue, ",");

                if (null == nlUrmFreqsT) {
                    nlUrmFreqsT = new NLUrmFreqsT();
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }

                nlUrmFreqsT.cntFreqs = (byte) freqs.length;
                nlUrmFreqsT.freqs = freqs;

                rCode = mApisModule.nlUFCSetFreqList(nlUrmFreqsT);

                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != OK_ERR){
                    rCode = mApisModule.nlUFCGetFreqList(nlUrmFreqsT);
                }
                Log.d(TAG, "--setParam, set FREQUENCY_HOPTABLE, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("TAG_EMBEDEDDATA")) {

                if (null == mReadExtT) {
                    mReadExtT = new NLUfcExtReadT();
                }

                // The do/while(false) lets the clear case break out past the JSON parsing and
                // still reach the single module write below.
                do {
                    // A null value, or PARAM_CLEAR with "1", disables extra reading. In that case
                    // the rest of the struct is sent unchanged.
                    if (null == sValue || (sParamName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                        mReadExtT.enable = false;
                        break;
                    }

                    try {
                        JSONObject obj = new JSONObject(sValue);
                        int bank = obj.optInt("bank");
                        int startAddr = obj.optInt("startaddr");
                        int byteCount = obj.optInt("bytecnt");
                        String sHexAccessPwd = obj.optString("accesspwd");
                        byte[] accessPasswd = null;
                        if(!TextUtils.isEmpty(sHexAccessPwd)){
                            accessPasswd = NLApisModule.hexStrToBytes(sHexAccessPwd);
                        }

                        mReadExtT.enable = true;
                        // Byte counts become words by integer division: 12 gives 6, and 5 gives 2.
                        // An empty "accesspwd" keeps the password already in the struct.
                        mReadExtT.wordCount =  (byte)(byteCount/2);
                        mReadExtT.memoryBank = (byte)bank;
                        mReadExtT.wordPointer =  startAddr;
                        if(accessPasswd != null){
                            mReadExtT.accessPwd = accessPasswd;
                        }
                    } catch(Exception e){
                        Log.w(TAG, "--setParam, set TAG_EMBEDEDDATA failed.", e);
                        return READER_STATE.IO_ERR;
                    }

                } while (false);

                rCode = mApisModule.nlUFCSetUfcAdditionalRead(mReadExtT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != OK_ERR){
                    // On failure the cache is replaced by a new read from the module.
                    mReadExtT = new NLUfcExtReadT();
                    rCode = mApisModule.nlUFCGetUfcAdditionalRead(mReadExtT);
                }
                Log.d(TAG, "--setParam, set TAG_EMBEDEDDATA, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("INV_CLEAR_CACHE")) {
                // Accepted with no effect, so callers always get OK_ERR.
                return READER_STATE.OK_ERR;
            }

            else if (sParamKey.equals("URM_ProtocolCfg_Gen2")) {

            }

            else if (sParamKey.equals("FAST_ID")) {
                if (null == mProtoT) {
                    mProtoT = new NLUrmProtoT();
                    rCode = mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                // "1" enables the flag and any other value disables it. On failure the cached
                // protocol struct is read again from the module.
                mProtoT.fastIdEnable = "1".equals(sValue);

                rCode = mApisModule.nlUFCSetTagProtocal(mProtoT);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                if(er != OK_ERR){
                    mApisModule.nlUFCGetTagProtocal(mProtoT);
                }
                Log.d(TAG, "--setParam, set FAST_ID, sValue:=" +  sValue + ",er:="+ er.name());
                return er;
            }

            else if (sParamKey.equals("SINGLE_TAG_ANT") && "PARAM_SINGLE_TAG_ANT_ID".equals(sParamName)) {
                // Only a non-empty, digits-only value is stored. Anything else falls through to
                // IO_ERR.
                if (!TextUtils.isEmpty(sValue) && TextUtils.isDigitsOnly(sValue)){
                    mSingleTagAntId = Integer.parseInt(sValue);
                    return READER_STATE.OK_ERR;
                }
            }
            else if (sParamKey.equals("CARRIER_WAVE") && "PARAM_DO_CARRIER_WAVE_REMAIN".equals(sParamName)) {
                // "1" keeps the carrier on and any other value turns it off.
                boolean enabled = "1".equals(sValue);
                rCode = mApisModule.nlUFCSetCarrayWaveRemainOn(enabled);
                READER_STATE er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, PARAM_DO_CARRIER_WAVE_REMAIN,rCode:=[%d] er:=[%s]", rCode, er.name()));
                return er;
            }

        } else {
            Log.d(TAG, "---setParam, it is not connect, fail to setParams.");
            return UNKNOWN_READER_TYPE;
        }

        return READER_STATE.IO_ERR;
    }

    private READER_STATE setInvMode(int policyId) {
        Log.d(TAG, "setInvMode: " + policyId);
        READER_STATE er = READER_STATE.IO_ERR;
        // Only policy 0 is accepted, so n below is always 2 when reached.
        if (policyId != 0) {
            return READER_STATE.IO_ERR;
        }

        int n = policyId != 0 ? 0 : 2;

        // These steps go through the settings service, not directly through setParam, and each
        // runs only if the previous one succeeded. The order is scene 0, then session 0, then tag
        // encoding, then target. The first failure is returned.
        er = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", String.valueOf(0));
        if (er == OK_ERR) {
            int sessionId = 0;
            er = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(sessionId));
        }

        if (er == OK_ERR) {
            // A fixed rfMode value is converted with Mapper.Mode.yJy2It, the same conversion
            // getParam uses, so the POTL_GEN2_TAGENCODING set can turn it back with it2Yjy.
            int newlandYjyMode = 285;
            int actualMode = Mapper.Mode.yJy2It(newlandYjyMode);
            er = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", String.valueOf(actualMode));
        }

        if (er == OK_ERR) {
            // In this adapter's POTL_GEN2_TARGET mapping, 2 means dual target starting from 0.
            er = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", n + "");
        }
        return er;
    }

    @Override
    public boolean restoreDefaultSettings() {
        try {
            boolean isOldConnected = isConnected();
            // The path is copied here because disconnect sets mDevPath to null.
            String oldDevPath = mDevPath;
            // isConnected is asked a second time, and disconnect runs only when the module reports
            // a model. Otherwise the step counts as OK_ERR.
            READER_STATE er = isConnected() ? disconnect() : OK_ERR;
            if (er == OK_ERR) {
                // The module is reconnected only if it was connected before. Restoring while
                // disconnected only clears the saved settings.
                boolean cleared = mSettingsService.clearSavedUHFSettings();
                if (cleared && isOldConnected) {
                    // Waits half a second after the settings are cleared before reopening the same
                    // path.
                    Thread.sleep(500);
                    er = connect(oldDevPath);
                    Log.d(TAG, "Reconnect on restore default, state: " + er.name());
                } else if (!cleared) {
                    er = CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + er.name());
            return er == READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null until the ready flag is set. Asking for the model can itself read factory
        // info from the module.
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath,UHFManager.PLUGIN_TYPE_SERIEL,getUHFDeviceModel());
    }


    /**
     * 修改指定的字段
     * @param fieldName   字段名称
     * @param fieldValue  需要修改的值
     * @param tar         T 的对象
     * @param <T>         bean类型
     * @param <K>         字段
     *                 eg: NLUfcExtReadT nlUfcExtReadT = modifySpecifiedField("enable",false,nlUfcExtReadT);
     * @return  modify after result
     */
    public <T,K> T modifySpecifiedField(String fieldName,K fieldValue, T tar){
        // Wraps a single name and value in a map and delegates to modifySpecifiedFields.
        Map<String,K> maps = new HashMap<>();
        maps.put(fieldName,fieldValue);
        return modifySpecifiedFields(maps,tar);
    }

    /**
     * 修改指定的字段
     * @param fieldsMap   字段名称和需要修改的值的键值对
     * @param source
     * @param <T> bean类型
     * @return result after modify
     */
    public <T, Vs> T modifySpecifiedFields(Map<String, Vs> fieldsMap, T source) {
        try {
            // The struct is first filled from the module. Then the named public fields (getField
            // finds only public ones) are set on the Java object only; nothing is written back to
            // the module. A missing field returns null, and a value of the wrong type makes
            // Field.set throw IllegalArgumentException.
            source = getBeanValueFromDevice(source);
            for (String fieldName : fieldsMap.keySet()) {
                Field fieldTarget = source.getClass().getField(fieldName);
                fieldTarget.setAccessible(true);
                fieldTarget.set(source, fieldsMap.get(fieldName));
            }
            return source;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * @param source             bean
     * @param fieldName          filed could not be null
     * @param <T>                bean type
     * @param <K>                filed type
     * @return filed value
     */
    public <T, K> T getBeanFieldValueFromDevice(K source, String fieldName) {
        try {
            source = getBeanValueFromDevice(source);
            // The struct is filled from the module, and then one public field is read. The
            // unchecked cast means a type mismatch only shows up as a ClassCastException where the
            // caller uses the result.
            Field field = source.getClass().getField(fieldName);
            field.setAccessible(true);
            Object result = field.get(source);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s",fieldName,Wrapper.isArray(result) ? Wrapper.arrayItem2String(result): result));
            return (T) result;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * merely read function, write operation will take no effect for sync action will not copy back to module
     *
     * @param source  bean
     * @param <T>     bean type
     * @return bean
     */
    public <T> T getBeanValueFromDevice(T source) {
        // The lookup key is the struct's simple class name. On a cache hit the stored method is
        // invoked again, so every call reads fresh values from the module.
        if (isInCache(source.getClass().getSimpleName())) {
            return invokeFromCached(source);
        }
        NLApisModule apisModule = mApisModule;
        Method m = null;
        Method[] methods = NLApisModule.class.getDeclaredMethods();
        for (Method method : methods) {
            // A match is a declared NLApisModule method whose name contains "Get" and whose single
            // parameter has the struct's simple class name. The first match found is cached and
            // invoked, and its return code is ignored. getDeclaredMethods returns methods in no
            // particular order.
            if (method.getName().contains("Get") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getSimpleName().equals(source.getClass().getSimpleName())) {
                try {
                    m = method;
                    mBeanMethodMap.put(source.getClass().getSimpleName(), m);
                    method.invoke(apisModule, source);
                    return source;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // When no method matches, the struct comes back unchanged, with nothing filled in.
        return source;
    }

    /**
     * The key checked is a struct's simple class name, as stored by getBeanValueFromDevice.
     */
    private static boolean isInCache(String methodName) {
        return mBeanMethodMap.keySet().contains(methodName);
    }

    private <T> T invokeFromCached(T source) {
        NLApisModule apisModule = mApisModule;
        Method m = mBeanMethodMap.get(source.getClass().getSimpleName());
        try {
            // Errors thrown by the module call are wrapped in RuntimeException, as in the scanning
            // path.
            m.invoke(apisModule, source);
            return source;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private int[] getFreqs(int regionId) {
        int[] freqs = NLArgUrmDefines.DEF_FREQS_FCC;
        // Any region other than 10, 7, 25 (JP) or -1 gets the FCC table.
        if (regionId == 10) {
            freqs = NLArgUrmDefines.DEF_FREQS_CHINA;
        }

        if (regionId == 7) {
            freqs = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        }

        // -1 selects the full table. regionId here is the module id produced by Mapper.Region.map
        // in setParam.
        if (regionId == -1) {
            freqs = NLArgUrmDefines.DEF_FREQS_ALL;
        }
        if (regionId == 25) {
            freqs = NLArgUrmDefines.DEF_FREQS_JP;
        }
        return freqs;
    }

    @Override
    public READER_STATE doUpdateFirmware(String soPath) {
        return null;
    }

    @Override
    public void destroy(){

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

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
    }
}
