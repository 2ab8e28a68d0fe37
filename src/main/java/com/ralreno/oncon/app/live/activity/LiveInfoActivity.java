package com.ralreno.oncon.app.live.activity;

/** A live opened by its id from outside a group: its details. */
public class LiveInfoActivity extends LiveDetailActivity {
}
