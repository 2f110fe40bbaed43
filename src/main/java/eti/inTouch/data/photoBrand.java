package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

/**
 * Brand picker of the photo report: after the company (normal mode) it leads on to the category
 * and the report, after the category (photo category mode) straight to the report.
 */
public class photoBrand extends AppCompatActivity {
    private ListView lvPhotoBrand;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_brand, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(() -> {
            Helper.setSession("photoBrand.query", "");
            dbHelper.getPhotoBrand(photoBrand.this);
            return false;
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_all_art:
                Helper.setSession("photoBrand.allBrand", Boolean.toString(true));
                dbHelper.getPhotoBrand(this);
                return true;
            case R.id.action_def:
                Helper.setSession("photoBrand.allBrand", Boolean.toString(false));
                dbHelper.getPhotoBrand(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Helper.setSession("photoBrand.query", intent.getStringExtra(SearchManager.QUERY));
            dbHelper.getPhotoBrand(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_brand);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.select_brand));
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            actionBar.setSubtitle(Helper.getSession("photoCategory.PhotoCategoryName"));
        } else {
            actionBar.setSubtitle(Helper.getSession("photoCompany.PhotoCompanyName"));
        }

        lvPhotoBrand = findViewById(R.id.lvPhotoBrand);
        lvPhotoBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) lvPhotoBrand.getItemAtPosition(position);
                Helper.setSession("photoBrand.PhotoBrandID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("photoBrand.PhotoBrandName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                Helper.setSession("photoBrand.PositionBrand", Integer.toString(position));

                // The category is already chosen in photo category mode. Otherwise a company
                // without categories goes straight to the report, since photoCategory would send
                // it back here.
                Class<?> next = photoReport.class;
                if (!Helper.getSession("settingPhotoCategory").equals("1")) {
                    if (dbHelper.getPhotoCategory(photoBrand.this).split("~")[0].equals("-1")) {
                        Helper.setSession("photoCategory.PhotoCategoryID", "-1");
                        Helper.setSession("photoCategory.PhotoCategoryName", "");
                    } else {
                        next = photoCategory.class;
                    }
                }
                startActivity(new Intent(photoBrand.this, next));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // A new screen opens unfiltered, whichever way the last one was left.
        Helper.setSession("photoBrand.query", "");
        dbHelper.getPhotoBrand(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        dbHelper.getPhotoBrand(this);
        if (!Helper.getSession("photoBrand.PositionBrand").equals("")) {
            lvPhotoBrand.setSelection(Integer.valueOf(Helper.getSession("photoBrand.PositionBrand")));
        }
    }

    @Override
    public void onBackPressed() {
        Helper.setSession("photoBrand.query", "");
        Helper.setSession("photoBrand.PhotoBrandID", "-1");
        Helper.setSession("photoBrand.PhotoBrandName", "");

        Intent form;
        if (Helper.getSession("settingPhotoCategory").equals("1")) {
            form = new Intent(this, photoCategory.class);
        } else {
            String[] allData = dbHelper.getPhotoCompany(this).split("~");
            Helper.setSession("photoCompany.PhotoCompanyID", allData[0]);
            Helper.setSession("photoCompany.PhotoCompanyName", allData[1]);
            form = new Intent(this, allData[0].equals("0") ? photoCompany.class : pointMenu.class);
        }
        startActivity(form);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
