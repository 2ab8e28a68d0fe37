/*
 * Holds a message with three string fields (title, author and content, as fields 1, 2 and 3) and
 * converts it to and from protobuf bytes through the nano runtime. Parsing runs parseFrom, then
 * the base class's byte reader, then mergeFrom and mergeFromStream, which call the setters. Each
 * field pairs a value with a set flag. Only flagged fields are sized and written, so a field set
 * to an empty string is still emitted but a field never set is not.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class ChatMessage extends ProtoMessage {
    public boolean authorSet;
    public String author = "";
    /**
     * -1 marks the size as unknown; computeSerializedSize stores each fresh total here.
     */
    public int cachedSize = -1;
    public boolean titleSet;
    public String title = "";
    public boolean contentSet;
    public String content = "";

    /**
     * Decodes a whole byte array into a new message; malformed bytes surface as the exception
     * rethrown by the base class reader, not as a null result.
     */
    public static ChatMessage parseFrom(final byte[] data) {
        return (ChatMessage)new ChatMessage().mergeFromBytes(data);
    }

    @Override
    public int getSerializedSize() {
        // Setters clear cachedSize, so the size is computed again after an edit.
        if (this.cachedSize < 0) {
            this.computeSerializedSize();
        }
        return this.cachedSize;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public ProtoMessage mergeFrom(final CodedInputByteBufferNano codedInputStream) throws IOException {
        return this.mergeFromStream(codedInputStream);
    }

    public ChatMessage mergeFromStream(final CodedInputByteBufferNano codedInputStream) throws IOException {
        while (true) {
            // readTag returns 0 at the end of the buffer, which ends the loop with whatever was
            // read so far.
            final int tag = codedInputStream.readTag();
            if (tag == 0) {
                return this;
            }
            // A tag is the field number shifted left by 3, combined with wire type 2 for
            // length-delimited strings, so 10, 18 and 26 are fields 1, 2 and 3, the numbers
            // writeTo uses.
            if (tag == 10) {
                // A field seen twice keeps the later value, because each occurrence calls the
                // setter again.
                this.setTitle(codedInputStream.readString());
            }
            else if (tag == 18) {
                this.setAuthor(codedInputStream.readString());
            }
            else if (tag == 26) {
                this.setContent(codedInputStream.readString());
            }
            else {
                // Unknown tags are skipped; parseUnknownField returns false on an end-group tag,
                // which stops parsing here.
                if (this.parseUnknownField(codedInputStream, tag)) {
                    continue;
                }
                return this;
            }
        }
    }

    public ChatMessage setTitle(final String title) {
        this.titleSet = true;
        this.title = title;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano codedOutputStream) throws IOException {
        // Fields are written in number order; the bytes written must match computeSerializedSize,
        // because toByteArray allocates exactly that many.
        if (this.hasTitle()) {
            codedOutputStream.writeString(1, this.getTitle());
        }
        if (this.hasAuthor()) {
            codedOutputStream.writeString(2, this.getAuthor());
        }
        if (this.hasContent()) {
            codedOutputStream.writeString(3, this.getContent());
        }
    }

    public boolean hasTitle() {
        return this.titleSet;
    }

    @Override
    public int computeSerializedSize() {
        // Sums the encoded size of each flagged field; for example a title of "hi" alone costs 1
        // tag byte, 1 length byte and 2 data bytes, giving 4.
        int sizeWithTitle = 0;
        if (this.hasTitle()) {
            sizeWithTitle = 0 + CodedOutputByteBufferNano.computeStringSize(1, this.getTitle());
        }
        int sizeWithAuthor = sizeWithTitle;
        if (this.hasAuthor()) {
            sizeWithAuthor = sizeWithTitle + CodedOutputByteBufferNano.computeStringSize(2, this.getAuthor());
        }
        int total = sizeWithAuthor;
        if (this.hasContent()) {
            total = sizeWithAuthor + CodedOutputByteBufferNano.computeStringSize(3, this.getContent());
        }
        return this.cachedSize = total;
    }

    public String getAuthor() {
        return this.author;
    }

    public ChatMessage setAuthor(final String author) {
        this.authorSet = true;
        this.author = author;
        this.cachedSize = -1;
        return this;
    }

    public boolean hasAuthor() {
        return this.authorSet;
    }

    public String getContent() {
        return this.content;
    }

    public ChatMessage setContent(final String content) {
        this.contentSet = true;
        this.content = content;
        this.cachedSize = -1;
        return this;
    }

    public boolean hasContent() {
        return this.contentSet;
    }
}
