package eti.inTouch.data;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

/**
 * Promo photos of the current action at the current point, taken with the device's camera app;
 * photoAction2 is the same screen on the in-app camera. A photo goes through photo (Magic
 * PHOTO_ACTION) and, for an action without a brand, brand; both come back to a new instance with
 * photoAction.Start = "FINISH", which saves it.
 */
public class photoAction extends AppCompatActivity {
    private File file;

    boolean newCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_action);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Helper.getSession("action.ActionName"));
        actionBar.setSubtitle(Helper.getSession("photoCompany.PhotoCompanyName"));

        FloatingActionButton fabAdd = findViewById(R.id.buttonAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Helper.setSession("photoAction.Start", "");
                try {
                    file = Helper.getFileName("photoAction.GUID_Photo");
                    if (file != null) {
                        startCamera(photoAction.this, file, newCamera());
                    }
                } catch (Exception e) {
                    SetLog.write("Error show photo camera", e.getMessage());
                }
            }
        });

        if (!Helper.getSession("photoAction.Start").equals("")) {
            savePhoto();
        }
        dbHelper.getPhotoAction(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (!Helper.getSession("photoAction.Start").equals("")) {
            savePhoto();
        }
        dbHelper.getPhotoAction(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isPhotoTaken(requestCode, resultCode, newCamera()) || file == null) {
            return;
        }
        if (!convertPhoto(this, file)) {
            return;
        }
        if (!Helper.getSession("settingNoPhotoComment").equals("1")) {
            Intent intent = new Intent(this, photo.class);
            intent.putExtra("Magic", "PHOTO_ACTION");
            intent.putExtra("imageUri", Uri.fromFile(file).toString());
            startActivity(intent);
            return;
        }
        // No description: what photo does after its OK.
        Helper.setSession("photo.Photo_Description", "");
        try {
            if (Integer.parseInt(Helper.getSession("action.BrandID")) > 0) {
                Helper.setSession("photoAction.Start", "FINISH");
                savePhoto();
                dbHelper.getPhotoAction(this);
            } else {
                startActivity(new Intent(this, brand.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        } catch (Exception e) {
            SetLog.write("Error photo action brand", e.getMessage());
        }
    }

    /**
     * Writes the PhotoActions row of the photo just taken and hands it to geoHelper, which adds its
     * location and queues SetPhotoAction and UploadPhoto.
     */
    private void savePhoto() {
        String data = "";
        try {
            String GUID = Helper.getSession("photoAction.GUID_Photo");
            String PointID = Helper.getSession("workplace.PointID");
            String ActionID = Helper.getSession("action.ActionID");
            // The action's own brand, else the one picked in brand.
            String BrandID = Helper.getSession("action.BrandID");
            if (BrandID.equals("") || Integer.parseInt(BrandID) <= 0) {
                BrandID = Helper.getSession("photoAction.BrandID");
            }
            if (BrandID.equals("")) {
                BrandID = "-1";
            }
            String Description = Helper.getSession("photo.Photo_Description").replace("'", "").replace("\"", "");
            long length = new File(new File(getExternalFilesDir(null), "eti.shara"), GUID + ".jpg").length();

            // revert work flag
            Helper.setSession("photoAction.Start", "");
            new dbHelper(this).getWritableDatabase().execSQL("insert into PhotoActions(GUID, PointID, Borned, UserID, ActionID, Description, IsDelivered, Received, BrandID) values(?, ?, ?, ?, ?, ?, 0, '', ?)",
                    new Object[]{GUID, PointID, Helper.getCurrentDate(), Helper.getSession("Author"), ActionID, Description, BrandID});
            data = "sendPhotoAction" + "~" + GUID + "~" + PointID + "~" + BrandID + "~" + ActionID + "~" + length + "~" + Description;
            new geoHelper(this, true, data);
        } catch (Exception e) {
            dbHelper.setError("Ошибка сохранения фото в PhotoAction: " + data + ", Error: " + String.valueOf(e.getMessage()).replace("'", "").replace("\"", ""));
            SetLog.write("Error save photo", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // photo and brand stay on the stack below; the form is the screen to go back to.
        Intent intent = new Intent().setClassName(this, Helper.getSession("questionPromo.Form"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Checks the permissions and settings, then opens the camera on file with request code 1: the
     * in-app camera photoReport2, or the device's camera app writing through the FileProvider.
     */
    static void startCamera(Activity activity, File file, boolean newCamera) {
        if (!Helper.checkCameraPermission(activity) || !Helper.checkStoragePermission(activity) || !Helper.checkSettings(activity)) {
            return;
        }
        if (newCamera) {
            Intent intent = new Intent(activity, photoReport2.class);
            intent.putExtra("File", file);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> cameras = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (cameras.isEmpty()) return;
            intent.setPackage(cameras.get(0).activityInfo.packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "com.eti.fileprovider", file) : Uri.fromFile(file));
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Whether the camera startCamera opened came back with the photo: photoReport2 answers
     * RESULT_CANCELED, a camera app RESULT_OK. Other request codes (geoHelper's 1973) are not ours.
     */
    static boolean isPhotoTaken(int requestCode, int resultCode, boolean newCamera) {
        return requestCode == 1 && resultCode == (newCamera ? RESULT_CANCELED : RESULT_OK);
    }

    /** Resizes the photo in place and writes its list thumb, eti.shara/thumb/ under the same name. */
    static boolean convertPhoto(Activity activity, File file) {
        File thumbDir = new File(file.getParentFile(), "thumb");
        if (!thumbDir.exists() && !thumbDir.mkdirs()) {
            return false;
        }
        if (!Helper.convertPhoto(activity, file, file, true, false)) {
            SetLog.write("Error create file on convertPhoto", file.getName());
            return false;
        }
        if (!Helper.convertPhoto(activity, file, new File(thumbDir, file.getName()), false, true)) {
            SetLog.write("Error create fileThumb on convertPhoto", file.getName());
            return false;
        }
        return true;
    }
}
