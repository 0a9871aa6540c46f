package co.kr.veldazo.sled;

/** The sled's display/LED settings; the protocol only restores their defaults. */
class DisplaySetting {

    private boolean ledEnabled = true;

    void loadDefaults() {
        ledEnabled = true;
    }

    void resetDefaults() {
        loadDefaults();
    }
}
