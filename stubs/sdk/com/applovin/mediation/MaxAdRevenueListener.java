// Stand-in for AppLovin MAX's MaxAdRevenueListener: hears the revenue of each shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
