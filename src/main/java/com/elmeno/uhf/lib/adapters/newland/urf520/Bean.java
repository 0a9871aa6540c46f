/*
 * Decodes response frames from a UHF reader into typed result objects. Each nested subclass names
 * a six-character ASCII tag/subtag. The shared path trims a fixed frame envelope in
 * getTagSubTagData, splits the rest on the tag/subtag bytes in killTagSubtag, and in getData also
 * drops the final byte, before the ASCII digits or text are parsed. getResultCode stores the last
 * byte of the trimmed frame in the instance field mRstCode, which SingleTag.isSuccess checks
 * before it inspects the payload status. Where getBean returns a value, it is a new instance or
 * list, not the parser object itself.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * T is the type getBean produces. Most subclasses use their own type, while AntPower returns a
 * list of itself.
 */
public abstract class Bean<T> {
    private static final String TAG = "Bean";
    /**
     * Several subclasses return null, either for input that is too short or because they parse
     * nothing, so callers must check the result before using it.
     */
    public abstract T getBean(byte[] data);
    /**
     * Gives the ASCII marker that killTagSubtag splits on. Freqs builds it from its region field,
     * and every other subclass returns a constant.
     */
    protected abstract String tagSubtag();
    /**
     * Keeps its last value between calls: when the trimmed frame is empty or null, getResultCode
     * returns the previous code, or 0 on a fresh instance.
     */
    protected byte mRstCode = 0;

    /**
     * Static form of getTagSubTagData plus killTagSubtag plus a tail trim. It splits the whole
     * frame on the given tag/subtag and keeps the piece at index 1. Frames shorter than 9 bytes
     * give null, and a missing piece gives an empty array.
     */
    public static byte[] getDataField(byte[] data, String tagST) {
        if (data == null || data.length < 9) {
            return null;
        }
        byte[] src = new byte[data.length - 9];
        System.arraycopy(data, 7, src, 0, src.length);
        byte[] T1 = tagST.getBytes(StandardCharsets.US_ASCII);
        List<byte[]> rstSplit = HexUtil.splitBytes(data, T1);
        if (rstSplit == null || rstSplit.size() < 1) {
            System.out.println("split rst no");
        }
        for (int i = 0; rstSplit != null && i < rstSplit.size(); i++) {
            byte[] token = rstSplit.get(i);
            System.out.println(i + " split " + HexUtil.bytes2HexString(token));
        }
        byte[] realData = (rstSplit != null && rstSplit.size() >= 2) ? rstSplit.get(1) : new byte[0];
        // Drops the last three bytes of the kept piece. For example, a 5-byte piece becomes its
        // first 2 bytes, and a piece of 3 bytes or fewer becomes empty.
        if (realData != null && realData.length > 3) {
            byte[] realData1 = new byte[realData.length - 3];
            System.arraycopy(realData, 0, realData1, 0, realData1.length);
            realData = realData1;
        } else {
            realData = new byte[0];
        }
        return realData;
    }

    /**
     * Reads the final byte of the trimmed frame, so it depends on getTagSubTagData's 7-byte and
     * 2-byte cut. For a 20-byte frame this is byte index 17 of the original.
     */
    public byte getResultCode(byte[] data) {
        byte[] rstByte = getTagSubTagData(data);
        if (!HexUtil.isArrayEmpty(rstByte)) {
            mRstCode = rstByte[rstByte.length - 1];
        }
        Log.i(TAG, "getResultCode: " + HexUtil.byte2HexString(mRstCode));
        return mRstCode;
    }


    /**
     * Removes the first 7 and the last 2 bytes of the frame. A 20-byte frame yields 11 bytes
     * copied from indices 7 to 17. Exactly 9 bytes yield an empty array, and fewer than 9 yield
     * null.
     */
    protected byte[] getTagSubTagData(byte[] data) {
        if (data == null || data.length < 9) {
            return null;
        }
        byte[] src = new byte[data.length - 9];
        System.arraycopy(data, 7, src, 0, src.length);
        // new String here uses the platform default charset, while the markers are encoded as
        // US-ASCII.
        Log.i(TAG, "getTagSubTagData: " + HexUtil.bytes2HexString(src) + " ASCII : " + new String(src));
        return src;
    }

    /**
     * Splits the trimmed frame on the subclass's tag/subtag bytes and returns the piece at index
     * 1, which the parsers treat as the payload after the marker. With fewer than two pieces it
     * returns an empty array, never null.
     */
    protected byte[] killTagSubtag(byte[] src) {
        String tagSubtag = tagSubtag();
        System.out.println("tagSubtag " + tagSubtag + " cls is : " + getClass().getSimpleName());
        byte[] T1 = tagSubtag.getBytes(StandardCharsets.US_ASCII);
        List<byte[]> rstSplit = HexUtil.splitBytes(src, T1);
        if (rstSplit == null || rstSplit.size() < 1) {
            System.out.println("split rst no");
        }
        for (int i = 0; rstSplit != null && i < rstSplit.size(); i++) {
            byte[] token = rstSplit.get(i);
            System.out.println(i + " split " + HexUtil.bytes2HexString(token));
        }
        return (rstSplit != null && rstSplit.size() >= 2) ? rstSplit.get(1) : new byte[0];
    }

    /**
     * Full payload pipeline: trim the envelope, cut at the tag/subtag, then drop the final byte.
     * For a payload of bytes '1','2',x the result is "12". Payloads shorter than 2 bytes give
     * null.
     */
    protected byte[] getData(byte[] data) {
        byte[] tagSubTagData = getTagSubTagData(data);
        byte[] bean = killTagSubtag(tagSubTagData);
        if (bean != null && bean.length >= 2) {
            byte[] real = new byte[bean.length - 1];
            System.arraycopy(bean, 0, real, 0, real.length);
            Log.i(TAG, "getData: " + String.format("data:%s,asc:%s", HexUtil.bytes2HexString(real), new String(real)));
            return real;
        }
        return null;
    }

    /**
     * Result of a tag read; the value is the data field of the response.
     * @see #getData(byte[])
     */
    public static class TagValueRead extends SingleTag<TagValueRead> {
        /**
         * Null when getData found fewer than 2 payload bytes.
         */
        byte[] value;
        @Override
        public TagValueRead getBean(byte[] data) {
            byte[] valueReal = getData(data);
            TagValueRead read = new TagValueRead();
            read.value = valueReal;
            return read;
        }

        @Override
        protected String tagSubtag() {
            return "URFTRD";
        }

        public byte[] getValue() {
            return value;
        }

    }


    /**
     * Write, kill and lock parse no payload; getBean returns null and their tag/subtag plus the
     * inherited isSuccess carry the behavior.
     */
    public static class TagValueWrite extends SingleTag<TagValueWrite> {

        @Override
        public TagValueWrite getBean(byte[] data) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTWR";
        }
    }

    public static class TagValueKill extends SingleTag<TagValueKill> {
        @Override
        protected String tagSubtag() {
            return "URFTKL";
        }

        @Override
        public TagValueKill getBean(byte[] data) {
            return null;
        }
    }

    public static class TagValueLock extends SingleTag<TagValueLock> {

        @Override
        protected String tagSubtag() {
            return "URFTLK";
        }

        @Override
        public TagValueLock getBean(byte[] data) {
            return null;
        }
    }


    /**
     * getBean returns null, so only tagSubtag is defined for these responses.
     */
    public static class TID extends Bean<TID> {

        @Override
        public TID getBean(byte[] data) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTMG";
        }
    }

    public static class FastID extends Bean<FastID> {

        @Override
        public FastID getBean(byte[] data) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFFID";
        }
    }

    public static class TagFilterParam extends Bean<TagFilterParam> {

        /**
         * Calls getData only for its logging side effect; the result is discarded and null
         * returned.
         */
        @Override
        public TagFilterParam getBean(byte[] data) {
            getData(data);
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFIFP";
        }
    }

    public static class TagFilterEnable extends Bean<TagFilterEnable> {
        /**
         * Stays false when getData returns null, because that case short-circuits before the byte
         * comparison.
         */
        boolean enable = false;
        @Override
        public TagFilterEnable getBean(byte[] data) {
            byte[] tagSubTagData = getData(data);
            TagFilterEnable bean = new TagFilterEnable();
            // Compares the first byte with the ASCII digit '1'.
            bean.enable = tagSubTagData != null && tagSubTagData[0] == '1';
            return bean;
        }

        @Override
        protected String tagSubtag() {
            return "URFITF";
        }
    }

    public static class RSSI extends Bean<RSSI> {
        int rssi;

        public int getRssi() {
            return rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = Integer.parseInt(rssi);
        }

        /**
         * Uses only the first payload byte, so the value is one ASCII digit. A payload starting
         * with '5' gives rssi 5.
         */
        @Override
        public RSSI getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            byte[] rssiByte = new byte[1];
            System.arraycopy(real, 0, rssiByte, 0, rssiByte.length);
            RSSI rssi = new RSSI();
            rssi.setRssi(new String(rssiByte));
            return rssi;
        }

        @Override
        protected String tagSubtag() {
            return "URFTMA";
        }
    }

    /**
     * tagSubtag depends on freqRegion, so setFreqRegion must be called before this instance parses
     * a frame.
     */
    public static class Freqs extends Bean<Freqs> {
        String freqs;
        URF520CMDs.FreqRegion freqRegion;

        public void setFreqRegion(URF520CMDs.FreqRegion freqRegion) {
            this.freqRegion = freqRegion;
        }

        public String getFreqs() {
            return freqs;
        }

        public void setFreqs(String freqs) {
            this.freqs = freqs;
        }

        /**
         * Returns the payload minus its final byte as a string. For example, bytes '9','1','5',x
         * give "915". Payloads under 2 bytes give null.
         */
        @Override
        public Freqs getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            if (real == null) {
                return null;
            }
            if (real.length < 2) {
                return null;
            }
            byte[] getBytes = new byte[real.length - 1];
            System.arraycopy(real, 0, getBytes, 0, getBytes.length);
            Freqs freqs = new Freqs();
            freqs.setFreqs(new String(getBytes));
            return freqs;
        }

        @Override
        protected String tagSubtag() {
            return "URFHP" + getRegion();
        }

        /**
         * Maps the region to a one-letter suffix, so Europe yields the tag/subtag "URFHPC". Any
         * enum constant not listed gives an empty suffix.
         */
        private String getRegion() {
            switch (freqRegion) {
                case NorthAmerica:
                    return "A";
                case China_H:
                    return "B";
                case Europe:
                    return "C";
                case China_L:
                    return "D";
                case ALL:
                    return "E";
            }
            return "";
        }
    }

    public static class Region extends Bean<Region> {
        int region;

        public int getRegion() {
            return region;
        }

        /**
         * A non-numeric string is logged and ignored, leaving region at its previous value.
         */
        public void setRegion(String region) {
            Log.i(TAG, "setRegion: " + region);
            try {
                this.region = Integer.parseInt(region);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * When the payload is empty, rssiByte stays a single zero byte. Its string form then fails
         * parseInt, which setRegion catches, so the returned Region holds 0.
         */
        @Override
        public Region getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            byte[] rssiByte = new byte[1];
            try {
                if (real == null || real.length < rssiByte.length) {
                    Log.e(TAG, "Region getBean: " + String.format("bytes=%s,rst=%s", (real == null ? "null" : real.length), rssiByte.length));
                } else {
                    System.arraycopy(real, 0, rssiByte, 0, rssiByte.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Region region = new Region();
            region.setRegion(new String(rssiByte));
            return region;
        }

        @Override
        protected String tagSubtag() {
            return "URFFRE";
        }
    }

    public static class RFMode extends Bean<RFMode> {
        int v;

        public int getV() {
            return v;
        }

        public void setV(String v) {
            this.v = Integer.parseInt(v);
        }

        /**
         * Parses every payload byte except the last as a decimal integer. A payload of '3',x gives
         * 3.
         */
        @Override
        public RFMode getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            if (real.length < 2) {
                return null;
            }
            byte[] getByte = new byte[real.length - 1];
            System.arraycopy(real, 0, getByte, 0, getByte.length);
            RFMode rfMode = new RFMode();
            rfMode.setV(new String(getByte));
            return rfMode;
        }

        @Override
        protected String tagSubtag() {
            return "URFGRF";
        }
    }

    public static class Target extends Bean<Target> {
        int t;

        public int getT() {
            return t;
        }

        public void setT(String t) {
            this.t = Integer.parseInt(t);
        }

        /**
         * Target, QMode and Session all read just the first payload byte as a single decimal
         * digit. An empty payload gives null.
         */
        @Override
        public Target getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            if (real.length < 1) {
                return null;
            }
            byte[] getByte = new byte[1];
            System.arraycopy(real, 0, getByte, 0, getByte.length);
            Target target = new Target();
            target.setT(new String(getByte));
            return target;
        }

        @Override
        protected String tagSubtag() {
            return "URFGTA";
        }
    }

    public static class QValue extends Bean<QValue> {
        int q;

        public int getQ() {
            return q;
        }

        public void setQ(String q) {
            this.q = Integer.parseInt(q);
        }

        /**
         * Like RFMode, this parses all but the final byte, so a multi-digit value such as
         * '1','5',x gives 15.
         */
        @Override
        public QValue getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            if (real.length < 2) {
                return null;
            }
            byte[] getByte = new byte[real.length - 1];
            System.arraycopy(real, 0, getByte, 0, getByte.length);
            QValue bean = new QValue();
            bean.setQ(new String(getByte));
            return bean;
        }

        @Override
        protected String tagSubtag() {
            return "URFGQV";
        }
    }


    public static class QMode extends Bean<QMode> {
        int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(String v) {
            this.mode = Integer.parseInt(v);
        }

        @Override
        public QMode getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            if (real.length < 1) {
                return null;
            }
            byte[] getByte = new byte[1];
            System.arraycopy(real, 0, getByte, 0, getByte.length);
            QMode bean = new QMode();
            bean.setMode(new String(getByte));
            return bean;
        }

        @Override
        protected String tagSubtag() {
            return "URFGQM";
        }
    }

    public static class Session extends Bean<Session> {
        int session;

        public int getSession() {
            return session;
        }

        public void setSession(String v) {
            this.session = Integer.parseInt(v);
        }

        @Override
        public Session getBean(byte[] data) {
            byte[] tagSubTagData = getTagSubTagData(data);
            byte[] real = killTagSubtag(tagSubTagData);
            if (real.length < 1) {
                return null;
            }
            byte[] getByte = new byte[1];
            System.arraycopy(real, 0, getByte, 0, getByte.length);
            Session bean = new Session();
            bean.setSession(new String(getByte));
            return bean;
        }

        @Override
        protected String tagSubtag() {
            return "URFGSE";
        }
    }

    /**
     * One instance is both the parser and, through toString, the request encoder for one antenna's
     * read and write power. Equality uses antNumber alone, which lets getBean merge tokens for the
     * same antenna.
     */
    public static class AntPower extends Bean<List<AntPower>> {
        public int antNumber;
        /**
         * Both powers default to 30 when only an antenna number is given.
         */
        public int powerR = 30;
        public int powerW = 30;

        public AntPower() {}
        public AntPower(int antNumber) {
            this.antNumber = antNumber;
        }

        public AntPower(int antNumber, int powerR, int powerW) {
            this.antNumber = antNumber;
            this.powerR = powerR;
            this.powerW = powerW;
        }

        public int getAntNumber() {
            return antNumber;
        }

        public void setAntNumber(int antNumber) {
            this.antNumber = antNumber;
        }

        public int getPowerR() {
            return powerR;
        }

        public void setPowerR(int powerR) {
            this.powerR = powerR;
        }

        public int getPowerW() {
            return powerW;
        }

        public void setPowerW(int powerW) {
            this.powerW = powerW;
        }

        /**
         * Encodes read power, then a letter pair per antenna: A/B for 1, C/D for 2, E/F for 3, G/H
         * for 4. Any other number falls back to A/B. Antenna 2 with 30 and 25 gives "30C25D".
         */
        @Override
        public String toString() {
            switch (antNumber) {
                case 1:
                    return powerR + "A" + powerW + "B";
                case 2:
                    return powerR + "C" + powerW + "D";
                case 3:
                    return powerR + "E" + powerW + "F";
                case 4:
                    return powerR + "G" + powerW + "H";
                default:
                    return powerR + "A" + powerW + "B";
            }
        }

        @Override
        protected String tagSubtag() {
            return "URFAPW";
        }

        /**
         * Splits the payload on the letters A through H. The loop treats each token's final byte
         * as its letter and the bytes before it as a decimal power. For example, "30A25B" gives
         * one entry for antenna 1 with read 30 and write 25.
         */
        @Override
        public List<AntPower> getBean(byte[] data) {
            byte [] payload = killTagSubtag(getTagSubTagData(data));
            byte[] T1 = "A".getBytes(StandardCharsets.US_ASCII);
            byte[] T2 = "B".getBytes(StandardCharsets.US_ASCII);
            byte[] T3 = "C".getBytes(StandardCharsets.US_ASCII);
            byte[] T4 = "D".getBytes(StandardCharsets.US_ASCII);
            byte[] T5 = "E".getBytes(StandardCharsets.US_ASCII);
            byte[] T6 = "F".getBytes(StandardCharsets.US_ASCII);
            byte[] T7 = "G".getBytes(StandardCharsets.US_ASCII);
            byte[] T8 = "H".getBytes(StandardCharsets.US_ASCII);
            List<byte[]> rstSplit = HexUtil.splitBytesWithDelimiters(payload, T1, T2, T3, T4, T5, T6, T7, T8);
            // rstSplit is used here before the null check in the loop below.
            System.out.println(rstSplit.size());
            for (byte[] split : rstSplit) {
                System.out.println(HexUtil.bytes2HexString(split));
            }
            List<AntPower> antPowers = new ArrayList<>();
            for (int i = 0; rstSplit != null && i < rstSplit.size(); i++) {
                byte[] token = rstSplit.get(i);
                if (token != null && token.length > 1) {
                    // The letter codes 65 to 72 are 'A' to 'H'. Odd letters set read power and
                    // even letters set write power for antennas 1 to 4. Tokens of one byte or
                    // less, and any other letter, are skipped.
                    int type = token[token.length - 1];
                    byte[] ascii = new byte[token.length - 1];
                    System.arraycopy(token, 0, ascii, 0, ascii.length);
                    switch (type) {
                        case 65:
                            addRToListOnce(antPowers, 1, new String(ascii));
                            break;
                        case 66:
                            addWToListOnce(antPowers, 1, new String(ascii));
                            break;
                        case 67:
                            addRToListOnce(antPowers, 2, new String(ascii));
                            break;
                        case 68:
                            addWToListOnce(antPowers, 2, new String(ascii));
                            break;
                        case 69:
                            addRToListOnce(antPowers, 3, new String(ascii));
                            break;
                        case 70:
                            addWToListOnce(antPowers, 3, new String(ascii));
                            break;
                        case 71:
                            addRToListOnce(antPowers, 4, new String(ascii));
                            break;
                        case 72:
                            addWToListOnce(antPowers, 4, new String(ascii));
                            break;
                    }
                }
            }

            return antPowers;
        }

        /**
         * A non-numeric value is printed and skipped. An antenna first seen here keeps the default
         * write power of 30 until a write token arrives.
         */
        private void addRToListOnce(List<AntPower> antPowers, int antNum, String ascii) {
            int r;
            try {
                r = Integer.parseInt(ascii);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            AntPower source = new AntPower(antNum);
            if (antPowers.contains(source)) {
                int i = antPowers.indexOf(source);
                AntPower antPower = antPowers.get(i);
                antPower.setPowerR(r);
            } else {
                source.setPowerR(r);
                antPowers.add(source);
            }
        }

        /**
         * Unlike the read path, a non-numeric value is not caught and propagates out of getBean.
         * An antenna first seen here starts with read power 0.
         */
        private void addWToListOnce(List<AntPower> antPowers, int antNum, String ascii) {
            AntPower source = new AntPower(antNum, 0, 0);
            if (antPowers.contains(source)) {
                int i = antPowers.indexOf(source);
                AntPower antPower = antPowers.get(i);
                antPower.setPowerW(Integer.parseInt(ascii));
            } else {
                source.setPowerW(Integer.parseInt(ascii));
                antPowers.add(source);
            }
        }

        /**
         * Only antNumber is compared, so contains and indexOf find an entry whatever its power
         * values.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AntPower antPower = (AntPower) o;
            return antNumber == antPower.antNumber;
        }

        @Override
        public int hashCode() {
            return Objects.hash(antNumber);
        }
    }

    public static class ProductName extends Bean<Bean.ProductName> {
        public String name = "";

        /**
         * Works on the raw frame rather than getTagSubTagData's slice, so tagSubtag is not used in
         * parsing. With no colon, name stays empty.
         */
        @Override
        public Bean.ProductName getBean(byte[] data) {
            Bean.ProductName frequency = new Bean.ProductName();
            Log.i(TAG, "getBean: " + String.format("src:%s,asc:%s", HexUtil.bytes2HexString(data), new String(data)));
            // The name is the text after the first ':' up to CR
            byte[] body = data;
            for (int i = 0; i < body.length; i++) {
                if (body[i] != ':') {
                    continue;
                }
                Log.i(TAG, "getBean: equal colon");
                StringBuilder nameTmp = new StringBuilder();
                for (int j = i + 1; j < body.length; j++) {
                    byte bb = body[j];
                    if (bb == 0x0D) {
                        Log.i(TAG, "getBean: equal end");
                        break;
                    }
                    // Each byte is cast straight to a char, so only single-byte characters come
                    // through unchanged.
                    nameTmp.append((char) bb);
                }
                frequency.name = nameTmp.toString().trim();
                Log.i(TAG, "getBean: " + String.format("name:[%s]", frequency.name));
                break;
            }
            return frequency;
        }

        @Override
        protected String tagSubtag() {
            return "QRYPDN";
        }
    }

    /**
     * Extends the raw Bean type, so its T is not tied to getBean's return type; subclasses get
     * isSuccess in addition.
     */
    public static abstract class SingleTag<T> extends Bean {
        /**
         * Returns true only when the result code equals 6 and the chosen status byte is ASCII '0'.
         * A null or short data field, or any other code, gives false.
         */
        public boolean isSuccess(byte[] data) {
            byte code =  getResultCode(data);
            if (6 == code) {
                // The last byte of the data field is the status; '0' means success
                byte[] tagSubTagData = getData(data);
                if (tagSubTagData == null) {
                    return false;
                }
                byte status = tagSubTagData[tagSubTagData.length - 1];
                // When the last byte is 'R', the status is taken from the byte just before it. For
                // example, a data field ending in '0','R' counts as success.
                if (status == 0x52/*R*/) {
                    status = tagSubTagData[tagSubTagData.length - 2];
                }
                Log.i(TAG, "isSuccess: " + status);

                if (status == 0x30) {
                    return true;
                }
            }
            return false;
        }
    }

}
