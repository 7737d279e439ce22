/*
 * Checks FBLoginMgr's answers through EventSystem when login cannot succeed, first with no
 * signed-in account and then with one set but the next login cancelled. setUp logs out, clears the
 * signed-in account and calls onCreate, and the listener collects answers into got in the order
 * they arrive.
 */
package com.alvelix.plugin.customize.facebook;

import static org.junit.Assert.*;

import android.app.Activity;
import com.alvelix.plugin.system.EventSystem;
import com.facebook.login.LoginManager;
import java.util.*;
import org.junit.*;
import android.app.Application;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FBLoginMgrTest {
    final List<String> got = new ArrayList<>();
    final FBLoginMgr fb = FBLoginMgr.getInstance();

    @Before
    public void setUp() {
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        LoginManager.getInstance().logOut();
        LoginManager.setSignedInAccount(null, null, null);
        fb.onCreate();
    }

    void ask() {
        fb.getFbUserInfo();
        fb.getFBFriendsInfo();
        // Idling the main looper runs the posted work, so got is complete before it is checked.
        ShadowLooper.idleMainLooper();
    }

    void login() {
        fb.fbLogin(Robolectric.buildActivity(Activity.class).get());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginWithoutSignedInAccountFails() {
        login();
        ask();
        // Login answers 4352,false, and the two info calls answer 4355 and 4356 with empty text.
        assertEquals(List.of("4352,false", "4355,", "4356,"), got);
        assertFalse(fb.isLoggedIn());
        assertEquals("", fb.getToken());
        // A signed-in account is not enough on its own: a cancelled login still answers false and
        // adds one more 4352 line.
        LoginManager.setSignedInAccount("1", "Ann", null);
        LoginManager.cancelNextLogin();
        login();
        assertEquals(List.of("4352,false", "4355,", "4356,", "4352,false"), got);
        assertFalse(fb.isLoggedIn());
    }
}
