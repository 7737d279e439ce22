// Stand-in for AppLovin MAX's MaxAdFormat: the formats of the app's ad units, and the adaptive banner size
// computed from the display.
package com.applovin.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN");
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    // Anchored adaptive size: full display width; height 50dp per 320dp of width, kept within
    // 50dp and the smaller of 90dp and 15% of the display height.
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        int heightDp = Math.round(metrics.heightPixels / metrics.density);
        int height = Math.min(Math.round(widthDp * 50 / 320f), Math.min(90, Math.round(heightDp * 0.15f)));
        return new AppLovinSdkUtils.Size(widthDp, Math.max(50, height));
    }

    @Override
    public String toString() {
        return label;
    }
}
