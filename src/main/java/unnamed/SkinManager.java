package unnamed;

import android.content.Context;

/** The app's skin: its texts and resources come from the app's own resources. */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();
    private Context context;
    private volatile boolean applied;

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void applySkin() {
        applied = context != null;
    }

    public String getString(int id) {
        return context.getString(id);
    }
}
