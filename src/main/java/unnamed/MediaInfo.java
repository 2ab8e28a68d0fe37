package unnamed;

/** A media stream starting. */
public class MediaInfo {
}
