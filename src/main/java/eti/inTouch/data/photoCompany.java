/*
 * Lists the companies for photo reports and stores the picked one in session keys for the
 * following screen. The list is requested through dbHelper.getPhotoCompany on creation and again
 * on every restart. Back returns to pointMenu.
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

public class photoCompany extends AppCompatActivity {
    private ListView lvPhotoCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_company);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.title_activity_user_company_list));
        actionBar.setSubtitle(getString(R.string.photoreports));

        lvPhotoCompany = findViewById(R.id.lvPhotoCompany);
        // Picking a company stores its ID and name for the brand screen, which opens next, or for
        // photoCategory first where the photo report goes by categories, as pointMenu opens it.
        lvPhotoCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's _id and Name columns become the company ID and company name in the
                // session.
                Cursor cursor = (Cursor)lvPhotoCompany.getItemAtPosition(position);
                Helper.setSession("photoCompany.PhotoCompanyID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("photoCompany.PhotoCompanyName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));

                // The class of the next screen is chosen by the same settingPhotoCategory flag
                // that photoCategory checks.
                Intent form = new Intent(photoCompany.this, Helper.getSession("settingPhotoCategory").equals("1") ? photoCategory.class : photoBrand.class);
                startActivity(form);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

        });

        dbHelper.getPhotoCompany(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Asking again on restart picks up any change made while another screen was in front.
        dbHelper.getPhotoCompany(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and pointMenu is then opened explicitly with
        // the right-slide animation.
        super.onBackPressed();

        Intent form = new Intent(this, pointMenu.class);
        startActivity(form);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
