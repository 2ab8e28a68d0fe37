package com.ralreno.oncon.api;

/** An IM message: its id, sender and text. */
public class SIXmppMessage {
    public String id;
    public String from;
    public String textContent;

    // IM and live: the message's recipient, kind, direction, send state and times
    /** What a message carries; the chat list picks a row type by it. */
    public enum ContentType {
        TYPE_TEXT, TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_FILE, TYPE_LOC, TYPE_DYN_EXP, TYPE_SIP_CALL,
        TYPE_VIDEO_CONF, TYPE_CONF_65, TYPE_INTERCOM, TYPE_TEAM, TYPE_SYSTEM, TYPE_REPEAL, TYPE_LINK_MSG,
        TYPE_HTML_TEXT_2, TYPE_HTML_TEXT_GENERAL, TYPE_WEBPAGE, TYPE_WEBPAGE2, TYPE_POPUP, TYPE_NEWS,
        TYPE_TALK_PIC, TYPE_SNAP_PIC, TYPE_PUBLICACCOUNT_NAMECARD, TYPE_IMAGE_TEXT, TYPE_INVOKE_OFFLINE_WEBAPP,
        TYPE_LUCKY_PACKET_SEND, TYPE_LUCKY_PACKET_RECEIVE, TYPE_LUCKY_PACKET_EXPIRE, TYPE_LUCKY_PACKET_REFUND,
        TYPE_LUCKY_PACKET_ENTRY_RESULT, TYPE_LIVE_START_AND_END, TYPE_LIVE_OP, TYPE_LIVE_OP_61, TYPE_GROUP_TASK,
        TYPE_GROUP_TASK_OTHER, TYPE_MESSAGE_RECORD, TYPE_50_MIDDLE_TIP, TYPE_50_WINDOW_TOP_RIGHT, TYPE_50_dialogbox,
        TYPE_APP_MSG, TYPE_HTML_TEXT
    }

    public enum SourceType {
        SEND_MESSAGE, RECEIVE_MESSAGE
    }

    public enum SendStatus {
        STATUS_DRAFT, STATUS_SENT, STATUS_ERROR
    }

    public String to;
    public String textTranslation;
    public ContentType contentType = ContentType.TYPE_TEXT;
    public SourceType sourceType = SourceType.RECEIVE_MESSAGE;
    public SendStatus status = SendStatus.STATUS_SENT;
    public long time;
    public String time4show;
    public String clicked;
}
