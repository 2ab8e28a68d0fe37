package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.LiveInfo;

/** Renames a live (extra liveData); the renamed live is returned as the result's liveData. */
public class LiveCreatorChangeNameActivity extends BaseActivity {
    public LiveInfo liveInfo;
    public EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveData");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setText(liveInfo.name);
        Button save = new Button(this);
        save.setText(R.string.app_live_rename);
        save.setOnClickListener(v -> {
            liveInfo.name = nameInput.getText().toString();
            new LiveController(this).saveLiveInfo(liveInfo);
            setResult(RESULT_OK, new Intent().putExtra("liveData", liveInfo));
            finish();
        });
        layout.addView(nameInput);
        layout.addView(save);
        setContentView(layout);
    }
}
