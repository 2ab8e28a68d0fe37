package unnamed;

/** A key-value store operation failed. */
public class StoreException extends Exception {
    public StoreException(String message) {
        super(message);
    }
}
