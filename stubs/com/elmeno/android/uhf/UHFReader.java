// Stand-in for the PDA's own UHF framework (com.elmeno.android.uhf), present only on the device.
package com.elmeno.android.uhf;

/** The framework's result codes; the library maps them by value. */
public class UHFReader {
    public enum READER_STATE {
        OK_ERR(0), INVALID_READER_HANDLE(5);

        private final int value;

        READER_STATE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
