package com.qiniu.droid.rtplayer.core;

/**
 * What RtcPlayer reports: 1 EGL context, 2 remote track, 3 answer applied (ready), 4 stats,
 * 5 stopped; the payload rides in an EventValue.
 */
public class PlayerEvent {
    public static class EventValue<T> {
        public final T value;

        public EventValue(T value) {
            this.value = value;
        }
    }

    private final int type;
    private final EventValue<?> data;

    public PlayerEvent(int type, EventValue<?> data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public EventValue<?> getData() {
        return data;
    }
}
