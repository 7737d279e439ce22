/*
 * Sends debug lines under one log tag while the public isDebug switch is on.
 */
package com.zenratra.sdk.cconfig.utils;

import android.util.Log;

public class YLog {
    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug)
            Log.d("YFRemoteConfig", String.valueOf(msg));
    }
}
