// Stand-in for the UHF module SDK (aidc.uhf.pda.args_comm) that no registry serves: written from its
// callers. One instance is one link to a simulated module (UrmSim); results are 0 on success and
// negative otherwise. Events go to mUIHandler as Message{data: "event" int, "Msg" byte[]}:
// 12 a tag (NLInvTagT), 13/21 inventory stopped/started, 17 a VSWR point (NLVswrResultT,
// frequency 0 ends the sweep), 30 link state (Msg[0] 101 ready, 102 failed).
package aidc.uhf.pda.args_comm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class NLApisModule {
    private static final int NOT_OPEN = -2, NO_ANSWER = -1;
    /** Milliseconds between inventory rounds. */
    private static final int ROUND_MS = 50;

    public Handler mUIHandler;
    private volatile UrmSim dev;
    private volatile boolean inventory;
    private Thread invThread;

    private interface Op {
        void run(UrmSim m);
    }

    /** Runs op on the open module, locked; a refusal becomes its code. */
    private int run(Op op) {
        UrmSim m = dev;
        if (m == null) return NOT_OPEN;
        try {
            synchronized (m) {
                op.run(m);
            }
            return 0;
        } catch (Gen2Tags.Fail f) {
            return f.code;
        }
    }

    void post(int event, byte[] msg) {
        Handler h = mUIHandler;
        if (h == null) return;
        Message m = Message.obtain();
        m.what = event;
        Bundle b = new Bundle();
        b.putInt("event", event);
        b.putByteArray("Msg", msg);
        m.setData(b);
        h.sendMessage(m);
    }

    public static int nlUrmSdkInit(Object context) {
        return 0;
    }

    public static int nlUrmFetchUartModuleID(String dev) {
        return UrmSim.moduleId(dev);
    }

    public static byte[] hexStrToBytes(String hex) {
        return Gen2Tags.hex(hex);
    }

    public static String bytesToHexStr(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; b != null && i < off + len; i++) sb.append(String.format("%02X", b[i]));
        return sb.toString();
    }

    // ---- links ----

    private int open(String address, int baud, int... ids) {
        close();
        if (baud != 0 && baud != 921600) return NO_ANSWER;
        int id = UrmSim.moduleId(address);
        boolean fits = ids.length == 0;
        for (int i : ids) fits |= i == id;
        if (!fits) return NO_ANSWER;
        UrmSim m = UrmSim.open(address, this);
        if (m == null) return NO_ANSWER;
        dev = m;
        post(NLArgUrmDefines.DTURM_LINK_STATE, new byte[]{(byte) NLArgUrmDefines.BLEDEV_STATE_CONNECTED_AND_READY});
        return 0;
    }

    private int openNet(String ip, short port) {
        boolean loopback = ip != null && (ip.startsWith("127.") || ip.equals("localhost"));
        return loopback && port > 0 ? open(ip + ":" + port, 0) : NO_ANSWER;
    }

    private int close() {
        UrmSim m = dev;
        if (m == null) return NOT_OPEN;
        nlUFCInvStop();
        UrmSim.close(m, this);
        dev = null;
        return 0;
    }

    public int urf100OpenUart(String dev) {
        return open(dev, 0, 3);
    }

    public int urf100CloseUart() {
        return close();
    }

    public int urf100OpenNetClient(String ip, short port) {
        return openNet(ip, port);
    }

    public int urf100CloseNetClient() {
        return close();
    }

    public int urf120OpenUart(String dev) {
        return open(dev, 0, 7);
    }

    public int urf120CloseUart() {
        return close();
    }

    public int urf520OpenUart(String dev) {
        return open(dev, 0, 2, 8);
    }

    public int urf520CloseUart() {
        return close();
    }

    public int urf520OpenNetClient(String ip, short port) {
        return openNet(ip, port);
    }

    public int urf520CloseNetClient() {
        return close();
    }

    public int urm300V2Open(String dev, int baud) {
        return open(dev, baud, 1);
    }

    public int urm300V2Close() {
        return close();
    }

    public int urm500Open(String dev, int baud) {
        return open(dev, baud, 0);
    }

    public int urm500Close() {
        return close();
    }

    /** Connecting is reported by event 30: 101 when the sled answers, 102 when nothing does. */
    public int urmBleCommonOpen(String mac, Context context) {
        int r = open(mac, 0);
        if (r != 0) post(NLArgUrmDefines.DTURM_LINK_STATE, new byte[]{(byte) NLArgUrmDefines.BLEDEV_STATE_CONNECT_FAILED});
        return r;
    }

    public int urmBleCommonClose() {
        return close();
    }

    public int nlUrmClose() {
        return close();
    }

    // ---- inventory ----

    public int nlUFCInvStart() {
        return run(m -> {
            UrmSim.check(m.enabledAnts().length > 0);
            if (inventory) return;
            inventory = true;
            post(NLArgUrmDefines.DTURM_INV_STARTED, new byte[0]);
            invThread = new Thread(() -> {
                for (int n = 0; inventory; n++) {
                    List<byte[]> tags;
                    synchronized (m) {
                        int[] ants = m.enabledAnts();
                        if (ants.length == 0) break;
                        tags = m.round(ants[n % ants.length], n);
                    }
                    for (byte[] t : tags) if (inventory) post(NLArgUrmDefines.DTURM_TAGINFO, t);
                    try {
                        Thread.sleep(ROUND_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }, "simulated-inventory");
            invThread.setDaemon(true);
            invThread.start();
        });
    }

    public int nlUFCInvStop() {
        if (dev == null) return NOT_OPEN;
        Thread t = invThread;
        boolean was = inventory;
        inventory = false;
        invThread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException ignored) {
            }
        }
        if (was) post(NLArgUrmDefines.DTURM_INV_STOPPED, new byte[0]);
        return 0;
    }

    // ---- single-tag operations ----

    public int nlUFCTagOpRead(NLUrfTagReadT r) {
        r.readbackLen = 0;
        return run(m -> {
            NLUrfTagReadT.ReadArgs a = r.readArgs;
            byte[] d = Gen2Tags.read(m.target(r.limitArgs), a.memoryBank, a.wordPointer, a.wordCount & 0xff, a.accessPwd);
            if (r.readback == null || r.readback.length < d.length) r.readback = new byte[d.length];
            System.arraycopy(d, 0, r.readback, 0, d.length);
            r.readbackLen = d.length;
        });
    }

    public int nlUFCTagOpWrite(NLUrfTagWriteT w) {
        return nlUFCTagOpWriteEx((byte) 0, w);
    }

    /** Option 12 writes an EPC at word 2 and sets the PC's length field to the words written. */
    public int nlUFCTagOpWriteEx(byte option, NLUrfTagWriteT w) {
        return run(m -> {
            NLUrfTagWriteT.WriteArgs a = w.writeArgs;
            int words = a.wordCount & 0xff;
            UrmSim.check(a.data != null && a.data.length >= 2 * words);
            Gen2Tags.Tag t = m.target(w.limitArgs);
            Gen2Tags.write(t, a.memoryBank, a.wordPointer, Gen2Tags.copy(a.data, 0, 2 * words), a.accessPwd);
            if (option == 12 && a.memoryBank == Gen2Tags.EPC && a.wordPointer == 2) Gen2Tags.setEpcWords(t, words);
        });
    }

    public int nlUFCTagOpLock(NLUrfTagLockT l) {
        return run(m -> {
            int mode = l.lockArgs.lockMode;
            UrmSim.check(mode >= 0 && mode <= 3);
            Gen2Tags.lock(m.target(l.limitArgs), l.lockArgs.memoryBank, mode == 0 || mode == 2, mode >= 2, l.lockArgs.accessPwd);
        });
    }

    public int nlUFCTagOpKill(NLUrfTagKillT k) {
        return run(m -> Gen2Tags.kill(m.target(k.limitArgs), k.killPwd));
    }

    // ---- parameters ----

    public int nlUFCGetAntsPower(NLUrmAntsParamT p) {
        return run(m -> UrmSim.copy(m.ants, p));
    }

    public int nlUFCSetAntsPower(NLUrmAntsParamT p) {
        return run(m -> m.setAnts(p));
    }

    public int nlUFCGetFreqList(NLUrmFreqsT f) {
        return run(m -> UrmSim.copy(m.freqs, f));
    }

    public int nlUFCSetFreqList(NLUrmFreqsT f) {
        return run(m -> m.setFreqs(f));
    }

    public int nlUFCGetTagProtocal(NLUrmProtoT p) {
        return run(m -> UrmSim.copy(m.proto, p));
    }

    public int nlUFCSetTagProtocal(NLUrmProtoT p) {
        return run(m -> m.setProto(p));
    }

    public int nlUFCGetTagAdditionCfg(NLUrmTagAddtionalDataT d) {
        return run(m -> UrmSim.copy(m.extra, d));
    }

    public int nlUFCSetTagAdditionCfg(NLUrmTagAddtionalDataT d) {
        return run(m -> UrmSim.copy(d, m.extra));
    }

    /** The single filter is the first select. */
    public int nlUFCGetUfcFilter(NLUfcFilterT f) {
        return run(m -> {
            NLUfcMultiSelectT.NLUfcSelectT s = m.selects.selects[0];
            f.enable = m.selects.count > 0 && s.enable;
            f.memoryBank = s.memoryBank;
            f.addrBits = s.addrBits;
            f.lenBits = s.lenBits;
            f.data = s.data.clone();
            f.bInverse = m.selects.bInverse;
        });
    }

    public int nlUFCSetUfcFilter(NLUfcFilterT f) {
        NLUfcMultiSelectT s = new NLUfcMultiSelectT();
        s.count = (byte) (f.enable ? 1 : 0);
        s.bInverse = f.bInverse;
        s.selects[0].enable = f.enable;
        s.selects[0].memoryBank = f.memoryBank;
        s.selects[0].addrBits = f.addrBits;
        s.selects[0].lenBits = f.lenBits;
        s.selects[0].data = f.data == null ? new byte[0] : f.data;
        return run(m -> m.setSelects(s));
    }

    public int nlUFCGetSelects(NLUfcMultiSelectT s) {
        return run(m -> UrmSim.copy(m.selects, s));
    }

    public int nlUFCSetSelects(NLUfcMultiSelectT s) {
        return run(m -> m.setSelects(s));
    }

    /** The additional read is the first extra command. */
    public int nlUFCGetUfcAdditionalRead(NLUfcExtReadT e) {
        return run(m -> {
            NLUfcExtCmdReadT r = (NLUfcExtCmdReadT) m.extCmds.transactions[0];
            e.enable = m.extCmds.count > 0 && r.enabled;
            e.memoryBank = r.bank;
            e.wordPointer = r.addrWord;
            e.wordCount = r.lenWord;
            e.accessPwd = m.extPwd.clone();
        });
    }

    public int nlUFCSetUfcAdditionalRead(NLUfcExtReadT e) {
        NLUfcExtCmdsT c = new NLUfcExtCmdsT();
        NLUfcExtCmdReadT r = (NLUfcExtCmdReadT) c.transactions[0];
        c.count = (byte) (e.enable ? 1 : 0);
        r.enabled = e.enable;
        r.cmd = 1;
        r.bank = e.memoryBank;
        r.addrWord = e.wordPointer;
        r.lenWord = e.wordCount;
        return run(m -> {
            m.setExtCmds(c);
            m.extPwd = e.accessPwd == null || e.accessPwd.length < 4 ? new byte[4] : e.accessPwd.clone();
        });
    }

    public int nlUFCGetExtCmds(NLUfcExtCmdsT c) {
        return run(m -> UrmSim.copy(m.extCmds, c));
    }

    public int nlUFCSetExtCmds(NLUfcExtCmdsT c) {
        return run(m -> m.setExtCmds(c));
    }

    public int nlUFCGetGpioState(NLUrmExtGpioConfigT g) {
        return run(m -> UrmSim.copy(m.gpio, g));
    }

    public int nlUFCSetGpioState(NLUrmExtGpioConfigT g) {
        return run(m -> {
            UrmSim.check(g.gpoLvl != null && g.gpoLvl.length == 4);
            m.gpio.enIntReport = g.enIntReport;
            m.gpio.gpoLvl = g.gpoLvl.clone();
        });
    }

    public int nlUFCGetParams(NLUfcParamsT p) {
        return run(m -> {
            p.scene_id = new byte[]{m.scene};
            p.idle_ms = new int[]{m.idleMs};
            p.reg_timer = UrmSim.copy(m.regTime, p.reg_timer == null ? new NLRegularTimeT((byte) 0) : p.reg_timer);
            p.freqs_cfg = UrmSim.copy(m.freqs, new NLUrmFreqsT());
            p.obj_ants_params = UrmSim.copy(m.ants, new NLUrmAntsParamT());
            p.tag_addtional_enables = UrmSim.copy(m.extra, new NLUrmTagAddtionalDataT());
            p.tag_proto = UrmSim.copy(m.proto, new NLUrmProtoT());
            p.ufc_ext_cmds = UrmSim.copy(m.extCmds, new NLUfcExtCmdsT());
            p.ufc_selects = UrmSim.copy(m.selects, new NLUfcMultiSelectT());
        });
    }

    public int nlUFCSetParams(NLUfcParamsT p) {
        return run(m -> {
            UrmSim.check(p.scene_id[0] >= 0 && p.scene_id[0] <= 2 && p.idle_ms[0] >= 0);
            m.setAnts(p.obj_ants_params);
            m.setFreqs(p.freqs_cfg);
            m.setProto(p.tag_proto);
            m.setSelects(p.ufc_selects);
            m.setExtCmds(p.ufc_ext_cmds);
            UrmSim.copy(p.tag_addtional_enables, m.extra);
            UrmSim.copy(p.reg_timer, m.regTime);
            m.scene = p.scene_id[0];
            m.idleMs = p.idle_ms[0];
        });
    }

    public int nlUFCGetFactoryInfo(NLUrmFactoryInfoT info) {
        return run(m -> UrmSim.copy(m.factory, info));
    }

    public int nlUFCSetInventoryScene(byte scene) {
        return run(m -> {
            UrmSim.check(scene >= 0 && scene <= 2);
            m.scene = scene;
        });
    }

    public int nlUFCSetInventoryIdleTime(int ms) {
        return run(m -> {
            UrmSim.check(ms >= 0);
            m.idleMs = ms;
        });
    }

    public int nlUFCSetInventoryRegularTime(NLRegularTimeT t) {
        return run(m -> {
            UrmSim.check(t.nominal >= 0 && t.extended >= 0 && t.regulatory >= 0 && t.offSameChannel >= 0);
            UrmSim.copy(t, m.regTime);
        });
    }

    public int nlUFCSetCarrayWaveRemainOn(boolean on) {
        return run(m -> m.carrier = on);
    }

    /** Gen2X is a URM500 feature: the major version of the protocol extension in use. */
    public int nlUFCGetGen2xSupport(byte[] major) {
        return run(m -> {
            UrmSim.check(m.id == 0);
            major[0] = m.gen2x;
        });
    }

    public int nlUFCSetGen2xSupport(byte major) {
        return run(m -> {
            UrmSim.check(m.id == 0 && major >= 0 && major <= 2);
            m.gen2x = major;
        });
    }

    /** Sweeps the region's hop table on one antenna; the points arrive as event 17. */
    public int nlUFCVswr(NLSwrParamT p) {
        return run(m -> {
            int[] table = UrmSim.table(p.regionId);
            UrmSim.check(p.antenna >= 1 && p.antenna <= m.antCount && p.txPower >= 0 && p.txPower <= 33);
            new Thread(() -> {
                for (int f : table) post(NLArgUrmDefines.DTURM_VSWR, NLVswrResultT.encode(f, m.swr(p.antenna, f)));
                post(NLArgUrmDefines.DTURM_VSWR, NLVswrResultT.encode(0, 0));
            }, "simulated-vswr").start();
        });
    }

    /** Text queries of the module's identity: SKU, MID, DATE, SN, NAME, FWV. */
    public int nlUFCCommonQA(String cmd, byte[] answer, int timeoutMs) {
        return run(m -> {
            NLUrmFactoryInfoT f = m.factory;
            String a = "SKU".equals(cmd) ? f.sku : "MID".equals(cmd) ? f.mid : "DATE".equals(cmd) ? f.date
                    : "SN".equals(cmd) ? f.sn : "NAME".equals(cmd) ? f.name : "FWV".equals(cmd) ? m.firmware : null;
            UrmSim.check(a != null);
            byte[] b = a.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(b, 0, answer, 0, Math.min(b.length, answer.length));
        });
    }
}
