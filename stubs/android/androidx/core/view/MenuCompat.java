/* Stand-in for androidx.core's MenuCompat: group dividers through the framework Menu. */
package androidx.core.view;

import android.view.Menu;

public class MenuCompat {

    public static void setGroupDividerEnabled(Menu menu, boolean enabled) {
        menu.setGroupDividerEnabled(enabled);
    }
}
