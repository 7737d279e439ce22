// Stand-in for AppLovin MAX's MaxError: why a load or show failed (one fails here
// only when the caller set it with MaxAd.failNextLoad or failNextShow).
package com.applovin.mediation;

public interface MaxError {
    MaxAdWaterfallInfo getWaterfall();
}
