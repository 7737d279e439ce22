/*
 * Builds the experiment request from the caller's config fields plus the user id, the open flag
 * and the history read from the disk cache, and posts it through HttpUtil. On a 200 answer that
 * holds an experiments array, it passes the raw text to YFABTestCacheManager to merge. Every other
 * outcome ends in callback.onFailure, and every callback runs on the HTTP client's thread.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.utils.HttpUtil;

import org.json.JSONObject;

/** Asks the AB-test server for the app's experiments and merges them into the cache. */
public class YFABTestApiRequestHelper<T> {
    /** The answer holds no experiments: ask again later. */
    static final int ERROR_NO_EXPERIMENTS = 2001;

    @SuppressWarnings("unchecked")
    public void requestExperimentsAndUpdateCache(String distinctId, JSONObject configFields, boolean isOpen, final IApiCallback<T> callback) {
        String url = System.getProperty("abtest.url", "https://abtest.sdkvendor.example/api/v1/experiments");
        JSONObject body;
        try {
            // Copied through its text so the caller's object is not changed; a null gives an empty
            // body.
            body = configFields == null ? new JSONObject() : new JSONObject(configFields.toString());
            body.putOpt("distinct_id", distinctId);
            body.put("is_open", isOpen);
            body.putOpt("history", YFABTestCacheManager.getInstance().getHistorytestFromDiskCache());
        } catch (Exception e) {
            // No request is sent when the body can't be built.
            callback.onFailure(-1, e.getMessage());
            return;
        }
        ABLog.d("YFABTestApiRequestHelper request " + url + " " + body);
        HttpUtil.post(url, null, body.toString(), false, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(HttpUtil.Response response) {
                // Any status other than exactly 200, even another 2xx, is a failure that carries
                // the body text.
                if (response.responseCode != 200) {
                    callback.onFailure(response.responseCode, response.responseContent);
                    return;
                }
                JSONObject answer = null;
                try {
                    answer = new JSONObject(response.responseContent);
                } catch (Exception e) {
                    ABLog.e("YFABTestApiRequestHelper answer is not JSON " + e.getMessage());
                }
                if (answer == null || answer.optJSONArray("experiments") == null) {
                    callback.onFailure(ERROR_NO_EXPERIMENTS, response.responseContent);
                    return;
                }
                // The merge result is cast to T unchecked, so T must match the type the cache
                // manager returns.
                callback.onSuccess((T) YFABTestCacheManager.getInstance().merageExperimentAndLoadCache(response.responseContent));
            }

            @Override
            public void onError(HttpUtil.Response response) {
                callback.onFailure(response.responseCode, response.errorMessage);
            }
        });
    }
}
