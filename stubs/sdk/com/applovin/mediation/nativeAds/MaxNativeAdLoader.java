// Stand-in for AppLovin MAX's MaxNativeAdLoader: loadAd posts onNativeAdLoaded on the main looper with a native
// fill rendered into the given view (see MaxNativeAdView for when its revenue is heard).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd(final MaxNativeAdView nativeAdView) {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = new MaxAd(MaxAdFormat.NATIVE, adUnitId, SystemClock.elapsedRealtime() - start);
                nativeAdView.render(ad, revenueListener);
                if (listener != null) {
                    listener.onNativeAdLoaded(nativeAdView, ad);
                }
            }
        });
    }

    // A fill holds nothing here that needs freeing.
    public void destroy(MaxAd ad) {
    }
}
