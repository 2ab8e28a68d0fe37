package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferReader {
    /**
     * Supports only widths of 1, 2, 3, 4 and 8 bytes; any other width throws RuntimeException.
     */
    public static long readBytesAsLong(ByteBuffer byteBuffer, int bytes)
    {
        switch (bytes)
        {
        case 1:
            return cu.n(byteBuffer);
        case 2:
            return cu.g(byteBuffer);
        case 3:
            return cu.i(byteBuffer);
        case 4:
            return cu.j(byteBuffer);
        case 8:
            return cu.m(byteBuffer);
        default:
            throw new RuntimeException("I don't know how to read " + bytes + " bytes");
        }
    }
}
