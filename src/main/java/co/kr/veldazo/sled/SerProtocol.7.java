package co.kr.veldazo.sled;

import com.bluebird.sled.SledManager;
import java.util.ArrayList;

/**
 * Serial link to the sled through the "sled" system service. Type 1 ("R2000") opens at 230400 baud
 * with startReadThread, and type 2 ("Exxx") opens at 921600 baud with startReadThread2. Close
 * paths pick the matching stop method by the read thread's name.
 */
class SerProtocol extends SledBase {
	
	private static final String TAG = SerProtocol.class.getSimpleName();
    protected final SerialHandler serialHandler = new SerialHandler(this);

	private String deviceName;

	private PortConnector connector;
	
	int state = 0;
	
	int maxRetries = 2;
	
	boolean busy = false;

	private boolean sledFlag = false;

    ITriggerAction triggerAction = null;
	
	private ArrayList<String> channelList;
	
	private Thread readThread;
	
	int cmdIndex;
	
	private AccessCmdTimeoutResponseThread accessCmdTimeoutThread;

    private boolean hotswapActive;

    private SledManager sledManager;

	/**
	 * Fetches a fresh SledManager, closes the port, then stops whichever read thread is running.
	 * It returns false if the service or SLED class is unavailable.
	 */
	private boolean forceCloseSled() {
        String tag = TAG;

        try {
            SledManager localSled = (SledManager) context.getSystemService("sled");
            sledManager = localSled;
            if (localSled == null) {
                Logger.log(2, true, tag, "forceInitState::SledManager is null");
                return false;
            }

            sledManager.BBSledClose();
            Logger.log(0, true, tag, "forceInitState::SledClose");

            // The read thread's name decides which stop method applies; a thread with any other
            // name is left running.
            if (readThread != null) {
                if(readThread.getName().equals("SerialReadThread")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if(readThread.getName().equals("SerialReadThreadE710")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThreadE710");
                    stopReadThread2();
                }
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, tag, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean openSledIntegrated() {
	    String tag = TAG;
        Logger.log(2, false, tag, "openSledIntegrated");
        int type;
        int ready_state = -1;
	    try {
            // Wakeup is attempted before any port is closed or opened. A negative result leads to
            // one more wakeup attempt after the R2000 open, and if that also fails the method
            // returns false.
            type = wakeupSerialInternal();

            // forceCloseSled refetches sledManager from the system service, so openSledFlex below
            // reuses that fresh instance. Only NoClassDefFoundError is caught there; a
            // NoSuchMethodError from the close reaches the handler below.
            forceCloseSled();

            if(openSledFlex("R2000")) {
                if(type >= 0) {
                    ByteUtils.sleep(150L);

                    // Waits 150 ms after opening before querying command 0x08. The ready state
                    // selects whether the R2000 link is kept.
                    ready_state = processSdCmd((byte) 0x08);

                    Logger.log(4, true, tag, "openSledIntegrated::connecting state = " + ready_state + " ," + "150");
                } else {
                    type = wakeupSerialInternal();
                    Logger.log(2, true, tag, "openSledIntegrated::retry wakeup -> " + type);

                    if(type >= 0) {
                        ByteUtils.sleep(150L);

                        ready_state = processSdCmd((byte) 0x08);

                        Logger.log(4, true, tag, "openSledIntegrated::connecting state = " + ready_state + " ," + "150");

                    } else {
                        Logger.log(2, true, tag, "openSledIntegrated::retry wakeup failed");
                        return false;
                    }
                }
                // States 1 and 0 keep the R2000 link, while -1 and -32 close it and reopen as
                // Exxx. Any other state keeps the R2000 link unchanged.
                switch(ready_state) {
                    case 1:
                    case 0:
                        Logger.log(2, true, tag, "> ready_state");
                        break;
                    case -1:
                    case -32:
                        forceCloseSled();
                        // The result of the Exxx open is ignored, so the method still returns true
                        // when it fails.
                        openSledFlex("Exxx");
                        Logger.log(2, true, tag, "##########ADD DELAY 150##########");
                        ByteUtils.sleep(150L);
                        break;
                }
            } else {
                Logger.log(2, true, tag, "openSledIntegrated::switching");

                openSledFlex("Exxx");
                Logger.log(2, true, tag, "##########ADD DELAY 150##########");
                ByteUtils.sleep(150L);

            }
            return true;

        }catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "NoSuchMethodError");
            Logger.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            SledManager localSled;
            if(sledManager == null) {
                localSled = (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            } else {
                localSled = sledManager;
            }
            if (localSled != null) {
                localSled.BBSledClose();
                stopReadThread2();
                return openSled("R2000");
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "NoClassDefFoundError");
            Logger.log(0, true, TAG, "Open [Exxx] failed, Try Open [R2000]");

            if(sledManager == null) {
                SledManager localSled= (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            }
            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThread2();
                return openSled("R2000");
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }
	    return false;
    }

    public boolean openSledFlexSwitch(String opt, int useIso7816) {
        int result = -1;
        String tag = TAG;
        // opt must not be null, because equals runs outside any try. Values other than "R2000" and
        // "Exxx" open nothing and return false.
        Logger.log(2, true, tag, "openSledFlexSwitch::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));

        SledManager localSled;
        try {
            // Reuses the cached sledManager if one exists; only a null cache fetches the system
            // service.
            if (sledManager == null) {
                localSled = (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            } else {
                localSled = sledManager;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "openSledFlexSwitch::Can't find SLED class");
            return false;
        }

        if (localSled != null) {
            if(opt.equals("R2000")) {
                try {
                    // Treats only -1 from BBSledOpenSwitch as failure, and any other result counts
                    // as open. On success the 100 ms sleep follows the start of the read thread.
                    result = localSled.BBSledOpenSwitch(230400, useIso7816);
                    Logger.log(0, true, tag, "openSledFlexSwitch::BBSledOpen");

                    if (result == -1) {
                        Logger.log(0, true, tag, "openSledFlexSwitch::SLED Open Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setSledType(1);
                    startReadThread();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "openSledFlexSwitch:: Join with [R2000]");
                    return true;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            } else if(opt.equals("Exxx")) {
                try {
                    result = localSled.BBSledOpenSwitch(921600, useIso7816);
                    Logger.log(0, true, tag, "openSledFlexSwitch::BBSledOpenWithBaud");
                    if (result == -1) {
                        Logger.log(0, true, tag, "openSledFlexSwitch::SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setSledType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "openSledFlexSwitch:: Join with [Exxx]");
                    return true;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSledFlexSwitch::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "openSledFlexSwitch::Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    public boolean openSledSwitch(String opt, int useIso7816) {
        int result = -1;
        String tag = TAG;
        Logger.log(2, true, tag, "openSled::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));
        try {
            // Unlike the Flex variants, this always refetches the system service and overwrites
            // sledManager.
            SledManager localSled = (SledManager) context.getSystemService("sled");

            sledManager = localSled;
            if (localSled == null) {
                Logger.log(2, true, tag, ">> SledManager is null <<");
                return false;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find SLED class");
            return false;
        }

        if (this.sledManager != null) {
            if(opt.equals("R2000")) {
                try {
                    result = this.sledManager.BBSledOpenSwitch(230400, useIso7816);
                    if (result == -1) {
                        Logger.log(0, true, tag, "SLED Open Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setSledType(1);
                    startReadThread();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "=>> Join with [R2000]");
                    return true;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "Exception");
                    e.printStackTrace();
                    return false;
                }
            } else if(opt.equals("Exxx")) {
                try {
                    result = this.sledManager.BBSledOpenSwitch(921600, useIso7816);
                    if (result == -1) {
                        Logger.log(0, true, tag, "SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setSledType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "=>> Join with [Exxx]");
                    return true;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    public boolean openSledIntegratedSwitch(int useIso7816) {
        String tag = TAG;
        Logger.log(2, false, tag, "openSledIntegratedSwitch");
        int type;
        int ready_state = -1;
        try {
            type = wakeupSerialInternal();

            // Same sequence as openSledIntegrated but using the Switch calls. There is no extra
            // 150 ms delay after an Exxx reopen and no linkage-error fallback. It returns true
            // whatever the Exxx open returns.
            forceCloseSledSwitch(useIso7816);

            if(openSledFlexSwitch("R2000", useIso7816)) {
                if(type >= 0) {
                    ByteUtils.sleep(150L);

                    ready_state = processSdCmd((byte) 0x08);

                    Logger.log(4, true, tag, "openSledIntegratedSwitch::connecting state = " + ready_state + " ," + "150");
                } else {
                    type = wakeupSerialInternal();
                    Logger.log(2, true, tag, "openSledIntegratedSwitch::retry wakeup -> " + type);

                    if(type >= 0) {
                        ByteUtils.sleep(150L);

                        ready_state = processSdCmd((byte) 0x08);

                        Logger.log(4, true, tag, "openSledIntegratedSwitch::connecting state = " + ready_state + " ," + "150");

                    } else {
                        Logger.log(2, true, tag, "openSledIntegratedSwitch::retry wakeup failed");
                        return false;
                    }
                }
                switch(ready_state) {
                    case 1:
                    case 0:
                        Logger.log(2, true, tag, "> ready_state");
                        break;
                    case -1:
                    case -32:
                        forceCloseSledSwitch(useIso7816);
                        openSledFlexSwitch("Exxx",useIso7816);
                        break;
                }
            } else {
                Logger.log(2, true, tag, "openSledIntegratedSwitch::switching");
                openSledFlexSwitch("Exxx",useIso7816);
            }
            return true;

        }catch (NullPointerException e) {
            Logger.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }
    }

    public boolean closeSledSwitch(int useIso7816) {
        String tag = TAG;
        Logger.log(3, true, tag, "closeSledSwitch::start");
        // Worker threads are stopped before the read thread and the port close, so nothing is left
        // issuing commands on a closing port.
        stopIndySettingThread();
        stopSdResponseThread();
        stopInventoryResponseThread();
        stopAccessCmdThread();
        stopAccessCmdTimeoutThread();

        if (readThread != null){
            if(readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if(readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThread2();
            }
        }

        // The channel list is cleared and dropped, so it must be rebuilt after the next open.
        if (channelList != null ) {
            channelList.clear();
            channelList = null;
        }

        // Stays -1 if sledManager is null or BBSledCloseSwitch is missing. The method then returns
        // false, yet the state below is still cleared.
        int i = -1;
        try {
            if (this.sledManager != null) {
                i = this.sledManager.BBSledCloseSwitch(useIso7816);
                Logger.log(0, true, tag, "closeSled::BBSledClose");
            }
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "NoSuchMethodError");
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "NoClassDefFoundError");
        }

        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }

        if (connector != null) {
            connector.disconnect();
        }
        sledAvailable = false;
        resumeRequested = false;
        handler = null;

        // On failure sledManager is kept, so a later open or close can reuse it; it is nulled only
        // on a successful close.
        if (i == -1 ) {
            return false;
        }

        sledManager = null;

        Logger.log(3, true, tag, "closeSled::end");
        return true;
    }

    /**
     * Returns false when the service is absent or a SLED class or method is missing. The read
     * thread is stopped only after a successful close call.
     */
    private boolean forceCloseSledSwitch(int useIso7816) {
        String tag = TAG;

        try {
            SledManager localSled = (SledManager) context.getSystemService("sled");
            sledManager = localSled;
            if (localSled == null) {
                Logger.log(2, true, tag, "forceInitState::SledManager is null");
                return false;
            }

            sledManager.BBSledCloseSwitch(useIso7816);
            Logger.log(0, true, tag, "forceInitState::SledClose");

            if (readThread != null) {
                if(readThread.getName().equals("SerialReadThread")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThread");
                    stopReadThread();
                } else if(readThread.getName().equals("SerialReadThreadE710")) {
                    Logger.log(2, true, tag, "forceInitState::stopReadThreadE710");
                    stopReadThread2();
                }
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, tag, "forceInitState::Can't find SLED class");
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodError e) {
            Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
            e.printStackTrace();
            return false;
        }
        return true;
    }

	public boolean openSled(String opt) {
	    int result = -1;
        String tag = TAG;
        Logger.log(2, true, tag, "openSled::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));
		try {
			SledManager localSled = (SledManager) context.getSystemService("sled");
			
			sledManager = localSled;
			if (localSled == null) {
				Logger.log(2, true, tag, ">> SledManager is null <<");
				return false;
			}
		} catch (NoClassDefFoundError e) {
			Logger.log(0, true, TAG, "Can't find SLED class");
			return false;
		}

		if (this.sledManager != null) {
		    if(opt.equals("R2000")) {
                // This R2000 path has no try block, so errors from BBSledOpen propagate to the
                // caller.
                result = this.sledManager.BBSledOpen();
                if (result == -1) {
                    Logger.log(0, true, tag, "SLED Open Error");
                    sledAvailable = false;
                    return false;
                }
                sledAvailable = true;
                setSledType(1);
                startReadThread();
                ByteUtils.sleep(100L);
                Logger.log(2, true, tag, "=>> Join with [R2000]");
                return true;
		    } else if(opt.equals("Exxx")) {
                try {
                    // Exxx opens at 921600 baud through BBSledOpenWithBaud, while R2000 uses
                    // BBSledOpen with no baud argument.
                    result = this.sledManager.BBSledOpenWithBaud(921600);
                    if (result == -1) {
                        Logger.log(0, true, tag, "SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setSledType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "=>> Join with [Exxx]");
                    return true;
		        } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "Exception");
                    e.printStackTrace();
                    return false;
                }
		    }
		}
		return false;
	}
	
	public boolean openSledFlex(String opt) {
	    int result = -1;
        String tag = TAG;
        Logger.log(2, true, tag, "openSledFlex::type = " + (opt.equals("R2000") ? "R2000" : "Exxx"));

        SledManager localSled;
        try {
            // The cached sledManager is used when present, which is why callers run forceCloseSled
            // first to refresh it.
            if (sledManager == null) {
                localSled = (SledManager) context.getSystemService("sled");
                sledManager = localSled;
            } else {
                localSled = sledManager;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "openSledFlex::Can't find SLED class");
            return false;
        }

        if (localSled != null) {
            if(opt.equals("R2000")) {
                // errors here reach the caller, which falls back to openSled
                result = localSled.BBSledOpen();
                Logger.log(0, true, tag, "openSledFlex::BBSledOpen");

                if (result == -1) {
                    Logger.log(0, true, tag, "openSledFlex::SLED Open Error");
                    sledAvailable = false;
                    return false;
                }
                sledAvailable = true;
                setSledType(1);
                startReadThread();
                ByteUtils.sleep(100L);
                Logger.log(2, true, tag, "openSledFlex:: Join with [R2000]");
                return true;
            } else if(opt.equals("Exxx")) {
                try {
                    result = localSled.BBSledOpenWithBaud(921600);
                    Logger.log(0, true, tag, "openSledFlex::BBSledOpenWithBaud");
                    if (result == -1) {
                        Logger.log(0, true, tag, "openSledFlex::SLED OpenWB Error");
                        sledAvailable = false;
                        return false;
                    }
                    sledAvailable = true;
                    setSledType(2);
                    startReadThread2();
                    ByteUtils.sleep(100L);
                    Logger.log(2, true, tag, "openSledFlex:: Join with [Exxx]");
                    return true;
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSledFlex::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;
                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSledFlex::NoSuchMethodError");
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e) {
                    Logger.log(2, true, tag, "openSledFlex::NullPointerException");
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    Logger.log(2, true, tag, "openSledFlex::Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }

		return false;
	}

    /**
     * Same teardown as closeSled but without any BBSledClose call, so it always returns true and
     * always drops sledManager.
     */
    public boolean closeSledInternal() {
        String tag = TAG;
        Logger.log(3, true, tag, "closeSledInternal::start");
        stopIndySettingThread();
        stopSdResponseThread();
        stopInventoryResponseThread();
        stopAccessCmdThread();
        stopAccessCmdTimeoutThread();

        if (readThread != null){
            if(readThread.getName().equals("SerialReadThread")) {
                stopReadThread();
            } else if(readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThread2();
            }
        }

        if (channelList != null ) {
            channelList.clear();
            channelList = null;
        }
        if (barcodeController != null) {
            barcodeController.stop();
            barcodeController.release();
            barcodeController = null;
        }

        if (connector != null) {
            connector.disconnect();
        }
        sledAvailable = false;
        resumeRequested = false;
        handler = null;

        sledManager = null;

        Logger.log(3, true, tag, "closeSledInternal::end");
        return true;
    }

	public boolean closeSled() {
	    int i = -1;
        String tag1 = TAG;
        Logger.log(3, true, tag1, "closeSled::start");
		stopIndySettingThread();
		stopSdResponseThread();
		stopInventoryResponseThread();
        stopAccessCmdThread();
        stopAccessCmdTimeoutThread();

		if (readThread != null){
			if(readThread.getName().equals("SerialReadThread")) {
				stopReadThread();
			} else if(readThread.getName().equals("SerialReadThreadE710")) {
				stopReadThread2();
			}
		}

		if (channelList != null ) {
		    channelList.clear();
		    channelList = null;
		}
		
		// When sledManager is null, i stays -1 and the method returns false after clearing state.
		// Errors from BBSledClose are not caught here.
		if (this.sledManager != null) {
			i = this.sledManager.BBSledClose();
			Logger.log(0, true, tag1, "closeSled::BBSledClose");
		}
	    
		if (barcodeController != null) {
			barcodeController.stop();
			barcodeController.release();
			barcodeController = null;
        }
		
		if (connector != null) {
			connector.disconnect();
		}
		sledAvailable = false;
		resumeRequested = false;
		handler = null;
		
		if (i == -1 ) {
			return false;
		}
		
        sledManager = null;

        Logger.log(3, true, tag1, "closeSled::end");
		return true;
	}
	
	@Override
	protected boolean startBcResume(BCResumeListener listener) {
		// A controller is created only when none exists, and a second call returns false without
		// replacing the listener. Both paths clear resumeRequested.
		if (barcodeController == null ) {
			barcodeController = new BarcodeController(this.context,this);
			barcodeController.start();
			barcodeController.setResumeListener(listener);
			resumeRequested = false;

			return true;
		}
		resumeRequested = false;

    	return false;
	}
	
	@Override
	protected boolean stopBcResume() {
		// Both paths set resumeRequested to true, even when no controller was running.
		if (barcodeController != null) {
			barcodeController.stop();
			barcodeController.release();
			barcodeController = null;
			resumeRequested = true;

			return true;
        }

    	resumeRequested = true;
    	return false;
	}

	protected boolean isSledAvailable() {	
		
		// Logs only when unavailable; the flag itself is returned either way.
		if(!sledAvailable) {
			Logger.log(3, false, TAG, "Sled is not available");
		}	
		
		return sledAvailable;
	}
	
	protected void clearHotswap() {	
		hotswapActive = false;
	}

	protected boolean isHotswapState() {

		// Only logs; hotswapActive is cleared by clearHotswap and never set in this class.
		if( hotswapActive ) {
			Logger.log(3, false, TAG, "Sled is Hotswap State");
		}
		
		return hotswapActive;
	}

	@Override
	protected void setOutput(String result) {
		
		// While getState() is 0, output is left unchanged.
		if(getState()!=0){
			output = result;
		}
	}

	@Override
	protected String getOutput() {
		return output;
	}

	private boolean isConnected(byte[] response) {
		String tag = TAG;
		Logger.log(3, false, tag, "isConnected");
		switch(getSledType()) {
		case 1:
			Logger.log(3, false, tag, "isConnected::R2000");
			// Type 1 returns true unless bytes 0, 1, 2 and 6 equal 83, 80, 3 and 5 respectively;
			// the response must hold at least 7 bytes. Type 2 always returns true, and any other
			// sled type returns false.
			if(response[0] != 83 || response[1] != 80 || response[2] != 3 || response[6] != 5){
				return true;
			}
			break;
		case 2:
			Logger.log(3, false, tag, "isConnected::Exxx");
			return true;
			
		}
	    return false;
	}
	
	/**
	 * Decodes a response frame into either a 14-digit timestamp string or a single decimal value.
	 * It returns null for a null or zero-length packet.
	 */
	private String getRtcPayload(byte[] packet){
		Logger.log(3, false, TAG, "getRtcPayload");
		if (packet == null) {
			return null;
		}
		
		StringBuilder builder;
		if (packet.length != 0) {
			// Frame length is big-endian in bytes 3 and 4, and the payload is that length minus 9
			// bytes, starting at offset 7. For example, a length of 0x000D (13) gives a 4-byte
			// payload copied from bytes 7 to 10.
			int length = (0xFF & packet[3]) * 256 + (0xFF & packet[4]);
			byte[] payload = new byte[length - 9];
			System.arraycopy(packet, 7, payload, 0, length - 9);
			int payloadLength = payload.length;
			if (payloadLength > 1) {
				builder = new StringBuilder();
				// bytes from last to first, each as 8 binary digits
				int k = payload.length - 1;
				while (k >= 0) {
					String[] byteArg = new String[1];
					// Formatting as two hex digits and parsing back in radix 16 yields the byte as
					// unsigned 0..255, so a negative byte such as -1 becomes 255 rather than a
					// sign-extended value. %8S right-aligns the binary digits in eight columns,
					// and the spaces become leading zeros below.
					byteArg[0] = Integer.toBinaryString(ByteUtils.parseInt(String.format("%02X", new Object[] { Byte.valueOf(payload[k]) }), 16));
					builder.append(String.format("%8S", byteArg));
					k--;
				}
				String[] secondArg = new String[1];
				String[] minuteArg = new String[1];
				String[] hourArg = new String[1];
				String[] dayArg = new String[1];
				String[] monthArg = new String[1];
				String[] yearArg = new String[1];
				// A 4-byte payload gives exactly 32 bits here, and the fields below read bits
				// 0..31. With a longer payload only the first 32 bits count, which come from the
				// last four bytes because the bytes were appended in reverse.
				String bits = builder.toString().replaceAll(" ", "0");
				builder.delete(0, builder.length());
				// bit fields: year since 2000 (6), month (4), day (5), hour (5), minute (6), second (6)
				int year = ByteUtils.parseInt(bits.substring(0, 6), 2) + 2000;
				int month = ByteUtils.parseInt(bits.substring(6, 10), 2);
				int day = ByteUtils.parseInt(bits.substring(10, 15), 2);
				int hour = ByteUtils.parseInt(bits.substring(15, 20), 2);
				int minute = ByteUtils.parseInt(bits.substring(20, 26), 2);
				int second = ByteUtils.parseInt(bits.substring(26, 32), 2);
				yearArg[0] = Integer.toString(year);
				StringBuilder withYear = builder.append(String.format("%4S", yearArg));
				monthArg[0] = Integer.toString(month);
				StringBuilder withMonth = withYear.append(String.format("%2S", monthArg));
				dayArg[0] = Integer.toString(day);
				StringBuilder withDay = withMonth.append(String.format("%2S", dayArg));
				hourArg[0] = Integer.toString(hour);
				StringBuilder withHour = withDay.append(String.format("%2S", hourArg));
				minuteArg[0] = Integer.toString(minute);
				StringBuilder withMinute = withHour.append(String.format("%2S", minuteArg));
				secondArg[0] = Integer.toString(second);
				// Result is 14 digits laid out as year(4) month(2) day(2) hour(2) minute(2)
				// second(2), each zero-padded; for example hour 9 becomes "09" and minute 5
				// becomes "05".
				return withMinute.append(String.format("%2S", secondArg)).toString().replaceAll(" ", "0");
			} else {
				// A 1-byte payload is returned as its unsigned decimal value instead of a
				// timestamp, so 0xFF gives "255".
				return Long.toString(Long.parseLong(String.format("%02X", new Object[] { Byte.valueOf(payload[0]) }), 16));
			}
		}
		return null;
	}
}
