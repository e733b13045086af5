/*
 * Shows one company's details screen, loaded by id. onCreateView binds the views, reads the id and
 * name from the arguments and asks CompanyPresenter to load the company; onCompany then fills the
 * gallery, texts, discount badge, contact dialogs, social links and map markers. The coupon button
 * branches on the loaded company's flags: it requests a promo code, opens the shop site, opens the
 * discount screen, or, for showrooms, starts a location check that leads to a Bluetooth iBeacon
 * scan. A scanned beacon that matches one stored for this company becomes a transaction, sent
 * through TransactionPresenter2 when a network is connected and saved to the local database
 * otherwise. onDestroy stops the scanner, receiver, location provider and presenters and restores
 * the Bluetooth state remembered in onCreateView.
 */
package ru.gallarex.discount.view.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.graphics.Bitmap;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.database.BeaconDao;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.company.CompanyHoursHelper;
import ru.gallarex.discount.company.FavoriteButtonController;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.company.DiscountShareController;
import ru.gallarex.discount.presenter.CompanyPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter2;
import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.CompanyImage;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.model.dto.company.Place;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BluetoothScanner;
import ru.gallarex.discount.utils.CustomTypefaceSpan;
import ru.gallarex.discount.utils.LocationProvider;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.activity.AcImageFullScreenNd;
import ru.gallarex.discount.view.activity.GlobalDiscountActivity;
import ru.gallarex.discount.view.activity.MainActivity;
import ru.gallarex.discount.view.activity.ReviewListActivity;
import ru.gallarex.discount.view.CompanyCallback;
import ru.gallarex.discount.view.OfferBonusCallback;
import ru.gallarex.discount.views.InfoDialog;

/**
 * Acts as the map-ready callback for the marker map, as LocationProvider's listener for the
 * showroom location step, and as the receiver of both presenters' replies. Several callback
 * methods below have empty bodies, so those replies are ignored by this screen.
 */
public class CompanyFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback, LocationProvider.LocationListener, CompanyCallback, OfferBonusCallback {
    private static final String TAG = CompanyFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView from getActivity(). Every helper below that touches activity
     * assumes onCreateView has already run.
     */
    private android.support.v7.app.AppCompatActivity activity;
    /**
     * Read from the arguments in onCreateView and used for loading the company, the beacon lookup,
     * transactions, reviews and location reports.
     */
    private int companyId;
    private String companyName;
    private MySupportMapFragment mapFragment;
    @Inject
    CompanyPresenter companyPresenter;
    @Inject
    TransactionPresenter2 transactionPresenter;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ImageView logoView;
    private ImageView promoImage;
    private TextView companyNameView;
    private TextView discountRoundView;
    private ImageButton fabButton;
    private ImageButton reviewsButton;
    private ImageButton shareButton;
    private TextView descriptionView;
    private TextView phoneView;
    private TextView workingTimeView;
    private TextView networkPageView;
    private TextView addressView;
    private TextView emailView;
    private ImageButton facebookButton;
    private ImageButton vkButton;
    private ImageButton instagramButton;
    private Button couponButton;
    private Button expandButton;
    /**
     * Copied from Company.getFlag() in onCompany. The values 10 and 11 switch the coupon button to
     * the shop-site action, and they also replace the discount badge with a cashback text.
     */
    private long companyFlag = 0;
    /**
     * Set in onCompany and read only by the coupon click handler, where isShowroom is checked in
     * both of the first two branches, so a company that is both goes to the showroom path.
     */
    private boolean isInternetShop = false;
    private boolean isShowroom = false;
    /**
     * Starts as true to match the collapseText call in onCompany; the expand button flips it after
     * each click, so the next click does the opposite action.
     */
    private boolean descriptionCollapsed = true;

    /**
     * Shown at the start of submitTransaction. Besides the offline branch there, only onJsonDelete
     * and onRefreshError dismiss it.
     */
    private ProgressDialog progressDialog;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private List<Place> places;
    private NestedScrollView scrollView;
    private FavoriteButtonController fabHelper;
    private DiscountShareController shareHelper;
    private BluetoothScanner beaconScanner;
    /**
     * Stays null until the coupon button's showroom branch loads the stored beacons.
     * registerBluetoothReceiver and the scan callback both read it.
     */
    private List<IBeacon> beacons;
    /**
     * Always points at the most recent dialog from showLoadingDialog; showResultDialog,
     * onJsonCreate and onDeleteError dismiss it when it is showing.
     */
    private android.support.v7.app.AlertDialog transactionDialog;
    private String websiteUrl;
    /**
     * Read from an argument key that newInstance does not set, so it is null unless the caller
     * adds that key. It is only passed on to GlobalDiscountActivity.
     */
    private ArrayList<String> uuidList;
    private LocationProvider locationHelper;
    private View emptyView;

    /**
     * The framework recreates fragments through this no-argument constructor, so the data travels
     * in the arguments Bundle rather than in constructor parameters.
     */
    public CompanyFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided companyId and companyName.
     *
     * @return A new instance of fragment CompanyFragment.
     */
    public static CompanyFragment newInstance(int companyId, String companyName) {
        // The two keys written here are the ones onCreateView reads back; renaming one requires
        // renaming the other.
        CompanyFragment fragment = new CompanyFragment();
        Bundle args = new Bundle();
        args.putInt("company.fragment.id", companyId);
        args.putString("company.fragment.name", companyName);
        fragment.setArguments(args);
        return fragment;
    }

    private void expandText(TextView tv) {
        // Animates maxLines from its current value to the full line count over 200 ms.
        // getLineCount() only reflects the text after the view has been laid out.
        final int numLines = tv.getLineCount();
        ObjectAnimator anim = ObjectAnimator.ofInt(tv, "maxLines", numLines);
        anim.setDuration(200).start();
    }

    private void collapseText(TextView tv) {
        // Animates maxLines down to 5 over 200 ms, so a longer description shows five lines until
        // the expand button is pressed.
        int l = 5;
        ObjectAnimator anim = ObjectAnimator.ofInt(tv, "maxLines", l);
        anim.setDuration(200).start();
    }

    @SuppressLint("HardwareIds")
    private void submitTransaction(String beaconId, String beaconUuid) {
        // Reached from the scan callback when a stored beacon is matched. The transaction carries
        // the device's Android id, the company, the user id from preferences and fixed sum,
        // discount and bonus values.
        progressDialog.show();

        Transaction t = new Transaction();

        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        t.setDevice(androidId);
        Log2.verbose("COMP_ID", "" + String.valueOf(companyId));
        t.setCompanyId(companyId);
        t.setSumm("0");
        t.setDiscountVal(0);
        t.setClientId(PrefsHelper.getString2(activity, "USER_ID"));
        t.setBonus("50");
        // The code joins the beacon's database id and its uuid with a colon; an id of 7 and a uuid
        // "abc" give "7:abc".
        t.setCode(beaconId + ":" + beaconUuid);

        NetworkInfo ni = AndroidUtils.getActiveNetworkInfo2(activity);
        // With a connected network the transaction goes to the presenter and the progress dialog
        // stays open; it is closed later by onJsonDelete or onRefreshError.
        if (ni != null && ni.isConnected()) {
            transactionPresenter.sendTransactionByManager(t);
        } else {
            // Without a connection the transaction is tagged with this type and stored through
            // TransactionDao. The dao is opened here and closed only after the result dialog and
            // the logging have run.
            t.setType("transaction.type.SELLER");

            TransactionDao dao = new TransactionDao(activity);
            dao.open();
            boolean result = dao.insert(t);
            progressDialog.dismiss();
            String title;
            String msg;
            // insert() returning false shows the error strings, true shows the congratulation
            // strings. Either way showResultDialog also closes the loading dialog and unregisters
            // the Bluetooth receiver.
            if (!result) {
                title = activity.getString(R.string.operations_error);
                msg = activity.getString(R.string.error);

                showResultDialog(title, msg);
                Log2.verbose("Db", String.valueOf(dao.findAll()));
                Log2.verbose("Db", String.valueOf(dao.findAll().size()));
            } else {
                title = activity.getString(R.string.congratulation);
                msg = activity.getString(R.string.congratulation_text);

                showResultDialog(msg, title);
                Log2.verbose("Db", String.valueOf(dao.findAll()));
                Log2.verbose("Db", String.valueOf(dao.findAll().size()));
            }
            dao.close();
        }
    }

    /**
     * GalleryPagerAdapter calls this with the tapped page's position, which indexes the URL list
     * built in setupGallery.
     */
    interface OnImageClickListener {
        void onImageClick(int position);
    }

    private void setupGallery(List<CompanyImage> images) {
        // Builds the pager adapter and, in the same order, a list of the images' high-resolution
        // URLs, so a tapped page position addresses the matching URL in the full-screen viewer.
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(activity, images);
        final ArrayList<String> imagesUrls = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            imagesUrls.add(images.get(i).getImageUrlHigh());
        }
        // The viewer receives every URL together with the starting position, so it can page
        // through all images starting from the tapped one.
        adapter.setListener(position -> {
            Intent i = new Intent(getActivity(), AcImageFullScreenNd.class);
            i.putStringArrayListExtra("company.images.IMAGES_URLS_KEY", imagesUrls);
            i.putExtra("company.images.IMAGES_URLS_POSITION", position);
            startActivity(i);
        });

        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // Keeps up to six pages on each side of the current one alive, so their Glide loads are
        // not repeated while the user swipes back and forth.
        viewPager.setOffscreenPageLimit(6);
        viewPager.invalidate();
    }

    private void setupSocialLinks(Company company) {
        // Each of the three social links shows its button with a view intent when its string is
        // non-empty and hides the button otherwise. These three strings are dereferenced without a
        // null check, so Company must return non-null values for them.
        String vk = company.getVk();
        String fb = company.getFacebook();
        String i = company.getInstagramm();
        String w = company.getWebsite();

        Log2.verbose("ADDRESS", vk + " \n" + fb + " \n" + i);

        if (!vk.isEmpty()) {
            vkButton.setVisibility(View.VISIBLE);
            vkButton.setOnClickListener(view -> startActivity(buildViewIntent(vk)));
        } else {
            vkButton.setVisibility(View.GONE);
        }
        if (!fb.isEmpty()) {
            facebookButton.setVisibility(View.VISIBLE);
            facebookButton.setOnClickListener(view -> startActivity(buildViewIntent(fb)));
        } else {
            facebookButton.setVisibility(View.GONE);
        }
        if (!i.isEmpty()) {
            instagramButton.setVisibility(View.VISIBLE);
            instagramButton.setOnClickListener(view -> startActivity(buildViewIntent(i)));
        } else {
            instagramButton.setVisibility(View.GONE);
        }
        // The website is the only link checked for null. Because this method runs after onCompany
        // has put the website into networkPageView, the placeholder string here overwrites it when
        // the website is missing or empty.
        if (w != null && !w.isEmpty()) {
            networkPageView.setVisibility(View.VISIBLE);
            networkPageView.setOnClickListener(view -> startActivity(buildViewIntent(w)));
        } else {
            networkPageView.setText(activity.getString(R.string.website_not_));
        }
    }

    private void startBeaconScan() {
        // BLE scanning with ScanCallback needs Lollipop or later; on older systems the method only
        // logs and no scan starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log2.verbose("BT", "IBeaconUtils was created");
            if (beaconScanner != null) {
                beaconScanner.stopScanning();
            }
            // A new scanner is built on every call, because the Bluetooth STATE_ON broadcast can
            // call this method again after an earlier scan.
            beaconScanner = new BluetoothScanner(activity);
            beaconScanner.init();
            // The previous scanner is stopped above, so a scan left running from an earlier call
            // does not keep going; on the new instance this call does nothing.
            beaconScanner.stopScanning();
            // Each result's raw scan record bytes are wrapped in a BluetoothLeDevice so the
            // library can classify the packet; only iBeacon packets go on to the matching step.
            beaconScanner.setCallback(new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ScanRecord record = result.getScanRecord();
                        int rssi = result.getRssi();
                        uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice scanPacket = new uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice(result.getDevice(), rssi,
                                record.getBytes(), System.currentTimeMillis());
                        uk.co.alt236.bluetoothlelib.device.beacon.BeaconType packetType = uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils.getBeaconType(scanPacket);
                        if (packetType == uk.co.alt236.bluetoothlelib.device.beacon.BeaconType.IBEACON) {
                            final uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice iBeaconPacket = new uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice(scanPacket);
                            // only beacons closer than 5 units are taken into account
                            if (iBeaconPacket.getAccuracy() < 5.0) {
                                String uuid = iBeaconPacket.getUUID();
                                int major = iBeaconPacket.getMajor();
                                int minor = iBeaconPacket.getMinor();
                                Log2.verbose("FROM_SCAN", uuid + "\n" + major + "\n" + minor);
                                // Every stored beacon is compared: the uuid ignoring case, and
                                // major and minor exactly. The loop is not broken after a match,
                                // so the remaining stored entries are still checked.
                                for (IBeacon ibeacon : beacons) {
                                    Log2.verbose("FROM_BD", ibeacon.getUuid() + "\n" + ibeacon.getMajor() + "\n" + ibeacon.getMinor());

                                    if (uuid.toLowerCase().equals(ibeacon.getUuid().toLowerCase()) && major == ibeacon.getMajor() && minor == ibeacon.getMinor()) {
                                        // On a match the scanner beeps, the transaction is
                                        // submitted, and then scanning is stopped.
                                        if (beaconScanner != null) {
                                            beaconScanner.playBeep();
                                            submitTransaction(String.valueOf(ibeacon.getId()), ibeacon.getUuid());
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
        } else {
            Log2.verbose("LOLI", "IT'S NOT LOLY");
        }
    }

    private void registerBluetoothReceiver() {
        // Needs the beacons list loaded by the coupon button's showroom branch. Below Lollipop, or
        // when no beacons are stored for the company, nothing is registered and no scan starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !beacons.isEmpty()) {
            IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(bluetoothReceiver, btFilter);
            // Bluetooth is enabled already?
            if (BluetoothScanner.isBluetoothEnabled()) {
                /// Bluetooth is ON
                startBeaconScan();
            } else {
                /// Bluetooth is OFF
                BluetoothScanner.restoreBluetoothState(activity, true);
            }
        }
    }

    /**
     * Registered in registerBluetoothReceiver and unregistered in showResultDialog and onDestroy.
     * Only the STATE_ON transition acts, by starting a scan; the other states are only logged.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // BluetoothAdapter.ERROR is the default when the extra is missing, and it matches
                // no case, so such an intent is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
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

    /**
     * The parameters come in the order message, then title. Closing the loading dialog and
     * unregistering the receiver first means a later Bluetooth-on broadcast no longer restarts
     * scanning once a result is shown.
     */
    private void showResultDialog(final String msg, final String title) {
        if (transactionDialog != null && transactionDialog.isShowing()) {
            transactionDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }

        try {
            if (bluetoothReceiver != null) {
                activity.unregisterReceiver(bluetoothReceiver);

            }
        } catch (IllegalArgumentException e) {
            Log2.verbose("RECEIVER", "bluetoothReceiver is already unregistered");
        }

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Only when the title equals the hardcoded literal does the button open MainActivity with
        // the argument 4 and finish the host activity; for any other title it just closes the
        // dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ок", (dialog1, which) -> {
            if ("Поздравляем".equals(title)) {
                startActivity(MainActivity.createIntent(activity, 4));
                activity.finish();
            }
            dialog1.cancel();
        });

        dialog.show();
    }

    private void showLoadingDialog(String companyName) {
        // A new dialog replaces the field on each call, and the field is what the other methods
        // dismiss.
        transactionDialog = new android.support.v7.app.AlertDialog.Builder(activity).create();

        transactionDialog.setTitle(activity.getString(R.string.getting_pcoins, companyName));
        transactionDialog.setMessage(activity.getString(R.string.device_search_with_dots));
        transactionDialog.setView(new ProgressBar(activity));
        // Cancelling closes only this dialog; it does not stop the scan or the location updates
        // started elsewhere.
        transactionDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.cancel), (dialog, whichButton) -> {
            dialog.cancel();
        });
        transactionDialog.show();
    }

    private Intent buildViewIntent(String url) {
        url = url.replace(" ", "");
        if (!url.contains("http")) {
            url = "http://" + url;
        }
        Uri companyUri = Uri.parse(url);
        Log2.verbose("ADDRESS", companyUri.toString());
        return new Intent(Intent.ACTION_VIEW, companyUri);
    }

    private List<IBeacon> loadBeacons(int companyId) {
        // The dao is opened, queried for this company's beacons and closed before the list is
        // returned, so callers get a plain list with no open database.
        BeaconDao beaconDao = new BeaconDao(activity);
        beaconDao.open();
        List<IBeacon> beacons = beaconDao.findByCompanyId(companyId);
        beaconDao.close();
        Log2.verbose("LIST", "companyId: " + companyId + ", " + String.valueOf(beacons.size()));
        for (IBeacon ibeacon : beacons) {
            Log2.verbose("FROM_BD", ibeacon.getUuid() + "\n" + ibeacon.getMajor() + "\n" + ibeacon.getMinor());
        }
        return beacons;
    }

    /**
     * Serves one page per CompanyImage. The listener must be set before a page is tapped;
     * setupGallery sets it before attaching the adapter.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private OnImageClickListener listener;
        private List<CompanyImage> images;
        private Context context;

        GalleryPagerAdapter(Context context, List<CompanyImage> images) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.pager_gallery_item, container,
                    false);
            // The inflated view is both the page shown and the key returned to the pager, which is
            // why isViewFromObject compares by identity.
            itemView.setOnClickListener(v -> listener.onImageClick(position));
            container.addView(itemView);
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(v -> {
                Log2.debug(TAG, "Thumbnail clicked");
                viewPager.setCurrentItem(position);
            });
            final ImageView imageView = (ImageView) itemView
                    .findViewById(R.id.image);
            imageView.setAdjustViewBounds(true);
            // The image is sized to the pager's width and height as they are when the page is
            // created.
            imageView.getLayoutParams().width = viewPager.getWidth();
            imageView.getLayoutParams().height = viewPager.getHeight();
            imageView.setPadding(0, 0, 0, 0);
            // Glide is skipped when the host activity is finishing. The bitmap goes into a
            // SimpleTarget, and the crop scale type is applied only when it arrives.
            if (!activity.isFinishing()) {
                com.bumptech.glide.Glide.with(context).load(Api.apiBaseUrl + images.get(position).getImageUrlHigh()).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast means the root view of pager_gallery_item has to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        public void setListener(OnImageClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return images.size();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, container, false);
        // Pairs with restoreBluetoothState(activity, false) in onDestroy(), which runs once the presenters
        // are stopped.
        BluetoothScanner.rememberBluetoothState(getContext());
        // The presenters are dereferenced without a null check. They must already be injected by
        // onCreate(Bundle).
        transactionPresenter.setView(this);
        companyPresenter.attachView(this);
        // Assigned after the presenters are attached; everything below in this method uses it.
        activity = (android.support.v7.app.AppCompatActivity) getActivity();

        // The provider is connected here, but location updates start only later, from
        // onSettingsSatisfied or onActivityResult.
        locationHelper = new LocationProvider(activity);
        locationHelper.connect();
        locationHelper.setListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.CompanyViewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        logoView = (ImageView) view.findViewById(R.id.AcCompanyLogoImage);
        promoImage = (ImageView) view.findViewById(R.id.PromoImage);
        companyNameView = (TextView) view.findViewById(R.id.AcCompanyCompanyName);
        discountRoundView = (TextView) view.findViewById(R.id.AcCompanyDiscountRoundTxt);
        fabButton = (ImageButton) view.findViewById(R.id.fab_2);
        reviewsButton = (ImageButton) view.findViewById(R.id.reviewsButton);
        shareButton = (ImageButton) view.findViewById(R.id.shareButton);
        descriptionView = (TextView) view.findViewById(R.id.AcCompanyDescriptionText);
        phoneView = (TextView) view.findViewById(R.id.phoneView);
        emailView = (TextView) view.findViewById(R.id.emailView);
        workingTimeView = (TextView) view.findViewById(R.id.workingTimeTextView);
        networkPageView = (TextView) view.findViewById(R.id.AcCategoryNetworkPageBtn);
        addressView = (TextView) view.findViewById(R.id.AcCategoryAddressTextView);
        facebookButton = (ImageButton) view.findViewById(R.id.AcCategoryFbBtn);
        vkButton = (ImageButton) view.findViewById(R.id.AcCategoryVkBtn);
        instagramButton = (ImageButton) view.findViewById(R.id.AcCategoryInstaBtn);
        couponButton = (Button) view.findViewById(R.id.couponButton);
        expandButton = (Button) view.findViewById(R.id.CompanyExpColapseBtn);
        scrollView = (NestedScrollView) view.findViewById(R.id.CompanyNestedScrollView);
        mapFragment = (MySupportMapFragment) getChildFragmentManager().findFragmentById(R.id.CompanyMap);
        emptyView = view.findViewById(R.id.emptyView);

        // Sets the spacer height to the action bar size plus 16 dp converted to pixels.
        emptyView.getLayoutParams().height = AndroidUtils.getActionBarSize(activity)
                + AndroidUtils.dpToPxInt(activity, 16);

        ((CoordinatorLayout) view.findViewById(R.id.FragCompanyMainLayout)).setBackgroundResource(ThemeResources.getThemeGradient(getActivity()));

        // LinkMovementMethod lets links inside the phone text react to taps.
        phoneView.setMovementMethod(LinkMovementMethod.getInstance());

        fabHelper = new FavoriteButtonController(getActivity(), fabButton);
        shareHelper = new DiscountShareController(getActivity(), shareButton);

        ViewStyler.applyFont((ViewGroup) view.findViewById(R.id.CompanyMainLayout), DsPlusApp.regularFont);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.sending));

        // These keys match the ones written by newInstance.
        companyId = getArguments().getInt("company.fragment.id");
        companyName = getArguments().getString("company.fragment.name");
        uuidList = getArguments().getStringArrayList("company.uuid.list");

        // The reply arrives in onCompany, which fills the views found above and sets the fields
        // the click handlers read.
        companyPresenter.loadCompany(companyId);

        // The button stays invisible until onCompany makes it visible, so a click can only happen
        // after the flags and websiteUrl have been set from the loaded company.
        couponButton.setVisibility(View.INVISIBLE);
        couponButton.setOnClickListener(v -> {
            Log2.verbose(TAG, "FLAG: " + companyFlag);
            // The branch order is: an internet shop that is not a showroom requests a promo code
            // (the reply comes to onJson); a showroom starts the beacon flow; otherwise flags 10
            // and 11 open the shop site and every other flag opens the discount screen.
            if (isInternetShop && !isShowroom) {
                transactionPresenter.loadPromoCode(1176);

                Log2.verbose(TAG, "LOAD PROMO CODE: " + companyFlag + " IS SHOWROOM: " + isShowroom);
            } else if (isShowroom) {
                // Beacons are loaded before the location check because registerBluetoothReceiver
                // and the scan callback read them later. The outcome of the check continues in
                // onSettingsSatisfied or onSettingsUnavailable, and request code 99 in
                // onActivityResult continues it as well.
                beacons = loadBeacons(companyId);
                locationHelper.checkLocationSettings();

                Log2.verbose(TAG, "ПОЛУЧИТЬ 250 КОИНОВ: " + companyFlag + " IS SHOWROOM: " + isShowroom);
            } else {
                if (companyFlag == 10 || companyFlag == 11) {
                    if (!websiteUrl.startsWith("http://") && !websiteUrl.startsWith("https://")) {
                        websiteUrl = "http://" + websiteUrl;
                    }

                    Log.i(TAG, "SHOP_URL: " + websiteUrl);
                    Intent shopIntent = new Intent(Intent.ACTION_VIEW);
                    shopIntent.setData(Uri.parse(websiteUrl));
                    startActivity(shopIntent);

                    Log2.verbose(TAG, "ПЕРЕЙТИ К ПОКУПКАМ: " + companyFlag + " IS SHOWROOM: " + isShowroom);
                } else {
                    Intent discountIntent = new Intent(getActivity(), GlobalDiscountActivity.class);
                    discountIntent.putExtra("EXTRA_ID", companyId);
                    discountIntent.putExtra("EXTRA_TYPE", "TYPE_COMPANY");
                    discountIntent.putStringArrayListExtra("company.uuid.list", uuidList);
                    startActivity(discountIntent);

                    Log2.verbose(TAG, "ПОЛУЧИТЬ СКИДКУ: " + companyFlag + " IS SHOWROOM: " + isShowroom);
                }
            }
        });

        reviewsButton.setOnClickListener(view1 -> {
            Intent reviewsIntent = new Intent(getActivity(), ReviewListActivity.class);

            reviewsIntent.putExtra("EXTRA_ID", companyId);
            startActivity(reviewsIntent);
        });

        // When the map is touched, the scroll view is asked to stop intercepting touch events, so
        // drags pan the map instead of scrolling the page.
        mapFragment.setTouchListener(() -> scrollView.requestDisallowInterceptTouchEvent(true));

        return view;
    }

    @Override
    public void onSettingsSatisfied() {
        // Shows the loading dialog and starts location updates; each location then goes to
        // onLocationChanged.
        showLoadingDialog(companyName);

        locationHelper.startLocationUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 99, RESULT_OK behaves like onSettingsSatisfied, while RESULT_CANCELED stops
        // location and goes straight to the Bluetooth path. Other request or result codes are
        // ignored.
        switch (requestCode) {
            case 99:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log2.verbose("GPS", "RESULT_OK");

                        showLoadingDialog(companyName);

                        locationHelper.startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log2.verbose("GPS", "RESULT_CANCELED");

                        showLoadingDialog(companyName);

                        locationHelper.stopIfRequested();

                        registerBluetoothReceiver();
                        break;
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update sends the location with the device's Android id and the company id. Updates
        // continue until stopIfRequested runs in onJsonCreate, onDeleteError or the cancelled
        // settings result.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        transactionPresenter.sendUserLocation(location, androidId, companyId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the presenters are set before any later
        // lifecycle method, including onCreateView.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // Enables zoom controls and tilt and adds a marker with hue 240 for each place. The camera
        // then moves to the last place at zoom 12; with no places it stays where it is.
        this.googleMap = googleMap;

        com.google.android.gms.maps.UiSettings settings = this.googleMap.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setTiltGesturesEnabled(true);
        this.googleMap.setPadding(0, 0, 0, 0);

        LatLng latLng = null;
        if (places.size() > 0) {
            for (Place place : places) {
                latLng = new LatLng(place.getLat(), place.getLon());
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .title(place.getTitle())
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(240.0F))
                );
            }
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }
    }

    @Override
    public void onJson(JsonObject json) {
        // This is the reply to loadPromoCode. When "status" is "success", the "result" value is
        // formatted into the promo code message; any other status shows the error dialog.
        String status = json.get("status").getAsString();
        if (status.equals("success")) {
            final String promoCode = json.get("result").getAsString();
            String promo = activity.getString(R.string.input_promo_code_for_discount, promoCode);

            InfoDialog infoDialog = InfoDialog.create(getContext(), getActivity().getLayoutInflater());
            infoDialog.setMessage(promo);
            Button close = infoDialog.addButton(activity.getString(R.string.close));
            close.setOnClickListener(v -> {
                infoDialog.dismiss();
            });
            infoDialog.show();
        } else {
            InfoDialog infoDialog = InfoDialog.create(getContext(), getActivity().getLayoutInflater());
            infoDialog.setMessage(activity.getString(R.string.operations_error));
            Button close = infoDialog.addButton(activity.getString(R.string.error));
            close.setOnClickListener(v -> {
                infoDialog.dismiss();
            });
            infoDialog.show();
        }
    }

    @Override
    public void onError(HttpException he) {
        // HTTP errors for these requests are only printed; the user sees nothing.
        he.printStackTrace();
    }

    @Override
    public void onBonus(CompanyBonus.BonusResponse response) {
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCompany(CompanyObject companyObject) {
        // A gallery is built and the pager made visible only when the image count is positive;
        // otherwise the pager keeps the visibility set in the layout.
        Company company = companyObject.getCompany();
        if (company.getCompanyImagesCount() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            setupGallery(company.getCompanyImages());
        }

        // The company name is written into a static field of PrefsHelper, so it is shared with any
        // other code that reads that field.
        PrefsHelper.companyNameKey = company.getName();
        couponButton.setVisibility(View.VISIBLE);
        fabHelper.bindCompany(company);
        shareHelper.setCompany(company);

        isInternetShop = company.isInternetShop();
        isShowroom = company.isShowroom();

        // With website W, user id U and company id 5 the result is "W?subid=U&subid1=5".
        websiteUrl = company.getWebsite() + "?subid=" + PrefsHelper.getString2(activity, "USER_ID") + "&subid1=" + company.getId();

        companyFlag = company.getFlag();

        if (company.isShowroom()) {
            // The label is the get string, a space, the pcoin value and a trailing "3"; the span
            // covers only the last character, so the appended "3" is drawn in the coin font.
            Spannable spannable = new SpannableString(activity.getString(R.string.get).concat(" " + String.valueOf(company.getPcoinVal())).concat("3"));
            spannable.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), spannable.length() - 1, spannable.length(), 0);
            couponButton.setText(spannable);

            Log2.verbose(TAG, "ПОЛУЧИТЬ 250 КОИНОВ: " + company.getFlag() + " IS SHOWROOM: " + company.isShowroom());
        } else {
            if (company.getFlag() == 10 || company.getFlag() == 11) {
                couponButton.setText(activity.getString(R.string.to_purchase));

                Log2.verbose(TAG, "ПЕРЕЙТИ К ПОКУПКАМ: " + company.getFlag() + " IS SHOWROOM: " + company.isShowroom());
            } else {
                couponButton.setText(activity.getString(R.string.get_discount_btn));

                Log2.verbose(TAG, "ПОЛУЧИТЬ СКИДКУ: " + company.getFlag() + " IS SHOWROOM: " + company.isShowroom());
            }
        }

        // The promo image is hidden when its URL equals this placeholder path. Otherwise it is
        // loaded with a circular crop, and a tap opens the promo URL through buildViewIntent.
        if (!"/images/medium/missing.png".equals(company.getPromoImageUrl())) {
            if (!activity.isFinishing()) {
                com.bumptech.glide.Glide.with(getContext()).load(Api.apiBaseUrl + company.getPromoImageUrl()).asBitmap().transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getContext())).into(promoImage);

            }
            promoImage.setOnClickListener(view -> {
                startActivity(buildViewIntent(company.getPromoUrl()));
            });
            promoImage.setVisibility(View.VISIBLE);
        } else {
            promoImage.setVisibility(View.GONE);
        }

        companyNameView.setText(company.getName());

        // The logo is loaded only when its URL is non-null and the activity is not finishing, with
        // a default placeholder and a circular crop.
        if (company.getImageUrl() != null && !getActivity().isFinishing()) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(Api.apiBaseUrl + company.getImageUrl())
                    .asBitmap().placeholder(R.drawable.default_photo)
                    .centerCrop().transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getContext())).into(logoView);
        }

        if (company.getWebsite() != null) {
            networkPageView.setText(String.valueOf(company.getWebsite()));
        }

        if (company.getEmail() != null && !company.getEmail().isEmpty()) {
            emailView.setText(company.getEmail());
            emailView.setOnClickListener(view -> {
                AndroidUtils.sendEmail(activity, company.getEmail());
            });
        } else {
            emailView.setText(activity.getString(R.string.no_email));
        }

        if (company.getDescription() != null)
            descriptionView.setText(company.getDescription());

        // Every bind collapses the description to five lines; descriptionCollapsed decides whether
        // the next click expands or collapses it and which label the button gets.
        collapseText(descriptionView);
        expandButton.setOnClickListener(view -> {
            if (descriptionCollapsed) {
                expandText(descriptionView);
                expandButton.setText(activity.getString(R.string.hide));
            } else {
                collapseText(descriptionView);
                expandButton.setText(activity.getString(R.string.show_all));
            }
            descriptionCollapsed = !descriptionCollapsed;
        });

        // The badge uses bonusVal when the global discount is 0 and the global discount otherwise;
        // for example bonus 7 with global 0 shows "7%", and global 12 shows "12%". Flags 10 and 11
        // then replace this text.
        if (company.getGlobalDiscount() == 0) {
            discountRoundView.setText(String.format(Locale.ENGLISH, "%d", company.getBonusVal()).concat("%"));
        } else {
            discountRoundView.setText(String.format(Locale.ENGLISH, "%d", company.getGlobalDiscount()).concat("%"));
        }
        if (company.getFlag() == 10) {
            // Flag 10 multiplies pcoinProc by 100 through a BigDecimal built from its string form
            // and truncates with longValue: 0.125 gives 12, so the text is "12%\nCashBack". The
            // span from length minus 8 covers exactly "CashBack" at half size.
            Spannable forCashback = new SpannableString(String.format(Locale.ENGLISH, "%d",
                    new BigDecimal(String.valueOf(company.getPcoinProc())).movePointRight(2).longValue()).concat("%\nCashBack"));
            forCashback.setSpan(new RelativeSizeSpan(0.5f), forCashback.length() - 8, forCashback.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            discountRoundView.setText(forCashback);
        } else if (company.getFlag() == 11) {
            // Flag 11 truncates the pcoin value to a long and appends "3\nCashBack". For 250 the
            // text is "2503\nCashBack" (13 characters): indices 5 to 13 are "CashBack" at half
            // size, and index 3, the appended "3", gets the coin font.
            Spannable forCashback = new SpannableString(String.format(Locale.ENGLISH, "%d",
                    (long) company.getPcoinVal()).concat("3\nCashBack"));
            forCashback.setSpan(new RelativeSizeSpan(0.5f), forCashback.length() - 8, forCashback.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            forCashback.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), forCashback.length() - 10, forCashback.length() - 9, 0);
            discountRoundView.setText(forCashback);
        }

        // The working time view is hidden when the helper returns null or when all four hour and
        // minute parts are "00"; otherwise it shows "HH:MM - HH:MM" and its visibility is left
        // unchanged.
        String openStatus = CompanyHoursHelper.getOpenStatus(company);

        if (openStatus == null) {
            workingTimeView.setVisibility(View.GONE);
        } else {
            if (company.getWorkingHoursHoursFrom().equals("00") && company.getWorkingHoursMinutesFrom().equals("00")
                    && company.getWorkingHoursHoursTo().equals("00") && company.getWorkingHoursMinutesTo().equals("00")) {
                workingTimeView.setVisibility(View.GONE);
            } else
                workingTimeView.setText(company.getWorkingHoursHoursFrom() + ":" + company.getWorkingHoursMinutesFrom() + " - " + company.getWorkingHoursHoursTo() + ":" + company.getWorkingHoursMinutesTo());
        }
        Log2.verbose(TAG, "Company id" + companyId);
        // The first place's address is shown. A tap lists every address, and choosing one moves
        // the camera there at zoom 12 and closes the list, but only once the map is ready; before
        // that, the dialog stays open.
        if (company.getPlaces().size() > 0) {
            addressView.setText(company.getPlaces().get(0).getAddress());
            addressView.setOnClickListener(view -> {
                final InfoDialog infoDialog = InfoDialog.create(getContext(), getActivity().getLayoutInflater());

                ListView listView = infoDialog.getListView();

                final Button close = infoDialog.addButton(activity.getString(R.string.close));
                close.setOnClickListener(v -> {
                    infoDialog.dismiss();
                });

                String[] addresses = new String[company.getPlaces().size()];
                for (int i = 0; i < company.getPlaces().size(); i++) {
                    addresses[i] = company.getPlaces().get(i).getAddress();
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.list_item_search_nd, addresses);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                    if (googleMap != null) {
                        LatLng coordinates = null;
                        if (company.getPlaces().size() > 0) {
                            Place place = company.getPlaces().get(i);
                            coordinates = new LatLng(place.getLat(), place.getLon());

                            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(coordinates, 12);
                            googleMap.moveCamera(cameraUpdate);
                            infoDialog.dismiss();
                        }
                    }
                });
                infoDialog.show();
            });
        } else {
            addressView.setText(activity.getString(R.string.address_not_));
        }

        if (company.getPhone() != null) {
            phoneView.setOnClickListener(view -> {
                final InfoDialog infoDialog = InfoDialog.create(getContext(), getActivity().getLayoutInflater());

                ListView listView = infoDialog.getListView();

                final Button close = infoDialog.addButton(activity.getString(R.string.close));
                close.setOnClickListener(v -> {
                    infoDialog.dismiss();
                });

                // The phone string is split on commas with no trimming, so any spaces stay part of
                // the entry passed to dial.
                String[] tempAddresses = company.getPhone().split(",");
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.list_item_search_nd, tempAddresses);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                    AndroidUtils.dial(activity, tempAddresses[i]);
                });
                infoDialog.show();
            });
        } else {
            phoneView.setText(activity.getString(R.string.phone_not_));
        }

        setupSocialLinks(company);

        // places must be assigned before mapFragment.getMapAsync(this), because the onMapReady(googleMap) method in
        // this class reads places without a null check.
        places = company.getPlaces();

        // The map loads asynchronously and calls onMapReady, which reads the places assigned just
        // above.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onOffer(OfferObject offerObject) {
    }

    @Override
    public void onResolutionRequired() {
    }

    @Override
    public void onSettingsUnavailable() {
        // The location step is skipped and the Bluetooth path starts at once, behind the loading
        // dialog.
        showLoadingDialog(companyName);

        registerBluetoothReceiver();
    }

    @Override
    public void onJsonUpdate(JsonObject json) {
    }

    @Override
    public void onUpdateError(HttpException he) {
        he.printStackTrace();
    }

    @Override
    public void onJsonCreate(JsonObject json) {
        // Closes the loading dialog first. For "ok", a coin value of "0" shows the server message
        // as a toast, and any other value shows a coins notification; for "exists", the Bluetooth
        // path starts. Location updates are stopped in every case.
        if (transactionDialog != null && transactionDialog.isShowing()) {
            transactionDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }

        Log2.verbose(TAG, json.toString());

        if (!json.isJsonNull() && "ok".equals(json.get("status").getAsString())) {
            String incomingCoins = json.get("incoming_pcoin").getAsString();
            if ("0".equals(incomingCoins)) {
                Toast.makeText(activity, json.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            } else {
                NotificationHelper notificationHelper = NotificationHelper.getInstance(activity);
                notificationHelper.showCoinsNotification(incomingCoins);
            }
        } else if ("exists".equals(json.get("status").getAsString())) {
            registerBluetoothReceiver();
        }

        locationHelper.stopIfRequested();
    }

    @Override
    public void onCreateError(HttpException he) {
    }

    @Override
    public void onJsonDelete(JsonObject json) {
        String title;
        String msg;
        // Handles three reply shapes: an "error" key shows that error, a "meta" object with
        // "message" shows a congratulation dialog, and anything else shows a generic error. A
        // "meta" without "message" shows nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (json.has("error")) {
            msg = json.get("error").getAsString();
            title = activity.getString(R.string.error);

            showResultDialog(msg, title);
        } else if (json.has("meta")) {
            if (json.get("meta").getAsJsonObject().has("message")) {

                Log2.verbose("TEXT", json.get("meta").getAsJsonObject().get("message").getAsString());
                msg = json.get("meta").getAsJsonObject().get("message").getAsString();
                title = activity.getString(R.string.congratulation);

                showResultDialog(msg, title);
                JsonObject meta = json.get("meta").getAsJsonObject();
                Log2.verbose("META", String.valueOf(meta));

                if (meta.has("incoming_pcoin")) {
                    String incomingCoins = meta.get("incoming_pcoin").getAsString();
                    // The dialog is already shown at this point; a coin value of "0" only skips
                    // the notification.
                    if ("0".equals(incomingCoins)) {
                        return;
                    }
                    NotificationHelper notificationHelper = NotificationHelper.getInstance(activity);
                    notificationHelper.showCoinsNotification(incomingCoins);
                }
            }
        } else {
            title = activity.getString(R.string.operations_error);
            msg = activity.getString(R.string.error);

            showResultDialog(title, msg);
        }
    }

    @Override
    public void onDeleteError(HttpException he) {
        // On this error the loading dialog is closed, location updates stop, and the flow falls
        // back to the Bluetooth path.
        if (transactionDialog != null && transactionDialog.isShowing()) {
            transactionDialog.dismiss();
            Log2.verbose("DIAL", "showRoomTransactionDialog != null and showing");
        } else {
            Log2.verbose("DIAL", "showRoomTransactionDialog == null or don't showing");
        }
        he.printStackTrace();

        locationHelper.stopIfRequested();

        registerBluetoothReceiver();
    }

    @Override
    public void onJsonRefresh(JsonObject json) {
    }

    @Override
    public void onRefreshError(HttpException he) {
        he.printStackTrace();

        Log2.verbose("ERR", String.valueOf(he.response()));

        // Only the progress dialog is closed; no result dialog is shown for this error.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The scanner is stopped before the receiver is removed, so no scan outlives the fragment;
        // the catch covers a receiver that was never registered or was already unregistered in
        // showResultDialog.
        if (beaconScanner != null) {
            beaconScanner.stopScanning();
        }
        try {
            activity.unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Log2.verbose("RECEIVER", "bluetoothReceiver is already unregistered");
        }
        if (locationHelper != null) {
            locationHelper.disconnect();
        }

        // Paired with rememberBluetoothState in onCreateView, so the Bluetooth state saved when
        // the screen opened is restored here.
        BluetoothScanner.restoreBluetoothState(activity, false);

        if (transactionPresenter != null) {
            transactionPresenter.onStop();
        }
        if (companyPresenter != null) {
            companyPresenter.onStop();
        }
    }

    @Override
    public void onOfferError(HttpException he) {
    }

    @Override
    public void onCouponError(HttpException he) {

    }

    @Override
    public void onBonusError(HttpException he) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen name built from a fixed prefix and the company name on every resume.
        AndroidUtils.initAnalytics(((DsPlusApp) activity.getApplication()), "Экран компании - " + companyName);
    }

}
