package co.kr.veldazo.sled;

import android.net.Uri;
import android.util.Log;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Serial-side entry points for firmware, package and register update jobs. Each start method
 * checks availability and input on the caller's thread, runs the job on a named worker thread, and
 * returns before the job ends.
 */
class SerProtocol extends SledBase {
    private static final String TAG = SerProtocol.class.getSimpleName();
    private String deviceName;
    protected final SerialHandler serialHandler = new SerialHandler(this);
    int cmdIndex;
    int errorCode;
    int state = 0;
    int maxRetries = 2;
    String customPassword;

    ITriggerAction triggerAction = null;

    /**
     * Runs the dynamic profile update on a worker thread and returns 0 without waiting, or -1 if
     * the sled is unavailable. Event 53 reports whether preparation succeeded. Event 55 follows
     * 1000 ms after the work ends, carrying 0 only when all three steps succeeded.
     */
    protected int startUpdateDynProfile() {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpdateDYNProfile");
        final String threadName = "indyUpdateDYNProfile";
        if (!isSledAvailable())
            return -1;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean workResult = false;
                boolean endResult = false;

                InventoryController ir = new InventoryController(SerProtocol.this);
                startResult = ir.prepare();
                // The device is enabled even when preparation failed. It is switched off only
                // after finish, so the enabled window always covers the closing step.
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 53, 0, null);
                    workResult = ir.updateDyn();
                } else {
                    notifyCallback(0, 53, -1, null);
                }
                // finish runs even when prepare failed, so the closing step is always attempted.
                // Its result still counts toward event 55.
                endResult = ir.finish();
                setEnabled(false);
                if (startResult && workResult && endResult) {
                    sendMessageDelayed(0, 55, 0, null, 1000);
                } else {
                    sendMessageDelayed(0, 55, -1, null, 1000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();
        return result;
    }

    /**
     * Writes the LBT register defaults on a worker thread and returns 0 without waiting, or -1 if
     * the sled is unavailable. Event 57 reports the begin step. Event 59 follows 1000 ms later
     * with the overall result.
     */
    protected int startWriteLbtOemRegInit() {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyWriteLBTOemRegInit");
        final String threadName = "indyWriteLBTOemRegInit";
        if (!isSledAvailable())
            return -1;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean startResult = false;
                boolean workResult = false;
                boolean endResult = false;

                RFOemRegUtils rfUtils = new RFOemRegUtils(SerProtocol.this);
                startResult = rfUtils.writeOemRegBegin();
                setEnabled(true);
                if (startResult) {
                    notifyCallback(0, 57, 0, null);
                    workResult = rfUtils.writeLBTOemRegInit();
                } else
                    notifyCallback(0, 57, -1, null);

                endResult = rfUtils.writeOemRegEnd();
                // Register settings are read back after the closing step whatever the outcome,
                // while the device is still enabled.
                getRegSetting2(36);
                setEnabled(false);
                if (startResult && workResult && endResult) {
                    sendMessageDelayed(0, 59, 0, null, 1000);
                } else {
                    sendMessageDelayed(0, 59, -1, null, 1000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();
        return result;
    }

    /**
     * Starts a firmware update from a file path on a worker thread. It returns -1 if the sled is
     * unavailable, -13 if the file does not exist, and otherwise 0 at once. Results arrive as
     * event 48 then 50, or 66 then 68 when confirm is set, each carrying 0 or -1.
     */
    protected int updateFwFile(final String fileName, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFW 1");
        final String threadName = "sledUpdateFW 1";
        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        String version = null;
        // The version is read on the caller's thread before the worker starts. Types 1 and 2 use
        // different query methods. Any other type leaves the version null, and the updater
        // receives null.
        switch (getSledType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                // The worker waits 900 ms before building the updater. By then the caller has
                // already received 0.
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;
                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);
                prepareResult = updater.prepareFile(fileName);

                setEnabled(true);

                if (prepareResult) {
                    // confirm only selects the event codes: 66 and 68 instead of 48 and 50.
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);

                    writeResult = updater.writeFile(fileName);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                // finishUpdate runs even if prepareFile failed. A false from any of the three
                // steps turns the final event into -1.
                finishResult = updater.finishUpdate();

                setEnabled(false);

                // Success and failure are reported differently here. Success is posted 2000 ms
                // later through sendMessageDelayed, but failure goes out at once through
                // notifyCallback, so listeners may see a failure sooner than a success.
                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessageDelayed(1, 68, 0, null, 2000);
                    else
                        sendMessageDelayed(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * Same as updateFwFile, but reads from a content URI. -13 also covers a URI the resolver
     * cannot open.
     */
    protected int updateFwUri(final Uri uri, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFW 2");
        final String threadName = "sledUpdateFW 2";
        if (!isSledAvailable())
            return -1;

        InputStream istream = null;
        try {
            // The stream is opened only to check that the URI can be read; the worker reads the
            // content again through the URI. A null from the resolver counts the same as
            // FileNotFoundException.
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }
        String version = null;
        switch (getSledType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);
                prepareResult = updater.prepareUri(context, uri);

                setEnabled(true);

                if (prepareResult) {
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);
                    writeResult = updater.writeUri(context, uri);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                finishResult = updater.finishUpdate();

                setEnabled(false);

                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessageDelayed(1, 68, 0, null, 2000);
                    else
                        sendMessageDelayed(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * Like updateFwFile, but first updates the dynamic profile inside the same enabled window.
     */
    protected int updateFwWithDynFile(final String fileName, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFWWithDYN 1");
        final String threadName = "sledUpdateFWWithDYN 1";

        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        String version = null;
        switch (getSledType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);
                setEnabled(true);
                // The dynamic profile update runs with the device enabled and before the firmware
                // file is prepared. Its result is not checked, so it never changes the reported
                // outcome. Unlike updateFwFile, there is no 900 ms pause before it.
                updateDynProfileInternal();
                prepareResult = updater.prepareFile(fileName);

                if (prepareResult) {
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);

                    writeResult = updater.writeFile(fileName);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                finishResult = updater.finishUpdate();

                setEnabled(false);

                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessageDelayed(1, 68, 0, null, 2000);
                    else
                        sendMessageDelayed(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * URI variant of updateFwWithDynFile, with the same return codes and events.
     */
    protected int updateFwWithDynUri(final Uri uri, final boolean bClearDyn, final boolean confirm) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "sledUpdateFWWithDYN 2");
        final String threadName = "sledUpdateFWWithDYN 2";
        if (!isSledAvailable())
            return -1;

        InputStream istream = null;
        try {
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }
        String version = null;
        switch (getSledType()) {
            case 1:
                version = processSdCmdString((byte) 0);
                break;
            case 2:
                version = processSDCmdString((byte) 0);
                break;
        }

        final String firmwareVersion = version;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, firmwareVersion, bClearDyn, confirm);

                setEnabled(true);
                updateDynProfileInternal();
                prepareResult = updater.prepareUri(context, uri);

                if (prepareResult) {
                    if (confirm)
                        notifyCallback(1, 66, 0, null);
                    else
                        notifyCallback(1, 48, 0, null);
                    writeResult = updater.writeUri(context, uri);
                } else {
                    if (confirm)
                        notifyCallback(1, 66, -1, null);
                    else
                        notifyCallback(1, 48, -1, null);
                }
                finishResult = updater.finishUpdate();

                setEnabled(false);

                if (prepareResult && writeResult && finishResult) {
                    if (confirm)
                        sendMessageDelayed(1, 68, 0, null, 2000);
                    else
                        sendMessageDelayed(1, 50, 0, null, 2000);
                } else {
                    if (confirm)
                        notifyCallback(1, 68, -1, null);
                    else
                        notifyCallback(1, 50, -1, null);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

	/*----------------------------------------------------------------------------------  
	 Function	: UpdatePackageMCUFW
	 Arguments	: 
                                    - uri : 전체 패키지 파일
	 						- pkgList : MCU영역 업데이트 정보를 포함한 패키지 업데이트 Entry정보
	 Return		: 0, 사용할 수 없으면 -1, 파일을 열 수 없으면 -13
	 Desc		: MCU 영역 업데이트
	-----------------------------------------------------------------------------------*/	 	
	protected int updatePackageMcuFwUri(final Uri uri, final List<PkgEntryInfo> pkgList, final boolean bClearDyn, final boolean confirm, final UpdateCallback callback){
		final String  threadName = "UpdatePackageMCUFW" ;
		Logger.log(Log.DEBUG, false, TAG, threadName );

		if (!isSledAvailable())
			return -1;

        InputStream istream = null;
        try {
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }

		PkgEntryInfo pkg = findPkgEntry(pkgList, "MCU");
	    	// With no MCU entry, the callback is called on the caller's thread before this method
	    	// returns 0, and no update events are sent.
	    	if( null == pkg )
	    	{
	    		Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::MCU Pkg is null");
			callback.onComplete(uri, pkgList);
	    		return 0;
	    	}
	    	Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::pkg = " + pkg.toString() );

		String version = null;
		switch (getSledType()) 
		{
			case 1:
				version = processSdCmdString((byte) 0);
			break;
			case 2:
				version = processSDCmdString((byte) 0);
			break;
		}

		final String finalFirmwareVersion = version;
		Logger.log(Log.DEBUG, true, TAG, "@@" + threadName + "::finalFirmwareVersion = " + finalFirmwareVersion );

		Thread watcherThread = new Thread() 
		{
			@Override
			public void run() 
			{
				boolean startResult = false;
				boolean workResult 	= false;
				boolean endResult 	= false;

				ByteUtils.sleep( 900 );
				SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, finalFirmwareVersion, bClearDyn, confirm);

				// The start and data steps both take the same offset and size from the MCU entry
				// of the package.
				startResult = updater.writeMcuStart( context, uri, pkg.getFWStratOffset(), pkg.getFWSize() );
				setEnabled(true);
				if( startResult )
				{
					if (confirm)
						notifyCallback(1, 66, 0, null);
					else
						notifyCallback(1, 48, 0, null);
					workResult = updater.writeMcuData(context, uri, pkg.getFWStratOffset(), pkg.getFWSize() );
				}
				else
				{
					if (confirm)
						notifyCallback(1, 66, -1, null);
					else
						notifyCallback(1, 48, -1, null);
					
				}

				// endUpdate runs whether or not writeMcuStart succeeded, and its result counts
				// toward the outcome.
				endResult = updater.endUpdate();
				setEnabled(false);

				Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::startResult = " + startResult +" ,result = " + workResult + " ,endResult = " + endResult );
				// On success the completion callback fires right after the delayed message is
				// queued, so it can reach the caller up to 10000 ms before event 68 or 50. The
				// return keeps onError from also being called.
				if( startResult && workResult  && endResult )       
				{
					if (confirm)
						sendMessageDelayed(1, 68, 0, null, 10000);
					else
						sendMessageDelayed(1, 50, 0, null, 10000);
					callback.onComplete(uri, pkgList);
					return;
				}
				else
				{
					if (confirm)
						notifyCallback(1, 68, -1, null);
					else
						notifyCallback(1, 50, -1, null);
				}
				callback.onError( "MCU update fail!" );
			}
		};
        	
		watcherThread.setName(threadName);
		watcherThread.start();
		return 0;
	}

	/**
	 * File-path variant of updatePackageMcuFwUri using the older callback type, with the same
	 * return codes and events.
	 */
	protected int updatePackageMcuFw(final String filename, final List<PkgEntryInfo> pkgList, final boolean bClearDyn, final boolean confirm, final UpdateCallbackOld callback){
		final String  threadName = "UpdatePackageMCUFW" ;
		Logger.log(Log.DEBUG, false, TAG, threadName );

	    if (!isSledAvailable())
            return -1;

	    try{
	    		File f = new File(filename);
	    		if (!f.exists())
	    			return -13;

	    		// The stream is opened only to check that the file can be read. A
	    		// FileNotFoundException here returns -13, just like a missing file.
	    		InputStream istream = new FileInputStream(f); 
	    	}
	    	catch (FileNotFoundException e)
	    	{
		    	e.printStackTrace();
		    	return -13;
	    	}
	    	 
	    	PkgEntryInfo pkg = findPkgEntry(pkgList, "MCU");
	    	if( null == pkg )
	    	{
	    		Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::MCU Pkg is null");
			callback.onComplete(filename, pkgList);
	    		return 0;
	    	}
	    	Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::pkg = " + pkg.toString() );

		String version = null;
		switch (getSledType()) 
		{
			case 1:
				version = processSdCmdString((byte) 0);
			break;
			case 2:
				version = processSDCmdString((byte) 0);
			break;
		}

		final String finalFirmwareVersion = version;
		Logger.log(Log.DEBUG, true, TAG, "@@" + threadName + "::finalFirmwareVersion = " + finalFirmwareVersion );

		Thread watcherThread = new Thread() 
		{
			@Override
			public void run() 
			{
				boolean startResult = false;
				boolean workResult 	= false;
				boolean endResult 	= false;

				ByteUtils.sleep( 900 );
				SledFirmwareUpdater updater = new SledFirmwareUpdater(SerProtocol.this, finalFirmwareVersion, bClearDyn, confirm);
				startResult = updater.writeMcuStart( context, filename, pkg.getFWStratOffset(), pkg.getFWSize() );
				setEnabled(true);
				if( startResult )
				{
					if (confirm)
						notifyCallback(1, 66, 0, null);
					else
						notifyCallback(1, 48, 0, null);
					workResult = updater.writeMcuData(context, filename, pkg.getFWStratOffset(), pkg.getFWSize() );
				}
				else
				{
					if (confirm)
						notifyCallback(1, 66, -1, null);
					else
						notifyCallback(1, 48, -1, null);
				}

				endResult = updater.endUpdate();
				setEnabled(false);

				Logger.log(Log.DEBUG, true, TAG, "@" + threadName + "::FW result::start = " + startResult +" ,result = " + workResult + " ,endResult = " + endResult );
				if( startResult && workResult  && endResult )       
				{
					if (confirm)
						sendMessageDelayed(1, 68, 0, null, 10000);
					else
						sendMessageDelayed(1, 50, 0, null, 10000);
					callback.onComplete(filename, pkgList);
					return;
				}
				else
				{
					if (confirm)
						notifyCallback(1, 68, -1, null);
					else
						notifyCallback(1, 50, -1, null);
				}
				callback.onError( "MCU update fail!" );
			}
		};
        	
		watcherThread.setName(threadName);
		watcherThread.start();
		return 0;
	}

	/*----------------------------------------------------------------------------------  
	 Function	: findPkgEntry
	 Arguments	: 
	 						- pkgList : 패키지 업데이트 Entry정보
	 						- pkgType : 찾을 패키지 타입 (예. MCU)
	 Return		: PkgEntryInfo
						업데이트 Entry 정보, 없으면 null
	 Desc		: 패키지 업데이트 Entry정보에서 원하는 타입만 찾아주는 함수  
	-----------------------------------------------------------------------------------*/	
    	public PkgEntryInfo findPkgEntry(List<PkgEntryInfo>pkgList, String pkgType)
    	{
    		// A null list or null type yields null. When several entries match, the first one
    		// wins.
    		if( null != pkgList  &&  null != pkgType )
    		{
    			for(PkgEntryInfo entry: pkgList)
    			{
    				if(pkgType.equals(entry.getFWType()) )
    					return entry;
    			}
    		}
    		
    		return null;
    	}

    /**
     * Starts an Indy firmware upgrade from a file and returns -1, -13 or 0 like updateFwFile.
     * Event 23 reports preparation. Event 25 carries the overall result 4000 ms later, on both
     * success and failure.
     */
    protected int upgradeFwFile(final String fileName) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpgradeFW 1");
        final String threadName = "indyUpdateFW 1";
        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                IndyFirmwareUpdater updater = new IndyFirmwareUpdater(SerProtocol.this);
                prepareResult = updater.prepare();
                setEnabled(true);
                if (prepareResult) {
                    notifyCallback(0, 23, 0, null);
                    // The file is handed to the updater in this second step; prepare() takes no
                    // file.
                    writeResult = updater.prepareFile(fileName);
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                finishResult = updater.finish();

                getRegSetting2(36);
                setEnabled(false);
                if (prepareResult && writeResult && finishResult) {
                    sendMessageDelayed(0, 25, 0, null, 4000);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * E710 variant of upgradeFwFile. It uses the E710 prepare, write and finish steps, and reads
     * settings back with getRegSetting instead of getRegSetting2.
     */
    protected int upgradeFwE710File(final String fileName) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpdateFWE710 1");
        final String threadName = "indyUpdateFWE710 1";
        if (!isSledAvailable())
            return -1;

        File file = new File(fileName);
        if (!file.exists())
            return -13;

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                IndyFirmwareUpdater updater = new IndyFirmwareUpdater(SerProtocol.this);
                prepareResult = updater.prepareE710(fileName);
                setEnabled(true);
                if (prepareResult) {
                    notifyCallback(0, 23, 0, null);
                    writeResult = updater.writeE710(fileName);
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                finishResult = updater.finishE710();

                getRegSetting(36);
                setEnabled(false);
                if (prepareResult && writeResult && finishResult) {
                    sendMessageDelayed(0, 25, 0, null, 4000);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }

    /**
     * URI variant of upgradeFwFile. -13 also covers a URI the resolver cannot open.
     */
    protected int upgradeFwUri(final Uri uri) {
        int result = 0;
        Logger.log(Log.DEBUG, false, TAG, "indyUpgradeFW 2");
        final String threadName = "indyUpdateFW 2";
        if (!isSledAvailable())
            return -1;

        InputStream istream = null;
        try {
            istream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (istream == null) {
            return -13;
        }

        Thread watchThread = new Thread() {
            @Override
            public void run() {
                ByteUtils.sleep(900);
                boolean prepareResult = false;
                boolean writeResult = false;
                boolean finishResult = false;

                IndyFirmwareUpdater updater = new IndyFirmwareUpdater(SerProtocol.this);
                prepareResult = updater.prepare();
                setEnabled(true);
                if (prepareResult) {
                    notifyCallback(0, 23, 0, null);
                    writeResult = updater.writeUri(context, uri);
                } else {
                    notifyCallback(0, 23, -1, null);
                }

                finishResult = updater.finish();

                getRegSetting2(36);
                setEnabled(false);
                if (prepareResult && writeResult && finishResult) {
                    sendMessageDelayed(0, 25, 0, null, 4000);
                } else {
                    sendMessageDelayed(0, 25, -1, null, 4000);
                }
            }
        };
        watchThread.setName(threadName);
        watchThread.start();

        return result;
    }
}
