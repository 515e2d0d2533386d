/*
 * Connects the layout's views to the fields of a PlayerViewMicroActivity. bind looks up each id in
 * source through the finder, casts the view to the field's type and stores it, and unbind clears
 * the same five fields. bind must run after the layout is set, because every one of these views is
 * required.
 */
package com.iflytek.languagesupport.add;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.PlayerView;
import com.iflytek.languagesupport.R;

public class PlayerViewMicroActivity$$ViewBinder<T extends PlayerViewMicroActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is missing from source,
    // so a layout without any of these five views stops binding at that point.
    view = finder.findRequiredView(source, R.id.playerview, "field 'mPlayerView'");
    target.mPlayerView = finder.castView(view, R.id.playerview, "field 'mPlayerView'");
    view = finder.findRequiredView(source, R.id.rl_playerview, "field 'mRlPlayerView'");
    target.mRlPlayerView = finder.castView(view, R.id.rl_playerview, "field 'mRlPlayerView'");
    view = finder.findRequiredView(source, R.id.video_title, "field 'mVideoTitleTv'");
    target.mVideoTitleTv = finder.castView(view, R.id.video_title, "field 'mVideoTitleTv'");
    view = finder.findRequiredView(source, R.id.video_des_title, "field 'mVideoDesTitleTv'");
    target.mVideoDesTitleTv = finder.castView(view, R.id.video_des_title, "field 'mVideoDesTitleTv'");
    view = finder.findRequiredView(source, R.id.video_des, "field 'mVideoDesTv'");
    target.mVideoDesTv = finder.castView(view, R.id.video_des, "field 'mVideoDesTv'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the views be collected once the target is done with them. The
    // target must not use these fields after unbind.
    target.mPlayerView = null;
    target.mRlPlayerView = null;
    target.mVideoTitleTv = null;
    target.mVideoDesTitleTv = null;
    target.mVideoDesTv = null;
  }
}
