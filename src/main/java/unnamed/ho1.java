package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads protobuf wire format from a byte array: tags, varints, booleans and length-delimited
 * strings, and skips fields a message does not know. Running past the end is a {@link jq1}.
 */
public final class ho1 {
    private final byte[] buffer;
    private final int limit;
    private int pos;
    private int lastTag;

    private ho1(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    public static ho1 a(byte[] data, int offset, int length) {
        return new ho1(data, offset, length);
    }

    /** Reads a field tag; 0 at the end of the buffer. */
    public int a_5() throws IOException {
        if (pos == limit) {
            lastTag = 0;
            return 0;
        }
        lastTag = b();
        if (lastTag == 0) {
            throw new jq1("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    /** Checks that the last tag read was the given one (0 after a complete message). */
    public void a_10(int value) throws jq1 {
        if (lastTag != value) {
            throw new jq1("Protocol message end-group tag did not match expected tag.");
        }
    }

    /** Skips the field with this tag; false when the tag ends a group. */
    public boolean a_12(int tag) throws IOException {
        switch (tag & 7) {
            case 0:
                varint64();
                return true;
            case 1:
                skip(8);
                return true;
            case 2:
                skip(b());
                return true;
            case 3:
                int inner;
                do {
                    inner = a_5();
                } while (inner != 0 && a_12(inner));
                a_10((tag >>> 3) << 3 | 4);
                return true;
            case 4:
                return false;
            case 5:
                skip(4);
                return true;
            default:
                throw new jq1("Protocol message tag had invalid wire type.");
        }
    }

    /** Reads a length-delimited UTF-8 string. */
    public String a_8() throws IOException {
        int size = b();
        checkSize(size);
        String value = new String(buffer, pos, size, StandardCharsets.UTF_8);
        pos += size;
        return value;
    }

    /** Reads a bool varint. */
    public boolean a_11() throws IOException {
        return b() != 0;
    }

    /** Reads a raw varint as a 32-bit int (uint32). */
    public int b() throws IOException {
        return (int) varint64();
    }

    /** Reads an int32 varint (negative values take ten bytes). */
    public int c() throws IOException {
        return b();
    }

    private long varint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos == limit) {
                throw truncated();
            }
            byte b = buffer[pos++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new jq1("CodedInputStream encountered a malformed varint.");
    }

    private void skip(int size) throws jq1 {
        checkSize(size);
        pos += size;
    }

    private void checkSize(int size) throws jq1 {
        if (size < 0) {
            throw new jq1("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        if (size > limit - pos) {
            throw truncated();
        }
    }

    private static jq1 truncated() {
        return new jq1("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }
}
