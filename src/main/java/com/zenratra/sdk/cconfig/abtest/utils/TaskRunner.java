/*
 * Starts one HandlerThread on the first call and returns its Handler after that. The method is
 * synchronized so concurrent first calls share the same thread, and posted tasks run one at a time
 * in order.
 */
package com.zenratra.sdk.cconfig.abtest.utils;

import android.os.Handler;
import android.os.HandlerThread;

/** The AB test's background thread. */
public class TaskRunner {
    private static Handler backHandler;

    public static synchronized Handler getBackHandler() {
        if (backHandler == null) {
            HandlerThread thread = new HandlerThread("YFABTestTaskRunner");
            thread.start();
            backHandler = new Handler(thread.getLooper());
        }
        return backHandler;
    }
}
