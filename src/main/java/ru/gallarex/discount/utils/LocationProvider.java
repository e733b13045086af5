/*
 * Gets the device location through the Google Play services fused location API and reports it to
 * one LocationListener. connect() builds the API client and the location request once.
 * startLocationUpdates() marks updates as wanted; it registers this object for updates if the
 * client is connected and a location permission is granted, and otherwise onConnected() retries
 * once the connection arrives. Each delivered location is forwarded to the listener and updates
 * are then removed. checkLocationSettings() reports through the listener whether device settings
 * meet the request, and needs connect() to have run first.
 */
package ru.gallarex.discount.utils;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

import ru.gallarex.discount.company.Log2;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private static final String TAG = LocationProvider.class.getSimpleName();
    private static final String errorTag = LocationProvider.class.getSimpleName();
    /**
     * The requested update interval; the fastest interval is half of it, 5000 ms.
     */
    private static int updateIntervalMs = 10000;
    private static int fastestIntervalMs = updateIntervalMs / 2;
    private static int smallestDisplacement = 10;

    /**
     * Set by startLocationUpdates and cleared by stopLocationUpdates. onConnected reads it to
     * start updates that were asked for before the connection finished.
     */
    private boolean requestingUpdates = false;
    private Activity activity;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private LocationListener listener;


    /**
     * Every call to this listener is skipped while no listener is set.
     */
    public interface LocationListener {
        void onSettingsSatisfied();

        void onLocationChanged(Location location);

        void onResolutionRequired();

        void onSettingsUnavailable();
    }



    public LocationProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers this object for connection success, suspension and failure.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi((com.google.android.gms.common.api.Api) LocationServices.API)
                .build();
    }



    private synchronized void createLocationRequest() {
        locationRequest = LocationRequest.create()
                .setPriority(100) // high accuracy priority
                .setInterval((long) updateIntervalMs)
                .setFastestInterval(fastestIntervalMs);
    }


    private void stopLocationUpdates() {
        // The flag is cleared even when the client is not connected, so a later onConnected will
        // not restart updates.
        requestingUpdates = false;
        if (apiClient != null && apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }



    /**
     * Uses apiClient and locationRequest, which connect() creates. A status code other than the
     * three handled below produces no listener call.
     */
    public void checkLocationSettings() {
        Log2.verbose("GPS", "mGoogleApiClient is not null");
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                Log2.verbose("GPS","status: " + status.toString());
                Log2.verbose("GPS","state: " + state.toString());
                switch (status.getStatusCode()) {
                    case 0:
                        Log2.verbose("GPS", "LocationSettingsStatusCodes.SUCCESS");
                        if (listener != null)
                            listener.onSettingsSatisfied();
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        break;
                    case 6:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            Log2.verbose("GPS", "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                            // Show the resolution dialog.
                            status.startResolutionForResult(activity, 99);
                            if (listener != null)
                                listener.onResolutionRequired();
                        } catch (IntentSender.SendIntentException e) {
                            // The dialog could not be shown, so the settings stay unavailable.
                            Log2.error(errorTag, "startResolutionForResult: " + e.getMessage());
                            if (listener != null)
                                listener.onSettingsUnavailable();
                        }
                        break;
                    case 8502:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        if (listener != null)
                            listener.onSettingsUnavailable();
                        Log2.verbose("GPS","LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                }
            }
        });
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected then restarts updates if they were requested.
        apiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        String locationMessage = location.getLatitude() + ", " + location.getLongitude();
        Log2.verbose(TAG, "LOCATION: " + locationMessage);
        if (listener != null) listener.onLocationChanged(location);
        // Updates stop after the first fix, so startLocationUpdates must be called again for
        // another one.
        stopIfRequested();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (requestingUpdates)
            startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        Log2.error(errorTag, "onConnectionFailed: " + result.getErrorMessage());
    }


    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first call builds and connects. Later calls do nothing, even after disconnect(),
     * because apiClient stays non-null.
     */
    public void connect() {
        if (apiClient == null) {
            buildApiClient();
            createLocationRequest();
            apiClient.connect();
        }
    }

    public void startLocationUpdates() {
        requestingUpdates = true;
        // Until the client is connected, the request is made later from onConnected.
        if (!apiClient.isConnected())
            return;
        // Without either permission the method returns silently, and requestingUpdates stays true.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            Log2.verbose(TAG, "startLocationUpdates");
        }
    }

    public void stopIfRequested() {
        if (requestingUpdates)
            stopLocationUpdates();
    }

    public void disconnect() {
        // Updates are removed before disconnecting, because removeLocationUpdates is only called
        // while the client is connected.
        stopIfRequested();
        if (apiClient != null)
            apiClient.disconnect();
    }


}
