/* Stand-in for CameraX's Camera: what binding use cases hands back; nothing is asked of it. */
package androidx.camera.core;

public interface Camera {
}
