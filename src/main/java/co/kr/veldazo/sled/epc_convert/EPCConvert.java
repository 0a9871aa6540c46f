/*
 * Turns the hex text of a tag report into a GS1-style string. It takes the 24 hex digits after the
 * PC word as a 96-bit number and reads its 8-bit header and 3-bit partition. The partition table
 * then splits the remaining bits into company, reference and serial fields. Short reports, unknown
 * headers and partition 7 give an empty result, and a null report gives null.
 */
package co.kr.veldazo.sled.epc_convert;

import java.math.BigInteger;

/**
 * Decodes the EPC of a tag report (its leading hex digits, after the 4-digit PC word) by the GS1
 * tag data standard header: SGTIN-96 (0x30) gives "sgtin:company.item.serial", SSCC-96 (0x31)
 * "sscc:company.serial", SGLN-96 (0x32) "sgln:company.location.extension". Other headers give "".
 */
public class EPCConvert {

    private static final EPCConvert INSTANCE = new EPCConvert();
    /**
     * Indexed by partition; the first number of each row is the company-prefix bit count that
     * decode reads.
     */
    private static final int[][] PARTITIONS = {{40, 4}, {37, 7}, {34, 10}, {30, 14}, {27, 17}, {24, 20}, {20, 24}};

    public static EPCConvert getInstance() {
        return INSTANCE;
    }

    public EPCData decode(String report) {
        if (report == null) {
            return null;
        }
        int end = 0;
        while (end < report.length() && Character.digit(report.charAt(end), 16) >= 0) {
            end++;
        }
        // The run of hex digits at the start must cover the 4-digit PC word and the 24-digit EPC,
        // so a report whose first 28 characters are not all hex ends here.
        if (end < 4 + 24) {
            return new EPCData("");
        }
        String epc = report.substring(4, 4 + 24);
        BigInteger v = new BigInteger(epc, 16);
        int header = v.shiftRight(88).intValue() & 0xff;
        int partition = v.shiftRight(82).intValue() & 0x7;
        if (partition > 6 || header < 0x30 || header > 0x32) {
            return new EPCData("");
        }
        int companyBits = PARTITIONS[partition][0];
        // For SGTIN with partition 5, the company takes 24 bits and the item reference 44 - 24 =
        // 20 bits, which start at bit 82 - 24 - 20 = 38.
        int restBits = (header == 0x30 ? 44 : header == 0x31 ? 58 : 41) - companyBits;
        int serialBits = header == 0x30 ? 38 : header == 0x31 ? 24 : 41;
        BigInteger company = bits(v, 82 - companyBits, companyBits);
        BigInteger rest = bits(v, 82 - companyBits - restBits, restBits);
        BigInteger serial = bits(v, 0, serialBits);
        String name = header == 0x30 ? "sgtin" : header == 0x31 ? "sscc" : "sgln";
        if (header == 0x31) {
            return new EPCData(name + ":" + company + "." + rest);
        }
        return new EPCData(name + ":" + company + "." + rest + "." + serial);
    }

    private static BigInteger bits(BigInteger v, int shift, int count) {
        return v.shiftRight(shift).and(BigInteger.ONE.shiftLeft(count).subtract(BigInteger.ONE));
    }
}
