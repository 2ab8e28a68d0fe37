// Stand-in for yasea's camera view (net.ossrs.yasea.SrsCameraView): the members this app calls,
// the preview's orientation and rotation.
package net.ossrs.yasea;

public class SrsCameraView {
    public static int mPreviewOrientation = 1;
    public static int mPreviewRotation = 90;
}
