package co.kr.veldazo.sled;

/**
 * Parses a sled barcode (SB) reply frame: 'S' 'P' 06 LENhi LENlo, then type, status, flags,
 * sub-status, result and the data bytes, then two checksum bytes. Types: 1 ack, 2 revision
 * (version;model;serial;build), 3 parameter, 4 region, 5 decode data, 8 keep-alive, 9 lock
 * configuration, 12 decode timeout. The second set of names reads the same fields.
 */
class NotifySetting {

    private int type;
    private int status;
    private int flags;
    private int subStatus;
    private int result;
    private String data = "";
    private String version;
    private String model;
    private String serial;
    private String buildInfo;
    private String regionInfo;

    void parse(byte[] frame) {
        reset();
        if (frame == null || frame.length < 12) {
            status = -1;
            return;
        }
        int len = Math.min(frame.length, (frame[3] & 0xff) << 8 | (frame[4] & 0xff));
        type = frame[5] & 0xff;
        status = frame[6];
        flags = frame[7] & 0xff;
        subStatus = frame[8] & 0xff;
        result = frame[9];
        StringBuilder sb = new StringBuilder();
        for (int i = 10; i < len - 2; i++) {
            sb.append((char) (frame[i] & 0xff));
        }
        data = sb.toString();
    }

    int getType() { return type; }
    int getCommandType() { return type; }
    int getStatus() { return status; }
    int getErrorCode() { return status; }
    int getFlags() { return flags; }
    int getKeepAliveState() { return subStatus; }
    int getSubStatus() { return subStatus; }
    int getKeepAliveResult() { return result; }
    int getResultCode() { return result; }
    String getValue() { return data; }
    String getPayload() { return data; }
    String getLockConfig() { return data; }
    String getMessage() { return data; }

    private String part(int index) {
        String[] parts = data.split(";", -1);
        return index < parts.length ? parts[index] : "";
    }

    void parseVersion() { version = part(0); }
    void parseModel() { model = part(1); }
    void parseSerial() { serial = part(2); }
    void parseBuildInfo() { buildInfo = part(3); }
    void parseRegionInfo() { regionInfo = data; }

    void reset() {
        type = 0;
        status = 0;
        flags = 0;
        subStatus = 0;
        result = 0;
        data = "";
    }

    void clearBuffer() { data = ""; }
    void clearState() { status = 0; subStatus = 0; }
    void clearData() { version = model = serial = buildInfo = regionInfo = null; }
    void clearLength() { result = 0; }
}
