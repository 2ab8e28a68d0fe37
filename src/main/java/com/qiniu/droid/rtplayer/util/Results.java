package com.qiniu.droid.rtplayer.util;

public class Results {
    /** The result of an asynchronous step; stays null when the step failed. */
    public static class Holder<T> {
        public volatile T value;
    }
}
