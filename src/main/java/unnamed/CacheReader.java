/*
 * Reads the whole file named key + ".0" in the cache's directory from disk; a missing file throws
 * an IOException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads one entry of a DiskLruCache. */
public final class CacheReader {
    private CacheReader() {
    }

    public static byte[] read(DiskLruCache cache, String key) throws IOException {
        return Files.readAllBytes(new File(cache.getDirectory(), key + ".0").toPath());
    }
}
