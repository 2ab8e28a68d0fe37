package unnamed;

import android.content.Context;

/** Finds the app's resources of one type by name; faces are drawables named by the face arrays. */
public class PreferenceUtil {
    public static final String FACE_SCHEME = "res://drawable/";
    private final Context context;
    private final String type;

    public PreferenceUtil(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    /** The resource of this helper's type named name, 0 when there is none. */
    public int getId(String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public String getString(String name) {
        int id = getId(name);
        return id == 0 ? "" : context.getString(id);
    }

    /** The image source of a face, read back by HtmlImageGetter. */
    public static String getFacePath(String faceName) {
        return FACE_SCHEME + faceName;
    }
}
