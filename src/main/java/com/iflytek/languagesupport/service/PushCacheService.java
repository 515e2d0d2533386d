/*
 * A started service, not a bound one, that owns the push client's lifetime: creation registers a
 * receiver for push client broadcasts and starts push work, and destruction unregisters it and
 * stops work. Each start command also polls the push service once for a pending message and shows
 * it as a notification, using the same JSON format as the job and the receiver. Because the
 * receiver is registered at runtime, it gets push broadcasts only while this service is alive.
 */
package com.iflytek.languagesupport.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.core.utils.HttpUtils;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.activity.WelcomeActivity;
import com.iflytek.languagesupport.receiver.IpushReceiver;
import com.iflytek.pushclient.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCacheService extends Service {
    /**
     * Registered in onCreate, then unregistered and cleared in onDestroy; the ids of the
     * notifications it posts come from its own hash code, not this service's.
     */
    IpushReceiver mXpushReceiver = new IpushReceiver();

    public static final String NOTIFICATION_CHANNEL = "com.iflytek.languagesupport";
    private static final String NOTIFICATION_CHANNEL_NAME = "App Channel";
    private final int notificationId = hashCode();

    public PushCacheService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind attempt throws, so the service can only be used through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before cached push state is cleared and work starts, so
        // broadcasts sent once work begins already have a receiver.
        initXpushReceiver();
        Log.e("chitin", "start work");
        PushManager.cleanCaches(this);
        PushManager.startWork(getApplicationContext(), "YOUR_PUSH_APP_ID");
    }

    @Override
    public void onDestroy() {
        // The field is cleared after unregistering, so this branch runs at most once per instance;
        // unregistering a receiver that is not registered throws.
        if (mXpushReceiver != null) {
            unXpushReceiver();
            mXpushReceiver = null;
        }
        // Push work stops after the receiver is removed and before the framework's own teardown.
        PushManager.stopWork(getApplicationContext());
        super.onDestroy();
    }

    private void initXpushReceiver() {
        // 动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // These four actions cover messages, receive events, and notification clicks and
        // deletions; other push client broadcasts are not delivered to the receiver.
        intentFilter.addAction("com.iflytek.pushclient.action.MESSAGE");
        intentFilter.addAction("com.iflytek.pushclient.action.RECEIVE");
        intentFilter.addAction("com.iflytek.pushclient.action.notification.CLICK");
        intentFilter.addAction("com.iflytek.pushclient.action.notification.DELETE");
        registerReceiver(mXpushReceiver, intentFilter);
    }

    private void unXpushReceiver() {
        unregisterReceiver(mXpushReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command sends a new poll, so repeated starts can post repeated
        // notifications; they share this service's id and so replace each other.
        appgetMessage(getApplicationContext());

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return Service.START_NOT_STICKY;
    }

    private void appgetMessage(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("PUBLIC_SHARE",
                Context.MODE_PRIVATE);
        String appid = sp.getString("APP_ID", "");
        String url = "http://push-service.example/push/appgetMessage.do";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", appid);
        HttpUtils.httpPost(url, paramMap, new HttpUtils.IHttpResponse() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                Log.e("chitin", "jobservice " + response);
                String message = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike the job version there is no job to release, so empty data and parse
                    // errors simply end the callback.
                    message = jsonObject.getString("data");
                    if (TextUtils.isEmpty(message)) {
                        return;
                    }
                    buildNotification(context, message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void buildNotification(Context context, String data) {
        // Null or empty data returns before parsing; otherwise a message needs both a non-empty
        // title and content to be shown.
        if (TextUtils.isEmpty(data)) {
            return;
        }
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifyChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notifyChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
        Intent intentClick = new Intent(context, WelcomeActivity.class);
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
