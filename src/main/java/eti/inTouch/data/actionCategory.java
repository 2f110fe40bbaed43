/*
 * Shows the action categories in a list filled by dbHelper.getActionCategory. A tap copies the
 * tapped row's id, name and company into Helper session keys before moving on. Rows with a
 * non-empty Magic column open a report screen directly as an ART action, with brand and category
 * reset to -1. Other rows open actionCategoryQuestion. The list is reloaded in onRestart, so
 * returning to this screen shows current rows.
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

public class actionCategory extends AppCompatActivity {
    private ListView lvActionCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_category);
        // The theme must supply a support action bar; otherwise ab is null and the calls below
        // throw.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.select_sku_category));
        ab.setSubtitle(getString(R.string.forms));
        lvActionCategory = (ListView) findViewById(R.id.lvActionCategory);
        lvActionCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) lvActionCategory.getItemAtPosition(position);
                // Each column must exist in the cursor, or getColumnIndexOrThrow throws
                // IllegalArgumentException.
                Helper.setSession("actionCategory.ActionCategoryID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("actionCategory.ActionCategoryName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                Helper.setSession("actionCompany.ActionCompanyID", cursor.getString(cursor.getColumnIndexOrThrow("CompanyID")));
                // An empty Magic sends the user to the question list in the else branch instead of
                // straight to a report.
                if (!cursor.getString(cursor.getColumnIndexOrThrow("Magic")).equals("")) {
                    Helper.setSession("action.ActionID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                    Helper.setSession("action.ActionName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                    Helper.setSession("action.ActionMagic", "ART");
                    Helper.setSession("action.BrandID", "-1");
                    Helper.setSession("action.IsComp", cursor.getString(cursor.getColumnIndexOrThrow("IsComp")));
                    Helper.setSession("artCategory.CategoryID", "-1");
                    Helper.setSession("artBrand.BrandID", "-1");
                    // This call runs before the check below, which reads action.OneQuestionID.
                    dbHelper.getQuestionCount(actionCategory.this);
                    Intent intent = new Intent(actionCategory.this, artReport.class);
                    // artReportEx is used only when OneQuestionID is not "-2" and isPromo is "0";
                    // otherwise artReport stays.
                    if (!Helper.getSession("action.OneQuestionID").equals("-2") && Helper.getSession("pointMenu.isPromo").equals("0")) {
                        intent = new Intent(actionCategory.this, artReportEx.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(actionCategory.this, actionCategoryQuestion.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
        });
        // Fills the list view whose rows the click handler reads as cursor rows.
        dbHelper.getActionCategory(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dbHelper.getActionCategory(this);
    }

}
