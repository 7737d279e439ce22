package com.alvelix.plugin.server;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.easPro.Online;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigMgrTest {
    ServerConfigMgr mgr = ServerConfigMgr.getInstance();

    // 769: a key of the online __SERVER_CONFIG_LIST; "" when absent or when the list is not JSON
    @Test
    public void readsKeysOfOnlineList() throws Exception {
        Online.start().stop();
        assertEquals("", mgr.getData("rank"));
        Online.put("__SERVER_CONFIG_LIST", "{rank:'http://r',gap:5}");
        assertEquals("http://r", mgr.getData("rank"));
        assertEquals("5", mgr.getData("gap"));
        assertEquals("", mgr.getData("none"));
        Online.put("__SERVER_CONFIG_LIST", "oops");
        assertEquals("", mgr.getData("rank"));
    }

    // the plug-in's events carry the user's data; one that is not JSON is dropped
    @Test
    public void analyticsEventsCarryUserData() throws Exception {
        LocalServer server = Online.start();
        AnalyticsMgr.getInstance().postEvent("{");
        AnalyticsMgr.getInstance().postEvent("{event_id:'GAME_EXIT',text_2:'x'}");
        assertTrue(Online.event(server, 0).has("openTimes"));
        assertEquals(1, server.easPro.events.size());
        server.stop();
    }
}
