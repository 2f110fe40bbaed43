package eti.inTouch.data;

import android.util.Log;

// Local diagnostic log. Writes only when the build asks for it (BuildConfig.USE_LOG) and never
// throws; it must not use Helper or dbHelper, which log through it themselves.
public class SetLog {

    private static final String TAG = "inTouch";

    public static void write(String title, String message) {
        if (!BuildConfig.USE_LOG)
            return;
        try {
            Log.e(TAG, title + ": " + message);
        } catch (Exception e) {
            // nothing to do: the log is the last resort
        }
    }
}
