/*
 * Logs under the tag YFABTest: debug lines only while isDebug is true, errors always. A null
 * message is logged as "null".
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import android.util.Log;

public class ABLog {
    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug)
            Log.d("YFABTest", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e("YFABTest", String.valueOf(msg));
    }
}
