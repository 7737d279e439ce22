/*
 * Robolectric tests cover app start and rewarded video, lifecycle and back button, purchases,
 * analytics and online values, Firebase, config groups, adaptive difficulty and user data. Each
 * test builds a Game but creates the activity itself, so server config can be set before start.
 * Jobs go through Game.invoke. Asynchronous results are read with next, which waits for an "id,"
 * message and removes it, and with event, which polls the events the local EASPro server received.
 */
package com.alvelix.plugin;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.adjust.sdk.Adjust;
import com.alvelix.plugin.context.DexApplication;
import com.alvelix.plugin.customize.easPro.Online;
import com.alvelix.plugin.userData.UserData;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenratra.sdk.cconfig.abtest.core.YFABTestCacheManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PluginMgrTest {
    /**
     * Built in setUp but not started, so each test decides when create() runs.
     */
    Game game;

    @Before
    public void setUp() throws Exception {
        // The activity is not created here, so analyticsAndOnlineValues can seed server config
        // before create().
        game = new Game();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    /** The text of the first message to C# with this prefix, taken off the list. */
    static String next(Game g, String prefix) throws Exception {
        String msg = g.await(prefix);
        // The message is removed so a second call with the same prefix returns the following one.
        g.got.remove(msg);
        return msg.substring(prefix.length());
    }

    /** The event with this event_id that reached the EASPro server (waits up to 5 s). */
    static JSONObject event(Game g, String id) throws Exception {
        // This polls up to 50 times at 100 ms; the sleep sits in the update clause, so it runs
        // only after a miss.
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            for (JSONObject e : g.server.easPro.events)
                if (id.equals(e.getJSONObject("event").optString("event_id"))) return e.getJSONObject("event");
        throw new AssertionError(id);
    }

    @Test
    public void startsInitsAndShowsARewardedVideo() throws Exception {
        game.create();
        // Creating the activity alone sends "257,".
        assertTrue(game.got.contains("257,"));
        assertEquals("", game.invoke(0, "{}"));
        assertEquals("false", game.invoke(1283, ""));
        game.invoke(1312, "");
        // 1283 answers false until the ad load started by 1312 completes; the loop waits up to 100
        // rounds of 100 ms.
        for (int i = 0; i < 100 && !"true".equals(game.invoke(1283, "")); i++)
            Thread.sleep(100);
        List<String> fb = FirebaseAnalytics.getInstance(null).eventNames;
        // n marks the Firebase events logged so far, so only events from showing the ad are
        // checked.
        int n = fb.size();
        game.invoke(1284, "");
        assertTrue(game.got.toString(), game.got.containsAll(Arrays.asList("256,", "280,video_0.0_false", "1284,success",
                "1313,ad_show&video&AppLovin", "1313,ad_reward&video&AppLovin", "1313,ad_close&video&AppLovin")));
        assertTrue(fb.subList(n, fb.size()).contains("ad_impression"));
    }

    @Test
    public void lifecycleAndBackButton() {
        game.create();
        game.controller.pause().stop().restart();
        ShadowLooper.idleMainLooper();
        // The "2..," filter keeps only empty-text messages of three-digit ids starting with 2;
        // they follow create, pause, stop and restart.
        assertEquals(List.of("257,", "256,", "277,", "257,"), game.got.stream().filter(m -> m.matches("2..,")).toList());
        game.invoke(1286, "");
        // The dialog opened by 1286 is dismissed so the latest dialog afterwards is the exit
        // prompt from back.
        ShadowDialog.getLatestDialog().dismiss();
        game.act.onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.act.isFinishing());
    }

    // 0 with IAP, 1537-1541: a subscription bought, verified and valid; an unknown token is not; restore finds it
    @Test
    public void purchases() throws Exception {
        game.create();
        // The billing stub gives vip a price in EUR, which 1539 answers, and approves purchases.
        BillingClient.setPrice(game.act, "vip", 4990000, "EUR");
        BillingClient.setApprove(game.act, true);
        game.invoke(0, "{IAP:'vip|subscription'}");
        // The vip product is registered as a subscription, and its "276," message is awaited
        // before buying.
        game.await("276,");
        assertEquals("EUR", game.invoke(1539, "vip"));
        game.invoke(1537, "vip");
        game.await("1537,true");
        game.await("279,true%vip%");
        // The purchase's verification answer starts with 1 and the product id, separated by &&&.
        assertTrue(next(game, "1540,").startsWith("1&&&vip&&&"));
        game.invoke(1540, "{productId:'vip',purchaseToken:'none'}");
        // A purchase token the billing stub never issued verifies as false.
        assertEquals("false", next(game, "1540,"));
        game.invoke(1538, "");
        game.await("1538,vip");
    }

    // 1024-1026, 768, 8208, 8210: events reach the EASPro server and Adjust; online and AB values are the fetched ones
    @Test
    public void analyticsAndOnlineValues() throws Exception {
        // One experiment on path home/x with parameter easGap 9; its t value is far in the future.
        String ab = "[{path:'home/x',s:2,e:1,v:1,t:9999999999,p:[{k:'easGap',v:'9'}]}]";
        game.server.config.putConfig(DexApplication.instance.getPackageName(), 1, 1, "ad_gap", "30");
        game.server.config.putExperiments(DexApplication.instance.getPackageName(), ab);
        game.create();
        // The online value and the experiment are also put straight into the local caches.
        Online.put("ad_gap", "30");
        YFABTestCacheManager.getInstance().merageExperimentAndLoadCache("{experiments:" + ab + "}");
        // 8208 answers empty for an unknown key, which leaves the trailing space.
        assertEquals("30 9 ", game.invoke(768, "ad_gap") + " " + game.invoke(8208, "easGap") + " " + game.invoke(8208, "no"));
        game.invoke(8210, "no");
        game.invoke(8210, "easGap");
        game.invoke(1024, "{event_id:'lvStart'}");
        game.invoke(1025, "{event_id:'lvEnd'}");
        game.invoke(1026, "tok1");
        assertEquals("tok1", Adjust.events.get(Adjust.events.size() - 1).eventToken);
        assertTrue(event(game, "lvEnd").has("openTimes"));
        // 8210 with easGap sends an abTest event carrying the path, while 8210 with "no" sends
        // none. This is why exactly 3 events arrive.
        assertEquals("home/x", event(game, "abTest").getString("ab_path"));
        event(game, "lvStart");
        assertEquals(3, game.server.easPro.events.size());
    }

    // 1027, 6402, 2052, 6400, 6401: Firebase events and messaging switch; remote config values once fetched
    @Test
    public void firebase() throws Exception {
        game.create();
        FirebaseRemoteConfig.getInstance().setConsoleValue("fbTip", "on");
        List<String> names = FirebaseAnalytics.getInstance(null).eventNames;
        int n = names.size();
        game.invoke(1027, "lvStart");
        game.invoke(6402, "{name:'sub_renew',value:4.99,currency:'USD'}");
        game.invoke(2052, "false");
        // Asked before the 6400 fetch, 6401 answers an empty value; after it, the console value
        // "on".
        game.invoke(6401, "fbTip");
        game.invoke(6400, "");
        game.invoke(6401, "fbTip");
        assertEquals(List.of("lvStart", "sub_renew"), names.subList(n, names.size()));
        // Index n + 1 is the second new event, sub_renew.
        assertEquals(4.99, FirebaseAnalytics.getInstance(null).eventParams.get(n + 1).getDouble("value"), 0);
        // Job 2052 with false turned off messaging auto-init.
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertEquals("{\"key\":\"fbTip\",\"value\":\"\"}", next(game, "6401,"));
        assertEquals("{\"key\":\"fbTip\",\"value\":\"on\"}", next(game, "6401,"));
        game.await("6400,true");
    }

    // 769, 8192/8193, 0 with AILV and 5888-5891: server config keys, local AB groups, adaptive difficulty
    @Test
    public void configGroupsAndDifficulty() throws Exception {
        game.create();
        Online.put("shop", "A", "__SERVER_CONFIG_LIST", "{rank:'http://r'}");
        game.invoke(0, "{AILV:{levels:[3,10],actions:{win:10},difficulty:[-10,10]}}");
        // 769 reads the server config list, 8192 the group, and the AILV config gives the
        // 5888-5890 answers "true 10 3" for level 5.
        assertEquals("http://r A true 10 3", game.invoke(769, "rank") + " " + game.invoke(8192, "shop") + " "
                + game.invoke(5888, "5") + " " + game.invoke(5889, "{level:'5',actionName:'win'}") + " " + game.invoke(5890, "5"));
        game.invoke(8193, "shop");
        Online.put("shop", "B");
        // After 8193 and a new online value B, 8192 answers B.
        assertEquals("B", game.invoke(8192, "shop"));
        assertEquals("", game.invoke(769, "rank")); // no list online
        game.invoke(5891, "{event_id:'lvEnd'}");
        // The win action's 10 appears as ailv_score on the lvEnd event sent through 5891.
        assertEquals(10, event(game, "lvEnd").getInt("ailv_score"));
    }

    // 12288, 12289, 6144: the plug-in's user data, the game's own saved values, the amount paid
    @Test
    public void userData() {
        game.create();
        UserData.getInstance().updateUserDataAmount(UserData.USER_F_AMOUNT_IAP, 2.5f);
        // The game's own values sit in Cocos2dxPrefsFile, and 12289 reads each by the type it is
        // given.
        game.act.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("lv", 3).putBoolean("snd", true).putString("nm", "Ann").commit();
        // The 2.5 IAP amount answers from both 12288 and 6144.
        assertEquals("2.5 2.5 3 true Ann", game.invoke(12288, "USER_F_AMOUNT_IAP") + " " + game.invoke(6144, "") + " "
                + game.invoke(12289, "{type:'int',key:'lv'}") + " " + game.invoke(12289, "{type:'boolean',key:'snd'}")
                + " " + game.invoke(12289, "{type:'string',key:'nm'}"));
    }

    // 8704-8712: anti-addiction is off in this build and answers fixed values
    @Test
    public void antiAddictionIsOff() {
        game.create();
        StringBuilder s = new StringBuilder();
        for (int id = 8704; id <= 8712; id++)
            s.append(game.invoke(id, "{username:'a',idCardNumber:'1'}")).append('|');
        // The nine answers of 8704-8712 are fixed, whatever user and id card are passed.
        assertEquals("false||0|0|false|||||", s.toString());
    }
}
