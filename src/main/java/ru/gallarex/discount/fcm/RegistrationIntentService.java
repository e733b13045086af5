package ru.gallarex.discount.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.a.a.a.a.a.a_2;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import ru.gallarex.discount.company.Log2;

/**
 * IntentService runs onHandleIntent on a worker thread, so the IOException-throwing instance id
 * calls stay off the main thread.
 */
public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId.a().c();

            Log2.debug("RegIntentService", "Getting new token");
            Log2.debug("RegIntentService", "Getting new token" + FirebaseInstanceId.a().d());
        } catch (IOException e) {
            a_2.a(e);
        }
    }

}
