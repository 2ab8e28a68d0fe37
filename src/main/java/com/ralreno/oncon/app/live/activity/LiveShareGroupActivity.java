package com.ralreno.oncon.app.live.activity;

/** The creator shares the running live to groups, then returns to it. */
public class LiveShareGroupActivity extends LiveShareActivity {
    @Override
    public boolean backToLive() {
        return true;
    }
}
