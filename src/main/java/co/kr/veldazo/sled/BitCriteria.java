package co.kr.veldazo.sled;

/** One selection criterion as the E710 module reports it (bank, mask, start, bit count, action). */
class BitCriteria {

    private static final String[] BANK_NAMES = {"RESERVED", "EPC", "TID", "USER"};

    private final byte bank;
    private final String mask;
    private final int startPos;
    private final byte length;
    private final byte action;

    BitCriteria(byte bank, String mask, int startPos, byte length, byte action) {
        this.bank = bank;
        this.mask = mask;
        this.startPos = startPos;
        this.length = length;
        this.action = action;
    }

    int getType() {
        return bank;
    }

    String getTypeName() {
        return bank >= 0 && bank < BANK_NAMES.length ? BANK_NAMES[bank] : Integer.toString(bank);
    }

    String getMask() {
        return mask;
    }

    int getStartPos() {
        return startPos;
    }

    int getLength() {
        return length;
    }

    int getAction() {
        return action;
    }
}
