/*
 * Base for nano protobuf messages: subclasses decode in mergeFrom, encode in writeTo and size in
 * computeSerializedSize, and this class wires those into byte-array reading and writing. Reading
 * wraps the array, lets mergeFrom consume it, then checks how decoding stopped. Writing sizes
 * first, fills an array of exactly that length and checks that it was filled.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.io.IOException;

public abstract class ProtoMessage {

    // 抽象方法：获取序列化大小
    public abstract int getSerializedSize();

    // 抽象方法：从输入流合并
    public abstract ProtoMessage mergeFrom(CodedInputByteBufferNano input) throws IOException;

    // 抽象方法：写入输出流
    public abstract void writeTo(CodedOutputByteBufferNano output) throws IOException;

    // 抽象方法：计算序列化大小
    public abstract int computeSerializedSize();

    /**
     * Returns false for an end-group tag, which tells the subclass loop to stop; any other field
     * is skipped and true is returned.
     */
    public boolean parseUnknownField(CodedInputByteBufferNano input, int tag) throws IOException {
        return input.skipField(tag);
    }

    // 非抽象方法：从字节数组合并
    public ProtoMessage mergeFromBytes(byte[] data) {
        return mergeFromBytesRange(data, 0, data.length);
    }

    public ProtoMessage mergeFromBytesRange(byte[] data, int initialPosition, int length) {
        try {
            CodedInputByteBufferNano input = CodedInputByteBufferNano.newInstance(data, initialPosition, length);
            mergeFrom(input);
            // Throws if mergeFrom stopped on a nonzero tag, such as an end-group tag, rather than
            // at the end of input.
            input.checkLastTagWas(0);
            return this;
        } catch (InvalidProtocolBufferNanoException e) {
            // InvalidProtocolBufferNanoException is rethrown unchanged and undeclared. Any other
            // IOException becomes a RuntimeException.
            throw sneakyThrow(e);
        } catch (IOException e) {
            throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).");
        }
    }

    public void writeToBytes(byte[] data, int initialPosition, int length) {
        try {
            CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(data, initialPosition, length);
            writeTo(output);
            // Throws if writeTo left bytes unused in the range, which exposes a
            // computeSerializedSize that disagrees with what writeTo emits.
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).");
        }
    }


    // 非抽象方法：转换为字节数组
    public byte[] toByteArray() {
        // Calls computeSerializedSize directly rather than getSerializedSize, so a stale cached
        // size cannot give the array the wrong length.
        byte[] data = new byte[computeSerializedSize()];
        writeToBytes(data, 0, data.length);
        return data;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
