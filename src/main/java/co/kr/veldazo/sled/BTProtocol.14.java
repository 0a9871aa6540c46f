/*
 * Configures a sled device and exchanges commands with it, with most request methods following one
 * pattern: check isSledAvailable, record the request id in commandState, set a state flag, issue a
 * register or OEM read or write, start the response thread, and convert getLastResponse() into the
 * result. Values that only the host needs are kept in readerConfig, while device values go through
 * the register helpers. The transceive variants share one send path chosen by protocol version and
 * differ only in the state flag and the wait value they pass to the response thread. Saving a
 * channel table runs on its own thread and reports its start and end through notifyCallback.
 */
package co.kr.veldazo.sled;

class BTProtocol extends BaseProtocol {

	private static final String TAG = "BTProtocol";
	ITriggerAction triggerAction = null;
	protected int mode = 0;

	protected static final Object LOCK = new Object();

	int statusValue;
	/**
	 * Both handlers receive this instance during field initialization, which runs before any
	 * constructor body, so they must not rely on state the constructor sets.
	 */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(
			this);
	protected final BTHandler handler2 = new BTHandler(this);
	private boolean busy;

    private BarcodeResponseThread barcodeThread;

    boolean deviceFlag = false;
	int vendorId = 0;
	int productId = 1;
	/**
	 * Bluetooth deviceMAC
	 */
	String deviceMac = "00:00:00:00:00:00";

	// Repeats every 4 seconds while keep-alive is enabled
	private final Runnable keepAliveRunnable = new Runnable() {
		@Override
		public void run() {
			// The flag is checked on every run, so clearing keepAliveEnabled ends the cycle at the
			// next tick without removing the posted callback, and no keep-alive is sent after
			// that.
			if (!keepAliveEnabled) {
				return;
			}
			sendKeepAlive();
			keepAliveHandler.postDelayed(this, 4000L);
		}
	};

	/**
	 * Always returns 0 as soon as the worker thread starts, so the caller only learns that the
	 * save began; the outcome arrives later as notifyCallback(0, 22, ...) with 0 for success or -1
	 * when writeChannelData fails.
	 */
	private int startChannelTableSave() {
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");

		Thread t = (new Thread() {
			public void run() {
				int nResult;

				setActive(true);
				notifyCallback(0, 21, 0, null);

				// Only this first write ends the save early; the later register writes are
				// combined into nResult and checked at the end.
				nResult = writeChannelData(2, true);
				if (nResult != 0) {
					Logger.log(0, true, TAG,
							"Region setting error nResult = " + nResult);
					setActive(false);
					notifyCallback(0, 22, -1, null);
					return;
				}

				int nRegion_temp = readerConfig.getGlobalBand();
				int nCblfTemp = 0;
				// The CBLF value written to every enabled channel's third register is chosen once
				// per save from how mapCmdCode classifies the current band.
				if (mapCmdCode(nRegion_temp) == 1) {
					nCblfTemp = 336003840;
				} else {
					nCblfTemp = 336003328;
				}

				final short page = (short) 0xAC;
				// Register 0xAC (172) gets 250 before the channel writes and the real band after
				// them, and getOemSetting2(11) at the end reads this same address back.
				nResult |= writeRegister(page, 250);

				// Each channel uses three OEM registers starting at 188:
				// enable flag, frequency value and CBLF value
				for (int ch_i = 0; ch_i < 50; ch_i++) {
					if (ch_i < readerConfig.getChannelCount()) {
						final short u8Idx = (short) (188 + (ch_i * 3));
						// Every slot below the channel count is first written as 1 and is
						// rewritten as 3 only when its index appears in the enabled list.
						nResult |= writeRegister(u8Idx, 1);

						// The enabled list is fetched again for each slot, so a change to
						// readerConfig during the save can affect later slots.
						int[] nChannels = readerConfig.getEnabledChannels();
						int nCountChannels = nChannels.length;
						for (int f = 0; f < nCountChannels; f++) {
							if (ch_i == nChannels[f]) {
								nResult |= writeRegister(u8Idx, 3);

								int Port3_triciveregister99_value = 3;
								// In bands 5 and 32 the low channels count from the base frequency
								// and the higher ones from a fixed start; for example band 5 with
								// ch_i = 12 gives 3661 + spacing * 2, then ORs in the upper bits
								// shifted left by 16.
								if (nRegion_temp == 5) {
									if(ch_i < 10)
									{
										Port3_triciveregister99_value = readerConfig.getBaseFrequency() + ((readerConfig.getChannelSpacing()) * ch_i);
										// OR with the upper bits shifted by 16 puts them above the
										// low 16 bits, e.g. upper bits 1 add 65536 when the low
										// part is below 65536.
										Port3_triciveregister99_value = Port3_triciveregister99_value
												| ((readerConfig.getFrequencyUpperBits()) << 16);
									}
									else
									{
										Port3_triciveregister99_value = 3661 + ((readerConfig.getChannelSpacing()) * (ch_i-10));
										Port3_triciveregister99_value = Port3_triciveregister99_value
												| ((readerConfig.getFrequencyUpperBits()) << 16);
									}
								} else if (nRegion_temp == 32) {
									if(ch_i < 12)
									{
										Port3_triciveregister99_value = readerConfig.getBaseFrequency() + ((readerConfig.getChannelSpacing()) * ch_i);
										Port3_triciveregister99_value = Port3_triciveregister99_value
												| ((readerConfig.getFrequencyUpperBits()) << 16);
									}
									else
									{
										Port3_triciveregister99_value = 3701 + ((readerConfig.getChannelSpacing()) * (ch_i-12));
										Port3_triciveregister99_value = Port3_triciveregister99_value
												| ((readerConfig.getFrequencyUpperBits()) << 16);
									}
								}
								else if (nRegion_temp == 13
										|| nRegion_temp == 14) {
									// In bands 13 and 14 channel 0 uses the base frequency with no
									// spacing, channels 1 and 2 use fixed values, and from channel
									// 3 the count restarts at 9204, e.g. ch_i = 5 gives 9204 + 2 *
									// spacing.
									if(ch_i < 3)
									{
										if (ch_i == 0) {
											Port3_triciveregister99_value = readerConfig.getBaseFrequency()
													| ((readerConfig.getFrequencyUpperBits()) << 16);
										} else if (ch_i == 1) {
											Port3_triciveregister99_value = 9180 | ((readerConfig.getFrequencyUpperBits()) << 16);
										} else if (ch_i == 2) {
											Port3_triciveregister99_value = 9192 | ((readerConfig.getFrequencyUpperBits()) << 16);
										}

									}
									else
									{
										Port3_triciveregister99_value = 9204 + ((readerConfig.getChannelSpacing()) * (ch_i-3));
										Port3_triciveregister99_value = Port3_triciveregister99_value
												| ((readerConfig.getFrequencyUpperBits()) << 16);
									}
								}
								else {
									// Every other band uses base + spacing * ch_i for all
									// channels, e.g. ch_i = 4 gives base + 4 * spacing.
									Port3_triciveregister99_value = readerConfig.getBaseFrequency() + (readerConfig.getChannelSpacing()) * ch_i;
									Port3_triciveregister99_value = Port3_triciveregister99_value
											| ((readerConfig.getFrequencyUpperBits()) << 16);
								}

								final short u8Idx2 = (short) (188 + (ch_i * 3) + 1);
								nResult |= writeRegister(u8Idx2,
										Port3_triciveregister99_value);

								final short u8Idx3 = (short) (188 + (ch_i * 3) + 2);
								nResult |= writeRegister(u8Idx3,
										nCblfTemp);

								// The break stops the scan after the first match, so a channel
								// listed twice is written only once.
								break;
							}
						}
					} else {

						final short u8Idx = (short) (188 + (ch_i * 3));
						nResult |= writeRegister(u8Idx, 1);
					}
				}
				nResult |= writeRegister(page, readerConfig.getGlobalBand());
				// Reads the band register back after the writes; its result is not used here, and
				// the callback below is sent regardless.
				getOemSetting2(11);
				setActive(false);
				notifyCallback(0, 22, nResult == 0 ? 0 : -1, null);
			}
		});
		t.setName("enable_channel_table save_hopping");
		t.start();

		return 0;
	}

	/**
	 * Returns -1 when the sled is unavailable or the save does not start, -3 for an empty table or
	 * a region outside 0 to 40, and 0 once the background save is launched.
	 */
	protected int setRegionWithTable(int requestId, int i, String[] channelTable) {
		Logger.log(3, false, TAG, "indySetRegSetting 1");
		if (!isSledAvailable()) {
			return -1;
		}
		if (channelTable == null || channelTable.length == 0) {
			Logger.log(3, true, TAG, "no channel table");
			return -3;
		}
		if (i > 40 || i < 0) {
			Logger.log(
					0,
					true,
					TAG,
					"RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
			return -3;
		}

		setState(0, getState());
        commandState.reset();
        commandState.setRequestId(requestId);
		setState(1024, 0);

		int nResult = 0;
		// Only request 65 stores the band and table and starts the save; any other id leaves
		// nResult at 0 and the method returns -1.
		switch (requestId) {
		case 65:
			readerConfig.setGlobalBand(i);
			readerConfig.setChannelTable(channelTable);
			nResult = startChannelTableSave();
			// startChannelTableSave reports 0 on start; adding 1 lets the shared check at the end,
			// which treats positive as success, return 0.
			if (nResult == 0)// retrun 1 is success
			{
				nResult = nResult + 1;
			}
			break;
		}

		setState(0, 1024);

		if (nResult > 0) {
			return 0;
		} else {
			return -1;
		}
	}

    /**
     * Returns values held in readerConfig without contacting the device, formatted as decimal or
     * boolean text; an unlisted id returns an empty string and an unavailable sled returns null.
     */
    protected String getSettingValue(int requestId) {
        Logger.log(3, false, TAG, "indyGetSetting");

        if (!isSledAvailable()) {
            return null;
        }
        switch (requestId) {
            case 5:
                return String.format("%d", Integer.valueOf(readerConfig.getLedMode()));
            case 17:
                return String.format("%d", Integer.valueOf(readerConfig.getReaderMode()));
            case 25:
                return String.format("%d", Integer.valueOf(readerConfig.getQValue()));
            case 52:
                return String.format("%d", Integer.valueOf(readerConfig.getDataFormat()));
            case 45:
                byte[] callReturn = new byte[4];

                for (int i = 0; i < 4; i++) {
                    // Splits the timeout into four bytes, most significant first, e.g. 300 =
                    // 0x0000012C gives 00, 00, 01, 2C.
                    callReturn[i] = (byte) ((readerConfig.getSavingModeTimeout() >> ((3 - i) * 8)) & 0xff);
                }

                // A timeout of zero or below is reported as "0" instead of the hex form of its
                // bytes.
                return String.format("%s", (readerConfig.getSavingModeTimeout() > 0) ? ByteUtils.toHexString(callReturn) : "0");
            case 61:
                return String.format("%b", Boolean.valueOf(readerConfig.isSavingMode()));
            case 62:
                return String.format("%d", Integer.valueOf(readerConfig.getBrightnessBypassMode()));
            case 63:
                return String.format("%d", Integer.valueOf(readerConfig.getLowLatencyBypassTimeout()));
            case 38:
                return String.format("%d", Integer.valueOf(readerConfig.getLowLatencyTransMode()));
            case 21:
                return String.format("5.90.00.09");
            case 39:
                return String.format("%d", Integer.valueOf(readerConfig.getAllowDuplicateMode()));
            case 50:
                return String.format("%d", Integer.valueOf(readerConfig.getSetting50()));
            case 51:
                return String.format("%d", Integer.valueOf(readerConfig.getSetting51()));
        }

        return "";
    }

	/**
	 * Maps the request id to an OEM address, e.g. 11 reads 172 and 68 reads 0x3C3; an unlisted id
	 * or a failed read returns -1, otherwise the response is converted with ByteUtils.toInt.
	 */
	protected int getOemSetting2(int requestId) {
		Logger.log(3, false, TAG, "indyGetOemSetting");
        if (!isSledAvailable()) {
            return -1;
        }
        int CMD_Length = 0;

        setState(0, getState());
        setState(2048, 0);
        commandState.reset();
        commandState.setRequestId(requestId);
        switch (requestId) {
            case 11:
                CMD_Length = readOemData((short) 172);
                break;
            case 24:
                CMD_Length = readOemData((short) 140);
                break;
            case 35:
                CMD_Length = readOemData((short) 164);
                break;
            case 44:
                CMD_Length = readOemData((short) 166);
                break;
            case 68: // get LBT Configuration
                CMD_Length = readOemData((short) 0x3C3);
                break;
            case 77:
                CMD_Length = readOemData((short) 55);
                break;
            case 78:
                CMD_Length = readOemData((short) 348);
                break;
            case 79:
                CMD_Length = readOemData((short) 1536);
                break;
            default:
                setState(0, getState());
                return -1;
        }
        if (CMD_Length <= 0) {
            setState(0, getState());
            return -1;
        } else {
            // getLastResponse() is read right after this call, so the response thread must be
            // started before the result is taken.
            startIndySettingResponseThread(0);
        }

		Logger.log(3, false, TAG, "end indyGetOemSetting");
		if (getLastResponse() == null) {
			return -1;
		}
		return ByteUtils.toInt(getLastResponse());
	}

	/**
	 * Unlike the other getters this sets no state flag; only request 30 returns criteria, and any
	 * other id returns null.
	 */
	protected SelectionCriterias getRegSelSetting(int requestId) {
		Logger.log(3, false, TAG, "indyGetRegSelSetting");
		if (!isSledAvailable()) {
			return null;
		}

		commandState.reset();
		commandState.setRequestId(requestId);

		SelectionCriterias sc = null;
		switch (requestId) {
		case 30:
			sc = readSelectionCriterias2();
			break;
		}
		Logger.log(3, false, TAG, "end indyGetRegSelSetting");
		return sc;
	}

	protected int getRegSetting2(int requestId) {
		Logger.log(3, false, TAG, "indyGetRegSetting");
		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, getState());
        commandState.reset();
        commandState.setRequestId(requestId);
		setState(512, 0);
		int nResult = 0;
		switch (requestId) {
		case 19:
			nResult = readMacRegister(1797);
			break;
		case 22:
			nResult = readMacRegister(0);
			break;
		case 31:
			nResult = readMacRegister(1798);
			break;
		// Requests 26, 28 and 33 run the same steps, writing 1 to 2306 before reading 2307, and 40
		// does the same write before reading 2309; the write always comes before the read.
		case 26:
			writeMacRegister(2306, 1);
			nResult = readMacRegister(2307);
			break;
		case 28:
			writeMacRegister(2306, 1);
			nResult = readMacRegister(2307);
			break;
		case 33:
			writeMacRegister(2306, 1);
			nResult = readMacRegister(2307);
			break;
		case 40:
			writeMacRegister(2306, 1);
			nResult = readMacRegister(2309);
			break;
		case 64:
			nResult = readMacRegister(513);
			break;
		case 76:
			nResult = readMacRegister(2312);
			break;
		case 69:
			nResult = readMacRegister(3097);
			break;
		case 70:
			nResult = readMacRegister(3098);
			break;
		case 71:
			nResult = readMacRegister(3099);
			break;
		case 72:
			nResult = readMacRegister(3100);
			break;
		case 36:
			nResult = radioReboot();
			break;
		}

		// An unlisted request id leaves nResult at 0 and so returns -1 here.
		if (nResult <= 0) {
			setState(0, getState());
			return -1;
		} else {
		    startIndySettingResponseThread(0);
		}
		Logger.log(3, false, TAG, "end indyGetRegSetting");
		if (getLastResponse() == null) {
			return -1;
		}
		int nVal = ByteUtils.toInt(getLastResponse());

		// After request 36 reports 0, the method waits 700 ms before loadSettings so the settings
		// are read again only after the radio has rebooted.
		if (requestId == 36 && nVal == 0) {
			ByteUtils.sleep(700L); // sleep 700
			loadSettings();
		}
		return nVal;
	}

	/**
	 * Only stores values in readerConfig and always returns 0; request 63 alone also calls
	 * setSimpleInventory, and a value that cannot be parsed falls back to 0.
	 */
	protected int setSetting2(int requestId, String value) {
		Logger.log(3, false, TAG, "indySetSetting");
		int nResult = 0;
		if (!isSledAvailable()) {
			return -1;
		}

		int nVal = ByteUtils.toIntOrDefault(value, 0);

		switch (requestId) {
		case 5:
            readerConfig.setLedMode(nVal);
			return nResult;
		case 17:
            readerConfig.setReaderMode(nVal);
			return nResult;
		case 25:
            readerConfig.setQValue(nVal);
			return nResult;
		case 38:
            readerConfig.setLowLatencyTransMode(nVal);
			return nResult;
		case 39:
            readerConfig.setAllowDuplicateMode(nVal);
			return nResult;
		case 45:
            // The timeout is cleared first, so any value that is not exactly eight characters
            // leaves it at 0.
            readerConfig.setSavingModeTimeout(0);
			if(value.length() == 8)
			{
				byte[] callReturn;
				callReturn = ByteUtils.hexToBytes(value);
	            // Rebuilds the four bytes most significant first; masking with 0xFF keeps a byte
	            // such as 0x8C from sign-extending, e.g. "0000012C" gives 300.
	            readerConfig.setSavingModeTimeout(((callReturn[0] & 0x00FF) << 24) + ((callReturn[1] & 0x00FF) << 16) + ((callReturn[2] & 0x00FF) << 8) + (callReturn[3] & 0x00FF));
            }
			return nResult;
		case 50:
            readerConfig.setSetting50(nVal);
			return nResult;
		case 51:
            readerConfig.setSetting51(nVal);
			return nResult;
		case 52:
            readerConfig.setDataFormat(nVal);
			return nResult;
		case 63: {
		     readerConfig.setLowLatencyBypassTimeout(nVal);
		     setSimpleInventory(nVal);
			return nResult;
		}
		}
		return nResult;
	}

	/**
	 * Returns the raw response string, not an int; unlike getRegSetting2 it neither resets
	 * commandState nor records a request id before the read, and an unlisted id returns null.
	 */
	protected String getRegSettingInternal(int requestId) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");
        if (!isSledAvailable()) {
            return null;
        }
        setState(512, 0);
       int nResult = 0;
        switch (requestId) {
            case 4:
                nResult = readMacRegister(2050);
                break;
            case 23:
                nResult = readMacRegister(2052);
                break;
            case 32:
                nResult = readMacRegister(2051);
                break;
            case 34:
                nResult = readMacRegister(2049);
                break;
            case 53:
                nResult = readMacRegister(2053);
                break;
            case 54:
                nResult = readMacRegister(2054);
                break;
            case 55:
                nResult = readMacRegister(2055);
                break;
            case 56:
                nResult = readMacRegister(2056);
                break;
            case 57:
                nResult = readMacRegister(2057);
                break;
            case 58:
                nResult = readMacRegister(2058);
                break;
            case 59:
                nResult = readMacRegister(2059);
                break;
            case 60:
                nResult = readMacRegister(2060);
                break;
        }

        if (nResult <= 0) {
            setState(0, getState());
            return null;
        }
        startIndySettingResponseThread(0);
		Logger.log(3, false, TAG, "end indyGetRegSetting");
		if (getLastResponse() == null) {
			return null;
		}
		return getLastResponse();
	}

	@Override
	protected int transceive(byte[] control) {
		setState(0, getState());
		setState(8192, 0);
		int protocolVersion = getProtocolVersion();
		int nResult = 0;
		// Version 1 uses sendControl and version 2 uses sendDataWithFlag; any other version leaves
		// nResult at 0, so the method returns -1 without sending.
		switch (protocolVersion) {
		case 1:
			nResult = sendControl(control);
			break;
		case 2:
			nResult = sendDataWithFlag(control);
			break;
		}
		if (nResult <= 0) {
			setState(0, getState());
			return -1;
		} else {
            // 2500 is the wait value handed to the response thread; the other variants differ from
            // this method only in this value and in the state flag.
            startIndySettingResponseThread(2500);
		}
		if (getLastResponse() == null) {
			return -1;
		}
		return ByteUtils.toInt(getLastResponse());
	}

	@Override
	protected int transceiveBuffered(byte[] control) {
		// Pauses 3 ms before sending; apart from this and state flag 16384 it matches transceive.
		ByteUtils.sleep(3L);
		setState(0, getState());
		setState(16384, 0);
		int protocolVersion = getProtocolVersion();
		int nResult = 0;
		switch (protocolVersion) {
		case 1:
			nResult = sendControl(control);
			break;
		case 2:
			nResult = sendDataWithFlag(control);
			break;
		}
		if (nResult <= 0) {
			setState(0, getState());
			return -1;
		} else {
            startIndySettingResponseThread(2500);
		}
		if (getLastResponse() == null) {
			return -1;
		}
		return ByteUtils.toInt(getLastResponse());
	}

	@Override
	protected int transceiveLong(byte[] control) {
		setState(0, getState());
		// Uses the same state flag as transceiveMedium but passes 20000 to the response thread
		// instead of 6000.
		setState(32768, 0);
		int protocolVersion = getProtocolVersion();
		int nResult = 0;
		switch (protocolVersion) {
		case 1:
			nResult = sendControl(control);
			break;
		case 2:
			nResult = sendDataWithFlag(control);
			break;
		}
		if (nResult <= 0) {
			setState(0, getState());
			return -1;
		} else {
            startIndySettingResponseThread(20000);
		}
		if (getLastResponse() == null) {
			return -1;
		}
		return ByteUtils.toInt(getLastResponse());
	}

	@Override
	protected int transceiveMedium(byte[] control) {
		setState(0, getState());
		setState(32768, 0);
		int protocolVersion = getProtocolVersion();
		int nResult = 0;
		switch (protocolVersion) {
		case 1:
			nResult = sendControl(control);
			break;
		case 2:
			nResult = sendDataWithFlag(control);
			break;
		}
		if (nResult <= 0) {
			setState(0, getState());
			return -1;
		} else {
            startIndySettingResponseThread(6000);
		}
		if (getLastResponse() == null) {
			return -1;
		}
		return ByteUtils.toInt(getLastResponse());
	}

    /**
     * Follows the same flow as writeRegister but carries the value as a long through
     * writeOemDataLong.
     */
    private int writeRegisterLong(short u8Add, long u32Reg) {
        setState(0, getState());
        setState(4096, 0);

        int nResult = writeOemDataLong(u8Add, u32Reg);
        if (nResult <= 0) {
            setState(0, getState());
            return -1;
        }
        startIndySettingResponseThread(0);

        if (getLastResponse() == null) {
            return -1;
        }
        return ByteUtils.toInt(getLastResponse());
    }

    /**
     * Returns -1 if the write cannot be sent or no response arrives; otherwise it returns the
     * response converted with ByteUtils.toInt.
     */
    private int writeRegister(short u8Add, int u32Reg) {
        setState(0, getState());
        setState(4096, 0);

        int nResult = writeOemData(u8Add, u32Reg);
        if (nResult <= 0) {
            setState(0, getState());
            return -1;
        }
        startIndySettingResponseThread(0);

        if (getLastResponse() == null) {
            return -1;
        }
        return ByteUtils.toInt(getLastResponse());
    }

    /**
     * Stores the parsed value in readerConfig and then pushes it to the device; an unlisted id
     * writes nothing and returns 0.
     */
    protected int setOemSetting2(int requestId, String value) {
        Logger.log(3, false, TAG, "indySetOemSetting");
        int nResult = 0;
        if (!isSledAvailable()) {
            return -1;
        }
        commandState.reset();
        commandState.setRequestId(requestId);

        int u32Reg = ByteUtils.toIntOrDefault(value, 0);
        switch (requestId) {
            case 11:
                readerConfig.setGlobalBand(u32Reg);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + u32Reg);
                nResult = saveFrequencyHoppingTable();
                break;
            case 24:
                readerConfig.setLinkProfileValue(u32Reg);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + u32Reg);
                nResult = setLinkProfile();
                break;
            case 35:
                readerConfig.setBaudRateValue(u32Reg);
                Logger.log(3, false, TAG, "mSettings.setBaudRate = " + u32Reg);
                nResult = setBaudRate();
                break;
            case 43:
                readerConfig.setPowerLimitationValue(u32Reg);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + u32Reg);
                nResult = setPowerLimitation();
                break;
            case 68:
                readerConfig.setLbtValue(u32Reg);
                Logger.log(3, false, TAG, "SET LBT = " + u32Reg);
                // 963 equals 0x3C3, the address getOemSetting2 reads for request 68, so this
                // writes the same LBT register.
                nResult = writeRegister((short) 963, u32Reg);
                break;
        }

        // After a successful link profile or power limit change, request 36 reboots the radio
        // through getRegSetting2, which also reloads settings once the reboot reports 0.
        if (requestId == 24 || requestId == 43) {
            if (nResult == 0) {
                getRegSetting2(36);
            }
        }

        return nResult;
    }

	protected int setRegSelSetting2(int requestId, SelectionCriterias sc) {
		Logger.log(3, false, TAG, "indySetRegSelSetting 1");
		if (!isSledAvailable()) {
			return -1;
		}
		setState(0, getState());
		commandState.reset();
		commandState.setRequestId(requestId);
		setState(1024, 0);

		int nResult = 0;
		switch (requestId) {
		case 37:
			applySelectionCriterias(sc);
			nResult = writeSelectionCriterias();
			break;
		}

		// Passes 1024, the flag set above, as the second argument once the write is finished.
		setState(0, 1024);

		return (nResult > 0 ? 0 : -1);
	}

	/**
	 * Every branch leaves a count in nResult, and the end maps any positive result to 0 and
	 * anything else to -1.
	 */
	protected int setRegSetting(int requestId, String lpszType, String lpszData1, String lpszData2, String lpszData3) {

		Logger.log(3, false, TAG, "indySetRegSetting");
		int nResult = 0;
		if (!isSledAvailable()) {
			return -1;
		}

		setState(0, getState());
		commandState.reset();
		commandState.setRequestId(requestId);

		int u32Reg = ByteUtils.toIntOrDefault(lpszType, 0);
		setState(1024, 0);

		switch (requestId) {
		case 19: {
			readerConfig.setInventoryCount(u32Reg);
			nResult = setInventoryMode();
            break;
		}

		case 31: {

			readerConfig.setAntennaCycles(u32Reg);
			nResult = writeMacRegister(1798, u32Reg);
            break;
		}

		case 64:
			readerConfig.setBank(u32Reg);
			nResult = readBankRegister(u32Reg);
            break;
		case 61:{
			// Only "1" and "0" change fast mode; other text writes nothing.
			if (lpszType.equals("1"))
			{
				readerConfig.setFastMode(true);
				nResult = setFrequencyHoppingTable(2, true);
			}
			else if(lpszType.equals("0"))
			{
				readerConfig.setFastMode(false);
				nResult = setFrequencyHoppingTable(2, false);
			}
			else
			{
				nResult = -1;
			}
			// setFrequencyHoppingTable reports success as 0, so it is raised to 1 to pass the
			// positive check at the end.
			if (nResult == 0) {
				nResult = nResult + 1;
			}
            break;
		}
		case 62: {
			readerConfig.setHoppingMode(u32Reg);
            nResult = setFrequencyHoppingTable(2, true);
			if (nResult == 0) {
				nResult = nResult + 1;
			}
            break;
		}
		case 40: {
			readerConfig.setMask(u32Reg);
			nResult = buildSelectionRegisters();
            break;
		}
		case 33: {
			readerConfig.setStartQ(u32Reg);
			readerConfig.setMinQ(ByteUtils.toIntOrDefault(lpszData1, 0));
			readerConfig.setMaxQ(ByteUtils.toIntOrDefault(lpszData2, 0));
			nResult = setQvalue(lpszType, lpszData1, lpszData2);

            break;
		}

		case 80:{
            nResult = applySimpleInventory();
		}
			break;
		// lpszData2 and lpszData3 are converted with ByteUtils.toInt, and the selection is built
		// before removeSelection2 is called.
		case 27:
			makeSelectCondition(u32Reg, lpszData1, ByteUtils.toInt(lpszData2),
					ByteUtils.toInt(lpszData3));
			nResult = removeSelection2();
            break;
		case 76: {
			// threshold is the negated value in tenths, sent with its bytes reversed
			int rssi = ~(Integer.parseInt(lpszType) * 10) + 1;
			Logger.log(3, true, TAG, "rssi = " + rssi);
			byte[] rssiBytes = ByteUtils.intToBytes(rssi);
			ByteUtils.reverse(rssiBytes, rssiBytes.length);
			int threshold = ByteUtils.parseIntRadix(ByteUtils.toHexString(rssiBytes), 16);
			Logger.log(3, true, TAG, "threshold = " + threshold);
			// The filtering mode register 2311 is written before the threshold register 2312, and
			// only the threshold write decides the result.
			Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + writeMacRegister(2311, 18));
			nResult = writeMacRegister(2312, threshold);
			Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + nResult);
			break;
		}
		case 69: {
			readerConfig.setDynRfMode(u32Reg);
			// The register gets lpszType read as base 16, e.g. "1F" gives 31, while readerConfig
			// keeps the value parsed by toIntOrDefault.
			int regValue = ByteUtils.parseIntRadix(lpszType, 16);
			Logger.log(3, false, TAG, "DYNRFMODE = " + regValue);
			nResult = writeMacRegister(3097, regValue);
			break;
		}
		case 70: {
			readerConfig.setDynStartQ(u32Reg);
			int regValue = ByteUtils.parseIntRadix(lpszType, 16);
			Logger.log(3, false, TAG, "DYN_START_Q val = " + regValue);
			nResult = writeMacRegister(3098, regValue);
			break;
		}
		case 71: {
			readerConfig.setDynModeSequence(u32Reg);
			int regValue = ByteUtils.parseIntRadix(lpszType, 16);
			Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + regValue);
			nResult = writeMacRegister(3099, regValue);
			break;
		}
		case 72: {
			readerConfig.setDynModeMinMaxQ(u32Reg);
			int regValue = ByteUtils.parseIntRadix(lpszType, 16);
			Logger.log(3, false, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + regValue);
			nResult = writeMacRegister(3100, regValue);
			break;
		}
		case 73: {
			// substring(2) drops the first two characters, e.g. "0x1A" becomes "1A" and gives 26;
			// a string shorter than two characters throws.
			int macAddress = Integer.parseInt(lpszType.substring(2, lpszType.length()), 16);
			// Parsing as a long accepts write values above the int range, which is why
			// writeMacRegisterLong is used.
			long writeValue = Long.parseLong(lpszData1.substring(2, lpszData1.length()), 16);
			Logger.log(3, false, TAG, "mac = " + macAddress + " ,write = " + writeValue);
			nResult = writeMacRegisterLong(macAddress, writeValue);
			break;
		}
		}

		// Passes 1024, the flag set above, as the second argument on every branch, including
		// requests whose write failed.
		setState(0, 1024);
		if (nResult > 0) {
			return 0;
		} else {
			return -1;
		}
	}
}
