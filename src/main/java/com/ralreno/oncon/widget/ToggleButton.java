package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/** An on/off switch: a click flips it; the listener hears each change of state. */
public class ToggleButton extends ImageView {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleButton toggleButton, boolean checked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.btn_check_off_normal);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setImageResource(checked ? R.drawable.btn_check_on_normal : R.drawable.btn_check_off_normal);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }
}
