// Stand-in for AppLovin MAX's MaxNetworkResponseInfo: one network's answer in a waterfall (here always a load).
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    public enum AdLoadState { AD_LOADED }

    private final String mediatedNetwork;
    private final long latencyMillis;
    private final Bundle credentials = new Bundle();

    public MaxNetworkResponseInfo(String mediatedNetwork, long latencyMillis) {
        this.mediatedNetwork = mediatedNetwork;
        this.latencyMillis = latencyMillis;
    }

    public String getMediatedNetwork() {
        return mediatedNetwork;
    }

    /**
     * Always AD_LOADED here, while the real enum also has AD_LOAD_NOT_ATTEMPTED and
     * FAILED_TO_LOAD.
     */
    public AdLoadState getAdLoadState() {
        return AdLoadState.AD_LOADED;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public MaxError getError() {
        return null;
    }
}
