/*
 * Lets the user pick groups and passes the pick to the controller. onCreate copies the engine's
 * group infos into groups and shows their names in a multiple-choice list; the send button
 * collects the ids of the checked rows. The ids, the live and backToLive go to showShareDialog,
 * and subclasses override backToLive to change where sending leads.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppEngine;
import unnamed.LiveInfo;

/** Shares a live (extra liveData) to the groups the user picks. */
public class LiveShareActivity extends BaseActivity {
    public LiveInfo liveInfo;
    public LiveController liveController;
    public ListView listView;
    public Button sendButton;
    /**
     * groups keeps the order of the names list, so checked row i maps to groups.get(i).
     */
    public final List<SIXmppGroupInfo> groups = new ArrayList<>();

    /** Whether sending returns to the creator's live screen. */
    public boolean backToLive() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveData");
        liveController = new LiveController(this);
        groups.addAll(AppEngine.getInstance().getGroupInfos());
        List<String> names = new ArrayList<>();
        for (SIXmppGroupInfo group : groups) {
            names.add(group.name);
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        sendButton = new Button(this);
        sendButton.setText(R.string.send);
        // Sending with nothing checked still calls showShareDialog, with an empty list; e.g. rows
        // 0 and 2 of three checked give the ids of groups 0 and 2.
        sendButton.setOnClickListener(v -> {
            ArrayList<String> targets = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                if (listView.isItemChecked(i)) {
                    targets.add(groups.get(i).groupid);
                }
            }
            liveController.showShareDialog(liveInfo, targets, backToLive());
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The button is added first, so it sits above the list in the vertical layout.
        layout.addView(sendButton);
        layout.addView(listView);
        setContentView(layout);
    }
}
