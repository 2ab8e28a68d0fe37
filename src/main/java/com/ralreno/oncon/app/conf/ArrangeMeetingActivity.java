package com.ralreno.oncon.app.conf;

import com.ralreno.oncon.activity.BaseActivity;

/** Reserving a conference; screens showing reservations listen for list changes. */
public class ArrangeMeetingActivity extends BaseActivity {
    /** Told when the list of reserved conferences changes (key "CONF_LIST_UPDATE"). */
    public interface ConfListListener {
        void onConfListUpdated();
    }
}
