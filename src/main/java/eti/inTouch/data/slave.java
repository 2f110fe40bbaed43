/*
 * Lists the users that can be picked, with a search box that filters the list. The filter lives in
 * the query field, so create, search, close and restart all reload through dbHelper.getSlave with
 * the same value. A tap stores the user's ID, name and list position in session values and opens
 * slavePoint. On return, the list reloads and scrolls back to the saved position.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Context;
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

public class slave extends AppCompatActivity {
    private ListView lvSlave;
    /**
     * Starts empty and is reset to empty when the search box closes; each reload passes it to
     * getSlave.
     */
    private String query = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The search view is bound to this activity's searchable info, so a submitted search
        // arrives as an ACTION_SEARCH intent handled by onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                query = "";
                dbHelper.getSlave(slave.this, query);
                // Returning false lets the search view run its usual close behavior after the
                // filter is reset.
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest search intent, not the one that started the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Other intent actions are ignored, and the current query and list stay as they are.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            dbHelper.getSlave(this, query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slave);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.select_user));
        actionBar.setSubtitle("");

        lvSlave = (ListView) findViewById(R.id.lvSlave);
        lvSlave.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Cursor cursor = (Cursor)lvSlave.getItemAtPosition(position);
                Helper.setSession("slave.UserID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                Helper.setSession("slave.UserName", cursor.getString(cursor.getColumnIndexOrThrow("UserName")));

                startActivity(new Intent(slave.this, slavePoint.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                //save selected position in global variable
                Helper.setSession("slave.PositionSlave", Integer.toString(position));
            }
        });

        dbHelper.getSlave(this, query);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dbHelper.getSlave(this, query);

        // An empty value means no user has been picked yet, so no scroll happens; otherwise the
        // saved text is parsed back to an int.
        if (!Helper.getSession("slave.PositionSlave").equals("")) {
            lvSlave.setSelection(Integer.valueOf(Helper.getSession("slave.PositionSlave")));
        }
    }
}
