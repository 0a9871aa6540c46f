package com.elmeno.uhf.lib.serialport.bean.payload;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.ArrayList;

/**
 * Base for payloads whose bytes are a run of tag-length-value records: one tag byte, then the
 * length field, then the value. tl is the header size (tag plus length field) and starts at 2.
 */
public abstract class AbsPayload implements IPayload {

    private String TAG = "MainActivity";

    protected byte[] payLoadContent;
    protected int tl = 2;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show up in
     * getTLVs.
     */
    public void setPayLoadContent(byte[] content) {
        this.payLoadContent = content;
    }

    /**
     * Returns the records as separate arrays. Returns null when the content is null, when it is no
     * longer than tl, or when the records do not add up exactly to the content length.
     */
    protected ArrayList<byte[]> getTLVs() {
        if (payLoadContent != null) {
            Log.i(TAG, "getTLVs: " + String.format("plContent:%s", HexUtil.bytes2HexString(payLoadContent)));
            // Each call starts from a one-byte length, whatever an earlier content set.
            tl = 2;
            // Content longer than tl guarantees bytes 1 and 2 exist for the length reads below.
            if (payLoadContent.length > tl) {
                boolean lOfTLVIs2 = HexUtil.lOfTLVIs2(subOfOriginByte(1, 1)[0]);
                byte[] valueLB = lOfTLVIs2 ? subOfOriginByte(1, 2) : subOfOriginByte(1, 1);
                // Two-byte length: the header grows to 3 and the top bit of the first length byte
                // is cleared before conversion.
                if (lOfTLVIs2) {
                    tl = 3;
                    valueLB[0] = HexUtil.setHighestBit0(valueLB[0]);
                }
                int valueLenD;
                valueLenD = HexUtil.bytes2int(valueLB);
                Log.i(TAG, String.format("payLoadContent.length:%s,valueLenD + tl : %d,valueLenD:%d,valueLenB:%s", payLoadContent.length, valueLenD + tl, valueLenD, HexUtil.bytes2HexString(valueLB)));
                // A single record filling the whole content is returned as one copied array.
                if (payLoadContent.length == valueLenD + tl) {
                    return new ArrayList<byte[]>() {
                        {
                            add(subOfOriginByte(0, payLoadContent.length));
                        }
                    };
                } else if (payLoadContent.length > valueLenD + tl) {
                    final byte[] payLoadOriginByte = payLoadContent;
                    Log.i(TAG, String.format("payLoadOriginByte：%s", HexUtil.bytes2HexString(payLoadOriginByte)));
                    int tl = this.tl;
                    ArrayList<byte[]> tL = new ArrayList<>();
                    int lenCount = 0;
                    int forTimes = 0;
                    // Walks the records back to back, reading the length at i + 1 in the form the
                    // first record set: one byte, or two with the top bit cleared. It stops on a
                    // one-byte length with its top bit set, since a Java byte above 127 is
                    // negative, or on a record that runs past the end.
                    for (int i = 0; i < payLoadOriginByte.length; ) {
                        if (i + tl > payLoadOriginByte.length) {
                            break;
                        }
                        int lenOfV = tl == 3 ? HexUtil.bytes2int(new byte[]{HexUtil.setHighestBit0(payLoadOriginByte[i + 1]), payLoadOriginByte[i + 2]}) : payLoadOriginByte[i + 1];
                        if (lenOfV < 0 || i + tl + lenOfV > payLoadOriginByte.length) {
                            break;
                        }
                        i += tl + lenOfV;
                        // Equals i before the step above. Example: [T,2,a,b,T,1,c] gives starts 0
                        // and 4, copies of 4 and 3 bytes, lenCount 3.
                        int startIdx = tl * forTimes + lenCount;
                        byte[] rstArray = new byte[tl + lenOfV];
                        Log.i(TAG, String.format("start idx:%d,lenCount:%d,forTimes:%d,lenOfV:%d,rst:%d,rstArray:%s", startIdx, lenCount, forTimes, lenOfV, tl + lenOfV, HexUtil.bytes2HexString(rstArray)));
                        System.arraycopy(payLoadOriginByte, startIdx, rstArray, 0, tl + lenOfV);
                        lenCount += lenOfV;
                        forTimes++;
                        tL.add(rstArray);
                    }
                    // Accepts only an exact fit, e.g. 3 + 2 * 2 = 7. Trailing bytes that do not
                    // form a record make the result null.
                    if (lenCount + tl * forTimes == payLoadOriginByte.length) {
                        return tL;
                    }
                }
            }
        }
        Log.i(TAG, String.format("payload verify failed : %s", this.getClass().getSimpleName()));
        return null;
    }

    public byte[] getPayLoadContent() {
        return payLoadContent;
    }

    protected byte[] subOfOriginByte(int start, int len) {
        return subOfOriginByte(start, len, payLoadContent);
    }

    /**
     * Returns null for a negative start, a zero or negative len, or a range past the end.
     */
    protected byte[] subOfOriginByte(int start, int len, byte[] payLoadOriginByte) {
        if (start >= 0 && len > 0 && len + start <= payLoadOriginByte.length) {
            byte[] rstBy = new byte[len];
            System.arraycopy(payLoadOriginByte, start, rstBy, 0, len);
            return rstBy;
        }
        return null;
    }
}
