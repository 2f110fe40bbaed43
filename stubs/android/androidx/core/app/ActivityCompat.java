/*
 * Stand-in for androidx.core's ActivityCompat: asks the framework Activity for permissions; the
 * answer comes back through the activity's onRequestPermissionsResult.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
