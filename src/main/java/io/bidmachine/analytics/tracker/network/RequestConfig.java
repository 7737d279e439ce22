package io.bidmachine.analytics.tracker.network;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;

/** How a tracker request is sent: its HTTP method and the headers it carries. */
public class RequestConfig {
    public final String method;
    public final Map<String, String> headers;

    public RequestConfig(String method, Map<String, String> headers) {
        this.method = method;
        this.headers = headers;
    }

    public void apply(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }
}
