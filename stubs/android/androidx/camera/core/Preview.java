/* Stand-in for CameraX's Preview use case: the stand-in camera has no frames to show. */
package androidx.camera.core;

public class Preview extends UseCase {

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public interface SurfaceProvider {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
