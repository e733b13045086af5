/*
 * Application class that sets up process-wide state at startup: fonts in static fields, a default
 * colour theme preference, the dependency component and a start-app analytics call. This class
 * sets these statics only in onCreate, so getComponent and the fonts return null until it has run,
 * and they stay unset in the LeakCanary analyzer process.
 */
package ru.gallarex.discount;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.LeakCanary;
import com.vk.sdk.VKSdk;

import ru.gallarex.discount.di.AppComponent;
import ru.gallarex.discount.di.AppComponentImpl;
import ru.gallarex.discount.di.ContextModule;
import ru.gallarex.discount.di.ModelModule;
import ru.gallarex.discount.di.ServiceModule;
import ru.gallarex.discount.model.dto.Analytics;
import ru.gallarex.discount.utils.PrefsHelper;

public class DsPlusApp extends Application {

    private static final String TAG = DsPlusApp.class.getSimpleName();
    private static AppComponent component;
    public static Typeface regularFont;
    public static Typeface boldFont;
    public static Typeface iconFont;
    public static Typeface coinFont;

    public static AppComponent getComponent() {
        return component;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    /**
     * Synchronized so concurrent first calls create one tracker, which every later call reuses.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    private Tracker tracker;


    protected AppComponent createComponent() {
        return AppComponentImpl.builder()
                .appModule(new ContextModule(getApplicationContext()))
                .serviceModule(new ServiceModule())
                .modelModule(new ModelModule())
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The analyzer process skips all of the setup below.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
            //VKSdk init for VK authorize
            VKSdk.initialize(getApplicationContext());
            //fonts for icons and fonts for text (regular & bold)
            regularFont = Typeface.createFromAsset(getAssets(), "SFUIText_Regular.otf");
            boldFont = Typeface.createFromAsset(getAssets(), "SFUIText_Bold.otf");
            iconFont = Typeface.createFromAsset(getAssets(), "DSPlus1.otf");
            coinFont  = Typeface.createFromAsset(getAssets(), "Pluscoin.otf");


            // A stored theme id of 0 is overwritten with 11, so later reads see a non-zero id.
            if(PrefsHelper.getInt(this, "color.theme.id") == 0)
            PrefsHelper.putInt(this, "color.theme.id", 11);

            // Built after the fonts and preferences and before the analytics call.
            component = createComponent();

            Analytics.postStartAppAnalytics(this);
        }
    }
}
