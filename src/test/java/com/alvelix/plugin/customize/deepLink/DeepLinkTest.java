/*
 * Tests DeepLinkMgr and DLGiftMgr: sharing, opening links, and the task and gift-key calls. Most
 * answers arrive through EventSystem as "id,text" lines queued in got, while the create calls only
 * write theirs to the Plugin_DeepLink log. setUp starts a LocalServer, builds a started activity,
 * registers the listener and sets user U1 on the AccountAgent singleton. Tests switch the user
 * with user() to play sender or receiver.
 */
package com.alvelix.plugin.customize.deepLink;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvelix.plugin.customize.account.AccountAgent;
import com.alvelix.plugin.system.EventSystem;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Links are this base plus query parameters such as type, user_id, task_id and variable.
     */
    static final String URL = "https://share.example/app/app.html?";
    LocalServer server;
    DeepLinkMgr links;
    Activity act;
    final BlockingQueue<String> got = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.pointProperties();
        links = new DeepLinkMgr();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is added to the singleton EventSystem and turns each answer into one
        // "id,text" line.
        EventSystem.getInstance().addEventListener((id, text) -> got.add(id + "," + text));
        user("U1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void user(String id) {
        AccountAgent.getInstance().setAccountUserId(id, 0);
    }

    /**
     * The next answer must arrive within 5 seconds and equal event exactly; a timeout gives null
     * and fails the comparison.
     */
    void expect(String event) throws Exception {
        assertEquals(event, got.poll(5, TimeUnit.SECONDS));
    }

    static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** What the create calls log as their result, once it arrives. */
    public static String logged(String prefix) throws Exception {
        // Rereads the whole log up to 50 times, 100 ms apart (about 5 s), and returns the rest of
        // the first message with the prefix, so an earlier match wins over a newer one.
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Plugin_DeepLink"))
                if (item.msg.startsWith(prefix)) return item.msg.substring(prefix.length());
        throw new AssertionError(prefix);
    }

    // a share without url, variable, user or task is refused; a link without type answers nothing; a share link opened
    // by its sender (here at the activity's start) or without user or task answers 5632 with the error
    @Test
    public void incompleteSharesAndLinksAreRefused() throws Exception {
        // A refused share answers the string "false" directly rather than sending an event.
        assertEquals("false", links.shareSession(act, "", "gift7"));
        assertEquals("false", links.shareSession(act, URL, ""));
        assertEquals("false", links.share(act, URL, "", "", ""));
        // With an empty user id, even a share with a task is refused.
        user("");
        assertEquals("false", links.share(act, URL, "T1", "", ""));
        user("U1");
        links.openDeepLink(Uri.parse(URL + "variable=gift7"));
        // The first expected line comes from this onCreate, which shows that the openDeepLink call
        // above queued nothing.
        links.onCreate(Robolectric.buildActivity(Activity.class, view(URL + "type=00&user_id=5531&task_id=5431")).get());
        expect("5632,{\"type\":\"00\",\"user_id\":\"U1\",\"task_id\":\"T1\",\"error\":\" 分享给自己！\"}");
        user("U2");
        links.openDeepLink(Uri.parse(URL + "type=00&task_id=5431"));
        expect("5632,{\"type\":\"00\",\"user_id\":\"\",\"task_id\":\"T1\",\"error\":\"userId为空\"}");
        links.openDeepLink(Uri.parse(URL + "type=00&user_id=5531"));
        expect("5632,{\"type\":\"00\",\"user_id\":\"U1\",\"task_id\":\"\",\"error\":\"taskId为空\"}");
    }

    // an unknown task answers 100, a missing task or sender 000
    @Test
    public void unknownTasksAndMissingIds() throws Exception {
        // Unknown tasks get code 100 from the server; an empty task or sender answers 000 instead.
        links.getTaskInfo("T99");
        expect("5636,{\"code\":\"100\"}");
        links.updateTask("T99", "U2");
        expect("5637,{\"code\":\"100\"}");
        links.updateTask("", "U2");
        expect("5637,{\"code\":\"000\"}");
        links.updateTask("T1", "");
        expect("5637,{\"code\":\"000\"}");
        links.getTaskCPTUser("");
        expect("5635,{\"code\":\"000\"}");
    }

    @Test
    public void giftKeysAreUsedOnce() throws Exception {
        links.createGiftTask("coins");
        // The create call answers only in the log, so the new key is read from there.
        String key = logged(" 创建礼物任务 回调 = ");
        // false answers 103 with the info given at creation, the first true answers 104, and a
        // second true answers 102, so a key is spent once it has been set true.
        links.updateCDKeyStatus(key, "false");
        expect("5638,{\"code\":\"103\",\"config\":{\"info\":\"coins\"}}");
        links.updateCDKeyStatus(key, "true");
        expect("5638,{\"code\":\"104\",\"config\":{\"info\":\"coins\"}}");
        links.updateCDKeyStatus(key, "true");
        expect("5638,{\"code\":\"102\"}");
        // An unknown key, or any key while no user is set, answers 101.
        links.updateCDKeyStatus("NOKEY", "false");
        expect("5638,{\"code\":\"101\"}");
        user("");
        links.updateCDKeyStatus(key, "false");
        expect("5638,{\"code\":\"101\"}");
    }

    @Test
    public void everyCallFailsWithoutServer() throws Exception {
        // With the server down, the task calls answer 100 and the key update answers 101; the
        // create calls log a code of 100 for a task and null for a gift.
        server.stop();
        links.getTaskInfo("T1");
        expect("5636,{\"code\":\"100\"}");
        links.updateTask("T1", "U2");
        expect("5637,{\"code\":\"100\"}");
        links.getTaskCPTUser("T1");
        expect("5635,{\"code\":\"100\"}");
        links.updateCDKeyStatus("KEY", "true");
        expect("5638,{\"code\":\"101\"}");
        links.createTask("x");
        assertEquals("{\"code\":\"100\"}", logged(" 创建任务 回调 = "));
        links.createGiftTask("x");
        assertEquals("null", logged(" 创建礼物任务 回调 = "));
    }

    @Test
    public void giftLinkHostAndReferrer() throws Exception {
        // DLGiftMgr is its own singleton and sends a link's host under 1040.
        DLGiftMgr gifts = DLGiftMgr.getInstance();
        gifts.onCreate(Robolectric.buildActivity(Activity.class, view("match3d://spin")).get());
        expect("1040,spin");
        // A link without a host sends nothing, as the final isEmpty check confirms.
        gifts.onNewIntent(view("match3d:/nohost"));
        // The referrer extra is passed on unchanged under 5632; the second broadcast, which has no
        // extra, adds nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(act.getPackageName()).putExtra("referrer", "type=01&variable=v"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(act.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is idled before the answers are read.
        ShadowLooper.idleMainLooper();
        expect("5632,type=01&variable=v");
        assertTrue(got.isEmpty());
    }
}
