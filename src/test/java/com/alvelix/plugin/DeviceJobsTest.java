/*
 * Robolectric tests drive PluginMgr through Game.invoke with numeric job ids and check what each
 * job does. They look at the activity it started, the "id,answer" messages it sent to C#
 * (collected in g.got), or device state read through shadows. Each test gets a fresh Game with a
 * created activity and job 0 already run, and tearDown stops the server and clears singletons. The
 * started helper turns the next started intent into one comparable string.
 */
package com.alvelix.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.alvelix.plugin.userData.UserData;
import com.facebook.login.LoginManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garrimex.GarriMexSupport;
import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Social, device, photo, Facebook and customer-service jobs of PluginMgr.invoke. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * A fresh instance per test; its got list collects every message sent to C# in arrival order.
     */
    Game g;
    PluginMgr act;

    @Before
    public void setUp() throws Exception {
        g = new Game();
        act = g.create();
        // Job 0 runs with an empty JSON object before any other job; other tests pass it keys such
        // as CLOUD_KEYS or IAP instead.
        g.invoke(0, "{}");
    }

    @After
    public void tearDown() throws Exception {
        // Cancels MaxMgr's timer, forgets the IAPUtils and MaxMgr singletons, and stops the local
        // server, so the next test starts clean.
        g.stop();
    }

    /** Package, data, text, first mail address and copy, and attached file of the activity the call started (the chooser's target). */
    String started(int id, String params) {
        g.invoke(id, params);
        // This is the oldest started intent not yet read; if the job started none, it is null and
        // the next line throws.
        Intent i = shadowOf(act).getNextStartedActivity();
        // A share wrapped in a chooser is unwrapped, so the string describes the target rather
        // than the chooser.
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        String[] to = i.getStringArrayExtra(Intent.EXTRA_EMAIL), cc = i.getStringArrayExtra(Intent.EXTRA_CC);
        Uri file = i.getParcelableExtra(Intent.EXTRA_STREAM);
        return i.getPackage() + " " + i.getDataString() + " " + i.getStringExtra(Intent.EXTRA_TEXT) + (to == null ? "" : " " + to[0])
                + (cc == null ? "" : " " + cc[0]) + (file == null ? "" : " " + file);
    }

    // 512/513/516: a like page or share left long enough answers "true" on return and counts in the user's data, too soon
    // "false"; none to open answers "false"
    @Test
    public void likePagesRewardAfterCoolDown() {
        assertEquals("com.facebook.katana fb://facewebmodal/f?href=https://facebook.example/match3d null", started(512, ""));
        // Pausing, advancing the main looper 2 s, then resuming makes the Facebook visit long
        // enough to count.
        g.controller.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        g.controller.resume();
        assertEquals("com.twitter.android https://twitter.example/match3d null", started(513, ""));
        // An immediate pause and resume is too soon, so 513 answers false.
        g.controller.pause().resume();
        g.invoke(516, "{text:'yo'}");
        g.controller.pause();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        g.controller.resume();
        // Once started activities must resolve, the Facebook app is not there to open, so 512 has
        // nothing to show and answers false.
        shadowOf(act.getApplication()).checkActivities(true);
        g.invoke(512, "");
        // Only the 51x answers are kept, in the order they arrived.
        assertEquals(List.of("512,true", "513,false", "516,true", "512,false"), g.got.stream().filter(m -> m.startsWith("51")).toList());
        StringBuilder counts = new StringBuilder();
        for (String c : new String[]{"fbFollowStatus", "twFollowStatus", "sharetimes"})
            counts.append((int) UserData.getInstance().getUserConditionValue(c));
        // There is one digit per counter: Facebook follow 1, Twitter follow 0, shares 1. They
        // match the true answers of 512 and 516 and the false answer of 513.
        assertEquals("101", counts.toString());
    }

    // 514-521, 528, 529: shares, store pages, mail and links open what they name, with a picture or file when given
    @Test
    public void sharesRatesMailsAndLinks() throws Exception {
        String pkg = act.getPackageName(), market = " market://details?id=";
        // A real file is needed so the jobs can attach it through the app's file provider.
        File shot = new File(act.getFilesDir(), "shot.png");
        assertTrue(shot.createNewFile());
        // The content uri expected for shot.png uses the app's fileprovider authority and a files/
        // path.
        String uri = " content://" + pkg + ".fileprovider/files/shot.png";
        // Each row holds the job id, its params and the expected string. In the first 519 row the
        // double space is an empty text between the mailto data and the default support address.
        String[][] calls = {
                {"514", "{text:'hi',url:'https://u.example'}", "null null hi https://u.example"},
                {"516", "{text:'yo'}", "null null yo"},
                {"515", "{text:'tw'}", "com.twitter.android null tw https://play.google.com/store/apps/details?id=" + pkg},
                {"515", "{text:'tw',img:'" + shot + "'}", "com.twitter.android null tw https://play.google.com/store/apps/details?id=" + pkg + uri},
                {"517", "", "null" + market + pkg + " null"},
                {"518", "", "com.android.vending" + market + pkg + " null"},
                {"519", "", "null mailto:  support@match3d.example"},
                {"519", "{email:'a@b.example',text:'x'}", "null mailto: x a@b.example"},
                {"519", "{email:'a@b.example',copyTo:'c@b.example',accessory:'" + shot + "'}", "null null  a@b.example c@b.example" + uri},
                {"520", "https://u.example", "null https://u.example null"},
                {"521", "com.other.app", "null" + market + "com.other.app null"},
                {"528", "", "null https://privacy.example/match3d/privacy.html null"},
                {"529", "", "null https://privacy.example/match3d/terms.html null"}};
        // The id is the assertion message, so a failing row names its job.
        for (String[] c : calls)
            assertEquals(c[0], c[2], started(Integer.parseInt(c[0]), c[1]));
    }

    // 772-809, 816: versions, store url, package, installed apps, screen, notch, info strings, fixed answers;
    // 773/786 clipboard, 784 vibration, 785 toast
    @Test
    public void deviceAnswers() {
        String pkg = act.getPackageName();
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        StringBuilder s = new StringBuilder();
        for (String c : new String[]{"775", "803", "772", "816", "801 " + pkg, "801 com.other.app", "809", "808", "806",
                "805", "807", "800", "774 PRODUCT_EMAIL", "774 NO_KEY", "792", "777", "793", "773"}) {
            // A bare "775" yields one part and empty params, while "801 com.other.app" splits into
            // id 801 and a package name.
            String[] idAndParams = (c + " ").split(" ");
            s.append(g.invoke(Integer.parseInt(idAndParams[0]), idAndParams.length > 1 ? idAndParams[1] : "")).append('|');
        }
        // The answers are joined by | in list order. 801 answers true for the app's own package
        // and false for com.other.app, 774 NO_KEY answers empty, and 773 answers empty before
        // anything is copied.
        assertEquals("1|1.0|https://play.google.com/store/apps/details?id=" + pkg + "|" + pkg + "|true|false|" + dm.density
                + "|" + dm.heightPixels + "|false|false|true|0|support@match3d.example||false|false|android_max||", s.toString());
        // 804 is only required to answer a positive integer, since the exact value is device
        // dependent.
        assertTrue(Integer.parseInt(g.invoke(804, "")) > 0);
        // 786 writes the text to the clipboard and 773 reads it back.
        g.invoke(786, "code 42");
        assertEquals("code 42", g.invoke(773, ""));
        g.invoke(784, "30");
        // The 30 passed to 784 is the vibration length in milliseconds.
        assertEquals(30, shadowOf((Vibrator) act.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        g.invoke(785, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    // 771, 817, 818; 806 on a tablet
    @Test
    @Config(qualifiers = "fr-rCA-xlarge")
    public void localeCodesAndTablet() {
        // The qualifiers give locale fr-CA and an xlarge screen, so 806 answers true here where
        // deviceAnswers saw false.
        assertEquals("fr-CA fr CA true", g.invoke(771, "") + " " + g.invoke(817, "") + " " + g.invoke(818, "") + " " + g.invoke(806, ""));
    }

    // 788/789: the camera's photo or the picked picture is saved as path/imageName and its path answered
    @Test
    public void photosAreSaved() throws Exception {
        String dir = act.getCacheDir() + "/shots";
        g.invoke(788, "{path:'" + dir + "',imageName:'a.png'}");
        // The camera job starts IMAGE_CAPTURE for a result; receiveResult hands back a 4x4 bitmap
        // in the "data" extra.
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", r.intent.getAction());
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        g.invoke(789, "{path:'" + dir + "',imageName:'b.jpg'}");
        r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/5");
        // The picked picture is a content uri whose stream is registered as three bytes.
        shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picture is saved and answered only after the main looper runs.
        ShadowLooper.idleMainLooper();
        File a = new File(dir, "a.png"), b = new File(dir, "b.jpg");
        assertTrue(g.got.containsAll(List.of("788," + a, "789," + b)));
        // The camera bitmap is only checked for a nonzero size, while b.jpg must have the
        // registered stream's 3-byte length.
        assertTrue(a.length() > 0);
        assertEquals(3, b.length());
    }

    // 4352-4357: login with the device's Facebook account, user and friends, token, log out
    @Test
    public void facebook() throws Exception {
        // A signed-in account, id 7 with one friend, lets 4352 log in without any UI.
        LoginManager.setSignedInAccount("7", "Ann", new JSONArray("[{id:'8',name:'Bo'}]"));
        for (int id : new int[]{4352, 4355, 4356}) g.invoke(id, "");
        // While signed in, 4354 answers true and 4357's token is not empty, which gives
        // "truefalse".
        String state = g.invoke(4354, "") + g.invoke(4357, "").isEmpty();
        g.invoke(4353, "");
        // After the 4353 logout, 4354 answers false.
        assertEquals("truefalsefalse", state + g.invoke(4354, ""));
        assertEquals(List.of("4352,true", "4355,{\"id\":\"7\",\"name\":\"Ann\"}", "4356,[{\"id\":\"8\",\"name\":\"Bo\"}]", "4353,true"),
                g.got.subList(g.got.size() - 4, g.got.size()));
        // The account lives in static state, so it is cleared so later tests start signed out.
        LoginManager.setSignedInAccount(null, null, null);
    }

    // 9216-9219: customer service shown with its process and welcome message; tags, custom data (JSON only), language
    @Test
    public void customerService() {
        g.invoke(9216, "{processId:'p1',welcomeMessage:'Hi'}");
        g.invoke(9217, "vip");
        g.invoke(9218, "{level:3}");
        // "level 4" is not JSON, so 9218 answers false and the custom data keeps level 3 from the
        // call before.
        g.invoke(9218, "level 4");
        g.invoke(9219, "fr");
        assertEquals(List.of("9216,true", "9217,true", "9218,true", "9218,false", "9219,true"), g.got.subList(g.got.size() - 5, g.got.size()));
        assertEquals("p1 Hi vip fr 3", GarriMexSupport.getProcessId() + " " + GarriMexSupport.getWelcomeMessage() + " "
                + GarriMexSupport.getUserTags() + " " + GarriMexSupport.getLanguage() + " " + GarriMexSupport.getCustomData().optInt("level"));
    }
}
