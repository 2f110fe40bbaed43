package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists companies through dbHelper.getActionCompany. A tap stores the chosen company's id and name
 * under the session keys that later screens read, then opens promo when pointMenu.isPromo is "1",
 * otherwise action. A back press closes this screen and starts pointMenu again.
 */
public class actionCompany extends AppCompatActivity {
    private ListView lvActionCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_company);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.title_activity_user_company_list));
        ab.setSubtitle(getString(R.string.forms));
        lvActionCompany = findViewById(R.id.lvActionCompany);
        lvActionCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) lvActionCompany.getItemAtPosition(position);
                // The name is stored under three keys, one for each screen that shows a company
                // name.
                Helper.setSession("actionCompany.ActionCompanyID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("actionCompany.ActionCompanyName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                Helper.setSession("catalog.CompanyName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                Helper.setSession("photoCompany.PhotoCompanyName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                Intent actionComp;
                // Only the exact value "1" picks promo; any other value, including "0", opens
                // action.
                if (Helper.getSession("pointMenu.isPromo").equals("1")) {
                    actionComp = new Intent(actionCompany.this, promo.class);
                } else {
                    actionComp = new Intent(actionCompany.this, action.class);
                }
                startActivity(actionComp);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        dbHelper.getActionCompany(this, true);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then a new pointMenu is started with the slide-right
        // animation, instead of just returning to the previous screen.
        super.onBackPressed();
        startActivity(new Intent(actionCompany.this, pointMenu.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
