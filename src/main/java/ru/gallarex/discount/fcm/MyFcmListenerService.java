/*
 * Handles each incoming Firebase Cloud Messaging message by reading its data map as JSON and
 * branching on the integer "identifier" value. Identifiers 1, 3, 4 and 77 each raise one
 * BadgeManager counter, announce it with a broadcast carrying that identifier, and show a
 * notification titled by "title". Any other identifier only shows a notification. For identifier
 * 3, a stored preference decides whether a list-update broadcast replaces the badge broadcast and
 * the notification. JSON errors are printed and the message is dropped.
 */
package ru.gallarex.discount.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.utils.PrefsHelper;

public class MyFcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A null message is ignored, so nothing is logged or shown.
        if (message != null) {
            String from = message.getFrom();
            Map data = message.getData();
            Log2.verbose(MyFcmListenerService.class.getSimpleName(), "From: " + from);
            Log2.verbose(MyFcmListenerService.class.getSimpleName(), "data: " + data);
            // getString and getInt throw JSONException when a key is missing or can't be
            // converted. A payload without "identifier" or "title" therefore ends in
            // the catch, and no notification is shown.
            JSONObject jsonObject = new JSONObject(message.getData());
            Log2.verbose(MyFcmListenerService.class.getSimpleName(), "data: " + jsonObject);
            try {
                // "message" is read only for logging; a missing "message" is logged as empty.
                Log2.verbose(MyFcmListenerService.class.getSimpleName(), "message: " + jsonObject.optString("message"));
                // getInt also reads the numeric strings of the data map, so "identifier": "77"
                // reads as 77. Each later branch calls getInt again on the same key and gets the
                // same value.
                if (jsonObject.getInt("identifier") == 1) {
                    Log2.verbose(MyFcmListenerService.class.getSimpleName(), "identifier == 1");
                    // The badge is raised before "title" is read. A payload with identifier 1 but
                    // no title still counts the badge and sends the broadcast, then ends in the
                    // catch with no notification.
                    BadgeManager.incrementBadge(getApplicationContext(), BadgeManager.BottomBadgeKey.WALLET_BADGE_KEY);
                    Intent i = new Intent();
                    i.putExtra("dev.example.BADGES_RECEIVED_KEY", 1);
                    i.setAction("dev.example.BADGES_RECEIVED_ACTION");
                    sendBroadcast(i);
                    NotificationHelper.getInstance(this).showNotification(jsonObject.getString("title"), 1);
                } else if (jsonObject.getInt("identifier") == 77) {
                    BadgeManager.incrementDrawerBadge(getApplicationContext(), BadgeManager.DrawerBadgeKey.SPECIAL_DEAL_BADGE_KEY);
                    Intent i = new Intent();
                    i.putExtra("dev.example.BADGES_RECEIVED_KEY", 77);
                    i.setAction("dev.example.BADGES_RECEIVED_ACTION");
                    sendBroadcast(i);
                    NotificationHelper.getInstance(this).showNotification(jsonObject.getString("title"), 77);
                } else if (jsonObject.getInt("identifier") == 3) {
                    BadgeManager.incrementBadge(getApplicationContext(), BadgeManager.BottomBadgeKey.MAP_BADGE_KEY);
                    Intent i = new Intent();
                    i.putExtra("dev.example.BADGES_RECEIVED_KEY", 3);
                    i.setAction("dev.example.BADGES_RECEIVED_ACTION");
                    // When this flag is true, only the list-update broadcast goes out. The map
                    // badge has already been raised above, but no badge broadcast or notification
                    // follows.
                    boolean isFragmentShow = PrefsHelper.getBoolean2(getApplicationContext(), "ru.gallarex.discount.SUPPORT_FRAGMENT_IS_SHOW");
                    if (isFragmentShow) {
                        Intent intent = new Intent("ru.gallarex.discount.UPDATE_LIST_MESSAGE");
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(i);
                        NotificationHelper.getInstance(this).showNotification(jsonObject.getString("title"), 3);
                    }
                } else if (jsonObject.getInt("identifier") == 4) {
                    Log2.verbose(MyFcmListenerService.class.getSimpleName(), "identifier == 4");
                    BadgeManager.incrementDrawerBadge(getApplicationContext(), BadgeManager.DrawerBadgeKey.HELP_BADGE_KEY);
                    Intent i = new Intent();
                    i.putExtra("dev.example.BADGES_RECEIVED_KEY", 4);
                    i.setAction("dev.example.BADGES_RECEIVED_ACTION");
                    sendBroadcast(i);
                    NotificationHelper.getInstance(this).showNotification(jsonObject.getString("title"), 4);
                } else {
                    // Reached for any identifier other than 1, 3, 4 or 77, for example 2. It
                    // raises no badge and sends no broadcast, and the notification gets 1 as its
                    // second argument.
                    Log2.verbose(MyFcmListenerService.class.getSimpleName(), "identifier != 1 or 77");
                    NotificationHelper.getInstance(this).showNotification(jsonObject.getString("title"), 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
