package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

/**
 * Each RF_ method checks its arguments first, then reader state in a fixed order, then dispatches
 * on protocol.getTypeInternal(). Return codes are -3 for a rejected argument, -7 when not
 * available, -4 when blocked or processing, -5 when not connected and -6 when not in RFID mode.
 * -12 means the level is too low and -1 is any other failure.
 */
public class Reader extends AbstractReader implements ISerialManager {
	private static final String TAG;
	private static Reader instance;
	private static final Object instanceLock;
	protected static final Object lock;
	private static final String[] errorMessages;

	private SD511Transport transport;
	private int clientIndex;
	private Context context;

	private Handler handler;
	// Module type 1 is the R2000 module, type 2 the Exxx module
	private SerProtocol protocol;
	private boolean initialized = false;

	@Override
	public synchronized int RF_SetInventorySessionTarget(int sessionTarget) {
		Log.print(3, true, TAG, "RF_SetInventorySessionTarget");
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
						switch (this.protocol.getTypeInternal()) {
						case 1:
							int nResult = this.protocol.setConfigR2000(25, Integer.toString(sessionTarget));
							return nResult;
						case 2:
							int nResult1 = this.protocol.setConfigExxx(25, Integer.toString(sessionTarget), (String) null,
									(String) null, (String) null);
							return nResult1;
						default:
							return -1;
						}
					}
				}
			} catch (Exception ex) {
				Log.print(0, true, TAG, "Exception ...");
				return -1;
			}
		} else {
			Log.print(0, true, TAG,
					"RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
			return -3;
		}
	}

	@Override
	public synchronized int RF_GetSelectionFlag() {
		Log.print(3, true, TAG, "RF_GetSelectionFlag");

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
					switch (this.protocol.getTypeInternal()) {
					case 1:
						String nResult = this.protocol.getConfigR2000(39);
						// An empty R2000 reply means failure and returns -1; otherwise the string
						// is parsed with HexParser.toInt.
						return "".equals(nResult) ? -1 : HexParser.toInt(nResult);
					case 2:
						return this.protocol.getConfigExxx(39);
					default:
						return -1;
					}
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_SetSelectionFlag(int sessionTarget) {
		Log.print(3, true, TAG, "RF_SetSelectionFlag");
		if (sessionTarget >= 1 && sessionTarget <= 3) {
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
						switch (this.protocol.getTypeInternal()) {
						case 1:
							int nResult = this.protocol.setConfigR2000(39, Integer.toString(sessionTarget));
							return nResult;
						case 2:
							int nResult1 = this.protocol.setConfigExxx(39, Integer.toString(sessionTarget), (String) null,
									(String) null, (String) null);
							return nResult1;
						default:
							return -1;
						}
					}
				}
			} catch (Exception ex) {
				Log.print(0, true, TAG, "Exception ...");
				return -1;
			}
		} else {
			Log.print(0, true, TAG,
					"RFSelectionFlag range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
			return -3;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryWithPhaseFreq(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout) {
		Log.print(3, true, TAG, "RF_PerformInventoryWithPhaseFreq");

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
				switch (this.protocol.getTypeInternal()) {
				case 1:
					// With interface type 1 the level comes from the protocol; otherwise it comes
					// from processSDCmd((byte) 1). A level of 7 or less returns -12 before any
					// selection or start command.
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else if (this.processSDCmd((byte) 1) <= 7) {
						return -12;
					}

					// The transport is created on the first inventory start and reset on later
					// ones, so each run begins from reset transport state. RF_StopInventory checks
					// its isActive() to decide on the config transfer.
					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					// The selection is applied before the start; if that fails, no inventory is
					// started and -1 is returned.
					if (!this.protocol.applySelectionR2000(bInventoryNoSession, 18)) {
						return -1;
					}

					this.protocol.setInventoryOptionR2000(false);

					// The last four flags pick the inventory variant. Plain inventory passes all
					// false, locating passes true fourth, phase-frequency passes true for the
					// final two, and the frequency-locating start passes true third.
					return this.protocol.startInventoryR2000(bEnablePopulation, bExitOnTimeout, false, false, true, true);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else if (this.processSDCmdE710((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionExxx(bInventoryNoSession, 18)) {
						return -1;
					}

					// Unlike the R2000 call above it, the Exxx option call returns a success flag,
					// and false aborts the start with -1.
					if (!this.protocol.setInventoryOptionExxx(false)) {
						return -1;
					}

					return this.protocol.startInventoryExxx(bEnablePopulation, bExitOnTimeout, false, false, true, true);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryWithRssiLimitation(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout, int RSSI) {
		Log.print(3, true, TAG, "RF_PerformInventoryWithRssiLimitation");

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
				switch (this.protocol.getTypeInternal()) {
				case 1:
					if (this.protocol.getInterfaceType() == 1) {
						Log.print(3, true, TAG, "### R2000::INTERNAL ####");
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else {
						Log.print(3, true, TAG, "### R2000::EXTERNAL ####");
						if (this.processSDCmd((byte) 1) <= 7) {
							return -12;
						}
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionR2000(bInventoryNoSession, 18)) {
						return -1;
					}

					// RSSI is passed through to the module without a range check here.
					return this.protocol.startRssiInventoryR2000(bEnablePopulation, bExitOnTimeout, RSSI);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						Log.print(3, true, TAG, "### Exxx::INTERNAL ####");
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else {
						Log.print(3, true, TAG, "### Exxx::EXTERNAL ####");
						if (this.processSDCmdE710((byte) 1) <= 7) {
							return -12;
						}
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionExxx(bInventoryNoSession, 18)) {
						return -1;
					}

					return this.protocol.startRssiInventoryExxx(bEnablePopulation, bExitOnTimeout, RSSI);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public int RF_PerformInventory(boolean bEnablePopulation, boolean bInventoryNoSession, boolean bExitOnTimeout) {
		Log.print(3, true, TAG, "RF_PerformInventory");
		return this.RF_PerformInventory(bEnablePopulation, bInventoryNoSession, bExitOnTimeout, false);
	}

	@Override
	public synchronized int RF_PerformInventory(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout, boolean bIgnorePassword) {
		Log.print(3, true, TAG, "RF_PerformInventory 1");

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
				switch (this.protocol.getTypeInternal()) {
				case 1:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else if (this.processSDCmd((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionR2000(bInventoryNoSession, 18)) {
						return -1;
					}

					this.protocol.setInventoryOptionR2000(false);

					return this.protocol.startInventoryR2000(bEnablePopulation, bExitOnTimeout, false, false, false, false);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else if (this.processSDCmdE710((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionExxx(bInventoryNoSession, 18)) {
						return -1;
					}

					if (!this.protocol.setInventoryOptionExxx(false)) {
						return -1;
					}

					return this.protocol.startInventoryExxx(bEnablePopulation, bExitOnTimeout, false, false, false, false);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryWithLocating(boolean bEnablePopulation, boolean bInventoryNoSession,
			boolean bExitOnTimeout) {
		Log.print(3, true, TAG, "RF_PerformInventoryWithLocating");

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
				switch (this.protocol.getTypeInternal()) {
				case 1:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else if (this.processSDCmd((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionR2000(bInventoryNoSession, 18)) {
						return -1;
					}

					this.protocol.setInventoryOptionR2000(false);

					return this.protocol.startInventoryR2000(bEnablePopulation, bExitOnTimeout, false, true, false, false);
				case 2:
					if (this.protocol.getInterfaceType() == 1) {
						if (this.protocol.getInternalLevel() <= 7) {
							return -12;
						}
					} else if (this.processSDCmdE710((byte) 1) <= 7) {
						return -12;
					}

					if (this.transport == null) {
						this.transport = new SD511Transport();
					} else {
						this.transport.reset();
					}

					if (!this.protocol.applySelectionExxx(bInventoryNoSession, 18)) {
						return -1;
					}

					if (!this.protocol.setInventoryOptionExxx(false)) {
						return -1;
					}

					return this.protocol.startInventoryExxx(bEnablePopulation, bExitOnTimeout, false, true, false, false);
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_PerformInventoryForLocating(String sFreq) {
		Log.print(3, true, TAG, "RF_PerformInventoryForLocating");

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
					switch (this.protocol.getTypeInternal()) {
					case 1:
						if (this.protocol.getInterfaceType() == 1) {
							if (this.protocol.getInternalLevel() <= 7) {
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
							Log.print(0, true, TAG, "Error reason 1 = " + nInvCongif);
							return -1;
						} else {
							SelectionCriterias selectionCriteria = new SelectionCriterias();
							// The bit length is 4 per character of sFreq, so "3000" gives 16 bits
							// and the 64-character maximum gives 256 bits.
							int nMakeCriteria = selectionCriteria.makeCriteria(1, sFreq, 4, sFreq.length() * 4, 0);
							if (nMakeCriteria != 0) {
								Log.print(0, true, TAG, "Error reason 2 = " + nMakeCriteria);
								return -1;
							} else {
								// RF_SetSelection is called while this monitor and the static lock
								// are already held. Java monitors are reentrant, so a nested call
								// that takes the same monitors proceeds instead of blocking.
								nMakeCriteria = this.RF_SetSelection(selectionCriteria);
								if (nMakeCriteria != 0) {
									Log.print(0, true, TAG, "Error reason 3 = " + nMakeCriteria);
									return -1;
								} else if (!this.protocol.applySelectionR2000(true, 18)) {
									return -1;
								} else {
									this.protocol.setInventoryOptionR2000(false);
									return this.protocol.startInventoryR2000(false, true, true, false, false, false);
								}
							}
						}
					case 2:
						if (this.protocol.getInterfaceType() == 1) {
							if (this.protocol.getInternalLevel() <= 7) {
								return -12;
							}
						} else if (this.processSDCmdE710((byte) 1) <= 7) {
							return -12;
						}

						SelectionCriterias selectionCriteria = new SelectionCriterias();
						int nMakeCriteria = selectionCriteria.makeCriteria(1, sFreq, 4, sFreq.length() * 4, 0);
						if (nMakeCriteria != 0) {
							Log.print(0, true, TAG, "Error reason 2 = " + nMakeCriteria);
							return -1;
						} else {
							nMakeCriteria = this.RF_SetSelection(selectionCriteria);
							if (nMakeCriteria != 0) {
								Log.print(0, true, TAG, "Error reason 3 = " + nMakeCriteria);
								return -1;
							} else if (!this.protocol.applySelectionExxx(true, 18)) {
								return -1;
							} else if (!this.protocol.setInventoryOptionExxx(false)) {
								return -1;
							} else {
								return this.protocol.startInventoryExxx(false, true, true, false, false, false);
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
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_StopInventory() {
		Log.print(3, true, TAG, "RF_StopInventory");

		try {
			synchronized (lock) {
				// Stopping checks only that the reader is available and a serial port exists. It
				// skips the blocked and processing checks, so it can be issued while a command is
				// running.
				if (this.isReaderAvailable() && this.isSerialExists()) {
					int nResult;
					switch (this.protocol.getTypeInternal()) {
					case 1:
						nResult = this.protocol.stopInventoryR2000();
						// On R2000, a successful stop while the transport is active also calls
						// transferConfig(false). Its result is not part of the return value; the
						// Exxx path only stops.
						if (nResult == 0 && this.transport != null && this.transport.isActive()) {
							this.transferConfig(false);
						}

						return nResult;
					case 2:
						nResult = this.protocol.stopInventoryExxx();
						return nResult;
					default:
						return -1;
					}
				} else {
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_BlockWrite(int memType, int startAddress, String data, String accessPassword) {
		Log.print(3, true, TAG, "RF_BlockWrite");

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

				switch (this.protocol.getTypeInternal()) {
				case 1:
					int nResult = this.protocol.blockWriteR2000(memType, startAddress, data, accessPassword);
					return nResult;
				case 2:
					int nResult1 = this.protocol.blockWriteExxx(memType, startAddress, data, accessPassword);
					return nResult1;
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_BlockPermalock(int memType, int startAddress, int blocks, String accessPassword) {
		Log.print(3, true, TAG, "RF_BlockPermalock");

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

				switch (this.protocol.getTypeInternal()) {
				case 1:
					int nResult = this.protocol.blockPermalockR2000(3, memType, startAddress, blocks, accessPassword);
					return nResult;
				case 2:
					int nResult1 = this.protocol.blockPermalockExxx(3, memType, startAddress, blocks, accessPassword);
					return nResult1;
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_BlockErase(int memType, int startAddress, int blocks, String accessPassword) {
		Log.print(3, true, TAG, "RF_BlockErase");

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

				switch (this.protocol.getTypeInternal()) {
				case 1:
					int nResult = this.protocol.blockEraseR2000(memType, startAddress, blocks, accessPassword);
					return nResult;
				case 2:
					int nResult1 = this.protocol.blockEraseExxx(memType, startAddress, blocks, accessPassword);
					return nResult1;
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_KILL(String killPassword, String accessPassword, boolean bImmediate) {
		Log.print(3, true, TAG, "RF_KILL");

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
				byte bInventoryNoSession = 10;
				switch (this.protocol.getTypeInternal()) {
				case 1:
					if (!this.protocol.applyAccessSelectionR2000(bImmediate, bInventoryNoSession)) {
						Log.print(0, true, TAG, "Please, Set selection");
						return -1;
					}

					int nResult = this.protocol.killR2000(killPassword, accessPassword);
					return nResult;
				case 2:
					if (!this.protocol.applySelectionExxx(bImmediate, bInventoryNoSession)) {
						Log.print(0, true, TAG, "Please, Set selection");
						return -1;
					}

					int nResult1 = this.protocol.killExxx(killPassword, accessPassword);
					return nResult1;
				default:
					return -1;
				}
			}
		} catch (Exception ex) {
			Log.print(0, true, TAG, "Exception ...");
			return -1;
		}
	}

	@Override
	public synchronized int RF_LOCK(String mask, String action, String accessPassword, boolean bImmediate) {
		// These defaults are overwritten on every path that reaches lockExxx. They are used only
		// by the Exxx path; the R2000 path sends the mask and action strings unchanged.
		byte maskEnum = 3;
		byte actionEnum = 2;
		Log.print(3, true, TAG, "RF_LOCK");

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

						switch (this.protocol.getTypeInternal()) {
						case 1:
							if (!this.protocol.applyAccessSelectionR2000(bImmediate, 12)) {
								return -1;
							}

							int nResult = this.protocol.lockR2000(mask, action, accessPassword);
							return nResult;
						case 2:
							if (!this.protocol.applySelectionExxx(bImmediate, 12)) {
								return -1;
							} else {
								// Map the hex lock mask and action to the module's enum indexes
								if (mask.equals("0300")) {
									// Maps the Exxx lock arguments to enum pairs. The masks map as
									// "0300" to 0, "00C0" to 1, "0030" to 2, "000C" to 3 and
									// "0003" to 4. Within a mask, "0000" gives action 0 and the
									// value equal to the mask gives 3. The other two accepted
									// values give 1 and 2, for example "0200" gives 1 and "0100"
									// gives 2 under mask "0300". Masks "0030", "000C" and "0003"
									// accept the same four action strings: "0000", "0020", "0010"
									// and "0030".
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
										Log.print(0, true, TAG, "Action Error");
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
										Log.print(0, true, TAG, "Action Error");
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
										Log.print(0, true, TAG, "Action Error");
										return -3;
									}
								} else if (mask.equals("000C")) {
									maskEnum = 3;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0020")) {
										actionEnum = 1;
									} else if (action.equals("0010")) {
										actionEnum = 2;
									} else if (action.equals("0030")) {
										actionEnum = 3;
									} else {
										Log.print(0, true, TAG, "Action Error");
										return -3;
									}
								} else {
									// A mask other than the five listed returns -3 before lockExxx
									// is called. An unlisted action under a listed mask also
									// returns -3.
									if (!mask.equals("0003")) {
										Log.print(0, true, TAG, "Lock mask Error");
										return -3;
									}

									maskEnum = 4;
									if (action.equals("0000")) {
										actionEnum = 0;
									} else if (action.equals("0020")) {
										actionEnum = 1;
									} else if (action.equals("0010")) {
										actionEnum = 2;
									} else if (action.equals("0030")) {
										actionEnum = 3;
									} else {
										Log.print(0, true, TAG, "Action Error");
										return -3;
									}
								}

								Log.print(0, true, TAG,
										"maskEnum = " + maskEnum + " ,actionEnum = " + actionEnum);
								int nResult1 = this.protocol.lockExxx(maskEnum, actionEnum, accessPassword);
								return nResult1;
							}
						default:
							return -1;
						}
					}
				} catch (Exception ex) {
					Log.print(0, true, TAG, "Exception ...");
					return -1;
				}
			} else {
				Log.print(0, true, TAG, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
				return -3;
			}
		} else {
			Log.print(0, true, TAG, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}
	}

}
