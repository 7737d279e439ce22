/*
 * Singleton whose only method hands the creating activity to MaxMgr.onCreate; it keeps no state of
 * its own.
 */
package com.alvelix.plugin.customize.AppLovinSdk;

import android.app.Activity;

import com.alvelix.plugin.customize.fineAds.MaxMgr;

public class AppLovinSdkMgr {
    private static AppLovinSdkMgr instance;
    public static AppLovinSdkMgr getInstance() {
        if (instance == null)
            instance = new AppLovinSdkMgr();
        return instance;
    }

    //启动 MAX：SDK 初始化并创建各广告位
    public void onCreate(Activity activity) {
        MaxMgr.getInstance().onCreate(activity);
    }
}
