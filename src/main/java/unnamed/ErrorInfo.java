package unnamed;

/** Part of a ViewConfig. */
public class ErrorInfo {
}
