/*
 * Stand-in for CameraX's ImageCapture use case on a device without a camera: takePicture writes a
 * small solid-colour JPEG (640x480 within the maximum resolution, upright when the target
 * rotation is 0 or 180) to the file it is given, then calls back on the given executor.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * No frame is captured, unlike CameraX: the file gets a picture of one fixed colour, 480 wide and
 * 640 high at rotation 0, and the saved result carries no Uri.
 */
public class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;

    private int targetRotation;
    private final Size maxResolution;

    private ImageCapture(int targetRotation, Size maxResolution) {
        this.targetRotation = targetRotation;
        this.maxResolution = maxResolution;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        int width = Math.min(640, maxResolution.getWidth());
        int height = Math.min(480, maxResolution.getHeight());
        boolean upright = targetRotation == Surface.ROTATION_0 || targetRotation == Surface.ROTATION_180;
        executor.execute(() -> {
            Bitmap picture = Bitmap.createBitmap(upright ? height : width, upright ? width : height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(70, 130, 180));
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG not written");
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("Cannot save capture result to " + options.file, e));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static class OutputFileResults {
        private OutputFileResults() {
        }
    }

    public static class OutputFileOptions {
        final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class Builder {
        private int targetRotation = Surface.ROTATION_0;
        private Size maxResolution = new Size(4096, 4096);

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        /**
         * The capture mode is ignored here, unlike CameraX, where it trades capture latency
         * against image quality.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setMaxResolution(Size resolution) {
            maxResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetRotation, maxResolution);
        }
    }
}
