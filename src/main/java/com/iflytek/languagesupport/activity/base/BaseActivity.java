/*
 * Activity base that lazily creates one photo helper bound to this activity and to a result
 * listener.
 */
package com.iflytek.languagesupport.activity.base;

import android.support.v7.app.AppCompatActivity;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;

/**
 * 带拍照/选图能力的基类
 */
public class BaseActivity extends AppCompatActivity {

    private TakePhoto takePhoto;

    private TakePhoto.TakeResultListener resultListener;

    /**
     * Must be called before the first getTakePhoto, because the listener is captured when the
     * helper is created and later changes do not reach it.
     */
    public void setResultListener(TakePhoto.TakeResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 第一次调用时创建，绑定本Activity与已设置的结果监听
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, resultListener);
        }
        return takePhoto;
    }
}
