/*
 * Confirmation dialog for deleting a live item. Its message is two string resources with liveName
 * between them. Cancel only dismisses, while OK dismisses and then calls the listener passed to
 * setConfirmListener. onCreate sets the layout before initViews looks up the views, then centers
 * the window at full width and lets a tap outside cancel it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class LiveDeleteDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public TextView cancelButton;
    public TextView okButton;
    public TextView deleteMsgView;
    /**
     * Must be set before OK is tapped, because onClick calls it without a null check.
     */
    public OnConfirmListener confirmListener;
    public String liveName;

    public LiveDeleteDialog(Context context,String liveName) {
        super(context, R.style.Dialog);
        this.context = context;
        this.liveName = liveName;
    }

    /**
     * 初始化控件
     */
    public final void initViews() {

        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        okButton = (TextView) findViewById(R.id.tv_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        deleteMsgView = findViewById(R.id.tv_delete_msg);
        // String concatenation turns a null liveName into the text "null".
        deleteMsgView.setText(context.getString(R.string.live_del_msg_one)+liveName+context.getString(R.string.live_del_msg_two));
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            this.dismiss();
        } else if (id == R.id.tv_ok) {
            // Dismissing first means the dialog is already closing when the listener runs.
            this.dismiss();
            confirmListener.onConfirm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrange_live_del_dialog);
        // initViews must follow setContentView, because findViewById finds nothing before the
        // layout is set.
        initViews();

        Window window = getWindow();
        // 设置显示位置和动画
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomToTopAnim);
        WindowManager.LayoutParams wl = window.getAttributes();

        // 以下这两句是为了保证按钮可以水平满屏
        this.getWindow().getDecorView().setPadding(150, 50, 150, 0);
        // With MATCH_PARENT width the dialog spans the screen minus the side padding set just
        // above. That padding is in raw pixels, not dp, so the gap looks different across screen
        // densities.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 应用窗口尺寸
        window.setAttributes(wl);
        // 设置点击外围解散
        setCanceledOnTouchOutside(true);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

}
