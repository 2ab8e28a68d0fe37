package unnamed;

/** Send rates over the last stats period: video frames per second and bits per second, audio bits per second. */
public class StatsSnapshot {
    public int videoFirst;
    public int videoSecond;
    public int audioValue;

    @Override
    public String toString() {
        return "StatsSnapshot{fps=" + videoFirst + ", videoBitrate=" + videoSecond + ", audioBitrate=" + audioValue + "}";
    }
}
