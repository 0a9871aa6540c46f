/*
 * Batches RFID tag results and delivers them to registered listeners and as system broadcasts,
 * using two background handler threads. sendResult stores incoming tags in a shared cache. It
 * flushes the cache at once when the cache reaches a configured count, and otherwise schedules one
 * timed flush. The batching thread passes each flushed batch to a second thread, and that thread
 * calls the inventory listeners and sends the result broadcast. In inventory finder mode the
 * delivery thread pauses according to signal strength, and batches that arrive while a delivery is
 * running or queued are dropped. Event callbacks and the SWR broadcasts go out directly on the
 * caller's thread.
 */
package com.elmeno.uhf.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ResultSender {
    private static final String TAG = "ResultSender";

    private UHFSettingService mSettingsService;
    private Context mContext;
    /**
     * Runs the batching messages (MSG_SEND_RESULT and MSG_SEND_RESULT_DELAY) on its own thread and
     * forwards each batch to mFinalSenderHandler, which runs only MSG_FINAL_SEND_RESULT. A
     * finder-mode sleep during delivery therefore never blocks the batching thread.
     */
    private Handler mSenderHandler;
    private Handler mFinalSenderHandler;
    /**
     * Both listener lists skip null and any listener already present by equals, so each listener
     * is called at most once per batch or event.
     */
    private final List<IUHFTagInventoryListener> mTagInvCallbackList = new ArrayList<>();
    private final List<UHFManager.IUHFMiscEventListener> mMiscEventCallbackList = new ArrayList<>();
    /**
     * True while a MSG_SEND_RESULT_DELAY is queued. It is read and written only inside
     * synchronized (mTagList), which keeps at most one timed flush pending.
     */
    private boolean mHasSendDelayMsg = false;
    /**
     * Tags waiting for the next flush. The check-then-act steps on it (add then size, copy then
     * clear) all run inside synchronized (mTagList) so that a flush cannot lose or duplicate tags.
     */
    private final List<TagInfo> mTagList = Collections.synchronizedList(new ArrayList<TagInfo>());

    /**
     * Only sendResult(TagInfo[], Bundle) checks this flag. Messages already queued are removed by
     * disableSender instead.
     */
    private boolean mSenderEnable = true;

    private UHFManager mUHFMgr;

    /**
     * Set to false by the delivery thread for the whole of a final send, including any finder-mode
     * sleep. The batching thread reads it in finder mode to decide whether to drop a new batch.
     */
    private boolean mCanSend = true;

    public ResultSender(Context context, UHFSettingService settingsService) {
        this.mContext = context;
        this.mSettingsService = settingsService;
        HandlerThread thread = new HandlerThread("SenderHandler", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        mSenderHandler = new SenderHandler(thread.getLooper());

        HandlerThread finalThread = new HandlerThread("FinalSenderHandler", Process.THREAD_PRIORITY_FOREGROUND);
        finalThread.start();
        mFinalSenderHandler = new SenderHandler(finalThread.getLooper());
        mUHFMgr = UHFManager.getInstance(mContext);
    }

    public void registerInventoryListener(IUHFTagInventoryListener cb) {
        if (cb == null) {
            return;
        }
        Log.d(TAG, "---registerInventoryListener, before callback.count:=" + mTagInvCallbackList.size());
        if (!mTagInvCallbackList.contains(cb)) {
            mTagInvCallbackList.add(cb);
            Log.d(TAG, "---registerInventoryListener, after callback.count:=" + mTagInvCallbackList.size());
        }
    }

    public void removeInventoryListener(IUHFTagInventoryListener cb) {
        mTagInvCallbackList.remove(cb);
        Log.d(TAG, "---removeInventoryListener, callback.count:=" + mTagInvCallbackList.size());
    }

    public void registerEventListener(UHFManager.IUHFMiscEventListener cb) {
        if (cb == null) {
            return;
        }
        if (!mMiscEventCallbackList.contains(cb)) {
            mMiscEventCallbackList.add(cb);
        }
    }

    public void removeEventListener(UHFManager.IUHFMiscEventListener cb) {
        mMiscEventCallbackList.remove(cb);
    }

    /**
     * Example with count 30 and timeout 100: a call with 10 tags caches 10 and schedules a flush
     * 100 ms later. A second call brings the cache to 20 and schedules nothing. A third call
     * reaches 30, cancels the timer and flushes all 30 tags at once. Null, empty or disabled input
     * is ignored.
     */
    public void sendResult(TagInfo[] tagInfos, Bundle extraData) {
        synchronized (mTagList) {
            if (tagInfos == null || tagInfos.length == 0) {
                return;
            }
            if (!mSenderEnable) {
                return;
            }
            if (UHFConstants.isNewlandPDA()) {
                // The parameter comes back as a string. The default "-1" means extended output is
                // not configured.
                int outputMode = Integer.parseInt(mUHFMgr.getParam("EXTEND_OUTPUT_MODE",
                        "PARAM_EXTEND_OUTPUT_MODE", String.valueOf(-1)));
                // Extended output mode bypasses the caching and sends immediately
                if (outputMode != -1) {
                    Message msg = Message.obtain(mSenderHandler, SenderHandler.MSG_SEND_RESULT, tagInfos);
                    msg.setData(extraData);
                    msg.sendToTarget();
                    return;
                }
            }
            mTagList.addAll(Arrays.asList(tagInfos));
            int cacheCount = mTagList.size();
            String sendCount = mSettingsService.getParam("TAG_SENDER", "PARAM_TAG_SENDER_COUNT", "30");
            if (cacheCount >= Integer.parseInt(sendCount)) {
                // The timer is cancelled because this flush already takes every cached tag the
                // timer would have sent.
                mSenderHandler.removeMessages(SenderHandler.MSG_SEND_RESULT_DELAY);
                mHasSendDelayMsg = false;
                if (mTagList.size() > 0) {
                    TagInfo[] tags = mTagList.toArray(new TagInfo[0]);
                    mTagList.clear();
                    // The batch carries this call's extraData. Earlier calls' bundles are not
                    // kept.
                    Message msg = Message.obtain(mSenderHandler, SenderHandler.MSG_SEND_RESULT, tags);
                    msg.setData(extraData);
                    msg.sendToTarget();
                    Log.d(TAG, String.format("---Send tags on count %d >= %d.", cacheCount, Integer.parseInt(sendCount)));
                }
            } else {
                // Only the first call below the threshold schedules a flush, and later calls reuse
                // it. The delayed message therefore carries the extraData of that first call.
                if (!mHasSendDelayMsg) {
                    mHasSendDelayMsg = true;
                    Message msg = Message.obtain(mSenderHandler, SenderHandler.MSG_SEND_RESULT_DELAY, null);
                    msg.setData(extraData);
                    String timeout = mSettingsService.getParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");
                    long delayMs = Long.parseLong(timeout);
                    // A timeout of zero or less queues the flush at once. It still runs on the
                    // batching thread and sends whatever is cached when it is handled.
                    if (delayMs > 0) {
                        mSenderHandler.sendMessageDelayed(msg, delayMs);
                    } else {
                        msg.sendToTarget();
                    }
                }
            }
        }
    }

    public synchronized void sendResult(SwrInfo info) {
        Message msg = Message.obtain(mSenderHandler, SenderHandler.MSG_SEND_RESULT, info);
        msg.sendToTarget();
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so the start time is 0 both for a null
     * bundle and for a missing key.
     */
    private void sendResultByBroadcast(TagInfo[] infos, Bundle data) {
        if (infos != null && infos.length > 0) {
            long startReadingTime = 0;
            if (data != null) {
                startReadingTime = data.getLong("extra_start_reading_time");
            }
            Intent broadcast = new Intent("elmeno.intent.action.uhf.ACTION_RESULT_EX");
            broadcast.putExtra("tag_info", infos);
            broadcast.putExtra("extra_start_reading_time", startReadingTime);
            mContext.sendBroadcast(broadcast);
        }
    }

    /**
     * Sends the SWR text under the same "tag_info" key the tag broadcast uses, but with its own
     * action. Null text sends nothing.
     */
    public void sendResultByBroadcast(String swrCsv) {
        if (swrCsv != null) {
            Intent intent = new Intent("elmeno.intent.action.uhf.ACTION_SWR_RESULT");
            intent.putExtra("tag_info", swrCsv);
            mContext.sendBroadcast(intent);
            Log.d(TAG, "sendResultByBroadcast: ------");

        }
    }

    /**
     * Lets the caller choose the action. A null payload sends nothing.
     */
    public void sendResultByBroadcast(Parcelable swrCsv, String action) {
        Log.i(TAG, "start sendResultByBroadcast: " + action);
        if (swrCsv != null) {
            Intent intent = new Intent(action);
            intent.putExtra("tag_info", swrCsv);
            mContext.sendBroadcast(intent);
            Log.i(TAG, "end sendResultByBroadcast: " + action);

        }
    }

    /**
     * Listeners run on the caller's thread, before the broadcast. The broadcast is sent even when
     * no listener is registered.
     */
    public void sendEventCallback(int eventType, Bundle data) {
        if (!mMiscEventCallbackList.isEmpty()) {
            for (UHFManager.IUHFMiscEventListener l : mMiscEventCallbackList) {
                l.onEventLog(eventType, data);
            }
        }
        Intent broadcast = new Intent("elmeno.intent.action.UHF_EVENT_REPORT");
        broadcast.putExtra("event_report_type", eventType);
        broadcast.putExtra("event_report_data", data);
        mContext.sendBroadcast(broadcast);
    }

    /**
     * Runs on the delivery thread from MSG_FINAL_SEND_RESULT. When no listener is registered
     * nothing is delivered on either branch, and the embedded-service check only adds a log line.
     */
    private void sendResultByAPI(TagInfo[] tagInfos) {
        if (tagInfos == null || tagInfos.length == 0) {
            Log.d(TAG, "---sendResultByAPI, tagInfos.length == 0, return.");
            return;
        }
        if (mTagInvCallbackList.isEmpty()) {
            if (UHFConstants.isEmbedInNewlandInnerUHFService(this.mContext)) {
                Log.d(TAG, "---sendResultByAPI,No result's callback, return.");
                return;
            }
        } else {
            // Each listener call is wrapped in its own try, so an exception from one listener is
            // logged and the remaining listeners still receive the batch.
            int size = mTagInvCallbackList.size();
            IUHFTagInventoryListener cb;
            for (int i = 0; i < size; i++) {
                try {
                    cb = mTagInvCallbackList.get(i);
                    cb.onReadingResult(tagInfos);
                } catch (Exception e) {
                    Log.d(TAG, "sendResultByAPI failed.", e);
                }
            }
        }
    }

    @Deprecated
    private String encodeStringBySettings(byte[] dataBytes) {
        String retString = null;

        if (dataBytes == null || dataBytes.length == 0) {
            return null;
        }

        // Setting 4 decodes as UTF-8, 3 as GBK, 2 as US-ASCII, and any other value gives hex text.
        // A decoding exception yields "" rather than null.
        int encodeSetting = mSettingsService.getIntParamValue("DATA_ENCODE", "PARAM_DATA_ENCODE", 1);
        Log.d(TAG, "Data encode:=" + encodeSetting);
        try {
            switch (encodeSetting) {
                case 4:
                    retString = new String(dataBytes, "UTF-8");
                    break;
                case 3:
                    retString = new String(dataBytes, "GBK");
                    break;
                case 2:
                    retString = new String(dataBytes, "US-ASCII");
                    break;
                default:
                    retString = HexUtil.bytesToHexString(dataBytes);
                    break;
            }
        } catch (Exception e) {
            retString = "";
        }

        return retString;
    }

    @Deprecated
    private boolean sendDataByAutoFill(String data) {
        // Returns true for non-empty data once the intent is built, and false for null or empty
        // data.
        if (!TextUtils.isEmpty(data)) {
            try {
                Intent broadcast = new Intent("elmeno.action.senddata.ACTION_FILL");
                broadcast.putExtra("SEND_DATA", data);
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Send data by AutoFill failed", e);
                return false;
            }
        }
        Log.d(TAG, "Send data by AutoFill failed, data is null.");
        return false;
    }

    @Deprecated
    private boolean sendDataByEmulatorKey(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                Intent emulate = new Intent("elmeno.action.senddata.ACTION_EMULATE");
                emulate.putExtra("SEND_DATA", data);
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Send data by emulate failed !, cause by : \n" + Log.getStackTraceString(e));
            }
        }
        return false;
    }

    private boolean sendCustomEmulateKey() {
        // A key code of 0 means no custom key is configured. The method returns false on every
        // path, including after a key is emulated.
        int emulateKeyCode = mSettingsService.getIntParamValue("OUTPUT_CUSTOM_EMULATE_KEY",
                "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", 0);
        Log.d(TAG, "sende custom key: " + emulateKeyCode);
        if (emulateKeyCode == 0) {
            return false;
        }

        // The library's special-key mapping is tried first. A result of '\0' means it has no entry
        // for this key code.
        char specialKeyChar = UHFParams.getSpecialKeyChar(emulateKeyCode);

        KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        if (specialKeyChar == '\0') {
            // Falls back to the virtual keyboard's character for the key code with no meta state.
            // A key with no printable character gives 0, and nothing is sent.
            specialKeyChar = (char) kcm.get(emulateKeyCode, 0);
        }
        if (specialKeyChar != '\0') {
            try {
                // The 50 ms pause runs on the calling thread before the key is emulated. Any
                // exception, including an interrupt, is swallowed.
                Thread.sleep(50);
                sendDataByEmulatorKey(String.valueOf(specialKeyChar));
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Applies the JSON prefix filter from settings. Example: with the EPC bank, fdata "E200" and
     * isInvert 0, a tag whose EPC hex is "E2001234" is kept and "3000ABCD" is dropped. With
     * isInvert 1 the result is the reverse. An empty filter setting, null input or empty input is
     * returned unchanged.
     */
    private TagInfo[] filterTags(TagInfo[] tagInfos) {
        if (tagInfos == null || tagInfos.length == 0) {
            return tagInfos;
        }
        String sFilter = mSettingsService.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "");
        if (!TextUtils.isEmpty(sFilter)) {
            UHFReader.BANK_TYPE memBank = UHFReader.BANK_TYPE.NONE;
            String filterData = "";
            boolean filterSwitch;
            try {
                JSONObject joFilterInfo = new JSONObject(sFilter);
                int bankType = joFilterInfo.optInt("bank");
                filterData = joFilterInfo.optString("fdata");
                joFilterInfo.optString("startaddr");
                // isInvert 0 keeps matching tags and any other value keeps non-matching ones. If
                // the JSON fails to parse, the filter keeps matches, uses bank NONE and has empty
                // filter data.
                filterSwitch = joFilterInfo.optInt("isInvert") == 0;
                try {
                    // An unrecognised bank number leaves memBank as NONE.
                    memBank = UHFReader.BANK_TYPE.valueOf(bankType);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                filterSwitch = true;
            }

            List<TagInfo> post = new ArrayList<>();
            for (TagInfo item : tagInfos) {
                String curHexData = "";
                boolean needFilter = true;
                // An exception while reading a tag's bytes drops only that tag, with no log. The
                // loop moves on to the next tag.
                try {
                    // The EPC bank compares the EPC bytes up to Epclen. USER and TID compare the
                    // embedded read data up to EmbededDatalen. Any other bank compares an empty
                    // string.
                    switch (memBank) {
                        case EPC:
                            curHexData = HexUtil.bytesToHexString(Arrays.copyOfRange(item.EpcId, 0, item.Epclen));
                            needFilter = false;
                            break;
                        case USER:
                        case TID:
                            curHexData = HexUtil.bytesToHexString(Arrays.copyOfRange(item.EmbededData,
                                    0, item.EmbededDatalen));
                            break;
                        default:
                            needFilter = false;
                            break;
                    }
                    Log.d(TAG, "curHexData:=" + curHexData);
                    // A USER or TID tag with no embedded data is kept in both normal and inverted
                    // mode.
                    if (needFilter && TextUtils.isEmpty(curHexData)) {
                        post.add(item);
                    } else if (filterSwitch) {
                        if (!TextUtils.isEmpty(curHexData) && curHexData.startsWith(filterData)) {
                            post.add(item);
                        }
                    } else {
                        if (TextUtils.isEmpty(curHexData) || !curHexData.startsWith(filterData)) {
                            post.add(item);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Returns null rather than an empty array when every tag is filtered out.
            if (post.size() > 0) {
                TagInfo[] retArray = new TagInfo[post.size()];
                post.toArray(retArray);
                return retArray;
            } else {
                return null;
            }
        } else {
            return tagInfos;
        }
    }

    /**
     * Copies each tag field by field into the other TagInfo type.
     */
    private com.elmeno.android.uhf.TagInfo[] changeToNewlandPattern(TagInfo[] tagInfos) {
        List<com.elmeno.android.uhf.TagInfo> retList = new ArrayList<com.elmeno.android.uhf.TagInfo>();
        for (TagInfo item : tagInfos) {
            com.elmeno.android.uhf.TagInfo.SL_TagProtocol tagProtocol = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
            try {
                // The protocol is matched by its numeric value. A null protocol, or a value the
                // target enum lacks, falls back to SL_TAG_PROTOCOL_NONE.
                if (item.protocol != null) {
                    tagProtocol = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.valueOf(item.protocol.value());
                }
            } catch (Exception e) {
            }
            com.elmeno.android.uhf.TagInfo newlandTag = new com.elmeno.android.uhf.TagInfo(item.AntennaID,
                    item.Frequency, item.TimeStamp, item.EmbededDatalen, item.EmbededData,
                    item.Res, item.Epclen, item.PC, item.CRC, item.EpcId, item.Phase,
                    tagProtocol, item.ReadCnt, item.RSSI);
            retList.add(newlandTag);
        }
        int size = retList.size();
        // Returns null rather than an empty array when there were no tags.
        if (size == 0) {
            return null;
        } else {
            return retList.toArray(new com.elmeno.android.uhf.TagInfo[size]);
        }
    }

    /**
     * Returns the strongest RSSI, not an average, with 0 used as the "unset" start. Example: RSSI
     * -62, -48 and -70 give -62, then -48, and -48 is kept. Null or empty input gives 0.
     */
    private int calculateAvgRSSI(TagInfo[] tagInfos) {
        if (tagInfos == null || tagInfos.length == 0) {
            return 0;
        }
        int maxRSSI = 0;
        for (TagInfo item : tagInfos) {
            if (maxRSSI == 0 || maxRSSI < item.RSSI) {
                maxRSSI = item.RSSI;
            }
        }

        return maxRSSI;
    }

    /**
     * Example: an RSSI of -58 fails the checks for above -50 and for -55 or above, and passes the
     * check for -60 or above, so it returns 500 ms. The RSSI 0 returned for empty input gives no
     * delay.
     */
    private int calculateDelayMillTime(int rssi) {
        int offsetRSSI = rssi + 30;//add base 30db
        Math.abs(offsetRSSI >= 0 ? 0 : offsetRSSI);
        /**
         * rssi > -50 : no delay, immediate
         * -55 <= rssi <= -50 : 200ms, near
         * -60 <= rssi < -55 : 500ms
         * -70 <= rssi < -60 : 1000ms, normal
         * rssi < -70 : 2000ms, far
         */
        if (rssi > -50) {
            return 0;
        } else if (rssi >= -55) {
            return 200;
        } else if (rssi >= -60) {
            return 500;
        } else if (rssi >= -70) {
            return 1000;
        } else {
            return 2000;
        }
    }

    /**
     * Only re-allows new calls to sendResult. Tags still cached while the sender was disabled are
     * flushed along with later ones.
     */
    public void enableSender() {
        this.mSenderEnable = true;
    }

    /**
     * Clears every queued batching, timed and delivery message, but a message already being
     * handled finishes. Cached tags in mTagList are kept.
     */
    public void disableSender() {
        this.mSenderEnable = false;
        mSenderHandler.removeMessages(SenderHandler.MSG_SEND_RESULT);
        mSenderHandler.removeMessages(SenderHandler.MSG_SEND_RESULT_DELAY);
        mFinalSenderHandler.removeMessages(SenderHandler.MSG_FINAL_SEND_RESULT);
        // The timed flush is gone, so the next sendResult may schedule a new one.
        synchronized (mTagList) {
            mHasSendDelayMsg = false;
        }
    }

    /**
     * Each instance handles only the message types posted to its own looper. The independent if
     * blocks work because a message carries exactly one what value.
     */
    private class SenderHandler extends Handler {

        public static final int MSG_SEND_RESULT = 1;
        public static final int MSG_SEND_RESULT_DELAY = 2;
        public static final int MSG_FINAL_SEND_RESULT = 3;

        public SenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FINAL_SEND_RESULT) {
                // mCanSend stays false until both the listener call and the broadcast are done.
                mCanSend = false;
                TagInfo[] finalTagInfo = (TagInfo[]) msg.obj;
                Bundle finalTagData = msg.getData();
                // In finder mode "1" the delivery waits according to the strongest RSSI, for
                // example 1000 ms at -65. Batches reaching the batching thread during this wait
                // are dropped.
                String invFinderMode = mUHFMgr.getParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", "0");
                if ("1".equals(invFinderMode)) {
                    int delayTime = calculateDelayMillTime(calculateAvgRSSI(finalTagInfo));
                    Log.d(TAG, "----Final delayMs:=" + delayTime);
                    if (delayTime > 0) {
                        try {
                            Thread.sleep(delayTime);
                        } catch (Exception e) {
                        }
                    }
                }
                sendResultByAPI(finalTagInfo);

                // The tag broadcast is skipped when the library runs embedded in the inner UHF
                // service, so only listeners receive the batch there.
                if (!UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
                    sendResultByBroadcast(finalTagInfo, finalTagData);
                }
                mCanSend = true;
            }
            if (msg.what == MSG_SEND_RESULT) {
                // Only TagInfo[] payloads are forwarded, and any other object in msg.obj is
                // ignored.
                if (!(msg.obj instanceof TagInfo[])) {
                    return;
                }
                String invFinderMode = mUHFMgr.getParam("INV_FINDER_MODE", "PARAM_INV_FINDER_MODE", "0");
                // Outside finder mode every batch is forwarded and queues up on the delivery
                // thread.
                if ("1".equals(invFinderMode) && (!mCanSend || mFinalSenderHandler.hasMessages(MSG_FINAL_SEND_RESULT))) {
                    // Skip while the previous final sending is still in progress
                    return;
                } else {
                    TagInfo[] tagInfos = (TagInfo[]) msg.obj;
                    Bundle finalTagData = msg.getData();

                    Message finalSender = Message.obtain(mFinalSenderHandler, MSG_FINAL_SEND_RESULT);
                    finalSender.obj = tagInfos;
                    finalSender.setData(finalTagData);
                    finalSender.sendToTarget();
                }
            }
            if (msg.what == MSG_SEND_RESULT_DELAY) {
                synchronized (mTagList) {
                    // Cleared first so that a sendResult call blocked on the lock can schedule the
                    // next timed flush after this one takes the cache.
                    mHasSendDelayMsg = false;
                    if (!mTagList.isEmpty()) {
                        Log.d(TAG, "---Send tags before, cache-count:=" + mTagList.size());
                        // The copy and the removal both happen while holding the lock, so tags
                        // added by sendResult afterwards wait for the next flush and are not lost.
                        List<TagInfo> tagInfoList = new ArrayList<>(mTagList);
                        mTagList.removeAll(tagInfoList);
                        TagInfo[] tagInfos = tagInfoList.toArray(new TagInfo[0]);
                        Bundle data = msg.getData();
                        // Posted back to this same handler, so the batch is forwarded after the
                        // current message returns, in the same order as the count-triggered
                        // flushes.
                        Message sendMsg = Message.obtain(this, MSG_SEND_RESULT, tagInfos);
                        sendMsg.setData(data);
                        sendMsg.sendToTarget();
                        String delayMsTime = mSettingsService.getParam("TAG_SENDER", "PARAM_TAG_SENDER_TIMEOUT", "100");
                        long delayMs = Integer.parseInt(delayMsTime);
                        Log.d(TAG, String.format("---Send tags by delay:=%s(ms), tag-count:=[%d]", delayMsTime, tagInfos.length));
                        if (!mTagList.isEmpty()) {
                            mHasSendDelayMsg = true;
                            Message msgDelay = Message.obtain(mSenderHandler, MSG_SEND_RESULT_DELAY, null);
                            msgDelay.setData(data);
                            mSenderHandler.sendMessageDelayed(msgDelay, delayMs);
                            Log.d(TAG, String.format("---Send tags by delay:=%s(ms), recycle.", delayMsTime));
                        }
                    }
                }
            }
        }
    }
}
