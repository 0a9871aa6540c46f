package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.mypidion.custommanager.ICustomService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Every public command takes the instance monitor and then the static lock, so any path that takes
 * both must keep that order to avoid deadlock. The guards return negative codes: -7 when the
 * reader is not available, -12 when the battery level is 4 or below, -4 when commands are blocked
 * or another command is busy, and -3 for an argument out of range.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final String TAG;
    private static Reader instance;
    private static final Object instanceLock;
    protected static final Object lock;
    /**
     * Indexed by trigger mode 0..3. Entry i is the string written to parameter 503 for mode i, and
     * BC_GetBarcodeTriggerMode maps a string read back to its index.
     */
    private static final String[] errorMessages;

    private ParamStore paramStore;
    private SerProtocol protocol;
    private DeviceCallback transport;

    private int clientIndex;
    private boolean initialized = false;
    private Context context;
    private Handler handler;

    /**
     * Cleared by reInit, so no value cached before a rebind survives it.
     */
    private String cachedSerialNumber;

    /**
     * Cancels the barcode operation and returns 0 on success or -34 if the cancel fails. Battery
     * is checked before availability, and a low battery also cancels before returning -12.
     */
    @Override
    public synchronized int BC_PauseBarcode() {
        Log.print(3, true, TAG, "BC_PauseBarcode");
        try {
            synchronized(lock) {
                if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (!isAvailable()) {
                    return -7;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    return protocol.cancelBarcode() ? 0 : -34;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Returns 0 after a successful resume and -33 if the resume fails. The listener argument is
     * null here, so no completion callback is made.
     */
    @Override
    public synchronized int BC_ResumeBarcode() {
        Log.print(3, true, TAG, "BC_ResumeBarcode");
        try {
            synchronized(lock) {
                if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (!isAvailable()) {
                    return -7;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    int ret = protocol.resumeBarcode((BCResumeListener) null) ? 0 : -33;
                    if (ret == 0) {
                        // The 500L pause runs only after a successful resume; failures return
                        // without it.
                        HexParser.pause(500L);
                    }

                    return ret;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Every early failure is reported through listener.onCompleted. A successful resume reports
     * nothing here, so completion is left to protocol.resumeBarcode and the listener it was given.
     */
    @Override
    public synchronized void BC_ResumeBarcode(BCResumeListener listener) {
        Log.print(3, true, TAG, "BC_ResumeBarcode BCResumeListener");

        try {
            synchronized(lock) {
                // A null listener gets no result at all, only a log line, because there is nowhere
                // to report it.
                if (listener == null) {
                    Log.print(0, true, TAG, "BCResumeListener is null");
                } else {
                    if (getBatteryLevel() <= 4) {
                        protocol.cancelBarcode();
                        listener.onCompleted(-12);
                        return;
                    }

                    if (!isAvailable()) {
                        listener.onCompleted(-7);
                        return;
                    }

                    if (isCommandBlocked()) {
                        listener.onCompleted(-4);
                        return;
                    }

                    if (isCommandProcessing()) {
                        listener.onCompleted(-4);
                        return;
                    }

                    int ret = protocol.resumeBarcode(listener) ? 0 : -33;
                    if (ret != 0) {
                        listener.onCompleted(ret);
                    }
                }
            }
        } catch (Exception e) {
            // An exception is only logged; the listener is not called in that case.
            Log.print(0, true, TAG, "Exception ...");
        }
    }

    /**
     * Returns 0 when a command is pending, 1 when none is pending or the battery is low, 2 when
     * there is no protocol, and -1 on exception.
     */
    @Override
    public synchronized int BC_GetBarcodeState() {
        Log.print(3, true, TAG, "BC_GetBarcodeState");
        try {
            synchronized(lock) {
                if (getBatteryLevel() <= 4) {
                    // Availability is not checked first here, so protocol may be null and is
                    // tested before use.
                    if (protocol != null) {
                        protocol.cancelBarcode();
                    }

                    return 1;
                } else {
                    return protocol != null ? (protocol.pendingCommand != null ? 0 : 1) : 2;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Format 0 removes both scan-key mappings, 1 swaps left and right, 2 maps only right to left,
     * and 3 maps only left to right. Values outside 0..3 return -3.
     */
    @Override
    public synchronized int BC_SetBarcodeKeyFormat(int format) {
        Log.print(3, true, TAG, "BC_SetBarcodeKeyFormat");
        if (format <= 3 && format >= 0) {
            int left = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
            int right = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
            Log.print(0, true, TAG, "BCKeyFormat = " + format);

            try {
                // A NoClassDefFoundError from this lookup goes to the fallback below. The same
                // error raised inside a case is caught there and returns -36 with no fallback.
                KeyMapperManager mkm = (KeyMapperManager)this.context.getSystemService("keymapper");
                if (null != mkm) {
                    switch(format) {
                        case 0:
                            try {
                                mkm.removeKeyMapSetting(left);
                                mkm.removeKeyMapSetting(right);
                            } catch (NoSuchMethodError e) {
                                Log.print(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Log.print(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Log.print(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                            break;
                        case 1:
                            try {
                                mkm.setKeyMapping(left, right);
                                mkm.setKeyMapping(right, left);
                            } catch (NoSuchMethodError e) {
                                Log.print(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Log.print(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Log.print(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                            break;
                        case 2:
                            try {
                                mkm.removeKeyMapSetting(left);
                                mkm.setKeyMapping(right, left);
                            } catch (NoSuchMethodError e) {
                                Log.print(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Log.print(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Log.print(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                            break;
                        case 3:
                            try {
                                mkm.setKeyMapping(left, right);
                                mkm.removeKeyMapSetting(right);
                            } catch (NoSuchMethodError e) {
                                Log.print(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Log.print(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Log.print(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                    }

                    // Reached for every format 0..3, since the range check above leaves no other
                    // value.
                    return 0;
                } else {
                    // A missing key mapper service returns -36 and does not use the fallback.
                    return -36;
                }
            } catch (NoClassDefFoundError e) {
                // KeyMapper is missing: fall back to a broadcast or the custom service property
                Log.print(0, true, TAG, "Can't find KeyMapper class");
                // From API 23 the switch is sent as a broadcast carrying "mode", and 0 is returned
                // without any confirmation that it was applied.
                if (Build.VERSION.SDK_INT >= 23) {
                    String uniqueID = Build.DEVICE;
                    String product = Build.PRODUCT;
                    String serialnum = Build.MODEL;
                    Intent i = new Intent();
                    i.setAction("com.bluebird.action.key_custom.switch");
                    i.putExtra("mode", format);
                    this.context.sendBroadcast(i);
                    HexParser.pause(20L);
                    return 0;
                } else {
                    // Below API 23 the format is written to persist.bluebird.key_custom through
                    // the custom service. A failed remote call or a missing service returns -1.
                    try {
                        ICustomService mCustService = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                        if (mCustService != null) {
                            try {
                                mCustService.setBBProperty("persist.bluebird.key_custom", Integer.toString(format));
                                return 0;
                            } catch (RemoteException e1) {
                                return -1;
                            }
                        } else {
                            return -1;
                        }
                    } catch (Exception e1) {
                        Log.print(0, true, TAG, "This API is not supported in this device.");
                        return -36;
                    } catch (NoClassDefFoundError e1) {
                        Log.print(0, true, TAG, "This API is not supported in this device.");
                        return -36;
                    }
                }
            }
        } else {
            Log.print(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
            return -3;
        }
    }

    /**
     * Inverse of BC_SetBarcodeKeyFormat. With left key L and right key R: no mappings gives 0, L→R
     * together with R→L gives 1, only R→L gives 2, and only L→R gives 3. Any other combination,
     * such as L mapped to some third key, also reads as 3.
     */
    @Override
    public synchronized int BC_GetBarcodeKeyFormat() {
        Log.print(3, true, TAG, "BC_GetBarcodeKeyFormat");
        int left = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int right = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

        try {
            KeyMapperManager mkm = (KeyMapperManager)this.context.getSystemService("keymapper");
            if (null != mkm) {
                try {
                    KeyMapperData leftData = mkm.getKeyMapping(left);
                    KeyMapperData rightData = mkm.getKeyMapping(right);
                    return leftData == null && rightData == null ? 0 : (leftData != null && leftData.getTargetKey() == right && rightData != null && rightData.getTargetKey() == left ? 1 : (leftData != null && leftData.getTargetKey() == right && rightData == null ? 3 : (leftData == null && rightData != null && rightData.getTargetKey() == left ? 2 : 3)));
                } catch (NoSuchMethodError e) {
                    Log.print(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    Log.print(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    Log.print(0, true, TAG, "NullPointerException");
                    return -36;
                }
            } else {
                return -36;
            }
        } catch (NoClassDefFoundError e) {
            Log.print(0, true, TAG, "Can't find KeyMapper class");
            int mode;
            // The fallback reads persist.bluebird.key_custom directly with a default of "0", so an
            // unset property reads as format 0.
            if (Build.VERSION.SDK_INT >= 23) {
                Class systemProperties;
                try {
                    // android.os.SystemProperties is a hidden platform class, so it is reached by
                    // reflection. Any reflection failure returns -36.
                    systemProperties = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                Method getInt;
                try {
                    getInt = systemProperties.getMethod("get", new Class[]{String.class, String.class});
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                String key;
                try {
                    key = (String)getInt.invoke(systemProperties, "persist.bluebird.key_custom", "0");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                    return -36;
                }

                if (key == null) {
                    return -36;
                } else {
                    mode = Integer.parseInt(key);
                    return mode;
                }
            } else {
                // A failed remote call, a missing service or an empty value all read as format 0.
                // A non-numeric value ends in the Exception handler below and returns -36.
                try {
                    ICustomService mCustService = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                    if (mCustService != null) {
                        String value;
                        try {
                            value = mCustService.getBBProperty("persist.bluebird.key_custom");
                        } catch (RemoteException e1) {
                            return 0;
                        }

                        if (value != null && !value.equals("")) {
                            mode = Integer.parseInt(value);
                            return mode;
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                } catch (Exception e1) {
                    Log.print(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                } catch (NoClassDefFoundError e1) {
                    Log.print(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                }
            }
        }
    }

    /**
     * Writes errorMessages[mode] to parameter 503; the range check keeps the index within 0..3.
     */
    @Override
    public synchronized int BC_SetBarcodeTriggerMode(int mode) {
        Log.print(3, true, TAG, "BC_SetBarcodeTriggerMode");
        if (mode <= 3 && mode >= 0) {
            try {
                synchronized(lock) {
                    // Here and in the Set and Get methods below, availability is checked before
                    // the battery, so protocol is non-null when cancelBarcode runs on low battery.
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.cancelBarcode();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        int ret = protocol.setParam(503, "value", errorMessages[mode]);
                        return ret;
                    }
                }
            } catch (Exception e) {
                Log.print(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            Log.print(0, true, TAG, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }
    }

    /**
     * Reads parameter 503 and returns the index of the matching errorMessages entry.
     */
    @Override
    public synchronized int BC_GetBarcodeTriggerMode() {
        Log.print(3, true, TAG, "BC_GetBarcodeTriggerMode");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    String val = protocol.getParam(503, "value");
                    if (val == null) {
                        return -1;
                    } else {
                        for (int i = 0; i < errorMessages.length; ++i) {
                            if (errorMessages[i].equals(val)) {
                                return i;
                            }
                        }

                        // Error codes come back from getParam as strings. "-36" and "-35" pass
                        // through as numbers; any other unmatched value is -1.
                        if ("-36".equals(val)) {
                            return -36;
                        } else {
                            return "-35".equals(val) ? -35 : -1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * State 0 or 1 is written to parameter 572 as its decimal string; anything else returns -3.
     */
    @Override
    public synchronized int BC_SetBarcodeMultiScan(int state) {
        Log.print(3, true, TAG, "BC_SetBarcodeMultiScan");
        if (state != 0 && state != 1) {
            Log.print(0, true, TAG, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        } else {
            try {
                synchronized(lock) {
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.cancelBarcode();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        int ret = protocol.setParam(572, "value", Integer.toString(state));
                        return ret;
                    }
                }
            } catch (Exception e) {
                Log.print(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    /**
     * Returns protocol.getIntParam for parameter 572 directly, so its own error values reach the
     * caller unchanged.
     */
    @Override
    public synchronized int BC_GetBarcodeMultiScanState() {
        Log.print(3, true, TAG, "BC_GetBarcodeMultiScanState");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    int ret = protocol.getIntParam(572, "value");
                    return ret;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Accepts 1..10 inclusive. For example, 7 is written to parameter 573 as "7", while 0 or 11
     * return -3.
     */
    @Override
    public synchronized int BC_SetBarcodeMultiScanNumber(int num) {
        Log.print(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        if (num <= 10 && num >= 1) {
            try {
                synchronized(lock) {
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.cancelBarcode();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        int ret = protocol.setParam(573, "value", Integer.toString(num));
                        return ret;
                    }
                }
            } catch (Exception e) {
                Log.print(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            Log.print(0, true, TAG, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
    }

    @Override
    public synchronized int BC_GetBarcodeMultiScanNumber() {
        Log.print(3, true, TAG, "BC_GetBarcodeMultiScanNumber");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    String val = protocol.getParam(573, "value");
                    if (val == null) {
                        return -1;
                    } else if ("-36".equals(val)) {
                        return -36;
                    } else {
                        // "-36" and "-35" pass through as codes. Any other non-numeric text throws
                        // NumberFormatException and ends as -1 in the handler below.
                        int ret = "-35".equals(val) ? -35 : Integer.parseInt(val);
                        return ret;
                    }
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Type 0 or 1 is written to parameter 574 as its decimal string, the same shape as
     * BC_SetBarcodeMultiScan.
     */
    @Override
    public synchronized int BC_SetBarcodeMultiScanType(int type) {
        Log.print(3, true, TAG, "BC_SetBarcodeMultiScanType");
        if (type != 0 && type != 1) {
            Log.print(0, true, TAG, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        } else {
            try {
                synchronized(lock) {
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.cancelBarcode();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        int ret = protocol.setParam(574, "value", Integer.toString(type));
                        return ret;
                    }
                }
            } catch (Exception e) {
                Log.print(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    @Override
    public synchronized int BC_GetBarcodeMultiScanType() {
        Log.print(3, true, TAG, "BC_GetBarcodeMultiScanType");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    int type = protocol.getIntParam(574, "value");
                    return type;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * type and value go to protocol.setBarcodeParam with no range check in this method.
     */
    @Override
    public synchronized int BC_SetBarcodeParam(int type, String value) {
        Log.print(3, true, TAG, "BC_SetBarcodeParamStr");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    int ret = protocol.setBarcodeParam(type, value);
                    return ret;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Error codes are returned as decimal strings, for example "-7", so callers must tell them
     * apart from real parameter values.
     */
    @Override
    public synchronized String BC_GetBarcodeParam(int type) {
        Log.print(3, true, TAG, "BC_GetBarcodeParam");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return Integer.toString(-7);
                } else if (getBatteryLevel() <= 4) {
                    protocol.cancelBarcode();
                    return Integer.toString(-12);
                } else if (isCommandBlocked()) {
                    return Integer.toString(-4);
                } else if (isCommandProcessing()) {
                    return Integer.toString(-4);
                } else {
                    String result = protocol.getBarcodeParam(type);
                    return result;
                }
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return Integer.toString(-1);
        }
    }

    /**
     * Rebinds to a new context and handler. Both must be non-null; otherwise the reader is marked
     * uninitialized and every command that checks availability returns -7.
     */
    private void reInit(Context context, Handler handler) {
        Log.print(3, true, TAG, "reInit");
        if (context != null && handler != null) {
            try {
                this.context = context;
                this.handler = handler;
                initialized = true;
                cachedSerialNumber = null;
                // The parameter store is created once and kept across later reInit calls.
                if (paramStore == null) {
                    paramStore = new ParamStore();
                }

                // Only an open protocol is reconnected; a closed one stays closed and is not
                // opened here.
                if (this.protocol != null && this.protocol.isOpen()) {
                    this.protocol.reconnect(this.context, this.handler);
                }
            } catch (Exception e) {
                // initialized is already true when this runs, so an exception during reconnect
                // still leaves the reader marked available.
                Log.print(0, true, TAG, "Exception ...");
            }

        } else {
            Log.print(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
        }
    }

    private boolean isReaderAvailable() {
        if (!initialized) {
            Log.print(0, true, TAG, "Reader is not available. Retry GetReader.");
        }

        return initialized;
    }

    private boolean isSerialExists() {
        if (protocol == null) {
            Log.print(0, true, TAG, "Serial is not exist");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends command 8 by the path for the device type: type 1 uses processSDCmd and type 2 uses
     * processSDCmdE710. Any other type, or an exception, gives 0.
     */
    private int getSDConnectedState() {
        int ret = 0;

        try {
            switch(protocol.getDeviceType()) {
                case 1:
                    ret = processSDCmd((byte)8);
                    break;
                case 2:
                    ret = processSDCmdE710((byte)8);
            }

            Log.print(3, true, TAG, "isSDConnectedState::ret = " + ret);
            return ret;
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return ret;
        }
    }

    /**
     * Same query as getSDConnectedState. It is true only when the result is exactly 1 and false on
     * exception.
     */
    private boolean isSDConnected() {
        Log.print(3, true, TAG, "isSDConnected");

        int ret;
        try {
            switch(protocol.getDeviceType()) {
                case 1:
                    ret = processSDCmd((byte)8);
                    break;
                case 2:
                    ret = processSDCmdE710((byte)8);
                    break;
                default:
                    ret = 0;
            }
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return false;
        }

        return ret == 1;
    }

    /**
     * True only when SD_GetTriggerMode returns 0.
     */
    private boolean isRFIDMode() {
        Log.print(3, true, TAG, "isRFIDMode");
        return SD_GetTriggerMode() == 0;
    }

    /**
     * When checkVersionAtLeast(20161104) fails, no command is sent and 0 is returned.
     */
    private int getBoardType() {
        Log.print(3, true, TAG, "getBoardType");

        return checkVersionAtLeast(20161104) ? processSDCmd((byte)25) : 0;
    }

    /**
     * Any exception, including one from a null protocol, reads as not hot-swapped.
     */
    private boolean checkHotswapState() {
        Log.print(3, true, TAG, "checkHotswapState");

        try {
            return protocol.isHotswapped();
        } catch (Exception e) {
            Log.print(0, true, TAG, "Exception ...");
            return false;
        }
    }

    /**
     * Available means initialized and holding a protocol; both are needed before any command
     * dereferences protocol.
     */
    private boolean isAvailable() {
        return isReaderAvailable() && isSerialExists();
    }

    /**
     * Any nonzero protocol state means another command is running. A null protocol also counts as
     * busy, so callers never reach the protocol through this path.
     */
    private boolean isCommandProcessing() {
        if (protocol != null) {
            if (protocol.getState() != 0) {
                Log.print(0, true, TAG, "Can't process command. Other command is processing. " + protocol.getState());
                Log.print(0, true, TAG, "Current state = " + protocol.getState());
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
