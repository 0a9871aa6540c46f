package co.kr.veldazo.sled.packageUpdate;

/** One entry of a firmware package: its type ("MCU", "RFID"), start offset and size in the file. */
public class PkgEntryInfo {

    private final String fwType;
    private final long fwStartOffset;
    private final long fwSize;

    public PkgEntryInfo(String fwType, long fwStartOffset, long fwSize) {
        this.fwType = fwType;
        this.fwStartOffset = fwStartOffset;
        this.fwSize = fwSize;
    }

    public String getFWType() {
        return fwType;
    }

    public long getFWStratOffset() {
        return fwStartOffset;
    }

    public long getFWSize() {
        return fwSize;
    }

    @Override
    public String toString() {
        return fwType + "@" + fwStartOffset + "+" + fwSize;
    }
}
