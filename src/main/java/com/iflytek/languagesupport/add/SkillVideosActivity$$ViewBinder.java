/*
 * Connects the list screen's views to a SkillVideosActivity. bind stores the RecyclerView and the
 * title view in their fields and routes clicks on back_rl to the target's click method, and unbind
 * clears the two fields.
 */
package com.iflytek.languagesupport.add;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.iflytek.languagesupport.R;

public class SkillVideosActivity$$ViewBinder<T extends SkillVideosActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.skill_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.skill_title, "field 'mTitleView'");
    // This view is looked up only to attach the listener, so it has no field. If it is missing,
    // binding stops with this description.
    view = finder.findRequiredView(source, R.id.back_rl, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays set on the back view.
    target.mRecyclerView = null;
    target.mTitleView = null;
  }
}
