package unnamed;

import com.googlecode.mp4parser.AbstractContainerBox;
import com.googlecode.mp4parser.annotations.DoNotParseDetail;

/**
 * Container box with the four-character type "traf", holding child boxes.
 */
public class TrackFragmentBox extends AbstractContainerBox {
    public TrackFragmentBox() {
        super("traf");
    }

    // Returns the first child box of type ew, or null if there is none.
    @DoNotParseDetail
    public ew a() {
        // Scans children in order, so any later ew boxes are ignored.
        for (ju box : getBoxes()) {
            if (box instanceof ew) {
                return (ew) box;
            }
        }
        return null;
    }
}
