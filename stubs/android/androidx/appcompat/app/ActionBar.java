/*
 * Stand-in for androidx.appcompat's ActionBar: passes each call to the framework action bar of
 * the activity, and does nothing when the activity's theme has none.
 */
package androidx.appcompat.app;

/**
 * Unlike the AndroidX ActionBar, which is abstract and reached only when getSupportActionBar is
 * not null, this class is concrete and may hold a null framework bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        if (bar != null) bar.hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (bar != null) bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        if (bar != null) bar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        if (bar != null) bar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        if (bar != null) bar.setDisplayShowTitleEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        if (bar != null) bar.setTitle(title);
    }

    public void setTitle(int resId) {
        if (bar != null) bar.setTitle(resId);
    }

    public void setSubtitle(CharSequence subtitle) {
        if (bar != null) bar.setSubtitle(subtitle);
    }

    public void setSubtitle(int resId) {
        if (bar != null) bar.setSubtitle(resId);
    }
}
