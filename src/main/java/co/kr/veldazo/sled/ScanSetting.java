/*
 * Keeps an in-memory copy of the sled's E710 scan registers, one field per register, with three
 * parameters for register 33. Callers fill it through the setters and read it back through the
 * getters. The constructor and both reset methods fill every field from loadDefaults, so a new
 * object and a reset one hold the same values. The named scan getters are views over the raw
 * fields, and only getTagGroup derives a value, by dividing register 31 by ten.
 */
package co.kr.veldazo.sled;

/**
 * The E710 sled register mirror: the last value written to each sled register, restored to the
 * defaults by loadDefaults/resetDefaults. The scan names read the same registers (19 ADF baud
 * rate, 31 tag group x 10, 33 host communication, 40 prefix sharing, 51 code format, 52 code
 * length).
 */
class ScanSetting {

    private int reg19Value;
    private int reg25Value;
    private int reg31Value;
    private int reg33Param1;
    private int reg33Param2;
    private int reg33Param3;
    private int reg38Value;
    private int reg39Value;
    private int reg40Value;
    private int reg51Value;
    private int reg52Value;
    private boolean reg61Enabled;
    private int reg62Value;
    private int reg87Value;
    private int reg96Value;
    private String reg98Data;

    ScanSetting() {
        loadDefaults();
    }

    void loadDefaults() {
        reg19Value = 0;
        reg25Value = 0;
        // Register 31 holds the tag group times ten, so the default 30 reads back from getTagGroup
        // as 3.
        reg31Value = 30;
        reg33Param1 = 0;
        reg33Param2 = 0;
        reg33Param3 = 15;
        reg38Value = 0;
        reg39Value = 0;
        reg40Value = 0;
        reg51Value = 0;
        reg52Value = 0;
        reg61Enabled = false;
        reg62Value = 0;
        reg87Value = 0;
        reg96Value = 0;
        // Null, not an empty string, marks register 98 as holding no data after a reset.
        reg98Data = null;
    }

    /**
     * Has the same effect as loadDefaults; both names lead to one reset of every field.
     */
    void resetDefaults() {
        loadDefaults();
    }

    int getAdfBaudrate() { return reg19Value; }
    /**
     * Integer division drops the remainder, so a raw value of 35 also gives group 3.
     */
    int getTagGroup() { return reg31Value / 10; }
    int getHostCommOption() { return reg33Param1; }
    int getSharePrfEnable() { return reg40Value; }
    int getCodeFormat() { return reg51Value; }
    int getCodeLength() { return reg52Value; }

    int getReg19Value() { return reg19Value; }
    void setReg19Value(int v) { reg19Value = v; }
    int getReg25Value() { return reg25Value; }
    void setReg25Value(int v) { reg25Value = v; }
    int getReg31Value() { return reg31Value; }
    void setReg31Value(int v) { reg31Value = v; }
    int getReg33Param1() { return reg33Param1; }
    void setReg33Param1(int v) { reg33Param1 = v; }
    int getReg33Param2() { return reg33Param2; }
    void setReg33Param2(int v) { reg33Param2 = v; }
    int getReg33Param3() { return reg33Param3; }
    void setReg33Param3(int v) { reg33Param3 = v; }
    int getReg38Value() { return reg38Value; }
    void setReg38Value(int v) { reg38Value = v; }
    int getReg39Value() { return reg39Value; }
    void setReg39Value(int v) { reg39Value = v; }
    int getReg40Value() { return reg40Value; }
    void setReg40Value(int v) { reg40Value = v; }
    int getReg51Value() { return reg51Value; }
    void setReg51Value(int v) { reg51Value = v; }
    int getReg52Value() { return reg52Value; }
    void setReg52Value(int v) { reg52Value = v; }
    void setReg61Enabled(boolean v) { reg61Enabled = v; }
    void setReg62Value(int v) { reg62Value = v; }
    void setReg87Value(int v) { reg87Value = v; }
    void setReg96Value(int v) { reg96Value = v; }
    void setReg98Data(String v) { reg98Data = v; }
}
