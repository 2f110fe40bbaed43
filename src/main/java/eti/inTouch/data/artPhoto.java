/*
 * Lists photos for the item named in the "artReport.ArtName" session key, with rows loaded by
 * dbHelper.getArtPhoto. A tap looks for the row's FileName in the app's eti.shara folder on
 * external storage. If the file is missing, it starts a DownloadFile task with the FilePath value
 * and the name. Otherwise it opens photoViewer with the row id, file name and item name.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class artPhoto extends AppCompatActivity {

    private ListView lvArtPhoto;
    /**
     * Built when the activity instance is created, from the application context. It is the same
     * eti.shara folder that activityPass creates after sign-in.
     */
    private final File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_photo);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(Helper.getSession("artReport.ArtName"));

        lvArtPhoto = findViewById(R.id.lvArtPhoto);

        lvArtPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long sid) {

                Cursor cur = (Cursor) lvArtPhoto.getItemAtPosition(position);

                // The file path joins the folder with the FileName column.
                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + cur.getString(cur.getColumnIndexOrThrow("FileName")));
                String ID = cur.getString(cur.getColumnIndexOrThrow("_id"));
                String Name = cur.getString(cur.getColumnIndexOrThrow("FileName"));
                String filePath = cur.getString(cur.getColumnIndexOrThrow("FilePath"));
                String artName = Helper.getSession("artReport.ArtName");
                String magic = "ART_PHOTO";

                // A missing file starts only the download task in this handler. The viewer is
                // opened here only when the file is already on disk.
                if (!mediaFile.exists()){
                    DownloadFile task = new DownloadFile(artPhoto.this, magic, filePath, Name);
                        task.execute();
                }else{
                    try {
                        Intent myIntent = new Intent(artPhoto.this, photoViewer.class);
                        myIntent.putExtra("ID", ID);
                        myIntent.putExtra("Name", Name);
                        myIntent.putExtra("Lat", "0");
                        myIntent.putExtra("Lon", "0");
                        // Description here carries the item name from the session. The row's
                        // FilePath column goes only to DownloadFile, and Lat and Lon are always
                        // "0".
                        myIntent.putExtra("Description", artName);
                        myIntent.putExtra("Magic", magic);

                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }catch (Exception e){}
                }
            }
        });

        //bind local data
        dbHelper.getArtPhoto(this);
    }

}
