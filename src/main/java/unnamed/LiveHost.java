/*
 * Declares what other screens can ask of the live module: opening, showing, hiding and stopping
 * live views and players, querying playback state, loading live details, rights, history and
 * status, and reading preferences.
 */
package unnamed;

import android.app.Activity;

/** What the app's other screens (groups, links, settings) ask of the live module. */
public interface LiveHost {
    void enterOrShowLive(Activity activity, LiveInfo live);

    void attachViewerPopIfNeeded(Activity activity, LiveInfo live);

    void onActivityVisible(Activity activity);

    void hideStopView(Activity activity);

    void hideStopViewFromActivity(Activity activity);

    void stopPopPlayerFromActivity(Activity activity);

    boolean isPlaying();

    boolean isViewerOpen();

    boolean isLiveActivityOpen();

    void handleLiveId(String liveId);

    void openLiveById(String liveId);

    void openLiveInfo(String liveId);

    void openLiveDetailIfValid(LiveInfo live);

    void openWebView();

    /**
     * Returns nothing; the outcome is delivered through the callback.
     */
    void loadLiveInfo(LiveInfo live, LiveCallback callback);

    void loadLiveRight(String groupId, LiveCallback callback);

    void saveLiveRight(String groupId, String liveRight, LiveCallback callback);

    void loadLiveHistory(String groupId, RoomCallback callback);

    /**
     * Returns nothing; the status arrives through the RoomCallback.
     */
    void fetchLiveStatusAsync(String groupId, RoomCallback callback);

    String getPreference(String key);

    void onPause();

    void onShow();
}
