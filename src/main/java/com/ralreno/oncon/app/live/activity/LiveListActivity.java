/*
 * Lists a group's lives by name. load asks the controller for the group's history, refills the
 * lives list and the adapter together, and leaves out lives whose state is "2". A tap hands the
 * matching live to the controller's dialog, and a true dialog result or an OK result for request 0
 * reloads the list.
 */
package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.List;

import unnamed.LiveInfo;

/** A group's past lives (extra groupId) since yesterday; a tap opens the live's actions. */
public class LiveListActivity extends BaseActivity {
    public String groupId;
    public LiveController liveController;
    public ListView listView;
    /**
     * lives and the adapter's names share positions: index i of one is index i of the other, which
     * the click listener relies on.
     */
    public final List<LiveInfo> lives = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        liveController = new LiveController(this);
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                liveController.showLiveDialog(this, lives.get(position), (action, result) -> {
                    if (result) {
                        load();
                    }
                }));
        setContentView(listView);
        load();
    }

    /** Back from a rename (request 0): the list reloads with the new name. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            load();
        }
    }

    public void load() {
        liveController.loadLiveHistory(groupId, response -> {
            // Both lists are cleared before refilling, so repeated loads give no duplicates; e.g.
            // three lives with states "1", "2", "0" give two rows.
            lives.clear();
            adapter.clear();
            for (LiveInfo live : response.lives) {
                if (!"2".equals(live.state)) {
                    lives.add(live);
                    adapter.add(live.name);
                }
            }
        });
    }
}
