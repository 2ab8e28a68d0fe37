package unnamed;

/** The live server's answer about a group. */
public interface RoomCallback {
    void onResult(LiveRoomResponse response);
}
