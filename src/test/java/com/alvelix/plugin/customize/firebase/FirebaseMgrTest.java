package com.alvelix.plugin.customize.firebase;

import static org.junit.Assert.*;

import com.alvelix.plugin.system.EventSystem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMgrTest {
    // 1027, 6402, ad revenue and 2052; events before onCreate are dropped
    @Test
    public void eventsAreLoggedOnceCreated() throws Exception {
        Field field = FirebaseMgr.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        FirebaseMgr fb = FirebaseMgr.getInstance();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(null);
        int n = fa.eventNames.size();
        fb.postEvent("early");
        fb.onCreate(RuntimeEnvironment.getApplication());
        fb.postEvent("tgame_sub_try");
        fb.postEventBySubRenewal("sub_renew", 4.99, "USD");
        fb.postEvnetByRevenuePard("max", "AdMob", "INTER", "unit1", 0.02, "USD");
        assertEquals(List.of("tgame_sub_try", "sub_renew", "ad_impression"), fa.eventNames.subList(n, fa.eventNames.size()));
        assertEquals(4.99, fa.eventParams.get(n + 1).getDouble("value"), 0);
        fb.setMessagainEnabled(false);
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    // 6400/6401 answer through EventSystem from the values fetched
    @Test
    public void remoteConfigAnswersFetchedValues() {
        List<String> sent = new ArrayList<>();
        EventSystem.getInstance().addEventListener((id, text) -> sent.add(id + "," + text));
        FirebaseRemoteConfig.getInstance().setConsoleValue("fbGap", "40");
        FirebaseMgr fb = FirebaseMgr.getInstance();
        fb.getRemoteConfig("fbGap");
        fb.initRemoteConfig();
        ShadowLooper.idleMainLooper();
        fb.getRemoteConfig("fbGap");
        assertEquals(List.of("6401,{\"key\":\"fbGap\",\"value\":\"\"}", "6400,true",
                "6401,{\"key\":\"fbGap\",\"value\":\"40\"}"), sent);
    }
}
