/*
 * Shows a coupon screen for one company and turns a purchase into a transaction sent to the
 * server. onCreate picks one of three loaders from the "EXTRA_TYPE" extra; each one shows a
 * barcode and a discount and then calls setupDiscountWatchers, whose text watchers recompute the
 * total as the user types a sum and bonus points. The send button opens showConfirmDialog. There
 * the purchase is confirmed by typing a PIN or, on Lollipop and newer when the company has stored
 * beacons, by a Bluetooth LE scan that sends as soon as a matching beacon is found. Server replies
 * come back through the OfferBonusCallback methods, and showResultDialog closes the flow.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.gson.JsonObject;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;

import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.BeaconDao;
import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.offers.Offer;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.presenter.CouponPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter2;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.BiCallback;
import ru.gallarex.discount.utils.BluetoothScanner;
import ru.gallarex.discount.utils.Callback2;
import ru.gallarex.discount.utils.DialogUtils;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.OfferBonusCallback;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

/**
 * Acts as the view for both injected presenters. onCreate passes itself to
 * transactionPresenter.setView, so loads and transaction replies arrive through the callback
 * overrides below rather than through return values.
 */
public class GlobalDiscountActivity extends BaseActivity implements OfferBonusCallback {

    /**
     * Both presenters are filled in by DsPlusApp.getComponent().inject(this) at the top of
     * onCreate; nothing here may touch them before that call.
     */
    @Inject
    TransactionPresenter2 transactionPresenter;
    @Inject
    CouponPresenter offerPresenter;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    private View toolbarLiningView,bottomLiningView ;

    private EditText paySummEditText;
    private EditText bonusBallsEditText;
    private TextView summWithDiscountText;
    private TextView bonusBallText;
    private Button sentButton;
    private Button reportButton;
    private TextView companyNameText;

    private ImageView barcodeImageView;
    private TextView discountText;
    private View targetingView;

    /**
     * loadingDialog covers the initial load and is closed by the load callbacks. sendingDialog
     * covers an outgoing transaction. confirmDialog is rebuilt on every send press by
     * showConfirmDialog, and showResultDialog dismisses it.
     */
    private ProgressDialog loadingDialog;
    private ProgressDialog sendingDialog;
    private AlertDialog confirmDialog;

    private DrawerController navigationDrawer;

    /**
     * Created by startBeaconScan and replaced on each restart. The cancel button of the confirm
     * dialog stops it and sets it to null.
     */
    private BluetoothScanner scanner;

    /**
     * Both ids come from intent extras and are 0 when the extra is absent. companyId also goes
     * into every transaction, the feedback JSON and the barcode content.
     */
    int companyId;
    int discountId;
    /**
     * Discount percentage from whichever loader ran. It drives the total calculation and is sent
     * as discountVal and inside the code string.
     */
    int discountValue;
    /**
     * The user's bonus balance, set by onBonus. The bonus watcher rejects any entry above it;
     * while it stays 0, any positive entry is rejected.
     */
    private float bonusLimit = 0;
    /**
     * Written by the bonus watcher with the last total shown after the bonus was subtracted.
     */
    private float bonusDeduction = 0;
    /**
     * Sum after the percentage discount, truncated to int by the sum watcher. The bonus watcher
     * reads it, so it has to be up to date before bonus points are typed.
     */
    private int discountedSumm;

    /**
     * Beacons stored locally for companyId, loaded once in onCreate. A non-empty list is what
     * switches the confirm dialog to beacon mode.
     */
    private List<IBeacon> beacons;

    /**
     * Shared generator for the random key placed in each barcode content string.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void onJson(JsonObject json) {

    }

    /**
     * Only the first entry of companyBonuses is read, and its bonus string is parsed as a float. A
     * value of "0" hides both the bonus label and the input, so no bonus can be entered. Any other
     * value, such as "150", is shown and becomes bonusLimit 150.0.
     */
    @Override
    public void onBonus(CompanyBonus.BonusResponse companies) {

        if (Float.parseFloat(companies.companyBonuses.get(0).bonus) != 0) {
            bonusBallText.setText(getString(R.string.your_bonus, companies.companyBonuses.get(0).bonus));
            bonusLimit = Float.parseFloat(companies.companyBonuses.get(0).bonus);
        } else {
            bonusBallText.setVisibility(View.GONE);
            bonusBallsEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the screen for the special-deal type. This path always draws a locally generated QR
     * code and never loads a remote image. The offer value is cast to int, so 15.0 becomes a 15
     * percent discount.
     */
    @Override
    public void onOffer(OfferObject jsons) {

        Offer offer = jsons.getOffer();
        Log2.verbose("SPEC", offer.toString());
        Log2.verbose("SPEC",offer.getCompanyDescription()+"");

        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Купон - " + offer.getCompanyName());

        discountText.setText(offer.getCompanyDescription());

        companyNameText.setText(offer.getCompanyName());

        int resId = AndroidUtils.getResourceId(this, "c" + offer.getValue(), "drawable");

        if (resId == 0) {
            resId = getResources().getIdentifier("c2", "drawable", getString(R.string.packageName));
        }

        barcodeImageView.setVisibility(View.VISIBLE);
        // Each call to createBarcodeBitmap builds content with a new random key, so every QR drawn
        // differs even for the same discount.
        barcodeImageView.setImageBitmap(createBarcodeBitmap((int) offer.getValue()));

        discountValue = (int) offer.getValue();
        // Attaches fresh text watchers. Calling it again would stack another pair of listeners on
        // the same fields.
        setupDiscountWatchers((int) offer.getValue());
        discountText.setText(getString(R.string.your_discount, offer.getValue()));

        // Both hide and cancel are called so the progress dialog is gone once the offer is on
        // screen.
        loadingDialog.hide();
        loadingDialog.cancel();
    }

    /**
     * Handles a transaction reply in three cases. An "error" string is shown under the error
     * title. A "meta" object with a "message" is shown under the congratulation title. Any other
     * shape gets the generic operations error. The sending dialog is closed first in every case.
     */
    @Override
    public void onJsonUpdate(JsonObject json) {
        if (sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }

        if (json.has("error")) {

            showResultDialog(json.get("error").getAsString(), getString(R.string.error));
        } else if (json.has("meta")) {

            // When "meta" has no "message", no dialog is shown at all. The message path also reads
            // "incoming_pcoin" from meta, so the server must send both together.
            if (json.get("meta").getAsJsonObject().has("message")) {
                showResultDialog(json.get("meta").getAsJsonObject().get("message").getAsString(), getString(R.string.congratulation));
                JsonObject meta = json.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(meta));
                String incomingPcoin = meta.get("incoming_pcoin").getAsString();

                // The coin amount is compared as text, and only a value other than exactly "0"
                // posts the coins notification.
                if(!"0".equals(incomingPcoin)) {
                    NotificationHelper.getInstance(this).showCoinsNotification(incomingPcoin);
                }
            }

        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }

    }

    @Override
    public void onUpdateError(HttpException e) {

    }

    @Override
    public void onJsonCreate(JsonObject json) {

    }

    @Override
    public void onCreateError(HttpException e) {
        e.printStackTrace();
        if (sendingDialog.isShowing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Same three-way handling as onJsonUpdate. Here the sending dialog is only checked for null,
     * and it is dismissed whether or not it is showing.
     */
    @Override
    public void onJsonDelete(JsonObject json) {
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }

        if (json.has("error")) {

            showResultDialog(json.get("error").getAsString(), getString(R.string.error));
        } else if (json.has("meta")) {

            if (json.get("meta").getAsJsonObject().has("message")) {
                showResultDialog(json.get("meta").getAsJsonObject().get("message").getAsString(), getString(R.string.congratulation));
                JsonObject meta = json.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(meta));
                String incomingPcoin = meta.get("incoming_pcoin").getAsString();

                if(!"0".equals(incomingPcoin)) {
                    NotificationHelper.getInstance(this).showCoinsNotification(incomingPcoin);
                }
            }
        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }
    }

    @Override
    public void onDeleteError(HttpException e) {

    }

    /**
     * Closes the initial loading dialog; the response itself is only logged.
     */
    @Override
    public void onJsonRefresh(JsonObject json) {
        loadingDialog.dismiss();
        Log2.verbose("GlobalDiscountActivity", json.toString());
    }

    /**
     * Closes the sending dialog, not the loading dialog, before logging the failure.
     */
    @Override
    public void onRefreshError(HttpException e) {
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }
        e.printStackTrace();
    }

    @Override
    public void onBonusError(HttpException e) {
        e.printStackTrace();
    }

    @Override
    public void onOfferError(HttpException e) {
        e.printStackTrace();
    }

    /**
     * Closes the loading dialog so the screen stays usable after a failed coupon load.
     */
    @Override
    public void onCouponError(HttpException e) {
        e.printStackTrace();
        loadingDialog.hide();
        loadingDialog.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injection comes first so the presenters are set by the time setView and attachView run a
        // few lines later.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_discount_nd);

        // Paired with restoreBluetoothState in onDestroy, which runs when the activity ends.
        BluetoothScanner.rememberBluetoothState(this);
        transactionPresenter.setView(this);
        offerPresenter.attachView();



        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        paySummEditText = (EditText) findViewById(R.id.GlobalDiscountPaySummEditText);
        bonusBallsEditText = (EditText) findViewById(R.id.GlobalDiscountBonusBallsEditText);
        summWithDiscountText = (TextView) findViewById(R.id.GlobalDiscountSummWithDiscountTxt);
        bonusBallText = (TextView) findViewById(R.id.GlobalDiscountBonusBallTxt);
        sentButton = (Button) findViewById(R.id.GlobalDiscountSentBtn);
        reportButton = (Button) findViewById(R.id.GlobalDiscountReportBtn);
        companyNameText = (TextView) findViewById(R.id.GlobalDiscountCompanyName);
        targetingView = findViewById(R.id.GlobalDiscTargetingView);
        discountText = (TextView) findViewById(R.id.textView);
        barcodeImageView = (ImageView) findViewById(R.id.barcodeImage);

        // Button, inputs and the two lining views take their drawables from the current theme; the
        // bottom lining is also made slightly transparent.
        sentButton.setBackgroundResource(ThemeResources.getMainRounded(GlobalDiscountActivity.this));
        reportButton.setTextColor(ThemeResources.getMainGradientStart(GlobalDiscountActivity.this));
        paySummEditText.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(GlobalDiscountActivity.this));
        bonusBallsEditText.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(GlobalDiscountActivity.this));
        toolbarLiningView = findViewById(R.id.toolbarLining);
        toolbarLiningView.setBackgroundResource(ThemeResources.getThemeGradient(GlobalDiscountActivity.this));
        bottomLiningView= findViewById(R.id.bottomViewLining);
        bottomLiningView.setBackgroundResource(ThemeResources.getThemeGradient(GlobalDiscountActivity.this));
        bottomLiningView.setAlpha(0.85f);


        // Created here but shown only by the two send methods, so the reply callbacks can dismiss
        // it.
        sendingDialog = new ProgressDialog(GlobalDiscountActivity.this);
        sendingDialog.setTitle(getString(R.string.sending));
        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, toolbar, R.drawable.ic_back_arrow_round, getString(R.string.discount_title));
        toolbarController.setRightButtonImage(R.drawable.ic_search_with_white_bg);
        toolbarController.bindSearchDialogButton();
        toolbarController.bindBackButton();

        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);

        navigationDrawer = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        navigationDrawer.setActivityNavigation();

        // Badges are refreshed again in every onResume.
        badgesManager = BadgeManager.create(this, bottomNavigation, navigationDrawer);

        ViewStyler.applyFont((ViewGroup) findViewById(R.id.ac_global_discount_base_layout), DsPlusApp.regularFont);
        AndroidUtils.hideKeyboardOnTouch(findViewById(R.id.ac_global_discount_base_layout), this);


        companyId = getIntent().getIntExtra("EXTRA_ID", 0);
        discountId = getIntent().getIntExtra("DISCOUNT_ID_KEY", 0);


        // The DAO is opened and closed around this single lookup; afterwards only the in-memory
        // beacons list is used.
        BeaconDao beaconDao = new BeaconDao(this);

        beaconDao.open();

        beacons = beaconDao.findByCompanyId(companyId);

        beaconDao.close();

        // Logs each stored beacon's uuid, major and minor so they can be compared with the
        // FROM_SCAN lines logged during scanning.
        for (IBeacon b : beacons
                ) {
            Log2.verbose("FROM_BD", b.getUuid() + "\n" + b.getMajor() + "\n" + b.getMinor());
        }


        // The launching intent must provide this extra, because equals is called on it directly
        // below.
        String type = getIntent().getStringExtra("EXTRA_TYPE");

        // The progress dialog stays up until a success or error callback closes it.
        loadingDialog = DialogUtils.showProgressDialog(this, "", getString(R.string.load));
        // Error handler shared by the company and discount loaders. Its Integer argument is
        // ignored; it only closes the progress dialog.
        Callback2<Integer> webError = integer -> {
            loadingDialog.hide();
            loadingDialog.cancel();
        };

        // The remaining branches take only "TYPE_DISCOUNT" and "TYPE_SPECIAL_DEAL"; any other
        // value just shows a toast.
        if (type.equals("TYPE_COMPANY")) {

            BiCallback<Company, Coupon> success = (company, coupon) -> {
                AndroidUtils.initAnalytics((DsPlusApp) getApplication(), getString(R.string.company_coupon, company.getName()));
                companyNameText.setText(company.getName());

                if(company.getCouponType() == null || company.getCouponType().equals("standard_coupon")) {
                    int resId = AndroidUtils.getResourceId(this, "c" + company.getGlobalDiscount(), "drawable");

                    if (resId == 0) {
                        resId = getResources().getIdentifier("c2", "drawable", getString(R.string.packageName));
                    }
                }

                barcodeImageView.setVisibility(View.VISIBLE);
                Log2.verbose("RED", company.getBarcodeImageUrl());
                // This path is the server's marker for "no barcode image". In that case a QR is
                // generated locally; otherwise the image is loaded from Api.apiBaseUrl plus the
                // path.
                if (!"/images/high/missing.png".equals(company.getBarcodeImageUrl())) {
                    Glide.with(this).load(Api.apiBaseUrl + company.getBarcodeImageUrl()).into(barcodeImageView);
                } else {
                    barcodeImageView.setImageBitmap(createBarcodeBitmap(company.getGlobalDiscount()));
                }
                // A zero global discount falls back to the bonus value. For example,
                // globalDiscount 0 and bonusVal 5 give discountValue 5; globalDiscount 10 gives
                // 10.
                if(company.getGlobalDiscount()==0) {
                    discountValue = company.getBonusVal();
                } else {
                    discountValue = company.getGlobalDiscount();
                }

                setupDiscountWatchers(discountValue);
                discountText.setText(getString(R.string.your_discount, discountValue));
            };
            offerPresenter.loadCompany(this, companyId, success, webError);
        } else if (type.equals("TYPE_DISCOUNT")) {
            // Discount type: the description, the name and couponDiscount come from the Discount
            // DTO; the Coupon argument is not used.
            BiCallback<Discount, Coupon> success = (discount, coupon) -> {
                AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Купон - " + discount.companyName);
                discountText.setText(discount.coupon_description);
                companyNameText.setText(discount.companyName);

                int resId = AndroidUtils.getResourceId(this, "c" + discount.couponDiscount, "drawable");

                if (resId == 0) {
                    resId = getResources().getIdentifier("c2", "drawable", getString(R.string.packageName));
                }

                barcodeImageView.setVisibility(View.VISIBLE);
                if (!"/images/high/missing.png".equals(discount.barcodeImageUrl)) {
                    Glide.with(this).load(Api.apiBaseUrl + discount.barcodeImageUrl).into(barcodeImageView);
                } else {
                    barcodeImageView.setImageBitmap(createBarcodeBitmap(discount.couponDiscount));
                }

                discountValue = discount.couponDiscount;

                setupDiscountWatchers(discount.couponDiscount);
                discountText.setText(getString(R.string.your_discount, discount.couponDiscount));

            };

            offerPresenter.loadDiscount(this, discountId, success, webError);
        } else if (type.equals("TYPE_SPECIAL_DEAL")) {

            // No local callbacks here. The presenter answers through the OfferBonusCallback
            // methods registered with setView.
            transactionPresenter.loadSpecialOffer(discountId);

        } else {

            Toast.makeText(this, getString(R.string.qr_generate_error), Toast.LENGTH_SHORT).show();

        }

        // Clearing focus first makes any pending edit settle before the check. An empty sum gets
        // an inline error; otherwise the confirm dialog opens.
        sentButton.setOnClickListener(view -> {

            bonusBallsEditText.clearFocus();
            paySummEditText.clearFocus();
            if (paySummEditText.getText().toString().isEmpty()) {
                paySummEditText.setError(getString(R.string.input_purchase_summ));
                paySummEditText.requestFocus();
            } else {
                showConfirmDialog();
            }
        });

        String mobUserId = PrefsHelper.getString2(this, "USER_ID");

        // Requests the bonus balance for this user and company; the answer is handled by onBonus
        // or onBonusError.
        transactionPresenter.loadUserBonus(mobUserId, String.valueOf(companyId));

        reportButton.setOnClickListener(v -> showComplaintDialog());
    }

    /**
     * Tears down in reverse order: stops any scan, unregisters the Bluetooth receiver, then
     * restores the adapter state. The catch covers the case where the receiver was never
     * registered or was already removed by a dialog button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) scanner.stopScanning();
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Log2.verbose("GlobalDiscountActivity", "bluetoothReceiver is already unregistered");
        }
        BluetoothScanner.restoreBluetoothState(this, false);
    }

    /**
     * Builds a PIN-confirmed transaction from the current screen state. The sum and bonus are sent
     * exactly as typed, including an empty bonus. The code field gets a new barcode string with
     * its own random key, not the one drawn on screen.
     */
    private void sendPurchaseWithPin(String pincode) {
        sendingDialog.show();

        Transaction transaction = new Transaction();

        transaction.setDevice(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        Log2.verbose("COMP_ID", "" + String.valueOf(companyId));
        transaction.setCompanyId(companyId);
        transaction.setSumm(paySummEditText.getText().toString());
        transaction.setDiscountVal(discountValue);
        transaction.setClientId(PrefsHelper.getString2(this, "USER_ID"));
        transaction.setBonus(bonusBallsEditText.getText().toString());
        transaction.setPin(pincode);
        transaction.setCode(buildBarcodeContent(discountValue));

        transactionPresenter.sendPinCode(transaction);
    }

    /**
     * Beacon-confirmed variant: no PIN is set. The code is the stored beacon id and its UUID
     * joined by ':', for example "12:" followed by the UUID.
     */
    private void sendPurchaseWithCode(String beaconId, String beaconUuid) {
        sendingDialog.show();

        Transaction transaction = new Transaction();

        transaction.setDevice(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        Log2.verbose("COMP_ID", "" + String.valueOf(companyId));
        transaction.setCompanyId(companyId);
        transaction.setSumm(paySummEditText.getText().toString());
        transaction.setDiscountVal(discountValue);
        transaction.setClientId(PrefsHelper.getString2(this, "USER_ID"));
        transaction.setBonus(bonusBallsEditText.getText().toString());
        transaction.setCode(beaconId + ":" + beaconUuid);
        transactionPresenter.sendTransactionByManager(transaction);
    }

    /**
     * Ends the confirmation flow. It closes the confirm dialog, drops the Bluetooth receiver so no
     * further scans are triggered, and shows the server's text.
     */
    private void showResultDialog(String description, String title) {
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        try {
            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
            }
        } catch (IllegalArgumentException exception) {
            Log2.verbose("GlobalDiscountActivity", "bluetoothReceiver is already unregistered");
        }

        AlertDialog resultDialog = new AlertDialog.Builder(this).create();
        View dialogInflate = getLayoutInflater().inflate(R.layout.linear_layout, null);


        resultDialog.setTitle(title);
        resultDialog.setMessage(description);

        resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ок",
                (dialog, which) -> {
                    // Finishing happens only when the title equals this literal. The success
                    // branches pass R.string.congratulation, so the activity closes only if that
                    // resource holds this exact text.
                    if ("Поздравляем".equals(title)) {
                        finish();
                    }
                    dialog.cancel();
                });
        resultDialog.show();
    }

    /**
     * discountPercent is the share that is still paid: discount 15 gives (100 − 15) / 100 = 0.85,
     * and 0 leaves the sum unchanged.
     */
    private void setupDiscountWatchers(int discount) {
        float discountPercent = ((float) (100 - discount)) / 100f;

        paySummEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text and a lone "." are skipped because Float.parseFloat would throw on
                // them. Partial input such as "12." parses normally.
                if (!GlobalDiscountActivity.this.paySummEditText.getText().toString().isEmpty() && !".".equals(GlobalDiscountActivity.this.paySummEditText.getText().toString())) {
                    // Example: sum 1000 with discount 15 gives 850.0.
                    float paySumResult = Float.parseFloat(GlobalDiscountActivity.this.paySummEditText.getText().toString()) * discountPercent;

                    if (GlobalDiscountActivity.this.bonusBallsEditText.getText().toString().isEmpty()) {
                        // With no bonus the label shows the rounded value, "850". With bonus 100
                        // it shows 850 − 100 = "750". Locale.ENGLISH fixes how the number is
                        // formatted.
                        GlobalDiscountActivity.this.summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.format(Locale.ENGLISH, "%.0f", paySumResult)));
                    } else {
                        float result = paySumResult - Float.parseFloat(GlobalDiscountActivity.this.bonusBallsEditText.getText().toString());
                        GlobalDiscountActivity.this.summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.format(Locale.ENGLISH, "%.0f", result)));
                    }
                    // Stores the sum before any bonus is taken off, truncated: 849.9 becomes 849.
                    // Clearing the sum field leaves the previous value in place.
                    discountedSumm = (int) paySumResult;

                } else {
                    summWithDiscountText.setText(getString(R.string.summ_with_discount));
                }
            }
        });
        // A one-element array so the anonymous watcher below can change the value; it starts at
        // discountedSumm as it is at setup time.
        float[] result = {discountedSumm};

        bonusBallsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bonus is parsed with Integer.parseInt, so the input is expected to be whole
                // digits only.
                String bonus = bonusBallsEditText.getText().toString();
                float bonusSum = 0.0f;

                if (!bonus.isEmpty()) {
                    bonusSum = Integer.parseInt(bonus);
                }

                // Over the limit, the field is cleared. That setText("") fires this watcher again
                // with empty text, which takes the last branch and shows the undiscounted-by-bonus
                // total.
                if (bonusSum > bonusLimit) {
                    bonusBallsEditText.setError(getString(R.string.bonus_limit));
                    bonusBallsEditText.setText("");
                } else if (!bonus.isEmpty()){
                    if (bonus.length() > 1) {
                        String previousBonus = bonus.substring(0, bonus.length() - 1);
                        result[0] = Integer.parseInt(previousBonus) + discountedSumm;
                    }

                    // The displayed value uses String.valueOf on a float, so 850 − 100 appears as
                    // "750.0", unlike the sum watcher's rounded format.
                    float resultSumm = Float.parseFloat(bonus);
                    result[0] = discountedSumm - resultSumm;
                    summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.valueOf(result[0])));
                    bonusDeduction = result[0];
                    result[0] = discountedSumm;
                } else {
                    result[0] = discountedSumm;
                    summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.valueOf(discountedSumm)));
                }
            }
        });
    }

    /**
     * Draws the content as a 200×200 QR code. The result is null if encoding fails, either here on
     * WriterException or inside createQrBitmap.
     */
    private Bitmap createBarcodeBitmap(int discount) {
        Bitmap temp = null;

        try {
            temp = createQrBitmap(buildBarcodeContent(discount), BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return temp;
    }

    // Company id, random key, discount, device id and user id joined by '&'
    private String buildBarcodeContent(int discount) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String chars = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        StringBuilder stringBuilder = new StringBuilder();
        // The key is 10 to 39 characters long: nextInt(30) gives 0–29, plus 10. Each character is
        // drawn from the 62 letters and digits in chars.
        int keyLength = RANDOM.nextInt(30) + 10;
        for (int i = 0; i < keyLength; i++) {
            int index = RANDOM.nextInt(chars.length());
            stringBuilder.append(chars.charAt(index));
        }
        String userId = PrefsHelper.getString2(this, "USER_ID");
        return companyId + "&" + stringBuilder.toString() + "&" + discount + "&" + deviceId + "&" + userId;
    }

    /**
     * Opens the complaint dialog. The feedback JSON holds the user and
     * company ids, and each send replaces its "message".
     */
    private void showComplaintDialog() {
        View linearLayout = getLayoutInflater().inflate(R.layout.dialog_complain_nd, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // The window can be null before the dialog is shown. A transparent background lets the
        // inflated layout's own shape show through.
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ViewGroup mainViewGroup = (ViewGroup) linearLayout.findViewById(R.id.DialogDescriptionMain);
        ViewStyler.applyFont(mainViewGroup, DsPlusApp.regularFont);

        CheckBox noDiscountCheckBox = (CheckBox) linearLayout.findViewById(R.id.noDiscountCheckBox);
        CheckBox secondCheckBox = (CheckBox) linearLayout.findViewById(R.id.secondCheckBox);
        EditText reasonEditText = (EditText) linearLayout.findViewById(R.id.reasonEditText);
        EditText coastEditText = (EditText) linearLayout.findViewById(R.id.coastEditText);
        Button sentFeedbackButton = (Button) linearLayout.findViewById(R.id.SentFeedBackBtn);

        // One JSON object per opened dialog, so repeated presses resend it with only "message"
        // overwritten.
        JsonObject feedBackJson = new JsonObject();

        feedBackJson.addProperty("mob_user_id", PrefsHelper.getString2(this, "USER_ID"));
        feedBackJson.addProperty("company_id", companyId);

        sentFeedbackButton.setOnClickListener(ignored -> {
            // Pieces are joined in a fixed order: first checkbox label, second checkbox label,
            // reason, cost. Every piece except the cost is followed by ", ". For example, first
            // box plus reason gives "label, reason, "; nothing selected sends an empty message.
            // The dialog stays open after sending.
            String message = "";
            if (noDiscountCheckBox.isChecked()) {
                message += noDiscountCheckBox.getText().toString() + ", ";

            }

            if (secondCheckBox.isChecked()) {
                message += secondCheckBox.getText().toString() + ", ";
            }


            if (!reasonEditText.getText().toString().isEmpty()) {
                message += reasonEditText.getText().toString() + ", ";
            }

            if (!coastEditText.getText().toString().isEmpty()) {
                message += coastEditText.getText().toString();
            }

            feedBackJson.addProperty("message", message);

            Log2.verbose("GlobalDiscountActivity", feedBackJson.toString());
            transactionPresenter.sendFeedback(feedBackJson);
        });
        alertDialog.setView(linearLayout);
        alertDialog.show();
    }

    /**
     * The scan API used here exists only from Lollipop on; older devices just log and return.
     */
    private void startBeaconScan() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log2.verbose("BT", "IBeaconUtils was created");
            Log2.verbose("LOLI", "IT'S LOLI");


            // The previous scanner is stopped before being replaced, so at most one scan started
            // here is running.
            if (scanner != null) scanner.stopScanning();
            scanner = new BluetoothScanner(GlobalDiscountActivity.this);
            scanner.init();

            scanner.setCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log2.verbose("LOLI", "IT'S LOLI 2");
                        ScanRecord record = result.getScanRecord();
                        int rssi = result.getRssi();

                        // Wraps the raw advertisement bytes in the library's device type so
                        // BeaconUtils can classify them and IBeaconDevice can parse uuid, major
                        // and minor.
                        BluetoothLeDevice data = new BluetoothLeDevice(result.getDevice(), rssi, record.getBytes(), System.currentTimeMillis());

                        if (BeaconUtils.getBeaconType(data) == BeaconType.IBEACON) {
                            Log2.verbose("BEC", "it's not beacon");
                            uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice beaconData = new uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice(data);

                            // Only readings whose estimated accuracy, a distance in the library's
                            // estimate, is below 0.01 are matched. This requires the phone to be
                            // right at the beacon.
                            if (beaconData.getAccuracy() < 0.01) {
                                String UUID = beaconData.getUUID();
                                int Major = beaconData.getMajor();
                                int Minor = beaconData.getMinor();

                                Log2.verbose("FROM_SCAN", UUID + "\n" + Major + "\n" + Minor);

                                for (IBeacon b : beacons
                                        ) {
                                    Log2.verbose("FROM_BD", b.getUuid() + "\n" + b.getMajor() + "\n" + b.getMinor());
                                    // The UUID is compared case-insensitively; major and minor
                                    // must be equal. On a match the code beeps, sends the beacon's
                                    // database id and stored UUID, then stops scanning.
                                    if (UUID.toLowerCase().equals(b.getUuid().toLowerCase()) && Major == b.getMajor() && Minor == b.getMinor()) {
                                        if (scanner != null) {
                                            scanner.playBeep();
                                            sendPurchaseWithCode(String.valueOf(b.getId()), b.getUuid());
                                            scanner.stopScanning();
                                        }
                                        Log2.verbose("SCAN", "SCANNED AND SEND");
                                    } else {
                                        Log2.verbose("SCAN", "DON'T SCANNED AND DON'T SEND");
                                    }
                                }

                            }
                        } else {
                            Log2.verbose("BEC", "it's not beacon");
                        }

                    }
                }
            });

            if (scanner != null) {
                scanner.startScanning();
            }
        } else {
            Log2.verbose("LOLI", "IT'S NOT LOLY");
        }

    }

    /**
     * Rebuilt on every send press. It adds a numeric PIN field and a copy of the current total
     * label to the inflated layout. The margins are raw pixel values.
     */
    private void showConfirmDialog() {

        confirmDialog = new AlertDialog.Builder(this).create();
        View linearLayout = getLayoutInflater().inflate(R.layout.linear_layout, null);

        LinearLayout ln = (LinearLayout)linearLayout.findViewById(R.id.linear_layout);
        linearLayout.findViewById(R.id.targeting_view);

        LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsEditText.setMargins(32, 0, 34, 0);

        LinearLayout.LayoutParams layoutParamsTextView= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextView.setMargins(42, 0, 34, 0);




        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setLayoutParams(layoutParamsEditText);

        TextView textView = new TextView(this);
        textView.setText(summWithDiscountText.getText());
        textView.setLayoutParams(layoutParamsTextView);

        confirmDialog.setTitle(getString(R.string.confirm_purchase));

        // The beacon message is used only when the device can scan and the company has stored
        // beacons; otherwise the user is asked for the PIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !beacons.isEmpty()) {
            confirmDialog.setMessage(getString(R.string.confirm_purchase_bte));
        } else {
            confirmDialog.setMessage(getString(R.string.confirm_purchase_pin));
        }
        ln.addView(editText);
        ln.addView(textView);

        confirmDialog.setView(ln);
        // Not cancelable, so the user must leave through one of the two buttons, each of which
        // unregisters the receiver.
        confirmDialog.setCancelable(false);

        // Cancel stops and drops the scanner, so a later scan result can't send a purchase the
        // user has backed out of.
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.cancel();
                    if (scanner != null) {
                        scanner.stopScanning();
                        scanner = null;
                    }

                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }

                    try {
                        if (bluetoothReceiver != null) {
                            unregisterReceiver(bluetoothReceiver);
                        }
                    } catch (IllegalArgumentException exception) {
                        Log2.verbose("GlobalDiscountActivity", "bluetoothReceiver is already unregistered");
                    }
                });

        // Same condition as the message above. The receiver is registered before the adapter state
        // is checked, so an adapter that turns on later still starts the scan from onReceive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !beacons.isEmpty()) {

            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);

            if(BluetoothScanner.isBluetoothEnabled()) {
                startBeaconScan();
            } else {
                // With the adapter off, no scan starts here. Scanning begins only when the
                // receiver sees STATE_ON.
                BluetoothScanner.restoreBluetoothState(this, true);
            }
        }
        // Confirm sends the PIN as typed, even when it is empty, while a beacon scan may still be
        // running.
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.to_confirm),
                (dialog, which) -> {
                    sendPurchaseWithPin(editText.getText().toString());

                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }

                    try {
                        if (bluetoothReceiver != null) {
                            unregisterReceiver(bluetoothReceiver);
                        }
                    } catch (IllegalArgumentException exception) {
                        Log2.verbose("GlobalDiscountActivity", "bluetoothReceiver is already unregistered");
                    }
                });

        confirmDialog.show();
    }

    /**
     * Returns null for null content or for content the writer rejects with
     * IllegalArgumentException. Otherwise each matrix cell becomes one pixel, black if set and
     * white if not, filled row by row with offset y × width. The bitmap size comes from the
     * matrix, not from the requested width and height.
     */
    private static Bitmap createQrBitmap(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Bitmap bitmap = null;
        if (content != null) {
            String contentEncoding = getEncodingHint(content);

            Map<EncodeHintType, Object> hints = null;

            if (contentEncoding != null) {
                // A character set hint is passed only when the content needs it; otherwise hints
                // stay null and the writer's defaults apply.
                hints = new EnumMap(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, contentEncoding);
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result;
            try {
                result = writer.encode(content, format, width, height, hints);
            } catch (IllegalArgumentException iae) {
                return bitmap;
            }

            int WHITE = 0xFFFFFFFF;
            int BLACK = 0xFF000000;
            int bitMatrixWidth = result.getWidth();
            int bitMatrixHeight = result.getHeight();
            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

            for (int y = 0; y < bitMatrixHeight; y++) {
                int offset = y * bitMatrixWidth;
                for (int x = 0; x < bitMatrixWidth; x++) {
                    pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
                }
            }

            // RGB_565 is enough because only opaque black and white are drawn.
            bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        }
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's Up button behaves like the system back button.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns "UTF-8" as soon as any character lies above 0xFF. Content made only of characters up
     * to 0xFF returns null, so no hint is passed.
     */
    private static String getEncodingHint(CharSequence content) {
        for (int i = 0, length = content.length(); i < length; i++) {
            if (content.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }

        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onStop report the pause to AppLockManager; onResume reports the start.
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the badges created in onCreate each time the screen returns to the foreground.
        badgesManager.updateBadges();
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (transactionPresenter != null) {
            // Both presenters are detached from this view when it stops.
            transactionPresenter.detachView();
        }

        if (offerPresenter != null) {
            offerPresenter.detachView();
        }

        AppLockManager.onActivityPaused(this);
    }

    /**
     * Listens for adapter state changes while the confirm dialog waits for a beacon. Only STATE_ON
     * acts: it calls startBeaconScan, which replaces any running scanner. The other states are
     * only logged.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in showConfirmDialog contains only this action; the check
            // keeps any other broadcast from reading the state extra.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing, and it matches none of the
                // cases below.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log2.verbose("BT", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log2.verbose("BT", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log2.verbose("BT", "STATE_ON");
                        startBeaconScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log2.verbose("BT", "STATE_TURNING_ON");
                        break;
                }
            }
        }
    };
}
