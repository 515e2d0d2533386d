/*
 * Runs as a scheduled job that polls the push service for a pending message and, if one arrives,
 * shows it as a notification. onStartJob only starts the HTTP request and reports the job as still
 * running. The failure, empty-data and success branches of the request callback each end by
 * calling jobFinished with no reschedule, which releases the job. The message format and
 * notification match what the push receiver builds, and the notification id is this service
 * instance's hash code.
 */
package com.iflytek.languagesupport.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.core.utils.HttpUtils;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.activity.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    public static final String NOTIFICATION_CHANNEL = "com.iflytek.languagesupport";
    private static final String NOTIFICATION_CHANNEL_NAME = "App Channel";
    private final int notificationId = hashCode();

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.e("chitin", "job service");
        appgetMessage(getApplicationContext(), params);
        //返回 true 代表需要另起线程做异步任务，请求结束时调用 jobFinished
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to retry when it stops the job early; nothing
        // here cancels the request already sent.
        return false;
    }

    private void appgetMessage(final Context context, final JobParameters params) {
        SharedPreferences sp = context.getSharedPreferences("PUBLIC_SHARE",
                Context.MODE_PRIVATE);
        // An unset APP_ID is sent as an empty userId.
        String appid = sp.getString("APP_ID", "");
        String url = "http://push-service.example/push/appgetMessage.do";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", appid);
        Log.e("chitin", String.format("url: %s, params: %s", url, params.toString()));
        HttpUtils.httpPost(url, paramMap, new HttpUtils.IHttpResponse() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // false marks the job as done and asks for no reschedule after this failure.
                jobFinished(params, false);
            }

            @Override
            public void onResponse(String response) {
                Log.e("chitin", "jobservice " + response);
                String message = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString also returns a nested JSON object as its text, so data may be
                    // either a string or an object holding title and content; a missing key throws
                    // and ends in the catch.
                    message = jsonObject.getString("data");
                    if (TextUtils.isEmpty(message)) {
                        // jobFinished is called before the early return so the job is not left
                        // open.
                        jobFinished(params, false);
                        return;
                    }
                    buildNotification(context, message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached both after a notification is shown and after a parse error, so the job
                // is released once in either case.
                jobFinished(params, false);
            }
        });
    }

    /**
     * Parses the same title and content JSON as the push receiver; empty or unparsable data
     * returns before any channel or notification is made.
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
        // Channel setup and builder mirror the receiver: the channel is created only from Android
        // 8.0, and a tap opens the welcome screen once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifyChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notifyChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL);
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
