/*
 * Shows one stored location on a map, with a marker whose title depends on the kind of place.
 * onCreate reads the coordinates and a kind tag ("VISIT", "POINT" or "PHOTO") from the launching
 * intent, sets the action-bar title, then asks for the map asynchronously. onMapReady later reads
 * the same fields to place the marker and zoom in. onPause sets the fields to NaN and null, which
 * onMapReady checks before drawing.
 */
package eti.inTouch.data;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class visit_map extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate, read in onMapReady, reset to NaN in onPause.
     */
    private double latitude, longitude;
    private String magic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_map);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        String title = getString(R.string.coordinates);

        try {
            Intent intent = getIntent();
            // A missing extra gives 0, which onMapReady takes to mean there are no coordinates.
            latitude = intent.getDoubleExtra("Lat", 0);
            longitude = intent.getDoubleExtra("Lon", 0);
            magic = intent.getStringExtra("Magic");

            // If the "Magic" extra is missing, switching on null throws, and the catch below sets
            // both coordinates to 0, so no marker is drawn.
            switch (magic) {
                case "VISIT":
                    title = getString(R.string.coordinates_visit);
                    break;
                case "POINT":
                    title = getString(R.string.coordinates_store);
                    break;
                // Any tag other than the three listed falls through to the photo title.
                default:
                case "PHOTO":
                    title = getString(R.string.coordinates_photo);
                    break;
            }

        } catch (Exception e) {
            SetLog.write("Error get coordinates", e.getMessage());
            latitude = 0.0;
            longitude = 0.0;
        }

        actionBar.setTitle(title);
        actionBar.setSubtitle(Helper.getSession("workplace.Address"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is not ready yet, so the marker is placed in onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A latitude of exactly 0 is treated as "no coordinates", so nothing is drawn or centred;
        // NaN means onPause has already cleared the screen's values.
        if (latitude==0 || Double.isNaN(latitude)) return;

        LatLng point = new LatLng(latitude, longitude);

        String msg = getString(R.string.coordinates_visit) + " ";
        // Only reached with a nonzero latitude, which the catch in onCreate rules out when the tag
        // is null.
        if (magic.equals("PHOTO")) msg = getString(R.string.coordinates_photo) + " ";
        if (magic.equals("POINT")) msg = getString(R.string.coordinates_store) + " ";

        googleMap.addMarker(new MarkerOptions().position(point).title(msg + Helper.getSession("workplace.Address")));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
        // Zoom level 18 shows about street level.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));

        // If neither fine nor coarse location is granted, the marker still shows, but the
        // my-location layer and button stay off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        latitude = Double.NaN;
        longitude = Double.NaN;
        magic =  null;
    }
}
