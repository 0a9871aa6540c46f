// Stand-in for the PDA's own UHF framework (com.elmeno.android.uhf), present only on the device.
package com.elmeno.android.uhf;

/** A tag as the framework reports it. */
public class TagInfo {
    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0), SL_TAG_PROTOCOL_GEN2(1);

        private final int value;

        SL_TagProtocol(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static SL_TagProtocol valueOf(int value) {
            return value == SL_TAG_PROTOCOL_GEN2.value ? SL_TAG_PROTOCOL_GEN2 : SL_TAG_PROTOCOL_NONE;
        }
    }

    public byte AntennaID;
    public int Frequency;
    public int TimeStamp;
    public short EmbededDatalen;
    public byte[] EmbededData;
    public byte[] Res;
    public short Epclen;
    public byte[] PC;
    public byte[] CRC;
    public byte[] EpcId;
    public int Phase;
    public SL_TagProtocol protocol;
    public int ReadCnt;
    public int RSSI;

    public TagInfo(byte antennaID, int frequency, int timeStamp, short embededDatalen,
                   byte[] embededData, byte[] res, short epclen, byte[] pc, byte[] crc,
                   byte[] epcId, int phase, SL_TagProtocol protocol, int readCnt, int rssi) {
        AntennaID = antennaID;
        Frequency = frequency;
        TimeStamp = timeStamp;
        EmbededDatalen = embededDatalen;
        EmbededData = embededData;
        Res = res;
        Epclen = epclen;
        PC = pc;
        CRC = crc;
        EpcId = epcId;
        Phase = phase;
        this.protocol = protocol;
        ReadCnt = readCnt;
        RSSI = rssi;
    }
}
