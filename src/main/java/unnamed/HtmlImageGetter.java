/*
 * Gives images for the img sources in a message's HTML. A source starting with
 * PreferenceUtil.FACE_SCHEME has that prefix removed, and the rest is looked up as a drawable
 * resource. Any other source, or a name with no resource, gets a light grey ColorDrawable. Each
 * drawable is bounded as a square the size of the text, or 32 pixels when there is no TextView.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Images in a message's HTML: faces (PreferenceUtil.getFacePath) come from the drawables, sized to
 * the text; other sources show a placeholder of the text's size.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;

    public HtmlImageGetter(Context context) {
        this(context, null, false);
    }

    public HtmlImageGetter(Context context, TextView textView, boolean listenToUpdate) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // getTextSize is in pixels and is truncated here. The 32 fallback applies when the
        // one-argument constructor was used.
        int size = textView != null ? (int) textView.getTextSize() : 32;
        Drawable drawable = null;
        if (source != null && source.startsWith(PreferenceUtil.FACE_SCHEME)) {
            int id = new PreferenceUtil(context, "drawable").getId(source.substring(PreferenceUtil.FACE_SCHEME.length()));
            // An id of 0 is taken as no resource of that name, so the placeholder is used.
            if (id != 0) {
                drawable = context.getResources().getDrawable(id, context.getTheme());
            }
        }
        if (drawable == null) {
            drawable = new ColorDrawable(0xFFDDDDDD);
        }
        // Html draws an image only at its bounds, so every drawable gets a square; a text size of
        // 42.5px gives 42x42.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
