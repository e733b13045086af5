/*
 * Lets the user pick a company, either from a grid of stored companies or from a search dialog,
 * then shows a QR code and a form for the purchase sum and the bonus to spend. A purchase is
 * confirmed either by PIN through sendPurchase or, on Lollipop and later when the company has
 * stored beacons, by finding a nearby matching iBeacon through sendSellerPurchase. Online, both go
 * through the injected presenter, whose replies return through the OfferBonusCallback methods;
 * offline, they are saved to the local transaction table. Google location services run alongside:
 * a settings check, location fixes sent to the presenter, and a fallback to Bluetooth scanning.
 * Fields such as companyId, discountValue and beacons are set when a company is chosen and read by
 * every later step.
 */
package ru.gallarex.discount.view.activity;

import android.app.ProgressDialog;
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
import android.graphics.Bitmap;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.BeaconDao;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.presenter.TransactionPresenter2;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.BluetoothScanner;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.NetworkUtils;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.OfferBonusCallback;
import ru.gallarex.discount.view.adapters.ShowRoomAdapter;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.InfoDialog;
import ru.gallarex.discount.views.SearchDialog;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;
import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;

/**
 * Implements GoogleApiClient.ConnectionCallbacks with empty bodies, LocationListener through
 * onLocationChanged, and OfferBonusCallback, whose methods the presenter calls once onCreate has
 * run presenter.setView(this).
 */
public class GlobalDiscountOfflineActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener, OfferBonusCallback {
    private static final String TAG = GlobalDiscountOfflineActivity.class.getSimpleName();
    /**
     * Ten seconds in milliseconds (10000). The fastest interval is half of it, 5000 ms. Both feed
     * createLocationRequest.
     */
    private static int locationInterval = 10 * 1000;
    private static int fastestLocationInterval = locationInterval / 2;
    private static int maxRetries = 10;

    private NavigationView navigationView;
    private DrawerController navigationDrawerHelper;
    private DrawerLayout drawerLayout;
    private TextView selectCompanyView;
    private TextView companyNameView;
    private ShowRoomAdapter companyAdapter;
    private RecyclerView companyRecycler;
    private GridLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    @Inject TransactionPresenter2 presenter;
    private NestedScrollView contentScrollView;
    private View toolbarLining;
    private View bottomLining;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Stays 0 until a company is chosen. buildQrCodeText, both send methods and onLocationChanged
     * read it, so a QR code shown before any selection embeds 0.
     */
    private int companyId = 0;
    private int discountValue = 0;
    /**
     * Set by the grid click handler and used as the title argument when the location settings
     * callback or onActivityResult opens the beacon search dialog.
     */
    private String pendingCompanyName = "";
    private TextView discountText;
    private ImageView barcodeImage;
    private EditText summEdit;
    private EditText bonusEdit;
    private BadgeManager bottomNavigationHelper;
    private SearchDialog companyDialog;
    private TextView summWithDiscountText;
    private TextView bonusText;
    private BluetoothScanner beaconScanner;
    private AlertDialog showRoomTransactionDialog;
    private AlertDialog confirmDialog;
    private Button sendButton;
    private Button reportButton;
    /**
     * Filled only by onBonus when the server reports a non-zero balance. The bonus watcher clears
     * any entry above it, so while it is 0 every positive bonus entry is rejected.
     */
    private float bonusBalance  = 0;
    /**
     * Written by the summ watcher as the discounted sum cut down to an int and read by the bonus
     * watcher. Example: sum 999 at 5% gives 949.05, stored as 949.
     */
    private int discountedSum = 0;
    /**
     * Written by the bonus watcher with the amount shown after subtracting the entered bonus.
     */
    private float summAfterBonus = 0;
    /**
     * onActivityResult drops any result that arrives while this is false and then sets it to true.
     * The grid click handler sets it before a resolution dialog can answer.
     */
    private boolean activityResultReady = false;
    /**
     * Not assigned until applyDiscount or the grid click handler loads it from BeaconDao.
     * registerBluetoothReceiver, showConfirmDialog and the scan callback dereference it, so a
     * company must be chosen before they run.
     */
    private List<IBeacon> beacons;


    /**
     * Registered for ACTION_STATE_CHANGED by registerBluetoothReceiver and showConfirmDialog. When
     * Bluetooth was off at registration, those methods call restoreBluetoothState(this, true)
     * instead of scanning, and this receiver starts the scan once the adapter reports STATE_ON.
     * The other states are only logged.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing and lands in the empty default
                // branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log2.verbose("BT","STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log2.verbose("BT","STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log2.verbose("BT","STATE_ON");
                        startBeaconScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log2.verbose("BT","STATE_TURNING_ON");
                        break;
                    default:
                }
            }
        }
    };

    /**
     * Routes a company picked in the search dialog or found by the toolbar beacon search. Internet
     * shops get a promo code request, whose reply arrives in onJson. Flag 10 opens the AcCompany
     * screen, and only when a network is available. Every other company fills the discount form in
     * this activity.
     */
    private void applyDiscount(int id, String category, String name, int globalDiscount,boolean isInternetShop,long flag) {

        if (isInternetShop){
            presenter.loadPromoCode(1176);
        }
        else if (flag == 10){
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The 0 argument and the flag are passed to AcCompany unchanged.
                startActivity(AcCompany.newIntent(this,id,category,0,name,flag));
            } else {
                Toast.makeText(this,getString(R.string.need_internet),Toast.LENGTH_SHORT).show();
            }

        }


        else {
            Log2.verbose("COUNT", "I COUNTER, COUNT ME xD");
            // companyId and discountValue must be assigned before buildQrBitmap below, because the
            // QR text embeds both.
            companyId = id;
            discountValue = globalDiscount;
            // Reloads the company's beacons so that showConfirmDialog and the scan callback match
            // against this company.
            beacons = loadBeacons(companyId);
            summEdit.setVisibility(View.VISIBLE);
            summWithDiscountText.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            // The discount percentage is formatted into the string resource's placeholder.
            discountText.setText(getString(R.string.your_discount, globalDiscount));
            selectCompanyView.setText(name);
            barcodeImage.setImageBitmap(buildQrBitmap());
            setupDiscountWatchers(globalDiscount);
            // The bonus balance can only be fetched online. onBonus later shows or hides the bonus
            // fields. Offline, they stay hidden and the bonus text sent with a purchase remains
            // empty.
            NetworkInfo nInfo = AndroidUtils.getActiveNetworkInfo2(this);
            if (nInfo != null && nInfo.isConnected()) {
                String clientId = PrefsHelper.getString2(this, "USER_ID");
                presenter.loadUserBonus(clientId, String.valueOf(id));
            } else {
                bonusEdit.setVisibility(View.GONE);
                bonusText.setVisibility(View.GONE);
            }
            // Closes the search dialog when this was reached from its list. A toolbar find may
            // arrive with the dialog already closed.
            if (companyDialog.isShowing()) companyDialog.dismiss();
        }
    }

    /**
     * Replaces any previous reference with a new spinner dialog. showResultDialog, onJsonCreate
     * and onDeleteError dismiss it through this field. Its one button, labelled cancel but placed
     * in the positive slot, only cancels the dialog.
     */
    private void showBeaconSearchDialog(String companyName) {
        showRoomTransactionDialog = new AlertDialog.Builder(this).create();
        showRoomTransactionDialog.setTitle(getString(R.string.getting_pcoins,companyName));
        showRoomTransactionDialog.setMessage(getString(R.string.device_search_with_dots));
        showRoomTransactionDialog.setView(new ProgressBar(this));
        showRoomTransactionDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.cancel),
                (dialog, which) -> dialog.cancel());
        showRoomTransactionDialog.show();
    }

    /**
     * Common end point of both purchase paths and of several presenter replies. It closes the
     * confirm and search dialogs, drops the Bluetooth receiver, then shows the header and message
     * in a fresh dialog.
     */
    private void showResultDialog(String message, String header) {
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
        if (showRoomTransactionDialog != null && showRoomTransactionDialog.isShowing()){
            showRoomTransactionDialog.dismiss();
            Log2.verbose("DIAL","showRoomTransactionDialog != null and showing");
        } else Log2.verbose("DIAL","showRoomTransactionDialog == null or don't showing");

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it lets the several cleanup paths call this in any order and more than once.
        try {
            if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
        }catch (IllegalArgumentException e){
            Log2.verbose("RECEIVER","bluetoothReceiver is already unregistered");
        }



        AlertDialog showRoomDialog = new AlertDialog.Builder(this).create();
        showRoomDialog.setTitle(header);
        showRoomDialog.setMessage(message);
        showRoomDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                "Ок",
                (dialog, which) -> {
                    // OK leaves for MainActivity (argument 4) and finishes this activity only when
                    // the header equals this exact literal. Any other header just closes the
                    // dialog.
                    if ("Поздравляем".equals(header)) {
                        startActivity(MainActivity.createIntent(this,4));
                        finish();
                    }
                    dialog.cancel();
                });
        showRoomDialog.show();
    }

    /**
     * PIN path for a purchase. It copies the current form values into a Transaction, sends it
     * through presenter.sendPinCode when connected, and otherwise stores it locally and reports
     * the outcome at once. Online, the progress dialog stays up until a presenter callback
     * dismisses it.
     */
    private void sendPurchase(String pinCode) {
        progressDialog.show();
        Transaction transaction = new Transaction();
        // ANDROID_ID identifies this device in the transaction, the same value the QR text
        // carries.
        transaction.setDevice(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        Log2.verbose("COMP_ID", ""+String.valueOf(companyId));
        transaction.setCompanyId(companyId);
        // The sum and the bonus are sent as raw text. The send button guarantees a non-empty sum,
        // but the bonus may be an empty string.
        transaction.setSumm(summEdit.getText().toString());
        transaction.setDiscountVal(discountValue);
        transaction.setClientId(PrefsHelper.getString2(this, "USER_ID"));
        transaction.setBonus(bonusEdit.getText().toString());
        transaction.setPin(pinCode);
        // buildQrCodeText generates a new random token on each call, so this code differs from the
        // one drawn in the QR image.
        transaction.setCode(buildQrCodeText());

        NetworkInfo nInfo = AndroidUtils.getActiveNetworkInfo2(this);
        if (nInfo != null && nInfo.isConnected()) {
            presenter.sendPinCode(transaction);
        } else {
            progressDialog.dismiss();
            // The type string marks a stored row as a client PIN purchase, as opposed to the
            // seller type written by sendSellerPurchase.
            transaction.setType("transaction.type.CLIENT");
            TransactionDao transactionDao = new TransactionDao(this);
            transactionDao.open();
            // save reports success as a boolean. Either outcome goes through showResultDialog,
            // which also unregisters the Bluetooth receiver.
            boolean save = transactionDao.save(transaction);
            if (!save) {
                showResultDialog(getString(R.string.operations_error), getString(R.string.error));
                Log2.verbose("Db",String.valueOf(transactionDao.getAll()));
                Log2.verbose("Db",String.valueOf(transactionDao.getAll().size()));
            } else {
                showResultDialog(getString(R.string.congratulation_text), getString(R.string.congratulation));
                Log2.verbose("Db", String.valueOf(transactionDao.getAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.getAll().size()));
            }
            transactionDao.close();
        }
    }

    /**
     * Beacon path for a purchase, called from the scan callback on a match. It builds the same
     * Transaction as sendPurchase but with no PIN, and the code is the beacon id and UUID joined
     * by a colon. For example, id 7 with UUID u becomes "7:u". Online, it uses
     * presenter.sendTransactionByManager.
     */
    private void sendSellerPurchase(String beaconId, String beaconUuid) {
        progressDialog.show();
        Transaction transaction = new Transaction();
        transaction.setDevice(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        Log2.verbose("COMP_ID", ""+String.valueOf(companyId));
        transaction.setCompanyId(companyId);
        transaction.setSumm(summEdit.getText().toString());
        transaction.setDiscountVal(discountValue);
        transaction.setClientId(PrefsHelper.getString2(this, "USER_ID"));
        transaction.setBonus(bonusEdit.getText().toString());
        transaction.setCode(beaconId+":"+beaconUuid);
        NetworkInfo nInfo = AndroidUtils.getActiveNetworkInfo2(this);
        if (nInfo != null && nInfo.isConnected()) {
            presenter.sendTransactionByManager(transaction);
        } else {
            // Offline rows from this path carry the seller type, which tells them apart from PIN
            // purchases in the same table.
            transaction.setType("transaction.type.SELLER");
            TransactionDao transactionDao = new TransactionDao(this);
            transactionDao.open();
            boolean save = transactionDao.save(transaction);
            // The progress dialog is closed before the result dialog opens, so both are never
            // shown together.
            progressDialog.dismiss();

            if (!save) {
                showResultDialog(getString(R.string.operations_error), getString(R.string.error));
                Log2.verbose("Db", String.valueOf(transactionDao.getAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.getAll().size()));
            } else {
                showResultDialog(getString(R.string.congratulation_text), getString(R.string.congratulation));
                Log2.verbose("Db", String.valueOf(transactionDao.getAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.getAll().size()));
            }
            transactionDao.close();
        }
    }

    /**
     * Asks the Settings API whether locationRequest can be satisfied; apiClient and
     * locationRequest must already be built, as onCreate does. With canAsk true (grid click), the
     * answer leads to the beacon search dialog plus either location updates or Bluetooth scanning.
     * With canAsk false (onCreate), success and unavailability do nothing, but a needed resolution
     * still launches the system dialog.
     */
    private void checkLocationSettings(boolean canAsk) {
        Log2.verbose("GPS", "mGoogleApiClient is not null");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks Play services to always show the resolution dialog when settings need changing.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();
            final LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
            Log2.verbose("GPS", "status: " + status.toString());
            Log2.verbose("GPS", "state: " + locationSettingsStates.toString());
            switch (status.getStatusCode()) {
                // On success, only location updates start here. Bluetooth scanning is started
                // later by onJsonCreate on status "exists" or by onDeleteError.
                case LocationSettingsStatusCodes.SUCCESS:
                    Log2.verbose("GPS", "LocationSettingsStatusCodes.SUCCESS");
                    if (canAsk) {
                        showBeaconSearchDialog(pendingCompanyName);
                        startLocationUpdates();

                    }
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        Log2.verbose("GPS", "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                        // Request code 1000 is the one onActivityResult matches. The user's answer
                        // arrives there, not here.
                        status.startResolutionForResult(this, 1000);
                    } catch (IntentSender.SendIntentException e) {
                        // The dialog could not be shown, so the settings stay unavailable.
                        if (canAsk) {
                            showBeaconSearchDialog(pendingCompanyName);
                            stopLocationUpdates();
                            registerBluetoothReceiver();
                        }
                    }
                    break;
                // Location cannot be enabled, so location updates are skipped and the flow goes
                // straight to beacon scanning.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    if (canAsk) {
                        showBeaconSearchDialog(pendingCompanyName);
                        stopLocationUpdates();
                        registerBluetoothReceiver();
                    }
                    Log2.verbose("GPS", "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                    break;
            }
        });
    }

    /**
     * Opens BeaconDao, reads the company's stored beacons, closes the DAO before returning and
     * logs each entry. size() is called on the result, so the DAO must return a list, possibly
     * empty, not null.
     */
    private List<IBeacon> loadBeacons(int companyId) {
        BeaconDao beaconDao = new BeaconDao(this);
        beaconDao.open();
        List<IBeacon> beacons = beaconDao.getBeacons(companyId);
        beaconDao.close();
        Log2.verbose("LIST", "companyId: " + companyId + ", " + String.valueOf(beacons.size()));
        for (IBeacon beacon : beacons) {
            Log2.verbose("FROM_BD", beacon.getUuid() + "\n" + beacon.getMajor() + "\n" + beacon.getMinor());
        }
        return beacons;
    }


    private void setupDiscountWatchers(int globalDiscount) {
        // Fraction of the sum left to pay. A discount of 15 gives 0.85, so a sum of 200 becomes
        // 170.
        float priceToPay = (100 - globalDiscount) / 100f;
        summEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                float discountedSum;
                // An empty field or a lone decimal point would make Float.parseFloat throw, so
                // both only reset the label.
                if (!summEdit.getText().toString().isEmpty() && !".".equals(summEdit.getText().toString())) {
                    // The display rounds to whole units with %.0f. Example: 200 at 0.85 shows 170;
                    // with 20 entered as bonus it shows 150.
                    float tmpSumm = Float.parseFloat(summEdit.getText().toString()) * priceToPay;
                    if (bonusEdit.getText().toString().isEmpty()) {
                        summWithDiscountText.setText(getString(R.string.summ_with_discount).
                                concat(" " + String.format(Locale.ENGLISH, "%.0f", tmpSumm)));
                    } else {
                        discountedSum = tmpSumm - Float.parseFloat(bonusEdit.getText().toString());
                        summWithDiscountText.setText(getString(R.string.summ_with_discount).
                                concat(" " + String.format(Locale.ENGLISH, "%.0f", discountedSum)));
                    }
                    // The field is qualified because the local variable of the same name shadows
                    // it. The stored value is the pre-bonus discounted sum cut to an int.
                    GlobalDiscountOfflineActivity.this.discountedSum = (int) tmpSumm;
                } else {
                    summWithDiscountText.setText(getString(R.string.summ_with_discount));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A one-element array lets the anonymous watcher below change a value captured from this
        // method. It starts as discountedSum at setup time.
        final float[] payRes = {discountedSum};
        bonusEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                float summBonus = 0;
                String bonusStr = bonusEdit.getText().toString();
                if (!bonusStr.isEmpty()) {
                    // The bonus is parsed as a whole number, while bonusBalance is a float from
                    // the server.
                    summBonus = Integer.parseInt(bonusStr);
                }
                if (summBonus > bonusBalance) {
                    // Clearing the text fires this watcher again with an empty string, which takes
                    // the last branch and shows the plain discounted sum.
                    bonusEdit.setError(getString(R.string.bonus_limit));
                    bonusEdit.setText("");
                } else if (!bonusStr.isEmpty()) {

                    if (bonusStr.length() > 1) {

                        String bns = bonusStr.substring(0, bonusStr.length() - 1);

                        payRes[0] = discountedSum + Integer.parseInt(bns);

                    }

                    // Example: with discountedSum 170 and bonus "20", 170 - 20.0 = 150.0, shown
                    // through String.valueOf as "150.0".
                    float summ = Float.parseFloat(bonusStr);

                    payRes[0] = discountedSum - summ;
                    summWithDiscountText.setText(getString(R.string.summ_with_discount).
                            concat(" " + String.valueOf(payRes[0])));


                    summAfterBonus = payRes[0];
                    // After the display, the holder goes back to the bonus-free sum, and only
                    // summAfterBonus keeps the reduced amount.
                    payRes[0] = discountedSum;


                } else {
                    // An empty bonus shows discountedSum as an int, for example "170", without a
                    // decimal part.
                    payRes[0] = discountedSum;
                    summWithDiscountText.setText(getString(R.string.summ_with_discount).
                            concat(" " + String.valueOf(discountedSum)));
                }
            }
        });
    }

    /**
     * Returns the form to the state onCreate sets up. applyDiscount then shows the sum field and
     * send button again, while the bonus fields wait for onBonus.
     */
    private void hideDiscountFields() {
        selectCompanyView.setVisibility(View.VISIBLE);
        companyNameView.setVisibility(View.GONE);
        summEdit.setVisibility(View.GONE);
        bonusEdit.setVisibility(View.GONE);
        summWithDiscountText.setVisibility(View.GONE);
        bonusText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
    }

    /**
     * Tapping the QR image leads here and swaps the image back for the company grid.
     */
    private void showCompanyList() {
        companyRecycler.setVisibility(View.VISIBLE);
        barcodeImage.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the QR bitmap each time, so it carries the current companyId and a fresh random
     * token.
     */
    private void showBarcode() {
        barcodeImage.setVisibility(View.VISIBLE);
        companyRecycler.setVisibility(View.GONE);
        barcodeImage.setImageBitmap(buildQrBitmap());
    }

    /**
     * Called when the toolbar beacon search finishes without finding a company, and not while the
     * activity is finishing.
     */
    private void showEmptyDialog() {
        DiyDialog dialog = DiyDialog.create(this, getLayoutInflater());
        dialog.addText(getString(R.string.device_search_empty));
        dialog.addFirstButton("Ок").setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Runs only on Lollipop and later. Any running scanner is stopped and replaced, so only one
     * scanner with one callback is live. For each result, the callback builds a BluetoothLeDevice
     * from the raw scan record, keeps only iBeacons estimated under 5 metres, and compares each
     * with the selected company's beacons. A match beeps, sends a seller purchase and stops
     * scanning.
     */
    private void startBeaconScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Log2.verbose("BT","IBeaconUtils was created");
            if (beaconScanner != null) beaconScanner.stopScanning();
            beaconScanner = new BluetoothScanner(this);
            beaconScanner.init();
            beaconScanner.stopScanning();
            beaconScanner.setCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ScanRecord scanRecord = result.getScanRecord();
                        int rssi = result.getRssi();
                        BluetoothLeDevice parcel = new BluetoothLeDevice(
                                result.getDevice(),
                                rssi,
                                scanRecord.getBytes(),
                                System.currentTimeMillis());

                        // BeaconUtils classifies the advertisement from its bytes. Only iBeacon
                        // frames expose UUID, major and minor.
                        if (BeaconUtils.getBeaconType(parcel) == BeaconType.IBEACON) {
                            IBeaconDevice iBeacon = new IBeaconDevice(parcel);
                            // only beacons closer than 5 metres are taken into account
                            if(iBeacon.getAccuracy() < 5.0) {
                                final String uuid = iBeacon.getUUID();
                                final int major = iBeacon.getMajor();
                                final int minor = iBeacon.getMinor();
                                Log2.verbose("FROM_SCAN", uuid + "\n" + major + "\n" + minor);


                                // Every stored beacon of the selected company is tried against the
                                // one just seen.
                                for (IBeacon aBeacon: beacons) {

                                    Log2.verbose("FROM_BD", aBeacon.getUuid() + "\n" +
                                            aBeacon.getMajor() + "\n" + aBeacon.getMinor());


                                    // UUIDs are compared after lowercasing both sides, so letter
                                    // case in stored or advertised UUIDs does not matter. Major
                                    // and minor must be equal numbers.
                                    if (uuid.toLowerCase().equals(aBeacon.getUuid().toLowerCase()) &&
                                            major == aBeacon.getMajor() && minor == aBeacon.getMinor()) {

                                        // The confirm dialog's cancel button sets beaconScanner to
                                        // null. A result delivered after that sends nothing.
                                        if (beaconScanner != null) {
                                            beaconScanner.playBeep();
                                            GlobalDiscountOfflineActivity.this.sendSellerPurchase(String.valueOf(aBeacon.getId()),aBeacon.getUuid());
                                            beaconScanner.stopScanning();
                                        }
                                        Log2.verbose("SCAN", "SCANNED AND SEND");
                                    } else {
                                        Log2.verbose("SCAN", "DON'T SCANNED AND DON'T SEND");
                                    }
                                }

                            }

                        }
                    }

                }
            });
            if (beaconScanner != null) {
                beaconScanner.startScanning();
            }
        } else Log2.verbose("LOLI","IT'S NOT LOLY");
    }

    /**
     * Starts the Bluetooth fallback for beacon confirmation. It does nothing in airplane mode,
     * below Lollipop, or when the selected company has no stored beacons. If Bluetooth is off, it
     * asks BluetoothScanner to switch it on and lets bluetoothReceiver start the scan on STATE_ON.
     */
    private void registerBluetoothReceiver(){
        if (!AndroidUtils.isAirplaneModeOn(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !beacons.isEmpty()) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothReceiver,filter);
                if (BluetoothScanner.isBluetoothEnabled()) {
                    startBeaconScan();
                } else {
                    BluetoothScanner.restoreBluetoothState(this,true);
                }
            }
        }
    }

    /**
     * Opens the purchase confirmation with a numeric PIN field and a snapshot of the displayed
     * total. When beacons are usable, it also starts beacon scanning right away, so either a
     * matched beacon (sendSellerPurchase) or the confirm button with a PIN (sendPurchase) can
     * complete the purchase. Both buttons unregister the receiver.
     */
    private void showConfirmDialog(){
        confirmDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.linear_layout, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_layout);
        LinearLayout.LayoutParams pinPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in raw pixels, not density-independent units.
        pinPrm.setMargins(32,0,34,0);
        LinearLayout.LayoutParams sumPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sumPrm.setMargins(42,0,34,0);
        EditText editPin = new EditText(this);
        editPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPin.setLayoutParams(pinPrm);
        TextView sumText = new TextView(this);
        // The total text is copied once when the dialog opens and does not follow later edits.
        sumText.setText(summWithDiscountText.getText());
        sumText.setLayoutParams(sumPrm);
        confirmDialog.setTitle(getString(R.string.confirm_purchase));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !beacons.isEmpty()) {
            // The message differs by whether beacon confirmation is possible, using the same
            // condition as the scan start below.
            confirmDialog.setMessage(getString(R.string.confirm_purchase_bte));
        } else {
            confirmDialog.setMessage(getString(R.string.confirm_purchase_pin));
        }
        layout.addView(editPin);
        layout.addView(sumText);
        confirmDialog.setView(layout);
        // Back presses and outside touches cannot close it, so one of the two buttons, each with
        // its own cleanup, must be used.
        confirmDialog.setCancelable(false);
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
            // Stopping and clearing beaconScanner makes any scan result still in flight skip the
            // send, because the callback checks the field for null.
            dialog.cancel();
            if (beaconScanner != null) {
                beaconScanner.stopScanning();
                beaconScanner = null;
            }
            if (confirmDialog.isShowing()) confirmDialog.dismiss();
            try {
                if (bluetoothReceiver != null) {
                    unregisterReceiver(bluetoothReceiver);
                }
            } catch (IllegalArgumentException e){
                Log2.verbose(TAG,"bluetoothReceiver is already unregistered");
            }

        });


        // Same start sequence as registerBluetoothReceiver, without the airplane mode check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !beacons.isEmpty()) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver,filter);
            if (BluetoothScanner.isBluetoothEnabled()) {
                startBeaconScan();
            } else {
                BluetoothScanner.restoreBluetoothState(this,true);
            }
        }
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.to_confirm), (dialog, which) -> {
                // The PIN text is sent as typed, even if it is empty.
                sendPurchase(editPin.getText().toString());
                if (confirmDialog.isShowing()) confirmDialog.dismiss();

                try {
                    if (bluetoothReceiver != null) {
                        unregisterReceiver(bluetoothReceiver);
                    }
                } catch (IllegalArgumentException e){
                    Log2.verbose("RECEIVER","bluetoothReceiver is already unregistered");
                }
                dialog.cancel();
            });
        confirmDialog.show();
    }

    /**
     * Returns null for null content or when the writer rejects the arguments with
     * IllegalArgumentException. Otherwise it turns the BitMatrix into a bitmap whose size comes
     * from the matrix, not from the requested width and height.
     */
    private static Bitmap createQrBitmap(String content, BarcodeFormat format, int width,
                                         int height) throws WriterException {
        Bitmap bitmap = null;
        if (content != null) {
            // A character-set hint is added only when chooseEncoding finds a character above 0xFF.
            // Otherwise hints stays null and the writer uses its default.
            String contentEncoding = chooseEncoding(content);
            Map<EncodeHintType, Object> hints = null;
            if (contentEncoding != null) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, contentEncoding);
            }
            MultiFormatWriter writer2 = new MultiFormatWriter();
            BitMatrix result;
            try {
                result = writer2.encode(content, format, width, height, hints);
            } catch (IllegalArgumentException iae) {
                return bitmap;
            }
            int width2 = result.getWidth();
            int height2 = result.getHeight();
            int[] pixels = new int[width2 * height2];
            for (int y = 0; y < height2; y++) {
                // Pixels are stored row by row: pixel (x, y) sits at y * width2 + x. With width
                // 200, (5, 2) lands at index 405.
                int offset = y * width2;
                for (int x = 0; x < width2; x++) {
                    // Set modules become opaque black and unset ones opaque white.
                    pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            // RGB_565 has no alpha channel, which is enough for a two-colour image.
            bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
        }
        return bitmap;
    }

    /**
     * Encodes a new buildQrCodeText string as a 200 by 200 QR code. On WriterException, it logs
     * the trace and returns null, and the ImageView receiving it then shows no image.
     */
    private Bitmap buildQrBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = createQrBitmap(buildQrCodeText(), BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Joins five fields with "&": companyId, a random token, discountValue, the device's
     * ANDROID_ID and the stored USER_ID. The token changes on every call, so no two calls give the
     * same text.
     */
    private String buildQrCodeText() {
        String deviceToken = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        StringBuilder sb = new StringBuilder();

        // Sixty-two characters: ten digits and twenty-six letters in each case, matching the
        // multiplier 62 below.
        String symbols = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";

        // Math.random() * 30 truncates to 0–29, so the token is 10 to 39 characters long.
        int n = (int) (Math.random() * 30) + 10;
        for (int i = 0; i < n; i++) {
            // (int)(Math.random() * 62) gives an index in 0–61, which always falls inside symbols.
            sb.append(symbols.charAt((int) (Math.random() * 62)));
        }
        String customerToken = PrefsHelper.getString2(this, "USER_ID");
        return companyId + "&" + sb.toString() + "&" + discountValue + "&" + deviceToken + "&" +
                customerToken;
    }

    /**
     * Scans for the first character above 0xFF and returns "UTF-8" at once. Text made only of
     * characters up to 0xFF returns null, so no encoding hint is set.
     */
    private static String chooseEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Empty. Location updates are started only from the settings callback and onActivityResult,
     * not on connection.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(final Bundle bundle) {

    }

    /**
     * Each fix is sent to the presenter with the device's ANDROID_ID and the company selected when
     * the fix arrives.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log2.verbose(TAG, location.toString());
        String device = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        presenter.sendUserLocation(location, device, companyId);
    }

    /**
     * Reply to the promo code request from applyDiscount. A "success" status shows the "result"
     * value inside the promo code message, and anything else shows the generic error. Both go in a
     * dialog closed by its only button.
     */
    @Override
    public void onJson(JsonObject jsonObject) {
        if (jsonObject.get("status").getAsString().equals("success")) {
            final String message = getString(R.string.input_promo_code_for_discount,
                    jsonObject.get("result").getAsString());
            InfoDialog dialog = InfoDialog.create(this, getLayoutInflater());
            dialog.setMessage(message);
            dialog.addButton(getString(R.string.close))
                    .setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } else {
            InfoDialog dialog = InfoDialog.create(this, getLayoutInflater());
            dialog.setMessage(getString(R.string.operations_error));
            dialog.addButton(getString(R.string.close))
                    .setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    }

    @Override
    public void onBonus(CompanyBonus.BonusResponse bonus) {
        bonusEdit.setVisibility(View.VISIBLE);
        bonusText.setVisibility(View.VISIBLE);
        if (Float.parseFloat(bonus.companyBonuses.get(0).bonus) !=0) {
            bonusText.setText(getString(R.string.your_bonus, bonus.companyBonuses.get(0).bonus));
            bonusBalance = Float.parseFloat(bonus.companyBonuses.get(0).bonus);
        } else {
            bonusEdit.setVisibility(View.GONE);
            bonusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOffer(OfferObject offer) {

    }

    /**
     * Dismisses the progress dialog. An "error" key shows that text as an error. A "meta" object
     * with a "message" shows a congratulation dialog and raises a coins notification unless meta's
     * "incoming_pcoin" is "0". A meta without a message shows nothing more. Any other reply shows
     * the generic error.
     */
    @Override
    public void onJsonUpdate(JsonObject jsonObject) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (jsonObject.has("error")) {
            showResultDialog(jsonObject.get("error").getAsString(), getString(R.string.error));
        } else if (jsonObject.has("meta")) {

            if (jsonObject.get("meta").getAsJsonObject().has("message")){
                Log2.verbose("TEXT", jsonObject.get("meta").getAsJsonObject().get("message").getAsString());

                showResultDialog(jsonObject.get("meta").getAsJsonObject().get("message").getAsString(),
                        getString(R.string.congratulation));
                JsonObject jB = jsonObject.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(jB));
                // getAsString requires meta to contain "incoming_pcoin" whenever it has a message.
                String value = jB.get("incoming_pcoin").getAsString();
                if (!"0".equals(value)) {
                    NotificationHelper.getInstance(this).showCoinsNotification(value);
                }
            }

        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }
    }

    @Override
    public void onUpdateError(HttpException e) {
        e.printStackTrace();
    }

    /**
     * A status other than "ok" is acted on only when it is "exists", which starts the Bluetooth
     * beacon fallback. On "ok", the search dialog closes, and a short toast shows the message when
     * "incoming_pcoin" is "0". In every case, location updates stop afterwards.
     */
    @Override
    public void onJsonCreate(JsonObject jsonObject) {
        Log2.verbose(TAG, jsonObject.toString());
        if (jsonObject.isJsonNull() || (!"ok".equals(jsonObject.get("status").getAsString()))) {
            if ("exists".equals(jsonObject.get("status").getAsString())) {
                registerBluetoothReceiver();
            }
        } else {
            if (showRoomTransactionDialog != null && showRoomTransactionDialog.isShowing()){
                showRoomTransactionDialog.dismiss();
                Log2.verbose("DIAL","showRoomTransactionDialog != null and showing");
            }else Log2.verbose("DIAL","showRoomTransactionDialog == null or don't showing");
            if ("0".equals(jsonObject.get("incoming_pcoin").getAsString())) {
                Toast.makeText(this, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        }
        stopLocationUpdates();
    }

    /**
     * Only logs the error and closes the progress dialog. No result dialog is shown.
     */
    @Override
    public void onCreateError(HttpException e) {
        e.printStackTrace();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Same handling as onJsonUpdate, but also accepts a JSON null meta or message. The coins
     * notification still depends on meta having a "message" key, even when that message is null.
     */
    @Override
    public void onJsonDelete(JsonObject jsonObject) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (jsonObject.has("error")) {
            showResultDialog(jsonObject.get("error").getAsString(), getString(R.string.error));
        } else if (jsonObject.has("meta")) {
            if (!jsonObject.get("meta").isJsonNull()){
                if (jsonObject.get("meta").getAsJsonObject().has("message")) {
                    if (!jsonObject.get("meta").getAsJsonObject().get("message").isJsonNull()){
                        showResultDialog(jsonObject.get("meta").getAsJsonObject().
                                        get("message").getAsString(),
                                getString(R.string.congratulation));
                    }

                    JsonObject jB = jsonObject.get("meta").getAsJsonObject();
                    Log2.verbose("META", String.valueOf(jB));
                    String value = jB.get("incoming_pcoin").getAsString();
                    if (!"0".equals(value)) {
                        NotificationHelper.getInstance(this).showCoinsNotification(value);
                    }
                }
            }

        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }
    }

    /**
     * Treats this error like the "exists" reply in onJsonCreate: it closes the search dialog,
     * stops location updates and switches to Bluetooth beacon scanning.
     */
    @Override
    public void onDeleteError(HttpException e) {
        if (showRoomTransactionDialog != null && showRoomTransactionDialog.isShowing()){
            showRoomTransactionDialog.dismiss();
            Log2.verbose("DIAL","showRoomTransactionDialog != null and showing");
        }else Log2.verbose("DIAL","showRoomTransactionDialog == null or don't showing");
        e.printStackTrace();
        stopLocationUpdates();
        registerBluetoothReceiver();
    }

    @Override
    public void onJsonRefresh(JsonObject jsonObject) {

    }

    /**
     * Logs the HTTP response and closes the progress dialog. No result dialog is shown.
     */
    @Override
    public void onRefreshError(HttpException e) {
        e.printStackTrace();
        Log2.verbose("ERR", String.valueOf(e.response()));
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onBonusError(HttpException e) {
        e.printStackTrace();
    }

    @Override
    public void onOfferError(HttpException e) {
    }

    @Override
    public void onCouponError(HttpException e) {

    }



    /**
     * Registers only connection callbacks and the LocationServices API. onCreate calls connect
     * right after building, and onDestroy disconnects.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Balanced power accuracy, with updates every 10 seconds and at most every 5 seconds, from the
     * static intervals.
     */
    protected synchronized void createLocationRequest() {
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval((long) locationInterval)
                .setFastestInterval(fastestLocationInterval);
    }

    /**
     * Returns without effect when fine location permission is not granted. The fused API also
     * needs apiClient to be connected, which the settings check flow happens after.
     */
    protected void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * Calls into the API only when the client exists and is connected, so it can be called from
     * many paths and repeatedly.
     */
    protected void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /**
     * Handles only the location resolution dialog's request code 1000. OK shows the search dialog
     * and starts location updates. Cancel shows the search dialog and falls back to Bluetooth
     * scanning. The first result after creation is dropped while activityResultReady is still
     * false, which covers a resolution launched by onCreate's canAsk-false check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultReady) {
            switch (requestCode) {
                case 1000:
                    switch (resultCode) {
                        case RESULT_OK:
                            Log2.verbose("GPS", "RESULT_OK");
                            showBeaconSearchDialog(pendingCompanyName);
                            startLocationUpdates();
                            break;
                        case RESULT_CANCELED:
                            Log2.verbose("GPS", "RESULT_CANCELED");
                            showBeaconSearchDialog(pendingCompanyName);
                            stopLocationUpdates();
                            registerBluetoothReceiver();
                            break;
                    }
                    break;
            }
        }
        activityResultReady = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that presenter is available for setView below.
        DsPlusApp.getComponent().inject(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_discount_nd);
        // Paired with restoreBluetoothState(this, false) in onStop.
        BluetoothScanner.rememberBluetoothState(this);
        presenter.setView(this);

        navigationView = (NavigationView)findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        summEdit = (EditText) findViewById(R.id.GlobalDiscountPaySummEditText);
        summEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        bonusEdit = (EditText) findViewById(R.id.GlobalDiscountBonusBallsEditText);
        summWithDiscountText = (TextView) findViewById(R.id.GlobalDiscountSummWithDiscountTxt);
        bonusText = (TextView) findViewById(R.id.GlobalDiscountBonusBallTxt);
        sendButton = (Button) findViewById(R.id.GlobalDiscountSentBtn);
        reportButton = (Button) findViewById(R.id.GlobalDiscountReportBtn);
        companyRecycler = (RecyclerView) findViewById(R.id.GlobalDiscountCompanyRcv);
        companyNameView = (TextView) findViewById(R.id.GlobalDiscountCompanyName);
        selectCompanyView = (TextView) findViewById(R.id.GlobalDiscountSelectCompanyName);
        contentScrollView = (NestedScrollView) findViewById(R.id.contentScrollView);
        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomLining = findViewById(R.id.bottomViewLining);
        bottomLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        discountText = (TextView) findViewById(R.id.textView);
        barcodeImage = (ImageView) findViewById(R.id.barcodeImage);

        // Same initial form state that hideDiscountFields restores: only the company picker is
        // shown.
        selectCompanyView.setVisibility(View.VISIBLE);
        companyNameView.setVisibility(View.GONE);
        summEdit.setVisibility(View.GONE);
        bonusEdit.setVisibility(View.GONE);
        summWithDiscountText.setVisibility(View.GONE);
        bonusText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);

        layoutManager = new GridLayoutManager(this, 3);
        companyAdapter = new ShowRoomAdapter(this);

        // The QR pseudo-item only switches to the barcode. Any other company starts the location
        // settings check with canAsk true. The fields assigned after that call are read later,
        // when its callback shows the search dialog and starts location or Bluetooth.
        companyAdapter.setOnShowRoomClickListener((id, name, discount,isInternetShop) -> {
            if (name.equals("company.name.QR_CODE")) {
                showBarcode();
            } else {
                checkLocationSettings(true);
                activityResultReady = true;
                beacons = loadBeacons(id);
                companyId = id;
                pendingCompanyName = name;
                discountValue = discount;
            }
        });
        companyRecycler.setVisibility(View.VISIBLE);
        companyRecycler.setLayoutManager(layoutManager);
        companyRecycler.setAdapter(companyAdapter);
        CompanyDao companyDao = new CompanyDao(this);
        companyDao.open();
        List<Company> companies = companyDao.getAll();
        companyDao.close();
        // A synthetic Company named with the QR marker is appended last so the grid ends with a QR
        // entry, which the click handler recognises by that name. The list from getAll must
        // therefore accept additions.
        Company qr = new Company();
        qr.setName("company.name.QR_CODE");
        companies.add(qr);
        for (Company bean: companies) Log2.verbose(TAG, "Is ShowRoom: " + bean.isShowroom());
        companyAdapter.setItems(companies);
        companyAdapter.notifyDataSetChanged();

        sendButton.setBackgroundResource(ThemeResources.getMainRounded(this));
        selectCompanyView.setBackgroundResource(ThemeResources.getMainRounded(this));
        reportButton.setTextColor(ThemeResources.getMainGradientStart(this));
        summEdit.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(this));
        bonusEdit.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(this));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.sending));

        Toolbar toolbarBar = (Toolbar)findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, toolbarBar, R.drawable.ic_drawer_menu,
                getString(R.string.discount_title));
        toolbarController.setupDrawer(drawerLayout);
        // The toolbar beacon search exists only on Lollipop and later, matching the BLE scanning
        // requirements elsewhere in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarController.setRightButtonImage(R.drawable.i_beacon_0);
            toolbarController.bindBeaconSearchButton();
            toolbarController.setListener(new ToolbarController.ToolbarListener() {
                @Override
                public void onSearchFinished(){
                    if (!GlobalDiscountOfflineActivity.this.isFinishing()){
                        showEmptyDialog();
                    }
                }

                @Override
                public void onCompanyFound(Company company){
                    // A found company goes straight to applyDiscount, without the
                    // hideDiscountFields and showBarcode calls made by the search dialog's
                    // handler.
                    applyDiscount(company.getId(),company.getCategory(),company.getName(),company.getGlobalDiscount(),
                            company.isInternetShop(),company.getFlag());
                }
            });
        }
        AHBottomNavigation bottomNavigationView = (AHBottomNavigation)findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this,bottomNavigationView);
        bottomNavigationView.setCurrentItem(2,false);
        navigationDrawerHelper = new DrawerController(this,navigationView,drawerLayout,
                DrawerItems.getItems(this));
        navigationDrawerHelper.setActivityNavigation();
        bottomNavigationHelper = BadgeManager
                .create(this, bottomNavigationView,navigationDrawerHelper);


        ViewStyler.applyFont((ViewGroup) findViewById(R.id.ac_global_discount_base_layout),DsPlusApp.regularFont);
        AndroidUtils.hideKeyboardOnTouch(findViewById(R.id.ac_global_discount_base_layout),this);

        // Clearing focus first ends editing in both fields. An empty sum gets an error and focus,
        // and anything else opens the confirmation dialog.
        sendButton.setOnClickListener(v -> {
            bonusEdit.clearFocus();
            summEdit.clearFocus();
            if (summEdit.getText().toString().isEmpty()){
                summEdit.setError(getString(R.string.input_purchase_summ));
                summEdit.requestFocus();
            } else {
                showConfirmDialog();
            }
        });

        companyDialog = new SearchDialog(this);
        SearchDialog.CompanyAdapter companyAdapter = new SearchDialog.CompanyAdapter(this);

        // The beacons argument is not used here, because applyDiscount reloads beacons from the
        // database for the id.
        companyAdapter.setClickListener((id, category, name, globalDiscount,isInternetShop,beacons,flag) -> {
            hideDiscountFields();
            showBarcode();
            applyDiscount(id, category, name, globalDiscount,isInternetShop,flag);
        });
        companyDialog.setAdapter(companyAdapter);

        selectCompanyView.setOnClickListener(v -> {
            companyDialog.show();
        });
        barcodeImage.setOnClickListener(v -> showCompanyList());

        // On a fresh activity, the client and request are built before anything can call
        // checkLocationSettings. Without permission, only the request with code 901 is made, and
        // the settings check is skipped.
        if (apiClient == null) {
            buildApiClient();
            createLocationRequest();
            apiClient.connect();
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // здесь надо вызвать диалог запроса разрешения
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, 901);
            } else {
                // With canAsk false, success or unavailability changes nothing. A required
                // resolution still shows the system dialog, and its result is dropped because
                // activityResultReady is still false.
                checkLocationSettings(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomNavigationHelper.updateBadges();
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks BluetoothScanner to restore the adapter state remembered in onCreate.
        BluetoothScanner.restoreBluetoothState(this,false);


        if (presenter != null) presenter.onStop();
        // AppLockManager.onActivityPaused runs in both onPause and onStop.
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only by the beacon flows, so it may never have been
        // registered. The exception from unregistering an unknown receiver is caught.
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Log2.verbose("RECEIVER","bluetoothReceiver is already unregistered");
        }
        // Updates are removed before disconnecting, because stopLocationUpdates acts only while
        // the client is still connected.
        stopLocationUpdates();
        if (apiClient != null) apiClient.disconnect();
        super.onDestroy();
    }
}
