package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/** Told when a message's translation (textTranslation) arrives. */
public interface TranslationListener {
    void onTranslationUpdated(SIXmppMessage message);
}
