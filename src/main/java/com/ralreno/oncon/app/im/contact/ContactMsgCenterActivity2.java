package com.ralreno.oncon.app.im.contact;

import com.ralreno.oncon.activity.BaseActivity;

/** The contact picker: with launch 24 it picks conference members to invite. */
public class ContactMsgCenterActivity2 extends BaseActivity {
}
