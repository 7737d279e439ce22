// Stand-in for the Facebook SDK's LoginManager (sign-in service). It logs in the account signed in on the
// device's Facebook app, which the host puts here with setSignedInAccount; without one a login ends in an
// error, and one the player closes (cancelNextLogin) is cancelled. Answers arrive on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONArray;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String userId;
    private static String userName;
    private static JSONArray userFriends;
    private static boolean cancelNext;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    // The device's signed-in Facebook account (userId null: none); friends as [{"id","name"}].
    public static void setSignedInAccount(String id, String name, JSONArray friends) {
        userId = id;
        userName = name;
        userFriends = friends == null ? new JSONArray() : friends;
    }

    // The player closes the next login dialog.
    public static void cancelNextLogin() {
        cancelNext = true;
    }

    public static String getSignedInId() {
        return userId;
    }

    public static String getSignedInName() {
        return userName;
    }

    public static JSONArray getSignedInFriends() {
        return userFriends;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final boolean cancel = cancelNext;
        cancelNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancel) {
                if (cb != null) cb.onCancel();
                return;
            }
            if (userId == null) {
                if (cb != null) cb.onError(new FacebookException("no Facebook account signed in on the device"));
                return;
            }
            AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId));
            if (cb != null) cb.onSuccess(new LoginResult());
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
