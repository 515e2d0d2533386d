/*
 * Binds the player control layout's views to PlayerControlView's package-private fields by
 * resource id and clears them again on unbind. ButterKnife.bind(this, viewGroup) in initView
 * reaches bind with the container as source.
 */
package com.iflytek.languagesupport.add.media.video;

import android.view.View;

import butterknife.ButterKnife;

import com.iflytek.languagesupport.R;

public class PlayerControlView$$ViewBinder<T extends PlayerControlView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time when the id is absent from source, and the quoted text
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.app_video_top_box, "field 'mLlTopbar'");
    target.mLlTopbar = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTVtitle'");
    // castView converts the view to the field's declared type (TextView, ImageView or SeekBar), so
    // plain View fields skip it.
    target.mTVtitle = finder.castView(view, R.id.tv_title, "field 'mTVtitle'");
    view = finder.findRequiredView(source, R.id.rl_controlview, "field 'mRlBox'");
    target.mRlBox = view;
    view = finder.findRequiredView(source, R.id.ll_bottom_bar, "field 'mLlBottombar'");
    target.mLlBottombar = view;
    view = finder.findRequiredView(source, R.id.app_video_finish, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.app_video_finish, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.app_video_play, "field 'mIvBarPlayer'");
    target.mIvBarPlayer = finder.castView(view, R.id.app_video_play, "field 'mIvBarPlayer'");
    view = finder.findRequiredView(source, R.id.play_icon, "field 'mIvPlayer'");
    target.mIvPlayer = finder.castView(view, R.id.play_icon, "field 'mIvPlayer'");
    view = finder.findRequiredView(source, R.id.app_video_fullscreen, "field 'mIvFullscreen'");
    target.mIvFullscreen = finder.castView(view, R.id.app_video_fullscreen, "field 'mIvFullscreen'");
    view = finder.findRequiredView(source, R.id.app_video_speed, "field 'mTvSpeed'");
    target.mTvSpeed = finder.castView(view, R.id.app_video_speed, "field 'mTvSpeed'");
    view = finder.findRequiredView(source, R.id.app_video_seekBar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.app_video_seekBar, "field 'mSeekBar'");
  }

  @Override
  public void unbind(T target) {
    // Nulling each field drops the target's references to the layout's views.
    target.mLlTopbar = null;
    target.mTVtitle = null;
    target.mRlBox = null;
    target.mLlBottombar = null;
    target.mIvBack = null;
    target.mIvBarPlayer = null;
    target.mIvPlayer = null;
    target.mIvFullscreen = null;
    target.mTvSpeed = null;
    target.mSeekBar = null;
  }
}
