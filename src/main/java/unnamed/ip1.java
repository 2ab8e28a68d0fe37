package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes protobuf wire format into a byte array of exactly the computed size; the static
 * methods give the encoded size of a field.
 */
public final class ip1 {
    private final byte[] buffer;
    private final int limit;
    private int pos;

    private ip1(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    public static ip1 a(byte[] data, int offset, int length) {
        return new ip1(data, offset, length);
    }

    /** Writes a string field. */
    public void a_10(int field, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        tag(field, 2);
        varint(bytes.length);
        if (limit - pos < bytes.length) {
            throw outOfSpace();
        }
        System.arraycopy(bytes, 0, buffer, pos, bytes.length);
        pos += bytes.length;
    }

    /** Writes an int32 field; a negative value is sign-extended to ten bytes. */
    public void b_5(int field, int value) throws IOException {
        tag(field, 0);
        varint(value);
    }

    /** Writes a uint32 field. */
    public void a_7(int field, int value) throws IOException {
        tag(field, 0);
        varint(value & 0xFFFFFFFFL);
    }

    /** Writes a bool field. */
    public void a_12(int field, boolean value) throws IOException {
        tag(field, 0);
        varint(value ? 1 : 0);
    }

    /** Checks that the whole array was filled. */
    public void b() {
        if (limit != pos) {
            throw new IllegalStateException("Did not write as much data as expected.");
        }
    }

    /** Size of a string field. */
    public static int a(int field, String value) {
        return tagSize(field) + a(value);
    }

    /** Size of a bool field. */
    public static int a(int field, boolean value) {
        return tagSize(field) + 1;
    }

    /** Size of a uint32 field. */
    public static int a(int field, int value) {
        return tagSize(field) + varintSize(value & 0xFFFFFFFFL);
    }

    /** Size of an int32 field. */
    public static int b(int field, int value) {
        return tagSize(field) + varintSize(value);
    }

    /** Size of a string without its tag. */
    public static int a(String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return varintSize(length) + length;
    }

    private void tag(int field, int wireType) throws IOException {
        varint(field << 3 | wireType);
    }

    private void varint(long value) throws IOException {
        while (true) {
            if (pos == limit) {
                throw outOfSpace();
            }
            if ((value & ~0x7FL) == 0) {
                buffer[pos++] = (byte) value;
                return;
            }
            buffer[pos++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
    }

    private static int tagSize(int field) {
        return varintSize(field << 3);
    }

    private static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private static IOException outOfSpace() {
        return new IOException("CodedOutputStream was writing to a flat byte array and ran out of space.");
    }
}
