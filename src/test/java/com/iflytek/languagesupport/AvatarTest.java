/*
 * Checks the avatar flow from end to end through the page's iflyapp bridge. takePhoto or
 * selectHeadImg starts a camera or picker intent for a result. The test writes a JPEG where the
 * app will read it and delivers the result. Page.await then collects the upLoadHeadImg calls the
 * app sends back: first -1 when an upload starts, then 0 on success or 1 when the server refuses.
 * Native graphics mode lets Bitmap really encode and decode JPEGs, so the size of the stored file
 * can be measured.
 */
package com.iflytek.languagesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The avatar from the camera or the gallery: compressed, uploaded, and the page told how it went. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
    @Rule
    public final Backend backend = new Backend();
    private Backend.Page page;

    @Before
    public void setUp() throws Exception {
        page = new Backend.Page();
    }

    @Test
    public void aCameraPhotoIsCompressedAndUploaded() throws Exception {
        // saveAppId sets the user id that names the stored avatar, u7.jpg here.
        page.call("saveAppId", "u7");
        page.call("takePhoto");
        ShadowActivity.IntentForResult camera = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a FileProvider content Uri under LanguageSupport/Camera,
        // named photoTag followed by digits.
        assertTrue(output.toString(), output.toString().matches(
                "content://com.iflytek.languagesupport.fileprovider/external/LanguageSupport/Camera/photoTag\\d+\\.jpg"));
        // The Uri path after /external/ maps onto external storage, so the fake photo lands where
        // the app will read it. At 2560x1920 it is large enough to be scaled down.
        photo(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())), 2560, 1920);

        // The camera result carries no data; the app reads the file it named in EXTRA_OUTPUT.
        shadowOf(page.main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals("upLoadHeadImg(-1)", page.await("upLoadHeadImg"));
        assertEquals("upLoadHeadImg(0)", page.await("upLoadHeadImg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(backend.file("avatars/u7.jpg").getPath(), bounds);
        // The stored avatar is 1280 wide, half of the 2560 source, so the compressed file was
        // uploaded rather than the original.
        assertEquals(1280, bounds.outWidth);
    }

    @Test
    public void aGalleryImageIsUploadedAndAServerErrorReachesThePage() throws Exception {
        page.call("selectHeadImg");
        ShadowActivity.IntentForResult picker = shadowOf(page.main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Request code 702 is the one the app uses for a gallery pick.
        assertEquals(702, picker.requestCode);
        File image = new File(page.main.getCacheDir(), "picked.jpg");
        // A small 300x200 image is enough here, because this test checks only that the upload
        // arrives and how it ends.
        photo(image, 300, 200);

        // no user id is stored, so the server refuses the upload
        shadowOf(page.main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals("upLoadHeadImg(-1)", page.await("upLoadHeadImg"));
        assertEquals("upLoadHeadImg(1)", page.await("upLoadHeadImg"));

        page.call("saveAppId", "u8");
        page.call("selectHeadImg");
        picker = shadowOf(page.main).getNextStartedActivityForResult();
        shadowOf(page.main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The second upload's -1 is consumed without a check, so the next await sees only the
        // outcome.
        page.await("upLoadHeadImg(-1)");
        assertEquals("upLoadHeadImg(0)", page.await("upLoadHeadImg"));
        // The earlier refused upload stored nothing; after an id is saved, the file named by u8
        // exists and is not empty.
        assertTrue(backend.file("avatars/u8.jpg").length() > 0);
    }

    @Test
    public void failuresAreToasted() throws Exception {
        page.call("selectHeadImg");
        ShadowActivity.IntentForResult picker = shadowOf(page.main).getNextStartedActivityForResult();
        File notAnImage = new File(page.main.getCacheDir(), "notes.txt");
        // A text file passed off as an image makes compression fail, and the app reports this with
        // a toast.
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        shadowOf(page.main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        Backend.await(() -> "图片压缩失败".equals(ShadowToast.getTextOfLatestToast()));

        page.call("takePhoto");
        ShadowActivity.IntentForResult camera = shadowOf(page.main).getNextStartedActivityForResult();
        // Nothing was written to the output file, so the app reports that it got no photo.
        shadowOf(page.main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Backend.await(() -> "没有获取到拍照的图片".equals(ShadowToast.getTextOfLatestToast()));

        // With storage unmounted, takePhoto only toasts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        page.call("takePhoto");
        Backend.await(() -> "未插入SD卡".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Writes a solid-colour JPEG at quality 90, creating the parent folders first. Only the size
     * matters and that the file decodes; the colour does not.
     */
    private static void photo(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
