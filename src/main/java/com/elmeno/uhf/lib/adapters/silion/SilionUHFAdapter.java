/*
 * Drives a module through a single SDK Reader held in mReader, which is non-null exactly while
 * connected. connect opens a new Reader and, on success, lets the settings service replay saved
 * parameters through this adapter. Inventory runs on a background thread that polls the reader
 * every 50 ms and forwards non-empty batches to mResultSender. Tag and parameter calls copy
 * mReader into a local once, so the null check and the SDK call use the same reference. Passwords
 * are converted from hex, and SDK error codes are mapped to READER_STATE.
 */
package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFSerialBaseAdapter;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;
import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silion modules (SLR1200 as URM_R2, SIM7100 as URM_E7) on a serial line, driven through the
 * module SDK {@link Reader}. Parameter keys are the SDK's own names without "MTR_PARAM_", so
 * RF_ANTPOWER, FREQUENCY_REGION, TAG_FILTER and the others pass through as text.
 */
public class SilionUHFAdapter extends UHFSerialBaseAdapter {
    private static final String TAG = "NL_UHF/SilionUHFAdapter";
    /**
     * Plugin type 1 matches the serial code of ConnectionInfo; the BLE subclass overrides
     * pluginType to return 2.
     */
    private static final int PLUGIN_TYPE_SERIAL = 1;

    protected final UHFSettingService mSettingsService;
    private Reader mReader;
    /**
     * Not cleared by disconnect, so restoreDefaultSettings can reopen the same line.
     */
    private String mAddress;
    /**
     * Cache for getUHFModuleInfo; disconnect clears it so the next call rebuilds it from the
     * current link.
     */
    private UHFModuleInfo mModuleInfo;
    /**
     * The loop runs only while this field names its own thread, so clearing or replacing the field
     * ends that loop.
     */
    private volatile Thread mInventoryThread;

    public SilionUHFAdapter(Context ctx, UHFSettingService settingsService, ResultSender resultSender) {
        mSettingsService = settingsService;
        mResultSender = resultSender;
    }

    @Override
    public void ready() {
    }

    @Override
    public UHFReader.READER_STATE connect(String address) {
        // The base rule always returns true, so this refuses nothing unless a subclass overrides
        // detectModuleType.
        if (!detectModuleType()) {
            return UHFReader.READER_STATE.UNKNOWN_READER_TYPE;
        }
        if (TextUtils.isEmpty(address)) {
            return UHFReader.READER_STATE.INVALID_PARA;
        }
        // A fresh Reader is made for each attempt and kept only when Connect succeeds.
        Reader reader = new Reader();
        UHFReader.READER_STATE er = map(reader.Connect(address));
        Log.d(TAG, "connect " + address + ": " + er.name());
        if (er == UHFReader.READER_STATE.OK_ERR) {
            mReader = reader;
            mAddress = address;
            // Runs after mReader is set, so any setParam that effectParams issues on this adapter
            // finds a connected reader.
            mSettingsService.effectParams(this);
        }
        return er;
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        // Stopping first lets the polling thread leave the reader before Close is called.
        stopTagInventory();
        if (mReader != null) {
            mReader.Close();
            mReader = null;
        }
        mModuleInfo = null;
        // Reports OK even when nothing was connected.
        return UHFReader.READER_STATE.OK_ERR;
    }

    @Override
    public void destroy() {
        disconnect();
    }

    @Override
    public boolean isConnected() {
        return mReader != null;
    }

    @Override
    public boolean isDeviceAvailable() {
        return isConnected();
    }

    @Override
    public String getUHFDeviceModel() {
        Reader reader = mReader;
        return reader == null ? null : reader.GetModel();
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        // The info holds only the reported model and the address; it is null while disconnected.
        if (!isConnected()) return null;
        mModuleInfo = new UHFModuleInfo();
        mModuleInfo.moduleType = getUHFDeviceModel();
        mModuleInfo.serial_path = mAddress;
        return mModuleInfo;
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        return mModuleInfo == null ? loadModuleInfo() : mModuleInfo;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return isConnected() ? ConnectionInfo.create(mAddress, pluginType(), getUHFDeviceModel()) : null;
    }

    protected int pluginType() {
        return PLUGIN_TYPE_SERIAL;
    }

    /** The SDK reports no state changes of its own, so there is nothing to tell the listener. */
    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener) {
    }

    /** Saved settings are dropped and the module is opened afresh with its own defaults. */
    @Override
    public boolean restoreDefaultSettings() {
        String address = mAddress;
        if (!isConnected()) return false;
        // The order matters: disconnect, then clear saved settings, then reconnect. The
        // effectParams call inside connect therefore finds nothing saved, and the module keeps its
        // own defaults.
        disconnect();
        mSettingsService.clearSavedUHFSettings();
        return connect(address) == UHFReader.READER_STATE.OK_ERR;
    }

    /** The module SDK offers no firmware download. */
    @Override
    public UHFReader.READER_STATE doUpdateFirmware(String firmwarePath) {
        return UHFReader.READER_STATE.CMD_FAILED_ERR;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        final Reader reader = mReader;
        if (reader == null) return UHFReader.READER_STATE.IO_ERR;
        // A second start while a loop is running starts no new thread and still reports OK.
        if (mInventoryThread != null) return UHFReader.READER_STATE.OK_ERR;
        final Bundle extra = new Bundle();
        // One Bundle serves the whole run, so every batch carries the same start time.
        extra.putLong("extra_start_reading_time", System.currentTimeMillis());
        mInventoryThread = new Thread(() -> {
            while (mInventoryThread == Thread.currentThread()) {
                List<Reader.TAGINFO> found = new ArrayList<>();
                // Any SDK error ends the loop, and the thread then clears mInventoryThread.
                if (reader.Inventory(found) != Reader.READER_ERR.MT_OK_ERR) break;
                if (!found.isEmpty()) {
                    mResultSender.sendResult(toTagInfos(found), extra);
                }
                try {
                    // An interrupt from stopTagInventory usually lands here and ends the loop.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Clears the field only if it still names this thread, so a newer inventory started
            // meanwhile is left running.
            if (mInventoryThread == Thread.currentThread()) mInventoryThread = null;
        }, "SilionInventory");
        mInventoryThread.start();
        return UHFReader.READER_STATE.OK_ERR;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Thread thread = mInventoryThread;
        // Cleared before interrupting, so the loop condition already fails when the thread wakes.
        mInventoryThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits at most one second for the loop to finish.
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    @Override
    public boolean isInInventory() {
        return mInventoryThread != null;
    }

    private static TagInfo[] toTagInfos(List<Reader.TAGINFO> found) {
        TagInfo[] tags = new TagInfo[found.size()];
        for (int i = 0; i < tags.length; i++) {
            Reader.TAGINFO t = found.get(i);
            // A tag without embedded data gets length 0 and a null array.
            short embLen = (short) (t.EmbededData == null ? 0 : t.EmbededData.length);
            // Each SDK tag becomes one Gen2 TagInfo with a count of 1; the EPC length comes from
            // the EpcId array.
            tags[i] = new TagInfo(t.AntennaID, t.Frequency, 0, embLen, t.EmbededData, null,
                    (short) t.EpcId.length, t.PC, null, t.EpcId, 0,
                    TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, 1, t.RSSI);
        }
        return tags;
    }

    @Override
    public byte[] GetTagData(int bank, int addr, int wordCount, String hexPassword) {
        // All forms without an antenna argument use antenna 1.
        return GetTagDataByAnt(1, bank, addr, wordCount, hexPassword);
    }

    @Override
    public byte[] GetTagDataByAnt(int ant, int bank, int addr, int wordCount, String hexPassword) {
        Reader reader = mReader;
        if (reader == null || wordCount <= 0) return null;
        // Two bytes per word: a wordCount of 6 reads into 12 bytes.
        byte[] out = new byte[2 * wordCount];
        Reader.READER_ERR er = reader.GetTagData(ant, bank, addr, wordCount, password(hexPassword), out);
        Log.d(TAG, "GetTagData: " + er.name());
        return er == Reader.READER_ERR.MT_OK_ERR ? out : null;
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int addr, byte[] data, String hexPassword) {
        return writeTagDataByAnt(1, bank, addr, data, hexPassword);
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int addr, byte[] data, String hexPassword) {
        Reader reader = mReader;
        if (reader == null) return UHFReader.READER_STATE.IO_ERR;
        return map(reader.WriteTagData(ant, bank, addr, data, password(hexPassword)));
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String hexPassword) {
        return writeTagEpcExByAnt(1, epc, hexPassword);
    }

    /** Writes the EPC from word 2 and then the PC word, whose top five bits give its length in words. */
    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] epc, String hexPassword) {
        // The EPC must be whole 16-bit words, so empty or odd-length arrays are refused.
        if (epc == null || epc.length == 0 || epc.length % 2 != 0) return UHFReader.READER_STATE.INVALID_PARA;
        int epcBank = UHFReader.BANK_TYPE.EPC.value();
        // EPC bank word 0 is the CRC and word 1 the PC, so the EPC itself starts at word 2.
        UHFReader.READER_STATE er = writeTagDataByAnt(ant, epcBank, 2, epc, hexPassword);
        if (er != UHFReader.READER_STATE.OK_ERR) return er;
        // Reads the current PC word so that only its length bits change.
        byte[] pc = GetTagDataByAnt(ant, epcBank, 1, 1, hexPassword);
        if (pc == null) return UHFReader.READER_STATE.CMD_FAILED_ERR;
        // The length in words moves into the top five bits, and the low three bits of the first
        // byte are kept. An 8-byte EPC is 4 words, so 4 << 3 = 0x20; an old first byte of 0x30
        // becomes 0x20 | (0x30 & 0x07) = 0x20.
        pc[0] = (byte) (((epc.length / 2) << 3) | (pc[0] & 0x07));
        // Written only after the EPC itself succeeded; a failure here leaves the new EPC with the
        // old length bits.
        return writeTagDataByAnt(ant, epcBank, 1, pc, hexPassword);
    }

    @Override
    public UHFReader.READER_STATE LockTag(int lockObject, int lockType, String hexPassword) {
        return LockTagByAnt(1, lockObject, lockType, hexPassword);
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int ant, int lockObject, int lockType, String hexPassword) {
        Reader reader = mReader;
        if (reader == null) return UHFReader.READER_STATE.IO_ERR;
        // Lock object and type go to the SDK unchanged.
        return map(reader.LockTag(ant, lockObject, lockType, password(hexPassword)));
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String hexPassword) {
        return destroyTagByAnt(1, hexPassword);
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int ant, String hexPassword) {
        Reader reader = mReader;
        if (reader == null) return UHFReader.READER_STATE.IO_ERR;
        return map(reader.KillTag(ant, password(hexPassword)));
    }

    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String value) {
        Reader reader = mReader;
        if (reader == null) return UHFReader.READER_STATE.IO_ERR;
        Reader.Mtr_Param param = mtrParam(paramKey);
        // A key with no MTR_PARAM_ constant is refused with INVALID_PARA before the reader is
        // touched.
        if (param == null) return UHFReader.READER_STATE.INVALID_PARA;
        return map(reader.ParamSet(param, value));
    }

    @Override
    public String getParam(String paramKey, String paramName, String defValue) {
        Reader reader = mReader;
        Reader.Mtr_Param param = mtrParam(paramKey);
        // defValue is returned when disconnected, when the key is unknown, or when the SDK returns
        // null.
        String value = reader == null || param == null ? null : reader.ParamGet(param);
        return value == null ? defValue : value;
    }

    @Override
    public Map<String, Object> getAllParams() {
        Reader reader = mReader;
        if (reader == null) return null;
        Map<String, Object> all = new HashMap<>();
        // Asks the SDK for every parameter it defines and skips those it returns as null. Each key
        // loses its prefix, so MTR_PARAM_TAG_FILTER is stored as TAG_FILTER, the same form
        // setParam accepts.
        for (Reader.Mtr_Param p : Reader.Mtr_Param.values()) {
            String value = reader.ParamGet(p);
            if (value != null) all.put(p.name().substring("MTR_PARAM_".length()), value);
        }
        return all;
    }

    private static Reader.Mtr_Param mtrParam(String paramKey) {
        try {
            // valueOf throws for unknown names, which the catch turns into null; a null key
            // becomes "MTR_PARAM_null" and is refused the same way.
            return Reader.Mtr_Param.valueOf("MTR_PARAM_" + paramKey);
        } catch (Exception e) {
            return null;
        }
    }

    /** Hex text to the four password bytes; none given means the zero password. */
    private static byte[] password(String hexPassword) {
        byte[] pwd = HexUtil.hex2byte(TextUtils.isEmpty(hexPassword) ? "00000000" : hexPassword);
        // If hex2byte returns null, four zero bytes are sent instead.
        return pwd == null ? new byte[4] : pwd;
    }

    private static UHFReader.READER_STATE map(Reader.READER_ERR er) {
        // Only OK, IO and invalid-parameter codes keep their meaning; every other SDK code becomes
        // CMD_FAILED_ERR.
        switch (er) {
            case MT_OK_ERR:
                return UHFReader.READER_STATE.OK_ERR;
            case MT_IO_ERR:
                return UHFReader.READER_STATE.IO_ERR;
            case MT_INVALID_PARA:
                return UHFReader.READER_STATE.INVALID_PARA;
            default:
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
    }
}
