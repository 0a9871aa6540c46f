// Stand-in (simulation behind the UHF module SDK aidc.uhf.pda.args_comm): the UHF modules that
// NLApisModule talks to. Each module keeps its parameters (antennas and powers, region and hop
// table, Gen2 session/Q/target, selects, extra reads, GPIO, timings) and inventories and operates
// on the tags of Gen2Tags.
//
// Where a module is attached (an address with nothing attached answers nothing):
// - a serial path names the simulated UART node, a file whose trimmed content names the module:
//   URM500 (id 0), URM300 (id 1), URF520 (id 2), URF100 (id 3), URF120 (id 7), or a bare id
//   (8 is a URF520 too). Only the part before ':' of "dev:baud" is the path.
// - network: loopback addresses only; 127.0.0.1:2100 is a URF100 and 127.0.0.1:2520 a URF520.
// - BLE: 00:11:22:33:44:55 is a URM300 sled.
package aidc.uhf.pda.args_comm;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UrmSim {
    private static final String[] SKUS = {"URM500", "URM300", "URF520", "URF100", "", "", "", "URF120", "URF520"};
    private static final Map<String, String> ATTACHED = new HashMap<>();
    private static final Map<String, UrmSim> POWERED = new HashMap<>();

    static {
        reset();
    }

    final int id, antCount;
    final NLUrmAntsParamT ants = new NLUrmAntsParamT();
    final NLUrmFreqsT freqs = new NLUrmFreqsT();
    final NLUrmProtoT proto = new NLUrmProtoT();
    final NLUrmTagAddtionalDataT extra = new NLUrmTagAddtionalDataT();
    final NLUfcMultiSelectT selects = new NLUfcMultiSelectT();
    final NLUfcExtCmdsT extCmds = new NLUfcExtCmdsT();
    final NLUrmExtGpioConfigT gpio = new NLUrmExtGpioConfigT();
    final NLRegularTimeT regTime = new NLRegularTimeT((byte) 0);
    final NLUrmFactoryInfoT factory = new NLUrmFactoryInfoT();
    final List<NLApisModule> links = new ArrayList<>();
    byte[] extPwd = new byte[4];
    byte scene, gen2x;
    int idleMs;
    boolean carrier;
    String firmware;

    private UrmSim(String address, int id) {
        this.id = id;
        antCount = id == 2 || id == 7 || id == 8 ? 4 : 1;
        for (int i = 0; i < 4; i++) {
            NLUrmAntsParamT.NLUrmAntCfgT a = ants.antsCfg[i];
            a.antNo = (byte) (i + 1);
            a.txPowerInv = a.txPowerTag = 30;
            a.enable = i < antCount;
        }
        ants.validAnts = (byte) antCount;
        freqs.freqs = NLArgUrmDefines.DEF_FREQS_FCC.clone();
        freqs.cntFreqs = (byte) freqs.freqs.length;
        proto.session = 1;
        proto.initialQ = 4;
        proto.rfMode = 244;
        extra.enRssi = extra.enAntfreq = true;
        regTime.nominal = 200;
        factory.sku = SKUS[id];
        factory.mid = String.valueOf(id);
        factory.date = "20240501";
        factory.sn = String.format("SIM%08X", address.hashCode());
        factory.name = "simulated UHF module";
        firmware = "SIM-" + SKUS[id] + "-1.0";
    }

    /** Restores the default attachments and powers every module down (its parameters back to defaults). */
    public static synchronized void reset() {
        ATTACHED.clear();
        POWERED.clear();
        ATTACHED.put("127.0.0.1:2100", "URF100");
        ATTACHED.put("127.0.0.1:2520", "URF520");
        ATTACHED.put("00:11:22:33:44:55", "URM300");
    }

    /** Module id answering at a serial path (or any address), -1 when nothing answers. */
    static synchronized int moduleId(String address) {
        String name = address == null ? null : ATTACHED.get(address);
        File node = address == null ? null : new File(address);
        try {
            if (name == null && node.isFile()) name = new String(Files.readAllBytes(node.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return -1;
        }
        if (name == null) return -1;
        if (name.matches("\\d")) return SKUS[Integer.parseInt(name)].isEmpty() ? -1 : Integer.parseInt(name);
        return Arrays.asList(SKUS).indexOf(name);
    }

    /** Opens a link to the module at address: null when nothing answers. */
    static synchronized UrmSim open(String address, NLApisModule link) {
        int id = moduleId(address);
        if (id < 0) return null;
        UrmSim m = POWERED.computeIfAbsent(address, a -> new UrmSim(a, id));
        m.links.add(link);
        return m;
    }

    static synchronized void close(UrmSim m, NLApisModule link) {
        m.links.remove(link);
    }

    // ---- state access, called with the module locked; a refused value throws Gen2Tags.Fail ----

    static void check(boolean ok) {
        if (!ok) throw new Gen2Tags.Fail(Gen2Tags.BAD_PARAM, "parameter refused");
    }

    /** Applies the first validAnts entries; the others keep their values. */
    void setAnts(NLUrmAntsParamT p) {
        int n = Math.min(p.validAnts, ants.antsCfg.length);
        check(n >= 1);
        for (int i = 0; i < n; i++) {
            NLUrmAntsParamT.NLUrmAntCfgT a = p.antsCfg[i];
            check(a.antNo >= 1 && a.antNo <= 4 && a.txPowerInv >= 0 && a.txPowerInv <= 33 && a.txPowerTag >= 0 && a.txPowerTag <= 33);
        }
        for (int i = 0; i < n; i++) copy(p.antsCfg[i], ants.antsCfg[i]);
    }

    void setFreqs(NLUrmFreqsT f) {
        int[] band = table(f.regionId);
        int n = f.cntFreqs & 0xff;
        check(n >= 1 && f.freqs != null && n <= f.freqs.length);
        for (int i = 0; i < n; i++) check(f.freqs[i] >= band[0] && f.freqs[i] <= band[band.length - 1]);
        copy(f, freqs);
        freqs.freqs = Arrays.copyOf(f.freqs, n);
    }

    void setProto(NLUrmProtoT p) {
        check(p.session >= 0 && p.session <= 3 && p.initialQ >= 0 && p.initialQ <= 15 && (p.startTarget & ~1) == 0 && p.rfMode >= 0);
        copy(p, proto);
    }

    void setSelects(NLUfcMultiSelectT s) {
        check(s.count >= 0 && s.count <= selects.selects.length && s.selects.length == selects.selects.length);
        for (NLUfcMultiSelectT.NLUfcSelectT x : s.selects)
            check(!x.enable || (x.memoryBank >= 0 && x.memoryBank <= 3 && x.data != null && x.data.length * 8 >= (x.lenBits & 0xff)));
        copy(s, selects);
    }

    void setExtCmds(NLUfcExtCmdsT c) {
        check(c.count >= 0 && c.count <= c.transactions.length);
        for (int i = 0; i < c.count; i++) check(c.transactions[i] instanceof NLUfcExtCmdReadT);
        copy(c, extCmds);
    }

    /** The hop table of a region id: 0 FCC, 7 ETSI, 10 China, 0x19 Japan, -1 all. */
    static int[] table(int regionId) {
        switch (regionId) {
            case 0: return NLArgUrmDefines.DEF_FREQS_FCC;
            case 7: return NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
            case 10: return NLArgUrmDefines.DEF_FREQS_CHINA;
            case 0x19: return NLArgUrmDefines.DEF_FREQS_JP;
            case -1: return NLArgUrmDefines.DEF_FREQS_ALL;
            default: throw new Gen2Tags.Fail(Gen2Tags.BAD_PARAM, "unknown region");
        }
    }

    /** Enabled antennas (from 1) among those the module has; a single-port module's port is always on. */
    int[] enabledAnts() {
        if (antCount == 1) return new int[]{1};
        int[] out = new int[antCount];
        int n = 0;
        for (int i = 0; i < antCount; i++) if (ants.antsCfg[i].enable) out[n++] = i + 1;
        return Arrays.copyOf(out, n);
    }

    /** The tag a single-tag operation works on. */
    Gen2Tags.Tag target(NLUfcTagOpCommonT l) {
        int ant = l.ant == 0 ? 1 : l.ant;
        check(ant >= 1 && ant <= antCount);
        int addr = l.addrBits < 0 ? l.addrBits & 0xff : l.addrBits;
        return Gen2Tags.find(ants.antsCfg[ant - 1].txPowerTag, l.enableFilter, l.memoryBank, addr, l.lenBits & 0xff, l.data);
    }

    /** Whether inventory reports the tag under the enabled selects. */
    boolean selected(Gen2Tags.Tag t) {
        boolean any = false, all = true;
        for (int i = 0; i < selects.count; i++) {
            NLUfcMultiSelectT.NLUfcSelectT s = selects.selects[i];
            if (!s.enable) continue;
            any = true;
            all &= Gen2Tags.matches(t, s.memoryBank, s.addrBits < 0 ? s.addrBits & 0xff : s.addrBits, s.lenBits & 0xff, s.data);
        }
        return !any || all != selects.bInverse;
    }

    /** One inventory round on antenna ant at hop n: the event-12 payloads of the tags seen. */
    List<byte[]> round(int ant, int n) {
        List<byte[]> out = new ArrayList<>();
        int power = ants.antsCfg[ant - 1].txPowerInv;
        int freq = freqs.freqs[n % freqs.freqs.length];
        for (Gen2Tags.Tag t : Gen2Tags.seen(power)) {
            if (!selected(t)) continue;
            List<byte[]> replies = new ArrayList<>();
            for (int i = 0; i < extCmds.count; i++) {
                NLUfcExtCmdReadT r = (NLUfcExtCmdReadT) extCmds.transactions[i];
                if (!r.enabled) continue;
                try {
                    check(r.cmd == 1);
                    byte[] d = Gen2Tags.read(t, r.bank, r.addrWord, r.lenWord & 0xff, extPwd);
                    byte[] rep = new byte[d.length + 1];
                    System.arraycopy(d, 0, rep, 1, d.length);
                    replies.add(rep);
                } catch (Gen2Tags.Fail f) {
                    replies.add(new byte[]{(byte) f.code});
                }
            }
            out.add(NLInvTagT.encode(t.epc(), t.pc(), extra.enAntfreq ? ant : 0, extra.enRssi ? t.rssi(power) : 0,
                    extra.enAntfreq ? freq : 0, t.crc(), proto.fastIdEnable ? t.tid() : new byte[0], replies.toArray(new byte[0][])));
        }
        return out;
    }

    /** Simulated standing-wave ratio of an antenna at a frequency (kHz). */
    float swr(int ant, int freqKhz) {
        double d = (freqKhz - 915000) / 60000.0;
        return (float) (1.08 + 0.05 * (ant - 1) + 0.35 * d * d);
    }

    /** Deep copy of the public fields of one struct into another of the same class; returns to. */
    static <T> T copy(Object from, T to) {
        try {
            for (Field f : from.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) f.set(to, deep(f.get(from), f.get(to)));
            return to;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object deep(Object v, Object cur) throws ReflectiveOperationException {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        Class<?> c = v.getClass();
        if (c.isArray()) {
            int n = Array.getLength(v);
            Object a = Array.newInstance(c.getComponentType(), n);
            for (int i = 0; i < n; i++) {
                Object old = cur != null && cur.getClass() == c && i < Array.getLength(cur) ? Array.get(cur, i) : null;
                Array.set(a, i, c.getComponentType().isPrimitive() ? Array.get(v, i) : deep(Array.get(v, i), old));
            }
            return a;
        }
        Object target = cur != null && cur.getClass() == c ? cur
                : v instanceof NLRegularTimeT ? new NLRegularTimeT((byte) 0) : c.getDeclaredConstructor().newInstance();
        return copy(v, target);
    }
}
