/*
 * Adapts a serial-port UHF reader module to UHFBaseAdapter. connect splits a "port:baud" string,
 * and link opens CommunicationSerialPort. link keeps the port only if the product-name query
 * returns an accepted model string; the settings service then reapplies saved parameters. A 921600
 * request first links at 115200 and then sends a baud switch. Tag read, write, lock and kill build
 * TagOperation commands from the filter objects that selectTag creates when TAG_FILTER is set,
 * send them over mCommunication and judge the reply with a Bean parser. Inventory sends an async
 * start and runs a TagsPool over the channel's ring buffer on a single-thread executor; a
 * generation counter under the instance lock keeps a pool from starting after a stop that wins the
 * race. getParam and setParam translate string keys and JSON or comma-separated values into module
 * commands, and most setters report OK_ERR only when the reply's result code equals SUCC.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.Bean;
import com.elmeno.uhf.lib.adapters.newland.urf520.ICommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.TagOperation;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NlUrm500Adapter extends UHFBaseAdapter {
    private static final String TAG = NlUrm500Adapter.class.getSimpleName();
    final String DEFAULT_BAUDRATE = "115200";
    final String PATH_BAUD_RATE_SPLIT = ":";
    private final UHFSettingService mSettingsService;
    /**
     * Four-byte password sent whenever the caller passes a null or empty password string.
     */
    private final byte[] DEFAULT_PWD_0 = new byte[]{0, 0, 0, 0};
    private final Object THREAD_LOCK_VER = new Object();
    private final int TIME_OUT_MS = 3000;
    ICommunication mCommunication;
    TagsPool mTagsPool;
    /**
     * Advanced by every stopTagInventory. A queued loop task that captured an older value gives up
     * before installing its TagsPool. It is read and written only under the instance lock.
     */
    private int mInvGeneration;
    private Context mCtx;
    private boolean isConnected = false;
    /**
     * True from startTagInventory until stopTagInventory. It is checked and set under the instance
     * lock, so a second start while running sends nothing.
     */
    private boolean isInv = false;
    /**
     * Region enum used for the last FREQUENCY_HOPTABLE write; it is refreshed from the saved
     * FREQUENCY_REGION setting on each such write.
     */
    private URF520CMDs.FreqRegion mCurrRegionEnum = URF520CMDs.FreqRegion.NorthAmerica;
    /**
     * Region code in the caller's numbering, as produced by getCurrRegion (1, 6, 8, 10 or 255). It
     * starts at 0 and changes only when FREQUENCY_REGION is read or set, so FREQUENCY_HOPTABLE
     * reads the intended table only after one of those calls.
     */
    private int mCurrRegion;
    /**
     * Whole connect argument, kept for getConnectionInfo and for reconnecting in
     * doResetDefaultSettings; disconnect sets it to null.
     */
    private String mDevPath = "";
    String mBaudrate;
    String mComport;
    /**
     * Filter built by selectTag and reused by read, write and lock. Each operation overwrites its
     * pwd before sending, so the filter holds the password of the most recent call.
     */
    private TagOperation.TagOperationFilter mTagFilterSingle;
    /**
     * Kill variant derived from mTagFilterSingle in selectTag; destroyTag sets its own pwd on it.
     */
    private TagOperation.TagOperationFilterKill mTagFilterKill;
    /**
     * Inventory variant derived from mTagFilterSingle, carrying the isInvert flag sent to the
     * module by selectTag.
     */
    private TagOperation.TagOperationFilterInv mTagFilterInv;
    /**
     * Runs inventory loops one at a time. The baud switch in getParam replaces it with a fresh
     * executor after shutdownNow, which interrupts any running loop.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * mResultSender is inherited from UHFBaseAdapter; each TagsPool created here is handed it to
     * deliver tag results.
     */
    public NlUrm500Adapter(Context ctx, UHFSettingService settingService, ResultSender resultSender) {
        this.mCtx = ctx;
        this.mSettingsService = settingService;
        this.mResultSender = resultSender;
    }

    @Override
    public void ready() {
        // Do nothing
    }

    @Override
    public  UHFReader.READER_STATE connect(String devPathOrMac){
        Log.i(TAG, "connect: devPathOrMac = " + devPathOrMac);
        if (TextUtils.isEmpty(devPathOrMac)) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        mDevPath = devPathOrMac;
        String[] split_string_array = devPathOrMac.split(PATH_BAUD_RATE_SPLIT);
        if (split_string_array != null) {
            if (split_string_array.length > 1) {
                mComport = split_string_array[0];
                mBaudrate = split_string_array[1];
            } else if (split_string_array.length > 0) {
                mComport = split_string_array[0];
                mBaudrate = DEFAULT_BAUDRATE;
            }
            // A non-numeric rate makes parseInt throw NumberFormatException. Only 921600 takes the
            // two-step path; any other rate links at the default 115200 rather than at the
            // requested value.
            if (Integer.parseInt(mBaudrate) == 921600) {
                // The module is first reached at 115200 so that the switch command is sent at a
                // rate it is listening on.
                if (link(DEFAULT_BAUDRATE).equals(UHFReader.READER_STATE.IO_ERR)) {
                    return UHFReader.READER_STATE.IO_ERR;
                }
                String strRet = getParam("URM_BAUD_SWITCH", "", "failed");
                if ("failed".equals(strRet)) {
                    return UHFReader.READER_STATE.IO_ERR;
                } else {
                    // After a successful switch, mCommunication points to the 921600 port; link
                    // has already set isConnected and applied the saved settings at the lower
                    // rate.
                    return UHFReader.READER_STATE.OK_ERR;
                }
            } else {
                return link(DEFAULT_BAUDRATE);
            }
        }

        return UHFReader.READER_STATE.IO_ERR;
    }

    /**
     * Opens the port at the given rate and accepts it only if getUHFDeviceModel returns one of the
     * two model strings. On success the adapter is marked connected and the settings service
     * applies saved parameters through this adapter. Otherwise the port is stopped and
     * mCommunication cleared, so commands have no channel until the next connect.
     */
    private UHFReader.READER_STATE link(String baudrate) {
        Log.i(TAG, "link: " + mComport + " " + baudrate);
        UHFReader.READER_STATE[] res = new UHFReader.READER_STATE[]{UHFReader.READER_STATE.IO_ERR};
        mCommunication = CommunicationSerialPort.getIns(mComport, Integer.parseInt(baudrate));
        Log.i(TAG, "connect: iCommunication = " + mCommunication);

        String UHFModel = getUHFDeviceModel();
        Log.i(TAG, "connect: "+ String.format("UHFDeviceModel = [%s]", UHFModel));
        if ("NLS-URM500".equals(UHFModel) || "URM500".equals(UHFModel)) {
            Log.i(TAG, "connect: is urm500");
            res[0] = UHFReader.READER_STATE.OK_ERR;
            isConnected = true;
            // Runs only after the model check has passed and isConnected is true.
            mSettingsService.effectParams(this);
        } else {
            Log.i(TAG, "connect: not urm500");
            res[0] = UHFReader.READER_STATE.IO_ERR;
            isConnected = false;
            mCommunication.stop();
            mCommunication = null;
        }
        return res[0];
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        if (mCommunication != null) {
            stopTagInventory();
            mCommunication.stop();
        }
        isConnected = false;
        mDevPath = null;
        return UHFReader.READER_STATE.OK_ERR;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return null;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        Log.i(TAG, "isConnected: " + isConnected);
        return isConnected;
    }

    @Override
    public boolean isDeviceAvailable() {
        return false;
    }

    /**
     * True when bank equals the ordinal of some MemoryAreaFilter constant, so the accepted range
     * is 0 up to the constant count minus one.
     */
    private boolean verifyBank(int bank) {
        URF520CMDs.MemoryAreaFilter[] values = URF520CMDs.MemoryAreaFilter.values();
        for (URF520CMDs.MemoryAreaFilter value : values) {
            if (value.ordinal() == bank) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] GetTagData(int bank, int startaddr, int len, String password) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        TagOperation.ReadOperationDetail rod = new TagOperation.ReadOperationDetail(Mapper.Silion2URF520.mapMemDetail(bank), startaddr, len);
        TagOperation.TagRead tt = new TagOperation.TagRead(mTagFilterSingle, rod, mCommunication);
        byte[] rstBytesArray = tt.setResponse();
        // getTailSubArray throws IllegalArgumentException when len is 0 or below, or when len*4
        // exceeds the length of the reply value.
        byte[] subArray = getTailSubArray(new Bean.TagValueRead().getBean(rstBytesArray).getValue(), len * 4);

        String asc = new String(subArray);
        byte[] rst = HexUtil.hex2byte(asc);

        Log.i(TAG, "GetTagData: " + String.format("subArray:%s,asc:%s,rst:%s", HexUtil.bytesToHexString(subArray), asc, HexUtil.bytesToHexString(rst)));
        return rst;
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int startaddr, int len, String password) {
        return GetTagData(bank, startaddr, len, password);
    }

    /**
     * Returns a copy of the last subArrayLength bytes. For example, a 10-byte array with length 8
     * gives indices 2 through 9.
     */
    public  byte[] getTailSubArray(byte[] original, int subArrayLength) {
        if (subArrayLength <= 0) {
            throw new IllegalArgumentException("子数组长度必须大于0");
        }
        if (subArrayLength > original.length) {
            throw new IllegalArgumentException("子数组长度不能大于原始数组长度");
        }

        // 从原始数组的末尾开始计算子数组的起始位置
        int startIndex = original.length - subArrayLength;

        // 使用 Arrays.copyOfRange 提取子数组
        return Arrays.copyOfRange(original, startIndex, original.length);
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int startaddr, byte[] data, String password) {
        UHFReader.READER_STATE readStateErr = UHFReader.READER_STATE.IO_ERR;
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        Log.i(TAG, "writeTagData1: " + HexUtil.bytesToHexString(mTagFilterSingle.pwd) + " - " + password);
        TagOperation.TagWrite tw = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(Mapper.Silion2URF520.mapMemDetail(bank), startaddr, data), mCommunication);
        byte[] rst = tw.setResponse();
        Bean.TagValueWrite tvw = new Bean.TagValueWrite();
        if (tvw.isSuccess(rst)) {
            readStateErr = UHFReader.READER_STATE.OK_ERR;
        }
        return readStateErr;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int startaddr, byte[] data, String password) {
        return writeTagData(bank, startaddr, data, password);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] data, String password) {
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        Log.i(TAG, "writeTagData2: " + HexUtil.bytesToHexString(mTagFilterSingle.pwd) + " - " + password);
        UHFReader.READER_STATE readStateErr = UHFReader.READER_STATE.IO_ERR;
        TagOperation.TagWrite tw = new TagOperation.TagWrite(mTagFilterSingle, new TagOperation.WriteOperationDetail(URF520CMDs.MemoryArea.EPC, 2, data), mCommunication);
        byte[] rstByte = tw.setResponse();
        Bean.TagValueWrite tvw = new Bean.TagValueWrite();
        if (tvw.isSuccess(rstByte)) {
            readStateErr = UHFReader.READER_STATE.OK_ERR;
        }
        return readStateErr;
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] data, String password) {
        return writeTagEpcEx(data, password);
    }

    @Override
    public UHFReader.READER_STATE LockTag(int bank, int lock_type, String password) {
        UHFReader.READER_STATE readStateErr = UHFReader.READER_STATE.IO_ERR;
        mTagFilterSingle.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);

        Log.i(TAG, "writeTagData3: " + HexUtil.bytesToHexString(mTagFilterSingle.pwd) + " - " + password);
        TagOperation.TagLock lock = new TagOperation.TagLock(mTagFilterSingle, new TagOperation.LockOperationDetail(Mapper.Silion2URF520.mapLockArea(bank), Mapper.Silion2URF520.mapLockType(lock_type)), mCommunication);
        byte[] lockRstByte = lock.setResponse();
        Bean.TagValueLock tvw = new Bean.TagValueLock();
        if (tvw.isSuccess(lockRstByte)) {
            readStateErr = UHFReader.READER_STATE.OK_ERR;
        }
        return readStateErr;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int bank, int lock_type, String password) {
        return LockTag(bank, lock_type, password);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String password) {
        UHFReader.READER_STATE readStateErr = UHFReader.READER_STATE.IO_ERR;
        mTagFilterKill.pwd = TextUtils.isEmpty(password) ? DEFAULT_PWD_0 : HexUtil.hex2byte(password);
        TagOperation.TagKill tw = new TagOperation.TagKill(mTagFilterKill, new TagOperation.KillOperationDetail(), mCommunication);
        byte[] rstByte = tw.setResponse();
        Bean.TagValueKill tvw = new Bean.TagValueKill();
        if (tvw.isSuccess(rstByte)) {
            readStateErr = UHFReader.READER_STATE.OK_ERR;
        }
        return readStateErr;
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String password) {
        return destroyTag(password);
    }

    @Override
    public Map<String, Object> getAllParams() {
        Log.i(TAG, "getAllParams: ");
        try {
            return mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
            return null;
        }
    }

    @Override
    public boolean isInInventory() {
        return isInv;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {

        Log.i(TAG, "startTagInventory: into ");
        synchronized (this) {
            if (isInv) {
                return UHFReader.READER_STATE.OK_ERR;
            }

            // Captured so the queued task can tell whether a stop happened before it ran.
            final int generation = mInvGeneration;
            URF520CMDs.StartInvAsync startInvAsync = new URF520CMDs.StartInvAsync(mCommunication);
            // The reply is not checked; the loop is queued regardless.
            startInvAsync.setResponse();
            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "run: startLooper");
                        // The channel's ring buffer is fetched when the task runs, not when it is
                        // queued.
                        startLooper(mCommunication.getRingBuffer(), generation);
                        Log.i(TAG, "Stop: startLooper");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            isInv = true;
            return UHFReader.READER_STATE.OK_ERR;
        }
    }

    /**
     * The TagsPool is created outside the lock and installed only if the generation still matches.
     * If stopTagInventory ran in between, the pool is dropped before startLoop. Example: start
     * captures 3, stop advances the counter to 4 before the task runs, so the task returns.
     */
    private void startLooper(RingBuffer ringBuffer, int generation) throws InterruptedException {
        TagsPool pool = new TagsPool(ringBuffer, mResultSender);
        synchronized (this) {
            if (generation != mInvGeneration) {
                return;
            }
            mTagsPool = pool;
        }
        pool.startLoop();
    }

    /**
     * Overload used by the COMMON_CMD_INV_Start path; it installs and runs a pool with no
     * generation check.
     */
    private void startLooper(RingBuffer ringBuffer) throws InterruptedException {
        Log.i(TAG, "startLooper: RingBuffer");
        mTagsPool = new TagsPool(ringBuffer, mResultSender);
        mTagsPool.startLoop();
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        synchronized (this) {
            mInvGeneration++;
            URF520CMDs.StopInvAsync stopInvAsync = new URF520CMDs.StopInvAsync(mCommunication);
            stopInvAsync.setResponse();
            if (mTagsPool != null) {
                mTagsPool.stop();
            }
            isInv = false;
            return UHFReader.READER_STATE.OK_ERR;
        }
    }

    @Override
    public String getUHFDeviceModel() {
        mCommunication.setTimeOut(1000);
        URF520CMDs.QueryPdn queryPdn = new URF520CMDs.QueryPdn(mCommunication);
        byte[] noData = queryPdn.getNoData();
        Bean.ProductName pdn = new Bean.ProductName().getBean(noData);
        Log.i(TAG, "connect: "+ String.format("UHFDeviceModel = [%s]", pdn.name));
        mCommunication.setTimeOut(2000);
        return pdn.name;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {

    }

    @Override
    public String getParam(String pKey, String pName, String def_val) {
        // Reports "true" only when the first antenna entry's read and write power are both above
        // 33, the same threshold setAntPower checks.
        if ("IS_PLAID_MODE".equals(pKey)) {
            String jsantStr = getAntPower();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsantStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jo = jsonArray.optJSONObject(0);
            int antID = jo.optInt("antid");
            short readPower = (short) jo.optInt("readPower");
            short writePower = (short) jo.optInt("writePower");
            if (readPower > 33 && writePower > 33) {
                return "true";
            } else {
                return "false";
            }
        } else if ("RF_MAXPOWER".equals(pKey)) {
            // Fixed maximum of 3300 for both values; it is not read from the module.
            String antPowerRange = UHFConstants.converToString(new int[]{3300, 3300});
            Log.i(TAG, "getParam: RF_MAXPOWER:" + antPowerRange);
            if (antPowerRange != null) {
                return antPowerRange;
            }
        } else if (pKey.equals("RF_ANTPOWER")) {
            return getAntPower();
        } else if (pKey.equals("POTL_GEN2_SESSION")) {
            return getSession();
        } else if (pKey.equals("POTL_GEN2_Q")) {
            return getQValue();
        } else if (pKey.equals("POTL_GEN2_TAGENCODING")) {
            String encoding = getEncoding();
            Log.i(TAG, "getParam: tagencoding : " + encoding);
            return encoding;
        } else if (pKey.equals("POTL_GEN2_TARGET")) {
            return getTarget();
        } else if ("FREQUENCY_HOPTABLE".equals(pKey)) {
            // Uses the cached mCurrRegion. With its initial 0, the switch in getFreqSet falls
            // through to its default letter B.
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + mCurrRegion);
            String regionFreqs = getFreqSet(mCurrRegion);
            Log.i(TAG, "getParam FREQUENCY_HOPTABLE : " + regionFreqs);
            return regionFreqs;
        } else if (pKey.equals("FREQUENCY_REGION")) {
            String currRegion = getCurrRegion();
            // Also caches the code so later FREQUENCY_HOPTABLE reads use the matching table.
            mCurrRegion = Integer.parseInt(currRegion);
            Log.i(TAG, "getParam: mCurrRegion " + mCurrRegion);
            return currRegion;
        } else if ("COMMON_CMD".equals(pKey)) {
            // pName must be the hex text of a full frame; the raw reply is returned as hex.
            return HexUtil.bytesToHexString(getCommonCmd(pName, false, false));
        } else if ("COMMON_CMD_INV_Start".equals(pKey)) {
            // Sets the static file flag before the loop starts, then sends the frame with the
            // inventory flag set.
            BaseCommunication.mToFile = true;
            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This pool is stored in mTagsPool, so the stopTagInventory call under
                        // COMMON_CMD_INV_STOP stops it.
                        startLooper(mCommunication.getRingBuffer());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            return HexUtil.bytesToHexString(getCommonCmd(pName, true, false));
        } else if ("COMMON_CMD_INV_STOP".equals(pKey)) {
            BaseCommunication.mToFile = false;
            stopTagInventory();
            return "";
        } else if ("URM_BAUD_SWITCH".equals(pKey)) {
            // Sends the switch frame at the current rate, closes the port without powering the
            // module off, replaces the executor and reopens the port at 921600. Any exception
            // yields "failed", which connect turns into IO_ERR.
            try {
                // Framed the same way genCommonCmd frames a command name.
                String sendCMD = "7E013030303023" + HexUtil.stringToHex("232BAD16") + "3B03";
                String result = HexUtil.bytesToHexString(getCommonCmd(sendCMD, false, false));
                if (mCommunication instanceof CommunicationSerialPort) {
                    ((CommunicationSerialPort) mCommunication).stopNoPowerOff();
                    singleThreadExecutor.shutdownNow();
                    singleThreadExecutor = Executors.newSingleThreadExecutor();
                }
                mCommunication = CommunicationSerialPort.getIns(mComport, 921600);
                Log.i(TAG, "getParam: " + String.format("fileDescriptor:%s", CommunicationSerialPort.getFileDescriptor()));
                return "921600 success " + result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "failed";
        } else if ("MODULE_INFO".equals(pKey)) {
            // Sends six query commands in order and appends each reply's data field as ASCII text,
            // one per CRLF-terminated line. A reply without that field adds an empty line, and a
            // null reply ends the loop with the lines gathered so far.
            StringBuilder sb = new StringBuilder();
            String[] cmds = new String[]{"QRYPSN", "QRYDAT", "QRYPDN", "QRYHWV", "QRYFWV", "MFNQRY"};
            for (String command : cmds) {
                String cmd = genCommonCmd(command);
                byte[] rst = getCommonCmd(cmd, false, false);
                if (rst == null) break;
                byte[] dataField = Bean.getDataField(rst, command);
                byte[] sn = dataField == null ? new byte[0] : dataField;
                String snAsc = new String(sn);
                sb.append(snAsc).append("\r\n");
            }
            return sb.toString();
        }
        return def_val;
    }

    private byte[] getCommonCmd(String s, boolean inv, boolean needStop) {
        // Converts the hex frame text to bytes and sends it through CommonCmd, passing inv and
        // needStop through unchanged.
        Log.i(TAG, "getCommonCmd: " + String.format("0x%s", s));
        URF520CMDs.CommonCmd commonCmd = new URF520CMDs.CommonCmd(mCommunication);
        return commonCmd.sendCMD(HexUtil.hex2byte(s), inv, needStop);
    }

    private String genCommonCmd(String command) {
        // Frames a command name by placing its ASCII text, as hex, between a fixed hex prefix and
        // suffix. The second log line shows the whole frame decoded back to text.
        String cmd = "7E013030303023" + HexUtil.stringToHex(command) + "3B03";
        Log.i(TAG, "genCommonCmd: " + cmd);
        Log.i(TAG, "genCommonCmd asc : " + new String(HexUtil.hex2byte(cmd)));
        return cmd;
    }

    private String getCurrRegion() {
        // Translates the module's region index into the caller's codes: 0 gives 1, 1 gives 6, 2
        // gives 8, 3 gives 10, 4 gives 255, and any other index gives 8. For example, index 3
        // returns "10", which getFreqSet maps to letter D.
        URF520CMDs.SetGetRegion setGetRegion = new URF520CMDs.SetGetRegion(mCommunication);
        byte[] rstBytesArray = setGetRegion.getResponse();
        Bean.Region freq = new Bean.Region().getBean(rstBytesArray);
        int region = freq.getRegion();
        Log.i(TAG, "getCurrRegion: from module " + region);
        if (region == 0) return "1";
        else if (region == 1) return "6";
        else if (region == 2) return "8";
        else if (region == 3) return "10";
        else if (region == 4) return "255";
        return "8";
    }

    private String getEncoding() {
        // Returns the RF mode value from the reply as a decimal string, with no mapping.
        URF520CMDs.SetGetRFMode setGetRFMode = new URF520CMDs.SetGetRFMode(mCommunication);
        byte[] data = setGetRFMode.getResponse();
        Bean.RFMode recv = new Bean.RFMode().getBean(data);
        return recv.getV() + "";
    }

    private String getTarget() {
        // A null first argument builds the query form of the command; getResponse then reads the
        // current target.
        URF520CMDs.SetGetTarget setGetTarget = new URF520CMDs.SetGetTarget(null, mCommunication);
        byte[] data = setGetTarget.getResponse();
        Bean.Target recv = new Bean.Target().getBean(data);
        return recv.getT() + "";
    }

    private String getQValue() {
        // Returns -1 when the module reports Q mode 0x00, matching the -1 that setQValue takes to
        // select QMode.Dynamic. Otherwise a second query fetches the Q value itself.
        URF520CMDs.SetGetQMode setGetQMode = new URF520CMDs.SetGetQMode(null, mCommunication);
        byte[] data = setGetQMode.getResponse();
        Bean.QMode recv = new Bean.QMode().getBean(data);
        if (recv.getMode() == 0x00) {
            return "-1";
        }


        URF520CMDs.SetGetQValue setGetQValue = new URF520CMDs.SetGetQValue(null, mCommunication);
        byte[] dataQValue = setGetQValue.getResponse();
        Bean.QValue recvQValue = new Bean.QValue().getBean(dataQValue);
        Log.i(TAG, "getQValue: " + recvQValue.getQ());
        return recvQValue.getQ() + "";
    }

    private String getSession() {
        // The reply is logged as hex, or as "null", before parsing; the session is returned as a
        // decimal string.
        URF520CMDs.SetGetSession setGetSession = new URF520CMDs.SetGetSession(null, mCommunication);
        byte[] data = setGetSession.getResponse();
        Log.i(TAG, "getSession resp: " + (data == null ? "null" : HexUtil.bytesToHexString((data))));
        Bean.Session recvSession = new Bean.Session().getBean(data);
        return recvSession.getSession() + "";
    }

    private String getAntPower() {
        // Builds a one-element JSON array holding antid "1" and the chosen entry's read and write
        // power. With no entry, both powers are the string "null". A JSONException yields null.
        URF520CMDs.SetGetAntPower setGetAntPower = new URF520CMDs.SetGetAntPower(null, mCommunication);
        try {
            byte[] dataEGTPO = setGetAntPower.getResponse();
            Bean.AntPower antPower = getAntPower1(new Bean.AntPower().getBean(dataEGTPO));
            Log.i(TAG, "getAntPower: " + String.format("r:%s,w:%s", antPower == null ? "null" : antPower.powerR, antPower == null ? "null" : antPower.powerW));
            JSONArray jsonArray = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("antid", "1");
            jo.put("readPower", antPower == null ? "null" : antPower.powerR);
            jo.put("writePower", antPower == null ? "null" : antPower.powerW);
            jsonArray.put(jo);
            String json = jsonArray.toString();
            Log.i(TAG, "getAntPower: json:" + json);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bean.AntPower getAntPower1(List<Bean.AntPower> dataEGTPO) {
        // Picks the entry for antenna 1, else the first entry, else null. It expects a non-null
        // list, because the loop iterates it before the size check.
        Log.i(TAG, "getAntPower1: " + (dataEGTPO == null ? "null" : "size 0"));
        for (Bean.AntPower item : dataEGTPO) {
            Log.i(TAG, "getAntPower1: " + String.format("antnum:%d,r:%d,w:%d", item.antNumber, item.powerR, item.powerW));
            if (item.antNumber == 1) return item;
        }
        if (dataEGTPO != null && dataEGTPO.size() > 0) {
            return dataEGTPO.get(0);
        }
        return null;
    }

    /**
     * Fixed channel tables used by getRegionFreqs; each is returned in the order listed here.
     */
    int[] northAmerica = new int[]
            {915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250,
                    918750, 917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250,
                    911250, 911750, 903750, 908750, 905750, 912250, 906250, 917250, 914250, 907250,
                    918250, 916250, 910250, 910750, 907750, 924750, 909750, 919750, 916750, 913250,
                    923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250};
    int[] europe3 = new int[]
            {865700, 866300, 866900, 867500};
    int[] china1 = new int[]
            {920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375, 922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375};
    int[] china2 = new int[]
            {841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875,
                    841875, 842875, 844125, 843375, 844375, 842375};
    int[] all = new int[]
            {840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000};

    private String getRegionFreqs(int region) {
        // Uses the same codes as getFreqSet: 1, 8, 10 and 255 pick their tables, and any other
        // code, including 6, gets china1.
        switch (region) {
            case 1:
                return UHFConstants.converToString(northAmerica);
            case 8:
                return UHFConstants.converToString(europe3);
            case 10:
                return UHFConstants.converToString(china2);
            case 255:
                return UHFConstants.converToString(all);
        }
        return UHFConstants.converToString(china1);
    }

    private String getFreqSet(int region) {
        // Asks the module for a hop table by letter: code 1 gives A, 8 gives C, 10 gives D, 255
        // gives E, and any other code gives B. The command text is the name plus "*", and '|'
        // separators in the reply's data field become commas. For example, region 8 sends URFHPC*
        // and a field of "a|b" returns "a,b"; a missing field returns an empty string.
        StringBuilder sb = new StringBuilder();
        sb.append("URFHP");
        switch (region) {
            case 1:
                sb.append("A");
                break;
            case 8:
                sb.append("C");
                break;
            case 10:
                sb.append("D");
                break;
            case 255:
                sb.append("E");
                break;
            default:
                sb.append("B");
                break;
        }
        String setSetCmd = genCommonCmd(sb.toString() + "*");
        byte[] freqs = getCommonCmd(setSetCmd, false, false);
        byte[] dataField = Bean.getDataField(freqs, sb.toString());
        byte[] bytes1 = dataField == null ? new byte[0] : dataField;
        String asc = new String(bytes1);
        Log.i(TAG, "getFreqSet: " + asc);
        asc = asc.replace("|", ",");
        Log.i(TAG, "getFreqSet: " + asc);
        return asc;
    }

    private int[] getRegionFromModule(URF520CMDs.FreqRegion freqRegion) {
        // Reads the region's frequency list and parses its '|'-separated items into ints. A null
        // bean gives an empty array, and a non-numeric item throws NumberFormatException.
        URF520CMDs.SetGetRegionFreqs setGetRegionFreqs = new URF520CMDs.SetGetRegionFreqs(freqRegion, mCommunication);
        byte[] data = setGetRegionFreqs.getResponse();
        Bean.Freqs freqBean = new Bean.Freqs();
        freqBean.setFreqRegion(freqRegion);
        freqBean = freqBean.getBean(data);
        if (freqBean == null) return new int[]{};
        String[] freqs = freqBean.getFreqs().split("\\|");
        int[] ret = new int[freqs.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Integer.parseInt(freqs[i]);
        }
        return ret;
    }

    @Override
    public UHFReader.READER_STATE setParam(String pKey, String pName, String sValue) {
        Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", pKey, pName, sValue));
        Log.i(TAG, "Param set: " + String.format("pKey:%s,pName:%s,value:%s", pKey, pName, sValue));
        UHFReader.READER_STATE rst = UHFReader.READER_STATE.IO_ERR;
        if (pKey.equals("TAG_FILTER")) {
            // Clearing only disables filtering; 6 is the same value as SUCC.
            if ("PARAM_CLEAR".equals(pName)) {
                if (6 == enableTagFilter(false))
                    return UHFReader.READER_STATE.OK_ERR;
                else
                    return UHFReader.READER_STATE.IO_ERR;
            }
            return selectTag(sValue);
        } else if (pKey.equals("RF_ANTPOWER")) {
            rst = setAntPower(sValue);
        } else if (pKey.equals("POTL_GEN2_SESSION")) {
            // Only the first comma-separated value is used. For example, "2,0" sends session 2
            // through Mapper.URF520.mapSession.
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            Log.i(TAG, "setParam: " + String.format("vA:%s", vA == null ? "null" : vA.length));
            if (vA != null && vA.length > 0) {
                int v = vA[0];
                URF520CMDs.SetGetSession setGetSession = new URF520CMDs.SetGetSession(Mapper.URF520.mapSession(v), mCommunication);
                byte[] rstByte = setGetSession.setResponse();
                Bean.Session toRet = new Bean.Session();
                int resultCode = toRet.getResultCode(rstByte);
                if (SUCC == resultCode) {
                    rst = UHFReader.READER_STATE.OK_ERR;
                } else {
                    rst = UHFReader.READER_STATE.IO_ERR;
                }
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("POTL_GEN2_Q")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                rst = setQValue(vA[0]);
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if ("INV_FIELD_RSSI".equals(pKey)) {
            // 1 enables RSSI in tag reports and any other number disables it; non-numeric text
            // throws NumberFormatException.
            boolean enable = Integer.parseInt(sValue) == 1 ? true : false;
            URF520CMDs.SetRssiWithTag setRssiWithTag = new URF520CMDs.SetRssiWithTag(enable, mCommunication);
            byte[] rstByte = setRssiWithTag.setResponse();
            Bean.RSSI toRet = new Bean.RSSI();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                rst = UHFReader.READER_STATE.OK_ERR;
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if ("INV_FIELD_FREQUENCE".equals(pKey)) {
            // 1 enables frequency in tag reports and any other number disables it; non-numeric
            // text throws NumberFormatException.
            boolean enable = Integer.parseInt(sValue) == 1 ? true : false;
            URF520CMDs.SetFreqWithTag cmd = new URF520CMDs.SetFreqWithTag(enable, mCommunication);
            byte[] rstByte = cmd.setResponse();
            Bean.Freqs toRet = new Bean.Freqs();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                rst = UHFReader.READER_STATE.OK_ERR;
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                rst = setEncoding(vA[0]);
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("POTL_GEN2_TARGET")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                rst = setTarget(vA[0]);
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("INV_POLICY")) {
            // Rejects text with non-digit characters before parsing.
            if (!TextUtils.isDigitsOnly(sValue)) {
                rst = UHFReader.READER_STATE.CMD_FAILED_ERR;
            } else {
                rst = setInvMode(Integer.parseInt(sValue));
            }
        } else if (pKey.equals("FREQUENCY_REGION")) {
            int v = Integer.parseInt(sValue);
            URF520CMDs.FreqRegion fq = Mapper.URF520.mapFreqRegion(v);
            URF520CMDs.SetGetRegion setGetRegion = new URF520CMDs.SetGetRegion(fq, mCommunication);
            byte[] rstByte = setGetRegion.setResponse();
            Bean.Region toRet = new Bean.Region();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                // mCurrRegion stores the code mapped back from the enum rather than v itself.
                mCurrRegion = Mapper.URF520.mapFreqRegion(fq);
                rst = UHFReader.READER_STATE.OK_ERR;
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("FREQUENCY_HOPTABLE")) {
            // The region comes from the saved FREQUENCY_REGION setting, which must be stored as an
            // Integer. The values are joined with '|', so "915250,915750" is sent as
            // "915250|915750".
            int[] region = UHFConstants.convertToIntArray(sValue, ",");
            Map<String, Object> allSettings = mSettingsService.getAllSettings();
            int r = ((Integer) allSettings.get("FREQUENCY_REGION")).intValue();
            mCurrRegionEnum = Mapper.URF520.mapFreqRegion(r);
            Log.i(TAG, "setParam:  mCurrRegionEnum " + mCurrRegionEnum);
            URF520CMDs.SetGetRegionFreqs cmd = new URF520CMDs.SetGetRegionFreqs(mCurrRegionEnum, UHFConstants.converToString(region, "|"), mCommunication);
            byte[] rstByte = cmd.setResponse();
            Bean.Freqs toRet = new Bean.Freqs();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                rst = UHFReader.READER_STATE.OK_ERR;
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if ("TAG_EMBEDEDDATA".equals(pKey)) {
            URF520CMDs.TakeTidWithTag tidWithTag;
            // Only null turns embedded TID reporting off; any non-null value, even an empty
            // string, turns it on.
            if (null == sValue) {
                tidWithTag = new URF520CMDs.TakeTidWithTag(false, mCommunication);
            } else {
                tidWithTag = new URF520CMDs.TakeTidWithTag(true, mCommunication);
            }
            byte[] rstByte = tidWithTag.setResponse();
            Bean.TID toRet = new Bean.TID();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                rst = UHFReader.READER_STATE.OK_ERR;
            } else {
                rst = UHFReader.READER_STATE.IO_ERR;
            }
        } else if (pKey.equals("INV_CLEAR_CACHE")) {
            // Accepted without sending any module command.
            rst = UHFReader.READER_STATE.OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(pKey)) {
            // No setting is applied for this key
        } else if (pKey.equals("FAST_ID")) {
            rst = set_FAST_ID_param(sValue);
        } else {
            rst = UHFReader.READER_STATE.IO_ERR;
        }
        return rst;
    }

    /**
     * 1 enables fast ID and any other number disables it; non-numeric text throws
     * NumberFormatException.
     */
    private UHFReader.READER_STATE set_FAST_ID_param(String value) {
        UHFReader.READER_STATE rst;
        int flag = Integer.parseInt(value);
        URF520CMDs.FastIDEnable fastIDEnable = new URF520CMDs.FastIDEnable(flag == 1 ? true : false, mCommunication);
        byte[] rstByte = fastIDEnable.setResponse();
        Bean.FastID toRet = new Bean.FastID();
        int resultCode = toRet.getResultCode(rstByte);
        if (SUCC == resultCode) {
            rst = UHFReader.READER_STATE.OK_ERR;
        } else {
            rst = UHFReader.READER_STATE.IO_ERR;
        }
        return rst;
    }

    /**
     * Parses a JSON filter with bank, startaddr, fdata and isInvert. isInvert is required (getInt
     * throws, giving IO_ERR), while the others default. fdata hex supplies the mask and its bit
     * length: "E2003412" is 8 characters, 4 bytes, 32 bits. Filtering is enabled first, then the
     * inventory filter parameters are sent; if they are refused, filtering is disabled again.
     */
    private UHFReader.READER_STATE selectTag(String sValue) {
        Log.i(TAG, "selectTag: " + String.format("jo value: %s", sValue));
        try {
            if (sValue == null) return UHFReader.READER_STATE.IO_ERR;
            JSONObject jo = new JSONObject(sValue);
            int bank = jo.optInt("bank");
            int startaddr = jo.optInt("startaddr");
            String fdata = jo.optString("fdata");
            int isInvert = jo.getInt("isInvert");
            URF520CMDs.TagFilterEnable cmd = new URF520CMDs.TagFilterEnable(true, mCommunication);
            cmd.setResponse();
            TagOperation.TagOperationFilter to = new TagOperation.TagOperationFilter(Mapper.Silion2URF520.mapAreaFilter(bank), startaddr, TextUtils.isEmpty(fdata) ?
                    0 : ((fdata.length() / 2) * 8), HexUtil.hex2byte(fdata), DEFAULT_PWD_0);
            // The filter fields are replaced before the module accepts the parameters, so later
            // tag operations use this filter even when IO_ERR is returned.
            mTagFilterSingle = to;

            mTagFilterKill = new TagOperation.TagOperationFilterKill(mTagFilterSingle);

            mTagFilterInv = new TagOperation.TagOperationFilterInv(mTagFilterSingle, isInvert != 0);

            URF520CMDs.TagFilterParamInv tagFilterParamInv = new URF520CMDs.TagFilterParamInv(mTagFilterInv, mCommunication);
            byte[] rstByte = tagFilterParamInv.setResponse();
            Bean.TagFilterParam toRet = new Bean.TagFilterParam();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                return UHFReader.READER_STATE.OK_ERR;
            } else {
                enableTagFilter(false);
                return UHFReader.READER_STATE.IO_ERR;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    private final int BAU_RATE = 115200;
    /**
     * Returns the reply's result code cast to a byte; the TAG_FILTER clear path compares it with
     * 6.
     */
    private byte enableTagFilter(boolean enable) {
        URF520CMDs.TagFilterEnable cmd = new URF520CMDs.TagFilterEnable(enable, mCommunication);
        byte[] rstByte = cmd.setResponse();
        Log.i(TAG, "setParam: " + String.format("TagFilterEnable:%s", HexUtil.bytesToHexString(rstByte)));
        Bean.TagFilterEnable toRet = new Bean.TagFilterEnable();
        int resultCode = toRet.getResultCode(rstByte);
        return (byte) resultCode;
    }

    private UHFReader.READER_STATE setInvMode(int policy) {
        // Policies 0 and 1 map to mode 0, policy 2 maps to mode 1
        int mode;
        switch (policy) {
            case 0:
            case 1:
                mode = 0;
                break;
            case 2:
                mode = 1;
                break;
            default:
                return UHFReader.READER_STATE.IO_ERR;
        }
        URF520CMDs.SetInvMode setInvMode = new URF520CMDs.SetInvMode(Mapper.Silion2URF520.mapInvMode(mode), mCommunication);
        // The reply is not examined, so any valid policy yields OK_ERR.
        setInvMode.setResponse();
        return UHFReader.READER_STATE.OK_ERR;
    }

    /**
     * Passes v straight to SetGetRFMode without mapping; success needs the reply code to equal
     * SUCC.
     */
    private UHFReader.READER_STATE setEncoding(int v) {
        UHFReader.READER_STATE rst;
        URF520CMDs.SetGetRFMode cmd = new URF520CMDs.SetGetRFMode(v, mCommunication);
        byte[] rstByte = cmd.setResponse();
        Bean.RFMode toRet = new Bean.RFMode();
        int resultCode = toRet.getResultCode(rstByte);
        if (SUCC == resultCode) {
            rst = UHFReader.READER_STATE.OK_ERR;
        } else {
            rst = UHFReader.READER_STATE.IO_ERR;
        }
        return rst;
    }

    /**
     * Expects a JSON array of objects with antid, readPower and writePower. Powers above 100 are
     * divided by 100 with integer division, so 3000 and 3050 both become 30, while 30 stays 30.
     * All entries are sent in one command. If any entry has both powers above 33, the result is
     * IO_ERR even though the command was sent; otherwise the module's result code decides.
     */
    private UHFReader.READER_STATE setAntPower(String sValue) {
        UHFReader.READER_STATE rst;
        try {
            JSONArray jo = new JSONArray(sValue);
            // An empty array returns IO_ERR without sending anything.
            if (jo.length() < 1) {
                return UHFReader.READER_STATE.IO_ERR;
            } else {
                int antId;
                int r_power;
                int w_power;
                List<Bean.AntPower> antPowers = new ArrayList<>(4);
                boolean isHighPower = false;
                for (int i = 0; i < jo.length(); i++) {
                    JSONObject joi = (JSONObject) jo.get(i);
                    antId = joi.optInt("antid");
                    r_power = joi.optInt("readPower");
                    w_power = joi.optInt("writePower");
                    if (r_power > 100) r_power /= 100;
                    if (w_power > 100) w_power /= 100;
                    antPowers.add(new Bean.AntPower(antId, r_power, w_power));
                    if (r_power > 33 && w_power > 33) {
                        isHighPower = true;
                    }
                }

                URF520CMDs.SetGetAntPower setGetAntPower1 = new URF520CMDs.SetGetAntPower(antPowers, mCommunication);
                byte[] rstByte = setGetAntPower1.setResponse();
                Bean.AntPower beanUHF = new Bean.AntPower();
                int resultCode = beanUHF.getResultCode(rstByte);
                if (isHighPower)
                    rst = UHFReader.READER_STATE.IO_ERR;
                else if (SUCC == resultCode)
                    rst = UHFReader.READER_STATE.OK_ERR;
                else {
                    rst = UHFReader.READER_STATE.IO_ERR;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return UHFReader.READER_STATE.IO_ERR;
        }
        return rst;
    }

    /**
     * v is translated by Mapper.URF520.mapTarget; success needs the reply code to equal SUCC.
     */
    private UHFReader.READER_STATE setTarget(int v) {
        UHFReader.READER_STATE rst;
        URF520CMDs.SetGetTarget setGetTarget = new URF520CMDs.SetGetTarget(Mapper.URF520.mapTarget(v), mCommunication);
        byte[] rstByte = setGetTarget.setResponse();
        Bean.Target toRet = new Bean.Target();
        int resultCode = toRet.getResultCode(rstByte);
        if (SUCC == resultCode) {
            rst = UHFReader.READER_STATE.OK_ERR;
        } else {
            rst = UHFReader.READER_STATE.IO_ERR;
        }
        return rst;
    }

    /**
     * A v of -1 switches to dynamic Q and returns at once. Any other v first selects static Q,
     * pauses 10 ms, then sends the value from Mapper.URF520.mapQValue; for example, v 4 sends
     * Static mode and then mapQValue(4). A refused mode change returns IO_ERR before any value is
     * sent.
     */
    private UHFReader.READER_STATE setQValue(int v) {
        byte[] rstByte;
        if (v == -1) {
            URF520CMDs.SetGetQMode setGetQMode = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Dynamic, mCommunication);
            rstByte = setGetQMode.setResponse();
            Bean.QMode toRet = new Bean.QMode();
            int resultCode = toRet.getResultCode(rstByte);
            if (SUCC == resultCode) {
                return UHFReader.READER_STATE.OK_ERR;
            } else {
                return UHFReader.READER_STATE.IO_ERR;
            }
        } else {
            URF520CMDs.SetGetQMode setGetQMode = new URF520CMDs.SetGetQMode(URF520CMDs.QMode.Static, mCommunication);
            rstByte = setGetQMode.setResponse();
            Bean.QMode toRet0 = new Bean.QMode();
            int resultCode = toRet0.getResultCode(rstByte);
            if (SUCC != resultCode) {
                return UHFReader.READER_STATE.IO_ERR;
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        URF520CMDs.SetGetQValue sq = new URF520CMDs.SetGetQValue(Mapper.URF520.mapQValue(v), mCommunication);
        rstByte = sq.setResponse();
        Bean.QValue toRet = new Bean.QValue();
        int resultCode = toRet.getResultCode(rstByte);
        if (SUCC == resultCode) {
            return UHFReader.READER_STATE.OK_ERR;
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * Static, so the buffer is shared by every adapter instance.
     */
    static int READ_RESULT_BUFFER_LEN = 4096;
    static byte[] READ_RESULT_BUFFER = new byte[READ_RESULT_BUFFER_LEN];

    /**
     * Result code that every getResultCode check in this class compares against.
     */
    private final byte SUCC = (byte) 0x06;

    @Override
    public boolean restoreDefaultSettings() {
        return doResetDefaultSettings();
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        if (!isConnected) {
            return null;
        }

        return ConnectionInfo.create(
                mDevPath, 1, getUHFDeviceModel());
    }

    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String upgradePathFile) {
        return null;
    }

    /**
     * Resets the default settings: disconnects if connected, clears the saved settings
     * and reconnects to the last device path.
     *
     * @return true if the reset completed with {@link UHFReader.READER_STATE#OK_ERR}
     */
    private boolean doResetDefaultSettings() {
        try {
            UHFReader.READER_STATE state;
            // Captured before disconnect, which sets mDevPath to null.
            String lastConnDevPathOrMac = this.mDevPath;
            // This local shadows the field, so the state from before disconnect decides whether to
            // reconnect.
            boolean isConnected = this.isConnected;
            if (isConnected) {
                state = disconnect();
            } else {
                state = UHFReader.READER_STATE.OK_ERR;
            }
            if (state == UHFReader.READER_STATE.OK_ERR) {
                // If clearing succeeds but the adapter was not connected, the state also becomes
                // CMD_FAILED_ERR, so a reset run while disconnected reports false. Reconnecting
                // reuses connect, so a 921600 path goes through the baud switch again.
                if (mSettingsService.clearSavedUHFSettings() && isConnected) {
                    Thread.sleep(500);
                    // Reconnect
                    state = connect(lastConnDevPathOrMac);
                    Log.d(TAG, "Reconnect on restore default, state: " + state.name());
                } else {
                    state = UHFReader.READER_STATE.CMD_FAILED_ERR;
                }
            }
            Log.d(TAG, "Reset default settings complete, state: " + state.name());
            return state == UHFReader.READER_STATE.OK_ERR;
        } catch (Exception e) {
            Log.w(TAG, "Do reset default settings failed.", e);
            return false;
        }
    }
}
