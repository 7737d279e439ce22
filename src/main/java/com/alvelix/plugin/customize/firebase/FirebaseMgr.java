/*
 * Wraps Firebase for analytics events, Remote Config and messaging auto-init. onCreate must run
 * first, because the event methods use the FirebaseAnalytics instance it stores. Remote Config
 * results are not returned; they are pushed to the game through EventSystem, with event 6400 for
 * the fetch outcome and 6401 for one key's value.
 */
package com.alvelix.plugin.customize.firebase;

import android.content.Context;
import android.os.Bundle;

import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

//Firebase打点、远程配置和推送开关
public class FirebaseMgr {
    private static FirebaseMgr instance;

    public static FirebaseMgr getInstance() {
        if (instance == null)
            instance = new FirebaseMgr();
        return instance;
    }

    /**
     * Null until onCreate runs. Any postEvent call made before that fails on this field.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public void onCreate(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void postEvent(String name) {
        // Logs the bare event name with no parameters.
        mFirebaseAnalytics.logEvent(name, null);
    }

    //订阅续费
    public void postEventBySubRenewal(String name, double value, String currency) {
        Bundle params = new Bundle();
        // Uses the standard VALUE and CURRENCY parameters, so Firebase can treat the event as
        // revenue.
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent(name, params);
    }

    //广告收益
    public void postEvnetByRevenuePard(String platform, String source, String format, String adUnit, double revenue, String currency) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, platform);
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, source);
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, format);
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnit);
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // The event name is always the standard AD_IMPRESSION, whatever ad platform is passed in.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
    }

    //拉取并激活远程配置
    public void initRemoteConfig() {
        // Fetching and activating run asynchronously. This method returns at once, and the outcome
        // arrives later on event 6400.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Reports whether the task succeeded, not the task's Boolean result. A successful
                // fetch that activates nothing new still sends "true".
                EventSystem.getInstance().onReceiveEvent(6400, task.isSuccessful() ? "true" : "false");
            }
        });
    }

    //获取远程配置
    public void getRemoteConfig(String key) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("key", key);
            // Reads the value currently active in Remote Config, which depends on whether
            // initRemoteConfig has finished.
            answer.put("value", FirebaseRemoteConfig.getInstance().getString(key));
            EventSystem.getInstance().onReceiveEvent(6401, answer.toString());
        } catch (JSONException e) {
            // Only the key is logged, and no event 6401 is sent in this case.
            LogUtils.getInstance().Log_EASPro(" remote config key: " + key);
        }
    }

    public void setMessagainEnabled(boolean enabled) {
        // Turns automatic token generation for Firebase Messaging on or off.
        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
    }
}
