package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

/**
 * Singleton reader front end. Every command checks device status, then dispatches on
 * getModuleType(): 1 uses the plain protocol calls and 2 uses the E710 variants.
 */
public class Reader extends AbstractReader implements ISerialManager {

    /**
     * Shared by every command method. Because it is static, it serializes device access across all
     * Reader objects, in addition to the per-object monitor of the synchronized methods.
     */
    protected static final Object lock = new Object();
    private static final String TAG = Reader.class.getSimpleName();
    private static final String[] errorMessages = { "Level", "Pulse", "Edge", "Autostand" };
    private static final Object instanceLock = new Object();


    private boolean initialized = false;
    private SerProtocol protocol;
    private DeviceCallback transport;
    private Context context;
    private Handler handler = null;

    private int clientIndex;
    private String cachedSerialNumber;
    private ParamStore paramStore;

    private static Reader instance = null;

    /**
     * Instances come only from getReader. With a null argument the object stays uninitialized and
     * paramStore stays null. getReader rejects nulls first, so that path is not reached through
     * it.
     */
    private Reader(Context context, Handler handler) {
        Log.write(3, true, TAG, "Reader");
        if (context == null || handler == null) {
            Log.write(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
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
        Log.write(3, true, TAG, "getReader");
        if (context == null || handler == null) {
            Log.write(0, true, TAG, "getReader argument Error");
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
                    if ((instance.protocol != null) && (instance.protocol.getInventoryState() == 2)) {
                        instance.RF_StopInventory();
                    }
                    instance.reInit(context, handler);
                }
            }
            return instance;
        } catch (Exception ex) {
            Log.write(0, true, TAG, "getReader Exception ...");
            return null;
        }
    }

    @Override
    public int RF_SetRFIDProtocolType(int protocolType) {
        Log.write(3, true, TAG, "RF_SetRFIDProtocolType");
        // The range is checked before taking the lock, so an invalid type returns -3 even while
        // the reader is busy or disconnected.
        if (protocolType > 2 || protocolType < 0) {
            Log.write(0, true, TAG, "RFID Protocol range = SDConsts.RFIDProtocolType.GEN2 ~ SDConsts.RFIDProtocolType.GEN2_GEN2X");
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
                    returnVal = this.protocol.setE710Param(84, Integer.toString(protocolType));
                } else {
                    returnVal = -1;
                }
                return returnVal;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public int RF_GetRFIDProtocolType() {
        Log.write(3, true, TAG, "RF_GetRFIDProtocolType");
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
                    return this.protocol.getE710Param(84);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetEnableChannels(int region, String[] chnList) {
        Log.write(3, true, TAG, "RF_SetEnableChannels");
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
                    return this.protocol.setChannels(65, region, chnList);
                }
                if (internalType == 2) {
                    if (getTypeInternal() == 1) {
                        Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                        if (resolveRegionCodeByHost(region) != 0) {
                            return -1;
                        }
                    } else {
                        Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                        if (resolveRegionCodeByVersion(region) != 0) {
                            return -1;
                        }
                    }
                    return this.protocol.setE710Channels(65, region, chnList);
                } else {
                    // Unknown module types return -16 here, unlike the -1 that most getters and
                    // setters use.
                    return -16;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetEnableChannels(String regionCode, String[] chnList) {
        Log.write(3, true, TAG, "RF_SetEnableChannels");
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
                int region = this.protocol.getRegionIndex(regionCode);
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    if (resolveRegionCodeByDevice(region) != 0) {
                        return -1;
                    }
                    return this.protocol.setChannels(65, region, chnList);
                }
                if (internalType == 2) {
                    if (getTypeInternal() == 1) {
                        Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                        if (resolveRegionCodeByHost(region) != 0) {
                            return -1;
                        }
                    } else {
                        Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                        if (resolveRegionCodeByVersion(region) != 0) {
                            return -1;
                        }
                    }
                    return this.protocol.setE710Channels(65, region, chnList);
                }
                return -16;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRegionISO(String regionCode) {
        Log.write(3, true, TAG, "RF_SetRegionISO");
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
                int region = this.protocol.getRegionIndex(regionCode);
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    // The region index must be 0..39. This check follows the status ladder, so a
                    // busy reader reports -4 before an invalid code is noticed.
                    if ((region > 39) || (region < 0)) {
                        Log.write(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                        return -3;
                    }
                    if (resolveRegionCodeByDevice(region) != 0) {
                        return -1;
                    }
                    // The region is stored as param 11 in decimal text. RF_checkRegionISO reads
                    // the same param back.
                    return this.protocol.setParam(11, Integer.toString(region));
                }
                if (internalType == 2) {
                    if ((region > 39) || (region < 0)) {
                        Log.write(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                        return -3;
                    }
                    if (getTypeInternal() == 1) {
                        Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationHostDevE710");
                        if (resolveRegionCodeByHost(region) != 0) {
                            return -1;
                        }
                    } else {
                        Log.write(3, true, TAG, "Exxx::setRegionPowerLimitationE710");
                        if (resolveRegionCodeByVersion(region) != 0) {
                            return -1;
                        }
                    }
                    return this.protocol.setE710Param(11, Integer.toString(region));
                }
                return -16;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized boolean RF_checkRegionISO(String regionCode) {
        Log.write(3, true, TAG, "RF_checkRegionISO");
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
                int region = this.protocol.getRegionIndex(regionCode);
                // An index outside 0..39 returns false before the module is queried.
                if ((region > 39) || (region < 0)) {
                    Log.write(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                    return false;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    if (region == this.protocol.getParam(11)) {
                        return true;
                    }
                    return false;
                } else if (internalType == 2) {
                    if (region == this.protocol.getE710Param(11)) {
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return false;
        }
    }

    @Override
    public synchronized String[] RF_GetEnableChannels() {
        Log.write(3, true, TAG, "RF_GetEnableChannels");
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
                    return this.protocol.getE710EnabledChannels();
                }
                return null;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return null;
        }
    }

    @Override
    public synchronized String[] RF_GetDefaultChannels() {
        Log.write(3, true, TAG, "RF_GetDefaultChannels");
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
                    int region = this.protocol.getParam(11);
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
                    return this.protocol.getDefaultChannels(region);
                }
                if (internalType == 2) {
                    currentCode = this.protocol.getE710RegionCode(this.protocol.getE710Param(11));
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
                    return this.protocol.getE710DefaultChannels();
                }
                return null;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return null;
        }
    }

    @Override
    public synchronized int RF_GetDutyCycle() {
        Log.write(3, true, TAG, "RF_GetDutyCycle");
        try {
            synchronized (lock) {
                // Only availability is checked before reading. Blocked, processing and
                // disconnected states are not screened here, unlike in RF_SetDutyCycle.
                if (!this.isAvailable()) {
                    return -7;
                }
                int internalType = this.protocol.getModuleType();
                if (internalType == 1) {
                    String ret = this.protocol.getString(52);
                    // Type 1 replies with a string. An empty reply becomes -1; otherwise HexParser
                    // converts it.
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                }
                if (internalType == 2) {
                    return this.protocol.getE710Value(52);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetDutyCycle(int cycle) {
        Log.write(3, true, TAG, "RF_SetDutyCycle");
        // The cycle must be 0..1000 inclusive. It is checked before the lock, so bad input returns
        // -3 without touching the device.
        if ((cycle > 1000) || (cycle < 0)) {
            Log.write(0, true, TAG, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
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
                    return this.protocol.setValue(52, Integer.toString(cycle));
                }
                if (internalType == 2) {
                    return this.protocol.setE710Params(52, Integer.toString(cycle), null, null, null);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetAccessTimeout() {
        Log.write(3, true, TAG, "RF_GetAccessTimeout");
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
                    String ret = this.protocol.getString(51);
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                }
                if (internalType == 2) {
                    return this.protocol.getE710Value(51);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetAccessTimeout(int value) {
        Log.write(3, true, TAG, "RF_SetAccessTimeout");
        // The accepted timeout is 100..10000 inclusive; 99 or 10001 returns -3.
        if ((value > 10000) || (value < 100)) {
            Log.write(0, true, TAG, "RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds");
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
                    return this.protocol.setValue(51, Integer.toString(value));
                }
                if (internalType == 2) {
                    return this.protocol.setE710Params(51, Integer.toString(value), null, null, null);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetINVTimeout() {
        Log.write(3, true, TAG, "RF_GetINVTimeout");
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
                    String ret = this.protocol.getString(50);
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                }
                if (internalType == 2) {
                    // Unlike the duty cycle and access timeout getters, the E710 path here reads a
                    // string and parses it the same way as type 1, so an empty reply is -1.
                    String ret = this.protocol.getE710String(50);
                    if ("".equals(ret)) {
                        return -1;
                    }
                    return HexParser.parse(ret);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetINVTimeout(int value) {
        Log.write(3, true, TAG, "RF_SetINVTimeout");
        // Limits are 6000..600000 inclusive and are checked before the lock.
        if ((value > 600000) || (value < 6000)) {
            Log.write(0, true, TAG, "RFINVTimeout range = 6000 ~ 600000 milliseconds");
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
                    return this.protocol.setValue(50, Integer.toString(value));
                }
                if (internalType == 2) {
                    return this.protocol.setE710Value(50, Integer.toString(value));
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetRadioPowerState() {
        Log.write(3, true, TAG, "RF_GetRadioPowerState");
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
                    return this.protocol.getValue(31);
                }
                if (internalType == 2) {
                    return this.protocol.getE710Value(31);
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetRadioPowerState(int value) {
        Log.write(3, true, TAG, "RF_SetRadioPowerState = " + value);
        // Accepted power is 5..30 inclusive, before any scaling.
        if ((value > 30) || (value < 5)) {
            Log.write(0, true, TAG, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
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
                    return this.protocol.setParams(31, Integer.toString(value * 10), null, null, "0");
                }
                if (internalType == 2) {
                    return this.protocol.setE710Params(31, Integer.toString(value * 100), null, null, "0");
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkLbtOnPossibility() {
        Log.write(3, true, TAG, "CheckLBTOnPossiblity");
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
                    return this.protocol.getParam(78);
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    // Every LBT OEM register has to hold its expected value
    private int checkLbtOemRegistered() {
        Log.write(3, true, TAG, "checkLBTOemReg");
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
                if (this.protocol.getParam(84) != 10000) {
                    Log.write(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getParam(78) != -2134966272) {
                    Log.write(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getParam(85) != -2131033088) {
                    Log.write(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getParam(86) != -2096234448) {
                    Log.write(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                }
                if (this.protocol.getParam(87) != -2075131705) {
                    Log.write(3, true, TAG, "it have to register LBT's OEM part!");
                    return -1;
                } else {
                    return 0;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    private int checkRfModeOemRegistered() {
        Log.write(3, true, TAG, "checkRFModeOemReg");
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
                if (this.protocol.getParam(79) != -2146041330) {
                    Log.write(3, true, TAG, "it have to register RF MODE 4 OEM part!");
                    return -1;
                } else {
                    return 0;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetLBTSValue() {
        Log.write(3, true, TAG, "RF_GetLBTSValue");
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
                    return this.protocol.getParam(68);
                }
                if (internalType == 2) {
                    return this.protocol.getE710Param(68);
                }
                return -1;
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_SetLBTValue(int value) {
        Log.write(3, true, TAG, "RF_SetLBTValue");
        // Only 0, 1 and 3 are accepted. 2 and every other value return -3 before locking.
        if ((value != 0) && (value != 1) && (value != 3))
        {
            Log.write(0, true, TAG, "LBT value = 0 or 1 or 3 ");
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
                        Log.write(3, true, TAG, "it have to register LBT's OEM part!");
                        return -1;
                    }
                    Log.write(3, true, TAG, "it can LBT-ON");
                    return this.protocol.setParam(68, Integer.toString(value));
                }
                if (internalType == 2) {
                    // The E710 path writes LBT directly, with no register precondition.
                    return this.protocol.setE710Param(68, Integer.toString(value));
                } else {
                    return -1;
                }
            }
        } catch (Exception ex) {
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

    @Override
    public synchronized int RF_GetDYNRFMode() {
        Log.write(3, true, TAG, "RF_GetDYNRFMode");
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
                    return this.protocol.getValue(69);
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
            Log.write(0, true, TAG, "Exception ...");
            return -1;
        }
    }

}
