package ru.gallarex.discount.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * The position is fixed at construction. title and snippet are what b() and c() return.
 */
public class PlaceItem implements com.google.maps.android.a.b_2 {

    private final LatLng position;
    private String title;
    private String snippet;
    private String description;

    public PlaceItem(double lat, double lng, String title, String snippet, String description) {
        position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
        this.description = description;
    }

    @Override
    public LatLng a() {
        return position;
    }

    @Override
    public String b() {
        return title;
    }

    @Override
    public String c() {
        return snippet;
    }
}
