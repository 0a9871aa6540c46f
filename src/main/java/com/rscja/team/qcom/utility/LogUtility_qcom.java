package com.rscja.team.qcom.utility;

import android.util.Log;

/**
 * Logging of the QCOM team's device classes.
 */
public class LogUtility_qcom {

    public static void myLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
