/*
 * Resets the Firebase instance ID off the main thread, then logs the token read afterwards, which
 * may still be null.
 */
package ru.gallarex.discount.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import ru.gallarex.discount.company.Log2;

public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // deleteInstanceId blocks and can throw IOException. In that case the stack trace is
            // printed and no token is logged.
            FirebaseInstanceId.getInstance().deleteInstanceId();

            Log2.debug("RegIntentService", "Getting new token");
            Log2.debug("RegIntentService", "Getting new token" + FirebaseInstanceId.getInstance().getToken());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
