/*
 * An immutable width and height whose toString joins them with an x, so a 1280 by 720 size prints
 * as 1280x720.
 */
package com.qiniu.droid.rtplayer;

public class QNSize {
    public final int width;
    public final int height;

    public QNSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
