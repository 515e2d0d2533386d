/*
 * Runs the update's download and install step in a background Service that UpdateVersion starts
 * with an Intent carrying a URL, a target file and a flag. When the flag is set, it downloads
 * through HttpUtils and shows byte progress in a notification. On success, it checks that the
 * archive has this app's package name and the same set of signatures, then opens the system
 * installer. When the flag is clear, it checks and installs the already saved file at once.
 * Results go to the listeners held by UpdateVersion.sInstance.
 */
package com.iflytek.core.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.iflytek.core.log.Logger;
import com.iflytek.core.utils.HttpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载任务在后台Service中发起
 * <br/>
 * 是否需要重新下载由UpdateVersion负责判断
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Per-instance id used both to post the progress notification and to cancel it, so notify and
     * cancel always refer to the same notification.
     */
    private final int notificationId = hashCode();

    /**
     * Set while a download is in flight so that a repeated start command to the same Service does
     * not launch a second download into the same file.
     */
    private boolean isDownload = false;

    private boolean isForceDownload;
    private File savedFile;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(UpdateVersion.INTENT_EXTRA_URL);
        // Defaults to true when the extra is absent, so a start without the flag downloads rather
        // than installing a file that may not exist.
        isForceDownload = intent.getBooleanExtra(UpdateVersion.INTENT_EXTRA_FORCE_DOWNLOAD, true);
        savedFile = (File) intent.getSerializableExtra(UpdateVersion.INTENT_EXTRA_SAVED_FILE);

        if (isForceDownload) {
            // 开始执行后台任务
            if (url != null && isDownload == false) {
                startDownload(url);
            }
        } else {
            // Installs the file that UpdateVersion already found to meet the required version,
            // then stops the Service right after handing off to the installer.
            installApk(savedFile);
            stopSelf();
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onCreate() {
        // The notification objects are built here, before any start command arrives, because the
        // progress callback uses both of them.
        initNotification();
        super.onCreate();
    }

    private void initNotification() {
        ApplicationInfo ai = getApplicationInfo();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(ai.icon);
        builder.setSubText("正在下载新版本");
    }

    /**
     * 校验安装包与当前应用的包名和签名是否一致
     */
    private boolean isSamePackageAndSignature(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        // Reads signatures from the archive on disk; a null result means the file could not be
        // parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares as sets, so the order of signatures does not matter, but every signature
            // must appear on both sides.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File file) {
        if (!isSamePackageAndSignature(file)) {
            Logger.e(TAG, "apk package or signature mismatch");
            UpdateVersion.sInstance.updateListener.onFailure("更新包校验失败");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri data;
        //兼容7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 a file URI cannot be passed to another app, so a content URI with a
            // read grant is used; the authority must match a FileProvider declared for this
            // package.
            data = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在Service中启动Activity时一定要加入标签，否则无效
        startActivity(intent);
    }

    private void startDownload(String url) {
        isDownload = true;
        HttpUtils.httpDownload(url, savedFile, new HttpUtils.IHttpDownload() {
            @Override
            public void onFailure(Exception e) {
                // 下载失败
                Log.e(TAG, "" + e);
                UpdateVersion.sInstance.downloadListener.onFailure(e);
                UpdateVersion.sInstance.updateListener.onFailure("更新包下载失败");
                notificationManager.cancel(notificationId); // 取消
                isDownload = false;
                stopSelf();
            }

            @Override
            public void onSuccess(File file) {
                // 下载成功
                isDownload = false;
                notificationManager.cancel(notificationId); // 取消
                try {
                    // Install runs before the download listener hears of success; any throwable
                    // from it is reported as an update failure and does not skip the success
                    // callback or stopSelf.
                    installApk(file);
                } catch (Throwable ex) {
                    Logger.e(TAG, "install new apk error!!! " + ex);
                    UpdateVersion.sInstance.updateListener.onFailure("" + ex);
                }
                UpdateVersion.sInstance.downloadListener.onSuccess(file);
                stopSelf();
            }

            @Override
            public void onProgress(int max, int progress) {
                UpdateVersion.sInstance.downloadListener.onProgress(max, progress);
                // 显示进度，这里可以显示通知，在状态栏显示进度
                builder.setProgress(max, progress, false);
                notificationManager.notify(notificationId, builder.build());
            }
        });
    }
}
