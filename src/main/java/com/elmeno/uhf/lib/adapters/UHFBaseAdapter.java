/*
 * Every reader adapter implements this abstract contract, and most calls report their outcome as a
 * READER_STATE rather than throwing. Tags found during inventory are not returned from
 * startTagInventory. They are pushed to mResultSender, so callers register a listener before
 * starting. Listener registration is the only concrete logic here. It dereferences mResultSender
 * directly, so a subclass constructor must assign it before any register or unregister call.
 */
package com.elmeno.uhf.lib.adapters;

import aidc.uhf.pda.args_comm.NLApisModule;

import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.data.ConnectionInfo;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;

import java.util.Map;

/**
 * What UHFService drives on every reader: connection, inventory, tag memory and parameters. Tags
 * go out through the shared {@link ResultSender}, which also keeps the inventory listeners.
 */
public abstract class UHFBaseAdapter {

    /** The module SDK handle of the Newland adapters; null while disconnected and for others. */
    public NLApisModule mApisModule;

    /**
     * Assigned by each subclass constructor; it is both where inventory batches go and where the
     * listeners live.
     */
    protected ResultSender mResultSender;

    public abstract void ready();

    /**
     * The one string is read according to the subclass: a device path, a MAC address or an IP
     * address.
     */
    public abstract UHFReader.READER_STATE connect(String devPathOrMacOrIp);

    public abstract UHFReader.READER_STATE disconnect();

    public abstract void destroy();

    public abstract boolean isConnected();

    public abstract boolean isDeviceAvailable();

    public abstract UHFModuleInfo loadModuleInfo();

    public abstract UHFModuleInfo getUHFModuleInfo();

    public abstract boolean restoreDefaultSettings();

    public abstract UHFReader.READER_STATE doUpdateFirmware(String firmwarePath);

    public abstract void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener listener);

    /**
     * Bank, address and count are in 16-bit words, so a successful read holds two bytes per word;
     * null marks a failure.
     */
    public abstract byte[] GetTagData(int bank, int addr, int wordCount, String hexPassword);

    public abstract byte[] GetTagDataByAnt(int ant, int bank, int addr, int wordCount, String hexPassword);

    public abstract UHFReader.READER_STATE writeTagData(int bank, int addr, byte[] data, String hexPassword);

    public abstract UHFReader.READER_STATE writeTagDataByAnt(int ant, int bank, int addr, byte[] data, String hexPassword);

    public abstract UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String hexPassword);

    public abstract UHFReader.READER_STATE writeTagEpcExByAnt(int ant, byte[] epc, String hexPassword);

    public abstract UHFReader.READER_STATE LockTag(int lockObject, int lockType, String hexPassword);

    public abstract UHFReader.READER_STATE LockTagByAnt(int ant, int lockObject, int lockType, String hexPassword);

    public abstract UHFReader.READER_STATE destroyTag(String hexPassword);

    public abstract UHFReader.READER_STATE destroyTagByAnt(int ant, String hexPassword);

    /**
     * Returns at once; tags then arrive through the ResultSender listeners until stopTagInventory.
     */
    public abstract UHFReader.READER_STATE startTagInventory();

    public abstract UHFReader.READER_STATE stopTagInventory();

    public abstract boolean isInInventory();

    public abstract String getUHFDeviceModel();

    /**
     * Keys are adapter-specific, and an adapter may use only paramKey and ignore paramName.
     */
    public abstract UHFReader.READER_STATE setParam(String paramKey, String paramName, String value);

    public abstract String getParam(String paramKey, String paramName, String defValue);

    public abstract Map<String, Object> getAllParams();

    public abstract ConnectionInfo getConnectionInfo();

    /** Battery temperature in degrees C, reported during inventory; no adapter here acts on it. */
    public void setBatteryTemperature(int temperature) {
    }

    /**
     * Listeners are kept by the shared sender, so they stay registered even when the adapter
     * reconnects.
     */
    public void registerTagInventoryListener(IUHFTagInventoryListener listener) {
        mResultSender.registerInventoryListener(listener);
    }

    public void unRegisterTagInventoryListener(IUHFTagInventoryListener listener) {
        mResultSender.removeInventoryListener(listener);
    }
}
