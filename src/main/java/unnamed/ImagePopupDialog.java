/*
 * Shows a PopupData item as a dialog with a title, a rounded image loaded by Glide, a confirm
 * action and a cancel button. The constructor inflates and wires the views once; bind fills them
 * for one item and can be called again to rebind. getInstance and show share one lock object, so
 * at most one caller at a time rebuilds the shared dialog or posts a show. show returns early if
 * the dialog is already visible and otherwise hands the real show to the owning activity's UI
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class ImagePopupDialog extends Dialog {
    /**
     * View references set by initViews during construction and reused by every bind.
     */
    public View contentView;
    public TextView titleView;
    public ImageView imageView;
    public ImageView cancelView;
    public TextView confirmView;

    /**
     * Title as shortened by TextFormatUtil.subTitle during the latest bind.
     */
    public String titleText;

    /**
     * Current shared dialog; read first without the lock, then checked again under it.
     */
    public static ImagePopupDialog instance;
    public static final Object lock = new Object();

    public ImagePopupDialog(Context context) {
        // Views are built here, so they already exist when bind or show is first called.
        super(context, R.style.CommentDialog);
        initViews();
    }

    /**
     * The context must be an Activity (the dialog wraps it in its theme), because the cast below
     * throws otherwise. The real show is posted to its UI thread, and failures such as a finished
     * activity are logged rather than thrown.
     */
    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        synchronized (lock) {
            if (isShowing())
                return;
            // Dialog's getContext() is a wrapper around the themed context, so unwrapping it once
            // yields the context passed to the constructor.
            Activity activity = (Activity) ((ContextWrapper) getContext()).getBaseContext();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ImagePopupDialog.super.show();
                    } catch (Throwable t) {
                        Log.a(t);
                    }
                }
            });
        }
    }

    /**
     * Process-wide singleton bound to the activity that asks for it; another activity gets a new one.
     */
    public static ImagePopupDialog getInstance(Context context) {
        // Base contexts are compared by identity; for the same context the existing dialog is
        // returned with whatever it was last bound to.
        if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
            synchronized (lock) {
                if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context) {
                    instance = new ImagePopupDialog(context);
                }
            }
        }
        return instance;
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against a throwaway FrameLayout without attaching gives contentView layout
        // params from the layout's root attributes, which setContentView then uses.
        contentView = inflater.inflate(R.layout.widget_ext51msg_popupwindow, new FrameLayout(getContext()), false);
        FrameLayout popLayout = (FrameLayout) contentView.findViewById(R.id.pop_layout);
        titleView = (TextView) contentView.findViewById(R.id.title);
        cancelView = (ImageView) contentView.findViewById(R.id.cancel);
        confirmView = (TextView) contentView.findViewById(R.id.confirm);
        imageView = (ImageView) contentView.findViewById(R.id.image);

        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImagePopupDialog.this.dismiss();
            }
        });

        // with the layout's own width
        setContentView(contentView, contentView.getLayoutParams());
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
    }

    public void bind(final PopupData popupData) {
        try {
            // Any exception, such as a null popupData.image, is logged, and the views may be left
            // only partly updated.
            titleText = TextFormatUtil.subTitle(popupData.title);
            titleView.setText(titleText);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.bg_ext51pop)
                    .fitCenter()
                    .transform(new RoundCornerTransform(10));
            // The request is tied to the application context rather than the activity; the
            // placeholder shows until the image arrives.
            Glide.with(MyApplication.getInstance())
                    .load(popupData.image.url)
                    .apply(options)
                    .into(imageView);
            // The listener is replaced on every bind, so confirm acts on the latest data, running
            // its onClick before dismissing.
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupData.onClick(v);
                    ImagePopupDialog.this.dismiss();
                }
            });
        } catch (Exception e) {
            Log.a(AppConfig.TAG, e.getMessage(), e);
        }
    }
}
