/*
 * Shown while the device is offline. It displays bottom navigation with item 2 selected and a
 * showcase overlay whose target opens AcDiscountOffline when tapped. A connectivity broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, finishes the activity once a
 * connected active network is reported. The showcase is rebuilt on every resume.
 */
package ru.gallarex.discount.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.showcase.ShowcaseView;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.views.BottomNavHelper;

public class NoInternetConnectionActivity extends AppCompatActivity {

    private ShowcaseView showcase;
    private View targetingView;
    private BroadcastReceiver connectivityReceiver;

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background and finishes, instead of returning to the
        // previous activity.
        moveTaskToBack(true);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_internet_activity);

        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);
        bottomNavigation.setDefaultBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomNavigation.setCurrentItem(2, false);
        targetingView = findViewById(R.id.targetingView);

        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again inside the receiver. A null active network or one
                // that is not connected leaves the screen open until a later broadcast.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        finish();
                    }
                }
            }
        };

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        // The showcase only exists after the first onResume, so it may still be null here.
        if (showcase != null) {
            showcase.dismiss();
        }

        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log2.verbose("NOINET", "onResume");

        // The previous overlay is dismissed before a new one is built, so repeated resumes do not
        // stack showcases.
        if (showcase != null) {
            showcase.dismiss();
        }
        showcase = ShowcaseView.builder(this)
                .setTarget(targetingView)
                .addCustomView(R.layout.no_internet_showcase, 116)
                .build();
        showcase.show();
        // The listener is keyed by the target view's id and opens the offline discount screen on
        // top of this one.
        showcase.setClickListener(targetingView.getId(), v -> {
            startActivity(AcDiscountOffline.createIntent(NoInternetConnectionActivity.this));
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log2.verbose("QQ", "ON STOP");
    }
}
