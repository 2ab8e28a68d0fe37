/*
 * Entries are files placed directly in the directory. A write goes to key.tmp, and commit renames
 * it to key.0, so a key.0 file appears only once its write is committed. The size and count limits
 * are applied only when flush or close runs, not on each commit, and age is measured by file
 * modification time.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A directory of entries, one file "key.0" each, written through an editor (to "key.tmp",
 * renamed on commit). When the entries pass the size or count limit, the oldest are removed.
 */
public final class DiskLruCache {
    private final File directory;
    private final long maxSize;
    /**
     * Starts with no count limit until applySettings sets one.
     */
    private int maxCount = Integer.MAX_VALUE;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        // An existing directory is used as it is; if a missing directory cannot be created, open
        // throws.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, maxSize);
    }

    /** The most entries kept. */
    public void applySettings(int maxCount) {
        this.maxCount = maxCount;
    }

    public File getDirectory() {
        return directory;
    }

    public Editor edit(String key) {
        return new Editor(key);
    }

    public void remove(String key) {
        new File(directory, key + ".0").delete();
    }

    /** Removes the oldest entries beyond the limits. */
    public void flush() {
        // Only committed ".0" files count toward the limits; ".tmp" files are neither counted nor
        // removed here.
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".0"));
        if (files == null) {
            return;
        }
        // Sorting oldest first by modification time makes the loop remove the entries written
        // longest ago.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // files.length - i is the number of files still kept, and the loop stops once both limits
        // hold. Example: maxSize 100, maxCount 2 and three 40-byte files give a total of 120, so
        // the oldest file is removed, leaving 80 bytes in two files, and the loop ends.
        for (int i = 0; i < files.length && (total > maxSize || files.length - i > maxCount); i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public void close() {
        flush();
    }

    /** Deletes every entry and the directory. */
    public void delete() {
        // The files, including any ".tmp" ones, are deleted first, because File.delete fails on a
        // directory that is not empty.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        directory.delete();
    }

    public final class Editor {
        private final String key;

        Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream() throws IOException {
            // Each call truncates the key's temp file and starts the write again.
            return new FileOutputStream(new File(directory, key + ".tmp"));
        }

        public void commit() throws IOException {
            // renameTo reports failure only by returning false, so that result is turned into an
            // IOException to tell the caller that the entry was not stored.
            if (!new File(directory, key + ".tmp").renameTo(new File(directory, key + ".0"))) {
                throw new IOException("cannot commit " + key);
            }
        }
    }
}
