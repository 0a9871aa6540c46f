/*
 * Declares the binder contract of the UHF service: power, inventory start and stop, tag read,
 * write, lock and kill, named parameters, triggers, output mode, prompt LED, sound and vibration,
 * and module information. Inventory listeners are registered through it as
 * IUHFTagInventoryListener objects. Stub ties an implementation to the descriptor string.
 * asInterface returns only an object registered in the same process and gives null for any other
 * binder.
 */
package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of {@code UHFService}. Tag and state calls return
 * {@link UHFReader.READER_STATE#value()} codes.
 */
public interface IUHFService extends IInterface {

    void setUHFType(int type) throws RemoteException;

    byte[] GetTagData(int mem, int startAddr, int count, String password) throws RemoteException;

    byte[] GetTagDataByAnt(int ant, int mem, int startAddr, int count, String password) throws RemoteException;

    int LockTag(int lockObject, int lockType, String password) throws RemoteException;

    int LockTagByAnt(int ant, int lockObject, int lockType, String password) throws RemoteException;

    int destroyTag(String password) throws RemoteException;

    int destroyTagByAnt(int ant, String password) throws RemoteException;

    Map<String, Object> getAllParams() throws RemoteException;

    boolean isInInventory() throws RemoteException;

    boolean isPowerOn() throws RemoteException;

    int powerOff() throws RemoteException;

    boolean isDeviceAvailable() throws RemoteException;

    int powerOn() throws RemoteException;

    int setParam(String paramKey, String paramName, String value) throws RemoteException;

    int startTagInventory() throws RemoteException;

    int stopTagInventory() throws RemoteException;

    int writeTagData(int mem, int startAddr, byte[] data, String password) throws RemoteException;

    int writeTagDataByAnt(int ant, int mem, int startAddr, byte[] data, String password) throws RemoteException;

    int writeTagEpcEx(byte[] epc, String password) throws RemoteException;

    int writeTagEpcExByAnt(int ant, byte[] epc, String password) throws RemoteException;

    String getParam(String paramKey, String paramName, String defValue) throws RemoteException;

    boolean setTrigger(String triggerName, boolean isOn) throws RemoteException;

    boolean isTriggerOn(String triggerName) throws RemoteException;

    void registerTagInventoryListener(IUHFTagInventoryListener listener) throws RemoteException;

    void unRegisterTagInventoryListener(IUHFTagInventoryListener listener) throws RemoteException;

    void stopService() throws RemoteException;

    int getOutputMode() throws RemoteException;

    boolean setOutputMode(int mode) throws RemoteException;

    boolean setPromptLEDEnable(boolean enable) throws RemoteException;

    boolean setPromptSoundEnable(boolean enable) throws RemoteException;

    boolean setPromptVibrateEnable(boolean enable) throws RemoteException;

    boolean isPromptLEDEnable() throws RemoteException;

    boolean isPromptSoundEnable() throws RemoteException;

    boolean isPromptVibrateEnable() throws RemoteException;

    String getUHFDeviceModel() throws RemoteException;

    UHFModuleInfo getUHFModuleInfo() throws RemoteException;

    boolean restoreDefaultSettings() throws RemoteException;

    UHFModuleInfo loadUHFModule() throws RemoteException;

    /**
     * A service subclasses Stub and supplies every interface method; Stub itself only provides the
     * binder registration and lookup.
     */
    abstract class Stub extends Binder implements IUHFService {
        private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFService";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, and
            // asInterface relies on that lookup.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object itself when it lives in this process, else null. */
        public static IUHFService asInterface(IBinder obj) {
            // A null binder gives null, and so does a binder whose local interface is missing or
            // of another type, because instanceof is false for null.
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUHFService ? (IUHFService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so callers in the same process hand the same object
            // around.
            return this;
        }
    }
}
