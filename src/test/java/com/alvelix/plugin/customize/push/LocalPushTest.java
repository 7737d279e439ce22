/*
 * Tests local notifications through the plugin's message ids on Robolectric, reading shadow alarm
 * and notification managers. Id 2050 schedules an alarm per noticeId, and a fired alarm goes to
 * GameBroadcastReceiver, which posts the notification. A tap reaches the game as a 2050 answer
 * only when the activity gets the tap as a new intent. Id 2051 and GameAlarmManager.cancelNotify
 * cancel by id. Id 2048 reports whether notifications are on, and 2053 opens the settings screen
 * when they are off. Game is a shared test helper that is created before each test and stopped
 * after it.
 */
package com.alvelix.plugin.customize.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.SystemClock;

import com.alvelix.plugin.*;
import com.alvelix.plugin.customize.easPro.Online;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    Game game;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the application's own alarm and notification managers, which the plugin uses
     * through the same application.
     */
    ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
    ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() throws Exception {
        game = new Game();
        game.create();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
    }

    @Test
    public void alarmOnceOrRepeating() {
        // Both clocks are read before scheduling; each alarm type is measured against its own
        // clock.
        long now = System.currentTimeMillis(), up = SystemClock.elapsedRealtime();
        game.invoke(2050, "{'noticeId':7,'triggerOffset':5,'fireDate':2}");
        // The most recently scheduled alarm, taken before the next invoke adds another one.
        var once = am.getNextScheduledAlarm();
        game.invoke(2050, "{'noticeId':8,'triggerOffset':5,'fireDate':9,'repeats':'true'}");
        var rep = am.getNextScheduledAlarm();
        // A one-shot alarm uses wall-clock time and fires triggerOffset plus fireDate seconds
        // ahead: 5 + 2 = 7; whole-second division hides the few milliseconds the invoke takes.
        assertEquals(AlarmManager.RTC_WAKEUP + " 0 7", once.type + " " + once.interval + " " + (once.triggerAtTime - now) / 1000);
        // With repeats set, fireDate becomes the repeat interval in milliseconds (9 × 1000 =
        // 9000), and the first trigger is triggerOffset, 5 s ahead on elapsed time.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP + " 9000 5",
                rep.type + " " + rep.interval + " " + (rep.triggerAtTime - up) / 1000);
    }

    @Test
    public void firedAlarmNotifiesAndTapSends2050() throws Exception {
        game.invoke(2050, "{'noticeId':7,'title':'old','triggerOffset':5}");
        // The same noticeId is scheduled again, so the pending alarm carries only the newer title
        // T.
        game.invoke(2050, "{'noticeId':7,'title':'T','body':'B','triggerOffset':5}");
        Intent fired = shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent();
        var r = new GameBroadcastReceiver();
        // A copy whose packageName extra is "x" posts no notification; only the unmodified intent
        // does.
        r.onReceive(app, new Intent(fired).putExtra("packageName", "x"));
        assertEquals(0, nm.size());
        r.onReceive(app, fired);
        // Showing the notification also reports an opsShow event to the server.
        assertEquals("opsShow", Online.event(game.server, 1).get("event_id"));
        var n = nm.getNotification(7);
        assertEquals("T B", n.extras.get(Notification.EXTRA_TITLE) + " " + n.extras.get(Notification.EXTRA_TEXT));
        var tap = shadowOf(n.contentIntent).getSavedIntent();
        // Starting the activity with the tap intent sends no 2050.
        Robolectric.buildActivity(PluginMgr.class, tap).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(game.got.toString().contains("2050"));
        // Only delivering the tap as a new intent to the running activity makes the game answer
        // 2050 with the notice id.
        game.controller.newIntent(tap);
        game.await("2050,7");
        // A notification posted directly with id 8 behaves the same way on tap.
        GameNotification.doNotify(app, "T", "B", 8);
        game.controller.newIntent(shadowOf(nm.getNotification(8).contentIntent).getSavedIntent());
        game.await("2050,8");
    }

    @Test
    public void cancelDropsOnlyItsOwn() {
        game.invoke(2050, "{'noticeId':7,'triggerOffset':5}");
        game.invoke(2050, "{'noticeId':8,'triggerOffset':5}");
        game.invoke(2050, "{'noticeId':9,'triggerOffset':5}");
        GameNotification.doNotify(app, "T", "B", 7);
        // 2051 with id 7 removes both its shown notification and its pending alarm, and leaves
        // alarms 8 and 9.
        game.invoke(2051, "7");
        assertEquals(0, nm.size());
        assertEquals(2, am.getScheduledAlarms().size());
        // The request code of the pending intent is the notice id.
        assertEquals(8, shadowOf(am.getNextScheduledAlarm().operation).getRequestCode());
        // cancelNotify takes a piids array and cancels each listed alarm.
        GameAlarmManager.cancelNotify(app, "{'piids':[8,9]}");
        assertEquals(0, am.getScheduledAlarms().size());
    }

    @Test
    public void settingsOpenOnlyWhenOff() throws Exception {
        // 2048 both returns the state and posts it as a 2048 answer.
        assertEquals("true", game.invoke(2048, ""));
        game.await("2048,true");
        game.invoke(2053, "");
        // With notifications on, 2053 starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        nm.setNotificationsEnabled(false);
        assertEquals("false", game.invoke(2048, ""));
        game.invoke(2053, "");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }
}
