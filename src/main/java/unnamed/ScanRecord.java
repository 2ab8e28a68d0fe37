package unnamed;

/** One scanned Wi-Fi access point or cell: its key, signal level and first-seen time. */
public class ScanRecord {
    public final String key;
    public final int signal;
    public long timestamp;

    public ScanRecord(String key, int signal) {
        this.key = key;
        this.signal = signal;
    }

    public String getKey() {
        return key;
    }

    public int getSignal() {
        return signal;
    }
}
