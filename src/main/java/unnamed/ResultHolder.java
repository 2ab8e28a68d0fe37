package unnamed;

/** The result of an asynchronous step; stays null when the step failed. */
public class ResultHolder<T> {
    public volatile T value;
}
