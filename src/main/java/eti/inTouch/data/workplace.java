/*
 * Runs the point list screen and its side menu, keeping all screen state in Helper's session
 * store. Search, filter and sort options each write a session key such as workplace.query,
 * workplace.filterPoint or workplace.orderPoint, then rebuild the list with dbHelper.getPoint. A
 * tapped row copies the point's fields into workplace.* keys before pointMenu or message opens.
 * Tracking is one Runnable on a main-looper Handler that posts itself again after each run,
 * guarded by isTracking and removed in onDestroy.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

/**
 * The screen after login: the point list with its search, filters and sort, the side menu, and
 * the location tracking timer while USER_TRACKING is "1".
 */
public class workplace extends AppCompatActivity {

    private ListView lvPoint;
    private ListView sidemenu;
    /**
     * Bound to the main looper, so tracking runs on the UI thread like the rest of the screen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops onCreate and every onRestart from posting a second, parallel tracking chain.
     */
    private boolean isTracking;

    // geoHelper "TRACKING" queues SetTrack; the next run waits TIMER_TRACKING ms
    private final Runnable tracking = new Runnable() {
        @Override
        public void run() {
            // USER_TRACKING is read again on every run; once it is not "1" the chain ends and
            // isTracking is false, so a later startTracking can begin a new chain.
            isTracking = Helper.getSession("USER_TRACKING").equals("1");
            if (!isTracking)
                return;
            new geoHelper(workplace.this, false, "TRACKING");
            // The delay is read each time, so a changed TIMER_TRACKING takes effect from the next
            // cycle.
            handler.postDelayed(this, getTimerTracking());
        }
    };

    static boolean isAirplaneModeOn(Context context) {
        // A missing setting counts as 0, which means airplane mode is off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile network is checked, so a Wi-Fi connection alone gives false, as does a
        // missing ConnectivityManager.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workplace, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // With this activity's searchable info, a submitted query comes back as an ACTION_SEARCH
        // intent, which onNewIntent handles.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Helper.setSession("workplace.query", "");
                dbHelper.getPoint(workplace.this);
                // Returning false keeps the SearchView's own closing behaviour.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checked each time the menu is prepared, so a change to settingShowSlaveMenu shows up the
        // next time the menu opens.
        menu.findItem(R.id.action_employees).setVisible(Helper.getSession("settingShowSlaveMenu").equals("1"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this latest intent instead of the one that first launched the
        // screen.
        setIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Helper.setSession("workplace.query", intent.getStringExtra(SearchManager.QUERY));
            dbHelper.getPoint(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workplace);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(Helper.getSession("AuthorName"));
        actionBar.setSubtitle(Helper.getSession("CompanyName"));

        lvPoint = findViewById(R.id.lvPoint);
        lvPoint.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = (Cursor) lvPoint.getItemAtPosition(position);
            // For a focus task row, where NetworkID is "-1", _id holds the task id rather than a
            // point id.
            String pointID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String networkID = cursor.getString(cursor.getColumnIndexOrThrow("NetworkID"));

            Helper.setSession("workplace.PointID", pointID);
            Helper.setSession("workplace.Address", cursor.getString(cursor.getColumnIndexOrThrow("Address")));
            Helper.setSession("workplace.NetworkID", networkID);
            Helper.setSession("workplace.FormatID", cursor.getString(cursor.getColumnIndexOrThrow("FormatID")));
            // "0" marks a point without coordinates for the point menu
            Helper.setSession("workplace.Lat", cursor.getDouble(cursor.getColumnIndexOrThrow("Lat")) == 0 ? "0" : cursor.getString(cursor.getColumnIndexOrThrow("Lat")));
            Helper.setSession("workplace.Lon", cursor.getDouble(cursor.getColumnIndexOrThrow("Lon")) == 0 ? "0" : cursor.getString(cursor.getColumnIndexOrThrow("Lon")));
            Helper.setSession("workplace.IsGeo", cursor.getString(cursor.getColumnIndexOrThrow("IsGeo")));

            // A focus task without a point opens its thread at once
            if (networkID.equals("-1")) {
                // Clears the point so the message thread belongs to no point; the row's _id
                // becomes the task, with no GUID.
                Helper.setSession("workplace.PointID", "-1");
                Helper.setSession("task.TaskID", pointID);
                Helper.setSession("task.TaskGUID", "");
                open(message.class);
            } else {
                open(pointMenu.class);
            }
        });

        sidemenu = findViewById(R.id.sidemenu);
        sidemenu.setOnItemClickListener((parent, view, position, id) -> {
            // Any tap hides the menu first. An id with no case below does nothing further.
            sidemenu.setVisibility(View.GONE);
            switch ((int) id) {
                case 0:
                    new Refresh(this, true).execute();
                    break;
                case 1:
                    startService(new Intent(this, ServiceSend.class));
                    break;
                case 2:
                    dbHelper.getPoint(this);
                    break;
                case 3:
                    // Clears the point keys so Task and note cover every point rather than the
                    // last one tapped.
                    setAllPoints();
                    open(Task.class);
                    break;
                case 4:
                    setAllPoints();
                    open(note.class);
                    break;
                case 5:
                    open(report.class);
                    break;
                case 6:
                    open(ticketAdmin.class);
                    break;
                case 7:
                    open(ticket.class);
                    break;
                case 8:
                    // The dialog appears only when the session says "YES"; otherwise this entry
                    // does nothing.
                    if (Helper.getSession("workplace.NeedUpdate").equals("YES"))
                        new AlertDialog.Builder(this)
                                .setMessage(Html.fromHtml(getString(R.string.using_older_version_app)))
                                .setPositiveButton(R.string.update, (dialog, which) -> {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eti.inTouch")));
                                    } catch (ActivityNotFoundException e) {
                                        SetLog.write("Error open market", e.getMessage());
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create().show();
                    break;
                case 9:
                    open(setting.class);
                    break;
                case 10:
                    // Clears the user, returns to the login screen with the back slide, and
                    // finishes so Back cannot return here.
                    Helper.setSession("Author", "");
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    finish();
                    break;
            }
        });

        dbHelper.getPoint(this);
        dbHelper.getMainMenu(this);
        // Tracking starts only after the list and menu loads have been requested.
        startTracking();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dbHelper.getPoint(this);
        dbHelper.getMainMenu(this);
        // Does nothing when a chain is already running, since isTracking is still true.
        startTracking();
        // What was recorded meanwhile goes out by itself unless auto-send is off.
        if (!Helper.getSession("setting.AUTO_OFF").equals("1")) startService(new Intent(this, ServiceSend.class));
    }

    @Override
    protected void onDestroy() {
        // Drops the pending run so tracking never fires after the screen is gone.
        handler.removeCallbacks(tracking);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sidemenu) {
            sidemenu.setVisibility(sidemenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.action_def) {
            // Resets both the filter and the sort at once.
            Helper.setSession("workplace.filterPoint", "");
            Helper.setSession("workplace.orderPoint", "");
            dbHelper.getPoint(this);
        } else if (id == R.id.action_my) {
            setFilter("onlyMy");
        } else if (id == R.id.action_only_task) {
            setFilter("onlyTask");
        } else if (id == R.id.action_only_route) {
            setFilter("onlyRoute");
        } else if (id == R.id.action_by_distance) {
            // the list is sorted once geoHelper has a position
            Helper.setSession("workplace.orderPoint", "location");
            new geoHelper(this, true, "LOCATION");
        } else if (id == R.id.action_employees) {
            open(slave.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A visible side menu takes the first Back; only a second Back leaves the screen.
        if (sidemenu.getVisibility() == View.VISIBLE) {
            sidemenu.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Only one filter is held at a time, so a new filter replaces the previous one; the sort order
     * is kept.
     */
    private void setFilter(String filter) {
        Helper.setSession("workplace.filterPoint", filter);
        dbHelper.getPoint(this);
    }

    // Tasks and notes of all points
    private void setAllPoints() {
        // PointID "-1" with empty address and network means all points.
        Helper.setSession("workplace.PointID", "-1");
        Helper.setSession("workplace.Address", "");
        Helper.setSession("workplace.NetworkID", "");
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // Forward screens slide left; the transition must follow startActivity.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void startTracking() {
        if (!isTracking && Helper.getSession("USER_TRACKING").equals("1")) {
            isTracking = true;
            // The first run waits a full interval and does not fire at once.
            handler.postDelayed(tracking, getTimerTracking());
        }
    }

    private static long getTimerTracking() {
        try {
            // For example, "600000" gives 600000 ms, which is 10 minutes; an empty or non-numeric
            // value throws and falls to the default.
            return Long.parseLong(Helper.getSession("TIMER_TRACKING"));
        } catch (Exception e) {
            SetLog.write("Error read TIMER_TRACKING", e.getMessage());
            // 1800000 ms is 30 minutes.
            return 1800000;
        }
    }
}
