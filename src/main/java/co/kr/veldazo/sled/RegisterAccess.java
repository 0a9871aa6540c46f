package co.kr.veldazo.sled;

/**
 * R2000 (Indy) MAC register packets, sent as RF payloads: access byte (0 read, 1 write,
 * 0x40 control), 0, register address (little endian), 32-bit value (little endian).
 */
final class RegisterAccess {

    static final byte READ = 0x00;
    static final byte WRITE = 0x01;
    static final byte CONTROL = 0x40;
    static final int CTRL_REBOOT = 2;
    static final int CTRL_ABORT = 3;

    private RegisterAccess() {
    }

    private static byte[] packet(byte access, int address, long value) {
        return new byte[] {access, 0, (byte) address, (byte) (address >> 8),
                (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static byte[] buildWriteRegister(int address, int value) {
        return packet(WRITE, address, value);
    }

    static byte[] buildWriteRegisterLong(int address, long value) {
        return packet(WRITE, address, value);
    }

    static byte[] buildReadRegister(int address) {
        return packet(READ, address, 0);
    }

    static byte[] buildReboot() {
        return packet(CONTROL, CTRL_REBOOT, 0);
    }

    static byte[] buildAbort() {
        return packet(CONTROL, CTRL_ABORT, 0);
    }
}
