package com.alvelix.plugin;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.easPro.Online;
import com.alvelix.plugin.customize.fineAds.MaxMgr;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {
    LocalServer server;
    final List<String> got = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = Online.start();
        UnityPlayer.setMessageListener((object, method, msg) -> got.add(msg));
    }

    /** Stops the ad load queue and forgets MaxMgr (it outlives the test's application). */
    @After
    public void tearDown() throws Exception {
        Field instance = MaxMgr.class.getDeclaredField("instance"), timer = MaxMgr.class.getDeclaredField("m_Timer");
        instance.setAccessible(true);
        timer.setAccessible(true);
        Timer t = (Timer) timer.get(instance.get(null));
        if (t != null) t.cancel();
        instance.set(null, null);
        server.stop();
    }

    @Test
    public void startsInitsAndShowsARewardedVideo() throws Exception {
        PluginMgr act = Robolectric.buildActivity(PluginMgr.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(got.contains("257,"));
        assertEquals("", act.invoke(0, "{}"));
        assertEquals("false", act.invoke(1283, ""));
        act.invoke(1312, "");
        for (int i = 0; i < 100 && !"true".equals(act.invoke(1283, "")); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        act.invoke(1284, "");
        ShadowLooper.idleMainLooper();
        assertTrue(got.toString(), got.containsAll(Arrays.asList("256,", "280,video_0.0_false", "1284,success", "1313,ad_reward&video&AppLovin")));
    }
}
