/*
 * Passes each banner, interstitial and rewarded load request straight to the given MAX ad object's
 * loadAd, with no bidding step in between. The single instance is created on the first getInstance
 * call.
 */
package com.alvelix.plugin.customize.fineAds;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

//Amazon 竞价：本版本关闭，加载直接交给 MAX 广告
public class AmazonMgr {
    /**
     * Public switch; none of the load methods below read it.
     */
    public static boolean m_IsOpenAmazon = false;

    private static AmazonMgr instance;
    public static AmazonMgr getInstance() {
        if (instance == null)
            instance = new AmazonMgr();
        return instance;
    }

    public void onCreate() { }

    public void loadBannerAd(MaxAdView adView) {
        adView.loadAd();
    }

    public void loadInterstitialAd(MaxInterstitialAd ad) {
        ad.loadAd();
    }

    public void loadRewardedAd(MaxRewardedAd ad) {
        ad.loadAd();
    }
}
