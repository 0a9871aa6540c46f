/*
 * Converts reader settings, codes and tag records between the app-level reader API (UHFReader
 * enums and TagInfo) and two device layers: the Newland SDK types and the URF520 command enums. It
 * also converts serial-port Tag beans into TagInfo. Every nested class is a stateless group of
 * static mappers. The table-driven ones fill a forward HashMap in a static block and then build
 * the reverse table with mapInvert, so each forward table must stay one-to-one in its values.
 * Unknown inputs mostly fall back to a fixed per-method default rather than throwing.
 */
package com.elmeno.uhf.lib.adapters.newland;

import aidc.uhf.pda.args_comm.NLApisModule;
import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.newland.urf520.TagOperation;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Mapper {
    /**
     * Swaps keys and values. If two keys share a value, the key iterated last wins, and HashMap
     * iteration order is unspecified. For example, {1→1, 2→0, 4→2} becomes {1→1, 0→2, 2→4}.
     */
    private static <K, V> Map<V, K> mapInvert(Map<K, V> map) {
        Map<V, K> result = new HashMap<V, K>();
        for (K key : map.keySet()) {
            result.put(map.get(key), key);
        }
        return result;
    }

    /**
     * Returns defVal both when the key is absent and when it maps to null, so callers never
     * receive null for a boxed Integer.
     */
    private static <K, T> T getMapValue(Map<K, T> map, K key, T defVal) {
        return map.get(key) == null ? defVal : map.get(key);
    }

    public static class TagInfos {
        private final static String TAG = TagInfos.class.getSimpleName();

        /**
         * Builds a GEN2 TagInfo from one inventory record. The TID comes from mTidInfo when its
         * length is positive. Otherwise it comes from the first entry of mTransReply when
         * mCntReply is positive. If neither applies, tidData stays null and tidLen stays 0.
         */
        public static TagInfo map(NLInvTagT tFrom){
            // An epcLength of 0 passes this check and yields an empty EPC array.
            if (tFrom==null || tFrom.mEpcInfo==null || tFrom.mEpcInfo.epcLength <0)  return null;

            byte[] tidData = null;
            int tidLen=0;
            if (tFrom.mTidInfo!=null && tFrom.mTidInfo.tidLength>0){
                Log.d(TAG, "tFrom.mTidInfo.tidLength:=" +tFrom.mTidInfo.tidLength);
                tidLen = tFrom.mTidInfo.tidLength;
                // copyOfRange always returns exactly tidLen bytes, padding with zeros if the tid
                // buffer is shorter.
                tidData = Arrays.copyOfRange(tFrom.mTidInfo.tid, 0, tidLen);
            }
            else if(tFrom.mCntReply>0) {
                Log.d(TAG, "[embedDataLen] -> tFrom.mTransReply[0].len:=" + tFrom.mTransReply[0].len);
                if (tFrom.mTransReply[0].len>0) {
                    // The reply's first byte is skipped, so one byte is dropped from the length.
                    // For example, len 13 copies data[1..12] and gives tidLen 12.
                    tidLen = tFrom.mTransReply[0].len-1;
                    tidData = Arrays.copyOfRange(tFrom.mTransReply[0].data, 1, tFrom.mTransReply[0].len);
                    Log.d(TAG, "[embedDataHex]:=" + NLApisModule.bytesToHexStr(tidData, 0, tidLen));
                }
            }

            // System.arraycopy throws IndexOutOfBoundsException if epcLength exceeds the epc
            // buffer, whereas copyOfRange would pad.
            byte[] bytesEPC = subArray(tFrom.mEpcInfo.epc, tFrom.mEpcInfo.epcLength);
            byte antId = tFrom.mEpcInfo.antenna;
            short rssi = tFrom.mEpcInfo.rssi;
            int freq = (int)tFrom.mEpcInfo.freq;
            short phase = 0;

            // crLen is the EPC byte count after trimming to epcLength.
            short crLen = (short)bytesEPC.length;
            // storedCrc is split into two bytes, high byte first.
            byte[] crc = new byte[]{ (byte)(tFrom.mCrcInfo.storedCrc >> 8), (byte)tFrom.mCrcInfo.storedCrc };

            byte[] tidNull = null;

            byte bytesPC[] = tFrom.mEpcInfo.pc;
            // The mask keeps the low 8 bits as an unsigned count, so a byte value of -1 reads as
            // 255.
            int readCnt = tFrom.mReadCnt &0xff;

            // Phase is always 0, and the protocol is always GEN2.
            return new TagInfo(antId,freq,phase,(short)tidLen,tidData,tidNull,crLen,bytesPC,crc,bytesEPC,0,TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2,readCnt,rssi);

        }


        private static byte[] subArray(byte[] src, int len) {
            byte[] dst = new byte[len];
            System.arraycopy(src, 0, dst, 0, len);
            return dst;
        }
    }

    public static class RegionHopTable {

        /**
         * Picks the SDK frequency table for a region code. The default label shares the 0x1
         * branch, so any unlisted code, such as 0x2, gets the FCC table.
         */
        public static int[] map(int from) {
            switch (from) {
                case 0x6: // 中国
                    return NLArgUrmDefines.DEF_FREQS_CHINA;
                case 0x8: //ETSI
                    return NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
                default:
                case 0x1: // FCC
                    return NLArgUrmDefines.DEF_FREQS_FCC;
                case 0xFF: // ALL
                    return NLArgUrmDefines.DEF_FREQS_ALL;
            }
        }
    }

    public static class Region {
        /**
         * Converts a Region_Conf value to the device region code. RG_PRC and RG_PRC2 both give 10,
         * and RG_NA and any other constant give 0. Because mapInvert turns 10 back into RG_PRC
         * only, RG_PRC2 does not survive a round trip.
         */
        public static int map(int from) {
            UHFReader.Region_Conf elmenoRegion = UHFReader.Region_Conf.valueOf(from);
            switch (elmenoRegion) {
                case RG_OPEN:
                    return -1;
                case RG_EU3:
                    return 7;

                case RG_PRC:
                case RG_PRC2:
                    return 10;

                case RG_JP:
                    return 0x19;

                case RG_NA:
                default:
                    return 0;
            }
        }

        /**
         * Takes a byte, so a raw 0xFF from the device arrives as -1 and maps to RG_OPEN. Unlisted
         * codes fall back to RG_NA.
         */
        public static int mapInvert(byte from) {
            switch (from) {
                case -1:
                    return UHFReader.Region_Conf.RG_OPEN.value();
                case 7:
                    return UHFReader.Region_Conf.RG_EU3.value();

                case 10:
                    return UHFReader.Region_Conf.RG_PRC.value();

                case 0x19:
                    return UHFReader.Region_Conf.RG_JP.value();

                case 0:
                default:
                    return UHFReader.Region_Conf.RG_NA.value();

            }
        }
    }

    /**
     * Links API mode numbers 0x0 to 0xB (0x4 has no entry) to device mode codes. All values are
     * distinct, so the inverse table is complete.
     */
    public static class Mode {
        static Map<Integer, Integer> map = new HashMap<>();
        static {
            map.put(0x0, 0x67);
            map.put(0x1, 0x12E);
            map.put(0x2, 0x78);
            map.put(0x3, 0x143);
            map.put(0x5, 0x159);
            map.put(0x6, 0x158);
            map.put(0x7, 0xDF);
            map.put(0x8, 0xDE);
            map.put(0x9, 0xF1);
            map.put(0xA, 0xF4);
            map.put(0xB, 0x11D);
        }
        static Map<Integer, Integer> mapInverted = mapInvert(map);
        /**
         * Returns -1 for an unlisted mode, for example 0x4.
         */
        public static int it2Yjy(int from) {
            return getMapValue(map, from, -1);
        }

        /**
         * Returns 0 for an unknown device code, which is the same as the result for the device
         * code of API mode 0x0.
         */
        public static int yJy2It(int from) {
            return getMapValue(mapInverted, from, 0);
        }
    }

    /**
     * Maps lock-type flags 1, 2 and 4 to device values 1, 0 and 2. Both directions default to 1,
     * so an unknown value looks the same as flag 1. For example, yJy2It(0) gives 2.
     */
    public static class BankOperationLockMode {
        static Map<Integer, Integer> map = new HashMap<>();
        static {
            map.put(0x1, 0x1);
            map.put(0x2, 0x0);
            map.put(0x4, 0x2);
        }

        static Map<Integer, Integer> mapInverted = mapInvert(map);

        public static int it2Yjy(int from) {
            return getMapValue(map, from, 1);
        }

        public static int yJy2It(int from) {
            return getMapValue(mapInverted, from, 1);
        }
    }

    /**
     * Each single-bit memory flag maps to a descending index, from 0x1→4 down to 0x10→0. Combined
     * flags such as 0x3 are not in the table.
     */
    public static class BankOperationLockMemory {
        static Map<Integer, Integer> map = new HashMap<>();

        static {
            map.put(0x1, 0x4);
            map.put(0x2, 0x3);
            map.put(0x4, 0x2);
            map.put(0x8, 0x1);
            map.put(0x10, 0x0);
        }

        static Map<Integer, Integer> mapInverted = mapInvert(map);

        public static int it2Yjy(int from) {
            // The default 0 equals the mapping for 0x10, so an unknown or combined flag is treated
            // like 0x10.
            return getMapValue(map, from, 0);
        }

        public static int yJy2It(int from) {
            // The default 0x10 is the inverse of index 0, so unknown indexes also resolve to that
            // flag.
            return getMapValue(mapInverted, from, 0x10);
        }
    }

    /**
     * Adds no members. Calls to BankOperationWrite.map resolve to the static methods inherited
     * from BankOperationRead, so reads and writes share one bank numbering.
     */
    public static class BankOperationWrite extends BankOperationRead {
    }

    public static class BankOperationRead {
        /**
         * Numbers the banks RESERVED=0, EPC=1, TID=2, USER=3. Any other constant gives -1, and a
         * null argument throws NullPointerException in the switch.
         */
        public static int map(UHFReader.BANK_TYPE bankType) {
            switch (bankType) {
                case RESERVED:
                    return 0;
                case EPC:
                    return 1;
                case TID:
                    return 2;
                case USER:
                    return 3;
                default:
                    return -1;
            }
        }

        /**
         * Passes 0 through 3 through unchanged and rejects anything else with -1.
         */
        public static int map(int from) {
            switch (from) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 3:
                    return 3;
                case 2:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    /**
     * Uses the same bank numbering as BankOperationRead, applied to filter parameters.
     */
    public static class BankFilter {
        public static int map(UHFReader.BANK_TYPE bankType) {
            switch (bankType) {
                case RESERVED:
                    return 0;
                case EPC:
                    return 1;
                case TID:
                    return 2;
                case USER:
                    return 3;
                default:
                    return -1;
            }
        }

        public static int map(int from) {
            switch (from) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 3:
                    return 3;
                case 2:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    public static class ResultCode {
        private final static String TAG = ResultCode.class.getSimpleName();
        /**
         * Only 0 counts as success. Every other code, including -1 and -256, becomes IO_ERR.
         */
        public static UHFReader.READER_STATE map(int code){
            switch (code) {
                case 0 :
                    return UHFReader.READER_STATE.OK_ERR;
                case -1:
                case -256:
                default:
                    return UHFReader.READER_STATE.IO_ERR;
            }
        }
    }

    public static class Silion2URF520 {

        /**
         * Matches by enum ordinal, so the result depends on the declaration order of MemoryArea.
         * Out-of-range values give EPC.
         */
        public static URF520CMDs.MemoryArea mapMemDetail(int value) {
            URF520CMDs.MemoryArea res = URF520CMDs.MemoryArea.EPC;
            for (URF520CMDs.MemoryArea area : URF520CMDs.MemoryArea.values()) {
                if (area.ordinal() == value) {
                    res = area;
                    break;
                }
            }
            return res;
        }

        /**
         * 1 gives UNLOCK and 4 gives LOCK_PEM. Every other value, including 2, gives LOCK.
         */
        public static TagOperation.LockOperator mapLockType(int value) {
            TagOperation.LockOperator res = TagOperation.LockOperator.LOCK;
            switch (value) {
                case 1:
                    res = TagOperation.LockOperator.UNLOCK;    // 解锁
                    break;
                case 4:
                    res = TagOperation.LockOperator.LOCK_PEM; // 永久锁
                    break;
            }
            return res;
        }

        /**
         * Value 8 yields null, so callers must handle null. Values other than 1, 2, 8 and 16 (for
         * example 4) give EPC.
         */
        public static TagOperation.MemoryAreaLock mapLockArea(int value) {
            TagOperation.MemoryAreaLock res = TagOperation.MemoryAreaLock.EPC;
            switch (value) {
                case 1:
                    res = TagOperation.MemoryAreaLock.KILL_PWD;
                    break;
                case 2:
                    res = TagOperation.MemoryAreaLock.ACCESS_PWD;
                    break;
                case 8:
                    res = null; // EPC ID
                    break;
                case 16:
                    res = TagOperation.MemoryAreaLock.USER;
                    break;
            }
            return res;
        }

        /**
         * Matches by ordinal and returns null when the value is outside the enum's range.
         */
        public static URF520CMDs.InvMode mapInvMode(int value) {

            URF520CMDs.InvMode res = null;

            for (URF520CMDs.InvMode mode : URF520CMDs.InvMode.values()) {
                if (value == mode.ordinal()) {
                    res = mode;
                    break;
                }
            }
            return res;
        }

        /**
         * Matches by ordinal. Unlike mapMemDetail, it returns null instead of a default when
         * nothing matches.
         */
        public static URF520CMDs.MemoryAreaFilter mapAreaFilter(int value) {
            for (URF520CMDs.MemoryAreaFilter modeIter : URF520CMDs.MemoryAreaFilter.values()) {
                if (modeIter.ordinal() == value)
                    return modeIter;
            }
            return null;
        }

    }

    public static class URF520 {
        /**
         * Accepts the region codes 1, 6, 8, 10 and 255. Every other code gives NorthAmerica.
         */
        public static URF520CMDs.FreqRegion mapFreqRegion(int region) {
            URF520CMDs.FreqRegion FreqRegion = URF520CMDs.FreqRegion.NorthAmerica;
            switch (region) {
                case 1:
                    FreqRegion = URF520CMDs.FreqRegion.NorthAmerica;
                    break;
                case 6:
                    FreqRegion = URF520CMDs.FreqRegion.China_H;
                    break;
                case 8:
                    FreqRegion = URF520CMDs.FreqRegion.Europe;
                    break;
                case 10:
                    FreqRegion = URF520CMDs.FreqRegion.China_L;
                    break;
                case 255:
                    FreqRegion = URF520CMDs.FreqRegion.ALL;
                    break;


            }
            return FreqRegion;
        }

        /**
         * The reverse of mapFreqRegion(int): for the five listed codes, a round trip returns the
         * same code. Any other constant gives 1, and a null argument throws NullPointerException.
         */
        public static int mapFreqRegion(URF520CMDs.FreqRegion freqRegion) {
            int res = 1;

            switch (freqRegion) {
                case China_L:
                    res = 10;
                    break;
                case NorthAmerica:
                    res = 1;
                    break;
                case Europe:
                    res = 8;
                    break;
                case China_H:
                    res = 6;
                    break;
                case ALL:
                    res = 255;
                    break;
            }
            return res;
        }

        /**
         * Values 0 to 3 select S0 to S3, and anything else gives S0.
         */
        public static URF520CMDs.Session mapSession(int value) {
            URF520CMDs.Session session = URF520CMDs.Session.S0;
            switch (value) {
                case 1:
                    session = URF520CMDs.Session.S1;
                    break;
                case 2:
                    session = URF520CMDs.Session.S2;
                    break;
                case 3:
                    session = URF520CMDs.Session.S3;
                    break;
                case 0:
                    session = URF520CMDs.Session.S0;
                    break;
            }
            return session;
        }

        /**
         * The loop does not break, but ordinals are unique, so at most one constant matches.
         * Values outside the ordinal range keep _4.
         */
        public static URF520CMDs.QValue mapQValue(int value) {
            URF520CMDs.QValue res = URF520CMDs.QValue._4;
            for (URF520CMDs.QValue qValue : URF520CMDs.QValue.values()) {
                if (qValue.ordinal() == value)
                    res = qValue;
            }
            return res;
        }

        /**
         * Same ordinal lookup as mapQValue, with Target.A as the fallback.
         */
        public static URF520CMDs.Target mapTarget(int value) {
            URF520CMDs.Target res = URF520CMDs.Target.A;
            for (URF520CMDs.Target session : URF520CMDs.Target.values()) {
                if (session.ordinal() == value)
                    res = session;
            }
            return res;

        }
    }

    public static class TagMapper {

        public static class Lock {

            /**
             * Puts a 2-bit protect mask at bit 10+2·memoryArea and the 2-bit mode at bit
             * 2·memoryArea. The resulting 20 bits are packed into 2.5 bytes: bits 12–19, bits
             * 4–11, and bits 0–3 moved into the high nibble of the third byte. For example,
             * memoryArea 1 with mode 2 gives StMask 0x3008 and returns {0x03, 0x00, 0x80}. Areas
             * 0–4 and modes 0–3 stay within 20 bits.
             */
            public static byte[] mapMemoryMode2StMask(byte memoryArea, byte mode) {
                // 锁数据有10bit, St掩位 16bit, 格式(高低位排布, 空位补0):
                // 00000000 00000000
                // 锁掩位(保护位+锁位) memoryArea
                int memBits = 2 * memoryArea + 10;
                int memBitsMask = (3 << (memBits)); // 保护位+锁位
                System.out.println(memBitsMask);
                int memBitsAction = mode << (memBits - 10);
                System.out.println(memBitsMask);
                int StMask = memBitsMask | memBitsAction;
                System.out.println(memBitsAction);
                System.out.println(StMask);
                // Because + binds tighter than >>, this shifts by 12.
                int st2BitsMask = (StMask >> 8 + 4) & 0xFF;
                int st1BitsMaskAndAction = (StMask >> 4) & 0xFF;
                int action = (StMask << 4) & 0xF0;
                System.out.println("--");
                System.out.println(st2BitsMask);
                System.out.println(st1BitsMaskAndAction);
                System.out.println(action);
                return new byte[]{(byte) st2BitsMask, (byte) st1BitsMaskAndAction, (byte) action};
            }

            /**
             * Converts a single lock-object bit into the area index used by mapMemoryMode2StMask.
             * Unknown or combined bits give -1.
             */
            public static byte mapLockObj2St(int lockObj) {
                switch (lockObj) {
                    case 0x0001:
                        return 0x04;

                    case 0x0002:
                        return 0x03;

                    case 0x0004:
                        return 0x02;

                    case 0x0008:
                        return 0x01; // epc

                    case 0x0010:
                        return 0x00; // user
                }
                return -1;
            }

            /**
             * Converts a lock-type flag into the 2-bit mode used by mapMemoryMode2StMask. Flags 1,
             * 2 and 4 give 0, 2 and 3, and anything else gives -1.
             */
            public static byte mapLockType2St(int lockType) {
                switch (lockType) {
                    case 0x0001: // HMy_Unlock
                        return 0x00;
                    case 0x0002:
                        return 0x02; // 0000 0000 0000 0010
                    case 0x0004: // HMy_PermaLock
                        return 0x03;
                }
                return -1;
            }
        }

        public static class Bank {
            /**
             * Bank codes 0 to 3 pass through unchanged, and anything else gives -1.
             */
            public static int mapSilion2Serial(int silionBankType) {
                switch (silionBankType) {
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
    }

    public static class SettingParamMapper {

        /**
         * Integer division drops the remainder. For example, 3050 becomes 30, and
         * mapAntPowerSt2Silion then turns it into 3000, so a round trip loses anything below 100.
         */
        public static int mapAntPowerSilion2St(int power, boolean isWrite) {
            return power / 100;
        }

        /**
         * A byte above 127 arrives here as a negative number and gives a negative power.
         */
        public static int mapAntPowerSt2Silion(byte powerArg, boolean isWrite) {
            return powerArg * 100;
        }

        /**
         * Silion mode 1 gives 12 and mode 2 gives 1. Every other value gives 13.
         */
        public static int mapInvMode(int silionMode) {
            int mode = 13;
            switch (silionMode) {
                case 1:
                    mode = 12;
                    break;
                case 2:
                    mode = 1;
                    break;

            }
            return mode;
        }

        /**
         * Scans every key because Encoding does not override equals or hashCode, so a direct get
         * with a new Encoding would never match. The four strings are compared case-insensitively,
         * so they must use the same format that HexUtil.int2ByteStr produced for the table. A null
         * argument never matches, and no match gives 10.
         */
        public static int mapStEncoding2Silion(String tari, String blf, String coding, String trext) {
            for(Encoding encoding : encodings.keySet()){
                if (encoding.tAri.equalsIgnoreCase(tari)
                        && encoding.bLf.equalsIgnoreCase(blf)
                        && encoding.coding.equalsIgnoreCase(coding)
                        && encoding.tRext.equalsIgnoreCase(trext)) {
                    return encodings.get(encoding);
                }
            }
            return 10;
        }

        /**
         * A plain holder of the four link-parameter strings, compared by object identity when used
         * as a map key.
         */
        static class Encoding {
            public String tAri;
            public String bLf;
            public String coding;
            public String tRext;

            public Encoding(String tari, String blf, String coding, String trext) {
                this.tAri = tari;
                this.bLf = blf;
                this.coding = coding;
                this.tRext = trext;
            }
        }

        /**
         * Holds five link-parameter combinations, giving results 0, 1, 2, 3 and 16. The static
         * block fills it when the class loads.
         */
        public static Map<Encoding, Integer> encodings = new HashMap<Encoding, Integer>();
        static {
            encodings.put(new Encoding(HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(6),HexUtil.int2ByteStr(3),HexUtil.int2ByteStr(0)),0);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(8),HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0)),1);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(12),HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0)),2);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(12),HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(1)),3);

            encodings.put(new Encoding(HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0),HexUtil.int2ByteStr(3),HexUtil.int2ByteStr(0)),16);

        }
    }


    public static class Bean {
        static String TAG = Bean.class.getSimpleName();
        /**
         * Wraps the tag in a one-element array. Because that array is never empty, the array
         * overload returns a non-null array, and this returns its single element.
         */
        public static TagInfo mapSerial2NlsTags(Tag tag){
            return mapSerial2NlsTags(new Tag [] {tag})[0];
        }
        /**
         * Returns null for a null or empty input. Otherwise it returns one TagInfo per tag, in
         * input order.
         */
        public static TagInfo[] mapSerial2NlsTags(Tag [] tags) {
            if (null == tags || tags.length <=0 ) return null;

            TagInfo[] target = new TagInfo[tags.length];
            for (int i=0;i<tags.length;i++) {
                byte[] bytesEPC = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getEPC());
                byte[] tidData =  com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getTID());
                // A null result from hex2byte is recorded as a length of 0 rather than throwing.
                int crLen = bytesEPC ==null?0: bytesEPC.length;
                int tidLen = tidData ==null?0: tidData.length;
                Log.i(TAG, String.format("mapSerial2NlsTags: epc:%s,invTime:%s",tags[i].getEPC(),tags[i].getInvTimes()));
                // Only the TID, EPC, their lengths and the inventory count come from the serial
                // Tag. Antenna, frequency, phase and RSSI are 0, and PC, CRC and the protocol are
                // null.
                TagInfo tagInfo=new TagInfo(
                        (byte) 0,
                        0,
                        0,
                        (short) tidLen,
                        tidData,
                        null,
                        (short) crLen,
                        null,
                        null,
                        bytesEPC,
                        0,
                        null,
                        tags[i].getInvTimes(),
                        0);
                target[i] = tagInfo;

            }
            return target;
        }

    }
}
