/*
 * Builds command frames: a 0x06 start byte, a length byte equal to total size minus 3, the
 * command, fixed bytes, optional parameters, then a two-byte big-endian checksum. Each call
 * allocates a new array and records length, write index and checksum in fields.
 */
package co.kr.veldazo.sled;

class SbPacketBuilder {

    private static final String logTag = "q";

    private int packetIndex;

    private int packetLength;
    private int checksum;
    private byte[] packet;

    protected byte[] buildPacket(byte command) {
        Logger.log(3, false, logTag, "makeSBBarcodePacket op = " + command);

        int packetLen = 7;

        // The cast is needed because byte is signed; 0xD8 alone is an int and would never equal a
        // byte. 0xD8 frames get four extra bytes, for 11 in total.
        if (command == (byte) 0xd8) {
            packetLen = 11;
        }

        this.packetLength = packetLen;
        if (this.packet != null) this.packet = null;

        packet = new byte[packetLen];

        this.packetIndex = 1;
        packet[0] = 6;
        // For 7 bytes this writes 4; for 11 bytes it writes 8.
        packet[packetIndex++] = (byte) (packet.length - 1 - 2);
        packet[packetIndex++] = command;
        packet[packetIndex++] = 4;
        packet[packetIndex++] = 0;

        if (command == (byte) 0xD8) {
            packet[packetIndex++] = -1;
            packet[packetIndex++] = 0;
            packet[packetIndex++] = 0;
            packet[packetIndex++] = 0;
        }
        // Example: command 0x10 sums 4+16+4+0=24, so the checksum is 65512 (0xFFE8), stored as
        // 0xFF then 0xE8 in the last two slots.
        int checksum = computeChecksum(packet, packetIndex);
        this.checksum = checksum;
        packet[packetIndex++] = (byte) (checksum >> 8);
        packet[packetIndex] = (byte) (checksum & 0xFF);

        return packet;
    }

    protected byte[] buildPacket(byte command, byte[] param) {
        Logger.log(3, false, logTag, "makeSBBarcodePacket b" + command);

        int packetLen = 7;

        // 0xC6 adds one header byte (8, then -1 instead of a single 0), so its base size is 8.
        if (command == (byte) 0xc6) {
            packetLen = 8;
        }

        this.packetLength = packetLen;

        if (this.packet != null) this.packet = null;


        if (param == null) {
            packet = new byte[packetLen];
        } else {
            // Total size is the base plus the parameters. Example: a two-byte parameter with
            // another command gives 9 bytes: 5 header bytes, the parameters at 5 and 6, and the
            // checksum at 7 and 8.
            packet = new byte[packetLength + param.length];
        }

        this.packetIndex = 1;
        packet[0] = 6;
        packet[packetIndex++] = (byte) (packet.length - 1 - 2);
        packet[packetIndex++] = command;
        packet[packetIndex++] = 4;

        if (command == (byte) 0xc6) {
            packet[packetIndex++] = 8;
            packet[packetIndex++] = -1;
        } else {
            packet[packetIndex++] = 0;
        }

        if (param != null) {
            System.arraycopy(param, 0, packet, packetIndex, param.length);
            packetIndex += param.length;
        }

        int checksum = computeChecksum(packet, packetIndex);
        this.checksum = checksum;
        packet[packetIndex++] = (byte) (checksum >> 8);
        packet[packetIndex] = (byte) (checksum & 0xFF);

        return packet;

    }

    // Checksum over the bytes after the first one, up to Length
    private int computeChecksum(byte[] Data, int Length) {
        Logger.log(3, false, logTag, "getChecksum");
        int num = 65535;

        for (int i = 1; i < Length; i++) {
            num -= Data[i] & 255;
        }

        num += 1;

        return num;
    }
}
