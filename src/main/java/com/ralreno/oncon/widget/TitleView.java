/*
 * Builds a title bar with a vertically centred back text on the left. A centred title view is
 * created only when first needed. If the hosting context implements View.OnClickListener, it
 * receives the left view's clicks; otherwise the left view has no click listener. The title text,
 * its colour, the bar's background and the left text and icon are set through the public methods.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A screen's title bar: the back button on the left, its clicks go to the screen. */
public class TitleView extends RelativeLayout {
    public final TextView leftView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = new TextView(context);
        // A fixed id lets the shared click listener in the screen tell this button apart from its
        // other views.
        leftView.setId(R.id.common_title_TV_left);
        leftView.setText("<");
        leftView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(leftView, params);
        // The check is made on the context passed in. If that context is not a listener itself,
        // nothing is attached.
        if (context instanceof View.OnClickListener) {
            leftView.setOnClickListener((View.OnClickListener) context);
        }
    }

    /** The bar's background colour, a colour resource. */
    public void setBG(int colorId) {
        // The colour is resolved with the current theme through Resources.getColor(int, Theme),
        // which needs API 23 or later.
        setBackgroundColor(getResources().getColor(colorId, getContext().getTheme()));
    }

    // conference: the centred title and the left button's text and icon
    private TextView centerView;

    public TextView getCenterView() {
        // Created and added on first use only; later calls return the same view, so title and
        // colour calls never add a second one.
        if (centerView == null) {
            centerView = new TextView(getContext());
            centerView.setId(R.id.common_title_TV_center);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centred in the whole bar, independent of the left view's width.
            params.addRule(CENTER_IN_PARENT);
            addView(centerView, params);
        }
        return centerView;
    }

    public void setTitle(String title) {
        getCenterView().setText(title);
    }

    public void setTvCenterTextColor(int color) {
        getCenterView().setTextColor(color);
    }

    public void setLeftValue(String text) {
        leftView.setText(text);
    }

    public void setLeftValue(int iconId, String text) {
        leftView.setText(text);
        // The icon is drawn left of the text at its intrinsic size; an iconId of 0 removes it.
        leftView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }
}
