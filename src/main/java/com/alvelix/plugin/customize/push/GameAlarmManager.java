/*
 * Schedules local game notifications through AlarmManager from JSON requests, cancels them, and
 * reports notification taps back to the game. alarmNotify parses a request and puts the id, title
 * and body into an intent for GameBroadcastReceiver. It then arms either a repeating alarm or a
 * one-time alarm. Both cancelNotify overloads rebuild a broadcast PendingIntent with the same
 * request code so the alarm can be matched and disarmed. The notice id is used both as that
 * request code and, in cancelNotify(int), as the notification id, so scheduling and cancelling
 * must use the same number. checkNotificationEnterGame reads the launch intent's extras and passes
 * the tapped notification's id to native code, and intentCallback forwards it through the event
 * system.
 */
package com.alvelix.plugin.customize.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.system.EventSystem;
import com.alvelix.plugin.utility.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAlarmManager {
    
    /**
     * Sends the NotificationId extra as a decimal string, so id 7 becomes "7". A null intent,
     * missing extras or a missing key does nothing, and any exception is swallowed.
     */
    public static void intentCallback(Intent intent) {
        if (intent != null) {
            try {
                Bundle b = intent.getExtras();
                if (b != null) {
                    if (b.containsKey("NotificationId")) {
                        int id = b.getInt("NotificationId");
                        EventSystem.getInstance().onReceiveEvent(2050, "" + id);
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    // 判断通知是否开启
    public static boolean checkNotific(Context context) {
        // Returns false when the user has blocked notifications for the whole app.
        boolean isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        LogUtils.getInstance().Log_Push(" isOpened = " + isOpened);
        return isOpened;
    }

    public static void gotoSetting(Context context)
    {
        // Opens settings only while notifications are off; when they are on, the call has no
        // effect.
        if(!checkNotific(context)){
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

                // Both the framework extra keys and the plain app_package/app_uid keys are set, so
                // the settings screen can find this app whichever set it reads.
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());

                intent.putExtra("android.intent.extra.CHANNEL_ID", GameNotification.CHANNEL_ID);

                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);

                context.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();

                // 出现异常则跳转到应用设置界面
                Intent intent = new Intent();
                // Reached when the notification-settings action fails, for example when no
                // activity handles it. It then opens the app's general details page.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
        }
    }

    public static void alarmNotify(Context paramContext, String paramString) {

        try {
            LogUtils.getInstance().Log_Push(" 发送通知 = " + paramString);

            JSONObject localJSONObject = new JSONObject(paramString);

            // A missing or null JSON field falls back to 0 or "", so an empty request schedules id
            // 0 with no delay.
            int id = (localJSONObject.isNull("noticeId")) ? 0 : localJSONObject.getInt("noticeId");
            String title = (localJSONObject.isNull("title")) ? "" : localJSONObject.getString("title");
            String message = (localJSONObject.isNull("body")) ? "" : localJSONObject.getString("body");
            // triggerOffset and fireDate are in seconds and are multiplied by 1000L, so the
            // product is computed as a long and cannot overflow int.
            int fisrtDateTime = (localJSONObject.isNull("triggerOffset")) ? 0 : localJSONObject.getInt("triggerOffset");
            int fireDate = (localJSONObject.isNull("fireDate")) ? 0 : localJSONObject.getInt("fireDate");

            // getString also converts a JSON boolean true to "true", so repeats works whether it
            // is sent as a string or a boolean.
            String isRepeat = (localJSONObject.isNull("repeats")) ? "" : localJSONObject.getString("repeats");

            AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);

            Intent localIntent = new Intent(paramContext, GameBroadcastReceiver.class);

            Bundle b = new Bundle();
            b.putString("packageName", PluginMgr.getInstance().getPackageName());
            b.putInt("noticeId", id);
            b.putString("title", title);
            b.putString("body", message);
            localIntent.putExtras(b);

            // The notice id is the request code, and setting an alarm with an equal PendingIntent
            // replaces the earlier alarm. Rescheduling the same id therefore overwrites it rather
            // than adding a second alarm.
            PendingIntent localPendingIntent = createPendingIntent(paramContext, id, localIntent);
            if (isRepeat.equals("true")) {
                // The first firing uses the elapsed-realtime clock, which ignores wall-clock
                // changes. For example, triggerOffset 60 and fireDate 86400 fire after one minute
                // and then every 86,400,000 ms.
                long preTime = SystemClock.elapsedRealtime() + (fisrtDateTime * 1000L);
                LogUtils.getInstance().Log_Push(" 发送通知成功 循环闹钟 首次触发 = " + fisrtDateTime + " 循环时间 = " + fireDate);
                localAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, preTime, (fireDate * 1000L), localPendingIntent);
            } else {
                // A one-time alarm adds the two values as a delay from the current wall-clock
                // time. For example, 30 + 3600 fires 3,630,000 ms from now.
                int interval = fisrtDateTime + fireDate;
                LogUtils.getInstance().Log_Push(" 发送通知成功 一次闹钟 间隔 = " + interval);
                localAlarmManager
                    .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval * 1000L), localPendingIntent);
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
            LogUtils.getInstance().Log_Push(" 发送通知失败 = " + localJSONException.toString());
        }
    }

    /**
     * Removes the shown notification with this id, then disarms its pending alarm.
     */
    public static void cancelNotify(Context paramContext, int paramInt) {
        LogUtils.getInstance().Log_Push(" 取消通知 id = " + paramInt);
        NotificationManager localNotificationManager = (NotificationManager) paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
        localNotificationManager.cancel(paramInt);

        AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);

        // This intent carries no extras but still matches the scheduled one, because PendingIntent
        // matching ignores extras and compares the component and request code.
        Intent localIntent = new Intent(paramContext, GameBroadcastReceiver.class);

        PendingIntent localPendingIntent = createPendingIntent(paramContext, paramInt, localIntent);

        if (localPendingIntent == null) {
            LogUtils.getInstance().Log_Push(" 取消通知 失败 localPendingIntent is null ");
            return;
        }
        localAlarmManager.cancel(localPendingIntent);

        LogUtils.getInstance().Log_Push(" 取消通知 end ");
    }

    /**
     * Expects {"piids":[...]} and returns early when the array is absent or empty. It cancels only
     * the alarms and leaves any notification already shown.
     */
    public static void cancelNotify(Context paramContext, String paramString) {
        LogUtils.getInstance().Log_Push(" 取消通知 paramString = " + paramString);
        AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);
        try {
            JSONArray localJSONArray = new JSONObject(paramString).optJSONArray("piids");

            if (localJSONArray == null || localJSONArray.length() <= 0) {
                return;
            }
            // One intent is reused for every id, because the request code alone tells the alarms
            // apart.
            Intent localIntent = new Intent(paramContext, GameBroadcastReceiver.class);

            for (int i = 0; i < localJSONArray.length(); i++) {
                // A non-integer entry throws JSONException and stops the loop, but ids cancelled
                // before it stay cancelled.
                PendingIntent localPendingIntent = createPendingIntent(paramContext, localJSONArray.getInt(i), localIntent);

                if (localPendingIntent != null) {
                    localAlarmManager.cancel(localPendingIntent);
                }
            }
        } catch (JSONException localJSONException) {
            LogUtils.getInstance().Log_Push(" 取消通知失败 paramString " + localJSONException.toString());
            localJSONException.printStackTrace();
        }
        LogUtils.getInstance().Log_Push(" 取消通知 paramString end");
    }

    public static void checkNotificationEnterGame() {
        // These extras are set on the tap intent built by GameNotification.doNotify; when the id
        // is missing, it defaults to 0.
        boolean forNotification = PluginMgr.getInstance().getIntent().getBooleanExtra("ForNotification", false);
        if (forNotification) {
            int notificationId = PluginMgr.getInstance().getIntent().getIntExtra("NotificationId", 0);
            LogUtils.getInstance().Log_Push(" 检查通知 id = " + notificationId);
            notificationEnterGame(notificationId);
        } else {
            LogUtils.getInstance().Log_Push(" 检查通知 = 没有通知 ");
        }
    }

    /**
     * 通知进入到游戏内
     */
    public static native void notificationEnterGame(int notificationId);

    // FLAG_IMMUTABLE from API 23 on, FLAG_UPDATE_CURRENT below
    public static PendingIntent createPendingIntent(Context paramContext, int paramInt, Intent paramIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with this
            // request code instead of keeping the old ones.
            return PendingIntent.getBroadcast(paramContext, paramInt, paramIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(paramContext, paramInt, paramIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
