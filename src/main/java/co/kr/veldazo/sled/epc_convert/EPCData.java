package co.kr.veldazo.sled.epc_convert;

/** The decoded form of a tag's EPC; empty when the EPC follows no known scheme. */
public class EPCData {

    private final String decodeData;

    EPCData(String decodeData) {
        this.decodeData = decodeData;
    }

    public String getDecodeData() {
        return decodeData;
    }
}
