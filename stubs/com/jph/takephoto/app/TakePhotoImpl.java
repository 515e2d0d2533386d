/*
 * Stand-in for the TakePhoto library's implementation: it starts the system camera or picker
 * intent and turns the result into a TResult for the listener. Request codes it did not send are
 * left alone.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;

public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_CAPTURE = 1003;
    private static final int REQUEST_GALLERY = 1005;
    private static final String KEY_OUTPUT_URI = "takephoto_output_uri";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Takes back the capture target after the activity was recreated while the camera ran. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
        }
    }

    @Override
    public void onEnableCompress(Object compressConfig, boolean showCompressDialog) {
        // the stand-in never compresses
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        // own gallery and orientation correction are a device's concerns
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The camera app gets the file through the app's FileProvider (authority
     * <package>.fileprovider), as file: URIs may not leave the app.
     */
    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(outPutUri.getPath())));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            TResult result = new TResult(new TImage(outPutUri.getPath(), TImage.FromType.CAMERA));
            if (new File(outPutUri.getPath()).length() > 0) {
                listener.takeSuccess(result);
            } else {
                listener.takeFail(result, "没有获取到拍照的图片");
            }
        } else {
            Uri uri = data == null ? null : data.getData();
            TResult result = new TResult(new TImage(uri == null ? null : uri.getPath(), TImage.FromType.OTHER));
            if (uri != null) {
                listener.takeSuccess(result);
            } else {
                listener.takeFail(result, "没有获取到选择的图片");
            }
        }
    }
}
