package co.kr.veldazo.sled;

/**
 * The R2000 inventory settings saved before a locating inventory and written back when it stops.
 * Active while a saved set waits to be restored.
 */
class DeviceCallback {
    private boolean saved;
    private int param19, param26, param28, param31, param33, param40;
    private int config39, config52;

    /** A new inventory run: nothing is waiting to be restored. */
    void reset() {
        saved = false;
    }

    boolean isActive() {
        return saved;
    }

    void setSaved(boolean saved) {
        this.saved = saved;
    }

    void clear() {
        param19 = param26 = param28 = param31 = param33 = param40 = 0;
        config39 = config52 = 0;
    }

    int getParam19() { return param19; }
    void setParam19(int v) { param19 = v; }
    int getParam26() { return param26; }
    void setParam26(int v) { param26 = v; }
    int getParam28() { return param28; }
    void setParam28(int v) { param28 = v; }
    int getParam31() { return param31; }
    void setParam31(int v) { param31 = v; }
    int getParam33() { return param33; }
    void setParam33(int v) { param33 = v; }
    int getParam40() { return param40; }
    void setParam40(int v) { param40 = v; }
    int getConfig39() { return config39; }
    void setConfig39(int v) { config39 = v; }
    int getConfig52() { return config52; }
    void setConfig52(int v) { config52 = v; }
}
