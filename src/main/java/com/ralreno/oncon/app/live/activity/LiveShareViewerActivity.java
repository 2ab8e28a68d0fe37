package com.ralreno.oncon.app.live.activity;

/** Watches a live shared from a group the user is not in (extra liveData). */
public class LiveShareViewerActivity extends LivePlaybackActivity {
}
