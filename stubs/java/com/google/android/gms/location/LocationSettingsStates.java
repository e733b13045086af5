/*
 * Stand-in for Play services' LocationSettingsStates; the app only logs it.
 */
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
