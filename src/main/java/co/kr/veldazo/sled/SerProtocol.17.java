package co.kr.veldazo.sled;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.bluebird.sled.SledManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serial-link protocol. Access commands are sent either as register writes ending with a write to
 * 0xF000, or as byte frames through writeCmd followed by startAccessCmdE710Thread.
 */
class SerProtocol extends BaseProtocol {

    /**
     * Holds its parent only through a WeakReference, so pending messages do not keep the protocol
     * object alive. Once the parent is collected, messages are dropped.
     */
    protected static class SerialHandler extends Handler {
        private final WeakReference<SerProtocol> classRef;
        public SerialHandler(SerProtocol parent) {
            classRef = new WeakReference<>(parent);
        }
        @Override public void handleMessage(Message msg) {
            SerProtocol instance = classRef.get();
            if (instance != null) {
                instance.handleMessage2(msg);
            }
        }
    }

    private static final String TAG = SerProtocol.class.getSimpleName();
    private SledManager sledManager;
    protected final SerialHandler serialHandler = new SerialHandler(this);
    int state = 0;

    private String deviceName;
    private String frequencyText = null;

    int channelCount;
    private ArrayList<String> channelList;


    int errorCode;
    int errorCount = 0;
    boolean busy = false;
    private CopyOnWriteArrayList<byte[]> responseQueue;
    int cmdIndex;

    /**
     * map Cmd received to status code
     */
    @Override
    protected int mapCmdToStatus(int cmd) {
        switch (cmd) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                return 1;
            case 7:
                return 4;
            case 17:
                return 7;
            case 30:
                return 6;
            case 31:
                return 5;
            case 32:
                return 8;
            case 12:
                return 9;
            case 13:
                return 2;
            case 14:
                return 3;
            default:
                return 0;
        }

    }

    /**
     * alt; map Cmd received to status code
     */
    protected int mapCmdToStatusAlt(int cmd) {
        switch (cmd) {
            case 1:
            case 9:
            case 11:
            case 15:
            case 29:
            case 36:
            case 37:
                return 1;
            case 7:
                return 4;
            case 17:
                return 7;
            case 30:
                return 6;
            case 31:
                return 5;
            case 32:
                return 8;
            case 12:
                return 9;
            case 13:
                return 2;
            case 14:
                return 3;
            default:
                return 0;
        }

    }


    protected int mapRFCmdToAccessCmd(int cmd) {
        Logger.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");
        int rfcmd = 0;
        switch (cmd) {
            case 7:
                rfcmd = 0x0d;
                break;
            case 14:
                rfcmd = 0x08;
                break;
            case 15:
                rfcmd = 0x09;
                break;
            case 16:
                rfcmd = 0x0a;
                break;
            case 10:
                rfcmd = 0x10;
                break;
            case 2:
                rfcmd = 0x0c;
                break;
            case 1:
                rfcmd = 0x06;
                break;
            case 13:
                rfcmd = 0x07;
                break;
            case 48:
                rfcmd = 0x33;
                break;
            case 49:
                rfcmd = 0x34;
                break;
            case 81:
                rfcmd = 0x3c;
                break;
            case 82:
                rfcmd = 0x3d;
                break;
            case 83:
                rfcmd = 0x3e;
                break;
            case 9:
                rfcmd = 0x0e;
                break;
            case 20:
                rfcmd = 0x0b;
                break;
            case 12:
                rfcmd = 0x0f;
                break;
            case 11:
                rfcmd = 0x15;
                break;
            case 18:
                rfcmd = 0x05;
                break;
            default:
                rfcmd = 0x32;
                break;
        }

        return rfcmd;
    }

    @Override
    protected void sendShortValue(short register, long value) {
        writeRegisterLong(register, value);
    }


    @Override
    protected void notifyStatus(String txId, String rssi) {
        // Only connection types 1 and 2 send the setting. Any other type does nothing.
        switch (getConnectionType()) {
            case 1: {
                setRegSetting(73, txId, rssi, null, null);
                break;
            }
            case 2: {
                setRegSetting2(73, txId, rssi, null, null);
                break;
            }
        }

    }

    @Override
    protected void dispatchToHandler(Message msg) {
        serialHandler.dispatchMessage(msg);
    }

    @Override
    protected void startBlConnector() {
        if (barcodeController != null) {
            barcodeController.openBarcode((BCResumeListener) null);
        }

    }

    @Override
    protected void onAccessCmdFailed() {
        Logger.log(0, true, TAG, "indyAccessCmdFailed " + getState());
        setAccessCmdRunning(false);
        if (getState() != 0) {
            if (getState() == 1) {
                // A failure during state 1 is only logged. The running flag is still cleared
                // above, but no callback is sent.
                Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
                return;
            }
            setState(0, getState());
            // The command id stored by the last access call picks the callback code. For example
            // 0xE maps to 0x08, 0x30 maps to 0x33, and an unlisted id such as 0x32 falls through
            // to 0x32.
            int cb = mapRFCmdToAccessCmd(commandState.getCommand());
            // Only command 18 maps to 5, so the alternate code 17 replaces just that one.
            if (5==cb && useAltCode) {
                cb = 17;
            }
            notifyCallback(0, cb, -32, (Object) null);
        }

    }

    @Override
    protected void onAccessCmdTimeout() {
        Logger.log(0, true, TAG, "indyAccessCmdTimeout " + getState());
        // Unlike the failure path, this runs whatever the current state is and reports code 10. It
        // does not touch the running flag.
        setState(0, getState());
        int cb = mapRFCmdToAccessCmd(commandState.getCommand());
        if (5==cb && useAltCode) {
            cb = 17;
        }
        notifyCallback(0, cb, 10, (Object) null);

    }

    @Override
    protected void setAccessCmdRunning(boolean b) {
        Logger.log(3, false, TAG, "setAccessCndRunningState " + b);
        // Reads and writes share the notifySetting lock, so other threads see the latest flag
        // value.
        synchronized (notifySetting) {
            this.accessCmdRunning = b;
        }
    }

    @Override
    protected boolean isAccessCmdRunning() {
        synchronized (notifySetting) {
            return accessCmdRunning;
        }
    }

    public int writeIndyE710Data(final int type, final String data) {
        Logger.log(3, false, TAG, "indyWriteE710");
        // An unavailable sled returns -1 before any state or register is touched.
        if (!isSledAvailable()) {
            return -1;
        }
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0xE);
        final int len = data.length();
        // Every 4 hex characters form one 16-bit word, so "E2001234" gives cnt = 2. Any other
        // length returns -1 before any register is written.
        if (len % 4 != 0) return -1;
        final int cnt = len / 4;
        final char[] c = data.toCharArray();
        final int[] buff = new int[100];
        ByteUtils.hexToWords(buff, c);
        setState(0, getState());
        setState(8, 0);
        writeRegister(0xA02, 0x03);
        if (type == 1) {
            writeRegister(0xA03, 0xC0);
        } else {
            writeRegister(0xA03, 0xD0);
        }
        writeRegister(0xA04, cnt);
        int cnt17over = 0;
        // Registers 0xA09..0xA18 hold 16 words per bank. For cnt = 20, bank 0 takes words 0-15 and
        // bank 1 takes the remaining 4.
        if(cnt>=17){
            cnt17over = cnt - 16;
        }
        Logger.log(3, true, TAG, "nWcount = "+cnt+" ,nWcount17Over = "+cnt17over);
        // 0xA08 selects the bank that the following 0xA09+i writes go to.
        writeRegister(0xA08, 0x0);
        // All 16 slots of bank 0 are always written. When cnt is below 16, the extra slots carry
        // zeros from the buffer.
        for (int i = 0; i < 16; i++) {
            final short tempAddress = (short)(0xA09 + i);
            // The word index goes in the upper 16 bits. For example, i = 2 with word 0x1234 gives
            // 0x00021234.
            int a = (int) (i << 16 | buff[i]);
            writeRegister(tempAddress, a);
        }
        if(cnt17over>0){
            writeRegister(0xA08, 0x1);
            for (int i = 0; i < cnt17over; i++) {
                final short tempAddress = (short)(0xA09 + i);
                // Bank 1 reuses addresses from 0xA09, but the encoded index keeps counting from
                // 16.
                int a = (int) ((i+16) << 16 | buff[i+16]);
                Logger.log(3, true, TAG, "regValue = "+a);
                writeRegister(tempAddress, a);
            }
        }
        // The parameter registers are written first; 0xF000 receives the command code last.
        writeRegister(0xF000, 0x11);
        return 0;

    }

    public int insertKeyE710(final int type, final String data) {
        Logger.log(3, false, TAG, "indy_ND_KeyInsertionE710");
        if (!isSledAvailable()) {
            return -1;
        }
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0xE);
        final int len = data.length();
        if (len % 4 != 0) return -1;
        final int cnt = len / 4;
        setState(0, getState());
        setState(8, 0);
        final byte[] command = ByteUtils.hexToBytes(data);
        // Frame layout: byte 0 is 0, byte 1 is opcode 102, byte 2 is the low byte of type, then
        // the key bytes. The key "E200" gives a 5-byte frame.
        final byte[] total = new byte[command.length + 3];
        total[0] = 0;
        total[1] = 102;
        total[2] = (byte) (type & 0xff);
        System.arraycopy(command, 0, total, 3, command.length);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int verifyKeyNd(final int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerification");
        if (!isSledAvailable()) {
            return -1;
        }
        // The same clear-then-set state sequence precedes every access command in this class.
        setState(0, 13238271);
        setState(4, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0xD);
        writeRegister(0xA02, 0x03);
        if (type == 1) {
            writeRegister(0xA03, 0xC0);
        } else {
            writeRegister(0xA03, 0xD0);
        }
        // Key verification always uses a fixed word count of 8 and command code 0x10.
        writeRegister(0xA04, 0x08);
        writeRegister(0xF000, 0x10);
        return 0;
    }

    public int verifyKeyNdE710(int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerificationE710");
        if (!isSledAvailable()) {
            return -1;
        }
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0xE);
        setState(0, getState());
        setState(8, 0);
        final byte[] total = new byte[3];
        total[0] = 0;
        total[1] = 103;
        total[2] = (byte) (type & 0xff);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int activateKeyNd(final int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivation");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(8, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0xE);
        // Activation writes one fixed word (JK = 1) from this hex string. It selects 0xC8/0xD8
        // where verify and write use 0xC0/0xD0.
        final String activation_key = "E200";
        final int JK = 1;
        final int[] buff = new int[100];
        final char[] keyv = new char[4];
        keyv[0] = activation_key.charAt(0);
        keyv[1] = activation_key.charAt(1);
        keyv[2] = activation_key.charAt(2);
        keyv[3] = activation_key.charAt(3);
        ByteUtils.hexToWords(buff, keyv);
        writeRegister(0xA02, 0x03);
        if (type == 1) {
            writeRegister(0xA03, 0xC8);
        } else {
            writeRegister(0xA03, 0xD8);
        }
        writeRegister(0xA04, JK);
        for (int i = 0; i < JK; i++) {
            final short tempAddress = (short)(0xA09 + i);
            writeRegister(tempAddress, (int) (buff[i] | (i << 16)));
        }
        writeRegister(0xF000, 0x11);
        return 0;
    }

    public int activateKeyNdE710(final int type) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivationE710");
        if (!isSledAvailable()) {
            return -1;
        }
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0xE);
        setState(0, getState());
        setState(8, 0);
        final byte[] total = new byte[3];
        total[0] = 0;
        total[1] = 104;
        total[2] = (byte) (type & 0xff);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int authenticateTam1() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(4194304, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0x30);
        writeRegister(0xF000,0x30);
        return 0;
    }


    public int authenticateTam1E710() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1E710");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(4194304, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0x30);
        final byte[] cmd = new byte[2];
        cmd[0] = 0;
        cmd[1] = 105;
        writeCmd(cmd);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int authenticateTam2(final int p2, final int oLen, final int oChallenge) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(8388608, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0x31);
        writeRegister(0xA02, p2);
        writeRegister(0xA03, oLen);
        writeRegister(0xA04, oChallenge);
        writeRegister(0xF000, 0x31);
        return 0;
    }

    public int authenticateTam2E710(final int type, final int p2, final int oLen) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2E710");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(8388608, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0x31);
        // Layout: 3 header bytes, p2 at offsets 3-6, oLen at offsets 7-10. Each int must encode to
        // at most four bytes to fit the 11-byte frame.
        final byte[] total = new byte[11];
        total[0] = 0;
        total[1] = 106;
        total[2] = (byte) (type & 0xff);
        final byte[] temp2 = ByteUtils.intToBytes(p2);
        final byte[] temp3 = ByteUtils.intToBytes(oLen);
        System.arraycopy(temp2, 0, total, 3, temp2.length);
        System.arraycopy(temp3, 0, total, 7, temp3.length);
        writeCmd(total);
        startAccessCmdE710Thread(0L);
        return 0;
    }

    public int authenticateImj(final String p1) {
        Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
        if (!isSledAvailable()) {
            return -1;
        }
        setState(0, 13238271);
        setState(4194304, 0);
        dynUpdater.clear();
        commandState.reset();
        commandState.setCommand(0x32);
        // Layout: 2 header bytes (0, opcode 62) followed by the four bytes of the parsed p1.
        final byte[] total = new byte[6];
        final int temp1 = ByteUtils.stringToInt(p1);
        final byte[] temp2 = ByteUtils.intToBytes(temp1);
        total[0] = 0;
        total[1] = 62;
        System.arraycopy(temp2, 0, total, 2, temp2.length);
        writeCmd(total);
        return 0;
    }

    /**
     * Returns the device's battery capacity
     * @return battery level
     */
    protected int getBatteryCapacity() {

        // Reads the platform battery percentage of this device through BatteryManager.
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

    }


    protected String getChargingState() {
        boolean bln_chargingstate = false;
        try {
            Intent intent;
            Logger.log(3, true, TAG, "getSledInChargeInfo");
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Context applicationContext = this.context.getApplicationContext();
            // Passing a null receiver only returns the last sticky battery broadcast; nothing
            // stays registered.
            intent = applicationContext.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Any plug source counts as charging. When unplugged, a status of charging or full
            // also counts.
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                bln_chargingstate = true;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                bln_chargingstate = true;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                bln_chargingstate = true;
            } else {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        bln_chargingstate = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        bln_chargingstate = true;
                        break;
                }
            }

            if (bln_chargingstate)
                return "1";
            else {
                return "0";
            }
        } catch (Exception e) {
            Logger.log(3, true, TAG, "Excepton getSledInChargeInfo");
            return "";
        }
    }



    protected void updateFrequencyTable(int power_mode) {
        // Mode 6 keeps only entries between 800000 and 950000 inclusive. Removal goes through the
        // iterator so the list can shrink while it is walked. A non-numeric entry throws
        // NumberFormatException.
        if (power_mode == 6) {
            Iterator<String> itr = channelList.iterator();
            while (itr.hasNext()) {
                int freq = Integer.parseInt(itr.next());
                if ((freq < 800000) || (freq > 950000))
                    itr.remove();
            }
        } else if (power_mode == 19) {
            channelList.clear();
            String[] korean = {"920250", "920750", "921250", "921750", "922250", "922750", "923250",
                    "923750", "924250", "924750"};
            for (String i : korean) {
                channelList.add(i);
            }
        } else if (power_mode == 28) {
            channelList.clear();
            String[] indonesia = {"918750", "919250", "919750", "920250", "920750", "921250",
                    "921750", "922250", "922750"};
            for (String i : indonesia) {
                channelList.add(i);
            }
        }
    }

    /**
     * Posts the given status to the handler.
     */
    protected void postResult(int status) {
        // Sent on handler, not serialHandler: what = 0, arg1 = 99, and the status is boxed in obj.
        Message msg = handler.obtainMessage(0,
                99,
                0,
                Integer.valueOf(status));
        msg.sendToTarget();
    }

    /**
     * Device return codes 1..9 map to -48..-40, that is -49 plus the code, so 0x03 gives -46.
     * Every other value gives -1.
     */
    private int mapErrorCode(int returnCode) {
        int err = -1;
        switch (returnCode) {
            case 0x01:
                err = -48;
                break;
            case 0x02:
                err = -47;
                break;
            case 0x03:
                err = -46;
                break;
            case 0x04:
                err = -45;
                break;
            case 0x05:
                err = -44;
                break;
            case 0x06:
                err = -43;
                break;
            case 0x07:
                err = -42;
                break;
            case 0x08:
                err = -41;
                break;
            case 0x09:
                err = -40;
                break;
            default:
                err = -1;
                break;
        }

        return err;
    }

    void onCommandAck(int cmd) {}


}
