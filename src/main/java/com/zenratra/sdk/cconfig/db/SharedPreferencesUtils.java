/*
 * Opens the app's private preferences file cconfig_sp; Android returns the same instance for the
 * same name.
 */
package com.zenratra.sdk.cconfig.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String NAME = "cconfig_sp";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
