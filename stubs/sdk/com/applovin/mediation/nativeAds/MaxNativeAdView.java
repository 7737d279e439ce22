// Stand-in for AppLovin MAX's MaxNativeAdView: inflates the binder's layout into itself. A fill rendered into
// it is shown when the view first reaches a window; then the loader's revenue listener hears it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdView extends FrameLayout {
    private MaxAd unshownAd;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    void render(MaxAd ad, MaxAdRevenueListener revenueListener) {
        unshownAd = ad;
        this.revenueListener = revenueListener;
        if (isAttachedToWindow()) {
            shown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shown();
    }

    private void shown() {
        MaxAd ad = unshownAd;
        unshownAd = null;
        if (ad != null && revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }
}
