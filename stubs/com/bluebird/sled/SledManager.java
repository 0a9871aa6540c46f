/*
 * Stand-in for the device's "sled" system service (com.bluebird.sled.SledManager): it is the sled
 * itself. It takes the frames the protocol writes, updates its own state and queues the replies it
 * builds from that state for BBSledRead. The sled carries an R2000 (type 1) or an E710 (type 2) RF
 * module; each only answers on the link speed of its module (230400 or 921600 baud). State: SD values
 * (versions, serial numbers, battery, buzzer, trigger, RTC, ...), R2000 MAC registers, E710 settings
 * and region table, the barcode scanner's parameters, and a few tags with EPC, TID, user and reserved
 * memory that inventory reports and access commands read, write, lock and kill. It takes firmware
 * images (sled 0xF1-0xF3, R2000 0x50-0x52, E710 32-34: begin with the size, data, end) and installs a
 * complete one: the image starts with the version it brings, a text (sled, E710) or the 4-byte
 * version register (R2000).
 */
package com.bluebird.sled;

import android.os.Environment;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SledManager {

    public static final int MODULE_R2000 = 1;
    public static final int MODULE_E710 = 2;

    /** One tag in the field. Memory banks: 0 reserved (kill, access password), 1 EPC, 2 TID, 3 user. */
    public static final class Tag {
        final byte[][] banks = new byte[4][];
        boolean killed;
        int lockBits;

        public Tag(String epcHex, String tidHex, String userHex, String accessPassword) {
            byte[] epc = hex(epcHex);
            banks[1] = new byte[4 + epc.length];
            int pc = (epc.length / 2) << 11;
            banks[1][2] = (byte) (pc >> 8);
            banks[1][3] = (byte) pc;
            System.arraycopy(epc, 0, banks[1], 4, epc.length);
            banks[2] = hex(tidHex);
            banks[3] = hex(userHex);
            banks[0] = new byte[8];
            System.arraycopy(hex(accessPassword), 0, banks[0], 4, 4);
        }

        public String epcHex() {
            return toHex(banks[1], 4, banks[1].length - 4);
        }

        public String memoryHex(int bank) {
            return toHex(banks[bank], 0, banks[bank].length);
        }

        public boolean isKilled() {
            return killed;
        }

        int password(int offset) {
            byte[] r = banks[0];
            return (r[offset] & 0xff) << 24 | (r[offset + 1] & 0xff) << 16 | (r[offset + 2] & 0xff) << 8 | (r[offset + 3] & 0xff);
        }
    }

    private final int module;
    private final List<Tag> tags = new ArrayList<>();
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final Map<Integer, byte[]> sdValues = new HashMap<>();
    private final Map<Integer, Long> registers = new HashMap<>();
    private final Map<Integer, Long> oemData = new HashMap<>();
    private final Map<Integer, byte[]> e710Values = new HashMap<>();
    /** The E710's region table: items {code, power limit, start kHz (4), spacing kHz (2), count, PLL, hopping, channel indices}. */
    private final List<byte[]> regionItems = new ArrayList<>();
    private boolean attached = true;
    private int linkBaud;
    private int seq;

    public SledManager(int module) {
        this.module = module;
        sdValues.put(0x00, str("SLEDFW_20240315"));
        sdValues.put(0x09, str("S2024000" + module));
        sdValues.put(0x17, str("BT-NA"));
        sdValues.put(0x18, str("BOOT1.1"));
        sdValues.put(0x4B, str("BAT0001"));
        sdValues.put(0x06, str("SLED"));
        sdValues.put(0x01, new byte[] {85});
        sdValues.put(0x14, new byte[] {1});
        sdValues.put(0x19, new byte[] {(byte) module});
        sdValues.put(0x08, new byte[] {1});
        sdValues.put(0x10, new byte[] {0, 0, 0, 0});
        // smart battery: status, voltage (mV), present, level, life time, health, temperature, cycles, capacity
        int[] battery = {1, 4120, 1, 76, 300, 95, 27, 132, 3100};
        for (int i = 0; i < battery.length; i++) {
            sdValues.put(0x40 + i, battery[i] > 255 ? new byte[] {(byte) (battery[i] >> 8), (byte) battery[i]}
                    : new byte[] {(byte) battery[i]});
        }
        registers.put(0, 0x01020304L);
        e710Values.put(0, str("E710-2.1.0"));
        e710Values.put(4, le(3000, 4));
        e710Values.put(35, le(1, 4)); // the region (EU), LE as 35 reads it
        int[][] regions = {{0, 917300, 600, 6}, {1, 865700, 600, 4}, {2, 902750, 500, 50}};
        for (int[] r : regions) {
            regionItems.add(ByteBuffer.allocate(11).put((byte) r[0]).put((byte) 0).putInt(r[1]).putShort((short) r[2])
                    .put((byte) r[3]).array());
        }
    }

    public void addTag(Tag tag) {
        synchronized (tags) {
            tags.add(tag);
        }
    }

    public List<Tag> getTags() {
        synchronized (tags) {
            return new ArrayList<>(tags);
        }
    }

    /** Attaches or detaches the sled; a detached sled cannot be opened. */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /** The sled's serial number (its model and region line, e.g. RFR901W... for an EU sled). */
    public void setSerialNumber(String serial) {
        sdValues.put(0x09, str(serial));
    }

    /** The sled's battery level in percent. */
    public void setBattery(int level) {
        sdValues.put(0x01, new byte[] {(byte) level});
    }

    /** Puts the sled on or off its charger. */
    public void setCharging(boolean charging) {
        sdValues.put(0x14, new byte[] {(byte) (charging ? 1 : 0)});
    }

    public int getSdValue(int cmd) {
        byte[] v = sdValues.get(cmd);
        return v == null || v.length == 0 ? -1 : v[0] & 0xff;
    }

    public long getRegister(int address) {
        Long v = registers.get(address);
        return v == null ? 0 : v;
    }

    // ---- what the host asks the sled service besides the link ----

    /**
     * The region table (a JSON array of region items) in the file region_info.json of the folder at
     * srcPath; null when there is none. The device's /storage/emulated/0 is the external storage.
     */
    public String BBGetRegionItemFromPath(int index, String srcPath, String destPath) {
        String dir = srcPath.replaceFirst("^/storage/emulated/0", Environment.getExternalStorageDirectory().getPath());
        try {
            return new String(Files.readAllBytes(Paths.get(dir, "region_info.json")), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public String BBGetHostSerialNum() {
        return "HOST" + new String(sdValues.get(0x09), StandardCharsets.US_ASCII);
    }

    public int BBGetSledOpenStatus() {
        return linkBaud != 0 ? 1 : 0;
    }

    public int BBGetSledAttachStatus() {
        return attached ? 1 : 0;
    }

    public int BBGetSledAttachStatusSwitch(int switchNum) {
        return BBGetSledAttachStatus();
    }

    // ---- the link ----

    private int open(int baud) {
        if (!attached) {
            return -1;
        }
        linkBaud = baud;
        replies.clear();
        return 0;
    }

    public int BBSledOpen() {
        return open(230400);
    }

    public int BBSledOpenWithBaud(int baud) {
        return open(baud);
    }

    public int BBSledOpenSwitch(int baud, int iso7816) {
        return open(baud);
    }

    public int BBSledClose() {
        linkBaud = 0;
        return 0;
    }

    public int BBSledCloseSwitch(int iso7816) {
        return BBSledClose();
    }

    public int BBSledWakeup() {
        return attached ? 0 : -1;
    }

    public byte[] BBSledRead() {
        byte[] r = null;
        try {
            r = replies.poll(5, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return r == null ? new byte[0] : r;
    }

    public int BBSledWrite(byte[] frame) {
        if (linkBaud == 0 || frame == null || frame.length < 7) {
            return -1;
        }
        boolean answers = (module == MODULE_R2000) == (linkBaud == 230400);
        if (!answers) {
            return frame.length;
        }
        if (frame[0] == 0x53 && frame[1] == 0x50) {
            int len = (frame[3] & 0xff) << 8 | (frame[4] & 0xff);
            byte[] body = java.util.Arrays.copyOfRange(frame, 5, Math.min(len, frame.length) - 2);
            if (frame[2] == 0) {
                sd(body, false);
            } else if (frame[2] == 1 && module == MODULE_R2000) {
                keepWriteWord(body);
                r2000(body);
            } else if (frame[2] == 1) {
                e710(body); // the sled hands an RF request in its own framing on to the E710 module
            } else if (frame[2] == 6 || (frame[2] == 0 && body.length > 0 && body[0] == 6)) {
                sb(body);
            }
        } else if ((frame[0] & 0xff) == 0xA3 && (frame[1] & 0xff) == 0xA0 && frame.length >= 8) {
            int len = (frame[4] & 0xff) << 8 | (frame[5] & 0xff);
            byte[] body = java.util.Arrays.copyOfRange(frame, 6, Math.min(len, frame.length) - 2);
            if (frame[3] == 0) {
                sd(body, true);
            } else if (frame[3] == 1) {
                e710(body);
            }
        }
        return frame.length;
    }

    // ---- frames ----

    private static byte[] frameSp(int flag, byte[] body) {
        int len = body.length + 7;
        byte[] f = new byte[len];
        f[0] = 0x53;
        f[1] = 0x50;
        f[2] = (byte) flag;
        f[3] = (byte) (len >> 8);
        f[4] = (byte) len;
        System.arraycopy(body, 0, f, 5, body.length);
        return checksum(f);
    }

    private byte[] frameA3(int flag, byte[] body) {
        int len = body.length + 8;
        byte[] f = new byte[len];
        f[0] = (byte) 0xA3;
        f[1] = (byte) 0xA0;
        f[2] = (byte) (seq++ & 0xff);
        f[3] = (byte) flag;
        f[4] = (byte) (len >> 8);
        f[5] = (byte) len;
        System.arraycopy(body, 0, f, 6, body.length);
        return checksum(f);
    }

    private static byte[] checksum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 2; i++) {
            sum += f[i] & 0xff;
        }
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    // ---- SD: sled commands ----

    private static final Map<Integer, Integer> SD_SET_TO_GET = new HashMap<>();
    static {
        int[][] pairs = {{0x80, 0x10}, {0x85, 0x11}, {0x86, 0x12}, {0x89, 0x13}, {0x90, 0x07}, {0x93, 0x15},
                {0x94, 0x16}, {0x83, 0x06}, {0x8B, 0x1F}, {0x96, 0x1C}, {0xB4, 0xB5}, {0xB6, 0xB7}, {0xB8, 0xB9}, {0xBA, 0xBB}, {0xBC, 0xBD}, {0xBE, 0xBF}, {0xD3, 0xD4}};
        for (int[] p : pairs) {
            SD_SET_TO_GET.put(p[0], p[1]);
        }
    }

    private static boolean isText(int cmd) {
        return cmd == 0x00 || cmd == 0x09 || cmd == 0x17 || cmd == 0x18 || cmd == 0x4B || cmd == 0x06;
    }

    private static boolean isPreset(int cmd) {
        return cmd == 0xB9 || cmd == 0xBB || cmd == 0xBD || cmd == 0xBF;
    }

    private void sd(byte[] body, boolean a3) {
        if (body.length == 0) {
            return;
        }
        int cmd = body[0] & 0xff;
        // the E710 sled answers in its own framing, also to the 'SP' requests (0x08, 0x70, 0x71)
        a3 = module == MODULE_E710;
        byte[] param = java.util.Arrays.copyOfRange(body, 1, body.length);
        byte[] data;
        Integer get = SD_SET_TO_GET.get(cmd);
        if (cmd == 0x70) {
            sdValues.put(0x08, new byte[] {1});
            data = new byte[] {0x55};
        } else if (cmd == 0x71) {
            sdValues.put(0x08, new byte[] {0});
            data = new byte[] {0};
        } else if (get != null) {
            sdValues.put(get, cmd == 0x80 ? reverse(param) : param);
            data = new byte[] {0};
        } else if (cmd == 0xD2 && param.length > 0) { // a region item replaces the one of its region
            regionItems.removeIf(item -> item[0] == param[0]);
            regionItems.add(param);
            data = new byte[] {0};
        } else if (cmd == 0xA0) {
            data = new byte[] {0};
        } else if (cmd == 0xF1 || cmd == 0xF2 || cmd == 0xF3) {
            byte[] fw = firmware(cmd - 0xF1, param, 0);
            if (cmd == 0xF3 && fw != null) {
                sdValues.put(0x00, versionText(fw));
            }
            data = new byte[] {(byte) (fw == null ? 1 : 0)};
        } else {
            int at = param.length > 0 ? param[0] & 0xff : 0; // 0xD1: the region item at this offset
            byte[] v = cmd == 0xD1 && at < regionItems.size() ? regionItems.get(at)
                    : sdValues.containsKey(cmd) ? sdValues.get(cmd) : new byte[] {0};
            if (isText(cmd) || isPreset(cmd) || v.length > 1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0);
                out.write(v, 0, v.length);
                data = out.toByteArray();
            } else {
                data = v;
            }
        }
        byte[] reply = new byte[data.length + 1];
        reply[0] = (byte) cmd;
        System.arraycopy(data, 0, reply, 1, data.length);
        replies.add(a3 ? frameA3(0, reply) : frameSp(0, reply));
    }

    // ---- SB: the sled's barcode scanner ----

    private final Map<String, Integer> sbParams = new HashMap<>();
    private final String sbRevision = "SB1.0;SLED;S0001;B1";

    /**
     * Body: length, opcode, 04, 00 (0xC6: 08 FF), parameters, checksum (2). 0xC6 keeps a parameter's
     * value (its last byte) under the bytes that name it. 0xC7 (a parameter's value in decimal) and
     * 0xA3 (the revision) get a reply of type 9, the one whose text the host takes as the answer;
     * every other request an acknowledgement (type 1).
     */
    private void sb(byte[] body) {
        int opcode = body.length > 1 ? body[1] & 0xff : 0;
        int from = Math.min(opcode == 0xC6 ? 5 : 4, body.length);
        byte[] p = java.util.Arrays.copyOfRange(body, from, Math.max(from, body.length - 2));
        String text = opcode == 0xA3 ? sbRevision : null;
        if (opcode == 0xC6 && p.length > 1) {
            sbParams.put(toHex(p, 0, p.length - 1), p[p.length - 1] & 0xff);
        } else if (opcode == 0xC7) {
            text = String.valueOf(sbParams.getOrDefault(toHex(p, 0, p.length), 0));
        }
        byte[] data = str(text == null ? "" : text);
        byte[] reply = new byte[5 + data.length];
        reply[0] = (byte) (text == null ? 1 : 9);
        System.arraycopy(data, 0, reply, 5, data.length);
        replies.add(frameSp(6, reply));
    }

    // ---- R2000: MAC registers and the command register 0xF000 ----

    private void r2000(byte[] p) {
        if (p.length >= 2 && (p[0] == 0x50 || p[0] == 0x51 || p[0] == 0x52)) {
            byte[] fw = firmware(p[0] - 0x50, p, 2);
            if (p[0] == 0x52 && fw != null && fw.length >= 4) {
                registers.put(0, (fw[0] & 0xffL) << 24 | (fw[1] & 0xffL) << 16 | (fw[2] & 0xffL) << 8 | (fw[3] & 0xffL));
            }
            byte[] r = new byte[64];
            r[12] = (byte) (fw == null ? 1 : p[0] == 0x52 ? 10 : 0);
            r[60] = (byte) (fw == null ? 0 : 14);
            replies.add(frameSp(1, r));
            return;
        }
        if (p.length < 8) {
            return;
        }
        int address = (p[2] & 0xff) | (p[3] & 0xff) << 8;
        long value = (p[4] & 0xffL) | (p[5] & 0xffL) << 8 | (p[6] & 0xffL) << 16 | (p[7] & 0xffL) << 24;
        // the select registers 2049..2060 are banked: register 2048 chooses the slot (0..7)
        int key = address >= 2049 && address <= 2060 ? address | (int) getRegister(2048) << 16 : address;
        // so are the channel registers 3074..3076 (enabled, PLL word, config): 3073 chooses the channel
        key = address >= 3074 && address <= 3076 ? address | (int) getRegister(3073) << 16 : key;
        if (p[0] == 0x00) {
            replies.add(frameSp(1, registerPacket(address, getRegister(key))));
        } else if (p[0] == 0x01) {
            registers.put(key, value);
            if (address == 0xF000 && (value == 2 || value == 3)) {
                oemCommand((int) value == 2);
            } else if (address == 0xF000) {
                r2000Command((int) value);
            }
        } else if (p[0] == 0x40 && address == 3) {
            replies.add(frameSp(1, cmdPacket(0xFCBF, new byte[8]))); // abort: the MAC's abort packet
        }
    }

    private static byte[] registerPacket(int address, long value) {
        return new byte[] {1, 0, (byte) address, (byte) (address >> 8),
                (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * OEM write (command 2: address in register 1280, value in 1281) or read (command 3): one reply
     * holding the begin packet, for a read the OEM data packet (address, value), and the end packet.
     */
    private void oemCommand(boolean write) {
        int address = (int) getRegister(1280);
        if (write) {
            oemData.put(address, getRegister(1281));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(cmdPacket(0x0000, new byte[8]));
        if (!write) {
            Long v = oemData.get(address);
            byte[] d = new byte[8];
            System.arraycopy(le(address, 4), 0, d, 0, 4);
            System.arraycopy(le(v == null ? 0 : v, 4), 0, d, 4, 4);
            out.writeBytes(cmdPacket(0x3007, d));
        }
        out.writeBytes(cmdPacket(0x0001, new byte[8]));
        replies.add(frameSp(1, out.toByteArray()));
    }

    private static byte[] cmdPacket(int type, byte[] data) {
        int words = (data.length + 3) / 4;
        byte[] p = new byte[8 + words * 4];
        p[1] = (byte) (((words * 4 - data.length) & 3) << 6);
        p[2] = (byte) type;
        p[3] = (byte) (type >> 8);
        p[4] = (byte) words;
        p[5] = (byte) (words >> 8);
        System.arraycopy(data, 0, p, 8, data.length);
        return p;
    }

    private void r2000Command(int cmd) {
        replies.add(frameSp(1, cmdPacket(0x0000, new byte[8])));
        int bank = (int) getRegister(2562);
        int offset = (int) getRegister(2563);
        int count = (int) getRegister(2564);
        int accessPw = (int) getRegister(2566);
        for (Tag t : getTags()) {
            if (t.killed) {
                continue;
            }
            if (cmd == 15 && getRegister(2311) != 0 && -550 < (short) getRegister(2312)) {
                continue; // RSSI filter on: the tag's RSSI (-55.0) is under the threshold (tenths)
            } else if (cmd == 15) {
                if (getRegister(513) == 530) { // tag format with carrier info: the channel in 250 kHz steps
                    replies.add(frameSp(1, cmdPacket(0x000C, new byte[] {0, 0, 0, 0, (byte) 3669, (byte) (3669 >> 8), 0, 0})));
                }
                replies.add(frameSp(1, cmdPacket(0x0005, tagData(t))));
            } else if (GEN2_CODE.containsKey(cmd)) {
                // 30 erase and 31 block write are writes, 46 permalock a lock; TAM1 answers the TID,
                // TAM2 the words its registers name
                int op = cmd == 30 || cmd == 31 ? 1 : cmd == 46 ? 2 : cmd >= 48 ? 0 : cmd - 16;
                byte[] words = cmd == 30 ? new byte[count * 2] : cmd == 31 ? blockData(count) : writeData(count);
                byte[] data = cmd == 48 ? access(t, 0, 2, 0, 0, accessPw, 0, 0, null) : access(t, op, bank,
                        offset, count, accessPw, (int) getRegister(2567), cmd == 46 ? 0 : (int) getRegister(2565), words);
                byte[] a = new byte[12 + (data == null ? 0 : data.length)];
                a[4] = (byte) (int) GEN2_CODE.get(cmd);
                a[5] = (byte) (data == null ? 1 : 0);
                if (data != null) {
                    System.arraycopy(data, 0, a, 12, data.length);
                }
                replies.add(frameSp(1, cmdPacket(0x0005, tagData(t)))); // the tag singulated for the access
                replies.add(frameSp(1, cmdPacket(0x0006, a)));
                if (cmd != 16 || (getRegister(2305) & 0x40) != 0) {
                    break; // an access acts on one tag; a custom read (bit 0x40 of 2305 clear) reads them all
                }
            }
        }
        replies.add(frameSp(1, cmdPacket(0x0001, new byte[8])));
    }

    /** The command the access packet names: the Gen2 command, or the MAC's own for TAM1/TAM2. */
    private static final Map<Integer, Integer> GEN2_CODE = Map.of(16, 0xC2, 17, 0xC3, 18, 0xC5, 19, 0xC4,
            30, 0xC8, 31, 0xC7, 46, 0xC9, 0x30, 0x30, 0x31, 0x31);
    /** Write data words by index: registers 2569.. carry the word index in their upper 16 bits. */
    private final Map<Integer, Integer> writeWords = new HashMap<>();

    private void keepWriteWord(byte[] p) {
        int address = p.length < 8 || p[0] != 0x01 ? 0 : (p[2] & 0xff) | (p[3] & 0xff) << 8;
        if (address >= 2569 && address <= 2584) {
            writeWords.put((p[6] & 0xff) | (p[7] & 0xff) << 8, (p[4] & 0xff) | (p[5] & 0xff) << 8);
        }
    }

    private byte[] writeData(int words) {
        byte[] d = new byte[words * 2];
        for (int i = 0; i < words; i++) {
            int v = writeWords.getOrDefault(i, 0);
            d[2 * i] = (byte) (v >> 8);
            d[2 * i + 1] = (byte) v;
        }
        return d;
    }

    /** Block write data: two words a register from 2569, the first in the upper 16 bits. */
    private byte[] blockData(int words) {
        byte[] d = new byte[words * 2];
        for (int i = 0; i < words; i++) {
            long v = getRegister(2569 + i / 2) >> (i % 2 == 0 ? 16 : 0);
            d[2 * i] = (byte) (v >> 8);
            d[2 * i + 1] = (byte) v;
        }
        return d;
    }

    /** Tag packet data: 12 bytes (RSSI int16 LE x10 at 8, phase at 10), PC+EPC, CRC. */
    private static byte[] tagData(Tag t) {
        byte[] epc = t.banks[1];
        byte[] d = new byte[12 + epc.length];
        d[8] = (byte) -550;
        d[9] = (byte) (-550 >> 8);
        d[10] = 12;
        System.arraycopy(epc, 2, d, 12, epc.length - 2);
        return d;
    }

    /**
     * One access: op 0 read, 1 write (erase writes zeros), 2 lock (permalock locks nothing), 3 kill.
     * Returns the data read (empty for the others) or null when the tag refuses (wrong password,
     * locked bank).
     */
    private static byte[] access(Tag t, int op, int bank, int wordOffset, int words, int accessPw,
            int killPw, int lock, byte[] data) {
        if (t.password(4) != 0 && t.password(4) != accessPw) {
            return null;
        }
        byte[] mem = t.banks[bank & 3];
        switch (op) {
            case 0: {
                int from = wordOffset * 2;
                int to = words == 0 ? mem.length : from + words * 2;
                return from <= mem.length && to <= mem.length ? java.util.Arrays.copyOfRange(mem, from, to) : null;
            }
            case 1: {
                // Gen2 lock bits: a pair per field (kill, access, EPC, TID, user); both set = never writable
                int field = (bank & 3) == 0 ? (wordOffset < 2 ? 8 : 6) : (3 - (bank & 3)) * 2;
                if ((t.lockBits >> field & 3) == 3) {
                    return null;
                }
                int from = wordOffset * 2;
                if (from + data.length > mem.length) {
                    byte[] grown = java.util.Arrays.copyOf(mem, from + data.length);
                    t.banks[bank & 3] = mem = grown;
                }
                System.arraycopy(data, 0, mem, from, data.length);
                return new byte[0];
            }
            case 2:
                // lock: the 10-bit mask above the 10-bit action, as the Gen2 Lock command carries them
                t.lockBits = t.lockBits & ~(lock >> 10) | lock & (lock >> 10) & 0x3ff;
                return new byte[0];
            default:
                if (killPw == 0 || t.password(0) != killPw) {
                    return null;
                }
                t.killed = true;
                return new byte[0];
        }
    }

    // ---- E710: requests {0, code, args}; replies {1, code, result, data}; reports {2, code, ...} ----

    private static final Map<Integer, Integer> E710_SET_TO_GET = new HashMap<>();
    static {
        int[][] pairs = {{5, 4}, {7, 6}, {9, 8}, {11, 10}, {13, 12}, {15, 14}, {17, 16}, {19, 18}, {21, 20},
                {23, 22}, {29, 28}, {36, 35}, {45, 44}, {55, 54}, {61, 60}, {73, 72}, {83, 82}, {96, 89},
                {101, 100}, {130, 129}};
        for (int[] p : pairs) {
            E710_SET_TO_GET.put(p[0], p[1]);
        }
        E710_SET_TO_GET.put(69, 68); // LBT: set 69 carries the one value byte that get 68 answers
    }

    private void e710Reply(int code, int result, byte[] data) {
        byte[] b = new byte[3 + data.length];
        b[0] = 1;
        b[1] = (byte) code;
        b[2] = (byte) result;
        System.arraycopy(data, 0, b, 3, data.length);
        replies.add(frameA3(1, b));
    }

    private void e710(byte[] req) {
        if (req.length < 2) {
            return;
        }
        int code = req[1] & 0xff;
        byte[] args = java.util.Arrays.copyOfRange(req, 2, req.length);
        Integer get = E710_SET_TO_GET.get(code);
        if (code == 28 || code == 29 || code == 52) {
            e710Select(code, args);
        } else if (code == 77 || code == 78) {
            e710Custom(code, args);
        } else if (code == 80 || code == 81) {
            e710Access(code - 37, args);
        } else if (code == 85) {
            e710Reply(code, 0, le(args[0] & 0xff, 2)); // the encoding entry's sequence id (one byte)
        } else if (get != null) {
            // 55 carries the region byte before the channels that 54 reads; 82 reads 83's byte as a word
            e710Values.put(get, code == 55 ? java.util.Arrays.copyOfRange(args, 1, args.length)
                    : code == 83 ? le(args[0] & 0xff, 2) : args);
            e710Reply(code, 0, new byte[0]);
        } else if (code == 53) {
            e710Reply(code, 0, defaultChannels());
        } else if (code == 1 || code == 84 || code == 131) {
            e710Reply(code, 0, new byte[0]);
            for (Tag t : getTags()) {
                if (!t.killed) {
                    byte[] r = code == 131 ? e710TidUserReport(t, args) : e710TagReport(t);
                    r[1] = (byte) (code == 84 ? 87 : r[1]); // the encoding inventory reports its tags as 87
                    replies.add(frameA3(1, r));
                }
            }
        } else if (code >= 32 && code <= 34) {
            byte[] fw = firmware(code - 32, args, 0);
            if (code == 34 && fw != null) {
                e710Values.put(0, versionText(fw));
            }
            e710Reply(code, fw == null ? 1 : 0, new byte[0]);
        } else if (code >= 37 && code <= 40) {
            e710Access(code - 37, args);
        } else if (code >= 56 && code <= 58 || code == 79) {
            e710Access(code - 37, args);
        } else if (code == 62) {
            e710Authenticate(args);
        } else if (e710Values.containsKey(code) || code % 2 == 0) {
            byte[] v = e710Values.get(code);
            e710Reply(code, 0, v == null ? new byte[4] : v);
        } else {
            e710Reply(code, 0, new byte[0]);
        }
    }

    /** 53: count, then each channel (kHz, LE) of the current region's item: start + (index - 1) x spacing. */
    private byte[] defaultChannels() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] item : regionItems) {
            ByteBuffer b = ByteBuffer.wrap(item);
            int n = item.length > 11 ? item.length - 11 : item[8] & 0xff;
            for (int i = 0; item[0] == e710Values.get(35)[0] && i < n; i++) {
                int index = item.length > 11 ? (item[11 + i] & 0xff) - 1 : i;
                out.writeBytes(le(b.getInt(2) + index * (b.getShort(6) & 0xffff), 4));
            }
        }
        byte[] channels = out.toByteArray();
        byte[] r = new byte[channels.length + 1];
        r[0] = (byte) (channels.length / 4);
        System.arraycopy(channels, 0, r, 1, channels.length);
        return r;
    }

    /** Select slots 0..7, each {slot, target, action, bank, start(4), bit count, truncate, mask}. */
    private final Map<Integer, byte[]> selects = new HashMap<>();

    /** 29 sets the slot its first byte names, 28 reads one (bit count 0: empty slot), 52 clears all. */
    private void e710Select(int code, byte[] args) {
        if (code == 29) {
            selects.put(args[0] & 0xff, args);
        } else if (code == 52) {
            selects.clear();
        }
        byte[] empty = new byte[10];
        empty[0] = args.length > 0 ? args[0] : 0;
        e710Reply(code, 0, code != 28 ? new byte[0] : selects.getOrDefault(empty[0] & 0xff, empty));
    }

    private byte[] customParams = new byte[7];

    /**
     * 77 keeps the custom read (bank, word offset, word count, access password LE); 78 starts the
     * inventory: each tag's report carries the words read where a tag report has its TID.
     */
    private void e710Custom(int code, byte[] args) {
        if (code == 77) {
            customParams = args;
        }
        e710Reply(code, 0, new byte[0]);
        for (Tag t : code == 78 ? getTags() : new ArrayList<Tag>()) {
            byte[] words = t.killed ? null : access(t, 0, customParams[0], customParams[1] & 0xff,
                    customParams[2] & 0xff, (int) leValue(customParams, 3, 4), 0, 0, null);
            if (words != null) {
                byte[] report = e710TagReport(t);
                byte[] r = java.util.Arrays.copyOf(report, report.length - 1 + words.length);
                r[1] = 78;
                r[r.length - words.length - 1] = (byte) words.length;
                System.arraycopy(words, 0, r, r.length - words.length, words.length);
                replies.add(frameA3(1, r));
            }
        }
    }

    private static byte[] e710TagReport(Tag t) {
        byte[] pcEpc = java.util.Arrays.copyOfRange(t.banks[1], 2, t.banks[1].length);
        int epcLen = pcEpc.length - 2;
        byte[] r = new byte[epcLen + 16];
        r[0] = 2;
        r[1] = 3;
        r[2] = (byte) epcLen;
        System.arraycopy(pcEpc, 0, r, 3, pcEpc.length);
        r[epcLen + 5] = (byte) -550;
        r[epcLen + 6] = (byte) (-550 >> 8);
        r[epcLen + 9] = 12;
        System.arraycopy(le(917250, 4), 0, r, epcLen + 10, 4);
        return r;
    }

    /**
     * 131 (bank, word offset, word count, timeout, access password LE): a report 132 with the tag's
     * TID and the words that the request names, where a tag report has its TID.
     */
    private static byte[] e710TidUserReport(Tag t, byte[] args) {
        byte[] words = access(t, 0, args[0], args[1] & 0xff, args[2] & 0xff, (int) leValue(args, 4, 4), 0, 0, null);
        words = words == null ? new byte[0] : words;
        byte[] r = e710TagReport(t);
        int at = r.length - 2;
        r = java.util.Arrays.copyOf(r, at + 3 + t.banks[2].length + words.length);
        r[1] = (byte) 132;
        r[at] = (byte) t.banks[2].length;
        System.arraycopy(t.banks[2], 0, r, at + 1, t.banks[2].length);
        r[at + 1 + t.banks[2].length] = (byte) words.length;
        System.arraycopy(words, 0, r, at + 2 + t.banks[2].length, words.length);
        return r;
    }

    /** Impinj M775 authenticate (62): the tag answers its EPC, TID, the challenge and its response to it. */
    private void e710Authenticate(byte[] challenge) {
        e710Reply(62, 0, new byte[0]);
        for (Tag t : getTags()) {
            if (t.killed) {
                continue;
            }
            byte[] epc = java.util.Arrays.copyOfRange(t.banks[1], 4, t.banks[1].length);
            byte[] r = new byte[epc.length + 26];
            r[0] = 2;
            r[1] = 63;
            r[3] = (byte) epc.length;
            System.arraycopy(epc, 0, r, 4, epc.length);
            System.arraycopy(t.banks[2], 0, r, epc.length + 4, Math.min(8, t.banks[2].length));
            System.arraycopy(challenge, 0, r, epc.length + 12, Math.min(6, challenge.length));
            for (int i = 0; i < 8; i++) {
                r[epc.length + 18 + i] = (byte) (r[epc.length + 4 + i] ^ r[epc.length + 12 + i % 6]);
            }
            later(frameA3(1, r));
            break;
        }
    }

    /** Queues a tag's answer after the few milliseconds the sled takes to reach the tag. */
    private void later(byte[] frame) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            replies.add(frame);
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Access requests (numbers LE, the access password last): 37 read bank, address(4), count; 38 write
     * and 56 block write bank, address(4), data; 58 erase bank, offset(4), count(4); 39 lock field
     * (0 kill .. 4 user), action (0 unlock, 1 lock, 2 permaunlock, 3 permalock); 57 permalock bank,
     * block(2), range, mask(2); 40 kill kill password(4); 79 bulk write three (length, bank) pairs,
     * their data, then the password and the select mask. The report follows the tag's round trip.
     */
    private void e710Access(int op, byte[] a) {
        int code = 37 + op;
        e710Reply(code, 0, new byte[0]);
        byte[] data = null;
        for (Tag t : getTags()) {
            if (t.killed) {
                continue;
            }
            int bank = a[0] & 3;
            int addr = (int) leValue(a, 1, 4);
            int pw = (int) leValue(a, a.length - 4, 4);
            if (code == 37) {
                data = access(t, 0, bank, addr, a[5] & 0xff, pw, 0, 0, null);
            } else if (code == 38 || code == 56 || code == 58) {
                byte[] w = code == 58 ? new byte[(int) leValue(a, 5, 4) * 2] : java.util.Arrays.copyOfRange(a, 5, a.length - 4);
                data = access(t, 1, bank, addr, 0, pw, 0, 0, w);
            } else if (code == 39 || code == 57) {
                int field = (4 - a[0]) * 2;
                int action = (a[1] & 1) << 1 | a[1] >> 1 & 1;
                data = access(t, 2, 0, 0, 0, pw, 0, code == 57 ? 0 : 3 << field << 10 | action << field, null);
            } else if (code == 40) {
                data = access(t, 3, 0, 0, 0, pw, (int) leValue(a, 0, 4), 0, null);
            } else if (code == 80 || code == 81) {
                // private (80) or normal (81) mode: new password, then the old one that opens the tag
                byte[] newPw = {a[3], a[2], a[1], a[0]};
                data = access(t, 1, 0, 2, 0, (int) leValue(a, 4, 4), 0, 0, newPw);
            } else {
                int from = 6 + (a[0] & 0xff) + (a[2] & 0xff) + (a[4] & 0xff);
                pw = (int) leValue(a, from, 4);
                data = new byte[0];
                for (int i = 0, at = 6; i < 3 && data != null; at += a[2 * i] & 0xff, i++) {
                    int b = a[2 * i + 1] & 3;
                    byte[] w = java.util.Arrays.copyOfRange(a, at, at + (a[2 * i] & 0xff));
                    data = w.length == 0 ? data : access(t, 1, b, b == 1 ? 2 : 0, 0, pw, 0, 0, w);
                }
            }
            break;
        }
        byte[] report = new byte[3 + (data == null ? 0 : data.length)];
        report[0] = 2;
        report[1] = 41;
        report[2] = (byte) (data == null ? 0x11 : 0x10);
        if (data != null) {
            System.arraycopy(data, 0, report, 3, data.length);
        }
        later(frameA3(1, report));
    }

    // ---- firmware update: step 0 begin (image size, LE32 at from), 1 data (from on), 2 end ----

    private ByteArrayOutputStream image;
    private int imageSize;

    /** Returns null when the step fails, the whole image at a complete end, else an empty array. */
    private byte[] firmware(int step, byte[] a, int from) {
        if (step == 0) {
            image = new ByteArrayOutputStream();
            imageSize = (int) leValue(a, from, 4);
        } else if (image == null) {
            return null;
        } else if (step == 1) {
            image.write(a, from, a.length - from);
        } else {
            byte[] img = image.toByteArray();
            image = null;
            return img.length == imageSize ? img : null;
        }
        return new byte[0];
    }

    private static byte[] versionText(byte[] img) {
        int n = 0;
        while (n < img.length && img[n] >= 0x20 && img[n] < 0x7f) {
            n++;
        }
        return java.util.Arrays.copyOf(img, n);
    }

    // ---- helpers ----

    private static byte[] str(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    private static long leValue(byte[] b, int from, int n) {
        long v = 0;
        for (int i = 0; i < n && from + i < b.length; i++) {
            v |= (b[from + i] & 0xffL) << (8 * i);
        }
        return v;
    }

    private static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    static byte[] hex(String s) {
        if (s == null) {
            return new byte[0];
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String toHex(byte[] b, int from, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + n; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
