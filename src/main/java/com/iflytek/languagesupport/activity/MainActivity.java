/*
 * Hosts a web page in an X5WebView and exposes a JavaScript bridge, registered under the name in
 * IFLYAPP, through which the page stores key/value data, reads and saves an app id, starts and
 * stops speech evaluation through IseHelper, takes or picks photos, queries and clears the local
 * cache folder, and plays recorded audio. Every answer to the page is a JavaScript call string
 * built here and queued by loadJsFunction onto the web view's thread. Photos from the camera or
 * album are compressed with Luban and uploaded, with the stored app id sent as userId. While
 * resumed the activity holds a wake lock and runs StudyingService, and ten seconds after creation
 * it checks the server for an update.
 */
package com.iflytek.languagesupport.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.iflytek.core.log.Logger;
import com.iflytek.core.update.UpdateVersion;
import com.iflytek.core.utils.ApplicationUtils;
import com.iflytek.core.utils.FileUtils;
import com.iflytek.core.utils.HttpUtils;
import com.iflytek.core.utils.ParseUtils;
import com.iflytek.core.utils.ToastUtils;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.ability.IseHelper;
import com.iflytek.languagesupport.activity.base.BaseActivity;
import com.iflytek.languagesupport.service.StudyingService;
import com.iflytek.languagesupport.update.UpdateInfo;
import com.iflytek.languagesupport.utils.DownloadUtil;
import com.iflytek.languagesupport.utils.ise.entity.EvaluatingBean;
import com.iflytek.languagesupport.utils.ise.result.Result;
import com.iflytek.languagesupport.utils.ise.util.ResultEvaluatingUtils;
import com.iflytek.languagesupport.utils.luban.PhotoHelper;
import com.iflytek.languagesupport.utils.luban.UriUtils;
import com.iflytek.languagesupport.widgets.x5webview.WebViewJavaScriptFunction;
import com.iflytek.languagesupport.widgets.x5webview.X5WebView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.advancedluban.OnCompressListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TakePhoto result listener, so camera results arrive in takeSuccess, takeFail and
 * takeCancel once onActivityResult forwards them to TakePhoto.
 */
public class MainActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Replaced by a new player on each playRecord call; completion, error and stopIseAudio release
     * it and set it to null, so every use must check for null first.
     */
    private MediaPlayer mediaPlayer;

    private PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired in onResume and released in onPause; the two calls must stay
     * paired, because a reference-counted wake lock throws when released more times than it was
     * acquired.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Used only to delay the update check after creation.
     */
    private Handler mHandler;
    private X5WebView mWebView;
    /**
     * Page scripts reach the bridge object below through this global name, e.g.
     * iflyapp.saveData(key, value).
     */
    private static final String IFLYAPP = "iflyapp";

    /**
     * Time in milliseconds of the last back press that did not exit; being static, it outlives a
     * single activity instance within the process.
     */
    private static long preClickTime = 0;

    private WebViewJavaScriptFunction webViewJavaScriptFunction = new WebViewJavaScriptFunction() {
        @Override
        public void onJsFunctionCalled(String tag) {
            Log.e("onJsFunctionCalled==", tag);
        }

        @JavascriptInterface
        public void saveData(String key, String content) {
            // getPreferences uses a preferences file private to this activity, separate from the
            // PUBLIC_SHARE file that holds the app id; commit writes to disk synchronously before
            // returning.
            SharedPreferences spf = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString(key, content);
            editor.commit();
        }

        @JavascriptInterface
        public String readData(String key) {
            SharedPreferences spf = getPreferences(MODE_PRIVATE);
            // Returns an empty string for a missing key, so the page cannot tell a missing key
            // from a stored empty value.
            return spf.getString(key, "");
        }

        @JavascriptInterface
        public void checkAppId() {
            // A missing or empty APP_ID makes the page's getAppId("") run, which asks the page to
            // supply one; otherwise the stored id is handed back through giveAppId("<id>").
            SharedPreferences spf = getSharedPreferences("PUBLIC_SHARE", MODE_PRIVATE);
            String appid = spf.getString("APP_ID", "");
            String function;
            if (TextUtils.isEmpty(appid)) {
                Log.e("wjj", "没有APPID：" + appid);
                function = "getAppId(\"" + "" + "\")";
                loadJsFunction(function);
            } else {
                Log.e("wjj", "有APPID：" + appid);
                function = "giveAppId(\"" + appid + "\")";
                loadJsFunction(function);
            }
        }

        @JavascriptInterface
        public void saveAppId(String appId) {
            // Null or empty ids are ignored, so an id once stored cannot be cleared through this
            // method.
            if (!TextUtils.isEmpty(appId)) {
                Log.e("wjj", "存储appid" + appId);
                SharedPreferences spf = getSharedPreferences("PUBLIC_SHARE", MODE_PRIVATE);
                SharedPreferences.Editor editor = spf.edit();
                editor.putString("APP_ID", appId);
                editor.commit();
            }
        }


        @JavascriptInterface
        public void cancelIse() {
            IseHelper.getInstance().cancelIse();
        }

        @JavascriptInterface
        public void closeApp() {
            finish();
        }

        @JavascriptInterface
        public void ttsFunction(String content) {
        }

        @JavascriptInterface
        public void stopTts(String content) {
            Log.e("wjj", "停止" + content);
        }

        @JavascriptInterface
        public void iseFunction(String content, String iseName) {
            Log.e("wjjContent", content);
            IseHelper.getInstance().startIse(content, iseName);
        }

        @JavascriptInterface
        public void iseFunction(String content) {
            Log.e("wjjContent", content);
            IseHelper.getInstance().startIse(content, "");
        }

        @JavascriptInterface
        public void stopIse(String content) {
            Log.e("wjj", "stopIse");
            IseHelper.getInstance().stopIse();
        }

        @JavascriptInterface
        public void takePhoto() {
            // Passing false makes doTakePhoto open the camera rather than the gallery.
            doTakePhoto(false);
        }

        @JavascriptInterface
        public void selectHeadImg() {
            // Opens the system image picker; the chosen image comes back in onActivityResult under
            // REQUEST_CODE_ALBUM.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");//选择图片
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        }

        @JavascriptInterface
        public void getAppInfo() {
            String versionStr = "V" + ApplicationUtils.getAppVersionName();
            String path = Environment.getExternalStorageDirectory() + "/LanguageSupport/";
            long length = FileUtils.getDirLength(path);
            // A negative length from getDirLength is treated as 0 bytes, so the size shown is
            // never negative.
            if (length < 0) {
                length = 0l;
            }
            String str = "";
            // Below 1024 bytes the raw count is shown; below 1 MiB it is shown in KB, and above
            // that in M. For example, 1536 bytes gives 1.5 and "1.5KB", 2048 gives "2KB", and
            // 3145728 gives "3M".
            if (length >= 0L && length < 1024L) {
                str = length + "B";
            } else if (length < 1024L * 1024L) {
                float f = (float) length / 1024;
                // A value with a fractional part is shown with one decimal, and a whole value
                // without one; String.format uses the default locale, so the decimal mark can be a
                // comma.
                if (f - (int) f > 0) {
                    str = String.format("%.1f", f) + "KB";
                } else {
                    str = (int) f + "KB";
                }
            } else {
                float f = (float) length / 1024 / 1024;
                if (f - (int) f > 0) {
                    str = String.format("%.1f", f) + "M";
                } else {
                    str = (int) f + "M";
                }
            }
            String function = "showAppInfo(\"" + versionStr + "\",\"" + str + "\")";
            loadJsFunction(function);
        }

        @JavascriptInterface
        public void clearMemory() {
            // Deletes everything under the LanguageSupport folder, then calls resetMemory("") so
            // the page can refresh what it shows.
            String path = Environment.getExternalStorageDirectory() + "/LanguageSupport/";
            FileUtils.deleteAllInDir(path);
            String function = "resetMemory(\"" + "" + "\")";
            loadJsFunction(function);
        }

        @JavascriptInterface
        public void playRecord() {
            playIseAudio("");
        }

        @JavascriptInterface
        public void playRecord(String iseName) {
            playIseAudio(iseName);
        }

        @JavascriptInterface
        public void stopRecord() {
            stopIseAudio();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        setResultListener(this);
        // TakePhoto must receive the saved state here so that a capture started before the
        // activity was recreated can still deliver its result.
        getTakePhoto().onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        initWebView();
        IseHelper.getInstance().init();

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The end button stops audio playback only while it is actually playing.
        findViewById(R.id.end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopIseAudio();
            }
        });

        // Translates evaluation events into page calls: startIse("") on start, then on a result
        // endIse("") followed by dealResult and dealScore, or onIseError.
        IseHelper.getInstance().setmListener(new IseHelper.OnIseListener() {
            @Override
            public void onIseStart() {
                Log.e("wjj", "开始了");
                String function = "startIse(\"" + "" + "\")";
                loadJsFunction(function);
            }

            @Override
            public void onIseEnd() {
                Log.e("wjj", "结束了");
            }

            @Override
            public void onIseResult(Result parseResult) {
                // endIse is called first and on every result, null or not, so the page always
                // leaves its recording state.
                String functionEnd = "endIse(\"" + "" + "\")";
                loadJsFunction(functionEnd);
                if (null != parseResult) {
                    ArrayList<EvaluatingBean> mList = ResultEvaluatingUtils.dealResult(parseResult);
                    for (EvaluatingBean evaluatingBean : mList) {
                        Log.e("汉字==", evaluatingBean.getContent());
                        Log.e("是否漏读", evaluatingBean.isMissed() ? "漏读了" : "没漏读");
                        Log.e("是否错误", evaluatingBean.isError() ? "错误了" : "没错");
                    }
                    // An empty bean list skips dealResult, but the score is still sent.
                    if (mList.size() > 0) {
                        String content = ParseUtils.listToString(mList);
                        // Double quotes are escaped so the serialized list stays inside the
                        // JavaScript string literal; for example {"a":1} becomes {\"a\":1}, which
                        // the page decodes back to {"a":1}.
                        content = content.replace("\"", "\\\"");
                        Log.e("wjjcontentContent", content);
                        String function = "dealResult(\"" + content + "\")";
                        loadJsFunction(function);
                    }

                    String score = parseResult.total_score + "";
                    String functrion = "dealScore(\"" + score + "\")";
                    loadJsFunction(functrion);
                } else {
                    // A null result is reported with the code -1, the same page function used for
                    // engine errors.
                    String function = "onIseError(\"" + "-1" + "\")";
                    loadJsFunction(function);
                    ToastUtils.showShort("无评测结果");
                }
            }

            @Override
            public void onIseError(int errorCode, String errorTip) {
                // Only the numeric code reaches the page; the tip text is only logged.
                String function = "onIseError(\"" + errorCode + "\")";
                loadJsFunction(function);
                Log.e("wjj", errorCode + "-----" + errorTip);
            }

            @Override
            public void onVolumeChanged(int volume) {
            }
        });
        mHandler = new Handler();
        // Runs the update check on this thread's looper 10000 ms after creation, leaving the page
        // time to load first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 10000);
    }

    /**
     * Fetches update info, reads its "data" field as a JSON string and maps it to UpdateInfo. A
     * parse failure leaves str empty, so nothing happens. Any flag other than "1" starts an
     * update, and the dialog listener confirms it at once, without asking the user.
     */
    private void checkUpdate() {
        String path = "http://app.example/app/appCheck.do";
        HttpUtils.httpGet(path, new HttpUtils.IHttpResponse() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                String str = "";
                try {
                    JSONObject obj = new JSONObject(response);
                    str = obj.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("check update", str);
                if (!TextUtils.isEmpty(str)) {
                    UpdateInfo updateInfo = ParseUtils.jsonToObject(str, UpdateInfo.class);
                    if (!updateInfo.getFlag().equals("1")) {
                        int version = 0;
                        try {
                            // A version string that is not numeric leaves version at 0.
                            version = Integer.parseInt(updateInfo.getVersion());
                        } catch (Exception e) {
                        }
                        String url = updateInfo.getPath();
                        UpdateVersion.setUpdateDialogListener(new UpdateVersion.IUpdateDialogListener() {
                            @Override
                            public void onUpdateDialogShow(UpdateVersion updater, int version, String url) {
                                updater.confirmUpdate();
                            }
                        });
                        UpdateVersion.update(getApplicationContext(), url, version, "");
                    }
                }
            }
        });
    }

    /**
     * Posting to the web view's queue lets bridge calls, network callbacks and media callbacks
     * from any thread run the script on the view's own thread, in the order they were posted.
     */
    private void loadJsFunction(final String function) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadJS(function);
            }
        });
    }

    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        // The bridge is added before the page loads, since an interface added with
        // addJavascriptInterface is only visible to pages loaded afterwards.
        mWebView.addJavascriptInterface(webViewJavaScriptFunction, IFLYAPP);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.loadWebApp("http://app.example/language_support/index.html");
    }

    /**
     * Request code for the system image picker opened by selectHeadImg, matched in
     * onActivityResult.
     */
    private final int REQUEST_CODE_ALBUM = 702;


    @Override
    public void takeSuccess(TResult takeResult) {
        TImage mImage = takeResult.getImage();
        if (mImage != null) {
            switch (takeResult.getImage().getFromType().toString()) {
                case "CAMERA":
                    addPhotoToView(takeResult.getImage().getOriginalPath().contains(Environment.getExternalStorageDirectory().getPath()) ?
                            takeResult.getImage().getOriginalPath() : Environment.getExternalStorageDirectory().getPath() + takeResult.getImage().getOriginalPath());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void takeFail(TResult takeResult, String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void takeCancel() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first so its own camera results reach takeSuccess; album
        // picks are then handled here.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //获取相册后回调
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    // Only a RESULT_OK album result that carries a data Uri is turned into a file
                    // path and sent to compression and upload.
                    if (null != data.getData()) {
                        Uri uri = data.getData();
                        String filePath = UriUtils.getPath(getBaseContext(), uri);
                        addPhotoToView(filePath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Needs mounted external storage. The capture file name includes the current time in
     * milliseconds, so each shot gets its own file. TakePhoto's own compression is turned off
     * because addPhotoToView compresses with Luban afterwards. True picks from the gallery; false
     * captures into the file's Uri.
     */
    private void doTakePhoto(boolean isOnlyGallery) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //创建拍照存储的图片文件
            File file = new File(Environment.getExternalStorageDirectory(), "/LanguageSupport/Camera/photoTag" + System.currentTimeMillis() + ".jpg");
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            //设置拍照后图片保存的路径
            Uri imageUri = Uri.fromFile(file);
            getTakePhoto().onEnableCompress(null, false); //设置不压缩,使用鲁班进行压缩
            TakePhotoOptions.Builder build = new TakePhotoOptions.Builder();
            build.setWithOwnGallery(true);
            build.setCorrectImage(true);
            getTakePhoto().setTakePhotoOptions(build.create());
            if (isOnlyGallery) {
                getTakePhoto().onPickFromGallery();
            } else {
                getTakePhoto().onPickFromCapture(imageUri);
            }
        } else {
            ToastUtils.showShort("未插入SD卡");
        }
    }

    /**
     * Compresses the image with Luban and uploads the compressed file only on success; a
     * compression failure only shows a toast.
     */
    private void addPhotoToView(String path) {
        PhotoHelper.getInstance().userLubanCompress(this, new File(path),
                new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadFile(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShort("图片压缩失败");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            String function = "backPrePage(\"" + "" + "\")";
            loadJsFunction(function);
        } else {
            if (isExit()) {
                finish();
            }
        }
    }

    /**
     * Presses at 10000 and then 11500 ms return false and then true (1500 < 2000); a press at
     * 12500 ms instead would store the new time, show the toast and return false. A true result
     * leaves preClickTime unchanged.
     */
    private boolean isExit() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - preClickTime < 2000) {
            return true;
        }
        preClickTime = nowTime;
        ToastUtils.showShort("再按一次退出程序");
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Uploads one file with userId set to the stored app id, or an empty string when none is
     * stored. The page is told upLoadHeadImg(-1) before the upload starts, then 0 on success or 1
     * on failure; the codes are unquoted, so the page receives numbers.
     */
    private void uploadFile(File file) {
        String url = "http://app.example/user/appUploadAvator.do";
        Log.e("file", "" + FileUtils.isFile(file));
        final List<File> fileList = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            fileList.add(file);
        }
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences spf = getSharedPreferences("PUBLIC_SHARE", MODE_PRIVATE);
        String appid = spf.getString("APP_ID", "");
        params.put("userId", appid);
        String function = "upLoadHeadImg(" + "-1" + ")";
        loadJsFunction(function);
        DownloadUtil.getInstance().uploadFile(url,
                params,
                fileList,
                new DownloadUtil.OnUploadListener() {
                    @Override
                    public void onProgress(long totalBytes,
                                           long remainingBytes,
                                           boolean done,
                                           int process) {
                        // Progress is integer percent sent; for example, total 2000 and remaining
                        // 500 give 1500*100/2000 = 75, printed as 75%.
                        System.out.print((totalBytes - remainingBytes) * 100 / totalBytes + "%");
                    }

                    @Override
                    public void onSuccess(String response) {
                        String function = "upLoadHeadImg(" + "0" + ")";
                        loadJsFunction(function);
                    }

                    @Override
                    public void onFailed() {
                        String function = "upLoadHeadImg(" + "1" + ")";
                        loadJsFunction(function);
                    }
                });
    }

    /**
     * An empty name plays ise/msc/ise.wav, and any other name plays talk/msc/<name>.wav under
     * LanguageSupport. A missing file does nothing and sends no call to the page.
     */
    private void playIseAudio(String iseName) {
        Log.e("wjj", "playIseAudio");
        Log.e("iseName", iseName);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanguageSupport/ise/msc/ise.wav";
        if (!TextUtils.isEmpty(iseName)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanguageSupport/talk/msc/" + iseName + ".wav";
        }
        if (FileUtils.isFile(path)) {
            if (mediaPlayer != null) {
                // The previous player is released before a new one is created, so only one player
                // exists at a time.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(1, 1);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Log.e("wjj", "onPrepared");
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    }
                });
                // Errors and normal completion both send onCompletion() to the page and release
                // the player, so the page leaves its playing state either way.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("mpError===", what + "====" + extra);
                        String function = "onCompletion()";
                        loadJsFunction(function);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.e("onCompletion====", "onCompletion");
                        String function = "onCompletion()";
                        loadJsFunction(function);
                        if (null != mediaPlayer) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A data source or prepare failure also sends onCompletion(), so the page does not
                // wait for playback that will never start.
                String function = "onCompletion()";
                loadJsFunction(function);
            }
        }
    }

    private void stopIseAudio() {
        // Acts only while the player is playing; unlike completion, this stop sends nothing to the
        // page.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on every resume and released on every pause, keeping the screen on only while
        // the activity is in front.
        wakeLock.acquire();
        StudyingService.startActionStudying(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        StudyingService.stopService(this);
        // Leaving the foreground cancels any evaluation in progress and tells the page to stop its
        // audio through stopAudio().
        IseHelper.getInstance().cancelIse();
        String function = "stopAudio()";
        loadJsFunction(function);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Passing true also deletes the web view's cache files on disk, not just the in-memory
            // cache.
            mWebView.clearCache(true);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Ends the whole process, so static and singleton state such as preClickTime and IseHelper
        // starts fresh on the next launch.
        System.exit(0);
        super.onDestroy();
    }
}
