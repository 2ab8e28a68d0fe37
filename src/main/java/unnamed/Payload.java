package unnamed;

/** A batch of cached log bytes and the URL it goes to. */
public class Payload {
    public final byte[] data;
    public final String url;

    public Payload(byte[] data, String url) {
        this.data = data;
        this.url = url;
    }
}
