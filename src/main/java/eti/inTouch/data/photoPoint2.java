/*
 * Screen that makes the user take one visit photo before going on. It reads the "Magic" extra and
 * pulses the photo button. On tap, startPhoto checks camera, storage and settings, creates the
 * eti.shara and eti.shara/thumb folders under the app's external files directory, and opens
 * photoReport2 with the target file. onActivityResult then writes a full-size file and a
 * thumbnail, sends a JSON report through Send and a tilde record through TimeNetwork, and returns
 * to pointMenu. The session key "visit.Start" links the two halves: startPhoto sets it, and the
 * result is only processed while it is non-empty.
 */
package eti.inTouch.data;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;

public class photoPoint2 extends AppCompatActivity {
    /**
     * Value of the "Magic" extra; "VISIT_START" selects suffix and category "-2", and any other
     * value selects "-3".
     */
    private String magic;
    /**
     * Full-size target set by startPhoto and read by onActivityResult, which logs and stops while
     * it is still null.
     */
    private File file;
    private File fileThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_point2);

        //-------- Support toolbars -----------
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getString(R.string.photo_store));
        actionBar.setSubtitle(Helper.getSession("workplace.Address"));

        try {
            Intent intent = getIntent();
            magic = intent.getStringExtra("Magic");
        } catch (Exception e) {
            SetLog.write("Error on PhotoPoint2 activity", e.getMessage());
        }

        Button button = findViewById(R.id.btnPhoto);
        // Scales the button to 1.2x over 1500 ms and back again (REVERSE), repeating until the
        // activity is gone.
        final PropertyValuesHolder scx = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f);
        final PropertyValuesHolder scy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f);
        final ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(button, scx, scy);
        pulse.setDuration(1500);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.start();
     }

    /**
     * Each failed check stops the tap before any session value or folder is touched, so
     * "visit.Start" is only set once the camera can really start.
     */
    public void startPhoto(View view) {
        if (!Helper.checkCameraPermission(photoPoint2.this)) {
            Toast.makeText(photoPoint2.this,
                    R.string.no_camera_access, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Helper.checkStoragePermission(photoPoint2.this)) {
            Toast.makeText(photoPoint2.this,
                    R.string.no_storage_access, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Helper.checkSettings(photoPoint2.this)) {
            return;
        }
        // mark as started camera
        Helper.setSession("visit.Start", magic);

        // The parent folder is made first because Files.createDirectory creates only the last path
        // segment and does not make missing parents. On O and later a failure is only logged and
        // the flow goes on, while below O a failed mkdirs ends the tap.
        File path = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        if (!path.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(path.toPath());
                } catch (Exception e) {
                    SetLog.write("Error create directory: ", e.getMessage());
                }
            } else if (!path.mkdirs()) {
                return;
            }
        }

        path = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
        if (!path.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectory(path.toPath());
                } catch (Exception e) {
                    SetLog.write("Error create directory: ", e.getMessage());
                }
            } else if (!path.mkdirs()) {
                return;
            }
        }

        // form file name
        try {
            // VISIT_START -2, otherwise -3
            file = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara" + File.separator
                    + Helper.getSession("workplace.Visit_GUID")
                    + (magic.equals("VISIT_START") ? "-2" : "-3")
                    + ".jpg");
            // For Visit_GUID "abc" and magic "VISIT_START", the two paths are eti.shara/abc-2.jpg
            // and eti.shara/thumb/abc-2.jpg; the thumbnail shares the base name in the subfolder.
            fileThumb = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb" + File.separator
                    + Helper.getSession("workplace.Visit_GUID")
                    + (magic.equals("VISIT_START") ? "-2" : "-3")
                    + ".jpg");

            if (file == null) {
                return;
            }

            openCamera(file);
        } catch (Exception e) {
            SetLog.write("Error start NewCamera on PhotoPoint2", e.getMessage());
        }
    }

    // photoPoint takes the same photo with the device's camera app
    void openCamera(File file) {
        // The File travels as the Serializable extra "File" under request code 1, and its result
        // comes back to onActivityResult, which does not check the request code.
        Intent intent = new Intent(photoPoint2.this, photoReport2.class);
        intent.putExtra("File", file);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With NEW_CAMERA set to "1" only RESULT_CANCELED goes on and every other code returns;
        // with any other setting every result code goes on.
        if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
            if (resultCode != RESULT_CANCELED) {
                return;
            }
        }
        if (file == null) {
            SetLog.write("Error onActivityResult", "file null");
            return;
        }
        boolean success = false;
        // Only runs while startPhoto's "visit.Start" mark is set; it is cleared after a successful
        // upload so a repeated result does not send the photo twice.
        if (!Helper.getSession("visit.Start").equals("")) {
            try {
                // The first call rewrites file in place and the second writes the thumbnail from
                // it, and the second only runs if the first returned true.
                success = Helper.convertPhoto(photoPoint2.this, file, file, true, false);
                if (!success) {
                    SetLog.write("Error create file on convertPhoto", "");
                }  else {
                    success = Helper.convertPhoto(photoPoint2.this, file, fileThumb, false, true);
                    if (!success) {
                        SetLog.write("Error create fileThumb on convertPhoto", "");
                    } else {
                        String PointID = Helper.getSession("workplace.PointID");
                        // Uses the same rule as the file name, so PhotoID equals the photo's base
                        // name, e.g. "abc-2".
                        String CategoryID = magic.equals("VISIT_START") ? "-2" : "-3";
                        String PhotoID = Helper.getSession("workplace.Visit_GUID") + CategoryID;

                        Helper.setSession("visit.Start", "");
                        Helper.setSession("photoPointDebt", "FALSE");
                        String data_str;
                        long length = 0;
                        if (file != null) {
                            length = file.length();
                        }
                        // Point, User, Company and Category go in unquoted as numbers, the other
                        // fields as strings; Brand is fixed at -1 and Description is empty.
                        data_str = "{\"data\": [{ \"Point\": " + PointID +
                                ", \"User\": " + Helper.getSession("Author") +
                                ", \"Company\": " + Helper.getSession("CompanyID") +
                                ", \"Category\": " + CategoryID +
                                ", \"Brand\": -1, \"Description\": \"\"" +
                                ", \"GUID\": \"" + PhotoID +
                                "\", \"Lat\": \"" + Helper.getSession("VisitLat") +
                                "\", \"Lon\": \"" + Helper.getSession("VisitLon") +
                                "\", \"Error\": \"" + Helper.getSession("VisitError") +
                                "\", \"Borned\": \"" + Helper.getCurrentDate() +
                                "\", \"IsBorned\": 1 }] }";

                        new Send(PhotoID, "App.asmx","SetPhotoReport", data_str,"");
                        // Sends the record PHOTO_VISIT~PhotoID~Author~bytes~Category, e.g.
                        // "PHOTO_VISIT~abc-2~7~350000~-2". A non-numeric VisitLat, VisitLon or
                        // VisitError makes parseDouble throw, which is logged below; success is
                        // already true by then, so the finally block still opens pointMenu.
                        new TimeNetwork("PHOTO_VISIT~" + PhotoID + "~" + Helper.getSession("Author") + "~" + Long.toString(length) + "~" + CategoryID,
                                Double.parseDouble(Helper.getSession("VisitLat")),
                                Double.parseDouble(Helper.getSession("VisitLon")),
                                Double.parseDouble(Helper.getSession("VisitError")))
                                .execute();
                    }
                }
            } catch (Exception e) {
                SetLog.write("Error save photo visit", e.getMessage());
            } finally {
                // Runs whether or not conversion worked; the move to pointMenu with CLEAR_TOP
                // happens only after both files were written.
                Helper.setSession("workplace.begin", "");
                if (success) {
                    Intent intent = new Intent(photoPoint2.this, pointMenu.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the hint without calling super, so Back never leaves this screen.
        Toast toast = Toast.makeText(photoPoint2.this, this.getString(R.string.take_photo_store), Toast.LENGTH_SHORT);
        toast.show();
   }
}
