package com.ralreno.oncon.app.im.ui;

/** A group's members with their roles. */
public class IMGroupMemMngActivity extends GroupMembersActivity {
}
