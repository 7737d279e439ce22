/*
 * Exercises AdjustMgr through Game.invoke with numeric ids, checking the events recorded in
 * Adjust.events and the attribution values that id 1028 reads back. setUp makes Game forget
 * AdjustMgr, clears the recorded events and creates a new Game, so every test starts with an empty
 * list. The attribution starts with only a network and reaches the manager through
 * Adjust.setAttribution.
 */
package com.alvelix.plugin.customize.adjust;

import static org.junit.Assert.*;

import android.net.Uri;

import com.adjust.sdk.*;
import com.alvelix.plugin.*;
import com.alvelix.plugin.customize.easPro.EASProMgr;

import java.util.Locale;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdjustMgrTest {
    Game game;
    AdjustAttribution at = new AdjustAttribution();

    @Before
    public void setUp() throws Exception {
        Game.forget(AdjustMgr.class);
        Adjust.events.clear();
        game = new Game();
        game.create();
        at.network = "nw";
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    /**
     * Five calls give four events, with b at index 2 and c at 3, so neither the call with an empty
     * token nor the one without a token added anything.
     */
    @Test
    public void eventsWithRevenueOrParamsNeedAToken() {
        game.invoke(1026, "a");
        game.invoke(1031, "{'token':'b','price':1.5}");
        game.invoke(1031, "{'token':'','price':1}");
        game.invoke(1032, "{'token':'c','n':2}");
        game.invoke(1032, "{'n':2}");
        assertEquals(4, Adjust.events.size());
        AdjustEvent b = Adjust.events.get(2), c = Adjust.events.get(3);
        assertEquals("b 1.5 USD", b.eventToken + " " + b.revenue + " " + b.currency);
        assertEquals("c {n=2}", c.eventToken + " " + c.partnerParameters);
    }

    @Test
    public void attributionAnswersOnceItArrives() {
        // Before any attribution arrives, the network answers empty and the country falls back to
        // the default Locale's country.
        assertEquals(Adjust.getAdid(), game.invoke(1030, ""));
        assertEquals(Locale.getDefault().getCountry(), game.invoke(1028, "user_country"));
        assertEquals("", game.invoke(1028, "user_network"));
        Adjust.setAttribution(at);
        assertEquals("nw", game.invoke(1028, "user_network"));
        assertEquals(EASProMgr.getInstance().Get__did(), game.invoke(1028, "user_did"));
    }

    /**
     * The referrer is JSON inside a JSON string. Its platform and campaign group replace network
     * and campaign, while adgroup still comes from the attribution.
     */
    @Test
    public void facebookReferrerWins() {
        at.adgroup = "ag";
        at.fbInstallReferrer = "{'fb_install_referrer':\"{'publisher_platform':'fb','campaign_group_name':'cg'}\"}";
        Adjust.setAttribution(at);
        assertEquals("fb cg ag", game.invoke(1028, "user_network") + " " + game.invoke(1028, "user_campaign")
                + " " + game.invoke(1028, "user_adgroup"));
    }

    @Test
    public void deferredDeepLinkTo1040() throws Exception {
        // The deferred link's host is sent under 1040, and await waits for that exact line.
        Adjust.setDeferredDeeplink(Uri.parse("game://gift7"));
        game.await("1040,gift7");
    }
}
