/*
 * Robolectric tests run the account, ranking, cloud storage, gift-code and deep-link jobs of
 * PluginMgr against the local server. Most jobs answer asynchronously: json and code wait for the
 * first "id," message, take it off Game's got list and parse it, so a repeated id reads the next
 * answer. The user helper switches the current player between ids. setUp forgets DeepLinkMgr
 * before the activity is created so it is remade for each test.
 */
package com.alvelix.plugin;

import static com.alvelix.plugin.PluginMgrTest.next;
import static com.alvelix.plugin.customize.deepLink.DeepLinkTest.logged;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alvelix.plugin.customize.deepLink.DeepLinkMgr;
import com.alvelix.plugin.customize.easPro.EASProMgr;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account, rank, cloud storage, gift-code and deep-link jobs of PluginMgr.invoke, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    /**
     * The share page base url; the jobs build the shared link from it.
     */
    static final String URL = "https://share.example/app/app.html?";
    Game g;

    @Before
    public void setUp() throws Exception {
        g = new Game();
        Game.forget(DeepLinkMgr.class); // it reads its server URL when made
        g.create();
    }

    @After
    public void tearDown() throws Exception {
        g.stop();
    }

    /**
     * Fails once Game.await's 10 s wait ends without an answer.
     */
    JSONObject json(int id) throws Exception {
        return new JSONObject(next(g, id + ","));
    }

    String code(int id) throws Exception {
        return json(id).getString("code");
    }

    void user(String id) {
        // Job 9747 makes the id the current player with archive 2.
        g.invoke(9747, "{userid:'" + id + "',archiveID:2}");
    }

    // 9744-9747, 4624-4626: an account registered with the mailed code becomes the player, whose scores are ranked
    @Test
    public void accountAndRank() throws Exception {
        // With no registered player yet, 4624 answers the device id.
        assertEquals(EASProMgr.getInstance().Get__did(), g.invoke(4624, ""));
        g.invoke(9744, "");
        assertEquals("101", code(9744));
        g.invoke(9745, "{\"email\":\"ann@mail.example\"}");
        String req = json(9745).getString("reg_req_id");
        // The verification code comes from the codes the local server mailed, keyed by the
        // reg_req_id from 9745.
        g.invoke(9746, new JSONObject().put("verification_code", g.server.game.mailedCodes.get(req)).put("reg_req_id", req).toString());
        String id = json(9746).getString("userid");
        user(id);
        // Once the new account is the player, 4624 answers its user id instead of the device id.
        assertEquals(id, g.invoke(4624, ""));
        g.invoke(4626, "{ranking_id:'week',scores:'5|3',extends_info:'a'}");
        assertEquals("200", code(4626));
        g.invoke(4625, "{ranking_id:'week',start:0,end:9}");
        assertEquals(id, json(4625).getJSONArray("ranking").getJSONObject(0).getString("userid"));
    }

    // 0 with CLOUD_KEYS, invoke_T 9489/9520, 9488-9528: cloud keys go to the player's archive, queried and chosen back
    // (other keys stay, cloud keys missing from the archive go)
    @Test
    public void cloudStorage() throws Exception {
        // Only lv and coins are cloud keys; tip and vol stay local.
        g.invoke(0, "{CLOUD_KEYS:'lv,coins'}");
        g.act.invoke_T(9489, "lv", "3");
        g.invoke(9489, "{KEY:'tip',VALUE:'off'}");
        g.act.invoke_T(9520, "vol", "1");
        user("U1");
        g.invoke(9525, "done");
        g.invoke(9493, "");
        assertEquals("200", code(9493));
        g.invoke(9489, "{KEY:'lv',VALUE:'4'}");
        g.act.invoke_T(9489, "coins", "9");
        g.invoke(9521, "");
        assertEquals("200", code(9521));
        // The player is U1, and 9488 reads the local lv 4 set after the 9493 upload. 9492 and 9528
        // answer 3, the archive's value, and coins, set after the upload, is absent from 9528.
        assertEquals("U1 4 off 1 3 {\"lv\":\"3\"}", g.invoke(9495, "") + " " + g.invoke(9488, "lv") + " " + g.invoke(9488, "tip")
                + " " + g.invoke(9491, "vol") + " " + g.invoke(9492, "lv") + " " + g.invoke(9528, ""));
        g.invoke(9490, "true");
        g.invoke(9524, "");
        JSONObject game = new JSONObject(g.invoke(9522, ""));
        // After choosing the archive, lv is 3 again and the local tip stays, while coins, a cloud
        // key the archive lacks, is removed.
        assertEquals("3 off false", game.getString("lv") + " " + game.getString("tip") + " " + game.has("coins"));
        g.invoke(9527, "{userid:'U1',archiveID:2}");
        assertEquals("200", code(9527));
        g.invoke(9494, "");
        assertEquals("200", code(9494));
    }

    // 8960/8961: a gift code is queried and redeemed
    @Test
    public void giftCodes() throws Exception {
        // The local server serves this gift code with its reward JSON.
        g.server.game.putGiftCode("SPRING", "{\"coins\":100}");
        g.invoke(8960, "SPRING");
        assertEquals("200", code(8960));
        g.invoke(8961, "SPRING");
        assertEquals("{\"coins\":100}", json(8961).getString("gift"));
    }

    // 5633/5634 share links; opened in a new intent they answer 5632; a game link answers 1040 with its host
    @Test
    public void sharedLinksReturn() throws Exception {
        user("U1");
        // 5634 carries a task id and 5633 a variable; each starts a chooser whose text holds the
        // link.
        assertEquals("true", g.invoke(5634, "{url:'" + URL + "',task_id:'T1',text:'Hi ',variable:'lv'}"));
        assertEquals("true", g.invoke(5633, "{url:'" + URL + "',variable:'gift7'}"));
        // The links are opened as U2, so the task link answers with sender U1.
        user("U2");
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(g.act).getNextStartedActivity();
            String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // The "Hi " share text is stripped so that only the link is delivered as a new VIEW
            // intent.
            g.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("Hi ", ""))));
        }
        // A link on the game's own scheme answers 1040 with its host, daily_gift.
        g.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("match3d://daily_gift?x=1")));
        // The 5632 answers come out in arrival order: the variable link, type 01, came before the
        // task link, type 00.
        assertEquals("{\"type\":\"01\",\"variable\":\"gift7\"}", next(g, "5632,"));
        assertEquals("{\"type\":\"00\",\"user_id\":\"U1\",\"task_id\":\"T1\"}", next(g, "5632,"));
        g.await("1040,daily_gift");
    }

    // 5635-5638: a share task's info, the sender's recipients (none yet), a recipient's claim; a gift key consumed
    @Test
    public void tasksAndGiftKeys() throws Exception {
        DeepLinkMgr.getInstance().createTask("{\"gems\":5}");
        DeepLinkMgr.getInstance().createGiftTask("coins");
        // createTask and createGiftTask answer only in the log; the text after each marker gives
        // the task id and the gift key.
        String task = logged(" 创建任务 回调 = {\"code\":\"200\",\"task_id\":\"").replace("\"}", "");
        String key = logged(" 创建礼物任务 回调 = ");
        user("U1");
        g.invoke(5635, "{task_id:'" + task + "'}");
        // No one has claimed the task yet, so its recipient list is empty.
        assertEquals("[]", json(5635).getJSONObject("config").getJSONArray("cpt_users").toString());
        g.invoke(5636, "{task_id:'" + task + "'}");
        assertEquals("{\"gems\":5}", json(5636).getJSONObject("config").getString("info"));
        user("U2");
        g.invoke(5637, "{task_id:'" + task + "',sender_id:'U1'}");
        assertEquals("200", code(5637));
        user("U1");
        g.invoke(5635, "{task_id:'" + task + "'}");
        // After U2's 5637 claim, the sender U1 sees U2 as a recipient.
        assertEquals("[\"U2\"]", json(5635).getJSONObject("config").getJSONArray("cpt_users").toString());
        g.invoke(5638, "{cdKey:'" + key + "',isConsume:'true'}");
        assertEquals("104", code(5638));
    }
}
