/*
 * Edits a conference reservation. The form is filled from the ConfInfoData extra when one is
 * passed, and save sends the name, start and end with the reservationid extra to the server on a
 * worker thread. On success every listener registered in MyApplication under "CONF_LIST_UPDATE" is
 * told and the screen closes. On failure the server's message, or a default text, is shown.
 * Screens that want to hear of changes must register under that key.
 */
package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ConfInfoData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ServerConfig;
import unnamed.StringUtil;

/** Reserving a conference; screens showing reservations listen for list changes. */
public class ArrangeMeetingActivity extends BaseActivity {
    /** Told when the list of reserved conferences changes (key "CONF_LIST_UPDATE"). */
    public interface ConfListListener {
        void onConfListUpdated();
    }

    private EditText nameEdit;
    private EditText startEdit;
    private EditText endEdit;
    // the reservation edited, from ConfInfoActivity
    private String reserveId;

    /** Tells every ConfListListener, on a copy so listeners may unregister while told. */
    public static void notifyConfListUpdate() {
        ArrayList<ConfListListener> listeners = new ArrayList<ConfListListener>();
        listeners.addAll(MyApplication.getInstance().getListeners("CONF_LIST_UPDATE"));
        for (ConfListListener listener : listeners) {
            // Null entries are skipped rather than stopping the rest of the notification.
            if (listener != null) {
                listener.onConfListUpdated();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_conf_arrange_activity);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.app_conf_arrange_title));
        nameEdit = (EditText) findViewById(R.id.et_conf_name);
        startEdit = (EditText) findViewById(R.id.et_conf_start);
        endEdit = (EditText) findViewById(R.id.et_conf_end);

        // Null when the extra is absent; it is passed to updateReservation as it is.
        reserveId = getIntent().getStringExtra("reservationid");
        // null when ConfInfoActivity opened this before its query came back
        ConfInfoData info = (ConfInfoData) getIntent().getSerializableExtra("ConfInfoData");
        if (info != null) {
            nameEdit.setText(info.getConfName());
            startEdit.setText(info.getStartTime());
            endEdit.setText(info.getEndTime());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.tv_save) {
            save();
        }
    }

    /** Sends the fields to the server off the UI thread; on success the listeners reload and this closes. */
    private void save() {
        // The fields are read and trimmed on the UI thread before the worker starts, because views
        // must not be touched from the worker.
        final String name = nameEdit.getText().toString().trim();
        final String start = startEdit.getText().toString().trim();
        final String end = endEdit.getText().toString().trim();
        // The dialog stays up until the UI-thread callback hides it, whatever the result.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = new ServerConfig(MyApplication.getInstance())
                        .updateReservation(reserveId, name, start, end);
                // The result is handled back on the UI thread because it hides the dialog, shows
                // toasts and finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (result.isSuccess()) {
                            // Listeners are told before finish, so screens that are still open
                            // reload the changed list.
                            notifyConfListUpdate();
                            finish();
                        } else {
                            // An empty or null server message falls back to the generic failure
                            // text.
                            toastToMessage(StringUtil.isEmpty(result.getMsg())
                                    ? getString(R.string.app_conf_arrange_fail) : result.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}
