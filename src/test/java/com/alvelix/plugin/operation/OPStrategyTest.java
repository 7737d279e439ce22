package com.alvelix.plugin.operation;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.alvelix.plugin.Game;
import com.alvelix.plugin.customize.easPro.Online;
import com.alvelix.plugin.userData.UserData;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OPStrategyTest {
    // models: rate a 0; guide a 1, b 2, c 3; video v 4 (group vg), vg 5; ngs nd_splash 6, n 7, v 8
    static final String TGO = "{OPRATE:[{NODE:'a',ID:'r'}],OPGUIDE:[{NODE:'a',ID:'g',CONDITION:'{playTimes > 3}',GLPART:'b'},"
            + "{NODE:'b',ID:'h',MAXTIME:'1'},{NODE:'c',ID:'s',CONDITION:'{playTimes < 3}'}],OPVIDEO:[{NODE:'v',ID:'w',GLPART:'vg'},{NODE:'vg',ID:'w',MAXTIME:'3'}],"
            + "OPNGS:[{NODE:'nd_splash',MAXTIME:'1'},{NODE:'n',MAXTIME:'1'},{NODE:'v'}],RATELIST:[{ID:'r',STYLE:'S'}],"
            + "GUIDELIST:[{ID:'g'},{ID:'h',ITEM:'x',TYPE:'inApp',PRICE:'2'},"
            + "{ID:'s',ITEM:'removeAdsStatus=1',TYPE:'inApp',PRICE:'1.5',TAG:'ACTION_BUY=vip',LOOP_TYPE:'Once',TIME_LOOP:'60'}],"
            + "VIDEOLIST:[{ID:'w',ITEM:'coin=5'}],IAPLIST:[{ANDROID:'gem',TYPE:'inApp',PRICE:'1.5'}],"
            + "STORELIST:[{TYPE:'icebreak',ID:'s',MAXTIME:'2',STYLE:'x/y',TIME:'2000000000'},{TYPE:'promotion',ID:'p',PRICE:'9',STYLE:'z',TIME:'2000000000'}]}";
    Game game;
    OPStrategyMgr ops;
    UserData user;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        game = new Game();
        ops = OPStrategyMgr.getInstance();
        user = UserData.getInstance();
        prefs = user.getSharedPreferences();
        // a failed fetch retries holding a connection for minutes
        game.server.config.putConfig(RuntimeEnvironment.getApplication().getPackageName(), 1, 1, "_Config_TGO", TGO);
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    void start() throws Exception {
        game.create();
        Online.put("_Config_TGO", TGO);
        game.invoke(0, "{}");
    }

    JSONObject op(String node) throws Exception {
        return new JSONObject(ops.getNodeStrategy(node));
    }

    void played(int n) {
        user.updateUserData().putInt("USER_I_TIMES_PLAY", n).apply();
    }

    /** Waits for the event with this id and node on the EASPro server. */
    JSONObject event(String id, String node) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            for (JSONObject e : game.server.easPro.events) {
                JSONObject ev = e.getJSONObject("event");
                if (id.equals(ev.optString("event_id")) && node.equals(ev.optString("node"))) return ev;
            }
        throw new AssertionError(id);
    }

    // init shows nd_splash up to its MAXTIME; the hit is kept, so the next start shows it no more
    @Test
    public void splashNodeHitsAreKeptAcrossStarts() throws Exception {
        start();
        assertEquals("NGS", event("OPS_SHOW", "nd_splash").getString("ops_type"));
        game.invoke(0, "{}");
        assertEquals(1, prefs.getInt("S_SHOW_TIMES_OPS_NGS_nd_splash_", 0));
        assertEquals("{\"NODE\":\"nd_splash\",\"PLAYTIMES\":\"0\"}", ops.getNodeStrategy("nd_splash"));
    }

    @Test
    public void conditionsChooseTheGuide() throws Exception {
        start();
        assertFalse(op("a").has("OPGUIDE"));
        assertEquals("s", op("c").getJSONObject("OPGUIDE").getString("ID"));
        played(5);
        assertEquals(1, op("a").getJSONObject("OPGUIDE").getInt("OPS_INDEX"));
        assertFalse(op("c").has("OPGUIDE"));
    }

    // a shown guide (past the node's rate) counts for its group node too; a used-up group stops the node
    @Test
    public void guideShowHitsItsGroupNode() throws Exception {
        start();
        played(5);
        JSONObject a = op("a");
        assertEquals("S", a.getJSONObject("OPRATE").getString("STYLE"));
        ops.nodeStrategyShow(a.toString());
        assertEquals("g", event("OPS_SHOW", "a").getString("ops_id"));
        assertEquals(1, prefs.getInt("S_SHOW_TIMES_OPS_GUIDE_b_h", 0));
        assertFalse(op("b").has("OPGUIDE"));
        assertFalse(op("a").has("OPGUIDE"));
    }

    // ads loaded: a video node shows no interstitial, its click plays the video for the item; an
    // interstitial node shows one up to its MAXTIME
    @Test
    public void videoAndInterstitialNodes() throws Exception {
        start();
        game.invoke(1312, "");
        for (int i = 0; i < 100 && !"true".equals(game.invoke(1283, "")); i++)
            Thread.sleep(100);
        assertEquals(3, OPSInfo.getInstance().getVideoRestCount("v"));
        JSONObject v = op("v");
        assertTrue(v.has("OPNGS"));
        ops.nodeStrategyShow(v.toString());
        assertEquals("w", event("OPS_SHOW", "v").getString("ops_id"));
        assertFalse(game.got.contains("1282,show"));
        ops.nodeStrategyClick(v.toString());
        assertEquals("1284,{\"ITEM\":\"coin=5\"}", game.await("1284,"));
        assertEquals(1, user.getUserDataNumber("USER_I_TIMES_VIDEO"), 0);
        assertEquals(1, prefs.getInt("S_SHOW_TIMES_OPS_VIDEO_v_w", 0));
        assertEquals(2, OPSInfo.getInstance().getVideoRestCount("v"));

        ops.nodeStrategyShow(op("n").toString());
        assertTrue(game.got.contains("1282,show"));
        game.await("1282,success");
        event("OPS_SHOW", "n");
        assertFalse(op("n").has("OPNGS"));
    }

    // a guide click keeps the strategy only when the IAP list sells it; the purchase sets the user's
    // status, tag, amount and promotion; the promotions offered follow it
    @Test
    public void guidePurchaseUpdatesUserAndPromotions() throws Exception {
        start();
        ops.nodeStrategyClick(op("b").toString());
        assertEquals("", user.getIapTempData());
        JSONObject promo = OPSInfo.getInstance().getAutoPromotion();
        assertEquals("s", promo.getString("ID"));
        assertTrue(promo.getString("STYLE").matches("x|y"));
        String c = op("c").toString();
        ops.nodeStrategyClick(c);
        assertEquals(c, user.getIapTempData());
        ops.iapDone(c);
        assertEquals("s", event("OPS_CLICK_SUC", "c").getString("ops_id"));
        assertFalse(user.getCanShowAds());
        assertEquals("vip", user.getOPSTag()[0]);
        assertEquals(1.5, user.getUserDataNumber("USER_F_AMOUNT_IAP"), 0);
        JSONObject bought = user.getPromotionStatusByID("s");
        assertEquals(70, bought.getLong("CD_TIME") - bought.getLong("ACTIVE_TIME"));
        assertEquals(bought.getString("ACTIVE_TIME"), op("c").getJSONObject("OPGUIDE").getString("TIME_END"));
        assertNull(OPSInfo.getInstance().getAutoPromotion());
        prefs.edit().putLong(UserData.PROMOTION_I_LASTBUY, 0).apply();
        assertEquals("p", OPSInfo.getInstance().getAutoPromotion().getString("ID"));
    }

    // the focus node's exit event carries the event before it; no focus, no event
    @Test
    public void focusEventReachesServer() throws Exception {
        ops.postFocusEvent();
        ops.setFocusNode("a");
        ops.setFocusNode("");
        ops.postOPSEvent("OPS_SHOW", "GUIDE", "g", "a");
        event("OPS_SHOW", "a");
        ops.postFocusEvent();
        assertEquals("OPS_SHOW", event("GAME_EXIT", "a").getString("text_2"));
        assertEquals(1, game.server.easPro.events.stream().filter(e -> e.toString().contains("GAME_EXIT")).count());
    }
}
