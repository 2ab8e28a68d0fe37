package unnamed;

/** Implemented by the context that starts the real-IP report; gets the report as JSON. */
public interface RealIpCallback {
    void onRealIpResult(String report);
}
