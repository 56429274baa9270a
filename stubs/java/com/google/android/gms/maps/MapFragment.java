// Stand-in for the Google Maps fragment: its view is a plain text list of the map's markers and camera target, since the real map needs Google Play services.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment {

    private GoogleMap map;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        refresh();
        return textView;
    }

    @Override
    public void onDestroyView() {
        textView = null;
        super.onDestroyView();
    }

    /** Calls back on the main thread, as the real fragment does once its map is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here, but the real getMapAsync throws IllegalStateException
        // when it is called off the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GoogleMap ready = getMap();
                // A fragment already detached has no map to give.
                if (ready != null) {
                    callback.onMapReady(ready);
                }
            }
        });
    }

    /** For tests: the map this fragment hands to getMapAsync callers (created on first use; null before attach). */
    public GoogleMap getMap() {
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity(), new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
        return map;
    }

    private void refresh() {
        if (textView == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (map != null) {
            for (MarkerOptions marker : map.getMarkers()) {
                if (marker.isVisible()) {
                    text.append(marker.getTitle());
                    if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
                        text.append(" - ").append(marker.getSnippet());
                    }
                    text.append('\n');
                }
            }
            CameraPosition camera = map.getCameraPosition();
            if (camera != null) {
                text.append("Camera: ").append(camera.target.latitude).append(", ").append(camera.target.longitude).append(" (zoom ").append(camera.zoom).append(')');
            }
        }
        textView.setText(text.toString());
    }
}
