package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

/**
 * Reader implements the sled command API. Each public call is serialized twice: by the instance
 * monitor through synchronized, and by the static Reader.lock shared by all instances. Results are
 * negative status codes, or error strings for the String methods.
 */
public class Reader extends AbstractReader implements ISerialManager {
	private static final String TAG;

	private static final String[] errorMessages;

	/**
	 * The lock is static, so commands from different Reader objects are still serialized against
	 * each other.
	 */
	protected static final Object lock;
	private static final Object instanceLock;
	private static Reader instance = null;
	private boolean initialized = false;

	private DeviceCallback transport = null;
	private Handler handler = null;
	private SerProtocol protocol = null;
	private Context context = null;

	@Override
	public synchronized int SD_SetTagBuzzerSound() {
		Log.print(3, true, TAG, "SD_SetTagBuzzerSound");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetTagBuzzerEnable(int aMode) {
		Log.print(3, true, TAG, "SD_SetTagBuzzerEnable");

		// The range is checked before either lock is taken. Only 0 and 1 pass, which also keeps
		// the (byte) cast lossless, and anything else returns -3 without touching the device.
		if(aMode < 0 || aMode > 1) {
			Log.print(0, true, TAG, "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetTagBuzzerState() {
		Log.print(3, true, TAG, "SD_GetTagBuzzerState");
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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetBuzzerEnable(int aState) {
		Log.print(3, true, TAG, "SD_SetBuzzerEnable");
		if(aState < 0  || aState > 1) {
			Log.print(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetBuzzerState() {
		Log.print(3, true, TAG, "SD_GetBuzzerState");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetLEDEnable(int aState) {
		Log.print(3, true, TAG, "SD_SetLEDEnable");
		if(aState < 0 || aState > 1) {
			Log.print(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetLEDEnableState() {
		Log.print(3, true, TAG, "SD_GetLEDEnableState");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetChargeState() {
		Log.print(3, true, TAG, "SD_GetChargeState");
		int sReturn = -1;
		try {
			synchronized (Reader.lock) {
				if (!this.isAvailable()) {
					sReturn = -7;
				} else if (protocol.getConnectionType() == 1) {
					String chargeInfo = protocol.getChargeStateString();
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized String SD_GetSerialNumber() {
		Log.print(3, true, TAG, "SD_GetSerialNumber");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = "Error";
		}
		return sReturn;
	}

	@Override
	public synchronized String SD_GetHostSerialNumber() {
		Log.print(3, true, TAG, "SD_GetHostSerialNumber");
		String sReturn = null;
		String sn1, sn2;
		try {
			// Below API 28 the host serial is read from Build.SERIAL. From API 28 on,
			// HostSerialInfo reads it using the context. This method does not take Reader.lock,
			// sends nothing to the sled, and does not check the reader state.
			if (Build.VERSION.SDK_INT < 28) {
				sn1 = android.os.Build.SERIAL;
				Log.print(3, true, TAG, "sn1 = " + sn1);
				sReturn = sn1;
			} else {
				HostSerialInfo fInfo = new HostSerialInfo(context);
				sn2 = fInfo.getSerialNumber();
				Log.print(3, true, TAG, "sn2 = " + sn2);
				sReturn = sn2;
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			// On failure this returns null, not "Error" as the sled string getters do.
			sReturn = null;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmware(String aFilePath) {
		Log.print(3, true, TAG, "SD_UpdateSLEDFirmware");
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
					sReturn = protocol.updateFirmwareFromPath(aFilePath, false, false);
				}
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmware(Uri aUri) {
		Log.print(3, true, TAG, "SD_UpdateSLEDFirmware uri");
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
					sReturn = protocol.updateFirmwareFromUri(aUri, false, false);
				}
			}
		} catch (Exception e) {
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmwareAndDYN(String aFilePath) {
		Log.print(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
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
					int type = protocol.getDeviceType();

					switch(type) {
						case 1: {
							sReturn = protocol.updateFirmwareAndDynFromPath(aFilePath, false, false);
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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_UpdateSLEDFirmwareAndDYN(Uri aUri) {
		Log.print(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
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
					int type = protocol.getDeviceType();

					switch(type) {
						case 1: {
							sReturn = protocol.updateFirmwareAndDynFromUri(aUri, false, false);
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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Deprecated
	@Override
	public synchronized int SD_SmartUpdateSLEDFirmware(String aFilePath) {
		Log.print(3, true, TAG, "SD_SmartUpdateSLEDFirmware");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aFilePath == null) {
					sReturn = -3;
				} else if (!this.isRfr90xFile(aFilePath)) {
					Log.print(0, true, TAG, "File is not available");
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
					int type = protocol.getDeviceType();

					switch(type) {
						case 1: {
							// Type 1 accepts smart update only when checkVersionAtLeast(20160523)
							// holds. Otherwise it returns -36, and type 2 always returns -36.
							if (this.checkVersionAtLeast(20160523) == false) {
								sReturn = -36;
							} else {
								sReturn = protocol.updateFirmwareFromPath(aFilePath, true,  false);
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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Deprecated
	@Override
	public synchronized int SD_SmartUpdateSLEDFirmware(Uri aUri) {
		Log.print(3, true, TAG, "SD_SmartUpdateSLEDFirmware");
		int sReturn = 0;
		try {
			synchronized (Reader.lock) {
				if(aUri.toString() == null) {
					sReturn = -3;
				} else if (!this.isRfr90xUri(aUri)) {
					Log.print(0, true, TAG, "File is not available");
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
					int type = protocol.getDeviceType();

					switch(type) {
						case 1: {
							if (this.checkVersionAtLeast(20160523) == false) {
								sReturn = -36;
							} else {
								sReturn = protocol.updateFirmwareFromUri(aUri, true,  false);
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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetModeKeyEnable(int aMode) {
		Log.print(3, true, TAG, "SD_SetModeKeyEnable");
		if(aMode > 1 || aMode < 0) {
			Log.print(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetModeKeyEnableState() {
		Log.print(3, true, TAG, "SD_GetModeKeyEnableState");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetTriggerKeyEnable(int aMode) {
		Log.print(3, true, TAG, "SD_SetTriggerKeyEnable");
		if(aMode > 1 || aMode < 0) {
			Log.print(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}

		return sReturn;
	}

	@Override
	public synchronized int SD_GetTriggerKeyEnableState() {
		Log.print(3, true, TAG, "SD_GetTriggerKeyEnableState");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_SetBTName(String aName) {
		Log.print(3, true, TAG, "SD_SetBTName");
		// These Bluetooth APIs are fixed stubs. They never take a lock or check state. The int
		// variant returns -36 and the string variants return "Not Supported API".
		return -36;
	}

	@Override
	public synchronized String SD_GetBTName() {
		Log.print(3, true, TAG, "SD_GetBTName");
		return "Not Supported API";
	}

	@Override
	public synchronized String SD_GetBTVersion() {
		Log.print(3, true, TAG, "SD_GetBTVersion");
		return "Not Supported API";
	}

	@Override
	public synchronized int SD_ResetConfiguration() {
		Log.print(3, true, TAG, "SD_ResetConfiguration");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized String SD_GetSmartBatterySerial() {
		Log.print(3, true, TAG, "SD_GetSmartBatterySerial");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = "Error";
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryStatus() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryStatus");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryVoltage() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryVoltage");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryPresentStatus() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryPresentStatus");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryLevel() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryLevel");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryLifeTime() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryLifeTime");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

	@Override
	public synchronized int SD_GetSmartBatteryHealth() {
		Log.print(3, true, TAG, "SD_GetSmartBatteryHealth");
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
					int type = protocol.getDeviceType();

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
			Log.print(0, true, TAG, "Exception ...");
			sReturn = -1;
		}
		return sReturn;
	}

}
