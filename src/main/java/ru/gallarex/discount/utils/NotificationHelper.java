/*
 * Posts app notifications through one lazily created instance that all callers share. The
 * constructor gets the NotificationManager and, on Android O and later, creates the
 * high-importance channel that both show methods post to. Each show method builds a notification
 * and posts it under the current nextId. It then stores it in a map under that id and returns the
 * id while advancing the counter, so successive notifications from this helper get distinct ids.
 */
package ru.gallarex.discount.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.text.SpannableString;

import java.util.HashMap;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.view.activity.MainActivity;

public class NotificationHelper {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Later getInstance calls replace this context, while the manager and channel created with the
     * first context stay.
     */
    @SuppressLint("StaticFieldLeak")
    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    private NotificationChannel mChannel;
    /**
     * Holds each posted notification by id; nothing in this class removes entries.
     */
    private HashMap<Integer, Notification> notifications;
    /**
     * Starts at 0 and grows by one for each posted notification; it is the notification id and the
     * offset added to REQUEST_CODE_BASE.
     */
    private int nextId = 0;
    /** Request codes below this belong to CompaniesNearService and CompaniesNearLocator. */
    private static final int REQUEST_CODE_BASE = 1000;
    private static final String TAG = NotificationHelper.class.getSimpleName();

    @SuppressLint("UseSparseArrays")
    private NotificationHelper(Context context) {
        NotificationHelper.appContext = context;
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("CHANNEL_ID_1",
                    "DS PLUS", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        notifications = new HashMap<>();
    }

    /**
     * Not synchronized. Later calls only replace appContext.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        } else {
            appContext = context;
        }
        return instance;
    }

    public int showCoinsNotification(String coins) {

        SpannableString msg = new SpannableString("Поздравляем! Вам начисленно " + coins + " PlusCoins");
        // The custom font span covers the last three characters of the message, from msg.length()
        // - 3 to the end.
        msg.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont),
                msg.length() - 3,
                msg.length(),
                0);

        Bitmap bm = BitmapFactory.decodeResource
                (appContext.getResources(), R.mipmap.ic_launcher);

        Notification notification;

        Intent discountIntent = MainActivity.createIntent(appContext,0);

        // Each notification uses REQUEST_CODE_BASE plus its id as request code, so
        // FLAG_CANCEL_CURRENT leaves the PendingIntent held by an earlier one intact.
        notification = new Builder(appContext, "CHANNEL_ID_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSmallIcon(R.mipmap.ic_launcher, 1)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setTicker(msg)
                .setContentText(msg)
                .setStyle(new BigTextStyle()
                        .bigText(msg))
                        .setContentIntent(PendingIntent.getActivity(appContext, REQUEST_CODE_BASE + nextId, discountIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("DS PLUS")
                .setColor(Color.WHITE)
                .build();

        notificationManager.notify(nextId, notification);
        notifications.put(nextId, notification);

        // Example: the first call posts id 0 with request code 1000 and returns 0; the next uses
        // id 1 and request code 1001.
        return nextId++;
    }

    public int showNotification(String messageForPush, int uid) {

        Bitmap bm = BitmapFactory.decodeResource
                (appContext.getResources(), R.mipmap.ic_launcher);

        Notification notification;

        Intent resultIntent = null;

        // uid selects the second argument for createIntentWithFlags: 1→0, 77→8, 3→1, 4→12. Any
        // other uid leaves resultIntent null, so the notification gets no content intent.
        if (uid == 1) {
            resultIntent = MainActivity.createIntentWithFlags(appContext, 0, true);
        } else if (uid == 77){
            resultIntent = MainActivity.createIntentWithFlags(appContext, 8, true);
        } else if (uid == 3){
            resultIntent = MainActivity.createIntentWithFlags(appContext, 1, true);
        } else if (uid == 4){
            resultIntent = MainActivity.createIntentWithFlags(appContext, 12, true);
        }

        notification = new Builder(appContext, "CHANNEL_ID_1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSmallIcon(R.mipmap.ic_launcher, 1)
                .setLargeIcon(bm)
                .setAutoCancel(true)
                .setTicker(messageForPush)
                .setContentText(messageForPush)
                .setStyle(new BigTextStyle()
                        .bigText(messageForPush))
                        .setContentIntent(resultIntent == null ? null : PendingIntent.getActivity(appContext, REQUEST_CODE_BASE + nextId, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("DS PLUS")
                .setColor(Color.WHITE)
                .build();

        notificationManager.notify(nextId, notification);
        notifications.put(nextId, notification);

        return nextId++;
    }
}
