/*
 * Turns a list of chat messages into list rows, with one row layout for each kind of message.
 * getItemViewType maps each message to its content type's ordinal, or to a negative code for
 * special cases found in the message text. getView turns that code into a holder subclass,
 * inflates the holder's layout once, and reuses the holder through the view's tag. ViewHolder sets
 * alignment, avatars and bubble background and passes the message to the content view;
 * StatusHolder adds send and receive indicators, and NoBubbleHolder turns the background off.
 * getView copies the chat-wide fields and listeners onto the holder before bindMessage, because
 * bindMessage reads them. The adapter also keeps the multi-select state and writes translations
 * back into its messages.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.audio.MiniIlbcPlayerView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.MsgCreateGroupView;
import com.ralreno.oncon.widget.MsgDeviceView;
import com.ralreno.oncon.widget.MsgLiveCommentView;
import com.ralreno.oncon.widget.MsgLuckyPacketNotiView;
import com.ralreno.oncon.widget.MsgRepealView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;
import com.ralreno.oncon.widget.MsgSendStatusView;
import com.ralreno.oncon.widget.MsgTextView;
import com.ralreno.oncon.widget.MsgTipView;
import com.ralreno.oncon.widget.MsgUrgeStatusView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter implements TranslationListener {

    /**
     * Selected messages keyed by message id. The checkbox listeners in getView and
     * setSelectionMode write to it, and updateCheckBox reads it on every bind.
     */
    public Map<String, SIXmppMessage> checkedMessages = new HashMap<>();
    public Context context;
    public MessageLoader messageLoader;
    public View.OnClickListener headClickListener;
    public View.OnClickListener contentClickListener;
    public ConferenceManager contactData;
    public PreferenceUtil resourceHelper;
    public List<SIXmppMessage> messages;
    /**
     * Defaults to an empty string rather than null, so the StringUtil.isBlank check in
     * StatusHolder has a value to test before the constructor assigns one.
     */
    public String chatId = "";
    public ChatTypes.ChatType chatType;
    /**
     * Only set for non-group chats. In a group chat it stays null and is passed as null to
     * ContentClickListener and to every holder.
     */
    public String peerId;
    /**
     * When true, every row shows its checkbox. setSelectionMode changes it and then refreshes the
     * list.
     */
    public boolean selectionMode = false;
    public SIXmppGroupInfo groupInfo;
    public MiniIlbcPlayerView audioPlayer;

    /**
     * The context must also implement ChatCallback, because it is cast to that type for
     * MessageLoader; any other context fails with a ClassCastException here.
     */
    public MessageListAdapter(Context context, ConferenceManager conferenceManager, String chat, String peerID, List<SIXmppMessage> messageList, ChatTypes.ChatType type) {
        this.context = context;
        this.chatId = chat;
        this.chatType = type;
        // The peer and the conference manager are kept only for non-group chats. Group chats leave
        // contactData and peerId null.
        if (chatType.ordinal() != ChatTypes.ChatType.GROUP.ordinal()) {
            peerId = peerID;
            contactData = conferenceManager;
        }
        // If PreferenceUtil cannot be built, the error is only logged and resourceHelper stays
        // null. CreateGroupHolder then receives a null helper.
        try {
            resourceHelper = new PreferenceUtil(context, "string");
        } catch (Exception e) {
            Log.e(e);
        }
        messages = messageList;
        // MessageLoader receives the same list instance that the adapter renders, so both see the
        // same inserts and removals. getView also uses it as the long-click listener on every
        // content view.
        messageLoader = new MessageLoader(context, messages, chatId, type, this, (ChatCallback) context);
        // The thread type given to HeadClickListener follows the chat type, with P2P as the
        // fallback for any other type. Only group chats look up group info, and getView reads its
        // room type.
        if (type.ordinal() == ChatTypes.ChatType.GROUP.ordinal()) {
            headClickListener = new HeadClickListener(context, messages, chatId, SIXmppThreadInfo.Type.GROUP);
            groupInfo = AppEngine.getInstance().getGroupInfo(chat);
        } else if (type.ordinal() == ChatTypes.ChatType.BATCH.ordinal()) {
            headClickListener = new HeadClickListener(context, messages, chatId, SIXmppThreadInfo.Type.BATCH);
        } else {
            headClickListener = new HeadClickListener(context, messages, chatId, SIXmppThreadInfo.Type.P2P);
        }
        contentClickListener = new ContentClickListener(context, messages, this, contactData, peerId, chatId);
    }

    /**
     * Returns the live map itself rather than a copy, so callers see later checkbox changes and
     * can change the selection directly.
     */
    public Map getCheckedMessages() {
        return checkedMessages;
    }

    /**
     * Reports busy only when a loader exists and that loader says it is busy.
     */
    public boolean isBusy() {
        return messageLoader != null && messageLoader.isBusy();
    }

    public void release() {
        if (messageLoader != null) {
            messageLoader.release();
        }
    }

    /**
     * The row position serves as the id, so ids move when messages are inserted or removed above a
     * row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        if (messages == null) {
            return 0;
        } else {
            return messages.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null. Otherwise a position outside the list throws from List.get.
        if (null == messages) {
            return null;
        } else {
            return messages.get(position);
        }
    }

    public static class NewsHolder extends ViewHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_newsmsg;
        }

        /**
         * Overrides the ViewHolder path entirely. Alignment, avatars and bubble background are
         * skipped, and the message goes straight to the content view.
         */
        public void bindMessage(int pos, SIXmppMessage message) {
            applyMessage(message);
        }

    }

    public static class SipHolder extends ViewHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_sipmsg;
        }

        /**
         * Like NewsHolder, skips the alignment, avatar and bubble steps and only hands the message
         * to the content view.
         */
        public void bindMessage(int pos, SIXmppMessage message) {
            applyMessage(message);
        }

    }

    /**
     * Gets the full StatusHolder binding: alignment, bubble, avatars and delivery indicators.
     * FileHolder only supplies the layout.
     */
    public static class FileHolder extends StatusHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_filemsg;
        }
    }

    /**
     * Does not override bindMessage, so it goes through the full ViewHolder path of alignment,
     * bubble and avatars, but shows no status indicators.
     */
    public static class SipCallHolder extends ViewHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_sipcallmsg;
        }

    }

    /**
     * ViewHolder.bindMessage checks for this class by instanceof and gives sent invitations the
     * light outgoing background.
     */
    public static class ConfInviteHolder extends StatusHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_confinvite;
        }
    }

    /**
     * Shares the light outgoing background with ConfInviteHolder through the same instanceof check
     * in ViewHolder.bindMessage.
     */
    public static class Conf65Holder extends StatusHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_conf65;
        }
    }


    /**
     * ViewHolder.bindMessage checks for this class to choose the border-less backgrounds for both
     * sent and received messages.
     */
    public static class LocationHolder extends StatusHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_locmsg;
        }
    }


    /**
     * As a NoBubbleHolder it keeps alignment, avatars and status indicators but gets no bubble
     * background.
     */
    public static class DynExpHolder extends NoBubbleHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_dynexpmsg;
        }
    }

    public static class ImageHolder extends NoBubbleHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_imgmsg;
        }
    }

    /**
     * Used in getView for the system, video-conference, intercom, team and middle-tip content
     * types. It renders one centered text and has no avatars or status views.
     */
    public static class SystemHolder extends ViewHolder {
        public TextView systemText;

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_sysmsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            // The text view becomes the content view. Shared click and long-click listeners
            // therefore attach to this text, and applyMessage sees a TextView rather than a
            // MessageView.
            systemText = (TextView) convertView.findViewById(R.id.MV);
            systemText.setMaxWidth(ImMessageUtil.getImageMaxWidth(context));
            contentView = systemText;
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            // Middle tips are drawn entirely by MiddleTipRenderer and skip the text building
            // below.
            if (message.contentType == SIXmppMessage.ContentType.TYPE_50_MIDDLE_TIP) {
                MiddleTipRenderer.of(message).render(systemText);
                return;
            }

            // A null body is treated as empty text, so the startsWith checks below cannot throw.
            String content = message.textContent == null ? "" : message.textContent;
            // Received intercom messages show the sender's display name plus a fixed string. Sent
            // ones show only the initiating string.
            if (message.contentType == SIXmppMessage.ContentType.TYPE_INTERCOM) {
                if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                    content = AppEngine.getInstance().getContactManager().getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.im_intercom_msg);
                } else {
                    content = MyApplication.getInstance().getString(R.string.im_intercom_init_msg);
                }
            } else if (message.contentType == SIXmppMessage.ContentType.TYPE_TEAM) {

                // Team messages choose the create or close string from a fixed prefix of the body.
                // A team body that matches neither prefix is shown as it is.
                if (content.startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=32|||subtype=1")) {
                    content = AppEngine.getInstance().getContactManager().getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.create_team);

                } else if (content.startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=32|||subtype=2")) {
                    content = AppEngine.getInstance().getContactManager().getDisplayName(message.from) + MyApplication.getInstance().getString(R.string.close_team);
                }
            } else if (message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
                String msg = MyApplication.getInstance().getString(R.string.repeal_a_msg);
                // The actor's label depends on direction and chat type: "you" for sent messages,
                // the sender's display name in groups, and the other-side string in one-to-one
                // chats.
                content = (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? MyApplication.getInstance().getString(R.string.you) : (isGroup ? AppEngine.getInstance().getContactManager().getDisplayName(message.from) : MyApplication.getInstance().getString(R.string.the_other_side)))
                        + msg;
            } else if (content.startsWith("m1_chatroom_msg@@@sitech-oncon@@@v1.0")) {
                content = ContactNameUtil.getChatroomMsgText(message, AppEngine.getInstance().getContactManager());
            } else if (content.startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0")) {
                content = ContactNameUtil.getExtendMsgText(message, AppEngine.getInstance().getContactManager());
            }
            systemText.setText(content);
        }
    }

    public static class ImageTextHolder extends NoBubbleHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_imagetextmsg;
        }
    }

    public static class VideoHolder extends NoBubbleHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_videomsg;
        }
    }

    /**
     * Full status binding, plus a text view under the voice bubble that shows the message's
     * translation.
     */
    public static class AudioHolder extends StatusHolder {
        public MsgTextView audioTextView;

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_audiomsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            audioTextView = (MsgTextView) convertView.findViewById(R.id.textTranslation);
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            // Runs the full status binding first, then updates the translation line.
            super.bindMessage(pos, message);
            // The line is hidden again when there is no translation. Otherwise a recycled row
            // could keep showing another message's text.
            if (!TextUtils.isEmpty(message.textTranslation)) {
                audioTextView.setText(message.textTranslation);
                audioTextView.setVisibility(View.VISIBLE);
            } else {
                audioTextView.setVisibility(View.GONE);
            }
        }
    }

    public static class SnapPicHolder extends StatusHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_snappicmsg;
        }
    }

    public static class TalkPicHolder extends StatusHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_talkpicmsg;
        }
    }

    /**
     * Only supplies its layout; binding is the full StatusHolder path.
     */
    public static class PublicAccountCardHolder extends StatusHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_pancmsg;
        }
    }

    /**
     * Only supplies its layout and keeps the no-bubble binding.
     */
    public static class WebAppHolder extends NoBubbleHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_iowamsg;
        }
    }

    public static class LinkHolder extends NoBubbleHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_linkmsg;
        }
    }

    /**
     * getView sends five content types here: both HTML text kinds, both web page kinds and popup.
     */
    public static class HtmlTextHolder extends NoBubbleHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_htmltextmsg;
        }
    }

    public static class LuckyPacketHolder extends NoBubbleHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_luckypocketmsg;
        }
    }

    /**
     * getView sends the expire, receive and entry-result types here, so one view handles three
     * kinds of notice.
     */
    public static class LuckyPacketNotiHolder extends StatusHolder {
        public MsgLuckyPacketNotiView luckyNotiView;

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_luckypocketnoti;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            luckyNotiView = (MsgLuckyPacketNotiView) convertView.findViewById(R.id.MV);
            contentView = luckyNotiView;
        }

        /**
         * Sets the group flag on the view before it gets the message, and skips alignment, avatars
         * and status indicators.
         */
        public void bindMessage(int pos, SIXmppMessage message) {
            luckyNotiView.isGroup = isGroup;
            applyMessage(message);
        }
    }

    /**
     * Like LuckyPacketNotiHolder, only passes the message to its view, without group information.
     */
    public static class LuckyPacketRefundHolder extends StatusHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_luckypocketrefund;
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            applyMessage(message);
        }
    }

    /**
     * Reached through the -4 view type: a live start/end message whose extension field liveState
     * is "0".
     */
    public static class LiveEndHolder extends StatusHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_liveendmsg;
        }

        /**
         * Only passes the message to the content view; no status binding.
         */
        public void bindMessage(int pos, SIXmppMessage message) {
            applyMessage(message);
        }
    }

    /**
     * Any live start/end message not routed to -4 lands here. It gets the full status binding and
     * a centered summary line.
     */
    public static class LiveStartHolder extends StatusHolder {
        public TextView liveStartText;

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_livestartmsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            liveStartText = (TextView) convertView.findViewById(R.id.livestart_center);
            // Limits the summary to the bubble width from ImMessageUtil, so long names wrap
            // instead of widening the row.
            liveStartText.setMaxWidth(ImMessageUtil.getBubbleMaxWidth(context));
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            super.bindMessage(pos, message);
            // The body is parsed into key-value extension fields. The creator's user name is
            // resolved to a display name, and that name and the live name fill the format string.
            HashMap<String, String> extend = OnconIMMessage.parseExtMsg(message.textContent);
            String creatorUsername = extend.get("liveCreatorUsername");
            String liveName = extend.get("liveName");
            String creatorName = AppEngine.getInstance().getContactManager().getDisplayName(creatorUsername);
            liveStartText.setText(MyApplication.getInstance().getResources().getString(R.string.msg_live_start_msg_center, creatorName, liveName));
        }
    }

    /**
     * Reached through the -5 view type: a live operation message whose extension field subtype is
     * "1". Other live operation messages use LiveShareHolder.
     */
    public static class LiveCommentHolder extends NoBubbleHolder {
        public MsgLiveCommentView liveCommentView;

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_livecommentmsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            liveCommentView = (MsgLiveCommentView) convertView.findViewById(R.id.MV);
            contentView = liveCommentView;
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            // The chat id is passed to the view before the inherited binding, which ends in
            // applyMessage, passes it the message.
            liveCommentView.setOnconId(chatId);
            super.bindMessage(pos, message);
        }
    }

    public static class LiveShareHolder extends NoBubbleHolder {
        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_livesharemsg;
        }
    }

    /**
     * Also reached through the -3 view type, which getItemViewType picks when TextChecker finds
     * video-conference text, whatever the content type.
     */
    public static class VideoConfHolder extends StatusHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_videoconfmsg;
        }
    }

    public static class GroupTaskHolder extends NoBubbleHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_grouptask;
        }
    }

    /**
     * Only passes the message to its view, so this layout's status views stay as the layout
     * defines them.
     */
    public static class GroupTaskOtherHolder extends StatusHolder {

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_grouptaskother;
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            applyMessage(message);
        }
    }

    public static class MessageRecordHolder extends NoBubbleHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_message_record;
        }
    }

    /**
     * Reached through the -7 view type: a system message whose extension fields are type "15" and
     * subtype "1".
     */
    public static class CreateGroupHolder extends ViewHolder {
        public MsgCreateGroupView createGroupView;

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_creategroupmsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            createGroupView = (MsgCreateGroupView) convertView.findViewById(R.id.MV);
            contentView = createGroupView;
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            // Both values come from getView, which assigns them on the holder just before
            // bindMessage. The view therefore gets the room type from the adapter's group info, or
            // "" outside groups.
            createGroupView.resourceHelper = resourceHelper;
            createGroupView.roomType = roomType;
            applyMessage(message);
        }
    }

    /**
     * The repeal view is never given the shared click or long-click listeners, because the
     * ViewHolder setters leave out MsgRepealView.
     */
    public static class RepealHolder extends StatusHolder {
        public MsgRepealView repealView;

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_repealmsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            repealView = (MsgRepealView) convertView.findViewById(R.id.MV);
            contentView = repealView;
        }

        /**
         * Sets the group flag and the message directly, without applyMessage. The status fields
         * found in bindViews are not updated here.
         */
        public void bindMessage(int pos, SIXmppMessage message) {
            repealView.isGroup = isGroup;
            repealView.setMessage(message);

        }
    }

    public static class TopMsgHolder extends NoBubbleHolder {

        @Override
        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_50topmsg;
        }
    }

    /**
     * The fallback holder in getView for any view type with no other match, including plain text.
     */
    public static class TextHolder extends StatusHolder {
        public MsgTextView textView;

        public void initLayout() {
            layoutRes = R.layout.app_im_message_listitem_textmsg;
        }

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            textView = (MsgTextView) convertView.findViewById(R.id.textTranslation);
        }

        public void bindMessage(int pos, SIXmppMessage message) {
            // Status binding runs first. The translation line is then shown or hidden the same way
            // as in AudioHolder.
            super.bindMessage(pos, message);
            if (!TextUtils.isEmpty(message.textTranslation)) {
                textView.setText(message.textTranslation);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps all status handling but stops ViewHolder from setting a bubble background.
     */
    public static abstract class NoBubbleHolder extends StatusHolder {
        @Override
        public void bindMessage(int pos, SIXmppMessage message) {
            // Set before calling up, because ViewHolder.bindMessage reads it to decide on the
            // background. Nothing resets it, so it stays false for the life of this holder.
            showBubble = false;
            super.bindMessage(pos, message);
        }
    }

    /**
     * Adds delivery indicators and sender details around the content. Every layout used by a
     * subclass must contain the error, loading, device, send-status, urge-status and tip views,
     * because bindMessage uses them without null checks.
     */
    public static abstract class StatusHolder extends ViewHolder {
        public ImageView errorIcon;
        public ImageView clickedIcon;
        public MsgSendStatusView sendStatusView;
        public MsgUrgeStatusView urgeStatusView;
        public MsgDeviceView deviceView;
        public MsgTipView tipView;
        public ProgressBar loadingBar;

        @Override
        public void bindViews(View convertView) {
            super.bindViews(convertView);
            // Looked up once per inflated row and kept for every later bind of that row.
            errorIcon = (ImageView) convertView.findViewById(R.id.errorstatus);
            loadingBar = (ProgressBar) convertView.findViewById(R.id.loadingstatus);
            deviceView = (MsgDeviceView) convertView.findViewById(R.id.device);
            sendStatusView = (MsgSendStatusView) convertView.findViewById(R.id.sendstatus);
            urgeStatusView = (MsgUrgeStatusView) convertView.findViewById(R.id.urgestatus);
            tipView = (MsgTipView) convertView.findViewById(R.id.msgtip);
            clickedIcon = (ImageView) convertView.findViewById(R.id.clicked);
        }

        /**
         * All indicators are hidden first, because holders are recycled and a row could otherwise
         * keep indicators from a different message.
         */
        public void bindMessage(int pos, SIXmppMessage message) {
            super.bindMessage(pos, message);
            errorIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            sendStatusView.setVisibility(View.GONE);
            urgeStatusView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            deviceView.setVisibility(View.GONE);
            if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {

                // In groups the device view always shows and also gets the sender's display name.
                // In one-to-one chats it shows only when shouldShow is set after setMessage.
                if (isGroup) {
                    deviceView.setFromName(AppEngine.getInstance().getContactManager().getDisplayName(message.from));
                    deviceView.setMessage(message);
                    deviceView.setVisibility(View.VISIBLE);
                } else {
                    deviceView.setMessage(message);
                    if (deviceView.shouldShow) deviceView.setVisibility(View.VISIBLE);
                }
            } else {
                // For sent messages, a draft shows the spinner and an error shows the error icon.
                // The icon carries the row position and the holder's clickListener, which getView
                // sets to the head click listener before binding.
                switch (message.status) {
                    case STATUS_DRAFT:
                        loadingBar.setVisibility(View.VISIBLE);
                        break;
                    case STATUS_ERROR:
                        errorIcon.setVisibility(View.VISIBLE);
                        errorIcon.setTag(R.id.tag_position, pos);
                        errorIcon.setOnClickListener(clickListener);
                        break;
                    default:
                        break;
                }
                sendStatusView.setPosition(pos);
                // The chat id is passed only for group chats; otherwise an empty string is passed.
                sendStatusView.bind(message, isGroup ? chatId : "");
                if (sendStatusView.shouldShow)
                    sendStatusView.setVisibility(View.VISIBLE);
                // Urge status and tips appear only in one-to-one chats with a non-blank chat id,
                // and only when AppConfig.msgStatusEnabled is set.
                if (!isGroup && !StringUtil.isBlank(chatId)) {
                    if (AppConfig.msgStatusEnabled) {
                        if (urgeStatusView != null) {
                            urgeStatusView.setPosition(pos);
                            urgeStatusView.bind(message, peerId);
                        }
                    }
                    if (AppConfig.msgStatusEnabled) {
                        if (tipView != null) {
                            tipView.setPosition(pos);
                            tipView.setMessage(message);
                        }
                    }
                }
            }
            if (clickedIcon != null) {
                // The clicked marker shows only on received messages whose clicked field is
                // exactly "1". Sent messages always hide it.
                if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE && "1".equals(message.clicked)) {
                    clickedIcon.setVisibility(View.VISIBLE);
                } else {
                    clickedIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Base row holder. Subclasses give a layout id in initLayout and may find extra views in
     * bindViews. inflate builds the row once, and bindMessage fills it again each time the row is
     * reused.
     */
    public static abstract class ViewHolder {
        public Context context;
        public LinearLayout bubbleLayout;
        public LinearLayout msgLayout;
        public LinearLayout innerLayout;
        public MsgRoundAngleImageView leftHead;
        public MsgRoundAngleImageView rightHead;
        public TextView timeView;
        public String chatId;
        public String peerId;
        public PreferenceUtil resourceHelper;
        public ImageView checkBox;
        public View contentView;
        public String roomType;
        /**
         * Read only by bindMessage. NoBubbleHolder clears it to skip the background.
         */
        public boolean showBubble = true;
        /**
         * getView sets this again before every bind, from the adapter's chat type.
         */
        public boolean isGroup = false;
        public int layoutRes;
        public View.OnClickListener clickListener;

        /**
         * Order matters: initLayout must set layoutRes before inflating. A layoutRes of 0 or less
         * means nothing is inflated, and null is returned.
         */
        public View inflate(Context ctx) {
            context = ctx;
            initLayout();
            View convertView = null;
            if (layoutRes > 0) {
                // Inflated with no parent, so the layout's root parameters are not applied at this
                // point.
                convertView = LayoutInflater.from(context).inflate(layoutRes, null);
                timeView = (TextView) convertView.findViewById(R.id.time);
                leftHead = (MsgRoundAngleImageView) convertView.findViewById(R.id.lefthead);
                rightHead = (MsgRoundAngleImageView) convertView.findViewById(R.id.righthead);
                ViewGroup shadow = (ViewGroup) convertView.findViewById(R.id.outMsg);
                bubbleLayout = (LinearLayout) convertView.findViewById(R.id.msgbg);
                msgLayout = (LinearLayout) convertView.findViewById(R.id.msg);
                innerLayout = (LinearLayout) convertView.findViewById(R.id.innermsg);
                checkBox = (ImageView) convertView.findViewById(R.id.chooser);
                // Runs after the shared views are found, so an override can call super and then
                // replace contentView.
                bindViews(convertView);
                // The holder is stored as the view's tag. getView reads it back when the list
                // hands this row over for reuse.
                convertView.setTag(this);
            }
            return convertView;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public abstract void initLayout();

        public void bindViews(View convertView) {
            // The default content view is the view with id MV. Subclasses may point contentView at
            // a typed reference instead.
            contentView = convertView.findViewById(R.id.MV);
        }

        /**
         * getView stores the row position and the holder here, so the shared click listeners can
         * tell which row and message were touched.
         */
        public void setContentTag(int id, Object data) {
            if (contentView != null) contentView.setTag(id, data);
        }

        public void setContentClickListener(View.OnClickListener listener) {
            // Repeal views never get the shared listener. A null content view is skipped as well.
            if (contentView != null && !(contentView instanceof MsgRepealView)) {
                contentView.setOnClickListener(listener);
            }
        }

        public void setContentLongClickListener(View.OnLongClickListener listener) {
            if (contentView != null && !(contentView instanceof MsgRepealView)) {
                contentView.setOnLongClickListener(listener);
            }
        }

        /**
         * Sent messages align right and show the account's own avatar; received ones align left
         * and show the sender. The branches must keep each pair of avatar visibilities set,
         * because recycled rows may have shown the other side.
         */
        public void bindMessage(int pos, SIXmppMessage message) {

            if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                bubbleLayout.setGravity(Gravity.RIGHT);
                msgLayout.setGravity(Gravity.RIGHT);
                if (showBubble) {
                    // The background depends on the holder class. Conference invitations get the
                    // light drawable, locations get the border-less one, and all others get the
                    // normal outgoing bubble.
                    if (this instanceof Conf65Holder || this instanceof ConfInviteHolder) {
                        innerLayout.setBackgroundResource(R.drawable.bg_msg_outgoing_light);
                    } else if (this instanceof LocationHolder) {
                        innerLayout.setBackgroundResource(R.drawable.bg_msg_outgoing_light_noborder);
                    } else {
                        innerLayout.setBackgroundResource(R.drawable.bg_msg_outgoing);
                    }
                }
                leftHead.setVisibility(View.GONE);

                rightHead.setVisibility(View.VISIBLE);
                // The own avatar is loaded with the bound phone number and its display name. The
                // group chat id is passed only in groups.
                rightHead.loadHeadInGroup(AccountData.getInstance().getBindphonenumber(), AppEngine.getInstance().getContactManager().getDisplayName(AccountData.getInstance().getBindphonenumber()),
                        isGroup ? chatId : "");

            } else {
                bubbleLayout.setGravity(Gravity.LEFT);
                msgLayout.setGravity(Gravity.LEFT);
                if (showBubble) {
                    if (this instanceof LocationHolder) {
                        innerLayout.setBackgroundResource(R.drawable.bg_msg_incoming_noborder);
                    } else {
                        innerLayout.setBackgroundResource(R.drawable.bg_msg_incoming);
                    }


                }
                leftHead.setVisibility(View.VISIBLE);

                // In groups the sender's member name for this chat is used and the avatar is
                // marked as a group avatar. One-to-one rows load the peer's avatar from the chat
                // and peer ids.
                if (isGroup) {
                    leftHead.isGroup = true;
                    String name = AppEngine.getInstance().getContactManager().getMemberName(message.from, chatId);
                    leftHead.loadHeadInGroup(message.from, name, chatId);
                } else {
                    leftHead.loadHead(chatId, peerId);
                }

                rightHead.setVisibility(View.GONE);
            }
            applyMessage(message);
        }

        public void applyMessage(SIXmppMessage message) {
            // Only content views that implement MessageView receive the message. Any Throwable
            // from them is logged, so one bad message does not stop the list from drawing.
            if (contentView instanceof MessageView) {
                try {
                    ((MessageView) contentView).setMessage(message);
                } catch (Throwable e) {
                    Log.e(e);
                }
            }
        }

    }

    @Override
    public int getViewTypeCount() {
        // Reports one type per content type plus six. For example, 40 content types give 46.
        return SIXmppMessage.ContentType.values().length + 6;
    }

    // Negative view types mark special layouts that share a content type with ordinary messages.
    @Override
    public int getItemViewType(int position) {
        // Order decides which special case wins. A SIP notice is tested first, then
        // video-conference text, live end, live comment, conference invitation and create-group
        // system messages. A null message gives -1.
        SIXmppMessage message = messages.get(position);
        if (message == null) return -1;

        boolean isSip = ImMessageUtil.sipMsgInfo.equals(message.textContent);
        boolean isMissedSip = ImMessageUtil.missedSipMsgInfo.equals(message.textContent);

        // Matches the exact SIP and missed-SIP strings from ImMessageUtil, whatever the content
        // type.
        if (isSip || isMissedSip) {
            return -2;
        }
        if (TextChecker.isVideoConfMsg(message.textContent)) {
            return -3;
        }
        // A live start/end message whose liveState is "0" becomes -4 (LiveEndHolder). Any other
        // value keeps the ordinal, which getView sends to LiveStartHolder.
        if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END.ordinal() == message.contentType.ordinal()) {
            Map<String, String> extend = OnconIMMessage.parseExtMsg(message.textContent);
            if ("0".equals(extend.get("liveState"))) {
                return -4;
            }
        }
        // A live operation message whose subtype is "1" becomes -5 (LiveCommentHolder). Others
        // keep the ordinal and become LiveShareHolder.
        if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() == message.contentType.ordinal()) {
            Map<String, String> extend = OnconIMMessage.parseExtMsg(message.textContent);
            if ("1".equals(extend.get("subtype"))) {
                return -5;
            }
        }
        if (ContentDetector.isConfInviteMsg(message.textContent)) {
            return -6;
        }
        // Only system messages whose extension fields are exactly type "15" and subtype "1" become
        // -7. Other system messages keep the ordinal and go to SystemHolder.
        if (SIXmppMessage.ContentType.TYPE_SYSTEM == message.contentType) {
            HashMap<String, String> extend = OnconIMMessage.parseExtMsg(message.textContent);
            String type = extend.get("type");
            String subtype = extend.get("subtype");
            if ("15".equals(type) && "1".equals(subtype)) {
                return -7;
            }
        }
        // When no special case applies, the content type's ordinal is the view type.
        return message.contentType.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null message returns whatever view was passed in, which may be null.
        SIXmppMessage message = messages.get(position);
        if (message == null) return convertView;
        int itemViewType = getItemViewType(position);
        ViewHolder holder = null;


        // A recycled row keeps its holder, except that a repeal message seen with a holder of
        // another class throws both away so that a fresh RepealHolder is built. No other view type
        // checks the recycled holder's class.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (itemViewType == SIXmppMessage.ContentType.TYPE_REPEAL.ordinal()) {
                if (!(holder instanceof RepealHolder)) {
                    holder = null;
                    convertView = null;
                }
            }
        }
        if (convertView == null) {
            // Negative codes are tested first; -4 and -5 are tested further down, just before the
            // ordinals they split from. Codes with no match, including -1, fall through to
            // TextHolder.
            if (itemViewType == -2) {
                holder = new SipHolder();
            } else if (itemViewType == -3) {
                holder = new VideoConfHolder();
            } else if (itemViewType == -6) {
                holder = new ConfInviteHolder();
            } else if (itemViewType == -7) {
                holder = new CreateGroupHolder();
            } else if (SIXmppMessage.ContentType.TYPE_SYSTEM.ordinal() == itemViewType ||
                    SIXmppMessage.ContentType.TYPE_VIDEO_CONF.ordinal() == itemViewType ||
                    SIXmppMessage.ContentType.TYPE_INTERCOM.ordinal() == itemViewType ||
                    SIXmppMessage.ContentType.TYPE_TEAM.ordinal() == itemViewType ||
                    SIXmppMessage.ContentType.TYPE_50_MIDDLE_TIP.ordinal() == itemViewType) {
                holder = new SystemHolder();
            } else if (SIXmppMessage.ContentType.TYPE_SIP_CALL.ordinal() == itemViewType) {
                holder = new SipCallHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LOC.ordinal() == itemViewType) {
                holder = new LocationHolder();
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE.ordinal() == itemViewType) {
                holder = new ImageHolder();
            } else if (SIXmppMessage.ContentType.TYPE_DYN_EXP.ordinal() == itemViewType) {
                holder = new DynExpHolder();
            } else if (SIXmppMessage.ContentType.TYPE_FILE.ordinal() == itemViewType) {
                holder = new FileHolder();
            } else if (SIXmppMessage.ContentType.TYPE_HTML_TEXT_2.ordinal() == itemViewType
                    || SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL.ordinal() == itemViewType
                    || SIXmppMessage.ContentType.TYPE_WEBPAGE.ordinal() == itemViewType
                    || SIXmppMessage.ContentType.TYPE_WEBPAGE2.ordinal() == itemViewType
                    || SIXmppMessage.ContentType.TYPE_POPUP.ordinal() == itemViewType) {
                holder = new HtmlTextHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LINK_MSG.ordinal() == itemViewType) {
                holder = new LinkHolder();
            } else if (SIXmppMessage.ContentType.TYPE_VIDEO.ordinal() == itemViewType) {
                holder = new VideoHolder();
            } else if (SIXmppMessage.ContentType.TYPE_AUDIO.ordinal() == itemViewType) {
                holder = new AudioHolder();
            } else if (SIXmppMessage.ContentType.TYPE_NEWS.ordinal() == itemViewType) {
                holder = new NewsHolder();
            } else if (SIXmppMessage.ContentType.TYPE_TALK_PIC.ordinal() == itemViewType) {
                holder = new TalkPicHolder();
            } else if (SIXmppMessage.ContentType.TYPE_SNAP_PIC.ordinal() == itemViewType) {
                holder = new SnapPicHolder();
            } else if (SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_NAMECARD.ordinal() == itemViewType) {
                holder = new PublicAccountCardHolder();
            } else if (SIXmppMessage.ContentType.TYPE_IMAGE_TEXT.ordinal() == itemViewType) {
                holder = new ImageTextHolder();
            } else if (SIXmppMessage.ContentType.TYPE_INVOKE_OFFLINE_WEBAPP.ordinal() == itemViewType) {
                holder = new WebAppHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal() == itemViewType) {
                holder = new LuckyPacketHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == itemViewType
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == itemViewType
                    || SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == itemViewType) {
                holder = new LuckyPacketNotiHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_REFUND.ordinal() == itemViewType) {
                holder = new LuckyPacketRefundHolder();
            } else if (-4 == itemViewType) {
                holder = new LiveEndHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END.ordinal() == itemViewType) {
                holder = new LiveStartHolder();
            } else if (-5 == itemViewType) {
                holder = new LiveCommentHolder();
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61.ordinal() == itemViewType) {
                holder = new LiveShareHolder();
            } else if (SIXmppMessage.ContentType.TYPE_GROUP_TASK.ordinal() == itemViewType) {
                holder = new GroupTaskHolder();
            } else if (SIXmppMessage.ContentType.TYPE_GROUP_TASK_OTHER.ordinal() == itemViewType) {
                holder = new GroupTaskOtherHolder();
            } else if (SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD.ordinal() == itemViewType) {
                holder = new MessageRecordHolder();
            } else if (SIXmppMessage.ContentType.TYPE_CONF_65.ordinal() == itemViewType) {
                holder = new Conf65Holder();
            } else if (SIXmppMessage.ContentType.TYPE_REPEAL.ordinal() == itemViewType) {
                holder = new RepealHolder();
            } else if (SIXmppMessage.ContentType.TYPE_50_WINDOW_TOP_RIGHT.ordinal() == itemViewType ||
                    SIXmppMessage.ContentType.TYPE_50_dialogbox.ordinal() == itemViewType) {
                holder = new TopMsgHolder();
            } else {
                holder = new TextHolder();
            }

            // inflate stores the holder in the view's tag, which the reuse branch above reads
            // back on the next bind.
            convertView = holder.inflate(context);
        }
        // The time and checkbox are set from adapter state before the holder's fields are
        // assigned, because neither depends on them.
        bindTime(holder, ContactNameUtil.formatTime(message.time4show));
        updateCheckBox(holder, position);

        // A new listener is attached on each bind and captures this row's message. A click toggles
        // the id in checkedMessages and switches the checkbox image, without refreshing the list.
        if (holder.checkBox != null) {
            final ViewHolder finalHolder = holder;
            holder.checkBox.setOnClickListener(v -> {
                if (checkedMessages.containsKey(message.id)) {
                    finalHolder.checkBox.setImageResource(R.drawable.btn_check_off_new);
                    checkedMessages.remove(message.id);
                } else {
                    finalHolder.checkBox.setImageResource(R.drawable.btn_check_on_new);
                    checkedMessages.put(message.id, message);
                }
            });
        }
        // Every per-chat field is assigned before bindMessage, because the holders read chatId,
        // peerId, isGroup, resourceHelper and roomType while binding.
        holder.chatId = chatId;
        holder.peerId = peerId;
        holder.isGroup = chatType.ordinal() == ChatTypes.ChatType.GROUP.ordinal();
        holder.resourceHelper = resourceHelper;
        // Outside groups, or when no group info was found, the room type is an empty string.
        holder.roomType = (groupInfo == null ? "" : groupInfo.roomtype);
        holder.setContentTag(R.id.tag_position, position);
        holder.setContentTag(R.id.tag_holder, holder);
        holder.setContentClickListener(contentClickListener);
        holder.setContentLongClickListener(messageLoader);
        // Must come before bindMessage: StatusHolder attaches this listener to the error icon of
        // failed sent messages.
        holder.setClickListener(headClickListener);

        holder.bindMessage(position, message);


        return convertView;
    }

    /**
     * Outside selection mode the checkbox is hidden. Inside it, the checked state comes from
     * whether this row's message id is in checkedMessages.
     */
    public final void updateCheckBox(ViewHolder holder, int position) {
        if (holder.checkBox != null) {
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (checkedMessages.containsKey(messages.get(position).id)) {
                    holder.checkBox.setImageResource(R.drawable.btn_check_on_new);
                } else {
                    holder.checkBox.setImageResource(R.drawable.btn_check_off_new);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turning selection on also checks the message at position p at once. Turning it off leaves
     * checkedMessages unchanged. The refresh makes every visible row run updateCheckBox again.
     */
    public void setSelectionMode(boolean selectionMode, int p) {
        this.selectionMode = selectionMode;
        if (selectionMode)
            checkedMessages.put(messages.get(p).id, messages.get(p));
        notifyDataSetChanged();
    }

    public final void bindTime(ViewHolder holder, String time) {
        // An empty formatted time hides the time view, so only rows with a time string show one.
        if (StringUtil.isEmpty(time)) {
            holder.timeView.setText("");
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setText(time);
            holder.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true as soon as any checked message is video-conference text or has a content type
     * outside the allowed set. For example, {text, image} gives false, {text, location} gives
     * true, and an empty selection gives false.
     */
    public boolean hasUnsupportedSelection() {
        for (SIXmppMessage msg : checkedMessages.values()) {
            // Tested before the type checks, so a text-typed message carrying video-conference
            // content still counts as unsupported.
            if (TextChecker.isVideoConfMsg(msg.textContent)) {
                return true;
            }
            if (msg.contentType == SIXmppMessage.ContentType.TYPE_AUDIO
                    || msg.contentType == SIXmppMessage.ContentType.TYPE_VIDEO || msg.contentType == SIXmppMessage.ContentType.TYPE_TEXT
                    || msg.contentType == SIXmppMessage.ContentType.TYPE_DYN_EXP) {
                continue;
            }
            if (msg.contentType == SIXmppMessage.ContentType.TYPE_MESSAGE_RECORD) {
                continue;
            }
            if (msg.contentType == SIXmppMessage.ContentType.TYPE_IMAGE
                    || msg.contentType == SIXmppMessage.ContentType.TYPE_FILE) {
                continue;
            }

            if (msg.contentType == SIXmppMessage.ContentType.TYPE_HTML_TEXT_2
                    || msg.contentType == SIXmppMessage.ContentType.TYPE_HTML_TEXT_GENERAL
                    || msg.contentType == SIXmppMessage.ContentType.TYPE_WEBPAGE
                    || msg.contentType == SIXmppMessage.ContentType.TYPE_WEBPAGE2) {
                continue;
            }
            // Any content type not listed in the checks above makes the selection unsupported.
            return true;
        }
        return false;
    }

    /**
     * Static, so every adapter instance shares this one monitor.
     */
    public static final Object lock = new Object();

    @Override
    public void onTranslationUpdated(SIXmppMessage message) {
        if (message != null) {
            SIXmppMessage localMessage = findMessageById(message.id);
            if (localMessage != null) {
                localMessage.textTranslation = message.textTranslation;
            }
            // The list is refreshed even when no local message matched, so an unknown id still
            // redraws the rows.
            synchronized (lock) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A linear scan that returns the first message with the given id, compared null-safely with
     * TextUtils.equals. Any Throwable during the scan, such as a null list, is logged and yields
     * null.
     */
    public final SIXmppMessage findMessageById(String id) {
        try {
            for ( SIXmppMessage message : messages) {
                if (TextUtils.equals(message.id, id)) {
                    return message;
                }
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        return null;
    }

}
