/*
 * Drives a Bluetooth-attached sled: it owns the adapter, switches the radio, discovers, connects,
 * bonds and unbonds devices, and decodes the byte replies the device sends back. A connect call
 * picks BLE or classic transport from the adapter's reported device type, or from a
 * caller-supplied tag, and records the choice in btType; disconnectBluetooth later reads btType to
 * tear down the same transport. Events from BluetoothInterface and BluetoothScanner reach this
 * object through two weak-reference handlers, and a Timer can repeatedly send a stop command to
 * keep a link active. The parse methods share one frame layout whose header offsets depend on
 * protocolVersion: version 1 keeps the big-endian total length in bytes 3–4, version 2 in bytes
 * 4–5, and the payload follows at byte 7 or 8.
 */
package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bluebird.system.SettingManager;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

class BTProtocol extends SledBase {
	private static final String TAG = "BTProtocol";

	private String connectedDeviceName;
	private String connectedDeviceAddr;

	/**
	 * Bound to the main looper, so keepAliveRunnable always runs on the main thread whichever
	 * thread posts it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	int settingParam1, settingParam2, settingParam3;
	String settingParamText;
	/**
	 * Built by a field initializer, so it already exists when the constructor hands it to
	 * BluetoothInterface. The no-argument Handler constructor binds to the constructing thread's
	 * Looper, so the object must be created on a thread that has one.
	 */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected static class BTInterfaceHandler extends Handler {
		/**
		 * Holds the protocol weakly so a queued message does not keep it alive; once it has been
		 * collected, later messages are silently dropped.
		 */
		private final WeakReference<BTProtocol> protocolRef;
		public BTInterfaceHandler(BTProtocol p) { protocolRef = new WeakReference<BTProtocol>(p); }
		@Override public void handleMessage(Message message) {
			BTProtocol p = protocolRef.get();
			if (p != null) {
				p.handleBtMessage(message);
			}
		}
	}

	/**
	 * Given to BluetoothScanner; its messages are routed to dispatchMessage, not to
	 * handleBtMessage.
	 */
	protected final BTHandler handler2 = new BTHandler(this);
	protected static class BTHandler extends Handler {
		private final WeakReference<BTProtocol> protocolRef;
		public BTHandler(BTProtocol p) { protocolRef = new WeakReference<BTProtocol>(p); }
		@Override public void handleMessage(Message message) {
			BTProtocol p = protocolRef.get();
			if (p != null) {
				p.dispatchMessage(message);
			}
		}
	}

	boolean statusFlag = false;
	int statusValue = 0;
	/**
	 * Static, so every instance shares this one monitor, unlike instanceLock, which belongs to a
	 * single object.
	 */
	protected static final Object LOCK = new Object();

	/************************************************************************
	 * bluetooth variables
	 ***********************************************************************/
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Owns the actual BLE and classic links; getConnectState reads its state straight from here.
	 */
	private BluetoothInterface bluetoothInterface;
	private BluetoothScanner discoveryHelper;
	private boolean busy;

	int protocolVersion = 1;

	String btAddress = "00:00:00:00:00:00";
	/**
	 * Only reports a sighting: a result whose address equals btAddress is logged and nothing else
	 * happens. Bonding is done separately by the delayed task in connectDeviceInternal. Batch
	 * results are checked one at a time, and scan failures are ignored.
	 */
	private ScanCallback bleScanCallback = new ScanCallback() {
		@Override public void onScanResult(int callbackType, ScanResult result) {
			handleScanResult(result);
		}

		@Override public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				handleScanResult(result);
			}
		}

		private void handleScanResult(ScanResult result) {
			if (btAddress.equals(result.getDevice().getAddress())) {
				Logger.log(4, false, TAG, "!! BLE DEVICE FOUND !!");
			}
		}

		@Override public void onScanFailed(int errorCode) {}
	};
	private boolean ackDummyRunning = false;
	/**
	 * Reposts itself every 4000 ms on the main looper while ackDummyRunning is true. The flag is
	 * checked before the repost, so clearing it ends the chain at the next run.
	 */
	private final Runnable keepAliveRunnable = new Runnable() { @Override public void run() {
		if (!ackDummyRunning) return;
		sendKeepAlive();
		mainHandler.postDelayed(this, 4000);
	}};

	protected int mode = 0;
	ITriggerAction triggerAction = null;
	private final Object instanceLock = new Object();
	private String frequency = null;

	/**
	 * May be null at construction; connectDeviceInternal fetches it again if so.
	 */
	private BluetoothLeScanner leScanner;

	private ArrayList<String> channelList;
	/**
	 * Copy-on-write, so readers can iterate while other threads add packets without a
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<byte[]> pendingPackets;

	private String lastResponse;

	private SdResponseThread accessCmd;
	private AccessCmdResponseThread accessCmdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
	private BarcodeResponseThread barcodeThread;
	private AccessCmdTimeoutResponseThread accessCmdTimeoutResponseThread;

	/**
	 * Replaced on every startAckDummyTimer call; calling cancel() on the old timer is what stops
	 * its thread.
	 */
	private Timer ackDummyTimer;
	private TimerTask ackDummyTask;

	/**
	 * Called when the class is instantiated.
	 * @param c
	 * @param h
	 */
	protected BTProtocol(Context c, Handler h) {
		// Resets the protocol state, creates the helper objects held by SledBase, then wires up
		// the Bluetooth interface, the scanner and the barcode controller.
		Logger.log(3, false, TAG, "BTProtocol");
		protocolState = 0;
		this.setActive(false);
		this.statusValue = 0;
		this.pendingPackets = new CopyOnWriteArrayList<byte[]>();
		this.channelList = new ArrayList<String>();
		commandSequence = new CommandSequence();
		modeHelper = new ModeHelper();
		sledStatus = new SledStatus();
		protocolSettings = new ProtocolSettings();
		protocolConstants = new ProtocolConstants();
		settingsStore = new SettingsStore();
		sbPacketBuilder = new SbPacketBuilder();
		setLastResponse("-1");

		this.context = c;
		this.handler = h;

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		leScanner = bluetoothAdapter.getBluetoothLeScanner();

		// BluetoothInterface reports back through interfaceHandler and the scanner through
		// handler2, so both handlers must exist before these lines run.
		bluetoothInterface = new BluetoothInterface(context, this, interfaceHandler);
		bluetoothInterface.init();
		discoveryHelper = new BluetoothScanner(context, handler2);
		discoveryHelper.register();

		this.ready = false;

		// The barcode controller is registered and opened straight away, with no resume listener.
		barcodeController = new BarcodeController(c, this);
		barcodeController.registerReceiver();
		barcodeController.openBarcode(null);

		// Nothing is connected yet; the getters return null until these fields are set.
		connectedDeviceName = null;
		connectedDeviceAddr = null;
	}

	/**
	 *Is bluetooth device enabled.
	 */
	protected boolean isBluetoothEnabled() {
		if (bluetoothAdapter == null) {
			return false;
		} else {
			return bluetoothAdapter.isEnabled();
		}
	}

	/**
	 * Enable bluetooth device.
	 * @return the result of enable request.
	 */
	protected boolean enableBluetooth() {
		// Returns false when there is no adapter or the request cannot be made.
		Logger.log(3, false, TAG, "enableBT");

		if (bluetoothAdapter == null) {
			return false;

		} else {
			// From API 33 an ordinary app can no longer use BluetoothAdapter.enable(), so the
			// request goes through the SettingManager system service. NoClassDefFoundError is
			// caught because that class is only present on devices that ship it. True means the
			// request was handed over, not that the radio is already on.
			if (Build.VERSION.SDK_INT >= 33) {
				try {
					context.getSystemService(SettingManager.class).turnBluetooth(true);
					return true;
				}catch (java.lang.NoClassDefFoundError e){
					Logger.log(3, true, TAG, "Exception NoClassDefFoundError");
					return false;
				}catch (Exception e){
					Logger.log(3, true, TAG, "enableBT::Exception");
					e.printStackTrace();
					return false;
				}
			} else {
			// Below API 33 the adapter starts the switch asynchronously; true means it was
			// started.
			return bluetoothAdapter.enable();
			}
		}
	}

	/** Disable bluetooth device. */
	protected boolean disableBluetooth(){
		Logger.log(3, false, TAG, "disableBT");
		if(bluetoothAdapter == null){
			return false;
		} else {
			// Same split as enableBluetooth: SettingManager from API 33 on, the adapter below it.
			if (Build.VERSION.SDK_INT >= 33) {
				try {
					context.getSystemService(SettingManager.class).turnBluetooth(false);
					return true;
				}catch (java.lang.NoClassDefFoundError e){
					Logger.log(3, true, TAG, "Exception NoClassDefFoundError");
					return false;
				}catch (Exception e){
					Logger.log(3, true, TAG, "disableBT::Exception");
					e.printStackTrace();
					return false;
				}
			} else {
			return bluetoothAdapter.disable();
			}
		}
	}

	/** Gets the bluetooth devices which are already paired. */
	protected Set<BluetoothDevice> getPairedDevices() {
		Logger.log(3, false, TAG, "getPairedDevices");

		// Returns null, not an empty set, when there is no adapter.
		if (bluetoothAdapter == null) {
			return null;

		} else {
		return bluetoothAdapter.getBondedDevices();
		}
	}

	/**
	 * Start to scan adjacent devices on bluetooth.
	 */
	protected void startScan() {
		Logger.log(3, false, TAG, "startScan");

		if (bluetoothAdapter == null) {
			return;
		}

		// Any discovery already running is cancelled first, so a fresh one always starts. Found
		// devices are not returned from this method.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	/**
	 * Stop to scan adjacent devices on bluetooth.
	 */
	protected void stopScan() {
		Logger.log(3, false, TAG, "stopScan");

		if (bluetoothAdapter == null) {
			return;

		}
		else if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
	}

	/**
	 * Connect to the device, using the device type given by the tag when the adapter reports none.
	 */
	protected void connectDeviceWithTag(String deviceAddr, String devType) {
		// The transport is chosen in this order. If the adapter reports LE, or the tag is "03",
		// BLE is used and btType becomes 2. If the adapter reports classic or dual, or the tag is
		// "01" or "02", classic is used and btType becomes 1. BLE is tested first, so a device the
		// adapter calls classic but that is tagged "03" still goes over BLE. Anything else falls
		// back to scan-and-bond.
		Logger.log(3, false, TAG, "connectBT");
		// The address is stored in protocolSettings before any check, so it is kept even when
		// there is no adapter.
		protocolSettings.setDeviceInfo(null, deviceAddr);

		if (bluetoothAdapter == null) {
			return;
		}

		// Discovery is cancelled before connecting because an active discovery slows down
		// connection setup.
		stopScan();

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);
		if (device == null) {
			Logger.log(0, false, TAG, "device is null");
		}
		Logger.log(3, false, TAG, "BT device name = "+device.getName());
		Logger.log(4, false, TAG, "BT device type = "+device.getType());
		Logger.log(3, false, TAG, "BT type from tag = "+devType);
		if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE
				|| (devType != null && devType.equals("03"))) {
			Logger.log(2, false, TAG, "connect BLE");
			bluetoothInterface.connectBle(device, false);
			setBtType(2);

		}
		else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL
				|| (devType != null && (devType.equals("01") || devType.equals("02"))) ) {
			Logger.log(2, false, TAG, "connect Classic");
			bluetoothInterface.connectClassic(device, false);
			setBtType(1);

		} else {
			Logger.log(1, false, TAG, "device unknown");
			// bleScanCallback compares scan results against btAddress, so it must be set before
			// the scan starts.
			this.btAddress = deviceAddr;
			connectDeviceInternal(deviceAddr);
		}
	}

	/**
	 * Connect to the device whose address is same with given device address string
	 * which can be easily getting from the bluetooth adjacent device list.
	 * @param deviceAddr the address of bluetooth device with the format of MAC address.
	 */
	protected void connectDevice(String deviceAddr) {
		// Same choice as connectDeviceWithTag, but made from the adapter's reported type alone; a
		// device of unknown type goes to scan-and-bond.
		Logger.log(3, false, TAG, "connectBT");
		protocolSettings.setDeviceInfo(null, deviceAddr);

		if (bluetoothAdapter == null) {
			return;
		}

		stopScan();

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);
		if (device == null) {
			Logger.log(0, false, TAG, "device is null");
		}
		Logger.log(3, false, TAG, "BT device name = "+device.getName());
		Logger.log(0, false, TAG, "BT device type = "+device.getType());

		if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
			Logger.log(2, false, TAG, "connect BLE");
			bluetoothInterface.connectBle(device, false);
			setBtType(2);

		}
		else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
			Logger.log(2, false, TAG, "connect Classic");
			bluetoothInterface.connectClassic(device, false);
			setBtType(1);

		} else {
			Logger.log(1, false, TAG, "device unknown");
			connectDeviceInternal(deviceAddr);
		}
	}

	/** Scans briefly for the device over BLE, then bonds with it. */
	private void connectDeviceInternal(String deviceAddr) {
		// Runs a short filtered BLE scan for one address, then asks the system to bond with the
		// device.
		Logger.log(3, false, TAG, "connectBTInternal");

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);

		if (device == null) {
			Logger.log(0, false, TAG, "device is null");
		}
		Logger.log(3, false, TAG, "BT device name = "+device.getName());
		Logger.log(0, false, TAG, "BT device type = "+device.getType());

		// The filter limits the scan to this single address; low-latency mode suits the short scan
		// window.
		List<ScanFilter> filters = new ArrayList<ScanFilter>();

		ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(deviceAddr).build();
		filters.add(filter);

		ScanSettings.Builder builder = new ScanSettings.Builder();
		builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
		ScanSettings scanSettings = builder.build();
		// Fetched again here because getBluetoothLeScanner returns null while Bluetooth is off,
		// which may have been the case at construction.
		if (leScanner == null) {
			leScanner = bluetoothAdapter.getBluetoothLeScanner();
		}
		if (leScanner == null) {
			Logger.log(1, false, TAG, "leScanner is null");
			return;
		}
		Logger.log(4, false, TAG, "+BLE startScan");
		leScanner.startScan(filters, scanSettings, bleScanCallback);

		// new Handler() binds to the calling thread's looper, so stopping the scan and bonding
		// happen 2000 ms later on that thread. createBond only starts bonding; the logged result
		// says whether it started.
		new Handler().postDelayed(new Runnable() { @Override public void run() {
			leScanner.stopScan(bleScanCallback);
			Logger.log(4, false, TAG, "BLE stopScan+");

			boolean result = device.createBond();
			Logger.log(3, false, TAG, "createBond result = "+result);
		}}, 2000);

	}

	/**
	 * Disconnect from the connected device.
	 */
	protected void disconnectBluetooth() {
		Logger.log(3, false, TAG, "disconnectBT");

		if (bluetoothAdapter == null) {
			return;
		}

		stopScan();

		// A btType of 2 means BLE; any other value, including 1, is treated as classic.
		if (this.getBtType() == 2) {
			Logger.log(2, false, TAG, "disconnect BLE");
			bluetoothInterface.disconnectBle();

		} else {
			Logger.log(2, false, TAG, "disconnect Classic");
			bluetoothInterface.disconnectClassic();
		}
	}

	protected int getConnectState() {
		Logger.log(3, false, TAG, "getConnectState");
		return bluetoothInterface.getConnectState();
	}

	protected String getConnectedDeviceName() {
		Logger.log(3, false, TAG, "getConnectedDeviceName");
		return connectedDeviceName;
	}

	protected String getConnectedDeviceAddr() {
		Logger.log(3, false, TAG, "getConnectedDeviceAddr");
		return connectedDeviceAddr;
	}

	/**
	 * Unpair all paired devices.
	 */
	protected void unpairAll() {
		// Each bonded device is passed to unpairDevice; failures for individual devices are not
		// collected.
		Set<BluetoothDevice> pairedDevices = getPairedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
		    // Loop through paired devices
		    for (BluetoothDevice device : pairedDevices) {
		        unpairDevice(device.getAddress());
		    }
		}
	}

	/**
	 * Unpair a bluetooth device whose address is same with given device address string.
	 * @param deviceAddr the address of bluetooth device with the format of MAC address.
	 * @return the result of unpairing.
	 */
	protected boolean unpairDevice(String deviceAddr) {
		Logger.log(3, false, TAG, "unpairDevice");

		stopScan();

		if (bluetoothAdapter == null) {
			return false;
		}

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);
		int bondState = device.getBondState();

		// A bond still in progress is cancelled before it is removed. cancelBondProcess and
		// removeBond are not public BluetoothDevice API, so they are looked up by reflection. A
		// failed lookup or a cancel that returns false ends the call with false.
		if (bondState == BluetoothDevice.BOND_BONDING) {
			Method methodCancelBondProcess = null;
			boolean resultCancelBondProcess = false;
			try {
				methodCancelBondProcess = device.getClass().getMethod("cancelBondProcess", (Class<?>[])null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return false;
			}

			if (methodCancelBondProcess == null) {
				return false;
			}

			try {
				resultCancelBondProcess = (Boolean) methodCancelBondProcess.invoke(device, (Object[])null);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if (!resultCancelBondProcess) {
				return false;
			}
		}

		// A device already at BOND_NONE skips removal, so unpairing a device that was never bonded
		// returns false.
		boolean result = false;

		if (bondState != BluetoothDevice.BOND_NONE) {
			if (device !=null) {
				Method methodRemoveBond = null;
				try {
					methodRemoveBond = device.getClass().getMethod("removeBond", (Class<?>[])null);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				try {
					// An exception from invoke is only printed, and result stays false.
					result = (Boolean) methodRemoveBond.invoke(device, (Object[])null);

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Restore the default settings and write them to the device.
	 * @return the result of init setting.
	 */
	protected boolean setSettingsDefault() {
		// Nothing is written unless the sled is available and protocolSettings exists.
		Logger.log(3, false, TAG, "setSettingsDefault");

		if (!this.isSledAvailable()) {
			return false;
		}

		if (protocolSettings == null) {
			return false;
		}
		// Defaults are loaded first so the writes below send default values rather than the last
		// stored ones.
		protocolSettings.loadDefaults();
		protocolConstants.reset();

			// Each value is sent as a decimal string, with 20 ms between writes. The sequence
			// matches loadSettings plus a final 0x1B write. True is returned whatever those writes
			// report.
			setRegSetting(0x21, Integer.toString(protocolSettings.getSdSettingFirst()), Integer.toString(protocolSettings.getSdSettingSecond()), Integer.toString(protocolSettings.getSdSettingThird()), "0");
			ByteUtils.sleep(20);
			setRegSetting(0x13, Integer.toString(protocolSettings.getReg19Value()), null, null, "0");
			ByteUtils.sleep(20);
			setRegSetting(0x1f, Integer.toString(protocolSettings.getReg31Value()), null, null, "0");
			ByteUtils.sleep(20);
			setRegSetting(0x28, Integer.toString(protocolSettings.getReg40Value()), null, null, "0");
			ByteUtils.sleep(20);
			setSetting2(0x19, getSettingValue(0x19));
			ByteUtils.sleep(20);
			setRegSetting(0x1B, "1", null, "0", "0");

			return true;
	}

	/**
	 * Load the latest settings.
	 */
	private void loadSettings() {
		// Sends the values currently held in protocolSettings, unchanged, in the same order and
		// with the same spacing as setSettingsDefault.
		Logger.log(3, false, TAG, "loadSettings");
		setRegSetting(0x21, Integer.toString(protocolSettings.getSdSettingFirst()), Integer.toString(protocolSettings.getSdSettingSecond()), Integer.toString(protocolSettings.getSdSettingThird()), "0");
		ByteUtils.sleep(20);
		setRegSetting(0x13, Integer.toString(protocolSettings.getReg19Value()), null, null, "0");
		ByteUtils.sleep(20);
		setRegSetting(0x1f, Integer.toString(protocolSettings.getReg31Value()), null, null, "0");
		ByteUtils.sleep(20);
		setRegSetting(0x28, Integer.toString(protocolSettings.getReg40Value()), null, null, "0");
		ByteUtils.sleep(20);
		setSetting2(0x19, getSettingValue(0x19));
		ByteUtils.sleep(20);

		// Selection criteria are written only when a non-empty list is present.
		if (selectionCriterias != null && selectionCriterias.getCriteria() != null
				&& selectionCriterias.getCriteria().size() > 0) {
			writeSelectionCriterias();
		}
	}

	int getProtocolVersion(){
		return protocolVersion;
	}
	void setProtocolVersion(int m){
		protocolVersion=m;
	}

	/** 1 : Classic, 2 : BLE */
	int getBtType(){
		return btType;
	}
	void setBtType(int m){
		Logger.log(3, false, TAG, "setBtType => "+m);
		btType = m;
	}
	/**
	 * Starts at 2, so a disconnect before any connect call tears down BLE.
	 */
	int btType = 2;

	/**
	 * Keeps the connection alive.
	 */
	private void ackDummy() {
			// The keep-alive is a stop command; it runs on the Timer's own thread, not on the main
			// thread.
			Logger.log(3, false, TAG, "ackDummy");
			sendStop();
	}

	/**
	 * Start timer for keeping the connection alive.
	 */
	protected void startAckDummyTimer() {
		Logger.log(3, true, TAG, "startAckDummyTimer");

		// Any running timer is cancelled first, so two timers never send at the same time.
		stopAckDummyTimer();

		ackDummyTask = new TimerTask() {
			@Override
			public void run() {
				ackDummy();
			}
		};
		ackDummyTimer = new Timer();
		// The first send happens after 1000 ms, then every 1000 ms until stopAckDummyTimer is
		// called.
		ackDummyTimer.schedule(ackDummyTask, 1000, 1000);
	}

	/**
	 * Stop timer for keeping the connection alive.
	 */
	protected void stopAckDummyTimer() {
		if (ackDummyTimer != null) {
			ackDummyTimer.cancel();
			ackDummyTimer = null;
		}
	}

	/** The listener is only stored while getSledMode() is not 0. */
	protected void setSledListener(SledListener listener) {
		// A call made while the mode is 0 leaves the previous listener in place; it does not clear
		// it.
		if (getSledMode() != 0) {
			sledListener = listener;
		}
	}

	protected SledListener getSledListener() {
		return sledListener;
	}

	/**
	 * Returns the single status byte as an unsigned decimal string, but only when the length field
	 * equals the buffer length exactly. For version 1, bytes 3–4 of 0x00,0x08 on an 8-byte buffer
	 * give packetLength 8, so a byte 6 of 0xFF becomes "FF" and then "255". Version 2 reads the
	 * length from bytes 4–5 and the value from byte 7. Any other version, or a length mismatch,
	 * gives null.
	 */
	private String parseResult(byte[] receivedData){
		String result = null;

		Logger.log(3, false, TAG, "getResult");
		if(receivedData == null || receivedData.length == 0)
			return null;
		try{
			switch (protocolVersion) {
			case 1:
				if(receivedData.length < 5)
					break;
				// Masking with 0xFF removes sign extension, so 0x80 counts as 128, not -128.
				int packetLength =((receivedData[4] & 0Xff)+((receivedData[3] & 0Xff)*256));	//packetLength 전체 길이
                if(packetLength == receivedData.length && packetLength > 6){
					result = Long.parseLong(String.format("%02X", receivedData[6]), 16)+"";
                }
				break;
			case 2:
				if(receivedData.length < 6)
					break;
				packetLength =((receivedData[5] & 0Xff)+((receivedData[4] & 0Xff)*256));	//packetLength 전체 길이
                if(packetLength == receivedData.length && packetLength > 7){
					result = Long.parseLong(String.format("%02X", receivedData[7]), 16)+"";
                }
				break;
			}
		}catch (NegativeArraySizeException e) {
			return result;
		} catch (NumberFormatException e) {
			return result;
		}

		return result;
	}

	/**
	 * Handles only version 2; other versions return null. The payload is returned as uppercase
	 * hex, not converted to a number: packetLength 12 copies bytes 8–9, so 0x01,0x2C gives "012C".
	 * A length of 10 defers to parseResult, 9 gives "0", and anything shorter gives null.
	 */
	private String parseRegionInfo(byte[] receivedData){
		String result = null;

		Logger.log(3, false, TAG, "getPayloadRegionInfo");
		if(receivedData == null || receivedData.length == 0)
			return null;

		try{
			switch (protocolVersion) {
			case 2:
				if(receivedData.length < 6)
					break;
				int packetLength =((receivedData[5] & 0Xff)+((receivedData[4] & 0Xff)*256));	//packetLength 전체 길이
				// A buffer longer than the stated length is accepted; only a shorter one is
				// rejected.
				if(packetLength > receivedData.length)
					break;

				if(packetLength > 10){
					int payloadSize = packetLength - 10;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 8, temp, 0, packetLength - 10);

					StringBuilder sb = new StringBuilder();
					for(int m=0;m<temp.length;m++){
						sb.append(String.format("%02X", temp[m]));
					}
					result = sb.toString();
					Logger.log(3, false, TAG, "getPayloadRegionInfo::val = "+sb.toString());
		        }else if(packetLength == 10){
		        	result = parseResult(receivedData);

		        }else if(packetLength == 9){
		        	result = "0";

		        }
				break;
			}
		}catch (NegativeArraySizeException e) {
        	e.getMessage();
			return result;

		} catch (NumberFormatException e) {
        	e.getMessage();
			return result;

		}

		return result;
	}

	/**
	 * Reads the payload as one big-endian unsigned number and returns it in decimal. For version 1
	 * with packetLength 11, bytes 7–8 are copied; 0x01,0x2C gives "012C", which parses to "300". A
	 * length of 9 in v1, or 10 in v2, carries only a status byte, which parseResult returns; 8 or
	 * 9 respectively gives "0". A payload too large for a signed long throws
	 * NumberFormatException, and null is returned.
	 */
	private String parsePayload(byte[] receivedData){
		String result = null;

		Logger.log(3, false, TAG, "getPayload");
		if(receivedData == null || receivedData.length == 0)
			return null;
		try{
			switch (protocolVersion) {
			case 1:
				if(receivedData.length < 5)
					break;
				int packetLength =((receivedData[4] & 0Xff)+((receivedData[3] & 0Xff)*256));	//packetLength 전체 길이
				if(packetLength > receivedData.length)
					break;
                if(packetLength > 9){
					int payloadSize = packetLength - 9;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 7, temp, 0, packetLength - 9);

					StringBuilder sb = new StringBuilder();

					if(temp.length > 1){
						for(int m=0; m<temp.length; m++){
							sb.append(String.format("%02X", temp[m]));
						}
						Logger.log(3, false, TAG, "rtc data = " + sb.toString());
						result = Long.parseLong(sb.toString(), 16)+"";
					}
					else{
						sb.append(String.format("%02X", temp[0]));
						result = Long.parseLong(sb.toString(), 16)+"";
					}
				}else if(packetLength == 9){
					result = parseResult(receivedData);
		        }else if(packetLength == 8){
		        	result = "0";
		        }
				break;
			case 2:
				if(receivedData.length < 6)
					break;
				packetLength =((receivedData[5] & 0Xff)+((receivedData[4] & 0Xff)*256));	//packetLength 전체 길이
				if(packetLength > receivedData.length)
					break;
                if(packetLength > 10){
					int payloadSize = packetLength - 10;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 8, temp, 0, packetLength - 10);

					StringBuilder sb = new StringBuilder();

					if(temp.length > 1){
						for(int m=0;m<temp.length;m++){
							sb.append(String.format("%02X", temp[m]));
						}
						Logger.log(3, false, TAG, "rtc data = " + sb.toString());
						result = Long.parseLong(sb.toString(), 16)+"";
					}
					else{
						sb.append(String.format("%02X", temp[0]));
						result = Long.parseLong(sb.toString(), 16)+"";
					}
				}else if(packetLength == 10){
					result = parseResult(receivedData);

		        }else if(packetLength == 9){
		        	result = "0";

		        }
				break;
			}
		}catch (NegativeArraySizeException e) {
        	e.getMessage();
			return result;
		} catch (NumberFormatException e) {
        	e.getMessage();
			return result;
		}

		return result;
	}

	/**
	 * Turns each payload byte into one character. The hex round trip gives the unsigned value
	 * 0–255, so 0x41 becomes 'A'. A short packet of 7 or 8 bytes gives byte 6 as a decimal number
	 * instead. Returns "" rather than null when nothing matches; null is returned only for empty
	 * input.
	 */
	private String parseVersionPayload(byte[] receivedData){
		Logger.log(3, false, TAG, "getVersionPayload");
		if(receivedData == null || receivedData.length == 0)
			return null;

		StringBuilder sb = new StringBuilder();
		try {
			switch (protocolVersion) {
			case 1:
				if(receivedData.length < 5)
					break;
				int packetLength =((receivedData[4] & 0Xff)+((receivedData[3] & 0Xff)*256));	//packetLength 전체 길이
				if(packetLength > receivedData.length)
					break;

				if(packetLength > 9){
					int payloadSize = packetLength - 9;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 7, temp, 0, packetLength - 9);

					for(int m=0 ; m<temp.length; m++){

						char c1 = (char)ByteUtils.parseInt(String.format("%02X", temp[m]), 16);
						sb.append(c1);
					}
				}
				else{
					if(packetLength > 6 && packetLength < 9){
						sb.append(Integer.toString(receivedData[6] & 0Xff));
					}
				}
				break;
			case 2:
				if(receivedData.length < 6)
					break;
				packetLength =((receivedData[5] & 0Xff)+((receivedData[4] & 0Xff)*256));	//packetLength 전체 길이
				if(packetLength > receivedData.length)
					break;

				if(packetLength > 9){
					int payloadSize = packetLength - 10;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 8, temp, 0, packetLength - 10);

					for(int m=0 ; m<temp.length; m++){

						char c1 = (char)ByteUtils.parseInt(String.format("%02X", temp[m]), 16);
						sb.append(c1);
					}
					Logger.log(3, false, TAG, "getVersionPayload = "+sb.toString());
				}
				else{
					if(packetLength > 7 && packetLength < 10){
						sb.append(Integer.toString(receivedData[7] & 0Xff));
					}
				}

				break;

			}
		} catch (NegativeArraySizeException e) {
        	e.printStackTrace();
			return "";
		} catch (NumberFormatException e) {
        	e.printStackTrace();
			return "";
		}

		return sb.toString();
	}


	/**
	 * Decodes text the same way as parseVersionPayload. When the packet holds only the status byte
	 * (9 bytes in v1, 10 in v2) and that byte is 0xFF, the string "NOT_SUPPORTED_API" is returned.
	 * Any other status, or a parse failure, gives "".
	 */
	private String parsePresetPayload(byte[] receivedData){
		Logger.log(3, false, TAG, "getPresetPayload");
		if(receivedData == null || receivedData.length == 0)
			return null;

		StringBuilder sb = new StringBuilder();
		try {
			switch (protocolVersion) {
			case 1:
				if(receivedData.length < 5)
					break;
				int packetLength =((receivedData[4] & 0Xff)+((receivedData[3] & 0Xff)*256));	//packetLength 전체 길이
				if(packetLength > receivedData.length)
					break;

				if(packetLength > 9){
					int payloadSize = packetLength - 9;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 7, temp, 0, packetLength - 9);

					for(int m=0 ; m<temp.length; m++){

						char c1 = (char)ByteUtils.parseInt(String.format("%02X", temp[m]), 16);
						sb.append(c1);
					}
				}else{
					if(packetLength == 9){
						if((receivedData[6] & 0Xff) == 0xFF){
							sb.append("NOT_SUPPORTED_API");
						}
					}
				}
				break;
			case 2:
				if(receivedData.length < 6)
					break;
				packetLength =((receivedData[5] & 0Xff)+((receivedData[4] & 0Xff)*256));	//packetLength 전체 길이
				if(packetLength > receivedData.length)
					break;

				if(packetLength > 10){
					int payloadSize = packetLength - 10;
					byte[] temp = new byte[payloadSize];
					System.arraycopy(receivedData, 8, temp, 0, packetLength - 10);

					for(int m=0 ; m<temp.length; m++){

						char c1 = (char)ByteUtils.parseInt(String.format("%02X", temp[m]), 16);
						sb.append(c1);
					}
				}else{
					if(packetLength == 10){
						if((receivedData[7] & 0xFF) == 0xFF){
							sb.append("NOT_SUPPORTED_API");
						}
					}
				}
				break;
			}
		} catch (NegativeArraySizeException e) {
			return "";
		} catch (NumberFormatException e) {
			return "";
		}

		return sb.toString();
	}

}
