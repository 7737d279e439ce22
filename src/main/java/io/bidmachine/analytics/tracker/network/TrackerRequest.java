/*
 * Sends one tracking HTTP request, with the body and extra connection settings supplied by a
 * subclass. The request runs either on the caller's thread through send or on a shared pool
 * through executeAsync. sendToUrl applies the config, turns off automatic redirects and writes any
 * body. It then turns the response code into a single listener call, following Location headers
 * itself. Exceptions, including those from buildBody, are reported through notifyError.
 */
package io.bidmachine.analytics.tracker.network;

import android.text.TextUtils;

import com.safedk.android.internal.partials.BidMachineNetworkBridge;

import io.bidmachine.analytics.Utils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Self is the concrete subclass, so setters can return it for chaining and listeners receive it
 * typed.
 */
public abstract class TrackerRequest<Self extends TrackerRequest<Self>> {

    /**
     * The pool is static and shared by all requests, so at most two sends run at once and the rest
     * queue.
     */
    public static final Executor executor = Executors.newFixedThreadPool(2);

    public final RequestConfig config;
    public final String url;

    public ResponseListener<Self> responseListener;
    public ErrorListener<Self> errorListener;

    public TrackerRequest(RequestConfig _config, String _url) {
        config = _config;
        url = _url;
    }

    public static void runRequest(TrackerRequest<?> trackerRequest) {
        trackerRequest.send();
    }

    public Self setErrorListener(ErrorListener<Self> listener) {
        errorListener = listener;
        return getSelf();
    }

    public Self setResponseListener(ResponseListener<Self> listener) {
        responseListener = listener;
        return getSelf();
    }

    public abstract void configureConnection(URLConnection connection);

    /**
     * Implementations return this; setters, executeAsync and both notify methods hand out this
     * value.
     */
    public abstract Self getSelf();

    public abstract byte[] buildBody();

    /**
     * Returns at once, so listeners are called later on a pool thread, not the caller's.
     */
    public Self executeAsync() {
        executor.execute(new SendTask());
        return getSelf();
    }

    public final void send() {
        try {
            byte[] body = buildBody();
            sendToUrl(url, body);
        } catch (Throwable throwable) {
            notifyError();
        }
    }

    public final void sendToUrl(String url, byte[] body) {
        HttpURLConnection connection = null;
        BufferedOutputStream outputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            config.apply(connection);
            // Redirects are handled in the switch below, which re-sends the same body to the new
            // location.
            connection.setInstanceFollowRedirects(false);
            // 40 * 1000 is 40000 milliseconds, used for both the connect and read timeouts.
            connection.setConnectTimeout(40 * 1000);
            connection.setReadTimeout(40 * 1000);
            // Runs after the defaults above, so a subclass can override the timeouts or config
            // values.
            configureConnection(connection);
            // A null or empty body writes nothing and leaves doOutput off.
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                try {
                    outputStream = new BufferedOutputStream(BidMachineNetworkBridge.urlConnectionGetOutputStream(connection));
                    outputStream.write(body);
                } finally {
                    // Flushing and closing in finally releases the stream even if write throws;
                    // that exception still reaches the outer catch.
                    Utils.flush(outputStream);
                    Utils.close(outputStream);
                }
            }
            int responseCode = getResponseCode(connection);
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    notifySuccess();
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_USE_PROXY:
                // HttpURLConnection has no named constants for 307 and 308.
                case 307:
                case 308:
                    String urlRedirect = connection.getHeaderField("Location");
                    if (!TextUtils.isEmpty(urlRedirect)) {
                        // The nested call reports its own outcome, so returning here avoids a
                        // second notification.
                        sendToUrl(urlRedirect, body);
                        return;
                    } else {
                        notifyError();
                    }
                    break;
                default:
                    notifyError();
            }
        } catch (Throwable throwable) {
            notifyError();
        } finally {
            disconnectQuietly(connection);
        }
    }

    public final void disconnectQuietly(URLConnection connection) {
        try {
            if (connection instanceof HttpURLConnection) {
                BidMachineNetworkBridge.httpUrlConnectionDisconnect((HttpURLConnection) connection);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-HTTP connections yield -1, which reaches the default branch and reports an error.
     */
    public final int getResponseCode(URLConnection connection) throws IOException {
        return connection instanceof HttpURLConnection
                ? BidMachineNetworkBridge.httpUrlConnectionGetResponseCode((HttpURLConnection) connection)
                : -1;
    }

    public final void notifyError() {
        if (errorListener != null) {
            // The request itself is passed back, so one listener can tell several requests apart.
            errorListener.onError(getSelf());
        }
    }

    public final void notifySuccess() {
        if (responseListener != null) {
            responseListener.onSuccess(getSelf());
        }
    }

    public class SendTask implements Runnable {
        @Override
        public void run() {
            TrackerRequest.runRequest(TrackerRequest.this);
        }
    }
}
