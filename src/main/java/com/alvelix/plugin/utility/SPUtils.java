/*
 * Saves the remove-ads and load-ads flags in the plugin's private SharedPreferences file.
 * DexApplication.instance must already exist.
 */
package com.alvelix.plugin.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvelix.plugin.context.DexApplication;

public class SPUtils {
    private static final String SP_NAME = "PLUGIN_SP";
    private static final String KEY_REMOVE_ADS = "IS_REMOVE_ADS";
    private static final String KEY_LOAD_ADS = "IS_LOAD_ADS";

    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null)
            instance = new SPUtils();
        return instance;
    }

    private SharedPreferences getSP() {
        // The preferences are looked up again on every call.
        return DexApplication.instance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //是否已去广告，默认否
    public boolean isRemoveAds() {
        // Before anything is saved this returns false, so ads are shown.
        return getSP().getBoolean(KEY_REMOVE_ADS, false);
    }

    public void setRemoveAds(boolean isRemoveAds) {
        // apply() writes in the background; a read right after it already sees the new value.
        getSP().edit().putBoolean(KEY_REMOVE_ADS, isRemoveAds).apply();
    }

    //是否加载广告，默认是
    public boolean isLoadAds() {
        // Before anything is saved this returns true, so ads load.
        return getSP().getBoolean(KEY_LOAD_ADS, true);
    }

    public void setLoadAds(boolean isLoadAds) {
        getSP().edit().putBoolean(KEY_LOAD_ADS, isLoadAds).apply();
    }
}
