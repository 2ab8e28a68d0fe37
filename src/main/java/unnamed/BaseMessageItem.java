package unnamed;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One message drawn from its "|||key=value" attributes: text is the "text" attribute (the whole
 * message text when it has none); a click opens the "url" attribute.
 */
public class BaseMessageItem {
    public SIXmppMessage message;
    public HashMap<String, String> attributes = new HashMap<String, String>();
    public String text = "";

    public void parseContent(SIXmppMessage message) {
        this.message = message;
        String content = message.textContent == null ? "" : message.textContent;
        attributes = ImMessageUtil.parseFields(content);
        text = attributes.containsKey("text") ? attributes.get("text") : content;
    }

    /** Attribute values that carry JSON are Base64 (UTF-8). */
    public String decodeContent(String content) {
        return new String(Base64.decode(content, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void onClick(View view) {
        String url = attributes.get("url");
        if (!StringUtil.isEmpty(url)) {
            Intent intent = new Intent(view.getContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            view.getContext().startActivity(intent);
        }
    }

    public void bindContentView(View contentView) {
        ((TextView) contentView).setText(text);
    }
}
