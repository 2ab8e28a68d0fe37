package unnamed;

/** The kinds of device information the collectors gather. */
public enum InfoType {
    Battery
}
