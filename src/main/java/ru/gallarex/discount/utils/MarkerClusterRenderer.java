package ru.gallarex.discount.utils;

import android.app.Activity;

public class MarkerClusterRenderer extends com.google.maps.android.a.b.b_2<PlaceItem> {

    private Activity activity;

    public MarkerClusterRenderer(Activity context, com.google.android.gms.maps.c_2 map,
            com.google.maps.android.a.c_2<PlaceItem> clusterManager) {
        super(context, map, clusterManager);

        this.activity = context;
    }

    @Override
    protected void a(PlaceItem item, com.google.android.gms.maps.model.f_2 markerOptions) {
        // The superclass runs first, so the icon set below wins over anything it puts into
        // markerOptions.
        super.a(item, markerOptions);

        // hue 240 gives a blue marker
        markerOptions.a(com.google.android.gms.maps.model.b_2.a(240.0F));
    }

}
