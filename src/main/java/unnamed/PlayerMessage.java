package unnamed;

/** A player event. */
public class PlayerMessage {
}
