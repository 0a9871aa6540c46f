/*
 * Exposes a UHF RFID reader as a bound Android service: onBind hands out a single binder that owns
 * every reader adapter, picks one at connect time and forwards tag, lock, write and inventory
 * calls to it. Connecting runs on a worker thread that tries adapters in an order set by device
 * model, plug-in type and address form, and keeps the first that answers OK_ERR in mUHFAdapter.
 * Each state change goes through sendStateChange, which drops the adapter on disconnect or failure
 * and queues the state to a background handler that calls the listener and broadcasts it. Trigger,
 * output-mode and prompt settings are read and written through the settings service, with global
 * scan settings as the fallback.
 */
package com.elmeno.uhf.lib.services;

import aidc.uhf.pda.args_comm.NLApisModule;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.android.server.bcr.IBCRService;
import com.android.server.bcr.IScanSettingsService;
import com.elmeno.uhf.lib.IUHFService;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.nation_rfid.NationRFIDSerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_NetAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf120.NlUrf120_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_NetAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2BleAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionBleUHFAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionUHFAdapter;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.scanner.ScanSettings;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds only the process-wide service reference and its context; all reader state lives in the
 * nested binder, which is reached through onBind.
 */
public class UHFService extends Service {
    /**
     * Set to the running service in onCreate and cleared in onDestroy; stopService in the binder
     * uses it to call stopSelf, so while it is null that call does nothing.
     */
    private static UHFService mUHFService;
    private static final String TAG = "NL_UHF/UHFService";
    /**
     * With the value 1, the loop in asyncConnect calls doConnect once, breaks right after, and
     * never reaches the 500 ms sleep; each step above 1 adds one attempt and one sleep.
     */
    private static final int RE_CONNECT_TIMES = 1;//连接失败时，尝试的重连总次数（第一次连接 + 重连次数）

    static {
        // Runs once when the class is loaded, so the native module is initialised before any
        // binder or adapter can call into it, including the serial module-id lookup.
        NLApisModule.nlUrmSdkInit(null);
    }

    /**
     * Application context, set by onCreate or by the private constructor; onBind passes it to the
     * binder, which keeps it for broadcasts, receivers and content-resolver access.
     */
    private Context mContext;
    private MyBinder myBinder;
    private UHFSettingService mSettingsService;
    private UHFModuleInfo mUHFModuleInfo;

    /** Used by the framework when the service is bound; onCreate gives it the context. */
    public UHFService() {
    }

    /**
     * Only reached through getInstance, which builds a service object outside the framework; that
     * object holds a context but has not gone through onCreate.
     */
    private UHFService(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the instance stored by onCreate if there is one; otherwise it creates and stores a
     * detached one, which a later onCreate replaces.
     */
    public static UHFService getInstance(Context context) {
        if (mUHFService == null) {
            mUHFService = new UHFService(context);
        }
        return mUHFService;
    }

    /**
     * Stores the application context for the binder and publishes this instance so stopService can
     * reach it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = getApplicationContext();
        mUHFService = this;
    }

    /**
     * Locked on the service so concurrent binds create at most one binder; because
     * MyBinder.getInstance also caches statically, a bind after onDestroy receives the same binder
     * object again.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind().");
        synchronized (this) {
            if (myBinder == null) {
                myBinder = MyBinder.getInstance(mContext);
            }
            return myBinder;
        }
    }

    /**
     * Unbinding does not disconnect; the reader stays connected until disconnect, powerOff,
     * stopService or onDestroy.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind().");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Disconnects the reader, which also stops result delivery and battery monitoring, before
     * dropping the references; the static binder instance itself is kept by MyBinder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBinder != null) {
            myBinder.disconnect();
            myBinder = null;
        }
        mUHFService = null;
    }

    /**
     * Binder singleton that owns the settings service, the shared result sender, the adapter lists
     * and the currently connected adapter; most calls lock on this object, while some read
     * mUHFAdapter without locking.
     */
    public static class MyBinder extends IUHFService.Stub {
        /**
         * Assigned only in getInstance and only while null, so the adapters and handler thread
         * built in the constructor are shared by every bind for the life of the process.
         */
        private static MyBinder mInstance;
        private Context mCtx;
        /**
         * Shared by every adapter; enabled on inventory start and disabled on a successful stop or
         * on disconnect, so it gates whether read tags are delivered.
         */
        private ResultSender mResultSender;
        /**
         * The one connected adapter, or null; set by doConnectOriginal on success and cleared by
         * disconnect, stopService and any disconnect or failure state passed to sendStateChange.
         */
        private UHFBaseAdapter mUHFAdapter;
        private UHFSettingService mSettingsService;
        /**
         * Stays null when the embedded check in initAdapters fails, so each use checks it for null
         * before looping.
         */
        private UHFBaseAdapter[] mUHFNativeAdapterList;
        private UHFBaseAdapter[] mUHFNetWorkAdapterList;
        private UHFBaseAdapter[] mUHFBLEAdapterList;
        private Handler mStateHandler;
        private UHFManager.IUHFConnectStateListener mConnectStateListener;
        private final List<IUHFTagInventoryListener> mClientCallbackList = new ArrayList<>();
        /**
         * Guards against overlapping connects: asyncConnect sets CONNECTING under the lock and the
         * worker thread writes CONNECTED or CONNECT_FAIL when it finishes.
         */
        private int mConnectState = UHFManager.UHF_STATE_NONE;
        /**
         * Model reported by the adapter right after connecting; getUHFDeviceModel maps it through
         * the model-name table.
         */
        private String mOriginModelName;
        /**
         * Attached to the adapter after a connect succeeds, so state changes raised by the adapter
         * reach clients through sendStateChange like those made by this binder.
         */
        private IOnUHFDeviceStateChangeListener mOnUHFStateChangeListener = new IOnUHFDeviceStateChangeListener() {
            @Override
            public void onUHFStateChanged(UHFBaseAdapter adapter, int state) {
                // An inventory started other than through startTagInventory (the BLE module
                // reports its own starts) delivers its tags even after a stop disabled the sender.
                if (state == UHFManager.UHF_STATE_START_INVENTORY) {
                    mResultSender.enableSender();
                }
                sendStateChange(state);
            }
        };

        /**
         * Builds the adapters before the handler thread; sendStateChange posts to mStateHandler,
         * so no state can be reported until initOthers has run.
         */
        private MyBinder(Context mContext) {
            this.mCtx = mContext;
            initAdapters();
            initOthers();
        }

        /**
         * Not synchronized; the lock in onBind is what keeps concurrent first binds from building
         * two binders.
         */
        public static MyBinder getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new MyBinder(context);
            }
            return mInstance;
        }

        /**
         * Every adapter gets the same settings service and result sender, so settings and tag
         * output are shared whichever adapter connects. When embedded there are two native and two
         * BLE adapters; otherwise there is no native list and one BLE adapter; the network list
         * always has two.
         */
        public void initAdapters() {
            Log.d(TAG, "--------------------Start init adapters--------------------");
            //初始化配置服务
            mSettingsService = new UHFSettingService(mCtx, null);
            //初始化结果发送类
            mResultSender = new ResultSender(mCtx, mSettingsService);
            //初始化适配器列表
            List<UHFBaseAdapter> nativeAdapterList = new ArrayList<>();
            if (UHFConstants.isEmbedInNewlandInnerUHFService(mCtx)) {
                nativeAdapterList.add(new NationRFIDSerialAdapter(mCtx, mSettingsService, mResultSender));
                nativeAdapterList.add(new SilionUHFAdapter(mCtx, mSettingsService, mResultSender));

                mUHFBLEAdapterList = new UHFBaseAdapter[]{
                        new NLUrm300V2BleAdapter(mCtx, mSettingsService, mResultSender),
                        new SilionBleUHFAdapter(mCtx, mSettingsService, mResultSender)
                };
            } else {
                mUHFBLEAdapterList = new UHFBaseAdapter[]{
                        new NLUrm300V2BleAdapter(mCtx, mSettingsService, mResultSender)
                };
            }
            // Copies to an array only when the list is non-empty, which leaves
            // mUHFNativeAdapterList null outside the embedded case.
            if (nativeAdapterList.size() > 0) {
                mUHFNativeAdapterList = new UHFBaseAdapter[nativeAdapterList.size()];
                nativeAdapterList.toArray(mUHFNativeAdapterList);
            }
            mUHFNetWorkAdapterList = new UHFBaseAdapter[]{
                    new NlUrf100_NetAdapter(mCtx, mSettingsService, mResultSender),
                    new NlUrf520_NetAdapter(mCtx, mSettingsService, mResultSender),
            };
            Log.d(TAG, "--------------------End init adapters--------------------");
        }

        /**
         * Runs on the background thread started in initOthers, so listener callbacks and
         * broadcasts happen off the calling thread and in the order states were queued.
         */
        private class StateHandler extends Handler {
            public static final int MSG_SEND_CONNECT_STATE = 1;

            public StateHandler(Looper looper) {
                super(looper);
            }

            /**
             * Calls the in-process listener first, then broadcasts the same state as an int extra
             * under "uhf_state" so other apps can follow it.
             */
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_CONNECT_STATE: {
                        int stateReport = msg.arg1;
                        if (mConnectStateListener != null) {
                            mConnectStateListener.onConnectStateChange(stateReport);
                        }
                        // The action string is used exactly as written; receivers must register
                        // for this same string to get the reports.
                        Intent intentChanged = new Intent("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX");
                        intentChanged.putExtra("uhf_state", stateReport);
                        mCtx.sendBroadcast(intentChanged);
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        private void initOthers() {
            Log.d(TAG, "--------------------Start init others--------------------");
            // One background looper serves all state reports; the thread is started first because
            // getLooper waits for the started thread's looper.
            HandlerThread thread = new HandlerThread("StateHandler", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mStateHandler = new StateHandler(thread.getLooper());
            Log.d(TAG, "--------------------End init others--------------------");
        }

        /**
         * Has no effect: the adapter is chosen in doConnectOriginal from model, plug-in type and
         * address, not from this value.
         */
        @Override
        public void setUHFType(int type) throws RemoteException {

        }

        /**
         * Returns at once; the listener is replaced on every call, even one that returns early, so
         * the latest caller receives the following state reports.
         */
        public void asyncConnect(final String devPathOrMacOrIp, final int pluginType, final String deviceModel, final UHFManager.IUHFConnectStateListener stateListener) {
            synchronized (this) {
                Log.d(TAG, "======================================Start asyncConnect======================================");
                Log.d(TAG, "---asyncConnect(),info:= [" + devPathOrMacOrIp + ", " + pluginType + ", " + deviceModel + ", " + stateListener + "]");
                //异步连接，接口回调 -- 参数初始化
                mConnectStateListener = stateListener;
                // A call while already connected only re-reports CONNECTED to the new listener and
                // does not connect to the given address, even if it differs.
                if (isConnected()) {
                    Log.d(TAG, "---asyncConnect(), already connected,return.");
                    this.sendStateChange(UHFManager.UHF_STATE_CONNECTED);
                    Log.d(TAG, "======================================End asyncConnect======================================");
                    return;
                }
                // While a worker thread is already connecting, the call only re-reports
                // CONNECTING; the running attempt's result then reaches the new listener.
                if (mConnectState == UHFManager.UHF_STATE_CONNECTING) {
                    this.sendStateChange(UHFManager.UHF_STATE_CONNECTING);
                    Log.d(TAG, "---asyncConnect(), It's connecting,return.");
                    Log.d(TAG, "======================================End asyncConnect======================================");
                    return;
                }
                // Set under the lock before the thread starts, so a concurrent call sees
                // CONNECTING and returns instead of starting a second worker.
                mConnectState = UHFManager.UHF_STATE_CONNECTING;
                this.sendStateChange(UHFManager.UHF_STATE_CONNECTING);
                //异步启动连接子线程
                Thread subThread = new Thread(() -> {
                    // The worker runs without the binder lock, so other calls can proceed while
                    // adapters are tried; power is switched on before the first attempt.
                    PowerSwitch.powerOn();
                    int connectRetryTimes = 0;
                    //异步子线程 -- 执行连接动作，连接结果回调通知动作
                    UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
                    // Loops until an attempt returns OK_ERR or RE_CONNECT_TIMES attempts are used;
                    // the check after counting breaks before the sleep, so no pause follows the
                    // last attempt.
                    while (er != UHFReader.READER_STATE.OK_ERR && connectRetryTimes < RE_CONNECT_TIMES) {
                        er = doConnect(devPathOrMacOrIp, pluginType, deviceModel);
                        connectRetryTimes++;
                        if (er == UHFReader.READER_STATE.OK_ERR || connectRetryTimes >= RE_CONNECT_TIMES) {
                            break;
                        }
                        Log.d(TAG, "asyncConnect(), connect retry count: " + connectRetryTimes);
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                    }
                    boolean isConnected = (er == UHFReader.READER_STATE.OK_ERR);
                    if (isConnected) {
                        // The state listener is attached only after success; doConnectOriginal set
                        // mUHFAdapter on that path, so it is non-null here.
                        mUHFAdapter.setOnUHFDeviceStateChangeListener(mOnUHFStateChangeListener);
                        //保存当前连接的设备的原始型号
                        mOriginModelName = mUHFAdapter.getUHFDeviceModel();
                        try {
                            // Records the connected address in a persistent system property; a
                            // failure to set it is ignored and the connect still counts.
                            SystemProperties.set("persist.sys.uhf.devOrMacOrIp", devPathOrMacOrIp);
                            Log.d(TAG, String.format("asyncConnect(), set 'persist.sys.uhf.devOrMacOrIp=\"%s\"'", devPathOrMacOrIp));
                        } catch (Exception e) {
                        }
                        Log.d(TAG, "asyncConnect(), origin model name:=[" + mOriginModelName + "]");
                    } else {
                        // 连接失败，关闭电源
                        PowerSwitch.powerOff();
                    }
                    // mConnectState is written before the report, so a call arriving after the
                    // report sees the final state rather than CONNECTING; a CONNECT_FAIL report
                    // also makes sendStateChange clear mUHFAdapter.
                    int newState = isConnected ? UHFManager.UHF_STATE_CONNECTED : UHFManager.UHF_STATE_CONNECT_FAIL;
                    mConnectState = newState;
                    this.sendStateChange(newState);
                    Log.d(TAG, "asyncConnect(), " + String.format("Connected adapter:=[%s], er:=[%s]", mUHFAdapter != null ? mUHFAdapter.getClass().getSimpleName() : "", er.name()));
                    Log.d(TAG, "======================================End asyncConnect======================================");
                });
                subThread.start();
            }
        }

        /**
         * Stops result delivery and battery monitoring first, even when nothing is connected, in
         * which case it returns OK_ERR without touching power or settings.
         */
        public UHFReader.READER_STATE disconnect() {
            Log.d(TAG, "Enter disconnect....");

            synchronized (this) {
                mResultSender.disableSender();
                unRegisterBatteryStateReceiver();
                if (!isConnected()) {
                    return UHFReader.READER_STATE.OK_ERR;
                }
                // Returns the adapter's own result; only OK_ERR clears the adapter, powers off,
                // clears the settings cache and blanks the stored address property.
                UHFReader.READER_STATE er = mUHFAdapter == null ? UHFReader.READER_STATE.UNKNOWN_READER_TYPE : mUHFAdapter.disconnect();
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    // Keeps the adapter in a local only to log its class name; the field is nulled
                    // before the DISCONNECTED report, so that report finds no adapter left to
                    // clear.
                    UHFBaseAdapter closeAdapter = mUHFAdapter;
                    String closeAdapterClsName = closeAdapter.getClass().getSimpleName();
                    mUHFAdapter = null;
                    this.sendStateChange(UHFManager.UHF_STATE_DISCONNECTED);
                    Log.d(TAG, "Disconnect by uhf adapter:=[" + closeAdapterClsName + "]");
                } else if (mUHFAdapter == null) {
                    Log.d(TAG, "Disconnect by uhf adapter:=[null]");
                    er = UHFReader.READER_STATE.OK_ERR;
                }
                // 断开成功后
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    // Power goes off only after a successful disconnect, so a failed disconnect
                    // leaves the reader powered and the adapter in place.
                    PowerSwitch.powerOff();
                    mSettingsService.clearSettingCache();
                    try {
                        SystemProperties.set("persist.sys.uhf.devOrMacOrIp", "");
                        Log.d(TAG, "disconnect(), set 'persist.sys.uhf.devOrMacOrIp=\"\"'");
                    } catch (Exception e) {
                    }
                }
                Log.d(TAG, "Disconnect complete, er:=" + er.name());
                return er;
            }
        }

        /**
         * Returns null while no adapter is connected; otherwise passes the arguments through
         * unchanged under the binder lock.
         */
        @Override
        public byte[] GetTagData(int mem, int startAddr, int type, String password) throws RemoteException {
            synchronized (this) {
                return mUHFAdapter == null ? null : mUHFAdapter.GetTagData(mem, startAddr, type, password);
            }
        }

        @Override
        public byte[] GetTagDataByAnt(int _11a2_antennas, int mem, int startAddr, int type, String password) throws RemoteException {
            synchronized (this) {
                return mUHFAdapter == null ? null : mUHFAdapter.GetTagDataByAnt(_11a2_antennas, mem, startAddr, type, password);
            }
        }

        /**
         * Like the other tag operations, returns CMD_FAILED_ERR as an int when no adapter is
         * connected and otherwise the adapter's result code.
         */
        @Override
        public int LockTag(int hHandle, int privilege, String password) throws RemoteException {
            synchronized (this) {
                return (mUHFAdapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR : mUHFAdapter.LockTag(hHandle, privilege, password)).value();
            }
        }

        @Override
        public int LockTagByAnt(int _11a2_antennas, int hHandle, int privilege, String password) throws RemoteException {
            synchronized (this) {
                return (mUHFAdapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR : mUHFAdapter.LockTagByAnt(_11a2_antennas, hHandle, privilege, password)).value();
            }
        }

        @Override
        public int destroyTag(String password) throws RemoteException {
            synchronized (this) {
                return (mUHFAdapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR : mUHFAdapter.destroyTag(password)).value();
            }
        }

        @Override
        public int destroyTagByAnt(int _11a2_antennas, String password) throws RemoteException {
            synchronized (this) {
                return (mUHFAdapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR : mUHFAdapter.destroyTagByAnt(_11a2_antennas, password)).value();
            }
        }

        /**
         * Works without a connected reader, since settings are held by the settings service built
         * in initAdapters.
         */
        @Override
        public Map<String, Object> getAllParams() throws RemoteException {
            if (mSettingsService == null) {
                Log.d(TAG, "getAllParams(), SettingsService is null");
            }
            return mSettingsService == null ? null : mSettingsService.getAllSettings();
        }

        /**
         * False with no adapter; otherwise the adapter's own inventory flag.
         */
        @Override
        public boolean isInInventory() throws RemoteException {
            return mUHFAdapter == null ? false : mUHFAdapter.isInInventory();
        }

        /**
         * Power state is reported as the connection state; the power switch itself is not queried.
         */
        @Override
        public boolean isPowerOn() throws RemoteException {
            return isConnected();
        }

        public boolean isConnected() {
            synchronized (this) {
                return mUHFAdapter == null ? false : mUHFAdapter.isConnected();
            }
        }

        /**
         * Powering off is a full disconnect, including clearing the settings cache, and returns
         * the disconnect result code.
         */
        @Override
        public int powerOff() throws RemoteException {
            Log.d(TAG, "Enter powerOff()...");
            return disconnect().value();
        }

        @Override
        public boolean isDeviceAvailable() throws RemoteException {
            return mUHFAdapter == null ? false : mUHFAdapter.isDeviceAvailable();
        }

        /**
         * Switches nothing on: power is applied by asyncConnect, and this only returns OK_ERR when
         * an adapter is present and connected.
         */
        @Override
        public int powerOn() throws RemoteException {
            return mUHFAdapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value() :
                    (mUHFAdapter.isConnected() ? UHFReader.READER_STATE.OK_ERR.value() : UHFReader.READER_STATE.CMD_FAILED_ERR.value());
        }

        /**
         * Values for the trigger_mode group skip the settings service and go to setTrigger, where
         * only the ON constant written as a string turns the trigger on and any other value turns
         * it off; a false return from setTrigger becomes INVALID_PARA.
         */
        @Override
        public int setParam(String pN, String pK, String sV) throws RemoteException {
            synchronized (this) {
                Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", pN, pK, sV));
                if ("trigger_mode".equals(pN)) {
                    return setTrigger(pK, String.valueOf(ScanSettings.Global.VALUE_TRIGGER_ON).equals(sV)) ? UHFReader.READER_STATE.OK_ERR.value() : UHFReader.READER_STATE.INVALID_PARA.value();
                }
                return mSettingsService == null ? UHFReader.READER_STATE.CMD_FAILED_ERR.value() : mSettingsService.setParam(pN, pK, sV).value();
            }
        }

        /**
         * Enables the result sender before starting so the first tags are delivered, and reports
         * START_INVENTORY only when this call started the inventory.
         */
        @Override
        public int startTagInventory() throws RemoteException {
            synchronized (this) {
                UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
                if (mUHFAdapter != null) {
                    mResultSender.enableSender();
                    if (!mUHFAdapter.isInInventory()) {
                        er = mUHFAdapter.startTagInventory();
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            sendStateChange(UHFManager.UHF_STATE_START_INVENTORY);
                        }
                    } else {
                        //已经在盘点过程中，启动盘点不发送广播，但是继续执行后续逻辑
                        Log.d(TAG, "startTagInventory(),is already inventorying.");
                        // The adapter still gets the start, so a stop it has queued and not yet
                        // run is cancelled; a running inventory answers OK_ERR and sends nothing.
                        er = mUHFAdapter.startTagInventory();
                    }
                }
                // Battery monitoring begins only on an OK_ERR result, including the case where the
                // adapter answers OK_ERR to a start while already running.
                if (er == UHFReader.READER_STATE.OK_ERR) {
                    //开始监听电池温度
                    registerBatteryStateReceiver();
                }
                return er.value();
            }
        }

        /**
         * Registration errors are ignored, so an inventory still runs without temperature updates
         * if the receiver cannot be registered.
         */
        private void registerBatteryStateReceiver() {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                mCtx.registerReceiver(mBatteryStateReceiver, filter);
            } catch (Exception e) {

            }
        }

        /**
         * Called on every stop and disconnect, even when nothing is registered; the platform
         * throws IllegalArgumentException for a receiver that is not registered, and the catch
         * absorbs it.
         */
        private void unRegisterBatteryStateReceiver() {
            try {
                mCtx.unregisterReceiver(mBatteryStateReceiver);
            } catch (Exception e) {
            }
        }

        /**
         * Not locked; the battery receiver is dropped first, whatever the stop result.
         */
        @Override
        public int stopTagInventory() throws RemoteException {
            Log.d(TAG, "Enter UHFService.stopTagInventory()");
            //不管是否启动成功或停止成功，都结束监听电池温度
            unRegisterBatteryStateReceiver();

            // Reads the field once into a local so a concurrent disconnect that clears mUHFAdapter
            // cannot null it between the check and the call.
            UHFBaseAdapter adapter = mUHFAdapter;
            UHFReader.READER_STATE er = adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR : adapter.stopTagInventory();
            Log.d(TAG, "UHFService.stopTagInventory(), er: " + er.name());
            // Delivery is disabled and STOP_INVENTORY reported only on OK_ERR; on failure the
            // sender stays enabled, so tags keep flowing while the adapter keeps reading.
            if (er == UHFReader.READER_STATE.OK_ERR) {
                mResultSender.disableSender();
                sendStateChange(UHFManager.UHF_STATE_STOP_INVENTORY);
            }
            return er.value();
        }

        /**
         * Unlocked like the other write methods; the local copy of the adapter is what keeps the
         * check and the call on the same object.
         */
        @Override
        public int writeTagData(int mem, int startAddr, byte[] data, String password) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return (adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR :
                    adapter.writeTagData(mem, startAddr, data, password)).value();
        }

        @Override
        public int writeTagDataByAnt(int _11a2_antennas, int mem, int startAddr, byte[] data, String password) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return (adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR :
                    adapter.writeTagDataByAnt(_11a2_antennas, mem, startAddr, data, password)).value();
        }

        @Override
        public int writeTagEpcEx(byte[] epc, String password) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return (adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR :
                    adapter.writeTagEpcEx(epc, password)).value();
        }

        @Override
        public int writeTagEpcExByAnt(int _11a2_antennas, byte[] epc, String password) throws RemoteException {
            UHFBaseAdapter adapter = mUHFAdapter;
            return (adapter == null ? UHFReader.READER_STATE.CMD_FAILED_ERR :
                    adapter.writeTagEpcExByAnt(_11a2_antennas, epc, password)).value();
        }

        /**
         * For trigger_mode, returns "1" or "0" from isTriggerOn; every other group is read from
         * the settings service, with sV passed through as its default.
         */
        @Override
        public String getParam(String pN, String pK, String sV) throws RemoteException {
            if ("trigger_mode".equals(pN)) {
                return isTriggerOn(pK) ? "1" : "0";
            }
            return mSettingsService == null ? null : mSettingsService.getParam(pN, pK, sV);
        }

        /**
         * Returns false at once on devices where the PDA check fails. The calling identity is
         * cleared so the system-service lookup and settings writes run as this service rather than
         * as the remote caller.
         */
        @Override
        public boolean setTrigger(String triggerName, boolean isOn) throws RemoteException {
            //获取handle
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            IScanSettingsService iScanSettingsService = null;
            try {
                // Gets the scanner settings service by reflection on the scanner service object;
                // any failure leaves it null, and the method then only stores the value in the
                // settings service.
                IBCRService service = IBCRService.Stub.asInterface(ServiceManager.getService("bcr_service"));
                if (service != null) {
                    Method getScanSettings = service.getClass().getMethod("getScanSettingsService", new Class[]{});
                    if (getScanSettings != null) {
                        iScanSettingsService = IScanSettingsService.Stub.asInterface((IBinder) getScanSettings.invoke(service, new Object[]{}));
                    }
                }
            } catch (Exception e) {
            }

            // 处理
            UHFReader.READER_STATE er = mSettingsService.setParam("trigger_mode", triggerName, isOn ? "1" : "0");

            // Without the scanner settings service the return value is whether the
            // settings-service write succeeded; identity is restored on this path too.
            if (iScanSettingsService == null) {
                Binder.restoreCallingIdentity(id);
                return er == UHFReader.READER_STATE.OK_ERR;
            }
            // ⬇️执行使用应用普通触发
            if ("uhf_trigger_mode_main".equals(triggerName)) {
                // Each trigger name maps to one scan key; turning it on adds the "uhf" function to
                // that key and turning it off removes it. A name matching none of the four changes
                // no key but is still written to the global setting below.
                if (isOn) {// 打开主扳机的uhf扫码
                    iScanSettingsService.addTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_MAIN, "uhf");
                } else {
                    iScanSettingsService.removeTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_MAIN, "uhf");
                }
            }
            if ("uhf_trigger_mode_left".equals(triggerName)) {// 打开左扳机的uhf扫码
                if (isOn) {
                    iScanSettingsService.addTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_LEFT, "uhf");
                } else {
                    iScanSettingsService.removeTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_LEFT, "uhf");
                }
            }
            if ("uhf_trigger_mode_right".equals(triggerName)) {// 打开右扳机的uhf扫码
                if (isOn) {
                    iScanSettingsService.addTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT, "uhf");
                } else {
                    iScanSettingsService.removeTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT, "uhf");
                }
            }

            if ("uhf_trigger_mode_black".equals(triggerName)) {// 打开侧扳机的uhf扫码
                if (isOn) {
                    iScanSettingsService.addTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_BACK, "uhf");
                } else {
                    iScanSettingsService.removeTriggerFunction("", com.elmeno.android.scan.ScanSettings.Global.KEYBOARD_SCAN_KEY_BACK, "uhf");
                }
            }
            // 写数据到数据库
            boolean reslut = ScanSettings.Global.putInt(mCtx.getContentResolver(), triggerName, isOn ? ScanSettings.Global.VALUE_TRIGGER_ON : ScanSettings.Global.VALUE_TRIGGER_OFF);
            // The return value comes from the global setting write, not from the settings-service
            // write above.
            Binder.restoreCallingIdentity(id);
            return reslut;
        }

        /**
         * Reports a trigger as on if its global setting is ON, or if that key's comma-separated
         * function list in the scan cache contains "uhf", or, failing both, if the settings
         * service holds ON for it.
         */
        @Override
        public boolean isTriggerOn(String triggerName) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            // Identity is cleared around the settings reads and restored just before returning.
            long id = Binder.clearCallingIdentity();
            // getKeys
            int keyMian = ScanSettings.Global.VALUE_TRIGGER_ON;
            int keyLeft = ScanSettings.Global.VALUE_TRIGGER_ON;
            int keyRight = ScanSettings.Global.VALUE_TRIGGER_ON;
            int keyBack = ScanSettings.Global.VALUE_TRIGGER_OFF;
            String scanTriggerMainMode = "";
            String scanTriggerRightMode = "";
            String scanTriggerLeftMode = "";
            String scanTriggerBackMode = "";
            // With a null or empty cache the key lists stay empty strings; splitting "" gives a
            // one-element list holding "", so contains("uhf") is false and only the stored
            // settings decide.
            Map<String, String> cache = ScanSettings.getCache();
            if (cache != null && cache.size() > 0) {
                String tm = cache.get(ScanSettings.Global.TRIGGER_MODE_MAIN);
                if (!TextUtils.isEmpty(tm) && TextUtils.isDigitsOnly(tm)) {
                    keyMian = Integer.parseInt(tm);
                }
                tm = cache.get(ScanSettings.Global.TRIGGER_MODE_LEFT);
                if (!TextUtils.isEmpty(tm) && TextUtils.isDigitsOnly(tm)) {
                    keyLeft = Integer.parseInt(tm);
                }
                tm = cache.get(ScanSettings.Global.TRIGGER_MODE_RIGHT);
                if (!TextUtils.isEmpty(tm) && TextUtils.isDigitsOnly(tm)) {
                    keyRight = Integer.parseInt(tm);
                }
                tm = cache.get(ScanSettings.Global.TRIGGER_MODE_BACK);
                if (!TextUtils.isEmpty(tm) && TextUtils.isDigitsOnly(tm)) {
                    keyBack = Integer.parseInt(tm);
                }
                String value = cache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_MAIN);
                scanTriggerMainMode = value;
                value = cache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_RIGHT);
                scanTriggerRightMode = value;
                value = cache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_LEFT);
                scanTriggerLeftMode = value;
                value = cache.get(ScanSettings.Global.KEYBOARD_SCAN_KEY_BACK);
                scanTriggerBackMode = value;
                // Missing cache entries become "" so the splits below never see null.
                if (TextUtils.isEmpty(scanTriggerMainMode))
                    scanTriggerMainMode = "";
                if (TextUtils.isEmpty(scanTriggerRightMode))
                    scanTriggerRightMode = "";
                if (TextUtils.isEmpty(scanTriggerLeftMode))
                    scanTriggerLeftMode = "";
                if (TextUtils.isEmpty(scanTriggerBackMode))
                    scanTriggerBackMode = "";
            }

            List<String> triggerKeyMainList = Arrays.asList(scanTriggerMainMode.split(","));
            List<String> triggerKeyLeftList = Arrays.asList(scanTriggerLeftMode.split(","));
            List<String> triggerKeyRightList = Arrays.asList(scanTriggerRightMode.split(","));
            List<String> triggerKeyBackList = Arrays.asList(scanTriggerBackMode.split(","));
            boolean real = false;
            // compute
            int value = ScanSettings.Global.getInt(mCtx.getContentResolver(), triggerName, ScanSettings.Global.VALUE_TRIGGER_OFF);

            // Worked case: for "uhf_trigger_mode_left" with its global value OFF and a left-key
            // list of "scan,uhf", the list check alone sets real to true.
            if ("uhf_trigger_mode_main".equals(triggerName)) {
                if (value == ScanSettings.Global.VALUE_TRIGGER_ON || triggerKeyMainList.contains("uhf")) {
                    real = true;
                }
            }

            if ("uhf_trigger_mode_left".equals(triggerName)) {
                if (value == ScanSettings.Global.VALUE_TRIGGER_ON || triggerKeyLeftList.contains("uhf")) {
                    real = true;
                }
            }
            if ("uhf_trigger_mode_right".equals(triggerName)) {
                if (value == ScanSettings.Global.VALUE_TRIGGER_ON || triggerKeyRightList.contains("uhf")) {
                    real = true;
                }
            }
            if ("uhf_trigger_mode_black".equals(triggerName)) {
                if (value == ScanSettings.Global.VALUE_TRIGGER_ON || triggerKeyBackList.contains("uhf")) {
                    real = true;
                }
            }
            // Fallback read with OFF as the default, so a trigger with no value anywhere reports
            // false.
            if (!real) {
                // 当前 没有在 scan 中开启 触发
                String mode = mSettingsService.getParam("trigger_mode", triggerName, String.valueOf(ScanSettings.Global.VALUE_TRIGGER_OFF));
                real = String.valueOf(ScanSettings.Global.VALUE_TRIGGER_ON).equals(mode);
            }
            Binder.restoreCallingIdentity(id);
            return real;
        }

        /**
         * Forwards to the current adapter only; a listener passed while nothing is connected is
         * not stored, so clients have to register after connecting.
         */
        @Override
        public void registerTagInventoryListener(IUHFTagInventoryListener iUHFListener) throws RemoteException {
            if (mUHFAdapter != null) {
                mUHFAdapter.registerTagInventoryListener(iUHFListener);
            }
        }

        @Override
        public void unRegisterTagInventoryListener(IUHFTagInventoryListener iUHFListener) throws RemoteException {
            if (mUHFAdapter != null) {
                mUHFAdapter.unRegisterTagInventoryListener(iUHFListener);
            }
        }

        /**
         * Destroys and drops the adapter directly rather than through disconnect; stopSelf then
         * leads to onDestroy, whose disconnect finds nothing connected and returns OK_ERR at once.
         */
        @Override
        public void stopService() throws RemoteException {
            unRegisterBatteryStateReceiver();
            if (mUHFAdapter != null) {
                mUHFAdapter.destroy();
            }
            mUHFAdapter = null;

            if (mUHFService != null) {
                mUHFService.stopSelf();
            }
        }

        /**
         * Returns -1 where the PDA check fails. Otherwise 1 is the default: "-1" from the settings
         * service means unset, so the global uhf_output_mode is read with default 1, and any
         * exception, including a non-numeric stored value, leaves r at 1.
         */
        @Override
        public int getOutputMode() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return -1;
            }
            long id = Binder.clearCallingIdentity();
            int r = 1;
            try {
                String value = mSettingsService.getParam("output_mode", "uhf_output_mode", "-1");
                if ("-1".equals(value)) {
                    if (Class.forName("com.elmeno.android.scan.ScanSettings") != null) {
                        r = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_output_mode", 1);
                    }
                } else {
                    r = Integer.parseInt(value);
                }
            } catch (Exception e) {
            }
            Binder.restoreCallingIdentity(id);
            return r;
        }

        /**
         * Stores the mode in the settings service only; getOutputMode reads it back from there
         * before trying any global setting.
         */
        @Override
        public boolean setOutputMode(int mode) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            UHFReader.READER_STATE state = mSettingsService.setParam("output_mode", "uhf_output_mode", String.valueOf(mode));
            Binder.restoreCallingIdentity(id);
            return state == UHFReader.READER_STATE.OK_ERR;
        }

        /**
         * The three prompt setters write "1" or "0" under the UHF_INV_PROMPT group and report
         * whether that write returned OK_ERR.
         */
        @Override
        public boolean setPromptLEDEnable(boolean enable) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            UHFReader.READER_STATE state = mSettingsService.setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_LED", enable ? "1" : "0");
            Binder.restoreCallingIdentity(id);

            return state == UHFReader.READER_STATE.OK_ERR;
        }

        @Override
        public boolean setPromptSoundEnable(boolean enable) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            UHFReader.READER_STATE state = mSettingsService.setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", enable ? "1" : "0");
            Binder.restoreCallingIdentity(id);

            return state == UHFReader.READER_STATE.OK_ERR;
        }

        @Override
        public boolean setPromptVibrateEnable(boolean enable) throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            UHFReader.READER_STATE state = mSettingsService.setParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_VIBRATE", enable ? "1" : "0");
            Binder.restoreCallingIdentity(id);
            return state == UHFReader.READER_STATE.OK_ERR;
        }

        /**
         * Reads the settings service first; "-1" means unset and falls back to the global setting
         * with default 0. Only a value of exactly 1 counts as enabled, so errors, which set -1,
         * read as disabled.
         */
        @Override
        public boolean isPromptLEDEnable() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            int value;
            try {
                String v = mSettingsService.getParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_LED", "-1");
                if ("-1".equals(v)) {
                    if (Class.forName("com.elmeno.android.scan.ScanSettings") != null) {
                        value = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_led", 0);
                    } else {
                        value = -1;
                    }
                } else {
                    value = Integer.parseInt(v);
                }
            } catch (Exception e) {
                value = -1;
            }
            Binder.restoreCallingIdentity(id);
            return value == 1;
        }

        /**
         * Same lookup as the LED check but with a global default of 1, and any -1 left after
         * lookup or error is turned into 1, so sound reads as enabled unless a value other than 1
         * is stored.
         */
        @Override
        public boolean isPromptSoundEnable() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            int value;
            try {
                String v = mSettingsService.getParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_SOUND", "-1");
                if ("-1".equals(v)) {
                    if (Class.forName("com.elmeno.android.scan.ScanSettings") != null) {
                        value = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", 1);
                    } else {
                        value = -1;
                    }
                } else {
                    value = Integer.parseInt(v);
                }
            } catch (Exception e) {
                value = -1;
            }
            Binder.restoreCallingIdentity(id);
            if (value == -1) {
                value = 1;
            }
            return value == 1;
        }

        /**
         * Same lookup as the LED check with default 0: an unset or unreadable value reads as
         * disabled.
         */
        @Override
        public boolean isPromptVibrateEnable() throws RemoteException {
            if (!UHFConstants.isNewlandPDA()) {
                return false;
            }
            long id = Binder.clearCallingIdentity();
            int value;
            try {
                String v = mSettingsService.getParam("UHF_INV_PROMPT", "PARAM_INV_PROMPT_VIBRATE", "-1");
                if ("-1".equals(v)) {
                    if (Class.forName("com.elmeno.android.scan.ScanSettings") != null) {
                        value = ScanSettings.Global.getInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", 0);
                    } else {
                        value = -1;
                    }
                } else {
                    value = Integer.parseInt(v);
                }
            } catch (Exception e) {
                value = -1;
            }
            Binder.restoreCallingIdentity(id);
            return value == 1;
        }

        /**
         * Uses the model captured at connect time, mapped through the table when it has an entry;
         * only when that gives null does it ask the adapter again.
         */
        @Override
        public String getUHFDeviceModel() throws RemoteException {
            if (!isConnected()) {
                Log.i(TAG, "getUHFDeviceModel: is connect " + isConnected());
                return null;
            }
            // 优先使用映射后的型号名称
            String modelName;
            if (UHFConstants.mModelNameMap.containsKey(mOriginModelName)) {
                modelName = UHFConstants.mModelNameMap.get(mOriginModelName);
            } else {
                modelName = mOriginModelName;
            }
            if (modelName == null) {
                return mUHFAdapter.getUHFDeviceModel();
            }
            return modelName;
        }

        @Override
        public UHFModuleInfo getUHFModuleInfo() throws RemoteException {
            return mUHFAdapter == null ? null : mUHFAdapter.loadModuleInfo();
        }

        /**
         * On PDA devices resets the four trigger settings to OFF and the prompt sound and vibrate
         * settings to 1 and 0. When an adapter is connected, its own restore result is returned
         * instead of the result of the last global write.
         */
        @Override
        public boolean restoreDefaultSettings() throws RemoteException {
            Binder.clearCallingIdentity();
            boolean result = false;
            if (UHFConstants.isNewlandPDA()) {
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_main", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_left", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_right", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_trigger_mode_black", ScanSettings.Global.VALUE_TRIGGER_OFF);
                ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_sound", 1);
                result = ScanSettings.Global.putInt(mCtx.getContentResolver(), "uhf_inv_prompt_vibrate", 0);
            }
            if (mUHFAdapter != null) {
                return mUHFAdapter.restoreDefaultSettings();
            }
            return result;
        }

        /**
         * Returns the same as getUHFModuleInfo: the adapter's module info, or null when nothing is
         * connected.
         */
        @Override
        public UHFModuleInfo loadUHFModule() throws RemoteException {
            return mUHFAdapter == null ? null : mUHFAdapter.loadModuleInfo();
        }

        /**
         * Not part of the remote interface; null when nothing is connected.
         */
        public ConnectionInfo getConnectionInfo() {
            return mUHFAdapter == null ? null : mUHFAdapter.getConnectionInfo();
        }

        /**
         * Called by the battery receiver; a reading that arrives after the adapter is dropped is
         * discarded.
         */
        public void setBatteryTemperature(int temperature) {
            if (mUHFAdapter != null) {
                mUHFAdapter.setBatteryTemperature(temperature);
            }
        }

        /**
         * Registered only while an inventory started through startTagInventory is running. The
         * temperature extra is in tenths of a degree Celsius and integer division truncates, so
         * 287 becomes 28.
         */
        private BroadcastReceiver mBatteryStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    return;
                }
                // Updates are skipped while nothing is connected, even though the receiver may
                // still be registered.
                if (!isConnected()) {
                    return;
                }
                final long ident = Binder.clearCallingIdentity();
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int temp = intent.getIntExtra("temperature", 0) / 10;//电池温度（C度）
                Log.d(TAG, "Battery temperature: " + temp);
                setBatteryTemperature(temp);

                Binder.restoreCallingIdentity(ident);
            }
        };

        /**
         * 发送连接状态变化广播
         *
         * @param state 连接状态
         */
        private void sendStateChange(int state) {
            Log.d(TAG, "sendStateChange: " + String.format("state:= %s", UHFConstants.getUHFStateNameById(state)));
            // Dropping the adapter here means every disconnect or failure report, including one
            // raised by the adapter through the state listener, leaves the binder unconnected, so
            // isConnected and the tag calls see no adapter afterwards.
            if ((state == UHFManager.UHF_STATE_DISCONNECTED || state == UHFManager.UHF_STATE_CONNECT_FAIL || state == UHFManager.UHF_STATE_DISCONNECTED_BACKGROUND) && mUHFAdapter != null) {
                mUHFAdapter = null;
            }
            // Queued rather than delivered directly, so listeners and broadcasts run on the
            // handler thread in report order and not under the lock the caller may hold.
            Message msg = Message.obtain(mStateHandler, StateHandler.MSG_SEND_CONNECT_STATE, state, 0);
            msg.sendToTarget();
        }

        /**
         * Returns false only on PDA devices whose scanner model list, read by reflection, contains
         * one of the four listed models; on other devices, or if the reflection fails, serial
         * connects are allowed.
         */
        private boolean canConnectSerialDevice() {
            if (UHFConstants.isNewlandPDA()) {
                //当前是整机，判断是否存在 EX25/EX90/EX90D，若存在，则使用BCR的串口
                try {
                    Class<?> managerClz = Class.forName("com.elmeno.android.scan.ScanManager");
                    Method getInstanceMethod = managerClz.getMethod("getInstance");
                    Object manager = getInstanceMethod.invoke(managerClz);
                    Method getScannerModelList = managerClz.getMethod("getScannerModelList");
                    List<String> scannerModelList = (List<String>) getScannerModelList.invoke(manager);
                    if (scannerModelList != null && (scannerModelList.contains("EX25") || scannerModelList.contains("EX90") || scannerModelList.contains("EX90D") || scannerModelList.contains("EMD20"))) {
                        Log.d(TAG, "EX25/EX90/EX90D/EMD20 scanner existed, do not load serial uhf device.");
                        return false;
                    }
                } catch (Exception e) {
                    Log.w("TAG", "Get api verion failed.", e);
                }
            }
            return true;
        }

        /**
         * Single entry point for one connect attempt from the asyncConnect loop.
         */
        private UHFReader.READER_STATE doConnect(String devPathOrMacOrIp, int pluginType, String deviceModel) {
            return doConnectOriginal(devPathOrMacOrIp, pluginType, deviceModel);
        }


        /**
         * Order: a model-named attempt first, then the plug-in type, then, for an unknown type,
         * the form of the address. The first adapter answering OK_ERR is stored in mUHFAdapter and
         * made ready; otherwise the last result is returned, or UNKNOWN_READER_TYPE if nothing was
         * tried.
         */
        private UHFReader.READER_STATE doConnectOriginal(final String devPathOrMacOrIp, final int pluginType, final String deviceModel) {
            UHFReader.READER_STATE er = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            boolean isConnected = false;
            Log.i(TAG, "doConnectOriginal, devPathOrMacOrIp:=" + devPathOrMacOrIp
                    + ", pluginType:=" + pluginType
                    + ", deviceModel:=" + deviceModel);

            //优先通过型号判断使用哪个连接地址
            if (!TextUtils.isEmpty(deviceModel)) {
                // These four model names build a new adapter of the second native adapter's class,
                // only in the embedded case; it is destroyed on failure rather than kept, unlike
                // adapters from the prebuilt lists.
                if (("URM_R2".equals(deviceModel)
                        || "URM_E7".equals(deviceModel)
                        || "MODOULE_SIM7100".equals(deviceModel)
                        || "MODOULE_SLR1200".equals(deviceModel))
                        && UHFConstants.isEmbedInNewlandInnerUHFService(mCtx)) {
                    // A blocked serial port ends the whole connect, not just this branch, and
                    // returns the current result.
                    if (!canConnectSerialDevice()) {
                        return er;
                    }
                    UHFBaseAdapter serialAdapter = new SilionUHFAdapter(mCtx, mSettingsService, mResultSender);
                    String connectedAdapterClass = serialAdapter.getClass().getSimpleName();

                    Log.d(TAG, "--Begin connect to adpater:=" + connectedAdapterClass);
                    er = serialAdapter.connect(devPathOrMacOrIp);
                    // The adapter is stored before it is made ready, the same order as every other
                    // successful branch.
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = serialAdapter;
                        serialAdapter.ready();
                        isConnected = true;
                    } else {
                        serialAdapter.destroy();
                    }
                    Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                }
                // Checked even after the block above, so if both match, a failed first attempt is
                // followed by this one and its result replaces er.
                if (UHFConstants.isURM500(deviceModel)) {
                    if (!canConnectSerialDevice()) {
                        return er;
                    }
                    UHFBaseAdapter urm500Adapter = new NLUrm500APIAdapter(mCtx, mSettingsService, mResultSender);
                    er = urm500Adapter.connect(devPathOrMacOrIp);
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = urm500Adapter;
                        urm500Adapter.ready();
                        isConnected = true;
                    } else {
                        urm500Adapter.destroy();
                    }
                }
            }

            // A model-named success ends here; a model-named failure falls through to the plug-in
            // type, so the same device can be tried more than once.
            if (isConnected && er == UHFReader.READER_STATE.OK_ERR) {
                return er;
            }

            // 根据用户选择的连接模式进行连接
            if (pluginType == UHFManager.PLUGIN_TYPE_SERIEL) {
                //串口连接
                if (!canConnectSerialDevice()) {
                    return er;
                }
                // The serial module id read from the port picks one adapter to try before the
                // native list.
                UHFBaseAdapter newlandAdapterByPath = findNewlandAdapterBySerialPath(devPathOrMacOrIp);
                if (newlandAdapterByPath != null) {
                    String connectedAdapterClass = newlandAdapterByPath.getClass().getSimpleName();

                    Log.d(TAG, "--Find adapter and connect to adpater:=" + connectedAdapterClass);
                    er = newlandAdapterByPath.connect(devPathOrMacOrIp);
                    Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = newlandAdapterByPath;
                        newlandAdapterByPath.ready();
                        return er;
                    }
                    // A failed candidate is disconnected before the next adapter tries the same
                    // address.
                    newlandAdapterByPath.disconnect();
                }

                // Null outside the embedded case, so there only the id-picked adapter is tried.
                if (mUHFNativeAdapterList != null && mUHFNativeAdapterList.length > 0) {
                    for (UHFBaseAdapter adapter : mUHFNativeAdapterList) {
                        String connectedAdapterClass = adapter.getClass().getSimpleName();

                        Log.d(TAG, "--Begin connect to adpater:=" + connectedAdapterClass);
                        er = adapter.connect(devPathOrMacOrIp);
                        Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = adapter;
                            adapter.ready();
                            return er;
                        }
                        // Each native adapter that fails is disconnected before the next one is
                        // tried.
                        adapter.disconnect();
                    }
                }
            } else if (pluginType == UHFManager.PLUGIN_TYPE_BLE) {
                //蓝牙连接
                for (UHFBaseAdapter adapter : mUHFBLEAdapterList) {
                    // BLE and network candidates are tried in list order and are not disconnected
                    // after a failure, unlike serial ones.
                    er = adapter.connect(devPathOrMacOrIp);
                    Log.d(TAG, "doConnectOriginal: " + String.format("bleAdapter:%s, er:%s", adapter.getClass().getSimpleName(), er.name()));
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = adapter;
                        adapter.ready();
                        return er;
                    }
                }
            } else if (pluginType == UHFManager.PLUGIN_TYPE_NETWORK) {
                // Network adapters are tried in list order; the first OK_ERR ends the search.
                for (UHFBaseAdapter adapter : mUHFNetWorkAdapterList) {
                    er = adapter.connect(devPathOrMacOrIp);
                    if (er == UHFReader.READER_STATE.OK_ERR) {
                        mUHFAdapter = adapter;
                        adapter.ready();
                        return er;
                    }
                }
            } else {
                //不知道接口类型，进行全部接口尝试连接

                //判断串口路径是否是MAC地址，是则使用蓝牙配对连接
                boolean isMac = UHFConstants.strIsMac(devPathOrMacOrIp);
                // The MAC check comes first: an address that passes it goes to BLE adapters only,
                // one that passes the IP check goes to network adapters only, and anything else,
                // such as a device path, takes the serial path below.
                boolean isIp = UHFConstants.strIsIP(devPathOrMacOrIp);

                if (isMac) {
                    for (UHFBaseAdapter adapter : mUHFBLEAdapterList) {
                        String connectedAdapterClass = adapter.getClass().getSimpleName();

                        Log.d(TAG, "--Begin connect to adpater:=" + connectedAdapterClass);
                        er = adapter.connect(devPathOrMacOrIp);
                        Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = adapter;
                            adapter.ready();
                            return er;
                        }
                    }
                } else if (isIp) {
                    // Same list and order as the explicit network branch.
                    for (UHFBaseAdapter adapter : mUHFNetWorkAdapterList) {
                        String connectedAdapterClass = adapter.getClass().getSimpleName();

                        Log.d(TAG, "--Begin connect to adpater:=" + connectedAdapterClass);
                        er = adapter.connect(devPathOrMacOrIp);
                        Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = adapter;
                            adapter.ready();
                            return er;
                        }
                    }
                } else {
                    //尝试串口连接
                    if (!canConnectSerialDevice()) {
                        return er;
                    }
                    //判断串口的型号 - 通过型号加载对应的连接 -- 判断不出型号的时候，进行其他串口连接尝试
                    UHFBaseAdapter newlandAdapterByPath = findNewlandAdapterBySerialPath(devPathOrMacOrIp);
                    // Same serial sequence as the explicit serial type: the id-picked adapter,
                    // then each native adapter, disconnecting each one that fails.
                    if (newlandAdapterByPath != null) {
                        String connectedAdapterClass = newlandAdapterByPath.getClass().getSimpleName();

                        Log.d(TAG, "--Find adapter and connect to adpater:=" + connectedAdapterClass);
                        er = newlandAdapterByPath.connect(devPathOrMacOrIp);
                        Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                        if (er == UHFReader.READER_STATE.OK_ERR) {
                            mUHFAdapter = newlandAdapterByPath;
                            newlandAdapterByPath.ready();
                            return er;
                        } else {
                            newlandAdapterByPath.disconnect();
                        }
                    }
                    if (mUHFNativeAdapterList != null && mUHFNativeAdapterList.length > 0) {
                        for (UHFBaseAdapter adapter : mUHFNativeAdapterList) {
                            String connectedAdapterClass = adapter.getClass().getSimpleName();

                            Log.d(TAG, "--Begin connect to adpater:=" + connectedAdapterClass);
                            er = adapter.connect(devPathOrMacOrIp);
                            Log.d(TAG, "--End connect to adpater:=" + connectedAdapterClass + ", er:=" + er.name());
                            if (er == UHFReader.READER_STATE.OK_ERR) {
                                mUHFAdapter = adapter;
                                adapter.ready();
                                return er;
                            } else {
                                adapter.disconnect();
                            }
                        }
                    }

                }
            }
            // Reached when no candidate answered OK_ERR; mUHFAdapter is left as it was.
            return er;
        }

        /**
         * 根据串口地址查询连接的适配器
         */
        private UHFBaseAdapter findNewlandAdapterBySerialPath(String serialPath) {
            // Declared as the serial base type, so each adapter class picked below extends it.
            UHFSerialBaseAdapter adapter = null;
            try {
                // Only the part before the first colon is passed as the device path; for example
                // "/dev/ttyS1:115200" queries "/dev/ttyS1", and a value without a colon is used
                // whole.
                String devPath = serialPath.split(":")[0];
                int idModule = NLApisModule.nlUrmFetchUartModuleID(devPath);
                Log.d(TAG, "---findNewlandAdapterBySerialPath, idModule:=" + idModule);
                // Ids with no branch, and any exception, return null so the caller goes on to the
                // native list; ids 2 and 8 share one adapter class.
                if (idModule == 0) {
                    adapter = new NLUrm500APIAdapter(mCtx, mSettingsService, mResultSender);
                } else if (idModule == 1) {
                    adapter = new NLUrm300V2SerialAdapter(mCtx, mSettingsService, mResultSender);
                } else if (idModule == 2 || idModule == 8) {
                    adapter = new NlUrf520_SerialAdapter(mCtx, mSettingsService, mResultSender);
                } else if (idModule == 3) {
                    adapter = new NlUrf100_SerialAdapter(mCtx, mSettingsService, mResultSender);
                } else if (idModule == 7) {
                    adapter = new NlUrf120_SerialAdapter(mCtx, mSettingsService, mResultSender);
                }
            } catch (Exception e) {
            } finally {
                // Runs after every lookup, whether it succeeded, threw or returned an unknown id,
                // and before any picked adapter connects.
                new NLApisModule().nlUrmClose();
            }
            return adapter;
        }
    }
}
