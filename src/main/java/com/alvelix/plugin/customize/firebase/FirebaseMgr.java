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

// Firebase: analytics events, remote config (answers 6400/6401) and the messaging auto-init switch
public class FirebaseMgr {
    public static final int REMOTE_CONFIG_INIT = 6400;
    public static final int REMOTE_CONFIG_VALUE = 6401;

    private static FirebaseMgr instance;

    public static FirebaseMgr getInstance() {
        if (instance == null)
            instance = new FirebaseMgr();
        return instance;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    public void onCreate(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private void logEvent(String name, Bundle params) {
        if (mFirebaseAnalytics == null) {
            LogUtils.getInstance().Log_Strategy("Firebase", " not created, event dropped: " + name);
            return;
        }
        mFirebaseAnalytics.logEvent(name, params);
    }

    public void postEvent(String name) {
        logEvent(name, null);
    }

    //订阅续费
    public void postEventBySubRenewal(String name, double value, String currency) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        logEvent(name, params);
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
        logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
    }

    //拉取并激活远程配置，结果 "true"/"false" 回传 6400
    public void initRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                EventSystem.getInstance().onReceiveEvent(REMOTE_CONFIG_INIT, task.isSuccessful() ? "true" : "false");
            }
        });
    }

    //回传 6401 {"key":key,"value":value}，没有时value为""
    public void getRemoteConfig(String key) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("key", key);
            answer.put("value", FirebaseRemoteConfig.getInstance().getString(key));
            EventSystem.getInstance().onReceiveEvent(REMOTE_CONFIG_VALUE, answer.toString());
        } catch (JSONException e) {
            LogUtils.getInstance().Log_Strategy("Firebase", " remote config key: " + key);
        }
    }

    public void setMessagainEnabled(boolean enabled) {
        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
    }
}
