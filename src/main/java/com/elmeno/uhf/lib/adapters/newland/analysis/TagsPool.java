/*
 * Pulls reader output byte by byte from a shared ring buffer, checks each frame and turns it into
 * inventory or standing-wave results. startLoop blocks the calling thread while it hunts for the
 * four-byte header and then reads a two-byte length, the payload and one XOR check byte. It hands
 * the payload to TagFactory. Tags with an EPC are counted, merged into pool by equality and sent
 * through ResultSender, while tags with SWR data are decoded on the executor and broadcast. stop,
 * called from another thread, clears the volatile run flag that every read loop checks, and this
 * ends startLoop.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.urf520.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tags Pool
 */
public class TagsPool {

    private static final String TAG = "TagsPool";

    /**
     * Holds one entry per distinct tag as judged by Tag's equals. CopyOnWriteArrayList lets stop
     * clear it while startLoop is looking entries up.
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();

    public RingBuffer<Byte> mRingBuffer;//数据环形缓冲区
    /**
     * Every blocking read loop checks this flag, so clearing it is what ends both pending takes
     * and startLoop. No method here sets it back to true.
     */
    private volatile boolean run = true;
    /**
     * The last byte taken while matching a header, which isEquals(byte[]) uses to decide whether a
     * mismatching byte can begin a new header.
     */
    private byte mLastTake;

    private long mStartReadTime = 0;

    private ResultSender mResultSender;
    private TagFactory tagFactory = new TagFactory(new TLVsSplitRuleT1L1(), ValueOfTLVAnalyticRules.urf520);

    private final byte[] HEADER = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0xBB, (byte) 0xCC};


    /**
     * A ten-thread pool used only for SWR decoding and broadcasting, so that this work does not
     * hold up frame parsing.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * Counts every read that has an EPC, repeats included, unlike pool, which keeps distinct tags.
     * getTagsCount returns the live counter itself.
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);

    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    public void clearTagsCount() {
        tagsCount.set(0);
    }

    public TagsPool(RingBuffer<Byte> buffer, ResultSender resultSender) {
        this.mRingBuffer = buffer;//环形缓冲区
        mResultSender = resultSender;
    }

    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }

    public void clearPool() {
        pool.clear();
    }

    /**
     * Clearing run ends the read loop, and the buffer reset drops any partly read frame. A stop
     * that comes before startLoop makes startLoop return at once.
     */
    public void stop() {
        Log.i(TAG, "stop,currentTimeMillis: " + System.currentTimeMillis());
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }


    public void startLoop() throws InterruptedException {
        IInvDataHeader header = new InvDataHeaderUrf520();
        // epcCount and the timing values below feed only the log lines.
        int epcCount = 0;
        long startTime = System.currentTimeMillis();
        byte[] payloadLenByte = null;
        int payloadLen = 0;
        while (run) {
            Log.i(TAG, "tagsPools looping " + String.format(" threadID : %d", Thread.currentThread().getId()));
            long startReadTime = System.currentTimeMillis();

            // A byte that breaks the header match is consumed. If it equals the first header byte
            // the match goes on from it, otherwise the search restarts from the first header byte.
            boolean isInvHead = header.isHeader();
            Log.d(TAG, "getMessages: isInvHeader rst" + isInvHead);
            if (!isInvHead) {
                continue;
            }
            payloadLenByte = getTagMessageLen();
            payloadLen = HexUtil.bytes2int(payloadLenByte);
            Log.i(TAG, "isEquals- : " + String.format("payloadLen : %d", payloadLen));
            // A length outside 3 to 128 is treated as a corrupt frame. The header and length bytes
            // are already consumed, so the search starts again at the next header.
            if (payloadLen < 3 || payloadLen > 128) {
                continue;
            }
            byte[] payloadBytes = getMsgPayload(payloadLen);
            byte validatorCRC = getCRCByte();

            // header + length + payload, XOR-checked against the trailing CRC byte
            byte[] buffer = new byte[HEADER.length + payloadLenByte.length + payloadLen];
            System.arraycopy(HEADER, 0, buffer, 0, HEADER.length);
            System.arraycopy(payloadLenByte, 0, buffer, HEADER.length, payloadLenByte.length);
            System.arraycopy(payloadBytes, 0, buffer, HEADER.length + payloadLenByte.length, payloadBytes.length);
            // The check covers the header, length and payload; for instance the bytes AA 55 alone
            // XOR to FF. A failed frame is dropped without being logged.
            if (!verifyCRC(buffer, validatorCRC)) {
                continue;
            }
            long endAfterMsg = System.currentTimeMillis();
            long startAfterMsgForTag = System.currentTimeMillis();
            // toTag may return null or a tag without an EPC, and results with neither an EPC nor
            // SWR data are dropped.
            Tag finalTagRstToSend = tagFactory.toTag(payloadBytes);

            long endAfterMsgForTag = System.currentTimeMillis();
            Log.i(TAG, "startLoop: " + String.format("toTag: %s", finalTagRstToSend));

            if (finalTagRstToSend != null && finalTagRstToSend.getEPC() != null) {

                tagsCount.incrementAndGet();
                // On a repeat read the new object is not stored. Instead the stored tag's invTimes
                // goes up by one and is copied onto the new object, so the sent result carries the
                // running count.
                if (!pool.contains(finalTagRstToSend)) {
                    pool.add(finalTagRstToSend);
                } else {
                    int index = pool.indexOf(finalTagRstToSend);
                    // stop may clear pool from another thread between contains and indexOf or get,
                    // so a missing index skips this read instead of throwing.
                    if (index == -1 || index > pool.size() - 1) {
                        continue;
                    }
                    Tag oldV;
                    try {
                        oldV = pool.get(index);
                    } catch (IndexOutOfBoundsException e) {
                        continue;
                    }
                    System.out.println("invTimes is " + oldV.getInvTimes());
                    oldV.setInvTimes(oldV.getInvTimes() + 1);
                    //更新
                    finalTagRstToSend.setInvTimes(oldV.getInvTimes());
                }

                long endAfterTags = System.currentTimeMillis();
                System.out.println("TagsPool analysedValue:" + finalTagRstToSend.toString());
                TagInfo[] tagsNls = new TagInfo[1];
                // Each tag is sent on its own, as a one-element TagInfo array, as soon as it is
                // parsed.
                TagInfo tagNls = Mapper.Bean.mapSerial2NlsTags(finalTagRstToSend);
                tagsNls[0] = tagNls;

                Log.i(TAG, "toSend: " + String.format("EPC:%s,ReadCnt:%d,Epclen:%d,rssi:%d", com.elmeno.uhf.lib.HexUtil.bytesToHexString(tagNls.EpcId), tagNls.ReadCnt, tagNls.Epclen, tagNls.RSSI));
                sendResult(tagsNls);
                if (finalTagRstToSend.getEPC() != null) epcCount++;
                long timeNowRb = System.currentTimeMillis();
                Log.i(TAG, "startLoop RINGBUFFER : " + String.format("currTime:%d,available: %d,epc:%s,epcCount:%d,time:%d,endAfterMsg:%d,timeAfterTag:%d,toTag:%d,timeAfterPool:%d",
                        timeNowRb, mRingBuffer.available(), finalTagRstToSend.getEPC(), epcCount, timeNowRb - startReadTime, endAfterMsg - startReadTime,endAfterMsgForTag- startReadTime,endAfterMsgForTag -startAfterMsgForTag,endAfterTags - startReadTime));
            } else if (finalTagRstToSend != null && finalTagRstToSend.getSwr() != null) {
                Log.i(TAG, "startLoop: " + String.format("toTag: %s", finalTagRstToSend.toString()));
                // The task captures finalTagRstToSend. Its SWR hex text is decoded into the
                // payload that SWRParcelable.onCustomData parses, and the result is broadcast
                // under the SWR action string.
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (finalTagRstToSend != null && finalTagRstToSend.getSwr() != null) {
                            SWRParcelable parcelable = new SWRParcelable();
                            parcelable.onCustomData(com.elmeno.uhf.lib.HexUtil.hex2byte(finalTagRstToSend.getSwr()));
                            mResultSender.sendResultByBroadcast(parcelable,"elmeno.intent.action.uhf.SWR");
                        }
                    }
                });
            }
        }
        // Reached only after run is cleared; the log reports the total time spent in the loop.
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "startLoop stoped: " + String.format("total ana time:%d ms,run:%b", endTime - startTime,run));
    }

    private boolean verifyCRC(byte[] dataArray, byte crc) {
        // XOR of all bytes is compared with the trailing byte, and an empty array XORs to 0.
        byte dataCrc = XOR(dataArray);
        return dataCrc == crc;
    }

    private byte XOR(byte[] dataArray) {
        byte result = 0;
        for (int i = 0; i < dataArray.length; i++) {
            result ^= dataArray[i];
        }
        return result;
    }

    /**
     * check header
     */
    private boolean isEquals(byte[] bytes) {
        // Compares the incoming bytes one by one and stops at the first mismatch that is not
        // itself the first expected byte.
        if (bytes == null) return false;

        for (int i = 0; bytes != null && i < bytes.length; i++) {
            boolean isEquals = isEquals(bytes[i]);
            if (!isEquals) {
                // Setting i to 0 and then the loop increment resumes the match at bytes[1],
                // because the byte that failed already matched bytes[0]. A mismatch at index 0, or
                // one after stop, returns false so that startLoop retries.
                if (i > 0 && run && mLastTake == bytes[0]) {
                    i = 0;
                    continue;
                }
                return false;
            }
        }

        return true;
    }

    private boolean isEquals(byte byteTarget) {
        if (mRingBuffer != null)
            while (run) {
                // Null takes are retried in a busy loop. Only the first non-null byte is compared,
                // and false is returned both on a mismatch and once run is cleared.
                Byte take = mRingBuffer.take();

                if (take == null) continue;
                mLastTake = take.byteValue();

                Log.i(TAG, "isEquals- : " + String.format("take:%02x,target:%02x, isEquals:%b", take, byteTarget, take.byteValue() == byteTarget));
                if (take.byteValue() == byteTarget) {
                    return true;
                }

                return false;
            }

        return false;
    }

    /**
     * Retries null takes until both length bytes are read or run is cleared.
     */
    private byte[] getTagMessageLen() {

        byte[] tagMessageLen = new byte[2];

        int readCount = 0;
        while (readCount < 2 && run) {
            Byte take = mRingBuffer.take();

            if (take == null) continue;

            tagMessageLen[readCount++] = take.byteValue();
        }

        return tagMessageLen;
    }

    private byte[] getMsgPayload(int len) {
        // Reads exactly len bytes unless run is cleared first, in which case the rest of the array
        // stays zero.
        byte[] payload = new byte[len];

        int readCount = 0;
        while (readCount < len && run) {
            Byte take = mRingBuffer.take();

            if (take == null) continue;

            payload[readCount++] = take.byteValue();
        }

        return payload;
    }

    private byte getCRCByte() {
        byte[] dataArray = new byte[1];
        int readCount = 0;
        while (readCount < 1 && run) {
            Byte take = mRingBuffer.take();
            if (take == null) continue;
            dataArray[readCount++] = take.byteValue();
        }
        // Returns 0 when stop comes before any byte arrives.
        return dataArray[0];
    }

    private void sendResult(TagInfo[] tagsNls) {

        // Element 0 is read for the log, so the array must not be empty.
        String logMsg = String.format("len:%d,epc:%s,readCnt:%s", tagsNls.length, HexUtil.bytes2HexString(tagsNls[0].EpcId), tagsNls[0].ReadCnt);


        //send result
        Log.i(TAG, "sendResult: tagsNls length-" + logMsg);
        mResultSender.sendResult(tagsNls, null);
    }

    /**
     * Lets startLoop choose a header format. isHeader consumes buffer bytes while it matches, and
     * startLoop builds only the URF520 variant.
     */
    public interface IInvDataHeader {
        boolean isHeader();
    }

    class InvDataHeaderUrf520 implements IInvDataHeader {
        @Override
        public boolean isHeader() {
            return isEquals(HEADER);
        }
    }

    class InvDataHeaderUrm300 implements IInvDataHeader {
        @Override
        public boolean isHeader() {
            // Matches the two-byte sequence 03 02 with the same byte-by-byte search.
            return isEquals(new byte[]{(byte) 0x03, (byte) 0x02});
        }
    }
}
