/*
 * Posts JSON text asynchronously through one shared OkHttpClient and reports back on OkHttp's
 * thread. Any HTTP answer, whatever its status, goes to onSuccess with the status and body text. A
 * failed call goes to onError with code -1 and the exception message. decodeData reverses the
 * Base64 form that post sends when encode is true.
 */
package com.zenratra.sdk.cconfig.utils;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Asynchronous POST of JSON; the callbacks run on the HTTP client's thread. */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static class Response {
        public int responseCode;
        public String responseContent;
        public String errorMessage;
    }

    public interface CallBack {
        /** The server answered (any status code). */
        void onSuccess(Response response);

        /** No answer (connection failed). */
        void onError(Response response);
    }

    /** Posts data to url with the given headers (may be null); encode sends the data Base64-encoded. */
    public static void post(String url, Map<String, String> headers, String data, boolean encode, final CallBack callBack) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, encode ? Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : data));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader keeps repeated names rather than replacing them.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Response response = new Response();
                response.responseCode = -1;
                response.errorMessage = e.getMessage();
                callBack.onError(response);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response httpResponse) throws IOException {
                Response response = new Response();
                response.responseCode = httpResponse.code();
                // string() reads the whole body into memory.
                response.responseContent = httpResponse.body().string();
                httpResponse.close();
                callBack.onSuccess(response);
            }
        });
    }

    /** The config server's answer is Base64 of UTF-8 JSON; "" when it is not. */
    public static String decodeData(String data) {
        // Empty input gives "" without decoding.
        if (StringUtil.isEmpty(data)) {
            return "";
        }
        try {
            // DEFAULT accepts line breaks. Bad Base64 throws and gives "", while bytes that aren't
            // valid UTF-8 become replacement characters instead.
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            YLog.d("HttpUtil decodeData fail " + e.getMessage());
            return "";
        }
    }
}
