/*
 * Starts firmware updates for the sled and for the Indy module, and reads or writes the reader's
 * RFID channel tables. Each update method checks the sled and the firmware source, then returns 0
 * at once. A worker thread does prepare, update and finish, and reports progress through
 * notifyCallback and sendDelayedMessage. The channel methods first call applyRegionSettings, which
 * loads channel count, start multiplier, step and PLL divider into the shared readerState. The
 * list builders and writeChannelData then turn those values into packed channel words and digit
 * strings. The register readers run the shared commandState and setState steps before each MAC
 * register round trip.
 */
package co.kr.veldazo.sled;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

class BTProtocol extends BaseProtocol {
	private static final String TAG = BTProtocol.class.getSimpleName();
	
	int requestType;
	int requestCode;
	int requestValue;
	
	/**
	 * Both handlers are built from field initialisers with this instance, so they exist before any
	 * constructor body of this class runs.
	 */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected final BTHandler btHandler = new BTHandler(this);
	
	boolean isBarcodeTrigger = false;
	int nFirmwareVersion = 0;
	int nRevision = 1;
	String lastBDAddress = "00:00:00:00:00:00";
	
	protected int mode = 0;
	
	ITriggerAction triggerAction = null;
	
	/**
	 * The E710 queries empty this list before each request, and indyGet* copies it out after
	 * setChannelList has run.
	 */
	private ArrayList<String> channelList;

	/**
	 * Returns -1 when the sled is unavailable and -13 when the URI can't be opened; otherwise
	 * returns 0 before any work is done. The real outcome arrives later through callbacks.
	 * adjustZoom picks the 66/68 code pair instead of 48/50.
	 */
	protected int updateSledFirmware(final Uri uri, final boolean isRevision, final boolean adjustZoom) {
    	Logger.log(3, false, TAG, "sledUpdateFW 2");
    	int retVal = 0;
    	String fwVersion = null;

    	if (!isSledAvailable()) {
    		retVal = -1;
    		return retVal;
    	}
    	
    	InputStream is = null;
    	try {
			is = mainContext.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	// The stream opened above serves only as an existence check. It is null when
    	// FileNotFoundException was caught.
    	if (is == null) {
    		retVal = -13;
    		return retVal;
    	}
    	
    	// Only protocol versions 1 and 2 fetch a version string; any other version passes a null
    	// fw to the updater.
    	int nProtocolVersion = getProtocolVersion();
    	
    	if (nProtocolVersion == 1)
    		fwVersion = processSDCmdString((byte) 0);
		else if (nProtocolVersion == 2)
			fwVersion = processSdCommand((byte) 0);

    	// fwVersion is assigned more than once, so the anonymous thread can't capture it; this
    	// final copy is what the thread reads.
    	final String fw = fwVersion;

    	Thread t = new Thread() {
			public void run() {
	    		boolean result = false;
	
				ByteUtils.sleep(900L);
				SledFirmwareUpdater em = new SledFirmwareUpdater(BTProtocol.this, fw, isRevision, adjustZoom);
				result = em.prepare(mainContext, uri);
				
				// setActive(true) is called whether or not prepare succeeded, and setActive(false)
				// follows finish, so the active flag brackets every path.
				setActive(true);
				// The first callback reports only the prepare step, 0 on success and -1 on
				// failure. The second code of the pair reports the final result.
				if (result) {
					if (adjustZoom)
						notifyCallback(1, 66, 0, null);
					else
						notifyCallback(1, 48, 0, null);
					result = em.update(mainContext, uri);
		
				} else {
					if (adjustZoom)
						notifyCallback(1, 66, -1, null);
					else
						notifyCallback(1, 48, -1, null);
				} 
				
				// finish runs even after a failed prepare. Overall success needs both update and
				// finish to return true.
				boolean bExit = em.finish();
				
				setActive(false);
				// Success is posted as a message delayed by 2000 ms, while failure is notified at
				// once.
				if (result && bExit) {
					if (adjustZoom)
						sendDelayedMessage(1, 68, 0, null, 2000L);
					else
						sendDelayedMessage(1, 50, 0, null, 2000L);
				} else {
					if (adjustZoom)
						notifyCallback(1, 68, -1, null);
					else
						notifyCallback(1, 50, -1, null);
				}		    		
			}
    	};
    	t.setName("sledUpdateFW 2");
    	t.start();
    	try {
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	return 0;
	}

	/**
	 * Same flow as the URI variant, except that a missing file at path gives -13. The file is
	 * checked here and opened again later by updateFromFile.
	 */
	protected int updateIndyFirmwareFromPath(final String path) {
    	Logger.log(3, false, TAG, "indyUpgradeFW 1");
    	int retVal = 0;
    	
    	if (!isSledAvailable()) {
    		retVal = -1;
    		return retVal;
    	}
    	
    	File file = new File(path);
    	if (!file.exists()) {
    		retVal = -13;
    		return retVal;
    	}
    	
    	Thread t = new Thread() {
			public void run() {
				boolean bCheck = false;
				boolean bUpdate = false;
				
				ByteUtils.sleep(900L);
				
				IndyFirmwareUpdater em = new IndyFirmwareUpdater(BTProtocol.this);
				bCheck = em.prepare();
				setActive(true);
				if(bCheck){
					notifyCallback(0, 23, 0, null);
					bUpdate = em.updateFromFile(path);
				}else{
					notifyCallback(0, 23, -1, null);
				}
				boolean bClose = em.finish();
				// The register read runs after finish and before setActive(false). The E710
				// variants use getRegSetting instead of getRegSetting2.
				getRegSetting2(36);
				setActive(false);
				
				// All three steps must succeed. Both success and failure are posted with the same
				// 4000 ms delay, unlike the sled update, which fails at once.
				if (bCheck && bUpdate && bClose) {
					sendDelayedMessage(0, 25, 0, null, 4000L);
				} 
				else {
					sendDelayedMessage(0, 25, -1, null, 4000L);
				}
			}
		};
    	t.setName("indyUpdateFW 1");
    	t.start();
		
    	return 0;
	}
	
	/**
	 * Same as updateIndyFirmwareFromPath, but the source is checked by opening the URI through the
	 * content resolver.
	 */
	protected int updateIndyFirmwareFromUri(final Uri uri) {
    	Logger.log(3, false, TAG, "indyUpgradeFW 2");
    	int retVal = 0;
    	
    	if (!isSledAvailable()) {
    		retVal = -1;
    		return retVal;
    	}
    	
    	InputStream is = null;
    	try {
			is = mainContext.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	if (is == null) {
    		retVal = -13;
    		return retVal;
    	}
    	
    	Thread t = new Thread() {
			public void run() {
				boolean bCheck = false;
				boolean bUpdate = false;
				
				ByteUtils.sleep(900L);
				
				IndyFirmwareUpdater em = new IndyFirmwareUpdater(BTProtocol.this);
				bCheck = em.prepare();
				setActive(true);
				if(bCheck){
					notifyCallback(0, 23, 0, null);
					bUpdate = em.updateFromUri(mainContext, uri);
				}else{
					notifyCallback(0, 23, -1, null);
				}
				boolean bClose = em.finish();
				getRegSetting2(36);
				setActive(false);
				
				if (bCheck && bUpdate && bClose) {
					sendDelayedMessage(0, 25, 0, null, 4000L);
				} 
				else {
					sendDelayedMessage(0, 25, -1, null, 4000L);
				}
			}
		};
    	t.setName("indyUpdateFW 2");
    	t.start();
    	try {
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	return 0;
	}

	/**
	 * E710 variant: prepare already receives the path, and cleanup goes through finishE710.
	 */
	protected int updateIndyFirmwareE710FromPath(final String path) {
    	Logger.log(3, false, TAG, "indyUpdateFWE710 1");
    	int retVal = 0;
    	
    	if (!isSledAvailable()) {
    		retVal = -1;
    		return retVal;
    	}
    	
    	File file = new File(path);
    	if (!file.exists()) {
    		retVal = -13;
    		return retVal;
    	}
    	
    	Thread t = new Thread() {
			public void run() {
				boolean bCheck = false;
				boolean bUpdate = false;
				
				ByteUtils.sleep(900L);
				
				IndyFirmwareUpdater em = new IndyFirmwareUpdater(BTProtocol.this);
				bCheck = em.prepareE710FromFile(path);
				setActive(true);
				if(bCheck){
					notifyCallback(0, 23, 0, null);
					bUpdate = em.updateE710FromFile(path);
				}else{
					notifyCallback(0, 23, -1, null);
				}
				boolean bClose = em.finishE710();
				getRegSetting(36);
				setActive(false);
				
				if (bCheck && bUpdate && bClose) {
					sendDelayedMessage(0, 25, 0, null, 4000L);
				} 
				else {
					sendDelayedMessage(0, 25, -1, null, 4000L);
				}
			}
			
		};
    	t.setName("indyUpdateFWE710 1");
    	t.start();
		
    	return 0;
	}
	
	/**
	 * E710 variant that reads from a URI. Its prepare, update and finish calls are the E710 ones
	 * that take the context and the URI.
	 */
	protected int updateIndyFirmwareE710FromUri(final Uri uri) {
    	Logger.log(3, false, TAG, "indyUpdateFWE710 2");
    	int retVal = 0;
    	
    	if (!isSledAvailable()) {
    		retVal = -1;
    		return retVal;
    	}
    	
    	InputStream is = null;
    	try {
			is = mainContext.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	if (is == null) {
    		retVal = -13;
    		return retVal;
    	}
    	
    	Thread t = new Thread() {
			public void run() {
				boolean bCheck = false;
				boolean bUpdate = false;
				
				ByteUtils.sleep(900L);
				
				IndyFirmwareUpdater em = new IndyFirmwareUpdater(BTProtocol.this);
				bCheck = em.prepareE710FromUri(mainContext, uri);
				setActive(true);
				if(bCheck){
					notifyCallback(0, 23, 0, null);
					bUpdate = em.updateE710FromUri(mainContext, uri);
				}else{
					notifyCallback(0, 23, -1, null);
				}
				boolean bClose = em.finishE710();
				getRegSetting(36);
				setActive(false);
				
				if (bCheck && bUpdate && bClose) {
					sendDelayedMessage(0, 25, 0, null, 4000L);
				} 
				else {
					sendDelayedMessage(0, 25, -1, null, 4000L);
				}
			}
		};
    	t.setName("indyUpdateFWE710 2");
    	t.start();
    	try {
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	return 0;
	}
	
	/**
	 * Sends config-mode command {0, 54} and waits on the setting response thread with a 400 ms
	 * argument. Returns -1 only when the send reports zero or fewer bytes; otherwise returns 0.
	 */
	protected int internalGetRegEnableChannelE710() {
    	int nResponse = 0;
    	
		setState(0, getState());
    	commandState.clear();
		commandState.setCommand(0);
		
		// The state set here is undone on the failure path by the same setState(0, getState())
		// call used on entry.
		setState(512, 0);
		
		// Emptied before the request so that entries from an earlier query don't remain when the
		// caller copies the list.
		channelList.clear();
		
		nResponse = indySendConfigMode(new byte[]{0, 54});
		if (nResponse <= 0) {
			setState(0, getState());
			return -1;
		}
		
    	startIndySettingResponseThread(400L);
		
		Logger.log(3, false, TAG, "end internalGetRegEnableChannelE710");
		if (nResponse > 0)
			return 0;
			
		return -1;
	}

	/**
	 * Same sequence as internalGetRegEnableChannelE710, with command bytes {0, 53}.
	 */
	protected int internalGetRegDefaultChannelsE710() {
    	int nResponse = 0;
    	
		setState(0, getState());
    	commandState.clear();
		commandState.setCommand(0);
		
		setState(512, 0);
		
		channelList.clear();
		
		nResponse = indySendConfigMode(new byte[]{0, 53});
		if (nResponse <= 0) {
			setState(0, getState());
			return -1;
		}
		
    	startIndySettingResponseThread(400L);
		
		Logger.log(3, false, TAG, "end internalGetRegDefaultChannelsE710");
		if (nResponse > 0)
			return 0;
			
		return -1;
	}

	/**
	 * Reads OEM setting 11 before the request and waits 20 ms. It passes that id to setChannelList
	 * only when the request returned 0. Returns null on failure, otherwise a copy of channelList.
	 */
	protected String[] indyGetRegDefaultChannelsE710() {
		Logger.log(3, false, TAG, "indyGetRegDefaultChannelsE710");
		int nRetVal = 0;
		int tmpOemCustomId = 0;
		
		tmpOemCustomId = getOemSetting(11);
		
		ByteUtils.sleep(20L);

		nRetVal = internalGetRegDefaultChannelsE710();
		
		String[] strList = null;
		if (nRetVal == 0) {
			setChannelList(tmpOemCustomId);

			strList = new String[channelList.size()];
			for (int i = 0; i < channelList.size(); i++) {
				strList[i] = channelList.get(i);
			}
		}

		return strList;
	}

	/**
	 * Mirror of indyGetRegDefaultChannelsE710 that uses the enable-channel request.
	 */
	protected String[] indyGetRegEnableChannelE710() {
		Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");
		int nRetVal = 0;
		int tmpOemCustomId = 0;
		
		tmpOemCustomId = getOemSetting(11);
		
		ByteUtils.sleep(20L);

		nRetVal = internalGetRegEnableChannelE710();
		
		String[] strList = null;
		if (nRetVal == 0) {
			setChannelList(tmpOemCustomId);

			strList = new String[channelList.size()];
			for (int i = 0; i < channelList.size(); i++) {
				strList[i] = channelList.get(i);
			}
		}

		return strList;
	}
	
	/**
	 * Builds the region's channel strings and places them in a random order. The return value of
	 * applyRegionSettings is ignored here, so an unknown id leaves the earlier readerState values
	 * in use.
	 */
	protected String[] getRegionChannelList(int oemCustomId) {
		Logger.log(0, true, TAG, "region Idx = " + oemCustomId);

		applyRegionSettings(oemCustomId);

		readerState.resetChannelOrder();

		// shuffle the channel order without repeating an index
		for (int ch = 0; ch < readerState.getChannelCount(); ) {
        	// Rejection sampling: a draw is kept only if no earlier slot holds it. The result is a
        	// permutation, but the loop ends only if the int-cast draws from uniform reach every
        	// index from 0 to count-1. With 50 channels, the last slot succeeds on about 1 draw in
        	// 50.
        	int chTmp = (int) (uniform((double) readerState.getChannelCount()));
        	
        	boolean isMatched = false;
        	for (int chIdx = 0; chIdx < ch; chIdx++) {
        		if (readerState.getChannelOrder(chIdx) == chTmp) {
        			isMatched = true;
        			break;
        		}
        	}

        	if (!isMatched) {
        		readerState.setChannelOrder(ch, chTmp);
        		ch++;
        	}
		}

		String[] channelList = new String[readerState.getChannelCount()];

		int ch = 0;
		for (int c = 0; c < readerState.getChannelCount(); c++) {
			if (oemCustomId == 5) {
				if (c < 10) {
					// + binds tighter than |, so start + step*c fills the low 16 bits and the
					// divider sits above them. For id 5 (start 3611, step 2), c=9 gives 3629, then
					// c=10 jumps to 3661.
					ch = (readerState.getStartMultiplier()) + (readerState.getMultiplierStep() * c) | (readerState.getPllDivider() << 16);
				} else {
					ch = (readerState.getMultiplierStep() * (c - 10) + 3661) | (readerState.getPllDivider() << 16);
				}
			} else if (oemCustomId == 32) {
				// For id 32 (start 3653), the first 12 channels step from the start value; from
				// c=12 the low word restarts at 3701 + 2*(c-12).
				if (c < 12) {
					ch = (readerState.getStartMultiplier()) + (readerState.getMultiplierStep() * c) | (readerState.getPllDivider() << 16);
				}else {
					ch = (readerState.getMultiplierStep() * (c - 12) + 3701) | (readerState.getPllDivider() << 16);
				}
			} else if (oemCustomId == 13 || oemCustomId == 14) {
				// Ids 13 and 14 use three fixed low words first. From c=3 onward they use 9204 +
				// step*(c-3), so with step 2, c=3 gives 9204 and c=4 gives 9206.
				if (c < 3) {
					if (c == 0) {
						ch = (readerState.getStartMultiplier()) | (readerState.getPllDivider() << 16);
					} else if (c == 1) {
						ch = 0x23DC | (readerState.getPllDivider() << 16);
					} else if (c == 2) {
						ch = 0x23E8 | (readerState.getPllDivider() << 16);
					}
				} else {
					ch = (readerState.getMultiplierStep() * (c - 3) + 9204) | (readerState.getPllDivider() << 16);
				}
			} else {
				ch = (readerState.getStartMultiplier()) + (readerState.getMultiplierStep() * c) | (readerState.getPllDivider() << 16);
			}

			// Low word times 6, divided by the divider, with the dot removed. For id 0, c=0:
			// 9173*6/60 = 917.3, which gives "9173". For 3611 with divider 24 the value is 902.75,
			// which gives "90275". A whole value such as 915.0 gives "9150", because
			// Double.toString keeps ".0".
			String strinfo = Double.toString(((double)(ch & 0xFFFF)) * 6 / (double)((ch >> 16))).replaceAll("\\.", "");
			
			// The string for channel c lands at its shuffled slot, so the array order is random
			// while every channel still appears once.
			channelList[readerState.getChannelOrder(c)] = strinfo;
		}
		
		return channelList;
	}
	
	/**
	 * Returns null for an unknown region from OEM setting 11. Otherwise it reads every channel
	 * string and its on flag, and keeps the strings whose flag is 1, in hardware channel order.
	 */
	protected String[] getEnabledChannels() {
		ArrayList<String> enabledChannels = new ArrayList<String>();
		int nRetVal = 0;

		nRetVal = applyRegionSettings(getOemSetting2(11));
		if (nRetVal == -1)
			return null;

		// read the channels and their on/off states
		String[] channels = indyGetRegChannelSetting(66);
		int[] onChannels = indyGetRegIsOnChannel(67);
		if (channels == null || onChannels == null)
			return null;
		
		for (int i = 0; i < readerState.getChannelCount(); i++) {
			if (onChannels[i] == 1) {
				enabledChannels.add(channels[i]);
			}
		}

		return enabledChannels.toArray(new String[enabledChannels.size()]);
    }
	
	/**
	 * cmdCode is stored only in commandState. readChannelSettings always asks for code 66.
	 */
	protected String[] indyGetRegChannelSetting(int cmdCode) {
		Logger.log(3, false, TAG, "indyGetRegChannelSetting");
		
		if (!isSledAvailable()) {
    		return null;
    	}

		setState(0, getState());
    	commandState.clear();
		commandState.setCommand(cmdCode);
		
		String[] channels = readChannelSettings();
		
		Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");
		
		return channels;
	}
	
	protected int[] indyGetRegIsOnChannel(int cmdCode) {
		Logger.log(3, false, TAG, "indyGetRegIsONChannel");
		
		if (!isSledAvailable()) {
    		return null;
    	}

		setState(0, getState());
    	commandState.clear();
		commandState.setCommand(cmdCode);
		
		int[] onChannels = readChannelOnStates();
		
		Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
		
		return onChannels;
	}
	
	/**
	 * One register round trip per channel. An entry is null where getRegSettingChannel fails.
	 */
	private String[] readChannelSettings() {
		ArrayList<String> channelList = new ArrayList<String>();

		for (int i = 0; i < readerState.getChannelCount(); i++) {
			channelList.add(getRegSettingChannel(66, i));
		}
		
		return channelList.toArray(new String[channelList.size()]);
	}
	
	private int[] readChannelOnStates() {
		int[] onChannels = new int[readerState.getChannelCount()];

		for (int i = 0; i < readerState.getChannelCount(); i++) {
			// parseInt throws NumberFormatException, which this method does not catch, when a
			// reply is not a number.
			String reply = getRegSettingOnChannel(67, i);
			if (reply == null)
				return null;
			onChannels[i] = Integer.parseInt(reply);			
		}
		
		return onChannels;
	}
	
	/**
	 * Selects the channel by writing its index to register 3073, then reads register 3075. Any
	 * cmdCode other than 66 leaves nResponse at 0 and returns null. The response thread is started
	 * with 0, and its last response is returned.
	 */
	protected String getRegSettingChannel(int cmdCode, int channelIdx) {
		Logger.log(3, false, TAG, "indyGetRegSettingChannel");
    	int nResponse = 0;
    	
    	if (!isSledAvailable()) {
    		return null;
    	}
    	
    	setState(512, 0);

		if (cmdCode == 66) {
			writeMacRegister(3073, channelIdx);
			nResponse = readMacRegister(3075);
		}
		
		if (nResponse <= 0) {
			setState(0, getState());
			return null;
		}
		
    	startIndySettingResponseThread(0L);
		
		Logger.log(3, false, TAG, "end indyGetRegSettingChannel");
		
		if (getLastResponse() == null)
			return null; 
		
		return getLastResponse();
	}
	
	/**
	 * Same round trip as getRegSettingChannel, but reads register 3074 and accepts only cmdCode
	 * 67.
	 */
	protected String getRegSettingOnChannel(int cmdCode, int channelIdx) {
		Logger.log(3, false, TAG, "indyGetRegSettingOnChannel");
    	int nResponse = 0;
    	
    	if (!isSledAvailable()) {
    		return null;
    	}
    	
    	setState(512, 0);

		if (cmdCode == 67) {
			writeMacRegister(3073, channelIdx);
			nResponse = readMacRegister(3074);
		}
		
		if (nResponse <= 0) {
			setState(0, getState());
			return null;
		}
		
    	startIndySettingResponseThread(0L);
		
		Logger.log(3, false, TAG, "end indyGetRegSettingOnChannel");
		
		if (getLastResponse() == null)
			return null; 
		
		return getLastResponse();
	}

	/**
	 * Returns -1 for an id with no table and leaves readerState unchanged. An id of -1 first loads
	 * the stored id through loadOemCustomId(1). Several ids share a table, for example 2, 33 and
	 * 35.
	 */
	private int applyRegionSettings(int oemCustomId) {
		int nRetVal = 0;
		
		if (oemCustomId == -1) {
			readerState.loadOemCustomId(1);
			oemCustomId = readerState.getOemCustomId();
		}

		switch (oemCustomId) {
		case 0:
			readerState.setChannelCount(6);
			readerState.setStartMultiplier(9173);
			readerState.setMultiplierStep(6);
			readerState.setPllDivider(60);
			break;
		case 1:
		case 31:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(8657);
			readerState.setMultiplierStep(6);
			readerState.setPllDivider(60);
			break;
		case 2:
		case 33:
		case 35:
			readerState.setChannelCount(50);
			readerState.setStartMultiplier(3611);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 3:
			readerState.setChannelCount(12);
			readerState.setStartMultiplier(3681);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 4:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(3701);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 5:
			readerState.setChannelCount(35);
			readerState.setStartMultiplier(3611);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 6:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(3693);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 7:
			readerState.setChannelCount(16);
			readerState.setStartMultiplier(7365);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(48);
			break;
		case 8:
		case 19:
		case 22:
		case 25:
			readerState.setChannelCount(10);
			readerState.setStartMultiplier(3681);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 9:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(8651);
			readerState.setMultiplierStep(6);
			readerState.setPllDivider(60);
			break;
		case 10:
			readerState.setChannelCount(6);
			readerState.setStartMultiplier(3681);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 11:
		case 15:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(8657);
			readerState.setMultiplierStep(6);
			readerState.setPllDivider(60);
			break;
		case 12:
			readerState.setChannelCount(1);
			readerState.setStartMultiplier(9163);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(60);
			break;
		case 13:
			readerState.setChannelCount(6);
			readerState.setStartMultiplier(9168);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(60);
			break;
		case 14:
			readerState.setChannelCount(19);
			readerState.setStartMultiplier(9168);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(60);
			break;
		case 16:
			readerState.setChannelCount(8);
			readerState.setStartMultiplier(3677);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 17:
			readerState.setChannelCount(2);
			readerState.setStartMultiplier(8677);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(60);
			break;
		case 18:
			readerState.setChannelCount(11);
			readerState.setStartMultiplier(3689);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 20:
		case 40:
			readerState.setChannelCount(25);
			readerState.setStartMultiplier(3661);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 21:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(3673);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 23:
			readerState.setChannelCount(17);
			readerState.setStartMultiplier(9156);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(60);
			break;
		case 24:
		case 27:
			readerState.setChannelCount(12);
			readerState.setStartMultiplier(3689);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 26:
			readerState.setChannelCount(22);
			readerState.setStartMultiplier(3665);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 28:
			readerState.setChannelCount(10);
			readerState.setStartMultiplier(3675);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 29:
		case 36:
			readerState.setChannelCount(3);
			readerState.setStartMultiplier(8663);
			readerState.setMultiplierStep(6);
			readerState.setPllDivider(60);
			break;
		case 30:
			readerState.setChannelCount(12);
			readerState.setStartMultiplier(3661);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 32:
			readerState.setChannelCount(17);
			readerState.setStartMultiplier(3653);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 34:
			readerState.setChannelCount(10);
			readerState.setStartMultiplier(3681);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		case 37:
			readerState.setChannelCount(4);
			readerState.setStartMultiplier(8663);
			readerState.setMultiplierStep(6);
			readerState.setPllDivider(60);
			break;
		case 38:
			readerState.setChannelCount(3);
			readerState.setStartMultiplier(9163);
			readerState.setMultiplierStep(12);
			readerState.setPllDivider(60);
			break;
		case 39:
			readerState.setChannelCount(18);
			readerState.setStartMultiplier(3675);
			readerState.setMultiplierStep(2);
			readerState.setPllDivider(24);
			break;
		default:
			return -1;
		}

		return nRetVal;
	}
	
	/**
	 * For each hardware channel index: select it via 3073, write its packed word to 3075 and regBD
	 * to 3076, and disable it via 3074. It is then re-enabled if its string matches an entry of
	 * readerState's channel list. dataType 0 is rejected.
	 */
	private int writeChannelData(int dataType, boolean reset) {
		int nRetVal = 0;
		int oemCustomId = readerState.getOemCustomId();

		// Region settings are applied before the dataType check, so readerState is updated even
		// when dataType 0 is then rejected.
		if (applyRegionSettings(oemCustomId) == -1)
			return -1;
		
		if (dataType == 0) {
			Logger.log(0, true, TAG, "FS_NONE error");
			return -1; 
		}
		// dataType 2 always writes 50 indices. For a region with fewer channels, the formula
		// continues past the region's count.
		int channelCount = dataType == 2 ? 50 : readerState.getChannelCount();
		
		int regBD;
		// regBD depends only on whether mapCmdCode returns 1 for the stored id.
		if (mapCmdCode(readerState.getOemCustomId()) == 1) {
			regBD = 336003840;
		} else {
			regBD = 336003328;
		}

		String[] channels = readerState.getChannelList();
		Logger.log(0, true, TAG, "channelList size = " + channels.length);
		int[] channelIdx = new int[channels.length];
		
		int ch = 0;
		for (int c = 0; c < channelCount; c++) {
			writeMacRegister(3073, c);

			if (oemCustomId == 5) {
				if (c < 10) {
					ch = (readerState.getStartMultiplier()) + (readerState.getMultiplierStep() * c) | (readerState.getPllDivider() << 16);
				} else {
					ch = (readerState.getMultiplierStep() * (c - 10) + 3661) | (readerState.getPllDivider() << 16);
				}
				writeMacRegister(3075, ch);
			} else if (oemCustomId == 32) {
				if (c < 12) {
					ch = (readerState.getStartMultiplier()) + (readerState.getMultiplierStep() * c) | (readerState.getPllDivider() << 16);
				} else {
					ch = (readerState.getMultiplierStep() * (c - 12) + 3701) | (readerState.getPllDivider() << 16);
				}
				writeMacRegister(3075, ch);
			} else if (oemCustomId != 13 && oemCustomId != 14) {
				ch = (readerState.getStartMultiplier()) + (readerState.getMultiplierStep() * c) | (readerState.getPllDivider() << 16);
				Logger.log(0, true, TAG, "plldivmult = "+ch);
				writeMacRegister(3075, ch);
			} else {
				if (c < 3) {
					if (c == 0) {
						ch = (readerState.getStartMultiplier()) | (readerState.getPllDivider() << 16);
					} else if (c == 1) {
						ch = 0x23DC | (readerState.getPllDivider() << 16);
					} else if (c == 2) {
						ch = 0x23E8 | (readerState.getPllDivider() << 16);
					}
				} else {
					ch = (readerState.getMultiplierStep() * (c - 3) + 9204) | (readerState.getPllDivider() << 16);
				}
				writeMacRegister(3075, ch);
			}
			writeMacRegister(3076, regBD);
			nRetVal = writeMacRegister(3074, 0);

			// enable the channel when its frequency is in the channel list
			for (int i = 0; i < channels.length; i++) {
				// Uses the same derivation as getRegionChannelList, so matching is done by exact
				// string equality with the list entries.
				double chd = (((double)(ch & 0xFFFF)) * 6 / (double)((ch >> 16)));
				String strinfo = Double.toString(chd).replaceAll("\\.", "");
				Logger.log(0, false, TAG, "channelList["+i+"] = " + channels[i] + " ,channel = " + strinfo + " ,ch = "+chd);
				if (channels[i].equals(strinfo)) {
					// Records the hardware index for list position i. Positions with no match stay
					// 0 in channelIdx.
					channelIdx[i] = c;
					Logger.log(0, true, TAG, "set idx = " + c + ", channel = " + strinfo + " ,channel arr idx = " + i);
					nRetVal = writeMacRegister(3074, 1);
					i++;
				}
			}
		}
		
		// The index map is stored before the status check, so it is saved even when the write then
		// reports an error.
		readerState.setChannelIndexes(channelIdx);
		Logger.log(0, true, TAG, "status = " +nRetVal);
		// nRetVal holds only the status of the last 3074 write in the last loop pass, so earlier
		// write results are not checked here.
		if (nRetVal <= 0) {
			Logger.log(0, true, TAG, "enable channel data write error = " + nRetVal);
			return -1;
		}
		
		return 0;
	}
	
}
