/*
 * Posts a batch's bytes to its URL as application/octet-stream and wraps the reply bytes.
 */
package unnamed;

/** Sends a log batch; the server answers JSON with "code" 1 on success. */
public final class PayloadCodec {
    private static final PayloadCodec INSTANCE = new PayloadCodec();

    public static PayloadCodec getInstance() {
        return INSTANCE;
    }

    public static Response post(Payload payload) {
        byte[] reply = HttpClientUtil.request(payload.url, "POST", payload.data, "application/octet-stream");
        // A null reply becomes an empty JSON object, so a reader gets an object without a code
        // instead of null bytes.
        return new Response(reply == null ? "{}".getBytes() : reply);
    }

    public static class Response {
        public final byte[] bytes;

        public Response(byte[] bytes) {
            this.bytes = bytes;
        }
    }
}
