package co.kr.veldazo.sled;

/** Defaults of the R2000 selection memory. */
final class ScanSettingMemory {

    /** The mask used when a selection has none: one zero word. */
    static final String SELECT_DEFAULT = "0000";

    private ScanSettingMemory() {
    }
}
