package eti.inTouch.data;

import android.app.Application;
import android.content.Context;

// The application class named in the manifest: keeps the application context for the code that
// has no Activity at hand (field initialisers, services, background threads).
public class Sams extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
