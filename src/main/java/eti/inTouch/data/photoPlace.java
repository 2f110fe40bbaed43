/*
 * Takes shelf photos with the back camera through CameraX and records each one as a photo report
 * with no category or brand. startCamera waits for the camera provider on the main thread and then
 * calls bindPreview. bindPreview binds the preview, analysis and capture use cases and starts an
 * orientation listener that keeps the capture rotation current. A click stores a capture in the
 * file that Helper.getFileName gives for the session key photoPlace.GUID_Photo. It then re-encodes
 * that file as JPEG and calls savePhoto, which inserts a PhotoReports row and sends a
 * "~"-separated request through geoHelper. Back closes the screen with result code 16.
 */
package eti.inTouch.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class photoPlace extends AppCompatActivity {
    PreviewView mPreviewView;
    Camera camera;
    ImageCapture imgCap;
    private ProgressBar pBarPhotoReport;
    /**
     * Capture callbacks run on this background thread, so every toast they show goes through
     * runOnUiThread.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private OrientationEventListener orientationEventListener;
    private boolean clicked = false;
    /**
     * Counts the photos saved by this instance to number their descriptions; it starts again from
     * 0 when the activity is recreated.
     */
    int iCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_place);

        // Both control overlays are inflated without a parent and laid full-screen over the
        // preview through addContentView.
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        View controlPhoto = inflater.inflate(R.layout.control_photo, null);
        View controlPhotoVert = inflater.inflate(R.layout.control_photo_vert, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(controlPhoto, params);
        addContentView(controlPhotoVert, params);

        pBarPhotoReport = findViewById(R.id.pBarPhotoReport);
        getSupportActionBar().hide();

        clicked = false;
        mPreviewView = findViewById(R.id.previewView);
        startCamera();
    }

    private void startCamera() {
        // The listener runs on the main executor, so bindPreview and its bindToLifecycle call run
        // on the main thread, which CameraX requires.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {

            @Override
            public void run() {

                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);

                } catch (ExecutionException | InterruptedException e) {
                    // Single and double quotes are removed from the message before it is passed to
                    // dbHelper.setError.
                    dbHelper.setError("Error startCamera: " + e.getMessage().replace("'", "").replace("\"", ""));
                    SetLog.write("Error startCamera: ", e.getMessage());
                }

            }
        }, ContextCompat.getMainExecutor(this));
    }

    void bindPreview(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();

        // The initial rotation comes from the display; the orientation listener below updates it
        // as the device turns.
        imgCap = new ImageCapture.Builder()
                .setTargetRotation(this.getWindowManager().getDefaultDisplay().getRotation())
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setMaxResolution(new Size(2048, 2048))
                .build();

        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Device degrees map to the nearest Surface rotation: 100 gives ROTATION_270, 200
                // gives ROTATION_180, 300 gives ROTATION_90, and 350 gives ROTATION_0.
                // ORIENTATION_UNKNOWN (-1) is below 45, so it also gives ROTATION_0.
                int rotation = 0;
                if (orientation < 45 || orientation >= 315){
                    rotation = Surface.ROTATION_0;
                }else if(orientation < 135){
                    rotation = Surface.ROTATION_270;
                }else if(orientation < 225){
                    rotation = Surface.ROTATION_180;
                }else if(orientation < 315){
                    rotation = Surface.ROTATION_90;
                }

                imgCap.setTargetRotation(rotation);
            }
        };

        orientationEventListener.enable();

        // Binding to this activity's lifecycle lets CameraX stop the camera when the screen stops.
        // Setting the surface provider afterwards connects the preview to the view.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imgCap);
        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
    }

    /**
     * Has the signature of a view click handler. Each call numbers and saves one more photo.
     */
    public void onClick(View v){
        Toast.makeText(this,R.string.taking_photo, Toast.LENGTH_SHORT).show();

        clicked = true;
        // savePhoto reads the same session key, photoPlace.GUID_Photo, as the report GUID.
        final File file = Helper.getFileName("photoPlace.GUID_Photo");

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        imgCap.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                Bitmap sourceBitmap;
                FileOutputStream fos;

                try {
                    // The captured file is decoded and written back over itself as JPEG at quality
                    // 80. If decoding fails, decodeFile returns null and compress throws, so the
                    // catch reports that the photo was not saved.
                    sourceBitmap = BitmapFactory.decodeFile(file.getPath());

                    fos = new FileOutputStream(file);
                    sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.close();

                    savePhoto(file);
                } catch (Exception e) {
                    dbHelper.setError("Error save PhotoPrice - not compress");
                    SetLog.write("Error save PhotoPrice: ", "not compress");
                    runOnUiThread(() -> Toast.makeText(photoPlace.this, R.string.photo_not_saved, Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void onError(@NonNull ImageCaptureException error) {
                // On a capture error the screen reports, on the main thread, that the photo was not
                // saved and then closes.
                clicked = true;
                runOnUiThread(() -> {
                    Toast.makeText(photoPlace.this, "Фото не сохранено, попробуйте еще раз", Toast.LENGTH_LONG).show();
                    onBackPressed();
                });
            }
        });
    }

    private void savePhoto(File file) {
        try {
            // Incremented first, so the first photo's description ends in 1, the second in 2, and
            // so on.
            iCount++;

            String GUID = Helper.getSession("photoPlace.GUID_Photo");
            String PointID = Helper.getSession("workplace.PointID");
            String CompanyID = Helper.getSession("CompanyID");

            String Name = "Фото полки серии №" + Integer.toString(iCount);

            // CategoryID and BrandID are -1 because this report belongs to no category or brand.
            // IsDelivered starts at 0 and Received is empty. PointID, Author and CompanyID are
            // placed unquoted, so each must be a number for the statement to run.
            dbHelper.execSQL("insert into PhotoReports(" +
                    "GUID," +
                    "PointID," +
                    "UserID," +
                    "Borned," +
                    "CompanyID," +
                    "CategoryID," +
                    "BrandID," +
                    "Description," +
                    "IsDelivered," +
                    "Received) " +
                    "values(" +
                    "'" + GUID + "'," +
                    PointID + "," +
                    Helper.getSession("Author") + "," +
                    "'" + Helper.getCurrentDate() + "'," +
                    CompanyID + "," +
                    "-1," +
                    "-1," +
                    "'" + Name + "'," +
                    "0," +
                    "''" + // Received
                    ")");

            // With no file, the size sent is 0.
            long length = 0;
            if (file != null) {
                length = file.length();
            }

            // sendPhotoPlace - PhotoReportGUID, PointID, CompanyID, CategoryID, BrandID, size, description
            // The request is a "~"-separated list in the field order shown in the comment above;
            // its first field names the operation.
            String req = "sendPhotoPlace" + "~" + GUID + "~" +
                    PointID + "~" +
                    CompanyID + "~" +
                    "-1" + "~" + "-1" + "~" +
                    Long.toString(length) + "~" +
                    Name;
            // The request goes to geoHelper together with this activity and the flag true.
            new geoHelper(this, true, req);

        } catch (Exception e) {
            // Any failure in the insert or the send is only logged here; nothing is shown to the
            // user.
            dbHelper.setError("Ошибка сохранения фото в PhotoPlace, Error: " + e.getMessage().replace("'", "").replace("\"", ""));
            SetLog.write("Error save photo", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The orientation listener is enabled in bindPreview and holds the sensor until disabled.
        if (orientationEventListener != null)
            orientationEventListener.disable();
        super.onDestroy();
    }

    private void back() {
        // Ends with RESULT_CANCELED, unlike onBackPressed, which returns 16.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closing by back, including after a capture error in onError, returns result code 16 to
        // the caller.
        setResult(16, null);
        finish();
    }
}
