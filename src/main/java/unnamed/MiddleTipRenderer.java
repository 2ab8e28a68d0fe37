package unnamed;

import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

/** Draws a middle tip: its "content" field, or its whole text when it has none. */
public class MiddleTipRenderer {
    private final SIXmppMessage message;

    private MiddleTipRenderer(SIXmppMessage message) {
        this.message = message;
    }

    public static MiddleTipRenderer of(SIXmppMessage message) {
        return new MiddleTipRenderer(message);
    }

    public void render(TextView view) {
        String text = message.textContent == null ? "" : message.textContent;
        String content = ImMessageUtil.parseFields(text).get("content");
        view.setText(content != null ? content : text);
    }
}
