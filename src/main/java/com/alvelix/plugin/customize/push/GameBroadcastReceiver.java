/*
 * Turns a local-push broadcast into an analytics event and, when the broadcast names this app's
 * package, a notification. The event goes to EASProMgr for every broadcast with extras, before the
 * package is checked, so pushes meant for other packages are still reported.
 */
package com.alvelix.plugin.customize.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.utility.LogUtils;

import org.json.JSONObject;

public class GameBroadcastReceiver extends BroadcastReceiver {
    public GameBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("focus", "onReceive onReceiveonReceiveonReceiveonReceiveonReceive ==== ");
        LogUtils.getInstance().Log_Push(" GameBroadcastReceiver onReceive 收到～ ");
        if (intent != null) {
            Bundle localBundle = intent.getExtras();
            if (localBundle != null) {
                try {
                    // getInt yields 0 when "noticeId" is absent, so that 0 becomes both the
                    // reported opsID and the notification id.
                    int id = localBundle.getInt("noticeId");

                    String packageName = localBundle.getString("packageName");
                    String title = localBundle.getString("title");
                    String message = localBundle.getString("body");

                    LogUtils.getInstance().Log_Push(" GameBroadcastReceiver onReceive 收到 packageName = " + packageName);

                    JSONObject obj = new JSONObject();
                    obj.put("event_id", "opsShow");
                    obj.put("opsID", id);
                    obj.put("opsStyle", "localPush");
                    obj.put("opsNode", "localPush");
                    EASProMgr.getInstance().postEvent(obj.toString());

                    // Called on the context's package so a null packageName gives false and no
                    // notification rather than an exception.
                    if (context.getPackageName().equals(packageName)) {
                        GameNotification.doNotify(context, title, message, id);
                    }
                } catch (Exception localException) {
                    // Any failure here, including a JSONException or one from postEvent, ends
                    // processing before the notification is shown.
                    localException.printStackTrace();
                }
            }
        }
    }
}
