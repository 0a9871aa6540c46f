package com.elmeno.uhf.lib;

/** Version of this library, reported as the "version_code" setting. */
public class UHFSDK {
    public static class VERSION {
        public static final int VERSION_CODE = 131;
    }
}
