/*
 * Lets the user pick who receives a task by toggling rows of the TaskAcceptorMaps table, with a
 * search box and two filters. It then either returns to the Task screen or, for a task started
 * from a photo, stores and queues the task itself. The search text and filter live in the session
 * keys taskAcceptor.query and taskAcceptor.filterTaskAcceptor. Every change to them, or to a
 * checkbox, is followed by dbHelper.getTaskAcceptor, and the count it returns is shown in the
 * subtitle. SendTask reads the point, category and message from session keys set by earlier
 * screens. It writes one Tasks row and one Messages row sharing an id, and hands a tilde-separated
 * message to geoHelper.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class taskAcceptor extends AppCompatActivity {

    private ListView lvAcceptor;
    /**
     * Kept as a field because the search-close listener, the menu handler and the search intent
     * handler all update its subtitle after the activity is created.
     */
    private ActionBar actionBar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_acceptor, menu);
        // Get the SearchView and set the searchable configuration
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // The searchable configuration is looked up for this activity, so submitted queries come
        // back to it as ACTION_SEARCH intents handled in handleIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the stored query before re-reading the list, so the
                // full list returns. Returning false lets the SearchView run its default close
                // behaviour.
                Helper.setSession("taskAcceptor.query", "");
                String RowCount = dbHelper.getTaskAcceptor(taskAcceptor.this);
                actionBar.setSubtitle(getString(R.string.selected) + " " + RowCount);
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_acceptor);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.select_acceptors);

        // ListView
        lvAcceptor = (ListView) findViewById(R.id.lvAcceptor);

        lvAcceptor.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                        // Пользователь нажал строку
                        Cursor cursor = (Cursor) lvAcceptor.getItemAtPosition(position);

                        // Изменить статус
                        String SQLExp = "update TaskAcceptorMaps set IsChecked = case when IsChecked = 1 then 0 else 1 end where _id = " +
                                cursor.getString(cursor.getColumnIndexOrThrow("_id")) + " and IsCompany = " +
                                cursor.getString(cursor.getColumnIndexOrThrow("IsCompany"));
                        // The row is matched on the pair _id and IsCompany. The case expression
                        // turns 1 into 0 and any other value into 1, so tapping the same row twice
                        // returns it to its first state. The list is re-read afterwards so the new
                        // state and count appear.
                        dbHelper.execSQL(SQLExp);


                        String RowCount = dbHelper.getTaskAcceptor(taskAcceptor.this);
                        actionBar.setSubtitle(getString(R.string.selected) + " " + RowCount);


                    }
                }
        );

        // Кнопка действий
        FloatingActionButton buttonAdd = (FloatingActionButton) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // task.Start is set to FINISH first because SendTask returns at once while that
                // key is empty.
                Helper.setSession("task.Start", "FINISH");
                // Only the exact value "1" takes the photo path; anything else, including an empty
                // value, goes back to Task.
                if (Helper.getSession("task.FromPhoto").equals("1")) {
                    SendTask();
                } else {
                    startActivity(new Intent(taskAcceptor.this, Task.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                }

            }
        });

        // A new screen starts with no search text. When IsReport is "0" the filter is forced to
        // "my"; otherwise the filter already in the session is kept.
        Helper.setSession("taskAcceptor.query", "");
        if (Helper.getSession("IsReport").equals("0")) {
            Helper.setSession("taskAcceptor.filterTaskAcceptor", "my");
        }

        // setTaskAcceptor runs once per creation, before the first read of the list and its count.
        dbHelper.setTaskAcceptor(this);

        String RowCount = dbHelper.getTaskAcceptor(this);
        actionBar.setSubtitle(getString(R.string.selected) + " " + RowCount);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest search intent rather than the one that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents other than ACTION_SEARCH are ignored. A search stores the query text and
        // re-reads the list with it.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Helper.setSession("taskAcceptor.query", intent.getStringExtra(SearchManager.QUERY));
            String RowCount = dbHelper.getTaskAcceptor(this);
            actionBar.setSubtitle(getString(R.string.selected) + " " + RowCount);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_my:
            {
                // "my" and the empty string are the two filter values this screen sets; each
                // choice re-reads the list and updates the count.
                Helper.setSession("taskAcceptor.filterTaskAcceptor", "my");
                String RowCount = dbHelper.getTaskAcceptor(this);
                actionBar.setSubtitle(getString(R.string.selected) + " " + RowCount);
                return true;
            }
            case R.id.action_def:
            {
                Helper.setSession("taskAcceptor.filterTaskAcceptor", "");
                String RowCount = dbHelper.getTaskAcceptor(this);
                actionBar.setSubtitle(getString(R.string.selected) + " " + RowCount);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Both keys are cleared, so the next visit starts with no query and, unless onCreate
        // forces "my", with no filter.
        Helper.setSession("taskAcceptor.query", "");
        Helper.setSession("taskAcceptor.filterTaskAcceptor", "");
        super.onBackPressed();
    }

    public void SendTask() {

        // An empty task.Start ends the call. The button sets this key just before calling, and the
        // save below clears it at its start, so a second call without a new button press does
        // nothing.
        if (Helper.getSession("task.Start").equals(""))
        {
            return;
        }

        // Сохраняем фотографию с ===== ПРИВЯЗКОЙ КАТЕГОРИИ ИСПОЛНИТЕЛЕЙ =====
        try {

            String GUID = Helper.getSession("task.GUID_Photo");
            if (GUID.equals("")) {
                // With no photo GUID in the session, one is built from Author and a
                // yyyyMMdd_HHmmss timestamp; the photo file is then named GUID.jpg.
                GUID = Helper.getSession("Author") + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            }

            String PointID = Helper.getSession("slavePoint.PointID");
            String CategoryID = Helper.getSession("taskCategory.TaskCategoryID");
            String MessageText = Helper.getSession("task.MessageText");
            // Quotes are removed because the text goes inside a single-quoted SQL literal and into
            // the tilde-separated message.
            MessageText = MessageText.replace("'", "");
            MessageText = MessageText.replace("\"", "");
            String Author = Helper.getSession("Author");
            String Borned = Helper.getCurrentDateTime();
            String filename = GUID + ".jpg";
            String Acceptors;

            // Removing the underscore turns a GUID of the form Author, yyyyMMdd, underscore,
            // HHmmss into plain digits when Author is numeric. The result can then be written
            // unquoted as the numeric _id and TaskID.
            String _id = GUID.replace("_", "");

            // Cleared before anything else, so a return or exception below still leaves task.Start
            // empty, while the message text and photo GUID stay in the session.
            Helper.setSession("task.Start","");

            Acceptors = dbHelper.getTaskAcceptorList(this);
            // With no acceptor selected, nothing is written or sent.
            if (Acceptors.equals("")) {
                return;
            }

            // PointID, CategoryID and Author are written unquoted, so they must hold numeric text.
            // The task is stored as delivered (1) and not complete (0).
            String SQLTask = " insert into Tasks(_id, GUID, PointID, CategoryID, UserID, UserName, Borned, IsDelivered, IsComplete) values("
                    + _id
                    + ", '" + GUID + "' "
                    + ", " + PointID + " "
                    + ", " + CategoryID + " "
                    + ", " + Author
                    + ", ' " + getString(R.string.my_task) + "' "
                    + ", '" + Borned + "' "
                    + ", 1 "
                    + ", 0)";
            dbHelper.execSQL(SQLTask);

            // messages
            String UserName = getString(R.string.my_message);

            // The message reuses _id as both its own id and its TaskID, which links it to the task
            // row above. Its Acceptors column is left empty; the acceptor list travels only in the
            // queued message.
            String SQLMessage = " insert into Messages(_id, GUID, TaskID, UserID, TaskUserID, MessageText, Borned, UserName, Photo, Acceptors, IRead, IsNot, PointID, PhotoFile, IsDelivered) values("
                    + _id
                    + ", '" + GUID + "'"
                    + ", " + _id
                    + ", " + Author
                    + ", " + Author
                    + ", '" + MessageText + "'"
                    + ", '" + Borned + "'"
                    + ", '" + UserName + "'"
                    + ", '" + filename + "'"
                    + ", ''"
                    + ", 1"
                    + ", 0"
                    + ", " + PointID
                    + ", '" + filename + "'"
                    + ", 1)";
            dbHelper.execSQL(SQLMessage);

            // Fields are joined with ~ in a fixed order: command name, GUID, id, point, category,
            // acceptors, text, a zero and the photo file name.
            String MessageForSend = "SendTask" +
                    "~" + GUID +
                    "~" + _id +
                    "~" + PointID +
                    "~" + CategoryID +
                    "~" + Acceptors +
                    "~" + MessageText +
                    "~" + Long.toString(0) +
                    "~" + filename;

            // Отправку сообщения ставим в очередь
            new geoHelper(taskAcceptor.this, true, MessageForSend);

            // The task session keys are cleared only after the message has been queued, so the
            // next task starts fresh.
            Helper.setSession("task.MessageText", "");
            Helper.setSession("task.GUID_Photo", "");
            Helper.setSession("task.Start","");
            Helper.setSession("task.FromPhoto", "");


            // Окно информации
            Toast toast = Toast.makeText(this,
                    getString(R.string.message_sent), Toast.LENGTH_SHORT);
            toast.show();

            // After sending, the flow goes to slavePhoto instead of back to Task.
            Intent intent = new Intent(this, slavePhoto.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        } catch (Exception ex) {
            // Any failure is only logged and the screen stays open; by then task.Start may already
            // have been cleared.
            SetLog.write("Error save photo task", ex.getMessage());
        }
    }
}
