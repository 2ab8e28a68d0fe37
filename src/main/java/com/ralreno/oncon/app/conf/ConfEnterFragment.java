/*
 * Lists the conference records that ConferenceController has saved and joins a conference through
 * ConferenceManager. The number comes either from the typed field or from a tapped record's
 * confPass. The receiver is registered only while the view exists. records and the list rows are
 * rebuilt together, so a row's position indexes records.
 */
package com.ralreno.oncon.app.conf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfData;
import unnamed.ConferenceController;
import unnamed.ConferenceManager;

/**
 * Enters a conference by its number, or by one of the recent records that the conference screen
 * keeps (ConferenceController.saveConfRecord); the records are read again on its broadcast.
 */
public class ConfEnterFragment extends Fragment {
    public EditText numberEdit;
    public ListView recordList;
    public final List<ConfData> records = new ArrayList<>();
    public ConferenceController controller;
    public final ConfRecordReceiver recordReceiver = new ConfRecordReceiver();

    /** Told by the conference screen that a record was saved. */
    public class ConfRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecords();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_conf_enter_fragment, container, false);
        numberEdit = view.findViewById(R.id.conf_number);
        recordList = view.findViewById(R.id.conf_records);
        controller = new ConferenceController(requireActivity());
        view.findViewById(R.id.conf_join).setOnClickListener(v -> join(numberEdit.getText().toString().trim()));
        // The position indexes records directly because loadRecords builds exactly one row per
        // record, in the same order.
        recordList.setOnItemClickListener((parent, item, position, id) -> join(records.get(position).confPass));
        // Registered here and unregistered in onDestroyView, so loadRecords only runs while
        // recordList exists.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(recordReceiver,
                new IntentFilter("conf.ConfEnterFragment.ConfRecordReceiver"));
        // This is the first fill; later fills come from the receiver.
        loadRecords();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(recordReceiver);
        // Releases the controller made in onCreateView; a new one is made if the view is created
        // again.
        controller.onRelease();
        super.onDestroyView();
    }

    public void loadRecords() {
        // Clearing first stops records from doubling on each reload.
        records.clear();
        records.addAll(controller.loadConfRecords(requireContext()));
        List<String> rows = new ArrayList<>();
        for (ConfData record : records) {
            // For example, confPass "123" with attendInfo "Room A" shows "123  Room A"; with no
            // attendInfo it shows just "123".
            rows.add(TextUtils.isEmpty(record.attendInfo) ? record.confPass : record.confPass + "  " + record.attendInfo);
        }
        recordList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    /** Opens the conference screen on that number; an empty number is refused. */
    public void join(String number) {
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(requireContext(), R.string.app_conf_enter_number_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both the trimmed typed text and a record's stored number reach this point; only
        // emptiness is checked.
        new ConferenceManager(requireActivity()).join(number, "2", "");
    }
}
