/*
 * Downloads an update package to a fixed file on external storage and hands a file to the system
 * installer. downLoadFile leaves the transfer and its callbacks to xUtils, while writeFile offers
 * a manual stream-to-file copy. installApk is the last step and picks a content URI or a file URI
 * depending on the Android version.
 */
package com.iflytek.languagesupport.add.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.iflytek.languagesupport.add.helper.DownLoadUseCallBack;
import com.iflytek.languagesupport.add.helper.GlobalParam;
import com.iflytek.languagesupport.application.LanguageApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdataUtil {


    public static void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The intent is started from the application context rather than an activity, so the
            // new-task flag is required.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //Android 7.0以上要使用FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority from StringUtil.getAuthorities must match a FileProvider declared
                // for the app, or getUriForFile throws and the catch below only logs it.
                Uri contentUri = FileProvider.getUriForFile(
                        LanguageApp.getContext(),
                        StringUtil.getAuthorities(), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            LanguageApp.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e("error", "安装错误");
        }
    }


    public static void downLoadFile(String url, DownLoadUseCallBack callback) {

        RequestParams params = new RequestParams(url);
        params.addHeader("x-app-version", MyUtils.getAPKVersionName(LanguageApp.getContext()));
        params.addHeader("x-app-channel", GlobalParam.PscChannel);
        params.addHeader("x-platform", "android");

        File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iflytek_apk/");
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        // Every download uses the same file name, so each download is saved to the same path.
        File downFile = new File(mFile, "ifly_mandarin_test.apk");
        params.setSaveFilePath(downFile.getAbsolutePath());
        x.http().get(params, callback);

    }

    public static void writeFile(InputStream is, File downFile) throws IOException {

        FileOutputStream fos = null;
        try {
            // The stream opens in append mode, so an existing file keeps its bytes and the new
            // data goes after them; data is copied in 1024-byte chunks until read returns -1.
            fos = new FileOutputStream(downFile, true);
            int len = -1;
            byte[] bytes = new byte[1024];
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here, including the caller's input stream; a caught
            // exception is logged and rethrown, and these closes still run before it propagates.
            closeStream(is);
            closeStream(fos);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
