// Stand-in for the Google Play services fused location client: the last location is the platform LocationManager's newest last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A completed task holding the newest fix of the gps, network and passive providers (the more
     * accurate one when two are equally new), or null when there is none. A missing location
     * permission fails the task with the SecurityException.
     */
    public Task<Location> getLastLocation() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (locationManager != null) {
                for (String provider : PROVIDERS) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime() || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy()))) {
                        best = location;
                    }
                }
            }
            // Returned already complete and built from the platform providers' last known fixes,
            // whereas the real client gets its location from Google Play services and its task may
            // complete later.
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
