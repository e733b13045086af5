/*
 * Runs the discount screen: the user picks a company, sees a QR code built from a fresh random
 * transaction code, enters a purchase sum and optional bonus points, and confirms the purchase
 * either with a PIN or when a BLE beacon stored for that company is scanned close by.
 * onCompanySelected fills the shared state (companyId, discountValue, beacons) that the send
 * methods, the QR builder and the confirm dialog read later, so it must run before
 * showConfirmDialog or startBluetoothScan. When online, a transaction goes to the injected
 * presenter, and its callbacks (onJsonUpdate, onJsonCreate, onJsonDelete, their error twins,
 * onBonus, onJson) drive the result dialogs. When offline, the transaction is written to the local
 * TransactionDao and the result dialog is shown at once. Bluetooth state is remembered in onCreate
 * and restored in onStop, and the state-change receiver starts a beacon scan once the adapter
 * turns on.
 */
package ru.gallarex.discount.view.activity;

import android.Manifest;
import android.app.Activity;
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.WriterException;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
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
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.InfoDialog;
import ru.gallarex.discount.views.SearchDialog;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

/**
 * Экран скидки: пользователь выбирает компанию, вводит сумму покупки и бонусы
 * и подтверждает покупку пин-кодом или через BLE-маячок компании.
 * Реализует {@link GoogleApiClient.ConnectionCallbacks} для работы с геолокацией.
 */
public class AcDiscountOffline extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener, OfferBonusCallback {

    /** Текущий тег для вывода в лог */
    private static final String TAG = GlobalDiscountOfflineActivity.class.getSimpleName();

    /**
     * Holds 10 * 1000 = 10000. HALF_TIMEOUT is computed from it once, when the class is
     * initialised, so reassigning this non-final field later leaves HALF_TIMEOUT at 5000.
     */
    private static int DEFAULT_TIMEOUT = 10 * 1000;
    private static int HALF_TIMEOUT = DEFAULT_TIMEOUT / 2;
    private static int RETRY_COUNT = 10;

    /** Источник случайных символов для кода транзакции */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Диалог для выбора компании */
    private SearchDialog companyPicker;
    /** Диалог отправки */
    private ProgressDialog progressDialog;
    /** Обект API */
    @Inject
    TransactionPresenter2 apiService;


    /** Список автоматического выбора компании */
    private RecyclerView companyRecycler;
    /** Вью текущей выбранной компании */
    private TextView selectCompanyText;
    /** Вью названия текущей выбранной компании */
    private TextView companyNameText;
    /** Вью суммы скидки */
    private TextView yourDiscountText;
    /** Поле ввода суммы покупки */
    private EditText summInput;
    /** Поле ввода бонусных баллов */
    private EditText bonusInput;
    /** Вью суммы со скидкой */
    private TextView summWithDiscountText;
    /** Вью с доступными бонусными баллами */
    private TextView bonusLabel;
    /** Кнопка отправления транзакции */
    private Button sendButton;
    /**
     * Stays hidden on this screen: onCreate and hideResultViews both set it to GONE, and only its
     * text colour is themed.
     */
    private Button reportButton;
    /** Вью с штрих-кодом */
    private ImageView barcodeImage;
    /** Скроллящаяся область контента */
    private NestedScrollView contentScroll;
    /** Вью верхней полосы */
    private View toolbarLining;
    /** Вью нижней полосы */
    private View bottomLining;

    /** Идентификатор выбранной компании */
    private int companyId = 0;
    /**
     * Global discount of the selected company as a percentage, since setupDiscountWatchers turns
     * it into the factor (100 - value) / 100. It stays 0 until a company is chosen, so the first
     * QR code carries a discount of 0. It goes into both kinds of transaction and into
     * buildTransactionCode.
     */
    private int discountValue = 0;
    /**
     * Passed to showSearchDialog as the company name when onActivityResult handles request code
     * 1000; it starts as an empty string.
     */
    private String dialogMessage = "";

    /** Переменная - доступный бонус, для проверки на доступность/недоступность бонуса пользователя */
    private float maxBonus = 0.0F;
    /** Переменная - сумма с учётом скидки, для вывода скидки */
    private int discountedSumm = 0;
    /** Переменная - сумма с учётом скидки минус бонус, для вывода суммы к оплате */
    private float bonusDifference = 0;

    /** Список BLE-маячков выбранной компании */
    private List<IBeacon> beacons;
    /** Сканер BLE */
    private BluetoothScanner beaconScanner;

    /** Переменный для работы с Google/Api client */
    private GoogleApiClient mGoogleApiClient;
    /** переменная с параметрами запроса локации */
    private LocationRequest mLocationRequest;

    /** Диалог подтверждения транзакции */
    private AlertDialog confirmDialog;
    /** Диалог поиска устройства */
    private AlertDialog loadingDialog;
    /** Первый результат активности пропускается, дальше результаты обрабатываются */
    private boolean resultHandled = false;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private DrawerController drawerHelper;
    /**
     * A BadgeManager built over the bottom navigation and the drawer controller. It needs
     * drawerHelper, so it is created after it in onCreate, and onResume refreshes its badges,
     * which relies on onCreate having set it first.
     */
    private BadgeManager bottomNavHelper;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP lets the system reuse an instance already on top of the task
     * instead of stacking a second discount screen.
     */
    public static Intent createIntent(AppCompatActivity context) {
        Intent intent = new Intent(context, AcDiscountOffline.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * onCreate reads the id back under the same key and treats 0 as no company, so a real company
     * id passed here must be non-zero.
     */
    public static Intent createCompanyIntent(AppCompatActivity context, int companyId) {
        Intent intent = new Intent(context, AcDiscountOffline.class);
        intent.putExtra("dev.zeroonezeroone.COMPANY_ID_KEY", companyId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This returns null for a null value or when the writer rejects its arguments with
     * IllegalArgumentException. A WriterException propagates to the caller.
     */
    private static Bitmap encodeQrBitmap(String value, com.google.zxing.BarcodeFormat format, int width, int height) throws WriterException {
        // A null value gives a null bitmap before the writer is called.
        if (value == null)
            return null;

        // guessEncoding names a charset only when the text needs more than Latin-1. Otherwise the
        // hint map stays null and the writer uses its own default.
        String contentEncoding = guessEncoding(value);

        // Hints are built lazily. An EnumMap keyed by EncodeHintType is the map type the ZXing
        // writer expects.
        Map<com.google.zxing.EncodeHintType, Object> hints = null;
        if (contentEncoding != null) {
            hints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, contentEncoding);
        }

        // MultiFormatWriter sends the request to the encoder for the given format. Here it is
        // always QR_CODE, via generateBarcode.
        com.google.zxing.MultiFormatWriter multiFormatWriter = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.common.BitMatrix matrix = null;

        // An IllegalArgumentException from encode ends the method with null, so callers must
        // accept a null bitmap. WriterException is declared and left to the caller.
        try {
            matrix = multiFormatWriter.encode(value, format, width, height, hints);
        }
        catch (IllegalArgumentException e) {
            return null;
        }

        // The bitmap takes the matrix's own size rather than the requested width and height, so
        // the two can differ if the writer returns a larger matrix.
        int matrixWidth = matrix.getWidth(), matrixHeight = matrix.getHeight();
        // Pixels are stored row by row: pixel (x, y) sits at index y * matrixWidth + x. For a
        // 200-wide matrix, pixel (3, 2) lands at 2 * 200 + 3 = 403.
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                // Set modules become opaque black (alpha 0xFF) and clear ones opaque white, so the
                // code keeps full contrast whatever the background.
                pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        // RGB_565 has no alpha channel, which is enough here because the array holds only opaque
        // black and white.
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
        // The stride equals matrixWidth because rows in the array are packed with no padding.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);


        return bitmap;
    }

    /** Возвращает "UTF-8", если в строке есть символы вне Latin-1, иначе null */
    private static String guessEncoding(CharSequence contents) {
        // Stops at the first character above 0xFF. For "abc" the loop runs through and gives null.
        // For the Cyrillic word "цена" the first letter is U+0446, which is above 0xFF, so "UTF-8"
        // is returned at once.
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xff) {
                return "UTF-8";
            }
        }
        // null means every character fits in one byte of Latin-1, and encodeQrBitmap then sends no
        // character-set hint.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before apiService.setView a few lines below, because apiService is
        // null until the component fills it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_discount_nd);
        // Saves the Bluetooth state at start-up. onStop calls
        // BluetoothScanner.restoreBluetoothState with false, and the scan paths call it with true
        // when Bluetooth is off.
        BluetoothScanner.rememberBluetoothState(this);
        // Registers this activity as the presenter's view, so replies arrive in the onJson...,
        // onBonus and error callbacks below.
        apiService.setView(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        summInput = (EditText) findViewById(R.id.GlobalDiscountPaySummEditText);
        bonusInput = (EditText) findViewById(R.id.GlobalDiscountBonusBallsEditText);
        summWithDiscountText = (TextView) findViewById(R.id.GlobalDiscountSummWithDiscountTxt);
        bonusLabel = (TextView) findViewById(R.id.GlobalDiscountBonusBallTxt);
        sendButton = (Button) findViewById(R.id.GlobalDiscountSentBtn);
        reportButton = (Button) findViewById(R.id.GlobalDiscountReportBtn);
        companyRecycler = (RecyclerView) findViewById(R.id.GlobalDiscountCompanyRcv);
        companyNameText = (TextView) findViewById(R.id.GlobalDiscountCompanyName);
        selectCompanyText = (TextView) findViewById(R.id.GlobalDiscountSelectCompanyName);
        contentScroll = (NestedScrollView) findViewById(R.id.contentScrollView);
        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomLining = findViewById(R.id.bottomViewLining);
        bottomLining.setBackgroundResource(ThemeResources.getThemeGradient(this));


        yourDiscountText = (TextView) findViewById(R.id.textView);
        barcodeImage = (ImageView) findViewById(R.id.barcodeImage);

        // Initial layout: only the company selector is visible. The sum, bonus, result and send
        // views appear once onCompanySelected accepts a company, and hideResultViews restores this
        // same state.
        selectCompanyText.setVisibility(View.VISIBLE);
        companyNameText.setVisibility(View.GONE);
        summInput.setVisibility(View.GONE);
        bonusInput.setVisibility(View.GONE);
        summWithDiscountText.setVisibility(View.GONE);
        bonusLabel.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);

        sendButton.setBackgroundResource(ThemeResources.getMainRounded(this));
        selectCompanyText.setBackgroundResource(ThemeResources.getMainRounded(this));
        reportButton.setTextColor(ThemeResources.getMainGradientStart(this));
        summInput.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(this));
        bonusInput.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(this));

        // A single progress dialog is reused by both send methods. On the online path it stays
        // open until a presenter callback such as onJsonUpdate or onCreateError dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.sending));

        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, toolbar, R.drawable.ic_drawer_menu, getString(R.string.discount_title));
        toolbarController.setupDrawer(drawerLayout);

        // The beacon search button needs BLE scanning APIs from API level 21 (LOLLIPOP) and a
        // radio that airplane mode has not switched off. When either condition fails the toolbar
        // gets no right button and no listener.
        if (!AndroidUtils.isAirplaneModeOn(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarController.setRightButtonImage(R.drawable.i_beacon_0);
            toolbarController.bindBeaconSearchButton();
            toolbarController.setListener(new ToolbarController.ToolbarListener() {
                @Override
                public void onSearchFinished() {
                    // isFinishing guards against attaching a dialog to an activity that is already
                    // closing, because the search can end after the user has left.
                    if (!isFinishing()) {
                        showEmptyDialog();
                    }
                }

                @Override
                public void onCompanyFound(Company company) {
                    // A company found by the toolbar beacon search goes through the same
                    // onCompanySelected path as one picked from the list.
                    onCompanySelected(company.getId(), company.getCategory(), company.getName(), company.getGlobalDiscount(), company.isInternetShop(), company.getFlag());
                }
            });
        }

        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);
        // Index 2 marks this screen's tab. false selects it without firing the navigation listener
        // again.
        bottomNavigation.setCurrentItem(2, false);

        // The drawer controller is built before BadgeManager.create, which takes it as an
        // argument.
        drawerHelper = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        drawerHelper.setActivityNavigation();
        bottomNavHelper = BadgeManager.create(this, bottomNavigation, drawerHelper);

        // The font is applied to the whole view tree under the base layout, so views added to it
        // here get the regular font.
        ViewStyler.applyFont((ViewGroup) findViewById(R.id.ac_global_discount_base_layout), DsPlusApp.regularFont);
        AndroidUtils.hideKeyboardOnTouch(findViewById(R.id.ac_global_discount_base_layout), this);

        // Both inputs lose focus before the check. An empty sum shows a field error and puts the
        // cursor back, so the confirm dialog opens only with some sum text. An empty bonus is
        // allowed.
        sendButton.setOnClickListener(v -> {
            bonusInput.clearFocus();
            summInput.clearFocus();
            if (summInput.getText().toString().isEmpty()) {
                summInput.setError(getString(R.string.input_purchase_summ));
                summInput.requestFocus();
            } else {
                showConfirmDialog();
            }
        });

        // Инициализация адаптера диалога для поиска компаний
        companyPicker = new SearchDialog(this);
        // Each pick first resets the views with hideResultViews and redraws the QR code.
        // onCompanySelected then shows the form again for companies that use it, so internet shops
        // and flag 10 or 11 companies leave the form hidden.
        SearchDialog.CompanyAdapter companyAdapter = new SearchDialog.CompanyAdapter(AcDiscountOffline.this);
        companyAdapter.setClickListener((id, category, name, globalDiscount, isInternetShop, localDiscounts, flag) -> {
            hideResultViews();
            showBarcodeView();
            onCompanySelected(id, category, name, globalDiscount, isInternetShop, flag);
        });
        // The picker opens only from the company selector text, and onCompanySelected dismisses it
        // once a company is taken.
        companyPicker.setAdapter(companyAdapter);
        selectCompanyText.setOnClickListener(v -> companyPicker.show());

        // This first QR code is built before any company is chosen, so it starts with companyId 0
        // and has discount 0 in the third field.
        showBarcodeView();

        // A company passed by createCompanyIntent (the map, offline) is selected as if picked.
        int passedCompanyId = getIntent().getIntExtra("dev.zeroonezeroone.COMPANY_ID_KEY", 0);
        // 0 is the default of getIntExtra, so a plain createIntent launch skips this block.
        if (passedCompanyId != 0) {
            CompanyDao companyDao = new CompanyDao(this);
            companyDao.open();
            // Takes the first row for the id, so the id passed in must exist in the local company
            // table. An empty list would make get(0) throw.
            Company company = companyDao.findByCompanyId(passedCompanyId).get(0);
            // The DAO is closed right after the lookup, before onCompanySelected opens its own
            // BeaconDao.
            companyDao.close();
            onCompanySelected(company.getId(), company.getCategory(), company.getName(), company.getGlobalDiscount(), company.isInternetShop(), company.getFlag());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the app lock manager. onStop reports it a second time.
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on every resume so counts changed on other screens show up here.
        bottomNavHelper.updateBadges();
        // Pairs with the onActivityPaused calls in onPause and onStop.
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Puts Bluetooth back as remembered in onCreate, with false, whenever the screen leaves
        // the foreground.
        BluetoothScanner.restoreBluetoothState(this, false);
        // The presenter is told to stop its pending work while the activity is not visible.
        if (apiService != null) apiService.onStop();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        // beaconScanner exists only after startBeaconScan ran and may be nulled by the confirm
        // dialog's cancel button, hence the check.
        if (beaconScanner != null) beaconScanner.stopScanning();
        super.onDestroy();
    }

    /** Пользователь выбрал компанию для скидки. Определяем её данные, параметры */
    private void onCompanySelected(int id, String category, String name, int globalDiscount, boolean isInternetShop, long flag) {
        // Internet shops never reach the purchase form: the method returns after asking the
        // presenter for a promo code, or after a toast when offline.
        if (isInternetShop) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                apiService.loadPromoCode(1176);
            } else {
                Toast.makeText(this, getString(R.string.need_internet), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Flag values 10 and 11 open AcCompany instead of this form, and they need a network
        // connection.
        if (flag == 10L || flag == 11L) {
            if (NetworkUtils.isNetworkAvailable(AcDiscountOffline.this)) {
                // The fourth argument is passed as 0. The company's id, category, name and flag go
                // on to AcCompany.
                Intent apiIntent = AcCompany.newIntent(AcDiscountOffline.this, id, category, 0, name, flag);
                startActivity(apiIntent);
            } else {
                Toast.makeText(AcDiscountOffline.this, getString(R.string.need_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log2.verbose("COUNT", "I COUNTER, COUNT ME xD");
            // companyId and discountValue must be set before generateBarcode runs below, so the
            // new QR code carries this company's id and discount.
            companyId = id;
            discountValue = globalDiscount;
            // beacons is first set here. showConfirmDialog and startBluetoothScan call
            // beacons.isEmpty(), so they depend on this call having run.
            beacons = loadBeacons(id);
            // The bonus views stay hidden here. onBonus shows them only after the server reports a
            // non-zero bonus.
            summInput.setVisibility(View.VISIBLE);
            summWithDiscountText.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            // your_discount takes the percentage as a format argument, for example 15 for a 15 %
            // discount.
            yourDiscountText.setText(getString(R.string.your_discount, globalDiscount));
            selectCompanyText.setText(name);
            barcodeImage.setImageBitmap(generateBarcode());

            // The watchers take the discount value now, so later typing in the sum and bonus
            // fields is computed with this company's percentage.
            setupDiscountWatchers(globalDiscount);

            // Online, the user's bonus for this company is requested and onBonus decides on the
            // bonus views. Offline, the bonus input and label are hidden.
            NetworkInfo networkInfo = AndroidUtils.getActiveNetworkInfo2(AcDiscountOffline.this);
            if (networkInfo != null && networkInfo.isConnected()) {
                String userId = PrefsHelper.getString2(AcDiscountOffline.this, "USER_ID");
                apiService.loadUserBonus(userId, String.valueOf(id));
            } else {
                bonusInput.setVisibility(View.GONE);
                bonusLabel.setVisibility(View.GONE);
            }
            // Closes the picker when the selection came from it. A selection from the toolbar or
            // the intent extra leaves it untouched.
            if (companyPicker.isShowing()) companyPicker.dismiss();
        }
    }

    /** Показывает диалог поиска устройства */
    private void showSearchDialog(String companyName) {
        // The dialog is kept in a field so that showResultDialog, onJsonCreate and
        // onDeleteError can close it.
        loadingDialog = new AlertDialog.Builder(this).create();
        // getting_pcoins takes the company name as a format argument. onActivityResult passes
        // dialogMessage here.
        loadingDialog.setTitle(getString(R.string.getting_pcoins, companyName));
        loadingDialog.setMessage(getString(R.string.device_search_with_dots));
        ProgressBar circular_progress = new ProgressBar(this);
        loadingDialog.setView(circular_progress);
        // The button sits in the positive slot but is labelled cancel. It only closes this dialog
        // and does not stop a scan or location updates.
        loadingDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        loadingDialog.show();
    }

    /**
     * Every outcome path funnels through here. It first closes the confirm and search dialogs and
     * drops the Bluetooth receiver, so no scan result can come in behind the result dialog.
     */
    private void showResultDialog(String message, String title) {
        if (confirmDialog != null && confirmDialog.isShowing()) confirmDialog.dismiss();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example after the confirm dialog's buttons already removed it. The
            // catch makes a second call harmless.
            if (bluetoothReceiver != null) {
                unregisterReceiver(bluetoothReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log2.verbose("RECEIVER", "bluetoothReceiver is already unregistered");
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The compare is on the title text itself. Only a title exactly equal to "Поздравляем"
        // opens MainActivity with argument 4 and finishes this screen. Any other title just closes
        // the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ок", (dialog, which) -> {
            if ("Поздравляем".equals(title)) {
                startActivity(MainActivity.createIntent(AcDiscountOffline.this, 4));
                finish();
            }
            dialog.cancel();
        });
        alertDialog.show();
    }

    /**
     * When online, the transaction goes to the presenter and the answer arrives in
     * onJsonUpdate. When offline, it is stored locally as a CLIENT transaction and
     * the user sees the congratulation dialog only if the insert succeeds. The sum and bonus are
     * sent as the raw text of the fields.
     */
    private void sendTransactionWithPin(String pinCode) {
        // On the online path the progress dialog stays up until a presenter callback closes it. On
        // the offline path it is dismissed before the result dialog appears.
        progressDialog.show();
        Transaction transaction = new Transaction();
        // ANDROID_ID identifies the device. The same value is built into every transaction code.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        transaction.setDevice(android_id);
        Log2.verbose("COMP_ID", "" + String.valueOf(companyId));
        transaction.setCompanyId(companyId);
        // The sum and bonus are copied from the fields at the moment the PIN is confirmed, so
        // edits made after opening the dialog still count.
        transaction.setSumm(summInput.getText().toString());
        transaction.setDiscountVal(discountValue);
        transaction.setClientId(PrefsHelper.getString2(AcDiscountOffline.this, "USER_ID"));
        transaction.setBonus(bonusInput.getText().toString());
        transaction.setPin(pinCode);
        // buildTransactionCode draws a new random part on each call, so this code differs from the
        // one shown in the QR image.
        transaction.setCode(buildTransactionCode());

        NetworkInfo networkInfo1 = AndroidUtils.getActiveNetworkInfo2(this);
        if (networkInfo1 != null && networkInfo1.isConnected()) {
            apiService.sendPinCode(transaction);
        } else {
            progressDialog.dismiss();
            // Offline records are tagged as client transactions. sendSellerTransaction uses
            // "transaction.type.SELLER" for beacon-confirmed ones.
            transaction.setType("transaction.type.CLIENT");
            TransactionDao transactionDao = new TransactionDao(AcDiscountOffline.this);
            transactionDao.open();
            // insert returns false on failure, and the user then sees the generic operations error
            // instead of the congratulation.
            if (!transactionDao.insert(transaction)) {
                showResultDialog(getString(R.string.operations_error), getString(R.string.error));
                // findAll runs twice only to log the table and its size while the DAO is still
                // open.
                Log2.verbose("Db", String.valueOf(transactionDao.findAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll().size()));
            } else {
                showResultDialog(getString(R.string.congratulation_text), getString(R.string.congratulation));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll().size()));
            }
            // The DAO is closed on both branches, after the logging reads.
            transactionDao.close();
        }
    }

    /**
     * Runs when a scanned beacon matches the company. No PIN is set, and the code is the stored
     * beacon's id and UUID joined by a colon, for example "7:<uuid>" for beacon id 7.
     */
    private void sendSellerTransaction(String beaconId, String beaconUuid) {
        progressDialog.show();

        Transaction transaction = new Transaction();

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        transaction.setDevice(android_id);

        Log2.verbose("COMP_ID", "" + String.valueOf(companyId));
        transaction.setCompanyId(companyId);
        transaction.setSumm(summInput.getText().toString());
        transaction.setDiscountVal(discountValue);
        transaction.setClientId(PrefsHelper.getString2(AcDiscountOffline.this, "USER_ID"));
        transaction.setBonus(bonusInput.getText().toString());
        transaction.setCode(beaconId + ":" + beaconUuid);

        NetworkInfo networkInfo1 = AndroidUtils.getActiveNetworkInfo2(this);
        // Online, the presenter sends the transaction as a manager transaction. Offline, it is
        // stored locally in the same way as the PIN path.
        if (networkInfo1 != null && networkInfo1.isConnected()) {
            apiService.sendTransactionByManager(transaction);

        } else {
            transaction.setType("transaction.type.SELLER");
            TransactionDao transactionDao = new TransactionDao(AcDiscountOffline.this);
            transactionDao.open();
            // The insert result is kept so the progress dialog can be closed before either result
            // dialog is shown.
            boolean result = transactionDao.insert(transaction);
            progressDialog.dismiss();
            if (!result) {
                showResultDialog(getString(R.string.operations_error), getString(R.string.error));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll().size()));
            } else {
                showResultDialog(getString(R.string.congratulation_text), getString(R.string.congratulation));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll()));
                Log2.verbose("Db", String.valueOf(transactionDao.findAll().size()));
            }
            // Closed only on the offline branch, which is the only one that opens it.
            transactionDao.close();
        }

    }

    /**
     * The DAO is open only around the query. The list returned is what the scan callback compares
     * advertised beacons against.
     */
    private List<IBeacon> loadBeacons(int companyId) {
        BeaconDao beaconDao = new BeaconDao(this);
        beaconDao.open();
        List<IBeacon> list = beaconDao.findByCompanyId(companyId);
        beaconDao.close();

        // list.size() needs a non-null list, so findByCompanyId must return an empty list rather
        // than null for a company without beacons.
        Log2.verbose("LIST", "companyId: " + companyId + ", " + String.valueOf(list.size()));
        for (IBeacon beacon : list) {
            Log2.verbose("FROM_BD", beacon.getUuid() + '\n' + beacon.getMajor() + '\n' + beacon.getMinor());
        }

        return list;
    }

    private void setupDiscountWatchers(int discountValue) {
        // Converts the percentage into the share still to be paid. A discount of 15 gives (100 -
        // 15) / 100 = 0.85, and 0 gives 1.0.
        float temp = (100.0f - discountValue) / 100.0f;

        summInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and a lone "." are skipped because Float.parseFloat would throw on
                // them. In that case only the label without a number is shown.
                if (!summInput.getText().toString().isEmpty() && !".".equals(summInput.getText().toString())) {
                    float currentInput = Float.parseFloat(summInput.getText().toString());

                    float summWithDiscount = currentInput * temp;

                    if (bonusInput.getText().toString().isEmpty()) {
                        // "%.0f" with Locale.ENGLISH rounds to a whole number written with no
                        // grouping. A sum of 1234 at 0.85 gives 1048.9, shown as "1049".
                        summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.format(Locale.ENGLISH, "%.0f", summWithDiscount)));
                    } else {
                        // Any bonus typed already is taken off the discounted float. For example
                        // 850 - 100 = 750, shown as "750".
                        float needToPay = summWithDiscount - Float.parseFloat(bonusInput.getText().toString());
                        summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.format(Locale.ENGLISH, "%.0f", needToPay)));
                    }

                    // The cast truncates toward zero, so 1048.9 is stored as 1048. The bonus
                    // watcher works from this whole value.
                    discountedSumm = (int) summWithDiscount;
                } else {
                    summWithDiscountText.setText(getString(R.string.summ_with_discount));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // A one-element array lets the anonymous watcher change a value captured from this method.
        // It starts at the discountedSumm value at setup time.
        final float[] newSumm = {discountedSumm};

        bonusInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after each edit, including the setText("") that clears an over-limit value,
                // so that clear passes through this method again with empty text.
                String inputValue = bonusInput.getText().toString();
                float bonusValue;

                // An empty field counts as a bonus of 0, which can never exceed maxBonus.
                if (inputValue.isEmpty()) {
                    bonusValue = 0.0F;
                } else {
                    bonusValue = Integer.parseInt(inputValue);
                }

                // maxBonus is 0 until onBonus sets it, so any positive bonus is refused before
                // that. With maxBonus 300, typing 350 shows bonus_limit and empties the field, and
                // the empty text then shows the discounted sum.
                if (bonusValue > maxBonus) {
                    bonusInput.setError(getString(R.string.bonus_limit));
                    bonusInput.setText("");
                } else {
                    if (!inputValue.isEmpty()) {

                        if (inputValue.length() > 1) {
                            String removeLastSymbol = inputValue.substring(0, inputValue.length() - 1);
                            newSumm[0] = discountedSumm + (Integer.parseInt(removeLastSymbol));
                        }

                        // With discountedSumm 850 and input "100", the label shows 850 - 100 =
                        // 750.0. String.valueOf on a float prints the ".0" that the sum watcher's
                        // format leaves out.
                        float bonusTotal = Float.parseFloat(inputValue);
                        newSumm[0] = discountedSumm - bonusTotal;
                        summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.valueOf(newSumm[0])));
                        // The amount left to pay after the bonus is kept in bonusDifference, and
                        // newSumm goes back to discountedSumm for the next edit.
                        bonusDifference = newSumm[0];
                        newSumm[0] = discountedSumm;
                    } else {
                        // An empty bonus shows the plain discounted int, for example "850".
                        newSumm[0] = discountedSumm;
                        summWithDiscountText.setText(getString(R.string.summ_with_discount).concat(" " + String.valueOf(discountedSumm)));
                    }
                }
            }
        });
    }

    /**
     * Mirrors the initial visibility set in onCreate, so a new pick starts from the bare company
     * selector.
     */
    private void hideResultViews() {
        selectCompanyText.setVisibility(View.VISIBLE);
        companyNameText.setVisibility(View.GONE);
        summInput.setVisibility(View.GONE);
        bonusInput.setVisibility(View.GONE);
        summWithDiscountText.setVisibility(View.GONE);
        bonusLabel.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the company list with the QR image. It rebuilds the code on each call, so the
     * random part changes every time.
     */
    private void showBarcodeView() {
        barcodeImage.setVisibility(View.VISIBLE);
        companyRecycler.setVisibility(View.GONE);
        barcodeImage.setImageBitmap(generateBarcode());
    }

    /**
     * Shown when the toolbar beacon search ends; the "Ок" button only closes the dialog.
     */
    private void showEmptyDialog() {
        DiyDialog diyDialog = DiyDialog.create(this, getLayoutInflater());
        diyDialog.addText(getString(R.string.device_search_empty));
        diyDialog.addFirstButton("Ок").setOnClickListener(v -> diyDialog.dismiss());
        diyDialog.show();
    }

    /**
     * A beacon counts only when getAccuracy() is below 5 and its UUID (compared case-insensitively), major
     * and minor all equal a stored beacon of the selected company. The loop does not stop at a
     * match, so every matching stored beacon sends its own seller transaction.
     */
    private ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // ScanResult and ScanRecord need API level 21; this callback is only registered by
            // startBeaconScan under the same check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScanRecord record = result.getScanRecord();

                int rssi = result.getRssi();

                // Wraps the raw advertisement bytes, RSSI and a timestamp in the library's device
                // type so its parser can tell whether the packet is an iBeacon.
                uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice rangingData = new uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice(result.getDevice(), rssi, record.getBytes(), System.currentTimeMillis());

                if (uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils.getBeaconType(rangingData) == uk.co.alt236.bluetoothlelib.device.beacon.BeaconType.IBEACON) {
                    uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice iBeaconData = new uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice(rangingData);
                    // getAccuracy is the library's distance estimate derived from the signal. Only
                    // readings under 5 go on to the comparison.
                    double distanceToBeacon = iBeaconData.getAccuracy();

                    if (distanceToBeacon < 5) {
                        String uuidFromScan = iBeaconData.getUUID();
                        int majorFromScan = iBeaconData.getMajor();
                        int minorFromScan = iBeaconData.getMinor();

                        Log2.verbose("FROM_SCAN", uuidFromScan + '\n' + majorFromScan + '\n' + minorFromScan);

                        // Проверка найденного BLE с теми, что в списке
                        for (IBeacon beacon : beacons) {
                            Log2.verbose("FROM_BD", beacon.getUuid() + '\n' + beacon.getMajor() + '\n' + beacon.getMinor());
                            // Проверка на соответствие UUID, Major и Minor
                            if (uuidFromScan.toLowerCase().equals(beacon.getUuid().toLowerCase()) && majorFromScan == beacon.getMajor() && minorFromScan == beacon.getMinor()) {
                                // When the cancel button has nulled the scanner, a late match is
                                // only logged and sends nothing.
                                if (beaconScanner != null) {

                                    beaconScanner.playBeep();
                                    // The stored beacon's database id and UUID, not the scanned
                                    // values, make up the seller transaction code.
                                    sendSellerTransaction(String.valueOf(beacon.getId()), beacon.getUuid());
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
    };

    /**
     * Registered by showConfirmDialog and startBluetoothScan for ACTION_STATE_CHANGED, and
     * unregistered by the dialog buttons and showResultDialog.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing. It matches no case and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Once the adapter is on, for example after restoreBluetoothState(this, true),
                    // the beacon scan starts. The other states are only logged.
                    case BluetoothAdapter.STATE_ON:
                        Log2.verbose("BT", "STATE_ON");
                        startBeaconScan();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log2.verbose("BT", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log2.verbose("BT", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log2.verbose("BT", "STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /** Проверка и Запуск сканнера, чтобы отслеживать BLE */
    private void startBeaconScan() {
        // Each call replaces beaconScanner with a new instance. The previous instance is stopped
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log2.verbose("BT", "IBeaconUtils was created");
            // Any earlier scanner is stopped before its field is overwritten, so two scanners
            // never deliver to the callback at once.
            if (beaconScanner != null) beaconScanner.stopScanning();
            beaconScanner = new BluetoothScanner(AcDiscountOffline.this);
            // The new scanner is initialised and then stopped before the callback is attached.
            // Scanning starts only once the callback is set.
            beaconScanner.init();
            beaconScanner.stopScanning();
            beaconScanner.setCallback(callback);
            // beaconScanner was assigned just above, so this check always passes at this point.
            if (beaconScanner != null) beaconScanner.startScanning();
        } else {
            Log2.verbose("LOLI", "IT'S NOT LOLY");
        }
    }

    /**
     * Fallback scan, started from onJsonCreate on an "exists" status, from onDeleteError and from
     * a cancelled location-settings result. It also needs airplane mode off, and does nothing when
     * the company has no stored beacons.
     */
    private void startBluetoothScan() {
        if (!AndroidUtils.isAirplaneModeOn(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                if (!beacons.isEmpty()) {
                    registerReceiver(bluetoothReceiver, intentFilter);
                    if (BluetoothScanner.isBluetoothEnabled()) {
                        startBeaconScan();
                    } else {
                        // With Bluetooth off, the adapter is switched on through
                        // restoreBluetoothState with true. bluetoothReceiver then starts the scan
                        // on STATE_ON.
                        BluetoothScanner.restoreBluetoothState(this, true);
                    }
                }
            }
        }
    }

    /** Показываем всплывающее окно с запросом ввода пин кода */
    private void showConfirmDialog() {
        confirmDialog = new AlertDialog.Builder(AcDiscountOffline.this).create();

        // The inflated container holds the PIN field and a copy of the current sum text.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_layout, null).findViewById(R.id.linear_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 32 on the left and 34 on the right for the PIN field. The text
        // below uses 42 on the left so it sits slightly further in.
        layoutParams.setMargins(42 - 10, 0, 42 - 10 + 2, 0);
        LinearLayout.LayoutParams layoutParamsForText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsForText.setMargins(42, 0, 42 - 10 + 2, 0);
        final EditText pinInput = new EditText(AcDiscountOffline.this);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard for the PIN.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setLayoutParams(layoutParams);
        TextView textView = new TextView(AcDiscountOffline.this);
        // Copies the sum-to-pay text once. Later edits to the fields do not refresh it while the
        // dialog is open.
        textView.setText(summWithDiscountText.getText());
        textView.setLayoutParams(layoutParamsForText);

        confirmDialog.setTitle(getString(R.string.confirm_purchase));

        // The message asks for beacon confirmation only on API 21+ with beacons stored for the
        // company. Otherwise it asks for the PIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!beacons.isEmpty()) {
                confirmDialog.setMessage(getString(R.string.confirm_purchase_bte));
            } else {
                confirmDialog.setMessage(getString(R.string.confirm_purchase_pin));
            }
        } else {
            confirmDialog.setMessage(getString(R.string.confirm_purchase_pin));
        }

        linearLayout.addView(pinInput);
        linearLayout.addView(textView);
        confirmDialog.setView(linearLayout);
        // Not cancelable, so the back key and outside taps do not close it and only its two
        // buttons do.
        confirmDialog.setCancelable(false);
        // Cancel also stops and nulls the scanner, so a beacon match that arrives later cannot
        // send a seller transaction.
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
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
            } catch (IllegalArgumentException e) {
                Log2.verbose(TAG, "bluetoothReceiver is already unregistered");
            }
        });

        // The scan runs while the dialog is open. A matching beacon can therefore send a seller
        // transaction without the confirm button being pressed, and showResultDialog then closes
        // this dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (!beacons.isEmpty()) {
                registerReceiver(bluetoothReceiver, intentFilter);
                if (BluetoothScanner.isBluetoothEnabled()) {
                    startBeaconScan();
                } else {
                    BluetoothScanner.restoreBluetoothState(this, true);
                }
            }
        }

        // Confirm sends the PIN transaction first, then closes the dialog and removes the
        // Bluetooth receiver. A second removal is caught as IllegalArgumentException.
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.to_confirm), (dialog, which) -> {
            sendTransactionWithPin(pinInput.getText().toString());
            if (confirmDialog.isShowing()) confirmDialog.dismiss();
            try {
                if (bluetoothReceiver != null) {
                    unregisterReceiver(bluetoothReceiver);
                }
            } catch (IllegalArgumentException e) {
                Log2.verbose("RECEIVER", "bluetoothReceiver is already unregistered");
            }
            dialog.cancel();
        });

        confirmDialog.show();
    }

    /**
     * Nothing is done on connect. Location updates start only from onActivityResult through
     * requestLocationUpdates.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Когда геолокация изменилась - отправляем её на сервер
        Log2.verbose(TAG, location.toString());

        // Each location fix goes to the presenter with the device id and the currently selected
        // companyId, which is 0 before any selection.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        apiService.sendUserLocation(location, android_id, companyId);
    }

    @Override
    public void onJson(JsonObject json) {
        // status must be present. success turns result into the promo-code message, and any other
        // status shows the generic operations error.
        String status = json.get("status").getAsString();
        if (status.equals("success")) {
            final String result = json.get("result").getAsString();

            final String messageText = getString(R.string.input_promo_code_for_discount, result);
            InfoDialog infoDialog = InfoDialog.create(AcDiscountOffline.this, getLayoutInflater());
            infoDialog.setMessage(messageText);
            infoDialog.addButton(getString(R.string.close)).setOnClickListener(v -> infoDialog.dismiss());
            infoDialog.show();
        } else {
            InfoDialog infoDialog = InfoDialog.create(AcDiscountOffline.this, getLayoutInflater());
            infoDialog.setMessage(getString(R.string.operations_error));
            infoDialog.addButton(getString(R.string.close)).setOnClickListener(v -> infoDialog.dismiss());
            infoDialog.show();

        }
    }

    @Override
    public void onBonus(CompanyBonus.BonusResponse response) {
        // Если API вернул не нулевой бонус, то делаем его доступным и пишем его значение
        bonusInput.setVisibility(View.VISIBLE);
        bonusLabel.setVisibility(View.VISIBLE);
        // Only the first entry of companyBonuses is read, and its bonus is a string parsed as a
        // float. Zero hides the bonus views. A non-zero value shows the label and sets maxBonus,
        // the limit the bonus watcher checks.
        if (Float.parseFloat(response.companyBonuses.get(0).bonus) != 0.0f) {
            bonusLabel.setText(getString(R.string.your_bonus, response.companyBonuses.get(0).bonus));
            maxBonus = Float.parseFloat(response.companyBonuses.get(0).bonus);
        } else {
            bonusInput.setVisibility(View.GONE);
            bonusLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onOffer(OfferObject response) {

    }

    @Override
    public void onJsonUpdate(JsonObject json) {
        // The progress dialog from the send methods closes before any outcome dialog is shown.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // error wins over meta. A meta without message closes only the progress dialog and shows
        // nothing else.
        if (json.has("error")) {
            showResultDialog(json.get("error").getAsString(), getString(R.string.error));
        } else if (json.has("meta")) {
            if (json.get("meta").getAsJsonObject().has("message")) {
                Log2.verbose("TEXT", json.get("meta").getAsJsonObject().get("message").getAsString());
                // The title is the congratulation string, so the result dialog's button sends the
                // user to MainActivity when that string equals its hard-coded text.
                showResultDialog(json.get("meta").getAsJsonObject().get("message").getAsString(), getString(R.string.congratulation));
                JsonObject meta = json.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(meta));
                // incoming_pcoin must be present in meta whenever message is. Any value other than
                // "0" raises a coins notification.
                String bonus = meta.get("incoming_pcoin").getAsString();
                if (!"0".equals(bonus)) {
                    NotificationHelper.getInstance(this).showCoinsNotification(bonus);
                }
            }
        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }
    }

    @Override
    public void onUpdateError(HttpException e) {
        // Only the stack trace is printed here. Neither the progress dialog nor any other view is
        // changed.
        e.printStackTrace();
    }

    @Override
    public void onJsonCreate(JsonObject json) {
        Log2.verbose(TAG, json.toString());

        // An "ok" status closes the search dialog. A "0" incoming_pcoin shows the server's message
        // as a toast instead of a notification.
        if (!json.isJsonNull() && "ok".equals(json.get("status").getAsString())) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
            } else {
                Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
            }

            if ("0".equals(json.get("incoming_pcoin").getAsString())) {
                Toast.makeText(this, json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
        } else if ("exists".equals(json.get("status").getAsString())) {
            startBluetoothScan();
        }

        // Location updates stop after every handled reply, whatever the status.
        stopLocationUpdates();
    }

    @Override
    public void onCreateError(HttpException e) {
        e.printStackTrace();
        // The progress dialog closes before the error dialog so the two are not stacked.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        showResultDialog(getString(R.string.operations_error), getString(R.string.error));
    }

    @Override
    public void onJsonDelete(JsonObject json) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Same flow as onJsonUpdate, but a null meta or a null message is tolerated. A null
        // message skips the dialog but still reads incoming_pcoin for the notification.
        if (json.has("error")) {
            showResultDialog(json.get("error").getAsString(), getString(R.string.error));
        } else if (json.has("meta")) {
            if (!json.get("meta").isJsonNull() && json.get("meta").getAsJsonObject().has("message")) {
                if (!json.get("meta").getAsJsonObject().get("message").isJsonNull()) {
                    showResultDialog(json.get("meta").getAsJsonObject().get("message").getAsString(), getString(R.string.congratulation));
                }
                JsonObject meta = json.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(meta));
                String bonus = meta.get("incoming_pcoin").getAsString();
                if (!"0".equals(bonus)) {
                    NotificationHelper.getInstance(this).showCoinsNotification(bonus);
                }
            }
        } else {
            showResultDialog(getString(R.string.operations_error), getString(R.string.error));
        }
    }

    @Override
    public void onDeleteError(HttpException e) {
        // The search dialog closes, location tracking stops, and the beacon scan is tried as the
        // fallback confirmation.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }

        e.printStackTrace();
        stopLocationUpdates();
        startBluetoothScan();
    }

    @Override
    public void onJsonRefresh(JsonObject response) {
    }

    @Override
    public void onRefreshError(HttpException e) {
        // Logs the HTTP response and closes the progress dialog without showing any result dialog.
        e.printStackTrace();
        Log2.verbose("ERR", String.valueOf(e.response()));
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onBonusError(HttpException e) {
        // A failed bonus request leaves the bonus views as onCompanySelected left them, that is
        // hidden.
        e.printStackTrace();
    }

    @Override
    public void onOfferError(HttpException e) {}

    @Override
    public void onCouponError(HttpException e) {}

    /**
     * Запрашивает обновления локации, если есть разрешение
     */
    protected void requestLocationUpdates() {
        // Without ACCESS_FINE_LOCATION granted the request is skipped silently. mGoogleApiClient
        // and mLocationRequest must be set before a granted call.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Отключает обновления локации
     */
    protected void stopLocationUpdates() {
        // Removal only runs on an existing, connected client, so it is a no-op before the client
        // is built or after it disconnects.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Убираем возможность следить за локацией
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first call only sets resultHandled. From the second result on, request code 1000 is
        // handled and all other codes are ignored.
        if (resultHandled) {
            switch (requestCode) {
                case 1000:
                    switch (resultCode) {
                        // On RESULT_OK the search dialog is shown and location updates start. On
                        // RESULT_CANCELED the search dialog is shown too, but location stops and
                        // the beacon scan is tried.
                        case Activity.RESULT_OK:
                            Log2.verbose("GPS", "RESULT_OK");
                            showSearchDialog(dialogMessage);
                            requestLocationUpdates();
                            break;
                        case Activity.RESULT_CANCELED:
                            Log2.verbose("GPS", "RESULT_CANCELED");
                            showSearchDialog(dialogMessage);
                            stopLocationUpdates();
                            startBluetoothScan();
                            break;
                    }
            }
        }
        resultHandled = true;
    }

    private Bitmap generateBarcode() {
        try {
            // A 200 x 200 QR code of a fresh transaction code. A WriterException is printed and
            // null is returned, leaving the image view with no bitmap.
            return encodeQrBitmap(buildTransactionCode(), com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        } catch (WriterException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private String buildTransactionCode() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder res = new StringBuilder();
        // 62 symbols: 10 digits and 26 lower- and 26 upper-case letters.
        String ALPHA = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        // nextInt(30) gives 0 to 29, so the random part is 10 to 39 characters long.
        int length = RANDOM.nextInt(40 - 10) + 10;
        for (int i = 0; i < length; i++) {
            int index = RANDOM.nextInt(ALPHA.length());
            res.append(ALPHA.charAt(index));
        }
        String userId = PrefsHelper.getString2(this, "USER_ID");
        // Five fields joined by "&": companyId, the random part, discountValue, device id and user
        // id. For company 12 with discount 5 this gives "12&<random>&5&<device id>&<user id>".
        return companyId + "&" + res.toString() + "&" + discountValue + "&" + android_id + "&" + userId;
    }
}
