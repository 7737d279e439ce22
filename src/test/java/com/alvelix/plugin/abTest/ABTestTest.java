package com.alvelix.plugin.abTest;

import static org.junit.Assert.*;

import com.alvelix.plugin.customize.easPro.Online;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {
    @Rule
    public final Online online = new Online();
    ABTest ab = ABTest.getInstance();

    // 8192: no group while none is online; the first ask picks one of the online groups and keeps it; init posts kept groups
    @Test
    public void groupIsPickedOnceKeptAndPostedAtInit() throws Exception {
        ab.initAnalytics();
        assertEquals("", ab.getABTest("shop"));
        Online.put("shop", "A|B|C");
        String group = ab.getABTest("shop");
        assertTrue(List.of("A", "B", "C").contains(group));
        Online.put("shop", "Z");
        assertEquals(group, ab.getABTest("shop"));
        ab.initAnalytics();
        assertEquals(group, Online.event(online.server, 0).getString("ab_group"));
        assertEquals(1, online.server.easPro.events.size());
    }
}
