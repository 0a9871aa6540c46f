package co.kr.veldazo.sled;

/**
 * Bit fields of the R2000 query, selection and match registers: each helper places its value in
 * its field, and a register value is the OR of its fields.
 */
class MatchConfig {

    private int invMode;

    private static int field(int value, int shift, int bits) {
        return (value & ((1 << bits) - 1)) << shift;
    }

    // query configuration (register 2304)
    int selRfu0(int v) { return field(v, 0, 4); }
    int selTarget(int v) { return field(v, 4, 1); }
    int selSession(int v) { return field(v, 5, 2); }
    int selFlag(int v) { return field(v, 7, 2); }
    int selRfu1(int v) { return field(v, 9, 23); }

    // inventory algorithm parameters (register 2307, read back as 4-bit fields: start, max, min Q)
    int queryType(int v) { return field(v, 0, 4); }
    int queryQ(int v) { return field(v, 4, 4); }
    int queryOption(int v) { return field(v, 8, 4); }
    int queryMode(int v) { return field(v, 12, 4); }
    int tagQAdjusting(int v) { return field(v, 18, 1); }
    int tagQLimiting(int v) { return field(v, 19, 1); }
    int currentIntensity(int v) { return field(v, 20, 4); }
    int previousIntensity(int v) { return field(v, 24, 4); }
    int invInfoRfu(int v) { return field(v, 28, 4); }
    int queryRfu(int v) { return field(v, 28, 4); }

    // inventory select (register 2309)
    int invSelectDefault() { return 1 << 6; }
    int invSelectFlag(int v) { return field(v, 0, 6); }

    // tag mask descriptor, bank and length
    int matchCfgEnable() { return 1; }
    int matchCfgOp(int v) { return field(v, 1, 3); }
    int matchCfgAction(int v) { return field(v, 4, 3); }
    int matchCfgRfu(int v) { return field(v, 7, 25); }
    int matchBank(int v) { return field(v, 0, 2); }
    int matchBankRfu(int v) { return field(v, 2, 30); }
    int matchLength(int v) { return field(v, 0, 8); }
    int matchLengthRfu(int v) { return field(v, 8, 24); }

    // EPC match configuration
    int epcMatchCfgMatch(int v) { return field(v, 0, 1); }
    int epcMatchCfgLen(int v) { return field(v, 1, 9); }
    int epcMatchCfgOff(int v) { return field(v, 10, 9); }
    int epcMatchCfgRfu1(int v) { return field(v, 19, 13); }

    void setInvModeAll(int mode) {
        invMode = mode;
    }

    void setInvModeSelect(int mode) {
        invMode = mode;
    }
}
