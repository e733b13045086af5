/*
 * Watches the device position through the fused location provider of Google Play services and
 * posts a notification for each stored place closer than a set distance. start() builds the API
 * client and the location request, then connects; the onConnected callback asks for updates every
 * 10 s (at most every 5 s), and each fix reaches onLocationChanged. The first fix that finds rows
 * loads the places from the local database into the places list, which later fixes reuse:
 * measurePlaces writes each place's distance and checkPlaces compares it with distanceFilter.
 * stop() removes updates and drops the client so a later start() can build a new one.
 */
package ru.gallarex.discount.companies_near;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.PlaceDao;
import ru.gallarex.discount.model.dto.company.Place;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.MainActivity;

public class CompaniesNearLocator implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = CompaniesNearLocator.class.getSimpleName();
    private static final String errorTag = CompaniesNearLocator.class.getSimpleName();

    /**
     * Desired time between fixes in milliseconds; fastestIntervalMs is computed from it once, at
     * class initialisation, so 10000 gives 5000, and a later change to this field would not change
     * that value.
     */
    private static int updateIntervalMs = 10000;
    private static int fastestIntervalMs = updateIntervalMs/ 2;
    private static int minDistanceMeters = 10;

    /**
     * Used for the database, the permission checks and the notifications; the service passes its
     * application context.
     */
    private Context context;

    // Google API for reaching Location Services.
    private GoogleApiClient apiClient;
    // Data used for setting up location updates.
    private LocationRequest locationRequest;
    /**
     * Notification radius in meters, since Location.distanceBetween reports meters; it stays 0
     * until setDistance is called, and with 0 no place passes the strict less-than test in
     * checkPlaces.
     */
    private int distanceFilter;
    /**
     * Set before the permission check in startLocationUpdates, so it is true even when no request
     * was made; stop() reads it to decide whether to remove updates.
     */
    private boolean locating = false;
    /**
     * Starts empty and is replaced by the database query; the same Place objects get their
     * distance overwritten on every fix.
     */
    private List<Place> places = new ArrayList<>();

    CompaniesNearLocator(Context context) {
        this.context = context;
    }

    /**
     * The places table holds the catalogue of the chosen city only (the city screen replaces it on
     * a change of city), so all its places are taken.
     */
    private void handleLocation(int cityId, LatLng currentLocation) {

        // A new DAO is opened for each load and closed once the rows are in the list; if the query
        // returns no rows the list stays empty and the next fix queries again.
        PlaceDao placeDao = new PlaceDao(context);
        placeDao.open();
        places = placeDao.findPlaces(null, false);
        placeDao.close();
        // Distances must be written before checkPlaces reads getDistance.
        measurePlaces(currentLocation);
        checkPlaces(places);
    }

    /**
     * Gives each cached place its distance from the current position.
     */
    private void measurePlaces(LatLng currentLocation) {
        // One-element output array reused for every place; distanceBetween stores the distance in
        // meters at index 0.
        float[] distance = new float[1];
        for (Place place : places) {
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, place.getLat(), place.getLon(), distance);
            place.setDistance(distance[0]);
        }
    }

    private void showPlaceNotification(String title, String address, double distance) {
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with that
        // code, so a tap opens MainActivity through the newest one.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        1,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_company_site_nd) // required
                .setContentTitle(title)
                .setContentText("Адресс: " + address + "\nРасстояние: " + distance)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Адресс: " + address + "\nРасстояние: " + distance));
        Notification notification = builder.build();

        // Every place notification uses id 122, so each one replaces the one before; when several
        // places are in range, only the last in list order stays visible.
        NotificationManagerCompat.from(context).notify(122, notification);
    }

    /**
     * Runs on every fix, so a place that stays in range is notified again after each update.
     * Example: with a filter of 500, a place at 499.6 m is notified and one at exactly 500.0 m is
     * not.
     */
    private void checkPlaces(List<Place> places) {
        for (int i = 0; i < places.size(); i++) {

            if (places.get(i).getDistance() < distanceFilter) {

                showPlaceNotification(places.get(i).getTitle(), places.get(i).getAddress(), places.get(i).getDistance());

            }
        }
    }

    /**
     * The client reports connection success, suspension and failure back to this object and
     * carries only the LocationServices API.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient
                .Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The request must exist before the connection completes, since onConnected passes it to
     * requestLocationUpdates.
     */
    private synchronized void createLocationRequest() {
        locationRequest = LocationRequest
                .create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(updateIntervalMs)
                .setFastestInterval(fastestIntervalMs);
    }

    private void startLocationUpdates() {
        locating = true;
        // Without fine or coarse location permission the request is skipped with no log or
        // callback, and no fixes arrive.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        locating = false;
        // The null check lets this run after the client has already been dropped.
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /**
     * Only the first call does anything. Later calls leave the existing client as it is until
     * stop() releases it.
     */
    public void start() {
        if (apiClient == null) {
            buildApiClient();
            createLocationRequest();
            // connect() returns at once; updates start later in onConnected, and a failure only
            // reaches onConnectionFailed.
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // After reconnecting, onConnected requests updates again.
        apiClient.connect();
    }

    /**
     * While no places are cached, passes the saved city id and the current position on. Otherwise
     * it measures the cached places from the current position and checks them against the filter.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log2.verbose(TAG, "Latitude: " + location.getLatitude() + "\nLongitude: " + location.getLongitude());

        if (places.isEmpty()) {
            handleLocation(PrefsHelper.getInt2(context, "CITY"), new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            measurePlaces(new LatLng(location.getLatitude(), location.getLongitude()));
            checkPlaces(places);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs; the client stays non-null, so start() does nothing until stop() has been
        // called.
        Log2.error(errorTag, "onConnectionFailed: " + result.getErrorMessage());
    }

    public void stop() {
        // Updates are removed while the client is still connected, before it is disconnected.
        if (locating)
            stopLocationUpdates();
        if (apiClient != null) {
            apiClient.disconnect();
            // Dropping the client lets the next start() build and connect a new one; the places
            // list is kept.
            apiClient = null;
        }
    }

    /**
     * Takes effect on the next fix; 0 or less stops all notifications, since distances are never
     * negative.
     */
    public void setDistance(int distance) {
        this.distanceFilter = distance;
    }
}
