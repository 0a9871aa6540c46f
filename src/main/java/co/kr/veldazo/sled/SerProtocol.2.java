package co.kr.veldazo.sled;

/**
 * Serial protocol layer: it tracks which command is waiting for a reply in state and turns each
 * reply frame into a result string through setOutput.
 */
class SerProtocol extends SledBase {
    private static final String TAG;
    int cmdIndex;
    int errorCode;
    private String message;
    protected final SerialHandler serialHandler = new SerialHandler(this);
    /**
     * Starts at 0, the same value written back once a reply has been handled, so a fresh instance
     * handles a frame the same way it does after a reply.
     */
    int state = 0;
    private ProtocolData protocolData;

    // Parses a response frame for the command currently pending and stores the result text.
    protected int analyzeSDE710(byte[] buffer) {
        // Read once so every branch below tests the same value, even if another thread changes the
        // state while the frame is parsed.
        int currentState = this.getState();
        // Preset so that any early return leaves "-1" as the result. Those returns also skip the
        // state reset at the end, so the command stays pending and a later frame can still answer
        // it.
        this.setOutput("-1");
        Logger.log(3, false, TAG, "analyzeSDE710::state = " + currentState);
        if (currentState == 66112) {
            // The frame is accepted only if isValidCommand approves byte 6 for the pending state.
            // This first group stores the payload without the isConnected check that most later
            // branches make.
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readPayload(buffer));
        } else if (currentState == 66128) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readPayload(buffer));
        } else if (currentState == 66144) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readPayload(buffer));
        } else if (currentState == 66640) {
            // The callback fires before validation, so it is raised for every frame seen in this
            // state, including frames that are then rejected.
            this.notifyCallback(4, 90, 0, (Object) null);
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readPayload(buffer));
        } else if (currentState == 67392) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // Unlike the neighbouring branches, this one stores readString's result rather than
            // readPayload's or readText's, so a change of reader must be matched per branch.
            this.setOutput(this.readString(buffer));
        } else if (currentState == 67376) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // For this set command the payload is not parsed; once the frame is accepted, the
            // result is always "0".
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            this.setOutput("0");
        } else if (currentState == 67424) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // The version arrives as a hex string and is reported in decimal, e.g. "1A" becomes
            // "26". If readString gives null, the result stays "-1", but the state is still reset
            // below.
            String versionHex = this.readString(buffer);
            if (versionHex != null) {
                String versionValue = Integer.toString(ByteUtils.parseInt(versionHex, 16), 10);
                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = " + versionHex + " ,val = " + versionValue);
                this.setOutput(versionValue);
            }
        } else if (currentState == 67408) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // The payload is read only for the log line; the caller always receives "0".
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + this.readString(buffer));
            this.setOutput("0");
        } else if (currentState == 65552) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // applyByte runs only for frames longer than 7 bytes. The result is "0" either way, so
            // a short accepted frame still reports success.
            if (buffer != null && buffer.length > 7) {
                this.applyByte(buffer[6]);
            }
            this.setOutput("0");
        } else if (currentState == 65568) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput("0");
        } else if (currentState == 65584) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readText(buffer));
        } else if (currentState == 66448) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readPayload(buffer));
        } else if (currentState == 66064) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // In mode 1 the reply is answered from getChargingState() and the frame text is
            // ignored. In any other mode the frame text is the result.
            if (this.getMode() == 1) {
                this.setOutput(this.getChargingState());
            } else {
                this.setOutput(this.readText(buffer));
            }
        } else if (currentState == 66944) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            this.setOutput(this.readText(buffer));
        } else if (currentState == 66080) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            // Branches from here on return "-5" when isConnected rejects the frame. That is a
            // handled answer, so the state is still cleared; only a failed isValidCommand leaves
            // it pending.
            if (this.isConnected(buffer)) {
                this.setOutput(this.readValue(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65616) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readValue(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66832) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                // These states take their result from readDetail instead of readValue or readText.
                this.setOutput(this.readDetail(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66864) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readDetail(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66896) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readDetail(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66928) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readDetail(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66400) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readValue(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66560) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readValue(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66704) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66672) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67088) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67104) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67120) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67136) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67152) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67168) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67184) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67200) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67216) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67328) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readValue(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65632) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65648) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65664) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65680) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66384) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66048) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65792) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                // For these states success carries no data and is reported as "0", with "-5" when
                // isConnected fails.
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65808) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66688) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66656) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65824) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65888) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66576) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66592) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67344) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67360) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66816) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66848) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66880) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66912) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66336) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65904) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65920) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66368) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65936) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65872) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66352) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65840) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65856) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                // The result comes from getRtcPayload, the only branch that uses it.
                this.setOutput(this.getRtcPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66160) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66176) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66192) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66304) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66320) {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readPayload(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else {
            if (buffer.length < 6 || !this.isValidCommand(currentState, buffer[6])) {
                return 0;
            }
            if (this.isConnected(buffer)) {
                this.setOutput(this.readText(buffer));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        }
        // Reached after every accepted frame, whether the result is data, "0", "-5" or "-1" from a
        // null version. The pending command is cleared, so a second reply to it falls into the
        // default branch.
        this.setState(0, this.getState());
        // The return value is always 0 and carries no status; callers must read the result set
        // through setOutput.
        return 0;
    }

    /**
     * Writes a single zero byte to the serial link; per its log line, this traffic keeps the UART
     * from suspending.
     */
    private void sendKeepAlive() {
        try {
            this.sendBytes(new byte[]{(byte) 0});
            Logger.log(3, false, "PCP", " Keep-alive dummy sent to prevent UART Suspend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
