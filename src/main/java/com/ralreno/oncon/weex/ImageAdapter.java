/*
 * Loads an image URL into an ImageView for Weex. The work runs inline when called on the main
 * thread, and is otherwise posted to ImageTaskManager with no delay. Inline base64 JPEG and PNG
 * data URLs are decoded locally through base64ToBitmap, and any other URL goes to Glide with a
 * default placeholder. The two record helpers look up the ImageLoadRecord for a URL in
 * ImageTaskManager and pass start or result events to its stats.
 */
package com.ralreno.oncon.weex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import unnamed.ImageLoadRecord;
import unnamed.ImageTaskManager;

public class ImageAdapter implements IWXImgLoaderAdapter {
    public static final String TAG = "ImageAdapter";

    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, WXImageStrategy strategy) {
        Runnable loadImageTask = new Runnable() {
            @Override
            public void run() {
                // A null or empty URL leaves the view untouched, so it keeps whatever image it
                // already showed.
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // Only views with a positive explicit layout width and height are loaded.
                // MATCH_PARENT, WRAP_CONTENT (both negative) and zero sizes skip loading entirely.
                if (view.getLayoutParams().width > 0 && view.getLayoutParams().height > 0) {

                    if (url.startsWith("data:image/jpg;base64,")) {
                        // Stripping the data-URL prefix leaves only the base64 payload for
                        // decoding.
                        String base64 = url.replace("data:image/jpg;base64,", "");
                        Bitmap bitmap = base64ToBitmap(base64);
                        view.setImageBitmap(bitmap);
                    } else if (url.startsWith("data:image/png;base64,")) {
                        String base64 = url.replace("data:image/png;base64,", "");
                        Bitmap bitmap = base64ToBitmap(base64);
                        view.setImageBitmap(bitmap);
                    } else {
                        // Every other URL is loaded asynchronously by Glide, which shows
                        // defaultpic until the result arrives.
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.placeholder(R.drawable.defaultpic);
                        Glide.with(view.getContext())
                                .load(url)
                                .apply(requestOptions)
                                .into(view);
                    }
                }
            }


        };
        // Code already on the main looper's thread touches the view directly. Other threads hand
        // the task to ImageTaskManager with a zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadImageTask.run();
        } else {
            ImageTaskManager.getInstance().post(loadImageTask, 0);
        }
    }

    /**
     * Malformed base64 input gives null. decodeByteArray returns null for bytes that are not
     * an image, so the view would get a null bitmap.
     */
    private Bitmap base64ToBitmap(String string) {
        byte[] decode;
        try {
            decode = Base64.decode(string,Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(decode,0,decode.length);
    }

    private void recordImgLoadAction(String url) {
        ImageLoadRecord record = ImageTaskManager.getInstance().getImageLoadRecords().get(url);
        // Missing or already finished records are ignored, so only an active record receives
        // onStart.
        if (record == null || record.isFinished()) {
            return;
        }

        record.getStats().onStart();
    }

    private void recordImgLoadResult(String url, boolean isSucceeded, String errMsg) {
        ImageLoadRecord record = ImageTaskManager.getInstance().getImageLoadRecords().get(url);
        // The same guard applies here: a finished record takes no further results.
        if (record == null || record.isFinished()) {
            return;
        }

        record.getStats().onResult(isSucceeded, errMsg);
    }


}
