/*
 * Declares a single callback, taking a tag string, for calls from page JavaScript.
 */
package com.iflytek.languagesupport.widgets.x5webview;

/**
 * 注入页面的JS对象
 */
public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
