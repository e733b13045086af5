/*
 * Drives the sign-in, registration, social login, PIN and sign-out screens under Robolectric
 * against the server started by the Backend rule. Each test checks what a flow leaves in the app's
 * preferences and which screen it starts next. Clicks and text changes go through the real views,
 * and Backend.await runs the main looper until a preference, a view's visibility or a button's
 * enabled state shows the reply was handled. SMS codes and new passwords are read from the
 * server's console by sms. Started screens are taken one at a time from Robolectric's queue of
 * started intents, which drainStarted empties so later checks see only what follows.
 */
package ru.gallarex.discount.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.vk.sdk.VKAccessToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.gallarex.discount.Backend;
import ru.gallarex.discount.R;
import ru.gallarex.discount.ccp.CountryCodePicker;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.seller_activities.ActivitySeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account and login jobs: registration, sign-in, saved session, VK/Facebook, PIN, restore, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Preference key under which the PIN is stored. The launcher's choice between PIN setup and
     * the city list depends on whether it is set.
     */
    private static final String PIN_KEY = "dev.zerooneonezero.PIN_CODE";

    /**
     * A new server for each test, with the app's URLs pointed at it. After the test the static
     * preference and notification holders are dropped, so no session carries over.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void signInWithPhoneAndPasswordOpensPinSetup() {
        // The number is typed without a country code. The picker's default code prefixes it, which
        // gives USER_PHONE +70000000002.
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("0000000002");
        ((EditText) screen.findViewById(R.id.AcAuthPassEditText)).setText("client1");
        screen.findViewById(R.id.AcAuthSignInBtn).performClick();

        // ACCESS is stored when the sign-in reply is handled, so its value shows the reply
        // arrived. "client" is the role of this account.
        Backend.await(() -> "client".equals(pref("ACCESS")));
        assertNotNull(pref("AUTH_TOKEN"));
        assertEquals("+70000000002", pref("USER_PHONE"));
        // This account has no PIN yet, so a successful sign-in goes to PIN setup and closes the
        // login screen.
        assertStarted(screen, AcNewPinCode.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registrationWithSmsCodeStoresSessionAndOpensPinSetup() {
        AcRegistration screen = Robolectric.buildActivity(AcRegistration.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcRegPhoneEditText)).setText("9001112233");
        ((EditText) screen.findViewById(R.id.AcRegPass)).setText("secret1");
        ((EditText) screen.findViewById(R.id.AcRegConfirmPass)).setText("secret1");
        // The first step sends phone and password; the server answers by printing an SMS with a
        // code. The code field turns visible once that reply is handled.
        screen.findViewById(R.id.AcRegGetPostUserDataBtn).performClick();

        View smsField = screen.findViewById(R.id.AcRegCodeEditText);
        Backend.await(() -> smsField.getVisibility() == View.VISIBLE);
        ((EditText) smsField).setText(sms("+79001112233", "registration code"));
        screen.findViewById(R.id.AcRegPostRegCodeBtn).performClick();

        Backend.await(() -> pref("AUTH_TOKEN") != null);
        assertEquals("client", pref("ACCESS"));
        // Registration ends like a sign-in: session stored and PIN setup opened. The signIn call
        // below proves the password was saved with the account.
        assertStarted(screen, AcNewPinCode.class);
        // the new account signs in with its password
        Backend.signIn("+79001112233", "secret1");
    }

    // Registration with another country: the flag's list gives the number its code
    @Test
    public void countryPickedFromTheFlagGivesThePhoneItsCode() {
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("291112233");
        // Clicking the flag opens the country picker dialog, which becomes the latest dialog.
        screen.findViewById(R.id.ccp).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.editText_search)).setText("Беларусь");
        RecyclerView list = picker.findViewById(R.id.recycler_countryDialog);
        // findViewHolderForAdapterPosition returns only holders that are laid out. Measuring and
        // laying the list out at 1080 by 1920 creates the row for position 0, the filtered
        // country.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Clicking the first search result picks that country and closes the picker.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertFalse(picker.isShowing());
        // The full number may contain spaces, which are removed before comparing. The result is
        // +375 followed by the typed 291112233.
        assertEquals("+375291112233", ((CountryCodePicker) screen.findViewById(R.id.ccp)).getFullNumberWithPlus().replace(" ", ""));
    }

    // Registration from the login screen: its sign-up button opens registration with the typed number
    @Test
    public void signUpButtonOnLoginScreenOpensRegistration() {
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("9001112266");
        // The sign-up button has no id used here, so it is found by its text among the window's
        // views.
        button(screen.getWindow().getDecorView(), screen.getString(R.string.to_sign_up)).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcRegistration.class.getName(), next.getComponent().getClassName());
        // The next screen receives the typed number already prefixed with +7.
        assertEquals("+79001112266", next.getStringExtra("USER_PHONE"));
    }

    // Registration error paths: an existing phone offers password restore; a wrong SMS code stores nothing
    @Test
    public void registrationRejectsExistingPhoneAndWrongCode() {
        AcRegistration screen = Robolectric.buildActivity(AcRegistration.class).setup().get();
        EditText phone = screen.findViewById(R.id.AcRegPhoneEditText);
        // This number already has an account on the server, so the first step is refused.
        phone.setText("0000000002");
        ((EditText) screen.findViewById(R.id.AcRegPass)).setText("secret1");
        ((EditText) screen.findViewById(R.id.AcRegConfirmPass)).setText("secret1");
        Button send = screen.findViewById(R.id.AcRegGetPostUserDataBtn);
        send.performClick();
        // The button is disabled while the request runs and enabled again when the reply is
        // handled. Waiting for it means the dialog is already shown.
        Backend.await(() -> send.isEnabled());
        Dialog exists = ShadowDialog.getLatestDialog();
        assertTrue(exists.isShowing());
        button(exists.getWindow().getDecorView(), screen.getString(R.string.restore_pass)).performClick();
        // Lets the dialog button's click handler start the restore screen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(screen, AcRestorePassword.class);

        // A number without an account, so this time the code step opens.
        phone.setText("9001112244");
        send.performClick();
        View smsField = screen.findViewById(R.id.AcRegCodeEditText);
        Backend.await(() -> smsField.getVisibility() == View.VISIBLE);
        String code = sms("+79001112244", "registration code");
        ((EditText) smsField).setText(code.equals("1111") ? "2222" : "1111");
        Button confirm = screen.findViewById(R.id.AcRegPostRegCodeBtn);
        confirm.performClick();
        // The confirm button comes back once the refusal is handled. At that point no token is
        // stored and no screen was started.
        Backend.await(() -> confirm.isEnabled());
        assertNull(pref("AUTH_TOKEN"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // Without the network each step gives its button back with the operations error
    @Test
    public void registrationWithoutNetworkReenablesBothSteps() {
        // Two screens on one number. codeStep passes the first step while the server is up, to
        // reach the code field; dataStep stays at the first step.
        AcRegistration codeStep = Robolectric.buildActivity(AcRegistration.class).setup().get();
        AcRegistration dataStep = Robolectric.buildActivity(AcRegistration.class).setup().get();
        for (AcRegistration screen : new AcRegistration[]{codeStep, dataStep}) {
            ((EditText) screen.findViewById(R.id.AcRegPhoneEditText)).setText("9001112277");
            ((EditText) screen.findViewById(R.id.AcRegPass)).setText("secret1");
            ((EditText) screen.findViewById(R.id.AcRegConfirmPass)).setText("secret1");
        }
        codeStep.findViewById(R.id.AcRegGetPostUserDataBtn).performClick();
        EditText smsField = codeStep.findViewById(R.id.AcRegCodeEditText);
        Backend.await(() -> smsField.getVisibility() == View.VISIBLE);
        smsField.setText(sms("+79001112277", "registration code"));
        // With the server down, both the data request and the code request fail.
        backend.server.stop();

        // The loop presses dataStep's data button first, then codeStep's code button.
        for (Button button : new Button[]{dataStep.findViewById(R.id.AcRegGetPostUserDataBtn),
                codeStep.findViewById(R.id.AcRegPostRegCodeBtn)}) {
            // Cleared on each pass so the toast check belongs to this button's failure alone.
            ShadowToast.reset();
            button.performClick();
            // The button is disabled at once on click, before any reply.
            assertFalse(button.isEnabled());
            Backend.await(button::isEnabled);
            // Both steps report the same operations_error toast; sign-in uses check_internet_conn
            // instead.
            assertEquals(codeStep.getString(R.string.operations_error), ShadowToast.getTextOfLatestToast());
        }
    }

    // A friend's promo code brings coins, announced by a notification
    @Test
    public void registrationWithPromoCodeNotifiesIncomingCoins() {
        AcRegistration screen = Robolectric.buildActivity(AcRegistration.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcRegPhoneEditText)).setText("9001112255");
        ((EditText) screen.findViewById(R.id.AcRegPass)).setText("secret1");
        ((EditText) screen.findViewById(R.id.AcRegConfirmPass)).setText("secret1");
        ((EditText) screen.findViewById(R.id.AcRegPromoCode)).setText("IVAN2");
        screen.findViewById(R.id.AcRegGetPostUserDataBtn).performClick();
        View smsField = screen.findViewById(R.id.AcRegCodeEditText);
        Backend.await(() -> smsField.getVisibility() == View.VISIBLE);
        ((EditText) smsField).setText(sms("+79001112255", "registration code"));
        screen.findViewById(R.id.AcRegPostRegCodeBtn).performClick();

        Backend.await(() -> pref("AUTH_TOKEN") != null);
        NotificationManager nm = (NotificationManager)
                Backend.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, and its text contains the coin amount 50.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TEXT)).contains("50"));
    }

    // Started for a result (favourite/rating prompts), sign-in hands the user id back
    @Test
    public void signInForResultReturnsUserId() {
        ActivityController<AcAuthentication> controller = Robolectric.buildActivity(AcAuthentication.class);
        // Set before setup, so the login screen already knows during onCreate that it was started
        // for a result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(Backend.context(), MainActivity.class));
        AcAuthentication screen = controller.setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("0000000003");
        ((EditText) screen.findViewById(R.id.AcAuthPassEditText)).setText("client2");
        screen.findViewById(R.id.AcAuthSignInBtn).performClick();

        // In this mode a successful sign-in finishes the screen instead of opening another.
        Backend.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the stored user id under USERIDFORRESULT.
        assertEquals(pref("USER_ID"), shadowOf(screen).getResultIntent().getStringExtra("USERIDFORRESULT"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // A seller is sent to the seller cabinet
    @Test
    public void sellerSignInOpensSellerCabinet() {
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("0000000001");
        ((EditText) screen.findViewById(R.id.AcAuthPassEditText)).setText("seller1");
        screen.findViewById(R.id.AcAuthSignInBtn).performClick();

        // "manager" is the role stored for a seller account.
        Backend.await(() -> "manager".equals(pref("ACCESS")));
        // A seller sign-in also stores the manager's global discount.
        assertNotNull(pref("GLOBAL_DISCOUNT_FOR_MANAGER"));
        assertStarted(screen, ActivitySeller.class);
    }

    // 422 shows the server's message and offers registration with the typed number
    @Test
    public void wrongPasswordShowsDialogOfferingRegistration() {
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("0000000002");
        ((EditText) screen.findViewById(R.id.AcAuthPassEditText)).setText("wrong-pass");
        Button signIn = screen.findViewById(R.id.AcAuthSignInBtn);
        signIn.performClick();

        // Waits until any dialog exists; the failed reply is the only thing here that shows one.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the message text the server sent with its 422 reply.
        assertEquals("Wrong phone number or password", ((TextView) dialog.findViewById(R.id.DiyTextView)).getText().toString());
        // The button is usable again after the refusal, and no session was stored.
        assertTrue(signIn.isEnabled());
        assertNull(pref("AUTH_TOKEN"));
        button(dialog.getWindow().getDecorView(), screen.getString(R.string.to_sign_up)).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcRegistration.class.getName(), next.getComponent().getClassName());
        // The registration screen gets the typed number with +7 prefixed.
        assertEquals("+70000000002", next.getStringExtra("USER_PHONE"));
    }

    // Without the network the button comes back and a toast asks to check the connection
    @Test
    public void signInWithoutNetworkReenablesButtonAndAsksToCheckConnection() {
        // Stopped before the screen is built, so the very first request fails.
        backend.server.stop();
        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("0000000002");
        ((EditText) screen.findViewById(R.id.AcAuthPassEditText)).setText("client1");
        Button signIn = screen.findViewById(R.id.AcAuthSignInBtn);
        signIn.performClick();
        assertFalse(signIn.isEnabled());

        Backend.await(signIn::isEnabled);
        // The sign-in failure gives check_internet_conn, unlike registration's operations_error.
        assertEquals(screen.getString(R.string.check_internet_conn), ShadowToast.getTextOfLatestToast());
        assertNull(pref("AUTH_TOKEN"));
    }

    @Test
    public void savedSessionIsResumedByRole() {
        // Stores a client session through the real presenter. The launcher screens built below
        // then resume it.
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putString2(Backend.context(), PIN_KEY, "1234");
        AcAuthentication client = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        // A client session with a PIN makes the launcher go straight to the city list.
        assertStarted(client, CityListActivity.class);

        PrefsHelper.remove2(Backend.context(), PIN_KEY);
        AcAuthentication noPin = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        // The same session without a PIN sends the launcher to PIN setup.
        assertStarted(noPin, AcNewPinCode.class);

        Backend.signIn("+70000000001", "seller1");
        AcAuthentication seller = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        // A seller session opens the seller cabinet; the PIN is absent at this point.
        assertStarted(seller, ActivitySeller.class);
    }

    @Test
    public void vkTokenSignsInThroughSocialAuth() {
        VkActivity screen = Robolectric.buildActivity(VkActivity.class).create().get();
        // On create VkActivity starts the VK login for a result; the captured intent is needed to
        // deliver the result back.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        // what the VK login screen leaves behind before it returns RESULT_OK
        VKAccessToken.tokenFromUrlString("access_token=vk-token-1&user_id=7&expires_in=0").save();
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());

        Backend.await(() -> "client".equals(pref("ACCESS")));
        assertNotNull(pref("AUTH_TOKEN"));
        assertStarted(screen, AcNewPinCode.class);
    }

    // A token the backend rejects, or a good one without the network, closes the social screen and stores nothing
    @Test
    public void rejectedSocialTokenOrNoNetworkClosesScreen() {
        VkActivity screen = Robolectric.buildActivity(VkActivity.class).create().get();
        // authPresenter is reached directly. An empty token is refused by the server, and the
        // screen then closes without storing a session.
        screen.authPresenter.sendSocialAuth("vk", "");

        Backend.await(screen::isFinishing);
        assertNull(pref("AUTH_TOKEN"));

        // A token the server would accept, but the server is down, so the request fails and the
        // screen also closes.
        backend.server.stop();
        VkActivity offline = Robolectric.buildActivity(VkActivity.class).create().get();
        offline.authPresenter.sendSocialAuth("vk", "vk-token-1");
        Backend.await(offline::isFinishing);
        assertNull(pref("AUTH_TOKEN"));
    }

    @Test
    public void facebookTokenSignsInThroughSocialAuth() {
        // the manifest's init provider, which Robolectric does not install by itself
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FbActivity screen = Robolectric.buildActivity(FbActivity.class).create().get();
        // The token goes straight to the social auth call with provider "fb"; a good reply stores
        // a client session and opens PIN setup.
        screen.authService.sendSocialAuth("fb", "fb-token-1");

        Backend.await(() -> "client".equals(pref("ACCESS")));
        assertNotNull(pref("AUTH_TOKEN"));
        assertStarted(screen, AcNewPinCode.class);
    }

    @Test
    public void newPinIsSavedWhereTheLauncherReadsIt() {
        // A stored session is needed, because after saving the PIN the screens read it.
        Backend.signIn("+70000000002", "client1");
        AcNewPinCode screen = Robolectric.buildActivity(AcNewPinCode.class).setup().get();
        Button next = screen.findViewById(R.id.nextBtn);
        ((EditText) screen.findViewById(R.id.newPinEditText)).setText("4321");
        // The next button stays disabled until the confirmation matches the first PIN.
        assertFalse(next.isEnabled());
        ((EditText) screen.findViewById(R.id.confirmPinEditText)).setText("4321");
        assertTrue(next.isEnabled());
        // Saves the PIN and opens the city list.
        next.performClick();
        assertStarted(screen, CityListActivity.class);

        AcAuthentication launcher = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        // A fresh launcher finds session and PIN and skips straight to the city list, which proves
        // the PIN went under the key it reads.
        assertStarted(launcher, CityListActivity.class);
    }

    // Two different PINs clear both fields
    @Test
    public void mismatchedPinsAreCleared() {
        AcNewPinCode screen = Robolectric.buildActivity(AcNewPinCode.class).setup().get();
        EditText pin = screen.findViewById(R.id.newPinEditText);
        EditText confirm = screen.findViewById(R.id.confirmPinEditText);
        pin.setText("1111");
        // The mismatch is handled on the text change itself, with no click: both fields are
        // cleared and a toast is shown.
        confirm.setText("2222");
        assertEquals("", pin.getText().toString());
        assertEquals("", confirm.getText().toString());
        assertEquals(screen.getString(R.string.pass_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.nextBtn).isEnabled());
    }

    @Test
    public void restorePasswordSendsNewPasswordBySms() {
        // The phone arrives in the USER_PHONE extra with its + prefix.
        Intent intent = new Intent(Backend.context(), AcRestorePassword.class).putExtra("USER_PHONE", "+70000000003");
        AcRestorePassword screen = Robolectric.buildActivity(AcRestorePassword.class, intent).setup().get();
        // The click handler is called directly, with no view.
        screen.acAuthenticationRecoverPassword(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the restore in the alert dialog; the request goes out only after this.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.await(screen::isFinishing);
        // On success the screen closes with a toast that points to the SMS.
        assertEquals(screen.getString(R.string.input_code_from_sms), ShadowToast.getTextOfLatestToast());
        // Signing in with the password from the newest SMS proves the server replaced the old one.
        Backend.signIn("+70000000003", sms("+70000000003", "new password"));
    }

    // An unknown phone gets the server's text and an offer to register
    @Test
    public void restorePasswordForUnknownPhoneOffersRegistration() {
        Intent intent = new Intent(Backend.context(), AcRestorePassword.class).putExtra("USER_PHONE", "+79005554433");
        AcRestorePassword screen = Robolectric.buildActivity(AcRestorePassword.class, intent).setup().get();
        screen.acAuthenticationRecoverPassword(null);
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The confirmation alert stays the latest dialog until the server's refusal shows a
        // DiyDialog, so the wait checks the type.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DiyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("There is no account with this phone number",
                ((TextView) dialog.findViewById(R.id.DiyTextView)).getText().toString());
        // On refusal the screen stays open so the user can register.
        assertFalse(screen.isFinishing());
    }

    // A short absence keeps the app open, more than 30 s asks for the saved PIN
    @Test
    public void returningAfterThirtySecondsAsksForThePin() {
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putString2(Backend.context(), PIN_KEY, "1234");
        // Section 0 of MainActivity; the PIN check is made on resume.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), 0)).setup();
        // Drops what setup started, so the check below sees only what the first resume starts.
        drainStarted();
        // A return right after stopping starts nothing, because less than 30 seconds have passed.
        main.pause().stop().restart().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        main.pause().stop();
        // Moves the stored time 31,000 ms into the past, one second beyond the 30-second limit, so
        // the next resume counts as a long absence.
        PrefsHelper.putLong2(Backend.context(), "dev.zerooneonezero.CURR_TIME",
                PrefsHelper.getLong2(Backend.context(), "dev.zerooneonezero.CURR_TIME") - 31000);
        main.restart().resume();
        // The long absence opens the PIN lock screen.
        assertStarted(main.get(), AcPinCode.class);

        AcPinCode lock = Robolectric.buildActivity(AcPinCode.class).setup().get();
        EditText pin = lock.findViewById(R.id.pinCodeEditText);
        // A wrong four-digit PIN is cleared from the field and the lock stays open.
        pin.setText("9999");
        assertEquals("", pin.getText().toString());
        assertFalse(lock.isFinishing());
        // The saved PIN, 1234, unlocks and finishes the lock screen.
        pin.setText("1234");
        assertTrue(lock.isFinishing());
    }

    // The drawer's exit row clears the session and the PIN and opens sign-in as a new task
    @Test
    public void drawerExitSignsOut() {
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putString2(Backend.context(), PIN_KEY, "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), 0)).setup().get();
        drainStarted();
        ListView drawer = main.findViewById(R.id.drawerListView);
        // Position 6 of the drawer list is the exit row, clicked without a view.
        drawer.performItemClick(null, 6, 6);

        assertSignedOut();
        // Signing out from the drawer also removes the PIN.
        assertNull(pref(PIN_KEY));
        assertStarted(main, AcAuthentication.class);
        assertTrue(main.isFinishing());
    }

    // The profile's exit button
    @Test
    public void profileExitSignsOut() {
        Backend.signIn("+70000000002", "client1");
        // Section 11 of MainActivity shows the profile with its exit button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), 11)).setup().get();
        drainStarted();
        main.findViewById(R.id.AcPersonAccountExitBtn).performClick();

        assertSignedOut();
        assertStarted(main, AcAuthentication.class);
    }

    // After the profile's exit the next account signed in sets a PIN of its own
    @Test
    public void profileExitAsksTheNextSignInForANewPin() {
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putString2(Backend.context(), PIN_KEY, "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), 11)).setup().get();
        drainStarted();
        main.findViewById(R.id.AcPersonAccountExitBtn).performClick();
        // Kept to build the next sign-in screen from exactly the intent the exit produced.
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(AcAuthentication.class.getName(), signIn.getComponent().getClassName());

        AcAuthentication screen = Robolectric.buildActivity(AcAuthentication.class, signIn).setup().get();
        ((EditText) screen.findViewById(R.id.AcAuthPhoneEditText)).setText("0000000003");
        ((EditText) screen.findViewById(R.id.AcAuthPassEditText)).setText("client2");
        screen.findViewById(R.id.AcAuthSignInBtn).performClick();

        Backend.await(() -> "client".equals(pref("ACCESS")));
        // Another account signing in is sent to PIN setup, even though a PIN was stored before the
        // exit.
        assertStarted(screen, AcNewPinCode.class);
    }

    // The seller's exit; the launcher then keeps the sign-in form on screen
    @Test
    public void sellerExitReturnsToSignInForm() {
        Backend.signIn("+70000000001", "seller1");
        // Built after a seller sign-in, so it runs with the seller's session.
        ActivitySeller seller = Robolectric.buildActivity(ActivitySeller.class).setup().get();
        drainStarted();
        seller.findViewById(R.id.exit).performClick();
        assertStarted(seller, AcAuthentication.class);
        assertTrue(seller.isFinishing());

        AcAuthentication launcher = Robolectric.buildActivity(AcAuthentication.class).setup().get();
        // With no session stored the launcher starts nothing and keeps the form open.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }

    // A 401 reply (expired token) clears the session and opens the sign-in screen
    @Test
    public void unauthorizedReplySignsOutToSignIn() {
        Backend.signIn("+70000000002", "client1");
        PrefsHelper.putString2(Backend.context(), PIN_KEY, "1234");
        // Replaces the valid token with one the server refuses, so MainActivity's first request
        // gets 401.
        PrefsHelper.putString2(Backend.context(), "AUTH_TOKEN", "expired-token");
        // Drops the screens started by the sign-in, so nextScreen below finds only what the 401
        // handling starts.
        drainStarted();
        Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(Backend.context(), 0)).setup();

        Intent[] opened = new Intent[1];
        // A one-element array lets the lambda hand the found intent out. The wait ends as soon as
        // nextScreen returns one.
        Backend.await(() -> (opened[0] = nextScreen()) != null);
        assertEquals(AcAuthentication.class.getName(), opened[0].getComponent().getClassName());
        assertSignedOut();
        assertNull(pref(PIN_KEY));
    }

    /** The next started screen other than the PIN lock and the permission dialog, or null. */
    private static Intent nextScreen() {
        // Consumes queued intents until it finds one with a component that is not the PIN lock.
        // The PIN lock and intents without a component, such as the permission dialog's, are
        // discarded on the way.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && !AcPinCode.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * A full sign-out clears token, role and user id. CITY reads as 0 once removed.
     */
    private static void assertSignedOut() {
        assertNull(pref("AUTH_TOKEN"));
        assertNull(pref("ACCESS"));
        assertNull(pref("USER_ID"));
        assertEquals(0, PrefsHelper.getInt2(Backend.context(), "CITY"));
    }

    private static String pref(String key) {
        return PrefsHelper.getString2(Backend.context(), key);
    }

    /**
     * Empties the queue of started intents that assertStarted and nextScreen read, so later checks
     * start from nothing.
     */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        // Takes only the next queued intent, so with several started screens the order of calls
        // matters.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    private String sms(String phone, String what) {
        // The phone is quoted because + is a regex operator. For a console line "SMS to
        // +79001112233: registration code 4821" group 1 is "4821".
        Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": " + what + " (\\d+)").matcher(backend.log());
        String last = null;
        // Keeps the last match, so a repeated request yields the newest code.
        while (m.find()) {
            last = m.group(1);
        }
        // Fails the test when the server printed no such SMS for this phone.
        assertNotNull("no SMS to " + phone, last);
        return last;
    }

    private static Button button(View root, String text) {
        // Returns the first Button in layout order whose text equals text. contentEquals accepts
        // the CharSequence from getText.
        for (Button b : Backend.views(root, Button.class)) {
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        // No button has that text; the caller will fail on the null.
        return null;
    }

}
