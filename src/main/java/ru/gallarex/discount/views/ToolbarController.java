/*
 * Drives a support Toolbar: finds its title, left and right image buttons and tab layouts by id,
 * colors the status bar from the theme, and runs a beacon search or opens SearchDialog from the
 * right button. bindBeaconSearchButton leads to startBluetoothSearch, which registers
 * bluetoothReceiver and, with Bluetooth on, calls startBeaconScan and starts a 10 s scanTimer
 * whose ticks animate the right icon; with Bluetooth off the receiver does the same once STATE_ON
 * arrives. A nearby beacon whose company is stored ends the search through onCompanyFound;
 * otherwise the timer ends it with onSearchFinished. setLeftButtonImage and setRightButtonImage
 * fill the button fields that the click-binding methods use.
 */
package ru.gallarex.discount.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;

import java.util.List;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.BeaconDao;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.utils.BluetoothScanner;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;

public class ToolbarController {

    private Toolbar toolbar;
    private android.support.v7.app.AppCompatActivity activity;
    private TextView titleView;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;

    private TabLayout tabLayout;
    private TabLayout companyTabLayout;
    private TabLayout categorySortTabLayout;
    /**
     * Replaced on every startBeaconScan after the previous one is stopped; the timer end and the
     * match path both stop the current one.
     */
    private BluetoothScanner scanner;
    private BroadcastReceiver bluetoothReceiver;
    private TabLayout feedbackTabLayout;
    /**
     * Holds the dialog built by the latest click from bindSearchDialogButton; each click builds a
     * new one.
     */
    private SearchDialog searchDialog;
    /**
     * Assigned each time a scan starts. Cancelling it in the match path keeps its onFinish, and so
     * onSearchFinished, from running.
     */
    private CountDownTimer scanTimer;

    public interface ToolbarListener {
        void onSearchFinished();
        void onCompanyFound(Company company);
    }
    /**
     * Read when a company is found and when the timer ends; while it is null both reports are
     * skipped.
     */
    private ToolbarListener listener;

    public ToolbarController(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar) {
        // Reacts only to ACTION_STATE_CHANGED. On STATE_ON it starts the scan and a timer itself,
        // which is how a search proceeds when Bluetooth was off as startBluetoothSearch ran; the
        // other states are only logged. The timer's onFinish stops the scanner, reports
        // onSearchFinished and unregisters this receiver, catching the IllegalArgumentException
        // that unregisterReceiver throws when the receiver is no longer registered.
        this.bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            Log2.d("BT", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log2.d("BT", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log2.d("BT", "STATE_ON");
                            startBeaconScan();
                            // 10 000 ms in total with a tick roughly every 3 000 ms; each tick
                            // runs the 2 500 ms icon animation, so one cycle of frames ends before
                            // the next tick starts another.
                            scanTimer = new CountDownTimer(10_000, 3_000) {
                                @Override
                                public void onFinish() {
                                    Log2.d("TIMER", "on finish");
                                    if (scanner != null) scanner.stopScanning();
                                    if (listener != null) listener.onSearchFinished();
                                    try {
                                        if (bluetoothReceiver != null) {
                                            activity.unregisterReceiver(bluetoothReceiver);
                                        }
                                    } catch (IllegalArgumentException exception) {
                                        Log2.e("bluetoothReceiver", "bluetoothReceiver is already unregistered");
                                    }
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    animateBeaconIcons();
                                }
                            }.start();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log2.d("BT", "STATE_TURNING_ON");
                            break;
                    }
                }
            }
        };
        // The receiver reads activity, scanner and listener only when it fires, by which point
        // these assignments have run.
        this.activity = activity;
        this.toolbar = toolbar;
        applyStatusBarColor();
        applyTheme(ThemeResources.getThemeGradient(activity));
    }

    public ToolbarController(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar, @DrawableRes int leftImageRes) {
        // Same receiver as in the two-argument constructor; this overload also sets the left
        // image.
        this.bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            Log2.d("BT", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log2.d("BT", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log2.d("BT", "STATE_ON");
                            startBeaconScan();
                            scanTimer = new CountDownTimer(10_000, 3_000) {
                                @Override
                                public void onFinish() {
                                    Log2.d("TIMER", "on finish");
                                    if (scanner != null) scanner.stopScanning();
                                    if (listener != null) listener.onSearchFinished();
                                    try {
                                        if (bluetoothReceiver != null) {
                                            activity.unregisterReceiver(bluetoothReceiver);
                                        }
                                    } catch (IllegalArgumentException exception) {
                                        Log2.e("bluetoothReceiver", "bluetoothReceiver is already unregistered");
                                    }
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    animateBeaconIcons();
                                }
                            }.start();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log2.d("BT", "STATE_TURNING_ON");
                            break;
                    }
                }
            }
        };
        this.activity = activity;
        this.toolbar = toolbar;
        applyStatusBarColor();
        applyTheme(ThemeResources.getThemeGradient(activity));
        // Also stores leftImageButton, which bindBackButton and setupDrawer need.
        setLeftButtonImage(leftImageRes);
    }

    public ToolbarController(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar, @DrawableRes int leftImageRes, String title) {
        // Same receiver again; this overload sets the left image and the title.
        this.bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            Log2.d("BT", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log2.d("BT", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log2.d("BT", "STATE_ON");
                            startBeaconScan();
                            scanTimer = new CountDownTimer(10_000, 3_000) {
                                @Override
                                public void onFinish() {
                                    Log2.d("TIMER", "on finish");
                                    if (scanner != null) scanner.stopScanning();
                                    if (listener != null) listener.onSearchFinished();
                                    try {
                                        if (bluetoothReceiver != null) {
                                            activity.unregisterReceiver(bluetoothReceiver);
                                        }
                                    } catch (IllegalArgumentException exception) {
                                        Log2.e("bluetoothReceiver", "bluetoothReceiver is already unregistered");
                                    }
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    animateBeaconIcons();
                                }
                            }.start();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log2.d("BT", "STATE_TURNING_ON");
                            break;
                    }
                }
            }
        };
        this.activity = activity;
        this.toolbar = toolbar;
        applyStatusBarColor();
        applyTheme(ThemeResources.getThemeGradient(activity));
        setLeftButtonImage(leftImageRes);
        setTitle(title);
    }

    public ToolbarController(android.support.v7.app.AppCompatActivity activity, Toolbar toolbar, @DrawableRes int leftImageRes, String title, @DrawableRes int rightImageRes) {
        // Same receiver again; this overload also sets the right image, which fills
        // rightImageButton for the bind methods and the icon animation.
        this.bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            Log2.d("BT", "STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log2.d("BT", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log2.d("BT", "STATE_ON");
                            startBeaconScan();
                            scanTimer = new CountDownTimer(10_000, 3_000) {
                                @Override
                                public void onFinish() {
                                    Log2.d("TIMER", "on finish");
                                    if (scanner != null) scanner.stopScanning();
                                    if (listener != null) listener.onSearchFinished();
                                    try {
                                        if (bluetoothReceiver != null) {
                                            activity.unregisterReceiver(bluetoothReceiver);
                                        }
                                    } catch (IllegalArgumentException exception) {
                                        Log2.e("bluetoothReceiver", "bluetoothReceiver is already unregistered");
                                    }
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    animateBeaconIcons();
                                }
                            }.start();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log2.d("BT", "STATE_TURNING_ON");
                            break;
                    }
                }
            }
        };
        this.activity = activity;
        this.toolbar = toolbar;
        applyStatusBarColor();
        applyTheme(ThemeResources.getThemeGradient(activity));
        setLeftButtonImage(leftImageRes);
        setTitle(title);
        setRightButtonImage(rightImageRes);
    }

    /**
     * setStatusBarColor exists only from API 21, so older devices keep their default status bar
     * color.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Устанавливаем цвет статусбара.
            window.setStatusBarColor(ThemeResources.getMainGradientEnd(activity));
        }
    }

    public void applyTheme(final int graphicsResource) {
    }

    /**
     * Called from both the match path and the timer end; the catch makes a second unregister
     * harmless.
     */
    private void unregisterBluetoothReceiver() {
        try {
            if (bluetoothReceiver != null) {
                activity.unregisterReceiver(bluetoothReceiver);
            }
        } catch (IllegalArgumentException exception) {
            Log2.e("bluetoothReceiver", "bluetoothReceiver is already unregistered");
        }
    }

    /**
     * Registers first, so when Bluetooth is off and restoreBluetoothState leads to STATE_ON, the
     * receiver catches it and starts scanning. With Bluetooth already on, the scan and the timer
     * start here and the receiver stays registered until the timer end or a match unregisters it.
     */
    private void startBluetoothSearch() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(bluetoothReceiver, filter);
        if (BluetoothScanner.isBluetoothEnabled()) {
            startBeaconScan();
            // Same timing as the receiver's timer; here onFinish unregisters through
            // unregisterBluetoothReceiver.
            scanTimer = new CountDownTimer(10_000, 3_000) {
                @Override
                public void onFinish() {
                    Log2.d("TIMER", "on finish");
                    if (scanner != null) {
                        scanner.stopScanning();
                    }
                    if (listener != null) {
                        listener.onSearchFinished();
                    }
                    unregisterBluetoothReceiver();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    animateBeaconIcons();
                }
            }.start();
        } else {
            // Nothing scans on this path until the receiver sees STATE_ON.
            BluetoothScanner.restoreBluetoothState(activity, true);
        }
    }

    /**
     * Stopping the previous scanner first keeps two scans from running at once. The callback and
     * startScanning are used only on API 21 and above; below that just a log line is written and
     * nothing scans.
     */
    private void startBeaconScan() {
        if (scanner != null) scanner.stopScanning();
        scanner = new BluetoothScanner(activity);
        scanner.init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner.setCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log2.d("BEC", "IT'S LOLI");
                        final ScanRecord scanRecord = result.getScanRecord();
                        final int rssi = result.getRssi();
                        // Wraps the raw scan record so the BLE library can classify it; only
                        // packets it reads as IBEACON go further.
                        final uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice scanPacket = new uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice(result.getDevice(), rssi, scanRecord.getBytes(), System.currentTimeMillis());
                        final BeaconType beaconType = uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils.getBeaconType(scanPacket);
                        if (beaconType == BeaconType.IBEACON) {
                            final uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice beaconDevice = new uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice(scanPacket);
                            final double distance = beaconDevice.getAccuracy();
                            // getAccuracy is the library's distance estimate: a beacon at 1.8
                            // passes while one at 3.0 is ignored, and its later packets are
                            // checked again as they arrive.
                            if (distance < 2.5) {
                                final String uuid = beaconDevice.getUUID();
                                final int major = beaconDevice.getMajor();
                                final int minor = beaconDevice.getMinor();
                                final BeaconDao beaconDao = new BeaconDao(activity);
                                beaconDao.open();
                                // Looks up stored beacons by the exact uuid, major and minor
                                // triple; only the first match's company id is used below.
                                final List<IBeacon> beacons = beaconDao.findByUuidMajorMinor(uuid, major, minor);
                                beaconDao.close();
                                if (!beacons.isEmpty()) {
                                    Log2.d("BEC", beacons.get(0).getUuid());
                                    Log2.d("BEC", String.valueOf(beacons.get(0).getCompanyId()));
                                } else {
                                    Log2.d("BEC", "iBeacons not found");
                                }
                                // Opened whether or not a beacon matched, and closed after the
                                // company lookup.
                                final CompanyDao companyDao = new CompanyDao(activity);
                                companyDao.open();
                                if (!beacons.isEmpty()) {
                                    final List<Company> companies = companyDao.findByCompanyId(beacons.get(0).getCompanyId().intValue());
                                    // Without a listener, or when the beacon's company is not
                                    // stored, a match is ignored, and scanning goes on until the
                                    // timer ends. Otherwise the scan stops, the timer is cancelled
                                    // and the receiver unregistered, so onFinish never runs and
                                    // onSearchFinished is not reported for this search. The icon
                                    // then returns to its idle frame.
                                    if (listener != null && !companies.isEmpty()) {
                                        listener.onCompanyFound(companies.get(0));
                                        if (scanner != null) {
                                            scanner.stopScanning();
                                        }
                                        scanTimer.cancel();
                                        unregisterBluetoothReceiver();
                                        setRightButtonImage(R.drawable.i_beacon_0);
                                    }
                                }
                                companyDao.close();
                            }
                        }
                    }
                }
            });
            scanner.startScanning();
        } else {
            Log2.d("BEC", "it's not loli");
        }
    }

    /**
     * Posts six frames on the button's message queue, 500 ms apart, from i_beacon_1 at once to
     * i_beacon_0 at 2 500 ms. Does nothing before setRightButtonImage has run.
     */
    private void animateBeaconIcons() {
        if (rightImageButton == null) return;
        rightImageButton.post(() -> setRightButtonImage(R.drawable.i_beacon_1));
        rightImageButton.postDelayed(() -> setRightButtonImage(R.drawable.i_beacon_2), 500);
        rightImageButton.postDelayed(() -> setRightButtonImage(R.drawable.i_beacon_3), 1_000);
        rightImageButton.postDelayed(() -> setRightButtonImage(R.drawable.i_beacon_4), 1_500);
        rightImageButton.postDelayed(() -> setRightButtonImage(R.drawable.i_beacon_5), 2_000);
        rightImageButton.postDelayed(() -> setRightButtonImage(R.drawable.i_beacon_0), 2_500);
    }

    /**
     * Looks the layout up on each call, makes it visible and returns it for the caller to fill
     * with tabs.
     */
    public TabLayout showTabLayout() {
        tabLayout = (TabLayout) toolbar.findViewById(R.id.ToolbarTabLayout);
        tabLayout.setVisibility(View.VISIBLE);
        return tabLayout;
    }

    /**
     * Each call looks the button up again and keeps it, so bindBackButton and setupDrawer act on
     * it.
     */
    public void setLeftButtonImage(@DrawableRes int image) {
        leftImageButton = (ImageButton) toolbar.findViewById(R.id.ToolbarLeftImageBtn);
        leftImageButton.setImageResource(image);
    }

    /**
     * setLeftButtonImage must have run first, because the click listener is set on
     * leftImageButton. The toggle's onDrawerOpened and onDrawerClosed callbacks swap the left icon between the back arrow
     * and the menu icon. The click calls closeDrawer or openDrawer on the START side according to isDrawerOpen.
     */
    public void setupDrawer(final DrawerLayout drawerLayout) {
        final android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setLeftButtonImage(R.drawable.ic_back_arrow_round);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                setLeftButtonImage(R.drawable.ic_drawer_menu);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Replaces any click listener set earlier on the left button, such as the one from
        // bindBackButton, and a later bindBackButton replaces this one.
        leftImageButton.setOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * A null title hides the view, and setText(null) then leaves it empty. The font is applied on
     * every call.
     */
    public void setTitle(String title) {
        titleView = (TextView) toolbar.findViewById(R.id.ToolbarTitle);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setTypeface(DsPlusApp.regularFont);
        titleView.setText(title);
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    public TabLayout showCompanyTabLayout() {
        companyTabLayout = (TabLayout) toolbar.findViewById(R.id.ToolbarCompanyTabLayout);
        companyTabLayout.setVisibility(View.VISIBLE);
        return companyTabLayout;
    }

    /**
     * Stores the button for the bind methods and the animation; animateBeaconIcons calls this for
     * every frame.
     */
    public void setRightButtonImage(@DrawableRes int image) {
        rightImageButton = (ImageButton) toolbar.findViewById(R.id.ToolbarRightImageBtn);
        rightImageButton.setImageResource(image);
    }

    public TabLayout showCategorySortTabLayout() {
        categorySortTabLayout = (TabLayout) toolbar.findViewById(R.id.ToolbarCategorySortTabLayout);
        categorySortTabLayout.setVisibility(View.VISIBLE);
        return categorySortTabLayout;
    }

    /**
     * Same lookup as showCategorySortTabLayout without returning the layout; hideCategorySortTab
     * below uses GONE, so the hidden layout takes no space.
     */
    public void showCategorySortTab() {
        categorySortTabLayout = (TabLayout) toolbar.findViewById(R.id.ToolbarCategorySortTabLayout);
        categorySortTabLayout.setVisibility(View.VISIBLE);
    }

    public void hideCategorySortTab() {
        categorySortTabLayout = (TabLayout) toolbar.findViewById(R.id.ToolbarCategorySortTabLayout);
        categorySortTabLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the toolbar the activity's support action bar.
     */
    public void setActionBar() {
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Does nothing until setLeftButtonImage has run.
     */
    public void bindBackButton() {
        if (leftImageButton == null) return;
        leftImageButton.setOnClickListener(view -> activity.onBackPressed());
    }

    public void bindBeaconSearchButton() {
        if (rightImageButton == null) return;
        rightImageButton.setOnClickListener(view -> {
            // When the stored flag is true the search starts at once. Otherwise an explanation
            // dialog appears and the search starts only from its button; the flag is written right
            // after show, so the explanation appears once even if it is closed without pressing
            // the button.
            if (PrefsHelper.getBoolean2(activity, "IS_FIRST_PUSH_ON_BEACON_SEARCH_BTN")) {
                startBluetoothSearch();
            } else {
                DiyDialog diyDialog = DiyDialog.create(activity, activity.getLayoutInflater());
                diyDialog.addText(activity.getString(R.string.beacon_search_explain));
                diyDialog.addFirstButton("\u041e\u043a").setOnClickListener(view1 -> {
                    startBluetoothSearch();
                    diyDialog.dismiss();
                });
                diyDialog.show();
                PrefsHelper.putBoolean2(activity, "IS_FIRST_PUSH_ON_BEACON_SEARCH_BTN", true);
            }
        });
    }

    public TabLayout showFeedbackTabLayout() {
        feedbackTabLayout = (TabLayout) toolbar.findViewById(R.id.ToolbarFeedbackTabLayout);
        feedbackTabLayout.setVisibility(View.VISIBLE);
        return feedbackTabLayout;
    }

    public void bindSearchDialogButton() {
        // Needs rightImageButton already set by setRightButtonImage or the five-argument
        // constructor, as it is used here directly.
        rightImageButton.setOnClickListener(view -> {
                // A new dialog per click; setupSearch runs before show, so the list is filled when
                // it appears.
                searchDialog = new SearchDialog(activity);
                searchDialog.setupSearch();
                searchDialog.show();
        });
    }

    /**
     * Null until setRightButtonImage has run.
     */
    public ImageButton getRightButton() {
        return rightImageButton;
    }
}
