/*
 * Drives a serial-attached UHF RFID module through a single GClient, turning the adapter's public
 * reader calls into module messages that are sent with sendSynMsg and judged by their rtCode,
 * where 0 means success. connect opens the serial port, reads the module's serial number to derive
 * a model string, and then applies saved settings through the UHFSettingService; ready must run
 * first, because it creates the handler threads that stopTagInventory posts to. Inventory results
 * arrive asynchronously on mClient.onTagEpcLog and pass through sendResult to the ResultSender. A
 * single-tag read swaps in its own callbacks and blocks on mSingleTagReadLock until the first tag
 * arrives. setParam and getParam map string keys onto baseband, power, frequency and firmware
 * messages, while filter, embedded-data and fast-ID settings are read back from the settings
 * service each time a command is built.
 */
package com.elmeno.uhf.lib.adapters.nation_rfid;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.gg.reader.api.dal.GClient;
import com.gg.reader.api.dal.HandlerTagEpcLog;
import com.gg.reader.api.dal.HandlerTagEpcOver;
import com.gg.reader.api.protocol.gx.LogBaseEpcInfo;
import com.gg.reader.api.protocol.gx.LogBaseEpcOver;
import com.gg.reader.api.protocol.gx.MsgAppGetBaseVersion;
import com.gg.reader.api.protocol.gx.MsgAppGetReaderInfo;
import com.gg.reader.api.protocol.gx.MsgAppReset;
import com.gg.reader.api.protocol.gx.MsgAppRestoreDefault;
import com.gg.reader.api.protocol.gx.MsgBaseDestroyEpc;
import com.gg.reader.api.protocol.gx.MsgBaseGetBaseband;
import com.gg.reader.api.protocol.gx.MsgBaseGetCapabilities;
import com.gg.reader.api.protocol.gx.MsgBaseGetFreqRange;
import com.gg.reader.api.protocol.gx.MsgBaseGetFrequency;
import com.gg.reader.api.protocol.gx.MsgBaseGetPower;
import com.gg.reader.api.protocol.gx.MsgBaseInventoryEpc;
import com.gg.reader.api.protocol.gx.MsgBaseLockEpc;
import com.gg.reader.api.protocol.gx.MsgBaseSetBaseband;
import com.gg.reader.api.protocol.gx.MsgBaseSetFreqRange;
import com.gg.reader.api.protocol.gx.MsgBaseSetFrequency;
import com.gg.reader.api.protocol.gx.MsgBaseSetPower;
import com.gg.reader.api.protocol.gx.MsgBaseStop;
import com.gg.reader.api.protocol.gx.MsgBaseWriteEpc;
import com.gg.reader.api.protocol.gx.MsgUpgradeBaseband;
import com.gg.reader.api.protocol.gx.ParamEpcFilter;
import com.gg.reader.api.protocol.gx.ParamEpcReadEpc;
import com.gg.reader.api.protocol.gx.ParamEpcReadReserved;
import com.gg.reader.api.protocol.gx.ParamEpcReadTid;
import com.gg.reader.api.protocol.gx.ParamEpcReadUserdata;
import com.gg.reader.api.protocol.gx.ParamFastId;
import com.gg.reader.api.utils.FrequencyUtils;
import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.elmeno.uhf.lib.util.PowerSwitch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most public operations check mConnected first. startTagInventory, writeTagData, LockTag,
 * doPowerOff and the firmware branch of setParam also synchronize on this instance, so those calls
 * never overlap with one another.
 */
public class NationRFIDSerialAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = "NationRFIDSerialAdapter";

    /**
     * READING is set only after an inventory command returns rtCode 0. The state goes back to IDLE
     * when a stop succeeds or when a single-tag read takes over the module.
     */
    private enum ReadingState {IDLE, READING}

    /**
     * startTagInventory reads this field to avoid resending the inventory command, and
     * isInInventory reports it together with mConnected.
     */
    private ReadingState mReadingState = ReadingState.IDLE;
    /**
     * Cleared when an inventory starts and set by a successful doStopReading.
     */
    private boolean mForceStoped = false;
    /**
     * Placed into every result bundle under "extra_start_reading_time"; doStopReading resets it to
     * 0.
     */
    private long mStartReadTime = 0;
    private int mInvPercent = 0;
    /**
     * The one GClient used for every module message. Its onTagEpcLog and onTagEpcOver slots are
     * switched between the inventory callback and the single-read callbacks, so whichever was
     * installed last receives the tag reports.
     */
    protected GClient mClient;
    /**
     * Set by initReader: the first five characters of the module serial number, "N6110" when the
     * serial is empty or five characters or fewer, and "" when the port or the reader-info query
     * fails.
     */
    private String mUHFDeviceModel;
    /**
     * Set true by initReader and connect. disconnect and doResetDefaultSettings clear it, and most
     * public calls return INVALID_READER_HANDLE or a similar state while it is false.
     */
    private boolean mConnected;
    /**
     * Cached by loadModuleInfo; getUHFModuleInfo fills it on first use.
     */
    private UHFModuleInfo mModuleInfo;
    private IOnUHFDeviceStateChangeListener mOnUHFDeviceStateChangeListener;
    /**
     * The port string given to connect. doResetDefaultSettings reuses it to reconnect,
     * getConnectionInfo reports it, and doUpdateFirmware refuses to run while it is empty.
     * disconnect resets it to "".
     */
    private String mDevPath;
    /**
     * Used only to send firmware-update progress broadcasts.
     */
    private Context mContext;


    /**
     * Creates the GClient without opening any port; ready and then connect must follow before the
     * module can be used.
     */
    public NationRFIDSerialAdapter(Context context, UHFSettingService settingService, ResultSender resultSender) {
        mContext = context;
        mClient = new GClient();
        mSettingsService = settingService;
        mResultSender = resultSender;
    }


    /**
     * Starts two foreground-priority HandlerThreads, one that runs stop requests and one for the
     * restart handler. stopTagInventory uses mStopInventoryHandler without a null check, so this
     * must run before any stop request.
     */
    @Override
    public void ready() {
        mStopInventoryHandlerThread = new HandlerThread("SenderHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
        mStopInventoryHandlerThread.start();
        mStopInventoryHandler = new StopInventoryHandler(mStopInventoryHandlerThread.getLooper());

        mInventoryIntervalHandlerThread = new HandlerThread("InventoryIntervalHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
        mInventoryIntervalHandlerThread.start();
        mInventoryIntervalHandler = new OperateHandler(mInventoryIntervalHandlerThread.getLooper());

        Log.d(TAG, "Adapater ready completed.");
    }

    /**
     * Fails with UNKNOWN_READER_TYPE when the inherited detectModuleType check rejects the device.
     * Otherwise it opens the port through doPowerOn. When the port opens, the returned state
     * becomes the outcome of applying saved parameters, so connect can return IO_ERR while
     * mConnected stays true.
     */
    @Override
    public UHFReader.READER_STATE connect(String devPort) {
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        Log.d(TAG, "--connect, Enter connect, devpath:=" + devPort);
        UHFReader.READER_STATE state = doPowerOn(devPort);

        // setParam refuses every key while mConnected is false, so the flag is set before
        // doInitReaderParams hands this adapter to effectParams; any setParam call made while
        // applying the saved settings would otherwise be rejected.
        if (state == UHFReader.READER_STATE.OK_ERR) {
            mDevPath = devPort;
            mConnected = true;
            state = doInitReaderParams();
        }
        Log.d(TAG, "--connect, Connect uhf device,state:=" + state.name());
        return state;
    }

    /**
     * doPowerOff returns OK_ERR at once when nothing is connected, so repeated disconnects still
     * clear the path and quit the threads. The threads are quit only when power-off succeeds.
     * After a disconnect, ready must run again before inventory can be stopped through the
     * handler.
     */
    @Override
    public UHFReader.READER_STATE disconnect() {
        UHFReader.READER_STATE state = doPowerOff();
        if (state == UHFReader.READER_STATE.OK_ERR) {
            mDevPath = "";
            mConnected = false;
            try {
                if (mStopInventoryHandlerThread != null) {
                    // quitSafely lets messages already due, such as a queued stop, finish before
                    // the looper ends.
                    mStopInventoryHandlerThread.quitSafely();
                }
                if (mInventoryIntervalHandlerThread != null) {
                    mInventoryIntervalHandlerThread.quitSafely();
                }
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "--disconnect, state: " + state.name());
        return state;
    }


    @Override
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Holds the instance monitor for the whole start sequence, so a start cannot interleave with a
     * write, lock, power-off or firmware update.
     */
    @Override
    public UHFReader.READER_STATE startTagInventory() {
        synchronized (this) {
            if (!mConnected) {
                Log.w(TAG, "Reader is disconnect,can't start inventory.");
                return UHFReader.READER_STATE.INVALID_READER_HANDLE;

            }
            // Drops a stop that was posted but has not run yet, so a quick stop-then-start does
            // not stop the new inventory right after it begins.
            if (mStopInventoryHandler != null) {
                mStopInventoryHandler.removeMessages(StopInventoryHandler.MSG_STOP_INVENTORY);
            }
            // An inventory that is already running is reported as success without sending the
            // command again.
            if (mReadingState == ReadingState.READING) {
                return UHFReader.READER_STATE.OK_ERR;
            }
            Log.d(TAG, "----startTagInventory----");
            // doTagInventory can still refuse with IO_ERR while a single-tag read is in progress.
            mForceStoped = false;
            return doTagInventory();
        }
    }

    /**
     * Asynchronous: the stop runs later on the stop handler thread, so this returns OK_ERR before
     * the module has stopped. isInInventory can report true until doStopReading succeeds there.
     */
    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        if (!mConnected) {
            Log.w(TAG, "Reader is disconnect,can't stop inventory.");
            return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        }
        Log.d(TAG, "----stopTagInventory----");
        mStopInventoryHandler.sendEmptyMessage(StopInventoryHandler.MSG_STOP_INVENTORY);
        mInvPercent = 0;
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * True only while connected and after a successful inventory start that has not yet been
     * stopped.
     */
    @Override
    public boolean isInInventory() {
        return mConnected && mReadingState == ReadingState.READING;
    }

    /**
     * Performs a single read by starting a one-shot inventory whose message asks for the requested
     * bank. It then waits up to 1500 ms for the first tag report and returns a copy of that data,
     * or null on disconnect, failure, timeout or empty data. Any running inventory is stopped and
     * is not restarted. The Gen2 target setting is restored afterwards when one was stored.
     */
    @Override
    public byte[] GetTagData(int bank, int startAddr, int dataCnt, String password) {
        byte[] tagData = null;
        // The tag callback synchronizes on the same lock, so a report arriving from another thread
        // blocks until wait() below releases the monitor. The null check lets a report already
        // stored on this thread (the monitor is reentrant) skip the wait.
        synchronized (mSingleTagReadLock) {
            if (!mConnected) {
                Log.w(TAG, "GetTagData failed, reader is not connect.");
                return null;
            }
            // This flag blocks doTagInventory until the single read finishes.
            // mSingleTagReadOverCallback clears it when the module reports the end of this read.
            // A read that never starts clears it in the finally block below.
            mSingleTagReading = true;
            mSingleTagData = null;
            mSingleTagReadBank = UHFReader.BANK_TYPE.valueOf(bank);
            // The callbacks are cleared before the stop and the single-read callbacks are
            // installed after it. This way, tags still reported by the stopped inventory are not
            // taken as this read's result.
            mClient.onTagEpcLog = null;
            mClient.onTagEpcOver = null;
            mClient.sendSynMsg(new MsgBaseStop());
            mReadingState = ReadingState.IDLE;
            mClient.onTagEpcLog = mTagSingleReadCallback;
            mClient.onTagEpcOver = mSingleTagReadOverCallback;

            // The same antenna mask and inventory mode that doTagInventory uses.
            MsgBaseInventoryEpc msg = new MsgBaseInventoryEpc();
            msg.setAntennaEnable(1);
            msg.setInventoryMode(1);

            // For the EPC bank, startAddr and dataCnt are passed through unchanged and no password
            // is attached.
            if (mSingleTagReadBank == UHFReader.BANK_TYPE.EPC) {
                msg.setReadEpc(new ParamEpcReadEpc(startAddr, dataCnt));
                Log.d(TAG, String.format("---GetTagData, startaddr:=[%d], blkcnt:=[%d]", startAddr, dataCnt));
            }
            // For other banks, the matching read parameter is set for TID, USER or RESERVED; any
            // other bank value, such as NONE, adds none. A non-empty password is attached.
            if (mSingleTagReadBank != UHFReader.BANK_TYPE.EPC) {
                if (mSingleTagReadBank == UHFReader.BANK_TYPE.TID) {
                    msg.setReadTid(new ParamEpcReadTid(startAddr, dataCnt));
                }
                if (mSingleTagReadBank == UHFReader.BANK_TYPE.USER) {
                    msg.setReadUserdata(new ParamEpcReadUserdata(startAddr, dataCnt));
                }
                if (mSingleTagReadBank == UHFReader.BANK_TYPE.RESERVED) {
                    msg.setReadReserved(new ParamEpcReadReserved(startAddr, dataCnt));
                }
                if (!TextUtils.isEmpty(password)) {
                    msg.setHexPassword(password);
                }
            }
            // The wait below lasts 1500 ms, so the waiting thread gives up only after this module
            // timeout value has been requested.
            msg.setTimeout(1000);
            // Applies the TAG_FILTER setting so that only matching tags answer the read.
            addReadTagFilterData(msg);
            // Remembers the current target so it can be put back afterwards. The default "-1"
            // means nothing is stored, and then nothing is restored.
            sTargetBeforeSingleRead = mSettingsService.getParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "-1");

            boolean readStarted = false;
            try {
                // Temporarily switch the Gen2 target for the single read; restored afterwards
                mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "2");

                Log.d(TAG, "---GetTagData, sendSynMsg start...");
                mClient.sendSynMsg(msg, 0);
                Log.d(TAG, "---GetTagData, sendSynMsg complete...");
                // Only an accepted command marks the read as started. From then on
                // mSingleTagReadOverCallback, not the finally block, is responsible for clearing
                // mSingleTagReading.
                if (msg.getRtCode() == 0) {
                    readStarted = true;
                    if (mSingleTagData == null) {
                        mSingleTagReadLock.wait(1500);
                    }
                    // A zero-length array is treated the same as no data, so the result stays
                    // null.
                    if (mSingleTagData != null && mSingleTagData.length > 0) {
                        tagData = Arrays.copyOf(mSingleTagData, mSingleTagData.length);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "---GetTagData failed.", e);
            } finally {
                // Resets the shared result and bank so the next read starts from NONE and null.
                mSingleTagData = null;
                mSingleTagReadBank = UHFReader.BANK_TYPE.NONE;
                if (!readStarted) {
                    mSingleTagReading = false;
                }
                Log.d(TAG, String.format("---GetTagData, sHexTagData:=[%s], bank:=[%s]",
                        tagData != null && tagData.length > 0 ? HexUtil.bytesToHexString(tagData) : "",
                        UHFReader.BANK_TYPE.valueOf(bank).name()));
            }

        }
        //强制停止
        mClient.sendSynMsg(new MsgBaseStop());

        // The restore runs after the lock is released, so another single read can begin before the
        // old target has been written back.
        Log.d(TAG, "=====GetTagData, reset tartget params start.=====");
        if (!"-1".equals(sTargetBeforeSingleRead)) {
            mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", sTargetBeforeSingleRead);
        }
        Log.d(TAG, "=====GetTagData, reset tartget params, complete.=====");

        return tagData;
    }

    /**
     * The antenna argument is ignored; every read goes through GetTagData.
     */
    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int startAddr, int dataCnt, String password) {
        return GetTagData(bank, startAddr, dataCnt, password);
    }

    /**
     * Writes raw bytes to a bank at a word address. For the duration of the write, the
     * tag-encoding setting is switched to "1" through the settings service and then set back. An
     * empty password is replaced by "00000000". rtCode 0 maps to OK_ERR and any other value to
     * IO_ERR.
     */
    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int startAddr, byte[] writeData, String password) {
        if (!mConnected) {
            Log.w(TAG, "writeTagData failed, reader is not connect.");
            return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        }
        synchronized (this) {
            // Saves the current encoding; "-1", the default, means no stored value, and then no
            // restore is done.
            sRF_modeBeforeSingleWrite = mSettingsService.getParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "-1");
            mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", "1");

            String hexAccessPwd = TextUtils.isEmpty(password) ? "00000000" : password;
            String sHexData = HexUtil.bytesToHexString(writeData);
            // Bytes are counted in two-byte words for the log. For example, 12 bytes give 6 words
            // and a null array gives 0. An odd byte count drops the last half word from this count
            // only.
            int blockCnt = writeData != null ? writeData.length / 2 : 0;

            MsgBaseWriteEpc msg = new MsgBaseWriteEpc();
            msg.setAntennaEnable(1);
            // The caller's bank number is passed to the module as the area without conversion.
            msg.setArea(bank);
            msg.setStart(startAddr);
            msg.setHexWriteData(sHexData);
            msg.setHexPassword(hexAccessPwd);

            // Applies the TAG_FILTER setting so the write targets only matching tags.
            addWriteTagFilterData(msg);


            mClient.sendSynMsg(msg);
            byte rtCode = msg.getRtCode();
            UHFReader.READER_STATE result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;

            //reset rf-mode param
            Log.d(TAG, "=====writeTagData, reset RF-mode param start.=====");
            // The saved encoding is written back whether the write succeeded or not.
            if (!"-1".equals(sRF_modeBeforeSingleWrite)) {
                mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", sRF_modeBeforeSingleWrite);
            }
            Log.d(TAG, "=====writeTagData, reset RF-mode param complete.=====");

            Log.d(TAG, "writeTagData bank:= " + bank + "=" + UHFReader.BANK_TYPE.valueOf(bank).name());
            Log.d(TAG, "writeTagData address:= " + startAddr);
            Log.d(TAG, "writeTagData data:= " + sHexData);
            Log.d(TAG, "writeTagData hexAccesspasswd:= ********");
            Log.d(TAG, "block count:=" + blockCnt);
            Log.d(TAG, "writeTagData er:= " + result.name());

            if (rtCode != 0) {
                Log.d(TAG, "writeTagData rtMsg:= " + msg.getRtMsg());
            }

            return result;
        }
    }

    /**
     * The antenna argument is ignored.
     */
    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int startAddr, byte[] writeData, String password) {
        return writeTagData(bank, startAddr, writeData, password);
    }

    /**
     * Writes into the EPC bank at start address 2, so the data begins after the first two words of
     * that bank.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] writeData, String password) {
        if (!mConnected) {
            Log.w(TAG, "writeTagEpcEx failed, reader is not connect.");
            return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        }
        return writeTagData(UHFReader.BANK_TYPE.EPC.value(), 2, writeData, password);
    }

    /**
     * The antenna argument is ignored.
     */
    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] writeData, String password) {
        return writeTagEpcEx(writeData, password);
    }

    /**
     * Translates the reader's lock object and lock type into the module's area and mode numbers.
     * An empty password or any value without a mapping gives INVALID_PARA before anything is sent.
     */
    @Override
    public UHFReader.READER_STATE LockTag(int lockObject, int lockType, String password) {
        synchronized (this) {
            if (!mConnected) {
                Log.w(TAG, "LockTag failed, reader is not connect.");
                return UHFReader.READER_STATE.INVALID_READER_HANDLE;
            }
            if (TextUtils.isEmpty(password)) {
                Log.d(TAG, "---LockTag, password can't be empty");
                return UHFReader.READER_STATE.INVALID_PARA;
            }

            int lockArea = -1;
            int lockMode = -1;

            // Kill password maps to area 0, access password to 1, BANK1 to 2, BANK2 to 3 and BANK3
            // to 4.
            if (lockObject == UHFReader.Lock_Obj.LOCK_OBJECT_KILL_PASSWORD.value()) {
                lockArea = 0;
            }
            if (lockObject == UHFReader.Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD.value()) {
                lockArea = 1;
            }
            if (lockObject == UHFReader.Lock_Obj.LOCK_OBJECT_BANK1.value()) {
                lockArea = 2;
            }
            if (lockObject == UHFReader.Lock_Obj.LOCK_OBJECT_BANK2.value()) {
                lockArea = 3;
            }
            if (lockObject == UHFReader.Lock_Obj.LOCK_OBJECT_BANK3.value()) {
                lockArea = 4;
            }
            // UNLOCK maps to mode 0, LOCK to 1, PERM_UNLOCK to 2 and PERM_LOCK to 3, so the two
            // permanent types do not follow their declaration order.
            if (lockType == UHFReader.Lock_Type.UNLOCK.value()) {
                lockMode = 0;
            }
            if (lockType == UHFReader.Lock_Type.LOCK.value()) {
                lockMode = 1;
            }
            if (lockType == UHFReader.Lock_Type.PERM_LOCK.value()) {
                lockMode = 3;
            }
            if (lockType == UHFReader.Lock_Type.PERM_UNLOCK.value()) {
                lockMode = 2;
            }

            if (lockArea == -1 || lockMode == -1) {
                Log.d(TAG, "---LockTag, lock_area or  lock_mode invalid.");
                return UHFReader.READER_STATE.INVALID_PARA;
            }

            MsgBaseLockEpc msg = new MsgBaseLockEpc();
            msg.setAntennaEnable(1);
            msg.setArea(lockArea);
            msg.setMode(lockMode);
            msg.setHexPassword(password);

            // Applies the TAG_FILTER setting so the lock affects only matching tags.
            addLockTagFilterData(msg);

            mClient.sendSynMsg(msg);
            byte rtCode = msg.getRtCode();
            UHFReader.READER_STATE result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;

            // valueOf is safe to call here because unmapped values already returned INVALID_PARA.
            Log.d(TAG, String.format("---LockTag, bank:=[%s], lock_type:=[%s], rtMsg:=[%s]",
                    UHFReader.Lock_Obj.valueOf(lockObject).name(), UHFReader.Lock_Type.valueOf(lockType).name(), msg.getRtMsg()));

            return result;
        }
    }

    /**
     * The antenna argument is ignored.
     */
    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int lockObject, int lockType, String password) {
        return LockTag(lockObject, lockType, password);
    }

    /**
     * Kills the tag that answers, using the given password. clearCallingIdentity makes the rest of
     * this binder call run with this process's identity. An empty password returns INVALID_PARA
     * without sending anything.
     */
    @Override
    public UHFReader.READER_STATE destroyTag(String password) {
        Binder.clearCallingIdentity();
        if (!mConnected) {
            Log.w(TAG, "destroyTag failed, reader is not connect.");
            return UHFReader.READER_STATE.INVALID_READER_HANDLE;
        }
        if (TextUtils.isEmpty(password)) {
            Log.d(TAG, "---destroyTag, password can't be empty");
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        MsgBaseDestroyEpc msg = new MsgBaseDestroyEpc();
        msg.setAntennaEnable(1);
        msg.setHexPassword(password);

        // Applies the TAG_FILTER setting so that only a matching tag is destroyed.
        addDestroyTagFilterData(msg);

        mClient.sendSynMsg(msg);
        byte rtCode = msg.getRtCode();
        UHFReader.READER_STATE result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;

        Log.d(TAG, String.format("---destroyTag, rtMsg:=[%s]", msg.getRtMsg()));

        return result;
    }

    /**
     * The antenna argument is ignored.
     */
    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String password) {
        return destroyTag(password);
    }

    /**
     * Returns the settings service's map as it stands, or null if reading it throws.
     */
    @Override
    public Map<String, Object> getAllParams() {
        try {
            return mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
            return null;
        }
    }


    /**
     * Any exception thrown during the reset is logged and reported as false.
     */
    @Override
    public boolean restoreDefaultSettings() {
        Log.w(TAG, "##--- Enter restore default settings...");
        try {
            return doResetDefaultSettings();
        } catch (Exception e) {
            Log.w(TAG, "unRegister listener failed.", e);
        }
        return false;
    }

    /**
     * Returns null while disconnected. Otherwise it builds module info, either from the first
     * configured UHFConfigInfo on devices that pass the PDA check or with the default constructor.
     * It sets moduleType to the model read at connect time and caches the result in mModuleInfo.
     */
    @Override
    public UHFModuleInfo loadModuleInfo() {
        if (mConnected) {
            UHFModuleInfo info = null;
            // On these devices, module info is built from the first entry of the configured list.
            // Otherwise, or when that list is empty, a default UHFModuleInfo is created.
            if (UHFConstants.isNewlandPDA()) {
                List<UHFConfigInfo> configInfoList = UHFConstants.getNewlandUHFConfigs();
                if (configInfoList != null && configInfoList.size() > 0) {
                    UHFConfigInfo uhfConfigInfo = configInfoList.get(0);
                    info = new UHFModuleInfo(uhfConfigInfo);
                }
            } else {
                info = new UHFModuleInfo();
            }
            if (info == null) {
                info = new UHFModuleInfo();
            }
            info.moduleType = getUHFDeviceModel();
            UHFConstants.getDeviceAliaName(info.moduleType);
            mModuleInfo = info;
            return info;
        } else {
            return null;
        }
    }

    @Override
    public boolean isDeviceAvailable() {
        return mConnected;
    }

    @Override
    public String getUHFDeviceModel() {
        return mUHFDeviceModel;
    }

    /**
     * Loads lazily on first call; it stays null while the adapter is disconnected.
     */
    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        if (mModuleInfo == null) {
            loadModuleInfo();
        }
        return mModuleInfo;
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateChangeListener) {
        mOnUHFDeviceStateChangeListener = stateChangeListener;
    }


    /**
     * Streams a firmware file to the module. It first sends packet 0, retried once. It then sends
     * 256-byte packets numbered from 1, each of whose replies must echo that number, and ends with
     * a closing packet numbered FFFFFFFF hex (4294967295) with no content. ROM_UPDATE broadcasts
     * report progress and a final state of "ok" or "fail". On success the method waits 2000 ms and
     * resets the module. It returns UNKNOWN_READER_TYPE when not connected and INVALID_PARA when
     * the file is missing.
     */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwareFilePath) {
        if (!TextUtils.isEmpty(mDevPath) && mConnected) {
            Log.d(TAG, "doUpdateFirmware: " + firmwareFilePath);
            File file = new File(firmwareFilePath);
            if (!file.exists()) {
                Log.d(TAG, "doUpdateFirmware file not exists: " + firmwareFilePath);
                return UHFReader.READER_STATE.INVALID_PARA;
            }
            // The same Intent is reused for every broadcast; each putExtra overwrites the previous
            // progress and state.
            Intent intent = new Intent("com.elmeno.intent.action.ROM_UPDATE");
            intent.putExtra("progress", 0);
            intent.putExtra("state", "processing");
            mContext.sendBroadcast(intent);

            UHFReader.READER_STATE er = UHFReader.READER_STATE.IO_ERR;
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                // The file length is the denominator for the progress percentage.
                long fileSize = file.length();
                //每包发送数据大小为256
                byte[] buffer = new byte[256];
                int len;
                long offset = 0;
                int sentBytes = 0;

                MsgUpgradeBaseband msg = new MsgUpgradeBaseband();
                // Packet 0 opens the transfer; a second attempt is made only if the first reply is
                // non-zero.
                msg.setPacketNumber(0);
                mClient.sendSynMsg(msg);
                if (msg.getRtCode() != 0) {
                    mClient.sendSynMsg(msg);
                }
                if (msg.getRtCode() != 0) {
                    er = UHFReader.READER_STATE.IO_ERR;
                    intent.putExtra("state", "fail");
                    mContext.sendBroadcast(intent);
                    return er;
                }
                // Each iteration numbers its packet offset + 1, so packets run 1, 2, 3 and so on.
                // A short final read is copied to its exact length so no stale bytes from the
                // buffer are sent.
                while ((len = bufferedInputStream.read(buffer)) != -1) {
                    msg.setPacketNumber(offset + 1);
                    msg.setPacketContent(len == buffer.length ? buffer : Arrays.copyOf(buffer, len));
                    mClient.sendSynMsg(msg);
                    // A failed reply or a reply whose packet number differs from the one sent ends
                    // the loop, with rtCode set to -2 as a marker checked after the loop.
                    if (msg.getRtCode() != 0 || (msg.getPacketNumber().longValue() != offset + 1)) {
                        msg.setRtCode((byte) -2);
                        Log.d(TAG, String.format("---doUpdateFirmware, write data bytes error, write-bytecnt:=[%d],read-bytecnt:=[%d],rtMsg:=[%s]", offset + 1, msg.getPacketNumber(), msg.getRtMsg()));
                        break;
                    }
                    // Resets rtCode after a good packet, so a following send that leaves rtCode
                    // untouched fails its check instead of passing on the previous 0.
                    msg.setRtCode((byte) -1);
                    offset++;
                    sentBytes += len;
                    // Percentage of bytes sent. For example, 512 of 1024 bytes gives (512 / 1024)
                    // * 100 = 50. The float division keeps fractions until the final cast to int
                    // truncates them.
                    int progress = (int) ((float) sentBytes / fileSize * 100.0F);
                    Message progressMsg = new Message();
                    progressMsg.what = 1;
                    progressMsg.arg1 = progress;

                    intent.putExtra("progress", progress);
                    intent.putExtra("state", "processing");
                    mContext.sendBroadcast(intent);
                }
                // After a broken loop no closing packet is sent and the result stays IO_ERR.
                if (msg.getRtCode() != -2) {
                    msg.setPacketNumber(Long.parseLong("FFFFFFFF", 16));
                    msg.setPacketContent(null);
                    mClient.sendSynMsg(msg);
                    if (msg.getRtCode() != 0) {
                        er = UHFReader.READER_STATE.IO_ERR;
                        intent.putExtra("state", "fail");
                        mContext.sendBroadcast(intent);
                    } else {
                        er = UHFReader.READER_STATE.OK_ERR;
                        intent.putExtra("state", "ok");
                        mContext.sendBroadcast(intent);


                        // Waits 2000 ms after the success broadcast before the reset message is
                        // sent.
                        Thread.sleep(2000);
                        mClient.sendSynMsg(new MsgAppReset());
                    }
                }
            } catch (Exception e) {
                // Read errors and an interrupted sleep end up here; the result stays IO_ERR unless
                // it was already set to OK_ERR.
                Log.w(TAG, "---doUpdateFirmware, failed.", e);
                intent.putExtra("state", "fail");
                mContext.sendBroadcast(intent);
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            Log.d(TAG, String.format("---doUpdateFirmware, complete; result:=[%s].", er == UHFReader.READER_STATE.OK_ERR ? "success" : "fail"));
            return er;
        } else {
            Log.d(TAG, "---doUpdateFirmware, is not connect, can't update firmware.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
    }

    /**
     * Returns null while disconnected; otherwise it describes the serial port and model captured
     * at connect time.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!mConnected) {
            return null;
        }
        return ConnectionInfo.create(mDevPath, UHFManager.PLUGIN_TYPE_SERIEL, getUHFDeviceModel());
    }

    /**
     * Disconnects, which also quits the handler threads when power-off succeeds, and drops the
     * state listener.
     */
    @Override
    public void destroy() {
        disconnect();
        mOnUHFDeviceStateChangeListener = null;
    }

    @Override
    public void setBatteryTemperature(int temperature) {
        super.setBatteryTemperature(temperature);
    }

    private final String BAUDRATE_921600 = "921600";
    private final String BAUDRATE_115200 = "115200";
    private final String BAUDRATE_460800 = "460800";

    /**
     * Opens the serial port. A path without ":" is tried as "path:115200" and then "path:460800",
     * and a baud rate counts only if the module answers a base-version query with rtCode 0;
     * otherwise the port is closed and the next rate is tried. A path containing ":" is opened as
     * given without that check. The module must then answer a reader-info query, which yields the
     * model string and sets mConnected. Any exception gives UNKNOWN_READER_TYPE.
     */
    private UHFReader.READER_STATE initReader(String devPath) {
        Log.d(TAG, "---initReader, Enter init reader., dev:=" + devPath);
        UHFReader.READER_STATE state = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        try {
            boolean opened;
            if (!devPath.contains(":")) {
                // No baud rate given: try each supported one
                String[] bauds = new String[]{BAUDRATE_115200, BAUDRATE_460800};
                opened = false;
                for (String bd : bauds) {
                    opened = mClient.openAndroidSerial(devPath + ":" + bd, 0);
                    if (opened) {
                        MsgAppGetBaseVersion msgVersion = new MsgAppGetBaseVersion();
                        mClient.sendSynMsg(msgVersion);
                        opened = msgVersion.getRtCode() == 0;
                    }
                    Log.d(TAG, String.format("---initReader, Open serial, dev:=[%s],suc:=[%s]", devPath + ":" + bd, opened));
                    if (opened) {
                        break;
                    }
                    // Closes the port before the next baud rate is tried, so each attempt starts
                    // from a closed client.
                    mClient.close();
                }
            } else {
                opened = mClient.openAndroidSerial(devPath, 0);
                if (!opened) {
                    mClient.close();
                }
                Log.d(TAG, String.format("---initReader, Open serial, dev:=[%s],suc:=[%s]", devPath, opened));
            }
            if (opened) {
                MsgAppGetReaderInfo msgReaderInfo = new MsgAppGetReaderInfo();
                mClient.sendSynMsg(msgReaderInfo);
                if (msgReaderInfo.getRtCode() == 0) {
                    String sn = msgReaderInfo.getReaderSerialNumber();
                    Log.d(TAG, String.format("---initReader, read serialNum:=[%s]", sn));
                    // Takes the first five characters of a serial that is longer than five. For
                    // example, "ABCDE12345" gives "ABCDE", while "ABCDE" or an empty serial gives
                    // "N6110".
                    if (!TextUtils.isEmpty(sn) && sn.length() > 5) {
                        mUHFDeviceModel = sn.substring(0, 5);
                    } else {
                        mUHFDeviceModel = "N6110";
                    }
                    mConnected = true;
                    state = UHFReader.READER_STATE.OK_ERR;
                    Log.d(TAG, "---initReader, Init reader success.");
                } else {
                    mUHFDeviceModel = "";
                    Log.d(TAG, String.format("---initReader, get read base-versions failed; rtCode:=[%d],rtMsg:=[%s]", msgReaderInfo.getRtCode(), msgReaderInfo.getRtMsg()));
                }
                Log.d(TAG, "---initReader, Module_Type:=" + mUHFDeviceModel);
            } else {
                mUHFDeviceModel = "";
            }
        } catch (Exception e) {
            state = UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
            Log.w(TAG, "Init reader faild.", e);
        }
        return state;
    }


    /**
     * A failed init closes the port, so a later connect can reopen it.
     */
    private UHFReader.READER_STATE doPowerOn(String devPort) {
        UHFReader.READER_STATE state = initReader(devPort);
        if (state != UHFReader.READER_STATE.OK_ERR) {
            mClient.close();
            Log.d(TAG, "---doPowerOn, Do power on failed,close reader port.");
        }
        return state;
    }

    /**
     * Under the instance lock, it stops any reading, cuts power through PowerSwitch and closes the
     * client; a close that returns false gives CMD_FAILED_ERR. When not connected it returns
     * OK_ERR without doing anything. It does not clear mConnected; its callers do that.
     */
    private UHFReader.READER_STATE doPowerOff() {
        synchronized (this) {
            if (!isConnected()) {
                return UHFReader.READER_STATE.OK_ERR;
            }
            doStopReading();
            PowerSwitch.powerOff();
            boolean closed = mClient.close();
            Log.d(TAG, "---doPowerOff, GClient close:=" + closed);
            return closed ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Pushes stored settings to the module through the settings service; any exception is reported
     * as IO_ERR.
     */
    private UHFReader.READER_STATE doInitReaderParams() {
        Log.d(TAG, "---doInitReaderParams, Enter do init reader params...");
        try {
            mSettingsService.effectParams(this);
            return UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.d(TAG, "Init uhf reader params failed.", e);
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * Starts continuous inventory. It refuses with IO_ERR while a single-tag read is pending. It
     * installs the inventory callback, sends a stop so the module starts fresh, and then sends an
     * inventory built from the embedded-data, filter and fast-ID settings. The state becomes
     * READING only when that command returns rtCode 0.
     */
    private UHFReader.READER_STATE doTagInventory() {
        if (mSingleTagReading) {
            Log.d(TAG, "---doTagInventory, it's in Single-Tag-Reading, Can't tag-inventory.");
            return UHFReader.READER_STATE.IO_ERR;
        }
        UHFReader.READER_STATE ret = UHFReader.READER_STATE.IO_ERR;
        mClient.onTagEpcLog = mTagInventoryCallback;
        // Clears any single-read end callback, so a late end report cannot clear mSingleTagReading
        // during inventory.
        mClient.onTagEpcOver = null;

        mClient.sendSynMsg(new MsgBaseStop());
        MsgBaseInventoryEpc msg = new MsgBaseInventoryEpc();
        msg.setAntennaEnable(1);
        msg.setInventoryMode(1);

        addEmbededData(msg);
        addReadTagFilterData(msg);
        addInvetoryFastId(msg);

        mClient.sendSynMsg(msg);
        if (msg.getRtCode() == 0) {
            ret = UHFReader.READER_STATE.OK_ERR;
            mReadingState = ReadingState.READING;
        }
        return ret;
    }


    /**
     * Sends a stop. The tag callback is removed and the state reset only when the module answers
     * rtCode 0; after a failed stop the inventory callback stays installed and keeps delivering
     * tags.
     */
    private boolean doStopReading() {
        Log.d(TAG, "--doStopReading, Enter doStopReading...");
        MsgBaseStop msgStop = new MsgBaseStop();
        mClient.sendSynMsg(msgStop);
        boolean stopped = msgStop.getRtCode() == 0;
        if (stopped) {
            mClient.onTagEpcLog = null;
            mStartReadTime = 0;
            mForceStoped = true;
            mReadingState = ReadingState.IDLE;

        }
        Log.d(TAG, "---doStopReading, o stop reading complete,suc:=" + stopped);
        return stopped;
    }


    /**
     * Returns false unless connected. The module is restored to its defaults first, then the saved
     * settings are cleared. If clearing succeeds, the adapter powers off, switches power back on
     * and reconnects with the stored mDevPath, which doPowerOff leaves unchanged. It returns true
     * only when that reconnect ends in OK_ERR.
     */
    private boolean doResetDefaultSettings() {
        if (!mConnected) {
            Log.d(TAG, "---doResetDefaultSettings, Module isn't connect, fail.");
            return false;
        }
        MsgAppRestoreDefault msgRestoreDefault = new MsgAppRestoreDefault();
        mClient.sendSynMsg(msgRestoreDefault);
        byte rtCode = msgRestoreDefault.getRtCode();
        Log.d(TAG, String.format("---doResetDefaultSettings, Module-restore default; rtCode:=[%d], rtMsg:=[%s]", rtCode, msgRestoreDefault.getRtMsg()));
        UHFReader.READER_STATE state = UHFReader.READER_STATE.CMD_FAILED_ERR;
        if (rtCode == 0) {
            try {
                boolean suc = mSettingsService.clearSavedUHFSettings();
                Log.d(TAG, "---doResetDefaultSettings, Clear saved settings, suc:=" + suc);
                if (!suc) {
                    state = UHFReader.READER_STATE.CMD_FAILED_ERR;
                } else {
                    // mConnected is cleared by hand because doPowerOff does not clear it, and
                    // connect must see a fresh state before it sets the flag again.
                    doPowerOff();
                    mConnected = false;
                    PowerSwitch.powerOn();
                    state = connect(mDevPath);
                    try {
                        Log.d(TAG, "---doResetDefaultSettings, Reconnect on, state: " + state.name());
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "---doResetDefaultSettings, Reset default settings complete, state: " + state.name());
        return state == UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * Runs on its own thread. A restart message stops reading, waits 200 ms and starts inventory
     * again; any exception, including an interrupted sleep, is ignored.
     */
    private class OperateHandler extends Handler {
        public static final int MSG_RESTART_INVENTORY = 1;

        public OperateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_RESTART_INVENTORY) {
                    Log.d(TAG, "---Begin restart inventory------");
                    doStopReading();
                    Thread.sleep(200);
                    doTagInventory();
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * Runs doStopReading on the stop thread, so stopTagInventory returns without waiting for the
     * module.
     */
    private class StopInventoryHandler extends Handler {
        public static final int MSG_STOP_INVENTORY = 1;

        public StopInventoryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_INVENTORY: {
                    doStopReading();
                    break;
                }
            }
        }
    }

    /**
     * Converts module tag reports into TagInfo objects and hands the whole array to the
     * ResultSender with the start time in a bundle. A null report, or one that fails to convert
     * (for example because its PC or CRC is null), leaves a null slot at its index, so the array
     * length always matches the input.
     */
    private void sendResult(LogBaseEpcInfo[] infos) {
        if (infos == null || infos.length == 0) {
            return;
        }
        // Works on a copy so later changes to the caller's array do not affect the conversion.
        LogBaseEpcInfo[] tagArr = Arrays.copyOf(infos, infos.length);
        TagInfo[] resultArr = new TagInfo[tagArr.length];
        for (int i = 0; i < tagArr.length; i++) {
            LogBaseEpcInfo t = tagArr[i];
            if (t == null) {
                continue;
            }
            try {
                TagInfo.SL_TagProtocol sl_tagProtocol = TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2;
                // The extra data comes from the first enabled bank in the order TID, USER,
                // RESERVED, as configured in TAG_EMBEDEDDATA; with none enabled it is null and its
                // length is 0. Each check reparses the setting.
                byte[] bMore = isEmbededEnable(UHFReader.BANK_TYPE.TID) ? t.getbTid() : (isEmbededEnable(UHFReader.BANK_TYPE.USER) ? t.getbUser() : (isEmbededEnable(UHFReader.BANK_TYPE.RESERVED) ? t.getbRes() : null));
                int nMoreLen = bMore != null ? bMore.length : 0;
                byte[] epc = t.getbEpc();
                int epcLen = epc != null ? epc.length : 0;
                Integer pc = t.getPc();
                Integer crc = t.getCrc();
                Long fp = t.getFrequencyPoint();
                int nFp = fp == null ? 0 : fp.intValue();
                byte nAntId = (byte) t.getAntId();
                // The count field gets the current time in milliseconds truncated to its low 32
                // bits, so it can be negative.
                int nCount = (int) System.currentTimeMillis();
                // The PC and CRC words are split into two bytes, high byte first.
                byte[] bPC = new byte[]{(byte) (pc >> 8), pc.byteValue()};
                // For example, a CRC of 0x1234 becomes {0x12, 0x34}.
                byte[] bCRC = new byte[]{(byte) (crc >> 8), crc.byteValue()};
                int nPC = t.getPhase();
                int nRSSI = t.getRssi();

                TagInfo tagInfo = new TagInfo(nAntId, nFp, nCount, (short) nMoreLen, bMore, null, (short) epcLen, bPC, bCRC, epc, nPC, sl_tagProtocol, 1, nRSSI);
                resultArr[i] = tagInfo;
            } catch (Exception e) {
                Log.w(TAG, "Parse taginfo failed.", e);
            }
        }
        // The bundle carries mStartReadTime, which doStopReading resets to 0.
        Bundle bundle = new Bundle();
        bundle.putLong("extra_start_reading_time", mStartReadTime);
        mResultSender.sendResult(resultArr, bundle);
    }

    /**
     * Created by ready and used by stopTagInventory and startTagInventory to queue or cancel stop
     * requests.
     */
    private StopInventoryHandler mStopInventoryHandler;
    private HandlerThread mStopInventoryHandlerThread;

    /**
     * Created by ready; its looper runs OperateHandler restart messages.
     */
    private OperateHandler mInventoryIntervalHandler;
    private HandlerThread mInventoryIntervalHandlerThread;


    /**
     * 标签盘存回调
     */
    private final HandlerTagEpcLog mTagInventoryCallback = new HandlerTagEpcLog() {
        // Each tag is sent on its own as a one-element batch, on whatever thread GClient reports
        // on.
        @Override
        public void log(String readName, LogBaseEpcInfo info) {
            sendResult(new LogBaseEpcInfo[]{info});
        }
    };

    /**
     * 标签单标签读取回调
     */
    private final HandlerTagEpcLog mTagSingleReadCallback = new HandlerTagEpcLog() {
        // Ignores reports unless a single read is pending, and keeps only the first one: later
        // reports see non-null data and return. The bank chosen in GetTagData picks the field; EPC
        // and any other bank take getbEpcData. notifyAll wakes GetTagData from its wait.
        @Override
        public void log(String readName, LogBaseEpcInfo info) {
            if (mSingleTagReading) {
                synchronized (mSingleTagReadLock) {
                    try {
                        if (mSingleTagData != null) {
                            return;
                        }
                        byte[] bytearray = null;
                        switch (mSingleTagReadBank) {
                            case TID:
                                bytearray = info.getbTid();
                                break;
                            case USER:
                                bytearray = info.getbUser();
                                break;
                            case RESERVED:
                                bytearray = info.getbRes();
                                break;
                            default:
                                bytearray = info.getbEpcData();
                                break;
                        }
                        mSingleTagData = bytearray;
                        mSingleTagReadLock.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    private final HandlerTagEpcOver mSingleTagReadOverCallback = new HandlerTagEpcOver() {
        // Marks the single read as finished and detaches itself, which lets doTagInventory run
        // again. For a read the module accepted, this is the only place that clears
        // mSingleTagReading.
        @Override
        public void log(String readName, LogBaseEpcOver msg) {
            mClient.onTagEpcOver = null;
            mSingleTagReading = false;
        }
    };

    private UHFSettingService mSettingsService;


    /**
     * Guards the single-read fields and serves as the monitor that GetTagData waits on and the tag
     * callback notifies.
     */
    private Object mSingleTagReadLock = new Object();
    /**
     * Bank of the pending single read; NONE when idle. It decides which tag field the callback
     * copies.
     */
    private UHFReader.BANK_TYPE mSingleTagReadBank = UHFReader.BANK_TYPE.NONE;
    /**
     * First data reported for the pending single read; null until then and reset after each read.
     */
    private byte[] mSingleTagData = null;
    /**
     * True from the start of GetTagData until the end callback fires, or until the finally block
     * clears it when the read never started. doTagInventory refuses to run while it is true.
     */
    private boolean mSingleTagReading = false;
    /**
     * Gen2 target stored before a single read, or "-1" when none was stored.
     */
    private String sTargetBeforeSingleRead = "-1";
    /**
     * Tag encoding stored before a write, or "-1" when none was stored.
     */
    private String sRF_modeBeforeSingleWrite = "-1";


    /**
     * Dispatches on paramKey through a chain of checks and sends the matching module message. The
     * result starts as INVALID_PARA and stays so for keys with no handling here. Multi-value
     * strings are split on "," and only the first number is used. Exceptions, such as bad numbers,
     * are swallowed, and the last result set is returned.
     */
    @Override
    public UHFReader.READER_STATE setParam(final String paramKey, final String paramName, final String sValue) {
        if (!mConnected) {
            Log.w(TAG, "---setparam, failed: reader is not connect.");
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        UHFReader.READER_STATE result = UHFReader.READER_STATE.INVALID_PARA;
        try {
            if (paramKey.equals("POTL_GEN2_SESSION")) {
                // For example, "1,0" sets session 1.
                int nValue = UHFConstants.convertToIntArray(sValue, ",")[0];
                MsgBaseSetBaseband msgSession = new MsgBaseSetBaseband();
                msgSession.setSession(nValue);
                mClient.sendSynMsg(msgSession);
                byte rtCode = msgSession.getRtCode();
                result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
                if (rtCode != 0) {
                    Log.d(TAG, "---setparam, set session failed, cause by: " + msgSession.getRtMsg());
                    result = UHFReader.READER_STATE.IO_ERR;
                }
            }
            if (paramKey.equals("POTL_GEN2_Q")) {
                // A Q of -1 is sent as 4, and anything outside 0..15 after that gives
                // INVALID_PARA. getParam turns a stored 4 back into -1, so setting 4 reads back as
                // -1.
                int qValue = UHFConstants.convertToIntArray(sValue, ",")[0];
                qValue = qValue == -1 ? 4 : qValue;
                if (qValue < 0 || qValue > 15) {
                    result = UHFReader.READER_STATE.INVALID_PARA;
                } else {
                    MsgBaseSetBaseband msgQ = new MsgBaseSetBaseband();
                    msgQ.setqValue(qValue);
                    mClient.sendSynMsg(msgQ);
                    byte rtCode = msgQ.getRtCode();
                    result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
                    if (rtCode != 0) {
                        Log.d(TAG, "---setparam, set Q-value failed, cause by: " + msgQ.getRtMsg());
                    }
                }
            }
            if (paramKey.equals("POTL_GEN2_MAXEPCLEN")) {
            }

            if (paramKey.equals("RF_ANTPOWER")) {
                result = set_PARAM_RF_ANTPOWER(sValue);
            }
            // Accepted without contacting the module; the filter and embedded-data settings are
            // read from the settings service each time a command is built.
            if (paramKey.equals("TAG_FILTER")) {
                result = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("TAG_EMBEDEDDATA")) {
                result = UHFReader.READER_STATE.OK_ERR;
            }
            if (paramKey.equals("TAG_INVPOTL")) {

            }
            if (paramKey.equals("READER_IS_CHK_ANT")) {
            }
            if (paramKey.equals("READER_IP")) {

            }
            // The app region code is translated to a module range index in set_FREQUENCY_REGION.
            if (paramKey.equals("FREQUENCY_REGION")) {
                result = set_FREQUENCY_REGION(sValue);
            }
            if (paramKey.equals("FREQUENCY_HOPTABLE")) {
                result = set_FREQUENCY_HOPTABLE(sValue);
            }
            if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
                MsgBaseSetBaseband msgSpeed = new MsgBaseSetBaseband();

                int mode = UHFConstants.convertToIntArray(sValue, ",")[0];
                // Modes 8 to 11 are sent as 10 to 13, mode 12 as 255, and any other mode
                // unchanged. For example, "9" sends 11. getParam reports the module's value
                // without reversing this mapping.
                switch (mode) {
                    case 8:
                        msgSpeed.setBaseSpeed(10);
                        break;
                    case 9:
                        msgSpeed.setBaseSpeed(11);
                        break;
                    case 10:
                        msgSpeed.setBaseSpeed(12);
                        break;
                    case 11:
                        msgSpeed.setBaseSpeed(13);
                        break;
                    case 12:
                        msgSpeed.setBaseSpeed(255);
                        break;
                    default:
                        msgSpeed.setBaseSpeed(mode);
                        break;
                }
                mClient.sendSynMsg(msgSpeed);
                byte rtCode = msgSpeed.getRtCode();
                Log.d(TAG, String.format("---setParam, set RF-Mode, rtCode:=[%d], rtMsg:=[%s]", rtCode, msgSpeed.getRtMsg()));
                result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
            }

            if (paramKey.equals("POTL_GEN2_BLF")) {
            }
            if (paramKey.equals("POTL_GEN2_WRITEMODE")) {
            }
            if (paramKey.equals("POTL_GEN2_TARGET")) {
                int target = UHFConstants.convertToIntArray(sValue, ",")[0];
                // Values above 2 are capped at 2, so "3" sends 2; values of 2 or below pass
                // unchanged.
                target = Math.min(target, 2);
                MsgBaseSetBaseband msgTarget = new MsgBaseSetBaseband();
                msgTarget.setInventoryFlag(target);
                mClient.sendSynMsg(msgTarget);
                byte rtCode = msgTarget.getRtCode();
                Log.d(TAG, String.format("---setParam, set target failed, target:=[%s], rtCode:=[%d], rtMsg:=[%s]", sValue, rtCode, msgTarget.getRtMsg()));
                result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
            }

            if (paramKey.equals("TAGDATA_UNIQUEBYANT")) {
            }
            if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA")) {
            }
            if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI")) {
            }

            if (paramKey.equals("RF_HOPTIME")) {
            }
            if (paramKey.equals("RF_LBT_ENABLE")) {
            }

            if (paramKey.equals("POTL_GEN2_TARI")) {
            }

            if (paramKey.equals("TAG_SEARCH_MODE")) {
            }
            if (paramKey.equals("INV_SMART_MODE_PARAMS")) {
                UHFConstants.isSIM7100(mUHFDeviceModel);
            }
            if (paramKey.equals("INV_QUICK_MODE")) {
            }
            if (paramKey.equals("INV_QUICK_MODE_EX")) {
            }
            if (paramKey.equals("INV_POLICY")) {
                result = set_INV_POLICY("PARAM_INV_POLICY", sValue);
            }
            // Holds the instance lock so no inventory start, write or lock can run during the
            // update.
            if (paramKey.equals("FIRMWARE_UPDATE")) {
                synchronized (this) {
                    result = doUpdateFirmware(sValue);
                }
            }
            // Accepted without contacting the module; addInvetoryFastId reads FAST_ID when the
            // next inventory is built.
            if (paramKey.equals("FAST_ID")) {
                result = UHFReader.READER_STATE.OK_ERR;
            }
        } catch (Exception e) {
        }
        Log.i(TAG, String.format("---setParam, paramKey:=[%s], subParamName:=[%s], sValue:=[%s], state:=[%s]", paramKey, paramName, sValue, result.name()));
        return result;
    }

    /**
     * Starts from sdefValue and overwrites it only for keys that are recognised here; any other
     * key returns the default. Module queries that fail usually keep the default, but some keys
     * return fixed fallbacks instead. Exceptions keep whatever value had been set before them.
     */
    @Override
    public String getParam(final String key, final String name, final String sdefValue) {
        String res = sdefValue;
        try {
            if ("INV_FIELD_RSSI".equals(key)) {
                if ("PARAM_INV_FIELD_RSSI".equals(name)) {
                }
            }
            if ("INV_FIELD_FREQUENCE".equals(key)) {
                if ("PARAM_INV_FIELD_FREQUENCE".equals(name)) {
                }
            }
            // Answers "1" when the power of the entry returned first by the Hashtable iterator is
            // above 33, and "0" otherwise, including when the query fails or the table is empty.
            if ("IS_PLAID_MODE".equals(key)) {
                MsgBaseGetPower msgPower = new MsgBaseGetPower();
                mClient.sendSynMsg(msgPower);
                res = "0";
                if (msgPower.getRtCode() == 0) {
                    Hashtable dicPow = msgPower.getDicPower();
                    int maxPower = -1;
                    if (dicPow.size() > 0) {
                        // Power of the first antenna
                        Map.Entry entry = (Map.Entry) dicPow.entrySet().iterator().next();
                        maxPower = (int) entry.getValue();
                    }
                    if (maxPower > 33) {
                        res = "1";
                    }
                }
            }

            if ("RF_MAXPOWER".equals(key)) {
                // {33, 33} is the fallback when the capabilities query fails; otherwise both slots
                // hold the module's maximum power.
                int[] arrPower = new int[]{33, 33};
                MsgBaseGetCapabilities msgCap = new MsgBaseGetCapabilities();
                mClient.sendSynMsg(msgCap);
                if (msgCap.getRtCode() == 0) {
                    int maxPower = msgCap.getMaxPower();
                    arrPower = new int[2];
                    arrPower[0] = maxPower;
                    arrPower[1] = maxPower;
                    Log.d(TAG, "---getParam, get max ant-power  maxPower:=" + maxPower);
                } else {
                    Log.d(TAG, "---getParam, get max ant-power fail; rtMsg:=" + msgCap.getRtMsg());
                }
                res = UHFConstants.converToString(arrPower);
            }
            if ("RF_ANTPOWER".equals(key)) {
                res = load_PARAM_RF_ANTPOWER_Module();
                Log.d(TAG, String.format("---getParam, get Ant-power sPower:=%s", res));
            }
            if (key.equals("POTL_GEN2_SESSION")) {
                MsgBaseGetBaseband msgBaseband = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgBaseband);
                if (msgBaseband.getRtCode() == 0) {
                    res = msgBaseband.getSession() + "";
                    Log.d(TAG, "---getParam, get session;  session:=" + res);
                } else {
                    Log.d(TAG, "---getParam, get session fail; rtMsg:=" + msgBaseband.getRtMsg());
                }
            }
            if (key.equals("POTL_GEN2_Q")) {
                MsgBaseGetBaseband msgBaseband = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgBaseband);
                if (msgBaseband.getRtCode() == 0) {
                    int qValue = msgBaseband.getqValue();
                    // Reverses the mapping in setParam: a module Q of 4 is reported as -1.
                    qValue = qValue == 4 ? -1 : qValue;
                    res = qValue + "";
                    Log.d(TAG, "---getParam, get Q-value;  qValue:=" + res);
                } else {
                    Log.d(TAG, "---getParam, get Q-value fail; rtMsg:=" + msgBaseband.getRtMsg());
                }
            }
            if (key.equals("POTL_GEN2_TAGENCODING")) {
                MsgBaseGetBaseband msgBaseband = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgBaseband);
                if (msgBaseband.getRtCode() != 0) {
                    Log.d(TAG, "---getParam, get rf-mode fail; rtMsg:=" + msgBaseband.getRtMsg());
                } else {
                    res = msgBaseband.getBaseSpeed() + "";
                    Log.d(TAG, "---getParam, get rf-mode  mode:=" + res);
                }
            }


            if (key.equals("POTL_GEN2_TARGET")) {
                // A failed query reports "0" rather than the caller's default. A successful one is
                // capped at 2, like setParam.
                int target = 0;
                MsgBaseGetBaseband msgBaseband = new MsgBaseGetBaseband();
                mClient.sendSynMsg(msgBaseband);
                if (msgBaseband.getRtCode() != 0) {
                    Log.d(TAG, String.format("---getParam, get target failed, rtMsg:=[%s]", msgBaseband.getRtMsg()));
                } else {
                    int inventoryFlag = msgBaseband.getInventoryFlag();
                    target = Math.min(inventoryFlag, 2);
                    Log.d(TAG, String.format("---getParam, get target; target-module:=[%d], target:=[%d]", inventoryFlag, target));
                }
                res = target + "";
            }

            // Filter and embedded-data values live only in the settings service, so this returns
            // the default and "" respectively without asking the module.
            if ("TAG_FILTER".equals(key)) {
                res = sdefValue;
            }
            if ("TAG_EMBEDEDDATA".equals(key)) {
                res = "";
            }
            if ("READER_CONN_ANTS".equals(key)) {
                res = "";
            }
            if ("READER_IP".equals(key)) {
                String ip = "";
                res = ip;
            }
            // Has the side effect of posting a stop request, and returns the default value.
            if ("COMMON_CMD_INV_STOP".equals(key)) {
                stopTagInventory();
            }
            if ("FREQUENCY_REGION".equals(key)) {
                res = load_PARAM_FREQUENCY_REGION_Module();
                Log.d(TAG, String.format("---getParam, Get region, sRegion:=[%s]", res));
            }
            if ("FREQUENCY_HOPTABLE".equals(key)) {
                res = load_PARAM_FREQUENCY_HOPTABLE_Module();
            }

            if ("ANTS".equals(key)) {
                // Reports "1" unless the module gives a positive antenna count. When the query
                // fails, a non-empty sdefValue is returned instead.
                if ("PARAM_MAX_ANTS_COUNT".equals(name)) {
                    res = "1";
                    MsgBaseGetCapabilities msgCapabilities = new MsgBaseGetCapabilities();
                    mClient.sendSynMsg(msgCapabilities);
                    if (msgCapabilities.getRtCode() == 0) {
                        int antennaCount = msgCapabilities.getAntennaCount();
                        if (antennaCount > 0) {
                            res = String.valueOf(antennaCount);
                        }
                    } else {
                        if (!TextUtils.isEmpty(sdefValue)) {
                            res = sdefValue;
                        }
                        Log.d(TAG, "---getParam, get ant-count failed, rtMsg:=" + msgCapabilities.getRtMsg());
                    }
                }

            }
            if ("REGION_CERTIFICATION".equals(key)) {
            }
            if ("MODULE_INFO".equals(key)) {
                res = load_Hardware_Module_Info();
                Log.i(TAG, "getParam: " + String.format("module_info:[%s]end", res));
            }
            if ("TEMPTURE".equals(key)) {

            }
        } catch (Exception e) {
            Log.w(TAG, "Get param failed, paramKey : " + key + " , paramName : " + name, e);
        }
        return res;
    }


    /**
     * Takes a JSON array of {antid, readPower, writePower} objects. Entries with antid outside 1
     * to the module antenna count (at least 1) are skipped, as are powers outside the module's
     * min..max. readPower is used, with writePower as the fallback when readPower is missing. All
     * accepted entries go out in one set-power message. For example,
     * [{"antid":1,"readPower":30},{"antid":2,"writePower":25}] with one antenna and range 5..33
     * sends {1: 30}.
     */
    private UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String sValue) {
        Log.d(TAG, "Enter set_PARAM_RF_ANTPOWER...");
        if (TextUtils.isEmpty(sValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        try {
            MsgBaseGetCapabilities msgCapabilities = new MsgBaseGetCapabilities();
            mClient.sendSynMsg(msgCapabilities);
            int maxPower = msgCapabilities.getMaxPower();
            int minPower = msgCapabilities.getMinPower();
            int nAntCnt = msgCapabilities.getAntennaCount();
            Log.d(TAG, String.format("--setAntPower, maxPower:=[%d], minPower:=[%d], antCnt:=[%d]", maxPower, minPower, nAntCnt));
            JSONArray jsonArray = new JSONArray(sValue);
            nAntCnt = Math.max(1, nAntCnt);
            Hashtable<Integer, Integer> hashPower = new Hashtable<>();

            for (int i = 0, j = jsonArray.length(); i < j; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int antid = jsonObject.optInt("antid");
                if (antid < 1 || antid > nAntCnt) {
                    continue;
                }
                int tValue = jsonObject.optInt("readPower", -1);
                int wValue = jsonObject.optInt("writePower", -1);
                tValue = tValue == -1 ? wValue : tValue;
                if (tValue > maxPower || tValue < minPower) {
                    continue;
                }
                Log.d(TAG, String.format("--setAntPower, antid:=[%d], tPower:=[%d]", antid, tValue));
                hashPower.put(antid, tValue);
            }
            MsgBaseSetPower msgBaseSetPower = new MsgBaseSetPower();
            msgBaseSetPower.setDicPower(hashPower);
            mClient.sendSynMsg(msgBaseSetPower);
            UHFReader.READER_STATE result = msgBaseSetPower.getRtCode() == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
            if (msgBaseSetPower.getRtCode() != 0) {
                Log.d(TAG, "--setAntPower,Fail cause by: " + msgBaseSetPower.getRtMsg());
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", e);
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Accepts only digit strings and maps app region codes to module range indexes: 6 or 10 become
     * 0, 1 becomes 3, and 8 becomes 4. Any other code, null or non-digit text gives INVALID_PARA.
     * load_PARAM_FREQUENCY_REGION_Module maps the other way.
     */
    private UHFReader.READER_STATE set_FREQUENCY_REGION(String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_REGION...");
        if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
            try {
                // Map the app's region value to the module's frequency range index
                int region = -1;
                int tag = Integer.parseInt(sValue);
                switch (tag) {
                    case 6:
                    case 10:
                        region = 0;
                        break;
                    case 1:
                        region = 3;
                        break;
                    case 8:
                        region = 4;
                        break;
                    default:
                        break;
                }
                if (region == -1) {
                    Log.d(TAG, "---set_FREQUENCY_REGION, failed invalid region:=" + sValue);
                    return UHFReader.READER_STATE.INVALID_PARA;
                }
                MsgBaseSetFreqRange msgSetFreqRange = new MsgBaseSetFreqRange();
                msgSetFreqRange.setFreqRangeIndex(region);
                mClient.sendSynMsg(msgSetFreqRange);

                byte rtCode = msgSetFreqRange.getRtCode();
                if (rtCode != 0) {
                    Log.d(TAG, "---set_FREQUENCY_REGION, failed cause by: " + msgSetFreqRange.getRtMsg());
                }
                return rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
            } catch (Exception e) {
                Log.w(TAG, "set_FREQUENCY_REGION failed.", e);
            }
        }
        return UHFReader.READER_STATE.INVALID_PARA;
    }

    /**
     * Reads the module's current range index, fetches its list of frequency strings, and converts
     * each comma-separated entry to its position in that list; the module's selection is then set
     * to those positions with automatic hopping turned off. An entry not in the list becomes index
     * -1. A failed range query gives IO_ERR.
     */
    private UHFReader.READER_STATE set_FREQUENCY_HOPTABLE(String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_HOPTABLE...");
        if (TextUtils.isEmpty(sValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        try {
            MsgBaseGetFreqRange msgFreqRange = new MsgBaseGetFreqRange();
            mClient.sendSynMsg(msgFreqRange);
            if (msgFreqRange.getRtCode() != 0) {
                Log.d(TAG, "---set_FREQUENCY_HOPTABLE, failed cause by get region error: " + msgFreqRange.getRtMsg());
                return UHFReader.READER_STATE.IO_ERR;
            }
            int range = msgFreqRange.getFreqRangeIndex();
            List<String> rangeList = FrequencyUtils.indexGetFre(range);
            String[] hopTableArr = sValue.split(",");
            List<Integer> indexList = new ArrayList<>();
            for (String hopTable : hopTableArr) {
                // e.g. 920125 -> 920.125, then look up its index
                indexList.add(rangeList.indexOf(hopTable.replaceAll("(\\d{3})(\\d{3})", "$1.$2")));
            }

            MsgBaseSetFrequency msgSetFreq = new MsgBaseSetFrequency();
            msgSetFreq.setAutomatically(false);
            msgSetFreq.setListFreqCursor(indexList);
            mClient.sendSynMsg(msgSetFreq);

            byte rtCode = msgSetFreq.getRtCode();
            if (rtCode != 0) {
                Log.d(TAG, String.format("---set_FREQUENCY_HOPTABLE, failed. sValue:=[%s], rtMsg:=[%s]", sValue, msgSetFreq.getRtMsg()));
            } else {
                Log.d(TAG, String.format("---set_FREQUENCY_HOPTABLE, success. sValue:=[%s]", sValue));
            }
            return rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
            return UHFReader.READER_STATE.INVALID_PARA;
        }
    }


    /**
     * Sets session, encoding and target together, then Q to "-1". Policy 1 gives session 1,
     * encoding "6", target "0"; policy 2 gives session 1, encoding "1", target "0"; any other
     * number gives session 0, encoding "2", target "2". The writes go through the settings service
     * in that order and stop at the first result that is not OK_ERR. An empty string passes the
     * digit check, and parseInt then throws, which setParam catches.
     */
    private UHFReader.READER_STATE set_INV_POLICY(String paramName, String sValue) {
        if (!TextUtils.isDigitsOnly(sValue)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }

        UHFReader.READER_STATE state = UHFReader.READER_STATE.CMD_FAILED_ERR;
        int value = Integer.parseInt(sValue);
        int session = 0;
        String encoding = "2";
        String target = "2";
        switch (value) {
            case 1:
                session = 1;
                encoding = "6";
                target = "0";
                break;
            case 2:
                session = 1;
                encoding = "1";
                target = "0";
                break;
        }
        UHFReader.READER_STATE state2 = UHFReader.READER_STATE.IO_ERR;
        state2 = mSettingsService.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        if (state2 == UHFReader.READER_STATE.OK_ERR) {
            state2 = mSettingsService.setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", encoding);
        }
        if (state2 == UHFReader.READER_STATE.OK_ERR) {
            state2 = mSettingsService.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", target);
        }
        if (state2 == UHFReader.READER_STATE.OK_ERR) {
            state2 = mSettingsService.setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", "-1");
        }
        return state2;
    }


    /**
     * Merges read and write power into the stored RF_ANTPOWER JSON and saves it through the
     * settings service. A value that is null or not all digits counts as -1 and is left unchanged.
     * Without a stored value, both powers are required, and one entry is created per element of
     * PARAM_ANTS_GROUP, or for one antenna when that group is missing. For example, "30" and "25"
     * with no stored value and two antennas give
     * [{"antid":1,"readPower":30,"writePower":25},{"antid":2,"readPower":30,"writePower":25}].
     */
    public UHFReader.READER_STATE set_PARAM_RF_ANTPOWER(String sReadPower, String sWritePower) {
        Map<String, Object> paramsMap = mSettingsService.getAllSettings();
        int[] enables = (int[]) paramsMap.get("PARAM_ANTS_GROUP");
        if (enables == null) {
            enables = new int[]{1};
        }
        int nAntCount = enables.length;
        try {
            String sOldValue = (String) paramsMap.get("RF_ANTPOWER");
            JSONArray jsonArray = new JSONArray();


            int rdPower = sReadPower != null && TextUtils.isDigitsOnly(sReadPower) ? Integer.parseInt(sReadPower) : -1;
            int wrPower = sWritePower != null && TextUtils.isDigitsOnly(sWritePower) ? Integer.parseInt(sWritePower) : -1;
            // With a stored value, every entry gets the given power or powers, whatever its antid.
            if (sOldValue != null) {
                jsonArray = new JSONArray(sOldValue);
                for (int i = 0, j = jsonArray.length(); i < j; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (rdPower != -1) {
                        jsonObject.put("readPower", rdPower);
                    }
                    if (wrPower != -1) {
                        jsonObject.put("writePower", wrPower);
                    }
                }
            } else {
                if (rdPower != -1 && wrPower != -1) {
                    for (int i = 0; i < nAntCount; i++) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("antid", i + 1);
                        jsonObject.put("readPower", rdPower);
                        jsonObject.put("writePower", wrPower);
                        jsonArray.put(jsonObject);
                    }
                } else {
                    return UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            String sValue = jsonArray.toString();
            return mSettingsService.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sValue);
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER  ant power failed.", e);
        }
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Builds RF_ANTPOWER JSON from the module's power table, one object per entry with readPower
     * and writePower both equal to the module power and enable set to true. It returns null when
     * the query fails or the table is empty. The entry order follows Hashtable iteration.
     */
    private String load_PARAM_RF_ANTPOWER_Module() {
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Module...");
        MsgBaseGetPower msgGetPower = new MsgBaseGetPower();
        mClient.sendSynMsg(msgGetPower);
        byte rtCode = msgGetPower.getRtCode();
        if (rtCode != 0) {
            Log.d(TAG, String.format("---load_PARAM_RF_ANTPOWER_Module, faild; errorCode:=[%d], rtMsg:=[%s]", rtCode, msgGetPower.getRtMsg()));
        }
        UHFReader.READER_STATE result = rtCode == 0 ? UHFReader.READER_STATE.OK_ERR : UHFReader.READER_STATE.IO_ERR;
        if (result == UHFReader.READER_STATE.OK_ERR) {
            Hashtable<Integer, Integer> hashPower = msgGetPower.getDicPower();
            if (hashPower.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (Map.Entry<Integer, Integer> entry : hashPower.entrySet()) {
                    int antid = entry.getKey();
                    int power = entry.getValue();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("antid", antid);
                        jsonObject.put("readPower", power);
                        jsonObject.put("writePower", power);
                        jsonObject.put("enable", true);
                        jsonArray.put(jsonObject);
                    } catch (Exception ignore) {
                    }
                }
                return jsonArray.toString();
            }
        }
        return null;
    }

    /**
     * Maps module range indexes 0, 1 and 2 to 10, index 3 to 0, index 4 to 7, and any other index
     * to 0, then passes the code through Mapper.Region.mapInvert. It returns null when the query
     * fails.
     */
    private String load_PARAM_FREQUENCY_REGION_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Module...");
        MsgBaseGetFreqRange msgFreqRange = new MsgBaseGetFreqRange();
        mClient.sendSynMsg(msgFreqRange);

        if (msgFreqRange.getRtCode() == 0) {
            int range = msgFreqRange.getFreqRangeIndex();
            int rangeCode = 0;
            switch (range) {
                case 0:
                case 1:
                case 2:
                    rangeCode = 10;
                    break;
                case 3:
                    rangeCode = 0;
                    break;
                case 4:
                    rangeCode = 7;
                    break;
            }
            return Mapper.Region.mapInvert((byte) rangeCode) + "";
        } else {
            Log.d(TAG, "---load_PARAM_FREQUENCY_REGION_Module, failed rtMsg:=" + msgFreqRange.getRtMsg());
            return null;
        }
    }

    /**
     * Reports the module's selected hop frequencies as comma-joined six-digit strings. The
     * selected cursor indexes are looked up in the current range's frequency list, and an empty
     * selection reports the whole list. For example, a selection of "920.125" and "920.625" gives
     * "920125,920625". It returns null when the range query fails.
     */
    private String load_PARAM_FREQUENCY_HOPTABLE_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Module...");
        MsgBaseGetFreqRange msgFreqRange = new MsgBaseGetFreqRange();
        mClient.sendSynMsg(msgFreqRange);
        if (msgFreqRange.getRtCode() == 0) {
            int rangeIndex = msgFreqRange.getFreqRangeIndex();
            Log.d(TAG, "---load_PARAM_FREQUENCY_HOPTABLE_Module, rangeIndex:=" + rangeIndex);
            List<String> pointList = FrequencyUtils.indexGetFre(rangeIndex);
            Log.d(TAG, "---load_PARAM_FREQUENCY_HOPTABLE_Module, pointList:=" + Arrays.toString(pointList.toArray(new String[0])));

            MsgBaseGetFrequency msgGetFreq = new MsgBaseGetFrequency();
            mClient.sendSynMsg(msgGetFreq);
            List<String> indexList = new ArrayList<>();

            if (msgGetFreq.getRtCode() == 0) {
                List<Integer> indexList1 = msgGetFreq.getListFreqCursor();
                Log.d(TAG, "---load_PARAM_FREQUENCY_HOPTABLE_Module, indexList:=" + Arrays.toString(indexList1.toArray(new Integer[0])));
                for (Integer t : indexList1) {
                    // A cursor outside the point list throws here, and getParam then keeps its
                    // default.
                    indexList.add(pointList.get(t));
                }
            }
            if (indexList.isEmpty()) {
                indexList.addAll(pointList);
            }

            List<String> indexList2 = new ArrayList<>();
            for (String t : indexList) {
                // drop the decimal point, e.g. 920.125 -> 920125
                indexList2.add(t.replace(".", ""));
            }
            String sHoptable = UHFConstants.converToString(indexList2.toArray(new String[]{"0"}), ",");
            Log.d(TAG, "---load_PARAM_FREQUENCY_HOPTABLE_Module, sHoptable:=" + sHoptable);
            return sHoptable;
        }
        return null;
    }


    /**
     * Joins base versions, base compile time, serial number and power-on time into
     * newline-separated text. A part whose query fails is left out, so a fully failed query
     * returns "".
     */
    private String load_Hardware_Module_Info() {
        String moduleinfo = "";
        MsgAppGetBaseVersion msgBaseVersion = new MsgAppGetBaseVersion();
        mClient.sendSynMsg(msgBaseVersion);
        if (msgBaseVersion.getRtCode() == 0) {
            String sVersion = msgBaseVersion.getBaseVersions();
            moduleinfo += "Base versions: " + sVersion + "\n";
        }


        MsgAppGetReaderInfo msgReaderInfo = new MsgAppGetReaderInfo();
        mClient.sendSynMsg(msgReaderInfo);
        if (msgReaderInfo.getRtCode() != 0) {
            Log.d(TAG, "---load_Hardware_Module_Info, get reader info failed. rtMsg:=" + msgReaderInfo.getRtMsg());
        } else {
            String sn = msgReaderInfo.getReaderSerialNumber();
            String baseTime = msgReaderInfo.getBaseCompileTime();
            String powerOnTime = msgReaderInfo.getFormatPowerOnTime();
            moduleinfo += "Base compile time: " + baseTime + "\n";
            moduleinfo += "Serial number: " + sn + "\n";
            moduleinfo += "Power on time: " + powerOnTime;
            Log.d(TAG, "---load_Hardware_Module_Info, get reader info, infos:= " + moduleinfo);
        }
        return moduleinfo;
    }

    /**
     * True when TAG_EMBEDEDDATA parses as JSON with a positive bytecnt and a bank equal to the
     * given bank's value. A missing setting, a missing service or bad JSON gives false.
     */
    private boolean isEmbededEnable(UHFReader.BANK_TYPE bankType) {
        try {
            if (mSettingsService == null) {
                return false;
            }
            String embededData = mSettingsService.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", "");
            if (TextUtils.isEmpty(embededData)) {
                return false;
            }
            JSONObject jsonObject = new JSONObject(embededData);
            int bank = jsonObject.optInt("bank");
            String password = jsonObject.optString("accesspwd");
            int len = jsonObject.optInt("bytecnt");
            int nPwd = jsonObject.optInt("startaddr");
            if (len > 0 && bank == bankType.value()) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Adds a bank read to an inventory message from TAG_EMBEDEDDATA, using startaddr and bytecnt /
     * 2 as the word count. For example, bytecnt 8 reads 4 words, and bytecnt 1 reads 0. Only TID,
     * USER and RESERVED banks add a read, and a non-empty access password is attached. Bad JSON is
     * logged and the message is left as it was.
     */
    private void addEmbededData(MsgBaseInventoryEpc msg) {
        try {
            if (mSettingsService == null) {
                return;
            }
            String embededData = mSettingsService.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", "");
            if (TextUtils.isEmpty(embededData)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(embededData);
            int bank = jsonObject.optInt("bank");
            String password = jsonObject.optString("accesspwd");
            int len = jsonObject.optInt("bytecnt");
            int nPwd = jsonObject.optInt("startaddr");

            Log.d(TAG, String.format("---addEmbededData, bank:=[%d], startAddr:=[%d], bytcnt:=[%d], password:=[%s]", bank, nPwd, len, TextUtils.isEmpty(password) ? "" : "********"));
            if (len > 0) {
                if (bank == UHFReader.BANK_TYPE.TID.value()) {
                    msg.setReadTid(new ParamEpcReadTid(nPwd, len / 2));
                }
                if (bank == UHFReader.BANK_TYPE.USER.value()) {
                    msg.setReadUserdata(new ParamEpcReadUserdata(nPwd, len / 2));
                }
                if (bank == UHFReader.BANK_TYPE.RESERVED.value()) {
                    msg.setReadReserved(new ParamEpcReadReserved(nPwd, len / 2));
                }
                if (!TextUtils.isEmpty(password)) {
                    msg.setHexPassword(password);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "---addEmbededData, failed.", e);
        }
    }


    /**
     * Builds a filter from TAG_FILTER JSON. An EPC bank maps to area 1, TID to 2 and USER to 3,
     * and other banks leave the area unset. When flen is absent, it becomes the bit length of
     * fdata, so "E200" (2 bytes) gives 16. isInvert is read with getInt, so a filter without that
     * key throws and is skipped entirely.
     */
    private void addReadTagFilterData(MsgBaseInventoryEpc msg) {
        if (mSettingsService == null) {
            return;
        }
        String filterData = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
        if (TextUtils.isEmpty(filterData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(filterData);
            int bank = jsonObject.optInt("bank");
            int startaddr = jsonObject.optInt("startaddr");
            String sHexData = jsonObject.optString("fdata");
            int flen = jsonObject.optInt("flen", -1);
            if (!TextUtils.isEmpty(sHexData) && flen == -1) {
                flen = HexUtil.hex2byte(sHexData).length * 8;
            }
            boolean invert = jsonObject.getInt("isInvert") != 0;

            Log.d(TAG, "---addReadTagFilterData, tagFilter.bank:=" + bank + ", tagFilter.startaddr:=" + startaddr + ", sHexData:=[" + sHexData + "], tagFilter.flen:=" + flen);

            ParamEpcFilter paramFilter = new ParamEpcFilter();
            if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                paramFilter.setArea(1);
            }
            if (bank == UHFReader.BANK_TYPE.TID.value()) {
                paramFilter.setArea(2);
            }
            if (bank == UHFReader.BANK_TYPE.USER.value()) {
                paramFilter.setArea(3);
            }
            paramFilter.setBitStart(startaddr);
            paramFilter.setBitLength(flen);
            paramFilter.setHexData(sHexData);
            msg.setFilter(paramFilter);
        } catch (Exception e) {
            Log.w(TAG, "---addReadTagFilterData, failed.", e);
        }
    }

    /**
     * Works like the read filter, except that the bit length is always taken from fdata's byte
     * count times 8 and any flen key is ignored; an empty fdata gives length 0.
     */
    private void addWriteTagFilterData(MsgBaseWriteEpc msg) {
        if (mSettingsService == null) {
            return;
        }
        String filterData = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
        if (TextUtils.isEmpty(filterData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(filterData);
            int bank = jsonObject.optInt("bank");
            int startaddr = jsonObject.optInt("startaddr");
            String sHexData = jsonObject.optString("fdata");
            int flen = 0;
            if (!TextUtils.isEmpty(sHexData)) {
                flen = UHFReader.Str2Hex(sHexData).length * 8;
            }
            boolean invert = jsonObject.getInt("isInvert") != 0;

            Log.d(TAG, "---addWriteTagFilterData, tagFilter.bank:=" + bank + ", tagFilter.startaddr:=" + startaddr + ", sHexData:=[" + sHexData + "], tagFilter.flen:=" + flen);

            ParamEpcFilter paramFilter = new ParamEpcFilter();
            if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                paramFilter.setArea(1);
            }
            if (bank == UHFReader.BANK_TYPE.TID.value()) {
                paramFilter.setArea(2);
            }
            if (bank == UHFReader.BANK_TYPE.USER.value()) {
                paramFilter.setArea(3);
            }
            paramFilter.setBitStart(startaddr);
            paramFilter.setBitLength(flen);
            paramFilter.setHexData(sHexData);
            msg.setFilter(paramFilter);
        } catch (Exception e) {
            Log.w(TAG, "---addWriteTagFilterData, failed.", e);
        }
    }

    /**
     * Builds the lock-command filter the same way as the write filter, with the bit length taken
     * from fdata.
     */
    private void addLockTagFilterData(MsgBaseLockEpc msg) {
        if (mSettingsService == null) {
            return;
        }
        String filterData = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
        if (TextUtils.isEmpty(filterData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(filterData);
            int bank = jsonObject.optInt("bank");
            int startaddr = jsonObject.optInt("startaddr");
            String sHexData = jsonObject.optString("fdata");
            int flen = 0;
            if (!TextUtils.isEmpty(sHexData)) {
                flen = UHFReader.Str2Hex(sHexData).length * 8;
            }
            boolean invert = jsonObject.getInt("isInvert") != 0;

            Log.d(TAG, "---addLockTagFilterData, tagFilter.bank:=" + bank + ", tagFilter.startaddr:=" + startaddr + ", sHexData:=[" + sHexData + "], tagFilter.flen:=" + flen);

            ParamEpcFilter paramFilter = new ParamEpcFilter();
            if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                paramFilter.setArea(1);
            }
            if (bank == UHFReader.BANK_TYPE.TID.value()) {
                paramFilter.setArea(2);
            }
            if (bank == UHFReader.BANK_TYPE.USER.value()) {
                paramFilter.setArea(3);
            }
            paramFilter.setBitStart(startaddr);
            paramFilter.setBitLength(flen);
            paramFilter.setHexData(sHexData);
            msg.setFilter(paramFilter);
        } catch (Exception e) {
            Log.w(TAG, "---addLockTagFilterData, failed.", e);
        }
    }

    /**
     * Builds the destroy-command filter the same way, converting fdata with HexUtil.hex2byte.
     */
    private void addDestroyTagFilterData(MsgBaseDestroyEpc msg) {
        if (mSettingsService == null) {
            return;
        }
        String filterData = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
        if (TextUtils.isEmpty(filterData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(filterData);
            int bank = jsonObject.optInt("bank");
            int startaddr = jsonObject.optInt("startaddr");
            String sHexData = jsonObject.optString("fdata");
            int flen = 0;
            if (!TextUtils.isEmpty(sHexData)) {
                flen = HexUtil.hex2byte(sHexData).length * 8;
            }
            boolean invert = jsonObject.getInt("isInvert") != 0;

            Log.d(TAG, "---addLockTagFilterData, tagFilter.bank:=" + bank + ", tagFilter.startaddr:=" + startaddr + ", sHexData:=[" + sHexData + "], tagFilter.flen:=" + flen);

            ParamEpcFilter paramFilter = new ParamEpcFilter();
            if (bank == UHFReader.BANK_TYPE.EPC.value()) {
                paramFilter.setArea(1);
            }
            if (bank == UHFReader.BANK_TYPE.TID.value()) {
                paramFilter.setArea(2);
            }
            if (bank == UHFReader.BANK_TYPE.USER.value()) {
                paramFilter.setArea(3);
            }
            paramFilter.setBitStart(startaddr);
            paramFilter.setBitLength(flen);
            paramFilter.setHexData(sHexData);
            msg.setFilter(paramFilter);
        } catch (Exception e) {
            Log.w(TAG, "---addLockTagFilterData, failed.", e);
        }
    }

    /**
     * Adds the fast-ID parameter only when the FAST_ID setting is exactly "1"; the setting
     * defaults to "0".
     */
    private void addInvetoryFastId(MsgBaseInventoryEpc msg) {
        if ("1".equals(mSettingsService.getParam("FAST_ID", "PARAM_FAST_ID", "0"))) {
            ParamFastId paramFastId = new ParamFastId(1, 0);
            msg.setParamFastId(paramFastId);
        }
    }

}
