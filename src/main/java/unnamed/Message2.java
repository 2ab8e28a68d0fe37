/*
 * Carries one report from WebRtcPublisher: an int type code and a payload whose value type the
 * receiver must know from that code.
 */
package unnamed;

/**
 * What WebRtcPublisher reports: 1 EGL context, 2 connected, 3 answer applied, 4 stats, 5 stopped.
 */
public class Message2 {
    public static class Payload<T> {
        public final T value;

        public Payload(T value) {
            this.value = value;
        }
    }

    private final int type;
    private final Payload<?> payload;

    public Message2(int type, Payload<?> payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public Payload<?> getPayload() {
        return payload;
    }
}
