package co.kr.veldazo.sled;

/** The sled's operating mode as last reported; a keep-alive with state 0 resets it. */
class ModeSetting {

    private int mode;

    void reset() {
        mode = 0;
    }
}
