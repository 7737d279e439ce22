/*
 * Callback handed the request object on success, typed by the request class.
 */
package io.bidmachine.analytics.tracker.network;

public interface ResponseListener<T> {
    void onSuccess(T request);
}
