/*
 * Holds the playback state the tile players share and drives the load, pause, resume and clear
 * cycle, leaving the native player to subclasses through play, stop and release. load stores the
 * URL, shows the loading view and calls play. A subclass calls onStarted once playback begins,
 * which hides the loading view. pause marks the view paused so that resume can reload the same
 * URL.
 */
package com.ralreno.oncon.app.conf.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.VideoPlayer;

/** What the tile players share: the URL, the loading view and the click and scale settings. */
public abstract class BaseVideoView extends FrameLayout implements VideoPlayer {
    public String url = "";
    public View loading;
    public View head;
    public boolean scaleEnabled;
    public boolean paused;

    public BaseVideoView(Context context) {
        super(context);
    }

    @Override
    public void setLoading(View loading) {
        this.loading = loading;
    }

    @Override
    public void setHead(View head) {
        this.head = head;
    }

    @Override
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    @Override
    public void setVideoOnClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public boolean canPlay(String url) {
        // Returns false only for the same URL while it is playing; a different URL, or the same
        // one that is stopped, may be played.
        return !TextUtils.equals(this.url, url) || !isPlaying();
    }

    @Override
    public void load(String url) {
        // Null is stored as empty, so resume's isEmpty check and canPlay's comparison both see a
        // single empty value.
        this.url = url == null ? "" : url;
        paused = false;
        if (loading != null) {
            loading.setVisibility(VISIBLE);
        }
        play(this.url);
    }

    protected void onStarted() {
        if (loading != null) {
            loading.setVisibility(GONE);
        }
    }

    protected abstract void play(String url);

    @Override
    public void pause() {
        paused = true;
        stop();
    }

    @Override
    public void resume() {
        // Only a view paused through pause, with a URL still stored, reloads. After reset the URL
        // is empty, so resume does nothing.
        if (paused && !TextUtils.isEmpty(url)) {
            load(url);
        }
    }

    @Override
    public void reset() {
        stop();
        url = "";
    }

    @Override
    public void clear() {
        // reset stops playback while the player still exists; release then frees it.
        reset();
        release();
    }

    /** Frees the native player; the next load makes a new one. */
    protected abstract void release();
}
