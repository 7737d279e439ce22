// Part of the AppLovin MAX stand-in: what its full-screen ads (interstitial, rewarded, app open) share.
// loadAd posts onAdLoaded on the main looper with a fill of the unit's format (onAdLoadFailed when the unit is in
// MaxAd.failNextLoad, taken out of it); showing a ready ad posts
// displayed, the revenue, the reward (rewarded ads) and hidden, in that order (display failed when the unit is
// in MaxAd.failNextShow, taken out of it).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MaxAd.failNextLoad.remove(adUnitId)) { listener.onAdLoadFailed(adUnitId, () -> null); return; }
                loadedAd = new MaxAd(format, adUnitId, SystemClock.elapsedRealtime() - start);
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    void show() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MaxAd.failNextShow.remove(adUnitId)) { listener.onAdDisplayFailed(ad, () -> null); return; }
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                onShown(ad);
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    // Between the revenue and hidden: what a format adds to a show.
    void onShown(MaxAd ad) {
    }
}
