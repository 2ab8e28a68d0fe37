/*
 * Supplies drawables for Weex rich text. Each setDrawable call posts a job to ImageTaskManager
 * that asks Glide for a bitmap sized to the strategy's width and height. The request caches all
 * variants on disk, runs at high priority, and uses defaultpic as its placeholder and delete as
 * its error image. A hand-written Glide Target passes failure, success and clearing to the Weex
 * DrawableTarget, and its other callbacks are empty. The latest target and decoded bitmap are kept
 * in public fields shared across calls.
 */
package com.ralreno.oncon.weex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ralreno.oncon.R;
import com.taobao.weex.adapter.DrawableStrategy;
import com.taobao.weex.adapter.IDrawableLoader;

import unnamed.ImageTaskManager;

public class RichtextImageAdapter implements IDrawableLoader {

    /**
     * Holds the drawable from the latest successful load. Each success overwrites it, so with
     * overlapping calls it holds whichever load finished last.
     */
    public BitmapDrawable bitmapDrawable;

    /**
     * Overwritten on every setDrawable call. The Glide callbacks use the method's final parameter,
     * not this field.
     */
    public DrawableTarget drawableTarget;

    /**
     * Used both for Glide.with and for the Resources that wrap each loaded bitmap.
     */
    public Context mContext;

    public RichtextImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public void setDrawable(final String url, final DrawableTarget drawableTarget, final DrawableStrategy drawableStrategy) {
        this.drawableTarget = drawableTarget;
        // The Glide request is built inside a task posted with zero delay, not on the caller's
        // thread.
        ImageTaskManager.getInstance().post(new Runnable() {   //异步加载图片
            @Override
            public void run() {

                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.defaultpic)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.delete)
                        .priority(Priority.HIGH)
                        .override(drawableStrategy.width, drawableStrategy.height);

                Glide.with(mContext)
                        .asBitmap()
                        .load(url)
                        .apply(requestOptions)
                        .into(new Target<Bitmap>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onDestroy() {

                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // Passes on the error drawable configured above, which the
                                // nullable parameter may also leave null.
                                drawableTarget.setDrawable(errorDrawable, true);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Wrapping the bitmap with the context's Resources lets the
                                // drawable take the display's density.
                                bitmapDrawable = new BitmapDrawable(mContext.getResources(), resource);
                                drawableTarget.setDrawable(bitmapDrawable, true);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                // When Glide clears this target, the placeholder it supplies,
                                // possibly null, replaces the shown drawable.
                                drawableTarget.setDrawable(placeholder, true);
                            }

                            @Override
                            public void getSize(@NonNull SizeReadyCallback cb) {

                            }

                            @Override
                            public void removeCallback(@NonNull SizeReadyCallback cb) {

                            }

                            @Override
                            public void setRequest(@Nullable Request request) {

                            }

                            @Nullable
                            @Override
                            public Request getRequest() {

                                return null;
                            }
                        });
            }
        }, 0);
    }
}
