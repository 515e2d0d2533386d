/*
 * Binds an ItemView to its layout. It finds skill_iv, stores it in mSkillIv and sends its clicks
 * to onViewClicked, then finds skill_name and stores it in mSkillName. unbind clears both fields.
 */
package com.iflytek.languagesupport.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.iflytek.languagesupport.R;

public class VideoItemAdapter$ItemView$$ViewBinder<T extends VideoItemAdapter.ItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.skill_iv, "field 'mSkillIv' and method 'onViewClicked'");
        target.mSkillIv = (ImageView) finder.castView(view, R.id.skill_iv, "field 'mSkillIv'");
        // DebouncingOnClickListener ignores rapid repeat taps, so onViewClicked cannot fire twice
        // for one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.skill_name, "field 'mSkillName'");
        target.mSkillName = (TextView) finder.castView(view, R.id.skill_name, "field 'mSkillName'");
    }

    @Override
    public void unbind(T target) {
        target.mSkillIv = null;
        target.mSkillName = null;
    }
}
