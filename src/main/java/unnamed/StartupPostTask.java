/*
 * Runs on the UI thread after StartupTask finishes its background work and hides the progress
 * dialog. If skipCallbacks is unset and neither selectedBar nor openUrl is present, it tells the
 * LISTENER_WEBVIEW listeners to close. Otherwise it clears earlier instances of this activity
 * class and opens the main activity with the navigation extras. The starting activity is finished
 * on every path.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class StartupPostTask implements Runnable {
    public final StartupTask task;

    public StartupPostTask(StartupTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        try {
            if (task.activity instanceof BaseActivity) {
                ((BaseActivity) task.activity).hideProgressDialog();
            } else if (task.activity instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) task.activity).hideProgressDialog();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (!AppConfig.skipCallbacks && TextUtils.isEmpty(task.selectedBar) && TextUtils.isEmpty(task.openUrl)) {
            try {
                // Iterates over a copy, so the loop does not walk the registered collection while
                // listeners run; each onClose failure is logged and the remaining listeners still
                // run.
                List listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance()
                        .getListeners("LISTENER_WEBVIEW"));
                for (WebViewListener l : (List<WebViewListener>) listeners) {
                    if (l != null) {
                        try {
                            l.onClose();
                        } catch (Exception e) {
                            Log.log(AppConfig.logTag, e.getMessage(), e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.log(AppConfig.logTag, e.getMessage(), e);
            }

        } else {
            MyApplication.getInstance().mActivityManager.clearActivitiesOf(task.activity.getClass());
            Intent intent = AppLifecycleHelper.createMainIntent(task.activity);
            AppLifecycleHelper.forwardNavExtras(task.activity, intent, task.selectedBar, task.openUrl);
            task.activity.startActivity(intent);
        }

        task.activity.finish();
    }
}
