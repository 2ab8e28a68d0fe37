package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/** A row's content view that draws a message itself. */
public interface MessageView {
    void setMessage(SIXmppMessage message);
}
