/*
 * Signs the user in with Facebook, asking for the public_profile permission, and hands the
 * resulting access token to SocialAuthPresenter under the provider tag "fb". Facebook's result
 * reaches the registered callback only because onActivityResult forwards it to callbackManager.
 * When the presenter answers through ProfileCallback.onSuccess, the returned account data is
 * stored in preferences and the user is sent on by role. Errors from Facebook or from the
 * presenter finish the activity.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Collections;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.SocialAuthPresenter;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.ProfileCallback;
import ru.gallarex.discount.view.activity.seller_activities.ActivitySeller;

public class FbActivity extends AppCompatActivity implements ProfileCallback {

    private static final String TAG = FbActivity.class.getSimpleName();

    @Inject
    SocialAuthPresenter authService;

    private CallbackManager callbackManager;


    @Override
    public void onSuccess(JsonObject response) {
        Log2.verbose(TAG, "Social auth response received");
        PrefsHelper.putString2(this, "REFERRALS_JSON",
                response.get("referrals").getAsJsonArray().toString());
        PrefsHelper.putString2(this, "AUTH_TOKEN",
                response.get("token").getAsString());
        PrefsHelper.putString2(this, "ACCESS",
                response.get("access").getAsString());
        PrefsHelper.putString2(this, "USER_ID",
                response.get("user_id").getAsString());
        PrefsHelper.putString2(this, "COMPANY_ID",
                response.get("company_id").getAsString());
        PrefsHelper.putString2(this, "ru.gallarex.discount.PLUS_COINS",
                response.get("pcoin").getAsString());
        Log2.verbose("AAAAAAAA", response.get("promo").getAsString());
        PrefsHelper.putString2(this, "ru.gallarex.discount.PROMO_CODE", response.get("promo").getAsString());

        // Routes by the role just stored: "manager" goes to the seller screen. "client" goes to
        // city selection if a PIN is saved, otherwise to PIN creation. Any other role stays on
        // this screen.
        if (PrefsHelper.getString2(this, "ACCESS").equals("manager")) {
            startActivity(new Intent(this, ActivitySeller.class));
            finish();
        } else if (PrefsHelper.getString2(this, "ACCESS").equals("client")) {
            if (PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE") != null
                    && !PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE").isEmpty()) {
                startActivity(new Intent(this, CityListActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, AcNewPinCode.class));
                finish();
            }

        }
        // Still runs after a route is chosen, since finish() does not return from this method. A
        // value other than "0" is shown as a coins notification.
        String incomingPcoin = response
                .get("meta").getAsJsonObject()
                .get("incoming_pcoin").getAsString();
        if (!"0".equals(incomingPcoin)) {
            NotificationHelper.getInstance(this).showCoinsNotification(incomingPcoin);
        }
    }

    @Override
    public void onError(Throwable he) {
        he.printStackTrace();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Required: without this forwarding, the FacebookCallback registered in onCreate never
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_social_network);
        // Initialize your Presenter
        DsPlusApp.getComponent().inject(this);
        authService.setView(this);

        callbackManager = CallbackManager.Factory.create();

        // Login starts only on the first creation, so a recreated activity does not open a second
        // login.
        if (savedInstanceState == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log2.verbose(TAG, "FB access token received");
                authService.sendSocialAuth("fb", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {

                // A cancelled login is only logged; the activity stays open.
                Log2.verbose(TAG, "fb auth canceled");

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null-checked because injection happens in onCreate.
        if (authService != null) {
            authService.onStop();
        }
    }

}
