package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
}
