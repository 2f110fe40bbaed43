/*
 * Robolectric tests that open pointMenu by tapping a point in workplace's list, then check the
 * menu rows, the visit flow, the visit photo and the screens each row starts. Rows are found by
 * their adapter item ids, so a hidden row never shifts another row's lookup. Results are read in
 * three places: database rows through AppRun.row, session values through Helper, and calls the
 * fake SOAP server recorded once AppRun.send delivers the queue. The visit tests rely on order:
 * start a visit with row 10, let AppRun.idle run the queued work, then finish it with row 20 or
 * cycle the menu.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

// pointMenu and the visit: the menu of a point tapped in workplace, the visit's start and finish,
// the visit photo, and the screens its rows open.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointMenuTest {
    /**
     * A fresh fake server for each test; received(method) lists the recorded calls of that method
     * in the order they were sent, so get(0) is the first.
     */
    private server.SoapServer server;
    /**
     * The workplace screen that refresh returns; openPoint taps its lvPoint list to reach each
     * menu.
     */
    private workplace points;

    // Logged in and downloaded, with a camera app, the permissions and a fix at point 1001.
    @Before
    public void setUp() {
        server = AppRun.server();
        AppRun.login("79160000001", "ivan2023");
        points = AppRun.refresh();
        // Set before any screen opens, so every test starts with this camera setting at "0".
        Helper.setSession("setting.NEW_CAMERA", "0");
        AppRun.device();
    }

    /**
     * Rows are compared as space-joined item ids in display order, so both the set of rows and
     * their order must match exactly.
     */
    @Test
    public void menuShowsThePointsCountsAndHidesRowsAsTheSettingsSay() {
        pointMenu menu = openPoint(1001);
        ListView list = menu.findViewById(R.id.lvPointMenu);
        assertEquals("10 30 40 44 50 52 60 70 80 81 100 110", ids(list));
        assertEquals("Стандартов: 3", text(list, 80, "Description"));
        assertEquals("Промоакций: 2", text(list, 60, "Description"));
        // The point with coordinates has an empty description on row 100, while point 1003 below
        // gets a message there.
        assertEquals("", text(list, 100, "Description"));
        // The attributes, then the point on the map.
        ListView attributes = menu.findViewById(R.id.lvPointAttribute);
        assertEquals(4, attributes.getCount());
        // A null view and id 0 are enough here: the attribute list starts the map from position 0,
        // and the intent is checked by its extras.
        attributes.performItemClick(null, 0, 0);
        Intent map = shadowOf(menu).getNextStartedActivity();
        assertEquals("POINT", map.getStringExtra("Magic"));
        // The tolerance of 1e-6 absorbs double rounding; 55.7558 is the point latitude that the
        // distance checks below compare against.
        assertEquals(55.7558, map.getDoubleExtra("Lat", 0), 1e-6);

        // Hidden by the settings, and a point without coordinates says so.
        Helper.setSession("settingHideStandarts", "1");
        Helper.setSession("settingCatalog", "0");
        Helper.setSession("settingShowVisitMenu", "0");
        list = openPoint(1003).findViewById(R.id.lvPointMenu);
        assertEquals("10 30 40 44 50 60 70 100", ids(list));
        assertEquals("Координаты ТТ не определены", text(list, 100, "Description"));
    }

    @Test
    public void visitStartedNearTheGeoBoundPointIsWrittenAndSent() {
        // With the setUp fix at point 1001, the distance check passes, so the visit starts.
        Helper.setSession("settingVisit500", "1");
        pointMenu menu = openPoint(1001);
        click(menu, 10);
        AppRun.idle();

        // progress is a static field, so the test can still reach it after the activity that
        // showed it.
        assertFalse(pointMenu.progress.isShowing());
        // In SQLite, || with NULL gives NULL, so "1001|" shows that Finish is stored as an empty
        // string, not NULL, while the visit is open.
        assertEquals("1001|", AppRun.row("select PointID || '|' || Finish from Visits"));
        assertEquals("2", AppRun.row("select IsVisit from Points where _id = 1001"));
        assertEquals("1001", Helper.getSession("VisitPointID"));
        // A menu built without an intent shows the open visit from stored state: row 20 takes the
        // place of row 10.
        menu = Robolectric.buildActivity(pointMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.lvPointMenu);
        assertTrue(ids(list).startsWith("20 30"));
        assertTrue(text(list, 20, "Description").startsWith("Визит начат"));

        AppRun.send();
        Map<String, String> visit = server.received("SetVisit").get(0);
        assertEquals("1", visit.get("IsVisit"));
        assertEquals("1001", visit.get("Point"));
        assertEquals(Helper.getSession("workplace.Visit_GUID"), visit.get("GUID"));
        // The visit and its device call share the one GUID kept in the session.
        assertEquals(Helper.getSession("workplace.Visit_GUID"), server.received("SetVisitDevice").get(0).get("GUID"));
    }

    @Test
    public void visitNotStartedTooFarOrWithoutAFix() throws Exception {
        Helper.setSession("settingVisit500", "1");
        // 55.7700 is 0.0142 degrees north of 55.7558, about 1.58 km (0.0142 × 111.2 km), which is
        // far enough for the menu to refuse the start.
        locate(55.7700, 37.6175);
        pointMenu menu = openPoint(1001);
        click(menu, 10);
        AppRun.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы находитесь на расстоянии"));
        assertEquals("0", AppRun.row("select count(*) from Visits"));
        // The menu still begins with 10, so the refused start changed no rows.
        assertTrue(ids(menu.findViewById(R.id.lvPointMenu)).startsWith("10 30"));

        // No fix before GEO_TIMEOUT: the same undo, with the progress closed.
        Helper.setSession("GEO_TIMEOUT", "100");
        // Clearing the fix leaves nothing to read, so the start must wait until the 100 ms
        // GEO_TIMEOUT runs out.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ShadowToast.reset();
        click(menu, 10);
        // The progress is open right after the click, before idle, so the fix is awaited
        // asynchronously.
        assertTrue(pointMenu.progress.isShowing());
        // Waits at most 100 × 50 ms = 5 s and stops as soon as the progress closes.
        for (int i = 0; i < 100 && pointMenu.progress.isShowing(); i++) {
            Thread.sleep(50);
            AppRun.idle();
        }
        assertFalse(pointMenu.progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы находитесь на расстоянии"));
        assertEquals("0", AppRun.row("select count(*) from Visits"));
        assertTrue(ids(menu.findViewById(R.id.lvPointMenu)).startsWith("10 30"));
        // Tail holds the queued calls that AppRun.send later delivers; no SetVisit is queued for a
        // refused start.
        assertEquals("0", AppRun.row("select count(*) from Tail where MethodName = 'SetVisit'"));
    }

    @Test
    public void visitFinishedAfterItsChecksQueuesSetVisitWithTheFinishTime() {
        pointMenu menu = openPoint(1001);
        click(menu, 10);
        AppRun.idle();
        // Kept so that the first SetVisit's Date can be compared with it at the end.
        String start = AppRun.row("select Start from Visits");

        // No photo report yet where the settings want one: the visit stays open.
        Helper.setSession("settingVisitPhotoExists", "1");
        click(menu, 20);
        assertEquals("Нет фотоотчётов. Сделайте фото до завершения визита.", ShadowToast.getTextOfLatestToast());
        // An empty Finish means the visit is still open.
        assertEquals("", AppRun.row("select Finish from Visits"));

        // Too far with settingVisit1000: "Нет" writes and queues nothing, "Да" finishes.
        Helper.setSession("settingVisitPhotoExists", "0");
        Helper.setSession("settingVisit1000", "1");
        locate(55.7700, 37.6175);
        click(menu, 20);
        AppRun.idle();
        confirm(false);
        // Joining both checks gives "|1": Finish is still empty, and only the start's SetVisit is
        // queued.
        assertEquals("|1", AppRun.row("select Finish from Visits") + "|" + AppRun.row("select count(*) from Tail where MethodName = 'SetVisit'"));
        click(menu, 20);
        AppRun.idle();
        confirm(true);
        assertFalse(AppRun.row("select Finish from Visits").isEmpty());
        // "-1" in VisitPointID means no visit is open, and the menu goes back to starting with 10.
        assertEquals("-1", Helper.getSession("VisitPointID"));
        assertEquals("1", AppRun.row("select IsVisit from Points where _id = 1001"));
        ListView list = menu.findViewById(R.id.lvPointMenu);
        assertTrue(ids(list).startsWith("10 30"));
        AppRun.send();
        // The second SetVisit is the finish with IsVisit "0"; the first keeps the start time as
        // its Date.
        Map<String, String> finish = server.received("SetVisit").get(1);
        assertEquals("0", finish.get("IsVisit"));
        assertEquals(AppRun.row("select Finish from Visits"), finish.get("Date"));
        assertEquals(start, server.received("SetVisit").get(0).get("Date"));
    }

    @Test
    public void queuedRowsGoOutWhenTheMenuComesBackUnlessAutoSendIsOff() {
        openPoint(1001);
        // A controller, so the lifecycle can be cycled below to replay the menu's return.
        ActivityController<pointMenu> menu = Robolectric.buildActivity(pointMenu.class).setup();
        click(menu.get(), 10);
        AppRun.idle();
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so that getNextStartedService sees only what the next resume starts.
        system.clearStartedServices();

        Helper.setSession("setting.AUTO_OFF", "1");
        // A full stop-and-return cycle; with AUTO_OFF at "1", no service starts and the SetVisit
        // stays queued.
        menu.pause().stop().restart().start().resume();
        assertNull(system.getNextStartedService());
        assertEquals("1", AppRun.row("select count(*) from Tail where MethodName = 'SetVisit'"));

        Helper.setSession("setting.AUTO_OFF", "0");
        menu.pause().stop().restart().start().resume();
        // The system runs the service that the menu started.
        assertEquals(ServiceSend.class.getName(), system.getNextStartedService().getComponent().getClassName());
        AppRun.send();
        assertEquals("1001", server.received("SetVisit").get(0).get("Point"));
    }

    @Test
    public void visitPhotoOnTheCameraAppIsOwedUntilTakenAndSent() throws Exception {
        Helper.setSession("settingStartVisitPhoto", "1");
        pointMenu menu = openPoint(1001);
        click(menu, 10);
        AppRun.idle();
        // The debt flag is set as soon as the visit starts, before any photo exists.
        assertEquals("TRUE", Helper.getSession("photoPointDebt"));
        photoPoint photo = AppRun.next(menu, photoPoint.class);
        assertEquals("VISIT_START", photo.getIntent().getStringExtra("Magic"));
        // Back neither leaves the photo nor drops it: a new menu opens it again.
        photo.onBackPressed();
        assertFalse(photo.isFinishing());
        menu = Robolectric.buildActivity(pointMenu.class).setup().get();
        // A new menu starts photoPoint again with the same Magic while the debt is "TRUE".
        assertEquals("VISIT_START", AppRun.next(menu, photoPoint.class).getIntent().getStringExtra("Magic"));

        photo.findViewById(R.id.btnPhoto).performClick();
        AppRun.cameraApp(photo, Activity.RESULT_CANCELED);
        // A cancelled camera result queues no photo report.
        assertEquals("0", AppRun.row("select count(*) from Tail where MethodName = 'SetPhotoReport'"));
        photo.findViewById(R.id.btnPhoto).performClick();
        File file = AppRun.cameraApp(photo, Activity.RESULT_OK);
        AppRun.idle();
        // The file name is the visit GUID plus "-2", the same suffix the photo report sends as its
        // Category at the end.
        String guid = Helper.getSession("workplace.Visit_GUID") + "-2";
        assertEquals(guid + ".jpg", file.getName());
        // A thumbnail with the same name is written in a thumb folder next to the photo.
        assertTrue(new File(file.getParentFile(), "thumb/" + file.getName()).exists());
        assertEquals("FALSE", Helper.getSession("photoPointDebt"));
        Intent back = shadowOf(photo).getNextStartedActivity();
        assertEquals(pointMenu.class.getName(), back.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked, so other flags on the return intent may be set as
        // well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AppRun.send();
        assertEquals("-2", server.received("SetPhotoReport").get(0).get("Category"));
        assertEquals(guid, server.received("UploadPhoto").get(0).get("GUID"));
    }

    @Test
    public void eachRowOpensItsScreenWithTheKeysItReads() {
        Helper.setSession("settingReportStock", "1");
        pointMenu menu = openPoint(1001);
        click(menu, 30);
        assertNext(menu, Task.class);
        click(menu, 70);
        assertNext(menu, note.class);
        // The note row stores the point id in the session for the screen it opens.
        assertEquals("1001", Helper.getSession("workplace.PointID"));
        // Two companies with photo categories and with standards.
        click(menu, 40);
        photoCompany companies = AppRun.next(menu, photoCompany.class);
        AppRun.tap(companies, R.id.lvPhotoCompany, "Заря");
        assertNext(companies, photoCategory.class); // the category step, as with one company
        click(menu, 80);
        standartCompany standardCompanies = AppRun.next(menu, standartCompany.class);
        ListView standards = standardCompanies.findViewById(R.id.lvStandartCompany);
        // Companies with standards carry no route marker.
        assertEquals(View.GONE, standards.getAdapter().getView(0, null, standards).findViewById(R.id.item_IsRoute).getVisibility());
        click(menu, 50);
        assertNext(menu, actionCompany.class);
        // Rows 50 and 60 open the same activity; only pointMenu.isPromo tells them apart, "0" for
        // row 50 and "1" for row 60.
        assertEquals("0", Helper.getSession("pointMenu.isPromo"));
        click(menu, 60);
        assertNext(menu, actionCompany.class);
        assertEquals("1", Helper.getSession("pointMenu.isPromo"));
        click(menu, 51);
        stockCompany stock = AppRun.next(menu, stockCompany.class);
        first(stock, R.id.lvStockCompany);
        artReport products = AppRun.next(stock, artReport.class); // the stock form's products, the first time
        // Picking the first stock form opens its product report with two products.
        assertEquals(2, ((ListView) products.findViewById(R.id.lvArtReport)).getCount());
        click(menu, 52);
        assertNext(menu, magnitCompany.class);
        click(menu, 81);
        assertNext(menu, catalogCompanies.class);
        click(menu, 110);
        assertNext(menu, slaveVisits.class);
        click(menu, 100);
        assertEquals("POINT", shadowOf(menu).getNextStartedActivity().getStringExtra("Magic"));

        // The shelf photos: photoPlace for result, its 16 counts the new photo.
        click(menu, 44);
        ShadowActivity.IntentForResult place = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(photoPlace.class.getName(), place.intent.getComponent().getClassName());
        // Adds a photo report for point 1001 dated today, so the count that the result makes the
        // menu reread becomes 1.
        new dbHelper(menu).getWritableDatabase().execSQL("insert into PhotoReports(PointID, CompanyID, Borned) values (1001, 1, ?)",
                new Object[]{Helper.getCurrentDate()});
        shadowOf(menu).receiveResult(place.intent, 16, null);
        assertEquals("Фото: 1", text(menu.findViewById(R.id.lvPointMenu), 40, "Description"));

        // A single company: photos go on by the photo categories, promos to that company's.
        dbHelper.execSQL("delete from CompanyPointMaps where ID = 2");
        dbHelper.execSQL("delete from StandartPointMaps where CompanyID = 2");
        click(menu, 40);
        assertNext(menu, photoCategory.class);
        assertEquals("1", Helper.getSession("photoCompany.PhotoCompanyID"));
        click(menu, 80);
        assertNext(menu, standart.class);
        assertEquals("Весна|1", Helper.getSession("standartCompany.StandartCompanyName") + "|" + Helper.getSession("standartCompany.StandartCompanyID"));
        click(menu, 60);
        assertNext(menu, promo.class);
        assertEquals("1", Helper.getSession("actionCompany.ActionCompanyID"));
        assertEquals("Весна", Helper.getSession("photoCompany.PhotoCompanyName"));
    }

    @Test
    public void catalogShowsAProductWithItsBarcodeAndPhotos() {
        pointMenu menu = openPoint(1001);
        click(menu, 81);
        catalogCompanies companies = AppRun.next(menu, catalogCompanies.class);
        AppRun.tap(companies, R.id.lvCatalogCompanies, "Весна");
        catalogArts arts = AppRun.next(companies, catalogArts.class);
        AppRun.tap(arts, R.id.lvCatalogArts, "Молоко Бурёнка 3,2% 1 л");
        catalogArtInfo info = AppRun.next(arts, catalogArtInfo.class);
        assertEquals("EAN_13", ((TextView) info.findViewById(R.id.txtBarcodeType)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap();
        // The barcode bitmap is 250 px wide; row 37 is scanned pixel by pixel.
        assertEquals(250, barcode.getWidth());
        int black = 0;
        for (int x = 0; x < barcode.getWidth(); x++) {
            black += barcode.getPixel(x, 37) == Color.BLACK ? 1 : 0;
        }
        // Strict bounds of 50 and 200 out of 250 mean the row holds both bars and gaps: it is
        // neither blank nor solid black.
        assertTrue(black > 50 && black < 200);

        info.findViewById(R.id.btnArtPhoto).performClick();
        artPhoto photos = AppRun.next(info, artPhoto.class);
        ListView list = photos.findViewById(R.id.lvArtPhoto);
        // Robolectric's decodeFile leaves an empty file where the list looked for the missing one.
        assertTrue(new File(photos.getExternalFilesDir(null), "eti.shara/art_101.png").delete());
        // The first tap on a missing image downloads it, seen as a GET of its path; the second tap
        // opens the viewer.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        AppRun.idle();
        assertEquals("images/vitrina.png", server.received("GET").get(0).get("Path"));
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        photoViewer viewer = AppRun.next(photos, photoViewer.class);
        assertEquals("ART_PHOTO", viewer.getIntent().getStringExtra("Magic"));
        // 48 px is the width of the image the fake server served.
        assertEquals(48, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.item_Photo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void standardFilesAreDownloadedThenOpened() {
        pointMenu menu = openPoint(1001);
        click(menu, 80);
        standartCompany companies = AppRun.next(menu, standartCompany.class);
        AppRun.tap(companies, R.id.lvStandartCompany, "Весна");
        standart standards = AppRun.next(companies, standart.class);
        AppRun.tap(standards, R.id.lvStandart, "Планограмма молочной полки");
        standartReport files = AppRun.next(standards, standartReport.class);
        assertEquals("Весна", files.getActionBar().getTitle().toString());
        first(files, R.id.lvStandartReport);
        AppRun.idle();
        // The first tap fetches the document; the second opens it once it is on disk.
        assertEquals("docs/planogramma.pdf", server.received("GET").get(0).get("Path"));
        first(files, R.id.lvStandartReport);
        // PdfRenderer has no JVM implementation under Robolectric: the reader's intent is checked.
        Intent reader = shadowOf(files).getNextStartedActivity();
        assertEquals(ReaderPDF.class.getName(), reader.getComponent().getClassName());
        assertEquals("planogramma.pdf", reader.getStringExtra("Name"));

        // An image standard opens in the photo viewer.
        AppRun.tap(standards, R.id.lvStandart, "Эталонная витрина");
        files = AppRun.next(standards, standartReport.class);
        // Robolectric's decodeFile leaves an empty file where the list looked for the missing one.
        assertTrue(new File(files.getExternalFilesDir(null), "eti.shara/vitrina.png").delete());
        first(files, R.id.lvStandartReport);
        AppRun.idle();
        first(files, R.id.lvStandartReport);
        photoViewer viewer = AppRun.next(files, photoViewer.class);
        assertEquals("STANDART", viewer.getIntent().getStringExtra("Magic"));
        assertEquals(48, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.item_Photo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pointIsShownOnTheMap() {
        pointMenu menu = openPoint(1001);
        click(menu, 100);
        visit_map map = AppRun.next(menu, visit_map.class);
        AppRun.idle();
        // The fragment's view is a TextView under test, so the drawn point is read as text with
        // its address and coordinates.
        String shown = ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(shown, shown.contains("Координаты ТТ г. Москва, ул. Ленина, д. 1 (55.755800, 37.617300)"));
        assertEquals("Координаты ТТ", map.getActionBar().getTitle().toString());
        // The map comes after the screen was left: nothing is drawn.
        visit_map left = Robolectric.buildActivity(visit_map.class, map.getIntent()).setup().pause().get();
        ((SupportMapFragment) left.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(left);
        AppRun.idle();
    }

    @Test
    public void pointVisitsOfAPeriodComeFromTheServerAfterTheDateChecks() {
        pointMenu menu = openPoint(1001);
        click(menu, 110);
        slaveVisits visits = AppRun.next(menu, slaveVisits.class);
        EditText start = visits.findViewById(R.id.etDateStart);
        EditText finish = visits.findViewById(R.id.etDateFinish);
        // The view argument is unused here, so null is passed; empty fields give the period toast.
        visits.getSlaveVisitsOnDate(null);
        assertEquals("Укажите период", ShadowToast.getTextOfLatestToast());

        // A start after the finish becomes the finish; a range of 31 days or more is cut to 31.
        start.setText("20.03.2024");
        finish.setText("01.03.2024");
        visits.getSlaveVisitsOnDate(null);
        // A start of 20.03 after a finish of 01.03 is moved to the finish date, 01.03.2024.
        assertEquals("01.03.2024", start.getText().toString());
        start.setText("01.01.2024");
        finish.setText("15.03.2024");
        visits.getSlaveVisitsOnDate(null);
        // 01.01 to 15.03.2024 is 74 days (31 + 29 + 14), so the finish is cut to 01.01 plus 31
        // days, 01.02.2024.
        assertEquals("01.02.2024", finish.getText().toString());

        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        // A three-day period ending today passes both checks, so the request goes to the server.
        start.setText(day.format(new Date(System.currentTimeMillis() - 3 * 86400000L)));
        finish.setText(day.format(new Date()));
        visits.getSlaveVisitsOnDate(null);
        AppRun.idle();
        ListView list = visits.findViewById(R.id.lvVisitisList);
        assertEquals(1, list.getCount());
        // Each list item is a Cursor positioned on its row, so columns are read by name.
        assertEquals("Петрова Анна", ((Cursor) list.getItemAtPosition(0)).getString(((Cursor) list.getItemAtPosition(0)).getColumnIndexOrThrow("UserName")));
    }

    // The point as workplace's list shows it, tapped.
    private pointMenu openPoint(long id) {
        // Taps the point by its item id in workplace's list and returns the pointMenu that the tap
        // started.
        click((ListView) points.findViewById(R.id.lvPoint), id);
        return AppRun.next(points, pointMenu.class);
    }

    private static void click(pointMenu menu, long id) {
        click((ListView) menu.findViewById(R.id.lvPointMenu), id);
    }

    /**
     * Clicks by item id, not by position, and passes that id on; an id missing from the list fails
     * the test.
     */
    private static void click(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                list.performItemClick(null, i, id);
                return;
            }
        }
        fail("no row " + id);
    }

    /**
     * Taps position 0 whatever its id, for lists whose first row is the one under test.
     */
    private static void first(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
    }

    // Answers the latest confirmation.
    private static void confirm(boolean yes) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
    }

    private static void assertNext(Activity from, Class<?> expected) {
        // Consumes the next started intent, so each call checks the next screen in the order they
        // were started.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String ids(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // No separator before the first id, giving "10 30 40"; an empty list gives "".
            ids.append(i == 0 ? "" : " ").append(list.getItemIdAtPosition(i));
        }
        return ids.toString();
    }

    /**
     * Reads one column of the row with that item id through its Cursor; a missing id throws an
     * AssertionError.
     */
    private static String text(ListView list, long id, String column) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id) {
                Cursor cursor = (Cursor) list.getItemAtPosition(i);
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * Replaces the GPS last known fix with an accuracy of 10 and the current time; it holds for
     * the later checks until it is replaced again.
     */
    private static void locate(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
