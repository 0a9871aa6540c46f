// Stand-in for the PDA's own UHF framework (com.elmeno.android.uhf), present only on the device.
// It holds no reader: nothing connects, every command fails and every query answers "off".
package com.elmeno.android.uhf;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class UHFManager {
    private static final UHFManager sInstance = new UHFManager();

    public static UHFManager getInstance() {
        return sInstance;
    }

    public abstract static class AbsUHFStateListener {
        public abstract void onConnectStateChange(int state) throws RemoteException;
    }

    public abstract static class AbsUHFTagInventoryListener {
        public abstract void onReadingResult(TagInfo[] tags) throws RemoteException;
    }

    private static final UHFReader.READER_STATE NO_READER = UHFReader.READER_STATE.INVALID_READER_HANDLE;

    public UHFReader.READER_STATE asyncConnect(String address, int pluginType, String model, AbsUHFStateListener l) {
        return NO_READER;
    }

    public UHFReader.READER_STATE disconnect() {
        return UHFReader.READER_STATE.OK_ERR;
    }

    public UHFReader.READER_STATE powerOn() {
        return NO_READER;
    }

    public UHFReader.READER_STATE powerOff() {
        return UHFReader.READER_STATE.OK_ERR;
    }

    public boolean isPowerOn() {
        return false;
    }

    public boolean isConnect() {
        return false;
    }

    public UHFReader.READER_STATE startTagInventory() {
        return NO_READER;
    }

    public UHFReader.READER_STATE stopTagInventory() {
        return NO_READER;
    }

    public boolean isInInventory() {
        return false;
    }

    public byte[] GetTagData(int bank, int addr, int count, String password) {
        return null;
    }

    public UHFReader.READER_STATE writeTagData(int bank, int addr, byte[] data, String password) {
        return NO_READER;
    }

    public UHFReader.READER_STATE writeTagEpcEx(byte[] epc, String password) {
        return NO_READER;
    }

    public UHFReader.READER_STATE LockTag(int lockObject, int lockType, String password) {
        return NO_READER;
    }

    public UHFReader.READER_STATE destroyTag(String password) {
        return NO_READER;
    }

    public UHFReader.READER_STATE setParam(String key, String name, String value) {
        return NO_READER;
    }

    public String getParam(String key, String name, String defValue) {
        return defValue;
    }

    public Map<String, Object> getAllParams() {
        return new HashMap<>();
    }

    public boolean restoreDefaultSettings() {
        return false;
    }

    public String getUHFDeviceModel() {
        return null;
    }

    public UHFModuleInfo getUHFModuleInfo() {
        return null;
    }

    public UHFModuleInfo loadUHFModule() {
        return null;
    }

    public boolean setOutputMode(int mode) {
        return false;
    }

    public int getOutputMode() {
        return -1;
    }

    public boolean setTrigger(String trigger, boolean on) {
        return false;
    }

    public boolean isTriggerOn(String trigger) {
        return false;
    }

    public boolean setPromptSoundEnable(boolean enable) {
        return false;
    }

    public boolean setPromptVibrateEnable(boolean enable) {
        return false;
    }

    public boolean setPromptLEDEnable(boolean enable) {
        return false;
    }

    public boolean isPromptSoundEnable() {
        return false;
    }

    public boolean isPromptVibrateEnable() {
        return false;
    }

    public boolean isPromptLEDEnable() {
        return false;
    }

    public void registerTagInventoryListener(AbsUHFTagInventoryListener l) {
    }

    public void unRegisterTagInventoryListener(AbsUHFTagInventoryListener l) {
    }
}
