/*
 * Drives the photo screens and the screens that call the cameras, from a logged-in, downloaded
 * session at one point with the camera-app path chosen and photo categories off. A photo is taken
 * either through the camera app, answered by AppRun.cameraApp, or through the in-app camera
 * photoReport2, run by inAppCamera. The photo screen then takes a description and hands control
 * back to its caller. The tests check rows in PhotoReports, PhotoActions, ArtReports and Messages,
 * the methods queued in Tail, and the calls a send delivers. A photo's data call and its
 * UploadPhoto call carry the same GUID.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Map;

// The photo screens: photoBrand, photoReport2, photoViewer, photoAction(2), and the callers of the cameras.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /**
     * The test server; received(method) lists the named parameters of each delivered call of that
     * method.
     */
    private server.SoapServer server;

    // Logged in and downloaded, at point 1001 as the point list leaves it, with a camera app, a
    // location fix and the permissions granted.
    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        AppRun.login("79160000001", "ivan2023");
        AppRun.refresh();
        Helper.setSession("workplace.PointID", "1001");
        Helper.setSession("workplace.Address", "г. Москва, ул. Ленина, д. 1");
        // NEW_CAMERA 0 makes photo buttons use the camera app; tests that set it to 1 get
        // photoReport2 instead.
        Helper.setSession("setting.NEW_CAMERA", "0");
        Helper.setSession("settingPhotoCategory", "0");
        AppRun.device();
    }

    @Test
    public void photoReportTakenForCategoryReachesTheServer() throws Exception {
        pointMenu menu = Robolectric.buildActivity(pointMenu.class).setup().get();
        // The menu row is tapped by its localized string, so the test follows the app's own
        // resources.
        AppRun.tap(menu, R.id.lvPointMenu, menu.getString(R.string.photoreports));
        photoCompany companies = AppRun.next(menu, photoCompany.class);
        AppRun.tap(companies, R.id.lvPhotoCompany, "Весна");
        photoBrand brands = AppRun.next(companies, photoBrand.class);
        // Three brand rows are listed for the company.
        assertEquals(3, ((ListView) brands.findViewById(R.id.lvPhotoBrand)).getCount());
        AppRun.tap(brands, R.id.lvPhotoBrand, "Бурёнка");
        photoCategory categories = AppRun.next(brands, photoCategory.class);
        AppRun.tap(categories, R.id.lvPhotoCategory, "Полка");
        photoReport report = AppRun.next(categories, photoReport.class);

        report.findViewById(R.id.buttonAdd).performClick();
        AppRun.cameraApp(report, Activity.RESULT_OK);
        photo describe = AppRun.next(report, photo.class);
        ((EditText) describe.findViewById(R.id.item_CompanyDescription)).setText("Выкладка у входа");
        shadowOf(describe).clickMenuItem(R.id.action_ok);
        photoReport saved = AppRun.next(describe, photoReport.class);
        AppRun.idle();

        // Before the send the report is stored with brand 31, category 1 and IsDelivered 0; after
        // the send the flag reads 1.
        assertEquals("31|1|Выкладка у входа|0", AppRun.row("select BrandID || '|' || CategoryID || '|' || Description || '|' || IsDelivered from PhotoReports"));
        assertEquals(1, ((ListView) saved.findViewById(R.id.lvPhotoReport)).getCount());
        AppRun.send();
        Map<String, String> sent = server.received("SetPhotoReport").get(0);
        assertEquals("31", sent.get("Brand"));
        assertEquals("Выкладка у входа", sent.get("Description"));
        // The UploadPhoto GUID equals the SetPhotoReport GUID, which joins the picture to its
        // report.
        assertEquals(sent.get("GUID"), server.received("UploadPhoto").get(0).get("GUID"));
        assertEquals("1", AppRun.row("select IsDelivered from PhotoReports"));
    }

    @Test
    public void photoBrandSearchesAndRoutesByModeAndCategories() {
        Helper.setSession("actionCategory.ActionCategoryID", "-1"); // as the point menu leaves it
        Helper.setSession("photoCompany.PhotoCompanyID", "1");
        photoBrand brands = Robolectric.buildActivity(photoBrand.class).setup().get();
        ListView list = brands.findViewById(R.id.lvPhotoBrand);
        // The search for "луг" keeps one brand and the no-brand row, and the query is stored under
        // photoBrand.query.
        brands.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "луг"));
        assertEquals(2, list.getCount()); // Луговое and the no-brand row
        assertEquals("луг", Helper.getSession("photoBrand.query"));

        // The search stays with that screen. A company without photo categories goes straight
        // to the report.
        dbHelper.execSQL("delete from PhotoCategories where CompanyID = 2");
        Helper.setSession("photoCompany.PhotoCompanyID", "2");
        brands = Robolectric.buildActivity(photoBrand.class).setup().get();
        AppRun.tap(brands, R.id.lvPhotoBrand, "Сладкоежка");
        AppRun.next(brands, photoReport.class);
        assertEquals("41", Helper.getSession("photoBrand.PhotoBrandID"));
        assertEquals("-1", Helper.getSession("photoCategory.PhotoCategoryID"));

        // Back: two companies at the point, so their list.
        brands.onBackPressed();
        AppRun.next(brands, photoCompany.class);
        // Back clears the chosen brand to -1 on its way to the company list.
        assertEquals("-1", Helper.getSession("photoBrand.PhotoBrandID"));

        // Photo category mode: the category came first, the report comes next, Back returns to it.
        Helper.setSession("settingPhotoCategory", "1");
        Helper.setSession("photoCompany.PhotoCompanyID", "1");
        brands = Robolectric.buildActivity(photoBrand.class).setup().get();
        // The tapped brand is one of the rows for company 1.
        AppRun.tap(brands, R.id.lvPhotoBrand, "Луговое");
        AppRun.next(brands, photoReport.class);
        brands.onBackPressed();
        AppRun.next(brands, photoCategory.class);
    }

    @Test
    public void inAppCameraWritesTheGivenFileAndAnswersItsCallers() throws Exception {
        // NEW_CAMERA 1 makes the add button open photoReport2 for a result, rather than the camera
        // app.
        Helper.setSession("setting.NEW_CAMERA", "1");
        Helper.setSession("photoCompany.PhotoCompanyID", "1");
        Helper.setSession("photoBrand.PhotoBrandID", "31");
        Helper.setSession("photoCategory.PhotoCategoryID", "1");
        photoReport report = Robolectric.buildActivity(photoReport.class).setup().get();

        // Back leaves without a photo: the caller goes on with nothing.
        report.findViewById(R.id.buttonAdd).performClick();
        // AppRun.opened gives the intent photoReport2 was started with, and photoReport2 is built
        // from that intent as its caller would open it.
        ShadowActivity.IntentForResult request = AppRun.opened(report);
        photoReport2 camera = Robolectric.buildActivity(photoReport2.class, request.intent).setup().get();
        camera.onBackPressed();
        // Back on the camera finishes with result code 16, and handing that code to the report
        // starts no further screen.
        assertEquals(16, shadowOf(camera).getResultCode());
        shadowOf(report).receiveResult(request.intent, 16, null);
        assertNull(shadowOf(report).getNextStartedActivity());
        // A picture that can't be written is no photo either.
        request.intent.putExtra("File", new File("/nonexistent/photo.jpg"));
        camera = Robolectric.buildActivity(photoReport2.class, request.intent).setup().get();
        shutter(camera).performClick();
        AppRun.idle();
        assertTrue(camera.isFinishing());
        assertEquals(16, shadowOf(camera).getResultCode());

        report.findViewById(R.id.buttonAdd).performClick();
        // The camera writes to the file its caller named, and that file is named after the
        // report's GUID_Photo session value plus ".jpg".
        File file = inAppCamera(report);
        assertEquals(Helper.getSession("photoReport.GUID_Photo") + ".jpg", file.getName());
        // A successful shot opens the description screen with the PHOTO value in its Magic extra.
        assertEquals("PHOTO", AppRun.next(report, photo.class).getIntent().getStringExtra("Magic"));

        // photoPlace, the shelf photo series, takes its photos on the same camera.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered so that photoPlace has an orientation sensor to listen
        // to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<photoPlace> shelf = Robolectric.buildActivity(photoPlace.class).setup();
        photoPlace place = shelf.get();
        shutter(place).performClick();
        // photoPlace saves on its own background thread.
        for (int i = 0; i < 100 && AppRun.row("select count(*) from Tail where MethodName = 'SetPhotoReport'").equals("0"); i++)
            Thread.sleep(50);
        // The series photo gets a generated description, and exactly one SetPhotoReport is queued.
        assertEquals("Фото полки серии №1", AppRun.row("select Description from PhotoReports"));
        assertEquals("1", AppRun.row("select count(*) from Tail where MethodName = 'SetPhotoReport'"));
        // Leaving the series lets go of the orientation sensor.
        SensorManager held = (SensorManager) place.getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered while the series is open and is gone after destroy.
        assertFalse(shadowOf(held).getListeners().isEmpty());
        shelf.destroy();
        assertTrue(shadowOf(held).getListeners().isEmpty());
    }

    @Test
    public void photoViewerShowsAReportPhotoAndReplacesIt() throws Exception {
        // With no-comment mode on, the photo is stored straight after the camera with no
        // description screen; the description is then set by SQL and the list reloaded with
        // getPhotoReport.
        Helper.setSession("settingNoPhotoComment", "1");
        Helper.setSession("photoCompany.PhotoCompanyID", "1");
        Helper.setSession("photoBrand.PhotoBrandID", "31");
        Helper.setSession("photoCategory.PhotoCategoryID", "1");
        photoReport report = Robolectric.buildActivity(photoReport.class).setup().get();
        report.findViewById(R.id.buttonAdd).performClick();
        File file = AppRun.cameraApp(report, Activity.RESULT_OK);
        AppRun.idle();
        dbHelper.execSQL("update PhotoReports set Description = 'Полка у кассы'");
        dbHelper.getPhotoReport(report);
        ((ListView) report.findViewById(R.id.lvPhotoReport)).performItemClick(null, 0, 0);
        photoViewer viewer = AppRun.next(report, photoViewer.class);

        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.item_Photo)).getDrawable()).getBitmap();
        // The widths of the shown bitmap and the decoded file match, so the viewer shows this
        // file.
        assertEquals(android.graphics.BitmapFactory.decodeFile(file.getPath()).getWidth(), shown.getWidth());
        assertEquals("Полка у кассы", ((TextView) viewer.findViewById(R.id.item_CompanyDescription)).getText().toString());
        // A report photo shows the map item, which opens the map with the PHOTO value and the
        // fix's latitude, checked to within 1e-6.
        assertTrue(menu(viewer).findItem(R.id.action_map).isVisible());
        shadowOf(viewer).clickMenuItem(R.id.action_map);
        Intent map = shadowOf(viewer).getNextStartedActivity();
        assertEquals("PHOTO", map.getStringExtra("Magic"));
        assertEquals(55.7558, map.getDoubleExtra("Lat", 0), 1e-6);

        // Replace: the same file, then the description, then a new viewer restored from the session.
        Helper.setSession("settingNoPhotoComment", "0");
        shadowOf(viewer).clickMenuItem(R.id.action_replace);
        // Replacing reuses the same file path instead of a new file.
        assertEquals(file, AppRun.cameraApp(viewer, Activity.RESULT_OK));
        photo describe = AppRun.next(viewer, photo.class);
        // The description screen gets the REPLACE value as its Magic extra.
        assertEquals("REPLACE", describe.getIntent().getStringExtra("Magic"));
        ((EditText) describe.findViewById(R.id.item_CompanyDescription)).setText("Полка после замены");
        shadowOf(describe).clickMenuItem(R.id.action_ok);
        photoViewer replaced = AppRun.next(describe, photoViewer.class);
        assertEquals("Полка после замены", ((TextView) replaced.findViewById(R.id.item_CompanyDescription)).getText().toString());
        assertEquals("Полка после замены", AppRun.row("select Description from PhotoReports"));
        // Ordered by SortOrder and then _id, the queued calls with a GUID are the report, its
        // first upload, the replacement upload, the description and ReplacePhoto.
        assertEquals("SetPhotoReport,UploadPhoto,UploadPhoto,SetPhotoDescription,ReplacePhoto",
                AppRun.row("select group_concat(MethodName) from (select MethodName from Tail where GUID <> '' order by SortOrder, _id)"));
        // Recreating the viewer, which restores it from the session, queues ReplacePhoto no second
        // time.
        replaced.recreate();
        assertEquals("1", AppRun.row("select count(*) from Tail where MethodName = 'ReplacePhoto'"));
        replaced.onBackPressed();
        // Back starts photoReport with FLAG_ACTIVITY_CLEAR_TOP rather than just closing the
        // viewer.
        Intent back = shadowOf(replaced).getNextStartedActivity();
        assertEquals(photoReport.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A downloaded file: no replace, no coordinates; Back just closes the viewer.
        Intent art = new Intent(RuntimeEnvironment.getApplication(), photoViewer.class)
                .putExtra("ID", "5").putExtra("Name", file.getName()).putExtra("Lat", "0").putExtra("Lon", "0")
                .putExtra("Description", "").putExtra("Magic", "ART_PHOTO");
        // A viewer opened with the ART_PHOTO Magic value hides replace, the map and the
        // description.
        viewer = Robolectric.buildActivity(photoViewer.class, art).setup().get();
        assertFalse(menu(viewer).findItem(R.id.action_replace).isVisible());
        assertFalse(menu(viewer).findItem(R.id.action_map).isVisible());
        assertEquals(View.GONE, viewer.findViewById(R.id.item_CompanyDescription).getVisibility());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void promoPhotoAddsItsRowAndReachesTheServer() throws Exception {
        // Brand 31 is known, so the photo goes on the camera-app path through photoAction.
        promo("31");
        questionPromo form = Robolectric.buildActivity(questionPromo.class).setup().get();
        form.findViewById(R.id.fabAddPhoto).performClick();
        photoAction photos = AppRun.next(form, photoAction.class);
        photos.findViewById(R.id.buttonAdd).performClick();
        AppRun.cameraApp(photos, Activity.RESULT_OK);
        photo describe = AppRun.next(photos, photo.class);
        assertEquals("PHOTO_ACTION", describe.getIntent().getStringExtra("Magic"));
        shadowOf(describe).clickMenuItem(R.id.action_ok);
        photoAction saved = AppRun.next(describe, photoAction.class);
        AppRun.idle();

        // A promo photo is stored with brand 31, action 4, an empty description, IsDelivered 0 and
        // the fix latitude.
        assertEquals("31|4||0|55.7558", AppRun.row("select BrandID || '|' || ActionID || '|' || Description || '|' || IsDelivered || '|' || Lat from PhotoActions"));
        assertEquals(1, ((ListView) saved.findViewById(R.id.lvPhotoAction)).getCount());
        // Recreating the list adds no second PhotoActions row.
        saved.recreate();
        assertEquals("1", AppRun.row("select count(*) from PhotoActions"));
        AppRun.send();
        assertEquals("4", server.received("SetPhotoAction").get(0).get("Action"));
        // The upload for a promo photo carries the PHOTOPROMO value as Magic, and the row is
        // marked delivered after the send.
        assertEquals("PHOTOPROMO", server.received("UploadPhoto").get(0).get("Magic"));
        assertEquals("1", AppRun.row("select IsDelivered from PhotoActions"));
        // Back from the photo list returns to the promo form.
        saved.onBackPressed();
        AppRun.next(saved, questionPromo.class);
    }

    @Test
    public void promoPhotoOfAnActionWithoutBrandAsksForTheBrand() throws Exception {
        // Brand -1 means the promo action has no brand, which leads through photoAction2 and,
        // after the description, to the brand list.
        promo("-1");
        Helper.setSession("setting.NEW_CAMERA", "1");
        questionPromo form = Robolectric.buildActivity(questionPromo.class).setup().get();
        form.findViewById(R.id.fabAddPhoto).performClick();
        photoAction2 photos = AppRun.next(form, photoAction2.class);
        photos.findViewById(R.id.buttonAdd).performClick();
        inAppCamera(photos);
        photo describe = AppRun.next(photos, photo.class);
        ((EditText) describe.findViewById(R.id.item_CompanyDescription)).setText("Стойка \"Бурёнка\"");
        shadowOf(describe).clickMenuItem(R.id.action_ok);
        brand brands = AppRun.next(describe, brand.class);
        AppRun.tap(brands, R.id.lvBrand, "Луговое");
        AppRun.next(brands, photoAction2.class);
        AppRun.idle();
        // The brand picked on the list (32) is stored, and the typed double quotes are not in the
        // stored description.
        assertEquals("32|Стойка Бурёнка", AppRun.row("select BrandID || '|' || Description from PhotoActions"));
        assertEquals("1", AppRun.row("select count(*) from Tail where MethodName = 'SetPhotoAction'"));
    }

    @Test
    public void questionAndTaskPhotosRunThroughBothCameras() throws Exception {
        // The photo answer to a question, on the in-app camera.
        Helper.setSession("setting.NEW_CAMERA", "1");
        Helper.setSession("action.ActionID", "1");
        Helper.setSession("actionCompany.ActionCompanyID", "1");
        Helper.setSession("artReport.ArtID", "-1");
        ActivityController<question> form = Robolectric.buildActivity(question.class).setup();
        question questions = form.get();
        // The photo question opens the in-app camera for a result, and the description screen then
        // gets the PHOTO_ART value.
        AppRun.tap(questions, R.id.lvQuestion, "Фото входной группы");
        inAppCamera(questions);
        photo describe = AppRun.next(questions, photo.class);
        assertEquals("PHOTO_ART", describe.getIntent().getStringExtra("Magic"));
        shadowOf(describe).clickMenuItem(R.id.action_ok);
        // question is singleTask: photo brings the form itself back.
        Intent back = shadowOf(describe).getNextStartedActivity();
        assertEquals(question.class.getName(), back.getComponent().getClassName());
        // The back intent is delivered with newIntent between stop and restart, the way a
        // singleTask activity receives it; idle then lets the answer be stored.
        form.pause().stop().newIntent(back).restart().resume();
        AppRun.idle();
        // The photo answer is stored for question 6 with the fixed text Фото.
        assertEquals("6|Фото", AppRun.row("select QuestionID || '|' || Answer from ArtReports"));
        // Replace, then Back on the camera: the stored photo answer stays.
        AppRun.tap(questions, R.id.lvQuestion, "Фото входной группы");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        shadowOf(questions).receiveResult(AppRun.opened(questions).intent, 16, null);
        assertEquals("6|Фото", AppRun.row("select QuestionID || '|' || Answer from ArtReports"));

        // A reply with a photo in a task thread, on the camera app.
        Helper.setSession("setting.NEW_CAMERA", "0");
        Helper.setSession("workplace.NetworkID", "1");
        Helper.setSession("task.TaskID", "1");
        Helper.setSession("task.TaskGUID", "T-0001");
        Helper.setSession("task.TaskUserID", "502");
        message thread = Robolectric.buildActivity(message.class).setup().get();
        ((TextView) thread.findViewById(R.id.TextMessage)).setText("Полка сфотографирована");
        thread.findViewById(R.id.buttonAdd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        File file = AppRun.cameraApp(thread, Activity.RESULT_OK);
        AppRun.idle();
        // The message row keeps the photo's file name, and the send delivers SetMessage with the
        // typed text.
        assertEquals(file.getName(), AppRun.row("select PhotoFile from Messages where MessageText = 'Полка сфотографирована'"));
        AppRun.send();
        assertEquals("Полка сфотографирована", server.received("SetMessage").get(0).get("Text"));
        // Two uploads: the question photo from this test's first part and the message photo.
        assertEquals(2, server.received("UploadPhoto").size());
    }

    /**
     * Seeds the session as the promo screen leaves it, with the given brand id; -1 stands for an
     * action without a brand.
     */
    private static void promo(String brandID) {
        Helper.setSession("action.ActionID", "4");
        Helper.setSession("action.ActionName", "Скидка 20% на молоко Бурёнка");
        Helper.setSession("action.BrandID", brandID);
        Helper.setSession("actionCompany.ActionCompanyID", "1");
        Helper.setSession("photoCompany.PhotoCompanyName", "Весна");
        Helper.setSession("artReport.ArtID", "-1");
    }

    // photoReport2 as its caller opened it: the shutter, then its answer back to the caller.
    private static File inAppCamera(Activity from) {
        ShadowActivity.IntentForResult request = AppRun.opened(from);
        assertEquals(photoReport2.class.getName(), request.intent.getComponent().getClassName());
        // The target file is read from the request before the camera runs, so the file can be
        // checked after the shot.
        File file = (File) request.intent.getSerializableExtra("File");
        photoReport2 camera = Robolectric.buildActivity(photoReport2.class, request.intent).setup().get();
        shutter(camera).performClick();
        AppRun.idle();
        assertTrue(camera.isFinishing());
        // The file has content, so the shot was written to the file the caller gave.
        assertTrue(file.length() > 0);
        // The camera's own result code is passed back to the caller, which then opens whatever
        // follows a photo.
        shadowOf(from).receiveResult(request.intent, shadowOf(camera).getResultCode(), null);
        return file;
    }

    private static Button shutter(Activity camera) {
        // The shutter is the Button among the preview view's siblings; no such Button fails the
        // test with "no shutter".
        ViewGroup frame = (ViewGroup) camera.findViewById(R.id.previewView).getParent();
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof Button) return (Button) frame.getChildAt(i);
        throw new AssertionError("no shutter");
    }

    private static Menu menu(Activity activity) {
        // onCreateOptionsMenu is called on a RoboMenu so that the visibility the activity sets on
        // each item can be read.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }
}
