/*
 * Runs one server request on a new background thread, optionally behind a cancellable progress
 * dialog, and hands the resulting ResponseData to a ResultCallback. Each start method wraps one
 * RequestClient call in a RequestTask and passes it to execute. execute picks the dialog text from
 * loadingType, shows the dialog, runs the task, reports the result and then dismisses the dialog.
 * Cancelling the dialog cancels the client and notifies the optional CancelCallback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralreno.oncon.R;

public class LoadingRequest implements DialogInterface.OnCancelListener {

    /**
     * Read once before showing the dialog and again after the task finishes, so both reads must be
     * true for show and dismiss to pair up.
     */
    public boolean showDialog = true;
    public Context context;
    public MessageHandler handler = new MessageHandler();
    public RequestClient client;
    public ProgressDialog progressDialog;
    public ResultCallback resultCallback;
    public CancelCallback cancelCallback;
    /**
     * Chooses a one-shot progress text for the next execute: 1 selects the registration text and 2
     * the login text. execute then resets it to 0, and later requests keep whatever message was
     * last set on the dialog.
     */
    public int loadingType;

    public LoadingRequest(Context ctx, ResultCallback callback) {
        context = ctx;
        resultCallback = callback;

        // Each instance owns one RequestClient and one dialog, and every request it starts reuses
        // them; the dialog begins with the generic loading text.
        client = new RequestClient(ctx);
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(ctx.getString(R.string.loading));
        progressDialog.setOnCancelListener(this);
    }

    /**
     * Runs when the user cancels the dialog: the client is cancelled first, then the optional
     * cancel callback runs. This method does not touch the worker thread itself.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (client != null) {
            client.cancel();
        }
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    public void setShowDialog(boolean show) {
        showDialog = show;
    }

    /**
     * Like the other start methods, this captures its arguments in a RequestTask that calls the
     * matching RequestClient method on the worker thread.
     */
    public void startQueryWithCode(final String phoneNum, final String op, final int provinceID, final String optype, final String channel) {
        execute(new RequestTask() {
            @Override
            public ResponseData run() {
                return client.queryWithCode(phoneNum, op, provinceID, optype, channel);
            }
        });
    }

    public void startRequest(final String phone, final String smsKey, final String sendTime, final String loginName,
                             final String checkNum, final String loginType) {
        execute(new RequestTask() {
            @Override
            public ResponseData run() {
                return client.request(phone, smsKey, sendTime, loginName, checkNum, loginType);
            }
        });
    }

    public void startRequest(final String phone, final String loginName, final String checkNum, final String loginType) {
        execute(new RequestTask() {
            @Override
            public ResponseData run() {
                return client.request(phone, loginName, checkNum, loginType);
            }
        });
    }

    public void startRequestWithCode(final String phone, final String key, final int countryCode, final String sendTime, final String loginType) {
        execute(new RequestTask() {
            @Override
            public ResponseData run() {
                return client.requestWithCode(phone, key, countryCode, sendTime, loginType);
            }
        });
    }

    public final void execute(final RequestTask task) {
        // A null task returns at once, without showing the dialog or calling back.
        if (task == null)
            return;

        //Login and registration use their own progress text.
        if (loadingType == 1) {
            progressDialog.setMessage(context.getResources().getText(R.string.tip_register_loading));
            loadingType = 0;
        } else if (loadingType == 2) {
            progressDialog.setMessage(context.getResources().getText(R.string.tip_login_loading));
            loadingType = 0;
        }
        if (showDialog)
            progressDialog.show();

        // The task, the avatar message and the result callback all run on this new thread, not on
        // the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                ResponseData res = task.run();
                if (res != null) {
                    String avatar;
                    // The avatar string is normalized and trimmed. It is posted to handler only
                    // when it is non-blank and the status is "1", and that post happens before the
                    // callback runs.
                    avatar = ImageUtil.normalize(res.getAvatar()).trim();
                    if (!avatar.equals("")) {
                        if (res.getStatus().equals("1")) {
                            Message msg = new Message();
                            msg.obj = avatar;
                            handler.sendMessage(msg);
                        }
                    }
                    if (resultCallback != null)
                        resultCallback.onResult(res);
                } else {
                    // A null task result is reported as a fresh ResponseData with code "1", so the
                    // callback never receives null.
                    ResponseData res2 = new ResponseData();
                    res2.setCode("1");
                    if (resultCallback != null)
                        resultCallback.onResult(res2);
                }
                if (showDialog)
                    progressDialog.dismiss();


            }
        }).start();

    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the LoadingRequest. It receives the avatar string in msg.obj but does nothing beyond the
     * default handling.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


        }
    }

    public interface ResultCallback {
        void onResult(ResponseData data);
    }

    public interface CancelCallback {
        void onCancel();
    }

    public interface RequestTask {
        ResponseData run();
    }
}
