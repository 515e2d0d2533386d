/*
 * Handles push client callbacks: on bind it reports the device id to the push service, and on each
 * message it shows a notification built from the message's JSON and then posts an alert-flag
 * update for the user. Both server calls read APP_ID from the PUBLIC_SHARE preferences and send an
 * empty string if it was never stored. Notification ids come from this receiver instance's hash
 * code, so messages handled by the same instance replace each other's notification. The click,
 * state and tag callbacks are left empty.
 */
package com.iflytek.languagesupport.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.core.utils.HttpUtils;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.activity.WelcomeActivity;
import com.iflytek.pushclient.PushReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IpushReceiver extends PushReceiver {
    private static final String TAG = "PushClientReceiver";
    public static final String NOTIFICATION_CHANNEL = "com.iflytek.languagesupport";
    private static final String NOTIFICATION_CHANNEL_NAME = "App Channel";
    /**
     * Fixed per instance, so a second message with the same id replaces the earlier notification
     * instead of stacking beside it.
     */
    private final int notificationId = hashCode();


    @Override
    protected void onBind(Context context, String did, String appId, int errorCode) {
        Log.d(TAG, "onBind | did = " + did + ",appId = " + appId +", errorCode = " + errorCode);
        // The device id is sent even when errorCode reports a failed bind; did is passed on as
        // received.
        addDevice(context, did);
    }

    @Override
    protected void onUnBind(Context context, String did, String appId, int errorCode) {
        Log.d(TAG, "onUnBind | did = " + did + ",appId = " + appId +", errorCode = " + errorCode);
    }

    @Override
    protected void onMessage(Context context, String msgId, byte[] content) {

        Log.d(TAG, "onMessage | msgId = " + msgId + ", content = " + new String(content));

        // The bytes are decoded with the platform default charset; the flag update runs after the
        // notification attempt, even when the message lacked a title or content and nothing was
        // shown.
        buildNotification(context, new String(content));
        appupdatePushAlertFlg(context);

    }

    @Override
    protected void onClickNotification(Context context, String messageId, String title, String content, String extraContent) {

    }

    @Override
    protected void onStateChanged(Context context, int state) {

    }

    @Override
    protected void onTags(Context context, String tags, String tagResult, int errorCode) {

    }


    /**
     * 接受到消息更新状态
     */
    private void appupdatePushAlertFlg(Context context) {
        // Reads the id stored under APP_ID; a missing entry yields an empty userId and the request
        // is still sent.
        SharedPreferences sp = context.getSharedPreferences("PUBLIC_SHARE",
                Context.MODE_PRIVATE);
        String appid = sp.getString("APP_ID", "");
        String url = "http://push-service.example/push/appupdatePushAlertFlg.do";
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("userId", appid);
        HttpUtils.httpPost(url, paramMap, new HttpUtils.IHttpResponse() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The data value is read only to check that it exists; a response without it,
                    // or one that is not valid JSON, lands in the catch and is only logged.
                    jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设备id导入消息库
     */
    private void addDevice(Context context, String did) {
        SharedPreferences sp = context.getSharedPreferences("PUBLIC_SHARE",
                Context.MODE_PRIVATE);
        String appid = sp.getString("APP_ID", "");
        String url = "http://push-service.example/user/appUpdateDeviceId.do";
        Map<String,String> paramMap = new HashMap<>();
        // The server receives the stored app id as "id" and the push device id as "deviceId".
        paramMap.put("id", appid);
        paramMap.put("deviceId", did);
        Log.e("chitin", String.format("url: %s, params: %s", url, paramMap.toString()));
        HttpUtils.httpPost(url, paramMap, new HttpUtils.IHttpResponse() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                Log.e("chitin", "appUpdateDeviceId " + response);
            }
        });
    }

    /**
     * Expects JSON such as {"title":"A","content":"B"}; invalid JSON leaves both strings empty,
     * and a missing or empty title or content returns without notifying.
     */
    private void buildNotification(Context context, String data) {
        String titleStr = "";
        String contentStr = "";
        try {
            JSONObject json = new JSONObject(data);
            titleStr = json.optString("title");
            contentStr = json.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(contentStr)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating one again with the same id keeps the
        // existing channel and its user settings, so repeating this for each message adds nothing
        // new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifyChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notifyChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL);
        Intent intentClick = new Intent(context, WelcomeActivity.class);
        // A tap opens the welcome screen; FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, intentClick, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentTitle(titleStr)
                .setAutoCancel(true).setChannelId(NOTIFICATION_CHANNEL)
                .setContentIntent(pendingIntentClick)//设置通知的点击事件
                .setContentText(contentStr)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))//设置大图标
                .setSmallIcon(R.mipmap.ic_launcher)//设置小图标
                .setWhen(System.currentTimeMillis())//设置通知时间
                .setDefaults(Notification.DEFAULT_SOUND);//设置通知方式，这里通知方式为声音
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
