/*
 * Signs a user in with a phone number, chosen country and password, then routes them on by the
 * role the server returns. onCreate wires the views and fills the phone from intent extras. On a
 * valid form it hands the credentials to the injected SignInPresenter, which answers through the
 * ApiCallback methods onSuccess or onError. onSuccess stores the token, role and profile fields in
 * PrefsHelper, and onStart's checkSavedSession reads those stored values to skip this screen on
 * later starts. When another activity started this one for a result, it returns the user id
 * instead of navigating.
 */
package ru.gallarex.discount.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.ccp.CountryCodePicker;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.SignInPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.MyEditText;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.TextDrawable;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.ApiCallback;
import ru.gallarex.discount.view.activity.seller_activities.ActivitySeller;

public class AcAuthentication extends AppCompatActivity implements ApiCallback {

    private static final String TAG = AcAuthentication.class.getSimpleName();
    private AppCompatCheckBox licenseCheckBox;
    private TextView licenseTextView;

    private Button signInButton;

    private EditText phoneEdit;
    private MyEditText passwordEdit;

    private CountryCodePicker countryCodePicker;

    private ImageButton vkButton;
    private ImageButton okButton;
    private ImageButton fbButton;

    private LinearLayout baseFrameLayout;
    private LinearLayout baseLayout;

    /**
     * onSuccess branches on this value: non-null means a caller waits for a result, null means
     * this screen navigates onward itself.
     */
    private ComponentName callingActivity = this.getCallingActivity();

    @Inject
    SignInPresenter presenter;

    public static Intent createIntent(Context context) {
        final Intent intent = new Intent(context, AcAuthentication.class);
        // CLEAR_TASK with NEW_TASK drops the current back stack, so sign-in becomes the
        // task's only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Accepts any string, so validateForm flags the phone only when the picker yields an empty
     * number.
     */
    private boolean isValidPhone(String phone) {
        return true;
    }

    /**
     * Lengths below 6 fail: "abc12" (5 characters) fails and "abc123" passes. Empty input is
     * already caught by the caller before this runs.
     */
    private boolean isValidPassword(String password) {
        return password.length() >= 6;
    }

    /**
     * Covers the whole text, from index 0 to its length, with a clickable span and a white color
     * span. The clickable span's own onClick does nothing; opening the license is handled by the
     * text view's click listener set in onCreate.
     */
    private SpannableStringBuilder createLicenseSpan(String spanText) {
        final SpannableStringBuilder spannableTitle =
                new SpannableStringBuilder(spanText);

        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        spannableTitle.setSpan(clickableSpan, 0, spanText.length(), Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);

        final ForegroundColorSpan foregroundSpan =
                new ForegroundColorSpan(Color.rgb(255, 255, 255));
        spannableTitle.setSpan(foregroundSpan, 0, spanText.length(), Spanned
                .SPAN_INCLUSIVE_INCLUSIVE);
        return spannableTitle;
    }

    /**
     * A stored session with no PIN goes to AcNewPinCode to create one, otherwise to
     * CityListActivity. finish then removes this screen so Back does not return to sign-in.
     */
    private void navigateAfterLogin() {
        String pin = PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE");

        if (pin == null || pin.isEmpty()) {
            startActivity(new Intent(this, AcNewPinCode.class));
        } else {
            startActivity(new Intent(this, CityListActivity.class));
        }
        finish();
    }


    /**
     * Returns true when the form has an error, so the sign-in click submits only on false. Old
     * errors are cleared first so a corrected field stops showing its message. The phone is taken
     * from the picker with spaces removed, e.g. "+7 912 345" becomes "+7912345".
     */
    private boolean validateForm() {
        phoneEdit.setError(null);
        passwordEdit.setError(null);

        View focusView = null;
        String password = passwordEdit.getText().toString();
        String phone = countryCodePicker
                .getFullNumberWithPlus().replace(" ", "");

        boolean cancel = false;

        Log2.verbose(TAG, "USER_PHONE 2: " + phone);

        if (TextUtils.isEmpty(password) || !isValidPassword(password)) {
            passwordEdit.setError(getString(R.string.error_invalid_password));
            focusView = passwordEdit;
            cancel = true;
        }

        // The phone is checked after the password, so when both fail the focus lands on the phone
        // field.
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError(getString(R.string.error_field_required));
            focusView = phoneEdit;
            cancel = true;
        } else if (!isValidPhone(phone)) {
            phoneEdit.setError(getString(R.string.error_invalid_email));
            focusView = phoneEdit;
            cancel = true;
        }

        // focusView is non-null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        }
        return cancel;
    }

    /**
     * Each field is read with getAsString or getAsJsonArray, so the response must carry referrals,
     * token, access, user_id, company_id, pcoin, promo, phone and meta.incoming_pcoin.
     * global_discount is read only on the manager path.
     */
    @Override
    public void onSuccess(JsonObject dsPlus) {
        PrefsHelper.putString2(this, "REFERRALS_JSON",
                dsPlus.get("referrals").getAsJsonArray().toString());
        PrefsHelper.putString2(this, "AUTH_TOKEN", dsPlus.get("token").getAsString());
        PrefsHelper.putString2(this, "ACCESS", dsPlus.get("access").getAsString());
        PrefsHelper.putString2(this, "USER_ID", dsPlus.get("user_id").getAsString());
        PrefsHelper.putString2(this, "COMPANY_ID", dsPlus.get("company_id").getAsString());
        PrefsHelper.putString2(this, "ru.gallarex.discount.PLUS_COINS", dsPlus.get("pcoin").getAsString());
        PrefsHelper.putString2(this, "ru.gallarex.discount.PROMO_CODE", dsPlus.get("promo").getAsString());
        PrefsHelper.putString2(this, "USER_PHONE", dsPlus.get("phone").getAsString());

        Log2.verbose("AAAAAAAA", dsPlus.get("promo").getAsString());

        // Branch order: a manager with no waiting caller stores the global discount and opens the
        // seller screen, and a client goes through navigateAfterLogin. When a caller waits,
        // RESULT_OK is returned with the user id under USERIDFORRESULT. Any other role with no
        // caller stays on this screen.
        if (callingActivity == null && PrefsHelper.getString2(this,
                "ACCESS").equals("manager")) {
            PrefsHelper.putString2(this, "GLOBAL_DISCOUNT_FOR_MANAGER",
                    dsPlus.get("global_discount").getAsString());
            startActivity(new Intent(this, ActivitySeller.class));
            finish();
        } else if (callingActivity == null && PrefsHelper.getString2(this, "ACCESS").equals("client")) {
            navigateAfterLogin();
        } else if (callingActivity != null) {
            Intent intent = new Intent();
            intent.putExtra("USERIDFORRESULT", PrefsHelper.getString2(this, "USER_ID"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // The coins notification comes after navigation has started and is skipped when the server
        // reports "0" incoming coins.
        String incomingPcoin = dsPlus.get("meta").getAsJsonObject().get("incoming_pcoin").getAsString();
        if(!"0".equals(incomingPcoin)) {
            NotificationHelper.getInstance(this).showCoinsNotification(incomingPcoin);
        }
    }

    @Override
    public void onError(Throwable error) {
        HttpException er = error instanceof HttpException ? (HttpException) error : null;
        // Re-enables the button that the sign-in click disabled, so the user can retry after any
        // failure.
        signInButton.setEnabled(true);
        if (er != null) {
            Log2.error(TAG, "ERROR: " + er.response().code());
            // Only a 422 response opens the dialog; other HTTP codes are just logged. Errors that
            // are not HTTP responses, such as network failures, show the connection toast instead.
            if (er.response().code() == 422) {
                Log2.error(TAG, "ERROR: " + er.response().body());
                Log2.error(TAG, er.response().message());
                Log2.error(TAG, er.response().raw().message());
                Log2.error(TAG, String.valueOf(er.response().errorBody()));
                JsonParser parser = new JsonParser();
                JsonObject jo;
                jo = new JsonObject();
                try {
                    // The error body is parsed as JSON; its errors.auth_token string is the
                    // message shown in the dialog.
                    jo = parser.parse(er.response().errorBody().string()).getAsJsonObject();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final DiyDialog dialog = DiyDialog.create(this, getLayoutInflater());
                dialog.addText(jo.get("errors").getAsJsonObject().get("auth_token").getAsString());
                dialog.addSecondButton(getString(R.string.cancel)).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                // Sign up carries the typed phone and the country name code into AcRegistration,
                // the same extras that acAuthenticationRegistration passes.
                dialog.addFirstButton(getString(R.string.to_sign_up)).setOnClickListener(v -> {
                    Intent intent = new Intent(this, AcRegistration.class);
                    String token = countryCodePicker.getFullNumberWithPlus();
                    intent.putExtra("USER_PHONE", token);
                    String countryCode = countryCodePicker.getSelectedCountryNameCode();
                    intent.putExtra("COUNTRY_CODE", countryCode);
                    startActivity(intent);
                    dialog.dismiss();
                });
                dialog.show();
            }
        } else {
            Toast.makeText(this, getString(R.string.check_internet_conn), Toast.LENGTH_SHORT).show();
        }
        error.printStackTrace();
    }

    /**
     * Takes a View, like a click handler, and prefills AcRegistration with the picker's full
     * number and country name code.
     */
    public void acAuthenticationRegistration(final View view) {

        final Intent intentAcAuthenticationRegistration = new Intent(this,
                AcRegistration.class);

        String token = countryCodePicker.getFullNumberWithPlus();
        intentAcAuthenticationRegistration.putExtra("USER_PHONE", token);
        String countryCode = countryCodePicker.getSelectedCountryNameCode();
        intentAcAuthenticationRegistration.putExtra("COUNTRY_CODE", countryCode);

        startActivity(intentAcAuthenticationRegistration);
    }

    /**
     * Opens AcRestorePassword with the same phone and country extras as the password field's
     * right-drawable tap in onCreate.
     */
    public void acAuthenticationRestorePassword(final View view) {

        final Intent intentAcAuthenticationRestorePassword = new Intent(this,
                AcRestorePassword.class);
        final String phoneNumber = countryCodePicker
                .getFullNumberWithPlus();
        Log2.verbose(TAG, phoneNumber);
        intentAcAuthenticationRestorePassword.putExtra("USER_PHONE", phoneNumber);
        String countryCode = countryCodePicker.getSelectedCountryNameCode();
        intentAcAuthenticationRestorePassword.putExtra("COUNTRY_CODE", countryCode);

        startActivity(intentAcAuthenticationRestorePassword);
    }

    /**
     * Runs from onStart, so a stored role skips the form. A manager goes straight to the seller
     * screen. A client goes through navigateAfterLogin whether or not a city is stored. With no
     * stored ACCESS the form stays.
     */
    public void checkSavedSession() {
        String access = PrefsHelper.getString2(this, "ACCESS");
        int city = PrefsHelper.getInt2(this, "CITY");
        if (access != null && access.equals("manager")) {
            startActivity(new Intent(this, ActivitySeller.class));
            finish();
        } else if (access != null && access.equals("client") && city != 0) {
            navigateAfterLogin();
        } else if (access != null && access.equals("client")) {
            navigateAfterLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so presenter is set by the time attachView runs
        // below.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_authentification_nd);
        presenter.attachView(this);
        baseLayout = (LinearLayout) findViewById(R.id.ac_authentification_base_layout);
        baseFrameLayout = (LinearLayout) findViewById(R.id.ac_authentification_base_frame_layout);
        phoneEdit = (EditText) findViewById(R.id.AcAuthPhoneEditText);
        signInButton = (Button) findViewById(R.id.AcAuthSignInBtn);
        vkButton = (ImageButton) findViewById(R.id.VkBtn);
        okButton = (ImageButton) findViewById(R.id.OkBtn);
        fbButton = (ImageButton) findViewById(R.id.FbBtn);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        passwordEdit = (MyEditText) findViewById(R.id.AcAuthPassEditText);

        licenseCheckBox = (AppCompatCheckBox) findViewById(R.id.licenseCheckBox);
        licenseTextView = (TextView) findViewById(R.id.licenseTextView);
        // The box starts checked, so sign-in starts enabled; unchecking it disables the sign-in
        // button until the box is checked again.
        licenseCheckBox.setChecked(true);
        licenseTextView.setText(createLicenseSpan(getString(R.string.license)), TextView.BufferType.SPANNABLE);
        licenseCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> signInButton.setEnabled(isChecked));
        // Tapping the license text re-checks the box. It then opens the terms in a browser below
        // Lollipop and in LicenseWebView otherwise.
        licenseTextView.setOnClickListener(v -> {
            licenseCheckBox.setChecked(true);
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/public/terms"));
            } else
                intent = new Intent(this, LicenseWebView.class);
            startActivity(intent);
        });

        baseFrameLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));

        countryCodePicker.registerPhoneEditText(phoneEdit);

        // The forgot-password text is drawn as the password field's right drawable. A tap on it,
        // reported as target RIGHT, opens password restore with the phone and country.
        TextDrawable textDrawable = new TextDrawable(this);
        textDrawable.setText(getString(R.string.forgot_pass));
        textDrawable.setTextColor(Color.WHITE);
        passwordEdit.setRightCompoundDrawable(textDrawable);
        passwordEdit.setDrawableClickListener(target -> {
            switch (target) {
                case RIGHT: {
                    Intent intentAcAuthenticationRestorePassword = new Intent(this,
                            AcRestorePassword.class);
                    String phoneNumber = countryCodePicker
                            .getFullNumberWithPlus();
                    Log2.verbose(TAG, phoneNumber);
                    intentAcAuthenticationRestorePassword.putExtra("USER_PHONE", phoneNumber);
                    String countryCode = countryCodePicker.getSelectedCountryNameCode();
                    intentAcAuthenticationRestorePassword.putExtra("COUNTRY_CODE", countryCode);
                    startActivity(intentAcAuthenticationRestorePassword);
                    break;
                }
                default:
                    break;
            }
        });
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(myToolbar);

        AndroidUtils.hideKeyboardOnTouch(baseFrameLayout, this);

        ViewStyler.applyFont(baseLayout, DsPlusApp.regularFont);

        // Phone and country from the launching intent prefill the picker; the country name code is
        // applied after the number.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("USER_PHONE") != null) {
                Log2.verbose(TAG, "INTENT USER_PHONE: " + getIntent().getStringExtra("USER_PHONE"));
                countryCodePicker.setFullNumber(getIntent().getStringExtra("USER_PHONE"));
            }
            if (getIntent().getStringExtra("COUNTRY_CODE") != null) {
                Log2.verbose(TAG, "INTENT COUNTRY CODE: " + getIntent().getStringExtra("COUNTRY_CODE"));
                countryCodePicker.setCountryForNameCode(getIntent().getStringExtra("COUNTRY_CODE"));
            }
        }

        // getCallingActivity returns null unless the activity was started for a result.
        callingActivity = this.getCallingActivity();

        // Submits only when validateForm finds no error. The button is then disabled so a second
        // tap cannot send another request; onError re-enables it.
        signInButton.setOnClickListener(v -> {
            if (!validateForm()) {
                presenter.signIn(countryCodePicker.getFullNumberWithPlus(), passwordEdit.getText().toString());
                signInButton.setEnabled(false);
            }
        });

        // Social sign-in happens in separate activities; this screen only launches them.
        vkButton.setOnClickListener(v -> startActivity(new Intent(this, VkActivity.class)));

        okButton.setOnClickListener(v -> startActivity(new Intent(this, OkActivity.class)));

        fbButton.setOnClickListener(v -> startActivity(new Intent(this, FbActivity.class)));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            // The toolbar's home button acts like Back.
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);

        }

        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Авторизация");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not only on create, so coming back to this screen with a stored
        // session moves on at once.
        checkSavedSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
