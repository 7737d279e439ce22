package com.alvelix.plugin.customize.easPro;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alvelix.plugin.context.DexApplication;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class EASProMgrTest {
    LocalServer server;
    EASProMgr eas = EASProMgr.getInstance();

    @Before
    public void setUp() throws Exception {
        server = Online.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // 1024, 1025 and trackEvents reach the event server with the device id made once and kept; 1025 with the user's data
    @Test
    public void eventsReachServer() throws Exception {
        eas.postEvent("not json");
        eas.postEvent("{event_id:'lvStart',lv:'3'}");
        assertFalse(Online.event(server, 0).has("openTimes"));
        String did = DexApplication.instance.getSharedPreferences("EASPro", 0).getString("__did", "");
        assertEquals(36, did.length());
        assertEquals(did, server.easPro.events.get(0).getString("did"));
        eas.postEventByUser("{event_id:'lvEnd'}");
        assertTrue(Online.event(server, 1).has("openTimes"));
        eas.trackEvents("ad_show", Map.of("ad_type", "ngs"));
        assertEquals("ngs", Online.event(server, 2).getString("ad_type"));
        assertEquals(3, server.easPro.events.size());
    }

    // 768, 8208, 8210: online parameters and AB values are those the remote config fetched
    @Test
    public void configAndABValuesComeFromRemoteConfig() throws Exception {
        String pkg = DexApplication.instance.getPackageName();
        server.config.putConfig(pkg, 1, 1000, "ad_gap", "30");
        server.config.putExperiments(pkg, "[{path:'home/x',s:2,e:1,v:1,t:9999999999,p:[{k:'easGap',v:'9'}]}]");
        Robolectric.buildActivity(Activity.class).setup();
        for (int i = 0; i < 50 && (eas.GetConfigValue("ad_gap").isEmpty() || eas.getABTestValue("easGap").isEmpty()); i++)
            Thread.sleep(100);
        assertEquals("30", eas.GetConfigValue("ad_gap"));
        assertEquals("9", eas.getABTestValue("easGap"));
        assertEquals("", eas.getABTestValue("none"));
        eas.abTesttranEven("none");
        eas.abTesttranEven("easGap");
        assertEquals("home/x", Online.event(server, 0).getString("ab_path"));
        assertEquals(1, server.easPro.events.size());
    }
}
