/*
 * Runs a VK login, exchanges the VK token for an app session through SocialAuthPresenter, and
 * routes the user on by access level. onCreate injects the presenter, registers this activity as
 * its ProfileCallback and starts VKSdk.login; onActivityResult forwards a successful VK token to
 * sendSocialAuth. The presenter answers through onSuccess, which stores the response in
 * preferences, or through onError, which closes the screen.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.SocialAuthPresenter;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.ProfileCallback;
import ru.gallarex.discount.view.activity.seller_activities.ActivitySeller;

public class VkActivity extends AppCompatActivity implements ProfileCallback {

    private static final String TAG = VkActivity.class.getSimpleName();

    @Inject SocialAuthPresenter authPresenter;

    @Override
    public void onSuccess(JsonObject response) {
        // the auth token is left out of the logged response
        JsonObject loggedResponse = new JsonObject();
        // Copies every entry except the token into a new object, so the original response keeps
        // its token for storing below.
        for (Map.Entry<String, JsonElement> entry : response.entrySet()) {
            if (!"token".equals(entry.getKey())) {
                loggedResponse.add(entry.getKey(), entry.getValue());
            }
        }
        Log2.verbose(TAG, loggedResponse.toString());
        // Every key read from here on must be present: JsonObject.get returns null for a missing
        // key, and the call that follows then throws a NullPointerException.
        PrefsHelper.putString2(VkActivity.this, "REFERRALS_JSON", response.get("referrals").getAsJsonArray().toString());
        PrefsHelper.putString2(VkActivity.this, "AUTH_TOKEN", response.get("token").getAsString());
        PrefsHelper.putString2(VkActivity.this, "ACCESS", response.get("access").getAsString());
        PrefsHelper.putString2(VkActivity.this, "USER_ID", response.get("user_id").getAsString());
        PrefsHelper.putString2(VkActivity.this, "COMPANY_ID", response.get("company_id").getAsString());
        PrefsHelper.putString2(VkActivity.this, "ru.gallarex.discount.PLUS_COINS", response.get("pcoin").getAsString());
        PrefsHelper.putString2(VkActivity.this, "ru.gallarex.discount.PROMO_CODE", response.get("promo").getAsString());
        Log2.verbose("AAAAAAAA", response.get("promo").getAsString());


        // Routing uses the ACCESS value just stored. "manager" opens ActivitySeller; "client"
        // opens CityListActivity if a non-empty PIN is saved and AcNewPinCode otherwise; any other
        // value leaves this screen open.
        if (PrefsHelper.getString2(VkActivity.this, "ACCESS").equals("manager")) {
            startActivity(new Intent(VkActivity.this, ActivitySeller.class));
            finish();
        } else if (PrefsHelper.getString2(VkActivity.this, "ACCESS").equals("client")) {
            String code = PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE");
            if (code != null && !code.isEmpty()) {
                startActivity(new Intent(this, CityListActivity.class));
            } else {
                startActivity(new Intent(this, AcNewPinCode.class));
            }
            finish();
        }

        // finish only schedules closing, so this still runs after either route. For example, "0"
        // shows nothing, while "15" shows a coin notification with 15.
        String incomePcoin = response.get("meta").getAsJsonObject().get("incoming_pcoin").getAsString();
        if(!"0".equals(incomePcoin)){
            NotificationHelper.getInstance(this).showCoinsNotification(incomePcoin);
        }
    }

    /**
     * Any failure of the social auth request closes the screen and stores no session.
     */
    @Override
    public void onError(Throwable e) {
        Log2.verbose(TAG, String.valueOf(e));
        Log2.verbose(TAG, Arrays.toString(e.getStackTrace()));
        e.printStackTrace();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_social_network);
        // Injection must come before setView, which dereferences the injected presenter.
        DsPlusApp.getComponent().inject(this);
        authPresenter.setView(this);
        // Login starts only on first creation; after recreation the saved state is non-null, so
        // the VK screen is not opened a second time.
        if (savedInstanceState == null) {
            VKSdk.login(this, "email");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes each stop on to the presenter, skipping the call if no presenter was injected.
        if (authPresenter != null) {
            authPresenter.onStop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VKSdk.onActivityResult reports whether it handled the result as a VK login; when it did,
        // one of the callbacks below runs.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // The "vk" name tells sendSocialAuth which network the access token comes from;
                // its answer returns through onSuccess or onError.
                authPresenter.sendSocialAuth("vk", res.accessToken);
            }

            @Override
            public void onError(VKError error) {
                Log2.verbose(TAG, "User didn't pass Authorization: " + error);
                // A VK error, such as a cancelled login, closes this screen without contacting the
                // app's server.
                finish();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
