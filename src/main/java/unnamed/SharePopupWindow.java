package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class SharePopupWindow extends PopupWindow
{
    public View rootView;
    public GridView buttonGrid;
    public TextView cancelButton;
    public TextView titleView;
    public TextView messageView;

    public SharePopupWindow(final Context context) {
        super(context);
        this.rootView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.app_conf_share_bottom_popwindow, null);
        this.buttonGrid = (GridView)this.rootView.findViewById(R.id.pop_btn_layout);
        this.cancelButton = (TextView)this.rootView.findViewById(R.id.btn_cancel);
        this.titleView = (TextView)this.rootView.findViewById(R.id.title);

        this.messageView = (TextView)this.rootView.findViewById(R.id.msg);
        this.messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.cancelButton.setOnClickListener(view -> SharePopupWindow.this.dismiss());
        this.setContentView(this.rootView);
        // The window resizes when the keyboard opens.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup fills the screen, so taps outside the panel land on rootView and can dismiss
        // it.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // rootView must be focusable to receive the back key in its key listener.
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(null);
        // A release above the top of pop_layout dismisses the popup. Returning true consumes every
        // touch, so nothing reaches the views underneath.
        this.rootView.setOnTouchListener((view, event) -> {
            final int top = SharePopupWindow.this.rootView.findViewById(R.id.pop_layout).getTop();
            final int y = (int)event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP && y < top) {
                SharePopupWindow.this.dismiss();
            }
            return true;
        });
        this.rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                // Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SharePopupWindow.this.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitle(final int text) {
        this.titleView.setText(text);
        this.titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(final String message) {
        // Null or empty text hides the view with GONE, so it takes no space.
        if (TextUtils.isEmpty(message)) {
            this.messageView.setVisibility(View.GONE);
            return;
        }
        this.messageView.setText(message);
        this.messageView.setVisibility(View.VISIBLE);
    }

    public GridView getButtonGrid() {
        return this.buttonGrid;
    }
}
