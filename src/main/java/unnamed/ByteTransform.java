package unnamed;

/** Changes the luma plane of a frame in place and returns it. */
public interface ByteTransform {
    byte[] applyRandomGamma(byte[] plane, int lumaWidth, int lumaHeight);
}
