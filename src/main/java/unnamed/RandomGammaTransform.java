/*
 * Applies one random gamma curve in place to the first lumaWidth*lumaHeight bytes of the plane and
 * returns the same array.
 */
package unnamed;

public class RandomGammaTransform implements ByteTransform{

    @Override
    public byte[] applyRandomGamma(byte[] plane, int lumaWidth, int lumaHeight) {
        // Gamma falls in [0.4, 0.9), so it always brightens. For example, with gamma 0.5, y 64
        // maps to 255·(64/255)^0.5 ≈ 127.
        double gamma = 0.4f + Math.random()/2f;
        for(int i=0;i<lumaWidth*lumaHeight;++i){
            int y = plane[i] & 0xff;
            double normalized = y/255f;
            double mapped_y = 255d * Math.pow(normalized, gamma);
            plane[i] = (byte) mapped_y;
        }

        return plane;
    }
}
