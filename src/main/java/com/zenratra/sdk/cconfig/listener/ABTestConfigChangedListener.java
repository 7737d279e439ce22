package com.zenratra.sdk.cconfig.listener;

/** Hears the AB test: new experiments loaded and merged into the cache. */
public interface ABTestConfigChangedListener {
    void onActiveComplete();
}
