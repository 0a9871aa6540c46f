/*
 * Builds command frames for a sled reader, sends them over the BT link and turns the sled's reply
 * into an int status or a SelectionCriterias. Every request follows the same order. It checks
 * isActive, clears the shared command sequence, records the command code or setting type and sets
 * a state code. It then sends the bytes and starts a response thread, and once that returns it
 * reads getLastResponse. If sending fails or the code is unknown, state is reset with setState(0,
 * getState()) and -1 is returned. Register writes also store the new value in the shared
 * indySettings before the frame goes out, and selection writes fill bitCriterias or the applied
 * selection criteria.
 */
package co.kr.veldazo.sled;
import java.util.Timer;
import java.util.TimerTask;

class BTProtocol extends BaseProtocol {
	private static final String TAG = "BTProtocol";
	/**
	 * Both handlers are built with a reference back to this protocol instance, so they exist from
	 * construction on.
	 */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected final BTHandler btHandler = new BTHandler(this);
	
	/**
	 * Set to true by getRegBitSelSetting before the selection entries are read; nothing in this
	 * class sets it back to false.
	 */
	boolean selectionQueried = false;
	int retryCount = 0;
	int lastCode;
	int lastValue;
	int stepCount = 1;
	
	private Timer ackDummyTimer;
	private TimerTask ackDummyTask;
	private boolean ackDummyRunning = false;
	
	ITriggerAction triggerAction = null;
	
	protected static final Object LOCK = new Object();
	
	/**
	 * Sends a one-byte command and returns the sled's reply parsed as an int, or -1 when inactive,
	 * unknown, unsent or unanswered. Each known code first selects its own state value. Most codes
	 * then fall through to the shared send-and-wait tail at the end. For example, cmd 1 sets state
	 * 65632, sends the single byte 1, waits with no extra delay and returns parseInt of the last
	 * response.
	 */
	protected int processSingleByteCommand(byte cmd)
	{
		Logger.log(3, false, TAG, "processSDCmdE710 1");
		long delay = 0;
		byte[] buf;

		if (!isActive()) {
			return -1;
		}
		
		// The command sequence is shared with the other request methods, so it is cleared before
		// every new code is recorded.
		command.clear();
		command.setCommandCode(cmd);

		switch (cmd) {
		// Unlike the other codes, this one sends five bytes, the command followed by the first
		// four argument bytes. It needs getArgumentBytes to hold at least four bytes. It returns
		// -1 straight away on a failed send, without the state reset used elsewhere.
		case -128:
			setState(65792, 0);
			buf = getArgumentBytes();
			if (sendData(new byte[]{cmd, buf[0], buf[1], buf[2], buf[3]}) <= 0) {
				return -1;
			}
			startSDResponseThread(0);
			if (getLastResponse() == null) {
				return -1;
			}
			return ByteUtils.parseInt(getLastResponse());
		case -124:
			// The only single-byte command that waits with a 10000 delay; every other path passes
			// 0 to startSDResponseThread.
			delay = 10000;
			setState(65808, 0);
			break;
		case -111:
			setState(66048, 0);
			break;
		case -96:
			setState(66448, 0);
			break;
		case -77:
			// Fire-and-forget: the callback is raised and the byte is sent, but no response is
			// awaited, and 0 is returned whatever sendByte reported.
			notifyCallback(4, 89, 0, null);
			setState(66640, 0);
			sendByte((byte) -77);
			return 0;
		case -75:
			setState(66672, 0);
			break;
		case -73:
			setState(66704, 0);
			break;
		case -44:
			// Handled inline because its reply is parsed with an explicit radix of 10 rather than
			// with ByteUtils.parseInt.
			setState(67424, 0);
			if (sendByte(cmd) <= 0) {
				setState(0, getState());
				return -1;
			}
			startSDResponseThread(0);
			Logger.log(3, false, TAG, "end processSDCmd 1");
			if (getLastResponse() == null) {
				return -1;
			}
			return ByteUtils.parseWithRadix(getLastResponse(), 10);
		case 25:
			setState(66944, 0);
			break;
		case 31:
			setState(67360, 0);
			break;
		case 1:
			setState(65632, 0);
			break;
		case 2:
			setState(65648, 0);
			break;
		case 7:
			setState(65680, 0);
			break;
		case 8:
			setState(65584, 0);
			break;
		case 28:
			setState(66592, 0);
			break;
		case 29:
			// State is reset before sending, and writeByte is used instead of sendByte. No reply
			// is read, so success is simply 0.
			setState(0, getState());
			if (writeByte(cmd) <= 0) {
				return -1;
			}
			return 0;
		case 112:
			setState(65552, 0);
			break;
		case 113:
			setState(65568, 0);
			break;
		case -31:
			setState(66160, 0);
			break;
		case -30:
			setState(66176, 0);
			break;
		case -29:
			setState(66192, 0);
			break;
		case -28:
			setState(66304, 0);
			break;
		case -27:
			setState(66320, 0);
			break;
		case 17:
			setState(65920, 0);
			break;
		case 18:
			setState(65936, 0);
			break;
		case 19:
			setState(65904, 0);
			break;
		case 20:
			setState(66064, 0);
			break;
		case 21:
			setState(66368, 0);
			break;
		case 22:
			setState(66384, 0);
			break;
		case 64:
			setState(67088, 0);
			break;
		case 65:
			setState(67104, 0);
			break;
		case 66:
			setState(67120, 0);
			break;
		case 67:
			setState(67136, 0);
			break;
		case 68:
			setState(67152, 0);
			break;
		case 69:
			setState(67168, 0);
			break;
		case 70:
			setState(67184, 0);
			break;
		case 71:
			setState(67200, 0);
			break;
		case 72:
			setState(67216, 0);
			break;
			
		default:
			// Any code not listed is rejected before anything is sent, leaving the state reset.
			setState(0, getState());
			return -1;
		}
		// Shared tail: a failed send resets state and returns -1, while a successful one blocks on
		// the response thread with the delay picked above.
		if (sendByte(cmd) > 0) {
			startSDResponseThread(delay);
		} else {
			setState(0, getState());
			return -1;
		}
		
		Logger.log(3, false, TAG, "end processSDCmdE710 1");
		
		// A null reply after the thread ends is treated as an interface error rather than parsed.
		if (getLastResponse() == null) {
		    Logger.log(3, false, TAG, "SLED_INTERFACE_ERROR");
			return -1;
		}
		
		return ByteUtils.parseInt(getLastResponse());
	}
	
	/**
	 * Sends a two-byte frame {cmd, option} and returns the parsed reply. Only the listed codes are
	 * accepted, and each has its own state value. Any other code resets the state and returns -1
	 * without sending.
	 */
	protected int processTwoByteCommand(byte cmd, byte option)
	{
		Logger.log(3, false, TAG, "processSDCmdE710 2");
		
		if (!isActive()) {
			return -1;
		}
		
		command.clear();
		command.setCommandCode(cmd);
		
		switch (cmd) {
		case -123:
			setState(65824, 0);
			break;
		case -122:
			setState(65840, 0);
			break;
		case -119:
		    setState(65888, 0);
		    break;
		case -117:
		    setState(67344, 0);
		    break;
		case -112:
		    setState(65872, 0);
		    break;
		case -106:
		    setState(66576, 0);
		    break;
		case -76:
		    setState(66656, 0);
		    break;
		case -74:
		    setState(66688, 0);
		    break;
		case -47:
			// Reply content is not parsed for this code: any non-null response counts as success
			// and yields 0.
			setState(67392, 0);
			if (sendData(new byte[]{cmd, option}) <= 0) {
				setState(0, getState());
				return -1;
			}
			startSDResponseThread(0);
			Logger.log(3, false, TAG, "end processSDCmd 2");
			if (getLastResponse() == null) {
				Logger.log(3, false, TAG, "Region Info is NULL!!!");
				return -1;
			}
			return 0;
		case -109:
		    setState(66336, 0);
		    break;
		case -108:
		    setState(66352, 0);
		    break;

		default:
			setState(0, getState());
			return -1;
		}
		
		if (sendData(new byte[]{cmd, option}) > 0) {
			startSDResponseThread(0);
		} else {
			setState(0, getState());
			return -1;
		}
		
		Logger.log(3, false, TAG, "end processSDCmdE710 2");
		
		if (getLastResponse() == null) {
			return -1;
		}
		
		return ByteUtils.parseInt(getLastResponse());
	}
	
	/**
	 * Sends cmd followed by the caller's argument bytes and returns the parsed reply. For example,
	 * cmd -125 with arg {5, 6} sends {-125, 5, 6}, and a null arg sends just {-125}.
	 */
	protected int processByteArrayCommand(byte cmd, byte[] arg)
	{
		Logger.log(3, false, TAG, "processSDCmdE710 3");
		
		if (!isActive()) {
			return -1;
		}
		
		command.clear();
		command.setCommandCode(cmd);
		
		switch (cmd) {
		case -125:
			setState(66432, 0);
			break;
		case -72:
			setState(66816, 0);
			break;
		case -70:
			setState(66848, 0);
			break;
		case -68:
			setState(66880, 0);
			break;
		case -66:
			setState(66912, 0);
			break;
		case -46:
			setState(67376, 0);
			break;
		case -45:
			setState(67408, 0);
			break;
		default:
			setState(0, getState());
			return -1;
		}

		byte[] send;
		if (arg != null) {
			send = new byte[1 + arg.length];
			send[0] = cmd;
			for (int i = 0, length = arg.length; i < length; i++) {
				send[i + 1] = arg[i];
			}
		} else {
			send = new byte[]{cmd};
		}

		if (sendData(send) > 0) {
			startSDResponseThread(0);
		} else {
			setState(0, getState());
			return -1;
		}
		
		Logger.log(3, false, TAG, "end processSDCmdE710 3");
		
		if (getLastResponse() == null) {
			return -1;
		}
		
		return ByteUtils.parseInt(getLastResponse());
	}
	
	/**
	 * Queries a register setting with a control frame that starts with 0. id and arg are parsed as
	 * ints, and anything unparsable becomes 0. Only types 97 and 89 build a frame. Any other type
	 * leaves rv at 0, so the state is reset and -1 is returned.
	 */
	protected int getRegSettingE710(int type, String id, String arg)
	{
		Logger.log(3, false, TAG, "indyGetRegSettingE710 1");
		
		if (!isActive()) {
			return -1;
		}
		
		int payload = 0;
		int usageregion = ByteUtils.parseIntOrDefault(id, 0);
		int enabled = ByteUtils.parseIntOrDefault(arg, 0);
		
		setState(0, getState());
		int rv = 0;
		
		// The command sequence is created on demand here, so this query also works when no
		// sequence exists yet.
		if (command == null) {
			command = new CommandSequence();
		}
		command.clear();
		command.setSettingType(type);
		setState(512, 0);

		switch (type) {
		case 97:
			payload = 89;
			// Only the low byte of usageregion is sent, so usageregion 258 goes out as 2.
			rv = sendControl(new byte[]{0, (byte) payload, (byte) (usageregion & 0xFF)});
			break;

		case 89:
			payload = 0x80;
			
			// The five-byte argument is all zero unless usageregion is 1. In that case byte 0 is 1
			// and the bytes of enabled follow from offset 1. That leaves room for four bytes, so
			// intToBytes must return no more than four. Other usageregion values also send zeros.
			byte[] arg1 = new byte[5];
			if (usageregion == 0) {
				arg1[0] = (byte) 0x00;
				arg1[1] = (byte) 0x00;
				arg1[2] = (byte) 0x00;
				arg1[3] = (byte) 0x00;
				arg1[4] = (byte) 0x00;
			} else if (usageregion == 1) {
				arg1[0] = 0x01;
				byte[] array = ByteUtils.intToBytes(enabled);
				System.arraycopy(array, 0, arg1, 1, array.length);
			}
			
			byte[] sp_mode_send = new byte[2 + 5];
			sp_mode_send[0] = 0;
			sp_mode_send[1] = (byte) payload;
			// The finished frame is seven bytes: 0, 0x80, then the five argument bytes.
			System.arraycopy(arg1, 0, sp_mode_send, 2, 5);
			rv = sendControl(sp_mode_send);
			break;
		}
		
		if (rv > 0) {
			int timeout = 0;
			// Only type 36 waits with a 700 timeout; every other type starts the setting response
			// thread with 0.
			switch (type) {
			case 36:
				timeout = 700;
				break;
			default:
				timeout = 0;
				break;
			}
			startIndySettingResponseThread(timeout);
		} else {
			setState(0, getState());
			return -1;
		}
		
		Logger.log(3, false, TAG, "end indyGetRegSettingE710 1");
		
		if (getLastResponse() == null) {
			return -1;
		}
		
		return ByteUtils.parseInt(getLastResponse());
	}
	
	/**
	 * Reads one register by sending the two-byte frame {0, code}, where code comes from the type
	 * table below. For example, type 19 sends {0, 16} and type 36 sends {0, 30}, the latter waited
	 * on with a 700 timeout. A type not in the table sends nothing, so rv stays 0 and -1 is
	 * returned.
	 */
	protected int getRegSetting(int type)
	{
		Logger.log(3, false, TAG, "indyGetRegSetting");
		
		if (!isActive()) {
			return -1;
		}
		
		int rv = 0;
		setState(0, getState());
		
		command.clear();
		command.setSettingType(type);
		setState(512, 0);
		
		switch(type) {
		case 19:
			rv = sendControl(new byte[]{0, 16});
			break;
			
		case 22:
			rv = sendControl(new byte[]{0, 0});
			break;
			
		case 28:
			rv = sendControl(new byte[]{0, 10});
			break;
			
		case 31:
			rv = sendControl(new byte[]{0, 4});
			break;

		case 33:
			rv = sendControl(new byte[]{0, 10});
			break;

		case 36:
			rv = sendControl(new byte[]{0, 30});
			break;

		case 88:
			rv = sendControl(new byte[]{0, 72});
			break;

		case 95:
			rv = sendControl(new byte[]{0, -127});
			break;

		case 25:
			rv = sendControl(new byte[]{0, 8});
			break;

		case 26:
			rv = sendControl(new byte[]{0, 10});
			break;

		case 51:
			rv = sendControl(new byte[]{0, 18});
			break;

		case 52:
			rv = sendControl(new byte[]{0, 14});
			break;
			
		case 38:
			rv = sendControl(new byte[]{0, 20});
			break;
			
		case 39:
			rv = sendControl(new byte[]{0, 22});
			break;
			
		case 40:
			rv = sendControl(new byte[]{0, 12});
			break;
		}
		
		if (rv > 0) {
			int timeout = 0;
			switch (type) {
			case 36:
				timeout = 700;
				break;
			default:
				timeout = 0;
				break;
			}
			startIndySettingResponseThread(timeout);
		} else {
			setState(0, getState());
			return -1;
		}
			
		Logger.log(3, false, TAG, "end indyGetRegSetting");
		
		if (getLastResponse() == null) {
			return -1;
		}
		
		return ByteUtils.parseInt(getLastResponse());
	}

	/**
	 * Uploads a channel table. A null or empty table, or a size outside 0 to 40, returns -3 before
	 * any state changes. Otherwise size and table are stored in indySettings and framed as 0, 55,
	 * size, entry count, then four bytes per parsed entry. Two entries give a 4 + 2*4 = 12 byte
	 * frame.
	 */
	protected int setChannelTableE710(int region, int size, String[] table)
	{
		Logger.log(3, false, TAG, "indySetRegSettingE710 1");	
		
		if (!isActive()) {
			return -1;
		}

		if (table == null || table.length == 0) {
			Logger.log(3, true, TAG, "no channel table");
			return -3;
		} else if (size > 40 || size < 0) {
			Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");

			return -3;
		} else {
	        setState(0, getState());

	        command.clear();
	        command.setSettingType(region);

	        setState(1024, 0);
	        // Callback code 21 is raised before the frame is built, so listeners hear of the
	        // change even before anything is sent.
	        notifyCallback(0, 21, 0, null);
	        indySettings.setChannelRegion(size);
	        indySettings.setChannelTable(table);

	        int length = table.length;
	        byte[] send = new byte[2 + 2 + (length * 4)];
	        int count = 0;

	        send[count++] = 0;
	        send[count++] = 55;
	        send[count++] = (byte) (size & 0xFF);
	        // The entry count is masked to one byte, so a table with more than 255 entries would
	        // report a wrapped count.
	        send[count++] = (byte) (length & 0xFF);
	        for (int i = 0; i < length; i++) {
	            byte[] array = ByteUtils.intToBytes(ByteUtils.parseInt(table[i]));
	            System.arraycopy(array, 0, send, count, array.length);
	            // The offset advances a fixed 4 per entry, which matches the frame size only while
	            // intToBytes yields four bytes.
	            count = count + 4;
	        }
	        // A failed send resets state and returns -1; otherwise the response thread is started
	        // and 0 is returned.
	        if (sendControl(send) <= 0) {
	            setState(0, getState());
	            return -1;
	        }

			startIndySettingResponseThread(0);
			
			return 0;
		}
	}
	
	/**
	 * Writes one register setting and returns 0 when the control frame was sent, or -1 otherwise.
	 * langId is parsed into lang, with 0 when it cannot be parsed, and most cases first store lang
	 * in indySettings. They then send 0, a per-type code and the bytes of the value. For example,
	 * type 96 with langId "30" stores transmit power 30 and sends {0, -126, 30}. Unlisted types
	 * send nothing and return -1.
	 */
	protected int setRegSettingE710(int type, String langId, String val1, String val2, String val3)
	{
		Logger.log(3, false, TAG, "indySetRegSettingE710");
		
		if (!isActive()) {
			return -1;
		}

        setState(0, getState());

        command.clear();
        command.setSettingType(type);

        int lang = ByteUtils.parseIntOrDefault(langId, 0);
        setState(1024, 0);
        int rv = 0;

        switch(type) {
        case 19:
            indySettings.setRegion(lang);

            byte[] Region_send1 = ByteUtils.intToBytes(lang);
            byte[] Region_send2 = new byte[2 + Region_send1.length];

            Region_send2[0] = 0;
            Region_send2[1] = 17;
            System.arraycopy(Region_send1, 0, Region_send2, 2, Region_send1.length);
            rv = sendControl(Region_send2);
            break;
        case 25:
            indySettings.setFreqHopTime(lang);

            // The value sent is read back from indySettings after storing it, not taken from lang
            // directly; types 51, 52, 38 and 39 do the same.
            byte[] Hop_send1 = ByteUtils.intToBytes(indySettings.getFreqHopTime());
            byte[] Hop_send2 = new byte[2 + Hop_send1.length];

            Hop_send2[0] = 0;
            Hop_send2[1] = 9;
            System.arraycopy(Hop_send1, 0, Hop_send2, 2, Hop_send1.length);
            rv = sendControl(Hop_send2);

            break;
        case 61:
            // langId is used raw here: a null langId throws on equals, and a non-numeric one
            // throws from Integer.parseInt. Values other than "0" and "1" leave the stored flag
            // unchanged but are still sent.
            if(langId.equals("1")) {
                indySettings.setLfNotchEnabled(true);
            } else if(langId.equals("0")) {
                indySettings.setLfNotchEnabled(false);
            }
            rv = sendControl(new byte[] {0, 67, (byte) Integer.parseInt(langId)});
            break;
        case 51:
            indySettings.setIntFreqTable(lang);

            byte[] IND_send1 = ByteUtils.intToBytes(indySettings.getIntFreqTable());
            byte[] IND_send2 = new byte[2 + IND_send1.length];

            IND_send2[0] = 0;
            IND_send2[1] = 19;
            System.arraycopy(IND_send1, 0, IND_send2, 2, IND_send1.length);
            rv = sendControl(IND_send2);
            break;
        case 52:
            indySettings.setRfSettlingTime(lang);

            byte[] RF_send1 = ByteUtils.intToBytes(indySettings.getRfSettlingTime());
            byte[] RF_send2 = new byte[2 + RF_send1.length];

            RF_send2[0] = 0;
            RF_send2[1] = 15;
            System.arraycopy(RF_send1, 0, RF_send2, 2, RF_send1.length);
            rv = sendControl(RF_send2);
            break;
        case 87:
            indySettings.setLfNotch(lang);
            // Sends the single byte from ByteUtils.intToByte, while type 98 below masks lang to
            // its low byte and appends the bytes of val1.
            rv = sendControl(new byte[]{0, 73, ByteUtils.intToByte(lang)});
            break;
        case 98:
            indySettings.setLfNotch(lang);
            indySettings.setLfNotchValue(val1);
            byte[] arg2 = ByteUtils.intToBytes(ByteUtils.parseIntOrDefault(val1, 0));

            byte[] Notch_send2 = new byte[3 + arg2.length];

            Notch_send2[0] = 0;
            Notch_send2[1] = 96;
            Notch_send2[2] = (byte) (lang & 0xFF);
            System.arraycopy(arg2, 0, Notch_send2, 3, arg2.length);
            rv = sendControl(Notch_send2);
            break;
        case 96:
            indySettings.setTransmitPower(lang);
            rv = sendControl(new byte[]{0, -126, (byte) lang});
            break;
        case 62:
            indySettings.setSelectFilter(lang);
            byte[] Filter_send1 = ByteUtils.intToBytes(lang);
            byte[] Filter_send2 = new byte[2 + Filter_send1.length];

            Filter_send2[0] = 0;
            Filter_send2[1] = 65;
            System.arraycopy(Filter_send1, 0, Filter_send2, 2, Filter_send1.length);

            rv = sendControl(Filter_send2);
            break;
        case 38:
            indySettings.setRfSp(lang);
            byte[] RF_send3 = ByteUtils.intToBytes(indySettings.getRfSp());
            byte[] RF_send4 = new byte[2 + RF_send3.length];

            RF_send4[0] = 0;
            RF_send4[1] = 21;
            System.arraycopy(RF_send3, 0, RF_send4, 2, RF_send3.length);

            rv = sendControl(RF_send4);
            break;
        case 39:
            indySettings.setENotch(lang);
            byte[] ENOTCH_send1 = ByteUtils.intToBytes(indySettings.getENotch());
            byte[] ENOTCH_send2 = new byte[2 + ENOTCH_send1.length];

            ENOTCH_send2[0] = 0;
            ENOTCH_send2[1] = 23;
            System.arraycopy(ENOTCH_send1, 0, ENOTCH_send2, 2, ENOTCH_send1.length);

            rv = sendControl(ENOTCH_send2);
            break;
        case 40:
            indySettings.setExtraSetting(lang);
            byte[] Extra_send1 = ByteUtils.intToBytes(lang);
            byte[] Extra_send2 = new byte[2 + Extra_send1.length];

            Extra_send2[0] = 0;
            Extra_send2[1] = 13;
            System.arraycopy(Extra_send1, 0, Extra_send2, 2, Extra_send1.length);

            rv = sendControl(Extra_send2);
            break;
        case 31:
            indySettings.setLfNotchUsage(lang);
            byte[] Setu_send1 = ByteUtils.intToBytes(lang);
            byte[] Setu_send2 = new byte[2 + Setu_send1.length];

            Setu_send2[0] = 0;
            Setu_send2[1] = 5;
            System.arraycopy(Setu_send1, 0, Setu_send2, 2, Setu_send1.length);
            rv = sendControl(Setu_send2);
            break;
        case 33:
            indySettings.setSpModePrefix(ByteUtils.parseIntOrDefault(val1, 0));
            indySettings.setSpMode(lang);
            indySettings.setSpModeSuffix(ByteUtils.parseIntOrDefault(val2, 0));
            // Six-byte frame: 0, 11, prefix from val1, lang, suffix from val2 and a trailing 0,
            // each masked to its low byte.
            rv = sendControl(new byte[]{0,
                    11,
                    (byte) (ByteUtils.parseIntOrDefault(val1, 0) & 0xFF),
                    (byte) (lang & 0xFF),
                    (byte) (ByteUtils.parseIntOrDefault(val2, 0) & 0xFF),
                    (byte) 0});
            break;
        case 27:
            // val2 and val3 are parsed without a default, unlike val1 elsewhere. Here rv is the
            // result of removeSelection rather than of a control send.
            makeSelectCondition(lang, val1, ByteUtils.parseInt(val2), ByteUtils.parseInt(val3));
            rv = removeSelection();
            break;
        }

        if (rv > 0) {
            startIndySettingResponseThread(0);
        } else {
            setState(0, getState());
            return -1;
        }

        Logger.log(3, false, TAG, "end indySetRegSettingE710");

        if (rv > 0) {
            return 0;
        }

        return -1;
	}
	
	/**
	 * Reads the eight selection slots 0 to 7 in turn. A slot answered "1" has its criterion taken
	 * from the current response and added. A slot answered "0" has nothing to add, and a null
	 * answer means the read failed. Slots that fail, are empty or throw
	 * StringIndexOutOfBoundsException are skipped, so the result may hold fewer than eight
	 * criteria.
	 */
	private SelectionCriterias buildSelectionCriterias()
	{
		SelectionCriterias criterias = new SelectionCriterias();
		for (byte e = 0; e < 8; e = (byte) (e + 1)) {
			String rv = getSelectionEntry(e);
			if ((rv != null) && (rv.equals("1"))) {
				CommandResponse crResp = getResponse();
				if (crResp != null) {
					try {
						Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::" + "type = " + crResp.getTypeName() + " ," + "mask = " + crResp.getMask() + " ,startPos = " + crResp.getStartPos() + " ,length = " + crResp.getLength() + " ,action = " + crResp.getAction());
						criterias.makeCriteriaChecked(crResp.getType(), crResp.getMask(), crResp.getStartPos(), crResp.getLength(), crResp.getAction());
					} catch (StringIndexOutOfBoundsException ie) {
						continue;
					}
				} else {
					Logger.log(3, true, TAG, "CRITERIA is NULL");
				}
			} else if ((rv != null) && (rv.equals("0"))) {
				Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
			} else if (rv == null) {
				Logger.log(3, true, TAG, "GET SELECTION FAILED");
			}
		}
		return criterias;
	}

	/**
	 * Applies bit-level selection criteria. Only type 37 copies them into bitCriterias and calls
	 * applySelection. State is set to 1024 before and setState(0, 1024) is called after in every
	 * case. Returns 0 only when applySelection gave a positive result, so any other type yields
	 * -1.
	 */
	protected int setRegBitSelSetting(int i, SelectionCriterias criterias) 
	{
		Logger.log(3, false, TAG, "indySetRegBitSelSettingE710");
		
		if (!isActive()) {
			return -1;
		}
		
		setState(0, getState());
		int rv = 0;
		
		command.clear();
		command.setSettingType(i);
		
		setState(1024, 0);

		switch (i) {
		case 37:
			copyBitSelection(criterias);

			rv = applySelection();
			break;
		}
		
		setState(0, 1024);
		
		if (rv > 0) {
			return 0;
		}
		
		return -1;
	}
	
	/**
	 * Returns the sled's current selection criteria for type 30. It returns null when inactive or
	 * for any other type. Unlike the write methods, it sets no busy state of its own around the
	 * reads.
	 */
	protected SelectionCriterias getRegBitSelSetting(int type)
	{
		Logger.log(3, false, TAG, "indyGetRegBitSelSettingE710");
		
		if (!isActive()) {
			return null;
		}
		
		selectionQueried = true;
		setState(0, getState());
		command.clear();
		command.setSettingType(type);
		SelectionCriterias rv = null;
		switch (type) {
		case 30: 
			rv = buildSelectionCriterias();
		}
		Logger.log(3, false, TAG, "end indyGetRegBitSelSettingE710");
		
		return rv;
	}

	/**
	 * Replaces the contents of bitCriterias with a copy of every criterion in criterias, creating
	 * bitCriterias if it does not exist. An empty criteria list leaves the existing bitCriterias
	 * untouched.
	 */
	private void copyBitSelection(SelectionCriterias criterias) 
	{
		Logger.log(3, true, TAG, "copyBitSelectionE710::" + "Criteria size = " + ((criterias != null && criterias.getCriteria() != null) ? criterias.getCriteria().size() : 0));
		if ((criterias != null) && (criterias.getCriteria() != null) && (criterias.getCriteria().size() > 0)) {
			if (bitCriterias != null) {
				if ((bitCriterias.getCriteria() != null) && (bitCriterias.getCriteria().size() > 0)) {
					bitCriterias.getCriteria().clear();
				}
			} else {
				bitCriterias = new SelectionCriterias();
			}
			for (SelectionCriterias.Criteria e : criterias.getCriteria()) {
				Logger.log(3, true, TAG, "copyBitSelectionE710::" + "type = " + e.getSelectMemType() + " ," + "mask = " + e.getMaskValue() + " ,startPos = " + e.getStartPosValue() + " ,length = " + e.getSelectMaskLengthBit() + " ,action = " + e.getSelectAction());
				bitCriterias.makeBitCriteriaInternal(e.getSelectMemType(), e.getMaskValue(), e.getStartPosValue(), e.getSelectMaskLengthBit(), e.getSelectAction());
			}
		}
	}

	/**
	 * Same flow as setRegBitSelSetting, but the criteria go through applySelectionCriterias
	 * instead of being copied into bitCriterias. Only type 37 reaches applySelection, and other
	 * types return -1 after the state is set and cleared.
	 */
	protected int setRegSelSetting(int i, SelectionCriterias criterias) 
	{
		Logger.log(3, false, TAG, "indySetRegSelSettingE710 1");
		
		if (!isActive()) {
			return -1;
		}
		
		setState(0, getState());
		int rv = 0;
		
		command.clear();
		command.setSettingType(i);
		
		setState(1024, 0);
		
		switch (i) {
		case 37:
			applySelectionCriterias(criterias);
			rv = applySelection();
			break;
		default:
			break;
		}
		
		setState(0, 1024);
		if (rv > 0) {
			return 0;
		}
		
		return -1;
	}
	
}
