/*
 * Robolectric tests that drive the app's profile, interests, offline transaction queue, support
 * and FAQ, chat, push handling, token registration, screen tracking and terms screens through real
 * views and dialogs. Each test then checks the outcome in views, dialogs, toasts, notifications,
 * stored preferences, or server state read from the Backend rule. Most tests sign in through
 * openSection, which also stores a city and starts MainActivity on a numbered section: 11 opens
 * the profile, 12 opens help and 1 opens the chat. The dialog helpers all act on ShadowDialog's
 * latest dialog, so they must run after the click that opens the dialog they target. Asynchronous
 * results are checked by handing Backend.await a condition, and SMS codes are read back from
 * backend.log.
 */
package ru.gallarex.discount.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.gallarex.discount.Backend;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.fcm.MyFcmListenerService;
import ru.gallarex.discount.fcm.MyInstanceIDListenerService;
import ru.gallarex.discount.fcm.RegistrationIntentService;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.services.ForSendTransaction;
import ru.gallarex.discount.utils.PrefsHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile jobs: profile, interests, offline transactions, support, FAQ, chat, pushes, coin notification,
 * usage tracking and the terms, each through the app's own screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * JUnit builds a new test-class instance for every test method, so each test gets its own
     * Backend rule and server state.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Later tests cast this context to Application and DsPlusApp, so those casts only pass when it
     * is the app's own application object.
     */
    private final Context context = Backend.context();

    /** The last code the backend stand-in "sent by SMS". */
    private String smsCode() {
        String text = backend.log();
        // The pattern captures the digits after "code" in any "SMS to ... code N" line of the
        // server log.
        Matcher m = Pattern.compile("SMS to .* code (\\d+)").matcher(text);
        // The loop keeps overwriting code, so the last SMS wins. With a log holding "code 1111"
        // and then "code 2222", the method returns "2222". It returns null when no SMS line was
        // logged, which callers use as "no code was sent".
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /**
     * This signs in the test user, then stores CITY and CITY_NAME before building the activity, so
     * the profile has a city to show. Activity setup runs the create, start and resume steps. The
     * position chooses the section MainActivity.createIntent opens.
     */
    private MainActivity openSection(int position) {
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putInt2(context, "CITY", 1);
        PrefsHelper.putString2(context, "CITY_NAME", "Moscow");
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(context, position)).setup().get();
    }

    private static Dialog dialog() {
        // Fails the test if no dialog exists or the latest one is already dismissed. The dialog is
        // returned only after that check.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static void fill(String text) {
        // Only the first EditText is filled. Dialogs with more than one field, such as the support
        // form, are filled by reading the field list directly.
        Backend.views(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
    }

    private static void press(String label) {
        for (Button b : Backend.views(dialog().getWindow().getDecorView(), Button.class)) {
            // Buttons are matched by exact label text. contentEquals lets a String be compared
            // with the CharSequence a Button returns.
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        // Reached only when no button in the latest dialog carries the label. The error names the
        // label so a renamed string resource is easy to spot.
        throw new AssertionError("no button " + label);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Unlike dialog(), this returns an empty string instead of failing. That lets a test poll
        // it inside Backend.await before the result dialog has appeared.
        if (d == null || !d.isShowing()) return "";
        StringBuilder all = new StringBuilder();
        // All TextViews of the dialog are joined with newlines, so callers can check a message
        // with contains() wherever it sits in the layout.
        for (TextView t : Backend.views(d.getWindow().getDecorView(), TextView.class)) all.append(t.getText()).append('\n');
        return all.toString();
    }

    private static String text(android.app.Activity a, int id) {
        // Throws if the id is missing from the activity or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsUserAndChangesName() throws Exception {
        MainActivity a = openSection(11);
        // The profile fields fill in asynchronously. Waiting for the phone first ensures the name
        // and city reads below see loaded data.
        Backend.await(() -> "+70000000002".equals(text(a, R.id.UserProfilePhoneBtn)));
        assertEquals("Ivan Client", text(a, R.id.UserProfileNameBtn));
        assertEquals("Moscow", text(a, R.id.UserProfileCityBtn));
        assertTrue(text(a, R.id.buildVersionTxt).startsWith("Build version: "));

        a.findViewById(R.id.UserProfileNameBtn).performClick();
        fill("Ivan Renamed");
        press(context.getString(R.string.change));
        // The label changes as soon as the dialog is confirmed. The server copy is checked
        // separately on the next line, because it is only updated later.
        assertEquals("Ivan Renamed", text(a, R.id.UserProfileNameBtn));
        Backend.await(() -> "Ivan Renamed".equals(backend.get("/api/v1/public/mobsessions/2").getAsJsonObject("mob_user").get("name").getAsString()));
    }

    @Test
    public void phoneChangeWithCodeThenAskingSupportShowsThePhone() {
        MainActivity a = openSection(11);
        a.findViewById(R.id.UserProfilePhoneBtn).performClick();
        Dialog numberDialog = dialog();
        fill("9001112233");
        press(context.getString(R.string.change));
        // The number dialog is compared by identity, so this holds only once a different dialog,
        // the code prompt, is showing and an SMS has been logged.
        Backend.await(() -> ShadowDialog.getLatestDialog() != numberDialog && smsCode() != null);
        fill(smsCode());
        press(context.getString(R.string.to_confirm));
        // The ten digits typed above are expected back on the server with a +7 prefix, and a toast
        // must have appeared before its text is checked.
        Backend.await(() -> "+79001112233".equals(backend.get("/api/v1/public/mobsessions/2").getAsJsonObject("mob_user").get("phone").getAsString())
                && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your phone number has been changed", ShadowToast.getTextOfLatestToast());

        // the question form offers the stored USER_PHONE as the contact, as the profile shows it
        AcFeedback feedback = Robolectric.buildActivity(AcFeedback.class).setup().get();
        // Both views should show the same stored phone, so the feedback screen must be built after
        // the change has been saved.
        assertEquals(text(a, R.id.UserProfilePhoneBtn), ((TextView) feedback.findViewById(R.id.fPhoneTextView)).getText().toString());
    }

    @Test
    public void phoneOfAnotherAccountAsksForNoCode() {
        MainActivity a = openSection(11);
        a.findViewById(R.id.UserProfilePhoneBtn).performClick();
        fill("0000000003");
        press(context.getString(R.string.change));
        Backend.await(() -> dialogText().contains("This phone number is already in use"));
        // For a number already tied to another account, the result dialog has no input field, and
        // the log holds no SMS.
        assertTrue(Backend.views(dialog().getWindow().getDecorView(), EditText.class).isEmpty());
        assertEquals(null, smsCode());
    }

    @Test
    public void promoCodeIsAcceptedOnceThenRefused() {
        MainActivity a = openSection(11);
        a.findViewById(R.id.UserProfilePromoCodeBtn).performClick();
        fill("OLGA3");
        press(context.getString(R.string.send));
        // The first submission of the code reports the bonus in the dialog text.
        Backend.await(() -> dialogText().contains("Promo code accepted: +50"));

        a.findViewById(R.id.UserProfilePromoCodeBtn).performClick();
        fill("OLGA3");
        press(context.getString(R.string.send));
        // Sending the same code again gets the refusal message instead of a second bonus.
        Backend.await(() -> dialogText().contains("You have already used a promo code"));
    }

    @Test
    public void avatarFromCameraIsUploaded() {
        MainActivity a = openSection(11);
        // Both permissions are granted before the click, so choosing the camera goes straight to
        // the capture intent without a permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        a.findViewById(R.id.UserProfileChangePhotoBtn).performClick();
        // The photo source is offered as an AlertDialog list. Item 0 is the camera, item 1 is the
        // gallery and item 2 cancels, as the tests below use them.
        ListView items = ((AlertDialog) dialog()).getListView();
        items.performItemClick(null, 0, 0);
        ShadowActivity host = shadowOf(a);
        Intent camera = host.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries an 8x8 bitmap in the "data" extra, which is where the capture
        // intent's thumbnail is returned.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        host.receiveResult(camera, Activity.RESULT_OK, photo);
        // String.valueOf turns a missing preference into "null", so this can be polled safely
        // before the upload finishes.
        Backend.await(() -> String.valueOf(PrefsHelper.getString2(context, "USER_AVATAR")).startsWith("/uploads/avatars/2-"));
        // The avatar path saved locally must equal the one the server stored for user 2.
        assertEquals(PrefsHelper.getString2(context, "USER_AVATAR"), backend.get("/api/v1/public/mobsessions/2").getAsJsonObject("mob_user").get("avatar").getAsString());
    }

    @Test
    public void grantingThePhotoPermissionOpensTheGallery() {
        // with location allowed, MainActivity has no request of its own open, which would cancel the profile's
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = openSection(11);
        a.findViewById(R.id.UserProfileChangePhotoBtn).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Choosing the gallery without permissions requests storage and camera together, in that
        // order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));

        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        // Both permissions are granted in the shadow first, so any permission check made in the
        // callback also passes. The result is then delivered by hand.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The started intent is a chooser, and the GET_CONTENT intent is found inside its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void photoCancelledAsksNothingAndPhotoWithTheCameraDeniedOpensNothing() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = openSection(11);
        a.findViewById(R.id.UserProfileChangePhotoBtn).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        // Cancelling, item 2, must not trigger any permission request.
        assertEquals(null, shadowOf(a).getLastRequestedPermission());

        a.findViewById(R.id.UserProfileChangePhotoBtn).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The results follow the requested order, storage then camera, so this grants storage and
        // denies the camera.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The loop drains every recorded start-for-result intent and fails if any of them is a
        // camera capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }

    @Test
    public void colourThemeIsStoredAndTheScreenRestarts() {
        MainActivity a = openSection(11);
        // Picking the red theme stores theme id 12, finishes the screen and starts MainActivity
        // again.
        a.findViewById(R.id.CheckboxRed).performClick();
        assertEquals(12, PrefsHelper.getInt2(context, "color.theme.id"));
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries section 11 under this extra key, so the profile reopens.
        assertEquals(11, restart.getIntExtra("bottom.nav.fragment.companyId", -1));
    }

    @Test
    public void interestsPickedAreCountedOnTheProfile() {
        MainActivity a = openSection(11);
        a.findViewById(R.id.UserProfileInterestsBtn).performClick();
        // The interests button starts an activity, and that recorded intent is used to build
        // AcChooseInterests.
        Intent next = shadowOf(a).getNextStartedActivity();
        AcChooseInterests interests = Robolectric.buildActivity(AcChooseInterests.class, next).setup().get();
        RecyclerView list = interests.findViewById(R.id.interestsRecyclerView);
        // The list loads asynchronously. The taps below need all four rows laid out.
        Backend.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 4);
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        // Row 2 is tapped twice, which toggles it back off, so only row 0 stays chosen.
        list.getChildAt(2).performClick();

        // A fresh MainActivity reads the saved interests, so the button shows the count 1.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(context, 11)).setup().get();
        assertEquals(context.getString(R.string.interests_count, 1), text(again, R.id.UserProfileInterestsBtn));
    }

    @Test
    public void interestsWithoutNetworkStopSpinningAndShowTheList() {
        Backend.signIn("+70000000002", "client1");
        // The server is stopped before the screen is built, so the interest load fails from the
        // start.
        backend.server.stop();
        AcChooseInterests interests = Robolectric.buildActivity(AcChooseInterests.class).setup().get();
        RecyclerView list = interests.findViewById(R.id.interestsRecyclerView);
        Backend.await(() -> list.getVisibility() == View.VISIBLE);
        // After the failure the list is shown and the refresh spinner's layout is hidden.
        assertEquals(View.GONE, interests.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void queuedTransactionIsSentOnReconnectAndTheCoinsAreNotified() {
        // A transaction is written straight into the local queue through TransactionDao, between
        // open and close, to stand for one saved while offline.
        Backend.signIn("+70000000002", "client1");
        Transaction t = new Transaction();
        t.setType("transaction.type.CLIENT");
        t.setDevice("device-2");
        t.setCompanyId(1);
        t.setSumm("500");
        t.setBonus("0");
        t.setDiscountVal(10);
        t.setClientId("2");
        t.setCode("");
        t.setPin("1234");
        TransactionDao dao = new TransactionDao(context);
        dao.open();
        assertTrue(dao.insert(t));
        dao.close();

        AcChooseInterests screen = Robolectric.buildActivity(AcChooseInterests.class).setup().get();
        // The connectivity broadcast is posted on the main looper, and idling it delivers the
        // broadcast to the screen's receiver.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only records a service start, so the test starts ForSendTransaction itself
        // with that same intent.
        Intent start = shadowOf(screen).getNextStartedService();
        assertEquals(ForSendTransaction.class.getName(), start.getComponent().getClassName());
        ServiceController<ForSendTransaction> service = Robolectric.buildService(ForSendTransaction.class, start).create().startCommand(0, 1);

        // The queue empties once the service has sent the transaction. Destroying the service
        // afterwards finishes its lifecycle.
        Backend.await(() -> queued() == 0);
        service.destroy();
        // The server balance and the notification text are both checked. The notification's tap
        // intent opens section 0.
        assertEquals(115.0, backend.get("/api/v1/public/mobsessions/2").getAsJsonObject("mob_user").get("pcoin").getAsDouble(), 0.001);
        Notification coins = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Поздравляем! Вам начисленно 15 PlusCoins", coins.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, shadowOf(coins.contentIntent).getSavedIntent().getIntExtra("bottom.nav.fragment.companyId", -1));
    }

    /**
     * Opens a new DAO each call and closes it after counting every stored row, so each poll reads
     * current data.
     */
    private int queued() {
        TransactionDao dao = new TransactionDao(context);
        dao.open();
        int n = dao.findAll().size();
        dao.close();
        return n;
    }

    @Test
    public void supportQuestionFromHelpAndMyQuestionsOnTheFeedbackScreen() {
        // Section 12 is help. Its FAQ list must show three rows before the support button and row
        // taps are used.
        MainActivity a = openSection(12);
        RecyclerView faq = a.findViewById(R.id.faqRcv);
        Backend.await(() -> faq.getChildCount() == 3);
        a.findViewById(R.id.supportBtn).performClick();
        // The support dialog has two fields: the question first and the contact second.
        List<EditText> fields = Backend.views(dialog().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Where is my cashback?");
        fields.get(1).setText("ivan@example.com");
        press(context.getString(R.string.send));
        // The accepted toast shows once the server has taken the request.
        Backend.await(() -> context.getString(R.string.request_accepted).equals(ShadowToast.getTextOfLatestToast()));

        // the last FAQ row leads to the feedback screen: ask there too, then read both in "my questions"
        faq.getChildAt(2).performClick();
        AcFeedback feedback = Robolectric.buildActivity(AcFeedback.class, shadowOf(a).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.writeInAppBtn).performClick();
        ((EditText) feedback.findViewById(R.id.ackEditText)).setText("And my P-coins?");
        feedback.findViewById(R.id.sendBtn).performClick();
        Backend.await(() -> dialogText().contains("Your question has been sent"));
        // The character counter resets to 0 of 500 once the question has been sent.
        assertEquals("0/500", text(feedback, R.id.charactersCounterTxt));

        // an empty question is refused on the form
        feedback.findViewById(R.id.sendBtn).performClick();
        // A second send with the field now empty sets the required-field error on the EditText.
        assertEquals(context.getString(R.string.error_field_required), ((EditText) feedback.findViewById(R.id.ackEditText)).getError().toString());

        // A fresh screen lists both questions. On the server, the support dialog's contact is
        // stored first, and the in-app question is stored second with the user's phone.
        AcFeedback again = Robolectric.buildActivity(AcFeedback.class).setup().get();
        ExpandableListView mine = again.findViewById(R.id.myQuestionsExpList);
        Backend.await(() -> mine.getExpandableListAdapter() != null && mine.getExpandableListAdapter().getGroupCount() == 2);
        JsonArray stored = backend.get("/api/v1/public/user-questions").getAsJsonArray("faq");
        assertEquals("ivan@example.com", stored.get(0).getAsJsonObject().get("phone").getAsString());
        assertEquals("+70000000002", stored.get(1).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void feedbackWithoutNetworkReportsTheListAndTheQuestionAsFailed() {
        Backend.signIn("+70000000002", "client1");
        // The server is stopped before the feedback screen loads, so both loading the list and
        // sending a question fail.
        backend.server.stop();
        AcFeedback feedback = Robolectric.buildActivity(AcFeedback.class).setup().get();
        TextView empty = feedback.findViewById(R.id.feedbackEmpty);
        Backend.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.operations_error), empty.getText().toString());
        // On failure the empty view shows the operations error, and the progress indicator is
        // hidden.
        assertEquals(View.GONE, feedback.findViewById(R.id.myQuestionsProgress).getVisibility());

        feedback.findViewById(R.id.writeInAppBtn).performClick();
        ((EditText) feedback.findViewById(R.id.ackEditText)).setText("And my P-coins?");
        feedback.findViewById(R.id.sendBtn).performClick();
        // The failed send is reported in a dialog rather than a toast.
        Backend.await(() -> dialogText().contains("Не удалось отправить вопрос. Попробуйте ещё раз."));
    }

    @Test
    public void faqRowOpensItsScreenshots() {
        MainActivity a = openSection(12);
        RecyclerView faq = a.findViewById(R.id.faqRcv);
        Backend.await(() -> faq.getChildCount() == 3);
        // Row 1 opens the image viewer, and its intent carries the screenshot paths as a string
        // list extra.
        faq.getChildAt(1).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Arrays.asList("/uploads/faq/2/1-high.png", "/uploads/faq/2/2-high.png"), viewer.getStringArrayListExtra("dev.example.IMAGE_URLS"));
        AcFaqImagesViewer images = Robolectric.buildActivity(AcFaqImagesViewer.class, viewer).setup().get();
        // The pager builds one page for each path passed in.
        assertEquals(2, ((ViewPager) images.findViewById(R.id.faqPager)).getAdapter().getCount());
    }

    @Test
    public void supportChatSendsAndReloadsOnPush() throws Exception {
        // Section 1 is the support chat. The progress bar is expected to become INVISIBLE, not
        // GONE, after loading.
        MainActivity a = openSection(1);
        RecyclerView list = a.findViewById(R.id.message_recycler_view);
        Backend.await(() -> a.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
        ((EditText) a.findViewById(R.id.message_text)).setText("Hello support");
        a.findViewById(R.id.message_send).performClick();
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        // The message just sent from this screen is shown with item view type 1.
        assertEquals(1, list.getAdapter().getItemViewType(0));

        // a message that reaches the server from elsewhere shows after the push "3" while the chat is open
        backend.post("/api/v1/public/sendMessage", "{\"text\":\"From my other phone\"}");
        // Push identifier "3" makes the open chat reload, so the message posted from outside is
        // shown.
        push("3", "New message");
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // While the chat is open this push posts no notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushRaisesTheBadgeOnTheOpenScreenAndNotifies() {
        MainActivity a = openSection(12);
        // Push "1" counts toward the wallet tab at position 0. Idling the main looper applies the
        // badge update before it is read.
        push("1", "You got P-coins");
        shadowOf(Looper.getMainLooper()).idle();
        AHBottomNavigation tabs = a.findViewById(R.id.bottom_navigation);
        TextView walletBadge = tabs.getViewAtPosition(0).findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        assertEquals("1", walletBadge.getText().toString());

        // Four pushes are now posted, identifiers 1, 77, 3 and 4, in that order.
        push("77", "Special deal");
        push("3", "Support answered");
        push("4", "Help answered");
        int[] sections = new int[4];
        for (int i = 0; i < 4; i++) {
            // Each notification's tap intent carries the section to open. Reading them in posting
            // order maps 1, 77, 3 and 4 to sections 0, 8, 1 and 12.
            sections[i] = shadowOf(notifications().get(i).contentIntent).getSavedIntent().getIntExtra("bottom.nav.fragment.companyId", -1);
        }
        assertArrayEquals(new int[]{0, 8, 1, 12}, sections);
        // After these pushes, the three stored badge counters each read 1.
        assertEquals(1, PrefsHelper.getInt2(context, "SPECIAL_DEAL_BADGE_KEY"));
        assertEquals(1, PrefsHelper.getInt2(context, "MAP_BADGE_KEY"));
        assertEquals(1, PrefsHelper.getInt2(context, "HELP_BADGE_KEY"));
    }

    @Test
    public void specialDealPushMarksItsDrawerRowUntilItIsOpened() {
        MainActivity a = openSection(12);
        ListView drawer = a.findViewById(R.id.drawerListView);
        push("77", "Special deal");
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer has eight rows, and push 77 shows a count of 1 on row 3 only.
        assertEquals("---1----", drawerBadges(drawer));

        // Opening row 3 clears its badge and resets the stored special-deal counter to 0.
        drawer.performItemClick(null, 3, 3);
        assertEquals("--------", drawerBadges(drawer));
        assertEquals(0, PrefsHelper.getInt2(context, "SPECIAL_DEAL_BADGE_KEY"));
    }

    /** Each drawer row's badge, "-" where none shows. */
    private static String drawerBadges(ListView drawer) {
        StringBuilder badges = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row fresh, so rows that are not on
            // screen are counted too.
            TextView count = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawerCount);
            badges.append(count.getVisibility() == View.VISIBLE ? count.getText() : "-");
        }
        return badges.toString();
    }

    private void push(String identifier, String title) {
        // The extras mirror what the listener reads: a sender, the identifier that picks the
        // section, and a title reused as the message body.
        Intent data = new Intent(context, MyFcmListenerService.class)
                .putExtra("from", "sender").putExtra("identifier", identifier).putExtra("title", title).putExtra("message", title);
        // The service controller runs onCreate and onStartCommand at once, so any notification or
        // badge change is queued before push returns.
        Robolectric.buildService(MyFcmListenerService.class, data).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        // Lists every notification the shadow NotificationManager has recorded, in the order tests
        // index them.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushTokenIsRegisteredWithTheUser() {
        MainActivity a = openSection(12);
        // Opening MainActivity records a start of RegistrationIntentService. handleIntent then
        // runs its work inline.
        Intent registration = shadowOf(a).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        // Firebase announces the new token to the INSTANCE_ID_EVENT service
        Intent event = shadowOf(a.getApplication()).getNextStartedService();
        // The event intent is matched against the manifest with resolveService instead of reading
        // an explicit component.
        String service = context.getPackageManager().resolveService(event, 0).serviceInfo.name;
        assertEquals(MyInstanceIDListenerService.class.getName(), service);
        Robolectric.buildService(MyInstanceIDListenerService.class, event).create().startCommand(0, 1);
        // The token is read after the listener has run. The server log must then record it for
        // user 2 on an Android device.
        String token = PrefsHelper.getString2(context, "FCM_TOKEN");
        Backend.await(() -> backend.log().contains("push token " + token + " of user 2 on android device"));
    }

    @Test
    public void screensAreTrackedWithTheUserOrZero() {
        // Opening the profile records a screen hit with user id 2 in both the uid field and the
        // second custom dimension.
        openSection(11);
        Map<String, String> hit = lastHit();
        assertEquals("Профиль", hit.get("&cd"));
        assertEquals("2", hit.get("&uid"));
        assertEquals("2", hit.get("&cd2"));
        // The first custom dimension must repeat the client id.
        assertEquals(hit.get("&cid"), hit.get("&cd1"));

        // A USER_ID stored as the text "null" is sent as user id "0".
        PrefsHelper.putString2(context, "USER_ID", "null");
        Robolectric.buildActivity(AcChooseInterests.class).setup();
        assertEquals("Выбор интересов", lastHit().get("&cd"));
        assertEquals("0", lastHit().get("&uid"));
    }

    private Map<String, String> lastHit() {
        // The app's tracker keeps hits in order, so the last entry is the most recent one. An
        // empty list makes this throw.
        List<Map<String, String>> hits = ((DsPlusApp) context).getTracker().hits;
        return hits.get(hits.size() - 1);
    }

    @Test
    public void termsOpenFromTheLoginScreenAndForeignLinksLeaveTheApp() {
        AcAuthentication login = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        // The license text on the login screen opens LicenseWebView, which loads the portal's
        // terms page.
        login.findViewById(R.id.licenseTextView).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        LicenseWebView page = Robolectric.buildActivity(LicenseWebView.class, terms).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://portal.example/public/terms", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A subdomain of the portal returns false, so the page stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://docs.portal.example/privacy"));
        // A different domain returns true and is handed to the system in an ACTION_VIEW intent
        // that carries the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://otherportal.example/"));
        Intent out = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://otherportal.example/", out.getDataString());
    }
}
