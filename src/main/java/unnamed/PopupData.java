package unnamed;

import android.view.View;

/**
 * What ImagePopupDialog shows: a title and an image; onClick is the action of its confirm button.
 */
public abstract class PopupData implements View.OnClickListener {
    public String title;
    public Image image;

    public static class Image {
        public String url;
    }
}
