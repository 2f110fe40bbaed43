/*
 * Lists rows loaded by dbHelper.getArtReportBrand. A click stores the row's id and name in the
 * session and opens the question screen. The clicked position is also saved so that onRestart can
 * reload the list and select that row again. The menu toggles artReport.allArt between all
 * articles and matrix-only and reloads. Going back resets artReport.ArtID.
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

public class artReportBrand extends AppCompatActivity {

    private ListView lvArtReportBrand;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.art_report_brand, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_report_brand);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(this.getString(R.string.select_brand));
        actionBar.setSubtitle(Html.fromHtml(Helper.getSession("action.ActionName")));

        lvArtReportBrand = (ListView) findViewById(R.id.lvArtReportBrand);
        lvArtReportBrand.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,long id) {
                Cursor item = (Cursor)lvArtReportBrand.getItemAtPosition(position);
                // The cursor must have _id and Name columns or getColumnIndexOrThrow throws. These
                // keys are what the question screen's flow shares with the main article report.
                Helper.setSession("artReport.ArtID", item.getString(item.getColumnIndexOrThrow("_id")));
                Helper.setSession("artReport.ArtName", item.getString(item.getColumnIndexOrThrow("Name")));
                // Show question
                Intent intent = new Intent(artReportBrand.this, question.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // Saved right after the question screen is started. onRestart reads it once the
                // user comes back.
                Helper.setSession("artReportBrand.PositionBrand", Integer.toString(position));

            }
        });
        dbHelper.getArtReportBrand(this);

    }

    protected void onRestart(){
        super.onRestart();
        dbHelper.getArtReportBrand(this);
        // Empty means no row has been clicked yet. A stored value is parsed and selected after the
        // reload, so the index refers to the fresh list.
        if (!Helper.getSession("artReportBrand.PositionBrand").equals("")){
            lvArtReportBrand.setSelection(Integer.valueOf(Helper.getSession("artReportBrand.PositionBrand")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only switching to all articles is refused when settingSKUFullMatrix is "1".
            // Switching back to matrix-only below runs without that check.
            case R.id.action_all_art:
                // If settingSKUFullMatrix not used all SKU
                if (Helper.getSession("settingSKUFullMatrix").equals("1")) {
                    Toast.makeText(this, Html.fromHtml(getString(R.string.setting_disable)), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    Helper.setSession("artReport.allArt", Boolean.toString(true));
                    dbHelper.getArtReportBrand(this);
                    return true;
                }
            case R.id.action_def:
                Helper.setSession("artReport.allArt", Boolean.toString(false));
                dbHelper.getArtReportBrand(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after super. It sets the chosen article to "-1" so that the key no longer holds the
        // last clicked row.
        Helper.setSession("artReport.ArtID", "-1");

    }
}
