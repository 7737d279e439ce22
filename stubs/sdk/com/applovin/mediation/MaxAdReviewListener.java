// Stand-in for AppLovin MAX's MaxAdReviewListener: hears the creative id of each shown ad.
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
