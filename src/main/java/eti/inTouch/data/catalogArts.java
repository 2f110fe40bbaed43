/*
 * Lists catalog SKUs through dbHelper.getCatalogArtList, passing the current search text. The list
 * reloads whenever that text, a session option or the screen's visibility changes. Tapping a row
 * stores its _id as catalog.artID and opens the detail screen. Menu items write
 * catalog.presentation and catalog.allArts to session. The list choices reload here, while
 * category and brand grouping open their own screens. Search text arrives through onNewIntent.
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

public class catalogArts extends AppCompatActivity {
    private ListView lvCatalogArts;
    /**
     * Empty at start and after the search view closes; otherwise it holds the last submitted
     * search.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_arts);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.catalog_sku));
        ab.setSubtitle(Helper.getSession("catalog.CompanyName"));

        lvCatalogArts = (ListView) findViewById(R.id.lvCatalogArts);
        lvCatalogArts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.database.Cursor cur = (android.database.Cursor) lvCatalogArts.getItemAtPosition(position);
                Helper.setSession("catalog.artID", cur.getString(cur.getColumnIndexOrThrow("_id")));
                startActivity(new Intent(catalogArts.this, catalogArtInfo.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        dbHelper.getCatalogArtList(catalogArts.this, query);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return from the detail, category or brand screens, so session options changed
        // there take effect with the same query.
        dbHelper.getCatalogArtList(catalogArts.this, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.catalog_arts, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Binds the SearchView to this activity's searchable configuration, so submitted searches
        // come back as ACTION_SEARCH intents.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // closing the search resets the query and reloads the list
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                query = "";
                dbHelper.getCatalogArtList(catalogArts.this, query);
                // Returning false lets the SearchView still run its default close handling after
                // the reload.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the latest search intent instead of the launching
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // getStringExtra returns null if the extra is missing, and that null is passed on as
            // the query.
            query = intent.getStringExtra(SearchManager.QUERY);
            dbHelper.getCatalogArtList(catalogArts.this, query);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Presentation "1" stays here and reloads; "3" and "2" switch to the category and brand
        // screens. allArts toggles between "1" and "0", each followed by a reload.
        switch (id) {
            case R.id.action_sort_def:
                Helper.setSession("catalog.presentation", "1");
                dbHelper.getCatalogArtList(catalogArts.this, query);
                return true;
            case R.id.action_all_art:
                Helper.setSession("catalog.allArts", "1");
                dbHelper.getCatalogArtList(catalogArts.this, query);
                return true;
            case R.id.action_def:
                Helper.setSession("catalog.allArts", "0");
                dbHelper.getCatalogArtList(catalogArts.this, query);
                return true;
            case R.id.action_sort_category:
                Helper.setSession("catalog.presentation", "3");
                startActivity(new Intent(catalogArts.this, catalogCategories.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            case R.id.action_sort_brand:
                Helper.setSession("catalog.presentation", "2");
                startActivity(new Intent(catalogArts.this, catalogBrands.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
