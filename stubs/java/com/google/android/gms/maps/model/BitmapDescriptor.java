/*
 * Stand-in for Play services' BitmapDescriptor: the hue of a default marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
