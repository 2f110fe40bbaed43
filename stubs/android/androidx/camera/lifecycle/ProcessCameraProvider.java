/*
 * Stand-in for CameraX's ProcessCameraProvider on a device without a camera: the provider is
 * ready at once, and binding use cases to an activity hands back the one stand-in camera.
 */
package androidx.camera.lifecycle;

import android.app.Activity;
import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class ProcessCameraProvider {

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public Camera bindToLifecycle(Activity activity, CameraSelector selector, UseCase... useCases) {
        return new Camera() {
        };
    }
}
