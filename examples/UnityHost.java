// The start: plays the game's C# side against PluginMgr under Robolectric. Starts the local server
// stand-in, points the app's server URLs at it, creates PluginMgr from the manifest and replays the
// command file named by -Dcommands (README, "Start"), printing each call, its answer and every
// UnitySendMessage.
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.alvelix.plugin.PluginMgr;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The replay runs as a single Robolectric test, so the Android framework classes that PluginMgr
 * touches are available on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /** Lines that set up the host (servers, device) before the game starts. */
    static final List<String> HOST_SETUP = Arrays.asList("config", "giftcode", "price", "facebook", "firebase", "attribution", "experiment");
    /**
     * This is shared by every command branch. Setup lines write into its config and game stores,
     * and verify reads the codes it recorded.
     */
    static LocalServer server;

    /**
     * JUnit runs this once before replay, so the server and its stores exist before the first
     * command line reads them.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalServer();
        server.pointProperties();
    }

    @Test
    public void replay() throws Exception {
        // When no -Dcommands property is given, the bundled session file is replayed.
        String file = System.getProperty("commands", "examples/session.txt");
        // Both package entries are registered with Robolectric's package manager before PluginMgr
        // starts, so lookups of these package names find them installed.
        for (String pkg : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        UnityPlayer.setMessageListener((object, method, message) -> System.out.println("  <- " + object + "." + method + " " + message));
        Context app = RuntimeEnvironment.getApplication();
        // Config parameters accumulate across lines and the whole list is re-sent each time. For
        // example, "config a 1" then "config b 2" gives [a, 1, b, 2] and a count of 4. A config
        // line with one word adds a single entry.
        List<String> online = new ArrayList<>();
        // Each experiment line appends one JSON object, and the full array built so far is stored
        // again.
        JSONArray experiments = new JSONArray();
        // Both stay null until the first command that is not in HOST_SETUP. Later setup lines
        // still run after that, but game commands need these set.
        ActivityController<PluginMgr> controller = null;
        PluginMgr game = null;
        // The whole file is read before any command runs, so editing it during a replay has no
        // effect.
        for (String line : Files.readAllLines(new File(file).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The split has a limit of 2, so the remainder keeps its inner spaces. For example,
            // "invoke 9746 {"a": 1}" gives command "invoke" and rest "9746 {"a": 1}".
            String[] w = line.split("\\s+", 2);
            String rest = w.length > 1 ? w[1] : "";
            if (controller == null && !HOST_SETUP.contains(w[0])) {
                System.out.println("start PluginMgr");
                // setup() drives the activity through creation to the resumed state. The
                // half-second settle that follows lets startup callbacks from background threads
                // arrive before the first command.
                controller = Robolectric.buildActivity(PluginMgr.class, new Intent(Intent.ACTION_MAIN)).setup();
                game = controller.get();
                settle(500);
            }
            System.out.println("> " + line);
            switch (w[0]) {
                case "config": {
                    Collections.addAll(online, rest.split("\\s+", 2));
                    server.config.putConfig(app.getPackageName(), 1, online.size(), online.toArray(new String[0]));
                    break;
                }
                case "experiment": {
                    experiments.put(new JSONObject(rest));
                    server.config.putExperiments(app.getPackageName(), experiments.toString());
                    break;
                }
                case "firebase": {
                    String[] a = rest.split("\\s+", 2);
                    // This expects a key and a value, where the value is the remaining text and
                    // may contain spaces.
                    FirebaseRemoteConfig.getInstance().setConsoleValue(a[0], a[1]);
                    break;
                }
                case "attribution": {
                    JSONObject o = new JSONObject(rest);
                    AdjustAttribution attribution = new AdjustAttribution();
                    for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Reflection sets a public AdjustAttribution field for each JSON key.
                        // costAmount is read as a double and every other key as a string. A key
                        // with no matching field throws and ends the replay.
                        AdjustAttribution.class.getField(key).set(attribution, key.equals("costAmount") ? o.getDouble(key) : o.getString(key));
                    }
                    Adjust.setAttribution(attribution);
                    break;
                }
                case "giftcode": {
                    String[] a = rest.split("\\s+", 2);
                    server.game.putGiftCode(a[0], a[1]);
                    break;
                }
                case "price": {
                    String[] a = rest.split("\\s+");
                    // This expects exactly three words, and the middle one must parse as a long.
                    BillingClient.setPrice(app, a[0], Long.parseLong(a[1]), a[2]);
                    break;
                }
                case "verify": {
                    // The first entry of the recorded mail map is used. Its key becomes reg_req_id
                    // and its value becomes verification_code for call 9746.
                    Map.Entry<String, String> mail = server.game.mailedCodes.entrySet().iterator().next();
                    String params = new JSONObject().put("verification_code", mail.getValue()).put("reg_req_id", mail.getKey()).toString();
                    System.out.println("  invoke 9746 " + params + " = \"" + game.invoke(9746, params) + "\"");
                    break;
                }
                // This fires the PendingIntent of the next alarm the app scheduled, as if its time
                // had come.
                case "alarm": shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send(); break;
                case "tap": {
                    List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    // The most recent notification is taken from the end of the list. Its content
                    // intent is delivered to the running activity as a new intent, like a user
                    // tap.
                    controller.newIntent(shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
                    break;
                }
                case "invoke": {
                    String[] a = rest.split("\\s+", 2);
                    // The parameter is optional and defaults to "". The answer is printed in
                    // quotes, so an empty answer shows as "".
                    System.out.println("  = \"" + game.invoke(Integer.parseInt(a[0]), a.length > 1 ? a[1] : "") + "\"");
                    break;
                }
                case "invoke_T": {
                    // The split has a limit of 3: id, second argument, then an optional remainder
                    // that may contain spaces.
                    String[] a = rest.split("\\s+", 3);
                    System.out.println("  = \"" + game.invoke_T(Integer.parseInt(a[0]), a[1], a.length > 2 ? a[2] : "") + "\"");
                    break;
                }
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); break;
                case "stop": controller.stop(); break;
                case "restart": controller.restart(); break;
                case "back": game.onBackPressed(); break;
                case "confirm": {
                    // This clicks the positive button of the latest dialog, runs the work it
                    // posted, then reports whether the activity began finishing.
                    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    settle(0);
                    System.out.println("  finishing: " + game.isFinishing());
                    break;
                }
                // The whole remainder is parsed as a URI and delivered as an ACTION_VIEW new
                // intent, as when a link opens the app.
                case "intent": controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest))); break;
                case "wait": settle(Long.parseLong(rest)); break;
                case "facebook": {
                    String[] a = rest.split("\\s+", 3);
                    // The third part must be a JSON array; "[]" is used when it is absent.
                    LoginManager.setSignedInAccount(a[0], a[1], new JSONArray(a.length > 2 ? a[2] : "[]"));
                    break;
                }
                case "photo": photo(game, rest); break;
                default: System.out.println("  unknown command");
            }
            // Every command ends with one settle pass, so work it posted to the main looper runs
            // before the next line.
            settle(0);
        }
        // The server is stopped only after the whole file has been replayed.
        server.stop();
    }

    /** The picker or camera that PluginMgr started answers: "cancel", or with the image file given. */
    static void photo(Activity game, String image) {
        // This consumes the next recorded start-for-result; a second photo line answers the start
        // after it.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        if (started == null) {
            System.out.println("  no picker open");
            return;
        }
        Intent data = new Intent();
        // A pick answer carries the file URI as data. Any other action is treated as a camera and
        // gets the decoded bitmap under the "data" extra. With "cancel", the data is still built
        // from that word, but the result code is RESULT_CANCELED.
        if (started.intent.getAction().equals(Intent.ACTION_PICK)) data.setData(Uri.fromFile(new File(image)));
        else data.putExtra("data", BitmapFactory.decodeFile(image));
        shadowOf(game).receiveResult(started.intent, image.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Runs the main looper for ms of time while background callbacks arrive. */
    static void settle(long ms) throws InterruptedException {
        // The loop runs at least once. With 0 it does one 50 ms idle pass and no sleep. With 500
        // it makes about ten passes until wall-clock time passes the end.
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass advances Robolectric's main-looper clock by 50 ms and runs the tasks due.
            // The real sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ms > 0) Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}
