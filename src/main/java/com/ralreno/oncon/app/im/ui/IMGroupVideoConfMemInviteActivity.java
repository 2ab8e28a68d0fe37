package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.activity.BaseActivity;

/** Picks members of the conference's group to invite. */
public class IMGroupVideoConfMemInviteActivity extends BaseActivity {
}
