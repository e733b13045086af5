/*
 * Renders clustered map markers for PlaceItem objects with the map utility library's default
 * clustering, giving every unclustered item a default pin in a fixed hue.
 */
package ru.gallarex.discount.utils;

import android.app.Activity;

public class MarkerClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<PlaceItem> {

    private Activity activity;

    public MarkerClusterRenderer(Activity context, com.google.android.gms.maps.GoogleMap map,
            com.google.maps.android.clustering.ClusterManager<PlaceItem> clusterManager) {
        super(context, map, clusterManager);

        this.activity = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(PlaceItem item, com.google.android.gms.maps.model.MarkerOptions markerOptions) {
        // Super runs first so its marker options are set, then the icon is replaced.
        super.onBeforeClusterItemRendered(item, markerOptions);

        // hue 240 gives a blue marker
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(240.0F));
    }

}
