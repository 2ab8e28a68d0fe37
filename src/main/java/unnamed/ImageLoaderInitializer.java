package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Sets up image loading (Glide) for the app. */
public class ImageLoaderInitializer {
    public static void init(Context context) {
        Glide.get(context);
    }
}
