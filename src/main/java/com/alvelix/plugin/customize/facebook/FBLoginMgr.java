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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class FBLoginMgr {
    public static final int LOGIN = 4352;
    public static final int LOGOUT = 4353;
    public static final int USER_INFO = 4355;
    public static final int FRIENDS_INFO = 4356;

    private static FBLoginMgr instance;

    public static FBLoginMgr getInstance() {
        if (instance == null) {
            instance = new FBLoginMgr();
        }
        return instance;
    }

    private CallbackManager callbackManager;

    private void send(int id, String text) {
        EventSystem.getInstance().onReceiveEvent(id, text);
    }

    // Activity onCreate: login answers go to C# as 4352 "true"/"false"
    public void onCreate() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                send(LOGIN, "true");
            }

            @Override
            public void onError(FacebookException error) {
                send(LOGIN, "false");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void fbLogin(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public void fbLogOut() {
        LoginManager.getInstance().logOut();
        send(LOGOUT, "true");
    }

    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getToken();
    }

    // 4355: {"id","name"} of the logged-in user, "" when not logged in
    public void getFbUserInfo() {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), object -> {
            String info = "";
            if (object != null) {
                try {
                    info = new JSONObject().put("id", object.optString("id"))
                            .put("name", object.optString("name")).toString();
                } catch (JSONException ignored) {
                }
            }
            send(USER_INFO, info);
        }).executeAsync();
    }

    // 4356: the friends as [{"id","name"}], "" when not logged in
    public void getFBFriendsInfo() {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                objects -> send(FRIENDS_INFO, objects == null ? "" : objects.toString())).executeAsync();
    }
}
