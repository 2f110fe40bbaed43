/*
 * Shows the photo categories and records the chosen one in session keys that the next screen
 * reads. Where the photo report goes by categories (session key settingPhotoCategory is "1"), a
 * pick leads on to photoBrand; otherwise it leads to photoReport. On creation, the first
 * "~"-separated field returned by dbHelper.getPhotoCategory decides the route: -1 skips straight
 * to photoBrand, 0 keeps the list on screen, and any other value is taken as the chosen category.
 * The saved list position lets a restart scroll back to the last pick. Back clears the category
 * keys before leaving.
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

public class photoCategory extends AppCompatActivity {
    private ListView lvPhotoCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_category);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.select_photo_category));

        // In category mode the subtitle names the photo reports; otherwise it shows the brand
        // chosen earlier.
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            actionBar.setSubtitle(getString(R.string.photoreports));
        } else {
            actionBar.setSubtitle(Helper.getSession("photoBrand.PhotoBrandName"));
        }

        lvPhotoCategory = findViewById(R.id.lvPhotoCategory);
        lvPhotoCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list item is a cursor row with the columns _id, Name and CCount.
                Cursor cursor = (Cursor)lvPhotoCategory.getItemAtPosition(position);
                String sName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                Helper.setSession("photoCategory.PhotoCategoryID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("photoCategory.PhotoCategoryName", sName);
                // IsRequired starts at "1" and drops to "0" only in category mode for a name with
                // an asterisk whose CCount is "0". For example, "Drinks*" with CCount "0" gives
                // "0".
                Helper.setSession("photoCategory.IsRequired", "1");
                // onRestart reads this position back to scroll the list.
                Helper.setSession("photoCategory.PositionCategory", Integer.toString(position));

                if (Helper.getSession("settingPhotoCategory").equals("1") && sName.contains("*")) {
                    sName = sName.replace("*", "");

                    if (cursor.getString(cursor.getColumnIndexOrThrow("CCount")).equals("0")) {
                        Helper.setSession("photoCategory.IsRequired", "0");
                    }
                }

                savePhotoReports();
            }
        });

        // The result must start with an integer field, or Integer.valueOf throws. For example,
        // "5~Drinks" selects category 5 named Drinks and moves on at once, with no tap.
        String[] category = dbHelper.getPhotoCategory(this).split("~");
        int categoryID = Integer.valueOf(category[0]);
        switch (categoryID) {
            // -1 stores -1 as the category and goes back to the brand screen with the right-slide
            // animation.
            case -1:
                Helper.setSession("photoCategory.PhotoCategoryID", "-1");

                Intent form = new Intent(this, photoBrand.class);
                startActivity(form);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            // 0 leaves the list on screen for the user to choose from.
            case 0:
                break;
            default:
                Helper.setSession("photoCategory.PhotoCategoryID", category[0]);
                Helper.setSession("photoCategory.PhotoCategoryName", category[1]);
                savePhotoReports();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        dbHelper.getPhotoCategory(this);
        if(!Helper.getSession("photoCategory.PositionCategory").equals("")) {
            // An empty string means no position was saved yet, so nothing is scrolled.
            lvPhotoCategory.setSelection(Integer.valueOf(Helper.getSession("photoCategory.PositionCategory")));
        }
    }

    /**
     * In category mode the brand screen follows the category; otherwise the report screen does.
     */
    private void savePhotoReports() {
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            Intent form = new Intent(this, photoBrand.class);
            startActivity(form);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            Intent form = new Intent(this, photoReport.class);
            startActivity(form);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Resetting the ID to -1 matches the value the -1 route in onCreate stores.
        Helper.setSession("photoCategory.PhotoCategoryName", "");
        Helper.setSession("photoCategory.PhotoCategoryID", "-1");

        // This screen is not finished here; a new screen is started on top of it.
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            Helper.setSession("photoCategory.query", "");
            Intent form = new Intent(this, pointMenu.class);
            startActivity(form);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            Intent form = new Intent(this, photoBrand.class);
            startActivity(form);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
