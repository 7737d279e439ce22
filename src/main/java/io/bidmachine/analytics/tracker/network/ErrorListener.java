/*
 * Callback handed the failed request object, typed by the request class.
 */
package io.bidmachine.analytics.tracker.network;

public interface ErrorListener<T> {
    void onError(T request);
}
