/*
 * Filters a stored copy of conference entries by a case-insensitive substring of their names and
 * lists the matching names. Tapping a row opens that conference and closes the host activity.
 * bindDatas must run before bindQueryText, because filtering reads only the stored items. The list
 * and adapter exist only after onCreateView.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfLiveItem;

/** The conference log's entries whose name holds the search text; a tap opens the conference. */
public class SearchLiveListFragment extends Fragment {
    public final List<ConfLiveItem> items = new ArrayList<>();
    /**
     * Kept in the same order as the adapter rows, so a tapped position indexes straight into it.
     */
    public final List<ConfLiveItem> results = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public ListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(0xFFFFFFFF); // drawn over the full list
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), ConfActivity.class);
            // The position is valid only while results and the adapter's rows match, which
            // bindQueryText keeps by filling both from the same loop.
            intent.putExtra("ROOMID", results.get(position).id);
            startActivity(intent);
            getActivity().finish();
        });
        return listView;
    }

    public void bindDatas(List<ConfLiveItem> datas) {
        items.clear();
        items.addAll(datas);
    }

    public void bindQueryText(String text) {
        results.clear();
        // Null becomes empty, and an empty or blank query leaves results empty. For example, " Ab
        // " becomes "ab" and matches the name "Lab Meeting".
        String query = text == null ? "" : text.trim().toLowerCase();
        if (!query.isEmpty()) {
            for (ConfLiveItem item : items) {
                if (item.name != null && item.name.toLowerCase().contains(query)) {
                    results.add(item);
                }
            }
        }
        // Before onCreateView the adapter is null: results are still computed, but nothing is
        // shown until a later call.
        if (adapter != null) {
            adapter.clear();
            for (ConfLiveItem item : results) {
                adapter.add(item.name);
            }
        }
    }
}
