// Stand-in for AppLovin MAX's MaxError: why a load or show failed (a load fails here
// only when the caller set it with MaxAd.failNextLoad).
package com.applovin.mediation;

public interface MaxError {
    MaxAdWaterfallInfo getWaterfall();
}
