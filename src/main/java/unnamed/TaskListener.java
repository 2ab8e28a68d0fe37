package unnamed;

/** Gets the result of an ApiTask's call (null when it was cancelled). */
public interface TaskListener {
    void onResult(ApiResult result);
}
