/*
 * Checks the app update flow under Robolectric. UpdateVersion compares a requested version code
 * with the installed one, asks through its dialog listener or a built-in dialog, and starts
 * DownloadService with the URL, the saved file and a force-download flag. The service then
 * downloads or reuses the file, checks the archive's package name and signer against the installed
 * app and starts an install view. setUp signs the installed package with OURS and loads the
 * build's own resource package as archive bytes. The three listeners are static, so setUp sets all
 * of them again for every test, each writing its outcomes into events in order.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.core.update.DownloadService;
import com.iflytek.core.update.UpdateVersion;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The update check 10 s after start, UpdateVersion's branches, the download and the verified install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String PACKAGE = "com.iflytek.languagesupport";
    /**
     * Any bytes serve as a signer; an archive passes the check only when its reported signer
     * equals this one.
     */
    private static final Signature OURS = new Signature(new byte[]{1, 2, 3});

    @Rule
    public final Backend backend = new Backend();
    private Application app;
    private ShadowPackageManager packages;
    private byte[] archive;
    /**
     * Outcomes from the three listeners in arrival order: success, failure texts, download results
     * and at most one progress marker.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // The installed package info is changed in place so that its signer is OURS.
        packages.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{OURS};
        archive = Files.readAllBytes(new File("target/resources.ap_").toPath()); // this app's package, version 1
        // Null clears any dialog listener left from another test, so the built-in dialog is used
        // unless a test sets one.
        UpdateVersion.setUpdateDialogListener(null);
        UpdateVersion.setUpdateListener(new UpdateVersion.IUpdateListener() {
            public void onSuccess() {
                events.add("success");
            }

            public void onFailure(String errMsg) {
                events.add(errMsg);
            }
        });
        UpdateVersion.setDownloadListener(new UpdateVersion.IDownloadListener() {
            public void onSuccess(File file) {
                events.add("downloaded " + file.getName());
            }

            public void onFailure(Exception ex) {
                events.add("download failed");
            }

            // Progress is logged once however many updates arrive, so a test can only ask whether
            // any came.
            public void onProgress(int maxProgress, int progress) {
                if (!events.contains("progress")) {
                    events.add("progress");
                }
            }
        });
    }

    @Test
    public void tenSecondsAfterStartANewVersionIsDownloadedCheckedAndInstalled() throws Exception {
        backend.put("apk/2.apk", archive);
        Backend.Page page = new Backend.Page();
        // The page posts the update check on the main looper with a delay; idling ten seconds runs
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent start = awaitService();
        // The default saved file is the package name plus _update.apk in external storage, and a
        // fresh check forces a download.
        File saved = new File(Environment.getExternalStorageDirectory(), PACKAGE + "_update.apk");
        assertEquals(saved, start.getSerializableExtra("com.iflytek.com.intent.extra.update_saved_file"));
        assertTrue(start.getBooleanExtra("com.iflytek.core.intent.extra.update_force_download", false));

        // The archive info for the saved path is set before the service starts, so the check after
        // the download finds the matching package and signer.
        packages.setPackageArchiveInfo(saved.getPath(), archiveInfo(PACKAGE, OURS));
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Backend.await(() -> events.contains("downloaded " + saved.getName()));
        assertTrue(events.contains("progress"));
        // The file written is byte for byte what the backend served.
        assertArrayEquals(archive, Files.readAllBytes(saved.toPath()));
        // Install opens the archive through the app's file provider as a content URI with the
        // package archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + PACKAGE + ".fileprovider/external/" + saved.getName(), install.getData().toString());
        // The main screen stays open while the installer is shown.
        assertFalse(page.main.isFinishing());
    }

    @Test
    public void upToDateArchiveAlreadyThereOrAFreshFile() throws Exception {
        // This listener logs the offered version and confirms at once, as a user tapping update
        // would.
        UpdateVersion.setUpdateDialogListener((updater, version, description) -> {
            events.add("dialog " + version);
            updater.confirmUpdate();
        });
        // The requested version 1 is not above the installed one, so the up-to-date message is the
        // only outcome and no service starts.
        UpdateVersion.update(app, "http://app.example/apk/1.apk", 1, "");
        assertEquals("当前版本已经是最新", events.remove(0));
        assertNull(shadowOf(app).getNextStartedService());

        // With the installed version at 0, version 1 is newer and the dialog is offered.
        packages.getInternalMutablePackageInfo(PACKAGE).setLongVersionCode(0);
        File saved = new File(app.getExternalCacheDir(), "saved.apk");
        Files.write(saved.toPath(), archive);
        // The saved file already holds the version 1 archive, matching the requested version, so
        // the service is started to install it without downloading.
        UpdateVersion.update(app, "http://app.example/apk/1.apk", 1, "", saved);
        assertEquals("dialog 1", events.remove(0));
        Intent start = shadowOf(app).getNextStartedService();
        assertFalse("installs the archive there", start.getBooleanExtra("com.iflytek.core.intent.extra.update_force_download", true));

        // Asking for version 2 with the same version 1 file forces a new download, and the stale
        // file is emptied to length 0.
        UpdateVersion.update(app, "http://app.example/apk/2.apk", 2, "", saved);
        assertEquals("dialog 2", events.remove(0));
        start = shadowOf(app).getNextStartedService();
        assertTrue("downloads again", start.getBooleanExtra("com.iflytek.core.intent.extra.update_force_download", false));
        assertEquals(0, saved.length());
    }

    @Test
    public void theDefaultDialogConfirmsTheDownload() {
        // Installed version 0 makes version 3 newer.
        packages.getInternalMutablePackageInfo(PACKAGE).setLongVersionCode(0);
        Backend.Page page = new Backend.Page();
        // With no dialog listener the built-in dialog appears on the activity, showing the
        // description as its message.
        UpdateVersion.update(page.main, "http://app.example/apk/3.apk", 3, "新功能");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        // Confirming starts DownloadService with the requested URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent start = awaitService();
        assertEquals("http://app.example/apk/3.apk", start.getStringExtra("com.iflytek.core.intent.extra.update_url"));
    }

    @Test
    public void anArchiveOfAnotherPackageOrSignerIsRefused() throws Exception {
        // The same file is checked three times, with only the reported archive info changing
        // between runs.
        File saved = new File(app.getExternalCacheDir(), "saved.apk");
        Files.write(saved.toPath(), archive);
        // Another package name, then the right name with a different signer: each run fails with
        // the same verification message and starts no installer.
        packages.setPackageArchiveInfo(saved.getPath(), archiveInfo("com.example.other", OURS));
        install(saved);
        packages.setPackageArchiveInfo(saved.getPath(), archiveInfo(PACKAGE, new Signature(new byte[]{9})));
        install(saved);
        assertEquals(2, events.size());
        assertEquals("更新包校验失败", events.get(0));
        assertEquals("更新包校验失败", events.get(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With name and signer both matching, no further event is logged and the install view
        // starts.
        packages.setPackageArchiveInfo(saved.getPath(), archiveInfo(PACKAGE, OURS));
        install(saved);
        assertEquals(2, events.size());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedDownloadReachesBothListeners() {
        // Nothing is served at apk/9.apk, so the download fails; the download listener hears it
        // first, then the update listener with the download-failed text.
        File saved = new File(app.getExternalCacheDir(), "saved.apk");
        Intent start = new Intent(app, DownloadService.class)
                .putExtra("com.iflytek.core.intent.extra.update_url", "http://app.example/apk/9.apk")
                .putExtra("com.iflytek.com.intent.extra.update_saved_file", saved);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Backend.await(() -> events.size() == 2);
        assertEquals("download failed", events.get(0));
        assertEquals("更新包下载失败", events.get(1));
    }

    private void install(File saved) {
        // force_download false makes the service skip the download and go straight to checking and
        // installing the given file.
        Intent start = new Intent(app, DownloadService.class)
                .putExtra("com.iflytek.core.intent.extra.update_force_download", false)
                .putExtra("com.iflytek.com.intent.extra.update_saved_file", saved);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    /** What the device's package parser reads from a signed archive. */
    private static PackageInfo archiveInfo(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(2);
        info.signatures = new Signature[]{signature};
        return info;
    }

    /** The next start of DownloadService, past the app's other services. */
    private Intent awaitService() {
        // A one-slot array carries the found intent out of the lambda.
        Intent[] started = new Intent[1];
        Backend.await(() -> {
            // Every start popped here is consumed, including those of other services, until a
            // DownloadService start appears.
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null && started[0].getComponent().getClassName().equals(DownloadService.class.getName());
        });
        return started[0];
    }
}
