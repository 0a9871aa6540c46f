/*
 * Reads bytes from a shared RingBuffer, splits them into frames and turns the tag records inside
 * them into TagInfo results. getMessages loops while run is set: isFrameStart skips to the 03 02
 * header, getPayloadLen reads a two-byte length, getMsgPayload reads that many bytes, and
 * getTLVsWithCareTags parses the tag-length-value records. Each EPC record is counted in tagsCount
 * and deduplicated in pool, where repeat reads raise the tag's inventory count. The result is sent
 * only when a TID record follows the EPC record. stop clears run from another thread, which ends
 * the polling loops, and then empties the pool, the counter and the ring buffer.
 */
package com.elmeno.uhf.lib.serialport;

import android.os.Bundle;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool{

    private static final String TAG = "TagsPool";

    /**
     * Shared with getPool callers and cleared by stop, so it is a copy-on-write list that the
     * parsing thread can iterate and update safely.
     */
    private  CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that stop() on another thread is seen by every busy-wait loop here.
     */
    private volatile boolean run = false;


    private  long mStartReadTime = 0;
    private   AtomicInteger tagsCount = new AtomicInteger(0);

    private  RingBuffer<Byte> mRingBuffer;
    private  ResultSender mResultSender;
    private  UHFBaseAdapter mAdapter;

    public TagsPool(RingBuffer ringBuffer,ResultSender resultSender,UHFBaseAdapter adapter){
        mRingBuffer = ringBuffer;
        mResultSender = resultSender;
        mAdapter = adapter;
    }

    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    public void clearTagsCount() {
        tagsCount.set(0);
    }

    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }

    public void clearPool(){
        pool.clear();
    }

    public  void stop(){
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }

    /**
     * Blocks the calling thread until stop() is called, polling the ring buffer in a tight loop
     * without sleeping while no bytes arrive.
     */
    public void getMessages() throws InterruptedException {
        run = true;
        while (run) {
            boolean frameStart = isFrameStart();
            Log.i(TAG, "getMessages: is0302 rst" + frameStart);
            if(frameStart){
                int payloadLen = getPayloadLen();
                byte[] payload = getMsgPayload(payloadLen);
                getTLVsWithCareTags(payload,payloadLen);
            }
        }
    }

    /**
     * Walks the payload two bytes (tag, length) plus the value at a time. Frequency (0x02) and
     * RSSI (0x03) records are held in locals for the EPC (0x04) record that follows, and the TID
     * (0x05) record completes and sends the TagInfo built from the last EPC.
     */
    private void getTLVsWithCareTags(byte[] payload,int payloadLen) {
        Log.i(TAG, "getTLVsWithCareTags: payload:"+HexUtil.bytes2HexString(payload)+" payloadLen:"+payloadLen);
        if(!verifyPayload(payload)){
            return;
        }
        HexUtil.bytes2HexString(payload);
        int leftStart = 0;
        int singleLen = 0;
        byte[] frequencyBytes = new byte[4];
        double rssi = 0;

        int readTmp = 0;
        int tLen = 0;
        Log.i(TAG,"getTLVsWithCareTags-tags--t -------------------");

        TagInfo defaultTagsNls = null;

        while(leftStart+1 < payloadLen) {
            // 第一个是tag-type
            byte bTag = payload[leftStart];

            byte bLength = payload[leftStart + 1];
            int iLength = HexUtil.byte2int(bLength);

            // left is the number of bytes from the start of this record to the end of the payload,
            // taken before readTmp moves past the record.
            int left = payload.length - readTmp;
            readTmp += iLength + 2;

            // 长度超出剩余数据则结束
            if(iLength > left){
                System.out.println("left:" +iLength + ">" + left);
                return;
            }
            if(bTag == 0x04 || bTag == 0x05 || bTag == 0x02 || bTag == 0x03){
                tLen = iLength + 2;
                byte[] tagSingle = new byte[tLen];

                if(payload.length - leftStart <  tLen){
                    return;
                }
                System.arraycopy(payload, leftStart, tagSingle,0, tLen);

                singleLen = iLength;
                byte[] value = new byte[singleLen];
                System.arraycopy(tagSingle, 2,value,0, singleLen );

                Log.i(TAG,"getTLVsWithCareTags-tags"+String.format("--t:%d,l:%d,v:%s",HexUtil.byte2int(bTag),singleLen,HexUtil.bytes2HexString(value)));



                //如果需要频率
                if(bTag == 0x02 && singleLen >15){//如果value中存在频率值
                        // Bytes 12 to 15 of the value hold the frequency, which is read later only
                        // if INV_FIELD_FREQUENCE is enabled.
                        System.arraycopy(value,12,frequencyBytes,0,4);
                }
                // 如果需要rssi
                if(bTag == 0x03 && singleLen >11){//如果value中存在RSSI值
                    // Uses the signed byte values. For example, 20 and 22 give (42 / 2.0) * 2.1 -
                    // 81.0 = -36.9, which becomes -36 when cast to int below.
                    rssi = (value[10] +value[11]) / 2.0 * 2.1 - 81.0;
                }


                if(bTag == 0x04){//epc
                    // Returning here drops the rest of the payload as well as this record.
                    if(singleLen > 16){ // 如果tag的EPC长度大于16,则丢弃
                        return;
                    }
                    Tag tag = new Tag();
                    tag.setEPC(HexUtil.bytes2HexString(value));
                    tagsCount.incrementAndGet();
                    Log.i(TAG,"tagsCount\uff1a"+tagsCount.get());
                    // contains and indexOf rely on Tag.equals, so a repeat read of the same EPC
                    // updates the pooled object instead of adding a second one.
                    if(!pool.contains(tag)){
                        pool.add(tag);
                        defaultTagsNls = Mapper.Bean.mapSerial2NlsTags(tag);
                    }else{
                        Tag tmpTag;
                        // stop() may clear the pool between contains and get.
                        try {
                            tmpTag = pool.get(pool.indexOf(tag));
                        } catch (IndexOutOfBoundsException e) {
                            return;
                        }
                        int times = tmpTag.getInvTimes();
                        times++;
                        tmpTag.setInvTimes(times);
                        Log.i(TAG,"getTLVsWithCareTags-: "+String.format("epc:%s,times:%d",tmpTag.getEPC(),tmpTag.getInvTimes()));
                        defaultTagsNls = Mapper.Bean.mapSerial2NlsTags(tmpTag);
                    }

                    // A zero parameter value reports 0; otherwise the last frequency or RSSI seen
                    // in this payload is used, which may come from an earlier record if this tag's
                    // frame lacked one.
                    defaultTagsNls.Frequency = ((Integer) mAdapter.getAllParams().get("INV_FIELD_FREQUENCE")).intValue() == 0?0:HexUtil.littleEndian4BytesToInt(frequencyBytes);
                    defaultTagsNls.RSSI = ((Integer) mAdapter.getAllParams().get("INV_FIELD_RSSI")).intValue() == 0?0:(int)rssi;
                    Log.i(TAG, "getTLVsWithCareTags: " + defaultTagsNls.EmbededData);

                }


                if(0x05 == bTag){
                    //TID
                    Log.i(TAG,"getTLVsWithCareTags: "+String.format("tid:%s",HexUtil.bytes2HexString(value)));
                    defaultTagsNls.EmbededDatalen = (short) singleLen;
                    defaultTagsNls.EmbededData = value;
                    // One TagInfo is sent per TID record, carrying the TID as embedded data.
                    sendResult(new TagInfo[]{defaultTagsNls});
                }
            }
            // readTmp already points past this record's two header bytes and its value, so records
            // with other tags are skipped too.
            leftStart = readTmp;

        }




    }


    private boolean verifyPayload(byte[] payload) {
        // A valid payload starts with a 0x02 record, so its first byte must be 0x02 and it needs
        // at least a length byte after it.
        if(payload == null  || payload.length <= 1 || payload[0] != 0x02){
            return false;
        }else {
            return true;
        }
    }

    // 判断帧头
    private  boolean isFrameStart() throws InterruptedException {
        Byte tmp = null;
        while (run) {
            tmp = mRingBuffer.take();
            if(null == tmp){
                continue;
            }
            // The header is 03 then 02. A further 03 may start the header itself, so the match
            // stays on it. Any other byte after 03 that is not 02 is consumed and the caller
            // starts the search again.
            if(tmp == (byte) 0x03){
                while (run) {
                    tmp = mRingBuffer.take();
                    if(null == tmp || tmp == (byte) 0x03){
                        continue;
                    }else{
                        // Returns false when the byte after the 03 run is not 02; getMessages then
                        // calls again and the search restarts from the next byte.
                        return tmp == (byte) 2;
                    }
                }
            }
        }
        // Reached only after run is cleared.
        return false;
    }

    private  int getPayloadLen(){
        byte[] payLoadLen = new byte[2];

        int i =0;
        // Spins until two bytes have arrived or run is cleared.
        while (i<2 && run){
            Byte temp = mRingBuffer.take();

            if(null == temp){
                continue;
            }
            // If run is cleared before both bytes arrive, the unread byte stays 0.
            payLoadLen[i] = temp;
            i++;
        }
        int payloadLenInt = 0;

        // The two bytes are combined by HexUtil.bytes2int into the payload length.
        payloadLenInt = HexUtil.bytes2int(payLoadLen);

        return payloadLenInt;
    }



    
    /**
     * Fills exactly payloadLen bytes, skipping null polls; if stop interrupts, the remaining bytes
     * stay zero.
     */
    private  byte[] getMsgPayload(int payloadLen){
        byte[] payLoad = new byte[payloadLen];
        int j = 0;
        while(j<payloadLen && run){
            Byte temp = mRingBuffer.take();

            if(null == temp){
                continue;
            }else{
                payLoad[j] = temp;
            }
            j++;
        }
        Log.i(TAG,"getMsgPayload: " +String.format("payLoad is %s  payLoadLen is %s",HexUtil.bytes2HexString(payLoad),payloadLen));

        return payLoad;
    }


    private void sendResult(TagInfo[] tagsNls){
        String strLog = String.format("len:%d,epc:%s,readCnt:%s",tagsNls.length,HexUtil.bytes2HexString(tagsNls[0].EpcId),tagsNls[0].ReadCnt);
        Log.i(TAG,"sendResult: tagsNls length-" + strLog);
        Bundle bundle = new Bundle();
        // The timestamp is the wall-clock time when the result is sent.
        bundle.putLong("extra_start_reading_time",System.currentTimeMillis());
        mResultSender.sendResult(tagsNls,bundle);
    }


}
