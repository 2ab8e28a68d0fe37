/*
 * Reports whether external storage is mounted for reading and writing; a read-only mount counts as
 * unavailable.
 */
package unnamed;

import android.os.Environment;

/** External storage checks. */
public final class StorageHelper {
    private StorageHelper() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
