/*
 * Keeps the latest ScanRecord per key together with when its signal last changed. update replaces
 * the whole set at most once per 60000 now() units, carrying each record's timestamp over while
 * its signal is unchanged. touch does the same for a single record and reports how long its signal
 * has been steady. Both write the stamp into the passed record's timestamp field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class ItemCache {
    public HashMap<String, ScanRecord> entries;
    /**
     * A value of 0 means no update has been accepted yet, which lets the first update run
     * regardless of the throttle.
     */
    public long lastUpdateTime;

    public ItemCache() {
        this.entries = new HashMap();
        this.lastUpdateTime = 0L;
    }

    /**
     * Returns 0 for a null, new or changed-signal record, and otherwise the steady time: a saved
     * stamp of 10000 and a now() of 25500 give 15500/1000 = 15. In every non-null case, item
     * replaces the saved record.
     */
    public final long touch(ScanRecord item) {
        if (item == null) {
            return 0L;
        } else {
            HashMap map = this.entries;
            String key = item.getKey();
            ScanRecord saved = (ScanRecord) map.get(key);
            if (saved == null) {
                item.timestamp = GeoUtil.now();
                map.put(key, item);
                return 0L;
            } else if (saved.getSignal() != item.getSignal()) {
                item.timestamp = GeoUtil.now();
                map.put(key, item);
                return 0L;
            } else {
                item.timestamp = saved.timestamp;
                map.put(key, item);
                return (GeoUtil.now() - saved.timestamp) / 1000L;
            }
        }
    }

    public final void reset() {
        this.entries.clear();
        this.lastUpdateTime = 0L;
    }

    public final void update(ArrayList<? extends ScanRecord> slice) {
        if (slice != null) {
            long now = GeoUtil.now();
            // A call within 60000 of the last accepted one is ignored entirely, so its records
            // keep whatever timestamps they had.
            if (this.lastUpdateTime > 0L && now - this.lastUpdateTime < 60000L) {
                return;
            }

            HashMap index = this.entries;

            int i;
            ScanRecord cached;
            ScanRecord record;
            for (i = 0; i < slice.size(); ++i) {
                record = slice.get(i);
                cached = (ScanRecord) index.get(record.getKey());
                if (cached != null) {
                    if (cached.getSignal() == record.getSignal()) {
                        record.timestamp = cached.timestamp;
                    } else {
                        record.timestamp = now;
                    }
                } else {
                    record.timestamp = now;
                }
            }

            // Stamps are computed against the old map before it is cleared. Keys missing from
            // slice are dropped, and a later duplicate key in slice wins.
            index.clear();

            for (i = 0; i < slice.size(); ++i) {
                record = slice.get(i);
                index.put(record.getKey(), record);
            }

            this.lastUpdateTime = now;
        }

    }
}
