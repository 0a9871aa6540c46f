/*
 * Adapts a UHF RFID reader module reached over BLE to the library's reader interface by driving an
 * NLApisModule. A connect call opens BLE and blocks until a ready or failure event from the module
 * wakes it, or until a timeout. Once ready, it loads the module's full parameter set into a local
 * cache and has the settings service apply stored settings. Module events arrive as Messages on
 * one shared background thread and become listener callbacks or results through the ResultSender.
 * Parameters are read and written by string key against the cache. A failed write reloads the
 * affected part from the module so the cache does not drift.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300.v2;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;
import aidc.uhf.pda.args_comm.NLRegularTimeT;
import aidc.uhf.pda.args_comm.NLSwrParamT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdReadT;
import aidc.uhf.pda.args_comm.NLUfcExtCmdsT;
import aidc.uhf.pda.args_comm.NLUfcMultiSelectT;
import aidc.uhf.pda.args_comm.NLUfcParamsT;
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
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.Wrapper;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBLEBaseAdapter;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection state is kept in three flags. isConnecting is true while connect() waits,
 * isDevConnectPreInit is set once the module reports ready, and isConnectedAndReady is set only
 * after the parameter cache has loaded. Tag operations and inventory check isConnectedAndReady.
 * getParam, setParam and getUHFDeviceModel check only isDevConnectPreInit, so settings applied
 * from initDataOnConnect already reach the module before connect() returns.
 */
public class NLUrm300V2BleAdapter extends UHFBLEBaseAdapter {
    private static final String TAG = NLUrm300V2BleAdapter.class.getSimpleName();
    /**
     * Maps a bean's simple class name to the NLApisModule getter found for it by reflection. It is
     * static, so all instances share it; access goes through synchronized blocks on the map, and
     * every disconnect clears it.
     */
    private static HashMap<String, Method> mBeanMethodMap = new HashMap();
    /**
     * Holds the BLE address of the current connection. It is assigned only when connect() succeeds
     * and is reported by getConnectionInfo.
     */
    private String mDevPath = "";
    /**
     * Tracks whether inventory is running. It is updated both by
     * startTagInventory/stopTagInventory and by the module's inventory started/stopped events, so
     * it also follows inventory changes the module reports on its own.
     */
    protected boolean isInv = false;
    /**
     * connect() holds this lock while it starts the BLE open, then waits on it.
     * abortConnectWaiting notifies it from a helper thread.
     */
    private Object connectLock = new Object();   //设备连接锁
    private volatile boolean isDevConnectPreInit = false;  //标记设备连入和动态库内部预初始化结束
    protected volatile boolean isConnectedAndReady = false;  //标记设备是否连接和就绪
    private boolean isConnecting = false;   //标记设备是否正在连接过程中
    /**
     * While true, setParam changes only mAllParamsT and reports success without contacting the
     * module. A BATCH_SETTING commit then sends the whole cache in one call.
     */
    private boolean beginBatchSetting = false;
    private boolean mTagFilterEnable = false;
    /**
     * The same instance is assigned as limitArgs to every read, write, lock and kill request. A
     * TAG_FILTER change made through setParam therefore also restricts later tag operations
     * without any other step.
     */
    private NLUfcTagOpCommonT mTagFilterDetails = new NLUfcTagOpCommonT();
    protected Handler mUIHandler;
    /**
     * The module region id last chosen through FREQUENCY_REGION, after Mapper.Region.map. It stays
     * -1 until that key is set.
     */
    private byte mCurrRegion = -1;
    static HandlerThread handlerThread;
    static {
        // A single HandlerThread is started when the class loads and serves every adapter
        // instance, so module events for all instances are handled one at a time on it.
        handlerThread = new HandlerThread("myHandlerThread");
        handlerThread.start();
    }

    /**
     * Static initializers run in source order, so the static block above has already started
     * handlerThread and getLooper returns its looper rather than null.
     */
    private static Looper looper = handlerThread.getLooper();
    protected Context mCtx;
    /**
     * Local cache of all module parameters. It is filled by initDataOnConnect, edited key by key
     * in setParam, and read by getParam without asking the module again, except for keys that
     * query it directly.
     */
    private NLUfcParamsT mAllParamsT;
    /**
     * No code in this class assigns a non-null value here; disconnect only clears it.
     * getUHFDeviceModel therefore falls back to its fixed model string whenever the module is
     * connected.
     */
    private String mUhfDeviceModel;
    protected UHFSettingService mSettingsService;
    private IOnUHFDeviceStateChangeListener mStateListener;

    public NLUrm300V2BleAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        // The handler is bound to the shared background looper, not the main thread. It only
        // starts receiving module events once connect() attaches it to mApisModule, which happens
        // after this constructor finishes.
        mUIHandler  = new Handler(looper){
            @Override
            public void handleMessage(Message msg) {
                // Messages whose what is 100 are dropped before the bundle is read. For every
                // other message, what plays no further part.
                if (msg.what == 100) {
                    return;
                }
                int result = msg.what;
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The bundle's "event" int selects the case and its "Msg" byte array is the
                // payload. Event types with no case below are logged and ignored.
                int eventType = bundle.getInt("event");
                byte[] value = bundle.getByteArray("Msg");
                // int2Name scans NLArgUrmDefines by reflection on every message. It only feeds
                // this log line.
                Log.d(TAG, "handleMessage: eventType:=" + eventType + "," + String.format("int2Name=%s", int2Name(eventType, NLArgUrmDefines.class)));
                switch(eventType){
                    case 30: //BLE device state
                    {
                        byte bleState = value[0];
                        Log.d(TAG, "handleMessage ble state : " + bleState);
                        // 101: connected and ready
                        if (101 == bleState) {
                            // The flag is set before the waiter is woken, so when connect()
                            // resumes from wait() its finally block sees the ready state.
                            isDevConnectPreInit = true;
                            abortConnectWaiting();
                            Log.d(TAG, "handleMessage: BLEDEV_STATE_CONNECTED_AND_READY");
                        }
                        // connection lost or failed
                        if (103 == bleState
                                || 102 == bleState
                                || 97 == bleState
                                || 113 == bleState) {
                            // If connect() is still waiting, the failure resets all state and
                            // wakes it, so connect() returns IO_ERR at once instead of after the
                            // timeout. disconnect() already wakes it because isConnecting is still
                            // true; the extra call only sends a second notify.
                            if (isConnecting) {
                                disconnect();
                                abortConnectWaiting();
                            } else {
                                // A loss after the module was ready is reported to the listener as
                                // a background disconnect. A failure that arrives when no
                                // connection was ever ready and none is pending is ignored.
                                if (isDevConnectPreInit) {
                                    disconnect();
                                    Log.d(TAG, "---handleMessage: ble disconnect in background.");
                                    if (mStateListener != null) {
                                        //device disconnected
                                        mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, UHFManager.UHF_STATE_DISCONNECTED_BACKGROUND);
                                    }
                                }
                            }
                        }
                    }
                    break;

                    case 21: //inventory started
                    {
                        // Keeps isInv in step with the module, so isInInventory stays right when
                        // inventory starts without startTagInventory.
                        isInv = true;
                        if (mStateListener != null) {
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, UHFManager.UHF_STATE_START_INVENTORY);
                        }
                    }
                    break;

                    case 13: //inventory stopped
                    {
                        isInv = false;
                        if (mStateListener != null) {
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, UHFManager.UHF_STATE_STOP_INVENTORY);
                        }
                    }
                    break;

                    case 12: //tag info
                    {
                        // Each tag event carries a single tag, so it is mapped and delivered as a
                        // one-element array with no error.
                        NLInvTagT nlInvTagT = NLInvTagT.parser(value);
                        Log.d(TAG, "NLInvTagT.rssi:=" + nlInvTagT.mEpcInfo.rssi);
                        TagInfo[] tagInfos = new TagInfo[]{Mapper.TagInfos.map(nlInvTagT)};
                        Log.d(TAG, "handleMessage: DTURM_TAGINFO, length:=" + 1);
                        mResultSender.sendResult(tagInfos, null);
                    }
                    break;

                    case 17: //VSWR result
                    {
                        NLVswrResultT swrResultT = NLVswrResultT.parser(value);
                        SwrInfo swrInfo = new SwrInfo();
                        // A frequency of 0 marks the end of the sweep and sets the finish flag.
                        // Otherwise the data reads, for example, frequencyKhz 915250 with swr
                        // 1.234 as "SWR: 915250 1.23" under the 0.00 pattern.
                        if (swrResultT.frequencyKhz == 0) {
                            swrInfo.setFinish(true);
                        } else {
                            DecimalFormat df = new DecimalFormat("0.00");
                            swrInfo.setData("SWR: " + swrResultT.frequencyKhz + " " + df.format(swrResultT.swr));
                        }
                        Log.d(TAG, "handleMessage: " + swrInfo.getData());
                        // VSWR results go out as broadcasts rather than through sendResult, one
                        // per event, with the finish event last.
                        mResultSender.sendResultByBroadcast(swrInfo.getData());
                    }
                    break;

                    case 38: //trigger key
                    {
                        // A first payload byte of 48 is reported as key up; any other value is
                        // reported as key down.
                        Log.d(TAG, "handleMessage: " + (value[0] == 48?"弹起":"按下") + String.format("mStateListener=%s,msg[0]:=%d",mStateListener,value[0]));
                        if (mStateListener != null) {
                            //9: released, 10: pressed
                            mStateListener.onUHFStateChanged(NLUrm300V2BleAdapter.this, value[0] == 48? UHFManager.UHF_STATE_GUN_KEY_UP : UHFManager.UHF_STATE_GUN_KEY_DOWN);
                        }
                    }
                    break;
                }//switch
            }
        };
        mCtx                = ctx;
        mSettingsService    = settingsService;
        mResultSender       = resultSender;
        isInv               = false;
    }

    /**
     * Finds the name of a primitive field of itemClass whose int value equals value, returning the
     * first match or null. Only the log line in the handler uses it.
     */
    String int2Name(int value, Class itemClass) {
        Field[] fields = itemClass.getDeclaredFields();
        for (Field item : fields) {
            Class type = item.getType();
            boolean isBasic = type.isPrimitive();
            if (isBasic) {
                try {
                    // For a static field, getInt ignores its argument, so passing the Class object
                    // reads the constant's value.
                    int intValue = item.getInt(itemClass);
                    if (intValue == value) {
                        return item.getName();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public READER_STATE connect(String bleMac) {
        // The whole connect runs under connectLock, so concurrent calls are serialized. The lock
        // is released only while waiting, which is what lets the helper thread deliver its notify.
        synchronized (connectLock) {
            // An already-ready adapter returns OK_ERR without reopening BLE, even when bleMac
            // names a different device.
            if (isConnectedAndReady) {
                return READER_STATE.OK_ERR;
            }
            if (TextUtils.isEmpty(bleMac)) {
                return READER_STATE.INVALID_PARA;
            }
            // The module object is reused across connections, but its handler is always reattached
            // because disconnect() sets it to null.
            if (mApisModule == null) {
                mApisModule = new NLApisModule();
                mApisModule.mUIHandler = mUIHandler;
            } else {
                mApisModule.mUIHandler = mUIHandler;
            }
            isConnecting = true;
            // isConnectedAndReady stays false during the whole wait, so tag operations are refused
            // until the finally block finishes loading parameters.
            isConnectedAndReady = false;
            Log.d(TAG, "---connect(), start ble connect...");
            mApisModule.urmBleCommonOpen(bleMac, mCtx);
            try {
                // Waits up to 30 000 ms. It returns early when abortConnectWaiting notifies after
                // a ready or failure event, and the outcome is then decided only by
                // isDevConnectPreInit.
                connectLock.wait(30 * 1000);
            } catch (Exception ex) {
                Log.w(TAG, "---Connect failed.", ex);
            } finally {
                // Runs on timeout, on notify and on interruption alike. isConnecting is cleared
                // first so the disconnect() below does not start another wake-up thread.
                isConnecting = false;
                if (isDevConnectPreInit) {
                    mDevPath = bleMac;
                    // Parameters are loaded and applied before isConnectedAndReady becomes true.
                    // If loading throws, the flag stays false and the exception leaves connect().
                    initDataOnConnect();
                    isConnectedAndReady = true;
                } else {
                    // A timeout or a reported failure both end here. disconnect() closes BLE and
                    // resets every flag, so the next connect() starts clean.
                    disconnect();
                }
                Log.d(TAG, "---connect(), End ble connect, ready:=" + isConnectedAndReady);
            }
            return isConnectedAndReady ? READER_STATE.OK_ERR : READER_STATE.IO_ERR;
        }
    }

    /**
     * Fetches the full parameter set in one call and then applies stored settings. It runs from
     * connect() while connectLock is held and before isConnectedAndReady is set.
     */
    private void initDataOnConnect() {
        Log.d(TAG, "--initDataOnConnect, connect ready, start to load all params from module.");
        mAllParamsT = new NLUfcParamsT();
        mApisModule.nlUFCGetParams(mAllParamsT);
        Log.d(TAG, "--initDataOnConnect, connect ready, complete to load all params from module.");
        effectParams();
    }

    protected void effectParams() {
        // Hands control to the settings service with this adapter, which may call back into
        // setParam. Those calls pass the isDevConnectPreInit check even though the connection is
        // not yet marked ready.
        mSettingsService.effectParams(this);
    }

    /**
     * The notify runs on a new thread for two reasons. The handler thread must not block while
     * connect() holds connectLock, and the helper cannot take the lock until connect() is inside
     * wait(). So a notify sent before wait() starts is not lost.
     */
    private void abortConnectWaiting() {
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (connectLock) {
                            connectLock.notifyAll();
                        }
                    } catch (Exception ex) {
                        //ignored.
                    }
                }
            }).start();
        }
    }

    /**
     * Wakes a pending connect(), stops inventory, closes BLE, then resets all state. It can be
     * called from connect(), from the handler thread on link loss, and by users.
     */
    @Override
    public READER_STATE disconnect() {
        Log.d(TAG, "--- Enter disconnect ---");
        READER_STATE er = READER_STATE.OK_ERR;
        if (isConnecting) {
            abortConnectWaiting();
        }
        // Must run before the flags are cleared: stopTagInventory only sends the stop command
        // while isConnectedAndReady is still true.
        stopTagInventory();
        if (mApisModule != null) {
            // The close result becomes the return value, and clearing the module's handler stops
            // this adapter from receiving further module events.
            int rCode = mApisModule.urmBleCommonClose();
            er = Mapper.ResultCode.map(rCode);
            mApisModule.mUIHandler = null;
        }
        isInv = false;
        mUhfDeviceModel = null;
        isConnecting = false;
        isConnectedAndReady = false;
        isDevConnectPreInit = false;
        synchronized (mBeanMethodMap) {
            // Getter lookups are cleared along with the connection, so the next connection
            // searches them again.
            mBeanMethodMap.clear();
        }
        Log.d(TAG, "---Disconnect complete. er:=" + er.name());
        return er;
    }

    @Override
    public boolean isConnected() {
        // True exactly when getUHFDeviceModel returns text, which depends on isDevConnectPreInit
        // and a module object existing, not on isConnectedAndReady.
        return !TextUtils.isEmpty(getUHFDeviceModel());
    }

    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---GetTagData(), Module is not ready, return.");
            return null;
        }
        Log.d(TAG, "GetTagData: " + String.format("bank=%s,address=%s,blkcnt=%s,hexAccesspasswd=%s", bank, address, blkcnt, hexAccessPwd));
        NLUrfTagReadT nlUrfTagReadT = new NLUrfTagReadT();
        nlUrfTagReadT.limitArgs = mTagFilterDetails;
        nlUrfTagReadT.readArgs.enable = true;
        nlUrfTagReadT.readArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccessPwd)?"00000000":hexAccessPwd);
        nlUrfTagReadT.readArgs.memoryBank = (byte) Mapper.BankOperationRead.map(bank);
        nlUrfTagReadT.readArgs.wordPointer = address;
        // Counts are in words, the unit writeTagData derives as data.length / 2. A count above 127
        // wraps to a negative byte in the cast.
        nlUrfTagReadT.readArgs.wordCount = (byte) blkcnt;
        Log.d(TAG, "GetTagData: " + String.format("nlUrfTagReadT.readArgs.memoryBank=%s,nlUrfTagReadT.readArgs.wordPointer=%s,nlUrfTagReadT.readArgs.wordCount=%s,accessPwd=%s",
                nlUrfTagReadT.readArgs.memoryBank,nlUrfTagReadT.readArgs.wordPointer,nlUrfTagReadT.readArgs.wordCount,HexUtil.bytesToHexString(nlUrfTagReadT.readArgs.accessPwd)));
        mApisModule.nlUFCTagOpRead(nlUrfTagReadT);
        // Keeps only the readbackLen bytes the module filled in. For example, a readbackLen of 8
        // returns the first 8 bytes of the readback buffer.
        byte[] readback = subArray(nlUrfTagReadT.readback, 0, nlUrfTagReadT.readbackLen);
        Log.d(TAG, "GetTagData: " + HexUtil.bytesToHexString(readback));
        // An empty read is turned into null, so callers see the same result for no data as for a
        // module that is not ready.
        return (null == readback || 0 == readback.length) ? null : readback;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int address, int blkcnt, String hexAccessPwd) {
        // The antenna is ignored; the single antenna slot configured in setParam is used for every
        // request.
        return GetTagData(bank, address, blkcnt, hexAccessPwd);
    }

    /**
     * Copies the half-open range [startIdx, endIdx); for example, 0 to 4 gives a four-byte array.
     */
    private byte[] subArray(byte[] src, int startIdx, int endIdx) {
        byte[] ret = new byte[endIdx-startIdx];
        System.arraycopy(src, startIdx, ret, 0, endIdx-startIdx);
        return ret;
    }

    @Override
    public READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---LockTag(), Module is not ready, return.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "LockTag: " + String.format("lockObjects=%s,lockTypes=%s,hexAccesspasswd=%s", lockObjects, lockTypes, hexAccessPwd));
        NLUrfTagLockT tagLockT = new NLUrfTagLockT();
        tagLockT.limitArgs = mTagFilterDetails;
        tagLockT.lockArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccessPwd)?"00000000":hexAccessPwd);
        tagLockT.lockArgs.memoryBank = (byte) Mapper.BankOperationLockMemory.it2Yjy(lockObjects);
        tagLockT.lockArgs.lockMode = (byte) Mapper.BankOperationLockMode.it2Yjy(lockTypes);
        int rCode = mApisModule.nlUFCTagOpLock(tagLockT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public READER_STATE LockTagByAnt(int ant, int lockObjects, int lockTypes, String hexAccessPwd) {
        // The antenna argument is ignored, as in every ByAnt variant.
        return LockTag(lockObjects, lockTypes, hexAccessPwd);
    }

    @Override
    public READER_STATE destroyTag(String hexKillPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---destroyTag(), Module is not ready, return.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagKillT tagKillT = new NLUrfTagKillT();
        tagKillT.limitArgs = mTagFilterDetails;
        // Unlike read, write and lock, this applies no default for an empty password; the text is
        // converted as given.
        tagKillT.killPwd = NLApisModule.hexStrToBytes(hexKillPwd);
        int rCode = mApisModule.nlUFCTagOpKill(tagKillT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public READER_STATE destroyTagByAnt(int ant, String hexKillPwd) {
        return destroyTag(hexKillPwd);
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public READER_STATE startTagInventory() {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---startTagInventory(), Module is not ready, return.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        // A second start while running is reported as success without sending a command.
        if (isInv) {
            //已经在盘存过程中不需要重新开始盘存
            Log.d(TAG, "---startTagInventory(), Already in inventory, return.");
            return READER_STATE.OK_ERR;
        }
        // The flag is set before the module call and restored on failure, so a second caller
        // during the call sees inventory as running.
        isInv = true;
        int rCode = mApisModule.nlUFCInvStart();
        READER_STATE er = Mapper.ResultCode.map(rCode);
        if (er != READER_STATE.OK_ERR) {
            isInv = false;
        }
        return er;
    }

    @Override
    public READER_STATE stopTagInventory() {
        Log.d(TAG, "stopTagInventory-h: ");
        // Even when the module is not ready the flag is cleared, so state is consistent after a
        // disconnect.
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---stopTagInventory(), Module is not ready, return.");
            isInv = false;
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        // When no inventory is known to be running, no stop command is sent.
        if (!isInv) {
            //并没有开始盘存操作，不需要执行停止盘存操作
            return READER_STATE.OK_ERR;
        }
        isInv = false;
        int rCode = mApisModule.nlUFCInvStop();
        // Also stops the TagsCache timer obtained for this result sender, after the module stop
        // command.
        TagsCache.getInstance(mResultSender).stopTimer();
        READER_STATE er = Mapper.ResultCode.map(rCode);
        Log.d(TAG, String.format("---stopTagInventory, er:=[%s]", er.name()));
        return er;
    }

    @Override
    public READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagData(), Module is not ready, return.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT tagWriteT = new NLUrfTagWriteT();
        tagWriteT.limitArgs = mTagFilterDetails;
        tagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationWrite.map(bank);
        tagWriteT.writeArgs.wordPointer = address;
        // The word count is half the byte length: 6 bytes write 3 words. With an odd length, the
        // last byte is not counted.
        tagWriteT.writeArgs.wordCount = (byte) (data.length / 2);
        tagWriteT.writeArgs.data = data;
        tagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccessPwd)?"00000000":hexAccessPwd);
        Wrapper.toString(tagWriteT.writeArgs);
        int rCode = mApisModule.nlUFCTagOpWrite(tagWriteT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public READER_STATE writeTagDataByAnt(int ant, int bank, int address, byte[] data, String hexAccessPwd) {
        return writeTagData(bank, address, data, hexAccessPwd);
    }

    @Override
    public READER_STATE writeTagEpcEx(byte[] epcBytes, String hexAccessPwd) {
        if (!isConnectedAndReady || mApisModule == null) {
            Log.d(TAG, "---writeTagEpcEx(), Module is not ready, return.");
            return READER_STATE.UNKNOWN_READER_TYPE;
        }
        NLUrfTagWriteT tagWriteT = new NLUrfTagWriteT();
        tagWriteT.limitArgs = mTagFilterDetails;
        // Uses a fixed bank from Mapper mapping id 1 and word pointer 2, with the word count from
        // the EPC length; for example, 12 bytes give 6 words.
        tagWriteT.writeArgs.memoryBank = (byte) Mapper.BankOperationRead.map(1);
        tagWriteT.writeArgs.wordPointer = 2;
        tagWriteT.writeArgs.wordCount = (byte) (epcBytes.length / 2);
        tagWriteT.writeArgs.data = epcBytes;
        // An empty password is replaced with zeros, as in writeTagData.
        tagWriteT.writeArgs.accessPwd = NLApisModule.hexStrToBytes(TextUtils.isEmpty(hexAccessPwd) ? "00000000" : hexAccessPwd);
        // The fixed first argument selects the extended write variant in the module API; the
        // request otherwise matches writeTagData.
        int rCode = mApisModule.nlUFCTagOpWriteEx((byte) 12, tagWriteT);
        return Mapper.ResultCode.map(rCode);
    }

    @Override
    public READER_STATE writeTagEpcExByAnt(int ant, byte[] epcBytes, String hexAccessPwd) {
        return writeTagEpcEx(epcBytes, hexAccessPwd);
    }

    @Override
    public String getUHFDeviceModel() {
        // Gated on the module having reported ready rather than on the full connection, which is
        // why isConnected is true during initDataOnConnect.
        if (!isDevConnectPreInit || mApisModule == null) {
            Log.d(TAG, "--getUHFDeviceModel(), module is not connect, return.");
            return null;
        }
        if (!TextUtils.isEmpty(mUhfDeviceModel)) {
            return mUhfDeviceModel;
        }
        NLUrmFactoryInfoT nlUrmFactoryInfoT = new NLUrmFactoryInfoT();
        // The factory info is queried on each call, but only its result code is logged; the model
        // string comes from the fallback below.
        int rCode = mApisModule.nlUFCGetFactoryInfo(nlUrmFactoryInfoT);
        Log.d(TAG, String.format("---getUHFDeviceModel(), GetFwv, Ecode:=[%d], model:=[%s]", rCode, mUhfDeviceModel));
        if (TextUtils.isEmpty(mUhfDeviceModel)) {
            return "URM300";
        }
        return mUhfDeviceModel;
    }

    @Override
    public String getParam(String paramKey, String param, String sDefValue) {
        if (!isDevConnectPreInit || mApisModule == null) {
            Log.d(TAG, "--getParam(), Module not connect, return.");
            return sDefValue;
        }
        Log.d(TAG, "Enter getParam, " + String.format("paramKey=%s,paramName=%s,sDefValue=%s", paramKey, param, sDefValue));
        String resValue = sDefValue;
        String keyTagFilter = "TAG_FILTER";
        String keyInvRssi = "INV_FIELD_RSSI";
        String keyInvFreq = "INV_FIELD_FREQUENCE";
        String keyGetPlaid = "IS_PLAID_MODE";
        if (keyTagFilter.equals(paramKey)) {
            NLUfcMultiSelectT selectT = mAllParamsT.ufc_selects;
            NLUfcMultiSelectT.NLUfcSelectT nlUfcselectT = selectT.selects[0];
            // Only the first select entry is reported. When it is disabled the default value is
            // returned.
            if (nlUfcselectT.enable) {
                byte bank = nlUfcselectT.memoryBank;
                byte flen = nlUfcselectT.lenBits;
                // The hex text covers lenBits / 8 whole bytes: a 96-bit filter gives 12 bytes, or
                // 24 hex characters. Bits beyond a whole byte are not included.
                String fdata = NLApisModule.bytesToHexStr(nlUfcselectT.data, 0, nlUfcselectT.lenBits / 8);
                int startaddr  = nlUfcselectT.addrBits;
                int isInvert = (selectT.bInverse == true ? 1 : 0);
                try {
                    JSONObject nlUfcselectTjson = new JSONObject();
                    nlUfcselectTjson.put("bank",bank);
                    nlUfcselectTjson.put("fdata",fdata);
                    nlUfcselectTjson.put("flen",flen);
                    nlUfcselectTjson.put("startaddr",startaddr);
                    nlUfcselectTjson.put("isInvert",isInvert);
                    String sValue = nlUfcselectTjson.toString();
                    Log.d(TAG, "--getParam, " + keyTagFilter + " sValue:= " + sValue);
                    return sValue;
                } catch (Exception e) {
                }
            }
        } else if (keyInvRssi.equals(paramKey)) {
            if ("PARAM_INV_FIELD_RSSI".equals(param)) {
                NLUrmTagAddtionalDataT tagAddtionalFieldS = mAllParamsT.tag_addtional_enables;
                Log.d(TAG, "--getParam, " + keyInvRssi + ", cfg.enRssi:=" + tagAddtionalFieldS.enRssi);
                return tagAddtionalFieldS.enRssi ? "1" : "0";
            }
        } else if (keyInvFreq.equals(paramKey)) {
            if ("PARAM_INV_FIELD_FREQUENCE".equals(param)) {
                NLUrmTagAddtionalDataT tagAddtionalFieldS = mAllParamsT.tag_addtional_enables;
                Log.d(TAG, "--getParam, " + keyInvFreq + ", cfg.enAntfreq:=" + tagAddtionalFieldS.enAntfreq);
                return tagAddtionalFieldS.enAntfreq ? "1" : "0";
            }
        } else if (keyGetPlaid.equals(paramKey)) {
            // Derived from the first antenna's power in the RF_ANTPOWER JSON. For example,
            // readPower 34 and writePower 35 give "true", while 33 for either gives "false".
            String sAntPowerValue = getParam("RF_ANTPOWER", "", "");
            JSONArray anstPower = null;
            try {
                anstPower = new JSONArray(sAntPowerValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject singleInfoJson = anstPower.optJSONObject(0);
            singleInfoJson.optInt("antid");
            int readPower = singleInfoJson.optInt("readPower");
            int writePower = singleInfoJson.optInt("writePower");
            // plaid mode when both read and write power exceed 33
            return ((short) readPower > 33 && (short) writePower > 33) ? "true" : "false";
        } else if ("GET_YJY_BEAN".equals(paramKey)) {
            // param is "antenna|regionId|txPower", for example "1|7|30", and the VSWR sweep
            // starts. The returned text is only the start result; readings arrive later as
            // broadcasts from the handler. With fewer than three parts, the default is returned.
            String[] parms = param.split("\\|");
            if (parms != null && parms.length > 2) {
                int antenna = Integer.parseInt(parms[0]);
                int regionId = Integer.parseInt(parms[1]);
                int txPower = Integer.parseInt(parms[2]);
                NLSwrParamT swrParamT = new NLSwrParamT();
                swrParamT.antenna = (byte) antenna;
                swrParamT.regionId = (byte) regionId;
                swrParamT.txPower = (byte) txPower;
                Log.d(TAG, "getParam: " + String.format("antenna=%s,regionId=%s,txPower=%s", antenna, regionId, txPower));
                return Mapper.ResultCode.map(mApisModule.nlUFCVswr(swrParamT)) + "";
            }
        }else if ("RF_MAXPOWER".equals(paramKey)) {
            // A fixed pair of 3300 values, not read from the module. setParam RF_ANTPOWER scales
            // values of 100 or more down by 100, so 3300 becomes 33.
            final String maxPowerValue = UHFConstants.converToString(new int[]{3300, 3300});
            return maxPowerValue != null ? maxPowerValue : sDefValue;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            NLUrmAntsParamT obj_ants_params = mAllParamsT.obj_ants_params;
            byte antsCount = obj_ants_params.validAnts;
            JSONArray antsJsonArray = new JSONArray();
            // One JSON object per valid antenna, holding the number and inventory and
            // tag-operation power as cached; for example,
            // [{"antid":1,"readPower":30,"writePower":30,"enable":true}].
            for (int i = 0; i < antsCount; i++) {
                NLUrmAntsParamT.NLUrmAntCfgT nlUrmAntCfgT = obj_ants_params.antsCfg[i];

                JSONObject singleAntJson =new JSONObject();
                try {

                    singleAntJson.put("antid", (short) nlUrmAntCfgT.antNo);
                    singleAntJson.put("readPower",nlUrmAntCfgT.txPowerInv);
                    singleAntJson.put("writePower",nlUrmAntCfgT.txPowerTag);
                    singleAntJson.put("enable",nlUrmAntCfgT.enable);
                    antsJsonArray.put(singleAntJson);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            resValue = antsJsonArray.toString();
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            byte session = mAllParamsT.tag_proto.session;
            // The byte is widened before formatting, so the session prints as a number such as
            // "1".
            resValue = String.valueOf((short)session);
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            // Returns the initial Q only in fixed-Q mode; otherwise "-1", the same value setParam
            // accepts to leave fixed-Q mode.
            resValue = tag_proto.fixedQMode ? String.valueOf(tag_proto.initialQ) : "-1";
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            // Converts the module's RF mode back to the library's tag encoding code, the inverse
            // of the mapping setParam uses.
            resValue = Mapper.Mode.yJy2It(mAllParamsT.tag_proto.rfMode) + "";
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            //void (0=A; 1=B; 2=A->B; 3=B->A)
            NLUrmProtoT tag_proto = mAllParamsT.tag_proto;
            // Combines the start target and the dual flag into one code: start 1 with dual on
            // gives 3. A start value other than 0 or 1 yields 0.
            byte tmp = 0;
            byte target = tag_proto.startTarget;
            if (!tag_proto.dualTarget) {
                if (0 == target) {
                    tmp = 0;
                } else if (1 == target) {
                    tmp = 1;
                }
            } else {
                if (0 == target) {
                    tmp = 2;
                } else if (1 == target) {
                    tmp = 3;
                }
            }
            resValue = tmp + "";
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            int[] freqArray = nlUrmFreqsT.freqs;
            int freqCount = nlUrmFreqsT.cntFreqs;
            int[] oriFreqArray = new int[freqCount];
            // Only the first cntFreqs entries are valid, so a cache with 4 frequencies yields a
            // four-value list even if the array is longer.
            System.arraycopy(freqArray, 0, oriFreqArray, 0, freqCount);
            resValue = UHFConstants.converToString(oriFreqArray);
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // Reports the library's region code, mapped back from the module's region id.
            resValue = Mapper.Region.mapInvert(mAllParamsT.freqs_cfg.regionId) + "";
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if ("COMMON_CMD".equals(paramKey)) {
            byte[] res = new byte[1024];
            // The command text is sent upper-cased into a 1024-byte response buffer.
            mApisModule.nlUFCCommonQA(param.toUpperCase(), res, 1000);
            int resLen = 0;
            // The reply is treated as zero-terminated text: the length stops at the first zero
            // byte, or at 1024.
            while (resLen < res.length && res[resLen] != 0) {
                resLen++;
            }
            resValue = new String(res, 0, resLen);
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Both lookups go through getBeanValueFromDevice, which finds the module getter by
            // parameter type. The firmware version uses a getter that fills a StringBuffer.
            NLUrmFactoryInfoT urmFactoryInfoT = getBeanValueFromDevice(new NLUrmFactoryInfoT());
            resValue =  "\r\nSKU:"+urmFactoryInfoT.sku + "\r\n";
            resValue += "MID:"+urmFactoryInfoT.mid + "\r\n";
            resValue += "Date:"+urmFactoryInfoT.date + "\r\n";
            resValue += "SN:"+urmFactoryInfoT.sn + "\r\n";
            resValue += "manufactory:"+urmFactoryInfoT.name + "\r\n";
            resValue += "FWV:"+ getBeanValueFromDevice(new StringBuffer()).toString()+ "\r\n";
            Log.d(TAG, "--getParam, key:=" + paramKey + ", param:=" + param + ", resValue:=" + resValue);
        } else if ("COMMON_CMD_INV_Start".equals(paramKey)) {
            // These two keys start or stop inventory as a side effect and return sDefValue, not
            // the command result.
            startTagInventory();
        } else if ("COMMON_CMD_INV_STOP".equals(paramKey)) {
            stopTagInventory();
        } else if ("URM_BAUD_SWITCH".equals(paramKey)) {
//            不支持
        }
        return resValue;
    }

    /**
     * Wraps JSON errors in RuntimeException, so malformed INVENTORY_REGULAR_TIME input throws out
     * of setParam instead of returning an error code.
     */
    private JSONObject string2Json(String input) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(input);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return jsonObject;
    }

    @Override
    public READER_STATE setParam(String paramKey, String param, String sValue) {
        if (!isDevConnectPreInit || mApisModule == null) {
            Log.d(TAG, "--setParam(), Module not connect, return.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "Enter setParam, " + String.format("paramKey=%s,paramName=%s,sValue=%s", paramKey, param, sValue));
        int rCode = 0;
        UHFReader.READER_STATE er = UHFReader.READER_STATE.OK_ERR;

        // A START call opens batch mode, and a COMMIT sends all of mAllParamsT at once. Any other
        // param for this key changes nothing and returns OK_ERR.
        if ("BATCH_SETTING".equals(paramKey)) {
            if ("PARAM_BATCH_SETTING_START".equals(param)) {
                beginBatchSetting = true;
                Log.d(TAG, "==================Begin batch setParams==================");
            }
            if ("PARAM_BATCH_SETTING_COMMIT".equals(param)) {
                Log.d(TAG, "----------Commit batch setParams start----------");
                // A failed commit reloads the whole cache, so every value edited during the batch
                // is replaced by the module's values.
                rCode = mApisModule.nlUFCSetParams(mAllParamsT);
                er = Mapper.ResultCode.map(rCode);
                if (er != READER_STATE.OK_ERR) {
                    //失败时重新从模块中拉取全量配置刷新本地缓存
                    mAllParamsT = new NLUfcParamsT();
                    mApisModule.nlUFCGetParams(mAllParamsT);
                }
                beginBatchSetting = false;
                Log.d(TAG, "+++++ Batch settings, state:= " + er);
                Log.d(TAG, "----------Commit batch setParams complete----------");
                Log.d(TAG, "==================End batch setParams==================");
                return er;
            }
            return READER_STATE.OK_ERR;
        }

        // The default for keys below; RF_ANTPOWER with an empty array returns it unchanged.
        er = READER_STATE.CMD_FAILED_ERR;
        if ("INVENTORY_SCENE".equals(paramKey)) {
            // sValue is parsed as a byte and, unlike most keys, the cache is updated only after
            // success, so a failure needs no reload.
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryScene(Byte.parseByte(sValue)));
            if (er == READER_STATE.OK_ERR) {
                mAllParamsT.scene_id = new byte[]{Byte.parseByte(sValue)};
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("INVENTORY_IDLE_TIME")) {
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryIdleTime(Integer.parseInt(sValue)));
            if (er == READER_STATE.OK_ERR) {
                // The value is stored in the cache as a one-element array after success, as with
                // the scene id.
                mAllParamsT.idle_ms = new int[]{Integer.parseInt(sValue)};
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("INVENTORY_REGULAR_TIME")) {
            //INVENTORY_REGULAR_TIME:{"nominal":..,"extended":..,"regulatory":..,"offSameChannel":..}
            if (sValue == null) {
                return READER_STATE.IO_ERR;
            }
            JSONObject jsonObject = string2Json(sValue);
            // Missing JSON fields count as 0. The cache is replaced only on success.
            int nominal = jsonObject.optInt("nominal");
            int extended = jsonObject.optInt("extended");
            int regulatory = jsonObject.optInt("regulatory");
            int offSameChannel = jsonObject.optInt("offSameChannel");

            NLRegularTimeT regularTime = new NLRegularTimeT((byte) 0);
            regularTime.nominal = nominal;
            regularTime.extended = extended;
            regularTime.regulatory = regulatory;
            regularTime.offSameChannel = offSameChannel;
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetInventoryRegularTime(regularTime));
            if (er == READER_STATE.OK_ERR) {
                mAllParamsT.reg_timer = regularTime;
            }
            return er;
        } else if (paramKey.equals("TAG_FILTER")) {
            NLUfcMultiSelectT nlUfcMultiSelectT = mAllParamsT.ufc_selects;
            // Clearing turns off both the module's select entries and mTagFilterDetails, so tag
            // operations stop filtering too.
            if ("PARAM_CLEAR".equals(param) || null == sValue) {
                mTagFilterEnable = false;
                mTagFilterDetails.enableFilter = false;
                for (byte i = 0; (nlUfcMultiSelectT) != null && i < nlUfcMultiSelectT.selects.length; i++) {
                    nlUfcMultiSelectT.selects[i].enable = false;
                }
                nlUfcMultiSelectT.count = 0;
            } else {//启用过滤并配置了过滤参数
                mTagFilterEnable = true;
                try {
                    JSONObject jsonObject = new JSONObject(sValue);
                    // These reads throw JSONException if a required field is missing or not
                    // convertible, which takes the catch path below.
                    jsonObject.getInt("bank");
                    jsonObject.getInt("startaddr");
                    jsonObject.getString("fdata");
                    jsonObject.getInt("isInvert");
                    mTagFilterDetails.enableFilter = true;
                    mTagFilterDetails.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    mTagFilterDetails.addrBits = (byte) jsonObject.getInt("startaddr");
                    int flen = jsonObject.optInt("flen", -1);
                    if (flen != -1) {
                        mTagFilterDetails.lenBits = (byte) flen;
                    } else {
                        // Without flen, the length is four bits per hex digit: "E2003412" gives 32
                        // bits.
                        mTagFilterDetails.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }
                    mTagFilterDetails.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));

                    // Only select entry 0 is used, and the other entries are disabled below, so
                    // exactly one filter is active.
                    NLUfcMultiSelectT.NLUfcSelectT firstSelectT = nlUfcMultiSelectT.selects[0];
                    firstSelectT.enable = true;
                    firstSelectT.memoryBank = (byte) Mapper.BankFilter.map(jsonObject.getInt("bank"));
                    firstSelectT.addrBits = (byte) jsonObject.getInt("startaddr");
                    if (flen != -1) {
                        firstSelectT.lenBits = (byte) flen;
                    } else {
                        firstSelectT.lenBits = (byte) (jsonObject.getString("fdata").length() * 4);
                    }
                    firstSelectT.data = NLApisModule.hexStrToBytes(jsonObject.getString("fdata"));

                    // Any non-zero isInvert sets inverse matching for the select set.
                    nlUfcMultiSelectT.bInverse = (byte) jsonObject.getInt("isInvert") != 0;
                    for (int i = 1; (nlUfcMultiSelectT.selects) != null && i < nlUfcMultiSelectT.selects.length; i++) {
                        nlUfcMultiSelectT.selects[i].enable = false;
                    }
                    nlUfcMultiSelectT.count = 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Bad JSON reloads the module's selects into the cache and returns
                    // CMD_FAILED_ERR. mTagFilterDetails may already hold part of the new filter at
                    // that point.
                    NLUfcMultiSelectT nlUfcMultiSelectT0 = new NLUfcMultiSelectT();
                    mApisModule.nlUFCGetSelects(nlUfcMultiSelectT0);
                    mAllParamsT.ufc_selects = nlUfcMultiSelectT0;
                    return READER_STATE.CMD_FAILED_ERR;
                }
            }
            if (beginBatchSetting) {
                er = READER_STATE.OK_ERR;
            } else {
                Log.d(TAG, "===============================================");
                Log.d(TAG, "nlUfcMultiSelectT.count:=" + (int) nlUfcMultiSelectT.count);
                Log.d(TAG, "nlUfcMultiSelectT.bInverse:=" + nlUfcMultiSelectT.bInverse);
                Log.d(TAG, "nlUfcMultiSelectT.selects.enable:=" + nlUfcMultiSelectT.selects[0].enable);
                Log.d(TAG, "nlUfcMultiSelectT.selects.memoryBank:=" + (int) nlUfcMultiSelectT.selects[0].memoryBank);
                Log.d(TAG, "nlUfcMultiSelectT.selects.addrBits:=" + nlUfcMultiSelectT.selects[0].addrBits);
                Log.d(TAG, "nlUfcMultiSelectT.selects.lenBits:=" + (int) nlUfcMultiSelectT.selects[0].lenBits);
                Log.d(TAG, "nlUfcMultiSelectT.selects.data:=" + NLApisModule.bytesToHexStr(nlUfcMultiSelectT.selects[0].data,
                        0, nlUfcMultiSelectT.selects[0].data.length));
                Log.d(TAG, "===============================================");
                er = Mapper.ResultCode.map(mApisModule.nlUFCSetSelects(nlUfcMultiSelectT));
            }
            if (er != READER_STATE.OK_ERR) {
                //失败时重新从模块中拉取单项配置刷新本地缓存
                NLUfcMultiSelectT nlUfcMultiSelectT0 = new NLUfcMultiSelectT();
                mApisModule.nlUFCGetSelects(nlUfcMultiSelectT0);
                mAllParamsT.ufc_selects = nlUfcMultiSelectT0;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            try {
                JSONArray antsArray = new JSONArray(sValue);
                int len = antsArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject singleJson = antsArray.getJSONObject(i);
                    singleJson.optInt("antid");
                    int readPower = singleJson.optInt("readPower");
                    int writePower = singleJson.optInt("writePower");
                    // Values of 100 or more are taken as hundredths: 3000 becomes 30 and 2950
                    // becomes 29 by integer division.
                    if (readPower >= 100) {
                        readPower = readPower / 100;
                    }
                    if (writePower >= 100) {
                        writePower = writePower / 100;
                    }
                    NLUrmAntsParamT nlUrmAntsParamT0 = mAllParamsT.obj_ants_params;
                    //不支持多槽
                    nlUrmAntsParamT0.validAnts = 1;
                    // Every array entry is written to antenna slot 0 as antenna 1 and, outside
                    // batch mode, sent at once. With several entries the last one is what the
                    // module keeps.
                    nlUrmAntsParamT0.antsCfg[0].antNo = 1;
                    nlUrmAntsParamT0.antsCfg[0].txPowerInv = (short) readPower;
                    nlUrmAntsParamT0.antsCfg[0].txPowerTag = (short) writePower;
                    er = beginBatchSetting ? READER_STATE.OK_ERR :
                                Mapper.ResultCode.map(mApisModule.nlUFCSetAntsPower(nlUrmAntsParamT0));
                    if (er != READER_STATE.OK_ERR) {
                        //失败时重新从模块中拉取单项配置刷新本地缓存
                        NLUrmAntsParamT obj_ants_params0 = new NLUrmAntsParamT();
                        mApisModule.nlUFCGetAntsPower(obj_ants_params0);
                        mAllParamsT.obj_ants_params = obj_ants_params0;
                    }
                }
            } catch (Exception ex) {
                // Parse errors are only logged; the method then returns whatever er held,
                // CMD_FAILED_ERR if none was sent.
                Log.w(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", failed.", ex);
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used. Empty input falls through to IO_ERR at
            // the end.
            int[] sessions = UHFConstants.convertToIntArray(sValue, ",");
            if (sessions != null && sessions.length > 0) {
                byte session = (byte) sessions[0];
                Log.d(TAG, "setParam POTL_GEN2_SESSION : " + String.format("session=%s", session));
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                nlUrmProtoT.session = session;
                if (beginBatchSetting) {
                    er = READER_STATE.OK_ERR;
                } else {
                    er = Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(nlUrmProtoT));
                    Log.d(TAG, "setParam POTL_GEN2_SESSION.KEY: " + String.format("usedTime %s", er.name()));
                }
                if (er != READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] qValues = UHFConstants.convertToIntArray(sValue, ",");
            if (qValues != null && qValues.length > 0) {
                int oriQValue = qValues[0];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                // -1 leaves fixed-Q mode and keeps the previous initial Q. Any other value, such
                // as 4, sets it and turns fixed-Q on.
                if (oriQValue == -1) {
                    //disable fixed Q mode
                    nlUrmProtoT.fixedQMode = false;
                } else {
                    nlUrmProtoT.initialQ = (byte) oriQValue;
                    nlUrmProtoT.fixedQMode = true;
                }
                er = beginBatchSetting ? READER_STATE.OK_ERR :
                        Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(nlUrmProtoT));
                if (er != READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
                return er;
            }
            return READER_STATE.IO_ERR;
        } else if ("INV_FIELD_RSSI".equals(paramKey)) {
            // 1 enables RSSI reporting and any other integer disables it. Non-numeric input throws
            // NumberFormatException.
            int enable = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT tagAddtionalFieldS = mAllParamsT.tag_addtional_enables;
            tagAddtionalFieldS.enRssi = (enable == 1);
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                        Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(tagAddtionalFieldS));
            if (er != READER_STATE.OK_ERR) {
                NLUrmTagAddtionalDataT tagAdditionalFieldS = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(tagAdditionalFieldS);
                mAllParamsT.tag_addtional_enables = tagAdditionalFieldS;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if ("INV_FIELD_FREQUENCE".equals(paramKey)) {
            int enable = Integer.parseInt(sValue);
            NLUrmTagAddtionalDataT tagAddtionalFieldS = mAllParamsT.tag_addtional_enables;
            tagAddtionalFieldS.enAntfreq = (enable == 1);
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetTagAdditionCfg(tagAddtionalFieldS));
            if (er != READER_STATE.OK_ERR) {
                NLUrmTagAddtionalDataT tagAdditionalFieldS = new NLUrmTagAddtionalDataT();
                mApisModule.nlUFCGetTagAdditionCfg(tagAdditionalFieldS);
                mAllParamsT.tag_addtional_enables = tagAdditionalFieldS;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] modes = UHFConstants.convertToIntArray(sValue, ",");
            if (modes != null && modes.length > 0) {
                int mode = modes[0];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                // The library's encoding code is mapped to the module's RF mode before the
                // protocol block is sent.
                nlUrmProtoT.rfMode = (short) Mapper.Mode.it2Yjy(mode);
                if (beginBatchSetting) {
                    er = READER_STATE.OK_ERR;
                } else {
                    rCode = mApisModule.nlUFCSetTagProtocal(nlUrmProtoT);
                    Log.d(TAG, "--setParams, mode.rfMode:=" + nlUrmProtoT.rfMode + ", er:=" + rCode);
                    er = Mapper.ResultCode.map(rCode);
                }
                if (er != READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
                return er;
            }
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            //void (0=A; 1=B; 2=A->B; 3=B->A)
            int[] targets = UHFConstants.convertToIntArray(sValue, ",");
            if (targets != null && targets.length > 0) {
                int oriTarget = targets[0];
                NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
                // The inverse of getParam: for example, 2 sets start target 0 with dual targeting.
                // Codes outside 0 to 3 return IO_ERR and leave the cache unchanged.
                if (oriTarget == 0) {
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = false;
                } else if (oriTarget == 1) {
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = false;
                } else if (oriTarget == 2) {
                    nlUrmProtoT.startTarget = 0;
                    nlUrmProtoT.dualTarget = true;
                } else if (oriTarget == 3) {
                    nlUrmProtoT.startTarget = 1;
                    nlUrmProtoT.dualTarget = true;
                } else {
                    Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + READER_STATE.IO_ERR);
                    return READER_STATE.IO_ERR;
                }
                er = beginBatchSetting ? READER_STATE.OK_ERR :
                        Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(nlUrmProtoT));
                if (er != READER_STATE.OK_ERR) {
                    NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                    mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                    mAllParamsT.tag_proto = nlUrmProtoT1;
                }
                Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
                return er;
            }
        } else if ("INV_POLICY".equals(paramKey)) {
            // Empty and non-digit input is refused before parsing.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return READER_STATE.CMD_FAILED_ERR;
            }
            // Applied through setInvMode, which goes through the settings service rather than the
            // cache directly.
            er = setInvMode(Integer.parseInt(sValue));
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // The library region code is mapped to a module id, which also picks the default
            // channel list; the list and count replace the cached frequency configuration.
            int regionId = Mapper.Region.map(Integer.parseInt(sValue));
            mCurrRegion = (byte) regionId;
            int[] freqs = getFreqs(regionId);
            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            nlUrmFreqsT.regionId = mCurrRegion;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;
            nlUrmFreqsT.freqs = freqs;
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(nlUrmFreqsT));
            if (er != READER_STATE.OK_ERR) {
                NLUrmFreqsT nlUrmFreqsT1 = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT1);
                mAllParamsT.freqs_cfg = nlUrmFreqsT1;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            int[] freqs = UHFConstants.convertToIntArray(sValue, ",");
            // Only a null result is refused. The region id is kept, so a custom list is stored
            // under the current region.
            if (freqs == null) {
                Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + READER_STATE.IO_ERR);
                return READER_STATE.IO_ERR;
            }

            NLUrmFreqsT nlUrmFreqsT = mAllParamsT.freqs_cfg;
            nlUrmFreqsT.freqs = freqs;
            nlUrmFreqsT.cntFreqs = (byte) freqs.length;

            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetFreqList(nlUrmFreqsT));
            if (er != READER_STATE.OK_ERR) {
                NLUrmFreqsT nlUrmFreqsT1 = new NLUrmFreqsT();
                mApisModule.nlUFCGetFreqList(nlUrmFreqsT1);
                mAllParamsT.freqs_cfg = nlUrmFreqsT1;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            NLUfcExtCmdsT nlUfcExtCmdsT = mAllParamsT.ufc_ext_cmds;
            // One extra read is configured per inventory. Clearing, when sValue is null or
            // PARAM_CLEAR comes with "1", sets the count to 0 and leaves entry 0 as it was.
            nlUfcExtCmdsT.count = 1;
            if (sValue == null || (param.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                nlUfcExtCmdsT.count = 0;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(sValue);
                    int bank = jsonObject.optInt("bank");
                    int startaddr = jsonObject.optInt("startaddr");
                    int bytecnt = jsonObject.optInt("bytecnt");
                    jsonObject.optString("accesspwd");
                    // The bank must be above NONE and at most USER; otherwise CMD_FAILED_ERR is
                    // returned with the count already set to 1 in the cache.
                    if (bank > UHFReader.BANK_TYPE.USER.value() || bank <= UHFReader.BANK_TYPE.NONE.value()) {
                        return READER_STATE.CMD_FAILED_ERR;
                    }
                    NLUfcExtCmdReadT nlUfcExtCmdReadT = (NLUfcExtCmdReadT) nlUfcExtCmdsT.transactions[0];
                    nlUfcExtCmdReadT.enabled = true;
                    nlUfcExtCmdReadT.cmd = 1;
                    nlUfcExtCmdReadT.bank = (byte) bank;
                    // The byte count becomes words by halving: 12 bytes read 6 words, and an odd
                    // count loses its last byte.
                    nlUfcExtCmdReadT.lenWord = (byte) (bytecnt / 2);
                    nlUfcExtCmdReadT.addrWord = startaddr;

                } catch (Exception ex) {
                    NLUfcExtCmdsT nlUfcExtCmdsT1 = new NLUfcExtCmdsT();
                    mApisModule.nlUFCGetExtCmds(nlUfcExtCmdsT1);
                    mAllParamsT.ufc_ext_cmds = nlUfcExtCmdsT1;
                    return READER_STATE.CMD_FAILED_ERR;
                }
            }
            if (beginBatchSetting) {
                er = READER_STATE.OK_ERR;
            } else {
                rCode = mApisModule.nlUFCSetExtCmds(nlUfcExtCmdsT);

                Log.d(TAG, "-----------------------------------");
                NLUfcExtCmdReadT nlUfcExtCmdReadT = (NLUfcExtCmdReadT) nlUfcExtCmdsT.transactions[0];
                Log.d(TAG, "nlUfcExtCmdReadT.enabled:=" + nlUfcExtCmdReadT.enabled);
                Log.d(TAG, "nlUfcExtCmdReadT.cmd:=" + nlUfcExtCmdReadT.cmd);
                Log.d(TAG, "nlUfcExtCmdReadT.bank:=" + nlUfcExtCmdReadT.bank);
                Log.d(TAG, "nlUfcExtCmdReadT.lenWord:=" + nlUfcExtCmdReadT.lenWord);
                Log.d(TAG, "nlUfcExtCmdReadT.addrWord:=" + nlUfcExtCmdReadT.addrWord);
                Log.d(TAG, "Result code:=" + rCode);
                Log.d(TAG, "-----------------------------------");
                er = Mapper.ResultCode.map(rCode);
            }

            if (er != READER_STATE.OK_ERR) {
                NLUfcExtCmdsT nlUfcExtCmdsT1 = new NLUfcExtCmdsT();
                mApisModule.nlUFCGetExtCmds(nlUfcExtCmdsT1);
                mAllParamsT.ufc_ext_cmds = nlUfcExtCmdsT1;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if (paramKey.equals("INV_CLEAR_CACHE")) {
            //State inventory data is no longer cleared.
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + READER_STATE.OK_ERR);
            return READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            //nothing to set
        } else if (paramKey.equals("FAST_ID")) {
            NLUrmProtoT nlUrmProtoT = mAllParamsT.tag_proto;
            // Only "1" enables fast ID; any other text, including null, disables it.
            nlUrmProtoT.fastIdEnable = "1".equals(sValue);
            er = beginBatchSetting ? READER_STATE.OK_ERR :
                    Mapper.ResultCode.map(mApisModule.nlUFCSetTagProtocal(nlUrmProtoT));
            if (er != READER_STATE.OK_ERR) {
                NLUrmProtoT nlUrmProtoT1 = new NLUrmProtoT();
                mApisModule.nlUFCGetTagProtocal(nlUrmProtoT1);
                mAllParamsT.tag_proto = nlUrmProtoT1;
            }
            Log.d(TAG, "--setParams, key:=" + paramKey + ", param:=" + param + ", sValue:=" + sValue + ", er:=" + er);
            return er;
        } else if ("CARRIER_WAVE".equals(paramKey)) {
            if ("PARAM_DO_CARRIER_WAVE_REMAIN".equals(param)) {
                // Sent directly even in batch mode, since it is not part of the cached parameters.
                // Other params under this key return IO_ERR.
                rCode = mApisModule.nlUFCSetCarrayWaveRemainOn("1".equals(sValue));
                er = Mapper.ResultCode.map(rCode);
                Log.d(TAG, String.format("---setParam, %s,rCode:=[%d] er:=[%s]",param,rCode,er.name()));
                return er;
            }
        }
        return READER_STATE.IO_ERR;
    }

    /**
     * Maps a policy number to a preset. 1 gives session 1, encoding code 10 and target 0. 2 only
     * selects scene 1. Any other value selects scene 0, session 0, encoding code 11 and target 2.
     * Steps run in order through the settings service and stop at the first failure, whose result
     * is returned.
     */
    private READER_STATE setInvMode(int invMode) {
        Log.d(TAG, "setInvMode: " + (invMode));
        String tagEncode = "", tagTarget = "";
        int tagSession = 0;
        if (1 == invMode) {
            tagSession = 1;
            tagEncode = "10";
            tagTarget = "0";
        } else if (2 == invMode) {
            // Policy 2 sets only the scene and leaves session, encoding and target as they were.
            return mSettingsService.setParam("INVENTORY_SCENE",
                                            "PARAM_INVENTORY_SCENE", String.valueOf(1));
        } else {
            tagSession = 0;
            tagEncode = "11";
            tagTarget = "2";
        }
        UHFReader.READER_STATE err = UHFReader.READER_STATE.IO_ERR;
        err = mSettingsService.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE",
                                        String.valueOf(0));
        if(err == UHFReader.READER_STATE.OK_ERR) {
            err = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION",
                                            String.valueOf(tagSession));
        }
        if (err == UHFReader.READER_STATE.OK_ERR) {
            err = mSettingsService.setParam("POTL_GEN2_TAGENCODING",
                                            "PARAM_POTL_GEN2_TAGENCODING", tagEncode);
        }
        if (err == UHFReader.READER_STATE.OK_ERR) {
            err = mSettingsService.setParam("POTL_GEN2_TARGET",
                                            "PARAM_POTL_GEN2_TARGET", tagTarget);
        }
        return err;
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String mUpdateFilePath) {
        return null;
    }

    @Override
    public Map<String, Object> getAllParams() {
        return null;
    }

    @Override
    public boolean restoreDefaultSettings() {
        if (!isConnectedAndReady) {
            Log.d(TAG, "---restoreDefaultSettings(), Module is not ready, return.");
            return false;
        }
        boolean result = false;
        try {
            result = mSettingsService.clearSavedUHFSettings();
            if (result) {
                mSettingsService.effectParams(this);
            }
            Log.d(TAG, "Reset default settings complete, state: " + result);
        } catch (Exception ex) {
            Log.w(TAG, "Do reset default settings failed.", ex);
            result = false;
        }
        return result;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        // Returns null until connect() has finished loading parameters, even when the module is
        // already ready.
        if (!isConnectedAndReady) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, UHFManager.PLUGIN_TYPE_BLE, getUHFDeviceModel());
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
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {
        Log.d(TAG, "setOnUHFDeviceStateChangeListener: " + String.format("stateListener=%s", stateListener));
        mStateListener = stateListener;
    }

    @Override
    public void destroy() {

    }

    /**
     * Convenience form of modifySpecifiedFields for one field.
     */
    private <T, K> T modifySpecifiedField(String fieldName, K value, T bean) {
        Map<String, Object> kvMap = new HashMap();
        kvMap.put(fieldName, value);
        return modifySpecifiedFields(kvMap, bean);
    }

    /**
     * Reads the bean from the module, then sets each named public field. It returns the same bean,
     * or null on a reflection failure. Nothing here writes the bean back to the module.
     */
    private <T, Vs> T modifySpecifiedFields(Map<String, Vs> kvMap, T bean) {
        try {
            Object def = getBeanValueFromDevice(bean);
            Set<String> keys = kvMap.keySet();
            for (String subKey : keys) {
                // getField finds public fields only, including inherited ones; a non-public name
                // raises NoSuchFieldException and the result is null.
                Field field = def.getClass().getField(subKey);
                field.setAccessible(true);
                field.set(def, kvMap.get(subKey));
            }
            return (T) def;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the bean from the module, then returns one public field's value. On a reflection error
     * it returns null.
     */
    private <T, K> T getBeanFieldValueFromDevice(K bean, String fieldName) {
        try {
            getBeanValueFromDevice(bean);
            Field field = bean.getClass().getField(fieldName);
            field.setAccessible(true);
            Object value = field.get(bean);
            Log.d(TAG, "getBeanFieldValue: " + String.format("fieldName:%s,fieldValue:%s", fieldName, Wrapper.isArray(value) ? Wrapper.arrayItem2String(value) : value));
            return (T)value;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the given bean by calling the NLApisModule getter whose only parameter has the same
     * simple class name and whose name contains "Get". The method found is cached for later calls.
     * If no method matches, the bean is returned untouched and nothing is cached.
     */
    private <T> T getBeanValueFromDevice(T nlUrmFactoryInfoT) {
        synchronized (mBeanMethodMap) {
        if (isInCache(nlUrmFactoryInfoT.getClass().getSimpleName())) {
            return invokeFromCached(nlUrmFactoryInfoT);
        } else {
            // The search takes the first match in the order reflection reports, which is not
            // guaranteed, so the chosen getter is undefined when several qualify.
            Method[] methods = NLApisModule.class.getDeclaredMethods();
            for (Method item : methods) {
                //查找参数类型与bean类型一致的Get方法
                if (!item.getName().contains("Get")) {
                    continue;
                }
                Class<?>[] parameters = item.getParameterTypes();
                if(parameters.length != 1) {
                    continue;
                }
                Class<?> parameter = parameters[0];
                if(!parameter.getSimpleName().equals(nlUrmFactoryInfoT.getClass().getSimpleName())){
                    continue;
                }
                try {
                    // The method is cached before it is invoked. A getter that throws is still
                    // reused on the next call.
                    mBeanMethodMap.put(nlUrmFactoryInfoT.getClass().getSimpleName(), item);
                    item.invoke(mApisModule, nlUrmFactoryInfoT);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                return nlUrmFactoryInfoT;
            }
        }
        return nlUrmFactoryInfoT;
        }
    }

    private static boolean isInCache(String name) {
        // Called only while getBeanValueFromDevice holds the map's lock.
        return mBeanMethodMap.keySet().contains(name);
    }

    private <T> T invokeFromCached(T nlUrmFactoryInfoT) {
        // The method comes from the cache built by getBeanValueFromDevice; failures are wrapped in
        // RuntimeException as in the first lookup.
        Method method = mBeanMethodMap.get(nlUrmFactoryInfoT.getClass().getSimpleName());
        try {
            method.invoke(mApisModule, nlUrmFactoryInfoT);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return nlUrmFactoryInfoT;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public void ready() {

    }

    /**
     * The array returned is stored directly in the cached frequency configuration, with its length
     * as the channel count.
     */
    private int[] getFreqs(int paramValue) {
        // Unlisted ids get the FCC list. -1 selects all channels, 7 the lower ETSI list, 10 the
        // China list and 25 the JP list.
        int[] ret = NLArgUrmDefines.DEF_FREQS_FCC;
        if (paramValue == -1) {
            ret = NLArgUrmDefines.DEF_FREQS_ALL;
        } else if (paramValue == 7) {
            ret = NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
        } else if (paramValue == 10) {
            ret = NLArgUrmDefines.DEF_FREQS_CHINA;
        } else if (paramValue == 25) {
            ret = NLArgUrmDefines.DEF_FREQS_JP;
        }
        return ret;
    }
}
