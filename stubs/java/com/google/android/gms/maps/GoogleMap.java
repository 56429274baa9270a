// Stand-in for the Google Maps map object: keeps the markers and camera it is given (drawn as text by MapFragment) instead of drawing a map.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final Runnable onChange;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled = false;

    GoogleMap(Context context, Runnable onChange) {
        this.context = context;
        this.onChange = onChange;
    }

    /** Adds a marker with the options as they are now; later changes to the options do not move it, the returned Marker does. */
    public Marker addMarker(MarkerOptions options) {
        // Only position, title, snippet and visibility are copied, so any other option is dropped,
        // unlike Google Maps, which keeps them all.
        MarkerOptions marker = new MarkerOptions().position(options.getPosition()).title(options.getTitle()).snippet(options.getSnippet()).visible(options.isVisible());
        markers.add(marker);
        onChange.run();
        return new Marker(marker, onChange);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        onChange.run();
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The camera jumps at once and onFinish runs before this returns, whatever durationMs is;
        // Google Maps animates over the duration and reports completion later.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Like the real map, this needs a location permission and throws SecurityException without one. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** For tests and the fragment's view: snapshots of the markers added, in order. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The last camera position set, or null while the camera has not been moved. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
