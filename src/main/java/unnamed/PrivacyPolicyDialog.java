/*
 * Shows a non-cancellable privacy-policy dialog with three actions. Agree dismisses the dialog and
 * then calls the AgreeListener, quit finishes the hosting activity, and the policy link opens
 * WebViewActivity with the policy URL. Click handlers are attached in onViewCreated to views from
 * the inflated layout. show logs any failure instead of throwing.
 */
package unnamed;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

public class PrivacyPolicyDialog extends DialogFragment implements View.OnClickListener{


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置用户点击对话框外围其它区域不会取消
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.agree){
            // The dialog is dismissed before the listener runs; the listener is optional and is
            // skipped when it is null.
            dismiss();
            if(agreeListener != null){
                agreeListener.onAgree();
            }
        }else if(v.getId() == R.id.quit){
            // Quit closes the whole hosting activity, not just the dialog.
            getActivity().finish();
        }else if(v.getId() == R.id.xieyiurl){
            Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
            // The page address is passed under the extra key "url" and read from a string
            // resource.
            webIntent.putExtra("url",getActivity().getString(R.string.privacy_policy_url));
            startActivity(webIntent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window content is set, which is why
        // it is done here rather than after the view exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return  inflater.inflate(R.layout.userguideactprivacydialoglayout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // All three ids must exist in the inflated layout; otherwise findViewById returns null and
        // setting the listener throws.
        view.findViewById(R.id.agree).setOnClickListener(this);
        view.findViewById(R.id.quit).setOnClickListener(this);
        view.findViewById(R.id.xieyiurl).setOnClickListener(this);

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            // Any Throwable from the transaction is logged rather than thrown, and the caller gets
            // -1 in place of the back-stack id that super.show returns.
            return super.show(transaction,tag);
        } catch (Throwable e) {
            Log.b(e);
        }
        return -1;
    }

    public AgreeListener agreeListener;

    /**
     * 设置用户同意监听
     */
    public void setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public interface  AgreeListener{

        void onAgree();
    }
}
