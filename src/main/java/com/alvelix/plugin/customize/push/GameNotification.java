/*
 * Builds and posts a local notification with a given title, text and id. Tapping it relaunches the
 * PluginMgr activity with ForNotification and NotificationId extras, which
 * GameAlarmManager.checkNotificationEnterGame later reads. On Android 8 and above it registers one
 * fixed channel before building; below that, the builder has no channel. Failures at either stage
 * are caught and logged, so doNotify never throws to its caller.
 */
package com.alvelix.plugin.customize.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.match3d.triple.sort.puzzle.R;
import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.utility.LogUtils;

public class GameNotification {
    /**
     * Package-private so that GameAlarmManager.gotoSetting can point the settings screen at this
     * channel.
     */
    static final String CHANNEL_ID = "focus_channel_id_notification";
    private static final String CHANNEL_NAME = "focus_channel_name_notification";

    public static void doNotify(Context context, String title, String message, int noticeId) {
        try {
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                channel.enableVibration(true);
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so calling this on every post does no harm.
                notifyMgr.createNotificationChannel(channel);
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon));
            builder.setSmallIcon(R.mipmap.app_icon);

            // Green light, on for 1000 ms and off for 2000 ms.
            builder.setLights(0xff00ff00, 1000, 2000);

            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(message);

            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);

            try {
                LogUtils.getInstance().Log_Push(" 正式发送通知 start ");

                Intent intent = new Intent(context, PluginMgr.class);
                // Used together, these flags make an already running activity come to the front
                // and receive the intent through onNewIntent instead of a new instance starting.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除其上的活动
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 复用顶层的的活动
                intent.putExtra("ForNotification", true);
                intent.putExtra("NotificationId", noticeId);
                // Using noticeId as the request code gives each notification its own
                // PendingIntent, so one notification's id is not delivered for another.
                PendingIntent contentIntent = createPendingIntent(context, noticeId, intent);
                builder.setContentIntent(contentIntent);

                Notification notification = builder.build();
                // The first assignment replaces the builder's defaults, and the next two add
                // vibration and lights to the system-default sound.
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
                notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;
                // Posting with an id that is already shown replaces that notification.
                notifyMgr.notify(noticeId, notification);

                LogUtils.getInstance().Log_Push(" 正式发送通知 end ");
            } catch (Exception localException) {
                localException.printStackTrace();
                LogUtils.getInstance().Log_Push(" 正式发送通知1 失败 = " + localException.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.getInstance().Log_Push(" 正式发送通知2 失败 = " + e.toString());
        }
    }

    // FLAG_IMMUTABLE from API 23 on, FLAG_ONE_SHOT below
    public static PendingIntent createPendingIntent(Context paramContext, int paramInt, Intent paramIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(paramContext, paramInt, paramIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            return PendingIntent.getActivity(paramContext, paramInt, paramIntent, PendingIntent.FLAG_ONE_SHOT);
        }
    }
}
