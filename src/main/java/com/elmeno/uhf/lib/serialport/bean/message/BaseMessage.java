/*
 * Base for command messages that are built as hex strings: subclasses set the TLV tag and value,
 * cmdTp and related fields, and bean2Msg turns them into one frame. The frame is mode, a two-byte
 * rolling id, status, command type, a two-byte payload length and then the payload, where the
 * payload is tag, value length and value. The received raw bytes are kept through setOriginByte so
 * subclasses can slice them with subOfOriginByte.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public abstract class BaseMessage implements IMessage{

    private static final String TAG = "BaseMessage";

    /**
     * Static, so every message of every subclass shares one rolling id sequence.
     */
    protected static byte idFlowFirstByte; // idFlow字段的第一byte
    protected static byte idFlowSecondByte; // idFlow字段的第二byte

    private byte[] originByte;

    private String payLoad;

    protected String tagTLV = "";


    protected String valueTLV = "";

    protected String mode = "55AA";

    protected String status = "0000";
    protected String cmdTp;

    protected String payLoadLen;

    protected String id;

    public void setOriginByte(byte[] originByte) {
        this.originByte = originByte;
    }
    protected byte[] getOriginByte(){
        Log.i(TAG,"getOriginByte: " + HexUtil.bytes2HexString(originByte));
        return originByte;
    }
    @Override
    public void msg2Bean(byte[] originMsg) {

    }

    @Override
    public String bean2Msg() {
        // Must run before genMessage, which reads payLoad to compute its length.
        genPayloadIfTagNotEmpty();
        return genMessage();

    }

    /**
     * 类型不为空则生成payload
     */
    private void genPayloadIfTagNotEmpty() {
        // valueTLV is a hex string, so two characters make one byte.
        int valueTLVD = valueTLV.length()/2;
        String valueTLVH;
        // Lengths above 127 take the two-byte form marked through HexUtil.setHighest1, while
        // shorter ones fit in a single byte (for example, 16 bytes become "10").
        if(valueTLVD > 127){
            valueTLVH = HexUtil.bytes2HexString(HexUtil.setHighest1(HexUtil.intTo2Bytes(valueTLVD)));
        }else{
            valueTLVH = HexUtil.byte2HexString((byte) valueTLVD);
        }

        this.payLoad = "" != this.tagTLV? this.tagTLV + valueTLVH + valueTLV:"";
        Log.i(TAG,String.format("valueTLVH:%s,valueTLVD:%d,valueTLV:%s,",valueTLVH,valueTLVD,this.valueTLV));


    }


    private String genMessage() {
        // MFlag, IdFlow, Status, Type, PayloadLength, Payload
        this.payLoadLen = HexUtil.bytes2HexString(HexUtil.intTo2Bytes(this.payLoad.length()/2));
        Log.i(TAG,String.format("payloadLenH:%s,payloadLenD:%d,payload:%s,",this.payLoadLen,this.payLoad.length()/2,this.payLoad));

        return  this.mode + this.genIdFlow() + this.status + this.cmdTp + this.payLoadLen + this.payLoad;
    }




    private String genIdFlow() {
        // The first byte increments and wraps through the byte cast, and the second is its
        // complement (0xFF - first), so 0x00 becomes 0x01 paired with 0xFE.
        idFlowFirstByte = (byte) (idFlowFirstByte + 1);
        idFlowSecondByte = (byte) (0xFF - idFlowFirstByte);
        return HexUtil.bytes2HexString(new byte[] {idFlowFirstByte,idFlowSecondByte});
    }


    protected byte[] subOfOriginByte(int startPosition, int length) {
        // Returns null for a negative start, a non-positive length or a range past the end;
        // setOriginByte must have been called first.
        if(startPosition < 0 || length <= 0 || (startPosition + length) > this.originByte.length) {
            return null;
        }
        byte[] result = new byte[length];
        System.arraycopy(this.originByte,startPosition,result,0,length);
        return result;
    }



}
