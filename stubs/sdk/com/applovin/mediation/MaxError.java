// Stand-in for AppLovin MAX's MaxError: why a load or show failed (loads here never fail: there is no network).
package com.applovin.mediation;

public interface MaxError {
    MaxAdWaterfallInfo getWaterfall();
}
