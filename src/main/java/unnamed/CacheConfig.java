/*
 * Groups the settings and helpers for one encrypted log cache: a directory, a size limit of 1024 *
 * 1024 = 1,048,576 bytes by default, a cacheSettings value of 1000, an AES encryptor built from
 * the given key, an upload policy, and an in-memory byte buffer. The constructor stores the upload
 * URL in requestInfo. The nested types keep no link to the outer object.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * One encrypted log cache: its directory and limits, the key its entries are encrypted with,
 * the upload policy, the upload URL, and the buffer a batch is gathered in.
 */
public class CacheConfig {
    public String directory;
    public long maxSize = 1024 * 1024;
    public int cacheSettings = 1000;
    public Encryptor encryptor;
    public UploadPolicy uploadPolicy = new UploadPolicy();
    public String requestInfo;
    public Buffer buffer = new Buffer();

    public CacheConfig(String directory, byte[] key, String uploadUrl) {
        this.directory = directory;
        this.encryptor = new Encryptor(key);
        this.requestInfo = uploadUrl;
    }

    /** AES with the cache's 16-byte key. */
    public static class Encryptor {
        private final SecretKeySpec key;

        public Encryptor(byte[] key) {
            // SecretKeySpec keeps the key bytes as given, and Cipher.init then throws
            // InvalidKeyException for any length AES does not accept (16, 24 or 32 bytes).
            this.key = new SecretKeySpec(key, "AES");
        }

        public byte[] encrypt(byte[] content) throws NoSuchAlgorithmException, NoSuchPaddingException,
                InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            // A new Cipher is made on each call, so calls share no cipher state. PKCS5 padding
            // rounds the output up to the next 16-byte block, so 20 bytes in gives 32 bytes out.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(content);
        }
    }

    /** How much one upload may carry, and how much was uploaded. */
    public static class UploadPolicy {
        public int maxUploadSize = Integer.MAX_VALUE;
        public boolean uploading;
        public long uploadedSize;

        public boolean shouldUpload() {
            return true;
        }

        public void setUploading(boolean uploading) {
            this.uploading = uploading;
        }

        public void addUploadedSize(int size) {
            // The count adds up across uploads and is not reset anywhere in this class.
            uploadedSize += size;
        }

        public int getMaxUploadSize() {
            return maxUploadSize;
        }
    }

    public static class Buffer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public void append(byte[] data) {
            out.write(data, 0, data.length);
        }

        public void reset() {
            out.reset();
        }

        public byte[] toByteArray() {
            return out.toByteArray();
        }
    }
}
