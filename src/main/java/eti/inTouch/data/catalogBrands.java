/*
 * Lists catalog brands through dbHelper.getCatalogBrandList, passing the current search text, and
 * reloads on search, option or return to the screen. Tapping a brand stores its _id as
 * catalog.brandID and opens the SKU list. The screen shares the SKU list's menu and session keys.
 * The default view opens the SKU list, brand grouping reloads here, and category grouping opens
 * the category screen. Search handling matches the SKU list: submissions arrive through
 * onNewIntent and closing the search clears the query.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

public class catalogBrands extends AppCompatActivity {
    private ListView lvCatalogBrands;

    /**
     * Empty at start and after the search view closes; otherwise it holds the last submitted
     * search.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_brands);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.catalog_brands));
        ab.setSubtitle(Helper.getSession("catalog.CompanyName"));

        lvCatalogBrands = (ListView) findViewById(R.id.lvCatalogBrands);
        lvCatalogBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.database.Cursor cur = (android.database.Cursor) lvCatalogBrands.getItemAtPosition(position);
                // Only the id is stored in session; the SKU list opened next takes nothing from
                // the intent.
                Helper.setSession("catalog.brandID", cur.getString(cur.getColumnIndexOrThrow("_id")));
                startActivity(new Intent(catalogBrands.this, catalogArts.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        dbHelper.getCatalogBrandList(catalogBrands.this, query);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return, e.g. back from the SKU list, so allArts or presentation changes made
        // there are applied here with the same query.
        dbHelper.getCatalogBrandList(catalogBrands.this, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // Reuses the SKU list's menu, so item ids such as action_sort_brand mean the same options;
        // a change to that menu changes both screens.
        menuInflater.inflate(R.menu.catalog_arts, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Submitted searches come back to this activity as ACTION_SEARCH intents through
        // onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // closing the search resets the query and reloads the list
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                query = "";
                dbHelper.getCatalogBrandList(catalogBrands.this, query);
                // Returning false keeps the SearchView's default close handling after the reload.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the latest search intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A missing query extra gives null, which is passed on to the list query.
            query = intent.getStringExtra(SearchManager.QUERY);
            dbHelper.getCatalogBrandList(catalogBrands.this, query);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Presentation "1" is the plain SKU list, so choosing it leaves brands and opens that
            // screen.
            case R.id.action_sort_def:
                Helper.setSession("catalog.presentation", "1");
                startActivity(new Intent(catalogBrands.this, catalogArts.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_all_art:
                // allArts "1" and "0" both reload the brand list in place with the current query.
                Helper.setSession("catalog.allArts", "1");
                dbHelper.getCatalogBrandList(catalogBrands.this, query);
                return true;
            case R.id.action_def:
                Helper.setSession("catalog.allArts", "0");
                dbHelper.getCatalogBrandList(catalogBrands.this, query);
                return true;
            case R.id.action_sort_category:
                Helper.setSession("catalog.presentation", "3");
                startActivity(new Intent(catalogBrands.this, catalogCategories.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_sort_brand:
                // Brand grouping is this screen, so it only records "2" and reloads.
                Helper.setSession("catalog.presentation", "2");
                dbHelper.getCatalogBrandList(catalogBrands.this, query);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
