/*
 * Sends a password reset request for a phone number. The number comes from a country code picker
 * linked to an EditText and can be prefilled from intent extras. acAuthenticationRecoverPassword
 * asks for confirmation, checks the form and then calls restorePassword. The presenter answers
 * through onJson for a parsed response or through onError with an HttpException. Both the failure
 * path of onJson and a 422 error offer to switch to registration, carrying the number and country.
 */
package ru.gallarex.discount.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import ru.gallarex.discount.presenter.RestorePasswordPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.JsonOnlyCallback;
import ru.gallarex.discount.views.ToolbarController;

/**
 * Implements a single callback pair: onJson for a parsed response, onError for HTTP failures.
 */
public class AcRestorePassword extends AppCompatActivity implements JsonOnlyCallback {

    private static final String TAG = AcRegistration.class.getSimpleName();

    @Inject
    RestorePasswordPresenter restorePresenter;

    private EditText phoneEditText;
    private FrameLayout baseLayout;
    private CountryCodePicker countryCodePicker;

    private boolean validateEmail(String email) { return true; }
    private boolean validateForm(){
        View focusView = null;
        // cancel starts false and each failed check sets it, along with focusView. focusView is
        // read only when cancel is true, so it is never dereferenced while null.
        boolean cancel = false;
        phoneEditText.setError(null);
        String phone = countryCodePicker.getFullNumberWithPlus().replace(" ", "");

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.error_field_required));
            focusView = phoneEditText;
            cancel = true;
        } else if (!validateEmail(phone)) {
            phoneEditText.setError(getString(R.string.error_invalid_email));
            focusView = phoneEditText;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }

        return cancel;
    }

    @Override
    public void onJson(JsonObject o) {
        Log2.logVerbose("JS", ""+o);
        // The JSON element's toString keeps the quotes, so they are stripped: the element
        // "success" prints with quotes and compares as success.
        Log2.logVerbose("JS", ""+o.get("status").toString().replaceAll("\"", ""));

        if ("success".equals(o.get("status").toString().replaceAll("\"", ""))) {
            Toast.makeText(getApplicationContext(), getString(R.string.input_code_from_sms), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // On any status other than success, shows the server's "text" in a dialog whose first
            // button opens registration with the current number and country code.
            DiyDialog instance = DiyDialog.create(this, getLayoutInflater());
            instance.addText(o.get("text").toString().replaceAll("\"", ""));
            instance.addSecondButton(getString(R.string.cancel)).setOnClickListener(v -> instance.dismiss());
            instance.addFirstButton(getString(R.string.to_sign_up)).setOnClickListener(v -> {
                Intent intent = new Intent(AcRestorePassword.this, AcRegistration.class);
                intent.putExtra("USER_PHONE", countryCodePicker.getFullNumberWithPlus());
                intent.putExtra("COUNTRY_CODE", countryCodePicker.getSelectedCountryNameCode());
                startActivity(intent);
                instance.dismiss();
            });
            instance.show();
        }
    }

    @Override
    public void onError(HttpException e) {

        e.printStackTrace();
        // Acts only when a response is attached; otherwise only the stack trace is printed.
        if (e.response() != null) {

            // For 422 the error body is parsed as JSON and its "text" is shown in the same dialog
            // as onJson's failure path. If reading the body throws IOException, jsonObject stays
            // the empty object created above.
            if (e.response().code() == 422) {
                Log2.logError(TAG, "ERROR: " + e.response().body());
                Log2.logError(TAG, e.response().message());
                Log2.logError(TAG, e.response().raw().message());
                Log2.logError(TAG, String.valueOf(e.response().errorBody()));
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(e.response().errorBody().string()).getAsJsonObject();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                DiyDialog instance = DiyDialog.create(this, getLayoutInflater());
                instance.addText(jsonObject.get("text").getAsString());
                instance.addSecondButton(getString(R.string.cancel)).setOnClickListener(v -> instance.dismiss());
                instance.addFirstButton(getString(R.string.to_sign_up)).setOnClickListener(v -> {
                    Intent intent = new Intent(AcRestorePassword.this, AcRegistration.class);
                    intent.putExtra("USER_PHONE", countryCodePicker.getFullNumberWithPlus());
                    intent.putExtra("COUNTRY_CODE", countryCodePicker.getSelectedCountryNameCode());
                    startActivity(intent);
                    instance.dismiss();
                });
                instance.show();
            } else if (e.response().code() == 429) {
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(e.response().errorBody().string()).getAsJsonObject();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), jsonObject.get("text").getAsString(), Toast.LENGTH_SHORT).show();
            } else {
               // Any other status code gets the generic operations error.
               Toast.makeText(getApplicationContext(), getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Public and taking a View, which matches the signature Android uses for onClick handlers
     * declared in a layout.
     */
    public void acAuthenticationRecoverPassword(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(AcRestorePassword.this);
        alert.setMessage(getString(R.string.send_new_pass));
        alert.setTitle(getString(R.string.pass_restoring));
        alert.setPositiveButton(R.string.ok_LoginActivity, (dialog, which) -> {
            // The form is checked only after the user confirms, so field errors appear after the
            // dialog closes. The request is sent only when validateForm returns false.
            if(!validateForm()) {
                restorePresenter.restorePassword(countryCodePicker.getFullNumberWithPlus());
            }
        });

        alert.setNegativeButton(R.string.cancel_LoginActivity, (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so the presenter exists when setView is called
        // below.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_restore_pass_nd);

        restorePresenter.setView(this);

        Toolbar mDiyToolbar = findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, mDiyToolbar, R.drawable.back_back);
        toolbarController.bindBackButton();

        baseLayout = findViewById(R.id.ac_restore_pass_base_layout);
        phoneEditText = findViewById(R.id.AcRestorePassPhoneEditText);
        countryCodePicker = findViewById(R.id.ccp);

        baseLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);
        AndroidUtils.hideKeyboardOnTouch(baseLayout, this);
        ViewStyler.applyFont(baseLayout, DsPlusApp.regularFont);


        // Prefills from USER_PHONE and COUNTRY_CODE, which AcRegistration puts when it opens this
        // screen.
        if (getIntent()!=null){
            if(getIntent().getStringExtra("USER_PHONE")!=null) {
                Log2.logVerbose("TEXT", "" + getIntent().getStringExtra("USER_PHONE"));
                countryCodePicker.setFullNumber(getIntent().getStringExtra("USER_PHONE"));
            }

            if(getIntent().getStringExtra("COUNTRY_CODE")!=null) {
                Log2.logVerbose("TEXT", "INTENT COUNTRY CODE: " + getIntent().getStringExtra("COUNTRY_CODE"));
                countryCodePicker.setCountryForNameCode(getIntent().getStringExtra("COUNTRY_CODE"));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item behaves like the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen's label to analytics each time it comes to the foreground.
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Восстановление пароля");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the presenter to stop whenever the screen leaves view; the null check covers a
        // presenter that was never injected.
        if(restorePresenter!=null) restorePresenter.onStop();
    }
}
