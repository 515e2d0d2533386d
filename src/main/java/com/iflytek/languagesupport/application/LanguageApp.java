/*
 * Application subclass that sets up process-wide services at startup. attachBaseContext installs
 * MultiDex first. onCreate then starts loading the X5 WebView core, hands the application context
 * to ApplicationUtils, configures the Logger with debug output off, and creates the iFlytek
 * SpeechUtility from the resource app id and a fixed server setting.
 */
package com.iflytek.languagesupport.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.core.log.Logger;
import com.iflytek.core.utils.ApplicationUtils;
import com.iflytek.languagesupport.R;
import com.tencent.smtt.sdk.QbSdk;

/**
 * Application类
 */

public class LanguageApp extends Application {

    /**
     * Delegates to ApplicationUtils, which onCreate initialises with the application context.
     */
    public static Context getContext() {
        return ApplicationUtils.getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 初始化x5的webview
         */
        initX5WebView();

        ApplicationUtils.init(getApplicationContext());

        Logger.init(getApplicationContext()).debug(false);

        //设置语音评测的appid、服务地址和默认IP
        SpeechUtility.createUtility(getApplicationContext(), "appid=" + getString(R.string.app_id)
                + ",server_url = http://ise-edu.xf-yun.com/msp.do,default_ip=42.62.113.245");

    }


    private void initX5WebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("内核是否成功", arg0 + "");
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("内核是否成功", "onCoreInitFinished");
            }
        };
        // The kernel loads asynchronously, and its outcome is only reported later through the
        // callback above.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can be loaded during startup.
        MultiDex.install(base);
    }
}
