/*
 * Shows a bundled agreement page once and remembers the user's choice. onCreate checks the
 * "is-agreement" flag in the "activity.MainActivity" preferences and goes straight to
 * WelcomeActivity when it is set. Otherwise it loads the page into a WebView and exposes
 * webViewJavaScriptFunction to the page's script as "local". The page calls local.agree with the
 * choice, which stores the flag and moves on, or local.quitApp, which just closes the screen.
 * Links are followed inside the WebView only when they point into the app's assets.
 */
package com.iflytek.languagesupport.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.core.utils.ToastUtils;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.widgets.x5webview.WebViewJavaScriptFunction;

public class UserAgreementActivity extends AppCompatActivity {
    private WebView webView;
    private WebViewJavaScriptFunction webViewJavaScriptFunction = new WebViewJavaScriptFunction(){

        @Override
        public void onJsFunctionCalled(String tag) {
            Log.e("onJsFunctionCalled==", tag);
        }

        @JavascriptInterface
        public void agree(String agreeStr){
            // Only "true", in any letter case, counts as agreeing. Null, "yes" or "1" all leave
            // isAgree false and show the toast.
            boolean isAgree = false;
            try {
                isAgree = Boolean.parseBoolean(agreeStr);
            }catch (Exception ex){
            }
            if(!isAgree){
                ToastUtils.showShort("您还没有同意本条款");
            }else{
                SharedPreferences spf = getSharedPreferences("activity.MainActivity", MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                editor.putBoolean("is-agreement", true);
                editor.putString("user-agreement", "showed");
                // commit writes synchronously, so the flag is stored before WelcomeActivity starts
                // and the next launch skips this screen. The "user-agreement" value is written
                // here but is not read in this class.
                editor.commit();
                Intent intent = new Intent(UserAgreementActivity.this.getApplicationContext(), WelcomeActivity.class);
                UserAgreementActivity.this.startActivity(intent);
                // Finishing removes this screen, so Back from WelcomeActivity does not return to
                // the agreement.
                UserAgreementActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void quitApp(){
            UserAgreementActivity.this.finish();
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        SharedPreferences settings = getSharedPreferences("activity.MainActivity", MODE_PRIVATE);
        boolean isAgreed = settings.getBoolean("is-agreement", false);
        // Reads the same preferences file and key that agree writes. When the user has already
        // agreed, webView stays null, which onBackPressed checks for.
        if(isAgreed){
            Intent intent = new Intent(UserAgreementActivity.this.getApplicationContext(), WelcomeActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            webView = findViewById(R.id.webView);
            // Remote debugging of the page is on only when the app is built debuggable. This call
            // needs API 19, which is why the method carries the RequiresApi annotation.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新的窗口
            webSetting.setAllowFileAccess(true);
            webSetting.setSupportZoom(true);
            webSetting.setBuiltInZoomControls(true);
            webSetting.setUseWideViewPort(true);//将图片调整到适合webView的大小
            webSetting.setSupportMultipleWindows(true);
            webSetting.setDatabaseEnabled(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setGeolocationEnabled(true);
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // setMixedContentMode exists only from API 21, so older devices keep their default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            //映射本地JS方法
            webView.addJavascriptInterface(webViewJavaScriptFunction, "local");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true means the WebView never follows a link on its own, and an
                    // empty URL is simply dropped.
                    if (url == null || url.isEmpty()) return true;
                    if (isAssetUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            // Any URL outside the assets, such as an https link, goes to whatever
                            // app handles ACTION_VIEW. If no app can handle it or the start fails,
                            // the exception is dropped and nothing happens.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception ex) {
                        }
                    }
                    return true;
                }
            });
            webView.loadUrl("file:///android_asset/src/user-agreement.html");
        }
    }

    private static boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme()) && path != null
                && path.startsWith("/android_asset/") && !path.contains("..");
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the WebView. The activity closes only
        // when no history is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
