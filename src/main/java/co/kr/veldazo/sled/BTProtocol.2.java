/*
 * Frames outgoing payloads for a Bluetooth link. sendData and sendControl prepend a frame-type
 * byte (0 or 1), and buildFrame2 wraps the result in a header, a sequence byte, the type, a
 * two-byte total length, the payload and a two-byte checksum. sendFrame then writes the frame
 * under writeLock. Every sender first checks isSledAvailable and returns -1 when it fails, while
 * an empty payload gives -2.
 */
package co.kr.veldazo.sled;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("all")
class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();

    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);
    /**
     * Shared by every framed send; after 255 is used, the next frame carries 0 and counting
     * restarts.
     */
    int sequenceNumber = 0;
    ITriggerAction triggerAction = null;
    private CopyOnWriteArrayList<byte[]> pendingPackets;
    private BluetoothInterface bluetoothInterface;

    private String toHexString(byte[] data, int offset, int length) {
        Logger.log(3, false, TAG, "getTIDPayload");

        // Null or empty input yields null rather than an empty string.
        if ((data == null) || (data.length == 0)) {
            return null;
        } else {
            StringBuilder strBuffer = new StringBuilder();

            try {
                // The loop stops at index length, so length is an end index, not a count.
                for (int i = offset; i < length; i++) {
                    strBuffer.append(String.format("%02X", data[i] & 0xFF));
                }
            } catch (NegativeArraySizeException e) {

            } catch (NumberFormatException e) {

            }

            return strBuffer.toString();
        }
    }

    @Override
    protected int sendData(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }
        if (data != null && data.length > 0) {
            int length = data.length;
            byte[] buff = new byte[length + 1];

            buff[0] = 0;
            System.arraycopy(data, 0, buff, 1, length);

            return sendFrame(buff);
        } else {
            return -2;
        }
    }

    protected int sendByte(byte b) {
        if (!isSledAvailable()) {
            return -1;
        }

        // sendByte builds the same two-byte input a one-byte sendData would.
        return sendFrame(new byte[]{0, b});
    }

    protected void sendStop() {
        if (!isSledAvailable()) {
            return;
        }

        // Written raw, with no header, sequence byte or checksum, so the sequence counter is
        // untouched.
        byte[] buf = new byte[]{0};

        synchronized (writeLock) {
            bluetoothInterface.write(buf);
        }
    }

    @Override
    protected int sendControl(byte[] data) {
        if (!isSledAvailable()) {
            return -1;
        }


        if (data != null && data.length > 0) {
            int length = data.length;
            byte[] buff = new byte[length + 1];

            buff[0] = 1;
            System.arraycopy(data, 0, buff, 1, length);

            return sendFrame(buff);
        } else {
            return -2;
        }
    }


    private final byte[] buildFrame2(byte[] data) {
        byte[] buff;
        // The type byte sits inside the header, so the frame is payload plus six bytes; for
        // example, input {0, 5} gives 2 + 7 = 9 bytes.
        int length = data.length + 7;
        int index = 0;
        int lrc = 0x00;

        buff = new byte[length];

        // header
        buff[index++] = (byte) 0xA3;
        buff[index++] = (byte) 0xA0;
        if (sequenceNumber < 256) {
            buff[index++] = (byte) (sequenceNumber++ & 0xFF);
        } else {
            sequenceNumber = 1;
            buff[index++] = 0x00;
        }
        buff[index++] = data[0];
        // length
        buff[index++] = (byte) ((length >> 8) & 0xFF);
        buff[index++] = (byte) ((length) & 0xFF);
        // data
        System.arraycopy(data, 1, buff, index, (data.length - 1));

        // check sum
        for (int i = 0; i < (length - 2); i++) {
            lrc += (buff[i] & 0xFF);
        }
        buff[buff.length - 2] = (byte) ((lrc >> 8) & 0xFF);
        buff[buff.length - 1] = (byte) ((lrc) & 0xFF);

        return buff;
    }

    private int sendFrame(byte[] data) {
        int sentLength = 0;
        try {
            synchronized (writeLock) {
                byte[] buff = buildFrame2(data);

                if (buff != null && buff.length > 0) {
                    bluetoothInterface.write(buff);

                    ByteUtils.logPacket(buff, buff.length);
                    sentLength = buff.length;
                }
            }
        } catch (NullPointerException e) {
            sentLength = 0;
        }
        return sentLength;
    }


    private void sendKeepAlive() {
        try {
            // Goes through sendData, so it is a full data frame whose payload is one zero byte.
            sendData(new byte[]{0x00});
            Logger.log(3, false, "PCP", " Keep-alive dummy sent to prevent UART Suspend");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
