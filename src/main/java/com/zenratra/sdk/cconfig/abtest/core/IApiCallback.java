/*
 * Reports a request's outcome: the result, or an error code and message.
 */
package com.zenratra.sdk.cconfig.abtest.core;

public interface IApiCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String message);
}
