package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

/**
 * Public command methods are synchronized on the instance and also take the static lock. Every
 * command therefore runs alone, even across instances. Status gates run in a fixed order: not
 * available gives -7, blocked or busy gives -4, SD not connected gives -5. After that, protocol
 * type 0x01 or 0x02 picks the command path, and any other type gives -1.
 */
public class Reader extends AbstractReader implements ISerialManager {
	private static final String TAG;

	private boolean initialized = false;
	private Context context;
	private Handler handler;
	private SerProtocol protocol;
	private ParamStore paramStore;
	private DeviceCallback transport;
	private static Reader instance;
	private static final Object instanceLock;
	protected static final Object lock;
	private static final String[] errorMessages;

	@Override
	public synchronized int SD_GetSmartBatteryTemperature() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryTemperature");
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
				switch (protocol.getProtocolType()) {
				case 0x01:
					return -36;
				case 0x02:
					return processSDCmdE710((byte) 70);
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SD_GetSmartBatteryCycleCnt() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryCycleCnt");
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
				switch (protocol.getProtocolType()) {
				case 0x01:
					return -36;
				case 0x02:
					return processSDCmdE710((byte) 71);
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SD_GetSmartBatteryCapacity() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryCapacity");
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
				switch (protocol.getProtocolType()) {
				case 0x01:
					return -36;
				case 0x02:
					return processSDCmdE710((byte) 72);
				default:
					return -1;
				}
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_ResetBarcodeConfiguration() {
		Log.print(3, true, TAG, "SB_ResetBarcodeConfiguration");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableBarcodeSound(boolean bActivate) {
		Log.print(3, true, TAG, "SB_EnableBarcodeSound");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_GetBarcodeSoundState() {
		Log.print(3, true, TAG, "SB_GetBarcodeSoundState");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_SetBarcodeTriggerMode(int triggerMode) {
		Log.print(3, true, TAG, "SB_SetBarcodeTriggerMode");
		// The range is checked before the lock is taken. Values outside 0..3 return -3 without
		// touching the device.
		if ((triggerMode < 0) || (triggerMode > 3)) {
			Log.print(0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL" + " ~ SBBarcodeTriggerMode.AUTOSTAND");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_GetBarcodeTriggerMode() {
		Log.print(3, true, TAG, "SB_GetBarcodeTriggerMode");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableBarcodeScanner(boolean bActivate) {
		Log.print(3, true, TAG, "SB_EnableBarcodeScanner " + bActivate);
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableAim(boolean bActivate) {
		Log.print(3, true, TAG, "SB_EnableAim " + bActivate);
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableIllumination(boolean bActivate) {
		Log.print(3, true, TAG, "SB_EnableIllumination " + bActivate);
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_EnableIllumination(boolean bActivate, byte[] imageData) {
		Log.print(3, true, TAG, "SB_EnableIllumination " + bActivate);
		try {
			if (imageData != null) {
				// Data longer than 251 bytes is rejected with -3. Null is allowed and passed
				// through as no payload.
				if ((imageData.length < 0) || (imageData.length > 251)) {
					Log.print(0, true, TAG, "imageData length range = 0" + " ~ SB_ILLUMINATION_DATA_MAX_SIZE");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized String SB_GetRevision() {
		Log.print(3, true, TAG, "SB_GetRevision");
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
				switch (protocol.getProtocolType()) {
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
					revision = processSBCmdText((byte) -93);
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
			Log.print(0, true, TAG, "Exception ...");
			return null;
		}
	}

	/**
	 * Kept for older callers. It logs at level 1 and delegates to SB_StartScan.
	 */
	@Deprecated
	public synchronized int SD_StartScanSLEDBarcode(boolean bStart) {
		Log.print(1, true, TAG, "This api is deprecated, use SB_StartScan");
		return SB_StartScan(bStart);
	}

	@Override
	public synchronized int SB_StartScan(boolean bStart) {
		Log.print(3, true, TAG, "SB_StartScan " + bStart);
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_GetParamValue(int param) {
		Log.print(3, true, TAG, "SB_GetParamValue");
		try {
			synchronized (lock) {
				// Parameter checks run before the device status gates. An unsupported parameter
				// returns -3 even when the device is unavailable.
				if (paramStore.isParamSupported(param) == false) {
					Log.print(0, true, TAG, "Value of SBParam argument is not available");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_SetParamValue(int param, int paramData) {
		Log.print(3, true, TAG, "SB_SetParamValue");
		try {
			synchronized (lock) {
				if (paramStore.isParamSupported(param) == false) {
					Log.print(0, true, TAG, "Value of SBParam argument is not available");
					return -3;
				}
				// The value is validated per parameter before it is packed into a byte.
				if (paramStore.isParamValueValid(param, paramData) == false) {
					Log.print(0, true, TAG, "Value of paramData argument is not available");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int SB_SetBarcodePresetValue(int presetType, String presetValue) {
		Log.print(3, true, TAG, "SB_SetBarcodePresetValue");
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
				Log.print(0, true, TAG, "presetType argument Error : range = SBPresetType" + ".PREFIX ~ SBPresetType.POSTAMBLE");
				return -3;
			}

			byte[] presetValueConfig = null;

			// A null or empty value sends null data. Otherwise the value may be at most 15
			// characters, and each must be within 0..127. Each character becomes one byte, so "AB"
			// becomes {0x41, 0x42}.
			if ((presetValue != null) && (presetValue.length() > 0)) {
				int presetValueLen = presetValue.length();
				if (presetValueLen > 15) {
					Log.print(0, true, TAG, "presetValue length Error : length = 0" + " ~ SB_PRESET_VALUE_MAX_LENGTH");
					return -3;
				}
				presetValueConfig = new byte[presetValueLen];
				for (int i = 0; i < presetValue.length(); i++) {
					char psetvalue = presetValue.charAt(i);
					if ((psetvalue < 0x00) || (psetvalue > 0x7f)) {
						Log.print(0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized String SB_GetBarcodePresetValue(int presetType) {
		Log.print(3, true, TAG, "SB_GetBarcodePresetValue");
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
				Log.print(0, true, TAG, "presetType argument Error : range = SBPresetType" + ".PREFIX ~ SBPresetType.POSTAMBLE");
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
				switch (protocol.getProtocolType()) {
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
			Log.print(0, true, TAG, "Exception ...");
			return null;
		}
	}

	@Override
	public synchronized int BC_SetTriggerState(boolean bStart) {
		Log.print(3, true, TAG, "BC_SetTriggerState");
		try {
			synchronized (lock) {
				// The battery level is checked before any other gate. At 4 or below the protocol
				// handles low battery and -12 is returned, even when the device would also be
				// unavailable.
				int batteryLevel = getBatteryLevel();
				if (batteryLevel <= 4) {
					protocol.handleLowBattery();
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
					if (protocol.startTrigger()) {
						result = 0;
					}
				} else {
					if (this.protocol.stopTrigger(false)) {
						result = 0;
					}
				}
				return result;
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

}
