/*
 * Stand-in for Play services' LatLngBounds; the app only passes it on (as null).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
}
