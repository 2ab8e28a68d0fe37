/*
 * Stores encrypted blobs in a DiskLruCache directory and later sends them together in one upload.
 * writeEntry encrypts and commits a single entry, skipping keys whose "<key>.0" file already
 * exists. uploadCached checks the upload policy, then collects entries through getByteFromFileList
 * into the config's shared buffer and posts them as a Payload. On a JSON reply whose code is 1, it
 * removes what was sent through deleteEntries, or deletes the whole cache. entryExists checks the
 * file directly, without opening the cache, and the shared buffer is reset on every collection.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class CacheUtil {

    /**
     * Encrypts content and stores it under key unless a "<key>.0" file already exists, so an
     * existing entry is never overwritten. The stream and the cache are closed in finally even
     * when encryption or writing throws.
     */
    public static void writeEntry(String key, byte[] content, CacheConfig params) throws IOException, CertificateException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        byte[] cipherPayload = null;
        OutputStream sink = null;
        DiskLruCache cacheStore = null;
        DiskLruCache.Editor editor = null;

        try {
            // When the entry already exists nothing is opened, so the finally block has nothing to
            // close.
            if (!entryExists(params.directory, key)) {
                File dataDir = new File(params.directory);
                if (!dataDir.exists()) {
                    dataDir.mkdirs();
                }

                // The cache is opened fresh for each call and closed in finally, so no handle
                // outlives a write.
                cacheStore = DiskLruCache.open(dataDir, params.maxSize);
                cacheStore.applySettings(params.cacheSettings);

                // Encryption runs before edit is called, so an encryption failure leaves no entry
                // being edited.
                cipherPayload = params.encryptor.encrypt(content);
                editor = cacheStore.edit(key);
                sink = editor.newOutputStream();
                sink.write(cipherPayload);
                // The entry becomes visible only after commit; flush follows before the cache is
                // closed in finally.
                editor.commit();
                cacheStore.flush();
            }
        } finally {
            // The stream is closed before the cache. Close errors are only printed, so the second
            // close still runs and any exception from the try block still propagates.
            if (sink != null) {
                try {
                    sink.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (cacheStore != null) {
                try {
                    cacheStore.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Uploads all cached entries in one request when the policy allows. Returns the number of
     * bytes sent on a reply whose code is 1. Returns -1 when the policy declines, nothing is
     * cached, the reply is anything else, or any step throws; such errors are reported, not
     * rethrown.
     */
    public static int uploadCached(CacheConfig config) {
        DiskLruCache diskLruCache = null;
        // The cache is not closed here once the upload has succeeded.
        boolean uploaded = false;

        try {
            // When the policy declines, the method falls through to -1 without opening the cache.
            if (config.uploadPolicy.shouldUpload()) {
                config.uploadPolicy.setUploading(true);
                File dir = new File(config.directory);
                diskLruCache = DiskLruCache.open(dir, config.maxSize);
                List keyList = new ArrayList();
                // keyList receives only the keys whose bytes went into data, which is what lets a
                // success remove exactly the sent entries.
                byte[] data = getByteFromFileList(diskLruCache, config, keyList);
                // null means no entry was read, and an empty array means the directory was missing
                // or reading failed; both cases skip the post.
                if (null != data && data.length != 0) {
                    Payload payload = new Payload(data, config.requestInfo);
                    PayloadCodec.getInstance();
                    byte[] byteArray = PayloadCodec.post(payload).bytes;
                    // A reply body that is not a JSON object throws here and is reported below,
                    // leaving the cache untouched.
                    JSONObject j = new JSONObject(new String(byteArray));
                    if (j.has("code") && j.getInt("code") == 1) {
                        if (null != config.uploadPolicy && null != data) {
                            config.uploadPolicy.addUploadedSize(data.length);
                        }

                        // With a cap below Integer.MAX_VALUE, only the collected keys are removed,
                        // so oversized or over-budget entries stay for a later round. Without a
                        // cap, the whole cache is deleted instead.
                        if (config.uploadPolicy.getMaxUploadSize() < Integer.MAX_VALUE) {
                            deleteEntries(diskLruCache, keyList);
                        } else {
                            try {
                                diskLruCache.delete();
                            } catch (Throwable e) {
                                ErrorReporter3.report(e, "ofm", "dlo");
                            }
                        }

                        // This is set just before returning so the finally block leaves the cache
                        // alone on success; deleteEntries closes it itself.
                        uploaded = true;
                        return data.length;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter3.report(e, "leg", "uts");
        } finally {
            // On every failure path, the cache is closed here if it was opened.
            if (!uploaded && diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }

        return -1;
    }

    /**
     * Appends the bytes of every file whose name contains ".0" to the config buffer and records
     * each key in keyList. An entry larger than the cap by itself is skipped; otherwise stops once
     * the running total exceeds the upload cap. Returns null when nothing was read, and an empty
     * array when the directory is missing or reading fails.
     */
    public static byte[] getByteFromFileList(DiskLruCache cache, CacheConfig config, List<String> keyList) {
        try {
            File f = cache.getDirectory();
            if (null != f && f.exists()) {
                // File.list gives no order guarantee, so which entries fit under the cap depends
                // on listing order. A null listing throws below and ends in the empty-array
                // return.
                String[] keys = f.list();
                int length = keys.length;
                int totalLength = 0;
                // The shared buffer is cleared first so bytes from an earlier collection never mix
                // into this one.
                config.buffer.reset();

                for (int i = 0; i < length; ++i) {
                    String key = keys[i];
                    if (key.contains(".0")) {
                        // The part before the first dot is the cache key, for example "abc.0"
                        // gives "abc".
                        String[] parts = key.split("\\.");
                        String fileKey = parts[0];
                        byte[] fileContent = CacheReader.read(cache, fileKey);
                        if (fileContent.length > config.uploadPolicy.getMaxUploadSize()) {
                            continue;
                        }
                        totalLength += fileContent.length;
                        // Example with a cap of 100 and entries of 40, 50 and 30 bytes: totals 40
                        // and 90 are kept, and 120 breaks the loop, so 90 bytes and two keys are
                        // returned. A 150-byte entry would be skipped at the check above without
                        // stopping the scan.
                        if (totalLength > config.uploadPolicy.getMaxUploadSize()) {
                            break;
                        }
                        keyList.add(fileKey);

                        config.buffer.append(fileContent);
                    }
                }

                // The kept entries sit back to back in the buffer, with no separators.
                return totalLength <= 0 ? null : config.buffer.toByteArray();
            }
        } catch (Throwable e) {
            ErrorReporter3.report(e, "leg", "gCo");
        }

        return new byte[0];
    }

    /**
     * Removes each listed key and then closes the cache. An exception on any key is reported and
     * stops the remaining removals; a null cache does nothing.
     */
    public static void deleteEntries(DiskLruCache cache, List<String> keys) {
        if (null != cache) {
            try {

                for (String key : keys) {
                    cache.remove(key);
                }

                cache.close();
            } catch (Throwable e) {
                ErrorReporter3.report(e, "ofm", "dlo");
            }

        }
    }

    /**
     * Returns true only if "<key>.0" exists under dir; any exception is reported and yields false.
     */
    public static boolean entryExists(String dir, String key) {
        boolean exists = false;

        try {
            File file = new File(dir, key + ".0");
            exists = file.exists();
        } catch (Throwable e) {
            ErrorReporter3.report(e, "leg", "fet");
        }

        return exists;
    }
}
