package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

// Test helper: drives the app the way a user and the system do, against the server stand-in.
final class AppRun {

    // Starts the server stand-in once and forgets what it received; AsyncTasks then run inline.
    static server.SoapServer server() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.SoapServer standIn = server.SoapServer.start();
        standIn.clearReceived();
        standIn.down(false);
        return standIn;
    }

    // Types the login and password into the login screen and presses Next.
    static MainActivity login(String login, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.txtPhoneNumber)).setText(login);
        ((EditText) main.findViewById(R.id.txtPassword)).setText(password);
        main.findViewById(R.id.btnNext).performClick();
        idle();
        return main;
    }

    // The full download, hosted by the workplace screen.
    static workplace refresh() {
        workplace screen = Robolectric.buildActivity(workplace.class).setup().get();
        new Refresh(screen, true).execute();
        idle();
        return screen;
    }

    // Runs the main looper until nothing is due for a while (timers post from their own threads).
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, i = 0; quiet < 5 && i < 1000; i++) {
            if (looper.isIdle()) {
                quiet++;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                quiet = 0;
                looper.idle();
            }
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    // One pass of the send queue by the real ServiceSend.
    static void send() {
        ServiceSend.mTail = null;
        ServiceController<ServiceSend> service = Robolectric.buildService(ServiceSend.class).create();
        try {
            for (int i = 0; i < 300 && (ServiceSend.mTail == null || ServiceSend.mTail.getState() == Thread.State.NEW) && dbHelper.tailExist(); i++)
                Thread.sleep(50);
            if (ServiceSend.mTail != null)
                ServiceSend.mTail.join(60000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        service.destroy();
        ServiceSend.mTail = null;
        idle();
    }

    // The device: camera, storage and location permitted, a camera app for ACTION_IMAGE_CAPTURE,
    // and a fresh fix at point 1001 from both providers.
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    // The last activity started for a result (a camera); Robolectric records every start as one
    // for a result, newest first, so both records are emptied.
    static ShadowActivity.IntentForResult opened(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        while (shadowOf(from).getNextStartedActivityForResult() != null) ;
        while (shadowOf(from).getNextStartedActivity() != null) ;
        return request;
    }

    // The camera app: writes a JPEG where the capture intent's EXTRA_OUTPUT points (a FileProvider
    // URI under eti.shara) and answers resultCode.
    static File cameraApp(Activity from, int resultCode) throws Exception {
        ShadowActivity.IntentForResult request = opened(from);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(from.getExternalFilesDir(null), "eti.shara/" + uri.getLastPathSegment());
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF4682B4);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(from).receiveResult(request.intent, resultCode, null);
        return file;
    }

    // Taps the row of the activity's list whose Name is name.
    static void tap(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(i);
            if (name.equals(cursor.getString(cursor.getColumnIndexOrThrow("Name")))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    // The first column of the first row the query answers in the app's database.
    static String row(String sql) {
        try (Cursor cursor = new dbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            assertTrue("no row for " + sql, cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
