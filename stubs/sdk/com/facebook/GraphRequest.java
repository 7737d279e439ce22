// Stand-in for the Facebook SDK's GraphRequest (sign-in service): me and my friends, answered on the main
// looper from the device's signed-in account while the token is the current one; else null.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /**
     * The callbacks get only the result here; the Facebook SDK's also get a GraphResponse, which
     * carries the error when the result is null.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }

    private final Runnable answer;

    private GraphRequest(Runnable answer) {
        this.answer = answer;
    }

    private static boolean valid(AccessToken token) {
        return token != null && token == AccessToken.getCurrentAccessToken()
                && token.getUserId().equals(LoginManager.getSignedInId());
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(() -> {
            JSONObject me = null;
            if (valid(token)) {
                try {
                    me = new JSONObject().put("id", token.getUserId()).put("name", LoginManager.getSignedInName());
                } catch (JSONException ignored) {
                }
            }
            callback.onCompleted(me);
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(() -> callback.onCompleted(valid(token) ? LoginManager.getSignedInFriends() : null));
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
