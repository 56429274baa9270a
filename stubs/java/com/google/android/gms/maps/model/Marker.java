// Stand-in for the Google Maps marker placed on a map: changes made through it move, retitle or hide that marker.
package com.google.android.gms.maps.model;

/**
 * This marker has setters only, while the real marker also has getters and remove.
 */
public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;

    /** For the map stand-in: the options it keeps for this marker, and what redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setPosition(LatLng position) {
        options.position(position);
        onChange.run();
    }

    public void setTitle(String title) {
        options.title(title);
        onChange.run();
    }

    public void setSnippet(String snippet) {
        options.snippet(snippet);
        onChange.run();
    }

    public void setVisible(boolean visible) {
        options.visible(visible);
        onChange.run();
    }
}
