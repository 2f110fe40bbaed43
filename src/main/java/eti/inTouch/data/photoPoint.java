package eti.inTouch.data;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * The visit photo of photoPoint2, taken with the device's camera app where the new camera is off.
 */
public class photoPoint extends photoPoint2 {

    @Override
    void openCamera(File file) {
        Uri outputFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFileUri = FileProvider.getUriForFile(photoPoint.this, "com.eti.fileprovider", file);
        } else {
            outputFileUri = Uri.fromFile(file);
        }
        Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resolveList = getPackageManager().queryIntentActivities(openCamera, 0);
        if (resolveList.isEmpty()) return;
        openCamera.setPackage(resolveList.get(0).activityInfo.packageName);
        openCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        if (openCamera.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(openCamera, 1);
        }
    }

    // The camera app answers RESULT_OK once the photo is in the file
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
