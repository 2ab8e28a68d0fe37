package unnamed;

import android.content.Context;

/**
 * Gathers one kind of device information; capacity is how many values a caller keeps.
 */
public abstract class BaseAppCollector {
    public final Context context;
    public final int capacity;

    public BaseAppCollector(Context context, int capacity) {
        this.context = context;
        this.capacity = capacity;
    }

    /** Seconds between collections. */
    public abstract int getUpdateInterval();

    public abstract String getValue();

    public abstract InfoType getType();
}
