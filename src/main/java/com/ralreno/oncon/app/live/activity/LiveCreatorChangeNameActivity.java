package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.LiveApi;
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
        // The result is set once the server has the new name, so the caller reloads it.
        save.setOnClickListener(v -> {
            liveInfo.name = nameInput.getText().toString();
            new Thread(() -> {
                new LiveApi(this).saveLive(liveInfo);
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("liveData", liveInfo));
                    finish();
                });
            }).start();
        });
        layout.addView(nameInput);
        layout.addView(save);
        setContentView(layout);
    }
}
