/*
 * Singleton holding a OneSignal app ID constant; its onCreate and getUserId methods have empty
 * bodies.
 */
package com.alvelix.plugin.customize.push;

import android.content.Context;

public class OneSignalMgr {
    private static OneSignalMgr instance = null;

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public static OneSignalMgr getInstance()
    {
        // Created on the first call; later calls return that object.
        if(instance == null)
            instance = new OneSignalMgr();
        return instance;
    }

    public void onCreate(Context context)
    {
    }

    public void getUserId()
    {
    }
}
