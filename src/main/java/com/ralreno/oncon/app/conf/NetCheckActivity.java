package com.ralreno.oncon.app.conf;

import com.ralreno.oncon.activity.BaseActivity;

/** The network check screen opened from the conference settings. */
public class NetCheckActivity extends BaseActivity {
}
