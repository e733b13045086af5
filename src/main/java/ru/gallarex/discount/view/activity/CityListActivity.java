/*
 * Lets the user pick a city, either by typing into a search field that filters a city-only Places
 * autocomplete list or by filling that field from a one-off device location fix. A confirmed
 * choice goes to the injected presenter through loadCity, which answers in onCityPlaces. That
 * method stores the city in preferences, empties the company cache and starts company loading,
 * whose progress drives cityProgressBar until openNextScreen leaves the screen. onResume picks the
 * path on each resume: with a stored city and no "giveMeCity" action it skips the search and
 * checks company timestamps, otherwise it runs the location permission and settings flow. The same
 * googleApiClient serves both the autocomplete adapter and the fused location calls.
 */
package ru.gallarex.discount.view.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.CompaniesPresenter2;
import ru.gallarex.discount.model.dto.city_places.CityPlaces;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.adapters.PlaceAutocompleteAdapter;
import ru.gallarex.discount.view.CityPlacesView;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

/**
 * Implements the Google API callbacks for googleApiClient, LocationListener so fused location
 * fixes come back here, and CityPlacesView so the presenter can report city and company loading.
 */
public class CityListActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, CityPlacesView {
    private static final String TAG3 = CityListActivity.class.getSimpleName();

    /**
     * Interval in milliseconds for createLocationRequest: 10 * 1000 = 10 000 ms, and the fastest
     * interval below is half of that by integer division, 5 000 ms.
     */
    private static int MAX_UPDATE_INTERVAL = 10 * 1000;
    private static int FASTEST_UPDATE_INTERVAL = MAX_UPDATE_INTERVAL / 2;
    private static int MIN_DISPLACEMENT = 10;


    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ProgressBar progressBar, cityProgressBar;
    private View toolbarLining, bottomViewLining;
    private FrameLayout bottomFrame;
    private EditText searchCityEditText;

    private LinearLayout loadProgressLayout;

    /**
     * Set once in onCreate: 0 when the action is "giveMeCity", otherwise the city id stored under
     * the "CITY" preference.
     */
    int cityId = 0;
    /**
     * Intent action read in onCreate; the value "giveMeCity" changes onResume, the lock handling
     * in onPause and onStop, and the exit path in openNextScreen.
     */
    private String action;
    private ListView cityListView;
    private PlaceAutocompleteAdapter cityAdapter;
    private ru.gallarex.discount.database.CompanyDao companyCache;
    private ru.gallarex.discount.views.drawer.DrawerController drawerController;
    /**
     * Holds the one location dialog on screen at a time; showLocationDialog dismisses any earlier
     * one before it replaces it.
     */
    private AlertDialog progressDialog;
    // Google client to interact with Google API
    protected GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Injected at the top of onCreate, before super.onCreate, so it is set by the time attachView
     * runs after setContentView.
     */
    @Inject
    CompaniesPresenter2 cityPlacesLoader;

    /**
     * Animates the progress bar by the given amount
     */
    private ObjectAnimator animateProgress(ProgressBar bar, int value) {
        // Animates from the bar's current progress to current + value over 1000 ms. For example,
        // progress 30 with value 50 goes 30 to 80. ProgressBar clamps progress to its max. The
        // animator is returned so hideLoading can attach an end listener.
        ObjectAnimator animation = ObjectAnimator
                .ofInt(bar,
                        "progress",
                        bar.getProgress(),
                        bar.getProgress() + value);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        return animation;
    }

    /**
     * Проси включить GPS
     */
    private void requestLocationSettings() {
        Log2.verbose("GPS", "mGoogleApiClient is not null");
        // Reads locationRequest, so createLocationRequest must have run first; onCreate
        // calls it only when it builds googleApiClient.
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks Play services to show the enable-location dialog without a "never" choice when the
        // settings need changing.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                Log2.verbose("GPS", "status: " + status);
                Log2.verbose("GPS", "state: " + state);
                // SUCCESS shows the dialog and starts updates right away. RESOLUTION_REQUIRED
                // opens the system dialog, whose answer comes back to onActivityResult.
                // SETTINGS_CHANGE_UNAVAILABLE is only logged, so no fix arrives and the user
                // searches by hand.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS: {
                        Log2.verbose("GPS", "LocationSettingsStatusCodes.SUCCESS");
                        showLocationDialog();
                        startLocationUpdates();
                        break;
                    }
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
                        try {
                            Log2.verbose("GPS", "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                            // Request code 99 must match the case in onActivityResult. If the
                            // intent cannot be sent, the exception is swallowed and nothing
                            // further happens.
                            status.startResolutionForResult(CityListActivity.this, 99);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                    }
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
                        Log2.verbose("GPS", "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                    }
                }
            }
        });
    }

    private void showLocationDialog() {
        // Kept in progressDialog so the location callback, stopLocationUpdates and the search
        // watcher can dismiss it. Each of them checks it for null first.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setTitle("Определяем ваше местоположение...");
        progressDialog.setMessage("");
        progressDialog.setView(new ProgressBar(this));
        // The cancel button only closes the dialog.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
                (dialog, which) -> dialog.cancel());
        progressDialog.show();
    }

    /**
     * Switches the screen to its loading state. The keyboard is hidden first, while
     * coordinatorLayout is still in the layout. Nothing in this class sets these views back to
     * visible; loading ends in openNextScreen, which finishes the activity.
     */
    private void showCityLoading() {
        AndroidUtils.hideKeyboard(this, coordinatorLayout);
        appBarLayout.setVisibility(View.GONE);
        drawerLayout.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.GONE);
        loadProgressLayout.setVisibility(View.VISIBLE);
    }

    private void openNextScreen() {
        Log2.verbose(TAG3, "toScreen method!");

        // With "giveMeCity" the activity finishes and returns to whatever started it. Otherwise it
        // starts MainActivity and finishes, so Back does not return to city selection.
        if ("giveMeCity".equals(action)) {
            Toast.makeText(this, "Данные обновлены!", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {

            startActivity(MainActivity.createIntentWithFlags(this,
                    0, true));

            finish();
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log2.verbose(TAG3, "CONNECTION SUSPENDED");
    }

    /**
     * Runs when a connection to the Google API client could not be established.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Shows the numeric error code from the ConnectionResult in a short toast.
        Toast.makeText(this, "Could not connect to Google API Client: Error "
                + result.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the bar's max to total and adds pageSize to its current progress. For example, total
     * 120 and pageSize 50 from progress 0 animates 0 to 50, and a second call animates 50 to 100.
     */
    @Override
    public void onScroll(int total, int pageSize) {
        cityProgressBar.setMax(total);
        animateProgress(cityProgressBar, pageSize);
    }


    @Override
    public void onCityPlaces(CityPlaces cityPlaces) {
        // Saves the chosen city under "CITY" (narrowed to int) and "CITY_NAME". onResume, onPause,
        // onStop and onOptionsItemSelected read "CITY" to decide their branch.
        Log2.verbose(TAG3, cityPlaces.getCityId() + " " + cityPlaces.getCity().getName());
        PrefsHelper.putInt2(this, "CITY", (int) cityPlaces.getCityId());
        PrefsHelper.putString2(this, "CITY_NAME", cityPlaces.getCity().getName());
        Log2.verbose(TAG3, "Start loading companies: " + Calendar.getInstance().getTime());

        // Empties the company cache between open and close so the new city's companies do not mix
        // with the old ones. The two findAll sizes are only logged.
        companyCache.open();
        Log2.error(TAG3, "last: " + String.valueOf(companyCache.findAll().size()));
        companyCache.clear();
        Log2.error(TAG3, "deleted: " + String.valueOf(companyCache.findAll().size()));
        companyCache.close();

        Log2.verbose(TAG3, "CITY ID: " + cityPlaces.getCityId());
        // Starts company loading for the new city. Of this class's view methods, onScroll advances
        // the progress bar, and showLoading and hideLoading lead to openNextScreen.
        cityPlacesLoader.loadCompanies(cityPlaces.getCityId(), 1, 50);
    }


    /**
     * Fills the search field with the city found for the received location
     */
    @Override
    public void onLocationChanged(Location location) {
        Log2.verbose(TAG3, "LOCATION: " + location.getLatitude() + ", " + location.getLongitude());
        // Reverse-geocodes in the default locale and asks for at most one address. The first
        // address's locality is then written into the search field.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> listAddresses =
                    geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            1);
            if (listAddresses != null && listAddresses.size() > 0) {
                Log2.verbose(TAG3, "CITY BY LOCATION: " + listAddresses.get(0).getLocality());
                // setText fires searchTextWatcher, which filters the city list by this name and
                // closes the location dialog.
                searchCityEditText.setText(listAddresses.get(0).getLocality());
            } else {
                Log2.verbose(TAG3, "CITY BY LOCATION NOT FOUND ");
            }

            // Moves the cursor to the end of the text. This runs whether or not an address was
            // found.
            searchCityEditText.setSelection(searchCityEditText.getText().length());
            // The dialog is closed and updates are stopped after the first fix, so each location
            // request fills the field at most once.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
            stopLocationUpdates();

        } catch (IOException e) {
            // The IOException path also dismisses the dialog and calls stopLocationUpdates, so
            // the screen ends up in the same state whether or not geocoding worked.
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
            stopLocationUpdates();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log2.verbose(TAG3, "CONNECTED");
    }

    /**
     * Создание сервиса узнавания местоположения
     */
    protected synchronized void createLocationRequest() {
        // Balanced power accuracy, with updates every 10 s and no faster than every 5 s.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval((long) MAX_UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
        ;
    }

    /**
     * Отключение эвентов для сервиса узнавания местоположения
     */
    protected void stopLocationUpdates() {
        // Closing the dialog here as well lets every caller that stops updates also clear the
        // "locating" state.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        // Skipped when there is no client, or when isConnected() returns false.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, CityListActivity.this);
        }
    }

    /**
     * Активация эвента последней локации
     */
    protected void startLocationUpdates() {
        // Does nothing unless ACCESS_FINE_LOCATION is already granted. This activity is passed as
        // the LocationListener, so fixes arrive in onLocationChanged(Location).
        if (googleApiClient.isConnected() && ContextCompat.checkSelfPermission(CityListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient,
                    locationRequest,
                    this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 99 is the resolution started in requestLocationSettings. RESULT_OK means location
        // was switched on and follows the same path as SUCCESS there. RESULT_CANCELED leaves the
        // user to search by hand, and any other code is ignored.
        switch (requestCode) {
            case 99:
                switch (resultCode) {
                    case RESULT_OK:
                        Log2.verbose("GPS", "RESULT_OK");
                        showLocationDialog();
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
    public void onCreate(Bundle savedInstanceState) {
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);

        // googleApiClient is an instance field, so each new activity instance builds its own
        // client. enableAutoManage ties the connection to this activity's lifecycle.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addApi(LocationServices.API)
                    .enableAutoManage(this, this)
                    .build();

            // Runs before connect so locationRequest exists when onResume later calls
            // requestLocationSettings.
            createLocationRequest();
            googleApiClient.connect();
        }


        setContentView(R.layout.activity_city_list_red);
        // Registers this activity as the presenter's view. It must follow setContentView because
        // the callbacks touch views found below.
        cityPlacesLoader.attachView(this, this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cityListView = (ListView) findViewById(R.id.listView3);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.ac_city_list_base_layout);
        coordinatorLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        searchCityEditText = (EditText) findViewById(R.id.searchCityEditText);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        loadProgressLayout = (LinearLayout) findViewById(R.id.loadProgressLayout);
        loadProgressLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        cityProgressBar = (ProgressBar) findViewById(R.id.cityProgressBar);
        bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);

        cityProgressBar.setIndeterminate(false);

        AndroidUtils.hideKeyboardOnTouch(coordinatorLayout, this);

        // Limits autocomplete predictions to cities. The adapter queries through the same
        // googleApiClient.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                .build();
        cityAdapter = new PlaceAutocompleteAdapter(this, googleApiClient, null, typeFilter);

        // Choosing a prediction opens a confirmation dialog. Confirming starts loadCity and
        // switches to the loading state, and the result returns in onCityPlaces. Cancelling only
        // dismisses the dialog.
        cityAdapter.setOnPlaceSelectedListener((cityName, secondaryText, placeId) -> {
            Log2.verbose(TAG3, cityName + ", " + secondaryText + ", " + placeId);
            DiyDialog dialog = DiyDialog.create(this, getLayoutInflater());
            dialog.addText(getString(R.string.choose_city, cityName));
            dialog.addSecondButton(getString(R.string.cancel))
                    .setOnClickListener(view -> dialog.dismiss());

            dialog.addFirstButton(getString(R.string.choose))
                    .setOnClickListener(view -> {
                        cityPlacesLoader.loadCity(cityName, secondaryText, placeId);
                        showCityLoading();

                        dialog.dismiss();
                    });
            dialog.show();
        });
        cityListView.setAdapter(cityAdapter);

        cityListView.setTextFilterEnabled(true);

        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining = findViewById(R.id.bottomViewLining);
        bottomViewLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining.setAlpha(0.85f);

        // Init view and controllers
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);
        drawerController = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        drawerController.setActivityNavigation();
        // The badge manager is refreshed on every onResume.
        badgesManager = BadgeManager.create(this, bottomNavigation, drawerController);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, toolbar, R.drawable.ic_back_arrow_round,
                getString(R.string.city));
        toolbarController.setLeftButtonImage(R.drawable.ic_drawer_menu);
        toolbarController.setupDrawer(drawerLayout);

        companyCache = new ru.gallarex.discount.database.CompanyDao(getApplicationContext());
        ViewStyler.applyFont(coordinatorLayout, DsPlusApp.regularFont);

        // The action may be null; each comparison puts the literal first, so a null action just
        // counts as not "giveMeCity".
        action = getIntent().getAction();

        // With "giveMeCity" the id is 0 even when a city is stored, so the user can choose again.
        cityId = "giveMeCity".equals(action)
                ? 0
                : PrefsHelper.getInt2(this, "CITY");

        Log2.verbose(TAG3, "CITY ID: " + String.valueOf(PrefsHelper.getInt2(this, "CITY")));

        String afterSMS = getIntent() == null ? null : getIntent().getStringExtra("activity");

        progressBar.setVisibility(View.GONE);


        // Registered last, after cityAdapter exists, although onTextChanged still checks
        // cityAdapter for null.
        searchCityEditText.addTextChangedListener(searchTextWatcher);
    }


    /**
     * Filters only when the text has at least one non-space character, so "  " is skipped while
     * "Mo" is filtered. Every edit, typed or set from geocoding, closes the location dialog.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence cs, int arg1,
                                  int arg2, int arg3) {
            if (cityAdapter != null && !cs.toString().replace(" ", "").isEmpty()) {
                cityAdapter.getFilter().filter(cs.toString());
            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();

            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This local reads the preference afresh and hides the cityId field.
            int cityId = PrefsHelper.getInt2(this, "CITY");
            // With no stored city, the auth preferences are overwritten with the string "null"
            // rather than removed, and the user goes back to authentication. With a city stored,
            // Home acts as Back.
            if (cityId == 0) {    // Возвращаем настройки на авторизацию если выбор города не произошел
                PrefsHelper.putString2(this, "AUTH_TOKEN", "null");
                PrefsHelper.putString2(this, "ACCESS", "null");
                PrefsHelper.putString2(this, "USER_ID", "null");
                PrefsHelper.putString2(this, "COMPANY_ID", "null");
                startActivity(new Intent(this, AcAuthentication.class));
                finish();
            } else {
                onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AndroidUtils.hideKeyboard(this, coordinatorLayout);

        Log2.verbose(TAG3, "onPause. Action: " + action);
        // Same condition as in onResume and onStop: lock handling applies only while no city is
        // stored or when re-picking through "giveMeCity".
        if (PrefsHelper.getInt2(this, "CITY") == 0 || "giveMeCity".equals(action)) {
            AppLockManager.onActivityPaused(this);
            Log2.verbose(TAG3, "onPause. Action Saved");
        }
    }


    /**
     * Ответ с диалога от пользователя на дозвол использовать геолокацию
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 111: {
                // Code 111 matches the requestPermissions call in onResume. An empty grantResults,
                // as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log2.verbose("PERMISSION", "PackageManager.PERMISSION_GRANTED");
                    requestLocationSettings();
                } else {
                    Toast.makeText(this, getString(R.string.no_gps), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PrefsHelper.getInt2(this, "CITY") == 0 || "giveMeCity".equals(action)) {
            AppLockManager.onActivityStarted(this);
        }
        // The preference is read fresh on every resume. With a stored city and no "giveMeCity"
        // action, the screen goes straight to loading and the keyboard is kept hidden. With no
        // stored city, location settings are asked if permission is granted, else the permission. With
        // "giveMeCity", neither branch runs and the user searches by hand.
        if (PrefsHelper.getInt2(this, "CITY") != 0 && !"giveMeCity".equals(action)) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            showCityLoading();
            cityPlacesLoader.checkCompaniesTimestamp(this,
                    PrefsHelper.getInt2(this, "CITY"));
        } else if (!"giveMeCity".equals(action)) {
            // Включить GPS или попросить включить
            if (ContextCompat.checkSelfPermission(CityListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLocationSettings();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
            }
            // Opens the keyboard so the user can type a city while location is resolved.
            AndroidUtils.toggleKeyboard(this);
        }

        badgesManager.updateBadges();

        AndroidUtils.initAnalytics(((DsPlusApp) getApplication()), "Выбор города");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log2.verbose(TAG3, "onStop. Action: " + action);
        // Stops the presenter's work whenever the activity leaves the foreground.
        if (cityPlacesLoader != null) {
            cityPlacesLoader.onStop();
        }
        if (PrefsHelper.getInt2(this, "CITY") == 0 || "giveMeCity".equals(action)) {
            AppLockManager.onActivityPaused(this);
            Log2.verbose(TAG3, "onStop. Action Saved");
        }
    }

    @Override
    public void showLoading() {
        // Leaves at once with no progress animation, unlike hideLoading.
        Log2.verbose(TAG3, "Stop loading companies: " + Calendar.getInstance().getTime());
        openNextScreen();
    }

    @Override
    public void hideLoading() {
        // Resets max to 100 and adds 100, which takes the bar to full from any starting progress.
        // The next screen opens when the animation ends; a cancelled Animator also reports
        // onAnimationEnd.
        cityProgressBar.setMax(100);
        animateProgress(cityProgressBar, 100).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                openNextScreen();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

}
