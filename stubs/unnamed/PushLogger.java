package unnamed;

/** Stand-in for the Xiaomi push SDK's logger type (not served by a Maven registry). */
public interface PushLogger {
    void log(String content, Throwable t);

    void log(String content);
}
