package unnamed;

/** A packet of the stream protocol: its type byte and the value it carries. */
public abstract class Packet {
    public final byte type;
    public int value;

    public Packet(byte type) {
        this.type = type;
    }

    public abstract byte[] toBytes() throws ConnectionException;
}
