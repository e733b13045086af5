/*
 * Stand-in for Play services' fused location provider: updates come from Android's LocationManager
 * (GPS and network providers), and the last known location is handed on when updates start.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener platformListener = listener::onLocationChanged;
        listeners.put(listener, platformListener);
        Location last = null;
        for (String provider : PROVIDERS) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
            if (last == null) {
                last = manager.getLastKnownLocation(provider);
            }
        }
        // The listener is called synchronously, before this method returns, with the first
        // non-null last fix (GPS first, then network); Play services delivers locations later, not
        // inside this call.
        if (last != null) {
            listener.onLocationChanged(last);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
        }
    }
}
