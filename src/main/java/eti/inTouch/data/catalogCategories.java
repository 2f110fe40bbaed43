/*
 * Lists catalog categories for the company picked earlier, with search, and passes the chosen
 * category on to the brands screen. The list is filled by dbHelper.getCatalogCategoriesList from
 * this activity and the current query. It is filled again after a restart, a search, a closed
 * search box or a menu change. The query field holds the filter between these calls. Session keys
 * carry the category, the presentation mode and the all-articles flag to the other catalog
 * screens.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

public class catalogCategories extends AppCompatActivity {

    /**
     * Current search filter. It starts empty, so the first load is unfiltered, and it outlives
     * onRestart, so coming back to this screen keeps the same filter.
     */
    private String query = "";
    private ListView lvCatalogCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_categories);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.sku_categories));
        // The company name comes from the session, where it is written when a company is picked in
        // the companies list.
        actionBar.setSubtitle(Helper.getSession("catalog.CompanyName"));

        // Получение ссылки на ListView
        lvCatalogCategories = (ListView) findViewById(R.id.lvCatalogCategories);

        // Определение слушателя выбора в списке
        lvCatalogCategories.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> av, View view, int position, long id)
            {
                // Items of this list are cursor rows, so each row must carry an _id column or
                // getColumnIndexOrThrow throws.
                Cursor cursor =
                        (Cursor) lvCatalogCategories.getItemAtPosition(position);

                Helper.setSession("catalog.categoryID", cursor.getString(
                        cursor.getColumnIndexOrThrow("_id")));

                startActivity(new Intent(catalogCategories.this, catalogBrands.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // Составление запроса SELECT
        dbHelper.getCatalogCategoriesList(this, query);
    }

    /**
     * Runs when the user comes back from a screen started here, and reloads the list with the
     * saved query.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Составление запроса SELECT
        dbHelper.getCatalogCategoriesList (this, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.catalog_arts, menu);

        // Associate searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);

        // Binds the search box to this activity's searchable setup, so a submitted search comes
        // back as an ACTION_SEARCH intent handled in handleIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                query = "";

                dbHelper.getCatalogCategoriesList (catalogCategories.this, query);

                // Returning false lets the SearchView run its default close behaviour after the
                // list has been reset to the full set.
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents change the filter; any other action leaves the query and the list as
        // they were.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            dbHelper.getCatalogCategoriesList (this, query);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_sort_def:
                // The presentation mode stays in the session, so the companies screen opens the
                // same view on the next company pick: 1 articles, 2 brands, 3 categories.
                Helper.setSession("catalog.presentation", "1");
                startActivity(new Intent(this, catalogArts.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;

            case R.id.action_sort_brand:
                Helper.setSession("catalog.presentation", "2");
                startActivity(new Intent(this, catalogBrands.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;

            case R.id.action_sort_category:
                Helper.setSession("catalog.presentation", "3");
                // This is already the categories view, so it only stores the mode and reloads
                // instead of starting a new screen.
                dbHelper.getCatalogCategoriesList (this, query);
                return true;

            case R.id.action_all_art:
                // Sets the all-articles flag to 1, and action_def below sets it back to 0; each
                // then reloads the list with the unchanged query.
                Helper.setSession("catalog.allArts", "1");
                dbHelper.getCatalogCategoriesList (this, query);
                return true;

            case R.id.action_def:
                Helper.setSession("catalog.allArts", "0");
                dbHelper.getCatalogCategoriesList (this, query);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
