/*
 * Application subclass that publishes itself in the static instance, then starts user data, Adjust
 * attribution and EASPro remote config, in that order.
 */
package com.alvelix.plugin.context;

import android.app.Application;

import com.alvelix.plugin.customize.adjust.AdjustMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.userData.UserData;

public class DexApplication extends Application {
    public static DexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any manager starts, so code that reaches DexApplication.instance for
        // SharedPreferences, such as EASProMgr.Get__did, finds it.
        instance = this;
        //安装日期、启动天数和次数，关注和分享的记录
        UserData.getInstance().initData();
        //归因
        AdjustMgr.getInstance().ApplicationonCreate(this);
        //在线参数与AB测试
        EASProMgr.getInstance().init(this);
    }
}
