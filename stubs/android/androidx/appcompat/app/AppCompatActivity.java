/*
 * Stand-in for androidx.appcompat's AppCompatActivity: a plain framework Activity. Its support
 * action bar wraps the framework action bar (and is never null), its support fragment manager
 * wraps the framework fragment manager.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
