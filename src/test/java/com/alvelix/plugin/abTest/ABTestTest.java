package com.alvelix.plugin.abTest;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.easPro.Online;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {
    LocalServer server;
    ABTest ab = ABTest.getInstance();

    @Before
    public void setUp() throws Exception {
        server = Online.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // 8192/8193: the first ask picks one of the online groups and keeps it until removed; init posts kept groups
    @Test
    public void groupIsKeptUntilRemoved() throws Exception {
        ab.initAnalytics();
        assertEquals("", ab.getABTest("shop"));
        Online.put("shop", "A|B|C");
        String group = ab.getABTest("shop");
        assertTrue(List.of("A", "B", "C").contains(group));
        Online.put("shop", "Z");
        assertEquals(group, ab.getABTest("shop"));
        ab.removeABTest("shop");
        assertEquals("Z", ab.getABTest("shop"));
        ab.initAnalytics();
        assertEquals("Z", Online.event(server, 0).getString("ab_group"));
        assertEquals(1, server.easPro.events.size());
    }
}
