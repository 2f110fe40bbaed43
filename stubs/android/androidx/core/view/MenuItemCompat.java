/* Stand-in for androidx.core's MenuItemCompat: the framework MenuItem's action view. */
package androidx.core.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
