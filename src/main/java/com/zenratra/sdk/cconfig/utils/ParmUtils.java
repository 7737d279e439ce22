/*
 * Reads app settings from the manifest and collects the app and device fields that requests send.
 */
package com.zenratra.sdk.cconfig.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

public class ParmUtils {
    /** A boolean meta-data of the manifest's application; false when absent. */
    public static boolean getBoobleMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares none; getBoolean gives false for a
            // missing key or a non-boolean value.
            return info.metaData != null && info.metaData.getBoolean(key, false);
        } catch (Exception e) {
            YLog.d("ParmUtils meta-data " + key + " fail " + e.getMessage());
            return false;
        }
    }

    /** The fields every config and AB-test request carries: the app and the device; null when they cannot be read. */
    public static JSONObject getCofigField(Context context) {
        try {
            JSONObject fields = new JSONObject();
            fields.put("pkg", context.getPackageName());
            // A failure here, such as the package not being found, drops the whole object to null,
            // not just this field.
            fields.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            fields.put("os", "android");
            fields.put("os_version", Build.VERSION.RELEASE);
            fields.put("model", Build.MODEL);
            // Language and country come from the default locale at call time, for example "en" and
            // "US"; the country can be empty.
            fields.put("language", Locale.getDefault().getLanguage());
            fields.put("country", Locale.getDefault().getCountry());
            return fields;
        } catch (Exception e) {
            YLog.d("ParmUtils request fields fail " + e.getMessage());
            return null;
        }
    }
}
