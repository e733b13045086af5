/*
 * Stand-in for Firebase's RemoteMessage: made from the extras of the intent that starts the
 * messaging service; "from" is the sender, every other extra is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }
}
