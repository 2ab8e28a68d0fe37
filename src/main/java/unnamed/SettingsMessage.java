/*
 * A protobuf nano message with optional fields code, enabled, size and limit (field numbers 1 to
 * 4) and repeated string names (field 5). Each setter marks its field present and clears
 * cachedSize. writeTo and computeSerializedSize emit only the present fields, so a value
 * explicitly set to its default is still written. readFrom loops over tags until tag 0 and hands
 * each value to the matching setter or to addName. getSerializedSize reuses the cached total until
 * the next setter call.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SettingsMessage extends ProtoMessage {

    public int code = 0;

    /**
     * This presence flag is set only by setCode and decides whether field 1 is serialized, so an
     * explicit 0 differs from an unset code.
     */
    public boolean hasCode;

    public boolean enabled = false;

    public boolean hasEnabled;

    public int size = 0;

    public boolean hasSize;

    public boolean limit = false;

    public boolean hasLimit;

    /**
     * Starts as the shared immutable empty list, which rejects add, and addName swaps in an
     * ArrayList before its first add.
     */
    public List<String> names = Collections.emptyList();

    /**
     * -1 means the size has not been computed yet; computeSerializedSize() stores the result here.
     */
    public int cachedSize = -1;

    public static SettingsMessage parseFrom(byte[] data) {
        ProtoMessage message = new SettingsMessage();
        message.mergeFromBytes(data);
        return (SettingsMessage) message;
    }

    public static SettingsMessage parseFromReader(CodedInputByteBufferNano input) throws IOException {
        return new SettingsMessage().readFrom(input);
    }

    @Override
    public int getSerializedSize() {
        // A negative value means the size is stale, so it is recomputed lazily here, and any later
        // setter resets it to -1.
        if (this.cachedSize < 0) {
            computeSerializedSize();
        }
        return this.cachedSize;
    }

    public SettingsMessage setCode(int code) {
        this.hasCode = true;
        this.code = code;
        this.cachedSize = -1;
        return this;
    }

    public SettingsMessage readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 marks the end of input, so the message is returned with every field read
                // so far.
                case 0:
                    return this;
                // A tag is the field number shifted left three bits plus the wire type, so 8 is
                // field 1 as a varint and 42 is field 5 length-delimited (5 * 8 + 2).
                case 8:
                    setCode(input.readInt32());
                    break;
                case 16:
                    setEnabled(input.readBool());
                    break;
                case 24:
                    // The size is read as a raw varint and written back as uint32, both using wire
                    // type 0 for field 3.
                    setSize(input.readRawVarint32());
                    break;
                case 32:
                    setLimit(input.readBool());
                    break;
                case 42:
                    // Names is a repeated field, so each occurrence is appended and wire order is
                    // kept.
                    addName(input.readString());
                    break;
                default:

                    // Any other tag goes to parseUnknownField(input, tag); a false result stops parsing and
                    // returns what was read so far.
                    if (!parseUnknownField(input, tag)) {
                        return this;
                    }

                    break;
            }
        }
    }

    public SettingsMessage addName(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        if (this.names.isEmpty())
            this.names = new ArrayList();
        this.names.add(value);
        this.cachedSize = -1;
        return this;
    }

    public SettingsMessage setEnabled(boolean enabled) {
        this.hasEnabled = true;
        this.enabled = enabled;
        this.cachedSize = -1;
        return this;
    }

    public List<String> getNames() {
        return this.names;
    }

    @Override
    public ProtoMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Reads into this same instance, so scalar fields are overwritten and names are appended
        // to any already present.
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (hasCode()) {
            output.writeInt32(1, getCode());
        }
        if (hasEnabled()) {
            output.writeBool(2, getEnabled());
        }
        if (hasSize()) {
            output.writeUInt32(3, getSize());
        }
        if (hasLimit()) {
            output.writeBool(4, getLimit());
        }
        // Each name is written as its own field 5 entry, in list order.
        for (String s : getNames()) {
            output.writeString(5, s);
        }
    }

    public boolean hasCode() {
        return this.hasCode;
    }

    @Override
    public int computeSerializedSize() {
        int namesSize = 0;
        int serializedSize = 0;
        if (hasCode()) {
            serializedSize += CodedOutputByteBufferNano.computeInt32Size(1, getCode());
        }
        if (hasEnabled()) {
            serializedSize += CodedOutputByteBufferNano.computeBoolSize(2, getEnabled());
        }
        if (hasSize()) {
            serializedSize += CodedOutputByteBufferNano.computeUInt32Size(3, getSize());
        }
        if (hasLimit()) {
            serializedSize += CodedOutputByteBufferNano.computeBoolSize(4, getLimit());
        }
        for (String s : getNames()) {
            // Adds each name's length prefix and UTF-8 bytes, without its tag.
            namesSize += CodedOutputByteBufferNano.computeStringSizeNoTag(s);
        }

        serializedSize += namesSize;
        // Tag 42 fits in one byte, so each name adds one more byte; for names ["ab"] the total is
        // 1 + 1 + 2 = 4 bytes.
        serializedSize += 1 * getNames().size();
        this.cachedSize = serializedSize;
        return serializedSize;
    }

    public SettingsMessage setSize(int size) {
        this.hasSize = true;
        this.size = size;
        this.cachedSize = -1;
        return this;
    }

    public SettingsMessage setLimit(boolean limit) {
        this.hasLimit = true;
        this.limit = limit;
        this.cachedSize = -1;
        return this;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public int getCode() {
        return this.code;
    }

    public boolean hasEnabled() {
        return this.hasEnabled;
    }

    public int getSize() {
        return this.size;
    }

    public boolean hasSize() {
        return this.hasSize;
    }

    public int getNameCount() {
        return this.names.size();
    }


    public boolean getLimit() {
        return this.limit;
    }

    public boolean hasLimit() {
        return this.hasLimit;
    }

}
