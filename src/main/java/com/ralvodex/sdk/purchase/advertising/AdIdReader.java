/*
 * Reads the device's advertising id from Google Play services through a lazily created singleton;
 * any failure is logged and turns into null.
 */
package com.ralvodex.sdk.purchase.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralvodex.sdk.purchase.util.LogUtil;

public class AdIdReader {
    private static AdIdReader instance;

    public static synchronized AdIdReader getInstance() {
        if (instance == null)
            instance = new AdIdReader();
        return instance;
    }

    /** Google advertising id, or null when Play services cannot give one. */
    public String readAdId(Context context) {
        try {
            // This call blocks, and it throws when made on the main thread, which the catch also
            // turns into null.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            LogUtil.logError("AdIdReader", "readAdId failed: " + e.getMessage());
            return null;
        }
    }
}
