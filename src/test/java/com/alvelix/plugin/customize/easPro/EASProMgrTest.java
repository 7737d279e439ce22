/*
 * Checks that EASProMgr's post calls reach the event server held by the Online rule. Malformed
 * input is dropped, the device id comes from preferences, and only the per-user post carries
 * openTimes.
 */
package com.alvelix.plugin.customize.easPro;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvelix.plugin.context.DexApplication;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class EASProMgrTest {
    @Rule
    public final Online online = new Online();
    EASProMgr eas = EASProMgr.getInstance();

    // 1024, 1025 and trackEvents reach the event server with the device id made once and kept; 1025 with the user's data;
    // events that are not JSON are dropped
    @Test
    public void eventsReachServer() throws Exception {
        LocalServer server = online.server;
        // Both malformed inputs are dropped, so lvStart is the event at index 0.
        eas.postEvent("not json");
        eas.postEventByUser("{");
        eas.postEvent("{event_id:'lvStart',lv:'3'}");
        assertFalse(Online.event(server, 0).has("openTimes"));
        // The device id kept in the EASPro preferences is 36 characters long and matches the did
        // sent with the event.
        String did = DexApplication.instance.getSharedPreferences("EASPro", Context.MODE_PRIVATE).getString("__did", "");
        assertEquals(36, did.length());
        assertEquals(did, server.easPro.events.get(0).getString("did"));
        eas.postEventByUser("{event_id:'lvEnd'}");
        // openTimes appears only on the per-user post at index 1.
        assertTrue(Online.event(server, 1).has("openTimes"));
        eas.trackEvents("ad_show", Map.of("ad_type", "ngs"));
        assertEquals("ngs", Online.event(server, 2).getString("ad_type"));
        // Exactly three events shows that neither dropped input was sent late.
        assertEquals(3, server.easPro.events.size());
    }
}
