/*
 * Reports a study session to a server as repeated form POSTs of a begin and an end timestamp. When
 * the service is started with the studying extra, it records the start time and schedules
 * sendHeartBeat on a Timer. Each run posts the fixed begin time with the current time as the end,
 * so successive posts for one session cover a growing span. startDay and startHms are shared by
 * the Timer thread and onDestroy, which cancels the timer and posts once more. Requests go to a
 * shared Volley queue as MyRequest, whose parameter map becomes the POST body.
 */
package com.iflytek.languagesupport.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iflytek.core.volley.SingleRequestQueen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时向服务器发送学习的起至时间，每发一次 heart beat，服务器就会记录下学习的起至时间。
 * 直接 stopService 来停掉它就可以了，停止时会再发送一次。
 * 记录时间的逻辑是这样的:
 *  如果起始时间和结束时间在同一天，就直接发。如果跨天了，起始时间重置为当天的 00:00:00，
 *  并记到当天的学习时间去。
 */
public class StudyingService extends Service {

    /**
     * onStartCommand matches this against the extra, not against the intent action.
     */
    private static final String ACTION_STUDYING = "com.iflytek.languagesupport.action.STUDYING";

    private static final String EXTRA_ACTION = "com.iflytek.languagesupport.extra.ACTION";
    private static final String EXTRA_USERID = "com.iflytek.languagesupport.extra.USERID";
    /**
     * Created in handleActionStudying and set back to null in onDestroy; null means no periodic
     * sends are pending.
     */
    private Timer heartBeatTimer;
    /**
     * Day of the current begin time, in sdfDay form; each heartbeat compares it with today to
     * detect a day change.
     */
    private String startDay;
    /**
     * Begin time sent as studyBegin; its date part always equals startDay, because both come from
     * one Date or are reset together.
     */
    private String startHms;
    SimpleDateFormat sdfHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Sets the action both as the intent action and as EXTRA_ACTION; only the extra is checked
     * when the command arrives.
     */
    public static void startActionStudying(Context context) {
        Intent intent = new Intent(context, StudyingService.class);
        intent.setAction(ACTION_STUDYING);
        intent.putExtra(EXTRA_ACTION, ACTION_STUDYING);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, so no timer is started for it.
        if (intent != null) {
            final String action = intent.getStringExtra(EXTRA_ACTION);
            if (ACTION_STUDYING.equals(action)) {
                handleActionStudying();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uses an explicit intent; stopping runs onDestroy, which posts the final heartbeat.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, StudyingService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        // Cancelling first stops further scheduled runs before the closing send, which then
        // carries the stop time as studyEnd.
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
        sendHeartBeat();
        super.onDestroy();
    }

    public static void goonOrPause(boolean studying) {
    }

    private void handleActionStudying() {
        // Both strings come from one Date, so the day and the timestamp agree.
        Date startDate = new Date();
        startHms = sdfHms.format(startDate);
        startDay = sdfDay.format(startDate);
        // The first run comes after 10 ms, with begin and end about equal. After that one run
        // comes every 300 * 1000 ms (five minutes), on the Timer's own thread rather than the main
        // thread.
        heartBeatTimer = new Timer();
        heartBeatTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        sendHeartBeat();
                    }
                },
                10,
                300 * 1000
        );
    }

    private void sendHeartBeat() {
        Date date = new Date();
        String nowDay = sdfDay.format(date);
        String nowHms = sdfHms.format(date);
        // 如果跨天了
        if (!nowDay.equals(startDay)) {
            startDay = nowDay;
            startHms = startDay + " 00:00:00";
        }
        // The user id is APP_ID from the PUBLIC_SHARE preferences; when nothing is stored there,
        // the default is sent as is.
        SharedPreferences pref = getSharedPreferences("PUBLIC_SHARE",MODE_PRIVATE);
        String appid = pref.getString("APP_ID","");
        Map<String, String> map = new HashMap<>();
        map.put("userId", appid);
        map.put("studyBegin", startHms);
        map.put("studyEnd", nowHms);
        // creatDate is the begin day, which after a day change is the current day.
        map.put("creatDate", startDay);
        String url = "http://study-stats.example/userStatists/appinsertStudyMsg.do";
        // The three-argument constructor makes this a POST whose body is the map; errors are only
        // printed.
        MyRequest request = new MyRequest(url,
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("StudyLog", "send heart beat." + response);
                    }
                }
        );
        // The request is queued and runs asynchronously; any response is only logged.
        RequestQueue queue = SingleRequestQueen.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
        Log.e("StudyLog", String.format("url: %s, params: %s", url, map.toString()));
    }

    /**
     * StringRequest that returns paramsMap from getParams; Volley form-encodes getParams into the
     * body of POST and PUT requests.
     */
    class MyRequest extends StringRequest{
        private Map<String, String> paramsMap = new HashMap<>();

        /**
         * This constructor and the next leave paramsMap as an empty map.
         */
        public MyRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        public MyRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        public MyRequest(String url, Map<String, String> params, Response.Listener<String> listener) {
            this(
                    Request.Method.POST,
                    url,
                    listener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            );
            // Assigned after this(...) because the delegated constructor takes no map; the
            // caller's map is kept by reference.
            this.paramsMap = params;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return paramsMap;
        }
    }
}
