/*
 * Keeps a static list of observers and one static receiver. The first registerObserver call
 * registers the receiver on the application context. Each connectivity broadcast then goes to
 * every observer, either as connected with a network type or as disconnected.
 */
package com.iflytek.languagesupport.add.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.iflytek.languagesupport.add.utils.NetUtils;
import com.iflytek.languagesupport.application.LanguageApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播：通知已登记的观察者。Android 7起清单中的接收器收不到网络变化，
 * 所以第一次登记观察者时在应用Context上动态注册。
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static final List<NetChangeObserver> sObservers = new ArrayList<>();

    private static NetStateReceiver sReceiver;

    public static void registerObserver(NetChangeObserver observer) {
        if (sReceiver == null) {
            sReceiver = new NetStateReceiver();
            LanguageApp.getContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Null observers and observers already in the list are skipped, but the first call still
        // registers the receiver.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void removeRegisterObserver(NetChangeObserver observer) {
        sObservers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetUtils.isConnected(context);
        // The type is read even when the network is disconnected, but it is only passed on when
        // connected.
        NetUtils.NetType type = NetUtils.getNetType(context);
        // Iterates over a copy, so an observer can remove itself or register others during its
        // callback.
        for (NetChangeObserver observer : new ArrayList<>(sObservers)) {
            if (connected) {
                observer.onNetConnected(type);
            } else {
                observer.onNetDisConnect();
            }
        }
    }
}
