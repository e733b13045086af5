/*
 * Drives the seller screens end to end against a local backend rule: a saved seller login opens
 * the cabinet, the camera scanner reads a client's code and opens the payment screen, and paying
 * posts a purchase that the tests then read back from the backend. Each test signs in first.
 * Helpers chain the screens by taking the intent each activity starts and building the next
 * activity from it. Offline purchases go to the local transaction table, and the sender service
 * later posts them.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;


import ru.gallarex.discount.Backend;
import ru.gallarex.discount.R;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.services.ForSendTransaction;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcAuthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Seller jobs: the cabinet, scanning a client's QR code and posting the purchase, the PIN and the
 * operation history, through the seller screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SellerJobsTest {

    /**
     * The rule is read through get(path) for JSON responses, and its server field is stopped to
     * simulate an unreachable backend.
     */
    @Rule
    public Backend backend = new Backend();

    private final Context context = Backend.context();

    @Before
    public void signIn() {
        // Runs before each test and stores the seller credentials that cabinet() depends on,
        // because the authentication screen skips straight to the cabinet only when a login is
        // saved.
        Backend.signIn("+70000000001", "seller1");
    }

    private ActivitySeller cabinet() {
        // setup() takes the activity through its whole start, so a screen that forwards at once
        // has already queued its next intent when get() returns.
        AcAuthentication login = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivitySeller.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySeller.class, next).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so repeated calls check
     * the started screens one at a time, in the order they were launched.
     */
    private static Intent started(android.app.Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Scans as the camera would and opens the payment screen it leads to. */
    private AcSellerMain scan(String code) {
        // The scanner needs the camera feature and at least one camera, so a back-facing camera is
        // registered at index 0 before the scanner is built.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        AcImageQrCode scanner = Robolectric.buildActivity(AcImageQrCode.class).setup().get();
        scanner.onQRCodeRead(code, null);
        // A successful read closes the scanner and starts the payment screen, which is built from
        // that intent.
        assertTrue(scanner.isFinishing());
        return Robolectric.buildActivity(AcSellerMain.class, started(scanner, AcSellerMain.class)).setup().get();
    }

    private String clientBonus() {
        // Reads the first companyBonuses entry for client 2 in company 1, which is the balance the
        // payment tests spend and credit.
        return backend.get("/api/v1/public/companyBonuses?client_id=2&company_id=1").getAsJsonArray("companyBonuses")
                .get(0).getAsJsonObject().get("bonus").getAsString();
    }

    @Test
    public void savedSellerLoginOpensTheCabinetAndItsItems() {
        ActivitySeller seller = cabinet();
        seller.findViewById(R.id.AcSellerPinLayout).performClick();
        started(seller, AcSellerPinCode.class);
        seller.findViewById(R.id.AcSellerStatisticsLayout).performClick();
        started(seller, AcSellerOperationHistory.class);

        // the scanner waits for the camera permission
        seller.findViewById(R.id.considerQr).performClick();
        // The scanner opens only after a grant is sent back with the same request code, 123, that
        // the cabinet used.
        assertEquals(123, shadowOf(seller).getLastRequestedPermission().requestCode);
        seller.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        started(seller, AcImageQrCode.class);

        seller.findViewById(R.id.exit).performClick();
        started(seller, AcAuthentication.class);
        // Exiting stores the literal text "null" under ACCESS, not an absent value.
        assertEquals("null", PrefsHelper.getString2(context, "ACCESS"));
    }

    @Test
    public void scannedClientPaysWithBonusAndThePurchaseIsPosted() {
        // In the scanned text, the first field must match the seller's company, the second and
        // third become the coupon code and discount_val, and the fifth is the client id.
        AcSellerMain pay = scan("1&C0DE&10&device-2&2");
        TextView balance = pay.findViewById(R.id.textView5);
        Backend.await(() -> balance.getText().length() > 0);
        // Client 2 starts with 20 points, which the text view shows once the balance request
        // returns.
        assertEquals(pay.getString(R.string.user_has, "20"), balance.getText().toString());

        ((EditText) pay.findViewById(R.id.editText)).setText("500");
        ((EditText) pay.findViewById(R.id.editText2)).setText("20");
        pay.findViewById(R.id.dialogButtonOK).performClick();
        started(pay, ActivitySeller.class);
        // 20 spent, 5% of the 480 paid credited
        Backend.await(() -> "24".equals(clientBonus()));
        // The purchase appears as the newest coupon of manager 1, and its code and discount are
        // carried over from the scanned text.
        JsonObject coupon = backend.get("/api/v1/client/coupons?manager_id=1&company_id=1").getAsJsonArray("coupons").get(0).getAsJsonObject();
        assertEquals("C0DE", coupon.get("code").getAsString());
        assertEquals(10, coupon.get("discount_val").getAsInt());
    }

    @Test
    public void paymentRulesOfThePaymentScreen() {
        // another company's code closes the screen
        AcSellerMain other = scan("2&C0DE&10&device-2&2");
        // Company 2 differs from the signed-in seller's company, so the screen shows a toast and
        // closes before loading a balance.
        assertEquals(other.getString(R.string.scan_company_is_error), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());

        // a bonus above the client's balance is refused
        AcSellerMain pay = scan("1&C0DE&10&device-2&2");
        Backend.await(() -> ((TextView) pay.findViewById(R.id.textView5)).getText().length() > 0);
        ((EditText) pay.findViewById(R.id.editText)).setText("500");
        ((EditText) pay.findViewById(R.id.editText2)).setText("20.5");
        pay.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(pay.getString(R.string.points_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aCodeWithoutItsClientIdIsAScanError() {
        // Only four fields are given, so reading the client id fails with a scan error, but the
        // screen stays open.
        AcSellerMain pay = scan("1&C0DE&10&device-2");
        assertEquals(pay.getString(R.string.scan_error), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aClientWhoseBalanceCannotBeLoadedCanStillBeCancelled() {
        AcSellerMain pay = scan("1&C0DE&10&device-2&999");
        // The click is repeated inside the wait until the screen finishes, so cancelling works
        // whenever the failed balance load lets it.
        Backend.await(() -> {
            pay.findViewById(R.id.dialogButtonCancel).performClick();
            return pay.isFinishing();
        });
        // Client 999 has no balance to load. With the server stopped, the known client 2 fails the
        // same way.
        backend.server.stop();
        AcSellerMain offline = scan("1&C0DE&10&device-2&2");
        Backend.await(() -> {
            offline.findViewById(R.id.dialogButtonCancel).performClick();
            return offline.isFinishing();
        });
    }

    @Test
    public void offlinePurchaseIsQueuedAndSentLater() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen hide its online content and queue the purchase on
        // the device.
        shadowOf(cm).setActiveNetworkInfo(null);
        AcSellerMain pay = scan("1&C0DE&10&device-2&2");
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.content_frame2).getVisibility());
        ((EditText) pay.findViewById(R.id.editText)).setText("300");
        pay.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(pay.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        TransactionDao dao = new TransactionDao(context);
        dao.open();
        Transaction queued = dao.findAll().get(0);
        dao.close();
        assertEquals("transaction.type.SELLER", queued.getType());
        assertEquals("1", queued.getManager_id());
        // The bonus field was left empty, so the queued transaction records 0 points spent on the
        // 300 purchase.
        assertEquals("0", queued.getBonus());
        assertEquals("2", queued.getClientId());

        // The seller screens are no BaseActivity: the queue goes out through the sender service.
        shadowOf(cm).setActiveNetworkInfo(online);
        Intent start = new Intent(context, ForSendTransaction.class);
        // Starts the service with no flags and start id 1. It reads the table and posts each
        // queued transaction.
        Robolectric.buildService(ForSendTransaction.class, start).create().startCommand(0, 1);
        // The upload is checked first, then the table is polled until it is empty, so a passing
        // run shows the row was sent and then removed.
        Backend.await(() -> backend.get("/api/v1/client/coupons?manager_id=1&company_id=1").getAsJsonArray("coupons").size() == 1);
        Backend.await(() -> {
            dao.open();
            int left = dao.findAll().size();
            dao.close();
            return left == 0;
        });
    }

    @Test
    public void pinIsShownAndRenewed() {
        AcSellerPinCode pin = Robolectric.buildActivity(AcSellerPinCode.class).setup().get();
        TextView shown = pin.findViewById(R.id.pinTextView);
        // The backend starts with the PIN 1234, and a new one must replace it after the renew
        // button is pressed.
        Backend.await(() -> "1234".equals(shown.getText().toString()));
        pin.findViewById(R.id.newPinButton).performClick();
        Backend.await(() -> pin.findViewById(R.id.newPinMessage).getVisibility() == View.VISIBLE);
        // The message becomes visible after the renewal finishes, and the new PIN shown then must
        // equal the one the backend now holds.
        assertEquals(backend.get("/api/v1/manager/pin").get("pin").getAsString(), shown.getText().toString());
        assertFalse("1234".equals(shown.getText().toString()));
    }

    @Test
    public void operationHistoryListsTheCompanyCoupons() {
        AcSellerMain pay = scan("1&C0DE&10&device-2&2");
        Backend.await(() -> ((TextView) pay.findViewById(R.id.textView5)).getText().length() > 0);
        ((EditText) pay.findViewById(R.id.editText)).setText("250");
        ((EditText) pay.findViewById(R.id.editText2)).setText("0");
        pay.findViewById(R.id.dialogButtonOK).performClick();
        Backend.await(() -> backend.get("/api/v1/client/coupons?manager_id=1&company_id=1").getAsJsonArray("coupons").size() == 1);

        AcSellerOperationHistory history = Robolectric.buildActivity(AcSellerOperationHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.operationHistRecView);
        // The list is filled only after the history request returns. Exactly one row is expected
        // because this test posted one purchase.
        Backend.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("#1000001", ((TextView) row.findViewById(R.id.operationIdTextView)).getText().toString());
        assertEquals("250", ((TextView) row.findViewById(R.id.sumTextView)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.clientIdTextView)).getText().toString());
    }
}
