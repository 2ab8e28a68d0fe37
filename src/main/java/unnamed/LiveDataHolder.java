package unnamed;

/** The creator's float: a float view holding its live. */
public interface LiveDataHolder extends LiveFloatView {
}
