/*
 * Drives the wallet, transfer, invite, contacts, company-proposal and draw screens of MainActivity
 * and AcRafflePrizes under Robolectric, checking what a user would see. Each test signs in through
 * Backend, may seed data with backend.post, opens a screen by its position with open, and then
 * polls with Backend.await, because lists, toasts and dialogs fill in after setup returns. The
 * helpers at the bottom find views inside dialogs mostly by type or by string-resource text, so
 * the tests depend on the order of views and on those strings. Both tests that feed a QR code call
 * camera() before opening a screen, so a camera exists when the scanner starts.
 */
package ru.gallarex.discount.view.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import ru.gallarex.discount.Backend;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcRafflePrizes;
import ru.gallarex.discount.view.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet and draw jobs through their screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * JUnit makes a new test object for every test, so each test gets its own Backend rule
     * instance.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void chooseMoscow() {
        // Runs before each test, so every screen opens with CITY already set to 1 in the
        // preferences.
        PrefsHelper.putInt2(Backend.context(), "CITY", 1);
    }

    @Test
    public void walletShowsBalanceAndBonusHistory() throws Exception {
        Backend.signIn("+70000000002", "client1");
        // The receipt is posted before the screen opens, so the first load already includes it.
        backend.post("/api/v1/public/reg-check", "{\"check\":\"t=1&s=500.00&fn=11&i=22&fp=33\"}");
        MainActivity activity = open(0);

        TextView coins = activity.findViewById(R.id.coinsValueTxt);
        // The balance is expected with a comma decimal separator ("105,00") while purchaseValueTxt
        // below uses a point ("5.00"), so the two fields are formatted differently.
        Backend.await(() -> coins.getText().toString().equals("105,00"));
        assertEquals("5.00", ((TextView) activity.findViewById(R.id.purchaseValueTxt)).getText().toString());
        RecyclerView history = activity.findViewById(R.id.firstRcv);
        // One posted receipt gives exactly one history row.
        Backend.await(() -> history.getAdapter().getItemCount() == 1);
        assertEquals("Receipt", ((TextView) row(history, 0).findViewById(R.id.nameTxt)).getText().toString());
    }

    @Test
    public void bonusHistoryPagesOnScrollAndRefreshStartsOver() throws Exception {
        Backend.signIn("+70000000002", "client1");
        for (int i = 0; i < 25; i++) {
            // fn changes with i, so the 25 posted checks are 25 different strings.
            backend.post("/api/v1/public/reg-check", "{\"check\":\"t=1&s=100.00&fn=" + i + "&i=1&fp=1\"}");
        }
        MainActivity activity = open(0);
        RecyclerView history = activity.findViewById(R.id.firstRcv);
        // The first page gives 21 items: the item at index 20 has view type 1 while more history
        // remains. After the second page, count 25 with type 0 at index 24 means every item is a
        // row and that extra item is gone.
        Backend.await(() -> history.getAdapter().getItemCount() == 21);
        assertEquals(1, history.getAdapter().getItemViewType(20));

        // Lays the list out first, so it has children and a size; scrollBy on a list that was
        // never laid out would not move it.
        row(history, 20);
        // Scrolls far past the end so the list reaches its last item and asks for the next page.
        history.scrollBy(0, 100000);
        Backend.await(() -> history.getAdapter().getItemCount() == 25);
        assertEquals(0, history.getAdapter().getItemViewType(24));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read to fire a refresh without a gesture. This depends on that field name in the
        // support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After a refresh the list starts over from the first page: 21 items again, not 25.
        Backend.await(() -> history.getAdapter().getItemCount() == 21);
    }

    @Test
    public void transferByWalletNumberSendsCoins() {
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(0);
        activity.findViewById(R.id.transferBtn).performClick();
        Dialog menu = dialog();
        // Choosing contacts starts another activity with companyId 14, the same position the
        // contacts tests open directly. The menu must stay usable afterwards, because the next
        // line clicks in it again.
        click(menu, activity.getString(R.string.friends_from_contacts));
        assertEquals(14, shadowOf(activity).getNextStartedActivity().getIntExtra("bottom.nav.fragment.companyId", -1));
        click(menu, activity.getString(R.string.via_wallet_number));

        Dialog transfer = dialog();
        // The first shown field takes the wallet number and the second the amount, in view-tree
        // order.
        List<EditText> fields = edits(transfer);
        fields.get(0).setText("olga3");
        fields.get(1).setText("10");
        click(transfer, activity.getString(R.string.send));
        // Waits for the reply text in any showing dialog, not only the newest one.
        awaitShown("Sent 10 P-coins to Olga Friend");
    }

    @Test
    public void transferMenuScansFriendCodeAndShowsMine() {
        camera();
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(0);
        activity.findViewById(R.id.transferBtn).performClick();
        // Tapping the QR code must leave the transfer menu as the newest showing dialog, because
        // the next click looks for scan_qr_code in dialog().
        click(dialog(), activity.getString(R.string.my_qr_code));
        ImageView qr = (ImageView) find(dialog().getWindow().getDecorView(), v -> v.getId() == R.id.QrCodeView).get(0);
        assertTrue(qr.getDrawable() != null);
        qr.performClick();

        click(dialog(), activity.getString(R.string.scan_qr_code));
        // Waits for the scanner dialog to show before a code is fed to it.
        dialog();
        // The scan result is passed straight to the fragment's callback, with null as its second
        // argument, instead of coming from the camera.
        wallet(activity).onQRCodeRead("OLGA3", null);
        List<EditText> transfer = edits(dialog());
        assertEquals("OLGA3", transfer.get(0).getText().toString());
        // After a scan the wallet number is filled in and focus moves to the amount field.
        assertTrue(transfer.get(1).hasFocus());
    }

    @Test
    public void inviteShowsPromoCodeReferralsAndShares() {
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(5);
        TextView promo = activity.findViewById(R.id.InviteFriendPromoCode);
        // Asserted without await, so the promo code and referral list must already be in place
        // when setup() returns.
        assertEquals("IVAN2", promo.getText().toString());
        RecyclerView invited = activity.findViewById(R.id.InviteFriendRecyclerView);
        assertEquals(1, invited.getAdapter().getItemCount());

        activity.findViewById(R.id.copyToBufferBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("IVAN2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.InviteFriendInviteBtn).performClick();
        // getNextStartedActivity hands over the chooser intent; the share intent is wrapped inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("IVAN2"));
    }

    @Test
    public void friendsFromContactsGetCoins() {
        // Sends every ContactsContract query from the app to PhoneBook below.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Granted before the screen opens, so the list loads without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(14);

        RecyclerView friends = activity.findViewById(R.id.friend_recycler_view);
        // Of PhoneBook's three contacts only Olga is listed: neither the contact on the +7 999
        // number nor the one with HAS_PHONE_NUMBER 0 gives a row.
        Backend.await(() -> friends.getAdapter().getItemCount() == 1);
        View row = row(friends, 0);
        assertEquals("Olga", ((TextView) row.findViewById(R.id.friend_name_text_view)).getText().toString());
        row.performClick();

        Dialog transfer = dialog();
        // Here the first shown field is the amount, so the recipient comes from the tapped row and
        // not from a typed number.
        edits(transfer).get(0).setText("7");
        click(transfer, activity.getString(R.string.send));
        awaitShown("Sent 7 P-coins to Olga Friend");
    }

    @Test
    public void friendsLoadOnceContactsPermissionIsGranted() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AtomicInteger loads = new AtomicInteger();
        Executor pool = Executors.newSingleThreadExecutor();
        // Every AsyncTask now goes through this executor: it is counted in loads and run on a
        // single background thread, one task at a time.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            loads.incrementAndGet();
            pool.execute(task);
        });
        Backend.signIn("+70000000002", "client1");
        // MainActivity's location request is still open, so the contacts request comes back cancelled
        MainActivity activity = open(14);
        RecyclerView friends = activity.findViewById(R.id.friend_recycler_view);
        View progress = activity.findViewById(R.id.loading_progress_bar);
        // An invisible progress bar marks the end of the first load, which ran without the
        // permission.
        Backend.await(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Exactly one load ran, and it found no friends while READ_CONTACTS was not granted.
        assertEquals(1, loads.get());
        assertEquals(0, friends.getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The test calls the fragment's permission callback itself, with request code 969 and a
        // grant result; the list refills only if the fragment acts on that code.
        activity.getSupportFragmentManager().findFragmentById(R.id.drawer_container).onRequestPermissionsResult(969,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Backend.await(() -> friends.getAdapter().getItemCount() == 1);
    }

    @Test
    public void spendScanChecksReceiptAndALaterTransferScanFillsTheTransferDialog() {
        camera();
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(0);
        activity.findViewById(R.id.spendBtn).performClick();
        dialog();

        // The same onQRCodeRead handles both scans: a receipt string after spendBtn and a wallet
        // code after the transfer menu's scan, so the result depends on which button opened the
        // scanner. With s=300.00 the expected toast is "+3 P-coins".
        wallet(activity).onQRCodeRead("t=20250101T1200&s=300.00&fn=9&i=8&fp=7&n=1", null);
        Backend.await(() -> "Receipt accepted: +3 P-coins".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.transferBtn).performClick();
        click(dialog(), activity.getString(R.string.scan_qr_code));
        dialog();
        wallet(activity).onQRCodeRead("OLGA3", null);
        assertEquals("OLGA3", edits(dialog()).get(0).getText().toString());
    }

    @Test
    public void proposeCompanyAndVote() {
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(13);
        RecyclerView list = activity.findViewById(R.id.AcCompanyFromCategoryRecyclerView);
        // The list of proposed companies loads asynchronously; two entries are expected before the
        // vote.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);

        row(list, 1).performClick();
        // A vote is confirmed in a yes dialog before anything is sent.
        click(dialog(), activity.getString(R.string.yes));
        Backend.await(() -> "Thank you for your vote".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.offerCompanyBtn).performClick();
        Dialog offer = dialog();
        edits(offer).get(0).setText("Tea House");
        Spinner spinner = (Spinner) find(offer.getWindow().getDecorView(), v -> v instanceof Spinner).get(0);
        // Categories load after the dialog opens; the selection is made only once all four are
        // there.
        Backend.await(() -> spinner.getAdapter().getCount() == 4);
        spinner.setSelection(1);
        click(offer, activity.getString(R.string.send));
        Backend.await(() -> "Thank you! Tea House has been proposed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletOfferSendsCategoryByName() {
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(0);
        activity.findViewById(R.id.earnBtn).performClick();
        click(dialog(), activity.getString(R.string.offer_company_350));
        Dialog offer = dialog();
        edits(offer).get(0).setText("Tea House");
        Spinner spinner = (Spinner) find(offer.getWindow().getDecorView(), v -> v instanceof Spinner).get(0);
        Backend.await(() -> spinner.getAdapter().getCount() == 4);
        spinner.setSelection(1);
        // Read before sending, so the category shown in the list later can be compared with the
        // chosen Category's name.
        String category = ((Category) spinner.getSelectedItem()).getName();
        click(offer, activity.getString(R.string.send));
        Backend.await(() -> activity.getString(R.string.request_success).equals(ShadowToast.getTextOfLatestToast()));

        // A fresh MainActivity is opened, so the list is loaded again and includes the new
        // proposal.
        MainActivity offers = open(13);
        RecyclerView list = offers.findViewById(R.id.AcCompanyFromCategoryRecyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
        // The new proposal comes third, at index 2, after the two existing entries.
        View added = row(list, 2);
        assertEquals("Tea House", ((TextView) added.findViewById(R.id.offerCompanyName)).getText().toString());
        assertEquals(category, ((TextView) added.findViewById(R.id.offerCompanyCategory)).getText().toString());
    }

    @Test
    public void ticketWithoutCoinsShowsError() {
        Backend.signIn("+70000000001", "seller1");
        // AcRafflePrizes is built without an intent below, so DRAWS_ID in the preferences gives it
        // the draw.
        PrefsHelper.putInt2(Backend.context(), "DRAWS_ID", 1);
        AcRafflePrizes prizes = Robolectric.buildActivity(AcRafflePrizes.class).setup().get();
        // The take button is enabled only after the draw has loaded; clicking earlier would test
        // nothing.
        Backend.await(() -> prizes.findViewById(R.id.rafflePrizesTakeBtn).isEnabled());
        prizes.findViewById(R.id.rafflePrizesTakeBtn).performClick();
        Backend.await(() -> prizes.getString(R.string.raffle_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the error the ticket count still reads 0.
        Backend.await(() -> prizes.getString(R.string.raffle_my_tickets, 0).equals(
                ((TextView) prizes.findViewById(R.id.rafflePrizesTickets)).getText().toString()));
    }

    @Test
    public void drawsShowMyChancePerRow() throws Exception {
        Backend.signIn("+70000000002", "client1");
        backend.post("/api/v1/public/tickets", "{\"ticket\":{\"draw_id\":1,\"mob_user_id\":2,\"cost\":10}}");
        MainActivity activity = open(3);
        RecyclerView draws = activity.findViewById(R.id.AcDrawsNdRecyclerView);
        // The adapter can still be null right after setup, so it is checked before its count is
        // read.
        Backend.await(() -> draws.getAdapter() != null && draws.getAdapter().getItemCount() == 2);
        View spring = row(draws, 0);
        View weekend = row(draws, 1);
        assertEquals("Spring draw", ((TextView) spring.findViewById(R.id.DrawsItemCompanyName)).getText().toString());

        TextView chance = spring.findViewById(R.id.ChanceToWinTxt);
        // With the one ticket posted for draw 1 the expected chance is "100,00", while the second
        // row, with no ticket posted, hides its chance layout.
        Backend.await(() -> chance.getText().toString().equals(activity.getString(R.string.chance) + "100,00"));
        assertEquals(View.VISIBLE, spring.findViewById(R.id.ChanceToWinLayout).getVisibility());
        assertEquals(View.GONE, weekend.findViewById(R.id.ChanceToWinLayout).getVisibility());
    }

    @Test
    public void drawOpensPrizesAndTakesTicket() {
        Backend.signIn("+70000000002", "client1");
        MainActivity activity = open(3);
        RecyclerView draws = activity.findViewById(R.id.AcDrawsNdRecyclerView);
        Backend.await(() -> draws.getAdapter() != null && draws.getAdapter().getItemCount() == 2);
        // The click goes to DrawsItemBaseLayout inside the row, not to the row view itself.
        row(draws, 1).findViewById(R.id.DrawsItemBaseLayout).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent without launching anything, so AcRafflePrizes is
        // built with that intent here.
        AcRafflePrizes prizes = Robolectric.buildActivity(AcRafflePrizes.class, started).setup().get();
        TextView title = prizes.findViewById(R.id.rafflePrizesTitle);
        TextView tickets = prizes.findViewById(R.id.rafflePrizesTickets);
        // The count asked for at the start has come back before the tap, so it can't land after the new one.
        Backend.await(() -> title.getText().toString().equals("Weekend draw")
                && tickets.getText().toString().equals(prizes.getString(R.string.raffle_my_tickets, 0)));
        prizes.findViewById(R.id.rafflePrizesTakeBtn).performClick();
        // Taking a ticket moves the count from 0 to 1.
        Backend.await(() -> tickets.getText().toString().equals(prizes.getString(R.string.raffle_my_tickets, 1)));
    }

    /** A back camera and the permission to use it. */
    private static void camera() {
        // Camera use needs three things here: the permission, the camera system feature and a
        // back-facing camera registered with ShadowCamera as camera 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static WalletFragment wallet(MainActivity activity) {
        // Throws ClassCastException if the fragment in drawer_container is not a WalletFragment,
        // so it only fits screens opened at position 0.
        return (WalletFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays the list out at 1080 by 4000 pixels, so holders are bound for every
        // item that fits. A position below that height has no holder, and the null result makes
        // this throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Phone book: Olga's number in the local 8-prefixed form, a stranger, and a contact without a phone. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[]{1, "Olga", "1"});
                contacts.addRow(new Object[]{2, "Stranger", "1"});
                contacts.addRow(new Object[]{3, "No phone", "0"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Phone queries are answered by the first selection argument: contact 1 gets the
            // 8-prefixed number, every other id the +7 999 number. A query without arguments would
            // throw here.
            phones.addRow(new Object[]{"1".equals(args[0]) ? "8 (000) 000-00-03" : "+7 999 123-45-67"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static MainActivity open(int position) {
        // setup() runs the activity through create, start and resume, so views exist when this
        // returns.
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), position))
                .setup().get();
    }

    private static Dialog dialog() {
        // Waits until a dialog exists and is showing, then returns the newest one.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String text) {
        // Matches the whole text exactly and clicks the first match; no match throws
        // IndexOutOfBoundsException.
        View view = find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals(text)).get(0);
        view.performClick();
    }

    private static String text(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Joins the text of every TextView in the dialog, buttons included, one per line, so
        // contains can match any of them.
        for (View v : find(dialog.getWindow().getDecorView(), v -> v instanceof TextView)) {
            all.append(((TextView) v).getText()).append('\n');
        }
        return all.toString();
    }

    /** Waits for a showing dialog with this text (a reply can open above or below the menu it reopens). */
    private static void awaitShown(String expected) {
        Backend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && text(d).contains(expected)));
    }

    private static List<EditText> edits(Dialog dialog) {
        List<EditText> out = new ArrayList<>();
        // Hidden fields are left out, so index 0 is the first visible EditText, which differs
        // between dialogs.
        for (View v : find(dialog.getWindow().getDecorView(), v -> v instanceof EditText && v.isShown())) {
            out.add((EditText) v);
        }
        return out;
    }

    private static List<View> find(View root, Predicate<View> test) {
        List<View> out = Backend.views(root, View.class);
        // Keeps only the views that pass the test, in the order Backend.views gives, which callers
        // that pick by index rely on.
        out.removeIf(test.negate());
        return out;
    }

}
