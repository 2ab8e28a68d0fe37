/*
 * Renders a message's content into this text view according to its kind. The raw text is parsed
 * once into fields. Instant-meeting and conference-invite content is recognised from the text
 * first; everything else is chosen by content type. The branches use helpers for SIP icons and
 * text, locations, file names, faces, HTML and link items. The live branches look up display names
 * through the contact manager and decode shared-live details with liveDetails. Subclasses override
 * setMessage to draw special rows.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import unnamed.AppEngine;
import unnamed.ContentDetector;
import unnamed.ImMessageUtil;
import unnamed.LinkTextMessageItem;
import unnamed.MessageView;
import unnamed.TextChecker;
import unnamed.TextCodec;

/**
 * A message's content in its row, drawn by kind: text with faces, SIP call records, instant
 * meetings, conference invites, locations, files, a live's end and a shared live, link texts,
 * HTML, and a label for media.
 */
public class MsgTextView extends TextView implements MessageView {
    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // A null textContent becomes "", so the parser and content checks below never get null.
        String content = message.textContent == null ? "" : message.textContent;
        HashMap<String, String> fields = ImMessageUtil.parseFields(content);
        // Removes any left icon a previous message set on this view, so only SIP call rows show
        // one.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The content checks come before the type switch, so a meeting or invite is recognised
        // from its text whatever its content type.
        if (TextChecker.isVideoConfMsg(content)) {
            setText(ImMessageUtil.getInstantMeetingText(message));
        } else if (ContentDetector.isConfInviteMsg(content)) {
            setText(getContext().getString(R.string.msg_conf_invite, fields.get("name"), fields.get("confid")));
        } else {
            switch (message.contentType) {
                case TYPE_SIP_CALL:
                    setCompoundDrawablesWithIntrinsicBounds(ImMessageUtil.getSipCallIcon(message), 0, 0, 0);
                    setText(ImMessageUtil.getSipCallText(message));
                    break;
                case TYPE_LOC:
                    String[] location = ImMessageUtil.parseLocation(content);
                    // When location[3] is non-empty it is shown in place of location[0]. Only web
                    // URLs in it become links.
                    setText(ImMessageUtil.linkify(location[3] == null || location[3].isEmpty() ? location[0] : location[3],
                            Linkify.WEB_URLS));
                    // LinkMovementMethod makes the link spans respond to taps; without it they
                    // would only be drawn.
                    setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case TYPE_FILE:
                    setText(ImMessageUtil.parseName(content));
                    break;
                case TYPE_LIVE_START_AND_END:
                    // a live's end row (its start row has a holder of its own)
                    setText(getContext().getString(R.string.msg_live_end_msg_center,
                            displayName(fields.get("liveCreatorUsername")), fields.get("liveName")));
                    break;
                case TYPE_LIVE_OP_61:
                    // a shared live: its details travel as base64 JSON in content
                    JSONObject details = liveDetails(fields.get("content"));
                    // optString returns "" for a missing key, and liveDetails returns an empty
                    // object on bad input, so a broken share still renders with blank parts.
                    setText(getContext().getString(R.string.msg_live_share, details.optString("liveName"),
                            displayName(details.optString("liveCreatorUsername"))));
                    break;
                case TYPE_LINK_MSG:
                    // The link item parses the message itself and then fills this view, so this
                    // branch sets no text directly.
                    LinkTextMessageItem item = new LinkTextMessageItem();
                    item.parseContent(message);
                    item.bindContentView(this);
                    break;
                case TYPE_APP_MSG:
                case TYPE_HTML_TEXT:
                    setText(ImMessageUtil.toSpannableContent(getContext(), message));
                    break;
                case TYPE_IMAGE:
                case TYPE_AUDIO:
                case TYPE_VIDEO:
                case TYPE_SNAP_PIC:
                case TYPE_TALK_PIC:
                case TYPE_DYN_EXP:
                    // Media rows show only a bracketed label with the content type's enum name
                    // filled into the resource. For example, an image passes "TYPE_IMAGE" as the
                    // format argument.
                    setText("[" + getContext().getString(R.string.image_or_media, message.contentType.name()) + "]");
                    break;
                default:
                    // Prefers the text field, then the content field, then the raw content. So a
                    // plain string with neither field is shown unchanged.
                    String text = fields.containsKey("text") ? fields.get("text")
                            : fields.containsKey("content") ? fields.get("content") : content;
                    // Face images are turned into spans first, then web URLs are linkified on the
                    // same spannable, so both kinds of span are kept.
                    Spannable spannable = new SpannableString(ImMessageUtil.toFaceSpanned(getContext(), text, this));
                    Linkify.addLinks(spannable, Linkify.WEB_URLS);
                    setText(spannable);
                    // Needed for the URL spans just added to react to taps.
                    setMovementMethod(LinkMovementMethod.getInstance());
                    break;
            }
        }
    }

    /**
     * Resolves a username to the name the contact manager shows for it.
     */
    private static String displayName(String username) {
        return AppEngine.getInstance().getContactManager().getDisplayName(username);
    }

    /**
     * Decodes the content with TextCodec and parses the result as JSON. A decode error
     * (IllegalArgumentException) or malformed JSON is logged and returns an empty object, so
     * callers never get null.
     */
    private static JSONObject liveDetails(String content) {
        try {
            return new JSONObject(new String(TextCodec.decode(content)));
        } catch (JSONException | IllegalArgumentException e) {
            Log.exception(e);
            return new JSONObject();
        }
    }
}
