/*
 * An X5 WebView that turns on JavaScript, DOM storage and file access before loading a web app.
 * loadJS runs a script in the current page by loading a javascript: URL.
 */
package com.iflytek.languagesupport.widgets.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 承载网页应用的X5 WebView
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }

    /**
     * 开启JS与本地存储后加载网页应用
     */
    public void loadWebApp(String url) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        loadUrl(url);
    }

    /**
     * 在页面中执行一段JS
     */
    public void loadJS(String function) {
        // Only the scheme is prefixed to the script, so for example loadJS("endIse(\"\")") loads
        // javascript:endIse(""). The tests read such URLs back as page calls.
        loadUrl("javascript:" + function);
    }
}
