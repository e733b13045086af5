/*
 * Runs the purchase flows end to end under Robolectric: the online coupon (GlobalDiscountActivity)
 * confirmed by a seller PIN or a beacon, partner shops and cashback from the company card, the
 * nearby map (AcDiscountNear), the offline coupon (AcDiscountOffline) that queues transactions in
 * the local database, and the service watching the distance to places. Helpers at the bottom set
 * the device up, filling the local company table (storeCompanies), the last GPS position
 * (standAt), the network state (online) and Bluetooth, and deliver an advertising packet to every
 * registered LE scan callback (beaconNearby). Results are read from the newest AlertDialog, posted
 * notifications, the Backend request log and the transaction table. Order matters in each test:
 * companies, position and network are set before the screen that reads them is built.
 */
package ru.gallarex.discount.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.time.Duration;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.gallarex.discount.Backend;
import ru.gallarex.discount.R;
import ru.gallarex.discount.companies_near.CompaniesNearService;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.model.api.ApiModule;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.views.InfoDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Getting the discount at the till and earning P-coins, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountJobsTest {

    /**
     * Used both to build the advertised packet and in the code expected on a queued seller
     * transaction.
     */
    private static final String BEACON_UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    /**
     * A fresh Backend per test; some tests read its request log through backend.log().
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void deviceId() {
        // Every test starts with the same ANDROID_ID in secure settings, so anything the app takes
        // from the device id is the same in every run.
        Settings.Secure.putString(Backend.context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void discountAtTheTillConfirmedWithTheSellersPin() {
        Backend.signIn("+70000000002", "client1");
        // The company coupon for company 1, Coffee Point; its bonus text shows the user's balance
        // there, 20.
        GlobalDiscountActivity screen = coupon(1);
        TextView name = screen.findViewById(R.id.GlobalDiscountCompanyName);
        TextView bonus = screen.findViewById(R.id.GlobalDiscountBonusBallTxt);
        Backend.await(() -> "Coffee Point".equals(name.getText().toString()) && bonus.getText().toString().contains("20"));

        ((EditText) screen.findViewById(R.id.GlobalDiscountPaySummEditText)).setText("1000");
        ((EditText) screen.findViewById(R.id.GlobalDiscountBonusBallsEditText)).setText("10");
        // Pay 1000 using 10 of the bonus, then send; sending opens a dialog asking for the
        // seller's PIN.
        screen.findViewById(R.id.GlobalDiscountSentBtn).performClick();
        AlertDialog confirm = latestAlert();
        assertEquals(screen.getString(R.string.confirm_purchase_pin), message(confirm));
        // The PIN field is taken as the first EditText anywhere in the dialog window.
        editText(confirm.getWindow().getDecorView()).setText("1234");
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The answer comes in a new AlertDialog, so the wait is for the newest alert to be a
        // different one.
        Backend.await(() -> latestAlert() != confirm);
        AlertDialog result = latestAlert();
        // startsWith leaves the rest of the message open; the message is also the assertion text,
        // so a failure prints it.
        assertTrue(message(result), message(result).startsWith("Purchase at Coffee Point registered: +29.7 P-coins"));
        result.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Dismissing the success message finishes the coupon screen.
        Backend.await(screen::isFinishing);
    }

    @Test
    public void complaintAboutARefusedDiscountReachesTheCompany() {
        Backend.signIn("+70000000002", "client1");
        GlobalDiscountActivity screen = coupon(2);
        // The report button opens a complaint dialog; the no-discount box is ticked and a cost of
        // 700 typed.
        screen.findViewById(R.id.GlobalDiscountReportBtn).performClick();
        View complaint = latestAlert().getWindow().getDecorView();
        ((CheckBox) complaint.findViewById(R.id.noDiscountCheckBox)).setChecked(true);
        ((EditText) complaint.findViewById(R.id.coastEditText)).setText("700");
        complaint.findViewById(R.id.SentFeedBackBtn).performClick();
        // The coupon's own requests are logged too, so the wait is for this line itself.
        Backend.await(() -> backend.log().contains("feedback on Pizza Roma from Ivan Client: "
                + screen.getString(R.string.complain_no_discount) + ", 700"));
    }

    @Test
    public void partnerPromoCodeForAnInternetShop() {
        Backend.signIn("+70000000002", "client1");
        // Company 1177 is a partner internet shop; its coupon button shows a promo code instead of
        // opening the coupon.
        AcCompany card = companyCard(1177);
        card.findViewById(R.id.couponButton).performClick();

        // The promo dialog is an InfoDialog, waited for as the newest AlertDialog.
        Backend.await(() -> latestAlert() instanceof InfoDialog);
        assertEquals(card.getString(R.string.input_promo_code_for_discount, "PARTNER-2"),
                ((TextView) latestAlert().findViewById(R.id.infoDialogMessage)).getText().toString());
    }

    @Test
    public void cashbackPurchaseOpensThePartnerWebsiteWithTrackingIds() {
        Backend.signIn("+70000000002", "client1");
        AcCompany card = companyCard(1178);
        card.findViewById(R.id.couponButton).performClick();

        // The browser is started straight from the click; subid1 in the link carries the card's
        // company id 1178.
        Intent browser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/cashback?subid=2&subid1=1178", browser.getDataString());
    }

    @Test
    public void showroomCheckInByLocationEarnsPCoins() {
        Backend.signIn("+70000000002", "client1");
        // The position is set before the card is built, so the check-in for company 4 reads it.
        standAt(55.7573, 37.6591);
        AcCompany card = companyCard(4);
        card.findViewById(R.id.couponButton).performClick();

        NotificationManager notifications = (NotificationManager) card.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reward arrives as one notification whose text contains " 1 PlusCoins".
        Backend.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().contains(" 1 PlusCoins"));
    }

    @Test
    public void pCoinsNearbyOnTheMapThenByABeaconOnceTheVisitIsCounted() {
        Backend.signIn("+70000000002", "client1");
        // The map reads companies from the local table, so they are stored first; city 1 then
        // gives six markers.
        storeCompanies(1);
        standAt(55.7601, 37.6085);
        AcDiscountNear map = Robolectric.buildActivity(AcDiscountNear.class).setup().get();
        GoogleMap googleMap = ReflectionHelpers.getField(map.getSupportFragmentManager().findFragmentById(R.id.DiscountNearNd), "map");
        Backend.await(() -> googleMap.markers.size() == 6);
        Backend.await(() -> googleMap.camera != null);

        // Bluetooth is on before the P-coin button, so the search can go straight to scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        map.findViewById(R.id.pCoin2Btn).performClick();
        // A packet can only be delivered once a scan has registered its callback.
        Backend.await(() -> !scanCallbacks().isEmpty());
        // The beacon with major 200 and minor 1 is the one this test expects to confirm a visit at
        // Pizza Roma.
        beaconNearby(200, 1);

        // Other alerts may come first, so the wait is for one whose message starts with "Purchase
        // at".
        Backend.await(() -> latestAlert() != null && message(latestAlert()).startsWith("Purchase at"));
        assertEquals("Purchase at Pizza Roma registered: +1 P-coins", message(latestAlert()));
    }

    @Test
    public void walkingRouteToAPlaceOnTheMapRunsFromWhereYouStandToThePlace() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        standAt(55.7558, 37.6173);
        AcDiscountNear map = Robolectric.buildActivity(AcDiscountNear.class).setup().get();
        GoogleMap googleMap = ReflectionHelpers.getField(map.getSupportFragmentManager().findFragmentById(R.id.DiscountNearNd), "map");
        Backend.await(() -> googleMap.markers.size() == 6 && googleMap.camera != null);

        for (Marker place : googleMap.markers) {
            // The marker click listener is called directly with the Pizza Roma marker, as the map
            // would on a tap.
            if ("Pizza Roma".equals(place.getTitle())) googleMap.onMarkerClickListener.onMarkerClick(place);
        }
        Backend.await(() -> googleMap.polylines.size() == 1);
        // The first route drawn is the driving one; the reference is kept to tell it from the
        // walking route.
        Polyline driving = googleMap.polylines.get(0);
        map.findViewById(R.id.WalkingModeBtn).performClick();
        // The count staying at one while the polyline object changes shows the driving route was
        // replaced, not added to.
        Backend.await(() -> googleMap.polylines.size() == 1 && googleMap.polylines.get(0) != driving);

        // The log records the walking directions request with status 200.
        assertTrue(backend.log().contains("mode=walking -> 200"));
        List<LatLng> route = googleMap.polylines.get(0).getPoints();
        // The route starts where the user stands, 55.7558, 37.6173, and ends at Pizza Roma,
        // 55.7652, 37.6147, each within 1e-5 degrees.
        assertEquals(55.7558, route.get(0).latitude, 1e-5);
        assertEquals(37.6173, route.get(0).longitude, 1e-5);
        assertEquals(55.7652, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(37.6147, route.get(route.size() - 1).longitude, 1e-5);
    }

    @Test
    public void offlineCouponConfirmedWithThePinIsQueuedForLater() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        online(false);
        NoInternetConnectionActivity offline = Robolectric.buildActivity(NoInternetConnectionActivity.class).setup().get();
        tap(offline, offline.findViewById(R.id.targetingView));
        // The started intent is used to build the offline coupon, so the extras it carries reach
        // that screen.
        Intent next = shadowOf(offline).getNextStartedActivity();
        AcDiscountOffline screen = Robolectric.buildActivity(AcDiscountOffline.class, next).setup().get();

        // The company name field opens the company picker.
        screen.findViewById(R.id.GlobalDiscountSelectCompanyName).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pickCompany("Pizza Roma");
        // Picking closes the picker and writes the company name into the field.
        assertFalse(picker.isShowing());
        assertEquals("Pizza Roma", ((TextView) screen.findViewById(R.id.GlobalDiscountSelectCompanyName)).getText().toString());
        ((EditText) screen.findViewById(R.id.GlobalDiscountPaySummEditText)).setText("800");
        screen.findViewById(R.id.GlobalDiscountSentBtn).performClick();
        AlertDialog confirm = latestAlert();
        editText(confirm.getWindow().getDecorView()).setText("1234");
        // Sum 800 with no bonus; the same PIN dialog as online takes 1234.
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();

        Backend.await(() -> latestAlert() != confirm);
        // Offline, success is the congratulation_text message and the purchase goes to the
        // transaction table instead of the backend.
        assertEquals(screen.getString(R.string.congratulation_text), message(latestAlert()));
        // The queued CLIENT transaction keeps company 2, the sum and PIN as typed, and a code
        // beginning with "2&", the same 2 as the company id.
        Transaction queued = queuedTransactions().get(0);
        assertEquals("transaction.type.CLIENT", queued.getType());
        assertEquals(2, queued.getCompanyId());
        assertEquals("800", queued.getSumm());
        assertEquals("1234", queued.getPin());
        assertTrue(queued.getCode().startsWith("2&"));
    }

    @Test
    public void offlineFallbackScreenOpensWhenTheNetworkDropsAndClosesWhenItReturns() {
        Backend.signIn("+70000000002", "client1");
        GlobalDiscountActivity screen = coupon(3);
        // The network is dropped only after the coupon has loaded; the broadcast then tells the
        // screen's receiver.
        online(false);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent fallback = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoInternetConnectionActivity.class.getName(), fallback.getComponent().getClassName());

        NoInternetConnectionActivity offline = Robolectric.buildActivity(NoInternetConnectionActivity.class, fallback).setup().get();
        // With the network back and announced, the fallback screen finishes itself.
        online(true);
        offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await(offline::isFinishing);
    }

    @Test
    public void companyFoundByTheBeaconOfTheShopYouStandIn() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        // Bluetooth is already on here, so no STATE_ON broadcast is sent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AcDiscountOffline screen = Robolectric.buildActivity(AcDiscountOffline.class).setup().get();

        // The toolbar button shows the explanation dialog; its first button starts the beacon
        // search.
        screen.findViewById(R.id.ToolbarRightImageBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DiyDialogFirstBtn).performClick();
        beaconNearby(200, 1);

        // The beacon selects Pizza Roma, the same company the map test ties to major 200 and minor
        // 1, and the send button appears.
        assertEquals("Pizza Roma", ((TextView) screen.findViewById(R.id.GlobalDiscountSelectCompanyName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.GlobalDiscountSentBtn).getVisibility());
    }

    @Test
    public void companiesNearServiceNotifiesOfThePlaceNearerThanTheChosenDistance() {
        Backend.signIn("+70000000002", "client1");
        // City 2 in preferences and its companies in the table; at the first position, 59.95,
        // 30.40, no place notification is posted.
        PrefsHelper.putInt2(Backend.context(), "CITY", 2);
        storeCompanies(2);
        standAt(59.9500, 30.4000);
        AcDiscountNear map = Robolectric.buildActivity(AcDiscountNear.class).setup().get();
        map.findViewById(R.id.CompanyClientBtn).performClick();
        View dialog = latestAlert().getWindow().getDecorView();
        // The distance field is hidden, so OK sends the distance 500 in the DISTANCE extra.
        assertEquals(View.GONE, dialog.findViewById(R.id.distanceEditText).getVisibility());
        dialog.findViewById(R.id.CompanyClientOkBtn).performClick();
        Intent started = shadowOf(map).getNextStartedService();
        assertEquals(500, started.getIntExtra("DISTANCE", 0));

        LocationManager locations = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // No listener yet: location updates are requested by the service, not by the map screen.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        // The service is built from the very intent the map started; startCommand(0, 1) passes
        // flags 0 and start id 1.
        ServiceController<CompaniesNearService> service = Robolectric.buildService(CompaniesNearService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(() -> shadowOf(locations).getLocationUpdateListeners().size() == 1);
        // At the first position no notification 122 exists, while notification 124 is already
        // posted.
        assertNull(shadowOf(notifications).getNotification(122));
        assertEquals("сервис", shadowOf(notifications).getNotification(124).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // walking up to the bakery, a fix later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The new position is set as the last known GPS location and then delivered to the
        // registered listener.
        standAt(59.9358, 30.3272);
        shadowOf(locations).simulateLocation(locations.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nevsky Bakery", shadowOf(notifications).getNotification(122).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Destroying the service removes its location listener.
        service.destroy();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    // --- rules, branches and error paths the jobs rest on ---

    @Test
    public void bonusIsLimitedToTheBalanceAtTheCompanyAndAWrongPinIsReported() {
        Backend.signIn("+70000000002", "client1");
        GlobalDiscountActivity noBalance = coupon(3);
        // Company 3 has no bonus balance for this user, so both bonus views end up GONE.
        Backend.await(() -> noBalance.findViewById(R.id.GlobalDiscountBonusBallsEditText).getVisibility() == View.GONE);
        assertEquals(View.GONE, noBalance.findViewById(R.id.GlobalDiscountBonusBallTxt).getVisibility());

        GlobalDiscountActivity screen = coupon(1);
        TextView name = screen.findViewById(R.id.GlobalDiscountCompanyName);
        TextView bonusText = screen.findViewById(R.id.GlobalDiscountBonusBallTxt);
        Backend.await(() -> name.length() > 0 && bonusText.getText().toString().contains("20"));
        EditText bonus = screen.findViewById(R.id.GlobalDiscountBonusBallsEditText);
        ((EditText) screen.findViewById(R.id.GlobalDiscountPaySummEditText)).setText("1000");
        // 25 is more than the balance of 20: the field is cleared and bonus_limit set as its
        // error.
        bonus.setText("25");
        assertEquals("", bonus.getText().toString());
        assertEquals(screen.getString(R.string.bonus_limit), bonus.getError().toString());
        // 20 is accepted; 880.0 matches 1000 less the 10% that the share test shows for Coffee
        // Point (900), less the 20 bonus.
        bonus.setText("20");
        assertEquals(screen.getString(R.string.summ_with_discount) + " 880.0",
                ((TextView) screen.findViewById(R.id.GlobalDiscountSummWithDiscountTxt)).getText().toString());

        screen.findViewById(R.id.GlobalDiscountSentBtn).performClick();
        AlertDialog confirm = latestAlert();
        // A PIN the backend rejects gives "Wrong PIN"; dismissing it leaves the coupon open for
        // another try.
        editText(confirm.getWindow().getDecorView()).setText("9999");
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> latestAlert() != confirm);
        assertEquals("Wrong PIN", message(latestAlert()));
        latestAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> !latestAlert().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void discountAndSpecialDealCouponsTakeTheDealsValue() {
        Backend.signIn("+70000000002", "client1");
        // A TYPE_DISCOUNT coupon for discount 1 shows the deal's 50%, and a sum of 1000 becomes
        // 500.
        GlobalDiscountActivity discount = Robolectric.buildActivity(GlobalDiscountActivity.class, new Intent(Backend.context(), GlobalDiscountActivity.class)
                .putExtra("EXTRA_ID", 1).putExtra("DISCOUNT_ID_KEY", 1).putExtra("EXTRA_TYPE", "TYPE_DISCOUNT")).setup().get();
        TextView discountText = discount.findViewById(R.id.textView);
        Backend.await(() -> discountText.getText().toString().equals(discount.getString(R.string.your_discount, 50)));
        ((EditText) discount.findViewById(R.id.GlobalDiscountPaySummEditText)).setText("1000");
        assertEquals(discount.getString(R.string.summ_with_discount) + " 500",
                ((TextView) discount.findViewById(R.id.GlobalDiscountSummWithDiscountTxt)).getText().toString());

        // A TYPE_SPECIAL_DEAL coupon for deal 2 shows a discount of 1 taken from the deal.
        GlobalDiscountActivity deal = Robolectric.buildActivity(GlobalDiscountActivity.class, new Intent(Backend.context(), GlobalDiscountActivity.class)
                .putExtra("EXTRA_ID", 2).putExtra("DISCOUNT_ID_KEY", 2).putExtra("EXTRA_TYPE", "TYPE_SPECIAL_DEAL")).setup().get();
        Backend.await(() -> "Pizza Roma".equals(((TextView) deal.findViewById(R.id.GlobalDiscountCompanyName)).getText().toString()));
        assertEquals(deal.getString(R.string.your_discount, 1), ((TextView) deal.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aCouponThatCannotBeLoadedClosesItsLoadingDialog() {
        Backend.signIn("+70000000002", "client1");
        // Company 99 cannot be loaded; the ProgressDialog shown for the load must still close.
        coupon(99);
        Dialog companyLoading = ShadowDialog.getLatestDialog();
        assertTrue(companyLoading instanceof ProgressDialog);
        Backend.await(() -> !companyLoading.isShowing());

        // The same for a special deal with the unknown deal id 99 at a known company.
        Robolectric.buildActivity(GlobalDiscountActivity.class, new Intent(Backend.context(), GlobalDiscountActivity.class)
                .putExtra("EXTRA_ID", 2).putExtra("DISCOUNT_ID_KEY", 99).putExtra("EXTRA_TYPE", "TYPE_SPECIAL_DEAL")).setup();
        Dialog dealLoading = ShadowDialog.getLatestDialog();
        assertTrue(dealLoading instanceof ProgressDialog);
        Backend.await(() -> !dealLoading.isShowing());
    }

    @Test
    public void bluetoothIsSwitchedOnForTheBeaconConfirmationAndBackOffWhenTheCouponCloses() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        // A plain company coupon for Coffee Point, with the local table filled and Bluetooth left
        // off by the test.
        ActivityController<GlobalDiscountActivity> controller = Robolectric.buildActivity(GlobalDiscountActivity.class,
                new Intent(Backend.context(), GlobalDiscountActivity.class).putExtra("EXTRA_ID", 1).putExtra("EXTRA_TYPE", "TYPE_COMPANY")).setup();
        GlobalDiscountActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.GlobalDiscountPaySummEditText)).setText("200");
        screen.findViewById(R.id.GlobalDiscountSentBtn).performClick();
        // Sending switches Bluetooth on for a beacon confirmation, but no scan starts yet.
        assertTrue(adapter().isEnabled());
        assertTrue(scanCallbacks().isEmpty());

        // The STATE_ON broadcast is sent by the test; only after it does a scan callback appear.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Backend.await(() -> !scanCallbacks().isEmpty());
        // Major 100 and minor 1 confirm the purchase at Coffee Point.
        beaconNearby(100, 1);
        Backend.await(() -> latestAlert() != null && message(latestAlert()).startsWith("Purchase at Coffee Point"));

        // Taking the coupon through pause, stop and destroy switches Bluetooth back off.
        controller.pause().stop().destroy();
        assertFalse(adapter().isEnabled());
    }

    @Test
    public void anInternetShopPickedOfflineAsksForTheNetworkAndOnlineShowsThePartnerPromoCode() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        online(false);
        AcDiscountOffline screen = Robolectric.buildActivity(AcDiscountOffline.class).setup().get();
        screen.findViewById(R.id.GlobalDiscountSelectCompanyName).performClick();
        pickCompany("Web Shop");
        // Offline, picking an internet shop only shows the need_internet toast.
        assertEquals(screen.getString(R.string.need_internet), ShadowToast.getTextOfLatestToast());

        online(true);
        // The picker is read again as the newest dialog; online, the same pick shows the PARTNER-2
        // promo code.
        pickCompany("Web Shop");
        Backend.await(() -> latestAlert() instanceof InfoDialog);
        assertEquals(screen.getString(R.string.input_promo_code_for_discount, "PARTNER-2"),
                ((TextView) latestAlert().findViewById(R.id.infoDialogMessage)).getText().toString());
    }

    @Test
    public void theMapShowsOnlyThePlacesOfTheChosenCategory() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        standAt(55.7601, 37.6085);
        // The categories as the interests screen (UserCategoryFragment) stores them.
        PrefsHelper.putString2(Backend.context(), "category.simple_category.json",
                "[{\"category_id\":1,\"category_name\":\"Food and drinks\"},{\"category_id\":2,\"category_name\":\"Beauty\"}]");
        AcDiscountNear map = Robolectric.buildActivity(AcDiscountNear.class).setup().get();
        GoogleMap googleMap = ReflectionHelpers.getField(map.getSupportFragmentManager().findFragmentById(R.id.DiscountNearNd), "map");
        // All six markers of city 1 before any filter.
        Backend.await(() -> googleMap.markers.size() == 6);

        map.findViewById(R.id.CategoryButton).performClick();
        RecyclerView categories = latestAlert().findViewById(R.id.DialogMapRecyclerView);
        // The category dialog shows three rows; the loop clicks the one labelled Beauty.
        Backend.await(() -> categories.getChildCount() == 3);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            if ("Beauty".equals(((TextView) row.findViewById(R.id.MapCategoryTextView)).getText().toString())) row.performClick();
        }
        // Only the Beauty place, Style Salon, keeps its marker.
        assertEquals(1, googleMap.markers.size());
        assertEquals("Style Salon", googleMap.markers.get(0).getTitle());
    }

    @Test
    public void beaconSearchExplainsItselfOnceAndReportsWhenNoBeaconIsNear() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        AcDiscountOffline screen = Robolectric.buildActivity(AcDiscountOffline.class).setup().get();
        View beaconButton = screen.findViewById(R.id.ToolbarRightImageBtn);
        // The first tap shows the explanation; its first button starts the search, which switches
        // Bluetooth on.
        beaconButton.performClick();
        Dialog explanation = ShadowDialog.getLatestDialog();
        explanation.findViewById(R.id.DiyDialogFirstBtn).performClick();
        assertTrue(adapter().isEnabled());
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Eleven seconds of main-looper time pass with no packet, so the search ends with the
        // device_search_empty message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(screen.getString(R.string.device_search_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DiyTextView)).getText().toString());

        Dialog empty = ShadowDialog.getLatestDialog();
        beaconButton.performClick();
        // A second tap shows no new dialog, so the explanation is not repeated, and still only one
        // scan callback is registered.
        assertEquals(empty, ShadowDialog.getLatestDialog());
        assertEquals(1, scanCallbacks().size());
    }

    @Test
    public void offlineBeaconConfirmationIsQueuedAsASellerTransaction() {
        // a lone decimal point, as the sum is being typed, is no number yet
        AcDiscountOffline screen = offlinePurchaseAtCoffeePoint(".", "300");
        // Offline with Bluetooth on, sending asks for a beacon confirmation instead of a PIN.
        assertEquals(screen.getString(R.string.confirm_purchase_bte), message(latestAlert()));
        beaconNearby(100, 1);

        // The beacon queues a SELLER transaction for Coffee Point with the last typed sum, 300,
        // and the code "1:" followed by the beacon UUID.
        Transaction queued = queuedTransactions().get(0);
        assertEquals("transaction.type.SELLER", queued.getType());
        assertEquals(1, queued.getCompanyId());
        assertEquals("300", queued.getSumm());
        assertEquals("1:" + BEACON_UUID, queued.getCode());
    }

    @Test
    public void aBeaconConfirmationCancelledQueuesNothing() {
        offlinePurchaseAtCoffeePoint("300");
        // The confirmation is cancelled and the looper idled so the cancel takes effect before a
        // beacon arrives.
        latestAlert().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        beaconNearby(100, 1);

        assertTrue(queuedTransactions().isEmpty());
    }

    @Test
    public void offlineTheMapOpensTheOfflineCouponOfTheTappedCompany() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        standAt(55.7601, 37.6085);
        AcDiscountNear map = Robolectric.buildActivity(AcDiscountNear.class).setup().get();
        GoogleMap googleMap = ReflectionHelpers.getField(map.getSupportFragmentManager().findFragmentById(R.id.DiscountNearNd), "map");
        // The wait is on the info window listener, set once the map is ready; the loop then takes
        // the Style Salon marker.
        Backend.await(() -> googleMap.onInfoWindowClickListener != null);
        Marker marker = null;
        for (Marker m : googleMap.markers) if ("Style Salon".equals(m.getTitle())) marker = m;
        // Going offline before the info window click sends the user to the offline coupon instead
        // of the online one.
        online(false);
        googleMap.onInfoWindowClickListener.onInfoWindowClick(marker);

        Intent next = shadowOf(map).getNextStartedActivity();
        AcDiscountOffline screen = Robolectric.buildActivity(AcDiscountOffline.class, next).setup().get();
        assertEquals("Style Salon", ((TextView) screen.findViewById(R.id.GlobalDiscountSelectCompanyName)).getText().toString());
        // The offline coupon shows Style Salon with its 20% from the stored company data.
        assertEquals(screen.getString(R.string.your_discount, 20), ((TextView) screen.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aSecondShowroomVisitTheSameDayIsConfirmedByTheShowroomBeacon() {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        standAt(55.7411, 37.6094);
        // Company 1179 is a showroom; the first coupon tap at this position checks in by location
        // and posts one notification.
        AcCompany card = companyCard(1179);
        card.findViewById(R.id.couponButton).performClick();
        NotificationManager notifications = (NotificationManager) card.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);

        // A second tap the same day starts a beacon scan instead of another location check-in.
        card.findViewById(R.id.couponButton).performClick();
        Backend.await(() -> !scanCallbacks().isEmpty());
        // Major 300 and minor 7 confirm the visit at Showroom Hall for 4 P-coins.
        beaconNearby(300, 7);
        Backend.await(() -> latestAlert() != null && message(latestAlert()).startsWith("Purchase"));
        assertEquals("Purchase at Showroom Hall registered: +4 P-coins", message(latestAlert()));
    }

    // --- helpers ---

    private static AcCompany companyCard(int companyId) {
        // A card for the Shops category with event 0 and an empty name; it is ready once
        // couponButton becomes visible.
        Intent intent = AcCompany.newIntent(Backend.context(), companyId, "Shops", 0, "", 0);
        AcCompany card = Robolectric.buildActivity(AcCompany.class, intent).setup().get();
        Backend.await(() -> card.findViewById(R.id.couponButton).getVisibility() == View.VISIBLE);
        return card;
    }

    private static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) Backend.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo stands for online, and a null active network for offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A finger tap on the given view, delivered where Android delivers it: to the topmost view of the window at that point. */
    private static void tap(Activity activity, View target) {
        View root = activity.getWindow().getDecorView();
        // The view must be laid out before its size and position mean anything; the whole window
        // is then drawn once into a bitmap of its own size.
        Backend.await(() -> target.getWidth() > 0);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Aims at the centre, the top-left in window coordinates plus half the size: a view at
        // 100, 400 that is 200 by 80 is tapped at 200, 440.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, make a short tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A View posts its click on ACTION_UP, so the main looper is idled to run it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the company's row in the company picker (SearchDialog) on screen. */
    private static void pickCompany(String name) {
        // Only rows the ListView has laid out are checked, so the company must be among the rows
        // on screen.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.SearchListView);
        Backend.await(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Fails the test when no row on screen carries that name.
        throw new AssertionError(name + " is not in the picker");
    }

    /** Offline, with Bluetooth on: Coffee Point picked, each text typed into the sum in turn, and the purchase sent. */
    private static AcDiscountOffline offlinePurchaseAtCoffeePoint(String... typed) {
        Backend.signIn("+70000000002", "client1");
        storeCompanies(1);
        online(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AcDiscountOffline screen = Robolectric.buildActivity(AcDiscountOffline.class).setup().get();
        screen.findViewById(R.id.GlobalDiscountSelectCompanyName).performClick();
        pickCompany("Coffee Point");
        // Each text is set in turn, so code watching the sum sees every value in between, as the
        // "." case relies on.
        for (String text : typed) {
            ((EditText) screen.findViewById(R.id.GlobalDiscountPaySummEditText)).setText(text);
        }
        screen.findViewById(R.id.GlobalDiscountSentBtn).performClick();
        return screen;
    }

    /**
     * Reads every queued transaction, opening the DAO before the query and closing it after.
     */
    private static List<Transaction> queuedTransactions() {
        TransactionDao dao = new TransactionDao(Backend.context());
        dao.open();
        List<Transaction> all = dao.findAll();
        dao.close();
        return all;
    }

    /** The city's companies with their places and beacons in the local database, as the company list stores them. */
    private static void storeCompanies(int city) {
        // Fetches the city's companies synchronously with toBlocking().first() before any screen
        // is built, then writes them all to the local table.
        CompanyObject companies = ApiModule.getApiInterface(Backend.context()).getAllCompanies(city, 1, 100).toBlocking().first();
        CompanyDao dao = new CompanyDao(Backend.context());
        dao.open();
        dao.insertAll(companies.getCompanies());
        dao.close();
    }

    /** The device's last fix (GPS), with location permission granted. */
    private static void standAt(double lat, double lon) {
        // Fine location permission is granted so the app's permission checks pass before it reads
        // the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // A Location's time is 0 by default; stamping it with the current time makes it a recent
        // position.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) Backend.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static GlobalDiscountActivity coupon(int companyId) {
        Intent intent = new Intent(Backend.context(), GlobalDiscountActivity.class)
                .putExtra("EXTRA_ID", companyId).putExtra("EXTRA_TYPE", "TYPE_COMPANY");
        // A TYPE_COMPANY coupon, with no deal id.
        return Robolectric.buildActivity(GlobalDiscountActivity.class, intent).setup().get();
    }

    private static AlertDialog latestAlert() {
        // Searches the shown dialogs from the newest down for a support AlertDialog;
        // ProgressDialog and other classes are skipped, and null means none is shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        // An AlertDialog shows its message in the framework view android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static EditText editText(View v) {
        // Takes the first EditText that Backend.views finds under the view.
        return Backend.views(v, EditText.class).get(0);
    }

    /** An iBeacon advertising a few centimetres away: the radio reports the packet to the running LE scans. */
    private static void beaconNearby(int major, int minor) {
        UUID uuid = UUID.fromString(BEACON_UUID);
        // Thirty bytes in all: nine header bytes, the 16-byte UUID as two longs, major and minor
        // as two shorts, and one final byte.
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        // parseFromBytes is not part of the public SDK, so it is called by reflection to turn the
        // bytes into a ScanRecord.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record.array()));
        // The result pairs the record with a remote device at a fixed address and the current
        // nanosecond time.
        ScanResult result = new ScanResult(adapter().getRemoteDevice("00:11:22:33:44:55"), scanRecord, -10, System.nanoTime());
        // Every registered callback gets the packet, as each running scan would.
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) Backend.context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static List<ScanCallback> scanCallbacks() {
        // A copy, so a callback that stops its scan while beaconNearby loops does not change the
        // list being iterated.
        return new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
    }
}
