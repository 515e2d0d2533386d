/*
 * Decides whether an app update is needed and drives it through one shared instance. A static
 * update call stores the URL, required version, description and target file. It then reports that
 * the installed version is already current, or offers to install an archive already on disk, or
 * recreates the target file and offers a download. The offer goes through a replaceable dialog
 * listener whose accept path calls confirmUpdate, which starts DownloadService with those values.
 * The Service reports back through the download and update listeners on this same instance.
 */
package com.iflytek.core.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iflytek.core.R;
import com.iflytek.core.log.Logger;
import com.iflytek.core.utils.FileUtils;

import java.io.File;

/**
 * 更新版本
 * <br>
 * 校验逻辑：
 * <br>
 * 1、如果已经更新到当前版本，则提示已经是最新版本
 * <br>
 * 2、如果已经下载最新的Apk包未安装，则提示开发者安装
 * <br>
 * 3、如果没有下载最新的Apk包，则提示开发者下载
 * <br/>
 * 提供异步回调机制
 */
public final class UpdateVersion {

    private static final String TAG = UpdateVersion.class.getSimpleName();
    /**
     * Extra keys shared with DownloadService, which reads them from the start Intent, so both
     * sides must use these same constants.
     */
    static final String INTENT_EXTRA_URL = "com.iflytek.core.intent.extra.update_url";
    static final String INTENT_EXTRA_FORCE_DOWNLOAD = "com.iflytek.core.intent.extra.update_force_download";
    static final String INTENT_EXTRA_SAVED_FILE = "com.iflytek.com.intent.extra.update_saved_file";

    public interface IUpdateListener {
        // 更新成功
        void onSuccess();

        // 更新失败
        void onFailure(String errMsg);
    }

    public interface IDownloadListener {
        // 下载成功
        void onSuccess(File file);

        // 下载失败
        void onFailure(Exception ex);

        // 下载进度
        void onProgress(int maxProgress, int progress);
    }

    public interface IUpdateDialogListener {
        /**
         * 更新弹出框
         */
        void onUpdateDialogShow(UpdateVersion updateVersion, int versionCode, String versionDescription);
    }

    private Context context;
    private String apkUrl;
    private int versionCode;
    private String versionDescription;
    private File savedFile;
    /**
     * False means the saved archive already meets the required version, so DownloadService
     * installs it without downloading.
     */
    private boolean isForceDownload; // 不必使用Volatile(会回调到主线程)
    private IUpdateDialogListener updateDialogListener;

    /**
     * Eagerly created single instance; DownloadService reaches the listeners through it, and each
     * update call overwrites its fields.
     */
    static UpdateVersion sInstance = new UpdateVersion();

    private UpdateVersion() {
        updateDialogListener = new DefaultUpdateDialogListener();
        downloadListener = new DefaultDownloadListener();
        updateListener = new DefaultUpdateListener();
    }

    /**
     * 根据情况弹出窗口提示是否下载更新
     */
    private void performUpdate() {
        // The listener receives this instance so that a custom dialog can call confirmUpdate when
        // the user accepts.
        updateDialogListener.onUpdateDialogShow(this, versionCode, versionDescription);
    }

    /**
     * 确认更新包，开始下载
     */
    public void confirmUpdate() {
        // 开启后台Service下载apk文件
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(INTENT_EXTRA_URL, apkUrl);
        intent.putExtra(INTENT_EXTRA_FORCE_DOWNLOAD, isForceDownload);
        intent.putExtra(INTENT_EXTRA_SAVED_FILE, savedFile);
        // Uses the context stored by the last update call, so this must be called only after
        // update has run.
        context.startService(intent);
    }

    private File defaultSavedFile() {
        // For example, package com.example.app gives the SD card path followed by
        // com.example.app_update.apk.
        return new File(FileUtils.getSDCardPath() + File.separator +
                context.getPackageName()
                + "_update.apk");
    }

    /**
     * 更新apk包
     */
    private void doUpdate(Context context, String apkUrl, int versionCode, String versionDescription, File savedFile) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.versionCode = versionCode;
        this.versionDescription = versionDescription;
        // A null file falls back to the default path, so the archive check and file creation
        // always have a target.
        this.savedFile = savedFile == null ? defaultSavedFile() : savedFile;

        // 首先校验应用程序版本是否满足最新安装版本
        if (checkAppVersion()) {
            Logger.d(TAG, "当前版本已经是最新", false);
            updateListener.onFailure("当前版本已经是最新");
        } else if (checkArchiveVersionAndPackageName()) {// 校验下载下来的最新Apk包是否未安装
            // Example: required 12, installed 11, and a saved archive of this package at version
            // 12 reach this branch, so accepting installs that file without a new download.
            isForceDownload = false;
            Logger.d(TAG, "最新版本已经存在本地，无需重新下载", false);
            performUpdate();
        } else if (FileUtils.createFileByDeleteOldFile(this.savedFile)) { // 检查下载文件的路径
            isForceDownload = true;
            performUpdate();
        } else {
            updateListener.onFailure("文件路径错误");
            Logger.e(TAG, "文件路径错误");
        }
    }

    /**
     * 检测应用程序的版本号是否已经不低于要求的版本，是则无需更新
     */
    private boolean checkAppVersion() {
        // Any exception leaves this false, which treats the app as out of date; the return inside
        // finally also discards the exception.
        boolean updated = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The comparison is inclusive, so installed 12 with required 12 counts as current.
            updated = pi.versionCode >= versionCode;
        } catch (Exception e) {
            // 如果出现异常，不能保证当前版本是最新的
        } finally {
            return updated;
        }
    }

    /**
     * 检测已经下载的apk包，版本号是否满足最新要求，如果满足，则不用进行二次下载
     */
    private boolean checkArchiveVersionAndPackageName() {
        boolean isSatisfied = false;

        if (savedFile.exists()) {
            PackageManager pm = context.getPackageManager();
            // Only the package name and versionCode are read here; signatures are checked later by
            // DownloadService before installing.
            PackageInfo pi = pm.getPackageArchiveInfo(savedFile.getAbsolutePath(), PackageManager.GET_META_DATA);
            if (pi != null
                    && pi.packageName.equals(context.getPackageName())
                    && pi.versionCode >= versionCode) { // 必须下载的是同一个应用，而且版本不低于要求
                isSatisfied = true;
            }
        }

        return isSatisfied;
    }

    /**
     * 默认的更新弹窗提示界面
     */
    static class DefaultUpdateDialogListener implements IUpdateDialogListener {
        @Override
        public void onUpdateDialogShow(final UpdateVersion updateVersion, int versionCode, String versionDescription) {
            // 弹出更新框
            AlertDialog alertDialog = new AlertDialog.Builder(sInstance.context)
                    .setCancelable(false)
                    .setTitle(R.string.update_dialog_title)
                    .setMessage(versionDescription)
                    .setPositiveButton(R.string.update_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 执行更新
                            dialog.cancel();
                            updateVersion.confirmUpdate();
                        }
                    })
                    .setNegativeButton(R.string.update_dialog_cancel, null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * 默认的更新回调接口
     */
    static class DefaultUpdateListener implements IUpdateListener {

        @Override
        public void onSuccess() {
            // do nothing
        }

        @Override
        public void onFailure(String errMsg) {
            // do nothing
        }

    }

    /**
     * 默认的下載回调接口
     */
    static class DefaultDownloadListener implements IDownloadListener {

        @Override
        public void onSuccess(File file) {
            // do nothing
        }

        @Override
        public void onFailure(Exception ex) {
            // do nothing
        }

        @Override
        public void onProgress(int maxProgress, int progress) {
            // do nothing
        }

    }

    IDownloadListener downloadListener;

    IUpdateListener updateListener;

    /**
     * Overload that saves to the default path under the SD card.
     */
    public static void update(final Context context, final String apkUrl, final int versionCode, final String versionDescription) {
        update(context, apkUrl, versionCode, versionDescription, null);
    }

    public static void update(final Context context, final String apkUrl, final int versionCode, final String versionDescription, final File savedFile) {
        sInstance.doUpdate(context, apkUrl, versionCode, versionDescription, savedFile);
    }


    public static void setUpdateDialogListener(final IUpdateDialogListener updateDialogListener) {
        // Null restores the default dialog, so performUpdate never calls a null listener; the same
        // rule holds for the two setters below.
        sInstance.updateDialogListener = updateDialogListener == null ?
                new DefaultUpdateDialogListener() : updateDialogListener;
    }

    public static void setDownloadListener(final IDownloadListener downloadListener) {
        sInstance.downloadListener = downloadListener == null ?
                new DefaultDownloadListener() : downloadListener;
    }

    public static void setUpdateListener(final IUpdateListener updateListener) {
        sInstance.updateListener = updateListener == null ?
                new DefaultUpdateListener() : updateListener;
    }

}
