package eti.inTouch.data;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * The in-app camera (setting.NEW_CAMERA = "1"): photoPlace's preview and capture, taking one photo
 * into the file its caller passes as the "File" extra. The callers own the name and build the
 * thumb; they take RESULT_CANCELED as "photo saved", and any other code (16 on Back or an error)
 * as no photo.
 */
public class photoReport2 extends photoPlace {
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        file = (File) getIntent().getSerializableExtra("File");
        if (file == null) {
            SetLog.write("Error photoReport2", "no File extra");
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(this, R.string.taking_photo, Toast.LENGTH_SHORT).show();

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        imgCap.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                setResult(RESULT_CANCELED, null);
                finish();
            }

            @Override
            public void onError(@NonNull ImageCaptureException error) {
                SetLog.write("Error photoReport2 takePicture", error.getMessage());
                Toast.makeText(photoReport2.this, R.string.photo_not_saved, Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }
}
