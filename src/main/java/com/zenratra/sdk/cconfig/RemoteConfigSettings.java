package com.zenratra.sdk.cconfig;

/**
 * Settings of the remote config: with auto update on, a fetched config is activated at once;
 * otherwise the listener hears onFetchComplete and the app calls activeFetchConfig.
 */
public class RemoteConfigSettings {
    private final boolean autoUpdateModeEnabled;

    public RemoteConfigSettings(boolean autoUpdateModeEnabled) {
        this.autoUpdateModeEnabled = autoUpdateModeEnabled;
    }

    public boolean isAutoUpdateModeEnabled() {
        return autoUpdateModeEnabled;
    }
}
