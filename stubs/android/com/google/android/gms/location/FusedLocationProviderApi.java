/*
 * Stand-in for Play services' FusedLocationProviderApi, answered by the platform LocationManager:
 * the last location is the newer of the GPS and network providers' last known ones, and updates
 * come from whichever of the two is enabled, on the main thread.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = client.getContext().getSystemService(LocationManager.class);
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        return last;
    }

    /**
     * This stub does not check that the client is connected, whereas Play services throws
     * IllegalStateException for a client that is not yet connected.
     */
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = client.getContext().getSystemService(LocationManager.class);
        android.location.LocationListener platform = listeners.get(listener);
        if (platform == null) {
            platform = listener::onLocationChanged;
            listeners.put(listener, platform);
        }
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider))
                manager.requestLocationUpdates(provider, request.interval, 0, platform, Looper.getMainLooper());
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platform = listeners.remove(listener);
        if (platform != null) client.getContext().getSystemService(LocationManager.class).removeUpdates(platform);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }
}
