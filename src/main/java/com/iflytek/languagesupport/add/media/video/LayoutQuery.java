/*
 * Every setter acts on the view selected last. A setter called before any selection, or after id
 * finds nothing, is skipped without error.
 */
package com.iflytek.languagesupport.add.media.video;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 链式查找并设置根视图中的子视图：先用id或view选中，再设置文字、可见性、图片、点击、高度
 */
public class LayoutQuery {
    private final Context context;
    private final View root;
    private View view;

    public LayoutQuery(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    public LayoutQuery id(int id) {
        // findViewById returns null when the id is not under the root, and later setters treat
        // null as no selection.
        view = root.findViewById(id);
        return this;
    }

    public LayoutQuery view(View view) {
        this.view = view;
        return this;
    }

    public LayoutQuery text(CharSequence text) {
        // The type checks make text and image do nothing on views of the wrong kind.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public LayoutQuery image(int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public LayoutQuery visible() {
        return visibility(View.VISIBLE);
    }

    public LayoutQuery gone() {
        return visibility(View.GONE);
    }

    public LayoutQuery visibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public LayoutQuery clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * dip为true时height按dp换算成像素
     */
    public LayoutQuery height(int height, boolean dip) {
        if (view != null) {
            // The view must already have layout params. For example, 48 dp at density 2.0 becomes
            // 96 px, while 0 and negative values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2)
            // pass through unscaled.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = dip && height > 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    height, context.getResources().getDisplayMetrics()) : height;
            view.setLayoutParams(params);
        }
        return this;
    }
}
