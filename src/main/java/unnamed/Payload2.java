package unnamed;

/** One piece of media data. */
public class Payload2 {
}
