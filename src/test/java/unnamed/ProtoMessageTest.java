/*
 * Encodes two nano-protobuf message types with toByteArray and decodes them with parseFrom,
 * checking values, field presence, that getSerializedSize equals the encoded length, that fields
 * of one type are skipped when the other type's bytes are parsed, and that cut or malformed input
 * raises InvalidProtocolBufferNanoException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import org.junit.Test;

import java.util.Arrays;

public class ProtoMessageTest {
    @Test
    public void chatMessageRoundTrips() {
        // An empty author must still read back as present, and the non-ASCII content checks
        // multi-byte UTF-8 strings.
        ChatMessage sent = new ChatMessage().setTitle("Hello").setAuthor("").setContent("päivää");
        ChatMessage read = ChatMessage.parseFrom(sent.toByteArray());
        assertEquals("Hello", read.getTitle());
        assertTrue(read.hasAuthor());
        assertEquals("päivää", read.getContent());
        assertEquals(sent.getSerializedSize(), sent.toByteArray().length);
        assertFalse(ChatMessage.parseFrom(new ChatMessage().setTitle("t").toByteArray()).hasContent());
    }

    @Test
    public void settingsMessageRoundTrips() {
        // A negative int and 300, which needs two varint bytes, exercise varint encoding; the
        // false limit must still count as set.
        SettingsMessage sent = new SettingsMessage().setCode(-5).setEnabled(true).setSize(300).setLimit(false)
                .addName("a").addName("bc");
        byte[] bytes = sent.toByteArray();
        assertEquals(sent.getSerializedSize(), bytes.length);
        SettingsMessage read = SettingsMessage.parseFrom(bytes);
        assertEquals(-5, read.getCode());
        assertTrue(read.getEnabled());
        assertEquals(300, read.getSize());
        assertTrue(read.hasLimit());
        assertEquals(Arrays.asList("a", "bc"), read.getNames());
        // Re-encoding the parsed message must give the same bytes, so the encoding does not depend
        // on how the message was built.
        assertArrayEquals(bytes, read.toByteArray());
    }

    @Test
    public void unknownFieldsAreSkipped() {
        byte[] settings = new SettingsMessage().setCode(3).setEnabled(true).addName("n").toByteArray();
        ChatMessage chat = ChatMessage.parseFrom(settings);
        assertFalse(chat.hasTitle() || chat.hasAuthor() || chat.hasContent());
        SettingsMessage settings2 = SettingsMessage.parseFrom(new ChatMessage().setTitle("x").setContent("y").toByteArray());
        assertFalse(settings2.hasCode());
        assertEquals(0, settings2.getNameCount());
    }

    @Test
    public void truncatedOrBadInputIsAnError() {
        byte[] bytes = new ChatMessage().setTitle("Hello").toByteArray();
        // The inputs are the title with its last byte cut off, a field-1 varint tag followed by an
        // unfinished varint, a zero tag, and a tag with wire type 7.
        for (byte[] bad : new byte[][]{Arrays.copyOf(bytes, bytes.length - 1), {8, (byte) 0x80}, {0}, {15}}) {
            try {
                ChatMessage.parseFrom(bad);
                fail(Arrays.toString(bad));
            } catch (Exception e) {
                // Any other exception type fails here, with its text as the failure message.
                assertTrue(e.toString(), e instanceof InvalidProtocolBufferNanoException);
            }
        }
    }
}
