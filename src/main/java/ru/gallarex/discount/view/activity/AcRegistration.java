/*
 * Runs a two-step sign-up by phone. In the first step the form takes the number from the country
 * code picker, a password typed twice and a promo code; after local checks it calls registerUser,
 * and the presenter answers through onJson or onError. After a success the form is hidden and an
 * SMS code field is shown. In the second step confirmRegistrationCode is answered through
 * onJsonUpdate or onUpdateError, and a success stores the returned credentials before leaving the
 * screen. Each submit button is disabled while its request is pending and is enabled again by the
 * matching failure callback.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.ccp.CountryCodePicker;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.RegistrationPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.JsonPairCallback;
import ru.gallarex.discount.views.ToolbarController;

/**
 * Uses the first callback pair (onJson/onError) for registration and the second pair
 * (onJsonUpdate/onUpdateError) for code confirmation.
 */
public class AcRegistration extends AppCompatActivity implements JsonPairCallback {

    private static final String TAG = AcRegistration.class.getSimpleName();

    /**
     * Filled by injection at the start of onCreate, before any click handler can use it.
     */
    @Inject
    RegistrationPresenter registrationPresenter;

    private TextView licenseTextView;
    private Button getUserDataButton, toSignInButton, postRegCodeButton;
    private AppCompatCheckBox licenseCheckBox;
    private EditText phoneEditText, promoCodeEditText, passwordEditText, confirmPasswordEditText, smsCodeEditText;
    private LinearLayout registrationLayout, baseLayout;
    private CountryCodePicker countryCodePicker;

    private boolean validateEmail(String email) { return true; }

    private boolean isPasswordValid(String password) {
        // Only the length is checked, so "12345" fails and "123456" passes whatever the characters
        // are.
        return password.length() >= 6;
    }

    /**
     * Puts a clickable span and a white colour span over the whole text. The INCLUSIVE_INCLUSIVE
     * flags make text inserted at either end take the spans too. The span's onClick is empty; the
     * license is opened by the TextView's own click listener set in onCreate.
     */
    private SpannableStringBuilder buildLicenseText(String text){
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
            }
        };

        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 0 , text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        return spannableString;
    }

    /**
     * Runs after a confirmed registration. With no PIN stored under that prefs key, or an empty
     * one, the user goes to PIN creation; otherwise to the city list.
     */
    private void openNextScreen() {
        String pinCode = PrefsHelper.getString2(AcRegistration.this, "dev.zerooneonezero.PIN_CODE");
        if (pinCode == null || pinCode.isEmpty()) {
            startActivity(new Intent(this, AcNewPinCode.class));
        } else {
            startActivity(new Intent(this, CityListActivity.class));
        }
        // Finishing removes registration from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    // Returns true when the form has errors and the request must not be sent.
    private boolean validateForm(){
        // Starts as true and only the final else clears it, so any failed check leaves the request
        // blocked. The checks stop at the first failure, so one field at most gets an error and
        // focus.
        boolean cancel = true;
        // Clears messages from an earlier attempt so a corrected field does not keep a stale
        // error.
        phoneEditText.setError(null);
            passwordEditText.setError(null);
        // The phone is taken from the picker rather than the EditText, with spaces removed; e.g.
        // "+7 912 345" becomes "+7912345".
        String phone = countryCodePicker.getFullNumberWithPlus().replace(" ", "");
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.error_field_required));
            phoneEditText.requestFocus();
        } else if (!validateEmail(phone)) {
            phoneEditText.setError(getString(R.string.error_invalid_email));
            phoneEditText.requestFocus();
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            passwordEditText.setError(getString(R.string.error_invalid_password));
            passwordEditText.requestFocus();
        } else if(!password.equals(confirmPassword)){
            passwordEditText.setError(getString(R.string.error_not_equal_pass));
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
            passwordEditText.requestFocus();
        } else cancel = false;

        return cancel;
    }

    /**
     * Shown when registration does not succeed. The positive button opens the restore screen with
     * the phone EditText's raw text under USER_PHONE, which AcRestorePassword reads in its
     * onCreate.
     */
    private void showUserExistsDialog(){
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.user_already))
                .setPositiveButton(getString(R.string.restore_pass), (dialog, which) -> {
                    Intent intent = new Intent(this, AcRestorePassword.class);
                    intent.putExtra("USER_PHONE", phoneEditText.getText().toString());
                    startActivity(intent);
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.close), ((dialog, which) -> dialog.dismiss()))
                .show();
    }

    @Override
    public void onJson(JsonObject o) {
        Log2.logVerbose("REG_JSON", String.valueOf(o));
        // Success means the "result" field equals "success". The form and two buttons become GONE,
        // while the checkbox and license text become INVISIBLE and so keep their space in the
        // layout.
        if("success".equals(o.get("result").getAsString())){
            registrationLayout.setVisibility(View.GONE);
            getUserDataButton.setVisibility(View.GONE);
            toSignInButton.setVisibility(View.GONE);
            licenseCheckBox.setVisibility(View.INVISIBLE);
            licenseTextView.setVisibility(View.INVISIBLE);
            smsCodeEditText.setVisibility(View.VISIBLE);
            postRegCodeButton.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), getString(R.string.input_code_from_sms), Toast.LENGTH_SHORT).show();

        } else {
            // The dialog is not shown over an activity that is already closing, and the submit
            // button is enabled again only in that case.
            if(!this.isFinishing()){
                showUserExistsDialog();
                getUserDataButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Enables the button again so the user can retry after a failed request.
        getUserDataButton.setEnabled(true);
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onJsonUpdate(JsonObject o) {
        // Any response with an "errors" key is treated as a failure, whatever it contains, and
        // confirmation can be retried.
        if(o.has("errors")){
            Toast.makeText(this, getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
            postRegCodeButton.setEnabled(true);
        } else {
            Log2.logVerbose(TAG, o.get("access").getAsString() + "\n" + o.get("user_id").getAsString() + "\n" + o.get("company_id").getAsString());
            // The token, access, user and company ids are saved before navigation so the following
            // screens can read them.
            PrefsHelper.putString2(this, "AUTH_TOKEN", String.valueOf(o.get("token").getAsString()));
            PrefsHelper.putString2(this, "ACCESS", String.valueOf(o.get("access").getAsString()));
            PrefsHelper.putString2(this, "USER_ID", String.valueOf(o.get("user_id").getAsString()));
            PrefsHelper.putString2(this, "COMPANY_ID", String.valueOf(o.get("company_id").getAsString()));
            // incoming_pcoin sits inside "meta". The comparison is on strings, so "50" shows a
            // notification and "0" does not.
            String incomingPcoin = o.get("meta").getAsJsonObject().get("incoming_pcoin").getAsString();
            if(!"0".equals(incomingPcoin)){
                NotificationHelper.getInstance(this).showCoinsNotification(incomingPcoin);
            }

            openNextScreen();
        }
    }


    @Override
    public void onUpdateError(Throwable e) {
        postRegCodeButton.setEnabled(true);
        Toast.makeText(this, getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so the presenter exists before the view is built.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_registration_nd);

        // The presenter gets its view before any button can start a request, so results have
        // somewhere to go.
        registrationPresenter.setView(this);

        Toolbar mDiyToolbar = findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, mDiyToolbar, R.drawable.back_back);
        toolbarController.bindBackButton();

        phoneEditText = findViewById(R.id.AcRegPhoneEditText);
        toSignInButton = findViewById(R.id.AcRegToSingInScreenBtn);
        promoCodeEditText = findViewById(R.id.AcRegPromoCode);
        baseLayout = findViewById(R.id.ac_registration_base_layout);
        passwordEditText = findViewById(R.id.AcRegPass);
        confirmPasswordEditText = findViewById(R.id.AcRegConfirmPass);
        registrationLayout = findViewById(R.id.RegistrationLayout);
        smsCodeEditText = findViewById(R.id.AcRegCodeEditText);
        getUserDataButton = findViewById(R.id.AcRegGetPostUserDataBtn);
        postRegCodeButton = findViewById(R.id.AcRegPostRegCodeBtn);
        countryCodePicker = findViewById(R.id.ccp);
        licenseCheckBox = findViewById(R.id.licenseCheckBox);
        licenseTextView = findViewById(R.id.licenseTextView);

        // Starting checked keeps the submit button enabled; unchecking disables it through the
        // listener below.
        licenseCheckBox.setChecked(true);
        licenseTextView.setText(buildLicenseText(getString(R.string.license)), TextView.BufferType.SPANNABLE);
        licenseCheckBox.setOnCheckedChangeListener((button, isChecked) -> getUserDataButton.setEnabled(isChecked));

        // A tap also checks the box. From API 21 the license opens in the in-app web view; older
        // versions hand the address to an external viewer through ACTION_VIEW.
        licenseTextView.setOnClickListener(view -> {
            licenseCheckBox.setChecked(true);
            Intent intent;
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                intent = new Intent(AcRegistration.this, LicenseWebView.class);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/public/terms"));
            }
            startActivity(intent);

        });

        baseLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        // Links the phone EditText to the picker so getFullNumberWithPlus includes the typed
        // digits.
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);
        AndroidUtils.hideKeyboardOnTouch(baseLayout, this);
        ViewStyler.applyFont(baseLayout, DsPlusApp.regularFont);


        // Prefills from the USER_PHONE and COUNTRY_CODE extras, the same keys this screen and
        // AcRestorePassword put when switching screens.
        if (getIntent()!=null) {
            if(getIntent().getStringExtra("USER_PHONE")!=null) countryCodePicker.setFullNumber(getIntent().getStringExtra("USER_PHONE"));
            if(getIntent().getStringExtra("COUNTRY_CODE")!=null) {
                Log2.logVerbose(TAG, "INTENT COUNTRY CODE: "+getIntent().getStringExtra("COUNTRY_CODE"));
                countryCodePicker.setCountryForNameCode(getIntent().getStringExtra("COUNTRY_CODE"));
            }
        }



        // Passes the current number and country to sign-in, then finishes so Back does not return
        // to this form.
        toSignInButton.setOnClickListener(v -> {
            Intent intent = new Intent(AcRegistration.this, AcAuthentication.class);
            intent.putExtra("USER_PHONE", countryCodePicker.getFullNumberWithPlus());
            intent.putExtra("COUNTRY_CODE", countryCodePicker.getSelectedCountryNameCode());
            startActivity(intent);
            finish();
        });

        getUserDataButton.setOnClickListener(v -> {
            // validateForm returns true on errors, so the request goes out only when it returns
            // false. The button stays disabled until onJson's failure path or onError enables it.
            if(!validateForm()) {
                registrationPresenter.registerUser(countryCodePicker.getFullNumberWithPlus(), passwordEditText.getText().toString(), confirmPasswordEditText.getText().toString(), promoCodeEditText.getText().toString());
                getUserDataButton.setEnabled(false);
            }
        });

        postRegCodeButton.setOnClickListener(v -> {
            // The code is sent with no local check. The button stays disabled until onJsonUpdate
            // reports errors or onUpdateError runs.
            registrationPresenter.confirmRegistrationCode(countryCodePicker.getFullNumberWithPlus(), smsCodeEditText.getText().toString());
            postRegCodeButton.setEnabled(false);

        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen's label to analytics each time it comes to the foreground.
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Регистрация");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the presenter to stop whenever the screen leaves view; the null check covers a
        // presenter that was never injected.
        if(registrationPresenter!=null) registrationPresenter.onStop();
    }
}
