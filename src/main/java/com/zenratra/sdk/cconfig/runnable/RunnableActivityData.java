/*
 * Runs the activation step: the newest fetched row of the config table becomes the active one,
 * then YFRemoteConfig.handlerMessageThree gets message 3 along with whether that happened.
 */
package com.zenratra.sdk.cconfig.runnable;

import android.content.Context;

import com.zenratra.sdk.cconfig.YFRemoteConfig;
import com.zenratra.sdk.cconfig.db.DBAdapter;
import com.zenratra.sdk.cconfig.utils.YLog;

/** Activates the stored (fetched) config and has YFRemoteConfig load it. */
public class RunnableActivityData implements Runnable {
    private final Context context;

    public RunnableActivityData(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // False when no fetched row is waiting.
        boolean active = DBAdapter.getInstance(context).activeConfig();
        YLog.d("RunnableActivityData activate stored config: " + active);
        YFRemoteConfig.getInstance().handlerMessageThree(3, active);
    }
}
