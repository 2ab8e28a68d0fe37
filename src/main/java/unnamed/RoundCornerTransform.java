/*
 * Glide bitmap transformation that rounds the corners of a loaded image by a fixed pixel radius;
 * its cache key, equality and hash are all built from that radius.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds a bitmap's corners by radius pixels.
 */
public class RoundCornerTransform extends BitmapTransformation {
    public final int radius;

    public RoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Rounds the incoming bitmap at its own size, drawing into a bitmap taken from Glide's
        // pool.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key includes the radius, so images cached with radius 8 and radius 16 are stored
        // apart. equals and hashCode follow the same rule, so Glide treats two instances with
        // equal radii as one transformation.
        messageDigest.update(("RoundCornerTransform" + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ("RoundCornerTransform" + radius).hashCode();
    }
}
