/*
 * Facebook login and Graph queries, with every outcome reported to EventSystem as an id plus a
 * string: login 4352, logout 4353, user info 4355, friends 4356. onCreate must run before a login,
 * because it registers the callback that turns the login result into 4352. The activity must also
 * pass its results to onActivityResult, or that callback never fires. The logged-in state and the
 * token come from the SDK's current access token.
 */
package com.alvelix.plugin.customize.facebook;

import android.app.Activity;
import android.content.Intent;

import com.alvelix.plugin.system.EventSystem;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class FBLoginMgr {
    private static FBLoginMgr instance;

    public static FBLoginMgr getInstance() {
        if (instance == null) {
            instance = new FBLoginMgr();
        }
        return instance;
    }

    /**
     * This stays null until onCreate runs; onActivityResult checks it so early results are dropped
     * instead of failing.
     */
    private CallbackManager callbackManager;

    //登录结果回传4352
    public void onCreate() {
        callbackManager = CallbackManager.Factory.create();
        // Success reports "true", while cancel and error both report "false", so the game cannot
        // tell them apart.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                EventSystem.getInstance().onReceiveEvent(4352, "true");
            }

            @Override
            public void onCancel() {
                EventSystem.getInstance().onReceiveEvent(4352, "false");
            }

            @Override
            public void onError(FacebookException error) {
                EventSystem.getInstance().onReceiveEvent(4352, "false");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void fbLogin(Activity activity) {
        // The read permissions requested are public_profile and user_friends; the latter is what
        // the friends request needs.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public void fbLogOut() {
        LoginManager.getInstance().logOut();
        // "true" is reported right after the SDK logout call, with no callback awaited.
        EventSystem.getInstance().onReceiveEvent(4353, "true");
    }

    public boolean isLoggedIn() {
        // This is true whenever a current access token exists; its expiry is not checked.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getToken();
    }

    //用户信息
    public void getFbUserInfo() {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object) {
                String info = "";
                // Only "id" and "name" are passed on. A null response, or a failure building the
                // JSON, leaves info as "".
                if (object != null) {
                    try {
                        info = new JSONObject().put("id", object.optString("id"))
                                .put("name", object.optString("name")).toString();
                    } catch (JSONException ignored) {
                    }
                }
                EventSystem.getInstance().onReceiveEvent(4355, info);
            }
        }).executeAsync();
    }

    //好友信息
    public void getFBFriendsInfo() {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects) {
                // The friends array is forwarded as raw JSON, and a null result becomes "".
                EventSystem.getInstance().onReceiveEvent(4356, objects == null ? "" : objects.toString());
            }
        }).executeAsync();
    }
}
