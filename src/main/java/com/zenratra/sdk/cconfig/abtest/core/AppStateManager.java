/*
 * Declares only the callback through which foreground and background transitions are reported.
 */
package com.zenratra.sdk.cconfig.abtest.core;

/** The app's foreground/background state. */
public class AppStateManager {
    public interface AppStateChangedListener {
        void onEnterForeground(boolean coldStart);

        void onEnterBackground();
    }
}
