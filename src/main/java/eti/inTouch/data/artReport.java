/*
 * Shows the list of articles for the current action and opens follow-up screens for a chosen
 * article. The list is filtered by a search query and by options kept in the shared Helper
 * session. Each filter change writes a session key or the query and then calls load, which passes
 * this activity and the query to dbHelper.getArtReport. Clicking a row saves its id, name and
 * scroll position in the session and opens the question screen. On return, onRestart reloads the
 * list and scrolls back to the saved position. onPrepareOptionsMenu marks the active choice in
 * each menu group from the same session keys, and onBackPressed can refuse to leave while
 * required-article flags are set.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;

public class artReport extends AppCompatActivity  {

    /**
     * Bound in onCreate and read later by the row click handler and by onRestart.
     */
    private ListView lvArtReport;
    /**
     * Current search text, where empty means no search filter. It is set from an ACTION_SEARCH
     * intent, reset to empty when the search view closes, and passed to dbHelper on every load.
     */
    String query = "";
    // artReportEx is this screen on its own layout and list
    int layout = R.layout.activity_art_report;
    int list = R.id.lvArtReport;

    /**
     * Common refresh point: each filter, sort or answer change and each return to the screen calls
     * this, so the list is rebuilt with the current query.
     */
    void load() {
        dbHelper.getArtReport(this, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.art_report, menu);

        // Show dividers between menu groups
        MenuCompat.setGroupDividerEnabled(menu, true);

        // search field
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Binds the search view to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent that onNewIntent handles.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                query = "";
                // Reload the list without the search filter
                load();
                // Returning false lets the SearchView also run its default close behaviour after
                // the list has been reloaded without a filter.
                return false;
            }
        });
        // Returning true shows the inflated menu.
        return true;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest search rather than
        // the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }
    private void handleIntent(Intent intent) {
        // Search value
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The new text replaces any earlier query rather than narrowing it further.
            query = intent.getStringExtra(SearchManager.QUERY);
            // Filter list
            load();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // Title and subtitle come from session keys written by earlier screens and are parsed as
        // HTML, so markup in those names is rendered.
        actionBar.setTitle(Html.fromHtml(Helper.getSession("action.ActionName")));
        // Subtitle priority: a chosen category name wins, then a brand name, then the action's
        // company name. An empty string counts as not chosen, which is exactly what
        // action_sort_def writes.
        if (!Helper.getSession("artCategory.CategoryName").equals("")){
            actionBar.setSubtitle(Html.fromHtml(Helper.getSession("artCategory.CategoryName")));
        } else if (!Helper.getSession("artBrand.BrandName").equals("")) {
            actionBar.setSubtitle(Html.fromHtml(Helper.getSession("artBrand.BrandName")));
        } else {
            actionBar.setSubtitle(Html.fromHtml(Helper.getSession("actionCompany.ActionCompanyName")));
        }

        lvArtReport = (ListView) findViewById(list);
        lvArtReport.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,long id) {

                Cursor item = (Cursor)lvArtReport.getItemAtPosition(position);
                // The cursor must have _id and Name columns or getColumnIndexOrThrow throws. ArtID
                // is written here from _id and then overwritten in showArtReports from column 0,
                // converted to an int and back to a string.
                Helper.setSession("artReport.ArtID", item.getString(item.getColumnIndexOrThrow("_id")));
                Helper.setSession("artReport.ArtName", item.getString(item.getColumnIndexOrThrow("Name")));

                // Показать вопросы по выбранному артикулу.
                showArtReports(item.getInt(0));
                // Remember visible position
                int visibleFirstPosition = lvArtReport.getFirstVisiblePosition();
                View first = lvArtReport.getChildAt(0);
                // Pixel offset of the first visible row from the list's padded top. For example, a
                // child top of 40 with a top padding of 8 gives 32. With no child views it is 0.
                // onRestart passes this value to setSelectionFromTop to restore the exact scroll.
                int top  = (first == null) ? 0 : (first.getTop() - lvArtReport.getPaddingTop());
                Helper.setSession("artReport.SelectedItem", Integer.toString(visibleFirstPosition));
                Helper.setSession("artReport.TopItem", Integer.toString(top));
            }
        });

        load();

    }

    /**
     * Runs when the user returns from a child screen. The list is reloaded first so that the saved
     * position refers to the fresh rows.
     */
    protected void onRestart(){
        super.onRestart();
        load();

        // Both values are stored as strings. If either is empty or not a number, Integer.valueOf
        // throws, the error is only logged, and the list keeps its default position.
        try {
            int selected = Integer.valueOf(Helper.getSession("artReport.SelectedItem"));
            int top = Integer.valueOf(Helper.getSession("artReport.TopItem"));
            lvArtReport.setSelectionFromTop(selected, top);
        } catch (Exception e) {
            SetLog.write("Error set positions in ArtReport", e.getMessage());
        }
    }

    /**
     * The intent carries no extras, so the chosen article reaches the question screen only through
     * the artReport.ArtID session key written here.
     */
    private void showArtReports(Integer artID) {

        Helper.setSession("artReport.ArtID", artID.toString());
        Intent intent = new Intent(this, question.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cleared for every menu choice before the switch, so any option other than the YES and NO
        // answer filters also drops the answered filter.
        Helper.setSession("artReport.answered", "");

        switch (item.getItemId()) {
            // When settingSKUFullMatrix is "1", both matrix toggles are refused with a toast and
            // return false, leaving artReport.allArt unchanged.
            case R.id.action_all_art:
                // If settingSKUFullMatrix not used all SKU
                if (Helper.getSession("settingSKUFullMatrix").equals("1")) {
                    Toast.makeText(this, Html.fromHtml(getString(R.string.setting_disable)), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    Helper.setSession("artReport.allArt", Boolean.toString(true));
                    load();
                    return true;
                }
            case R.id.action_def:
                if (Helper.getSession("settingSKUFullMatrix").equals("1")) {
                    Toast.makeText(this, Html.fromHtml(getString(R.string.setting_disable)), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    Helper.setSession("artReport.allArt", Boolean.toString(false));
                    load();
                    return true;
                }
            case R.id.action_sort_brand:
                // Magic records the chosen grouping for onPrepareOptionsMenu. This option opens
                // the brand screen instead of reloading here.
                Helper.setSession("artReport.Magic", "Brand");
                Intent intent1 = new Intent(this, artBrand.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_sort_category:
                // Records the category grouping and hands over to the category screen without
                // reloading this list.
                Helper.setSession("artReport.Magic", "Category");
                Intent intent = new Intent(this, artCategory.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_sort_def:
                // Going back to the plain list resets the grouping and both category and brand
                // choices: ids to "-1" and names to empty, which the subtitle check in onCreate
                // treats as none.
                Helper.setSession("artReport.Magic", "");
                Helper.setSession("artCategory.CategoryID", "-1");
                Helper.setSession("artCategory.CategoryName", "");
                Helper.setSession("artBrand.BrandID", "-1");
                Helper.setSession("artBrand.BrandName", "");
                load();
                return true;
            case R.id.action_answer_def:
                Helper.setSession("artReport.answered", "");
                load();
                return true;
            case R.id.action_answer:
                Helper.setSession("artReport.answered", "YES");
                load();
                return true;
            case R.id.action_no_answer:
                Helper.setSession("artReport.answered", "NO");
                load();
                return true;
            // Opens the statistics screen and leaves the filters as they are, apart from the
            // answered key cleared above.
            case R.id.action_stat:
                Intent intent2 = new Intent(this, artReportStat.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // UI Full match matrix
        MenuItem actionAllArt = menu.findItem(R.id.action_all_art);
        MenuItem actionDef = menu.findItem(R.id.action_def);
        // Boolean.parseBoolean gives false for anything other than "true" (case ignored), so an
        // unset allArt shows the matrix-only option as checked.
        if ( Boolean.parseBoolean(Helper.getSession("artReport.allArt"))) {
            actionAllArt.setTitle("\u2713 " + this.getString(R.string.all_sku));
            actionDef.setTitle(this.getString(R.string.only_sku_in_matrix));
        } else {
            actionAllArt.setTitle(this.getString(R.string.all_sku));
            actionDef.setTitle("\u2713 " + this.getString(R.string.only_sku_in_matrix));
        }

        // UI Sort
        MenuItem actionSortDef = menu.findItem(R.id.action_sort_def);
        MenuItem actionSortCategory = menu.findItem(R.id.action_sort_category);
        MenuItem actionSortBrand = menu.findItem(R.id.action_sort_brand);
        // Any Magic value other than Category or Brand, including empty, checks the plain list
        // option.
        String magic = Helper.getSession("artReport.Magic");
        if (magic.equals("Category")) {
            actionSortDef.setTitle(this.getString(R.string.list_sku));
            actionSortCategory.setTitle("\u2713 " + this.getString(R.string.group_by_category));
            actionSortBrand.setTitle(this.getString(R.string.group_by_brand));
        } else if (magic.equals("Brand")) {
            actionSortDef.setTitle(this.getString(R.string.list_sku));
            actionSortCategory.setTitle(this.getString(R.string.group_by_category));
            actionSortBrand.setTitle("\u2713 " + this.getString(R.string.group_by_brand));
        } else {
            actionSortDef.setTitle("\u2713 " + this.getString(R.string.list_sku));
            actionSortCategory.setTitle(this.getString(R.string.group_by_category));
            actionSortBrand.setTitle(this.getString(R.string.group_by_brand));
        }

        // UI Answer
        MenuItem actionAnswerDef= menu.findItem(R.id.action_answer_def);
        MenuItem actionAnswer= menu.findItem(R.id.action_answer);
        MenuItem actionNoAnswer= menu.findItem(R.id.action_no_answer);
        // Only the exact values YES and NO select an answer filter. Empty or any other value
        // checks show-all.
        String answer = Helper.getSession("artReport.answered");
        if (answer.equals("YES")) {
            actionAnswerDef.setTitle(this.getString(R.string.show_all_sku));
            actionAnswer.setTitle("\u2713 " + this.getString(R.string.only_answer));
            actionNoAnswer.setTitle(this.getString(R.string.only_no_answer));
        } else if (answer.equals("NO")) {
            actionAnswerDef.setTitle(this.getString(R.string.show_all_sku));
            actionAnswer.setTitle(this.getString(R.string.only_answer));
            actionNoAnswer.setTitle("\u2713 " + this.getString(R.string.only_no_answer));
        } else {
            actionAnswerDef.setTitle("\u2713 " + this.getString(R.string.show_all_sku));
            actionAnswer.setTitle(this.getString(R.string.only_answer));
            actionNoAnswer.setTitle(this.getString(R.string.only_no_answer));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expects the clicked view to sit two levels inside a list row whose parent is the ListView.
     * Any other nesting makes the casts fail or gives the wrong row.
     */
    public void showPhotoArt(View v) {

        View vgParent = (View) v.getParent();
        vgParent = (View) vgParent.getParent();

        ListView listView = (ListView) vgParent.getParent();
        // Position of the row view inside the list, used to look up that row's adapter id.
        int i = listView.getPositionForView(vgParent);

        // The same id is written to two keys: one for this screen's flow and one for the catalog
        // info screen.
        Helper.setSession("artReport.ArtID", String.valueOf(listView.getItemIdAtPosition(i)));
        Helper.setSession("catalog.artID", String.valueOf(listView.getItemIdAtPosition(i)));
        Intent intent = new Intent(this, catalogArtInfo.class);
        startActivity(intent);
        // Анимация при открытии дочерней формы
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onBackPressed() {

        // Leaving is refused only when all three flags match: settingSKURequired and SKURequired
        // equal "1" and action.IsActionRequired equals the literal "Да". The OK button only
        // dismisses the dialog, so the user stays on this screen.
        if (Helper.getSession("settingSKURequired").equals("1") &&
                Helper.getSession("action.IsActionRequired").equals("Да")  &&
                Helper.getSession("SKURequired").equals("1")) {
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setMessage(Html.fromHtml(getString(R.string.actionSKURequired)));
            d.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = d.create();
            alert.show();
        } else {
            // The slide animation is applied after super so that it replaces the default closing
            // transition.
            super.onBackPressed();
            // Анимация при закрытии формы
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }
}
