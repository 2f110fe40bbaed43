/*
 * Lists stores, optionally filtered by a search text, and on a tap stores the chosen store in the
 * session and offers to open slavePhoto for it. The query field is the filter shared by every
 * reload. It starts empty, is set by a search intent, is reset when the search view closes, and is
 * reused by onRestart so that a filter survives a return from slavePhoto. Before starting
 * slavePhoto it sets "slave.Return" to "slavePoint", which slavePhoto's back handler reads to come
 * back here.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

public class slavePoint extends AppCompatActivity {

    private ListView lvSlavePoint;
    private String query = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.question, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Binds the search view to this activity's searchable configuration, so a submitted search
        // arrives as an ACTION_SEARCH intent that onNewIntent passes to handleIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the filter and reloads the full list; returning false
                // leaves the search view's own close handling in place.
                query = "";
                dbHelper.getSlavePoint(slavePoint.this, query);
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only search intents change the query; any other new intent leaves the list and the
        // filter as they are.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            dbHelper.getSlavePoint(slavePoint.this, query);

        }
    }

    @Override                                                                                        //создание формы
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                                 //инициализация колбека
        setContentView(R.layout.activity_slave_point);                                          //указание на разметку

        ActionBar action_bar = getSupportActionBar();
        action_bar.setDisplayHomeAsUpEnabled(false);
        action_bar.setDisplayShowHomeEnabled(false);
        action_bar.setDisplayShowCustomEnabled(true);
        action_bar.setDisplayShowTitleEnabled(true);
        action_bar.setTitle(getString(R.string.select_store));
        action_bar.setSubtitle(Helper.getSession("slave.UserName"));


        lvSlavePoint = (ListView)findViewById(R.id.lvSlavePoint);                       //инициализция списка магазинов
        lvSlavePoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //обработчик выбора позиции в списке

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor c = (Cursor)lvSlavePoint.getItemAtPosition(position);          //считать текущую позицию
                // The store id, address and date written here are read by slavePhoto for its list,
                // title and subtitle.
                Helper.setSession("slavePoint.PointID", c.getString(c.getColumnIndexOrThrow("_id")));
                Helper.setSession("slavePoint.Address", c.getString(c.getColumnIndexOrThrow("Address")));
                // The visit date is stamped with Helper.getDate at the moment of the tap, and
                // slavePhoto shows it in its title.
                Helper.setSession("slavePoint.Borned", Helper.getDate());
                new AlertDialog.Builder(slavePoint.this)
                        .setMessage(Html.fromHtml(getString(R.string.download_data_visit)))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Set only on "yes", so declining leaves "slave.Return" at
                                // whatever value was stored before.
                                Helper.setSession("slave.Return", "slavePoint");
                                startActivity(new Intent(slavePoint.this, slavePhoto.class));                      //вызов формы фотографий
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);   //анимация перехода
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create().show();
                // show() does not wait for an answer, so the position is saved whichever button is
                // chosen later, and also if the dialog is dismissed.
                Helper.setSession("slavePoint.PositionSlave", Integer.toString(position));
            }

        });

        // The first fill uses the empty query, which gives the unfiltered list.
        dbHelper.getSlavePoint(slavePoint.this, query);

    }


    @Override
    protected void onRestart(){                        //используется при возврате в родительскую форму после закрытия или сворачивания дочерней
        super.onRestart();                              //параметры в сессиях нужны для корректной работы в случае удаления родительской формы
        // Reloads with the current query, so an active search filter is kept after returning from
        // slavePhoto.
        dbHelper.getSlavePoint(slavePoint.this, query);                          //чтение и вывод списка магазинов
        if(!Helper.getSession("slavePoint.PositionSlave").equals(""))
            lvSlavePoint.setSelection(Integer.valueOf(Helper.getSession("slavePoint.PositionSlave")));
    }

}
