/*
 * Category picker for the SKU report of the current action, mirroring the brand picker: categories
 * come from dbHelper.getArtCategoryReport, and a tap stores the category id, name and row position
 * in the session before a report screen opens. The menu toggles between the full item list and the
 * default one, switches grouping to brands, or clears every filter. Screens share state only
 * through Helper session strings, and the report screen is chosen from "action.OneQuestionID"
 * right after dbHelper.getQuestionCount refreshes it.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;

public class artCategory extends AppCompatActivity {
    private ListView lvArtCategory;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.art_category, menu);
        MenuCompat.setGroupDividerEnabled(menu,true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_all_art:
                // If "settingSKUFullMatrix" is "1", the full-list option is blocked with a toast
                // and the event is left unconsumed by returning false.
                if ( Helper.getSession("settingSKUFullMatrix").equals("1")) {
                    Toast.makeText(this,Html.fromHtml(getString(R.string.setting_disable)),Toast.LENGTH_LONG).show();
                    return false;
                }
                // The flag is stored as text, and the category list is reloaded immediately so the
                // new mode is visible.
                Helper.setSession("artReport.allArt",Boolean.toString(true));
                dbHelper.getArtCategoryReport(this);
                return true;
            case R.id.action_def:
                Helper.setSession("artReport.allArt",Boolean.toString(false));
                dbHelper.getArtCategoryReport(this);
                return true;
            case R.id.action_sort_brand:
                // Records "Brand" as the grouping and moves to the brand picker.
                Helper.setSession("artReport.Magic","Brand");
                Intent myIntent = new Intent(artCategory.this, artBrand.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_sort_def:
                // Clears the grouping plus both category and brand selections ("-1" ids, empty
                // names) before opening the unfiltered report.
                Helper.setSession("artReport.Magic","");
                Helper.setSession("artCategory.CategoryID","-1");
                Helper.setSession("artCategory.CategoryName","");
                Helper.setSession("artBrand.BrandID","-1");
                Helper.setSession("artBrand.BrandName","");
                Intent reportIntent = new Intent(artCategory.this, artReport.class);
                // Refreshes "action.OneQuestionID" first. "-2" means artReport, and anything else
                // means artReportEx.
                dbHelper.getQuestionCount(this);
                if (!Helper.getSession("action.OneQuestionID").equals("-2")) { reportIntent = new Intent(artCategory.this, artReportEx.class); }
                startActivity(reportIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_category);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);

        actionbar.setTitle(getString(R.string.select_sku_category));
        // Subtitle is the action name kept in the session, parsed as HTML.
        actionbar.setSubtitle(Html.fromHtml(Helper.getSession("action.ActionName")));

        lvArtCategory = findViewById(R.id.lvArtCategory);

        lvArtCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long sid) {

                // The list item is a Cursor at the tapped row, and its _id and Name columns are
                // required; a missing column throws.
                Cursor cur = (Cursor) lvArtCategory.getItemAtPosition(position);

                String ID = cur.getString(cur.getColumnIndexOrThrow("_id"));
                String Name = cur.getString(cur.getColumnIndexOrThrow("Name"));
                Helper.setSession("artCategory.CategoryID",ID);
                Helper.setSession("artCategory.CategoryName",Name);
                // The question count is refreshed after the category is saved and before the
                // report screen is picked.
                dbHelper.getQuestionCount(artCategory.this);
                Intent myIntent = new Intent(artCategory.this, artReport.class);
                if (!Helper.getSession("action.OneQuestionID").equals("-2")) { myIntent = new Intent(artCategory.this, artReportEx.class); }
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // The row index is kept as text. onRestart calls setSelection with it, so tapping
                // row 3 returns the list to row 3.
                Helper.setSession("artCategory.PositionCategory",Integer.toString(position));
            }
        });

        //GetArtCategoryReport
        dbHelper.getArtCategoryReport(this);

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        //GetArtCategoryReport
        dbHelper.getArtCategoryReport(this);
        // An empty string means nothing was saved yet. A non-empty value must be a valid integer.
        if(!Helper.getSession("artCategory.PositionCategory").equals("")) {
            lvArtCategory.setSelection(Integer.valueOf(Helper.getSession("artCategory.PositionCategory")));
        }
    }
    @Override
    public void onBackPressed() {
        // Back clears the category id to "-1" and opens the action screen directly.
        Helper.setSession("artCategory.CategoryID","-1");
        Intent myIntent = new Intent(artCategory.this, action.class);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
