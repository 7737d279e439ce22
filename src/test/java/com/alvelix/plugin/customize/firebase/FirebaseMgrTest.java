package com.alvelix.plugin.customize.firebase;

import static org.junit.Assert.*;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
