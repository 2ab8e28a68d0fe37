/*
 * Turns stored IM message text into displayable strings and spans. Extended messages are
 * pipe-delimited records: parseFields splits them on "|||" into key/value pairs, and
 * parseLocation, parseName and getInstantMeetingText read named keys from that map. The sip-call
 * helpers parse the text through SipCallInfo and map media type, direction and call state to
 * labels, icons and a call duration. The face helpers scan bracketed tokens with faceRegex and
 * swap known ones for inline images or descriptions before handing the HTML to Html.fromHtml. The
 * width helpers subtract fixed dimensions from an Activity's display width and return -1 for any
 * other context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImMessageUtil {

	/**
	 * Resolved once, when the class loads, so later changes to the base path are not reflected
	 * here.
	 */
	public static final String tempPath = ServiceInitializer.getBasePath() + "oncon/temp/";

	/**
	 * These strings and the dimensions below are read from application resources at class load, so
	 * MyApplication.getInstance() must already be available the first time any member of this
	 * class is touched, and they keep the locale in effect at that moment.
	 */
	public static final String intercomMsg = MyApplication.getInstance()
			.getString(R.string.im_intercom_msg);
	public static final String unknownTypeMsg = MyApplication.getInstance()
			.getString(R.string.im_unknown_type_msg);
	public static final String msgFormatError = MyApplication.getInstance()
			.getString(R.string.msg_format_error);
	public static final String sipMsgInfo = MyApplication.getInstance()
			.getString(R.string.sip_msg_info);
	public static final String missedSipMsgInfo = MyApplication.getInstance()
			.getString(R.string.missed_sip_msg_info);	
	
	// appmsg 标签及其替换值
    public static final String[] appMsgLabels = MyApplication.getInstance().getResources().getStringArray(R.array.param_appmsg_label);
    /**
     * Paired index by index with appMsgLabels; the replacement loop in toSpannableContent indexes
     * this array with label indexes, so it needs at least as many entries as there are labels.
     */
    public static final String[] appMsgValues = MyApplication.getInstance().getResources().getStringArray(R.array.param_appmsg_value);

	public static final int msgOtherWidth = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msg_otherwidth);
	public static final int msgBgPaddingLong = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msgbg_padding_long);
	public static final int msgBgPaddingShort = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.app_im_msgbg_padding_short);
	
	// 表情正则
	public static Pattern faceRegex = Pattern.compile("\\[[^\\[\\]]*\\]");

	/**
	 * Chooses the shown text by msg.contentType: plain text is HTML-escaped, app messages lose
	 * their header and have labels swapped for values, HTML messages are Base64-decoded, and any
	 * other type shows unknownTypeMsg.
	 */
	public static SpannableString toSpannableContent(Context context,
			SIXmppMessage msg) {
		SpannableString span;
		String content;
		
		switch (msg.contentType) {
		case TYPE_TEXT:
			// Escapes &, <, > and quotes so the text stays literal, e.g. "a<b" becomes "a&lt;b";
			// nothing here parses it as HTML.
			content = TextUtils.htmlEncode(msg.textContent);
			span = new SpannableString(content);
			break;
		case TYPE_APP_MSG:
						// Removes the fixed type-7 header; replaceAll treats its argument as a
						// regular expression, which is why the pipes are escaped.
						String temp = msg.textContent.replaceAll(
								"m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=7\\|\\|\\|",
								"");
						// If another "|||" remains, everything up to and including the first one
						// is dropped, e.g. "x|||hello" becomes "hello".
						if (temp.indexOf("|||") != -1) {
							temp = temp.substring(temp.indexOf("|||") + 3);
						}
						if (appMsgLabels != null && appMsgValues != null) {
							for (int n = 0; n < appMsgLabels.length; n++) {
								// Each label is applied as a regular expression in array order, so
								// a later label can rewrite text that an earlier value produced.
								temp = temp.replaceAll(appMsgLabels[n], appMsgValues[n]);
							}
						}
						span = new SpannableString(temp);
			break;
		case TYPE_HTML_TEXT:
			try {
				// Strips the type-14 header, leaving only the Base64 payload that followed
				// "html=".
				temp = msg.textContent.replaceAll("m1_extend_msg@@@sitech-oncon@@@v1.0\\|\\|\\|type=14\\|\\|\\|html=", "");
				// Decoded with the platform default charset and shown as plain text, not rendered
				// as HTML; a malformed payload makes Base64.decode throw IllegalArgumentException,
				// which the catch below handles.
				content = new String(Base64.decode(temp.getBytes(), Base64.DEFAULT));
				span = new SpannableString(content);
				break;
			} catch (Throwable e) {
				// Any failure here, including a null textContent, shows msgFormatError instead of
				// the message.
				span = new SpannableString(ImMessageUtil.msgFormatError);
				break;
			}
		default:
			content = ImMessageUtil.unknownTypeMsg;
			span = new SpannableString(content);
			break;
		}
		return span;
	}

	/**
	 * Returns five slots in a fixed order: loc, long, lat, address, url. A missing key gives "",
	 * and when no field parses at all every slot stays null.
	 */
	public static String[] parseLocation(String msgContent) {
		String[] appInfo = new String[5];
		HashMap<String, String> fields = ImMessageUtil.parseFields(msgContent);
		if (fields != null && fields.size() > 0) {
			appInfo[0] = fields.containsKey("loc") ? fields.get("loc") : "";
			appInfo[1] = fields.containsKey("long") ? fields.get("long") : "";
			appInfo[2] = fields.containsKey("lat") ? fields.get("lat") : "";
			appInfo[3] = fields.containsKey("address") ? fields.get("address") : "";
			appInfo[4] = fields.containsKey("url") ? fields.get("url") : "";
		}
		return appInfo;
	}

	/**
	 * 解析字段
	 */
	public static HashMap<String, String> parseFields(String msgContent) {
		HashMap<String, String> fields = new HashMap<String, String>();
		// The first segment is the header and is skipped; each later one is split at its first
		// "=", e.g. "hdr|||a=1|||b=x=y|||c=|||=z" gives a="1", b="x=y", c="", and "=z" is dropped
		// because its key would be empty. Segments without "=" are dropped, later duplicate keys
		// overwrite earlier ones, and a null msgContent throws NullPointerException.
		String[] tmpArr = msgContent.split("\\|\\|\\|");
		if (tmpArr != null && tmpArr.length > 1) {
			for (int i = 1; i < tmpArr.length; i++) {
				String tmp = tmpArr[i];
				if (tmp.indexOf("=") > 0) {
					fields.put(tmp.substring(0, tmp.indexOf("=")), tmp.indexOf("=") < tmp
							.length() - 1 ? tmp.substring(tmp.indexOf("=") + 1)
							: "");
				}
			}
		}
		return fields;
	}

	/**
	 * Puts a bracketed media label (video, or voice for any other type) in front of the status
	 * from getSipCallStatus, which parses textContent again on its own.
	 */
	public static String getSipCallText(SIXmppMessage msg) {
		SipCallInfo sipCallInfo = new SipCallInfo();
		sipCallInfo.parse(msg.textContent);
		String result = "";
		if(SipCallInfo.MediaType.VIDEO == sipCallInfo.mediaType){
			result = "["+MyApplication.getInstance().getString(R.string.sipcall_type_video)+"]";
		}else{
			result = "["+MyApplication.getInstance().getString(R.string.sipcall_type_voice)+"]";
		}
		result += getSipCallStatus(msg);
		return result;
	}
	
	/**
	 * Uses the _l drawables for received messages and the _r drawables for every other source
	 * type, picking the video or handset icon by media type.
	 */
	public static int getSipCallIcon(SIXmppMessage msg){
		SipCallInfo sipCallInfo = new SipCallInfo();
		sipCallInfo.parse(msg.textContent);
		if(SIXmppMessage.SourceType.RECEIVE_MESSAGE == msg.sourceType){
			if(SipCallInfo.MediaType.VIDEO == sipCallInfo.mediaType){
				return R.drawable.conf_video_l;
			}else{
				return R.drawable.conf_unhook_l;
			}
		}else{
			if(SipCallInfo.MediaType.VIDEO == sipCallInfo.mediaType){
				return R.drawable.conf_video_r;
			}else{
				return R.drawable.conf_unhook_r;
			}
		}
	}
		
	/**
	 * Received calls report no-answer for NO_ANSWER or REJECT; other directions tell NO_ANSWER
	 * apart from CANCEL; any other state gives "". HANGUP replaces all of these with the connected
	 * duration.
	 */
	public static String getSipCallStatus(SIXmppMessage msg){
		SipCallInfo sipCallInfo = new SipCallInfo();
		sipCallInfo.parse(msg.textContent);
		String result = "";
		if(SIXmppMessage.SourceType.RECEIVE_MESSAGE == msg.sourceType){
			if(SipCallInfo.CallState.NO_ANSWER == sipCallInfo.callState || SipCallInfo.CallState.REJECT == sipCallInfo.callState){
				result = MyApplication.getInstance().getString(R.string.sipcall_incoming_noanswer);
			}
		}else{
			if(SipCallInfo.CallState.NO_ANSWER == sipCallInfo.callState){
				result = MyApplication.getInstance().getString(R.string.sipcall_outgoing_noanswer);
			}else if(SipCallInfo.CallState.CANCEL == sipCallInfo.callState){
				result = MyApplication.getInstance().getString(R.string.sipcall_outgoing_cancel);
			}
		}
		if(SipCallInfo.CallState.HANGUP == sipCallInfo.callState){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sipCallInfo.startTime);
			// Rebuilding both calendars from fields down to the second drops the milliseconds, so
			// the difference below is a whole number of seconds.
			GregorianCalendar startCal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			calendar.setTimeInMillis(sipCallInfo.endTime);
			GregorianCalendar endCal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
			// Formatting the millisecond difference as a GMT time of day turns it into a duration,
			// e.g. 125000 ms gives "00:02:05", which the next step trims to "02:05"; 24 hours or
			// more wraps around.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
			String connectduration = formatter.format(endCal.getTimeInMillis() - startCal.getTimeInMillis());
			if(connectduration.startsWith("00:")){
				connectduration = connectduration.substring(3);
			}
			result = MyApplication.getInstance().getString(R.string.sipcall_connectduration,connectduration);
		}
		return result;
	}
	
	/**
	 * Returns the name field, or "" when it is absent or nothing parses.
	 */
	public static String parseName(String msgContent) {
		HashMap<String, String> fields = ImMessageUtil.parseFields(msgContent);
		if (fields != null && fields.size() > 0) {
			return fields.containsKey("name") ? fields.get("name") : "";
		} else {
			return "";
		}
	}
	
	/**
	 * For an Activity, the display width minus both bubble paddings; -1 for any other context.
	 */
	public static int getBubbleMaxWidth(Context context){
		int width = -1;
		if (context instanceof Activity) {
			width = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth() - msgBgPaddingLong - msgBgPaddingShort;
		}
		return width;
	}
	
	/**
	 * Delegates without update listening and with image URLs shown as inline images.
	 */
	public static Spanned toFaceSpanned(Context context, String content, final TextView textView) {
		return toFaceSpannedWithOptions(context, content, textView, false, true);
	}
	
	public static Spanned toFaceSpannedWithOptions(Context context, String content, final TextView textView,  boolean isListenToUpdate, boolean isUrlClickable) {
		// 处理内容中有表情部分
		Matcher m = faceRegex.matcher(content);
		// find() only tests for a first match; reset() rewinds the matcher so the loop sees that
		// first token again.
		if (m.find()) {
			m.reset();
			StringBuilder html = new StringBuilder();
			int last = 0;
			while (m.find()) {
				String substr = m.group();
				// Text between tokens is escaped, so only the img tags built here are parsed as
				// HTML.
				html.append(TextUtils.htmlEncode(content.substring(last, m.start())));
				last = m.end();
				String replacement = TextUtils.htmlEncode(substr);
				if (TextUtils.isEmpty(substr)) {
					html.append(replacement);
					continue;
				}
				String emtion = "";
				// For "[smile]" the name is "smile"; "[]" gives an empty name and stays as escaped
				// text.
				if (substr.indexOf("[") != -1)
					emtion = substr.substring(substr.indexOf("[") + 1, substr
							.indexOf("]"));
				if (!TextUtils.isEmpty(emtion)
						&& MyApplication.initFace() != null) {
					try {
						// A known face name maps to an image name whose stored path becomes the
						// img source; an unknown name that is an image URL is shown inline when
						// isUrlClickable is set, otherwise as a bracketed image label. Anything
						// else, or an exception during lookup, leaves the token as escaped text.
						String imgName = MyApplication.initFace().get(emtion);
						if (!TextUtils.isEmpty(imgName)) {
							imgName = PreferenceUtil
									.getFacePath(imgName);
							replacement = "<img src='"
									+ TextUtils.htmlEncode(imgName) + "'/>";
						} else {
							if (StringUtil.isImageUrl(emtion)) {
								if (isUrlClickable) {
									replacement = "<img src='"
											+ TextUtils.htmlEncode(emtion) + "'/>";
								} else {
									replacement = TextUtils.htmlEncode("["+MyApplication.getInstance().getString(R.string.image)+"]");
								}
							}
						}
					} catch (Exception ex) {
					}

				}
				html.append(replacement);
			}
			// Appends the escaped text after the last token.
			html.append(TextUtils.htmlEncode(content.substring(last)));
			// HtmlImageGetter resolves the img sources for textView, and isListenToUpdate is
			// passed through to it.
			return Html.fromHtml(html.toString(), new HtmlImageGetter(context, textView, isListenToUpdate), new HtmlTagHandler(context));
		} else {
			content = TextUtils.htmlEncode(content);
			return Html.fromHtml(content, new HtmlImageGetter(context, textView, isListenToUpdate), new HtmlTagHandler(context));
		}
	}
	
	/**
	 * For an Activity, the display width minus msgOtherWidth; -1 for any other context.
	 */
	public static int getImageMaxWidth(Context context) {
		int width = -1;
		if (context instanceof Activity) {
			width = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth() - msgOtherWidth;
		}
		return width;
	}

	/**
	 * Builds a text-only preview. Known faces become their description when the language is not
	 * zh_CN, and image URLs become a bracketed image label; the whole result is escaped, so no
	 * images appear.
	 */
	public static CharSequence toFaceDescText(Context mContext, String content) {
		// 处理内容中有表情部分
		Matcher m = ImMessageUtil.faceRegex.matcher(content);
		while (m.find()) {
			String substr = m.group();
			if (TextUtils.isEmpty(substr))
				continue;
			String emtion = "";
			if (substr.indexOf("[") != -1)
				emtion = substr.substring(substr.indexOf("[") + 1, substr
						.indexOf("]"));
			if (!TextUtils.isEmpty(emtion)
					&& MyApplication.initFace() != null) {
				try {
					String imgName = MyApplication.initFace().get(
							emtion);
					if (!TextUtils.isEmpty(imgName)) {
						if (MyApplication.initFaceDesc() != null
								&& !BaseActivity.getLang().equals("zh_CN")) {
							String emtionDesc = MyApplication
									.initFaceDesc().get(emtion);
							// String.replace swaps every occurrence of the token, not just this
							// match, while the matcher keeps scanning the original string.
							content = content
									.replace(substr, "[" + emtionDesc + "]");
						}
					} else {
						if (StringUtil.isImageUrl(emtion)) {
								content = content.replace(substr, "["+MyApplication.getInstance().getString(R.string.image)+"]");
						}
					}

				} catch (Exception ex) {
					// A failed lookup is logged and leaves that token unchanged.
					Log.a(AppConfig.TAG, ex.getMessage());
				}
			}
		}
		// Because everything is escaped first, brackets and tags come out literally rather than as
		// markup.
		return Html.fromHtml(TextUtils.htmlEncode(content), new HtmlImageGetter(mContext), null);
	}
	
	
    /**
     * Parses plainText as HTML to get its existing links, lets Linkify add spans for the given
     * type mask, then puts the original URLSpans back at their old positions.
     */
    public static Spannable linkify(final String plainText, int type) {
        Spanned result = Html.fromHtml(plainText);
        URLSpan[] spans = result.getSpans(0, result.length(), URLSpan.class);
        SpannableString ss = new SpannableString(result);
        // Linkify.addLinks clears existing URLSpans from the spannable before adding its own,
        // which is why the HTML links were collected into spans beforehand and are re-applied
        // after.
        Linkify.addLinks(ss, type);
        for (URLSpan span : spans) {
            int end = result.getSpanEnd(span);
            int start = result.getSpanStart(span);
            ss.setSpan(span, start, end, 0);
        }
        
        return ss;
    }
	
	/**
	 * Maps subtypes "1" to "10" to a string resource filled with the operation time and, except
	 * for subtype 1, the user name; any other subtype or no fields gives "".
	 */
	public static String getInstantMeetingText(SIXmppMessage data) {
		StringBuffer text = new StringBuffer();
		HashMap<String, String> fields = parseFields(data.textContent);
		if (fields != null && fields.size() > 0) {
			String subtype = fields.containsKey("subtype") ? fields.get("subtype")
					: "";
			String confid = fields.containsKey("confid") ? fields.get("confid") : "";
			String username = fields.containsKey("username") ? fields
					.get("username") : "";
			String optime = fields.containsKey("optime") ? fields.get("optime") : "";			
			Calendar cal = Calendar.getInstance();
			// An all-digit optime is read as epoch milliseconds and reformatted; any other value
			// is used as-is. A digit string too long for a long makes parseLong throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(optime) && TextUtils.isDigitsOnly(optime)) {
				cal.setTimeInMillis(Long.parseLong(optime));
				optime = DateFormatUtil.format("-", ":", cal);
			}
			if ("1".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype1,optime));
			} else if ("2".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype2, optime, username));
			} else if ("3".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype3,optime,username));
			} else if ("4".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype4,optime,username));
			} else if ("5".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype5,optime,username));
			} else if ("6".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype6,optime,username));
			} else if ("7".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype7,optime,username));		
			} else if ("8".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype8,optime,username));	
			} else if ("9".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype9,optime,username));	
			} else if ("10".equals(subtype)) {
				text.append(MyApplication.getInstance().getString(R.string.instant_meeting_subtype10,optime,username));
			}
		}
		return text.toString();
	}
	
	/**
	 * Subtracts from the display width twice the outer padding, the chooser width, twice its
	 * margin, the head width, twice the horizontal margin and the error/loading width, e.g. 1080 -
	 * 32 - 48 - 16 - 96 - 16 - 40 = 832; -1 for any other context.
	 */
	public static int getMultiChooserContentWidth(Context context) {
		int width = -1;
		if (context instanceof Activity) {
			width = ((Activity) context).getWindow().getWindowManager()
					.getDefaultDisplay().getWidth()
					- context.getResources().getDimensionPixelSize(
							R.dimen.app_im_message_out_padding_h)* 2
					- context
							.getResources()
							.getDimensionPixelSize(
									R.dimen.app_im_message_multi_chooser_width)
					- context
							.getResources()
							.getDimensionPixelSize(
									R.dimen.app_im_message_multi_chooser_margin)
					* 2
					- context.getResources().getDimensionPixelSize(
							R.dimen.app_im_message_head_width)
					- context.getResources().getDimensionPixelSize(
							R.dimen.app_im_message_margin_h)
					* 2
					- context
							.getResources()
							.getDimensionPixelSize(
									R.dimen.app_im_message_error_or_loading_width);

		}
		return width;
	}

}
