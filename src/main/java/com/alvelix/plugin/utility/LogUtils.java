/*
 * Writes plugin logs at info level, with one tag per area. A public switch turns all of them off.
 */
package com.alvelix.plugin.utility;

import android.util.Log;

public class LogUtils {
    private static LogUtils instance;

    public static LogUtils getInstance() {
        if (instance == null)
            instance = new LogUtils();
        return instance;
    }

    /**
     * On by default. Setting it to false silences every channel.
     */
    public boolean isShowLog = true;

    private void log(String channel, String msg) {
        // The tag becomes "Plugin_" plus the channel, for example "Plugin_ADS". String.valueOf
        // turns a null message into "null".
        if (isShowLog)
            Log.i("Plugin_" + channel, String.valueOf(msg));
    }

    public void Log_ADS(String msg) { log("ADS", msg); }
    public void Log_Banner(String msg) { log("Banner", msg); }
    public void Log_NGS(String msg) { log("NGS", msg); }
    public void Log_VIDEO(String msg) { log("VIDEO", msg); }
    public void Log_SPLASH(String msg) { log("SPLASH", msg); }
    public void Log_NATIVE(String msg) { log("NATIVE", msg); }
    public void Log_Max(String msg) { log("Max", msg); }
    public void Log_IAP(String msg) { log("IAP", msg); }
    public void Log_Push(String msg) { log("Push", msg); }
    public void Log_DeepLink(String msg) { log("DeepLink", msg); }
    public void Log_EASPro(String msg) { log("EASPro", msg); }
    public void Log_GameServer(String msg) { log("GameServer", msg); }

    public void Log_Strategy(String tag, String msg) {
        // The strategy tag is appended to the channel, so tag "Rate" logs under
        // "Plugin_StrategyRate".
        log("Strategy" + tag, msg);
    }
}
