/*
 * Tests the data exchange with the in-process SOAP server. Each test logs in through AppRun, then
 * runs the full or silent refresh, the Tail send queue, or file downloads. Results are checked in
 * two ways: by counting rows in the local database, and by reading the fields the server recorded
 * for each method it received. Those recordings exist only after AppRun.send or AppRun.idle has
 * run the queued work, so every assertion on received calls comes after one of them.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The server whose received(method) list holds the fields of each delivered call, in arrival
     * order; setUp sets it fresh before every test.
     */
    private server.SoapServer server;

    @Before
    public void setUp() {
        // The server is obtained before the login; the login leaves a session behind, whose MyKey
        // staleKeyIsRenewedBeforeSending reads.
        server = AppRun.server();
        AppRun.login("79160000001", "ivan2023");
    }

    /**
     * Reads the first column of the first row as an int, so it suits select count(*) queries; each
     * call opens a new dbHelper on the test application and closes the cursor.
     */
    private static int count(String sql) {
        Cursor cursor = new dbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void fullRefreshReplacesTablesAndStartsTheQueue() {
        // A text with quotes, a newline and a backslash, stored before the refresh so the queued
        // SetError must carry it through the JSON request unchanged.
        dbHelper.setError("Ошибка \"до\" обновления\nC:\\temp");
        AppRun.refresh();
        // Three points from the server, and exactly one of them, 1001, has IsGeo set.
        assertEquals(3, count("select count(*) from Points"));
        assertEquals(1, count("select count(*) from Points where _id = 1001 and IsGeo = 'Да'"));
        assertTrue(count("select count(*) from Actions") > 0);
        assertEquals("01.08.2023", Helper.getSession("VERSION_ANDROID"));
        // The refresh has to start ServiceSend, the queue sender; getNextStartedService returns
        // the earliest service started and not yet taken.
        assertEquals(ServiceSend.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Exactly one SetPhoneInfo and one SetError wait in Tail, the outgoing queue, before
        // anything is sent.
        assertEquals(1, count("select count(*) from Tail where MethodName = 'SetPhoneInfo'"));
        assertEquals(1, count("select count(*) from Tail where MethodName = 'SetError'"));
        AppRun.send();
        assertEquals("Ошибка \"до\" обновления\nC:\\temp", server.received("SetError").get(0).get("Description"));
        // A row that can't be inserted leaves the table as it was.
        dbHelper.setCash("Points", "{\"data\": [{\"_id\": 1}, {\"NoSuchColumn\": 1}]}");
        assertEquals(3, count("select count(*) from Points"));
        // The cleanup of a new day closes a visit left open on an earlier day.
        dbHelper.execSQL("update Points set IsVisit = 1 where _id = 1001");
        Helper.setSession("VisitPointID", "1001");
        Helper.setSession("VisitBorned", "01.01.2020");
        dbHelper.clearBase();
        assertEquals(0, count("select count(*) from Points where IsVisit = 1"));
    }

    @Test
    public void silentRefreshFetchesTasksOnly() {
        // Refresh built with false, the mode the test name calls silent, on a fresh workplace;
        // idle lets its background work finish.
        new Refresh(Robolectric.buildActivity(workplace.class).setup().get(), false).execute();
        AppRun.idle();
        assertTrue(count("select count(*) from Tasks") > 0);
        assertTrue(count("select count(*) from FocusTasks") > 0);
        // No full refresh runs in this test, so an empty Points table shows that the silent mode
        // leaves points alone.
        assertEquals(0, count("select count(*) from Points"));
    }

    @Test
    public void queueDeliversRowsAndDropsFaults() {
        // An undelivered PhotoReports row, so the test can see the successful UploadPhoto set its
        // IsDelivered to 1.
        dbHelper.execSQL("insert into PhotoReports(GUID, IsDelivered) values('photo-1', 0)");
        // Each new Send queues one call. The first argument ties the upload to photo-1. GetNothing
        // is expected to fault on the server.
        new Send("", "App.asmx", "SetArt", "{\"data\": [{ \"Point\": 1001, \"Answer\": \"Да\" }] }", "");
        new Send("photo-1", "App.asmx", "UploadPhoto", "{\"data\": [{ \"GUID\": \"photo-1\" }] }", "");
        new Send("", "App.asmx", "GetNothing", "{\"data\": [{ \"User\": 501 }] }", "");
        AppRun.send();
        assertEquals("Да", server.received("SetArt").get(0).get("Answer"));
        assertEquals(1, server.received("UploadPhoto").size());
        // Tail ends empty: the two delivered rows and the faulted one are all removed, and the
        // fault leaves only a Log line naming its method.
        assertEquals(0, count("select count(*) from Tail"));
        assertEquals(1, count("select count(*) from PhotoReports where GUID = 'photo-1' and IsDelivered = 1"));
        assertEquals(1, count("select count(*) from Log where Description like '%GetNothing%'"));
    }

    @Test
    public void serviceStartedAgainKeepsSending() throws Exception {
        // An earlier instance that was never destroyed still holds the timer; its first pass
        // finds the queue empty.
        ServiceSend earlier = Robolectric.buildService(ServiceSend.class).create().get();
        // Waits at most 200 × 10 ms = 2 s for the earlier instance's first pass to stop itself,
        // leaving the loop as soon as it has.
        for (int i = 0; i < 200 && !shadowOf(earlier).isStoppedBySelf(); i++)
            Thread.sleep(10);
        // This row is queued only after that pass has ended, so the send must still reach the
        // server while the earlier instance keeps its timer.
        new Send("", "App.asmx", "SetVisit", "{\"data\": [{ \"Point\": 1001 }] }", "");
        AppRun.send();
        assertEquals(1, server.received("SetVisit").size());
    }

    @Test
    public void staleKeyIsRenewedBeforeSending() {
        // The key from the login is kept; once the server forgets all keys, sending has to obtain
        // a new one before SetVisit goes through.
        String key = Helper.getSession("MyKey");
        server.forgetKeys();
        new Send("", "App.asmx", "SetVisit", "{\"data\": [{ \"Point\": 1001 }] }", "");
        AppRun.send();
        assertNotEquals(key, Helper.getSession("MyKey"));
        assertEquals(1, server.received("SetVisit").size());
    }

    @Test
    public void filesTheDataNamesAreDownloaded() {
        workplace screen = Robolectric.buildActivity(workplace.class).setup().get();
        // eti.shara under the app's external files directory is where both downloads must land.
        File shara = new File(screen.getExternalFilesDir(null), "eti.shara");
        // One file is named by a path on the STANDART share, the other by a full URL; both run in
        // the background until idle.
        new DownloadFile(screen, "STANDART", "docs/planogramma.pdf", "planogramma.pdf").execute();
        dbHelper.downloadSlavePhoto(screen, "https://alpha.example/images/vitrina.png", "vitrina.png");
        AppRun.idle();
        assertTrue(new File(shara, "planogramma.pdf").length() > 0);
        assertTrue(new File(shara, "vitrina.png").length() > 0);
        // The first GET the server saw carried the URL's host in its Host header.
        assertEquals("alpha.example", server.received("GET").get(0).get("Host"));
    }
}
