package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;

import com.ralreno.oncon.activity.BaseActivity;

/** A conversation's messages; opened with its "data", titled by its "entrance" when given. */
public class IMMessageListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String entrance = getIntent().getStringExtra("entrance");
        if (entrance != null) {
            setTitle(entrance);
        }
    }
}
