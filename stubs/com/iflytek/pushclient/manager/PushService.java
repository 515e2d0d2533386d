/*
 * Plain stand-in for the push SDK's long-running service, which startWork starts; the push server
 * it would hold a connection to can't be had here, so it only stays started.
 */
package com.iflytek.pushclient.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
