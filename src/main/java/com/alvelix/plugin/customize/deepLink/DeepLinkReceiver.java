/*
 * Handles a broadcast by reading its "referrer" string extra, logging it, and passing it to
 * EventSystem under event code 5632 when the extra is present.
 */
package com.alvelix.plugin.customize.deepLink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvelix.plugin.system.EventSystem;

public class DeepLinkReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getStringExtra gives null when the extra is absent, which skips the event; an empty
        // string is still forwarded.
        String referrer = intent.getStringExtra("referrer");
        Log.i("AWS","Received the following intent " + referrer + "  ==  " + intent.toString());
        // 获取 Deferred Deep Link
        // Get Deferred Deep Link
        if(referrer != null)
        {
            Log.i("AWS","Received the following intent " + referrer);
            EventSystem.getInstance().onReceiveEvent(5632, referrer);
        }
    }
}
