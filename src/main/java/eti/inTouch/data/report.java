/*
 * Shows the report list and opens the chosen report in a browser. On create, the Reports table is
 * refilled from the bundled reports.json, and rows 1 to 7 get localized names before
 * dbHelper.getReport fills the list. A tap builds a URL from the namespace and Author session
 * values and the row's Link column, then sends it as a VIEW intent.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class report extends AppCompatActivity {
    private ListView lvReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.reports);
        actionBar.setSubtitle(R.string.select_report);

        try {
            //reload report list from assets and set localized names
            JSONObject json = new JSONObject(Helper.loadJSONFromAsset("reports.json"));
            JSONArray reports = json.getJSONArray("data");
            dbHelper.setCashJSON("Reports", reports, this);

            // Fixed IDs 1 to 7 map to the localized report names, so a row with another ID keeps
            // the name from the JSON.
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.task_report) + "' where _id = 1");
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.photo_report) + "' where _id = 2");
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.sku_report) + "' where _id = 3");
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.form_report) + "' where _id = 4");
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.promo_report) + "' where _id = 5");
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.consolidated_report) + "' where _id = 6");
            dbHelper.execSQL("update Reports set Name = '" + getString(R.string.visit_report) + "' where _id = 7");
        }
        catch (Exception e) {
            SetLog.write("Error read reports.json to create Report", e.getMessage());
        }

        lvReport = (ListView) findViewById(R.id.lvReports);
        lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {

                Cursor cursor = (Cursor)lvReport.getItemAtPosition(pos);
                String link = cursor.getString(cursor.getColumnIndexOrThrow("Link"));

                try {
                    // The URL is namespace + "/main.html?id=" + Author + "&page=" + Link;
                    // namespace "N", Author "7" and Link "x" give "N/main.html?id=7&page=x".
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Helper.getSession("namespace") +
                                    "/main.html?id=" + Helper.getSession("Author") +
                                    "&page=" + link));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    // If no app can open the link, startActivity throws, and the empty catch
                    // ignores the tap.
                    startActivity(i);
                }
                catch (Exception ignored) {
                }
            }
        });

        dbHelper.getReport(this);
    }
}
