/*
 * Brand picker for the SKU report of the current action: it lists brands loaded by
 * dbHelper.getArtBrandReport, and tapping one stores its id, name and list position in the session
 * before opening a report screen. All hand-off to other screens goes through Helper session
 * strings. "artReport.allArt" switches between all items and the default set, and
 * "artReport.Magic" records the chosen grouping. "action.OneQuestionID", refreshed by
 * dbHelper.getQuestionCount, decides between artReport and artReportEx.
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

public class artBrand extends AppCompatActivity {
    private ListView lvArtBrand;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.art_brand, menu);
        MenuCompat.setGroupDividerEnabled(menu,true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_all_art:
                // When the "settingSKUFullMatrix" setting is "1", the all-items view is refused
                // with a toast. Returning false leaves the menu event unconsumed.
                if (Helper.getSession("settingSKUFullMatrix").equals("1")) {
                    Toast.makeText(this,Html.fromHtml(getString(R.string.setting_disable)),Toast.LENGTH_LONG).show();
                    return false;
                }
                // Stored as the text "true" or "false". The list is reloaded at once so the choice
                // shows without leaving the screen.
                Helper.setSession("artReport.allArt",Boolean.toString(true));
                dbHelper.getArtBrandReport(this);
                return true;
            case R.id.action_def:
                Helper.setSession("artReport.allArt",Boolean.toString(false));
                dbHelper.getArtBrandReport(this);
                return true;
            case R.id.action_sort_category:
                // Switches grouping to categories by recording "Category" and opening artCategory.
                Helper.setSession("artReport.Magic","Category");
                Intent myIntent = new Intent(artBrand.this, artCategory.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_sort_def:
                // Resets grouping and both filters, with ids at "-1" and names empty, so the
                // report opens without a brand or category filter.
                Helper.setSession("artReport.Magic","");
                Helper.setSession("artCategory.CategoryID","-1");
                Helper.setSession("artCategory.CategoryName","");
                Helper.setSession("artBrand.BrandID","-1");
                Helper.setSession("artBrand.BrandName","");
                Intent reportIntent = new Intent(artBrand.this, artReport.class);
                // getQuestionCount must run before the check below. A value of "-2" keeps
                // artReport, and any other value opens artReportEx.
                dbHelper.getQuestionCount(this);
                if (!Helper.getSession("action.OneQuestionID").equals("-2")) { reportIntent = new Intent(artBrand.this, artReportEx.class); }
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
        setContentView(R.layout.activity_art_brand);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(getString(R.string.select_brand));
        // The current action's name from the session, rendered as HTML.
        actionBar.setSubtitle(Html.fromHtml(Helper.getSession("action.ActionName")));

        lvArtBrand = findViewById(R.id.lvArtBrand);

        lvArtBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long sid) {

                // The adapter item is a Cursor positioned at the tapped row. It must have _id and
                // Name columns, or getColumnIndexOrThrow throws.
                Cursor cur = (Cursor) lvArtBrand.getItemAtPosition(position);

                String ID = cur.getString(cur.getColumnIndexOrThrow("_id"));
                String Name = cur.getString(cur.getColumnIndexOrThrow("Name"));
                Helper.setSession("artBrand.BrandID",ID);
                Helper.setSession("artBrand.BrandName",Name);
                dbHelper.getQuestionCount(artBrand.this);
                Intent myIntent = new Intent(artBrand.this, artReport.class);
                if (!Helper.getSession("action.OneQuestionID").equals("-2")) { myIntent = new Intent(artBrand.this, artReportEx.class); }
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // Saved as text for onRestart to scroll back. For example, tapping row 7 stores
                // "7" and later calls setSelection(7).
                Helper.setSession("artBrand.PositionBrand",Integer.toString(position));
            }
        });

        //GetArtBrandReport
        dbHelper.getArtBrandReport(this);

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        //GetArtBrandReport
        dbHelper.getArtBrandReport(this);
        // An empty value means no row was ever chosen. Any other value must parse as an integer.
        if(!Helper.getSession("artBrand.PositionBrand").equals("")) {
            lvArtBrand.setSelection(Integer.valueOf(Helper.getSession("artBrand.PositionBrand")));
        }
    }
    @Override
    public void onBackPressed() {
        // Going back drops the chosen brand to "-1" and starts the action screen explicitly.
        Helper.setSession("artBrand.BrandID","-1");
        Intent myIntent = new Intent(artBrand.this, action.class);
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
