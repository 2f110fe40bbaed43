/*
 * Tests the workplace screen: the point list with its search, filters and distance order, the side
 * menu rows, and the screens those rows open. It also covers tracking, the airplane-mode and
 * mobile-data checks, notes, reports, tickets and settings. Each test starts logged in and
 * refreshed, with permissions granted and an empty Tail. Checks read three places: the session
 * through Helper.getSession, the database through row, and the intents recorded by Robolectric's
 * shadows. List rows are picked by their adapter _id or by position, and row is shared with
 * TaskTest.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

// workplace: the point list, its side menu and the screens the menu opens, tracking.
@RunWith(RobolectricTestRunner.class)
public class WorkplaceTest {
    /**
     * The server for recorded calls and the workplace the login led to; setUp resets both for
     * every test.
     */
    private server.SoapServer server;
    private workplace screen;

    // Logged in and downloaded; the screen is the one the login opened, with the permissions granted.
    @Before
    public void setUp() {
        // The refresh runs before the workplace is taken from the login, so the point list is
        // built from downloaded data.
        server = AppRun.server();
        MainActivity main = AppRun.login("79160000001", "ivan2023");
        AppRun.refresh();
        screen = AppRun.next(main, workplace.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Leaves Tail empty, so a test's first queued call is the only row read by select
        // MethodName from Tail.
        dbHelper.execSQL("delete from Tail");
    }

    @Test
    public void pointOpensItsMenuAndFocusTaskItsThread() {
        ListView points = screen.findViewById(R.id.lvPoint);
        // ids lists _id values in list order: the focus task 2 first, then the three points.
        assertEquals("2,1001,1002,1003", ids(points));
        assertEquals("Торговые точки", ((TextView) screen.findViewById(R.id.txtWorkplaceHeader)).getText().toString());

        // A tap on 1001 starts pointMenu and copies the point's fields into the workplace. session
        // keys; session joins them with |.
        tap(points, "1001");
        assertEquals(pointMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001|г. Москва, ул. Ленина, д. 1|1|1|55.7558|37.6173|Да", session("PointID", "Address", "NetworkID",
                "FormatID", "Lat", "Lon", "IsGeo"));
        // Point 1003 has no coordinates, so Lat and Lon read 0 and IsGeo reads the no value.
        tap(points, "1003");
        assertEquals(pointMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1003|0|0|Нет", session("PointID", "Lat", "Lon", "IsGeo"));

        // The focus task without a point: its thread, informational, so read, complete and no reply box.
        tap(points, "2");
        message thread = AppRun.next(screen, message.class);
        // A focus task without a point sets PointID and NetworkID to -1 and keeps FormatID 1.
        assertEquals("-1|-1|1", session("PointID", "NetworkID", "FormatID"));
        assertEquals("2|", Helper.getSession("task.TaskID") + "|" + Helper.getSession("task.TaskGUID"));
        assertEquals(View.INVISIBLE, thread.findViewById(R.id.TextMessage).getVisibility());
        // The focus row for ID 2 and point -1 has both IsRead and IsComplete set to 1, and the
        // single queued call is SetFocusTaskRead.
        assertEquals("1|1", row("select IsRead || '|' || IsComplete from FocusTail where ID = 2 and PointID = -1"));
        assertEquals("SetFocusTaskRead", row("select MethodName from Tail"));
    }

    @Test
    public void pointsAreSearchedFilteredAndSortedByDistance() {
        ListView points = screen.findViewById(R.id.lvPoint);
        // One word matches a single point. With two words, a point must match both to stay. The
        // focus task stays on top in each case.
        screen.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "мира"));
        assertEquals("2,1002", ids(points));
        screen.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ромашка ленина"));
        assertEquals("2,1001", ids(points));
        screen.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));

        // 1003 is made one of the user's points and 1002 is taken off the route, before the my,
        // only-task and only-route filters are applied in turn.
        dbHelper.execSQL("update Points set IsMy = 1 where _id = 1003");
        dbHelper.execSQL("update Points set IsRoute = '' where _id = 1002");
        shadowOf(screen).clickMenuItem(R.id.action_my);
        assertEquals("2,1001,1002,1003", ids(points));
        shadowOf(screen).clickMenuItem(R.id.action_only_task);
        assertEquals("2,1001,1002", ids(points));
        shadowOf(screen).clickMenuItem(R.id.action_only_route);
        assertEquals("2,1001", ids(points));
        shadowOf(screen).clickMenuItem(R.id.action_def);
        // action_def leaves the stored point filter as an empty string.
        assertEquals("", Helper.getSession("workplace.filterPoint"));

        // Near the point on Mira: it comes first, the one without coordinates last.
        LocationManager locationManager = screen.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7800);
        here.setLongitude(37.6331);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(screen).clickMenuItem(R.id.action_by_distance);
        AppRun.idle();
        assertEquals("location", Helper.getSession("workplace.orderPoint"));
        assertEquals("2,1002,1001,1003", ids(points));
    }

    @Test
    public void sideMenuRowsDoWhatTheySay() {
        // A workplace built here, separate from the one the login opened, so that its controller
        // can be paused and restarted later.
        ActivityController<workplace> controller = Robolectric.buildActivity(workplace.class).setup();
        workplace screen = controller.get();
        ListView menu = screen.findViewById(R.id.sidemenu);
        // The toolbar item makes the side menu visible.
        shadowOf(screen).clickMenuItem(R.id.action_sidemenu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // A point is stored first so the test can see row 3 reset it to -1 while hiding the menu
        // and opening Task.
        Helper.setSession("workplace.PointID", "1001");
        tap(menu, "3");
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(Task.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-1", Helper.getSession("workplace.PointID"));
        // Indexed by row id minus 4, so rows 4 to 9 map to note, report, ticketAdmin, ticket, none
        // for 8, and setting.
        Class<?>[] screens = {note.class, report.class, ticketAdmin.class, ticket.class, null, setting.class};
        for (int id = 4; id <= 9; id++) {
            // Row 8 opens a confirmation dialog rather than a screen, and is tested below.
            if (id == 8)
                continue;
            tap(menu, String.valueOf(id));
            assertEquals(screens[id - 4].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        tap(menu, "1");
        // Row 1 starts ServiceSend.
        assertEquals(ServiceSend.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // With NeedUpdate set to YES, row 8 asks first; a yes opens the market page for the app's
        // package.
        Helper.setSession("workplace.NeedUpdate", "YES");
        tap(menu, "8");
        yes(true);
        assertEquals("market://details?id=eti.inTouch", shadowOf(screen).getNextStartedActivity().getDataString());
        // Row 0 queues SetPhoneInfo, and idle lets that queuing complete before Tail is read.
        tap(menu, "0");
        AppRun.idle();
        assertEquals("SetPhoneInfo", row("select MethodName from Tail"));

        // Back on the screen, the menu counts what changed meanwhile.
        dbHelper.execSQL("insert into Notes(GUID, PointID, MessageText, Borned) values('', 1001, 'Заметка', '2024-01-01 10:00:00')");
        controller.pause().stop().restart().start().resume();
        assertEquals("Заметок: 1", description(menu, "4"));

        // Row 10 empties Author, starts MainActivity and finishes the workplace.
        tap(menu, "10");
        assertEquals("", Helper.getSession("Author"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void employeesAreOfferedOnlyWithTheCompanySetting() {
        // After each change, invalidateOptionsMenu and idle rebuild the menu, so the employees
        // item's visibility follows the setting.
        Helper.setSession("settingShowSlaveMenu", "0");
        screen.invalidateOptionsMenu();
        AppRun.idle();
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_employees).isVisible());
        Helper.setSession("settingShowSlaveMenu", "1");
        screen.invalidateOptionsMenu();
        AppRun.idle();
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_employees).isVisible());
        shadowOf(screen).clickMenuItem(R.id.action_employees);
        AppRun.next(screen, slave.class);
    }

    @Test
    public void employeeStoresAreSearched() {
        // This user's login leads to userCompanyList; picking the first company and refreshing
        // loads that company's data.
        userCompanyList companies = AppRun.next(AppRun.login("79160000002", "anna2023"), userCompanyList.class);
        click(companies.findViewById(R.id.listViewCompany), 0);
        AppRun.refresh();
        // The first employee's name goes into the session, and their store list has two rows; the
        // search word leaves one.
        slave employees = Robolectric.buildActivity(slave.class).setup().get();
        click(employees.findViewById(R.id.lvSlave), 0);
        slavePoint stores = AppRun.next(employees, slavePoint.class);
        ListView list = stores.findViewById(R.id.lvSlavePoint);
        assertEquals("Иванов Иван|2", Helper.getSession("slave.UserName") + "|" + list.getCount());
        stores.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "мира"));
        assertEquals(1, list.getCount());
    }

    @Test
    public void trackingQueuesTrackEveryPeriodWhileOn() {
        // Tracking on with a period of 60000 ms, stored before the screen is built.
        Helper.setSession("USER_TRACKING", "1");
        Helper.setSession("TIMER_TRACKING", "60000");
        LocationManager locationManager = screen.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        here.setAccuracy(10);
        ActivityController<workplace> controller = Robolectric.buildActivity(workplace.class).setup();

        // Each pass refreshes the fix's time and advances the main looper by one period. The count
        // of SetTrack rows must equal the pass number: 1, then 2.
        for (int i = 1; i <= 2; i++) {
            here.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
            AppRun.idle();
            assertEquals(String.valueOf(i), row("select count(*) from Tail where MethodName = 'SetTrack'"));
        }
        // row reads only the first queued row, whose request carries the fix's latitude.
        assertTrue(row("select RequestArray from Tail").contains("\"Lat\": \"55.7558\""));
        // With tracking off, two more periods pass and the count stays at 2.
        Helper.setSession("USER_TRACKING", "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000));
        AppRun.idle();
        assertEquals("2", row("select count(*) from Tail where MethodName = 'SetTrack'"));
        controller.destroy();
    }

    // Helper.checkSettings asks workplace about the airplane mode and the mobile data; the note's
    // box opens only when they allow it.
    @Test
    public void airplaneModeAndMobileDataGateTheChecks() {
        // With settingNoFly on, airplane mode keeps the note box closed, and turning airplane mode
        // off lets it open.
        Helper.setSession("settingNoFly", "1");
        Settings.Global.putInt(screen.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertFalse(noteBoxOpens());
        Settings.Global.putInt(screen.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertTrue(noteBoxOpens());

        // With settingMobileDataExists on, a disconnected mobile network keeps the box closed, and
        // a connected one lets it open.
        Helper.setSession("settingMobileDataExists", "1");
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(noteBoxOpens());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(noteBoxOpens());
    }

    @Test
    public void notesAreWrittenWithPhotoFoundAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // Row 4 is only checked to open note; a separate controller is then built so that its
        // screen can be recreated.
        tap(screen.findViewById(R.id.sidemenu), "4");
        AppRun.next(screen, note.class);
        ActivityController<note> shown = Robolectric.buildActivity(note.class).setup();
        note notes = shown.get();
        ListView list = notes.findViewById(R.id.lvNote);

        // The first note is saved without a photo; the second is answered yes, which starts the
        // capture.
        writeNote(notes, "Витрина пустая");
        yes(false);
        writeNote(notes, "Нет ценников");
        yes(true);
        // Acts as the camera app by writing a JPEG at EXTRA_OUTPUT's last segment under eti.shara.
        Intent capture = shadowOf(notes).getNextStartedActivityForResult().intent;
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(notes.getExternalFilesDir(null), "eti.shara/" + uri.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is recreated while the camera app is open.
        notes = shown.recreate().get();
        list = notes.findViewById(R.id.lvNote);
        // The result reaches the recreated screen, which must still attach the photo: the note's
        // GUID plus .jpg equals the file name.
        shadowOf(notes).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(2, list.getCount());
        assertEquals(uri.getLastPathSegment(), row("select GUID || '.jpg' from Notes where MessageText = 'Нет ценников'"));
        // Both notes are stored with PointID -1.
        assertEquals("-1", row("select distinct PointID from Notes"));

        // The search shows one note. Delete, once confirmed, leaves no notes at all, not only the
        // one that was found.
        notes.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "витрина"));
        assertEquals(1, list.getCount());
        shadowOf(notes).clickMenuItem(R.id.action_delete);
        yes(true);
        assertEquals("0", row("select count(*) from Notes"));

        // Without a camera app no camera is opened.
        shadowOf(app.getPackageManager()).removeActivity(camera);
        // Called once first, so that the null read after the second note reflects only what that
        // note started.
        AppRun.opened(notes);
        writeNote(notes, "Нет ценников");
        yes(true);
        assertNull(AppRun.opened(notes));
    }

    @Test
    public void reportOpensItsPageAndChatsSendAndMarkRead() {
        tap(screen.findViewById(R.id.sidemenu), "5");
        report reports = AppRun.next(screen, report.class);
        ListView list = reports.findViewById(R.id.lvReports);
        // The report list has seven rows. The second row opens a web page whose URL carries id=501
        // and page=photo.
        assertEquals(7, list.getCount());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals("http://alpha.example/main.html?id=501&page=photo", shadowOf(reports).getNextStartedActivity().getDataString());

        tap(screen.findViewById(R.id.sidemenu), "7");
        ticket support = AppRun.next(screen, ticket.class);
        // Opening the support chat marks every ticket read locally; the reply text holds quotes
        // and a single backslash.
        assertEquals("0", row("select count(*) from Tickets where Readed = 0"));
        ((EditText) support.findViewById(R.id.TextMessage)).setText("Не грузятся \"фото\"\\видео");
        support.findViewById(R.id.buttonAdd).performClick();
        tap(screen.findViewById(R.id.sidemenu), "6");
        ticketAdmin admin = AppRun.next(screen, ticketAdmin.class);
        ((EditText) admin.findViewById(R.id.TextMessage)).setText("Добавьте точку");
        admin.findViewById(R.id.buttonAdd).performClick();
        // The admin chat is also marked read, and after the reply it lists four rows.
        assertEquals("0", row("select count(*) from AdminTickets where Readed = 0"));
        assertEquals(4, ((ListView) admin.findViewById(R.id.lvTicketAdmin)).getCount());

        // One send delivers both read marks and both texts unchanged, and sets Readed to 1 on the
        // new ticket.
        AppRun.send();
        assertEquals(1, server.received("SetTicketRead").size());
        assertEquals(1, server.received("SetTicketAdminRead").size());
        assertEquals("Не грузятся \"фото\"\\видео", server.received("SetTicket").get(0).get("Text"));
        assertEquals("1", row("select Readed from Tickets where MessageText like 'Не грузятся%'"));
        assertEquals("Добавьте точку", server.received("SetTicketAdmin").get(0).get("Text"));
    }

    @Test
    public void settingsTurnAutoSyncOffAndNewCameraOn() {
        tap(screen.findViewById(R.id.sidemenu), "9");
        setting settings = AppRun.next(screen, setting.class);
        ListView list = settings.findViewById(R.id.lvSetting);
        // While settingOnlineSendOff is 1, tapping the first row leaves AUTO_OFF at 0. Once it is
        // 0, the tap sets AUTO_OFF to 1.
        Helper.setSession("settingOnlineSendOff", "1");
        click(list, 0);
        assertEquals("0", Helper.getSession("setting.AUTO_OFF"));
        Helper.setSession("settingOnlineSendOff", "0");
        click(list, 0);
        click(list, 1);
        assertEquals("1|1", Helper.getSession("setting.AUTO_OFF") + "|" + Helper.getSession("setting.NEW_CAMERA"));
        // Both settings rows are stored as checked; tapping the second row again sets NEW_CAMERA
        // back to 0.
        assertEquals("1,1", row("select group_concat(IsChecked) from Settings"));
        click(list, 1);
        assertEquals("0", Helper.getSession("setting.NEW_CAMERA"));
    }

    /**
     * Builds a new note screen on every call and presses add once. A visible text box means the
     * checks that guard it passed.
     */
    private boolean noteBoxOpens() {
        note notes = Robolectric.buildActivity(note.class).setup().get();
        notes.findViewById(R.id.buttonAdd).performClick();
        return notes.findViewById(R.id.TextMessage).getVisibility() == View.VISIBLE;
    }

    /**
     * The first press shows the box and the second saves the typed text, after which a photo
     * prompt appears.
     */
    private static void writeNote(note notes, String text) {
        notes.findViewById(R.id.buttonAdd).performClick();
        ((EditText) notes.findViewById(R.id.TextMessage)).setText(text);
        notes.findViewById(R.id.buttonAdd).performClick();
    }

    /**
     * Presses yes or no on the newest dialog, then idles so that whatever the answer started has
     * run.
     */
    private static void yes(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
    }

    /**
     * Builds the row's view through the adapter and passes it to the click, so a listener that
     * reads the clicked view gets one; tap passes null.
     */
    private static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    // Taps the row whose _id is given.
    private static void tap(ListView list, String id) {
        // Compares each _id as a string and throws AssertionError when no row has it.
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getItemIdAtPosition(i)).equals(id)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        throw new AssertionError("no row " + id);
    }

    /**
     * Reads the Description column of the row with that _id, or returns null when there is none.
     */
    private static String description(ListView list, String id) {
        for (int i = 0; i < list.getCount(); i++)
            if (String.valueOf(list.getItemIdAtPosition(i)).equals(id)) {
                Cursor cursor = (Cursor) list.getItemAtPosition(i);
                return cursor.getString(cursor.getColumnIndexOrThrow("Description"));
            }
        return null;
    }

    /**
     * Joins the adapter's _id values with commas, in list order.
     */
    private static String ids(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            ids.append(i == 0 ? "" : ",").append(list.getItemIdAtPosition(i));
        return ids.toString();
    }

    /**
     * Prefixes every key with workplace. and joins the values with |; a missing key prints as
     * null.
     */
    private static String session(String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys)
            values.append(values.length() == 0 ? "" : "|").append(Helper.getSession("workplace." + key));
        return values.toString();
    }

    /**
     * Returns column 0 of the first row as a string, or null for no rows; try-with-resources
     * closes the cursor. TaskTest imports it statically.
     */
    static String row(String sql) {
        try (Cursor cursor = new dbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
