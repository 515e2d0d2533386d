/*
 * Turns a push message carried in an intent into a system notification whose tap and dismissal are
 * sent back as service intents to the component named in that intent. sendNotify reads the
 * package, class, silent flag and raw message from the extras and parses the message. It then
 * builds click and delete PendingIntents keyed by the message's hash and posts a notification: the
 * one from NotificationBuilderManager below API 26, or a channel-based one from API 26 on. Any
 * exception along the way is caught and logged, so a failure posts nothing.
 */
package com.iflytek.pushclient.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.iflytek.pushclient.b.l;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.data.PushMessage;

public class PushNotificationManager {

    private static final String NOTIFICATION_CHANNEL_ID = "xpush";
    private static final String NOTIFICATION_CHANNEL_NAME = "默认通知";


    @SuppressWarnings("deprecation")
    public static void sendNotify(Context context, Intent intent) {
        try {
            String pkgName = intent.getStringExtra("pkgName");
            String className = intent.getStringExtra("className");
            boolean isSlientMsg = intent.getBooleanExtra("isSlientMsg", false);
            String msg = intent.getStringExtra("message");
            l.a("PushNotificationManager", "handleMessage | msg = " + msg);
            // A missing or empty message stops here, before parsing, so nothing is posted.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final PushMessage pushMessage = PushMessage.parser(msg);
            // The hash is both the notification id and the PendingIntent request code, so posting
            // the same message text again replaces the earlier notification under the same tag
            // instead of adding one.
            int id = msg.hashCode();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent();
            clickIntent.setClassName(pkgName, className);
            clickIntent.setAction("com.iflytek.pushclient.action.notification.CLICK");
            clickIntent.putExtra("message", msg);
            clickIntent.putExtra("appId", pushMessage.getAppId());
            clickIntent.putExtra("msgId", pushMessage.getMsgId());
            // The click and delete intents share request code id but differ in action, so the
            // system keeps them as two separate PendingIntents. With flags 0, an existing match is
            // returned as is rather than updated.
            PendingIntent clickPendingIntent = PendingIntent.getService(
                    context,
                    id,
                    clickIntent,
                    immutableFlags(0)
            );

            Intent deleteIntent = new Intent();
            deleteIntent.setClassName(pkgName, className);
            deleteIntent.setAction("com.iflytek.pushclient.action.notification.DELETE");
            deleteIntent.putExtra("message", msg);
            deleteIntent.putExtra("appId", pushMessage.getAppId());
            deleteIntent.putExtra("msgId", pushMessage.getMsgId());
            PendingIntent deletePendingIntent = PendingIntent.getService(
                    context,
                    id,
                    deleteIntent,
                    immutableFlags(0)
            );
            Notification note = NotificationBuilderManager.makeNotification(
                    context,
                    pushMessage.getNotificationBuilderId(),
                    pushMessage.getTitle(),
                    pushMessage.getContent(),
                    false
            );
            note.contentIntent = clickPendingIntent;
            note.deleteIntent = deletePendingIntent;
            if (isSlientMsg) {
                // Clearing both bits only matters on the pre-26 path below. For example,
                // DEFAULT_ALL keeps every default except sound and vibration.
                note.defaults &= ~ Notification.DEFAULT_SOUND;
                note.defaults &= ~ Notification.DEFAULT_VIBRATE;
            }
            l.a("PushNotificationManager", "sendNotify | id = " + id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                // From API 26 the channel, not the notification's defaults, decides sound and
                // vibration, so a silent message goes to a channel that makes none.
                String channelId = isSlientMsg ? NOTIFICATION_CHANNEL_ID + "_silent" : NOTIFICATION_CHANNEL_ID;
                NotificationChannel mChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME,
                        isSlientMsg ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH);
                // Calling this again with an existing channel id does not reset a user's own
                // settings for that channel.
                nm.createNotificationChannel(mChannel);
                // On this path the notification from NotificationBuilderManager is not posted. A
                // new one is built from the same title, content and click intent, with a fixed
                // small icon.
                Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(PushConstants.Icon_ID)
                        .setContentTitle(pushMessage.getTitle())
                        .setContentText(pushMessage.getContent())
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(clickPendingIntent)
                        .build();
                // Set on the built object so that dismissing it still sends the DELETE intent, as
                // on the older path.
                notification.deleteIntent = deletePendingIntent;
                nm.notify(PushConstants.NOTIFICATION_TAG, id, notification);
            } else {
                nm.notify(PushConstants.NOTIFICATION_TAG, id, note);
            }
        } catch (Exception e) {
            l.a("PushNotificationManager", "sendNotify error", e);
        }
    }

    /**
     * From API 23, FLAG_IMMUTABLE is ORed in, so 0 becomes FLAG_IMMUTABLE and the receiver cannot
     * alter the intents. Older levels lack the flag, so the value passes through unchanged.
     */
    private static int immutableFlags(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
