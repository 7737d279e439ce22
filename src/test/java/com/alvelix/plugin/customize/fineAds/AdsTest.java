/*
 * Drives the ad manager through Game.invoke ids, steering the MaxAd hooks failNextLoad,
 * failNextShow and setFillRevenue. Each test starts the app with restart(), which seeds a config
 * whose mark is unique to this test instance. stop() waits for that mark to be fetched before
 * stopping. tearDown then clears the loaded rewarded ad and resets both fill revenues, so the next
 * test starts empty. Answers land in game.got as "id,text" lines, and until() polls an id until it
 * answers "true".
 */
package com.alvelix.plugin.customize.fineAds;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import com.alvelix.plugin.Game;
import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.match3d.triple.sort.puzzle.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Unit names that key the MaxAd hooks and MaxRewardedAd.getInstance.
     */
    static final String NGS = "max_interstitial_unit", VIDEO = "max_reward_unit";
    Game game;
    /**
     * Unique to each test instance, so stop() can tell this start's config from an earlier one.
     */
    String mark = "" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @After
    public void tearDown() throws Exception {
        stop();
        ShadowLooper.idleMainLooper();
        forgetVideo();
        MaxAd.setFillRevenue(NGS, 0);
        MaxAd.setFillRevenue(VIDEO, 0);
    }

    /** A new start of the app; the rewarded ad of a unit is one per process, so the last one's fill goes. */
    void restart() throws Exception {
        // A running game is stopped first, with the same wait for its config.
        if (game != null) stop();
        forgetVideo();
        game = new Game();
        // Seeds the server config for the app's package with mark, timestamped now in seconds,
        // before create starts the fetch.
        game.server.config.putConfig(RuntimeEnvironment.getApplication().getPackageName(), 1,
                System.currentTimeMillis() / 1000, "mark", mark);
        game.create();
    }

    /** Stops once the start's config fetch is answered (a failed one holds an HTTP thread for its retries). */
    void stop() throws Exception {
        // Waits up to 50 × 100 ms for GetConfigValue("mark") to equal this mark, then stops even
        // on timeout.
        for (int i = 0; i < 50 && !mark.equals(EASProMgr.getInstance().GetConfigValue("mark")); i++) Thread.sleep(100);
        game.stop();
    }

    static void forgetVideo() throws Exception {
        // loadedAd is declared on MaxRewardedAd's superclass, so it is looked up there and cleared
        // on the VIDEO instance.
        Field f = MaxRewardedAd.class.getSuperclass().getDeclaredField("loadedAd");
        f.setAccessible(true);
        f.set(MaxRewardedAd.getInstance(VIDEO, null), null);
    }

    String ask(int... ids) {
        StringBuilder s = new StringBuilder();
        // Each id is called with empty text and the answers are joined by single spaces; for
        // example, four false answers and two 0.0 answers give "false false false false 0.0 0.0".
        for (int id : ids) s.append(game.invoke(id, "")).append(' ');
        return s.toString().trim();
    }

    void until(int id) throws Exception {
        // Polls up to 150 × 100 ms, about 15 s, then asserts, so a timeout fails with the id as
        // its message.
        for (int i = 0; i < 150 && !"true".equals(game.invoke(id, "")); i++) Thread.sleep(100);
        assertEquals(id + "", "true", game.invoke(id, ""));
    }

    ViewGroup top() {
        ViewGroup player = game.act.getUnityPlayer();
        // The last child of the Unity player is taken as the ad view added by the call just made.
        return (ViewGroup) player.getChildAt(player.getChildCount() - 1);
    }

    @Test
    public void beforeLoadingNothingIsFilledAndShowsCancel() {
        assertEquals("false false false false 0.0 0.0", ask(1281, 1283, 1297, 1287, 1299, 1300));
        // Show calls made before any load answer cancel, which the containsAll check below
        // confirms together with the 1280 and 1288 calls.
        ask(1282, 1284, 1285);
        game.invoke(1280, "{\"isShow\":true}");
        game.invoke(1288, "{\"isShow\":true,\"node\":\"n\",\"width\":1,\"height\":1,\"x\":0,\"y\":0}");
        assertTrue(game.got.toString(), game.got.containsAll(Arrays.asList("1282,cancel", "1284,cancel",
                "1285,cancel", "1280,cancel", "1288,cancel")));
    }

    @Test
    public void queueLoadsBannerInterstitialVideoInTurnAndLoadsAShownVideoAgain() throws Exception {
        // 1312 starts loading; each id turns true in turn, and the next one is still false when
        // the previous one becomes true.
        game.invoke(1312, "");
        until(1297);
        assertEquals("false", game.invoke(1281, ""));
        until(1281);
        assertEquals("false", game.invoke(1283, ""));
        until(1283);
        Thread.sleep(1500); // a tick notices the video complete
        game.invoke(1284, "");
        // After 1284 the id answers false again until the video has loaded anew.
        assertEquals("false", game.invoke(1283, ""));
        until(1283);
    }

    @Test
    public void failedInterstitialLoadRetriesAfterBackOff() throws Exception {
        // The first interstitial load fails, so 1283 turns true while 1281 is still false, and
        // 1281 turns true only after the retry.
        MaxAd.failNextLoad.add(NGS);
        game.invoke(1312, "");
        until(1283);
        assertEquals("false", game.invoke(1281, ""));
        until(1281);
    }

    // the interstitial answers success once; the splash shows
    @Test
    public void interstitialAnswersOnceAndSplashShows() throws Exception {
        game.invoke(1312, "");
        until(1283);
        game.invoke(1282, "");
        assertTrue(game.got.toString(), game.got.containsAll(Arrays.asList("1282,success", "1313,ad_show&ngs&AppLovin",
                "280,ngs_0.0_false", "1313,ad_close&ngs&AppLovin")));
        // A count of exactly one proves success is sent only once, even with the close that
        // follows.
        assertEquals(1, Collections.frequency(game.got, "1282,success"));
        // 1285 is retried every 100 ms until it answers success, and show must have been answered
        // along the way.
        for (int i = 0; i < 50 && !game.got.contains("1285,success"); i++, Thread.sleep(100))
            game.invoke(1285, "");
        assertTrue(game.got.contains("1285,show"));
    }

    @Test
    public void failedDisplayAnswersCancel() throws Exception {
        game.invoke(1312, "");
        until(1283);
        // failNextShow makes the next show of that unit fail, which answers cancel; the same is
        // then done for NGS.
        MaxAd.failNextShow.add(VIDEO);
        game.invoke(1284, "");
        game.await("1284,cancel");
        until(1281);
        MaxAd.failNextShow.add(NGS);
        game.invoke(1282, "");
        game.await("1282,cancel");
    }

    @Test
    public void dearerInterstitialPlaysForTheVideo() throws Exception {
        // With fill revenues of 2 and 1, 1299 and 1300 answer 1.0 and 2.0, and the 1284 call plays
        // the dearer interstitial, as the ngs events in the list show.
        MaxAd.setFillRevenue(NGS, 2);
        MaxAd.setFillRevenue(VIDEO, 1);
        game.invoke(1312, "");
        until(1283);
        assertEquals("1.0 2.0", ask(1299, 1300));
        // got is cleared so the whole list of answers to this single 1284 call can be compared
        // exactly.
        game.got.clear();
        game.invoke(1284, "");
        assertEquals(Arrays.asList("256,", "1313,ad_show&ngs&AppLovin", "289,AD&2.0&USD", "280,ngs_2.0_true",
                "1284,show", "1284,success", "257,", "1313,ad_close&ngs&AppLovin"), game.got);
        // The video was not shown, so it stays loaded.
        assertEquals("true", game.invoke(1283, ""));
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() throws Exception {
        game.invoke(1312, "");
        until(1297);
        // isBottom false places the banner at top margin 0; leaving isBottom out moves it to the
        // lower half of the screen.
        game.invoke(1280, "{\"isShow\":true,\"isBottom\":false}");
        View banner = top();
        assertTrue(banner instanceof MaxAdView);
        assertEquals(0, ((MarginLayoutParams) banner.getLayoutParams()).topMargin);
        game.invoke(1280, "{\"isShow\":true}");
        int screen = game.act.getResources().getDisplayMetrics().heightPixels;
        assertTrue(((MarginLayoutParams) banner.getLayoutParams()).topMargin > screen / 2);
        assertTrue(game.got.contains("1280,success"));
        assertTrue(game.got.contains("280,banner_0.0_false"));
        game.invoke(1280, "{\"isShow\":false}");
        // Hiding leaves the view in place and only makes it INVISIBLE, so the same reference can
        // still be checked.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void nativeAdShowsWhereAskedAndHides() {
        game.invoke(1312, "");
        // 1287 answers true right after 1312, with no wait.
        assertEquals("true", game.invoke(1287, ""));
        game.invoke(1288, "{\"isShow\":true,\"node\":\"n\",\"width\":300,\"height\":200,\"x\":25,\"y\":40}");
        assertTrue(game.got.contains("1288,success"));
        ViewGroup box = top();
        // The layout inside the added box takes the requested width, height, x and y as its size
        // and its left and top margins.
        MarginLayoutParams lp = (MarginLayoutParams) box.findViewById(R.id.native_constraintLayout).getLayoutParams();
        assertEquals("300 200 25 40", lp.width + " " + lp.height + " " + lp.leftMargin + " " + lp.topMargin);
        game.invoke(1288, "{\"isShow\":false}");
        assertEquals(View.INVISIBLE, box.getVisibility());
    }

    @Test
    public void removeAdsOrNoLoadAdsLoadOnlyTheVideoAfterARestart() throws Exception {
        // Each round restarts before loading and finds only the video loaded; round two follows
        // 1289 false and 1296 false set before the restart, so these settings outlive a restart.
        game.invoke(1289, "true");
        for (int round = 0; round < 2; round++) {
            restart();
            game.invoke(1312, "");
            until(1283);
            assertEquals("false false false", ask(1297, 1281, 1287));
            game.invoke(1289, "false");
            game.invoke(1296, "false");
        }
    }
}
