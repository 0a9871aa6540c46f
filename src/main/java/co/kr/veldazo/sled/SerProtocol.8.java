package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Looper;

import com.bluebird.sled.SledManager;
import java.util.GregorianCalendar;

/**
 * Serial transport for the sled. Outgoing payloads are wrapped in 'S' 'P' frames and written
 * through SledManager. Incoming frames are turned into an output string, and the state flags are
 * cleared once a response completes.
 */
class SerProtocol extends BaseProtocol {
    protected final SerialHandler serialHandler = new SerialHandler(this);
    private static final String TAG = SerProtocol.class.getSimpleName();
    int state = 0;
    int maxRetries = 2;
    int cmdIndex;
    int errorCount = 0;
    boolean busy = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected int bcState = 0;
    protected static final Object bcStateLock = new Object();
    private SledManager sledManager;
    String responseText;
    private String cachedText;

    /**
     * Returns null for null or empty input, and uppercase hex with no separators otherwise.
     */
    private String bytesToHex(byte[] bytes, boolean skipPc) {
        if (bytes != null && bytes.length != 0) {
            StringBuilder builder = new StringBuilder();
            try {
                // With skipPc, the first two bytes are taken as the PC word. For example, a first
                // byte of 0x30 gives 0x30 >> 3 = 6, and (6 + 1) * 2 = 14 bytes: a 2-byte PC plus a
                // 12-byte EPC. A length mismatch is only logged, and the hex is still produced.
                int index = 0;
                // The upper five bits of the PC word give the EPC length in words
                if (((ByteUtils.parseToInt(String.format("%02X", bytes[0] & 255), 16) >> 3) + 1) * 2 != bytes.length) {
                    Logger.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
                }

                if (skipPc) {
                    index = 2;
                }

                for (; index < bytes.length; ++index) {
                    builder.append(String.format("%02X", bytes[index] & 255));
                }
            } catch (NegativeArraySizeException | NumberFormatException e) {
            }

            // If an exception was caught, this returns whatever digits had been appended before
            // it.
            return builder.toString();
        }

        return null;
    }

    /**
     * Returns the local time packed into 4 big-endian bytes, with the year bits at the top of byte
     * 0.
     */
    private final byte[] getCurrentTime() {
        Logger.log(3, false, TAG, "getCurrentTime");
        GregorianCalendar calendar = new GregorianCalendar();
        String second = Integer.toBinaryString(calendar.get(13));
        String minute = Integer.toBinaryString(calendar.get(12));
        String hour = Integer.toBinaryString(calendar.get(11));
        String day = Integer.toBinaryString(calendar.get(5));
        // Calendar months are zero-based, so 1 is added to store 1 to 12 in the 4-bit field.
        String month = Integer.toBinaryString(calendar.get(2) + 1);
        // The 6-bit field holds the years since 2000 only within 0..63. A value outside that range
        // changes the string's length and misaligns every later field.
        String year = Integer.toBinaryString(calendar.get(1) - 2000);
        String message = "sec = " + second + " min = " + minute + " hour = " + hour + " day = " + day + " mon = " + month + " year = " + year;
        Logger.log(3, false, TAG, message);
        // Packs the time into 32 bits: year 6, month 4, day 5, hour 5, minute 6, second 6
        String timeBits = (String.format("%6S", year) + String.format("%4S", month) + String.format("%5S", day) + String.format("%5S", hour) + String.format("%6S", minute) + String.format("%6S", second)).replaceAll(" ", "0");
        StringBuilder builder = new StringBuilder();
        builder.append("time string = ");
        builder.append(timeBits);
        Logger.log(3, false, TAG, builder.toString());
        byte[] result = new byte[4];

        for (int index = 0; index < 4; ++index) {
            // Each 8-character slice parses to 0..255 before the narrowing to a byte.
            result[index] = ByteUtils.toByte((int) Long.parseLong(timeBits.substring(index * 8, index * 8 + 8), 2));
            String hex = String.format("%02X", result[index]);
            Logger.log(3, false, TAG, hex);
        }

        return result;
    }

    /**
     * Byte 2 holds the same code that writeAck sends: 1 for ACK, 2 for NACK.
     */
    private void setAck(boolean ack) {
        if (ack) {
            this.latestAck[2] = 1;
        } else {
            this.latestAck[2] = 2;
        }

    }

    /**
     * Resends latestAck, whose byte 2 was set by the most recent writeAck.
     */
    protected int writeLatestAck() {
        Logger.log(3, true, TAG, "writeLatestAck");
        return this.sendFrame(this.latestAck);
    }

    /**
     * There is no isSledAvailable check here. A missing manager shows up as -1 from sendFrame.
     */
    protected int writeAck(boolean ack) {
        this.setAck(ack);
        byte[] packet = new byte[3];
        packet[0] = 0;
        packet[1] = 32;
        if (ack) {
            packet[2] = 1;
        } else {
            packet[2] = 2;
            Logger.log(3, true, TAG, "NACK");
        }

        return this.sendFrame(packet);
    }

    @Override
    protected int writeData(byte[] data) {
        // Return codes: -1 when the sled is unavailable, -2 for null or empty data, otherwise the
        // write result.
        if (!this.isSledAvailable()) {
            return -1;
        } else if (data != null && data.length > 0) {
            byte[] packet = new byte[data.length + 1];
            // Flag 0 marks a data frame; writeCmd uses flag 1.
            packet[0] = 0;
            System.arraycopy(data, 0, packet, 1, data.length);
            return this.sendFrame(packet);
        } else {
            return -2;
        }
    }

    protected int writeCmdByte(byte command) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            byte[] packet = new byte[]{0, command};
            return this.sendFrame(packet);
        }
    }

    protected int writeCmd(byte[] data) {
        if (!this.isSledAvailable()) {
            return -1;
        } else if (data != null && data.length > 0) {
            byte[] packet = new byte[data.length + 1];
            packet[0] = 1;
            System.arraycopy(data, 0, packet, 1, data.length);
            return this.sendFrame(packet);
        } else {
            return -2;
        }
    }

    protected int writeEncodedByte(byte command) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            // The first byte of the built packet becomes the frame flag. The rest becomes the
            // payload.
            byte[] packet = this.commandBuilder.build(command);
            return this.sendFrame(packet);
        }
    }

    protected int writeEncoded(byte command, byte[] data) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            byte[] packet = this.commandBuilder.build(command, data);
            return this.sendFrame(packet);
        }
    }

    private int sendFrame(byte[] packet) {
        // buildFrame runs outside the try block and reads packet[0]. A null or empty packet
        // therefore throws here instead of returning -1. Every caller must pass at least the flag
        // byte.
        byte[] frame = this.buildFrame(packet);
        if (frame != null && frame.length > 0) {
            try {
                // Holding writeLock for all attempts keeps frames from concurrent callers from
                // interleaving on the link.
                synchronized (this.writeLock) {
                    int result = -1;
                    // Retries the write up to 10 times
                    for (int attempt = 0; attempt < 10; ++attempt) {
                        // The loop stops at the first positive result. If all attempts fail, the
                        // last result is returned as is.
                        result = this.sledManager.BBSledWrite(frame);
                        if (result > 0) {
                            break;
                        }
                    }

                    ByteUtils.clearBytes(frame, frame.length);
                    return result;
                }
            } catch (NullPointerException e) {
            }
        }

        // Also reached when sledManager is null and the write throws NullPointerException.
        return -1;
    }

    // Frame layout: 'S' 'P', flag, total length (2 bytes), payload, checksum (2 bytes)
    private final byte[] buildFrame(byte[] packet) {
        // Six bytes are added: 'S' 'P' (2), the length (2) and the checksum (2), which is 6 + 1 -
        // 1. The flag comes from packet[0], so only packet.length - 1 payload bytes are copied.
        // The length field counts the whole frame, header and checksum included.
        int frameLength = packet.length + 6;
        byte[] frame = new byte[frameLength];
        frame[0] = 83;
        frame[1] = 80;
        frame[2] = packet[0];
        frame[3] = (byte) (frameLength >> 8 & 255);
        frame[4] = (byte) (frameLength & 255);
        System.arraycopy(packet, 1, frame, 5, packet.length - 1);
        int checksum = 0;

        // The checksum is the unsigned sum of every byte before it, kept to 16 bits. For example,
        // writeAck(true) sends packet {0, 32, 1} as the frame 53 50 00 09 20 01, preceded by the
        // flag 00 after 'S' 'P'. The sum is 83+80+0+0+9+32+1 = 205, so the checksum bytes are 00
        // CD.
        for (int index = 0; index < packet.length + 4; ++index) {
            checksum += frame[index] & 255;
        }

        frame[packet.length + 4] = (byte) (checksum >> 8 & 255);
        frame[packet.length + 5] = (byte) (checksum & 255);
        return frame;
    }

    public int readData(byte[] buffer) {
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            try {
                byte[] received = this.sledManager.BBSledRead();
                if (received != null && received.length > 0) {
                    // buffer must be at least as long as the received data; otherwise arraycopy
                    // throws, and that exception is not caught here.
                    System.arraycopy(received, 0, buffer, 0, received.length);
                    return received.length;
                } else {
                    return 0;
                }
            } catch (NullPointerException e) {
                return -1;
            }
        }
    }

    public int wakeupSerial() {
        Logger.log(3, false, TAG, "wakeupSerial");
        if (!this.isSledAvailable()) {
            return -1;
        } else {
            try {
                int result = this.sledManager.BBSledWakeup();
                // A failed wakeup re-fetches the "sled" system service for later calls. The
                // negative result is still returned to this caller.
                if (result < 0) {
                    try {
                        this.sledManager = (SledManager) this.context.getSystemService("sled");
                    } catch (NoClassDefFoundError e) {
                        Logger.log(0, true, TAG, "Can't find SLED class");
                    }
                }

                return result;
            } catch (NullPointerException e) {
                return -1;
            } catch (NoClassDefFoundError e) {
                Logger.log(0, true, TAG, "wakeupSerial::Can't find SLED class");
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Unlike wakeupSerial, this skips the isSledAvailable check and calls the manager directly.
     */
    protected int wakeupSerialInternal() {
        Logger.log(3, false, TAG, "wakeupSerialInternal");
        int result = -1;

        try {
            result = this.sledManager.BBSledWakeup();
            if (result < 0) {
                try {
                    this.sledManager = (SledManager) this.context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "Can't find SLED class");
                }
            }
        } catch (NullPointerException e) {
            result = -1;
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "wakeupSerialInternal::Can't find SLED class");
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    @Override
    protected void setState(int setFlags, int clearFlags) {
        Logger.log(3, false, TAG, "SetState " + this.describeState(clearFlags) + " -> " + this.describeState(setFlags));
        synchronized (this.stateLock) {
            if (setFlags > 0) {
                this.stateFlags |= setFlags;
            }

            if (clearFlags > 0) {
                this.stateFlags &= ~clearFlags;
            }
        }

        this.clearHotswap();
        Logger.log(3, false, TAG, "SetState = " + this.stateFlags);
    }

    @Override
    protected int getState() {
        synchronized (this.stateLock) {
            return this.stateFlags;
        }
    }

    @Override
    protected int getBCState() {
        // bcStateLock is static, so the barcode state of all instances is serialized on one lock.
        synchronized (bcStateLock) {
            return this.bcState;
        }
    }

    @Override
    protected void setBarcodeStatus(int status) {
        Logger.log(3, false, TAG, "SetBCState");
        synchronized (bcStateLock) {
            this.bcState = status;
        }

        Logger.log(3, false, TAG, "SetState = " + this.bcState);
    }

    protected boolean isEnabled() {
        return this.enabled;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected int handleResponse(byte[] data) {
        // Preset to "-1" so that every early return leaves a defined output.
        this.setOutput("-1");
        this.responseParser.parse(data);
        int errorCode = this.responseParser.getErrorCode();
        if (errorCode == 0) {
            // When flag bit 0 is set, the state flags are left untouched and no output beyond "-1"
            // is produced.
            if ((this.responseParser.getFlags() & 1) == 1) {
                return 0;
            }

            int commandType = this.responseParser.getCommandType();
            // Type 5 hands the payload to the callback and keeps the current state flags.
            if (commandType == 5) {
                this.notifyCallback(4, 88, 0, (Object) this.responseParser.getPayload());
                return 0;
            }

            // These types also return without clearing the state flags or changing the output.
            if (commandType == 7 || commandType == 11 || commandType == 6) {
                return 0;
            }

            if (commandType == 3) {
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 4) {
                this.responseParser.reset();
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 12) {
                this.notifyCallback(4, 88, -32, (Object) null);
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 9) {
                this.setOutput(this.responseParser.getMessage());
            } else if (commandType == 2) {
                this.setOutput(Integer.toString(errorCode));
                // Type 2 resets the parser's buffer, state, data and length before the next
                // response.
                this.responseParser.clearBuffer();
                this.responseParser.clearState();
                this.responseParser.clearData();
                this.responseParser.clearLength();
            } else if (commandType == 8) {
                // The command state is reset only when the sub-status is 0. The output is the
                // result code, not the error code.
                if (this.responseParser.getSubStatus() == 0) {
                    this.commandState.reset();
                }

                this.setOutput(Integer.toString(this.responseParser.getResultCode()));
            } else if (commandType == 10) {
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 0) {
                this.setOutput(Integer.toString(errorCode));
            } else if (commandType == 1) {
                this.setOutput(Integer.toString(errorCode));
            } else {
                this.setOutput(Integer.toString(errorCode));
            }

            // Reached only with bit 0 clear, so this keeps the state when bit 1 alone is set.
            // Every other completed response clears all flags.
            if ((this.responseParser.getFlags() & 3) == 2) {
                return 0;
            }

            // getState and setState take the lock separately. A flag set by another thread between
            // the two calls is not cleared.
            this.setState(0, this.getState());
            return 0;
        }

        // A nonzero error code clears every state flag. The output stays "-1" and the return value
        // is still 0.
        this.setState(0, this.getState());
        return 0;
    }

    protected int analyzeResponse(byte[] data) {
        int currentState = this.getState();
        this.setOutput("-1");
        Logger.log(3, false, TAG, "analyzeSD::state = " + currentState);
        // Each branch compares the whole flag word. A state with any extra bit set falls through
        // to the final branch.
        if (currentState == 66112) {
            // Frames shorter than 6 bytes, or whose byte 5 does not fit the current state, return
            // 0 with the output at "-1" and the state flags kept. This lets a later frame complete
            // the command.
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatEpc(data));
        } else if (currentState == 66128) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatEpc(data));
        } else if (currentState == 66144) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatEpc(data));
        } else if (currentState == 65552) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            // applyCode reads data[6] only when the frame is longer than 7 bytes. The output is
            // "0" either way.
            if (data != null && data.length > 7) {
                this.applyCode(data[6]);
            }
            this.setOutput("0");
        } else if (currentState == 66640) {
            // The callback fires before validation, so it also runs for frames that are then
            // rejected.
            this.notifyCallback(4, 90, 0, (Object) null);
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatEpc(data));
        } else if (currentState == 65568) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput("0");
        } else if (currentState == 65584) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatTid(data));
        } else if (currentState == 66448) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatEpc(data));
        } else if (currentState == 66064) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            // In mode 1 the output comes from getInternalResult rather than from the frame bytes.
            if (this.getMode() == 1) {
                String result = this.getInternalResult();
                Logger.log(3, false, TAG, "Analyze IN analyzeSD::state = " + result);
                this.setOutput(result);
            } else {
                String result = this.formatTid(data);
                Logger.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + result);
                this.setOutput(result);
            }
        } else if (currentState == 66944) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            this.setOutput(this.formatTid(data));
        } else if (currentState == 66080) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            // "-5" is the output whenever isConnected rejects an otherwise valid frame.
            if (this.isConnected(data)) {
                this.setOutput(this.formatUser(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65616) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatUser(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66832) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatReserved(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66864) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatReserved(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66896) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatReserved(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66928) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatReserved(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66400) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatUser(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66560) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatUser(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66704) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66672) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65632) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65648) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65664) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65680) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66384) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66048) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65792) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65808) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66688) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66656) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65824) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65888) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66576) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66592) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67344) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 67360) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66816) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66848) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66880) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66912) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66336) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65904) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65920) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66368) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65936) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65872) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66352) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65840) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput("0");
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 65856) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.getRtcPayloadText(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66160) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatEpc(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66176) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatEpc(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66192) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatEpc(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66304) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatEpc(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else if (currentState == 66320) {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatEpc(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        } else {
            if (data.length < 6 || !this.isValidCommand(currentState, data[5])) {
                return 0;
            }
            if (this.isConnected(data)) {
                this.setOutput(this.formatTid(data));
            } else {
                this.setOutput(Integer.toString(-5));
            }
        }

        // Every accepted frame clears all state flags, and the return value is always 0. Callers
        // read the result through the output.
        this.setState(0, this.getState());
        return 0;
    }
}
