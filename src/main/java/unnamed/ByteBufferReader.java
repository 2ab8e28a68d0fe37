/*
 * Reads an unsigned integer 1, 2, 3, 4 or 8 bytes wide from a ByteBuffer through IsoTypeReader and
 * returns it as a long.
 */
package unnamed;

import com.coremedia.iso.IsoTypeReader;

import java.nio.ByteBuffer;

public final class ByteBufferReader {
    public static long readBytesAsLong(ByteBuffer byteBuffer, int bytes)
    {
        switch (bytes)
        {
        case 1:
            return IsoTypeReader.readUInt8(byteBuffer);
        case 2:
            return IsoTypeReader.readUInt16(byteBuffer);
        case 3:
            return IsoTypeReader.readUInt24(byteBuffer);
        case 4:
            return IsoTypeReader.readUInt32(byteBuffer);
        case 8:
            return IsoTypeReader.readUInt64(byteBuffer);
        // Any other width, such as 0, 5, 6 or 7, throws a RuntimeException that names the
        // requested count.
        default:
            throw new RuntimeException("I don't know how to read " + bytes + " bytes");
        }
    }
}
