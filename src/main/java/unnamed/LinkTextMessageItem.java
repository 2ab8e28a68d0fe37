/*
 * Message item whose content comes from a "contentLines" JSON array in the message attributes.
 * Each array element becomes a row of content, leftImage and rightImage. bindContentView shows the
 * first row's content, or the base text when there are no rows. The part between '#' marks becomes
 * a blue, non-underlined clickable span that calls the item's onClick. parseContent must run
 * before binding for rows to exist.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkTextMessageItem extends BaseMessageItem {

    public String contentJson;
    /**
     * Slot 0 holds content, 1 leftImage and 2 rightImage; a missing key becomes "".
     */
    public List<String[]> contentRows = new ArrayList<String[]>(); // 内容数据组

    @Override
    public void parseContent(SIXmppMessage message) {
        super.parseContent(message);
        try {
            if (!attributes.containsKey("contentLines")
                    || TextUtils.isEmpty(attributes.get("contentLines"))) {
                return;
            }
            contentJson = attributes.get("contentLines");
            try {
                // If decoding throws, the error is logged and the raw attribute string is parsed
                // instead.
                contentJson = decodeContent(contentJson);
            } catch (Throwable e) {
                Log.error(e);
            }
            if (!TextUtils.isEmpty(contentJson)) {
                JSONArray contentsJA = new JSONArray(contentJson);
                // Cleared only once there is something to parse, so a re-parse replaces the rows
                // instead of appending duplicates.
                contentRows.clear();
                for (int i = 0; i < contentsJA.length(); i++) {
                    String[] data = new String[3];
                    JSONObject contentJO = contentsJA.getJSONObject(i);
                    data[0] = contentJO.has("content") ? contentJO.getString("content") : "";
                    data[1] = contentJO.has("leftImage") ? contentJO.getString("leftImage") : "";
                    data[2] = contentJO.has("rightImage") ? contentJO.getString("rightImage") : "";
                    contentRows.add(data);
                }
            }
        } catch (Throwable e) {
            // A malformed element stops parsing; rows added before it stay in the list.
            Log.error(e);
        }
    }

    @Override
    public void bindContentView(final View contentView) {
        final TextView tx_content = (TextView) contentView;
        // Only the first row's content is displayed; the image slots are not used here.
        String content = contentRows.size() > 0 ? contentRows.get(0)[0] : text;
        try {
            // The text between the two '#' marks becomes the link
            final int startPos = content.indexOf("#");
            // The span end is measured in the text after the marks are removed. The opening '#' is
            // gone, so the closing position shifts left by one. For "see #here#", start is 4 and
            // last '#' is 9, giving end 8, which covers "here". The arithmetic matches exactly two
            // marks.
            int linkLength = content.lastIndexOf("#") - 1;
            String plainContent = content.replaceAll("#", "");
            SpannableString link = new SpannableString(plainContent);
            link.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    LinkTextMessageItem.this.onClick(contentView);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(contentView.getContext(), R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            }, startPos, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            tx_content.setMovementMethod(LinkMovementMethod.getInstance());
            tx_content.setText(link);
        } catch (Throwable e) {
            Log.error(e);
            // With no '#', startPos is -1 and setSpan throws, so the content ends up here as plain
            // text.
            tx_content.setText(content);
        }
    }
}
