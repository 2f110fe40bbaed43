/*
 * Screen that lists a point's photo reports and adds new ones. The add button gets target names
 * from Helper and starts either the in-app photoReport2 screen or the system camera with
 * EXTRA_OUTPUT. onActivityResult writes the photo and its thumbnail, then either saves at once or
 * opens the photo screen for a description. onRestart refreshes the subtitle and GPS button. While
 * "photoReport.Start" is non-empty, onRestart inserts a PhotoReports row and passes a tilde record
 * to geoHelper, then reloads the list. Back steps through the category, brand and company choices
 * before leaving for pointMenu.
 */
package eti.inTouch.data;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

public class photoReport extends AppCompatActivity {
    private ListView lvPhotoReport;
    /**
     * Set on each add tap; onActivityResult converts it and onRestart uses its length as the
     * reported size.
     */
    private File file;
    private File fileThumb;
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_report);

        // A non-empty flag makes onRestart insert the pending record; calling it here saves that
        // record when the screen is created rather than restarted.
        if (Helper.getSession("photoReport.Start").equals("START")) {
            onRestart();
        }

        //-------- Support toolbars -----------
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getString(R.string.photoreports));
        // With settingPhotoCategory "1" the subtitle reads "Brand, Category". Otherwise it reads
        // "Brand, Company" when the category name is empty and "Brand, Category, Company" when it
        // is set.
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            actionBar.setSubtitle(Helper.getSession("photoBrand.PhotoBrandName") + ", " +
                    Helper.getSession("photoCategory.PhotoCategoryName"));
        } else {
            String category = Helper.getSession("photoCategory.PhotoCategoryName");
            actionBar.setSubtitle(Helper.getSession("photoBrand.PhotoBrandName") + (category.equals("") ?
                            ", " +
                            Helper.getSession("photoCompany.PhotoCompanyName") :
                            ", " +
                            category + ", " +
                            Helper.getSession("photoCompany.PhotoCompanyName")));
        }

        //-------- Добавление фото
        FloatingActionButton fabAdd = findViewById(R.id.buttonAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Helper.checkCameraPermission(photoReport.this)) {
                    return;
                }

                if (!Helper.checkStoragePermission(photoReport.this)) {
                   return;
                }

                if (!Helper.checkSettings(photoReport.this)) {
                    return;
                }
                // Unblock save photo
                Helper.setSession("photoReport.Start", "");

                //-------- Форма фото
                // form file name
                try {
                    // The key "photoReport.GUID_Photo" is the same one onRestart reads as the row
                    // GUID, which ties the saved file to its database record.
                    file = Helper.getFileName("photoReport.GUID_Photo");
                    fileThumb = Helper.getFileThumbName();

                    if (file == null) {
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        outputFileUri = FileProvider.getUriForFile(photoReport.this,
                                "com.eti.fileprovider", file);
                    } else {
                        outputFileUri = Uri.fromFile(file);
                    }
                    // With NEW_CAMERA "1" the in-app screen gets the File itself. Otherwise the
                    // capture intent is pinned to the first resolved camera package. With no
                    // camera app, resolveList.get(0) throws and the catch below logs it.
                    if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
                        Intent intent = new Intent(photoReport.this, photoReport2.class);
                        intent.putExtra("File", file);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    } else {
                        Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        List<ResolveInfo> resolveList = getPackageManager().queryIntentActivities(openCamera, 0);
                        openCamera.setPackage(resolveList.get(0).activityInfo.packageName);
                        openCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // Launch only if a matching activity still resolves after the package was
                        // pinned.
                        if (openCamera.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(openCamera, 1);
                        }
                    }
                } catch (Exception e) {
                    SetLog.write("Error show photo camera", e.getMessage());
                }
            }
        });

        //-------- Просмотр фото
        lvPhotoReport = findViewById(R.id.lvPhotoReport);
        // Takes the cursor row at the tapped position and passes its fields to photoViewer, adding
        // ".jpg" to Name and setting Magic to "PHOTO".
        lvPhotoReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Cursor cursor =  (Cursor) lvPhotoReport.getItemAtPosition(i);
                String tmpID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String tmpName = cursor.getString(cursor.getColumnIndexOrThrow("Name")) + ".jpg";
                Double tmpLat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
                Double tmpLon = cursor.getDouble(cursor.getColumnIndexOrThrow("Lon"));
                String tmpDescription = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                String tmpCategoryID = cursor.getString(cursor.getColumnIndexOrThrow("CategoryID"));
                try {
                    //-------- Просмотрщик фото
                    Intent intent = new Intent(photoReport.this, photoViewer.class);
                    intent.putExtra("ID", tmpID);
                    intent.putExtra("Name", tmpName);
                    intent.putExtra("Lat", tmpLat);
                    intent.putExtra("Lon", tmpLon);
                    intent.putExtra("Description", tmpDescription);
                    intent.putExtra("Magic", "PHOTO");
                    intent.putExtra("PhotoCategoryID", tmpCategoryID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } catch (Exception e) {
                    SetLog.write("Error show photo", e.getMessage());
                }
            }
        });
        //-------- Получаем информацию
        dbHelper.getPhotoReport(this);
        //-------- Draw button start GPS
        Button buttonGpsStart = findViewById(R.id.buttonGeo);
        // The button is visible only while location services are off; tapping it calls startGeo.
        buttonGpsStart.setVisibility(geoHelper.checkEnabledGeoServices(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //-------- Support toolbars -----------
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getString(R.string.photoreports));
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            actionBar.setSubtitle(Helper.getSession("photoBrand.PhotoBrandName") + ", " +
                    (Helper.getSession("photoCategory.PhotoCategoryName")));
        } else {
            String category = Helper.getSession("photoCategory.PhotoCategoryName");
            actionBar.setSubtitle(Helper.getSession("photoBrand.PhotoBrandName") + (category.equals("") ?
                    ", " +
                            Helper.getSession("photoCompany.PhotoCompanyName") :
                    ", " +
                            category + ", " +
                            Helper.getSession("photoCompany.PhotoCompanyName")));
        }

        // Read before any session change; a non-empty value, such as "FINISH" set by
        // onActivityResult, means a record is waiting to be saved.
        String Start = Helper.getSession("photoReport.Start");
        try {
            //-------- Draw button start GPS
            Button buttonGpsStart = findViewById(R.id.buttonGeo);
            if (buttonGpsStart != null) {
                buttonGpsStart.setVisibility(geoHelper.checkEnabledGeoServices(this) ? View.GONE : View.VISIBLE);
            }
        }
        catch(Exception e){
            SetLog.write("Error onRestart photo", e.getMessage());
        }

        if (!Start.equals("")) {
            String data = "";
            try {
                // Create document data
                String GUID = Helper.getSession("photoReport.GUID_Photo");
                String PointID = Helper.getSession("workplace.PointID");
                String CompanyID = Helper.getSession("photoCompany.PhotoCompanyID");
                String CategoryID = Helper.getSession("photoCategory.PhotoCategoryID");
                // Category and brand go into the SQL unquoted, so an empty value becomes "-1" to
                // keep the statement complete; PointID and CompanyID get no such default.
                if (CategoryID.equals("")) {
                    CategoryID = "-1";
                }
                String BrandID = Helper.getSession("photoBrand.PhotoBrandID");
                if (BrandID.equals("")) {
                    BrandID = "-1";
                }
                String Description = Helper.getSession("photo.Photo_Description");
                // Both quote kinds are removed because the description goes inside a single-quoted
                // SQL literal and the tilde record.
                Description = Description.replace("'", "");
                Description = Description.replace("\"", "");
                // Calculate photo size if convert
                long length = 0;
                // Photo size
                if (file != null) {
                    length = file.length();
                }
                // New photo size
                if (!Helper.getSession("photo.NewSize").equals("")) {
                    length = Long.parseLong(Helper.getSession("photo.NewSize"));
                    Helper.setSession("photo.NewSize", "");
                }
                // revert work flag
                Helper.setSession("photoReport.Start", "");
                // revert status
                Helper.setSession("photoCategory.IsRequired", "1");
                dbHelper.execSQL("insert into PhotoReports(GUID, PointID, UserID, Borned, CompanyID, CategoryID, BrandID, Description, IsDelivered, Received) values('" + GUID + "', " + PointID + ", " + Helper.getSession("Author") + ", '" + Helper.getCurrentDate() + "', " + CompanyID + ", " + CategoryID + ", " + BrandID + ", '" + Description + "', 0, '')");
                // Record layout is
                // PHOTO~GUID~PointID~CompanyID~CategoryID~BrandID~bytes~Description, e.g.
                // "PHOTO~g1~12~3~-1~-1~350000~shelf".
                data = "PHOTO" + "~" + GUID + "~" + PointID + "~" + CompanyID + "~" + CategoryID + "~" + BrandID + "~" + length + "~" + Description;
                new geoHelper(photoReport.this, true, data);
            } catch (Exception e) {
                // Stores the failed record with the exception text, with quotes removed so the
                // message can be stored as a literal.
                dbHelper.setError("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0444\u043e\u0442\u043e \u0432 PhotoReport: " + data + ", Error: " + e.getMessage().replace("'", "").replace("\"", ""));
                SetLog.write("Error save photo", e.getMessage());
            }
        }
        // Update photo list
        dbHelper.getPhotoReport(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With NEW_CAMERA "1" only RESULT_CANCELED goes on; the system camera path goes on only on
        // RESULT_OK.
        if (Helper.getSession("setting.NEW_CAMERA").equals("1")) {
            if (resultCode != RESULT_CANCELED) {
                return;
            }
        } else {
            if (resultCode != RESULT_OK) {
                return;
            }
        }
        if (file == null) {
            SetLog.write("Error onActivityResult", "file null");
            return;
        }
        boolean success;
        try {
            // The file is rewritten in place first, and the thumbnail is built only if that
            // worked. Either failure returns without opening the photo screen, so no record is
            // flagged for saving.
            success = Helper.convertPhoto(photoReport.this, file, file, true, false);
            if (!success) {
                SetLog.write("Error create file on convertPhoto", "");
                return;
            }
            success = Helper.convertPhoto(photoReport.this, file, fileThumb, false, true);
            if (!success) {
                SetLog.write("Error create fileThumb on convertPhoto", "");
                return;
            }
            // With comments turned off, the description is cleared and onRestart is called
            // directly to insert the row, skipping the photo screen.
            if (Helper.getSession("settingNoPhotoComment").equals("1")) {
                // Unblock save photo
                Helper.setSession("photoReport.Start", "FINISH");
                Helper.setSession("photo.Photo_Description", "");
                // Update photo list
                onRestart();
                return;
            }
        } catch (Exception e) {
            // If conversion throws, the error is recorded and control falls through to open the
            // photo screen anyway.
            dbHelper.setError("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0444\u043e\u0442\u043e \u0432 PhotoReport: , Error: " + e.getMessage().replace("'", "").replace("\"", ""));
            SetLog.write("Error create file photo file", e.getMessage());
        }
        Intent intent = new Intent(photoReport.this, photo.class);
        try {
            intent.putExtra("Magic", "PHOTO");
            intent.putExtra("imageUri", Uri.fromFile(file).toString());
        } catch (Exception e) {
            dbHelper.setError("\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0444\u043e\u0442\u043e \u0432 PhotoReport: , Error: " + e.getMessage().replace("'", "").replace("\"", ""));
            SetLog.write("Error Uri.fromFile", e.getMessage());
        }
        startActivity(intent);
    }

    //------- Включаем GPS
    public void startGeo(View view) {
        // Opens the system location settings so the user can turn on location services.
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onBackPressed() {
        // "0" blocks leaving, and the dialog's OK only closes it; any other value goes on to the
        // navigation below.
        if (Helper.getSession("photoCategory.IsRequired").equals("0")) {
            new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(this.getString(R.string.need_photo_in_category)))
                    .setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            // Если в настройках выбрана обязательность категорий фото
            if (Helper.getSession("settingPhotoCategory").equals("1")) {
                Intent intent = new Intent(photoReport.this, photoBrand.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            } else {
                // The first tilde field of each lookup is parsed as an ID; 0 opens the matching
                // picker, e.g. "0~..." for category opens photoCategory. Brand is checked next,
                // then company, whose ID and name are stored in the session first. When all three
                // are non-zero the screen returns to pointMenu.
                String[] allData = dbHelper.getPhotoCategory(this).split("~");
                int photoCategoryID = Integer.parseInt(allData[0]);
                if (photoCategoryID == 0) {
                    Intent intent = new Intent(photoReport.this, photoCategory.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                } else {
                    allData = dbHelper.getPhotoBrand(this).split("~");
                    int photoBrandID = Integer.parseInt(allData[0]);
                    if (photoBrandID == 0) {
                        Intent intent = new Intent(photoReport.this, photoBrand.class);
                        startActivity(intent);
                    } else {
                        allData = dbHelper.getPhotoCompany(this).split("~");
                        Helper.setSession("photoCompany.PhotoCompanyID", allData[0]);
                        Helper.setSession("photoCompany.PhotoCompanyName", allData[1]);
                        int photoCompanyID = Integer.parseInt(Helper.getSession("photoCompany.PhotoCompanyID"));
                        if (photoCompanyID == 0) {
                            Intent intent = new Intent(photoReport.this, photoCompany.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(photoReport.this, pointMenu.class);
                            startActivity(intent);
                        }
                    }
                    // Applies to the brand, company and pointMenu branches alike; the category
                    // branch sets its own transition.
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }
            }
        }
    }
}
