/*
 * Background startup work launched by AppLifecycleHelper.startInitTask on its own thread. After a
 * 100 ms pause, it posts the prepare-data progress dialog to the UI thread. It then calls the
 * startup helpers in a fixed order on this worker thread and picks a contact sync when a phone is
 * bound. Finally it posts StartupPostTask, which hides the dialog and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.data.AccountData;

public final class StartupTask implements Runnable {
    public final Activity activity;
    public final String selectedBar;
    public final String openUrl;
    public StartupTask(Activity activity, String selectedBar, String openUrl) {
        this.activity = activity;
        this.selectedBar = selectedBar;
        this.openUrl = openUrl;
    }
    @Override
    public void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showProgressDialog(
                                R.string.prepare_data, false);
                    } else if (activity instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) activity).showProgressDialog(
                                R.string.prepare_data, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        AppLifecycleHelper.stopMyServiceLegacy();
        AppLifecycleHelper.refreshImConnection();
        AppLifecycleHelper.stopJyServiceQuietly();
        AppLifecycleHelper.stopLocationUpload();
        AppLifecycleHelper.syncGroups();
        AppLifecycleHelper.runStartupServices();
        try {
            if (!TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
                // A last-sync time of "0", as set by resetOnLanguageChange, leads to syncAccount,
                // and any other value to syncContacts(false, false). Sync exceptions are swallowed
                // so that StartupPostTask is still posted.
                if ("0".equals(AccountData.getInstance().getLasttime())) {
                    AppLifecycleHelper.syncAccount();
                } else {
                    AppLifecycleHelper.syncContacts(false, false);
                }
            }
        } catch (Exception e) {

        }
        activity.runOnUiThread(new StartupPostTask(this));
    }
}
