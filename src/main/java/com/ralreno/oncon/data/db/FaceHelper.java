package com.ralreno.oncon.data.db;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads pictures (faces, logos) into image views.
 */
public class FaceHelper {
    /**
     * Loads url into view through Glide, with defaultRes shown while loading and on failure; an
     * empty url drops any load still running for view and shows defaultRes. owner names whose
     * picture it is (empty for none).
     */
    public static void loadPicByGlide(Context context, String url, String owner, int defaultRes, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(view);
            view.setImageResource(defaultRes);
            return;
        }
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(defaultRes).error(defaultRes))
                .into(view);
    }
}
