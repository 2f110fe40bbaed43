/*
 * Covers the task screens, starting from a logged-in, fully refreshed workplace with an empty send
 * queue. The tests pick list rows by column value through the cursor behind each row. They answer
 * the photo prompts on the latest AlertDialog. They act as the camera app by writing a JPEG where
 * the capture intent asked and returning RESULT_OK. Each test that sends reads the server's
 * recorded calls by index, so only the calls queued during that test can be present.
 */
package eti.inTouch.data;

import static eti.inTouch.data.WorkplaceTest.row;
import static org.junit.Assert.assertEquals;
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
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

// Task: the task list, a task's thread in message, and a new task through taskCategory and taskAcceptor.
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Server for recorded calls and the workplace the login led to; setUp sets both again for
     * every test.
     */
    private server.SoapServer server;
    private workplace screen;

    // Logged in and downloaded, on the point list, with a camera app, a location fix and the permissions.
    @Before
    public void setUp() {
        server = AppRun.server();
        MainActivity main = AppRun.login("79160000001", "ivan2023");
        AppRun.refresh();
        screen = AppRun.next(main, workplace.class);
        // The refresh queues calls of its own; emptying Tail here means later sends carry only
        // this test's rows, so index 0 of a received list is the test's call.
        dbHelper.execSQL("delete from Tail");
        // Turns the new-camera setting off so a photo prompt starts an ACTION_IMAGE_CAPTURE intent
        // with EXTRA_OUTPUT, the form camera() reads.
        Helper.setSession("setting.NEW_CAMERA", "0");

        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the photo and location steps find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // A camera activity that answers ACTION_IMAGE_CAPTURE, so the capture intent resolves to
        // something that can be started.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // Last known GPS fix with 10 m accuracy, timed now so it is current when the screens read
        // it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void tasksOfAllPointsAreSearchedFilteredAndOpenTheirThread() {
        // Side menu row 3 lists the tasks of all points, in the order T-0002, T-0001, then the
        // focus task F1.
        tap(screen.findViewById(R.id.sidemenu), "_id", "3");
        Task tasks = AppRun.next(screen, Task.class);
        ListView list = tasks.findViewById(R.id.lvTask);
        assertEquals("T-0002,T-0001,F1", rows(list));

        // A search intent keeps only the rows matching the word; the empty query after it clears
        // the search before the menu filters are tried.
        tasks.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ценник"));
        assertEquals("T-0002,F1", rows(list));
        tasks.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, ""));
        // Not-complete keeps T-0001, outgoing keeps T-0002, and def restores all three; the focus
        // task F1 stays under every filter.
        shadowOf(tasks).clickMenuItem(R.id.action_not_complete);
        assertEquals("T-0001,F1", rows(list));
        shadowOf(tasks).clickMenuItem(R.id.action_outgoing);
        assertEquals("T-0002,F1", rows(list));
        shadowOf(tasks).clickMenuItem(R.id.action_def);
        assertEquals("T-0002,T-0001,F1", rows(list));

        // Opening T-0001 stores its id 1, its GUID and TaskUserID 502 in the session under the
        // task. prefix.
        tap(list, "GUID", "T-0001");
        AppRun.next(tasks, message.class);
        assertEquals("1|T-0001|502", Helper.getSession("task.TaskID") + "|" + Helper.getSession("task.TaskGUID") + "|"
                + Helper.getSession("task.TaskUserID"));
        // Opening the thread leaves none of its messages unread locally and queues the
        // SetMessageRead that the server sees after send.
        assertEquals("0", row("select count(*) from Messages where TaskID = 1 and IRead = 0"));
        AppRun.send();
        assertEquals("T-0001", server.received("SetMessageRead").get(0).get("Task"));
    }

    @Test
    public void threadRepliesWithTextAndPhotoAndOpensItsFile() throws Exception {
        tap(screen.findViewById(R.id.sidemenu), "_id", "3");
        Task tasks = AppRun.next(screen, Task.class);
        tap(tasks.findViewById(R.id.lvTask), "GUID", "T-0002");
        message thread = AppRun.next(tasks, message.class);
        ListView list = thread.findViewById(R.id.lvMessage);

        // The Java escape leaves a single backslash in the text, which must survive the request
        // unchanged.
        reply(thread, "Ценник 1\\2 получен");
        // Each text reply asks about a photo. The first is answered no. The second is answered
        // yes, which starts the capture that camera() completes.
        answer(false);
        reply(thread, "Ценник на месте");
        answer(true);
        camera(thread);
        AppRun.idle();
        reply(thread, "Спасибо"); // text after a photo carries none
        answer(false);
        // Three text replies plus the photo bring the thread to five rows.
        assertEquals(5, list.getCount());
        assertEquals("", row("select Photo from Messages where MessageText = 'Спасибо'"));

        // The attachment is downloaded on the first tap and shown on the next.
        tap(list, "PhotoFile", "message_3.png");
        // Idle lets the download finish into eti.shara before the second tap.
        AppRun.idle();
        assertTrue(new File(thread.getExternalFilesDir(null), "eti.shara/message_3.png").exists());
        tap(list, "PhotoFile", "message_3.png");
        // The second tap finds the file and opens photoViewer with its name in the Name extra.
        assertEquals("message_3.png", AppRun.next(thread, photoViewer.class).getIntent().getStringExtra("Name"));

        AppRun.send();
        assertEquals("Ценник 1\\2 получен", server.received("SetMessage").get(0).get("Text"));
        assertEquals("Ценник на месте", server.received("SetMessage").get(1).get("Text"));
        // The photo is uploaded under the GUID of the second message, the one answered yes.
        assertEquals(server.received("SetMessage").get(1).get("GUID"), server.received("UploadPhoto").get(0).get("GUID"));
        // Only one upload is sent, because the last reply had no photo.
        assertEquals(1, server.received("UploadPhoto").size());
    }

    @Test
    public void newTaskWithPhotoGoesThroughCategoryAndAcceptors() throws Exception {
        // Tapping point 1001 stores it in the workplace session keys before the task screen is
        // built.
        tap(screen.findViewById(R.id.lvPoint), "_id", "1001");
        Task tasks = Robolectric.buildActivity(Task.class).setup().get();
        // The first press shows the text box, and the second press, with text entered, saves it
        // and brings up the photo prompt.
        tasks.findViewById(R.id.buttonAdd).performClick();
        ((EditText) tasks.findViewById(R.id.TextMessage)).setText("Проверить остатки кефира\\ряженки");
        tasks.findViewById(R.id.buttonAdd).performClick();
        answer(true);
        File photo = camera(tasks);

        // After the photo the flow continues to taskCategory. Tapping a category and an acceptor
        // by their Name column, then pressing add, returns to Task.
        taskCategory categories = AppRun.next(tasks, taskCategory.class);
        tap(categories.findViewById(R.id.lvTaskCategory), "Name", "Цена");
        taskAcceptor acceptors = AppRun.next(categories, taskAcceptor.class);
        tap(acceptors.findViewById(R.id.lvAcceptor), "Name", "Петрова Анна, Супервайзер");
        acceptors.findViewById(R.id.buttonAdd).performClick();
        Task back = AppRun.next(acceptors, Task.class);
        AppRun.idle();

        // The message GUID equals the photo's file name without .jpg, which is how the upload and
        // the task share a GUID.
        assertEquals("Проверить остатки кефира\\ряженки", row("select MessageText from Messages where GUID = '"
                + photo.getName().replace(".jpg", "") + "'"));
        ListView list = back.findViewById(R.id.lvTask);
        assertEquals(3, list.getCount()); // the new task, the point's task and its focus task
        AppRun.send();
        Map<String, String> sent = server.received("SetTask").get(0);
        // Point, Acceptor, Category and Text joined with | must equal this string exactly.
        assertEquals("1001|-1,502||2|Проверить остатки кефира\\ряженки", sent.get("Point") + "|" + sent.get("Acceptor") + "|"
                + sent.get("Category") + "|" + sent.get("Text"));
        assertEquals(sent.get("GUID"), server.received("UploadPhoto").get(0).get("GUID"));
    }

    /**
     * Types the reply, then presses add, which saves the reply.
     */
    private static void reply(message thread, String text) {
        ((EditText) thread.findViewById(R.id.TextMessage)).setText(text);
        thread.findViewById(R.id.buttonAdd).performClick();
    }

    /**
     * Presses yes or no on the newest dialog, then idles so that anything the answer started has
     * finished.
     */
    private static void answer(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
    }

    // The camera app writes the picture where it was asked to and answers OK.
    private static File camera(Activity from) throws Exception {
        // The screen started the capture for a result. Its EXTRA_OUTPUT URI gives the file name,
        // and only its last segment is used, resolved under eti.shara.
        Intent capture = shadowOf(from).getNextStartedActivityForResult().intent;
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(from.getExternalFilesDir(null), "eti.shara/" + uri.getLastPathSegment());
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the screen has to find the picture at the path it chose
        // itself.
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
        return file;
    }

    // Rows as their GUID, a focus task's as F and its id.
    private static String rows(ListView list) {
        // Builds a comma-separated list. Focus tasks have an empty GUID, so they appear as F
        // followed by column 0, for example F1.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            String guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
            rows.append(i == 0 ? "" : ",").append(guid.isEmpty() ? "F" + cursor.getString(0) : guid);
        }
        return rows.toString();
    }

    /**
     * Clicks the first row whose column equals value, passing no row view; throws AssertionError
     * when no row matches.
     */
    private static void tap(ListView list, String column, String value) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            if (value.equals(cursor.getString(cursor.getColumnIndexOrThrow(column)))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + value);
    }
}
