/* Stand-in for CameraX's ImageAnalysis use case: bound with the others, it analyses nothing. */
package androidx.camera.core;

public class ImageAnalysis extends UseCase {

    private ImageAnalysis() {
    }

    public static class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
