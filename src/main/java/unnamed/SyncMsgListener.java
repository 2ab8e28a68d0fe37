package unnamed;

/** Told after synced messages were saved (listener id "LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG"). */
public interface SyncMsgListener {
    void onSyncFinished();
}
