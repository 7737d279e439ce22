package com.zenratra.sdk.cconfig.listener;

/** Hears the remote config: a new config fetched (not yet active), a config activated. */
public interface ConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
