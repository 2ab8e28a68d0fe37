package unnamed;

/** The launcher badge could not be set. */
public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}
