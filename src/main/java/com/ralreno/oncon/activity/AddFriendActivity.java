package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** Adds a contact from a scanned card: shows its name and mobile number. */
public class AddFriendActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        setTitle(R.string.add_friend);
        ((TextView) findViewById(R.id.add_friend_name)).setText(getIntent().getStringExtra("qrcode_name"));
        ((TextView) findViewById(R.id.add_friend_mobile)).setText(getIntent().getStringExtra("qrcode_mobile"));
    }
}
