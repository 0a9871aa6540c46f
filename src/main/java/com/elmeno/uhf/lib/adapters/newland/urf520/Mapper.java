/*
 * Converts reader settings, lock parameters and tag records between the numbering schemes that the
 * adapter's two sides use. SettingParamMapper looks up encoding profiles by four hex strings,
 * scales antenna power by 100 and translates inventory modes. TagMapper translates memory-bank,
 * lock-type and lock-object codes and packs a lock mask into three bytes. Bean turns parsed Tag
 * objects with hex-string fields into TagInfo objects. Everything is static, and the only state is
 * the fixed encodings table.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.newland.analysis.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.HashMap;
import java.util.Map;

public class Mapper {
    public static class SettingParamMapper{
        /**
         * Used as a map key without equals or hashCode of its own, so lookups compare fields in
         * mapStEncoding2Silion instead of calling get with a new key.
         */
        static class Encoding{
            public String tAri;
            public String bLf;
            public String coding;
            public String tRext;

            public Encoding(String tari, String blf, String coding, String tRext) {
                this.tAri = tari;
                this.bLf = blf;
                this.coding = coding;
                this.tRext = tRext;
            }
        }
        /**
         * Maps five encoding profiles to the numbers 0, 1, 2, 3 and 16; no two profiles share all
         * four fields, so at most one entry can match.
         */
        public static Map<Encoding, Integer> encodings = new HashMap<>();
        static {
            encodings.put(new Encoding(HexUtil.int2ByteStr(0x02), HexUtil.int2ByteStr(0x06), HexUtil.int2ByteStr(0x03), HexUtil.int2ByteStr(0x00)), 0);
            encodings.put(new Encoding(HexUtil.int2ByteStr(0x01), HexUtil.int2ByteStr(0x08), HexUtil.int2ByteStr(0x02), HexUtil.int2ByteStr(0x00)), 1);
            encodings.put(new Encoding(HexUtil.int2ByteStr(0x01), HexUtil.int2ByteStr(0x0c), HexUtil.int2ByteStr(0x02), HexUtil.int2ByteStr(0x00)), 2);
            encodings.put(new Encoding(HexUtil.int2ByteStr(0x01), HexUtil.int2ByteStr(0x0c), HexUtil.int2ByteStr(0x01), HexUtil.int2ByteStr(0x01)), 3);
            encodings.put(new Encoding(HexUtil.int2ByteStr(0x02), HexUtil.int2ByteStr(0x00), HexUtil.int2ByteStr(0x03), HexUtil.int2ByteStr(0x00)), 16);
        }

        /**
         * Integer division truncates, so 2750 becomes 27; mapAntPowerSt2Silion turns that back
         * into 2700, so a round trip loses the last two digits.
         */
        public static int mapAntPowerSilion2St(int generalPower, boolean isAttenuation){
            return generalPower / 100;
        }

        /**
         * Compares all four fields of each entry without regard to case. If nothing matches, or
         * any argument is null (equalsIgnoreCase returns false for null), the result is 0xa.
         */
        public static int mapStEncoding2Silion(String tari, String rtcmForceFreq, String tableFlag, String readMode){
            for(Encoding key : encodings.keySet()){
                if(key.tAri.equalsIgnoreCase(tari) && key.bLf.equalsIgnoreCase(rtcmForceFreq) && key.coding.equalsIgnoreCase(tableFlag) && key.tRext.equalsIgnoreCase(readMode)){
                    return (int) encodings.get(key);
                }
            }
            return 0xa;
        }

        public static int mapAntPowerSt2Silion(byte stPower, boolean isAttenuation){
            return stPower * 100;
        }

        /**
         * 1 becomes 12 and 2 becomes 1; every other value, including 0, becomes 13.
         */
        public static int mapInvMode(int serialMode){
            switch (serialMode){
                case 1:
                    return 12;
                case 2:
                    return 1;
                default:
                    return 13;
            }
        }
    }


    public static class TagMapper{
        // 将BankId转为Serial的BankId
        public static class Bank{
            /**
             * Codes 0 to 3 pass through unchanged, and anything else gives -1.
             */
            public static int mapSilion2Serial(int silionBankId){
                switch (silionBankId){
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    default:
                        return -1;
                }
            }
        }

        // 将LockObj/LockType转为St的锁定参数
        public static class Lock{
            /**
             * 1, 2 and 4 become 0, 2 and 3; any other value, 3 included, gives -1.
             */
            public static byte mapLockType2St(int silionLockType){
                switch (silionLockType){
                    case 1:
                        return 0;
                    case 2:
                        return 2;
                    case 4:
                        return 3;
                }
                return -1;
            }

            /**
             * Turns a single-bit flag into an index: 16 gives 0, 8 gives 1, 4 gives 2, 2 gives 3
             * and 1 gives 4; combined bits or other values give -1.
             */
            public static byte mapLockObj2St(int silionLockObj){
                switch (silionLockObj){
                    case 16:
                        return 0;
                    case 8:
                        return 1;
                    case 4:
                        return 2;
                    case 2:
                        return 3;
                    case 1:
                        return 4;
                }
                return -1;
            }

            /**
             * Puts a two-bit select at bit memoryMode*2+10 and the lock type at bit memoryMode*2,
             * then splits the result. For memoryMode 1 and stLockType 2, the mask is 0x3000 | 0x8
             * = 0x3008, which gives a = 0x03, b = 0x00 and c = 0x80.
             */
            public static byte[] mapMemoryMode2StMask(byte memoryMode, byte stLockType){
                int mask = (0x3 << (memoryMode * 2 + 10));
                System.out.println(mask);
                int lockBits = stLockType << (memoryMode * 2);
                System.out.println(mask);
                mask |= lockBits;
                System.out.println(lockBits);
                System.out.println(mask);

                int a = (mask >> (10 + 2)) & 0xff;
                int b = (mask >> 4) & 0xff;
                int c = (mask << 4) & 0xf0;

                System.out.println("--");
                System.out.println(a);
                System.out.println(b);
                System.out.println(c);
                return new byte[]{(byte) a, (byte) b, (byte) c};
            }

        }
    }

    public static class Bean{
        static String TAG = "Bean";
        /**
         * Wraps the tag in a one-element array and returns the first result, or null if the array
         * form returns null.
         */
        public static TagInfo mapSerial2NlsTags(Tag tag) {
            TagInfo[] tagInfos = mapSerial2NlsTags(new Tag[]{tag});
            return tagInfos != null ? tagInfos[0] : null;
        }

        /**
         * Returns null for null or empty input; otherwise it builds one TagInfo per tag, in the
         * same order.
         */
        public static TagInfo[] mapSerial2NlsTags(Tag[] tags) {
            if(tags == null || tags.length <= 0)
                return null;

            TagInfo[] info = new TagInfo[tags.length];
            for (int i = 0; i < tags.length; i++) {
                byte[] epc = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getEPC());
                byte[] tid = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getTID());
                byte[] freq = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getFreq());
                byte[] rssi = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getRSSI());

                Log.i(TAG, "mapSerial2NlsTags: " + String.format("epc:%s,invTime:%s", tags[i].getEPC(), tags[i].getInvTimes()));
                // When a hex field decodes to null, its length, frequency or RSSI falls back to 0.
                int epcLen = epc != null ? epc.length : 0;
                int tidLen = tid != null ? tid.length : 0;
                int freqInt = freq != null ? HexUtil.bytes2int(freq) : 0;
                // The decoded RSSI is shifted down by 256, so a decoded value of 196 becomes -60.
                int rssiInt = rssi != null ? HexUtil.bytes2int(rssi) - 256 : 0;
                Log.i(TAG, "mapSerial2NlsTags: " + String.format("epc:%s,freq:%s,rssi:%s,freqInt:%s,rssiInt:%s",
                        tags[i].getEPC(), com.elmeno.uhf.lib.HexUtil.bytesToHexString(freq), com.elmeno.uhf.lib.HexUtil.bytesToHexString(rssi),
                        freqInt, rssiInt));
                // Fields not taken from the tag are filled with 0 or null.
                info[i] = new TagInfo(
                        (byte) 0x00,
                        freqInt,
                        0,
                        (short) tidLen,
                        tid,
                        null,
                        (short) epcLen,
                        null,
                        null,
                        epc,
                        0,
                        null,
                        tags[i].getInvTimes(),
                        rssiInt
                );
            }

            return info;
        }
    }
}
