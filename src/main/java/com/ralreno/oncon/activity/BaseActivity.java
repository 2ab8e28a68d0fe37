package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** Base of the app's screens: content, clicks, toasts, the progress dialog and the share sign-out. */
public class BaseActivity extends Activity implements View.OnClickListener {
    private ProgressDialog progressDialog;

    public void initContentView(int layoutId) {
        setContentView(layoutId);
    }

    /** Clicks of the screen's views, the title's back button among them. */
    @Override
    public void onClick(View v) {
    }

    public void toastToMessage(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    public void toastToMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int messageId, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Signs the user out of the Weibo share platform. */
    public void removeWeiboAuthors() {
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, null);
    }

    // live: the screen width the floats are placed by
    public static int screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    // IM: the app's language as "lang_COUNTRY", e.g. "zh_CN"
    public static String getLang() {
        java.util.Locale locale = java.util.Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
