/*
 * Implements the Bluetooth side of the sled protocol: it tracks the connection, translates command
 * codes into callback messages, maps country codes to region indices and shapes channel lists. It
 * also issues key insert, verify and activate commands and authentication commands. Every command
 * method first checks isSledAvailable, resets DYNUpdater and CommandState, records a command
 * number and adjusts state. It then sends in one of two ways: register writes through
 * writeMacRegister ending with a write to 61440, or, for the E710 variants, a byte frame through
 * sendControl followed by starting the access response thread. The failure and timeout handlers
 * map CommandState.getCommand back through mapRfCmdToMsg to pick the callback message they report.
 */
package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class BTProtocol extends SledBase {
	private static final String TAG = BTProtocol.class.getSimpleName();
	private PacketReader packetReader;
	private AccessCmdResponseThreadE710 accessCmdResponseThread;
	private StatusMonitor statusMonitor;
	int resultCode;
	int commandType;
	String responseData;
	protected final BTInterfaceHandler interfaceHandler =  new BTInterfaceHandler(this);
	protected final BTHandler handler2 = new BTHandler(this);
	boolean busy = false;
	int retryCount = 0;
	int interfaceMode = 1;
	ITriggerAction triggerAction = null;

	private ArrayList<String> channelList;
	private String connectedDeviceName;
	private String connectedDeviceAddr;

	/**
	 * Translates a recorded command number into the message id used with notifyCallback, so a
	 * failure reports against the command that was running; e.g. command 18 gives 5 and command 14
	 * gives 8. Any unlisted command falls back to 50.
	 */
	protected int mapRfCmdToMsg(int rfCmd) {
		int rfCmdMsg = 50;
		Logger.log(3, false, TAG, "getRFCmdMsgFromRFCmd");

		switch (rfCmd) {
			case 1:
				return 6;
			case 2:
				return 12;
			case 7:
				return 13;
			case 9:
				return 14;
			case 10:
				return 16;
			case 11:
				return 21;
			case 12:
				return 15;
			case 13:
				return 7;
			case 14:
				return 8;
			case 15:
				return 9;
			case 16:
				return 10;
			case 18:
				return 5;
			case 20:
				return 11;
			case 48:
				return 51;
			case 49:
				return 52;
			case 81:
				return 60;
			case 82:
				return 61;
			case 83:
				return 62;
			default:
				return rfCmdMsg;
		}
	}

	/**
	 * Holds the protocol only weakly, so a queued message never keeps it alive; a message that
	 * arrives after the protocol is collected is dropped. The no-argument Handler constructor
	 * binds to the constructing thread's Looper, so the field initialisers need a thread that has
	 * one.
	 */
	protected static class BTInterfaceHandler extends Handler {
		private final WeakReference<BTProtocol> sledProtocolBT;

		public BTInterfaceHandler(final BTProtocol protocol) {
			sledProtocolBT = new WeakReference<>(protocol);
		}

		@Override
		public void handleMessage(final Message msg) {
			BTProtocol protocol = sledProtocolBT.get();
			if (protocol != null) {
				protocol.handleBtMessage(msg);
			}
		}
	}

	/**
	 * Same weak-reference pattern as BTInterfaceHandler, but routes messages to dispatchMessage
	 * instead of the connection handling in handleBtMessage.
	 */
	protected static class BTHandler extends Handler {
		private final WeakReference<BTProtocol> sledProtocolBT;

		public BTHandler(final BTProtocol protocol) {
			sledProtocolBT = new WeakReference<>(protocol);
		}

		@Override
		public void handleMessage(final Message msg) {
			BTProtocol protocol = sledProtocolBT.get();
			if (protocol != null) {
				protocol.dispatchMessage(msg);
			}
		}
	}

	/**
	 * Maps connection events to callbacks and keeps the connected name and address in step;
	 * msg.what values not listed here are ignored.
	 */
	public void handleBtMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				Logger.log(3, false, TAG, "MESSAGE_STATE_CHANGE");
				// arg1 is the new state and arg2 the previous one; only a new state of 0 clears
				// the remembered device.
				this.notifyCallback(3, 58, msg.arg1, null);
				Logger.log(2, true, TAG, "CONNECTION STATE CHANGED : " + msg.arg2 + " -> " + msg.arg1);
				if (msg.arg1 == 0) {
					this.connectedDeviceName = null;
					this.connectedDeviceAddr = null;
				}
				break;
			}
			case 6: {
				Logger.log(2, true, TAG, "CONNECTION_FAILED");
				this.notifyCallback(3, 66, msg.arg1, null);
				break;
			}
			case 7: {
				// Disconnect and lost connection both reset state before notifying, so a listener
				// reacting to 61 or 62 sees the reset state.
				this.setState(0, this.getState());
				Logger.log(2, true, TAG, "MESSAGE_DISCONNECTED");
				this.notifyCallback(3, 61, msg.arg1, null);
				this.connectedDeviceName = null;
				this.connectedDeviceAddr = null;
				break;
			}
			case 5: {
				this.setState(0, this.getState());
				Logger.log(2, true, TAG, "LOST_CONNECTION");
				this.notifyCallback(3, 62, msg.arg1, null);
				this.connectedDeviceName = null;
				this.connectedDeviceAddr = null;
				break;
			}
			case 4: {
				Logger.log(2, true, TAG, "CONNECTION_ESTABLISHED");
				// Name and address come from the message Bundle under these keys; the sender must
				// fill both, or the fields become null.
				this.connectedDeviceName = msg.getData().getString("device_name");
				this.connectedDeviceAddr = msg.getData().getString("device_addr");
				this.notifyCallback(3, 60, msg.arg1, null);
				Logger.log(3, false, TAG, "Name = " + this.connectedDeviceName + " ," + "Addr = " + this.connectedDeviceAddr);
				break;
			}
		}
	}

	@Override
	protected void sendTimedCommand(short regAddr, long regValue) {
		// Takes no timing of its own here; the address and value go straight to a single register
		// write.
		writeRegisterLong(regAddr, regValue);
	}

	@Override
	protected void sendStringPair(String keyStr, String valueStr) {
		// Sends the pair as register setting 73; the two trailing arguments are always null from
		// this path.
		setRegSetting(73, keyStr, valueStr, null, null);
	}

	@Override
	protected void dispatchToHandler(Message msg) {
		// dispatchMessage runs the handler on the caller's thread right away instead of queueing
		// the message.
		handler2.dispatchMessage(msg);
	}

	@Override
	protected void startBlConnector() {
		// Only clears the barcode resume listener, and only when a barcode controller exists.
		if (barcodeController != null) {
			barcodeController.setResumeListener((BCResumeListener)null);
		}
	}

	@Override
	protected void onAccessCmdFailed() {
		Logger.log(0, true, TAG, "indyAccessCmdFailed " + getState());
		setAccessCmdRunning(false);
		int nRfCmdMsg;
		// State 0 reports nothing, state 1 is swallowed while a custom inventory runs, and any
		// other state is reset and reported with code -32.
		if (getState() != 0) {
			if (getState() == 1) {
				Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
				return;
			}
			setState(0, this.getState());
			int mCode = CommandState.getCommand();
			nRfCmdMsg = mapRfCmdToMsg(mCode);
			// Message 5 (command 18) is reported as 17 while customInventory is set, so listeners
			// can tell the two inventory kinds apart.
			if (nRfCmdMsg == 5 && customInventory) {
				nRfCmdMsg = 17;
			}
			notifyCallback(0, nRfCmdMsg, -32, null);
		}
	}

	@Override
	protected void onAccessCmdTimeout() {
		Logger.log(0, true, TAG, "indyAccessCmdTimeout " + getState());
		// Unlike the failure path, a timeout always resets and reports, with code 10, whatever the
		// current state.
		setState(0, getState());
		int mCode = CommandState.getCommand();
		int nRfCmdMsg = mapRfCmdToMsg(mCode);
		if (nRfCmdMsg == 5 && customInventory) {
			nRfCmdMsg = 17;
		}
		notifyCallback(0, nRfCmdMsg, 10, null);
	}

	@Override
	protected void setAccessCmdRunning(boolean running) {
		Logger.log(3, false, TAG, "setAccessCndRunningState " + running);
		// Reads and writes share the notifySetting lock, so the flag is seen consistently across
		// the response thread and callers.
		synchronized (notifySetting) {
			accessCmdRunning = running;
		}
	}

	@Override
	protected boolean isAccessCmdRunning() {
		synchronized (notifySetting) {
			return accessCmdRunning;
		}
	}

	// Maps an ISO country code to the reader's region index; 250 when the country is not supported.
	protected int countryCodeToRegion(String country) {
		// Matching is exact and case-sensitive, so "kr" falls through to 250; a null country
		// throws NullPointerException from the String switch. Indices 14 and 38 are never
		// returned.
		switch (country) {
			case "KR":
				return 0;
			case "AD":
			case "AE":
			case "AL":
			case "AM":
			case "AT":
			case "AZ":
			case "BA":
			case "BE":
			case "BG":
			case "BH":
			case "BY":
			case "CH":
			case "CY":
			case "CZ":
			case "DE":
			case "DK":
			case "EE":
			case "ES":
			case "FI":
			case "FR":
			case "GB":
			case "GE":
			case "GR":
			case "HR":
			case "HU":
			case "IE":
			case "IQ":
			case "IS":
			case "IT":
			case "KW":
			case "KZ":
			case "LB":
			case "LT":
			case "LU":
			case "LV":
			case "MC":
			case "MD":
			case "ME":
			case "MK":
			case "MT":
			case "NG":
			case "NL":
			case "NO":
			case "OM":
			case "PL":
			case "PT":
			case "QA":
			case "RO":
			case "RS":
			case "SA":
			case "SE":
			case "SI":
			case "SK":
			case "TN":
			case "TR":
			case "UA":
			case "XK":
				return 1;
			case "US":
			case "DO":
			case "AR":
			case "CA":
			case "CO":
			case "CR":
			case "HN":
			case "MX":
			case "PA":
				return 2;
			case "AU":
				return 3;
			case "BR":
				return 5;
			case "BN":
				return 6;
			case "CN":
				return 7;
			case "HK":
				return 8;
			case "IN":
				return 9;
			case "ID":
				return 10;
			case "IR":
				return 11;
			case "IL":
				return 12;
			case "JP":
				return 13;
			case "JO":
				return 15;
			case "MY":
				return 16;
			case "MA":
				return 17;
			case "NZ":
				return 18;
			case "PK":
				return 19;
			case "PE":
				return 20;
			case "PH":
				return 21;
			case "SG":
				return 22;
			case "ZA":
				return 23;
			case "TW":
				return 24;
			case "TH":
				return 25;
			case "UY":
				return 26;
			case "VE":
				return 27;
			case "VN":
				return 28;
			case "RU":
				return 29;
			case "DZ":
				return 30;
			case "EG":
				return 31;
			case "CL":
				return 32;
			case "GT":
				return 33;
			case "MO":
				return 34;
			case "NI":
				return 35;
			case "KH":
				return 36;
			case "MM":
				return 37;
			case "SV":
				return 40;
			case "PY":
				return 39;
			case "BD":
				return 4;
		}
		return 250;
	}

	public int insertNdKey(int mode, String key) {
		String str = TAG;
		Logger.log(3, false, str, "indy_ND_KeyInsertion");

		if (!isSledAvailable()) {
			return -1;
		}

		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(14);
		// The key is hex text with four characters per 16-bit word; e.g. a 32-character key gives
		// nWcount 8, and a length such as 30 returns -1 before anything is sent.
		int len = key.length();
		if (len % 4 != 0) {
			return -1;
		}
		int nWcount = len / 4;
		char[] chars = key.toCharArray();
		int[] writes = new int[100];
		int nWcount17Over = 0;
		ByteUtils.hexToWords(writes, chars);
		setState(0, getState());
		setState(8, 0);
		// The write order matters: these parameter registers are set first and the write to 61440
		// comes last, after all data words.
		writeMacRegister(2562, 3);
		if (mode == 1) {
			writeMacRegister(2563, 192);
		} else {
			writeMacRegister(2563, 208);
		}

		writeMacRegister(2564, nWcount);
		// Words beyond the first 16 go to a second bank; e.g. nWcount 20 gives nWcount17Over 4.
		if (nWcount >= 17) {
			nWcount17Over = nWcount - 16;
		}
		Logger.log(3, true, str, "nWcount = " + nWcount + " ," + "nWcount17Over = " + nWcount17Over);
		// This loop always writes all 16 slots whatever nWcount is, each with its word index in
		// the upper half; e.g. index 3 with word 0x1234 becomes 0x31234.
		for (int j = 0; j < 16; j++) {
			if (j == 0) {
				writeMacRegister(2568, 0);
			}
			writeMacRegister((int)((short) (2569 + j)), j << 16 | writes[j]);
		}
		if (nWcount17Over > 0) {
			for (int m = 0; m < nWcount17Over; m++) {
				if (m == 0) {
					// Writing 1 to 2568 selects the second bank, so the overflow words reuse
					// registers 2569 onward while carrying indices 16 and up.
					writeMacRegister(2568, 1);
				}
				int regValue = writes[m + 16] | ((m + 16) << 16);
				Logger.log(3, true, TAG, "regValue = " + regValue);
				writeMacRegister((int)((short) ( 2569 + m)), regValue);
			}
		}
		writeMacRegister(61440, 17);
		return 0;
	}


	public int insertNdKeyE710(int mode, String key) {
		Logger.log(3, false, TAG, "indy_ND_KeyInsertionE710");

		if (!isSledAvailable()) {
			return -1;
		}

		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(14);
		int len = key.length();
		if (len % 4 != 0) {
			return -1;
		}
		int nWcount = len / 4;
		setState(0, this.getState());
		setState(8, 0);
		byte[] writes = ByteUtils.hexToBytes(key);
		// The frame is a three-byte header (0, opcode 102, low byte of mode) followed by the key
		// bytes; e.g. four key bytes give a 7-byte frame.
		byte[] data = new byte[writes.length + 3];
		data[0] = (byte) 0;
		data[1] = (byte) 102;
		data[2] = (byte) (mode & 255);
		System.arraycopy(writes, 0, data, 3, writes.length);
		sendControl(data);
		// The E710 path does not write a trigger register; the result arrives through the access
		// response thread started here.
		startAccessCmdResponseThreadE710(0L);
		return 0;
	}

	public int verifyNdKey(int mode) {
		Logger.log(3, false, TAG, "indy_ND_KeyVerification");
		// Always requests eight words; unlike insertion, no key data is written, and the write to
		// 61440 uses 16 rather than 17.
		int nWcount = 8;

		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, 13238271);
		setState(4, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(13);
		writeMacRegister(2562, 3);

		if ( mode == 1) {
			writeMacRegister(2563, 192);
		} else {
			writeMacRegister(2563, 208);
		}

		writeMacRegister(2564, nWcount);
		writeMacRegister(61440, 16);
		return 0;
	}

	public int verifyNdKeyE710(int mode) {
		Logger.log(3, false, TAG, "indy_ND_KeyVerificationE710");

		if (!isSledAvailable()) {
			return -1;
		}
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(13);
		setState(0, this.getState());
		setState(8, 0);
		// Same three-byte header form as insertion, opcode 103, with no payload.
		byte[] data = new byte[]{0, 103, (byte) (mode & 255)};
		sendControl(data);
		startAccessCmdResponseThreadE710(0L);

		return 0;
	}

	public int activateNdKey(int mode) {

		Logger.log(3, false, TAG, "indy_ND_KeyActivation");

		if (!isSledAvailable()) {
			return -1;
		}

		int nWcount = 1;
		setState(0, 13238271);
		setState(8, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(14);

		int[] writes = new int[100];
		// The word written is this fixed constant, not caller data; mode chooses 200 or 216 in
		// place of the 192 or 208 used by insert and verify.
		String key = "E200";
		char[] chars = key.toCharArray();
		ByteUtils.hexToWords(writes, chars);

		writeMacRegister(2562, 3);

		if ( mode == 1) {
			writeMacRegister(2563, 200);
		} else {
			writeMacRegister(2563, 216);
		}

		writeMacRegister(2564, nWcount);
		// Runs once, so only writes[0] is sent, at register 2569 with index 0.
		for (int j = 0; j < 1; j++) {
			writeMacRegister((int)((short) (2569 + j)), j << 16 | writes[j]);
		}
		writeMacRegister(61440, 17);
		return 0;
	}

	public int activateNdKeyE710(final int mode) {
		Logger.log(3, false, TAG, "indy_ND_KeyActivationE710");

		if (!isSledAvailable()) {
			return -1;
		}

		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(14);

		setState(0, this.getState());
		setState(8, 0);
		// Header only, opcode 104 with the low byte of mode.
		sendControl(new byte[]{0, 104, (byte) (mode & 255)});
		startAccessCmdResponseThreadE710(0L);

		return 0;
	}

	public int authenticateTam1() {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");

		if (!isSledAvailable()) {
			return -1;
		}

		// TAM1 takes no parameters: only the command code 48 is written to 61440.
		setState(0, 13238271);
		setState(4194304, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(48);
		writeMacRegister(61440, 48);

		return 0;
	}

	public int authenticateTam1E710() {
		Logger.log(3, false, TAG,  "indy_ND_Authenticate_TAM1E710");

		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, 13238271);
		setState(4194304, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(48);
		sendControl(new byte[]{0, 105});
		startAccessCmdResponseThreadE710(0L);

		return 0;
	}

	public int authenticateTam2(final int multiple, final int inKey, final int outKey) {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");

		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, 13238271);
		setState(8388608, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(49);
		// The three arguments go to the same parameter registers that the key commands use for
		// their own settings.
		writeMacRegister(2562, multiple);
		writeMacRegister(2563, inKey);
		writeMacRegister(2564, outKey);
		writeMacRegister(61440, 49);

		return 0;
	}

	public int authenticateTam2E710(final int multiple, final int inKey, final int outKey) {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2E710");

		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, 13238271);
		setState(8388608, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(49);
		// Frame layout: bytes 0-1 header (0, 106), byte 2 the low byte of multiple, bytes 3-6 the
		// bytes of inKey, and bytes 7-10 those of outKey.
		byte[] data = new byte[11];
		data[0] = (byte) 0;
		data[1] = (byte) 106;
		data[2] = (byte) (multiple & 255);
		byte[] mul = ByteUtils.intToBytes(inKey);
		byte[] iKey = ByteUtils.intToBytes(outKey);
		System.arraycopy(mul, 0, data, 3, mul.length);
		System.arraycopy(iKey, 0, data, 7, iKey.length);
		sendControl(data);
		startAccessCmdResponseThreadE710(0L);

		return 0;
	}

	public int authenticateImj(final String str) {
		Logger.log(3, false, TAG, "indy_IMJ_Authenticate");

		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, 13238271);
		setState(4194304, 0);
		DYNUpdater.reset();
		CommandState.clear();
		CommandState.setCommand(50);
		// A six-byte frame: header (0, 62) and the integer parsed from the hex text at offset 2.
		// Unlike the E710 calls, no response thread is started.
		byte[] prefix = new byte[6];
		int hex = ByteUtils.hexToInt(str);
		byte[] keyBytes = ByteUtils.intToBytes(hex);
		prefix[0] = (byte) 0;
		prefix[1] = (byte) 62;
		System.arraycopy(keyBytes, 0, prefix, 2, keyBytes.length);
		sendControl(prefix);

		return 0;
	}

	protected void setChannelList(int region) {
		// The region indices come from countryCodeToRegion. Region 6 keeps only channels from
		// 800000 to 950000 inclusive, removing through the iterator so the list can shrink during
		// the loop. A non-numeric entry throws NumberFormatException.
		if (region == 6) {
			Iterator<String> it = channelList.iterator();
			while (it.hasNext()) {
				int parseInt = Integer.parseInt(it.next());
				if (parseInt >= 800000 && parseInt <= 950000) {
					// channel within range: keep it
				} else {
					it.remove();
				}
			}
		} else if (region == 19) {
			// Regions 19 and 28 replace the list with fixed channels 500 apart; any other region
			// leaves the list untouched.
			channelList.clear();
			String[] pakistan = new String[]{"920250", "920750", "921250", "921750", "922250", "922750", "923250", "923750", "924250", "924750"};
			Collections.addAll(channelList, pakistan);
		} else if (region == 28) {
			channelList.clear();
			String[] vietnam = new String[]{"918750", "919250", "919750", "920250", "920750", "921250", "921750", "922250", "922750"};
			Collections.addAll(channelList, vietnam);
		}
	}

	private int mapErrorCode(int errorCode) {
		// Device codes 1 to 9 become -48 to -40 (code minus 49, so 9 gives -40); anything else
		// becomes -1.
		switch (errorCode) {
			case 9:
				return -40;
			case 8:
				return -41;
			case 7:
				return -42;
			case 6:
				return -43;
			case 5:
				return -44;
			case 4:
				return -45;
			case 3:
				return -46;
			case 2:
				return -47;
			case 1:
				return -48;
			default:
				return -1;
		}
	}

	@Override
	protected int mapCmdCode(final int cmdType) {
		int nState;
		switch (cmdType) {
			default: {
				nState = 0;
				break;
			}
			case 1:
			case 9:
			case 11:
			case 15:
			case 29:
			case 36:
			case 37: {
				nState = 1;
				break;
			}
			case 7: {
				nState = 4;
				break;
			}
			case 13: {
				nState = 2;
				break;
			}
			case 14: {
				nState = 3;
				break;
			}
			case 32: {
				nState = 8;
				break;
			}
			case 17: {
				nState = 7;
				break;
			}
			case 12: {
				nState = 9;
				break;
			}
			case 30: {
				nState = 6;
				break;
			}
			case 31: {
				nState = 5;
				break;
			}
		}
		return nState;
	}

	/**
	 * Returns exactly what mapCmdCode returns for every input.
	 */
	protected int mapCmdCodeCompat(final int iParam) {
		int nRfCmdMsg;
		switch (iParam) {
			default: {
				nRfCmdMsg = 0;
				break;
			}
			case 1:
			case 9:
			case 11:
			case 15:
			case 29:
			case 36:
			case 37: {
				nRfCmdMsg = 1;
				break;
			}
			case 7: {
				nRfCmdMsg = 4;
				break;
			}
			case 13: {
				nRfCmdMsg = 2;
				break;
			}
			case 14: {
				nRfCmdMsg = 3;
				break;
			}
			case 32: {
				nRfCmdMsg = 8;
				break;
			}
			case 17: {
				nRfCmdMsg = 7;
				break;
			}
			case 12: {
				nRfCmdMsg = 9;
				break;
			}
			case 30: {
				nRfCmdMsg = 6;
				break;
			}
			case 31: {
				nRfCmdMsg = 5;
				break;
			}
		}
		return nRfCmdMsg;
	}
}
