package com.ralreno.oncon.data;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/** Head pictures of numbers held in memory. */
public class HeadBitmapData {
    private static final HeadBitmapData instance = new HeadBitmapData();
    private final ConcurrentHashMap<String, Bitmap> heads = new ConcurrentHashMap<>();

    public static HeadBitmapData getInstance() {
        return instance;
    }

    /** The picture held for the number, without asking the server for a newer one; null if none. */
    public Bitmap loadHeadBitmapWithoutCheckUpdate(String number) {
        return number == null ? null : heads.get(number);
    }
}
