/*
 * Tests MP4 box classes on hand-built bytes: a track fragment box finds its first header child, a
 * protection scheme box writes itself back out with its child, and ByteBufferReader reads
 * big-endian integers of several widths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.coremedia.iso.PropertyBoxParserImpl;
import com.googlecode.mp4parser.MemoryDataSourceImpl;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;

public class Mp4BoxesTest {
    /**
     * Builds a 16-byte tfhd box: a size field of 16, the type, a version-and-flags word of 0, and
     * then the track id.
     */
    private static byte[] tfhd(int trackId) {
        return ByteBuffer.allocate(16).putInt(16).put("tfhd".getBytes()).putInt(0).putInt(trackId).array();
    }

    /**
     * Writes an 8-byte header of total size and type and rewinds it so the box reads it from the
     * start. The box then parses its content from a memory source.
     */
    private static <T extends com.googlecode.mp4parser.AbstractContainerBox> T parse(T box, byte[] content) throws Exception {
        ByteBuffer header = ByteBuffer.allocate(8).putInt(8 + content.length).put(box.getType().getBytes());
        header.rewind();
        box.parse(new MemoryDataSourceImpl(ByteBuffer.wrap(content)), header, content.length, new PropertyBoxParserImpl());
        return box;
    }

    @Test
    public void trackFragmentFindsItsFirstHeaderBox() throws Exception {
        ByteArrayOutputStream children = new ByteArrayOutputStream();
        // An 8-byte free box comes first, then tfhd boxes for tracks 7 and 9; the getter skips the
        // free box and returns track 7. A box that was never parsed has no children and returns
        // null.
        children.write(ByteBuffer.allocate(8).putInt(8).put("free".getBytes()).array());
        children.write(tfhd(7));
        children.write(tfhd(9));
        assertEquals(7, parse(new TrackFragmentBox(), children.toByteArray()).getTrackFragmentHeaderBox().getTrackId());
        assertNull(new TrackFragmentBox().getTrackFragmentHeaderBox());
    }

    @Test
    public void protectionSchemeBoxKeepsItsChildren() throws Exception {
        ProtectionSchemeInformationBox sinf = parse(new ProtectionSchemeInformationBox(), tfhd(5));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sinf.getBox(Channels.newChannel(out));
        ByteBuffer written = ByteBuffer.wrap(out.toByteArray());
        // The written size is 8 header bytes plus the 16-byte child, giving 24.
        assertEquals(24, written.getInt());
        assertEquals("sinf", new String(out.toByteArray(), 4, 4));
        assertEquals(1, sinf.getBoxes().size());
    }

    @Test
    public void byteBufferReaderReadsEachWidth() {
        // Each read consumes the next bytes in turn: 1; 0,2; 0,0,3; 0,0,0,4; then eight bytes
        // ending in 5, all read big-endian, 18 bytes in total. A width of 5 is not handled and
        // throws with this message.
        ByteBuffer bb = ByteBuffer.wrap(new byte[]{1, 0, 2, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 5});
        assertEquals(1, ByteBufferReader.readBytesAsLong(bb, 1));
        assertEquals(2, ByteBufferReader.readBytesAsLong(bb, 2));
        assertEquals(3, ByteBufferReader.readBytesAsLong(bb, 3));
        assertEquals(4, ByteBufferReader.readBytesAsLong(bb, 4));
        assertEquals(5, ByteBufferReader.readBytesAsLong(bb, 8));
        try {
            ByteBufferReader.readBytesAsLong(bb, 5);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("I don't know how to read 5 bytes", expected.getMessage());
        }
    }
}
