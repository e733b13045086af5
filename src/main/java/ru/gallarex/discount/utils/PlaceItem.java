/*
 * Map item for the clustering library, which reads position, title and snippet through these
 * overrides.
 */
package ru.gallarex.discount.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * The position is fixed at construction. title and snippet are what getTitle() and getSnippet() return.
 */
public class PlaceItem implements com.google.maps.android.clustering.ClusterItem {

    private final LatLng position;
    private String title;
    private String snippet;
    private String description;

    public PlaceItem(double lat, double lng, String title, String snippet, String description) {
        // The LatLng is built once from the two doubles, and the final field keeps it from being
        // replaced later.
        position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
        this.description = description;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
