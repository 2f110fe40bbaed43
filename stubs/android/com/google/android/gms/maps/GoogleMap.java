/*
 * Stand-in for Play services' GoogleMap: keeps the markers and the camera it is given and lists
 * them in its fragment's view; there are no tiles and no my-location layer.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    TextView view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        show();
    }

    /**
     * This stub moves the camera at once, with no animation, as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * This stub ignores the call and checks no permission, whereas Play services throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    void show() {
        if (view == null) return;
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "%.6f, %.6f x%.0f", target.latitude, target.longitude, zoom));
        for (Marker marker : markers)
            text.append(String.format(Locale.ROOT, "\n%s (%.6f, %.6f)", marker.getTitle(), marker.getPosition().latitude, marker.getPosition().longitude));
        view.setText(text);
    }
}
