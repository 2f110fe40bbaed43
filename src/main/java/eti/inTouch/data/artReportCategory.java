/*
 * Lists rows loaded by dbHelper.getArtReportCategory. A click stores the row's id and name in the
 * session and opens the question screen. It also remembers the clicked position, which onRestart
 * uses to reselect the row after reloading. Menu items switch artReport.allArt between all
 * articles and matrix-only and reload the list. Back resets artReport.ArtID.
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

public class artReportCategory extends AppCompatActivity {

    private ListView lvArtReportCategory;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.art_report_category, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_report_category);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getString(R.string.select_sku_category));
        actionBar.setSubtitle(Html.fromHtml(Helper.getSession("action.ActionName")));

        lvArtReportCategory = (ListView) findViewById(R.id.lvArtReportCategory);
        lvArtReportCategory.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,long id) {
                Cursor item = (Cursor)lvArtReportCategory.getItemAtPosition(position);
                // getColumnIndexOrThrow throws if the cursor lacks an _id or Name column. The
                // values go into the same session keys the main article report uses.
                Helper.setSession("artReport.ArtID", item.getString(item.getColumnIndexOrThrow("_id")));
                Helper.setSession("artReport.ArtName", item.getString(item.getColumnIndexOrThrow("Name")));
                // Show question
                Intent intent = new Intent(artReportCategory.this, question.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // Stored after startActivity so that the position is available when the user
                // returns and onRestart runs.
                Helper.setSession("artReportCategory.PositionCategory", Integer.toString(position));

            }
        });

        // First fill of the list, done after the click listener is attached.
        dbHelper.getArtReportCategory(this);

    }

    protected void onRestart(){
        super.onRestart();
        dbHelper.getArtReportCategory(this);
        // An empty value means nothing has been clicked yet. Otherwise the saved index is parsed
        // and selected after the list is refilled, so it points into the new rows.
        if (!Helper.getSession("artReportCategory.PositionCategory").equals("")){
            lvArtReportCategory.setSelection(Integer.valueOf(Helper.getSession("artReportCategory.PositionCategory")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The full-matrix setting blocks only the all-articles choice. action_def below always
            // sets allArt to false and reloads.
            case R.id.action_all_art:
                // If settingSKUFullMatrix not used all SKU
                if (Helper.getSession("settingSKUFullMatrix").equals("1")) {
                    Toast.makeText(this, Html.fromHtml(getString(R.string.setting_disable)), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    Helper.setSession("artReport.allArt", Boolean.toString(true));
                    dbHelper.getArtReportCategory(this);
                    return true;
                }
            case R.id.action_def:
                Helper.setSession("artReport.allArt", Boolean.toString(false));
                dbHelper.getArtReportCategory(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Set after super, so the shared chosen-article key is "-1" once this screen closes
        // instead of the last clicked row.
        Helper.setSession("artReport.ArtID", "-1");

    }


}
