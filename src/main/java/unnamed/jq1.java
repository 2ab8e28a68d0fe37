package unnamed;

import java.io.IOException;

/**
 * A protobuf-style buffer could not be parsed: truncated, a malformed varint, a bad tag or wire
 * type. Thrown by {@link ho1}; {@link ProtoMessage#mergeFromBytes} rethrows it unchanged.
 */
public class jq1 extends IOException {
    public jq1(String message) {
        super(message);
    }
}
