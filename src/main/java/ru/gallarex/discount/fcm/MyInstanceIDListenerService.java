/*
 * Keeps the server's copy of the push token current. On each token refresh it stores the new token
 * in preferences under FCM_TOKEN, then posts a JSON description of the device through
 * PushTokenPresenter.
 */
package ru.gallarex.discount.fcm;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.PushTokenPresenter;
import ru.gallarex.discount.utils.PrefsHelper;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Inject
    PushTokenPresenter api;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        PrefsHelper.putString2(getApplicationContext(), "FCM_TOKEN", refreshedToken);
        Log2.debug("TAG", "Refreshed token: " + refreshedToken);
        sendTokenToServer(getApplicationContext(), refreshedToken);
    }

    public void sendTokenToServer(final Context context, String token) {
        // Injection runs on every call and must come before api is used below, because the field
        // stays null until Dagger fills it.
        DsPlusApp.getComponent().inject(this);
        String userId = PrefsHelper.getString2(context, "USER_ID");
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JsonObject device = new JsonObject();
        device.addProperty("token", token);
        // mob_user_id is added only when a USER_ID preference is stored. token, device_id and
        // device are always added.
        if (userId != null) {
            device.addProperty("mob_user_id", userId);
        }
        device.addProperty("device_id", androidID);
        device.addProperty("device", "android");
        api.registerPushToken(device);
    }
}
