/*
 * Wraps Android's Log: debug lines are written only while isDebug is true, error lines always.
 */
package com.ralvodex.sdk.purchase.util;

import android.util.Log;

public class LogUtil {
    public static boolean isDebug = true;

    public static void log(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
