package com.ralreno.oncon.app.im.ui;

/** A group's owners and managers among its members. */
public class IMGroupHostSetActivity extends GroupMembersActivity {
}
