/*
 * Keeps one StoreManager over the private preferences file "yf_abtest". initStoreManager must run
 * first, since getStoreManager returns null before it, and each call replaces the manager.
 */
package com.zenratra.sdk.cconfig.abtest.store;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the AB test keeps its cache: the app's preferences. */
public class IStoreManagerFactory {
    private static StoreManager storeManager;

    public static void initStoreManager(Context context) {
        storeManager = new StoreManager(context.getSharedPreferences("yf_abtest", Context.MODE_PRIVATE));
    }

    public static StoreManager getStoreManager() {
        return storeManager;
    }

    public static class StoreManager {
        private final SharedPreferences sp;

        StoreManager(SharedPreferences sp) {
            this.sp = sp;
        }

        public void putString(String key, String value) {
            // commit writes to disk synchronously, blocking the calling thread until it is done.
            sp.edit().putString(key, value).commit();
        }

        /**
         * Returns defaultValue when the key is absent.
         */
        public String getString(String key, String defaultValue) {
            return sp.getString(key, defaultValue);
        }
    }
}
