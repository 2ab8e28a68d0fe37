/*
 * Runs an ApiCall on a new thread while a cancelable progress dialog shows, then posts back to the
 * main looper to dismiss the dialog and deliver the result. A cancel from the dialog sets a flag
 * and reports null at once, so the later result is dropped.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.R;

/**
 * Runs one server call on a worker thread behind a cancelable progress dialog and hands the
 * result to the listener on the main thread. Cancelling the dialog drops the result.
 */
public class ApiTask {
    public final Context context;
    public final TaskListener taskListener;
    public Object client;
    public ProgressDialog progressDialog;
    public volatile boolean cancelled;

    public ApiTask(Context context, TaskListener taskListener) {
        this.context = context;
        this.taskListener = taskListener;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setOnCancelListener(this::onCancel);
    }

    public void onCancel(DialogInterface dialog) {
        cancelled = true;
        if (taskListener != null) {
            taskListener.onResult(null);
        }
    }

    public void execute(final ApiCall call) {
        // Clears the flag left by an earlier cancel, so one task object can run again.
        cancelled = false;
        progressDialog.show();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final ApiResult result = call.run();
            main.post(() -> {
                // The dialog may already be gone after a cancel, so it is dismissed only while
                // still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!cancelled && taskListener != null) {
                    taskListener.onResult(result);
                }
            });
        }, "ApiTask").start();
    }
}
