/*
 * Stand-in for androidx.appcompat's SearchView: the framework android.widget.SearchView under the
 * AndroidX name, so that a menu can name it in android:actionViewClass. setSearchableInfo,
 * setOnCloseListener and OnCloseListener are the framework's.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
