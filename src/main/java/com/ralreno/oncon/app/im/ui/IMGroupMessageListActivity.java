package com.ralreno.oncon.app.im.ui;

import unnamed.ChatTypes;

/** A group's messages ("data" is the group id). */
public class IMGroupMessageListActivity extends IMMessageListActivity {
    @Override
    protected ChatTypes.ChatType chatType() {
        return ChatTypes.ChatType.GROUP;
    }
}
