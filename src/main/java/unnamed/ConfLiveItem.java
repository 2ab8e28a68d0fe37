package unnamed;

import java.io.Serializable;

/** One entry of a conference's event or live log, opened by its id. */
public class ConfLiveItem implements Serializable {
    public String id = "";
    public String name = "";
}
