// Stand-in for AppLovin MAX's MaxAd: one fill of an ad unit. There is no network here: every load fills from
// "AppLovin" itself, with revenue 0 unless the caller set one for the ad unit with setFillRevenue; a full-screen
// load of a unit the caller put in failNextLoad fails once instead (as a load with no fill), and a show of one
// put in failNextShow fails to display once.
package com.applovin.mediation;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MaxAd {
    private static final String NETWORK_NAME = "AppLovin";
    private static final Map<String, Double> fillRevenues = new ConcurrentHashMap<>();
    public static final Set<String> failNextLoad = ConcurrentHashMap.newKeySet();
    public static final Set<String> failNextShow = ConcurrentHashMap.newKeySet();

    private final MaxAdFormat format;
    private final String adUnitId;
    private final double revenue;
    private final String revenuePrecision;
    private final MaxAdWaterfallInfo waterfall;

    public static void setFillRevenue(String adUnitId, double revenue) {
        fillRevenues.put(adUnitId, revenue);
    }

    // A fill that took latencyMillis to load.
    public MaxAd(MaxAdFormat format, String adUnitId, long latencyMillis) {
        this.format = format;
        this.adUnitId = adUnitId;
        Double fillRevenue = fillRevenues.get(adUnitId);
        this.revenue = fillRevenue != null ? fillRevenue : 0;
        this.revenuePrecision = fillRevenue != null ? "publisher_defined" : "undefined";
        this.waterfall = new MaxAdWaterfallInfo("Default Waterfall", null, latencyMillis,
                Collections.singletonList(new MaxNetworkResponseInfo(NETWORK_NAME, latencyMillis)));
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    // Ads here are shown with no placement.
    public String getPlacement() {
        return null;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
