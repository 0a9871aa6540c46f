/*
 * Logging facade over android.util.Log. getLogger hands every caller the same instance whatever
 * the name, so EnableDebugLogs on any logger turns debug output on or off for all of them.
 */
package com.zebra.rfid.api3;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.MemoryHandler;

public class IRFIDLogger {
	
	
	static IRFIDReader mConnectedReader;
	private static IRFIDLogger mLogger ;
	private boolean loggerstatus;

	private static IRFIDLogger rfidLogger;

	public void setLevel(Level level) {
	}

	public void addHandler(MemoryHandler rfidhandler) {
		
	}

	public void setRFIDReader(){
		
	}
	private boolean mRealTimeLoggerState = false;
	public boolean mDebugLoggerState = false;
	public boolean mBufferedLogState = false;
	
	private Map<String,String>logmap = new HashMap<String, String>();

	public static IRFIDLogger getLogger(String name) {
		// Lazily creates the single shared instance; the name is ignored.
		if(mLogger==null){
			mLogger = new IRFIDLogger();
		}
			return mLogger;
	}

	public static IRFIDLogger getLogger(String name, IRFIDReader mConnectedReader) {
		// Also stores the reader in the static field that setRFIDReader writes.
		IRFIDLogger.mConnectedReader = mConnectedReader;
		if(mLogger==null){
			mLogger = new IRFIDLogger();
		}
		return mLogger;
	}


	public void log(Level level, String msg,Exception e) {

		if(EnableDebugLog && msg != null){
			Log.d("123RFID",msg);
		}

	}
	/**
	 * Starts false, so INFO messages and the overloads gated on this flag print nothing until
	 * EnableDebugLogs(true).
	 */
	private boolean EnableDebugLog = false;
	public void log(Level level, String msg) {
		if(msg != null) {

            // INFO goes to tag "IRFIDinfo" only with debug logging on; WARNING always goes to
            // "IRFIDError"; every other level is dropped.
            if (EnableDebugLog && level == Level.INFO) {
                Log.d("IRFIDinfo", msg);
            }

            if (level == Level.WARNING) {
                Log.d("IRFIDError", msg);
            }
        }
	}

	public void log(Level level, String msg , String wavFileName) {
		if(EnableDebugLog && msg != null){
			Log.d("123RFID",msg);
		}
	}

	public void setRFIDReader(IRFIDReader reader) {
		mConnectedReader = reader;
	}


	public void setRfidReaderLog(String uuid, boolean loggerstatus) throws InvalidUsageException,OperationFailureException {
	}

	public void getRfidReaderLogs(String uuid , boolean loggerstatus) throws InvalidUsageException,OperationFailureException {
	}

	public boolean setLogConfig(String logName, boolean status){
		if(logmap != null)
			logmap.put(logName, status?"ON":"OFF");
		return true;
	}
	
	public String getLogConfig(String logName){
		// Names never set read as "OFF".
		String retStatus = "OFF";
		if(logmap!=null && logmap.containsKey(logName)){
			retStatus = logmap.get(logName);
		}
		return retStatus;
	}

	public void EnableDebugLogs(boolean status) {
		if(status)
			EnableDebugLog = true;
		else
			EnableDebugLog = false;
	}

}
