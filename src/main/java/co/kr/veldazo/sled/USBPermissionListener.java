package co.kr.veldazo.sled;

/** Told by USBEventReceiver whether the USB permission was granted. */
public interface USBPermissionListener {
    void onUSBPermissionResult(boolean granted);
}
