/*
 * Runs the nearby-places locator as a started, sticky service that cannot be bound. onCreate makes
 * the locator from the application context and posts a notification with id 124, which differs
 * from the locator's 122, so neither replaces the other. Each start command may pass a distance in
 * the "DISTANCE" extra and then calls locator.start(); onDestroy stops the locator.
 */
package ru.gallarex.discount.companies_near;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.activity.MainActivity;

public class CompaniesNearService extends Service {

    private static final String TAG = CompaniesNearService.class.getSimpleName();

    private Context context;
    private CompaniesNearLocator locator;

    /**
     * Starting with this intent sets the locator's filter to 0, because getIntExtra falls back to
     * 0 when the extra is missing.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CompaniesNearService.class);
        return intent;
    }

    public static Intent createIntentWithDistance(Context context, int distance) {
        Intent intent = new Intent(context, CompaniesNearService.class);
        // The distance is in meters, the unit the locator compares place distances in.
        intent.putExtra("DISTANCE", distance);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        locator = new CompaniesNearLocator(context);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
        // code.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_company_site_nd) // required
                .setContentTitle("сервис")
                .setContentText("сервис создан");
        Notification notification = builder.build();
        // using the same tag and Id causes the new notification to replace an existing one
        NotificationManagerCompat.from(context).notify(124, notification);

        Log2.verbose(TAG, "service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes location updates and disconnects the client, so no fixes are handled after the
        // service is gone.
        locator.stop();

        Log2.verbose(TAG, "service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers no intent
        if (intent != null) {
            // Each command replaces the filter, even one without the extra, which sets it to 0.
            locator.setDistance(intent.getIntExtra("DISTANCE", 0));
        }
        // Repeat commands do not reconnect, because start() does nothing while a client exists.
        locator.start();

        // START_STICKY lets the system recreate the service after it is killed and call this with
        // a null intent, so a newly created locator keeps a filter of 0.
        return Service.START_STICKY;
    }
}
