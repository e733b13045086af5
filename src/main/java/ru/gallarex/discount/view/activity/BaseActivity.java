/*
 * Base screen that reacts to network changes while in the foreground and refreshes badges on a
 * broadcast. onResume sets a shared preference flag marking a BaseActivity as resumed and
 * registers both receivers; onPause clears the flag and drops the connectivity receiver. When the
 * network comes back and stored transactions exist, ForSendTransaction is started unless it
 * already runs; when the network is lost while the flag is set, NoInternetConnectionActivity is
 * opened.
 */
package ru.gallarex.discount.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.services.ForSendTransaction;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.PrefsHelper;

/**
 * Suppresses lint's check that this activity class is registered in the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Handles both actions registered in registerConnectivityReceiver. The network state is read
     * before the action is checked, so the wifi action also queries ConnectivityManager.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conman.getActiveNetworkInfo();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Log2.verbose(TAG, ConnectivityManager.CONNECTIVITY_ACTION);
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log2.verbose(TAG, "is connected");
                    // The DAO is opened and closed around one findAll call; the returned list only
                    // decides whether the sending service is needed at all.
                    TransactionDao transactionDao = new TransactionDao(getApplicationContext());
                    transactionDao.open();
                    List<Transaction> allTransactions = transactionDao.findAll();
                    transactionDao.close();


                    if (allTransactions.size() != 0) {
                        // Avoids a second startService when the sender is already running, as
                        // reported by AndroidUtils.isServiceRunning.
                        if (AndroidUtils.isServiceRunning(BaseActivity.this, ForSendTransaction.class)) {
                            Log2.verbose(TAG, "сервис уже запущен");
                        } else {
                            Intent serviceIntent = new Intent(BaseActivity.this, ForSendTransaction.class);
                            startService(serviceIntent);
                        }
                    } else {
                        Log2.verbose(TAG, "транзакций нет");
                    }

                } else {
                    Log2.verbose(TAG, "is not connected");

                    // The flag lives in preferences rather than in a field, so it reflects
                    // whichever BaseActivity subclass was last resumed or paused; when it is
                    // false, losing the network only logs.
                    if (PrefsHelper.getBoolean2(BaseActivity.this, "ru.gallarex.discount.IS_BASE_ACTIVITY_RESUMED")) {
                        Intent internetIntent = new Intent(BaseActivity.this, NoInternetConnectionActivity.class);
                        startActivity(internetIntent);
                    }

                }
            }
            if (networkInfo == null) {
                Log2.verbose(TAG, "activeNetworkInfo null");
            }
            // getAction is taken as non-null here, which holds for broadcasts that match the two
            // registered filters.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log2.verbose(TAG, "wifi changed");
            }
        }
    };

    /**
     * Receives the badge action registered in registerBadgesReceiver and asks badgesManager to
     * refresh; with no manager set it only logs.
     */
    public class BadgesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.getInt("dev.example.BADGES_RECEIVED_KEY");
            }
            if (badgesManager != null) {
                badgesManager.updateBadges();
                Log2.verbose(TAG, "badgesManager not null");
            } else {
                Log2.verbose(TAG, "badgesManager IS NULL");
            }
        }
    }

    /**
     * This field is package-visible and is not assigned in this class, so a subclass or package
     * code has to set it before badge broadcasts have any effect.
     */
    BadgeManager badgesManager;
    BadgesReceiver badgesReceiver = new BadgesReceiver();

    private void registerConnectivityReceiver() {
        // One receiver object is registered under two filters; the single unregisterReceiver call
        // in onPause removes both.
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void registerBadgesReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.example.BADGES_RECEIVED_ACTION");
        registerReceiver(badgesReceiver, intentFilter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.verbose(TAG, "on create of base activity");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connectivity receiver is already unregistered in onPause, which always comes first.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is caught, and a nulled field skips the call next time.
        try {
            if (badgesReceiver != null) {
                unregisterReceiver(badgesReceiver);
                badgesReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before the receiver is removed, so a paused screen does not launch
        // the no-connection activity.
        PrefsHelper.putBoolean2(this, "ru.gallarex.discount.IS_BASE_ACTIVITY_RESUMED", false);
        // The exception is caught so that a pause without a matching registration does not crash
        // the activity.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log2.verbose(TAG, "onResume");
        // The flag is set before registering because CONNECTIVITY_ACTION is sticky. Registering
        // delivers the current network state at once, and when offline that first delivery should
        // already see the flag and open the no-connection screen.
        PrefsHelper.putBoolean2(this, "ru.gallarex.discount.IS_BASE_ACTIVITY_RESUMED", true);
        registerConnectivityReceiver();
        registerBadgesReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
