package co.kr.veldazo.sled;

/** Told the result of resuming the host barcode scanner. */
public interface BCResumeListener {
    void onCompleted(int result);
}
