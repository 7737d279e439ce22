/*
 * Writes debug-level logs only for debuggable builds, as decided once by Utility.isDebug in init.
 */
package com.alvelix.plugin.utility;

import android.content.Context;
import android.util.Log;

public class DebugUtils {
    private static DebugUtils instance;

    public static DebugUtils getInstance() {
        if (instance == null)
            instance = new DebugUtils();
        return instance;
    }

    /**
     * Stays false until init is called, so earlier logs are dropped.
     */
    private boolean isDebug = false;

    //可调试的包才输出开发日志
    public void init(Context context) {
        isDebug = Utility.isDebug(context);
    }

    public void Log(String tag, String msg) {
        if (isDebug)
            Log.d(tag, String.valueOf(msg));
    }
}
