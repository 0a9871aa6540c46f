package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.net.Uri;
import android.content.Intent;
import com.bluebird.logger.LoggerManager;
import com.bluebird.sled.SledManager;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;
import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.mypidion.custommanager.ICustomService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import android.content.IntentFilter;
import android.os.SystemProperties;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Singleton reader front end. Every command checks device status, then dispatches on
 * getModuleType(): 1 uses the plain protocol calls and 2 uses the E710 variants.
 */
public class Reader extends AbstractReader implements ISerialManager {

    /**
     * Shared by every command method. Because it is static, it serializes device access across all
     * Reader objects, in addition to the per-object monitor of the synchronized methods.
     * For SerProtocol.
     * Static, so commands from every Reader instance serialize on it, on top of each method's
     * instance monitor. RF_PerformInventoryEncoding, RF_StopInventoryEncoding and
     * RF_SetEncodeInformation do not take it.
	 * The lock is static, so commands from different Reader objects are still serialized against
	 * each other.
     */
    protected static final Object lock = new Object();
    private static final String TAG = Reader.class.getSimpleName();
    /**
     * Indexed by trigger mode 0..3. Entry i is the string written to parameter 503 for mode i, and
     * BC_GetBarcodeTriggerMode maps a string read back to its index.
     */
    private static final String[] errorMessages = { "Level", "Pulse", "Edge", "Autostand" };
    private static final Object instanceLock = new Object();


    private boolean initialized = false;
    /**
     * Module type 1 is the R2000 module, type 2 the Exxx module.
     * Made by the first open that has both a context and a handler, and reattached rather than
     * replaced on later opens. Only SD_Wakeup tests it for null; elsewhere a null protocol throws
     * inside the try and the method returns -1.
     */
    private SerProtocol protocol;
    /**
     * Created on the first inventory start and reset, not replaced, on each later start.
     */
    private DeviceCallback transport;
    private Context context;
    private Handler handler = null;

    private int clientIndex;
    /**
     * Cleared by reInit, so no value cached before a rebind survives it.
     */
    private String cachedSerialNumber;
    private ParamStore paramStore;

    private static Reader instance = null;

    /**
     * Instances come only from getReader. With a null argument the object stays uninitialized and
     * paramStore stays null. getReader rejects nulls first, so that path is not reached through
     * it.
     */
    private Reader(Context context, Handler handler) {
        Logger.log(3, true, TAG, "Reader");
        if (context == null || handler == null) {
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
            return;
        }
        this.context = context;
        this.handler = handler;
        this.initialized = true;

        this.cachedSerialNumber = null;
        this.paramStore = new ParamStore();
    }

    /**
     * Static synchronized, so two first-time callers cannot both create an instance. A null
     * context or handler returns null and leaves any existing instance as it was. An exception
     * during stop or reInit also returns null, but the instance stays set.
     */
    public synchronized static Reader getReader(Context context, Handler handler) {
        Logger.log(3, true, TAG, "getReader");
        if (context == null || handler == null) {
            Logger.log(0, true, TAG, "getReader argument Error");
            return null;
        }
        try {
            if (instance == null) {
                instance = new Reader(context, handler);
            } else {
                synchronized (instanceLock) {
                    // Re-acquiring the singleton while an inventory is running (state 2) stops it
                    // first, then rebinds the existing object to the new context and handler. Once
                    // created, the instance object is never replaced.
                    if ((instance.protocol != null) && (instance.protocol.getState() == 2)) {
                        instance.RF_StopInventory();
                    }
                    instance.reInit(context, handler);
                }
            }
            return instance;
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "getReader Exception ...");
            return null;
        }
    }

    @Override
    public int RF_SetRFIDProtocolType(int protocolType) {
        Logger.log(3, true, TAG, "RF_SetRFIDProtocolType");
        // The range is checked before taking the lock, so an invalid type returns -3 even while
        // the reader is busy or disconnected.
        if (protocolType > 2 || protocolType < 0) {
            Logger.log(0, true, TAG, "RFID Protocol range = SDConsts.RFIDProtocolType.GEN2 ~ SDConsts.RFIDProtocolType.GEN2_GEN2X");
            return -3;
        }
        try {
            synchronized (lock) {
                // Status checks run in a fixed order and the first failure wins: -7 not available,
                // -4 blocked or still processing, -5 not connected. The same ladder and codes
                // recur in the other commands.
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                int returnVal = 0;
                // Module type 1 refuses this setting with -36. Only type 2 writes it, as E710
                // param 84. Any other type yields -1.
                if (internalType == 1) {
                    return -36;
                }
                if (internalType == 2) {
                    returnVal = this.protocol.setOemSetting(84, Integer.toString(protocolType));
                } else {
                    returnVal = -1;
                }
                return returnVal;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public int RF_GetRFIDProtocolType() {
        Logger.log(3, true, TAG, "RF_GetRFIDProtocolType");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return -36;
                }
                // Type 2 reads back E710 param 84, the same param RF_SetRFIDProtocolType writes.
                if (internalType == 2) {
                    return this.protocol.getOemSetting(84);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetEnableChannels(int region, String[] chnList) {
        Logger.log(3, true, TAG, "RF_SetEnableChannels");
        try {
            synchronized (lock) {
                // Only availability, processing and connection are checked here. Region validity
                // is left to the resolve helpers below.
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    // A nonzero result from the region resolver refuses the change with -1 before
                    // any channel is written. Type 1 resolves by device. Type 2 resolves by host
                    // when getTypeInternal() is 1 and by version otherwise.
                    if (resolveRegionCodeByDevice(region) != 0) {
                        return -1;
                    }
                    return this.protocol.setChannelSettings(65, region, chnList);
                }
                if (internalType == 2) {
                    if (getTypeInternal() == 1) {
                        Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                        if (resolveRegionCodeByHost(region) != 0) {
                            return -1;
                        }
                    } else {
                        Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                        if (resolveRegionCodeByVersion(region) != 0) {
                            return -1;
                        }
                    }
                    return this.protocol.setRegSetting(65, region, chnList);
                } else {
                    // Unknown module types return -16 here, unlike the -1 that most getters and
                    // setters use.
                    return -16;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetEnableChannels(String regionCode, String[] chnList) {
        Logger.log(3, true, TAG, "RF_SetEnableChannels");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                // The code string becomes a region index with no 0..39 check here, unlike
                // RF_SetRegionISO. The resolver is the only screen.
                int region = this.protocol.getRegionCode(regionCode);
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    if (resolveRegionCodeByDevice(region) != 0) {
                        return -1;
                    }
                    return this.protocol.setChannelSettings(65, region, chnList);
                }
                if (internalType == 2) {
                    if (getTypeInternal() == 1) {
                        Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                        if (resolveRegionCodeByHost(region) != 0) {
                            return -1;
                        }
                    } else {
                        Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                        if (resolveRegionCodeByVersion(region) != 0) {
                            return -1;
                        }
                    }
                    return this.protocol.setRegSetting(65, region, chnList);
                }
                return -16;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRegionISO(String regionCode) {
        Logger.log(3, true, TAG, "RF_SetRegionISO");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int region = this.protocol.getRegionCode(regionCode);
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    // The region index must be 0..39. This check follows the status ladder, so a
                    // busy reader reports -4 before an invalid code is noticed.
                    if ((region > 39) || (region < 0)) {
                        Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                        return -3;
                    }
                    if (resolveRegionCodeByDevice(region) != 0) {
                        return -1;
                    }
                    // The region is stored as param 11 in decimal text. RF_checkRegionISO reads
                    // the same param back.
                    return this.protocol.setOemSetting2(11, Integer.toString(region));
                }
                if (internalType == 2) {
                    if ((region > 39) || (region < 0)) {
                        Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                        return -3;
                    }
                    if (getTypeInternal() == 1) {
                        Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                        if (resolveRegionCodeByHost(region) != 0) {
                            return -1;
                        }
                    } else {
                        Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                        if (resolveRegionCodeByVersion(region) != 0) {
                            return -1;
                        }
                    }
                    return this.protocol.setOemSetting(11, Integer.toString(region));
                }
                return -16;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized boolean RF_checkRegionISO(String regionCode) {
        Logger.log(3, true, TAG, "RF_checkRegionISO");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return false;
                } else if (this.isCommandBlocked()) {
                    return false;
                } else if (this.isCommandProcessing()) {
                    return false;
                } else if (!this.isSDConnected()) {
                    return false;
                }
                int region = this.protocol.getRegionCode(regionCode);
                // An index outside 0..39 returns false before the module is queried.
                if ((region > 39) || (region < 0)) {
                    Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                    return false;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    if (region == this.protocol.getOemSetting2(11)) {
                        return true;
                    }
                    return false;
                } else if (internalType == 2) {
                    if (region == this.protocol.getOemSetting(11)) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return false;
        }
    }

    @Override
    public synchronized String[] RF_GetEnableChannels() {
        Logger.log(3, true, TAG, "RF_GetEnableChannels");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return null;
                } else if (this.isCommandBlocked()) {
                    return null;
                } else if (this.isCommandProcessing()) {
                    return null;
                } else if (!this.isSDConnected()) {
                    return null;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.getEnabledChannels();
                }
                if (internalType == 2) {
                    return this.protocol.getRegEnableChannels();
                }
                return null;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return null;
        }
    }

    @Override
    public synchronized String[] RF_GetDefaultChannels() {
        Logger.log(3, true, TAG, "RF_GetDefaultChannels");
        try {
            synchronized (lock) {
                int currentCode;
                String isSerial;
                if (!this.isAvailable()) {
                    return null;
                } else if (this.isCommandBlocked()) {
                    return null;
                } else if (this.isCommandProcessing()) {
                    return null;
                } else if (!this.isSDConnected()) {
                    return null;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    int region = this.protocol.getOemSetting2(11);
                    currentCode = this.protocol.getRegionCode(region);
                    isSerial = processSDCmdString((byte) 9);
                    // When no serial string is obtained (null), the region permission check is
                    // skipped and the default channels are still returned. Only a non-null serial
                    // that fails the check yields null.
                    if ((isSerial != null) && (!isRegionChangeAllowed(currentCode, isSerial))) {
                        return null;
                    }
                    // Type 1 looks up defaults for the current region index. The E710 call takes
                    // no region argument.
                    return this.protocol.getRegionNames(region);
                }
                if (internalType == 2) {
                    currentCode = this.protocol.getRegionCode(this.protocol.getOemSetting(11));
                    if (getTypeInternal() == 1) {
                        // When getTypeInternal() is 1, the host serial is checked. Otherwise the
                        // serial read from the module with command byte 9 is used.
                        isSerial = SD_GetHostSerialNumber();
                        if ((isSerial != null) && (!checkSerialForRegion(currentCode, isSerial))) {
                            return null;
                        }
                    } else {
                        isSerial = processSDCmdStringE710((byte) 9);
                        if ((isSerial != null) && (!isRegionAvailable(currentCode, isSerial))) {
                            return null;
                        }
                    }
                    return this.protocol.getRegDefaultChannels();
                }
                return null;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return null;
        }
    }

    @Override
    public synchronized int RF_GetDutyCycle() {
        Logger.log(3, true, TAG, "RF_GetDutyCycle");
        try {
            synchronized (lock) {
                // Only availability is checked before reading. Blocked, processing and
                // disconnected states are not screened here, unlike in RF_SetDutyCycle.
                if (!this.isAvailable()) {
                    return -7;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    String ret = this.protocol.getSettingString(52);
                    // Type 1 replies with a string. An empty reply becomes -1; otherwise HexParser
                    // converts it.
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                }
                if (internalType == 2) {
                    return this.protocol.getRegSetting(52);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDutyCycle(int cycle) {
        Logger.log(3, true, TAG, "RF_SetDutyCycle");
        // The cycle must be 0..1000 inclusive. It is checked before the lock, so bad input returns
        // -3 without touching the device.
        if ((cycle > 1000) || (cycle < 0)) {
            Logger.log(0, true, TAG, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
            return -3;
        }
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.setSetting2(52, Integer.toString(cycle));
                }
                if (internalType == 2) {
                    return this.protocol.setRegSetting(52, Integer.toString(cycle), null, null, null);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetAccessTimeout() {
        Logger.log(3, true, TAG, "RF_GetAccessTimeout");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    String ret = this.protocol.getSettingString(51);
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                }
                if (internalType == 2) {
                    return this.protocol.getRegSetting(51);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetAccessTimeout(int value) {
        Logger.log(3, true, TAG, "RF_SetAccessTimeout");
        // The accepted timeout is 100..10000 inclusive; 99 or 10001 returns -3.
        if ((value > 10000) || (value < 100)) {
            Logger.log(0, true, TAG, "RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds");
            return -3;
        }
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.setSetting2(51, Integer.toString(value));
                }
                if (internalType == 2) {
                    return this.protocol.setRegSetting(51, Integer.toString(value), null, null, null);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetINVTimeout() {
        Logger.log(3, true, TAG, "RF_GetINVTimeout");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    String ret = this.protocol.getSettingString(50);
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                }
                if (internalType == 2) {
                    // Unlike the duty cycle and access timeout getters, the E710 path here reads a
                    // string and parses it the same way as type 1, so an empty reply is -1.
                    String ret = this.protocol.getSetting(50);
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetINVTimeout(int value) {
        Logger.log(3, true, TAG, "RF_SetINVTimeout");
        // Limits are 6000..600000 inclusive and are checked before the lock.
        if ((value > 600000) || (value < 6000)) {
            Logger.log(0, true, TAG, "RFINVTimeout range = 6000 ~ 600000 milliseconds");
            return -3;
        }
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.setSetting2(50, Integer.toString(value));
                }
                if (internalType == 2) {
                    return this.protocol.setSetting(50, Integer.toString(value));
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetRadioPowerState() {
        Logger.log(3, true, TAG, "RF_GetRadioPowerState");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.getRegSetting2(31);
                }
                if (internalType == 2) {
                    return this.protocol.getRegSetting(31);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRadioPowerState(int value) {
        Logger.log(3, true, TAG, "RF_SetRadioPowerState = " + value);
        // Accepted power is 5..30 inclusive, before any scaling.
        if ((value > 30) || (value < 5)) {
            Logger.log(0, true, TAG, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    // Power is scaled differently per module before sending: ×10 for type 1 and
                    // ×100 for the E710 path. A value of 20 goes to type 1 as "200" and to type 2
                    // as "2000".
                    return this.protocol.setRegSetting2(31, Integer.toString(value * 10), null, null, "0");
                }
                if (internalType == 2) {
                    return this.protocol.setRegSetting(31, Integer.toString(value * 100), null, null, "0");
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkLbtOnPossibility() {
        Logger.log(3, true, TAG, "CheckLBTOnPossiblity");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                // Only type 1 is read. Every other module type gets -1, which RF_SetLBTValue
                // treats as not registered.
                if (internalType == 1) {
                    return this.protocol.getOemSetting2(78);
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    // Every LBT OEM register has to hold its expected value
    private int checkLbtOemRegistered() {
        Logger.log(3, true, TAG, "checkLBTOemReg");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                // Registers are compared in the order 84, 78, 85, 86, 87, and the first mismatch
                // returns -1. A failed status guard returns its own negative code instead. The
                // value expected in param 78 is the same one RF_SetLBTValue requires.
                if (this.protocol.getOemSetting2(84) != 10000) {
                    Logger.log(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getOemSetting2(78) != -2134966272) {
                    Logger.log(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getOemSetting2(85) != -2131033088) {
                    Logger.log(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getOemSetting2(86) != -2096234448) {
                    Logger.log(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getOemSetting2(87) != -2075131705) {
                    Logger.log(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                } else {
                    return 0;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkRfModeOemRegistered() {
        Logger.log(3, true, TAG, "checkRFModeOemReg");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                // Only param 79 is compared. 0 means it holds the expected value, -1 means a
                // mismatch, and other negatives come from the status guards.
                if (this.protocol.getOemSetting2(79) != -2146041330) {
                    Logger.log(3, true, TAG, "it have to register RF MODE 4 OEM part!");
                    return -1;
                } else {
                    return 0;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetLBTSValue() {
        Logger.log(3, true, TAG, "RF_GetLBTSValue");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.getOemSetting2(68);
                }
                if (internalType == 2) {
                    return this.protocol.getOemSetting(68);
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetLBTValue(int value) {
        Logger.log(3, true, TAG, "RF_SetLBTValue");
        // Only 0, 1 and 3 are accepted. 2 and every other value return -3 before locking.
        if ((value != 0) && (value != 1) && (value != 3))
        {
            Logger.log(0, true, TAG, "LBT value = 0 or 1 or 3 ");
            return -3;
        }
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    // checkLbtOnPossibility returns param 78 only for type 1 and a negative status
                    // otherwise (-7, -4, -5 or -1). None of those equals the expected register
                    // value, so a busy or disconnected reader also ends up here and is reported as
                    // -1. The helper takes the same lock again, which a Java monitor allows on the
                    // same thread.
                    if (checkLbtOnPossibility() != -2134966272) {
                        Logger.log(3, true, TAG, "it have to register LBT's OEM part!");
                        return -1;
                    }
                    Logger.log(3, true, TAG, "it can LBT-ON");
                    return this.protocol.setOemSetting2(68, Integer.toString(value));
                }
                if (internalType == 2) {
                    // The E710 path writes LBT directly, with no register precondition.
                    return this.protocol.setOemSetting(68, Integer.toString(value));
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNRFMode() {
        Logger.log(3, true, TAG, "RF_GetDYNRFMode");
        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    return this.protocol.getRegSetting2(69);
                }
                if (internalType == 2) {
                    // Type 2 refuses with -36, the same code RF_SetRFIDProtocolType uses to refuse
                    // type 1.
                    return -36;
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }


/*
 * Every RF_ call below holds both this object's monitor and the static lock, then checks in a
 * fixed order. isAvailable() false gives -7, a blocked or processing command gives -4, and no SD
 * connection gives -5. Only after that is protocol.getModuleType() read: 1 and 2 select the two
 * command paths, -36 is returned where a request has no handling for that type or config, and any
 * other type gives -1.
 */
    private String deviceName;

    @Override
    public synchronized int RF_SetDYNRFMode(int RFMode) {
        Logger.log(3,true,TAG,"RF_SetDYNRFMode");

        // Only 0 and 1 are accepted. This check runs before the lock and the device-state checks,
        // so -3 takes precedence over -7, -4 and -5.
        if (RFMode > 1 || RFMode < 0)
        {
            Logger.log(0,true,TAG, "DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE");
            return -3;
        }

        try {
            // lock is static, so it serializes device commands across all Reader objects, not only
            // across calls on this one.
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.setRegSetting2(69, Integer.toString(RFMode), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            // Every exception is mapped to -1, the same value as an unknown protocol type. The
            // cause shows only in the log.
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNStartQ() {
        Logger.log(3,true,TAG,"RF_GetDYNStartQ");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.getRegSetting2(70);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDYNStartQ(int DYNQValue) {
        Logger.log(3,true,TAG,"RF_SetDYNStartQ");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        // DYNQValue, DYNModeArray and DYNModeMinMaxArray are not range-checked in
                        // these setters. Whatever int is given is sent as its decimal string.
                        return protocol.setRegSetting2(70, Integer.toString(DYNQValue), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNModeSquence() {
        Logger.log(3,true,TAG,"RF_GetDYNModeSquence");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.getRegSetting2(71);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDYNModeSquence(int DYNModeArray) {
        Logger.log(3,true,TAG,"RF_SetDYNModeSquence");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.setRegSetting2(71, Integer.toString(DYNModeArray), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNModeMinMaxMode() {
        Logger.log(3,true,TAG,"RF_GetDYNModeMinMaxMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.getRegSetting2(72);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDYNModeMinMaxMode(int DYNModeMinMaxArray) {
        Logger.log(3,true,TAG,"RF_SetDYNModeMinMaxMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.setRegSetting2(72, Integer.toString(DYNModeMinMaxArray), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_UpdateDYNProfile(String strDYNMode) {
        Logger.log(3,true,TAG,"RF_UpdateDYNProfile");

        try {
            synchronized (lock) {
                // Null is rejected before the availability check, so a null profile always yields
                // -3 whatever the device state.
                if(strDYNMode == null) {
                    return -3;
                }

                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        // The profile string is passed on as given once it is non-null. The
                        // no-argument overload below writes the default profile instead.
                        return protocol.updateDynProfile(strDYNMode);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }


    @Override
    public synchronized int RF_UpdateDYNProfile() {
        Logger.log(3,true,TAG,"RF_UpdateDYNProfile");

        try {
            synchronized (lock) {
                if(!this.isAvailable()) {
                    return -7;
                }
                if(isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.startUpdateDynProfile();
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch(Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteOemReg(int config) {
        Logger.log(3,true,TAG,"RF_WriteOemReg");
        int result = -1;

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if (isCommandProcessing()) {
                    return -4;
                }

                if (!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:

                        // Only 1 and 2 select a write, and any other config gives -36. A protocol
                        // type other than 1 or 2 leaves result at -1.
                        if(config == 1) {
                            result = protocol.startWriteLbtOemRegInit();
                        }
                        else if(config == 2) {
                            result = protocol.updateOemRegisters();
                        }
                        else {
                            result = -36;
                        }

                        break;
                    case 2:

                        result = -36;
                        break;
                }
            }
        } catch(Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            result = -1;
        }

        return result;
    }

    public synchronized int RF_GetCheckOemRegWriteResult(int config) {
        Logger.log(3,true,TAG,"RF_GetCheckOemRegWriteResult");
        int result = -1;

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if (isCommandProcessing()) {
                    return -4;
                }

                if (!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:

                        // Config values here are 0 and 1, while RF_WriteOemReg takes 1 and 2. Any
                        // other value gives -36 on protocol type 1.
                        if(config == 0) {
                            result = checkLbtOemRegistered();
                        }
                        else if(config == 1) {
                            result = checkRfModeOemRegistered();
                        }
                        else {
                            result = -36;
                        }

                        break;
                    case 2:

                        result = -36;
                        break;
                }
            }
        } catch(Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            result = -1;
        }

        return result;
    }

    @Override
    public synchronized int RF_GetRFMode() {
        Logger.log(3,true,TAG,"RF_GetRFMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                // This stays -1 for a protocol type other than 1 or 2.
                int RFMode = -1;

                switch (this.protocol.getModuleType()) {
                    case 1:

                        RFMode = protocol.getOemSetting2(24);

                        // the reader reports 4 for CH mode, returned as mode 2
                        if(RFMode == 4) {
                            Logger.log(3,true,TAG,"chmode");
                            RFMode = 2;
                        }

                        break;
                    case 2:

                        int rf_mode =  protocol.getOemSetting(24);

                        // device mode values to API mode values
                        switch(rf_mode) {
                            case 13:
                                RFMode = 0;
                                break;
                            case 5:
                                RFMode = 1;
                                break;
                            case 7:
                                RFMode = 2;
                                break;
                            case 11:
                                RFMode = 3;
                                break;
                            case 255:
                                RFMode = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                }

                return RFMode;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRFMode(int RFMode) {
        Logger.log(3,true,TAG,"RF_SetRFMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:

                        // This range check runs inside the type-1 path, after the device-state
                        // checks. A bad mode therefore returns -7, -4 or -5 first when one of
                        // those applies.
                        if (RFMode > 4 || RFMode < 0) {
                            Logger.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");
                            return -3;
                        }

                        int currentRFMode = protocol.getOemSetting2(24);
                        Logger.log(0, true, TAG, "cMode = " + currentRFMode);

                        // 4 is reported for CH mode; it counts as mode 2 here
                        if(currentRFMode == 4)
                            currentRFMode = 2;

                        // The comparison uses the normalized value, so asking for the mode already
                        // set returns 0 without any write. Asking for 4 while the register holds 4
                        // does not match, because 4 was turned into 2 above, so 4 is written
                        // again.
                        if (currentRFMode == RFMode) {
                            return 0;
                        }

                        if (RFMode == 2) {
                            int regRFMode = protocol.getOemSetting2(79);
                            Logger.log(0,true, TAG, "regRFMode = " + regRFMode + " ,RFMode = " + RFMode);

                            // When mode 2 is requested and register 79 holds exactly this value, 4
                            // is written instead. RF_GetRFMode later reads 4 back as 2.
                            if(regRFMode == -2146041330) {
                                RFMode = 4;
                                Logger.log(0,true, TAG, "chRFMode = " + RFMode);
                            }
                        }
                        return protocol.setOemSetting2(24, Integer.toString(RFMode));

                    case 2:
                        // Type 2 also accepts 0..4, where 4 asks for auto set.
                        if (RFMode > 4 || RFMode < 0) {
                            Logger.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                            return -3;
                        }
                        String e710Ver = null;
                        int setRFMode = 5;

                        // A hot-swap state ends the call with -37 before any mode value is chosen
                        // or sent.
                        if(checkHotswapState()) {
                            return -37;
                        }

                        // This is the inverse of the table in RF_GetRFMode: 0 to 13, 1 to 5, 2 to
                        // 7, 3 to 11, 4 to 255 (only on a new enough version).
                        switch (RFMode) {
                            case 0:
                                setRFMode = 13;
                                break;
                            case 1:
                                setRFMode = 5;
                                break;
                            case 2:
                                setRFMode = 7;
                                break;
                            case 3:
                                setRFMode = 11;
                                break;
                            case 4:
                                // The version number is turned into its decimal string and parsed
                                // with HexParser before the comparison below.
                                e710Ver = Integer.toString(protocol.getRegSetting(22));
                                Logger.log(3,true, TAG, "RF mode is selected Autoset, RFID version = " + e710Ver);

                                // Auto set (255) is written only when the parsed RFID version is
                                // at least 205230904. Below that, setRFMode keeps its initial 5,
                                // so the device gets the same value as mode 1 and the call still
                                // returns the write result.
                                if(HexParser.parse(e710Ver) >= 205230904) {
                                    setRFMode = 255;
                                } else {
                                    Logger.log(3,true, TAG, e710Ver+" version is not supported");
                                }
                                break;
                        }
                        return protocol.setOemSetting(24, Integer.toString(setRFMode));
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Gets the singulation Q.
     */
    @Override
    public synchronized int RF_GetSingulationControl() {
        Logger.log(3,true,TAG,"RF_GetSingulationControl");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                // Both protocol types use the same ids, 33, 26 and 28, for Q, min Q and max Q.
                // Type 1 reads them with getParam and type 2 with getUsbValue.
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return protocol.getRegSetting2(33);
                    case 2:
                        return protocol.getRegSetting(33);
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Gets the minimum singulation Q.
     */
    @Override
    public synchronized int RF_GetMinSingulationControl() {
        Logger.log(3,true,TAG,"RF_GetMinSingulationControl");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return this.protocol.getRegSetting2(26);
                    case 2:
                        return protocol.getRegSetting(26);
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Gets the maximum singulation Q.
     */
    @Override
    public synchronized int RF_GetMaxSingulationControl() {
        Logger.log(3,true,TAG,"RF_GetMaxSingulationControl");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        return this.protocol.getRegSetting2(28);
                    case 2:
                        return protocol.getRegSetting(28);
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetSingulationControl(int singulation, int minSingulation, int maxSingulation) {
        Logger.log(3,true,TAG,"RF_SetSingulationQ");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        // A max of 0 is replaced by 15 before the range checks. Example: (4, 0, 0)
                        // is sent as 4, 0, 15. (4, 5, 0) is rejected because min 5 is above
                        // singulation 4.
                        if (maxSingulation == 0) {
                            maxSingulation = 15;
                        }

                        // The rule is 0 <= min <= singulation <= max <= 15. Any violation returns
                        // -3 and nothing is sent.
                        if (singulation < minSingulation || singulation > maxSingulation || singulation < 0 || singulation > 15 || minSingulation > maxSingulation || minSingulation > 15 || minSingulation < 0 || maxSingulation > 15 || maxSingulation < 0) {
                            Logger.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                            return -3;
                        }
                        return this.protocol.setRegSetting2(33, Integer.toString(singulation), Integer.toString(minSingulation), Integer.toString(maxSingulation), "0");
                    case 2:
                        // Only singulation is range-checked on this path. minSingulation and
                        // maxSingulation are ignored, and 0 and 15 are always sent.
                        if (singulation > 15 || singulation < 0) {
                            Logger.log(0,true,TAG,"RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                            return -3;
                        }
                        // range of min / max q is not implemented.
                        return protocol.setRegSetting(33, Integer.toString(singulation), "0", "15", "0");
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_ResetConfigToFactoryDefaults() {
        Logger.log(3,true,TAG,"RF_ResetConfigToFactoryDefaults");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        if(this.protocol.setSettingsDefault()) {
                            return 0;
                        }
                        // falls through
                    case 2:
                        // This is also reached when the type-1 resetConfig returns false, so
                        // resetConfigUsb is tried before -1 is returned.
                        if(this.protocol.setSettingsDefaultE710()) {
                            return 0;
                        }
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }


    @Override
    public synchronized int RF_GetRegion() {
        Logger.log(3,true,TAG,"RF_GetRegion");

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        // The region code is returned as read, with no check against the 0..39
                        // range that RF_SetRegion enforces.
                        return this.protocol.getOemSetting2(11);
                    case 2:
                        return protocol.getOemSetting(11);
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRegion(int regionCode) {
        Logger.log(3,true,TAG,"RF_SetRegion");

        // The range 0..39 is checked before the lock is taken. An out-of-range code returns -3
        // even when the reader is unavailable, busy or disconnected.
        if(regionCode > 39 || regionCode < 0) {
            Logger.log(0,true,TAG,"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }

                if(isCommandProcessing()) {
                    return -4;
                }

                if(!isSDConnected()) {
                    return -5;
                }

                switch (this.protocol.getModuleType()) {
                    case 1:
                        // The region power limit has to succeed first. If it returns nonzero, the
                        // region register is left as it was and -1 is returned.
                        if (resolveRegionCodeByDevice(regionCode) != 0) {
                            return -1;
                        }
                        return this.protocol.setOemSetting2(11, Integer.toString(regionCode));
                    case 2:
                        int errRegion = 0;

                        // getTypeInternal() == 1 selects resolveRegionCodeByHost, and any other
                        // value selects resolveRegionCodeByVersion. A nonzero result from either
                        // aborts before the region is written.
                        if(getTypeInternal() == 1) {
                            Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                            errRegion = resolveRegionCodeByHost(regionCode);
                        } else {
                            Logger.log(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                            errRegion = resolveRegionCodeByVersion(regionCode);
                        }

                        if (errRegion != 0) {
                            return -1;
                        }

                        // Region 32 gets an extra packet before the region setting is written. The
                        // result of buildAndSendPacket is not checked, so the write goes ahead
                        // either way.
                        if(regionCode == 32) {
                            buildAndSendPacket(regionCode);
                        }

                        return protocol.setOemSetting(11, Integer.toString(regionCode));
                }
                return -1;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }


/*
 * SDK library for SD(SLED Device).
 */
    /**
     * Returns the Region at the device.
     *
     * @return The RFRegion. Authorized regions as follows. <blockquote>
     *
     * <pre>
     * RFRegion.KOREA ................ " 0";
     * RFRegion.ETSI ................. " 1";
     * RFRegion.FCC .................. " 2";
     * RFRegion.AUSTRALIA ............ " 3";
     * RFRegion.BANGLADESH ........... " 4";
     * RFRegion.BRAZIL ............... " 5";
     * RFRegion.BRUNEI ............... " 6";
     * RFRegion.CHINA_1 .............. " 7";
     * RFRegion.HONGKONG ............. " 8";
     * RFRegion.INDIA ................ " 9";
     * RFRegion.INDONESIA ............ "10";
     * RFRegion.IRAN ................. "11";
     * RFRegion.ISRAEL ............... "12";
     * RFRegion.JAPAN_1 .............. "13";
     * RFRegion.JAPAN_2 .............. "14";
     * RFRegion.JORDAN ............... "15";
     * RFRegion.MALAYSIA ............. "16";
     * RFRegion.MOROCCO .............. "17";
     * RFRegion.NEW_ZEALAND .......... "18";
     * RFRegion.PAKISTAN ............. "19";
     * RFRegion.PERU ................. "20";
     * RFRegion.PHILIPPINES .......... "21";
     * RFRegion.SINGAPORE ............ "22";
     * RFRegion.SOUTH_AFRICA ......... "23";
     * RFRegion.TAIWAN ............... "24";
     * RFRegion.THAILAND ............. "25";
     * RFRegion.URUGUAY .............. "26";
     * RFRegion.VENEZUELA ............ "27";
     * RFRegion.VIETNAM .............. "28";
     * RFRegion.RUSSIA ............... "29";
     * RFRegion.ALGERIA .............. "30";
     * RFRegion.EGYPT ................ "31";
     * RFRegion.CHILE ................ "32";
     * RFRegion.GUATEMALA ............ "33";
     * RFRegion.MACAO ................ "34";
     * RFRegion.NICARAGUA ............ "35";
     * RFRegion.CAMBODIA ............. "36";
     * RFRegion.MYANMAR .............. "37";
     * RFRegion.PARAGUAY ............. "39";
     * </pre>
     *
     * </blockquote>
     *
     * @see RFRegion
     * @see ErrorMessage
     */
    @Override
    public synchronized String RF_GetAvailableRegionAtThisDevice() {
        // Success returns a list of the form "RFRegion:NAME=code;...", for example
        // "RFRegion:JAPAN_1=13;". State failures return the error code as decimal text ("-7",
        // "-4", "-5") instead, and any exception returns "RFRegion:UNKNOWN=-1;". Callers must
        // check for each of these forms.
        String region;

        Logger.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");
        try {
            // Every method here takes the Reader monitor first and lock second. Any code that
            // holds lock and then needs this Reader must not do so, or two threads can deadlock.
            synchronized (lock) {
                // The checks run in a fixed order and the first failure decides the code: not
                // available gives -7, blocked or processing both give -4, and not connected gives
                // -5.
                if (!isAvailable()) {
                    return Integer.toString(-7);
                }
                if (isCommandBlocked()) {
                    return Integer.toString(-4);
                }
                if (isCommandProcessing()) {
                    return Integer.toString(-4);
                }
                if (!isSDConnected()) {
                    return Integer.toString(-5);
                }

                // Starting from null lets the final check tell "no match" apart from a match.
                region = null;
                String productSerial;

                switch (protocol.getModuleType()) {
                case 1:
                    productSerial = processSDCmdString((byte) 9);

                    // Each test uses contains, so the code may appear anywhere in the serial, and
                    // the first branch that matches wins. Moving a branch can change the result
                    // whenever one code is a substring of another.
                    if (productSerial.contains("RFR900J1") || productSerial.contains("RFR900SJ1")
                            || productSerial.contains("RFR971J1") || productSerial.contains("RFR971SJ1")) {
                        region = "RFRegion:JAPAN_1=13;";
                    } else if (productSerial.contains("RFR900J2") || productSerial.contains("RFR900SJ2")
                            || productSerial.contains("RFR971J2") || productSerial.contains("RFR971SJ2")) {
                        region = "RFRegion:JAPAN_2=14;";
                    } else if (productSerial.contains("RFR900W") || productSerial.contains("RFR900SW")
                            || productSerial.contains("RFR971W") || productSerial.contains("RFR971SW")) {
                        region = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    } else if (productSerial.contains("RFR900C") || productSerial.contains("RFR900SC") || productSerial.contains("RFR971C")
                            || productSerial.contains("RFR971SC")) {
                        // RFR900CL and RFR900SCL contain RFR900C and RFR900SC, so they cannot have
                        // their own branch after the China test and are split out inside it. For
                        // example, a serial containing RFR900CL gives "RFRegion:CHILE=32;", and
                        // one containing RFR900C without an L gives "RFRegion:CHINA=7;". The
                        // RFR971 forms are split the same way.
                        if (productSerial.contains("RFR900CL") || productSerial.contains("RFR900SCL")
                                || productSerial.contains("RFR971CL") || productSerial.contains("RFR971SCL"))
                            region = "RFRegion:CHILE=32;";
                        else
                            region = "RFRegion:CHINA=7;";
                    } else if (productSerial.contains("RFR900DZ") || productSerial.contains("RFR900SDZ") || productSerial.contains("RFR971DZ")
                            || productSerial.contains("RFR971SDZ")) {
                        region = "RFRegion:ALGERIA=30;";
                    } else if (productSerial.contains("RFR900MA") || productSerial.contains("RFR900SMA") || productSerial.contains("RFR971MA")
                            || productSerial.contains("RFR971SMA")) {
                        region = "RFRegion:MOROCCO=17;";
                    } else if (productSerial.contains("RFR900EG") || productSerial.contains("RFR900SEG") || productSerial.contains("RFR971EG")
                            || productSerial.contains("RFR971SEG")) {
                        region = "RFRegion:EGYPT=31;";
                    } else if (productSerial.contains("RFR900IL") || productSerial.contains("RFR900SIL") || productSerial.contains("RFR971IL")
                            || productSerial.contains("RFR971SIL")) {
                        region = "RFRegion:ISRAEL=12;";
                    } else if (productSerial.contains("RFR900N") || productSerial.contains("RFR900SN") || productSerial.contains("RFR971N")
                            || productSerial.contains("RFR971SN")) {
                        region = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                    break;
                case 2:
                    // Type 1 matches the host serial against HF550 codes; any other type matches
                    // the string read through processSDCmdStringE710 against RFR901 and RFR971
                    // codes.
                    if (getTypeInternal() == 1) {
                        productSerial = SD_GetHostSerialNumber();

                        if (productSerial.contains("HF550XRJ1")) {
                            region = "RFRegion:JAPAN_1=13;";
                        } else if (productSerial.contains("HF550XANLBJ2R") || productSerial.contains("HF550XRJ2")) {
                            region = "RFRegion:JAPAN_2=14;";
                        } else if (productSerial.contains("HF550XANLHWR") || productSerial.contains("HF550XANLCR")
                                || productSerial.contains("HF550XRW")) {
                            region = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                        } else if (productSerial.contains("HF550XRC")) {
                            if (productSerial.contains("HF550XRCL"))
                                region = "RFRegion:CHILE=32;";
                            else
                                region = "RFRegion:CHINA=7;";
                        } else if (productSerial.contains("HF550XRDZ")) {
                            region = "RFRegion:ALGERIA=30;";
                        } else if (productSerial.contains("HF550XRMA")) {
                            region = "RFRegion:MOROCCO=17;";
                        } else if (productSerial.contains("HF550XREG")) {
                            region = "RFRegion:EGYPT=31;";
                        } else if (productSerial.contains("HF550XRIL")) {
                            region = "RFRegion:ISRAEL=12;";
                        } else if (productSerial.contains("HF550XANLHNR") || productSerial.contains("HF550XRN")) {
                            region = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                        }
                    } else {
                        productSerial = processSDCmdStringE710((byte) 9);

                        if (productSerial.contains("RFR901J1") || productSerial.contains("RFR901SJ1")
                                || productSerial.contains("RFR971J1") || productSerial.contains("RFR971SJ1")) {
                            region = "RFRegion:JAPAN_1=13;";
                        } else if (productSerial.contains("RFR901J2") || productSerial.contains("RFR901SJ2")
                                || productSerial.contains("RFR971J2") || productSerial.contains("RFR971SJ2")) {
                            region = "RFRegion:JAPAN_2=14;";
                        } else if (productSerial.contains("RFR901W") || productSerial.contains("RFR901SW")
                                || productSerial.contains("RFR971W") || productSerial.contains("RFR971SW")) {
                            region = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                        } else if (productSerial.contains("RFR901C") || productSerial.contains("RFR901SC")
                                || productSerial.contains("RFR971C") || productSerial.contains("RFR971SC")) {
                            if (productSerial.contains("RFR901CL") || productSerial.contains("RFR901SCL")
                                    || productSerial.contains("RFR971CL") || productSerial.contains("RFR971SCL"))
                                region = "RFRegion:CHILE=32;";
                            else
                                region = "RFRegion:CHINA=7;";
                        } else if (productSerial.contains("RFR901DZ") || productSerial.contains("RFR901SDZ")
                                || productSerial.contains("RFR971DZ") || productSerial.contains("RFR971SDZ")) {
                            region = "RFRegion:ALGERIA=30;";
                        } else if (productSerial.contains("RFR901MA") || productSerial.contains("RFR901SMA")
                                || productSerial.contains("RFR971MA") || productSerial.contains("RFR971SMA")) {
                            region = "RFRegion:MOROCCO=17;";
                        } else if (productSerial.contains("RFR901EG") || productSerial.contains("RFR901SEG")
                                || productSerial.contains("RFR971EG") || productSerial.contains("RFR971SEG")) {
                            region = "RFRegion:EGYPT=31;";
                        } else if (productSerial.contains("RFR901IL") || productSerial.contains("RFR901SIL")
                                || productSerial.contains("RFR971IL") || productSerial.contains("RFR971SIL")) {
                            region = "RFRegion:ISRAEL=12;";
                        } else if (productSerial.contains("RFR901N") || productSerial.contains("RFR901SN")
                                || productSerial.contains("RFR971N") || productSerial.contains("RFR971SN")) {
                            region = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                        }
                    }
                    break;
                default:
                    break;
                }

                // This also covers an unknown protocol type and a serial that matches no code.
                if (region == null) {
                    region = "RFRegion:UNKNOWN=-1;";
                }
            }
        } catch (Exception e) {
            // A null serial makes contains throw, so it ends up here and is reported as UNKNOWN.
            Logger.log(0, true, TAG, "Exception ...");
            return "RFRegion:UNKNOWN=-1;";
        }

        return region;
    }

    /**
     * Returns the Version of the Library.
     *
     * @return the version of the Library.<br>
     *         If failed, returns ErrorMessage<br>
     *         - ERROR_COMMAND_PROCESSING - if library is processing a command<br>
     *         - ERROR_NOT_AVAILABLE - if not available<br>
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized String RF_GetLibVersion() {
        String libVersion = null;

        Logger.log(3, true, TAG, "RF_GetLibVersion");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return Integer.toString(-7);
                }
                if (isCommandBlocked()) {
                    return Integer.toString(-4);
                }
                if (isCommandProcessing()) {
                    return Integer.toString(-4);
                }

                // An unconnected device gives "Error" here, not "-5". An exception gives null, and
                // so does an unknown protocol type, because libVersion is left unset.
                if (!isSDConnected())
                    return "Error";

                switch (protocol.getModuleType()) {
                case 1:
                    libVersion = protocol.getSettingString(21);
                    break;
                case 2:
                    libVersion = protocol.getSetting(21);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return null;
        }

        return libVersion;
    }

    /**
     * Gets the state of RSSI tracking.
     *
     * @return Returns one of the following.<br>
     *         Tracking states as follows.<br>
     *
     *         <blockquote>
     *
     *         <pre>
     *         TrackingState.OFF ...................... 0x00
     *         TrackingState.ON ....................... 0x01
     *         ErrorMessage.ERROR_COMMAND_PROCESSING .................... -4
     *         ErrorMessage.ERROR_FAILURE ............................... -1
     *         ErrorMessage.ERROR_NOT_AVAILABLE ......................... -7
     *         ErrorMessage.ERROR_NOT_CONNECTED ......................... -5
     * 
     *         </pre>
     *
     *         </blockquote>
     *
     * @see TrackingState
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetRssiTrackingState() {
        String msg = null;
        int rv = -1;
        Logger.log(3, true, TAG, "RF_GetRssiTrackingState");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // The return value of requestStringValue is not used; msg is read afterwards
                    // through getStringValue, so the request has to stay before the read.
                    protocol.getSettingString(17);
                    msg = protocol.getSetting(17);
                    break;
                case 2:
                    msg = protocol.getSetting(17);
                    break;
                default:
                    break;
                }

                // A null or empty reply leaves rv at -1, the same value the catch returns.
                if (msg != null && !"".equals(msg)) {
                    rv = HexParser.toInt(msg);
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Enables/disables the tracking for the RSSI.
     *
     * @param rssiTracking the state of the rssiTracking.<br>
     *            TrackingState ... Only SDConsts.TrackingState.ON(0x01) or SDConsts.TrackingState.OFF(0x00) can be used as values.<br>
     *            ErrorMessage ... RFID_SUCCESS(0),<br>
     *            FAILURE(-1),<br>
     *            INVALID_PARAMETER(-3),<br>
     *            ERROR_COMMAND_PROCESSING(-4),<br>
     *            NOT_CONNECTED(-5),<br>
     *            NOT_AVAILABLE(-7),<br>
     *
     * @return ErrorMessage<br>
     *         - NOT_AVAILABLE, ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_CONNECTED
     *
     * @see TrackingState
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetRssiTrackingState(int rssiTracking) {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_SetRssiTrackingState");
        // The range is checked before the lock and before any state check. A value other than 0 or
        // 1 therefore returns -3 even when the reader is unavailable.
        if (!(rssiTracking >= 0 && rssiTracking <= 1)) {
            Logger.log(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // The value is sent as its decimal text, either "0" or "1".
                    rv = protocol.setSetting2(17, Integer.toString(rssiTracking));
                    break;
                case 2:
                    rv = protocol.setSetting(17, Integer.toString(rssiTracking));
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            rv = -1;
        }

        return rv;
    }

    /**
     * Gets the current state of RF session.
     *
     * @return RFSession, which is current session of Tag, can be one of the following. <blockquote>
     *
     * <pre>
     * RFSession.SESSION_S0(0) ~ RFSession.SESSION_S3(3), 
     * ErrorMessage.ERROR_COMMAND_PROCESSING(-4),  ErrorMessage.ERROR_FAILURE(-1),
     * ErrorMessage.NOT_AVAILABLE(-7),  ErrorMessage.NOT_CONNECTED(-5)
     * </pre>
     *
     * </blockquote>
     *
     * @see RFSession
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetSession() {
        String msg = null;
        int rv = -1;

        Logger.log(3, true, TAG, "RF_GetSession");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }

                // For protocol 1, only availability is checked before the request. The blocked,
                // processing and connection checks are made in the protocol 2 branch only.
                switch (protocol.getModuleType()) {
                case 1:
                    msg = protocol.getSettingString(38);
                    // An empty reply leaves rv at -1.
                    if (!"".equals(msg)) {
                        rv = HexParser.toInt(msg);
                    }
                    break;
                case 2:
                    // Check State
                    if (isCommandBlocked()) {
                        return -4;
                    }
                    if (isCommandProcessing()) {
                        return -4;
                    }
                    // Check Connection
                    if (!isSDConnected()) {
                        return -5;
                    }

                    rv = protocol.getRegSetting(38);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the RF session for the moving Tag.
     *
     * @param rfSession is one of below.<br>
     *            RFSession - SESSION_S0(0), SESSION_S1(1), SESSION_S2(2), SESSION_S3(3).<br>
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see RFSession
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetSession(int rfSession) {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_SetSession");
        try {
            // The range check runs inside the try but before the lock, so an invalid session
            // returns -3 without waiting for other commands. Only 0 to 3 inclusive is accepted.
            if (!(rfSession <= 3 && rfSession >= 0)) {
                Logger.log(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
                return -3;
            }

            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    rv = protocol.setSetting2(38, Integer.toString(rfSession));
                    break;
                case 2:
                    // Protocol 2 passes null for the three extra fields, while protocol 1 sends
                    // only the session value.
                    rv = protocol.setRegSetting(38, Integer.toString(rfSession), null, null, null);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Gets the current RF toggle flag.
     *
     * @return RFToggle, which is value of flag toggle, can be one of the following. <blockquote>
     *
     * <pre>
     * RFToggle.ON ...................................... 0x01
     * RFToggle.OFF ..................................... 0x00
     * ErrorMessage.ERROR_COMMAND_PROCESSING .................... -4
     * ErrorMessage.ERROR_FAILURE ............................... -1
     * ErrorMessage.ERROR_NOT_AVAILABLE ......................... -7
     * ErrorMessage.ERROR_NOT_CONNECTED ......................... -5
     *
     * </pre>
     *
     * </blockquote>
     *
     * @see RFToggle
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetToggle() {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_GetToggle");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    rv = protocol.getRegSetting2(40);
                    break;
                case 2:
                    rv = protocol.getRegSetting(40);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the RF toggle between A and B inventoried flags.
     *
     * @param rfToggle is RFToggle -<b>ON(1)/OFF(0)</b>.<br>
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see RFToggle
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetToggle(int rfToggle) {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_SetToggle");
        if (!(rfToggle <= 1 && rfToggle >= 0)) {
            Logger.log(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // Both protocols pass the same trailing "0" along with the toggle value.
                    rv = protocol.setRegSetting2(40, Integer.toString(rfToggle), null, null, "0");
                    break;
                case 2:
                    rv = protocol.setRegSetting(40, Integer.toString(rfToggle), null, null, "0");
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Removes the currently set selection criteria from the RFID module. Subsequent inventory commands are applied to all tags within the
     * RFID module's range.
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_RemoveSelection() {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_RemoveSelection");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // Both protocols write the same four fields to id 27.
                    rv = protocol.setRegSetting2(27, "0", null, "0", "0");
                    break;
                case 2:
                    rv = protocol.setRegSetting(27, "0", null, "0", "0");
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the selection criteria for single and continuous inventory.
     *
     * @param selectionCriteria Selection Criteria.
     * @return ErrorMessage
     *
     * @see SelectionCriterias
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_SetSelection(SelectionCriterias selectionCriteria) {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_SetSelection");
        try {
            // The null test comes first, so getCriteria() is never called on a null argument. The
            // count must be between 1 and 8 inclusive; for example, 0 or 9 criteria give -3. If
            // getCriteria() itself returns null, size() throws and the catch returns -1.
            if (selectionCriteria == null || selectionCriteria.getCriteria().size() < 1
                    || selectionCriteria.getCriteria().size() > 8) {
                Logger.log(0, true, TAG, "selectionCriteria is null or selectionCriteria's size < "
                        + "SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
                return -3;
            }

            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    rv = protocol.setRegSelSetting2(37, selectionCriteria);
                    break;
                case 2:
                    rv = protocol.setRegSelSetting(37, selectionCriteria);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Returns the selection criteria for single and continuous inventory.
     *
     * @return Selection Criteria.
     *
     * @see SelectionCriterias
     * @see ErrorMessage
     */
    @Override
    public synchronized SelectionCriterias RF_GetSelection() {
        // Every failure, whether a state check, a missing connection, an exception or an unknown
        // protocol type, returns null, so the cause cannot be told apart by the caller.
        SelectionCriterias rv = null;

        Logger.log(3, true, TAG, "RF_GetSelection");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return null;
                }
                if (isCommandBlocked()) {
                    return null;
                }
                if (isCommandProcessing()) {
                    return null;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return null;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // The selection is read from id 30, while RF_SetSelection writes id 37 and
                    // RF_RemoveSelection writes id 27.
                    rv = protocol.getRegSelSetting2(30);
                    break;
                case 2:
                    rv = protocol.getRegSelSetting(30);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return null;
        }

        return rv;
    }

    /**
     * Reboot the RF Module.
     *
     * @return ErrorMessage<br>
     *         - ERROR_COMMAND_PROCESSING, ERROR_FAILURE, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_ModuleReboot() {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_ModuleReboot");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                // The reboot is triggered through an int read, and that int is returned to the
                // caller unchanged.
                switch (protocol.getModuleType()) {
                case 1:
                    rv = protocol.getRegSetting2(36);
                    break;
                case 2:
                    rv = protocol.getRegSetting(36);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Returns the Session target value of the RFID module.
     *
     * @return RFSessionTarget, which is value of Inventory Session Target, can be one of the following. <blockquote>
     *
     * <pre>
     * RFSessionTarget.TARGET_A ...................................... 0x00
     * RFSessionTarget.TARGET_B ...................................... 0x01
     * ErrorMessage.ERROR_COMMAND_PROCESSING .................... -4
     * ErrorMessage.ERROR_FAILURE ............................... -1
     * ErrorMessage.ERROR_NOT_AVAILABLE ......................... -7
     * ErrorMessage.ERROR_NOT_CONNECTED ......................... -5
     *
     * </pre>
     *
     * </blockquote>
     *
     * @see RFSessionTarget
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetInventorySessionTarget() {
        String msg = null;
        int rv = -1;

        Logger.log(3, true, TAG, "RF_GetInventorySessionTarget");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    msg = protocol.getSettingString(25);
                    // An empty reply leaves rv at -1.
                    if (!"".equals(msg)) {
                        rv = HexParser.toInt(msg);
                    }
                    break;
                case 2:
                    rv = protocol.getRegSetting(25);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Gets the dwell time (the time that the RFID module is allowed to inventory before moving to the next channel).
     *
     * @return the dwell time, or -1 on failure.
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_GetDwelltime() {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_GetDwelltime");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                // The value from either call is returned unchanged; negative results share the
                // range of the error codes above.
                switch (protocol.getModuleType()) {
                case 1:
                    rv = protocol.getRegSetting2(19);
                    break;
                case 2:
                    rv = protocol.getRegSetting(19);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Sets the dwell time (the time that the RFID module is allowed to inventory before moving to the next channel).
     *
     * @param dwellTime the value of Dwell Time. The Dwell Time is the time that the RFID module is allowed to inventory tags before moving to
     *            the next channel. <br>
     *            You can increase the time the module dwells on each channel by increasing the DWELL value. <br>
     *            The range of Dwell Time values is 50msec to 400msec.
     */
    @Override
    public synchronized int RF_SetDwelltime(int dwellTime) {
        int rv = -1;

        Logger.log(3, true, TAG, "RF_SetDwelltime");
        // The accepted range is 50 to 400 inclusive. For example, 49 or 401 returns -3 and 400 is
        // sent as "400".
        if (!(dwellTime <= 400 && dwellTime >= 50)) {
            Logger.log(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // Both protocols pass the same trailing "0" along with the dwell time.
                    rv = protocol.setRegSetting2(19, Integer.toString(dwellTime), null, null, "0");
                    break;
                case 2:
                    rv = protocol.setRegSetting(19, Integer.toString(dwellTime), null, null, "0");
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return rv;
    }

    /**
     * Returns the firmware version of the RFID module.
     *
     * @return the firmware version of the RFID module.<br>
     *         If failed, returns "Error".<br>
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized String RF_GetRFIDVersion() {
        // "Error" also remains the result for an unknown protocol type.
        String ret = "Error";
        Logger.log(3, true, TAG, "RF_GetRFIDVersion");
        try {
            synchronized (lock) {
                // Check State
                if (!isAvailable()) {
                    return "Error";
                }
                if (isCommandBlocked()) {
                    return "Error";
                }
                if (isCommandProcessing()) {
                    return "Error";
                }
                // Check Connection
                if (!isSDConnected()) {
                    return "Error";
                }

                switch (protocol.getModuleType()) {
                case 1:
                    // Whatever int comes back, including a negative one, is returned as its
                    // decimal text; for example, -1 becomes "-1", not "Error".
                    ret = Integer.toString(protocol.getRegSetting2(22));
                    break;
                case 2:
                    ret = Integer.toString(protocol.getRegSetting(22));
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return "Error";
        }

        return ret;
    }

    /**
     * Start RFID module firmware update using file path.
     *
     * @param filePath the Firmware file path.
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, ERROR_CHARGING_ERROR, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_UpdateRFIDFirmware(String filePath) {
        // The result stays -1 when the protocol type is neither 1 nor 2.
        int ret = -1;
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");

        try {
            synchronized (lock) {
                // A null path is rejected inside the lock but before the state checks, so it
                // returns -3 even when the reader is unavailable.
                if (filePath == null)
                    return -3;

                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                // Only a charge state of exactly 1 lets the update start; anything else returns
                // -14. This is checked after the connection check, so an unconnected device
                // reports -5 first.
                if (SD_GetChargeState() != 1) {
                    return -14;
                }

                // The firmware update runs while both monitors are held, so every other
                // synchronized call on this Reader, and every user of lock, waits until it
                // returns.
                switch (protocol.getModuleType()) {
                case 1:
                    ret = protocol.upgradeFwFile(filePath);
                    break;
                case 2:
                    ret = protocol.upgradeFwE710File(filePath);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return ret;
    }

    /**
     * Start RFID module firmware update using file uri.
     *
     * @param uri the Firmware file path.
     * @return ErrorMessage<br>
     *         - ERROR_INVALID_PARAMETER, ERROR_COMMAND_PROCESSING, ERROR_FAILURE, ERROR_CHARGING_ERROR, NOT_AVAILABLE, NOT_CONNECTED
     *
     * @see ErrorMessage
     */
    @Override
    public synchronized int RF_UpdateRFIDFirmware(Uri uri) {
        // The result stays -1 when the protocol type is neither 1 nor 2.
        int ret = -1;
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");

        try {
            synchronized (lock) {
                // A null uri throws here instead of returning -3. The catch below then turns that
                // into -1.
                if (uri.toString() == null)
                    return -3;

                // Check State
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                // Check Connection
                if (!isSDConnected()) {
                    return -5;
                }

                if (SD_GetChargeState() != 1) {
                    return -14;
                }

                switch (protocol.getModuleType()) {
                case 1:
                    ret = protocol.upgradeFwUri(uri);
                    break;
                case 2:
                    ret = protocol.updateFwE710FromUri(uri);
                    break;
                default:
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }

        return ret;
    }


/*
 * Each RF_ method checks its arguments first, then reader state in a fixed order, then dispatches
 * on protocol.getModuleType(). Return codes are -3 for a rejected argument, -7 when not
 * available, -4 when blocked or processing, -5 when not connected and -6 when not in RFID mode.
 * -12 means the level is too low and -1 is any other failure.
 */
	@Override
	public synchronized int RF_SetInventorySessionTarget(int sessionTarget) {
		Logger.log(3, true, TAG, "RF_SetInventorySessionTarget");
		if (sessionTarget <= 1 && sessionTarget >= 0) {
			try {
				// The static lock is held inside the instance monitor, so calls serialize across
				// all Reader objects, not only on this one.
				synchronized (lock) {
					if (!this.isAvailable()) {
						return -7;
					} else if (this.isCommandBlocked()) {
						return -4;
					} else if (this.isCommandProcessing()) {
						return -4;
					} else if (!this.isSDConnected()) {
						return -5;
					} else {
						switch (this.protocol.getModuleType()) {
						case 1:
							return this.protocol.setSetting2(25, Integer.toString(sessionTarget));
						case 2:
							return this.protocol.setRegSetting(25, Integer.toString(sessionTarget), null, null, null);
						default:
							return -1;
						}
					}
				}
			} catch (Exception ex) {
				Logger.log(0, true, TAG, "Exception ...");
				return -1;
			}
		} else {
			Logger.log(0, true, TAG,
					"RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
			return -3;
		}
	}

	@Override
	public synchronized int RF_GetSelectionFlag() {
		Logger.log(3, true, TAG, "RF_GetSelectionFlag");

		try {
			synchronized (lock) {
				if (!this.isAvailable()) {
					return -7;
				} else if (this.isCommandBlocked()) {
					return -4;
				} else if (this.isCommandProcessing()) {
					return -4;
				} else if (!this.isSDConnected()) {
					return -5;
				} else {
					switch (this.protocol.getModuleType()) {
					case 1:
						String nResult = this.protocol.getSettingString(39);
						// An empty R2000 reply means failure and returns -1; otherwise the string
						// is parsed with HexParser.toInt.
						return "".equals(nResult) ? -1 : HexParser.toInt(nResult);
					case 2:
						return this.protocol.getRegSetting(39);
					default:
						return -1;
					}
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_SetSelectionFlag(int selectionFlag) {
		Logger.log(3, true, TAG, "RF_SetSelectionFlag");
		if (selectionFlag >= 1 && selectionFlag <= 3) {
			try {
				synchronized (lock) {
					if (!this.isAvailable()) {
						return -7;
					} else if (this.isCommandBlocked()) {
						return -4;
					} else if (this.isCommandProcessing()) {
						return -4;
					} else if (!this.isSDConnected()) {
						return -5;
					} else {
						switch (this.protocol.getModuleType()) {
						case 1:
							return this.protocol.setSetting2(39, Integer.toString(selectionFlag));
						case 2:
							return this.protocol.setRegSetting(39, Integer.toString(selectionFlag), null, null, null);
						default:
							return -1;
						}
					}
				}
			} catch (Exception ex) {
				Logger.log(0, true, TAG, "Exception ...");
				return -1;
			}
		} else {
			Logger.log(0, true, TAG,
					"RFSelectionFlag range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
			return -3;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryWithPhaseFreq(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout) {
		Logger.log(3, true, TAG, "RF_PerformInventoryWithPhaseFreq");

		try {
			synchronized (lock) {
				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				// Inventory starts also require RFID mode, which the config and tag-access methods
				// do not check.
				if (!this.isRFIDMode()) {
					return -6;
				}

				// ignorePassword is state on the shared protocol object, so every inventory start
				// sets it. This variant always clears it; only the four-argument
				// RF_PerformInventory can set it to true.
				this.protocol.ignorePassword = false;
				switch (this.protocol.getModuleType()) {
				case 1:
					// With interface type 1 the level comes from the protocol; otherwise it comes
					// from processSDCmd((byte) 1). A level of 7 or less returns -12 before any
					// selection or start command.
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else if (this.processSDCmd((byte) 1) <= 7) {
						return -12;
					}

					// The transport is created on the first inventory start and reset on later
					// ones, so each run begins from reset transport state. RF_StopInventory checks
					// its isActive() to decide on the config transfer.
					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					// The selection is applied before the start; if that fails, no inventory is
					// started and -1 is returned.
					if (!this.protocol.enableSelectionForInv(bInventoryNoSession, 18)) {
						return -1;
					}

					this.protocol.postMatch(false);

					// The last four flags pick the inventory variant. Plain inventory passes all
					// false, locating passes true fourth, phase-frequency passes true for the
					// final two, and the frequency-locating start passes true third.
					return this.protocol.startInventoryWithOptions(bEnablePopulation, bExitOnTimeout, false, false, true, true);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else if (this.processSDCmdE710((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelection(bInventoryNoSession, 18)) {
						return -1;
					}

					// Unlike the R2000 call above it, the Exxx option call returns a success flag,
					// and false aborts the start with -1.
					if (!this.protocol.enableFastId(false)) {
						return -1;
					}

					return this.protocol.startInventory(bEnablePopulation, bExitOnTimeout, false, false, true, true);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryWithRssiLimitation(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout, int RSSI) {
		Logger.log(3, true, TAG, "RF_PerformInventoryWithRssiLimitation");

		try {
			synchronized (lock) {
				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				if (!this.isRFIDMode()) {
					return -6;
				}

				this.protocol.ignorePassword = false;
				switch (this.protocol.getModuleType()) {
				case 1:
					if (this.protocol.getInterfaceType() == 1) {
						Logger.log(3, true, TAG, "### R2000::INTERNAL ####");
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else {
						Logger.log(3, true, TAG, "### R2000::EXTERNAL ####");
						if (this.processSDCmd((byte) 1) <= 7) {
							return -12;
						}
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelectionForInv(bInventoryNoSession, 18)) {
						return -1;
					}

					// RSSI is passed through to the module without a range check here.
					return this.protocol.startInventoryWithRssiFilter(bEnablePopulation, bExitOnTimeout, RSSI);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						Logger.log(3, true, TAG, "### Exxx::INTERNAL ####");
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else {
						Logger.log(3, true, TAG, "### Exxx::EXTERNAL ####");
						if (this.processSDCmdE710((byte) 1) <= 7) {
							return -12;
						}
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelection(bInventoryNoSession, 18)) {
						return -1;
					}

					return this.protocol.startInventoryTimed(bEnablePopulation, bExitOnTimeout, RSSI);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public int RF_PerformInventory(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout) {
		Logger.log(3, true, TAG, "RF_PerformInventory");
		return this.RF_PerformInventory(bEnablePopulation, bInventoryNoSession, bExitOnTimeout, false);
	}

	@Override
	public synchronized int RF_PerformInventory(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout, boolean bIgnorePassword) {
		Logger.log(3, true, TAG, "RF_PerformInventory 1");

		try {
			synchronized (lock) {
				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				if (!this.isRFIDMode()) {
					return -6;
				}

				this.protocol.ignorePassword = bIgnorePassword;
				switch (this.protocol.getModuleType()) {
				case 1:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else if (this.processSDCmd((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelectionForInv(bInventoryNoSession, 18)) {
						return -1;
					}

					this.protocol.postMatch(false);

					return this.protocol.startInventoryWithOptions(bEnablePopulation, bExitOnTimeout, false, false, false, false);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else if (this.processSDCmdE710((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelection(bInventoryNoSession, 18)) {
						return -1;
					}

					if (!this.protocol.enableFastId(false)) {
						return -1;
					}

					return this.protocol.startInventory(bEnablePopulation, bExitOnTimeout, false, false, false, false);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryWithLocating(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout) {
		Logger.log(3, true, TAG, "RF_PerformInventoryWithLocating");

		try {
			synchronized (lock) {
				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				if (!this.isRFIDMode()) {
					return -6;
				}

				this.protocol.ignorePassword = false;
				switch (this.protocol.getModuleType()) {
				case 1:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else if (this.processSDCmd((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelectionForInv(bInventoryNoSession, 18)) {
						return -1;
					}

					this.protocol.postMatch(false);

					return this.protocol.startInventoryWithOptions(bEnablePopulation, bExitOnTimeout, false, true, false, false);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getBatteryCapacity() <= 7) {
							return -12;
						}
					} else if (this.processSDCmdE710((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new DeviceCallback();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.enableSelection(bInventoryNoSession, 18)) {
						return -1;
					}

					if (!this.protocol.enableFastId(false)) {
						return -1;
					}

					return this.protocol.startInventory(bEnablePopulation, bExitOnTimeout, false, true, false, false);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryForLocating(String sFreq) {
		Logger.log(3, true, TAG, "RF_PerformInventoryForLocating");

		try {
			synchronized (lock) {
				// sFreq must be non-empty, of even length and at most 64 characters, or the method
				// returns -3. The check runs inside the lock but before any reader-state check.
				if (sFreq != null && sFreq.length() != 0 && sFreq.length() % 2 == 0 && sFreq.length() <= 64) {
					if (!this.isAvailable()) {
						return -7;
					}

					if (this.isCommandBlocked()) {
						return -4;
					}

					if (this.isCommandProcessing()) {
						return -4;
					}

					if (!this.isSDConnected()) {
						return -5;
					}

					if (!this.isRFIDMode()) {
						return -6;
					}

					this.protocol.ignorePassword = false;
					switch (this.protocol.getModuleType()) {
					case 1:
						if (this.protocol.getInterfaceType() == 1) {
							if (this.protocol.getBatteryCapacity() <= 7) {
								return -12;
							}
						} else if (this.processSDCmd((byte) 1) <= 7) {
							return -12;
						}

						// Only the R2000 path calls transferConfig(true), and it must return 0
						// before a selection is built. The logged "Error reason" numbers 1, 2 and
						// 3 identify which stage failed.
						int nInvCongif = this.transferConfig(true);
						if (nInvCongif != 0) {
							Logger.log(0, true, TAG, "Error reason 1 = " + nInvCongif);
							return -1;
						} else {
							SelectionCriterias selectionCriteria = new SelectionCriterias();
							// The bit length is 4 per character of sFreq, so "3000" gives 16 bits
							// and the 64-character maximum gives 256 bits.
							int nMakeCriteria = selectionCriteria.makeCriteria(1, sFreq, 4, sFreq.length() * 4, 0);
							if (nMakeCriteria != 0) {
								Logger.log(0, true, TAG, "Error reason 2 = " + nMakeCriteria);
								return -1;
							} else {
								// RF_SetSelection is called while this monitor and the static lock
								// are already held. Java monitors are reentrant, so a nested call
								// that takes the same monitors proceeds instead of blocking.
								nMakeCriteria = this.RF_SetSelection(selectionCriteria);
								if (nMakeCriteria != 0) {
									Logger.log(0, true, TAG, "Error reason 3 = " + nMakeCriteria);
									return -1;
								} else if (!this.protocol.enableSelectionForInv(true, 18)) {
									return -1;
								} else {
									this.protocol.postMatch(false);
									return this.protocol.startInventoryWithOptions(false, true, true, false, false, false);
								}
							}
						}
					case 2:
						if (this.protocol.getInterfaceType() == 1) {
							if (this.protocol.getBatteryCapacity() <= 7) {
								return -12;
							}
						} else if (this.processSDCmdE710((byte) 1) <= 7) {
							return -12;
						}

						SelectionCriterias selectionCriteria = new SelectionCriterias();
						int nMakeCriteria = selectionCriteria.makeCriteria(1, sFreq, 4, sFreq.length() * 4, 0);
						if (nMakeCriteria != 0) {
							Logger.log(0, true, TAG, "Error reason 2 = " + nMakeCriteria);
							return -1;
						} else {
							nMakeCriteria = this.RF_SetSelection(selectionCriteria);
							if (nMakeCriteria != 0) {
								Logger.log(0, true, TAG, "Error reason 3 = " + nMakeCriteria);
								return -1;
							} else if (!this.protocol.enableSelection(true, 18)) {
								return -1;
							} else if (!this.protocol.enableFastId(false)) {
								return -1;
							} else {
								return this.protocol.startInventory(false, true, true, false, false, false);
							}
						}
					default:
						return -1;
					}
				} else {
					return -3;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_StopInventory() {
		Logger.log(3, true, TAG, "RF_StopInventory");

		try {
			synchronized (lock) {
				// Stopping checks only that the reader is available and a serial port exists. It
				// skips the blocked and processing checks, so it can be issued while a command is
				// running.
				if (this.isReaderAvailable() && this.isSerialExists()) {
					int nResult;
					switch (this.protocol.getModuleType()) {
					case 1:
						nResult = this.protocol.stopInventory();
						// On R2000, a successful stop while the transport is active also calls
						// transferConfig(false). Its result is not part of the return value; the
						// Exxx path only stops.
						if (nResult == 0 && this.transport != null && this.transport.isActive()) {
							this.transferConfig(false);
						}

						return nResult;
					case 2:
						nResult = this.protocol.stop();
						return nResult;
					default:
						return -1;
					}
				} else {
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_BlockWrite(int memType, int startAddress, String data, String accessPassword) {
		Logger.log(3, true, TAG, "RF_BlockWrite");

		try {
			synchronized (lock) {
				// The memory type and password are validated before any reader-state check, so bad
				// arguments return -3 even when disconnected.
				if (this.checkMemType(memType) == -3) {
					return -3;
				}

				if (this.checkAccessPassword(accessPassword) == -3) {
					return -3;
				}

				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				switch (this.protocol.getModuleType()) {
				case 1:
					return this.protocol.blockWrite2(memType, startAddress, data, accessPassword);
				case 2:
					return this.protocol.blockWrite(memType, startAddress, data, accessPassword);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_BlockPermalock(int memType, int startAddress, int blocks, String accessPassword) {
		Logger.log(3, true, TAG, "RF_BlockPermalock");

		try {
			synchronized (lock) {
				// Permalock validates only the access password; memType is passed through, and the
				// first protocol argument is fixed at 3.
				if (this.checkAccessPassword(accessPassword) == -3) {
					return -3;
				}

				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				switch (this.protocol.getModuleType()) {
				case 1:
					return this.protocol.blockPermaLock2(3, memType, startAddress, blocks, accessPassword);
				case 2:
					return this.protocol.blockPermaLock(3, memType, startAddress, blocks, accessPassword);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_BlockErase(int memType, int startAddress, int blocks, String accessPassword) {
		Logger.log(3, true, TAG, "RF_BlockErase");

		try {
			synchronized (lock) {
				if (this.checkMemType(memType) == -3) {
					return -3;
				}

				if (this.checkAccessPassword(accessPassword) == -3) {
					return -3;
				}

				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				switch (this.protocol.getModuleType()) {
				case 1:
					return this.protocol.blockErase2(memType, startAddress, blocks, accessPassword);
				case 2:
					return this.protocol.blockErase(memType, startAddress, blocks, accessPassword);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_KILL(String killPassword, String accessPassword, boolean useSelection) {
		Logger.log(3, true, TAG, "RF_KILL");

		try {
			synchronized (lock) {
				if (this.checkKillPassword(killPassword) == -3) {
					return -3;
				}

				if (this.checkAccessPassword(accessPassword) == -3) {
					return -3;
				}

				if (!this.isAvailable()) {
					return -7;
				}

				if (this.isCommandBlocked()) {
					return -4;
				}

				if (this.isCommandProcessing()) {
					return -4;
				}

				if (!this.isSDConnected()) {
					return -5;
				}

				// The selection code differs by command: kill uses 10, lock uses 12 and inventory
				// uses 18. On R2000 the access-selection call is used; Exxx uses the same
				// applySelectionExxx as inventory.
				switch (this.protocol.getModuleType()) {
				case 1:
					if (!this.protocol.enableSelection2(useSelection, 10)) {
						Logger.log(0, true, TAG, "Please, Set selection");
						return -1;
					}

					return this.protocol.killTag(killPassword, accessPassword);
				case 2:
					if (!this.protocol.enableSelection(useSelection, 10)) {
						Logger.log(0, true, TAG, "Please, Set selection");
						return -1;
					}

					return this.protocol.kill(killPassword, accessPassword);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_LOCK(String mask, String action, String accessPassword, boolean useSelection) {
		// These defaults are overwritten on every path that reaches lockExxx. They are used only
		// by the Exxx path; the R2000 path sends the mask and action strings unchanged.
		byte maskEnum = 3;
		byte actionEnum = 2;
		Logger.log(3, true, TAG, "RF_LOCK");

		// The mask and action must each be exactly 4 characters. Both are checked before the lock
		// is taken, so a wrong length returns -3 even when no reader is connected.
		if (mask != null && mask.length() == 4) {
			if (action != null && action.length() == 4) {
				try {
					synchronized (lock) {
						if (this.checkAccessPassword(accessPassword) == -3) {
							return -3;
						}

						if (!this.isAvailable()) {
							return -7;
						}

						if (this.isCommandBlocked()) {
							return -4;
						}

						if (this.isCommandProcessing()) {
							return -4;
						}

						if (!this.isSDConnected()) {
							return -5;
						}

						switch (this.protocol.getModuleType()) {
						case 1:
							if (!this.protocol.enableSelection2(useSelection, 12)) {
								return -1;
							}

							return this.protocol.lockMemory(mask, action, accessPassword);
						case 2:
							if (!this.protocol.enableSelection(useSelection, 12)) {
								return -1;
							} else {
								// Map the hex lock mask and action to the module's enum indexes
								if (mask.equals("0300")) {
									// Maps the Exxx lock arguments to enum pairs. The masks map as
									// "0300" to 0, "00C0" to 1, "0030" to 2, "000C" to 3 and
									// "0003" to 4. Within a mask, "0000" gives action 0 and the
									// value equal to the mask gives 3. The other two accepted
									// values give 1 and 2, for example "0200" gives 1 and "0100"
									// gives 2 under mask "0300", and "0008" gives 1 and "0004"
									// gives 2 under mask "000C".
									maskEnum = 0;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0200")) {
										actionEnum = 1;
									} else if (action.equals("0100")) {
										actionEnum = 2;
									} else if (action.equals("0300")) {
										actionEnum = 3;
									} else {
										Logger.log(0, true, TAG, "Action Error");
										return -3;
									}
								} else if (mask.equals("00C0")) {
									maskEnum = 1;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0080")) {
										actionEnum = 1;
									} else if (action.equals("0040")) {
										actionEnum = 2;
									} else if (action.equals("00C0")) {
										actionEnum = 3;
									} else {
										Logger.log(0, true, TAG, "Action Error");
										return -3;
									}
								} else if (mask.equals("0030")) {
									maskEnum = 2;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0020")) {
										actionEnum = 1;
									} else if (action.equals("0010")) {
										actionEnum = 2;
									} else if (action.equals("0030")) {
										actionEnum = 3;
									} else {
										Logger.log(0, true, TAG, "Action Error");
										return -3;
									}
								} else if (mask.equals("000C")) {
									maskEnum = 3;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0008")) {
										actionEnum = 1;
									} else if (action.equals("0004")) {
										actionEnum = 2;
									} else if (action.equals("000C")) {
										actionEnum = 3;
									} else {
										Logger.log(0, true, TAG, "Action Error");
										return -3;
									}
								} else {
									// A mask other than the five listed returns -3 before lockExxx
									// is called. An unlisted action under a listed mask also
									// returns -3.
									if (!mask.equals("0003")) {
										Logger.log(0, true, TAG, "Lock mask Error");
										return -3;
									}

									maskEnum = 4;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0002")) {
										actionEnum = 1;
									} else if (action.equals("0001")) {
										actionEnum = 2;
									} else if (action.equals("0003")) {
										actionEnum = 3;
									} else {
										Logger.log(0, true, TAG, "Action Error");
										return -3;
									}
								}

								Logger.log(0, true, TAG,
										"maskEnum = " + maskEnum + " ,actionEnum = " + actionEnum);
								return this.protocol.lock(maskEnum, actionEnum, accessPassword);
							}
						default:
							return -1;
						}
					}
				} catch (Exception ex) {
					Logger.log(0, true, TAG, "Exception ...");
					return -1;
				}
			} else {
				Logger.log(0, true, TAG, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
				return -3;
			}
		} else {
			Logger.log(0, true, TAG, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}
	}


/*
 * Front end for the reader module. Each command method checks its arguments first, then
 * availability, busy state and connection. Only then does it dispatch on the module type from the
 * protocol: 1 takes the legacy calls, 2 the newer ones, and anything else returns -1. A module
 * type without a given command gets -36. Any exception is logged and turned into -1, or into false
 * for the boolean methods.
 */
    private static final String[] STRING_TABLE = errorMessages;
    private static final Object INSTANCE_LOCK = instanceLock;

    @Override
    public synchronized int RF_PerformInventoryCustom(int memType, int startAddress, int wordCount, String accessPassword, boolean useSelection) {
        Logger.log(3, true, TAG, "RF_PerformInventoryCustom");
        try {
            synchronized (lock) {
                // A failed argument check returns -3 before the device state is looked at. Unlike
                // RF_READ, this method consults only isCommandProcessing, not isCommandBlocked.
                if (checkMemType(memType) == -3) {
                    return -3;
                }
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                // Cleared before starting, so a stop requested during an earlier run does not end
                // this one at once.
                this.protocol.stopRequested = false;
                switch (this.protocol.getModuleType()) {
                    case 1:
                        // With version type 1 the cached SD version is used; otherwise the version
                        // is queried from the device. Either way it must be above 7, else -12 is
                        // returned before anything is prepared.
                        if (this.protocol.getInterfaceType() == 1) {
                            if (this.protocol.getBatteryCapacity() <= 7) {
                                return -12;
                            }
                        } else if (processSDCmd((byte) 1) <= 7) {
                            return -12;
                        }
                        // An existing callback is reset rather than replaced, so each run starts
                        // from cleared callback state.
                        DeviceCallback deviceCallback = this.transport;
                        if (deviceCallback == null) {
                            this.transport = new DeviceCallback();
                        } else {
                            deviceCallback.reset();
                        }
                        // A false result is logged as a missing selection and returns -1 before
                        // the inventory starts.
                        if (!this.protocol.enableSelectionForInv(useSelection, 47)) {
                            Logger.log(0, true, TAG, "Please, Set selection");
                            return -1;
                        }
                        this.protocol.postMatch(false);
                        return this.protocol.startCustomReadInventory(memType, startAddress, wordCount, accessPassword);
                    case 2:
                        if (this.protocol.getInterfaceType() == 1) {
                            if (this.protocol.getBatteryCapacity() <= 7) {
                                return -12;
                            }
                        } else if (processSDCmdE710((byte) 1) <= 7) {
                            return -12;
                        }
                        DeviceCallback deviceCallback2 = this.transport;
                        if (deviceCallback2 == null) {
                            this.transport = new DeviceCallback();
                        } else {
                            deviceCallback2.reset();
                        }
                        if (!this.protocol.enableSelection(useSelection, 47)) {
                            Logger.log(0, true, TAG, "Please, Set selection");
                            return -1;
                        }
                        // Type 2 modules take the custom parameters in a separate step before the
                        // start; a failure there returns -1 without starting.
                        if (!this.protocol.enableCustom(memType, startAddress, wordCount, accessPassword)) {
                            return -1;
                        }
                        return this.protocol.setInventoryCustomRead(memType, startAddress, wordCount, accessPassword);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /** The E710's inventory that reports each tag's TID and the words it names (code 131). */
    @Override
    public synchronized int RF_PerformInventoryCustom(int mem, int wordOffset, int len, int timeout, String accessPwd) {
        Logger.log(3, true, TAG, "RF_PerformInventoryCustom 2");
        synchronized (lock) {
            if (checkMemType(mem) == -3 || checkAccessPassword(accessPwd) == -3) {
                return -3;
            }
            if (!isAvailable()) {
                return -7;
            }
            if (isCommandProcessing()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }
            return this.protocol.getModuleType() == 2 ? this.protocol.inventoryCustomRead(mem, wordOffset, len, timeout, accessPwd) : -36;
        }
    }

    @Override
    public synchronized int RF_READ(int memType, int startAddress, int wordCount, String accessPassword, boolean useSelection) {
        Logger.log(3, true, TAG, "RF_READ");
        try {
            synchronized (lock) {
                if (checkMemType(memType) == -3) {
                    return -3;
                }
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                // Blocked and processing both give -4; the blocked check comes first.
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(useSelection, 13)) {
                            return -1;
                        }
                        return this.protocol.readMemory2(memType, startAddress, wordCount, accessPassword);
                    case 2:
                        if (!this.protocol.enableSelection(useSelection, 13)) {
                            return -1;
                        }
                        return this.protocol.readMemory(memType, startAddress, wordCount, accessPassword);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WRITE(int memType, int startAddress, String data, String accessPassword, boolean useSelection) {
        Logger.log(3, true, TAG, "RF_WRITE");
        try {
            synchronized (lock) {
                if (checkMemType(memType) == -3) {
                    return -3;
                }
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        // The same code 14 goes to the selection step and to the write.
                        if (!this.protocol.enableSelection2(useSelection, 14)) {
                            return -1;
                        }
                        return this.protocol.writeMemory2(memType, startAddress, data, accessPassword, 14);
                    case 2:
                        if (!this.protocol.enableSelection(useSelection, 14)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(memType, startAddress, data, accessPassword, 14);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_BulkWrite(int firstBank, String firstData, int secondBank, String secondData, int thirdBank, String thirdData, String accessPassword, int maskBank, int startBitPos, int maskBitLength, String mask) {
        Logger.log(3, true, TAG, "RF_BulkWrite");
        try {
            synchronized (lock) {
                if (checkMemType(maskBank) == -3) {
                    return -3;
                }
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    // Legacy modules break out to the -36 after the switch; only type 2 runs bulk
                    // write.
                    case 1:
                        break;
                    case 2:
                        return this.protocol.writeLockPasswords(firstBank, firstData, secondBank, secondData, thirdBank, thirdData, accessPassword, maskBank, startBitPos, maskBitLength, mask, 81);
                    default:
                        return -1;
                }
                return -36;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_PerformInventoryEncoding(boolean data, boolean communicationMode, boolean addToEOD) {
        Logger.log(3, true, TAG, "RF_PerformInventoryEncoding");
        try {
            // Runs without the static lock, so only this instance's monitor guards it. It is the
            // only command here that also requires isRFIDMode, returning -6 otherwise.
            if (!isAvailable()) {
                return -7;
            }
            if (isCommandBlocked()) {
                return -4;
            }
            if (isCommandProcessing()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }
            if (!isRFIDMode()) {
                return -6;
            }
            this.protocol.stopRequested = false;
            switch (this.protocol.getModuleType()) {
                // All checks run before the module type is known, so a legacy module still gets
                // -7, -4, -5 or -6 ahead of -36.
                case 1:
                    return -36;
                case 2:
                    if (this.protocol.getInterfaceType() == 1) {
                        if (this.protocol.getBatteryCapacity() <= 7) {
                            return -12;
                        }
                    } else if (processSDCmdE710((byte) 1) <= 7) {
                        return -12;
                    }
                    DeviceCallback deviceCallback = this.transport;
                    if (deviceCallback == null) {
                        this.transport = new DeviceCallback();
                    } else {
                        deviceCallback.reset();
                    }
                    if (!this.protocol.enableSelection(communicationMode, 18)) {
                        return -1;
                    }
                    if (!this.protocol.enableFastId(false)) {
                        return -1;
                    }
                    return this.protocol.startInventoryEncoding(data, addToEOD, false, false, false, false);
                default:
                    return -1;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_StopInventoryEncoding() {
        Logger.log(3, true, TAG, "RF_StopInventoryEncoding");
        try {
            // Availability here uses isReaderAvailable and isSerialExists, not isAvailable, and
            // failure returns -1 rather than -7. There is no busy check, so a stop can be sent
            // while a command is processing.
            if (isReaderAvailable() && isSerialExists()) {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return -36;
                    case 2:
                        return this.protocol.stopEncoding();
                    default:
                        break;
                }
            }
            return -1;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetEncodeInformation(int seq, int fncChar1, String fncChar2, String fncChar3, int lengthIndicator, int fixedLength, int integerPart, String decimalPart) {
        Logger.log(3, true, TAG, "RF_SetEncodeInformation");
        try {
            // Only the arguments, availability and connection are tested; there is no busy check
            // and no static lock. lengthIndicator is validated with checkMemType and fncChar3 with
            // checkAccessPassword.
            if (checkSeqID(seq) == -3) {
                return -3;
            }
            if (checkMemType(lengthIndicator) == -3) {
                return -3;
            }
            if (checkAccessPassword(fncChar3) == -3) {
                return -3;
            }
            if (!isAvailable()) {
                return -7;
            }
            if (!isSDConnected()) {
                return -5;
            }
            switch (this.protocol.getModuleType()) {
                case 1:
                    return -36;
                case 2:
                    return this.protocol.encodeInformation(seq, 0, fncChar1, fncChar2, fncChar3, lengthIndicator, fixedLength, integerPart, decimalPart, 86);
                default:
                    return -1;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteSwitchMode(int mode, String newPassword, String oldPassword, int maskBank, int startBitPos, int maskBitLength, String mask) {
        Logger.log(3, true, TAG, "RF_WriteSwitchMode");
        try {
            synchronized (lock) {
                // maskBank is validated even in mode 1, where it is not passed on.
                if (checkMemType(maskBank) == -3) {
                    return -3;
                }
                if (checkAccessPassword(newPassword) == -3) {
                    return -3;
                }
                if (checkAccessPassword(oldPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return -36;
                    case 2:
                        // Mode 0 sends every parameter with code 82. Mode 1 sends only
                        // newPassword and oldPassword, with the rest zeroed or null, and
                        // code 83. Other values log and return -1.
                        if (mode == 0) {
                            return this.protocol.setAccessSwitchMode(newPassword, oldPassword, maskBank, startBitPos, maskBitLength, mask, 82);
                        } else if (mode == 1) {
                            return this.protocol.setAccessSwitchMode(newPassword, oldPassword, 0, 0, 0, null, 83);
                        } else {
                            Logger.log(3, true, TAG, "RF_WriteSwitchMode::not found mode");
                            return -1;
                        }
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Returns true once the four setting requests have been issued, without reading their results.
     * Returns false on any failed precondition or on an exception, with no code to tell which.
     */
    public synchronized boolean RF_GetSettingWriteInfo() {
        Logger.log(3, true, TAG, "start RF_GetSettingWriteInfo");
        boolean ret = false;
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return ret;
                }
                if (isCommandBlocked()) {
                    return ret;
                } else if (isCommandProcessing()) {
                    return ret;
                } else if (!isSDConnected()) {
                    return ret;
                } else {
                    // Requests go out in the order 68, 69, 70, 71.
                    this.protocol.readRegSetting(68);
                    this.protocol.readRegSetting(69);
                    this.protocol.readRegSetting(70);
                    this.protocol.readRegSetting(71);
                    Logger.log(3, true, TAG, "end RF_GetSettingWriteInfo");
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return ret;
        }
    }

    @Override
    public synchronized int RF_WriteAccessPassword(String data, String accessPassword, boolean useSelection) {
        Logger.log(3, true, TAG, "RF_WriteAccessPassword");
        try {
            synchronized (lock) {
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(useSelection, 15)) {
                            return -1;
                        }
                        // Target 0 at position 2, sent as command code 15.
                        return this.protocol.writeMemory2(0, 2, data, accessPassword, 15);
                    case 2:
                        if (!this.protocol.enableSelection(useSelection, 15)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(0, 2, data, accessPassword, 15);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteKillPassword(String data, String accessPassword, boolean useSelection) {
        Logger.log(3, true, TAG, "RF_WriteKillPassword");
        try {
            synchronized (lock) {
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(useSelection, 16)) {
                            return -1;
                        }
                        return this.protocol.writeMemory2(0, 0, data, accessPassword, 16);
                    case 2:
                        if (!this.protocol.enableSelection(useSelection, 16)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(0, 0, data, accessPassword, 16);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_WriteTagID(int startAddress, String data, String accessPassword, boolean useSelection) {
        Logger.log(3, true, TAG, "RF_WriteTagID");
        try {
            synchronized (lock) {
                if (checkAccessPassword(accessPassword) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(useSelection, 20)) {
                            return -1;
                        }
                        // Target 1, the EPC bank.
                        return this.protocol.writeMemory2(1, startAddress, data, accessPassword, 20);
                    case 2:
                        if (!this.protocol.enableSelection(useSelection, 20)) {
                            return -1;
                        }
                        return this.protocol.writeMemory(1, startAddress, data, accessPassword, 20);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_KeyInsertion(int tamType, String keyData) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");
        try {
            synchronized (lock) {
                // NXP DNA commands run only on module type 1; type 2 returns -36. These methods
                // take no communicationMode, and the selection always runs with false.
                if (checkTamType(tamType) == -3) {
                    return -3;
                }
                if (checkKeyData(keyData) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                // Only isCommandProcessing is consulted here, not isCommandBlocked.
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(false, 14)) {
                            return -1;
                        }
                        return this.protocol.writeIndyE710Data(tamType, keyData);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_KeyVerification(int tamType) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");
        try {
            synchronized (lock) {
                if (checkTamType(tamType) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(false, 13)) {
                            return -1;
                        }
                        return this.protocol.verifyKeyNd(tamType);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_KeyActivation(int tamType) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");
        try {
            synchronized (lock) {
                if (checkTamType(tamType) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(false, 14)) {
                            return -1;
                        }
                        return this.protocol.activateKeyNd(tamType);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_Authenticate_TAM1() {
        Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(false, 48)) {
                            return -1;
                        }
                        return this.protocol.authenticateTam1();
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_NXP_DNA_Authenticate_TAM2(int targetMemType, int memPos, int ptrLen) {
        Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");
        try {
            synchronized (lock) {
                // The three arguments are checked with checkMemType2, checkPtrPos and checkPtrLen,
                // each failure returning -3.
                if (checkMemType2(targetMemType) == -3) {
                    return -3;
                }
                if (checkPtrPos(memPos) == -3) {
                    return -3;
                }
                if (checkPtrLen(ptrLen) == -3) {
                    return -3;
                }
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandProcessing()) {
                    return -4;
                }
                if (!isSDConnected()) {
                    return -5;
                }
                switch (this.protocol.getModuleType()) {
                    case 1:
                        if (!this.protocol.enableSelection2(false, 49)) {
                            return -1;
                        }
                        return this.protocol.authenticateTam2(targetMemType, memPos, ptrLen);
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int SD_Wakeup() {
        Logger.log(3, true, TAG, "SD_Wakeup");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                // Checked after isAvailable; a missing protocol also returns -7.
                if (this.protocol == null) {
                    Logger.log(0, true, TAG, "Serial is not exist ...");
                    return -7;
                }
                int ret2 = this.protocol.wakeupSerial();
                // The follow-up command goes out only when wakeup returned 0 or more. Its own
                // result is ignored, and the wakeup result is returned.
                if (ret2 >= 0) {
                    this.protocol.sendMessage(1, 47, 0, null, 850);
                }
                return ret2;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int SD_Connect() {
        Logger.log(3, true, TAG, "SD_Connect");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                if (isCommandBlocked()) {
                    return -4;
                }
                // 65552 is the state the log names as connecting; a second connect is refused with
                // -8 instead of being started.
                if (this.protocol.getState() == 65552) {
                    Logger.log(1, true, TAG, "Wait now is connecting... ");
                    return -8;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    // Refresh the status before the connected state is read below.
                    retryStatusQuery();
                    int connectChk = getSDConnectedState();
                    // Already connected: the connected event is still fired, and -10 is returned
                    // instead of 0.
                    if (connectChk == 1) {
                        handleEvent(1);
                        Logger.log(3, true, TAG, "SD_Connect::CONNECTED");
                        return -10;
                    } else if (connectChk == 0) {
                        // Prepare, then send control command 112; the event follows its result,
                        // connected only when it is 0.
                        this.protocol.prepareConnect();
                        int connectChk2 = this.processSDCmd((byte) 112);
                        if (connectChk2 == 0) {
                            handleEvent(1);
                        } else {
                            handleEvent(0);
                        }
                        Logger.log(3, true, TAG, "SD_Connect::CONNECT result => " + connectChk2);
                        return connectChk2;
                    } else {
                        // Any other state fires the disconnected event first, then still sends 112
                        // and returns its raw result; the event is not raised again if that
                        // succeeds.
                        handleEvent(0);
                        Logger.log(3, true, TAG, "SD_Connect::ACCESS_TIMEOUT etc...");
                        return this.processSDCmd((byte) 112);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int SD_Disconnect() {
        Logger.log(3, true, TAG, "SD_Disconnect");
        try {
            synchronized (lock) {
                if (!isAvailable()) {
                    return -7;
                }
                int disconChk = this.protocol.getState();
                // 65568 is the state the log names as disconnecting; -8 refuses a second one.
                if (disconChk == 65568) {
                    Logger.log(1, true, TAG, "Wait now is disconnecting... ");
                    return -8;
                }
                // In state 2 the inventory is stopped before the disconnect goes out.
                if (2 == disconChk) {
                    RF_StopInventory();
                }
                // From here every path fires the disconnected event: 1 sends 113, 0 returns -9,
                // anything else returns -32.
                int disconChk2 = SD_GetConnectState();
                if (disconChk2 == 1) {
                    // The command state is set to -1 before 113 is sent; legacy modules send it as
                    // a control command, type 2 as a module command.
                    this.protocol.setCommandState((byte) -1);
                    switch (this.protocol.getModuleType()) {
                        case 1:
                            handleEvent(0);
                            return this.processSDCmd((byte) 113);
                        case 2:
                            handleEvent(0);
                            return this.processSDCmdE710((byte) 113);
                        default:
                            handleEvent(0);
                            return -1;
                    }
                } else if (disconChk2 == 0) {
                    handleEvent(0);
                    return -9;
                } else {
                    handleEvent(0);
                    return -32;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Deprecated
    public boolean RF_Open() {
        Logger.log(1, true, TAG, "This api is deprecated, use SD_Open");
        return SD_Open();
    }

    @Override
    public boolean SD_Open() {
        Logger.log(3, true, TAG, "SD_Open");
        // The no-argument open uses the client id "default".
        return SD_Open("default");
    }

    @Deprecated
    public boolean RF_Open(String clientId) {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Open(String clientId)");
        return SD_Open(clientId);
    }

    @Override
    public synchronized boolean SD_Open(String clientId) {
        try {
            // Broadcast the SLED close event
            Intent intent = new Intent();
            intent.setAction("com.bluebird.android.sled.action.SLED_CLOSE_EVENT");
            this.context.sendBroadcast(intent);

            HexParser.sleep(150L);

            // Set before the open, so it holds the new client's index even if the open fails.
            clientIndex = ClientRegistry.getClientIndex(clientId);
            // Cleared on each open so nothing cached from the previous session survives it.
            cachedSerialNumber = null;

            synchronized (lock) {
                // Without both a context and a handler, the existing protocol is used as it is. If
                // none was ever created, the method returns false.
                if (this.context != null && this.handler != null) {
                    if (this.protocol == null) {
                        this.protocol = new SerProtocol(this.context, this.handler);
                    } else {
                        this.protocol.reInit(this.context, this.handler);
                    }
                }

                if (this.protocol != null) {
                    boolean b;
                    // When isRfrSupportedByImage is false, the port is opened by the name "R2000";
                    // otherwise the default open is used.
                    if (!isRfrSupportedByImage()) {
                        Logger.log(4, true, TAG, "[checkBaudAPISupportVersion]");
                        b = this.protocol.openSled("R2000");
                    } else {
                        b = this.protocol.openSledIntegrated();
                    }
                    return b;
                }
                return false;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same sequence as SD_Open(String) with a baud rate passed to the open, except that
     * clientIndex is left unchanged.
     */
    public synchronized boolean SD_SwitchOpen(int baudRate) {
        try {
            // Broadcast the SLED close event
            Intent intent = new Intent();
            intent.setAction("com.bluebird.android.sled.action.SLED_CLOSE_EVENT");
            this.context.sendBroadcast(intent);

            HexParser.sleep(150L);

            cachedSerialNumber = null;

            synchronized (lock) {
                if (this.context != null && this.handler != null) {
                    if (this.protocol == null) {
                        this.protocol = new SerProtocol(this.context, this.handler);
                    } else {
                        this.protocol.reInit(this.context, this.handler);
                    }
                }

                if (this.protocol != null) {
                    boolean b;
                    // The same choice between "R2000" and the default as in SD_Open, carrying
                    // baudRate to either call.
                    if (!isRfrSupportedByImage()) {
                        Logger.log(4, true, TAG, "[checkBaudAPISupportVersion]");
                        b = this.protocol.openSledSwitch("R2000", baudRate);
                    } else {
                        b = this.protocol.openSledIntegratedSwitch(baudRate);
                    }
                    return b;
                }
                return false;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }


/*
 * Public methods hold this instance's monitor and then the static lock, in that order. Code that
 * takes lock first and then calls one of these methods on another thread can deadlock. The common
 * return codes are -7 when isAvailable fails, -4 when a command is blocked or already processing,
 * -5 when not connected, -3 for an out-of-range argument, -36 for an operation mode 1 does not
 * support, and -1 otherwise.
 */
    @Override
    public synchronized boolean SD_Close() {
        Logger.log(3, true, TAG, "SD_Close");

        // Cleared before any check, so even a close that returns false discards the cached serial
        // number.
        cachedSerialNumber = null;
        try {
            synchronized (lock) {
                if (!isReaderAvailable())
                    return false;

                if (!isSerialExists())
                    return false;

                // Disconnect runs before the protocol is stopped and released. Once protocol is
                // set to null, isAvailable-style checks in other methods fail until it is
                // recreated.
                SD_Disconnect();

                protocol.closeSled();
                protocol.clearThreadCollection();
                protocol = null;
                if (handler != null)
                    handler = null;
            }
            return true;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean SD_SwitchClose(int switchNum) {
        Logger.log(3, true, TAG, "SD_CloseSwitch");

        cachedSerialNumber = null;
        try {
            synchronized (lock) {
                if (!isReaderAvailable())
                    return false;

                if (!isSerialExists())
                    return false;

                SD_Disconnect();

                // The switch result is checked only after release, so protocol is released and
                // nulled even when closeSwitch fails; the caller then gets false.
                boolean ret = protocol.closeSledSwitch(switchNum);
                protocol.clearThreadCollection();
                protocol = null;
                if (handler != null)
                    handler = null;
                if (!ret)
                    return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            e.printStackTrace();
        }
        return false;
    }

    public synchronized int SD_GetSwitchSledAttachStatus(int switchNum) {
        try {
            // Takes neither lock and runs no availability checks. Only linkage errors from a
            // platform without SledManager or this method are mapped to -1; any other exception
            // reaches the caller.
            return ((SledManager) context.getSystemService("sled")).BBGetSledAttachStatusSwitch(switchNum);
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "BBGetSledAttachStatusSwitch NoClassDefFoundError");
            return -1;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "BBGetSledAttachStatusSwitch NoSuchMethodError");
            return -1;
        }
    }

    @Override
    public synchronized boolean SD_StartLogTrace() {
        Logger.log(3, true, TAG, "SD_StartLogger");

        try {
            LoggerManager mLoggerManager;

            mLoggerManager = (LoggerManager) context
                    .getSystemService("bblogger_service");

            // A null LoggerManager returns false, as do linkage errors when the logger service
            // classes are absent.
            if (mLoggerManager == null) {
                Logger.log(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            // Already started counts as success, so calling this twice is harmless.
            if (mLoggerManager.isLoggerStarted()) {
                Logger.log(3, true, TAG, "LoggerManager is Started!");
                return true;
            }

            // Logger level 1 is passed as a one-element array.
            int logLevel[] = {1};
            mLoggerManager.startLogger(logLevel);
            return true;

        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find NoClassDefFoundError");
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "Can't find NoSuchMethodError");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "Can't find NullPointerException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized boolean SD_StopLogTrace() {
        Logger.log(3, true, TAG, "SD_StoptLogger");

        try {
            LoggerManager mLoggerManager;

            mLoggerManager = (LoggerManager) context
                    .getSystemService("bblogger_service");

            if (mLoggerManager == null) {
                Logger.log(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            // Stopping a logger that is not running returns false, unlike start, which returns
            // true when already running.
            if (!mLoggerManager.isLoggerStarted()) {
                Logger.log(3, true, TAG, "LoggerManager is not Started!");
                return false;
            }

            mLoggerManager.stopLogger();
            return true;

        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find NoClassDefFoundError");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "Can't find NoSuchMethodError");
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "Can't find NullPointerException");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized int SD_WakeupFaster() {
        Logger.log(3, true, TAG, "SD_Wakeup 2");

        try {
            synchronized (Reader.lock) {
                if (!this.isAvailable())
                    return -7;

                int ret = -1;

                if (this.protocol != null) {
                    // Only a non-negative sleep state triggers the wake command. The returned
                    // value is the sleep state, not the result of sendCommand. It skips the
                    // blocked, processing and connection checks the other commands run.
                    ret = this.protocol.wakeupSerialInternal();
                    if (ret >= 0)
                        this.protocol.sendMessage(1, 47, 0, null, 200);
                }

                return ret;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            e.printStackTrace();
            return -1;
        }
    }

    @Deprecated
    public boolean RF_Close() {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Close");
        return SD_Close();
    }

    @Override
    public synchronized int SD_GetRegionInfoVersion() {
        Logger.log(3, true, TAG, "SD_GetRegionInfoVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                // Region info exists only in mode 2; mode 1 returns -36 and any other mode -1.
                switch (protocol.getModuleType()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        return processSDCmdE710((byte) -44);
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetRegionInfoVersion(int value) {
        Logger.log(3, true, TAG, "SD_SetRegionInfoVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        // The int value is converted by HexParser.toBytes and sent as the data
                        // payload.
                        byte[] param = HexParser.toBytes(value);
                        return processSDCmdE710WithData((byte) -45, param);
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetRegionInfo(int offset) {
        Logger.log(3, true, TAG, "SD_GetRegionInfo");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        // The offset is narrowed to one byte by HexParser.toByte before sending.
                        byte param = HexParser.toByte(offset);
                        return processSDCmdE710WithParam((byte) -47, param);
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetRegionInfo(String script) {
        String tag = "SD_SetRegionInfo";

        Logger.log(3, true, TAG, tag);

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return -36;
                    }
                    case 2: {
                        int ret;
                        String result;
                        byte[] param;
                        try {
                            String srcPath = "/storage/emulated/0/Download";
                            String destPath = null;
                            Logger.log(0, true, TAG, tag + "::srcPath = " + srcPath + " ,destPath = " + destPath);
                            // Always reads from this fixed source path with a null destination and
                            // -1 as the first argument; a null result means no region items and
                            // yields -1.
                            result = ((SledManager) context.getSystemService("sled")).BBGetRegionItemFromPath(-1, srcPath, destPath);

                            if (result != null) {
                                Logger.log(0, true, TAG, tag + "::" + result);
                                JSONArray jsonArray = new JSONArray(result);
                                byte[] regionCode = new byte[1];
                                byte[] powerLimit = new byte[1];
                                byte[] channelCnt = new byte[1];
                                byte[] channelPLL = new byte[1];
                                byte[] freqHopping = new byte[1];

                                // Starts at index 1, so entry 0 of the array is never sent. Each
                                // later entry goes out as its own command.
                                for (int i = 1; i < jsonArray.length(); i++) {
                                    result = RegionItem.getRegionInfoItem(jsonArray, i);
                                    Logger.log(3, true, TAG, tag + "::result = " + result);
                                    HashMap<String, String> region = new HashMap<String, String>(HexParser.parseFields(result));
                                    regionCode[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("regionCode"))) & 0xFF);
                                    powerLimit[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("powerLimit"))) & 0xFF);
                                    byte[] channelStartFreq = HexParser.toBytes(HexParser.parseInt(region.get("E710channelStartFreq")));
                                    // The spacing value is multiplied by 100 before packing into
                                    // two bytes, so a spacing of 5 is sent as 500; a product over
                                    // 65535 does not fit in two bytes.
                                    byte[] channelSpace = HexParser.toShortBytes(HexParser.parseInt(region.get("channelSpace")) * 100);
                                    channelCnt[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("channelCnt"))) & 0xFF);
                                    channelPLL[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("channelPLL"))) & 0xFF);
                                    freqHopping[0] = (byte) (HexParser.toByte(HexParser.parseInt(region.get("hopping"))) & 0xFF);
                                    String channelStr = region.get("channelIndex");
                                    int channelLen;
                                    byte[] channelIndex;
                                    // Any channelIndex containing "~" becomes 1..channelCnt
                                    // whatever numbers surround the "~". A single channel with
                                    // neither "~" nor "^" sends no indices at all. A missing
                                    // channelIndex key gives a NullPointerException, caught by the
                                    // outer handler as -1.
                                    if (channelStr.contains("~")) {
                                        // a range: channels 1 .. channelCnt
                                        channelLen = HexParser.parseInt(region.get("channelCnt"));
                                        channelIndex = new byte[channelLen];
                                        for (int j = 0; j < channelLen; j++) {
                                            channelIndex[j] = (byte) (HexParser.toByte(j + 1) & 0xFF);
                                        }
                                    } else if (channelStr.contains("^")) {
                                        // an explicit list of channels
                                        String[] channels = channelStr.split("\\^");
                                        channelLen = channels.length;
                                        channelIndex = new byte[channelLen];
                                        for (int j = 0; j < channelLen; j++) {
                                            channelIndex[j] = HexParser.toByte(HexParser.parseInt(channels[j]) & 0xFF);
                                        }
                                    } else {
                                        channelLen = 0;
                                        channelIndex = null;
                                    }

                                    // region code, power limit, start frequency, channel spacing,
                                    // channel count, PLL, hopping, then the channel indices
                                    param = new byte[0x0b + channelLen];
                                    System.arraycopy(regionCode, 0, param, 0, 1);
                                    System.arraycopy(powerLimit, 0, param, 1, 1);
                                    // arraycopy throws if HexParser.toBytes returns fewer than 4
                                    // bytes; the outer catch then turns it into -1 for the whole
                                    // call.
                                    System.arraycopy(channelStartFreq, 0, param, 2, 4);
                                    System.arraycopy(channelSpace, 0, param, 0x06, 2);
                                    System.arraycopy(channelCnt, 0, param, 0x08, 1);
                                    System.arraycopy(channelPLL, 0, param, 0x09, 1);
                                    System.arraycopy(freqHopping, 0, param, 0x0a, 1);
                                    if (channelIndex != null)
                                        System.arraycopy(channelIndex, 0, param, 0x0b, channelLen);
                                    HexParser.writeLength(param, param.length);

                                    // The result of each per-entry command is not checked; the
                                    // method reports 0 once the loop finishes even if some entries
                                    // failed.
                                    processSDCmdE710WithData((byte) -46, param);
                                }
                                ret = 0;
                            } else {
                                Logger.log(0, true, TAG, tag + "::we need to set region info old way");
                                ret = -1;
                            }
                        } catch (NoClassDefFoundError e) {
                            Logger.log(0, true, TAG, "Can't find SLED class");
                            ret = -1;
                        } catch (JSONException e) {
                            Logger.log(0, true, TAG, "loadJSONFile::JSONexception!!!");
                            e.printStackTrace();
                            // A JSONException returns 0, the same value as a completed loop, while
                            // NoClassDefFoundError returns -1.
                            ret = 0;
                        }
                        return ret;
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetModel() {
        String tag = "SD_GetModel";

        Logger.log(3, true, TAG, tag);

        try {
            synchronized (lock) {
                int ret;

                if (this.protocol != null) {
                    // Reports the protocol mode without availability or connection checks; -1
                    // means no protocol exists.
                    ret = this.protocol.getModuleType();
                } else {
                    ret = -1;
                    Logger.log(0, true, TAG, "Serial is not exist ...");
                }

                return ret;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized String SD_GetVersion() {
        Logger.log(3, true, TAG, "SD_GetVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return Integer.toString(-7);

                if (isCommandBlocked())
                    return Integer.toString(-4);

                if (isCommandProcessing())
                    return Integer.toString(-4);

                // Error codes come back as decimal strings ("-7", "-4"), but not-connected returns
                // "Error", the same as other failures.
                if (!isSDConnected())
                    return "Error";

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmdString((byte) 0);
                    }
                    case 2: {
                        return processSDCmdStringE710((byte) 0);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return "Error";
    }

    @Override
    public synchronized String SD_GetBootLoaderVersion() {
        Logger.log(3, true, TAG, "SD_GetBootLoaderVersion");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return Integer.toString(-7);

                if (isCommandBlocked())
                    return Integer.toString(-4);

                if (isCommandProcessing())
                    return Integer.toString(-4);

                if (!isSDConnected())
                    return "Error";

                switch (protocol.getModuleType()) {
                    case 1: {
                        // Mode 1 firmware that checkVersionAtLeast rejects gets the string "Not
                        // Supported API" instead of a command.
                        if (!checkVersionAtLeast(20160608)) {
                            return "Not Supported API";
                        }
                        return processSDCmdString((byte) 24);
                    }
                    case 2: {
                        return processSDCmdStringE710((byte) 24);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return "Error";
    }

    @Override
    public synchronized int SD_GetBatteryStatus() {
        Logger.log(3, true, TAG, "SD_GetBatteryStatus");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                // In battery mode 1 the value comes from protocol.getBatteryCapacity() and command 1
                // is not issued.
                if (protocol.getInterfaceType() == 1) {
                    return protocol.getBatteryCapacity();
                }

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmd((byte) 1);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 1);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetTriggerMode() {
        Logger.log(3, true, TAG, "SD_GetTriggerMode");

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmd((byte) 7);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 7);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    /**
     * Unlike SD_GetType, this skips the availability, blocked, processing and connection checks
     * and is not synchronized on the instance. A null protocol or null version string becomes a
     * NullPointerException and returns -1.
     */
    protected int getTypeInternal() {
        String tag = "SD_GetTypeInternal";

        Logger.log(3, true, TAG, tag);

        try {
            synchronized (lock) {

                switch (protocol.getModuleType()) {
                    case 1: {
                        String versionName = processSDCmdString((byte) 9);
                        Logger.log(3, true, TAG, "SD_GetType::versionName 0 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                    case 2: {
                        String versionName = processSDCmdStringE710((byte) 9);
                        Logger.log(3, true, TAG, "SD_GetType::versionName 1 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            Logger.log(3, true, TAG, "SD_GetType::INTERNAL_SLED");
                            return 1;
                        } else {
                            Logger.log(3, true, TAG, "SD_GetType::RFR901_EXTERNAL_SLED");
                            return 3;
                        }
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetType() {
        String tag = "SD_GetType";

        Logger.log(3, true, TAG, tag);

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    // Mode 1 reports 1 for an internal sled and 2 otherwise; mode 2 reports 1 or
                    // 3.
                    case 1: {
                        String versionName = processSDCmdString((byte) 9);
                        Logger.log(3, true, TAG, tag + "::versionName 0 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                    case 2: {
                        String versionName = processSDCmdStringE710((byte) 9);
                        Logger.log(3, true, TAG, tag + "::versionName 1 = " + versionName);
                        if (versionName.contains("INTERNAL")) {
                            Logger.log(3, true, TAG, tag + "::INTERNAL_SLED");
                            return 1;
                        } else {
                            Logger.log(3, true, TAG, tag + "::RFR901_EXTERNAL_SLED");
                            return 3;
                        }
                    }
                    default: {
                        return -1;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetTriggerMode(int mode) {
        String tag = "SD_SetTriggerMode";

        Logger.log(3, true, TAG, tag);

        // Only 0 and 1 are accepted; anything else returns -3 before any lock is taken.
        if (mode < 0 || mode > 1) {
            Logger.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                // The trigger flag is set before the command is sent and stays set even if the
                // command fails; mode 1 never clears it.
                if (mode == 0) {
                    protocol.setTriggerFlag(true);
                }

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmdWithParam((byte) -112, HexParser.toByte(mode));
                    }
                    case 2: {
                        return processSDCmdE710WithParam((byte) -112, HexParser.toByte(mode));
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_SetBuzzerLevel(int level) {
        String tag = "SD_SetBuzzerLevel";

        Logger.log(3, true, TAG, tag + " int");

        // Levels 0..2 are accepted; others return -3 before any lock is taken.
        if (level > 2 || level < 0) {
            Logger.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }

        // Here the lock is taken outside the try, so an exception is handled while still holding
        // it.
        synchronized (lock) {
            try {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmdWithParam((byte) -123, HexParser.toByte(level));
                    }
                    case 2: {
                        return processSDCmdE710WithParam((byte) -123, HexParser.toByte(level));
                    }
                    default: {
                        return -1;
                    }
                }
            } catch (Exception ex) {
                Logger.log(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    @Override
    public synchronized int SD_GetBuzzerLevel() {
        String tag = "SD_GetBuzzerLevel";

        Logger.log(3, true, TAG, tag);

        synchronized (lock) {
            try {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmd((byte) 17);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 17);
                    }
                    default: {
                        return -1;
                    }
                }
            } catch (Exception ex) {
                Logger.log(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    @Override
    public synchronized int SD_SetAutoSleepTimeout(int timeout) {
        String tag = "SD_SetAutoSleepTimeout";

        Logger.log(3, true, TAG, tag + " int");

        // Timeout codes 0..6 are accepted; others return -3.
        if (timeout < 0 || timeout > 6) {
            Logger.log(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmdWithParam((byte) -122, HexParser.toByte(timeout));
                    }
                    case 2: {
                        return processSDCmdE710WithParam((byte) -122, HexParser.toByte(timeout));
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetAutoSleepTimeout() {
        String tag = "SD_GetAutoSleepTimeout";

        Logger.log(3, true, TAG, tag);

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                if (!isSDConnected())
                    return -5;

                switch (protocol.getModuleType()) {
                    case 1: {
                        return processSDCmd((byte) 18);
                    }
                    case 2: {
                        return processSDCmdE710((byte) 18);
                    }
                    default: {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

    @Override
    public synchronized int SD_GetConnectState() {
        String tag = "SD_GetConnectState";

        try {
            synchronized (lock) {
                if (!this.isAvailable())
                    return -7;

                if (isCommandBlocked())
                    return -4;

                if (isCommandProcessing())
                    return -4;

                // There is no isSDConnected check here, and processSDCmd is used whatever
                // protocol.getModuleType() reports.
                int ret = processSDCmd((byte) 8);

                Logger.log(3, true, TAG, tag + "::ret = " + ret);

                return ret;
            }
        } catch (Exception ex) {
            Logger.log(0, true, TAG, "Exception ...");
        }
        return -1;
    }

/*
 * Reader implements the sled command API. Each public call is serialized twice: by the instance
 * monitor through synchronized, and by the static Reader.lock shared by all instances. Results are
 * negative status codes, or error strings for the String methods.
 */
	@Override
	public synchronized int SD_SetTagBuzzerSound() {
		Logger.log(3, true, TAG, "SD_SetTagBuzzerSound");
		int sReturn = 0;
		try {
			// Every command takes the instance monitor first and then the static Reader.lock. Keep
			// that order in any new method, or two threads can deadlock taking them in opposite
			// order.
			synchronized (lock) {
				// The guards run in a fixed order and the first failure wins. Unavailable gives
				// -7, blocked or already processing both give -4, and not connected gives -5. A
				// caller cannot tell blocked from processing by the code alone.
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				}else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					// Commands are routed by device type. Type 1 uses the processSDCmd family and
					// type 2 the E710 family. Any other type returns -1 without sending anything.
					switch(type) {
						case 1: {
							sReturn = this.processSDCmd((byte) 29);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 29);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception thrown inside the lock, runtime ones included, becomes -1. The
			// exception itself is not logged.
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetTagBuzzerEnable(int aMode) {
		Logger.log(3, true, TAG, "SD_SetTagBuzzerEnable");

		// The range is checked before either lock is taken. Only 0 and 1 pass, which also keeps
		// the (byte) cast lossless, and anything else returns -3 without touching the device.
		if(aMode < 0 || aMode > 1) {
			Logger.log(0, true, TAG, "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
			return -3;
		}

		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmdWithParam((byte) -106, (byte) aMode);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710WithParam((byte) -106, (byte) aMode);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetTagBuzzerState() {
		Logger.log(3, true, TAG, "SD_GetTagBuzzerState");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					// This getter sends through processSDCmd for every device type and has no type
					// switch, unlike the setter SD_SetTagBuzzerEnable.
					sReturn = this.processSDCmd((byte) 28);
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetBuzzerEnable(int aState) {
		Logger.log(3, true, TAG, "SD_SetBuzzerEnable");
		if(aState < 0  || aState > 1) {
			Logger.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
			return -3;
		}

		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmdWithParam((byte) -119, (byte) aState);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710WithParam((byte) -119, (byte) aState);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetBuzzerState() {
		Logger.log(3, true, TAG, "SD_GetBuzzerState");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmd((byte) 19);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 19);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetLEDEnable(int aState) {
		Logger.log(3, true, TAG, "SD_SetLEDEnable");
		if(aState < 0 || aState > 1) {
			Logger.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
			return -3;
		}

		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmdWithParam((byte) -117, (byte) aState);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710WithParam((byte) -117, (byte) aState);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetLEDEnableState() {
		Logger.log(3, true, TAG, "SD_GetLEDEnableState");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmd((byte) 31);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 31);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetChargeState() {
		Logger.log(3, true, TAG, "SD_GetChargeState");
		int sReturn = -1;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (protocol.getInterfaceType() == 1) {
					String chargeInfo = protocol.getChargingState();
					// Any string other than "0" is reported as charging (1). A null string throws,
					// and the catch turns it into -1.
					if (chargeInfo.equals("0")) {
						sReturn = 0;
					} else {
						sReturn = 1;
					}
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmd((byte) 20);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 20);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized String SD_GetSerialNumber() {
		Logger.log(3, true, TAG, "SD_GetSerialNumber");
		String sReturn = "Error";
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = Integer.toString(-7);
				} else if (this.isCommandBlocked()) {
					sReturn = Integer.toString(-4);
				} else if (this.isCommandProcessing()) {
					sReturn = Integer.toString(-4);
				} else if (!this.isSDConnected()) {
					// When the sled is not connected this returns the text "Error" rather than
					// "-5". Callers must tell numeric-string error codes apart from this literal
					// and from a real serial number.
					sReturn = "Error";
				} else {
					int type = protocol.getModuleType();

					// There is no default branch, so an unknown device type leaves the initial
					// "Error" in place.
					switch(type) {
						case 1: {
							sReturn = this.processSDCmdString((byte) 9);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdStringE710((byte) 9);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = "Error";
		}
		return sReturn;
	}

	@Override
	public synchronized String SD_GetHostSerialNumber() {
		Logger.log(3, true, TAG, "SD_GetHostSerialNumber");
		String sReturn = null;
		String sn1, sn2;
		try {
			// Below API 28 the host serial is read from Build.SERIAL. From API 28 on,
			// HostSerialProvider reads it using the context. This method does not take Reader.lock,
			// sends nothing to the sled, and does not check the reader state.
			if (Build.VERSION.SDK_INT < 28) {
				sn1 = android.os.Build.SERIAL;
				Logger.log(3, true, TAG, "sn1 = " + sn1);
				sReturn = sn1;
			} else {
				HostSerialProvider fInfo = new HostSerialProvider(context);
				sn2 = fInfo.getHostSerial();
				Logger.log(3, true, TAG, "sn2 = " + sn2);
				sReturn = sn2;
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			// On failure this returns null, not "Error" as the sled string getters do.
			sReturn = null;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmware(String aFilePath) {
		Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				// A null path is rejected with -3 before the reader state is checked.
				if(aFilePath == null) {
					sReturn = -3;
				} else  if (!this.isAvailable()) {
					sReturn = -7;
				}  else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else if((this.SD_GetBatteryStatus() < 30) && (this.SD_GetChargeState() != 1)) {
					sReturn = -14;
				} else {
					// Both flags are false here, while the smart update passes true as the first
					// flag.
					sReturn = protocol.updateFwFile(aFilePath, false, false);
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmware(Uri aUri) {
		Logger.log(3, true, TAG, "SD_UpdateSLEDFirmware uri");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aUri.toString() == null) {
					sReturn = -3;
				} else  if (!this.isAvailable()) {
					sReturn = -7;
				}  else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else if((this.SD_GetBatteryStatus() < 30) && (this.SD_GetChargeState() != 1)) {
					sReturn = -14;
				} else {
					sReturn = protocol.updateFwUri(aUri, false, false);
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmwareAndDYN(String aFilePath) {
		Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aFilePath == null) {
					sReturn = -3;
				} else  if (!this.isAvailable()) {
					sReturn = -7;
				}  else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else if((this.SD_GetBatteryStatus() < 30) && (this.SD_GetChargeState() != 1)) {
					sReturn = -14;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = protocol.updateFwWithDynFile(aFilePath, false, false);
							break;
						}
						case 2: {
							// Type 2 devices have no combined firmware-and-DYN update and return
							// -36 after all the state checks pass.
							sReturn = -36;
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmwareAndDYN(Uri aUri) {
		Logger.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aUri.toString() == null) {
					sReturn = -3;
				} else  if (!this.isAvailable()) {
					sReturn = -7;
				}  else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else if((this.SD_GetBatteryStatus() < 30) && (this.SD_GetChargeState() != 1)) {
					sReturn = -14;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = protocol.updateFwWithDynUri(aUri, false, false);
							break;
						}
						case 2: {
							sReturn = -36;
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Deprecated
	@Override
	public synchronized int SD_SmartUpdateSLEDFirmware(String aFilePath) {
		Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aFilePath == null) {
					sReturn = -3;
				} else if (!this.isRfr90xFile(aFilePath)) {
					Logger.log(0, true, TAG, "File is not available");
					sReturn = -3;
				} else  if (!this.isAvailable()) {
					sReturn = -7;
				}  else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else if(this.SD_GetChargeState() != 1) {
					sReturn = -14;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							// Type 1 accepts smart update only when checkVersionAtLeast(20160523)
							// holds. Otherwise it returns -36, and type 2 always returns -36.
							if (this.checkVersionAtLeast(20160523) == false) {
								sReturn = -36;
							} else {
								sReturn = protocol.updateFwFile(aFilePath, true,  false);
							}
							break;
						}
						case 2: {
							sReturn = -36;
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Deprecated
	@Override
	public synchronized int SD_SmartUpdateSLEDFirmware(Uri aUri) {
		Logger.log(3, true, TAG, "SD_SmartUpdateSLEDFirmware");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aUri.toString() == null) {
					sReturn = -3;
				} else if (!this.isRfr90xUri(aUri)) {
					Logger.log(0, true, TAG, "File is not available");
					sReturn = -3;
				} else  if (!this.isAvailable()) {
					sReturn = -7;
				}  else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else if(this.SD_GetChargeState() != 1) {
					sReturn = -14;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							if (this.checkVersionAtLeast(20160523) == false) {
								sReturn = -36;
							} else {
								sReturn = protocol.updateFwUri(aUri, true,  false);
							}
							break;
						}
						case 2: {
							sReturn = -36;
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetModeKeyEnable(int aMode) {
		Logger.log(3, true, TAG, "SD_SetModeKeyEnable");
		if(aMode > 1 || aMode < 0) {
			Logger.log(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
			return -3;
		}
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if(this.isCommandBlocked()) {
					sReturn = -4;
				} else if(this.isCommandProcessing()) {
					sReturn = -4;
				} else if(!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							// HexParser.toByte receives only 0 or 1, because the range check above
							// returned -3 for anything else.
							sReturn = this.processSDCmdWithParam((byte) -109, HexParser.toByte(aMode));
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710WithParam((byte) -109, HexParser.toByte(aMode));
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetModeKeyEnableState() {
		Logger.log(3, true, TAG, "SD_GetModeKeyEnableState");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if(this.isCommandBlocked()) {
					sReturn = -4;
				} else if(this.isCommandProcessing()) {
					sReturn = -4;
				} else if(!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmd((byte) 21);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 21);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetTriggerKeyEnable(int aMode) {
		Logger.log(3, true, TAG, "SD_SetTriggerKeyEnable");
		if(aMode > 1 || aMode < 0) {
			Logger.log(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
			return -3;
		}

		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if(this.isCommandBlocked()) {
					sReturn = -4;
				} else if(this.isCommandProcessing()) {
					sReturn = -4;
				} else if(!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmdWithParam((byte) -108, HexParser.toByte(aMode));
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710WithParam((byte) -108, HexParser.toByte(aMode));
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}

		return sReturn;
	}

	@Override
	public synchronized int SD_GetTriggerKeyEnableState() {
		Logger.log(3, true, TAG, "SD_GetTriggerKeyEnableState");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if(this.isCommandBlocked()) {
					sReturn = -4;
				} else if(this.isCommandProcessing()) {
					sReturn = -4;
				} else if(!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = this.processSDCmd((byte) 22);
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 22);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetBTName(String aName) {
		Logger.log(3, true, TAG, "SD_SetBTName");
		// These Bluetooth APIs are fixed stubs. They never take a lock or check state. The int
		// variant returns -36 and the string variants return "Not Supported API".
		return -36;
	}

	@Override
	public synchronized String SD_GetBTName() {
		Logger.log(3, true, TAG, "SD_GetBTName");
		return "Not Supported API";
	}

	@Override
	public synchronized String SD_GetBTVersion() {
		Logger.log(3, true, TAG, "SD_GetBTVersion");
		return "Not Supported API";
	}

	@Override
	public synchronized int SD_ResetConfiguration() {
		Logger.log(3, true, TAG, "SD_ResetConfiguration");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							// Only type 1 is version-gated for reset. Type 2 sends the command
							// unconditionally.
							if(this.checkVersionAtLeast(20160608) == false) {
								sReturn = -36;
							} else {
								sReturn = this.processSDCmd((byte) -96);
							}
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) -96);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized String SD_GetSmartBatterySerial() {
		Logger.log(3, true, TAG, "SD_GetSmartBatterySerial");
		String sReturn = "Error";
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = Integer.toString(-7);
				} else if (this.isCommandBlocked()) {
					sReturn = Integer.toString(-4);
				} else if (this.isCommandProcessing()) {
					sReturn =  Integer.toString(-4);
				} else if (!this.isSDConnected()) {
					// Unlike SD_GetSerialNumber, not connected is reported here as the string
					// "-5".
					sReturn =  Integer.toString(-5);
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							// Type 1 answers with the literal text instead of the -36 code that
							// the int getters use for unsupported features.
							sReturn = "Not Supported API";
							break;
						}
						case 2: {
							sReturn = this.processSDCmdStringE710((byte) 75);
							break;
						}
						default: {
							sReturn = "Error";
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = "Error";
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryStatus() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryStatus");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							// Smart battery queries exist only for type 2 devices. Type 1 returns
							// -36 after passing the state checks.
							sReturn =  -36;
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 64);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryVoltage() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryVoltage");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = -36;
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 65);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}

				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryPresentStatus() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryPresentStatus");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = -36;
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 66);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryLevel() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryLevel");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn = -36;
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 67);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryLifeTime() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryLifeTime");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn =  -36;
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 68);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryHealth() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryHealth");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (this.isCommandBlocked()) {
					sReturn = -4;
				} else if (this.isCommandProcessing()) {
					sReturn = -4;
				} else if (!this.isSDConnected()) {
					sReturn = -5;
				} else {
					int type = protocol.getModuleType();

					switch(type) {
						case 1: {
							sReturn =  -36;
							break;
						}
						case 2: {
							sReturn = this.processSDCmdE710((byte) 69);
							break;
						}
						default: {
							sReturn = -1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}


/*
 * Public command methods are synchronized on the instance and also take the static lock. Every
 * command therefore runs alone, even across instances. Status gates run in a fixed order: not
 * available gives -7, blocked or busy gives -4, SD not connected gives -5. After that, protocol
 * type 0x01 or 0x02 picks the command path, and any other type gives -1.
 */
	@Override
	public synchronized int SD_GetSmartBatteryTemperature() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryTemperature");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					return -36;
				case 0x02:
					return processSDCmdE710((byte) 70);
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SD_GetSmartBatteryCycleCnt() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryCycleCnt");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					return -36;
				case 0x02:
					return processSDCmdE710((byte) 71);
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SD_GetSmartBatteryCapacity() {
		Logger.log(3, true, TAG, "SD_GetSmartBatteryCapacity");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					return -36;
				case 0x02:
					return processSDCmdE710((byte) 72);
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_ResetBarcodeConfiguration() {
		Logger.log(3, true, TAG, "SB_ResetBarcodeConfiguration");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					// Protocol 0x01 supports these commands only from firmware version 20161104
					// on. Older firmware gets -36 without anything being sent.
					if (checkVersionAtLeast(20161104)) {
						// On protocol 0x01, board type 0 also gets -36 for a reset, even on new
						// enough firmware.
						if (getBoardType() == 0) {
							return -36;
						}
						int result = processSDCmd((byte) -77);
						// A device reply of 255 is mapped to -36. That is the same code used for
						// old firmware or a board without the feature, so callers cannot tell the
						// two apart.
						if (result == 255) {
							result = -36;
						}
						return result;
					}
					return -36;
				case 0x02:
					int result = processSDCmdE710((byte) -77);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableBarcodeSound(boolean bActivate) {
		Logger.log(3, true, TAG, "SB_EnableBarcodeSound");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				// The flag is sent as one parameter byte, 1 for on and 0 for off.
				int enable = (bActivate == true) ? 0x01 : 0x00;
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSDCmdWithParam((byte) -76, (byte) enable);
						if (result == 255) {
							result = -36;
						}
						return result;
					}
					return -36;
				case 0x02:
					int result = processSDCmdE710WithParam((byte) -76, (byte) enable);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_GetBarcodeSoundState() {
		Logger.log(3, true, TAG, "SB_GetBarcodeSoundState");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSDCmd((byte) -75);
						if (result == 255) {
							result = -36;
						}
						return result;
					}
					return -36;
				case 0x02:
					int result = processSDCmdE710((byte) -75);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_SetBarcodeTriggerMode(int triggerMode) {
		Logger.log(3, true, TAG, "SB_SetBarcodeTriggerMode");
		// The range is checked before the lock is taken. Values outside 0..3 return -3 without
		// touching the device.
		if ((triggerMode < 0) || (triggerMode > 3)) {
			Logger.log(0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL" + " ~ SBBarcodeTriggerMode.AUTOSTAND");
			return -3;
		}
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSDCmdWithParam((byte) -74, (byte) triggerMode);
						if (result == 255) {
							result = -36;
						}
						return result;
					}
					return -36;
				case 0x02:
					int result = processSDCmdE710WithParam((byte) -74, (byte) triggerMode);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_GetBarcodeTriggerMode() {
		Logger.log(3, true, TAG, "SB_GetBarcodeTriggerMode");
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSDCmd((byte) -73);
						if (result == 255) {
							result = -36;
						}
						return result;
					}
					return -36;
				case 0x02:
					int result = processSDCmdE710((byte) -73);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableBarcodeScanner(boolean bActivate) {
		Logger.log(3, true, TAG, "SB_EnableBarcodeScanner " + bActivate);
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = 0x00;
						// Enable and disable are separate command bytes, not one command with a
						// parameter.
						if (bActivate) {
							result = processSBCmd((byte) -23);
						} else {
							result = processSBCmd((byte) -22);
						}
						if ((result == 255)) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = 0x00;
					if (bActivate) {
						result = processSBCmdE710((byte) -23);
					} else {
						result = processSBCmdE710((byte) -22);
					}
					if ((result == 255)) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableAim(boolean bActivate) {
		Logger.log(3, true, TAG, "SB_EnableAim " + bActivate);
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = 0x00;
						if (bActivate) {
							result = processSBCmd((byte) -59);
						} else {
							result = processSBCmd((byte) -60);
						}
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = 0x00;
					if (bActivate) {
						result = processSBCmdE710((byte) -59);
					} else {
						result = processSBCmdE710((byte) -60);
					}
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableIllumination(boolean bActivate) {
		Logger.log(3, true, TAG, "SB_EnableIllumination " + bActivate);
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = 0x00;
						if (bActivate) {
							// No payload is sent in this overload. The two-argument form takes
							// optional data.
							result = processSBCmdWithData((byte) -63, null);
						} else {
							result = processSBCmdWithData((byte) -64, null);
						}
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = 0x00;
					if (bActivate) {
						result = processSBCmdE710WithData((byte) -63, null);
					} else {
						result = processSBCmdE710WithData((byte) -64, null);
					}
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableIllumination(boolean bActivate, byte[] imageData) {
		Logger.log(3, true, TAG, "SB_EnableIllumination " + bActivate);
		try {
			if (imageData != null) {
				// Data longer than 251 bytes is rejected with -3. Null is allowed and passed
				// through as no payload.
				if ((imageData.length < 0) || (imageData.length > 251)) {
					Logger.log(0, true, TAG, "imageData length range = 0" + " ~ SB_ILLUMINATION_DATA_MAX_SIZE");
					return -3;
				}
			}

			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = 0x00;
						if (bActivate == true) {
							result = processSBCmdWithData((byte) -63, imageData);
						} else {
							result = processSBCmdWithData((byte) -64, imageData);
						}
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = 0x00;
					if (bActivate) {
						result = processSBCmdE710WithData((byte) -63, imageData);
					} else {
						result = processSBCmdE710WithData((byte) -64, imageData);
					}
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized String SB_GetRevision() {
		Logger.log(3, true, TAG, "SB_GetRevision");
		try {
			synchronized (lock) {
				String revision = null;
				if (!isAvailable()) {
					return Integer.toString(-7);
				}
				if (isCommandBlocked()) {
					return Integer.toString(-4);
				}
				if (isCommandProcessing()) {
					return Integer.toString(-4);
				}
				if (!isSDConnected()) {
					return Integer.toString(-5);
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						revision = processSBCmdString((byte) -93);
						// String results carry error codes as decimal text, for example "-36". A
						// real reply equal to "255" is rewritten the same way. An unknown protocol
						// and an exception both give null, not "-1".
						if (Integer.toString(255).equals(revision) == true) {
							revision = Integer.toString(-36);
						}
					} else {
						revision = Integer.toString(-36);
					}
					break;
				case 0x02:
					revision = processSBCmdStringE710((byte) -93);
					if (Integer.toString(255).equals(revision) == true) {
						revision = Integer.toString(-36);
					}
					break;
				default:
					return null;
				}
				return revision;
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return null;
		}
	}

	/**
	 * Kept for older callers. It logs at level 1 and delegates to SB_StartScan.
	 */
	@Deprecated
	public synchronized int SD_StartScanSLEDBarcode(boolean bStart) {
		Logger.log(1, true, TAG, "This api is deprecated, use SB_StartScan");
		return SB_StartScan(bStart);
	}

	@Override
	public synchronized int SB_StartScan(boolean bStart) {
		Logger.log(3, true, TAG, "SB_StartScan " + bStart);
		try {
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						// Scanning is refused with -6 when the trigger mode is not 1 and the mode
						// key is enabled. Java monitors are re-entrant, so these nested queries do
						// not block on the locks this thread already holds.
						if ((SD_GetTriggerMode() != 1) && (SD_GetModeKeyEnableState() == 1)) {
							return -6;
						}
						int result = 0x00;
						if (bStart) {
							result = processSBCmd((byte) -28);
						} else {
							result = processSBCmd((byte) -27);
						}
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = 0x00;
					// Same -6 rule as protocol 0x01, written as nested ifs.
					if (SD_GetTriggerMode() != 1) {
						if (SD_GetModeKeyEnableState() == 1) {
							return -6;
						}
					}
					if (bStart) {
						result = processSBCmdE710((byte) -28);
					} else {
						result = processSBCmdE710((byte) -27);
					}
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_GetParamValue(int param) {
		Logger.log(3, true, TAG, "SB_GetParamValue");
		try {
			synchronized (lock) {
				// Parameter checks run before the device status gates. An unsupported parameter
				// returns -3 even when the device is unavailable.
				if (paramStore.isParamSupported(param) == false) {
					Logger.log(0, true, TAG, "Value of SBParam argument is not available");
					return -3;
				}
				byte[] paramData = paramStore.getParamConfig(param);
				if (paramData == null) {
					return -3;
				}
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSBCmdWithData((byte) -57, paramData);
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = processSBCmdE710WithData((byte) -57, paramData);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_SetParamValue(int param, int paramData) {
		Logger.log(3, true, TAG, "SB_SetParamValue");
		try {
			synchronized (lock) {
				if (paramStore.isParamSupported(param) == false) {
					Logger.log(0, true, TAG, "Value of SBParam argument is not available");
					return -3;
				}
				// The value is validated per parameter before it is packed into a byte.
				if (paramStore.isParamValueValid(param, paramData) == false) {
					Logger.log(0, true, TAG, "Value of paramData argument is not available");
					return -3;
				}
				byte[] paramDataConfig = paramStore.getParamConfig(param);
				if (paramDataConfig == null) {
					return -3;
				}
				// the parameter configuration followed by the value byte
				int len = paramDataConfig.length;
				// Example: a 2-byte config {c0, c1} and value 5 give {c0, c1, 5}. Only the low 8
				// bits of the value are kept.
				byte[] paramDataArray = new byte[len + 1];
				System.arraycopy(paramDataConfig, 0, paramDataArray, 0, paramDataConfig.length);
				paramDataArray[len] = (byte) paramData;
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSBCmdWithData((byte) -58, paramDataArray);
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = processSBCmdE710WithData((byte) -58, paramDataArray);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_SetBarcodePresetValue(int presetType, String presetValue) {
		Logger.log(3, true, TAG, "SB_SetBarcodePresetValue");
		try {
			int command = 0x00;
			// Each preset type 0..3 maps to its own set command. The matching get command in
			// SB_GetBarcodePresetValue is the value one higher. Any other type returns -3.
			switch (presetType) {
			case 0:
				command = -72;
				break;
			case 1:
				command = -70;
				break;
			case 2:
				command = -68;
				break;
			case 3:
				command = -66;
				break;
			default:
				Logger.log(0, true, TAG, "presetType argument Error : range = SBPresetType" + ".PREFIX ~ SBPresetType.POSTAMBLE");
				return -3;
			}

			byte[] presetValueConfig = null;

			// A null or empty value sends null data. Otherwise the value may be at most 15
			// characters, and each must be within 0..127. Each character becomes one byte, so "AB"
			// becomes {0x41, 0x42}.
			if ((presetValue != null) && (presetValue.length() > 0)) {
				int presetValueLen = presetValue.length();
				if (presetValueLen > 15) {
					Logger.log(0, true, TAG, "presetValue length Error : length = 0" + " ~ SB_PRESET_VALUE_MAX_LENGTH");
					return -3;
				}
				presetValueConfig = new byte[presetValueLen];
				for (int i = 0; i < presetValue.length(); i++) {
					char psetvalue = presetValue.charAt(i);
					if ((psetvalue < 0x00) || (psetvalue > 0x7f)) {
						Logger.log(0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)");
						return -3;
					}
					presetValueConfig[i] = (byte) psetvalue;
				}
			}
			synchronized (lock) {
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				if (!isSDConnected()) {
					return -5;
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						int result = processSDCmdWithData((byte) command, presetValueConfig);
						if (result == 255) {
							result = -36;
						}
						return result;
					} else {
						return -36;
					}
				case 0x02:
					int result = processSDCmdE710WithData((byte) command, presetValueConfig);
					if (result == 255) {
						result = -36;
					}
					return result;
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized String SB_GetBarcodePresetValue(int presetType) {
		Logger.log(3, true, TAG, "SB_GetBarcodePresetValue");
		try {
			int command = 0x00;
			// These get commands must stay one above the matching set commands in
			// SB_SetBarcodePresetValue.
			switch (presetType) {
			case 0:
				command = -71;
				break;
			case 1:
				command = -69;
				break;
			case 2:
				command = -67;
				break;
			case 3:
				command = -65;
				break;
			default:
				Logger.log(0, true, TAG, "presetType argument Error : range = SBPresetType" + ".PREFIX ~ SBPresetType.POSTAMBLE");
				return Integer.toString(-3);
			}

			String presetValue = null;

			synchronized (lock) {
				if (!isAvailable()) {
					return Integer.toString(-7);
				}
				if (isCommandBlocked()) {
					return Integer.toString(-4);
				}
				if (isCommandProcessing()) {
					return Integer.toString(-4);
				}
				if (!isSDConnected()) {
					return Integer.toString(-5);
				}
				switch (protocol.getModuleType()) {
				case 0x01:
					if (checkVersionAtLeast(20161104)) {
						presetValue = processSDCmdString((byte) command);
						if (Integer.toString(255).equals(presetValue) == true) {
							presetValue = Integer.toString(-36);
						}
					} else {
						presetValue = Integer.toString(-36);
					}
					break;
				case 0x02:
					presetValue = processSDCmdStringE710((byte) command);
					if (Integer.toString(255).equals(presetValue) == true) {
						presetValue = Integer.toString(-36);
					}
					break;
				default:
					return null;
				}
				return presetValue;
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return null;
		}
	}

	@Override
	public synchronized int BC_SetTriggerState(boolean bStart) {
		Logger.log(3, true, TAG, "BC_SetTriggerState");
		try {
			synchronized (lock) {
				// The battery level is checked before any other gate. At 4 or below the protocol
				// handles low battery and -12 is returned, even when the device would also be
				// unavailable.
				int batteryLevel = getBatteryLevel();
				if (batteryLevel <= 4) {
					protocol.stopBcResume();
					return -12;
				}
				if (!isAvailable()) {
					return -7;
				}
				if (isCommandBlocked()) {
					return -4;
				}
				if (isCommandProcessing()) {
					return -4;
				}
				// The trigger-mode rule applies only while SD is connected. Without SD, the
				// trigger is started or stopped directly.
				if (isSDConnected()) {
					if ((SD_GetTriggerMode() != 1) && (SD_GetModeKeyEnableState() == 1)) {
						return -6;
					}
				}
				// -35 is returned when the protocol reports that starting or stopping the trigger
				// failed.
				int result = -35;
				if (bStart == true) {
					if (protocol.onBarcodePressed()) {
						result = 0;
					}
				} else {
					if (this.protocol.onBarcodeReleased(false)) {
						result = 0;
					}
				}
				return result;
			}
		} catch (Exception e) {
			Logger.log(0, true, TAG, "Exception ...");
			return -1;
		}
	}


/*
 * Every public command takes the instance monitor and then the static lock, so any path that takes
 * both must keep that order to avoid deadlock. The guards return negative codes: -7 when the
 * reader is not available, -12 when the battery level is 4 or below, -4 when commands are blocked
 * or another command is busy, and -3 for an argument out of range.
 */
    /**
     * Cancels the barcode operation and returns 0 on success or -34 if the cancel fails. Battery
     * is checked before availability, and a low battery also cancels before returning -12.
     */
    @Override
    public synchronized int BC_PauseBarcode() {
        Logger.log(3, true, TAG, "BC_PauseBarcode");
        try {
            synchronized(lock) {
                if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (!isAvailable()) {
                    return -7;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    return protocol.stopBcResume() ? 0 : -34;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Returns 0 after a successful resume and -33 if the resume fails. The listener argument is
     * null here, so no completion callback is made.
     */
    @Override
    public synchronized int BC_ResumeBarcode() {
        Logger.log(3, true, TAG, "BC_ResumeBarcode");
        try {
            synchronized(lock) {
                if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (!isAvailable()) {
                    return -7;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    int ret = protocol.startBcResume(null) ? 0 : -33;
                    if (ret == 0) {
                        // The 500L pause runs only after a successful resume; failures return
                        // without it.
                        HexParser.pause(500L);
                    }

                    return ret;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Every early failure is reported through listener.onCompleted. A successful resume reports
     * nothing here, so completion is left to protocol.resumeBarcode and the listener it was given.
     */
    @Override
    public synchronized void BC_ResumeBarcode(BCResumeListener listener) {
        Logger.log(3, true, TAG, "BC_ResumeBarcode BCResumeListener");

        try {
            synchronized(lock) {
                // A null listener gets no result at all, only a log line, because there is nowhere
                // to report it.
                if (listener == null) {
                    Logger.log(0, true, TAG, "BCResumeListener is null");
                } else {
                    if (getBatteryLevel() <= 4) {
                        protocol.stopBcResume();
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

                    int ret = protocol.startBcResume(listener) ? 0 : -33;
                    if (ret != 0) {
                        listener.onCompleted(ret);
                    }
                }
            }
        } catch (Exception e) {
            // An exception is only logged; the listener is not called in that case.
            Logger.log(0, true, TAG, "Exception ...");
        }
    }

    /**
     * Returns 0 when a command is pending, 1 when none is pending or the battery is low, 2 when
     * there is no protocol, and -1 on exception.
     */
    @Override
    public synchronized int BC_GetBarcodeState() {
        Logger.log(3, true, TAG, "BC_GetBarcodeState");
        try {
            synchronized(lock) {
                if (getBatteryLevel() <= 4) {
                    // Availability is not checked first here, so protocol may be null and is
                    // tested before use.
                    if (protocol != null) {
                        protocol.stopBcResume();
                    }

                    return 1;
                } else {
                    return protocol != null ? (protocol.barcodeController != null ? 0 : 1) : 2;
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Format 0 removes both scan-key mappings, 1 swaps left and right, 2 maps only right to left,
     * and 3 maps only left to right. Values outside 0..3 return -3.
     */
    @Override
    public synchronized int BC_SetBarcodeKeyFormat(int format) {
        Logger.log(3, true, TAG, "BC_SetBarcodeKeyFormat");
        if (format <= 3 && format >= 0) {
            int left = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
            int right = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
            Logger.log(0, true, TAG, "BCKeyFormat = " + format);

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
                                Logger.log(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Logger.log(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Logger.log(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                            break;
                        case 1:
                            try {
                                mkm.setKeyMapping(left, right);
                                mkm.setKeyMapping(right, left);
                            } catch (NoSuchMethodError e) {
                                Logger.log(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Logger.log(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Logger.log(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                            break;
                        case 2:
                            try {
                                mkm.removeKeyMapSetting(left);
                                mkm.setKeyMapping(right, left);
                            } catch (NoSuchMethodError e) {
                                Logger.log(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Logger.log(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Logger.log(0, true, TAG, "NullPointerException");
                                return -36;
                            }
                            break;
                        case 3:
                            try {
                                mkm.setKeyMapping(left, right);
                                mkm.removeKeyMapSetting(right);
                            } catch (NoSuchMethodError e) {
                                Logger.log(0, true, TAG, "not supported API.");
                                return -36;
                            } catch (NoClassDefFoundError e) {
                                Logger.log(0, true, TAG, "not supported Class.");
                                return -36;
                            } catch (NullPointerException e) {
                                Logger.log(0, true, TAG, "NullPointerException");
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
                Logger.log(0, true, TAG, "Can't find KeyMapper class");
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
                        Logger.log(0, true, TAG, "This API is not supported in this device.");
                        return -36;
                    } catch (NoClassDefFoundError e1) {
                        Logger.log(0, true, TAG, "This API is not supported in this device.");
                        return -36;
                    }
                }
            }
        } else {
            Logger.log(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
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
        Logger.log(3, true, TAG, "BC_GetBarcodeKeyFormat");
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
                    Logger.log(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    Logger.log(0, true, TAG, "NullPointerException");
                    return -36;
                }
            } else {
                return -36;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find KeyMapper class");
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
                    Logger.log(0, true, TAG, "This API is not supported in this device.");
                    return -36;
                } catch (NoClassDefFoundError e1) {
                    Logger.log(0, true, TAG, "This API is not supported in this device.");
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
        Logger.log(3, true, TAG, "BC_SetBarcodeTriggerMode");
        if (mode <= 3 && mode >= 0) {
            try {
                synchronized(lock) {
                    // Here and in the Set and Get methods below, availability is checked before
                    // the battery, so protocol is non-null when cancelBarcode runs on low battery.
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.stopBcResume();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        return protocol.setBarcodeParamStr(503, "value", errorMessages[mode]);
                    }
                }
            } catch (Exception e) {
                Logger.log(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            Logger.log(0, true, TAG, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }
    }

    /**
     * Reads parameter 503 and returns the index of the matching errorMessages entry.
     */
    @Override
    public synchronized int BC_GetBarcodeTriggerMode() {
        Logger.log(3, true, TAG, "BC_GetBarcodeTriggerMode");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    String val = protocol.getBarcodeParamStr(503, "value");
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
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * State 0 or 1 is written to parameter 572 as its decimal string; anything else returns -3.
     */
    @Override
    public synchronized int BC_SetBarcodeMultiScan(int state) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        if (state != 0 && state != 1) {
            Logger.log(0, true, TAG, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        } else {
            try {
                synchronized(lock) {
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.stopBcResume();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        return protocol.setBarcodeParamStr(572, "value", Integer.toString(state));
                    }
                }
            } catch (Exception e) {
                Logger.log(0, true, TAG, "Exception ...");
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
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanState");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    return protocol.getBarcodeParamInt(572, "value");
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Accepts 1..10 inclusive. For example, 7 is written to parameter 573 as "7", while 0 or 11
     * return -3.
     */
    @Override
    public synchronized int BC_SetBarcodeMultiScanNumber(int num) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        if (num <= 10 && num >= 1) {
            try {
                synchronized(lock) {
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.stopBcResume();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        return protocol.setBarcodeParamStr(573, "value", Integer.toString(num));
                    }
                }
            } catch (Exception e) {
                Logger.log(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            Logger.log(0, true, TAG, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
    }

    @Override
    public synchronized int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanNumber");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    String val = protocol.getBarcodeParamStr(573, "value");
                    if (val == null) {
                        return -1;
                    } else if ("-36".equals(val)) {
                        return -36;
                    } else {
                        // "-36" and "-35" pass through as codes. Any other non-numeric text throws
                        // NumberFormatException and ends as -1 in the handler below.
                        return "-35".equals(val) ? -35 : Integer.parseInt(val);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Type 0 or 1 is written to parameter 574 as its decimal string, the same shape as
     * BC_SetBarcodeMultiScan.
     */
    @Override
    public synchronized int BC_SetBarcodeMultiScanType(int type) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        if (type != 0 && type != 1) {
            Logger.log(0, true, TAG, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        } else {
            try {
                synchronized(lock) {
                    if (!isAvailable()) {
                        return -7;
                    } else if (getBatteryLevel() <= 4) {
                        protocol.stopBcResume();
                        return -12;
                    } else if (isCommandBlocked()) {
                        return -4;
                    } else if (isCommandProcessing()) {
                        return -4;
                    } else {
                        return protocol.setBarcodeParamStr(574, "value", Integer.toString(type));
                    }
                }
            } catch (Exception e) {
                Logger.log(0, true, TAG, "Exception ...");
                return -1;
            }
        }
    }

    @Override
    public synchronized int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanType");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    return protocol.getBarcodeParamInt(574, "value");
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * type and value go to protocol.setBarcodeParam with no range check in this method.
     */
    @Override
    public synchronized int BC_SetBarcodeParam(int type, String value) {
        Logger.log(3, true, TAG, "BC_SetBarcodeParamStr");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return -7;
                } else if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return -12;
                } else if (isCommandBlocked()) {
                    return -4;
                } else if (isCommandProcessing()) {
                    return -4;
                } else {
                    return protocol.setBarcodeParameter(type, value);
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    /**
     * Error codes are returned as decimal strings, for example "-7", so callers must tell them
     * apart from real parameter values.
     */
    @Override
    public synchronized String BC_GetBarcodeParam(int type) {
        Logger.log(3, true, TAG, "BC_GetBarcodeParam");

        try {
            synchronized(lock) {
                if (!isAvailable()) {
                    return Integer.toString(-7);
                } else if (getBatteryLevel() <= 4) {
                    protocol.stopBcResume();
                    return Integer.toString(-12);
                } else if (isCommandBlocked()) {
                    return Integer.toString(-4);
                } else if (isCommandProcessing()) {
                    return Integer.toString(-4);
                } else {
                    return protocol.getBarcodeParameter(type);
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return Integer.toString(-1);
        }
    }

    /**
     * Rebinds to a new context and handler. Both must be non-null; otherwise the reader is marked
     * uninitialized and every command that checks availability returns -7.
     */
    private void reInit(Context context, Handler handler) {
        Logger.log(3, true, TAG, "reInit");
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
                if (this.protocol != null && this.protocol.isSledAvailable()) {
                    this.protocol.reInit(this.context, this.handler);
                }
            } catch (Exception e) {
                // initialized is already true when this runs, so an exception during reconnect
                // still leaves the reader marked available.
                Logger.log(0, true, TAG, "Exception ...");
            }

        } else {
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
        }
    }

    private boolean isReaderAvailable() {
        if (!initialized) {
            Logger.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        }

        return initialized;
    }

    private boolean isSerialExists() {
        if (protocol == null) {
            Logger.log(0, true, TAG, "Serial is not exist");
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
            switch(protocol.getModuleType()) {
                case 1:
                    ret = processSDCmd((byte)8);
                    break;
                case 2:
                    ret = processSDCmdE710((byte)8);
            }

            Logger.log(3, true, TAG, "isSDConnectedState::ret = " + ret);
            return ret;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return ret;
        }
    }

    /**
     * Same query as getSDConnectedState. It is true only when the result is exactly 1 and false on
     * exception.
     */
    private boolean isSDConnected() {
        Logger.log(3, true, TAG, "isSDConnected");

        int ret;
        try {
            switch(protocol.getModuleType()) {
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
            Logger.log(0, true, TAG, "Exception ...");
            return false;
        }

        return ret == 1;
    }

    /**
     * True only when SD_GetTriggerMode returns 0.
     */
    private boolean isRFIDMode() {
        Logger.log(3, true, TAG, "isRFIDMode");
        return SD_GetTriggerMode() == 0;
    }

    /**
     * When checkVersionAtLeast(20161104) fails, no command is sent and 0 is returned.
     */
    private int getBoardType() {
        Logger.log(3, true, TAG, "getBoardType");

        return checkVersionAtLeast(20161104) ? processSDCmd((byte)25) : 0;
    }

    /**
     * Any exception, including one from a null protocol, reads as not hot-swapped.
     */
    private boolean checkHotswapState() {
        Logger.log(3, true, TAG, "checkHotswapState");

        try {
            return protocol.isHotswapState();
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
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
                Logger.log(0, true, TAG, "Can't process command. Other command is processing. " + protocol.getState());
                Logger.log(0, true, TAG, "Current state = " + protocol.getState());
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

/*
 * Thin front end over SerProtocol. Every command helper returns -7 when protocol is null or the
 * call throws, so callers cannot tell a missing link from a failed call. Argument checks return -3
 * on rejection.
 */
    private StateMonitor stateMonitor;
    private boolean opened = false;
    private Context m_context;
    private Handler m_handler;
    private String m_sSerialNumber;

    /**
     * Returns false when protocol is null, so a missing link is reported by the command itself
     * rather than as a block.
     */
    private boolean isCommandBlocked() {
        if (protocol != null && protocol.isEnabled()) {
            Logger.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, TAG, "Current state = " + protocol.getState());
            return true;
        }
        return false;
    }

    /**
     * Exactly 8 characters are required. Null or any other length gives -3.
     */
    private int checkKillPassword(String password) {
        Logger.log(3, true, TAG, "checkKillPassword");
        if (password != null && password.length() == 8) {
            return 0;
        }
        Logger.log(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
        return -3;
    }

    /**
     * Same rule as the kill password: exactly 8 characters, and null fails.
     */
    private int checkAccessPassword(String password) {
        Logger.log(3, true, TAG, "checkAccessPassword");
        if (password != null && password.length() == 8) {
            return 0;
        }
        Logger.log(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
        return -3;
    }

    /**
     * Accepts 0 to 3 inclusive. Anything else gives -3.
     */
    private int checkMemType(int memType) {
        Logger.log(3, true, TAG, "checkMemType");
        if (memType <= 3 && memType >= 0) {
            return 0;
        }
        Logger.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
        return -3;
    }

    /**
     * Accepts 0 to 65535 inclusive, the range of an unsigned 16-bit value.
     */
    private int checkSeqID(int seqId) {
        Logger.log(3, true, TAG, "checkSeqID");
        if (seqId <= 65535 && seqId >= 0) {
            return 0;
        }
        Logger.log(0, true, TAG, "seqId range = 0 ~ 65535R");
        return -3;
    }

    /**
     * The string helpers report -7 as its decimal text "-7". Callers must compare against
     * Integer.toString, not parse a number.
     */
    private String processSBCmdString(byte command) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                return protocol.processSbCmdString(command);
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    private int processSBCmd(byte command) {
        Logger.log(3, true, TAG, "processSBCmd b");
        try {
            if (protocol != null) {
                return protocol.processSbCmd(command);
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSBCmdWithData(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmd b[]");
        try {
            if (protocol != null) {
                return protocol.processSbCmdWithData(command, data);
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    /**
     * In mode 1 a protocol result of 22 is reported as -36, except for command 1, whose result
     * is the battery level. All other results pass through unchanged. The same remap is repeated
     * in every SD and E710 helper that returns an int.
     */
    private int processSDCmd(byte command) {
        Logger.log(3, true, TAG, "processSDCmd b");
        try {
            if (protocol != null) {
                int result = protocol.processSdCmd(command);
                if (protocol.getModuleType() == 1 && result == 22 && command != 1) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdWithParam(byte command, byte param) {
        Logger.log(3, true, TAG, "processSDCmd b b");
        try {
            if (protocol != null) {
                int result = protocol.processSdCmdWithParam(command, param);
                if (protocol.getModuleType() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdWithData(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmd b b[]");
        try {
            if (protocol != null) {
                int result = protocol.processSdCmdWithData2(command, data);
                if (protocol.getModuleType() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    /**
     * "-1" becomes "Error" and "-32" becomes "Timeout error". Any other text is returned as it
     * came, including other negative codes in text form.
     */
    private String processSDCmdString(byte command) {
        Logger.log(3, true, TAG, "processSDCmdString b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                String result = protocol.processSdCmdString(command);
                if (Integer.toString(-1).equals(result)) {
                    result = "Error";
                } else if (Integer.toString(-32).equals(result)) {
                    result = "Timeout error";
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    private String processSBCmdStringE710(byte command) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                return protocol.processSBCmdString(command);
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    private int processSBCmdE710(byte command) {
        Logger.log(3, true, TAG, "processSBCmdE710 b");
        try {
            if (protocol != null) {
                int result = protocol.processSBCmd(command);
                if (protocol.getModuleType() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSBCmdE710WithData(byte command, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmdE710 b[]");
        try {
            if (protocol != null) {
                int result = protocol.processSBCmdWithData(command, data);
                if (protocol.getModuleType() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdE710(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdE710 b");
        try {
            if (protocol != null) {
                int ret = protocol.processSDCmd1(cmd);
                if (protocol.getModuleType() == 1 && ret == 22) {
                    return -36;
                }
                return ret;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdE710WithParam(byte cmd, byte param) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmd2(cmd, param);
                if (protocol.getModuleType() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private int processSDCmdE710WithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b[]");
        try {
            if (protocol != null) {
                int result = protocol.processSDCmd3(cmd, data);
                if (protocol.getModuleType() == 1 && result == 22) {
                    return -36;
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return -7;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return -7;
        }
    }

    private String processSDCmdStringE710(byte command) {
        Logger.log(3, true, TAG, "processSDCmdStringE710 b");
        Integer.toString(-1);
        try {
            if (protocol != null) {
                String result = protocol.processSDCmdString(command);
                if (Integer.toString(-1).equals(result)) {
                    result = "Error";
                } else if (Integer.toString(-32).equals(result)) {
                    result = "Timeout error";
                }
                return result;
            }
            Logger.log(0, true, TAG, "Serial is not exist ...");
            return Integer.toString(-7);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "_Serial is not exist ...");
            return Integer.toString(-7);
        }
    }

    /**
     * The region comes from the protocol and is checked against the host serial. A null serial
     * skips the check. A rejected serial returns -1 without touching the power limit.
     */
    private int resolveRegionCodeByHost(int readerType) {
        try {
            int region = protocol.getRegionCode(readerType);
            String serial = SD_GetHostSerialNumber();
            if (serial != null && !checkSerialForRegion(region, serial)) {
                return -1;
            }
            return applyPowerLimitForRegion(region, readerType);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int resolveRegionCodeByDevice(int readerType) {
        try {
            int region = protocol.getRegionCode(readerType);
            // The serial is fetched with command 9 as text. A failed read still gives a non-null
            // string such as "-7" or "Error", and that string then goes through the region check.
            String serial = processSDCmdString((byte) 9);
            if (serial != null && !isRegionChangeAllowed(region, serial)) {
                return -1;
            }
            return applyPowerLimitForRegion(region, readerType);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int resolveRegionCodeByVersion(int readerType) {
        try {
            int region = protocol.getRegionCode(readerType);
            // Same flow as the device variant, but region and serial both go through the E710
            // commands.
            String serial = processSDCmdStringE710((byte) 9);
            if (serial != null && !isRegionAvailable(region, serial)) {
                return -1;
            }
            return applyPowerLimitForRegion(region, readerType);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    // Chooses the power limit from the region code and, for region 0 and 1, from the reader type.
    private int applyPowerLimitForRegion(int region, int readerType) {
        // Regions with no branch here, including codes 2, 4, 5 and 9, fall to the last branch and
        // get 30. For example, region 0 with reader type 35 gives 14, and region 1 with type 36
        // gives 26.
        if (region == 7) {
            return setPowerLimit(26);
        } else if (region == 0) {
            if (readerType == 35) {
                return setPowerLimit(14);
            } else if (readerType == 33) {
                return setPowerLimit(20);
            } else if (readerType == 28 || readerType == 22 || readerType == 10) {
                return setPowerLimit(26);
            } else if (readerType == 34) {
                return setPowerLimit(27);
            } else if (readerType == 19) {
                return setPowerLimit(22);
            } else {
                return setPowerLimit(30);
            }
        } else if (region == 1) {
            if (readerType == 36 || readerType == 37) {
                return setPowerLimit(26);
            } else {
                return setPowerLimit(30);
            }
        } else if (region == 3) {
            return setPowerLimit(24);
        } else if (region == 6) {
            return setPowerLimit(17);
        } else if (region == 8) {
            return setPowerLimit(27);
        } else {
            return setPowerLimit(30);
        }
    }

    /**
     * Command 8 is sent once. On -32 or -1 the protocol state is reset, and the same code is still
     * returned to the caller.
     */
    private int retryStatusQuery() {
        int ret = -1;
        try {
            ret = processSDCmd((byte) 8);
            if (ret == -32 || ret == -1) {
                protocol.setState(0, protocol.getState());
            }
            return ret;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return ret;
        }
    }

    /**
     * The first 8 characters of ro.build.display.id are taken before the SDK test, so this throws
     * on a shorter id even on API 26 and later. A non-numeric prefix makes parseInt throw, and
     * nothing here catches it.
     */
    private boolean isRfrSupportedByImage() {
        String image = SystemProperties.get("ro.build.display.id").substring(0, 8);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        // Below API 26, only API 22, 23 and 25 can pass, each with its own threshold. For example,
        // API 23 with prefix 20180130 fails and 20180131 passes. API 24 and anything else below 26
        // always fail.
        if (Build.VERSION.SDK_INT != 22 || Integer.parseInt(image) <= 20180129) {
            if (Build.VERSION.SDK_INT != 23 || Integer.parseInt(image) <= 20180130) {
                if (Build.VERSION.SDK_INT != 25 || Integer.parseInt(image) <= 20180208) {
                    Logger.log(0, true, TAG, "RFRxxx is not available with current image version. Please update the version to use RFRxxx.");
                    return false;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Caches the SD_GetVersion result in cachedSerialNumber. A null or short result clears the cache,
     * so the next call asks again.
     */
    private boolean checkVersionAtLeast(int deVer) {
        if (cachedSerialNumber == null) {
            cachedSerialNumber = SD_GetVersion();
        }
        if (cachedSerialNumber == null || cachedSerialNumber.length() < 15) {
            cachedSerialNumber = null;
            return false;
        }
        // Characters 7 to 14 of the first 15 form the number compared with deVer. For example,
        // "ABCDEFG12345678x" yields 12345678. Non-digits there make the check false.
        String curVer = cachedSerialNumber.substring(0, 15);
        try {
            if (Integer.parseInt(curVer.substring(7, curVer.length())) >= deVer) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            Logger.log(0, true, TAG, "NumberFormatException");
            return false;
        }
    }

    /**
     * Registering a null receiver for the battery action returns the last battery intent without
     * keeping a receiver. The flags overload exists only from API 26.
     */
    private int getBatteryLevel() {
        Intent batteryIntent;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.log(3, true, TAG, "Serial::checkBatteryLevel 0");
                batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
            } else {
                Logger.log(3, true, TAG, "Serial::checkBatteryLevel 1");
                batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            }
            // A missing "level" extra gives 0. A null intent throws here and ends as -1.
            return batteryIntent.getIntExtra("level", 0);
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Serial::checkBatteryLevel Exception ...");
            return -1;
        }
    }

    // A firmware image is recognised by "RFR900"/"RFR901" in its last 15 bytes.
    private boolean isRfr90xFile(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists()) {
            return false;
        }
        int size = (int) file.length();
        byte[] buffer = new byte[size];
        try {
            InputStream fis = new FileInputStream(file);
            fis.read(buffer);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Files of 15 bytes or fewer are rejected. For a 1000-byte file, bytes 985 to 999 form the
        // footer.
        if (size <= 15) {
            return false;
        }
        byte[] b_footer = new byte[15];
        System.arraycopy(buffer, size - 15, b_footer, 0, 15);
        String fileFooter = toAsciiString(b_footer);
        if (fileFooter == null || (!fileFooter.contains("RFR900") && !fileFooter.contains("RFR901"))) {
            return false;
        }
        return true;
    }

    /**
     * Same 15-byte footer test as isRfr90xFile. Here the size comes from available() on the
     * content stream, and an unopenable URI gives false.
     */
    private boolean isRfr90xUri(Uri fileUri) {
        InputStream iStr;
        try {
            iStr = context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            iStr = null;
        }
        if (iStr == null) {
            return false;
        }
        int size;
        byte[] buffer;
        try {
            size = iStr.available();
            buffer = new byte[size];
            iStr.read(buffer);
            iStr.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        if (size <= 15) {
            return false;
        }
        byte[] b_footer = new byte[15];
        System.arraycopy(buffer, size - 15, b_footer, 0, 15);
        String fileFooter = toAsciiString(b_footer);
        if (fileFooter == null || (!fileFooter.contains("RFR900") && !fileFooter.contains("RFR901"))) {
            return false;
        }
        return true;
    }

    /**
     * Each byte goes through its two-digit hex form and is parsed back in base 16 to one char. For
     * example, 0x52 becomes "52" and then 'R', and -1 formats as "FF".
     */
    private String toAsciiString(byte[] buffer) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < buffer.length; i++) {
            builder.append((char) NumberUtil.parseInt(String.format("%02X", Byte.valueOf(buffer[i])), 16));
        }
        return builder.toString();
    }

    // The region suffix follows the last 'R' of the serial number.
    String getRegionFromSerial(String serial) {
        String region = null;
        int start = 0;
        int i = serial.length() - 1;
        while (i > 0) {
            if (serial.charAt(i) != 'R') {
                i--;
            } else {
                start = i + 1;
                String name = serial.substring(start, serial.length());
                if (name.startsWith("J1")) {
                    region = "J1";
                } else if (name.startsWith("J2")) {
                    region = "J2";
                } else if (name.startsWith("CL")) {
                    region = "CL";
                } else if (name.startsWith("W")) {
                    region = "W";
                } else if (name.startsWith("N")) {
                    region = "N";
                } else if (name.startsWith("DZ")) {
                    region = "DZ";
                } else if (name.startsWith("EG")) {
                    region = "EG";
                } else if (name.startsWith("MA")) {
                    region = "MA";
                } else if (name.startsWith("C")) {
                    region = "C";
                } else if (name.startsWith("IL")) {
                    region = "IL";
                }
                Logger.log(0, true, TAG, "region start = " + start + " ,region = " + region);
                return region;
            }
        }
        return region;
    }

    /**
     * Region codes 0 to 9 each accept one prefix family. A serial containing "HF550XR" but not the
     * exact prefix for the region is refused without a log line. Serials without "HF550XR" fall
     * back to the suffix after the last 'R'. Any other region code logs and returns false.
     */
    private boolean checkSerialForRegion(int region, String serial) {
        boolean b_region_available = false;
        String name;
        if (region == 0) {
            // FCC
            if (serial.contains("HF550XANLHNR")) {
                b_region_available = true;
            } else if (serial.contains("HF550XRN")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("N")) {
                    Logger.log(0, true, TAG, "This device can't change to FCC.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 1) {
            // EU
            if (serial.contains("HF550XANLHWR") || serial.contains("HF550XANLCR")) {
                b_region_available = true;
            } else if (serial.contains("HF550XRW")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("W")) {
                    Logger.log(0, true, TAG, "This device can't change to EU.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 2) {
            // For example, region 2 accepts "HF550XRJ1..." but refuses "HF550XRJ2...", which is
            // accepted only by region 3.
            if (serial.contains("HF550XRJ1")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("J1")) {
                    Logger.log(0, true, TAG, "This device can't change to J1.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 3) {
            if (serial.contains("HF550XANLBJ2R")) {
                b_region_available = true;
            } else if (serial.contains("HF550XRJ2")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("J2")) {
                    Logger.log(0, true, TAG, "This device can't change to J2.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 4) {
            if (serial.contains("HF550XRC") && !serial.contains("HF550XRCL")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("C")) {
                    Logger.log(0, true, TAG, "This device can't change to C.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 5) {
            if (serial.contains("HF550XREG")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("EG")) {
                    Logger.log(0, true, TAG, "This device can't change to EG.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 6) {
            if (serial.contains("HF550XRDZ")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("DZ")) {
                    Logger.log(0, true, TAG, "This device can't change to DZ.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 7) {
            if (serial.contains("HF550XRMA")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("MA")) {
                    Logger.log(0, true, TAG, "This device can't change to MA.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 8) {
            if (serial.contains("HF550XRCL")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("CL")) {
                    Logger.log(0, true, TAG, "This device can't change to CL.");
                } else {
                    b_region_available = true;
                }
            }
        } else if (region == 9) {
            if (serial.contains("HF550XRIL")) {
                b_region_available = true;
            } else if (!serial.contains("HF550XR")) {
                name = getRegionFromSerial(serial);
                if (name == null || !name.equals("IL")) {
                    Logger.log(0, true, TAG, "This device can't change to IL.");
                } else {
                    b_region_available = true;
                }
            }
        } else {
            Logger.log(0, true, TAG, "This device(" + region + ") has abnormal serial number(" + serial + ")");
        }
        return b_region_available;
    }

/*
 * Public commands return negative codes instead of throwing. -7 means isAvailable() failed, -4
 * means a command is blocked or already processing, -5 means isSDConnected() failed, -3 means an
 * argument is out of range and -1 is any other failure.
 */
    void handleEvent(int event) {
    }

    /**
     * Serials without "RFR900" are allowed for every devType, and so is any serial containing
     * "RFR900-". From the log texts, devType 0 to 9 map to FCC, EU, JAPAN_1, JAPAN_2, CHINA,
     * EGYPT, ALGERIA, MOROCCO, CHILE and IL. Any other devType is refused. A null serial throws.
     */
    private boolean isRegionChangeAllowed(int devType, String serial) {
        boolean available = true;
        if (!serial.contains("RFR900"))
            return available;
        if (serial.contains("RFR900-"))
            return available;
        switch (devType) {
            case 0:
                if (!serial.contains("RFR900N") && !serial.contains("RFR900SN") && !serial.contains("RFR901N") && !serial.contains
                        ("RFR901SN") && !serial.contains("RFR971N") && !serial.contains("RFR971SN")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to FCC");
                    available = false;
                }
                break;
            case 1:
                if (!serial.contains("RFR900W") && !serial.contains("RFR900SW") && !serial.contains("RFR901W") && !serial.contains
                        ("RFR901SW") && !serial.contains("RFR971W") && !serial.contains("RFR971SW")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to EU");
                    available = false;
                }
                break;
            case 2:
                if (!serial.contains("RFR900J1") && !serial.contains("RFR900SJ1") && !serial.contains("RFR901J1") && !serial.contains
                        ("RFR901SJ1") && !serial.contains("RFR971J1") && !serial.contains("RFR971SJ1")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to JAPAN_1");
                    available = false;
                }
                break;
            case 3:
                if (!serial.contains("RFR900J2") && !serial.contains("RFR900SJ2") && !serial.contains("RFR901J2") && !serial.contains
                        ("RFR901SJ2") && !serial.contains("RFR971J2") && !serial.contains("RFR971SJ2")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to JAPAN_2");
                    available = false;
                }
                break;
            case 4:
                if ((!serial.contains("RFR900C") && !serial.contains("RFR900SC") && !serial.contains("RFR901C") && !serial.contains
                        ("RFR901SC") && !serial.contains("RFR971C") && !serial.contains("RFR971SC")) || serial.contains("RFR900CL") || serial.contains("RFR900SCL") || serial.contains("RFR901CL") || serial.contains("RFR901SCL") || serial.contains("RFR971CL") || serial.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to CHINA");
                    available = false;
                }
                break;
            case 5:
                if (!serial.contains("RFR900EG") && !serial.contains("RFR900SEG") && !serial.contains("RFR901EG") && !serial.contains
                        ("RFR901SEG") && !serial.contains("RFR971EG") && !serial.contains("RFR971SEG")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to EGYPT");
                    available = false;
                }
                break;
            case 6:
                if (!serial.contains("RFR900DZ") && !serial.contains("RFR900SDZ") && !serial.contains("RFR901DZ") && !serial.contains("RFR901SDZ") && !serial.contains("RFR971DZ") && !serial.contains("RFR971SDZ")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to ALGERIA");
                    available = false;
                }
                break;
            case 7:
                if (!serial.contains("RFR900MA") && !serial.contains("RFR900SMA") && !serial.contains("RFR901MA") && !serial.contains("RFR901SMA") && !serial.contains("RFR971MA") && !serial.contains("RFR971SMA")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to MOROCCO");
                    available = false;
                }
                break;
            case 8:
                if (!serial.contains("RFR900CL") && !serial.contains("RFR900SCL") && !serial.contains("RFR901CL") && !serial.contains("RFR901SCL") && !serial.contains("RFR971CL") && !serial.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to CHILE");
                    available = false;
                }
                break;
            case 9:
                if (!serial.contains("RFR900IL") && !serial.contains("RFR900SIL") && !serial.contains("RFR901IL") && !serial.contains("RFR901SIL") && !serial.contains("RFR971IL") && !serial.contains("RFR971SIL")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to other region except IL.");
                    available = false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                available = false;
        }
        return available;
    }

    /**
     * Unlike isRegionChangeAllowed, there is no early accept, so every serial is checked against
     * the table for its devType. Any devType outside 0 to 9 gives false.
     */
    private boolean isRegionAvailable(int devType, String serialStr) {
        boolean available = true;
        String SerialNum = serialStr;
        Logger.log(0, true, TAG, "isAvailableRegionE710::devType = " + devType + " ,serialStr = " + serialStr);


        switch (devType) {
            case 0:
                // Matching uses contains() on the whole string, so a code anywhere in the serial
                // counts. For example, a serial with "RFR971SN" passes devType 0.
                if (!SerialNum.contains("RFR901N") && !SerialNum.contains("RFR901SN") && !SerialNum.contains("RFR900N") && !SerialNum.contains("RFR900SN") && !SerialNum.contains("RFR901WLAUNBA011") && !SerialNum.contains("RFR971N") && !SerialNum.contains("RFR971SN")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to FCC");
                    available = false;
                }
                break;
            case 1:
                // "RFR901WLAUNBA011" contains "RFR901W" but is accepted only for devType 0, so it
                // is rejected for EU here.
                if ((!SerialNum.contains("RFR901W") && !SerialNum.contains("RFR901SW") && !SerialNum.contains("RFR900W") && !SerialNum.contains("RFR900SW") && !SerialNum.contains("RFR971W") && !SerialNum.contains("RFR971SW")) || SerialNum.contains("RFR901WLAUNBA011")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to EU");
                    available = false;
                }
                break;
            case 2:
                if (!SerialNum.contains("RFR901J1") && !SerialNum.contains("RFR901SJ1") && !SerialNum.contains("RFR900J1") && !SerialNum.contains("RFR900SJ1") && !SerialNum.contains("RFR971J1") && !SerialNum.contains("RFR971SJ1")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to JAPAN_1");
                    available = false;
                }
                break;
            case 3:
                if (!SerialNum.contains("RFR901J2") && !SerialNum.contains("RFR901SJ2") && !SerialNum.contains("RFR900J2") && !SerialNum.contains("RFR900SJ2") && !SerialNum.contains("RFR971J2") && !SerialNum.contains("RFR971SJ2")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to JAPAN_2");
                    available = false;
                }
                break;
            case 4:
                // Same guard as the CHINA case above: "RFR901CL" contains "RFR901C", so CHILE
                // serials are excluded here explicitly.
                if ((!SerialNum.contains("RFR901C") && !SerialNum.contains("RFR901SC") && !SerialNum.contains("RFR900C") && !SerialNum.contains("RFR900SC") && !SerialNum.contains("RFR971C") && !SerialNum.contains("RFR971SC")) || SerialNum.contains("RFR900CL") || SerialNum.contains("RFR900SCL") || SerialNum.contains("RFR901CL") || SerialNum.contains("RFR901SCL") || SerialNum.contains("RFR971CL") || SerialNum.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to CHINA");
                    available = false;
                }
                break;
            case 5:
                if (!SerialNum.contains("RFR901EG") && !SerialNum.contains("RFR901SEG") && !SerialNum.contains("RFR900EG") && !SerialNum.contains("RFR900SEG") && !SerialNum.contains("RFR971EG") && !SerialNum.contains("RFR971SEG")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to EGYPT");
                    available = false;
                }
                break;
            case 6:
                if (!SerialNum.contains("RFR901DZ") && !SerialNum.contains("RFR901SDZ") && !SerialNum.contains("RFR900DZ") && !SerialNum.contains("RFR900SDZ") && !SerialNum.contains("RFR971DZ") && !SerialNum.contains("RFR971SDZ")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to ALGERIA");
                    available = false;
                }
                break;
            case 7:
                if (!SerialNum.contains("RFR901MA") && !SerialNum.contains("RFR901SMA") && !SerialNum.contains("RFR900MA") && !SerialNum.contains("RFR900SMA") && !SerialNum.contains("RFR971MA") && !SerialNum.contains("RFR971SMA")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to MOROCCO");
                    available = false;
                }
                break;
            case 8:
                if (!SerialNum.contains("RFR901CL") && !SerialNum.contains("RFR901SCL") && !SerialNum.contains("RFR900CL") && !SerialNum.contains("RFR900SCL") && !SerialNum.contains("RFR971CL") && !SerialNum.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to CHILE");
                    available = false;
                }
                break;
            case 9:
                if (!SerialNum.contains("RFR901IL") && !SerialNum.contains("RFR901SIL") && !SerialNum.contains("RFR900IL") && !SerialNum.contains("RFR900SIL") && !SerialNum.contains("RFR971IL") && !SerialNum.contains("RFR971SIL")) {
                    Logger.log(0, true, TAG, "This RFRxxx can\'t change to ISRAEL");
                    available = false;
                }
                break;
            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                available = false;
        }

        return available;
    }

    // Saves the current settings and applies fixed ones, or writes the saved settings back.
    private int transferConfig(boolean isSave) {
        // Save mode reads each setting before overwriting it, so restore mode writes back the
        // values that were there before. Every step returns at its first error, so a failed save
        // leaves the earlier settings already changed and never reaches setSaved(true). Any
        // exception ends with -1.
        int returnError;

        try {
            if (isSave) {
                if (this.transport == null) {
                    this.transport = new DeviceCallback();
                }

                returnError = this.protocol.getRegSetting2(33);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam33(returnError);

                returnError = this.protocol.getRegSetting2(26);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam26(returnError);

                returnError = this.protocol.getRegSetting2(28);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam28(returnError);

                // Param 33 carries two companion values, so the saved params 26 and 28 are written
                // back in the same call when restoring.
                returnError = this.protocol.setRegSetting2(33, Integer.toString(1), Integer.toString(0), Integer.toString(15), "0");
                if (returnError != 0) {
                    return returnError;
                }

                String key = this.protocol.getSettingString(52);
                // An empty config string is treated as -1 and stops the save. Non-empty strings
                // are parsed as decimal by HexParser.
                int result = "".equals(key) ? -1 : HexParser.toInt(key);
                if (result < 0) {
                    return result;
                }

                this.transport.setConfig52(result);

                returnError = this.protocol.setSetting2(52, Integer.toString(0));
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.getRegSetting2(19);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam19(returnError);

                returnError = this.protocol.setRegSetting2(19, Integer.toString(50), null, null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.getRegSetting2(31);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam31(returnError);

                returnError = this.protocol.setRegSetting2(31, Integer.toString(300), null, null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.getRegSetting2(40);
                if (returnError < 0) {
                    return returnError;
                }

                this.transport.setParam40(returnError);

                returnError = this.protocol.setRegSetting2(40, Integer.toString(1), null, null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                String host_interval = this.protocol.getSettingString(39);
                result = "".equals(host_interval) ? -1 : HexParser.toInt(host_interval);
                if (result < 0) {
                    return result;
                }

                this.transport.setConfig39(result);

                returnError = this.protocol.setSetting2(39, Integer.toString(3));
                if (returnError != 0) {
                    return returnError;
                }

                this.transport.setSaved(true);
            } else {
                // Without a prior save there is nothing to restore, and the call counts as
                // success.
                if (this.transport == null) {
                    return 0;
                }

                returnError = this.protocol.setRegSetting2(33, Integer.toString(this.transport.getParam33()), Integer.toString(this.transport.getParam26()), Integer.toString(this.transport.getParam28()), "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setSetting2(52, Integer.toString(this.transport.getConfig52()));
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setRegSetting2(19, Integer.toString(this.transport.getParam19()), null, null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                // Param 31 is written back at ten times the stored value. A stored 30 is sent as
                // "300".
                returnError = this.protocol.setRegSetting2(31, Integer.toString(this.transport.getParam31() * 10), null, null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setRegSetting2(40, Integer.toString(this.transport.getParam40()), null, null, "0");
                if (returnError != 0) {
                    return returnError;
                }

                returnError = this.protocol.setSetting2(39, Integer.toString(this.transport.getConfig39()));
                if (returnError != 0) {
                    return returnError;
                }

                this.transport.setSaved(false);
                // After a successful restore the snapshot is cleared, so a second restore replays
                // the cleared values.
                this.transport.clear();
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            returnError = -1;
        }

        return returnError;
    }

    /**
     * Only data == 32 fills the header fields and the payload.
     */
    private int buildAndSendPacket(int data) {
        byte[] header = new byte[1];
        int len = 0;
        byte[] data1 = new byte[1];
        byte[] data2 = new byte[1];
        byte[] data3 = new byte[1];
        byte[] data4 = new byte[1];
        byte[] payload = null;
        byte[] data6 = new byte[4];
        byte[] data7 = new byte[2];
        // The packet is an 11-byte header followed by the payload. Byte 0 is the header byte and
        // byte 1 is data1. Bytes 2 to 5 hold data6 and bytes 6 to 7 hold data7. Bytes 8, 9 and 10
        // hold data2, data3 and data4. The payload starts at byte 11.
        if (data == 32) {
            header[0] = (byte) (HexParser.byteValue(32) & 255);
            data1[0] = (byte) (HexParser.byteValue(27) & 255);
            data6 = HexParser.intToBytes(913250);
            data7 = HexParser.shortToBytes(500);
            data2[0] = (byte) (HexParser.byteValue(17) & 255);
            data3[0] = (byte) (HexParser.byteValue(24) & 255);
            data4[0] = (byte) (HexParser.byteValue(1) & 255);
            len = 17;
            payload = new byte[len];

            // Payload bytes 0 to 10 get the values i + 1 (1 to 11). Bytes 11 to 16 get i + 13 (24
            // to 29).
            for (int i = 0; i < len; ++i) {
                if (i >= 11 && i <= 16) {
                    payload[i] = (byte) (HexParser.byteValue(i + 13) & 255);
                } else {
                    payload[i] = (byte) (HexParser.byteValue(i + 1) & 255);
                }
            }
        }

        int payloadLength = len;
        // The 17-byte payload plus the 11-byte header makes 28 bytes in total.
        len += 11;
        byte[] packet = new byte[len];
        System.arraycopy(header, 0, packet, 0, 1);
        System.arraycopy(data1, 0, packet, 1, 1);
        System.arraycopy(data6, 0, packet, 2, 4);
        System.arraycopy(data7, 0, packet, 6, 2);
        System.arraycopy(data2, 0, packet, 8, 1);
        System.arraycopy(data3, 0, packet, 9, 1);
        System.arraycopy(data4, 0, packet, 10, 1);
        System.arraycopy(payload, 0, packet, 11, payloadLength);
        // The packet is encoded in place before it is sent.
        HexParser.encode(packet, len);
        // The result of this first send is not checked. Only the result of the second send is
        // returned.
        this.processSDCmdE710WithData((byte) 210, packet);
        return this.processSDCmdE710WithData((byte) 211, HexParser.intToBytes(20250123));
    }

    public int RF_StartCarrierWave(int hopCount) {
        Logger.log(3, true, TAG, "RF_StartCarrierWave");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isSDConnected()) {
            return -5;
        } else {
            // Type 1 ignores hopCount, and only type 2 forwards it. Any other type sends nothing
            // but still returns 0.
            switch (this.protocol.getModuleType()) {
                case 1:
                    this.protocol.enableFrequencyTable();
                    break;
                case 2:
                    this.protocol.setOemSetting(74, String.valueOf(hopCount));
            }

            return 0;
        }
    }

    public int RF_StopCarrierWave() {
        Logger.log(3, true, TAG, "RF_StopCarrierWave");
        if (!this.isAvailable()) {
            return -7;
        } else if (this.protocol.getState() == 2097152) {
            return -1;
        } else if (!this.isSDConnected()) {
            return -5;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    this.protocol.disableFrequencyTable();
                    break;
                case 2:
                    this.protocol.setOemSetting(75, null);
            }

            return 0;
        }
    }

    private int setPowerLimit(int powerLimitation) {
        Logger.log(3, true, TAG, "RF_SetPowerLimitation");
        // Accepts 0 to 30 inclusive. The value is scaled per protocol type: a limit of 20 is sent
        // as "200" for type 1 and as "2000" for type 2.
        if (powerLimitation <= 30 && powerLimitation >= 0) {
            try {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                } else {
                    switch (this.protocol.getModuleType()) {
                        case 1:
                            // Nothing is written when the current value read back already equals
                            // the requested limit.
                            return this.protocol.getOemSetting2(44) == powerLimitation ? 0 : this.protocol.setOemSetting2(43, Integer.toString(powerLimitation * 10));
                        case 2:
                            return this.protocol.getOemSetting(44) == powerLimitation ? 0 : this.protocol.setOemSetting(43, Integer.toString(powerLimitation * 100));
                        default:
                            return -1;
                    }
                }
            } catch (Exception e) {
                Logger.log(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            Logger.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
    }

    public synchronized int RF_IMPJ_M775_Authenticate(String password) {
        Logger.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");

        try {
            // Holds both the instance monitor and the shared static lock, so this call is
            // serialized with other lock holders across instances.
            synchronized (lock) {
                if (!this.isAvailable()) {
                    return -7;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (!this.isSDConnected()) {
                    return -5;
                } else {
                    switch (this.protocol.getModuleType()) {
                        case 1:
                            // Type 1 protocols do not support this command and always get -36.
                            return -36;
                        case 2:
                            return this.protocol.authenticateImj(password);
                        default:
                            return -1;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkTamType(int type) {
        Logger.log(3, true, TAG, "check_ND_TamType");
        // Only 1 and 2 are valid.
        if (type <= 2 && type >= 1) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
    }

    private int checkKeyData(String KeyData) {
        Logger.log(3, true, TAG, "check_ND_KeyData");

        try {
            int strLen = KeyData.length();
            // Only a 32-character key passes. A null key throws inside the try and yields -1.
            if (strLen % 8 == 0 && strLen == 32) {
                Logger.log(3, true, TAG, "RFkeyData length = " + strLen);
                return 0;
            } else {
                return -3;
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkMemType2(int memType) {
        Logger.log(3, true, TAG, "check_ND_MemType");
        // Only 1 to 3 are valid.
        if (memType <= 3 && memType >= 1) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    private int checkPtrPos(int value) {
        Logger.log(3, true, TAG, "check_ND_PtrPos");
        // Only 0 and 1 are valid.
        if (value <= 1 && value >= 0) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }
    }

    private int checkPtrLen(int value) {
        Logger.log(3, true, TAG, "check_ND_PtrLen");
        // Only 0 and 1 are valid.
        if (value <= 1 && value >= 0) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }
    }


    public synchronized String getModuleName() {
        Logger.log(3, true, TAG, "getModuleName");
        String moduleName = "Error";

        try {
            synchronized (lock) {
                if (!this.isAvailable()) {
                    // Error codes come back as their decimal strings ("-7", "-4", "-5"), so
                    // callers must tell them apart from real names.
                    return Integer.toString(-7);
                } else if (this.isCommandBlocked()) {
                    return Integer.toString(-4);
                } else if (this.isCommandProcessing()) {
                    return Integer.toString(-4);
                } else if (!this.isSDConnected()) {
                    return Integer.toString(-5);
                } else {
                    int moduleId;
                    switch (this.protocol.getModuleType()) {
                        case 1:
                            moduleId = this.protocol.getOemSetting2(77);
                            // Only these two module ids map to names. Other type 1 ids give "Not
                            // Supported API", and an unknown protocol type or an exception gives
                            // "Error".
                            if (moduleId == 4326160) {
                                moduleName = "BURM900";
                            } else if (moduleId == 5374732) {
                                moduleName = "IDRO900";
                            } else {
                                moduleName = "Not Supported API";
                            }
                            return moduleName;
                        case 2:
                            return "Not Supported API";
                        default:
                            return moduleName;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception ...");
            return moduleName;
        }
    }

    public synchronized int registerTriggerAction(ITriggerAction triggerAction) {

        // A null action is rejected with -3. Without a protocol object the call returns -1 and
        // nothing is registered.
        if (triggerAction == null) {
            return -3;
        } else {
            try {
                if (this.protocol != null) {
                    this.protocol.setTriggerAction(triggerAction);
                } else {
                    return -1;
                }

                return 0;
            } catch (Exception e) {
                Logger.log(0, true, TAG, "registerTriggerAction Exception ...");
                return -1;
            }
        }
    }

    public synchronized void unregisterTriggerAction() {
        try {
            if (this.protocol != null) {
                this.protocol.clearTriggerAction();
            } else {
                // With no protocol this only logs, so unregistering is harmless when nothing was
                // registered.
                Logger.log(3, true, TAG, "unregisterTriggerAction::serial is null!");
            }
        } catch (Exception e) {
            Logger.log(0, true, TAG, "unregisterTriggerAction Exception ...");
        }

    }

    public static int SD_GetOpenStatus(Context context) {
        Logger.log(3, true, TAG, "SD_GetOpenStatus");

        // The linkage errors are caught so that a platform without this SledManager class or
        // method returns -1 instead of crashing. Other exceptions still propagate.
        try {
            SledManager mBBSledManager = (SledManager) context.getSystemService("sled");
            return mBBSledManager.BBGetSledOpenStatus();
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "BBGetSledOpenStatus NoClassDefFoundError");
            return -1;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "BBGetSledOpenStatus NoSuchMethodError");
            return -1;
        }
    }

    public static int SD_GetAttachStatus(Context context) {
        Logger.log(3, true, TAG, "SD_GetAttachStatus");

        // Same linkage guard as SD_GetOpenStatus. Without the sled service class or method the
        // result is -1.
        try {
            SledManager mBBSledManager = (SledManager) context.getSystemService("sled");
            return mBBSledManager.BBGetSledAttachStatus();
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "SD_GetAttachStatus NoClassDefFoundError");
            return -1;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "SD_GetAttachStatus NoSuchMethodError");
            return -1;
        }
    }
}
