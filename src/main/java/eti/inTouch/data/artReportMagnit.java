/*
 * Shows a Magnit action's products at the current point by handing query to
 * dbHelper.getArtReportMagnit, which reloads the list. Every change to the search text or the
 * answered filter calls it again. Search text arrives as an ACTION_SEARCH intent and is cleared
 * when the search view closes. Tapping a row stores the product id, the name and the current
 * scroll position as session values before opening the question screen, and onRestart reads them
 * back. The answered filter is written only to session values, never passed as an argument.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

/**
 * Stock and OSA report of a Magnit action: its products at the point, with search and an answered
 * filter kept in artReportMagnit.answered; a row opens the questions for that product.
 */
public class artReportMagnit extends AppCompatActivity {

    private ListView lvArtReportMagnit;
    /**
     * Empty means no search filter; the last search is kept so reloads after a filter change or a
     * return reuse it.
     */
    private String query = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.art_report_magnit, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view drops the text and reloads, so every product shows
                // again.
                query = "";
                dbHelper.getArtReportMagnit(artReportMagnit.this, query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this search rather than the
        // launch intent.
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The submitted text replaces query, so menu filters and returns keep searching it.
            query = intent.getStringExtra(SearchManager.QUERY);
            dbHelper.getArtReportMagnit(this, query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_report_magnit);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // Action and company names come from session values and go through Html.fromHtml, so
        // markup in them renders instead of showing as tags.
        actionBar.setTitle(Html.fromHtml(Helper.getSession("action.ActionName")));
        actionBar.setSubtitle(Html.fromHtml(Helper.getSession("actionCompany.ActionCompanyName")));

        lvArtReportMagnit = (ListView) findViewById(R.id.lvArtReportMagnit);
        lvArtReportMagnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                Cursor item = (Cursor) lvArtReportMagnit.getItemAtPosition(position);
                Helper.setSession("artReport.ArtID", item.getString(item.getColumnIndexOrThrow("_id")));
                Helper.setSession("artReport.ArtName", item.getString(item.getColumnIndexOrThrow("Name")));
                // Saves the pixel offset of the first visible row against the list's top padding;
                // a row scrolled 20 px out of view under no padding gives top -20, so the partial
                // scroll comes back exactly. An empty list saves 0.
                View first = lvArtReportMagnit.getChildAt(0);
                int top = (first == null) ? 0 : (first.getTop() - lvArtReportMagnit.getPaddingTop());
                Helper.setSession("artReport.SelectedItem", Integer.toString(lvArtReportMagnit.getFirstVisiblePosition()));
                Helper.setSession("artReport.TopItem", Integer.toString(top));
                startActivity(new Intent(artReportMagnit.this, question.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // First load runs with the empty query, so the whole list shows.
        dbHelper.getArtReportMagnit(this, query);
    }

    /**
     * Reloads on return, because the question screen may have changed answers, then restores the
     * scroll saved on click.
     */
    protected void onRestart() {
        super.onRestart();
        dbHelper.getArtReportMagnit(this, query);
        try {
            // If either saved value is missing or not a number, Integer.valueOf throws and the
            // catch only logs, leaving the list at its default scroll.
            int selected = Integer.valueOf(Helper.getSession("artReport.SelectedItem"));
            int top = Integer.valueOf(Helper.getSession("artReport.TopItem"));
            lvArtReportMagnit.setSelectionFromTop(selected, top);
        } catch (Exception e) {
            SetLog.write("Error set positions in ArtReportMagnit", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_answer_def:
                // Each of the three filter items stores "", YES or NO, then falls through to the
                // single reload below; any other item goes to the superclass without a reload.
                Helper.setSession("artReportMagnit.answered", "");
                break;
            case R.id.action_answer:
                Helper.setSession("artReportMagnit.answered", "YES");
                break;
            case R.id.action_no_answer:
                Helper.setSession("artReportMagnit.answered", "NO");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        dbHelper.getArtReportMagnit(this, query);
        return true;
    }

    /**
     * Puts a check mark before the active answered filter.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String answer = Helper.getSession("artReportMagnit.answered");
        // Any value other than YES or NO, the empty default included, puts the mark on "show all".
        menu.findItem(R.id.action_answer_def).setTitle((answer.equals("YES") || answer.equals("NO") ? "" : "\u2713 ") + getString(R.string.show_all_sku));
        menu.findItem(R.id.action_answer).setTitle((answer.equals("YES") ? "\u2713 " : "") + getString(R.string.only_answer));
        menu.findItem(R.id.action_no_answer).setTitle((answer.equals("NO") ? "\u2713 " : "") + getString(R.string.only_no_answer));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides right, the reverse of the slide-left used when opening the question screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
