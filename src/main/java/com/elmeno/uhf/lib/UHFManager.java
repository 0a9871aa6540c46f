/*
 * Gives an app one shared entry point to a UHF RFID reader and sends each reader operation to one
 * of two backends. The backend is chosen in the constructor. On PDA devices without the embedded
 * service it is a vendor manager found by reflection; otherwise it is a UHFService binder, taken
 * either from a direct onBind call in initObject or from binding the service in startService. Each
 * operation first lets initObject fill the binder if needed. It then calls the vendor manager when
 * one is set, or the binder otherwise, and turns any exception into a failure value. On the vendor
 * path, connect-state and tag listeners are held weakly and reached through adapter objects.
 */
package com.elmeno.uhf.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elmeno.android.uhf.UHFManager.AbsUHFStateListener;
import com.elmeno.android.uhf.UHFManager.AbsUHFTagInventoryListener;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.UHFService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于管理UHF设备，比如连接、开关电、读取标签等。 建议每个App使用单例的UHF管理类，以防止多个实例同时操作底层设备导致操作延迟or失败。
 */
public class UHFManager {

  /**
   * Log tag used by every message this class writes, including those from the static action-name
   * helpers that run without an instance.
   */
  private static final String TAG = "NL_UHF/UHFManager";

  /** 表示读标签的结果数据的action */
  public static final String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT_EX";

  /** 表示UHF状态变更的action */
  public static final String ACTOIN_UHF_STATE_CHANGE = "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";

  /** 平台上UHF服务连接成功，可以开始使用了 */
  public static final int STATE_UHF_SERVICE_CONNECTED = 513;

  /** 平台上UHF服务断开 */
  public static final int STATE_UHF_SERVICE_DISCONNECT = 514;

  /** 表示UHFService准备就绪 */
  public static final int STATE_UHF_READY = 515;

  /** 表示UHF不可用状态 */
  public static final int STATE_UHF_UNAVAILABLE = 516;

  /** 读写服务没有开启 */
  public static final int UHF_STATE_NONE = -1;
  /** 已连接 */
  public static final int UHF_STATE_CONNECTED = 1;
  /** 已断开连接 */
  public static final int UHF_STATE_DISCONNECTED = 2;
  /** 断开系统服务，后台保持连接 */
  public static final int UHF_STATE_DISCONNECTED_BACKGROUND = 17;
  /** 开始读写 */
  public static final int UHF_STATE_START_INVENTORY = 4;
  /** 停止读写 */
  public static final int UHF_STATE_STOP_INVENTORY = 5;
  /** 连接中 */
  public static final int UHF_STATE_CONNECTING = 3;
  /** 连接失败 */
  public static final int UHF_STATE_CONNECT_FAIL = 6;

  /** BLE开始读卡指令 */
  public static final int UHF_STATE_START_INVENTORY_BLE = 7;

  /**
   * Pairs with UHF_STATE_START_INVENTORY_BLE. The state codes are not in declaration order (9 is
   * key up, 10 key down, 17 background disconnect, -1 none), so match states by constant, never by
   * range or ordering.
   */
  public static final int UHF_STATE_STOP_INVENTORY_BLE = 8;
  /** GUN KEY DOWN */
  public static final int UHF_STATE_GUN_KEY_DOWN = 10;
  /** KEY UP */
  public static final int UHF_STATE_GUN_KEY_UP = 9;

  /** UHF状态 */
  public static final String EXTRA_UHF_STATE = "uhf_state";
  /**
   * 参数：tag_info The tag info, see class TagInfo for details data fields
   */
  public static final String EXTRA_TAG_INFO = "tag_info";
  /**
   * 串口插件编号
   *
   * @see #asyncConnect(String, int, String, IUHFConnectStateListener)
   */
  public static final int PLUGIN_TYPE_SERIEL = 1;

  /** BLE插件编号 */
  public static final int PLUGIN_TYPE_BLE = 2;

  /** 网络插件编号 */
  public static final int PLUGIN_TYPE_NETWORK = 3;

  /** 事件上报action */
  public static final String ACTION_UHF_EVENT_REPORT = "elmeno.intent.action.UHF_EVENT_REPORT";

  /** 事件上报类型：GPIO */
  public static final int EVENT_REPORT_TYPE_GPIO = 1;

  /** 事件上报类型key */
  public static final String EXTRA_EVENT_REPORT_TYPE = "event_report_type";

  /** 事件上报数据内容的key */
  public static final String EXTRA_EVENT_REPORT_DATA = "event_report_data";

  /** <code>UHF</code>实例，一个进程中仅能存在一个实例对象, 以防多个实例对象同时操作引起对硬件的操作互斥失败 */
  private static UHFManager mInstance;

  /** 上下文 */
  private Context mContext;

  /** 服务绑定接口 */
  private UHFService.MyBinder mUHFBinder;

  /** PDA上的UHF管理类 */
  private Object mPDAUHFMgr;

  /** 服务实例 */
  private UHFService mUHFServiceImpl;

  /**
   * Weak reference to the caller's connect-state listener on the vendor path, so this long-lived
   * singleton never keeps the listener alive. asyncConnect fills it, disconnect clears it, and the
   * adapter from createUHFStateListener reads it again on every callback.
   */
  private WeakReference<IUHFConnectStateListener> mWF_ConnectStateListener;

  /**
   * Service state listeners, kept free of duplicates by registerServiceStateListener and notified
   * by mServConnection. The list is a plain ArrayList with no locking of its own.
   */
  private List<IServiceStateListener> mServStateListenerList = new ArrayList<>();

  /**
   * Tag listeners for the vendor path, keyed by System.identityHashCode of each listener and held
   * through weak references. The map object is also the lock taken around every put, remove and
   * copy of it.
   */
  private final Map<Integer, WeakReference<UHFTagInventoryListener>> mTagListenerMap =
          new HashMap<>();

  /**
   * The one AbsUHFTagInventoryListener adapter that this class registers with the vendor manager.
   * It is created on the first tag-listener registration and dropped when the map empties, so
   * registering many listeners here still gives the vendor a single listener.
   */
  private Object mTagInventoryListenerProxy = null;

  /**
   * Receives the outcome of the bindService call made by startService. It keeps mUHFBinder in step
   * with the binding, then passes the change on to the service state listeners.
   */
  private ServiceConnection mServConnection =
          new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
              // Android runs this callback on the main thread. The cast needs asInterface to
              // return the MyBinder object itself, as it does for a binder living in this process;
              // a remote proxy would fail the cast with ClassCastException inside this callback.
              mUHFBinder = (UHFService.MyBinder) IUHFService.Stub.asInterface(binder);
              // A copy of the list is walked, and an exception from one listener is dropped without
              // keeping the listeners after it from being told.
              for (IServiceStateListener listener : new ArrayList<>(mServStateListenerList)) {
                try {
                  // Listeners get STATE_UHF_SERVICE_CONNECTED only after mUHFBinder is set. So a
                  // listener may call manager methods from inside this callback and reach the
                  // bound service.
                  listener.onServiceStateChange(UHFManager.STATE_UHF_SERVICE_CONNECTED);
                } catch (Exception e) {
                }
              }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
              // The binder is cleared before listeners are told. The next manager call then sees
              // null and goes through initObject again, and on PDA devices initObject leaves it
              // null.
              mUHFBinder = null;
              for (IServiceStateListener listener : new ArrayList<>(mServStateListenerList)) {
                try {
                  // Mirrors the connected case with STATE_UHF_SERVICE_DISCONNECT, using the same
                  // copied list and the same dropped exceptions.
                  listener.onServiceStateChange(UHFManager.STATE_UHF_SERVICE_DISCONNECT);
                } catch (Exception e) {
                }
              }
            }
          };

  /**
   * 获取<code>UHFManager</code>实例对象
   *
   * @param context
   * @return
   */
  public static UHFManager getInstance(Context context) {
    // Lazy singleton: the context from the first call is stored for the life of the process and
    // used for binding and service access. Later calls ignore their argument.
    if (mInstance == null) {
      mInstance = new UHFManager(context);
    }
    return mInstance;
  }

  private UHFManager(Context context) {
    mContext = context;
    // PDA上且未内嵌UHF服务时，通过反射使用PDA系统的UHF管理类
    if (UHFConstants.isNewlandPDA() && !UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
      // If the vendor class is missing or its getInstance throws, the exception is dropped and
      // mPDAUHFMgr stays null. This branch also leaves mUHFServiceImpl null, so later calls take
      // the binder path; they get a failure value unless startService has bound the service.
      try {
        Class<?> pdaMgrClazz = Class.forName("com.elmeno.android.uhf.UHFManager");
        Method method = pdaMgrClazz.getMethod("getInstance");
        // getInstance is static, so Method.invoke ignores the receiver argument here. The class
        // object passed in has no effect.
        mPDAUHFMgr = method.invoke(pdaMgrClazz);
      } catch (Exception e) {
      }
    } else {
      // Used off PDA devices, or when the embedded service is present. initObject later takes the
      // binder from this instance through onBind(null), without going through bindService.
      mUHFServiceImpl = UHFService.getInstance(context);
    }
  }

  /**
   * 异步连接UHF读取模块 该接口采用异步方式连接UHF模块，连接状态结果通过<code>
   * IUHFConnectStateListener</code>回调
   *
   * @param devPathOrMacOrIp 设备节点路径、蓝牙MAC地址或IP
   * @param pluginType 插件类型:
   *     <p>
   *     <pre>
   *              - {@linkplain #PLUGIN_TYPE_SERIEL}插件
   *              - {@linkplain #PLUGIN_TYPE_BLE}插件
   *              - {@linkplain #PLUGIN_TYPE_NETWORK}插件
   *             </pre>
   *
   * @param deviceModel 模块型号
   * @param listener 连接回调
   */
  public UHFReader.READER_STATE asyncConnect(
          String devPathOrMacOrIp, int pluginType, String deviceModel, IUHFConnectStateListener listener) {
    // Every public operation starts this way. initObject sets mUHFBinder only when the direct-call
    // backend applies; on the vendor path it stays null, and the vendor branch below never touches
    // it.
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        if (listener != null) {
          // A stored listener that is still reachable is kept, so a different listener passed
          // while the first one is alive is ignored. Only a missing or collected reference is
          // replaced.
          if(mWF_ConnectStateListener == null || mWF_ConnectStateListener.get() == null) {
            mWF_ConnectStateListener = new WeakReference<>(listener);
          }
        } else {
          // A null listener forgets any stored one, and the vendor is then asked to connect
          // without a state listener.
          mWF_ConnectStateListener = null;
        }
        AbsUHFStateListener pdaStateListener = null;
        if (mWF_ConnectStateListener != null) {
          // The adapter looks up mWF_ConnectStateListener each time an event arrives instead of
          // capturing the listener. A later change to the field therefore redirects or silences
          // events from this same adapter.
          pdaStateListener = createUHFStateListener();
        }
        Log.d(
                TAG,
                String.format(
                        "---asyncConnect.mPDAUHFMgr, devPathOrMacOrIp:=[%s],pluginType:=[%d],deviceModel:=[%s],listener:=[%s]",
                        devPathOrMacOrIp, pluginType, deviceModel, pdaStateListener));
        com.elmeno.android.uhf.UHFReader.READER_STATE state =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                        .asyncConnect(devPathOrMacOrIp, pluginType, deviceModel, pdaStateListener);
        // The vendor READER_STATE is mapped to this library's enum through its numeric value. The
        // same bridging is used for every vendor state result below.
        return UHFReader.READER_STATE.valueOf(state.value());
      } else {
        Log.d(
                TAG,
                String.format(
                        "---asyncConnect.mUHFBinder, devPathOrMacOrIp:=[%s],pluginType:=[%d],deviceModel:=[%s],listener:=[%s]",
                        devPathOrMacOrIp, pluginType, deviceModel, listener));
        // On the binder path the listener is handed over as it is, and the connection result comes
        // back only through it. OK_ERR here means the request was sent, not that the reader
        // connected.
        mUHFBinder.asyncConnect(devPathOrMacOrIp, pluginType, deviceModel, listener);
        return UHFReader.READER_STATE.OK_ERR;
      }
    } catch (Exception e) {
      Log.w(TAG, "Connect failed.", e);
    }
    // Reached only after a caught exception, for example a null mUHFBinder on the binder path,
    // since both branches above return.
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 断开UHF读取模块
   */
  public UHFReader.READER_STATE disconnect() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      UHFReader.READER_STATE state;
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).disconnect();
        state = UHFReader.READER_STATE.valueOf(stateTemp.value());
      } else {
        // The binder's disconnect already returns the library enum. The binder's other state
        // results in this class go through READER_STATE.valueOf instead.
        state = mUHFBinder.disconnect();
      }
      return state;
    } catch (Exception e) {
      Log.w(TAG, "Disconnect failed.", e);
    } finally {
      // Runs on success and failure alike. After any disconnect attempt the stored connect-state
      // listener is forgotten, so the next asyncConnect stores whatever listener it is given.
      if(mWF_ConnectStateListener != null) {
        mWF_ConnectStateListener.clear();
        mWF_ConnectStateListener = null;
      }
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 开启UHF模块的电源
   */
  public UHFReader.READER_STATE powerOn() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).powerOn();
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      // powerOn on the binder yields a raw code that valueOf maps to the enum. The other binder
      // calls below that return states follow the same pattern.
      return UHFReader.READER_STATE.valueOf(mUHFBinder.powerOn());
    } catch (Exception e) {
      Log.w(TAG, "Power on failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 是否开启电源
   */
  public boolean isPowerOn() {
    // isPowerOn returns false both when the module is off and when the call throws, so false alone
    // does not prove power is off.
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isPowerOn();
      }
      return mUHFBinder.isPowerOn();
    } catch (Exception e) {
      Log.w(TAG, "Is PowerOn failed.", e);
    }
    return false;
  }

  /**
   * 是否已连接
   */
  public boolean isConnected() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isConnect();
      }
      return mUHFBinder.isConnected();
    } catch (Exception e) {
      Log.w(TAG, "Is PowerOn failed.", e);
    }
    return false;
  }

  /**
   * 关闭UHF模块的电源
   */
  public UHFReader.READER_STATE powerOff() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      // Logged before the backend is chosen, so this message appears on both paths.
      Log.d(TAG, "UHFManager.powerOff()...");
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).powerOff();
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.powerOff());
    } catch (Exception e) {
      Log.w(TAG, "Power off failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 开始UHF标签读取
   */
  public UHFReader.READER_STATE startTagInventory() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).startTagInventory();
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.startTagInventory());
    } catch (Exception e) {
      Log.w(TAG, "Start tag inventory failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 是否正在UHF标签读取
   */
  public boolean isInInventory() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isInInventory();
      }
      return mUHFBinder.isInInventory();
    } catch (Exception e) {
      Log.w(TAG, "Is in  inventory failed.", e);
    }
    return false;
  }

  /**
   * 启动UHFService服务
   */
  public void startService() {
    // A bind is requested only while no binder is held, so this does nothing once initObject has
    // taken the binder directly. Binding is asynchronous: mUHFBinder stays null until
    // onServiceConnected runs, and calls made before then go through initObject.
    if (mUHFBinder == null) {
      Intent intent = new Intent(mContext, UHFService.class);
      // BIND_AUTO_CREATE creates the service if needed and keeps it running while this binding
      // lasts.
      mContext.bindService(intent, mServConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * 停止UHFService服务
   */
  public void stopService() {
    // mServConnection is assigned at construction, so this check always passes. Steps run in this
    // order so inventory stops and power is off before the service stops and is unbound. Any
    // exception, including a null mUHFBinder, ends the stop steps silently, and the unbind is still
    // attempted afterwards.
    if (mServConnection != null) {
      try {
        Log.d(TAG, "UHFManager.stopService()....");
        mUHFBinder.stopTagInventory();
        mUHFBinder.powerOff();
        mUHFBinder.stopService();
      } catch (Exception e) {
      }
      try {
        // unbindService throws IllegalArgumentException for a connection that was never bound, for
        // example when the binder came from initObject. The catch then skips the next line and
        // leaves mUHFBinder set.
        mContext.unbindService(mServConnection);
        mUHFBinder = null;
      } catch (Exception e) {
      }
    }
  }

  /**
   * 停止UHF标签读取
   */
  public UHFReader.READER_STATE stopTagInventory() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).stopTagInventory();
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.stopTagInventory());
    } catch (Exception e) {
      Log.w(TAG, "Stop tag inventory failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 写标签数据
   *
   * @param memType 存储区
   * @param address 地址为字（1Word = 2 Bytes）
   * @param data 写数据
   * @param passwd 密码
   */
  public UHFReader.READER_STATE writeTagData(int memType, int address, byte[] data, String passwd) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                        .writeTagData(memType, address, data, passwd);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      // address counts 2-byte words, so data meant to start at byte 4 of the bank is written with
      // address 2.
      return UHFReader.READER_STATE.valueOf(mUHFBinder.writeTagData(memType, address, data, passwd));
    } catch (Exception e) {
      Log.w(TAG, "Write tag failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 写标签数据
   *
   * @param ant 天线号
   * @param memType 存储区
   * @param address 地址为字（1Word = 2 Bytes）
   * @param data 写数据
   * @param passwd 密码
   */
  public UHFReader.READER_STATE writeTagData(
          int ant, int memType, int address, byte[] data, String passwd) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                        .writeTagData(memType, address, data, passwd);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      // Only the binder path uses ant, through the ByAnt variant of the call.
      return UHFReader.READER_STATE.valueOf(
              mUHFBinder.writeTagDataByAnt(ant, memType, address, data, passwd));
    } catch (Exception e) {
      Log.w(TAG, "Write tag failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 修改EPC写入
   *
   * @param epc
   * @param password 密码
   */
  public UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String password) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).writeTagEpcEx(epc, password);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.writeTagEpcEx(epc, password));
    } catch (Exception e) {
      Log.w(TAG, "Write tag epc ex failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 修改EPC写入
   *
   * @param epc
   * @param password 密码
   * @param ant 天线号
   */
  public UHFReader.READER_STATE writeTagEpcEx(int ant, byte[] epc, String password) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).writeTagEpcEx(epc, password);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.writeTagEpcExByAnt(ant, epc, password));
    } catch (Exception e) {
      Log.w(TAG, "Write tag epc ex failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 读取标签数据
   *
   * @param memType 存储区
   * @param address 地址为字（1Word = 2 Bytes）
   * @param count 读取块长度（每块1Word）
   * @param passwd 密码
   * @return
   */
  public byte[] GetTagData(int memType, int address, int count, String passwd) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                .GetTagData(memType, address, count, passwd);
      }
      // count is in words, so count 4 asks for 8 bytes. A null result can mean either that the
      // backend returned null or that an exception was caught, and callers cannot tell which.
      return mUHFBinder.GetTagData(memType, address, count, passwd);
    } catch (Exception e) {
      Log.w(TAG, "Get tag data failed.", e);
    }
    return null;
  }

  /**
   * 读取标签数据
   *
   * @param memType 存储区
   * @param address 地址为字（1Word = 2 Bytes）
   * @param count 读取块长度（每块1Word）
   * @param passwd 密码
   * @param ant 天线号
   * @return
   */
  public byte[] GetTagData(int ant, int memType, int address, int count, String passwd) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                .GetTagData(memType, address, count, passwd);
      }
      return mUHFBinder.GetTagDataByAnt(ant, memType, address, count, passwd);
    } catch (Exception e) {
      Log.w(TAG, "Get tag data failed.", e);
    }
    return null;
  }

  /**
   * 锁定标签
   *
   * @param lockItem 锁定项
   * @param lockMode_flag
   * @param password
   */
  public UHFReader.READER_STATE LockTag(int lockItem, int lockMode_flag, String password) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                        .LockTag(lockItem, lockMode_flag, password);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.LockTag(lockItem, lockMode_flag, password));
    } catch (Exception e) {
      Log.w(TAG, "Lock tag failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 锁定标签
   *
   * @param lockItem 锁定项
   * @param lockMode_flag
   * @param password
   * @param ant 天线号
   */
  public UHFReader.READER_STATE LockTag(int ant, int lockItem, int lockMode_flag, String password) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                        .LockTag(lockItem, lockMode_flag, password);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(
              mUHFBinder.LockTagByAnt(ant, lockItem, lockMode_flag, password));
    } catch (Exception e) {
      Log.w(TAG, "Lock tag failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 销毁标签
   *
   * @param killPwd
   */
  public UHFReader.READER_STATE destroyTag(String killPwd) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).destroyTag(killPwd);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.destroyTag(killPwd));
    } catch (Exception e) {
      Log.w(TAG, "Destroy tag failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 销毁标签
   *
   * @param killPwd
   * @param ant 天线号
   */
  public UHFReader.READER_STATE destroyTag(int ant, String killPwd) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).destroyTag(killPwd);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.destroyTagByAnt(ant, killPwd));
    } catch (Exception e) {
      Log.w(TAG, "Destroy tag failed.", e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 设置模块参数
   *
   * @param paramKey 参数类别
   * @param paramName 参数名称
   * @param sValue 参数值
   */
  public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
    // Logged before the backend is chosen, so every request is recorded with its key, name and
    // value, even ones that then fail.
    Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", paramKey, paramName, sValue));
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFReader.READER_STATE stateTemp =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                        .setParam(paramKey, paramName, sValue);
        return UHFReader.READER_STATE.valueOf(stateTemp.value());
      }
      return UHFReader.READER_STATE.valueOf(mUHFBinder.setParam(paramKey, paramName, sValue));
    } catch (Exception e) {
      Log.w(
              TAG,
              "Set params failed,paramKey : " + paramKey + ",paramName : " + paramName + ",sValue : " + sValue,
              e);
    }
    return UHFReader.READER_STATE.CMD_FAILED_ERR;
  }

  /**
   * 获取模块参数
   *
   * @param paramKey 参数类别
   * @param paramName 参数名称
   * @param defaultvalue 默认值
   * @return
   */
  public String getParam(String paramKey, String paramName, String defaultvalue) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                .getParam(paramKey, paramName, defaultvalue);
      }
      return mUHFBinder.getParam(paramKey, paramName, defaultvalue);
    } catch (Exception e) {
      Log.w(TAG, "Get param failed.", e);
    }
    // On failure the caller's default is returned, so a failed read looks the same as a parameter
    // that was never set.
    return defaultvalue;
  }

  /**
   * 获取所有参数
   */
  public Map<String, Object> getAllParams() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).getAllParams();
      }
      return mUHFBinder.getAllParams();
    } catch (Exception e) {
      Log.w(TAG, "Get all params failed", e);
    }
    // Returns null on failure, so callers must check for null before iterating the map.
    return null;
  }

  /**
   * 设置输出模式
   *
   * @param iOutPutMode 输出模式类型
   * @return
   */
  public boolean setOutputMode(int iOutPutMode) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).setOutputMode(iOutPutMode);
      }
      return mUHFBinder.setOutputMode(iOutPutMode);
    } catch (Exception e) {
      Log.w(TAG, "Set output mode  failed", e);
    }
    return false;
  }

  /**
   * 获取输出模式
   *
   * @return 输出模式类型
   */
  public int getOutputMode() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).getOutputMode();
      }
      return mUHFBinder.getOutputMode();
    } catch (Exception e) {
      Log.w(TAG, "Set output mode  failed", e);
    }
    // Failure returns 1 rather than a distinct error code, so a failed read cannot be told apart
    // from output mode 1.
    return 1;
  }

  /**
   * 模块触发设置
   *
   * @param triggerOffOn
   * @param triggerMode
   * @return
   */
  public boolean setTrigger(String triggerOffOn, boolean triggerMode) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                .setTrigger(triggerOffOn, triggerMode);
      }
      return mUHFBinder.setTrigger(triggerOffOn, triggerMode);
    } catch (Exception e) {
      Log.w(TAG, "Set trigger  failed", e);
    }
    return false;
  }

  /**
   * 模块触发是否开启
   *
   * @param strTriggerMode
   * @return
   */
  public boolean isTriggerOn(String strTriggerMode) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isTriggerOn(strTriggerMode);
      }
      return mUHFBinder.isTriggerOn(strTriggerMode);
    } catch (Exception e) {
      Log.w(TAG, "Is trigger on  failed", e);
    }
    // For every boolean getter and setter in this class, false is also the failure result, so
    // false does not prove the trigger is off.
    return false;
  }

  /**
   * 设置模块声音开关
   *
   * @param enable true开启，false关闭
   * @return
   */
  public boolean setPromptSoundEnable(boolean enable) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).setPromptSoundEnable(enable);
      }
      return mUHFBinder.setPromptSoundEnable(enable);
    } catch (Exception e) {
      Log.w(TAG, "set Prompt Sound Enable  failed", e);
    }
    return false;
  }

  /**
   * 设置模块震动开关
   *
   * @param enable true开启，false关闭
   * @return
   */
  public boolean setPromptVibrateEnable(boolean enable) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).setPromptVibrateEnable(enable);
      }
      return mUHFBinder.setPromptVibrateEnable(enable);
    } catch (Exception e) {
      Log.w(TAG, "set Prompt Vibrate Enable  failed", e);
    }
    return false;
  }

  /**
   * 设置led开关
   *
   * @param enable true开启，false关闭
   * @return
   */
  public boolean setPromptLEDEnable(boolean enable) {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).setPromptLEDEnable(enable);
      }
      return mUHFBinder.setPromptLEDEnable(enable);
    } catch (Exception e) {
      Log.w(TAG, "set Prompt LED Enable  failed", e);
    }
    return false;
  }

  /**
   * 是否设置了声音开关
   *
   * @return
   */
  public boolean isPromptSoundEnable() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isPromptSoundEnable();
      }
      return mUHFBinder.isPromptSoundEnable();
    } catch (Exception e) {
      Log.w(TAG, "Is Prompt Sound Enable  failed", e);
    }
    return false;
  }

  /**
   * 是否设置了震动开关
   *
   * @return
   */
  public boolean isPromptVibrateEnable() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isPromptVibrateEnable();
      }
      return mUHFBinder.isPromptVibrateEnable();
    } catch (Exception e) {
      Log.w(TAG, "Is Prompt Vibrate Enable  failed", e);
    }
    return false;
  }

  /**
   * 是否设置led开关
   *
   * @return
   */
  public boolean isPromptLEDEnable() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).isPromptLEDEnable();
      }
      return mUHFBinder.isPromptLEDEnable();
    } catch (Exception e) {
      Log.w(TAG, "Is Prompt LED Enable  failed", e);
    }
    return false;
  }

  /**
   * Returns the reader model string from the active backend, or null when the call throws.
   */
  public String getUHFDeviceModel() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).getUHFDeviceModel();
      }
      return mUHFBinder.getUHFDeviceModel();
    } catch (Exception e) {
      Log.w(TAG, "Get UHFModel  failed", e);
    }
    return null;
  }

  /**
   * Returns the module description from the active backend. On the vendor path the vendor object
   * is copied into a library UHFModuleInfo, and a null vendor result becomes null here.
   */
  public UHFModuleInfo getUHFModuleInfo() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFModuleInfo info =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).getUHFModuleInfo();
        if (info == null) return null;
        // Seven fields are copied one by one. A field added to either class is carried over only
        // if it is added here and in loadUHFModule.
        UHFModuleInfo moduleInfo = new UHFModuleInfo();
        moduleInfo.moduleType = info.moduleType;
        moduleInfo.packageName = info.packageName;
        moduleInfo.power_driver = info.power_driver;
        moduleInfo.serial_path = info.serial_path;
        moduleInfo.read_lock_action = info.read_lock_action;
        moduleInfo.service_action = info.service_action;
        moduleInfo.settings_action = info.settings_action;
        return moduleInfo;
      }
      return mUHFBinder.getUHFModuleInfo();
    } catch (Exception e) {
      Log.w(TAG, "Get UHF ModuleInfo  failed", e);
    }
    return null;
  }

  /**
   * 恢复UHF默认设置
   *
   * @return
   */
  public boolean restoreDefaultSettings() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        return ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).restoreDefaultSettings();
      }
      return mUHFBinder.restoreDefaultSettings();
    } catch (Exception e) {
      Log.w(TAG, "Restore default settings failed", e);
    }
    return false;
  }

  /**
   * Same routing and field-by-field copy as getUHFModuleInfo, but through the backend's
   * loadUHFModule. A null vendor result again becomes null.
   */
  public UHFModuleInfo loadUHFModule() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // 兼容PDA，通过PDA厂家类连接
        com.elmeno.android.uhf.UHFModuleInfo info =
                ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr).loadUHFModule();
        if (info == null) return null;
        UHFModuleInfo moduleInfo = new UHFModuleInfo();
        moduleInfo.moduleType = info.moduleType;
        moduleInfo.packageName = info.packageName;
        moduleInfo.power_driver = info.power_driver;
        moduleInfo.serial_path = info.serial_path;
        moduleInfo.read_lock_action = info.read_lock_action;
        moduleInfo.service_action = info.service_action;
        moduleInfo.settings_action = info.settings_action;
        return moduleInfo;
      }
      return mUHFBinder.loadUHFModule();
    } catch (Exception e) {
      Log.w(TAG, "Load uhf module failed", e);
    }
    return null;
  }

  /**
   * 注册读写监听器
   *
   * @param listener
   */
  public void registerTagInventoryListener(UHFTagInventoryListener listener) {
    // A null listener is ignored on both paths, before any backend setup.
    if (listener == null) return;
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // Only the first registration creates the adapter and registers it with the vendor. Later
        // registrations just add to the map that the adapter reads.
        if (mTagInventoryListenerProxy == null) {
          mTagInventoryListenerProxy = createUHFTagListener();
          ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                  .registerTagInventoryListener((AbsUHFTagInventoryListener) mTagInventoryListenerProxy);
        }
        WeakReference<UHFTagInventoryListener> reference = new WeakReference<>(listener);
        synchronized (mTagListenerMap) {
          // Because the key is the identity hash, registering the same listener twice leaves a
          // single entry, so it gets each batch once. Once a listener is collected, the adapter
          // skips it, but its entry stays until it is unregistered.
          mTagListenerMap.put(System.identityHashCode(listener), reference);
        }
        return;
      }
      // On the binder path the listener, which is itself a binder stub, goes straight to the
      // service, and no local map entry is kept.
      mUHFBinder.registerTagInventoryListener(listener);
    } catch (Exception e) {
      Log.w(TAG, "Register tag inventory  failed", e);
    }
  }

  /**
   * 取消注册读写监听器
   *
   * @param listener
   */
  public void unRegisterTagInventoryListener(UHFTagInventoryListener listener) {
    if (listener == null) return;
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      if (mPDAUHFMgr != null) {
        // Uses the same identity hash as registration, so only the very object that was registered
        // removes its entry. Removing one that was never added changes nothing.
        final int listenerId = System.identityHashCode(listener);
        final boolean isEmpty;
        synchronized (mTagListenerMap) {
          mTagListenerMap.remove(listenerId);
          isEmpty = mTagListenerMap.isEmpty();
        }
        // When the last entry goes, the adapter is unregistered from the vendor and cleared. The
        // next registration then builds and registers a fresh one.
        if(isEmpty && mTagInventoryListenerProxy != null) {
          ((com.elmeno.android.uhf.UHFManager) mPDAUHFMgr)
                  .unRegisterTagInventoryListener((AbsUHFTagInventoryListener)mTagInventoryListenerProxy);
          mTagInventoryListenerProxy = null;
        }
        return;
      }
      mUHFBinder.unRegisterTagInventoryListener(listener);
    } catch (Exception e) {
      Log.w(TAG, "unRegister tag inventory  failed", e);
    }
  }

  /**
   * 注册服务状态监听
   *
   * @param listener
   */
  public void registerServiceStateListener(IServiceStateListener listener) {
    // ArrayList.contains compares with equals, so a listener equal to one already present is not
    // added again.
    if (!mServStateListenerList.contains(listener)) {
      mServStateListenerList.add(listener);
    }
  }

  /**
   * 取消注册服务状态监听
   *
   * @param listener
   */
  public void unRegisterServiceStateListener(IServiceStateListener listener) {
    // Removes the first equal entry; a listener that is not in the list is ignored.
    if (mServStateListenerList.contains(listener)) {
      mServStateListenerList.remove(listener);
    }
  }

  public ConnectionInfo getConnectionInfo() {
    if (mUHFBinder == null) {
      initObject();
    }
    try {
      // Always asks the binder, with no vendor branch. When mUHFBinder is null, as on the vendor
      // path unless startService has bound the service, the exception is swallowed and null is
      // returned.
      return mUHFBinder.getConnectionInfo();
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * 初始化服务实例<code>UHFService</code>
   */
  private void initObject() {
    // With the embedded service, the binder comes straight from UHFService.onBind(null) without
    // bindService. The constructor sets mUHFServiceImpl in this same case.
    if (UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
      if (mUHFBinder == null) mUHFBinder = (UHFService.MyBinder) mUHFServiceImpl.onBind(null);
    } else {
      // Without the embedded service, the direct binder is taken only off PDA devices. On a PDA,
      // mUHFBinder stays null here and calls use the vendor manager.
      if (!UHFConstants.isNewlandPDA() && mUHFBinder == null)
        mUHFBinder = (UHFService.MyBinder) mUHFServiceImpl.onBind(null);
    }
  }

  /**
   * create uhf state listener .
   *
   * @return
   */
  private AbsUHFStateListener createUHFStateListener() {
    // Returns null off PDA devices. asyncConnect calls this only on the vendor path, which exists
    // only when the PDA check passed at construction.
    if (UHFConstants.isNewlandPDA()) {
      return new AbsUHFStateListener() {
        @Override
        public void onConnectStateChange(int iCurrentState) throws RemoteException {
          // Checked on every event, so a listener cleared by disconnect or collected by the
          // garbage collector simply stops receiving events.
          if (mWF_ConnectStateListener != null && mWF_ConnectStateListener.get() != null) {
            mWF_ConnectStateListener.get().onConnectStateChange(iCurrentState);
          }
        }
      };
    }
    return null;
  }

  /**
   * create tag inventory listener for PDA.
   *
   * @return
   */
  private AbsUHFTagInventoryListener createUHFTagListener() {
    // Returns null off PDA devices; registerTagInventoryListener calls it only on the vendor path.
    if (UHFConstants.isNewlandPDA()) {
      return new AbsUHFTagInventoryListener() {
        @Override
        public void onReadingResult(com.elmeno.android.uhf.TagInfo[] list)
                throws RemoteException {
          // Returns early, before any conversion work, when no tag listener is registered.
          if(mTagListenerMap.isEmpty()) return;
          TagInfo[] tagInfoArray = null;
          // A null or empty batch converts nothing and reaches no listener, because delivery
          // happens only inside this branch.
          if (list != null && list.length > 0) {
            tagInfoArray = new TagInfo[list.length];
            for (int i = 0; i < list.length; i++) {
              com.elmeno.android.uhf.TagInfo tagInfoEx = list[i];
              // Each vendor TagInfo is rebuilt field by field as the library type, with the
              // protocol enum mapped through its numeric value. A batch of 3 tags gives a
              // 3-element array in the same order.
              tagInfoArray[i] = new TagInfo(
                      tagInfoEx.AntennaID,
                      tagInfoEx.Frequency,
                      tagInfoEx.TimeStamp,
                      tagInfoEx.EmbededDatalen,
                      tagInfoEx.EmbededData,
                      tagInfoEx.Res,
                      tagInfoEx.Epclen,
                      tagInfoEx.PC,
                      tagInfoEx.CRC,
                      tagInfoEx.EpcId,
                      tagInfoEx.Phase,
                      TagInfo.SL_TagProtocol.valueOf(tagInfoEx.protocol.value()),
                      tagInfoEx.ReadCnt,
                      tagInfoEx.RSSI);
            }
            Map<Integer, WeakReference<UHFTagInventoryListener>> snapshot;
            synchronized (mTagListenerMap) {
              // The map is copied under the lock and walked outside it. A listener can therefore
              // register or unregister from inside onReadingResult without changing the map being
              // walked here.
              snapshot = new HashMap<>(mTagListenerMap);
            }
            Iterator<Integer> itKeyIterator = snapshot.keySet().iterator();
            while(itKeyIterator.hasNext()) {
              Integer key = itKeyIterator.next();
              WeakReference<UHFTagInventoryListener> weakReference = snapshot.get(key);
              if(weakReference != null) {
                UHFTagInventoryListener uhfTagInventoryListener = weakReference.get();
                if(uhfTagInventoryListener != null) {
                  // Every live listener gets the same array instance, so a change one listener
                  // makes to it is seen by the ones called after it.
                  uhfTagInventoryListener.onReadingResult(tagInfoArray);
                }
              }
            }
          }
        }
      };
    }
    return null;
  }

  /**
   * 获取读标签结果广播的action名称
   */
  public static String getResultActionName() {
    // Static, so it works before getInstance is called. PDA devices get the name without the _EX
    // suffix; elsewhere it is the value of ACTION_UHF_RESULT_SEND.
    Log.d(TAG, "---getResultActionName, isNewlandPDA:= " + UHFConstants.isNewlandPDA());
    if (UHFConstants.isNewlandPDA()) {
      return "elmeno.intent.action.uhf.ACTION_RESULT";
    }
    return "elmeno.intent.action.uhf.ACTION_RESULT_EX";
  }

  /**
   * 获取UHF状态变更广播的action名称
   */
  public static String getStateActionName() {
    // Same split as getResultActionName: the name without the suffix on PDA devices, otherwise the
    // value of ACTOIN_UHF_STATE_CHANGE.
    Log.d(TAG, "---getStateActionName, isNewlandPDA:= " + UHFConstants.isNewlandPDA());
    if (UHFConstants.isNewlandPDA()) {
      return "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE";
    }
    return "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX";
  }

  /**
   * 事件日志监听器
   */
  public interface IUHFMiscEventListener {
    /**
     * On Event logged.
     *
     * @param evtLogType 事件类型，如GPIO
     * @param logData 事件数据
     * @see #EXTRA_EVENT_REPORT_TYPE
     * @see #EXTRA_EVENT_REPORT_DATA
     */
    void onEventLog(int evtLogType, Bundle logData);
  }

  /**
   * UHF连接状态监听
   */
  public interface IUHFConnectStateListener {
    /**
     * 连接状态改变,当连接或者断开连接时都会通知
     *
     * @param iCurrentState 当前连接状态
     */
    void onConnectStateChange(final int iCurrentState);
  }

  /**
   * 读写标签监听器
   */
  public static abstract class UHFTagInventoryListener extends IUHFTagInventoryListener.Stub {
  }
}
