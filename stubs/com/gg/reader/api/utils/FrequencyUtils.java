// Stand-in for the reader SDK com.gg.reader.api that no registry serves: written from its callers.
package com.gg.reader.api.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Frequency points (MHz text, e.g. "920.125") of each frequency range index. */
public class FrequencyUtils {
    /** 0 China 920-925, 1 China 840-845, 2 both, 3 FCC 902-928, 4 ETSI 865-868. */
    public static List<String> indexGetFre(int rangeIndex) {
        List<String> out = new ArrayList<>();
        if (rangeIndex == 1 || rangeIndex == 2) add(out, 840125, 250, 20);
        if (rangeIndex == 0 || rangeIndex == 2) add(out, 920125, 250, 20);
        if (rangeIndex == 3) add(out, 902750, 500, 50);
        if (rangeIndex == 4) add(out, 865700, 600, 4);
        return out;
    }

    private static void add(List<String> out, int firstKhz, int stepKhz, int n) {
        for (int i = 0; i < n; i++) out.add(String.format(Locale.US, "%.3f", (firstKhz + i * stepKhz) / 1000.0));
    }
}
