// Stand-in for Weex's rich-text drawable loader (com.taobao.weex.adapter.IDrawableLoader):
// only the members the app implements and calls.
package com.taobao.weex.adapter;

import android.graphics.drawable.Drawable;

public interface IDrawableLoader {
    interface DrawableTarget {
        void setDrawable(Drawable drawable, boolean resetBounds);
    }

    void setDrawable(String url, DrawableTarget drawableTarget, DrawableStrategy drawableStrategy);
}
