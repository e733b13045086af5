/*
 * Stand-in for Firebase's FirebaseInstanceId: the token is made once on the device (a random UUID)
 * and kept in SharedPreferences of the running application until deleteInstanceId; a new token starts the
 * app's INSTANCE_ID_EVENT service, as Firebase does.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
            // as Firebase does, a new token is announced to the app's INSTANCE_ID_EVENT service (its onTokenRefresh)
            Context context = application();
            context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName()));
        }
        return token;
    }

    public void deleteInstanceId() throws IOException {
        preferences().edit().remove("token").apply();
    }

    private static SharedPreferences preferences() {
        return application().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
