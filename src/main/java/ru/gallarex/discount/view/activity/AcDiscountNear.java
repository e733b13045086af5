/*
 * Shows nearby discount places as clustered markers on a Google map, draws a driving or walking
 * route to a tapped marker, and runs a flow that posts the device position and may then scan for
 * stored iBeacons. Places come from the local database through loadPlaces, filtered by category
 * and by the pCoin1Active toggle, and each resetMap call rebuilds the markers. A tap on
 * pCoin2Button requests fused location updates; onLocationChanged removes them, posts the position
 * through syncService, and onJson either finishes or, on status "exists", starts Bluetooth
 * scanning. A matching beacon triggers recordTransaction, which posts online, with the reply in
 * onJsonSecond, or stores the transaction offline. Routes are fetched by two chained AsyncTasks,
 * and the result is drawn on the UI thread.
 */
package ru.gallarex.discount.view.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.companies_near.CompaniesNearService;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.BeaconDao;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.database.PlaceDao;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.category.CatDefault;
import ru.gallarex.discount.model.dto.category.SimpleCategory;
import ru.gallarex.discount.model.dto.company.Place;
import ru.gallarex.discount.presenter.PCoinsPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.BluetoothScanner;
import ru.gallarex.discount.utils.CustomTypefaceSpan;
import ru.gallarex.discount.utils.DirectionsParser;
import ru.gallarex.discount.utils.MarkerClusterRenderer;
import ru.gallarex.discount.utils.NetworkUtils;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PlaceItem;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.ActionCallback;
import ru.gallarex.discount.view.adapters.SimpleCategoryAdapter;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

/**
 * Implements the Play services connection and location listeners, the map-ready callback and the
 * presenter's ActionCallback, so replies to syncService posts arrive in onJson, onError,
 * onJsonSecond and onSecondError.
 */
public class AcDiscountNear extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback, ActionCallback {
    private static final String TAG2 = AcDiscountNear.class.getSimpleName();
    /**
     * RESOLUTION_REQUEST_CODE serves both as the request code for Play services error resolution
     * and as the location update interval in milliseconds: 10000 ms, so FASTEST_INTERVAL is 10000
     * / 2 = 5000 ms. The fields are static and not final, so a change at runtime affects every
     * instance.
     */
    private static int
            RESOLUTION_REQUEST_CODE = 10000,
            FASTEST_INTERVAL = RESOLUTION_REQUEST_CODE / 2,
            MIN_DISTANCE_METERS = 10;
    /**
     * Address of the Directions web service that buildDirectionsUrl puts in front of
     * /maps/api/directions/json. Not final, so it can point at another host.
     */
    public static String directionsBaseUrl = "https://maps.googleapis.com";
    /**
     * Injected in onCreate by DsPlusApp's component and attached to this view there. It sends both
     * the location post and the transaction post, and their results come back through the
     * ActionCallback methods.
     */
    @Inject
    PCoinsPresenter syncService;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private DrawerController drawerController;
    private ToolbarController toolbarHelper;
    private GoogleMap googleMap;
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    private DownloadRouteTask routeTask;
    private Button categoryButton, sortButton;
    private ImageButton drivingModeBtn, walkingModeBtn;
    private ImageButton pCoin2Button;
    private ImageButton companyClientBtn;
    private TextView pCoin1Button;
    /**
     * Sent verbatim as the mode parameter of the directions request; the two mode buttons set it
     * to "driving" or "walking".
     */
    private String travelMode = "driving";
    /**
     * Tracks which mode button is highlighted; toggleTravelMode flips it independently of
     * travelMode.
     */
    private boolean drivingMode = true;
    /**
     * currentLatLng is set only by onLocationChanged. destinationLatLng is set by a marker click
     * and cleared by resetMap. A route is fetched only when both are non-null.
     */
    private LatLng currentLatLng, destinationLatLng;
    private LocationRequest locationRequest;
    private com.google.android.gms.maps.model.Circle circle = null;
    /**
     * Holds the single drawn route line; it is removed before a new one is added, on a map click
     * and in resetMap.
     */
    private Polyline routePolyline = null;
    /**
     * Set true by startLocationUpdates and false by stopLocationUpdates, in both cases only while
     * the client is connected.
     */
    private boolean locationUpdatesRequested = false;
    /**
     * placeList and clusterItems mirror the current markers. resetMap clears them and loadPlaces
     * refills them, and clusterItems is fed back into the cluster manager on every camera idle.
     */
    private List<Place> placeList = new ArrayList<>();
    private List<PlaceItem> clusterItems = new ArrayList<>();
    private LinearLayout modeLayout;
    private View toolbarLining, bottomViewLining;
    private int city;
    /**
     * Created in onMapReady, so it stays null until the map is ready; onResume uses that null to
     * skip resetMap before then.
     */
    private ClusterManager<PlaceItem> clusterManager;
    /**
     * Shared by showProgressDialog and showPcoinProgressDialog, and each call replaces the
     * reference. onJson, onError, showResultDialog and onStop dismiss whichever dialog it
     * currently points at.
     */
    private AlertDialog progressDialog;
    /**
     * Replaced on each bindBeaconScan call and set to null by the cancel button in
     * showProgressDialog; onDestroy stops it if present.
     */
    private BluetoothScanner beaconScanner;

    /**
     * Passed to PlaceDao.findPlaces as the second filter; togglePCoin1 flips it together with the
     * button background.
     */
    private boolean pCoin1Active = false; //статус кнопки рцоитнов
    /**
     * Stored iBeacons loaded by startBeaconMonitoring. The scan callback compares each
     * advertisement against this list and, on a match, swaps in a copy that lacks the matched
     * beacon.
     */
    private List<IBeacon> beacons = new ArrayList<>();
    /**
     * Registered only in startBeaconMonitoring. It is unregistered in showResultDialog, in both
     * dialog cancel buttons and in onStop, and each of those catches IllegalArgumentException,
     * which unregisterReceiver throws for a receiver that is not registered.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Only STATE_ON acts, by calling bindBeaconScan to start a fresh scanner; the
                // other states are only logged. This is how scanning begins when
                // startBeaconMonitoring found Bluetooth off and called restoreBluetoothState(this,
                // true) instead.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log2.verbose("BT", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log2.verbose("BT", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log2.verbose("BT", "STATE_ON");
                        bindBeaconScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log2.verbose("BT", "STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /**
     * SINGLE_TOP reuses this activity if it is already on top instead of stacking a second copy.
     * The caller starts the returned intent.
     */
    public static Intent createIntent(android.support.v7.app.AppCompatActivity activity) {
        Intent intent = new Intent(activity, AcDiscountNear.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * build the Google Directions API URL to request directions between two locations.
     *
     * @param origin     coordinates of source
     * @param dest       coordinates of destination
     * @param directMode direction travel mode, "driving" or "walking"
     * @return address of url
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest, String directMode) {
        // Origin coordinates
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination coordinates
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // sensor disabled
        String sensor = "sensor=false";
        String mode = "mode=" + directMode;

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;

        // Output format
        String output = "json";

        // Building the url to the web service
        return directionsBaseUrl + "/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Removes the route line, forgets the destination, empties both place lists and the cluster
     * manager, then reloads markers for catId through loadPlaces. The category dialog passes null
     * for its "all" entry. The category and sort buttons are made unclickable here, and loadPlaces
     * makes them clickable again at its end. Other overlays are not touched; the category dialog
     * calls googleMap.clear() itself first.
     */
    private void resetMap(String catId) {
        // clean up map
        if (routePolyline != null)
            routePolyline.remove();

        // Clearing the destination stops onLocationChanged and the mode buttons from fetching a
        // route to a marker that is about to disappear.
        if (destinationLatLng != null)
            destinationLatLng = null;

        // clusterManager is null until onMapReady runs.
        if (clusterManager != null)
            clusterManager.clearItems();

        if (placeList != null) {
            placeList.clear();
        }
        if (clusterItems != null) {
            clusterItems.clear();
        }

        if (categoryButton != null) {
            categoryButton.setClickable(false);
        }
        if (sortButton != null) {
            sortButton.setClickable(false);
        }

        loadPlaces(catId);
    }

    /**
     * Closes the pending progress dialog, stops listening for Bluetooth state changes, then shows
     * a one-button result dialog. OK opens MainActivity with 4 only when title equals the literal
     * "Поздравляем"; any other title just closes the dialog. Callers pass titles from getString,
     * so navigation depends on the resource text matching this literal.
     */
    private void showResultDialog(String message, String title) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }
        //отписываемся от BROADCAST при отправке транзакции
        try {
            if (bluetoothReceiver != null)
                unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Log2.verbose("RECEIVER", "bluetoothReceiver is already unregistered");
        }
        // The dialog is built empty from the builder and then given its title, message and button,
        // so the lambda can close over title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ок",
                (dialog1, which) -> {
                    if ("Поздравляем".equals(title)) {
                        startActivity(MainActivity.createIntent(AcDiscountNear.this, 4));
                    }
                    dialog1.cancel();
                }
        );
        dialog.show();
    }

    /**
     * Builds a transaction for a matched beacon and sends it along one of two paths. Online,
     * syncService posts it and the reply arrives in onJsonSecond or onSecondError. Offline, the
     * transaction is stamped with type "transaction.type.SELLER" and inserted through
     * TransactionDao, and the result dialog follows directly from the insert's boolean. The code
     * field joins id and uuid with a colon: id 7 and uuid "abcd" give "7:abcd".
     */
    private void recordTransaction(String beaconId, String beaconUuid, int companyId) {
        final Transaction transaction = new Transaction();
        // The same ANDROID_ID value goes into the location post, so both server calls carry one
        // device id.
        final String deviceId = Settings.Secure.getString(AcDiscountNear.this
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        transaction.setDevice(deviceId);
        transaction.setCompanyId(companyId);
        // Amount, bonus and discount are sent empty or zero; the record is identified by company,
        // client, device and the beacon code.
        transaction.setSumm("");
        transaction.setDiscountVal(0);
        transaction.setClientId(PrefsHelper.getString2(AcDiscountNear.this, "USER_ID"));
        transaction.setBonus("");
        transaction.setCode(beaconId + ":" + beaconUuid);
        // Connectivity is checked once, here. If the online post later fails, onSecondError shows
        // the error dialog and nothing is stored locally.
        final NetworkInfo netInfo = AndroidUtils.getActiveNetworkInfo2(this);
        if (netInfo != null && netInfo.isConnected()) {
            syncService.postTransaction(transaction);
        } else {
            transaction.setType("transaction.type.SELLER");
            final TransactionDao dao = new TransactionDao(this);
            // The DAO is opened before the insert and closed after the dialog is shown; the
            // findAll calls only feed the log.
            dao.open();
            final boolean result = dao.insert(transaction);
            if (!result) {
                showResultDialog(getString(R.string.operations_error), getString(R.string.error));
                Log2.verbose("Db", String.valueOf(dao.findAll()));
                Log2.verbose("Db", String.valueOf(dao.findAll().size()));
            } else {
                showResultDialog(getString(R.string.congratulation_text), getString(R.string.congratulation));
                Log2.verbose("Db", String.valueOf(dao.findAll()));
                Log2.verbose("Db", String.valueOf(dao.findAll().size()));
            }
            dao.close();
        }
    }

    /**
     * send user location to server
     */
    private void sendUserLocation(Location location) {
        // The dialog opens before the post, so it stays visible until onJson or onError dismisses
        // it, or until the user cancels it.
        showPcoinProgressDialog();
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The body carries lat, lon, device_id and a company_id that is 0 on this path.
        JsonObject object = new JsonObject();
        object.addProperty("lat", location.getLatitude());
        object.addProperty("lon", location.getLongitude());
        object.addProperty("device_id", deviceId);
        object.addProperty("company_id", 0);
        syncService.postUserLocation(object);
    }

    /**
     * load places from db
     *
     * @param categoryId category id
     */
    private void loadPlaces(String categoryId) {
        // Reads the places matching the category id and pCoin1Active, and closes PlaceDao before
        // building markers. Each place becomes a PlaceItem, added both to clusterItems and to the
        // cluster manager, with its image URL looked up per company in CompanyDao. cluster() then
        // renders once after the loop. The marker and info-window listeners are rebound on each
        // call, so they capture this call's place list.
        final PlaceDao placeDao = new PlaceDao(this);
        placeDao.open();
        List<Place> places = placeDao.findPlaces(categoryId, pCoin1Active);
        placeDao.close();
        LatLng latLng = null;
        final CompanyDao companyDao = new CompanyDao(this);
        companyDao.open();
        for (Place place : places) {
            latLng = new LatLng(place.getLat(), place.getLon());
            // An empty company name becomes the placeholder text, while a null name stays null
            // because the first condition fails.
            final PlaceItem item = new PlaceItem(latLng.latitude, latLng.longitude,
                    place.getCompanyName() != null && place.getCompanyName().isEmpty() ? "company name not found" : place.getCompanyName(),
                    place.getAddress(), companyDao.getImageUrl(place.getCompanyId()));
            clusterItems.add(item);
            clusterManager.addItem(item);
        }
        companyDao.close();
        clusterManager.cluster();
        placeList.addAll(places);

        // latLng is assigned only inside the loop, so it is still null exactly when findPlaces
        // returned no rows, and then the no_company toast appears.
        if (latLng == null) {
            Toast.makeText(this, getString(R.string.no_company), Toast.LENGTH_SHORT).show();
        }

        // Returning true consumes the click, so the map's default marker handling is skipped and
        // the info window is shown by hand. If no location fix has arrived yet, only
        // destinationLatLng is stored, and onLocationChanged fetches the route once a fix comes.
        googleMap.setOnMarkerClickListener(marker -> {
            marker.showInfoWindow();
            Log2.verbose(TAG2, "id: " + marker.getId() + ", title: "
                    + marker.getTitle());
            // get company marker lat,lon
            double destLat = marker.getPosition().latitude;
            double destLon = marker.getPosition().longitude;

            destinationLatLng = new LatLng(destLat, destLon);
            if (currentLatLng != null) {
                // generate route url
                String directionsUrl = buildDirectionsUrl(currentLatLng, destinationLatLng, travelMode);
                DownloadRouteTask downloadRouteTask = new DownloadRouteTask();

                // run url to find routes
                downloadRouteTask.execute(directionsUrl);
                drivingModeBtn.setVisibility(View.VISIBLE);
                walkingModeBtn.setVisibility(View.VISIBLE);
            }
            return true;
        });
        // Matches the tapped marker's title against each place's company name, and every matching
        // place starts a screen. It opens AcCompany when a network is available and
        // AcDiscountOffline otherwise.
        googleMap.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) marker -> {
            String companyName = marker.getTitle();
            for (Place place : places) {
                if ((companyName.equals(place.getCompanyName()))) {
                    if (NetworkUtils.isNetworkAvailable(AcDiscountNear.this)) {
                        startActivity(AcCompany.newIntent(AcDiscountNear.this, place.getCompanyId(), "", 0, place.getCompanyName(), 0L));
                    } else {
                        startActivity(AcDiscountOffline.createCompanyIntent(AcDiscountNear.this, place.getCompanyId()));
                    }
                }
            }
        });
        //делаем кнопки кликабельными
        categoryButton.setClickable(true);
        sortButton.setClickable(true);
    }

    /**
     * download data from url
     *
     * @param urlString route url
     * @return response body
     * @throws IOException if closing the connection fails
     */
    private String downloadUrl(String urlString) throws IOException {
        // Returns the whole response body with line breaks dropped, because readLine strips them.
        // Any exception while connecting or reading is logged, and the method then returns the
        // empty string it started with.
        String data = "";
        InputStream inputStream = null;
        HttpURLConnection httpUrlConnection = null;

        try {
            URL url = new URL(urlString);

            // create http connection to communicate with url
            httpUrlConnection = (HttpURLConnection) url.openConnection();

            // connect to url
            httpUrlConnection.connect();

            // read from url
            inputStream = httpUrlConnection.getInputStream();
            // InputStreamReader without an explicit charset decodes with the platform default
            // charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer stringBuffer = new StringBuffer();

            String line = "";
            while ((line = reader.readLine()) != null)
                stringBuffer.append(line);

            data = stringBuffer.toString();

            reader.close();
        } catch (Exception exp) {
            Log2.debug("Exception", exp.toString());
        } finally {
            inputStream.close();
            httpUrlConnection.disconnect();
        }

        return data;
    }

    /**
     * download route data from google api
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadRouteTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs off the UI thread; any exception leaves data empty, and that empty text later fails
         * JSON parsing.
         */
        @Override
        protected String doInBackground(String... directionUrl) {
            String data = "";
            try {
                data = downloadUrl(directionUrl[0]);
            } catch (Exception exp) {
                // ignore bad step
            }
            return data;
        }

        /**
         * Runs on the UI thread and chains ParseRoutesTask only when a network is available; with
         * no network the route request ends silently here.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (NetworkUtils.isNetworkAvailable(AcDiscountNear.this)) {
                ParseRoutesTask parseRoutesTask = new ParseRoutesTask();
                parseRoutesTask.execute(result);
            }
        }
    }

    /**
     * Second stage of route fetching: DirectionsParser turns the JSON text, off the UI thread,
     * into routes, each a list of point maps with "lat" and "lng" string values. onPostExecute
     * then draws them on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class ParseRoutesTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            // routes stays null when the text is empty or not valid JSON, and drawRoutes turns
            // that into the route_error toast.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parseRoutes(jObject); //Starts parsing data
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // draw a route if any
            drawRoutes(result);
        }

        /**
         * draw the route with polyline object
         *
         * @param result routes
         */
        protected void drawRoutes(List<List<HashMap<String, String>>> result) {
            // A new PolylineOptions is created for each route and assigned to the same variable,
            // so after the loop only the last route's options remain and only that route is drawn.
            // Each point's strings go through Double.parseDouble.
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // For a null or empty list, lineOptions stays null and the error toast is shown.
            if (result != null) {
                // traversing through routes
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    // add all points and set colors, thickness of drawing line
                    lineOptions.addAll(points);
                    lineOptions.width(5.0F);
                    lineOptions.color(Color.RED);
                }
            }
            // The old line is removed whether or not a new one gets drawn, so a failed fetch
            // leaves no outdated route on the map.
            if (routePolyline != null) {
                // clean up previous route
                routePolyline.remove();
            }
            if (lineOptions != null) {
                // draw route
                routePolyline = googleMap.addPolyline(lineOptions);
            } else {
                Toast.makeText(AcDiscountNear.this, getString(R.string.route_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the beacon search dialog titled with the server message, and isFinishing prevents
     * showing a window for a closing activity. Its cancel button stops and drops the scanner and
     * unregisters the Bluetooth receiver, ending the beacon flow.
     */
    private void showProgressDialog(String beaconName) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            progressDialog = builder.create();
            progressDialog.setTitle(beaconName);
            progressDialog.setMessage(getString(R.string.device_search_with_dots));
            ProgressBar progressBar = new ProgressBar(this);
            progressDialog.setView(progressBar);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
                    (dialog, which) -> {
                        if (beaconScanner != null) {
                            beaconScanner.stopScanning();
                            beaconScanner = null;
                        }
                        try {
                            if (bluetoothReceiver != null)
                                unregisterReceiver(bluetoothReceiver);
                        } catch (IllegalArgumentException e) {
                            Log2.error(TAG2, "bluetoothReceiver not registered ");
                        }
                        dialog.cancel();
                    }
            );
            progressDialog.show();
        }
    }

    /**
     * Asks Play services whether device settings satisfy locationRequest. It is called from
     * onConnected or after permission is granted, so the client is connected and locationRequest
     * already exists.
     */
    private void checkLocationSettings() {
        Log2.verbose("GPS", "mGoogleApiClient is not null");
        LocationSettingsRequest.Builder settingsBuilder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        settingsBuilder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsBuilder.build());
        result.setResultCallback((ResultCallback<LocationSettingsResult>) locationSettingsResult -> {
            final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
            final LocationSettingsStates state = locationSettingsResult.getLocationSettingsStates();
            Log2.verbose("GPS", "status: " + status.toString());
            Log2.verbose("GPS", "state: " + state.toString());
            // SUCCESS starts updates at once. RESOLUTION_REQUIRED opens the system dialog with
            // request code 1000, whose outcome onActivityResult handles.
            // SETTINGS_CHANGE_UNAVAILABLE only logs, so no updates start.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log2.verbose("GPS", "LocationSettingsStatusCodes.SUCCESS");
                    startLocationUpdates();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        Log2.verbose("GPS", "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(AcDiscountNear.this, 1000);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log2.verbose("GPS", "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                    break;
            }
        });
    }

    /**
     * Shows a themed, transparent-window dialog listing categories in a RecyclerView, and reloads
     * the map for the category the user picks.
     */
    private void showCategoryDialog() {
        View customView;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        final LayoutInflater layoutInflater = getLayoutInflater();
        customView = layoutInflater.inflate(R.layout.dialog_map_category_nd, null);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        FrameLayout mainLayout = customView.findViewById(R.id.MapCategoryMainLayout);
        mainLayout.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(this));
        dialog.setView(customView);
        dialog.show();
        final RecyclerView simpleCategoryRecyclerView = customView.findViewById(R.id.DialogMapRecyclerView);
        Type type = new TypeToken<List<SimpleCategory>>() {
        }.getType();
        // The category list is JSON kept in preferences. Gson returns null for a missing string,
        // and both null and an empty list fall back to CatDefault's built-in list.
        String json = PrefsHelper.getString2(this, "category.simple_category.json");
        List<SimpleCategory> dataList = new Gson().fromJson(json, type);
        if (dataList == null || dataList.isEmpty()) {
            Log2.error(TAG2, "simple category list null");
            dataList = CatDefault.getSimpleCategories(this);
        }

        // Drops the "Предложить компанию" entry and any existing "all" entry, so the single "all"
        // entry inserted next with id 0 is the only one and sits at the top.
        for (Iterator<SimpleCategory> iterator = dataList.iterator(); iterator.hasNext(); ) {
            SimpleCategory category = iterator.next();

            if ("Предложить компанию".equals(category.getCategoryName())) {
                iterator.remove();
            }
            if (getString(R.string.all_category).equals(category.getCategoryName())) {
                iterator.remove();
            }
        }
        final SimpleCategory category = new SimpleCategory();
        category.setCategoryId(0);
        category.setCategoryName(getString(R.string.all_category));
        dataList.add(0, category);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        SimpleCategoryAdapter adapter = new SimpleCategoryAdapter();
        adapter.setCategories(dataList);
        adapter.notifyDataSetChanged();
        // A pick clears every marker and route from the map, switches the pCoin1 filter off if it
        // was on, and reloads places; id 0 becomes resetMap(null). If the map is not ready yet,
        // the pick only closes the dialog.
        adapter.setListener(categoryId -> {
            if (googleMap != null) {
                googleMap.clear(); // remove all markers

                if (pCoin1Active) {
                    //обычное состояние кнопки
                    togglePCoin1();
                }

                if (categoryId == 0) {
                    resetMap(null);
                } else {
                    resetMap(String.valueOf(categoryId));
                }
            }
            dialog.cancel();
        });
        simpleCategoryRecyclerView.setLayoutManager(layoutManager);
        simpleCategoryRecyclerView.setAdapter(adapter);
    }

    /**
     * Controls CompaniesNearService from a dialog. OK stops any running instance, starts a new one
     * with the entered distance, and turns the button blue. Cancel stops the service and turns the
     * button grey. The distance field is made visible only for one specific USER_ID value.
     */
    private void showCompanyClientDialog() {
        View customView;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        final LayoutInflater layoutInflater = getLayoutInflater();
        customView = layoutInflater.inflate(R.layout.dialog_company_client_nd, null);
        dialog.setView(customView);
        dialog.show();
        Button companyClientOkBtn = customView.findViewById(R.id.CompanyClientOkBtn);
        Button companyClientCancelBtn = customView.findViewById(R.id.CompanyClientCancelBtn);
        // указание min_distance
        final EditText distanceEdit = customView.findViewById(R.id.distanceEditText);
        // USER_ID is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        final int userId = Integer.parseInt(PrefsHelper.getString2(this, "USER_ID"));
        if (userId == 3405) {
            distanceEdit.setVisibility(View.VISIBLE);
        }
        companyClientOkBtn.setOnClickListener((view) -> {
            // The distance comes straight from the text field, and text that is not an integer
            // throws NumberFormatException.
            int distance = Integer.parseInt(distanceEdit.getText().toString());
            stopService(CompaniesNearService.createIntent(AcDiscountNear.this));
            startService(CompaniesNearService.createIntentWithDistance(AcDiscountNear.this, distance));
            companyClientBtn.setBackgroundColor(ContextCompat.getColor(AcDiscountNear.this, R.color.blueMapBtn));
            dialog.cancel();
        });
        companyClientCancelBtn.setOnClickListener(view -> {
            stopService(CompaniesNearService.createIntent(AcDiscountNear.this));
            companyClientBtn.setBackgroundColor(ContextCompat.getColor(AcDiscountNear.this, R.color.grayOld));
            dialog.cancel();
        });
    }


    /**
     * toggle the highlight of the driving and walking buttons
     */
    private void toggleTravelMode() {
        // The highlight is chosen from the flag before it flips: with drivingMode true, walking
        // gets the theme background and driving turns grey, and then drivingMode becomes false.
        if (drivingMode) {
            walkingModeBtn.setBackgroundResource(ThemeResources.getMainRounded(this));
            drivingModeBtn.setBackgroundResource(R.drawable.light_grey_rounded);
        } else {
            walkingModeBtn.setBackgroundResource(R.drawable.light_grey_rounded);
            drivingModeBtn.setBackgroundResource(ThemeResources.getMainRounded(this));
        }
        drivingMode = !drivingMode;
    }

    /**
     * Works the same way for the filter button: active turns grey and inactive gets the theme
     * colour, then the flag flips, so background and pCoin1Active stay in step as long as only
     * this method changes them.
     */
    private void togglePCoin1() {
        if (pCoin1Active) {
            pCoin1Button.setBackgroundResource(R.drawable.light_grey_rounded);
        } else {
            pCoin1Button.setBackgroundResource(ThemeResources.getMainRounded(this));
        }
        pCoin1Active = !pCoin1Active;
    }

    /**
     * show gps location progress dialog
     */
    private void showPcoinProgressDialog() {
        // Shown by sendUserLocation while the location post is in flight. Cancel asks the
        // presenter to cancel the post and unregisters the Bluetooth receiver.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            progressDialog = builder.create();
            progressDialog.setTitle(getString(R.string.getting_pcoins_2));
            progressDialog.setMessage(getString(R.string.device_search_with_dots));
            ProgressBar progressBar = new ProgressBar(this);
            progressDialog.setView(progressBar);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
                    (dialog, which) -> {
                        syncService.cancelLocationPost();
                        try {
                            if (bluetoothReceiver != null)
                                unregisterReceiver(bluetoothReceiver);
                        } catch (IllegalArgumentException e) {
                            Log2.error(TAG2, "bluetoothReceiver not registered ");
                        }
                        dialog.cancel();
                    }
            );
            progressDialog.show();
        }
    }

    /**
     * A new BluetoothScanner is created on every call, and this runs again on each STATE_ON
     * broadcast. The callback is set after stopScanning, and startScanning runs last. The
     * previous scanner is stopped first.
     */
    private void bindBeaconScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log2.verbose("BT", "IBeaconUtils was created");
            if (beaconScanner != null)
                beaconScanner.stopScanning();
            beaconScanner = new BluetoothScanner(this);
            //начало сканирования
            beaconScanner.init();
            beaconScanner.stopScanning();
            beaconScanner.setCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Each raw advertisement is wrapped with its RSSI and a timestamp, so the
                        // bluetoothlelib classes can classify it, and only iBeacon records go
                        // further.
                        final ScanRecord scanRecord = result.getScanRecord();
                        final int rssi = result.getRssi();
                        final uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice ibeaconDevice = new uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice(result.getDevice(), rssi,
                                scanRecord.getBytes(), System.currentTimeMillis());
                        final uk.co.alt236.bluetoothlelib.device.beacon.BeaconType type = uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils.getBeaconType(ibeaconDevice);
                        if (type == uk.co.alt236.bluetoothlelib.device.beacon.BeaconType.IBEACON) {
                            final uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice ibeacon = new uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice(ibeaconDevice);
                            // Only results where ibeacon.getAccuracy() is below 5.0 are compared against the
                            // stored beacons; all other advertisements are dropped here.
                            if (ibeacon.getAccuracy() < 5.0) {
                                final String scanUuid = ibeacon.getUUID();
                                final int scanMajor = ibeacon.getMajor();
                                final int scanMinor = ibeacon.getMinor();
                                Log2.verbose("FROM_SCAN", scanUuid + "\n" + scanMajor + "\n" + scanMinor);
                                // A match needs all three values to agree: UUID compared
                                // case-insensitively, plus major and minor.
                                for (IBeacon beacon : beacons) {
                                    Log2.verbose("FROM_BD", beacon.getUuid() + "\n" + beacon.getMajor() + "\n" + beacon.getMinor());
                                    if (scanUuid.toLowerCase().equals(beacon.getUuid().toLowerCase())
                                            && scanMajor == beacon.getMajor()
                                            && scanMinor == beacon.getMinor()) {
                                        if (beaconScanner != null) {
                                            // Scanning is paused around recordTransaction and
                                            // resumed right after it. On the offline path the
                                            // transaction is inserted synchronously before
                                            // scanning resumes. The matched beacon is left out
                                            // of beacons until startBeaconMonitoring reloads them.
                                            beaconScanner.stopScanning();
                                            recordTransaction(String.valueOf(beacon.getId()), beacon.getUuid(), beacon.getCompanyId());
                                            // The loop is iterating the old list, so the beacon is
                                            // removed from a fresh copy instead. The iteration
                                            // therefore continues over the unchanged old list
                                            // without a ConcurrentModificationException.
                                            beacons = new ArrayList<>(beacons);
                                            beacons.remove(beacon);
                                            // продолжаем после отправки транзакции
                                            beaconScanner.startScanning();
                                        }
                                        Log2.verbose("SCAN", "SCANNED AND SEND");
                                    } else
                                        Log2.verbose("SCAN", "DON'T SCANNED AND DON'T SEND");
                                }
                            }
                        }
                    }
                }
            });
            if (beaconScanner != null)
                beaconScanner.startScanning();
        } else {
            // The ScanCallback-based BLE API needs API 21, so on older devices nothing is scanned.
            Log2.verbose("LOLY", "IT'S NOT LOLY");
        }
    }

    /**
     * Reloads stored beacons from the database, which also brings back any beacon removed after a
     * match. On API 21+ and only if at least one beacon exists, it registers for Bluetooth state
     * changes. It then starts scanning immediately, or calls restoreBluetoothState(this, true) and
     * leaves the start to the STATE_ON broadcast.
     */
    private void startBeaconMonitoring() {
        beacons = loadBeacons();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!beacons.isEmpty()) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothReceiver, filter);
                if (BluetoothScanner.isBluetoothEnabled()) {
                    bindBeaconScan();
                } else {
                    BluetoothScanner.restoreBluetoothState(this, true);
                }
            }
        }
    }

    /**
     * Opens BeaconDao, reads all rows, closes it and logs each row; the returned list is what the
     * scan callback matches against.
     */
    private List<IBeacon> loadBeacons() {
        BeaconDao beaconDao = new BeaconDao(this);
        beaconDao.open();
        final List<IBeacon> beacons = beaconDao.findAll();
        beaconDao.close();
        Log2.verbose("LIST", String.valueOf(beacons.size()));
        for (IBeacon beacon : beacons) {
            Log2.verbose("FROM_BD", beacon.getUuid() + "\n" + beacon.getMajor() + "\n" + beacon.getMinor());
        }
        return beacons;
    }

    /**
     * Reconnecting makes onConnected run again, which repeats the permission check and the
     * settings check.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log2.error("LOCATION", "CONNECTION SUSPEND");
        //при разрыве коннекта переподключаемся
        googleApiClient.connect();
    }

    /**
     * Stores the position, refetches the route when a destination is set, and centres the camera
     * at zoom 19. It then removes updates, so requesting stops after this fix. With a network the
     * position is posted; without one, stopLocationUpdates is simply called again.
     */
    @Override
    public void onLocationChanged(Location location) {
        // remember current location
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        Log2.verbose("LOCATION", "onLocationChanged: " + location.getLongitude() + "  " + location.getLatitude());
        if (destinationLatLng != null) {
            String directionsUrl = buildDirectionsUrl(currentLatLng, destinationLatLng, travelMode);
            DownloadRouteTask downloadRouteTask = new DownloadRouteTask();
            downloadRouteTask.execute(directionsUrl);
        }
        // googleMap is assigned in onMapReady, and this call expects that to have happened before
        // the first fix.
        CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(currentLatLng, 19);
        googleMap.moveCamera(upd);
        if (googleApiClient != null) stopLocationUpdates();
        if (NetworkUtils.isNetworkAvailable(this)) {
            sendUserLocation(location);
        } else {
            stopLocationUpdates();
        }
    }

    /**
     * Request code 111 routes the user's answer to onRequestPermissionsResult, which calls
     * checkLocationSettings if permission is granted. When permission is already held, the
     * settings check runs directly.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 111);
        } else {
            checkLocationSettings();
        }
    }

    /**
     * When Play services offers a resolution, it is started with request code
     * RESOLUTION_REQUEST_CODE, 10000; without a resolution the error code is only logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log2.error("LOCATION", "Connection result: " + result.getErrorCode());
        if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(this, RESOLUTION_REQUEST_CODE);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log2.verbose("LOCATION", "Location services connection failed with code " + result.getErrorCode());
        }
    }

    /**
     * method is called when google map is up and running
     *
     * @param googleMap map
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and builds the cluster manager with the custom renderer. All other
        // listeners and the first resetMap are set up only when fine location permission is
        // already held; without it, places load only when onResume next calls resetMap.
        this.googleMap = googleMap;
        clusterManager = new ClusterManager<>(getApplicationContext(), this.googleMap);
        // настройка кластера маркеров
        clusterManager.setRenderer(new MarkerClusterRenderer(AcDiscountNear.this, this.googleMap, clusterManager));
        if (ContextCompat.checkSelfPermission(AcDiscountNear.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Each time the camera stops, the cluster manager is emptied and refilled from
            // clusterItems, so clusters are recomputed for the new zoom; an empty list is skipped.
            googleMap.setOnCameraIdleListener(() -> {
                Log2.verbose("LISTENER", "onCameraIdle");
                if (clusterItems != null && !clusterItems.isEmpty()) {
                    // поновой
                    clusterManager.clearItems();
                    clusterManager.addItems(clusterItems);
                    clusterManager.cluster();
                }
            });
            // A tap on the empty map hides the mode buttons and removes the route line, but
            // destinationLatLng stays set, so the next location fix fetches and draws the route
            // again.
            googleMap.setOnMapClickListener((GoogleMap.OnMapClickListener) marker -> {
                drivingModeBtn.setVisibility(View.GONE);
                walkingModeBtn.setVisibility(View.GONE);
                if (routePolyline != null) {
                    routePolyline.remove();
                }
            });
            googleMap.setMyLocationEnabled(true);
            // Returning true replaces the default my-location handling with a jump to the last
            // stored fix at zoom 19; before the first fix, the button does nothing.
            googleMap.setOnMyLocationButtonClickListener(() -> {
                if (currentLatLng != null) {
                    CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(currentLatLng, 19);
                    googleMap.moveCamera(upd);
                }
                return true;
            });
            // смещаем маркер моего местоположения на экране
            final Display display = getWindowManager().getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            int width = displaySize.x;
            int height = displaySize.y;
            // Top padding is half the screen height passed through AndroidUtils.pxToDp, plus the
            // action bar height, which shifts the map's centre and my-location point down. Bottom
            // padding is two action bar heights and right padding is 6. For a display 1920 px
            // tall, pxToDp receives 960.
            googleMap.setPadding(0, (int) AndroidUtils.pxToDp(height / 2, this) + AndroidUtils.getActionBarSize(this), 6,
                    AndroidUtils.getActionBarSize(this) * 2);

            UiSettings uiSettings = googleMap.getUiSettings();
            //включаем возможность зумирования
            uiSettings.setZoomControlsEnabled(true);
            // включаем возможность перемещения камеры вверх/вниз с помощью двух пальцев.
            uiSettings.setTiltGesturesEnabled(true);
            // включаем кнопку «мое местоположение».
            uiSettings.setMyLocationButtonEnabled(true);

            resetMap(null);
        }
    }

    @Override
    public void onJson(JsonObject object) {
        Log2.verbose(TAG2, object.toString());
        if (!object.isJsonNull() && "ok".equals(object.get("status").getAsString())) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
            } else {
                Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
            }
            String incPcoins = object.get("incoming_pcoin").getAsString();
            if ("0".equals(incPcoins)) {
                Toast.makeText(this, object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        } else if ("exists".equals(object.get("status").getAsString())) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
            }
            showProgressDialog(object.get("message").getAsString());
            startBeaconMonitoring();
        }
        stopLocationUpdates();
    }

    @Override
    public void onError(HttpException e) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }
        e.printStackTrace();
        stopLocationUpdates();
    }

    @Override
    public void onJsonSecond(JsonObject object) {
        // транзакция записана
        if (object.has("error")) {
            showResultDialog(object.get("error").getAsString(), getString(R.string.error));
        } else if (object.has("meta")) {
            if (!object.get("meta").isJsonNull() && object.get("meta").getAsJsonObject().has("message")) {
                if (!object.get("meta").getAsJsonObject().get("message").isJsonNull()) {
                    showResultDialog(object.get("meta").getAsJsonObject().get("message").getAsString(),
                            getString(R.string.congratulation));
                }
                JsonObject meta = object.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(meta));
                final String incomingPCoin = meta.get("incoming_pcoin").getAsString();
                if (!"0".equals(incomingPCoin)) {
                    NotificationHelper.getInstance(this).showCoinsNotification(incomingPCoin);
                }
            }
        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }
    }

    @Override
    public void onSecondError(HttpException e) {
        e.printStackTrace();
        showResultDialog(getString(R.string.operations_error), getString(R.string.error));
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection and failure callbacks with only the
        // LocationServices API; connect() is called separately, by onCreate and onResume.
        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build();
    }

    protected synchronized void createLocationRequest() {
        // Uses balanced power accuracy, a 10000 ms interval and a 5000 ms fastest interval; the
        // interval reuses the value of RESOLUTION_REQUEST_CODE.
        locationRequest = LocationRequest.create().
                setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).
                setInterval((long) RESOLUTION_REQUEST_CODE).
                setFastestInterval(FASTEST_INTERVAL);
    }

    /**
     * Does nothing unless googleApiClient.isConnected() is true. locationUpdatesRequested tells onStop
     * whether any updates need removing.
     */
    protected void stopLocationUpdates() {
        if (googleApiClient.isConnected()) {
            locationUpdatesRequested = false;
            // Removes this activity as the listener, matching what startLocationUpdates
            // registered.
            if (googleApiClient != null && googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    protected void startLocationUpdates() {
        // Does nothing while the client is disconnected. The flag is set before the permission
        // check, so it can read true even when no request was made for lack of permission.
        if (googleApiClient.isConnected()) {
            locationUpdatesRequested = true;
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 from checkLocationSettings is handled: accepting the settings
        // change starts updates, and cancelling only logs.
        switch (requestCode) {
            case 1000:
                switch (resultCode) {
                    case RESULT_OK:
                        Log2.verbose("GPS", "RESULT_OK");
                        startLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        Log2.verbose("GPS", "RESULT_CANCELED");
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_discount_near_nd);

        // Injection has to come before attachView below, since syncService is null until then.
        DsPlusApp.getComponent().inject(this);

        // запоминаем текущее состояние о BT
        BluetoothScanner.rememberBluetoothState(this);

        syncService.attachView(this);

        // меню слева и его контроллер
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        // меню внизу
        AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);
        // Marks index 2 as the current tab; the second argument false keeps the navigation
        // callback from firing.
        bottomNavigation.setCurrentItem(2, false);

        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining = findViewById(R.id.bottomViewLining);
        bottomViewLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining.setAlpha(0.85f);

        drawerController = new DrawerController(this, navigationView,
                drawerLayout, DrawerItems.getItems(this));
        drawerController.loadUserInfo();
        drawerController.setActivityNavigation();
        // onResume calls updateBadges on this manager, so it must be created here.
        badgesManager = BadgeManager.create(AcDiscountNear.this, bottomNavigation, drawerController);

        // toolbar конфигурим
        Toolbar toolbar = findViewById(R.id.ToolbarBar);
        toolbarHelper = new ToolbarController(AcDiscountNear.this, toolbar);
        toolbarHelper.setLeftButtonImage(R.drawable.ic_drawer_menu);
        toolbarHelper.setRightButtonImage(R.drawable.ic_search_with_white_bg);
        toolbarHelper.bindSearchDialogButton();
        toolbarHelper.setTitle(getString(R.string.discounts_near));
        toolbarHelper.setActionBar();
        toolbarHelper.setupDrawer(drawerLayout);

        routeTask = new DownloadRouteTask();
        // get my city
        city = PrefsHelper.getInt2(this, "CITY");
        // find ui elements on activity
        categoryButton = (Button) findViewById(R.id.CategoryButton);
        sortButton = (Button) findViewById(R.id.SortButton);
        drivingModeBtn = (ImageButton) findViewById(R.id.DrivingModeBtn);
        walkingModeBtn = (ImageButton) findViewById(R.id.WalkingModeBtn);
        modeLayout = (LinearLayout) findViewById(R.id.ModeLayout);
        companyClientBtn = (ImageButton) findViewById(R.id.CompanyClientBtn);
        pCoin1Button = (TextView) findViewById(R.id.pCoin1Btn);
        pCoin2Button = (ImageButton) findViewById(R.id.pCoin2Btn);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.DiscountNearNd);
        // getMapAsync calls onMapReady later, so googleMap and clusterManager stay null until
        // then.
        mapFragment.getMapAsync(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // createLocationRequest runs before connect() because the resulting onConnected may call
        // checkLocationSettings, which reads locationRequest.
        if (googleApiClient == null) {
            // initialize google services
            buildGoogleApiClient();
            createLocationRequest();
            googleApiClient.connect();
        }
        // The initial highlight matches drivingMode = true and travelMode = "driving".
        walkingModeBtn.setBackgroundResource(R.drawable.light_grey_rounded);
        drivingModeBtn.setBackgroundResource(ThemeResources.getMainRounded(this));
        categoryButton.setBackgroundResource(ThemeResources.getMainRounded(this));

        categoryButton.setOnClickListener(view -> showCategoryDialog());
        // CustomTypefaceSpan applies the coin font from index 3 to the end, which in this
        // four-character text covers only its last character.
        SpannableString spanString = new SpannableString("2503");
        spanString.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), 3, spanString.length(), 0);
        pCoin1Button.setText(spanString);
        pCoin1Button.setBackgroundResource(R.drawable.light_grey_rounded);
        // Each tap flips the pCoin1 filter and rebuilds the markers with the new value.
        pCoin1Button.setOnClickListener(view -> {
            togglePCoin1();
            resetMap(null);
            Log2.verbose(TAG2, "p coin 1");
        });
        pCoin2Button.setBackgroundResource(ThemeResources.getMainRounded(this));
        // Starts the location flow: the next fix passes through onLocationChanged into the
        // location post.
        pCoin2Button.setOnClickListener(view -> {
            startLocationUpdates();
            Log2.verbose(TAG2, "p coin 2");
        });
        sortButton.setBackgroundResource(ThemeResources.getMainRounded(this));
        sortButton.setOnClickListener(view -> {
            if (placeList.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.operations_error),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // Both mode buttons set travelMode and toggle the highlight, then fetch the route again
        // when both ends are known.
        drivingModeBtn.setOnClickListener((v) -> {
            travelMode = "driving";
            toggleTravelMode();
            // get new route location
            if (currentLatLng != null && destinationLatLng != null) {
                String directionsUrl = buildDirectionsUrl(currentLatLng, destinationLatLng, travelMode);
                DownloadRouteTask downloadRouteTask = new DownloadRouteTask();

                // run url to find routes
                downloadRouteTask.execute(directionsUrl);
            }
        });

        walkingModeBtn.setOnClickListener((v) -> {
            travelMode = "walking";
            toggleTravelMode();
            // get new route location
            if (currentLatLng != null && destinationLatLng != null) {
                String directionsUrl = buildDirectionsUrl(currentLatLng, destinationLatLng, travelMode);
                DownloadRouteTask downloadRouteTask = new DownloadRouteTask();

                // run url to find routes
                downloadRouteTask.execute(directionsUrl);
            }
        });

        companyClientBtn.setOnClickListener((v) -> showCompanyClientDialog());
    }

    @Override
    protected void onPause() {
        // AppLockManager is told about pauses both here and in onStop.
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Code 111 comes from onConnected. A denial shows the no_gps toast and leaves location
        // updates off.
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log2.verbose("PERMISSION", "PackageManager.PERMISSION_GRANTED");
                    checkLocationSettings();
                } else {
                    Toast.makeText(this, getString(R.string.no_gps), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Reconnects the client that onStop disconnected, and the resulting onConnected repeats
        // the permission and settings checks. Once the map is ready and clusterManager is
        // non-null, markers are rebuilt from the database on every resume.
        super.onResume();
        badgesManager.updateBadges();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Карта");
        // connect to google api
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }

        // rebuild places clusters
        if (clusterManager != null && placeList != null && clusterItems != null) {
            resetMap(null);
        }
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // onStop only unregisters the Bluetooth state receiver, so any running scanner is stopped
        // here.
        super.onDestroy();
        if (beaconScanner != null)
            beaconScanner.stopScanning();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log2.verbose("MAP", "on stop");
        // возвращаем пред состояние BT
        BluetoothScanner.restoreBluetoothState(this, false);
        if (googleApiClient.isConnected()) {
            if (locationUpdatesRequested) {
                stopLocationUpdates();
            }
            googleApiClient.disconnect();
        }
        try {
            if (bluetoothReceiver != null)
                unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Log2.error(TAG2, "bluetoothReceiver not registered ");
        }
        if (syncService != null)
            syncService.detachView();
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        AppLockManager.onActivityPaused(this);
    }
}
