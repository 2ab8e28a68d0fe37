package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/** Tags Html does not know in a message's HTML: each list item ends its line; others are dropped. */
public class HtmlTagHandler implements Html.TagHandler {
    public HtmlTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!opening && "li".equalsIgnoreCase(tag)) {
            output.append('\n');
        }
    }
}
