/*
 * Gates the app's return from background behind the PIN screen. onActivityPaused records the
 * activity's class name and the time, and onActivityStarted compares against them, so it relies on
 * each pause being reported before the next start.
 */
package ru.gallarex.discount.utils;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.activity.AcPinCode;

public class AppLockManager {
    private static final String logTag = AppLockManager.class.getSimpleName();
    private static String lastActivityName = "";
    private static boolean skipLock = false;

    public static void onActivityStarted(AppCompatActivity activity) {
        Log2.verbose(logTag, activity.getClass().getName());
        // A match means the activity that paused is returning, and an empty name means nothing has
        // paused yet. Opening a different activity class leaves the names unequal, so moving
        // between screens inside the app never prompts.
        if (lastActivityName.equals(activity.getClass().getName()) || lastActivityName.equals("")) {
            Log2.verbose(logTag, "App going from background");
            if (!skipLock) showPinIfExpired(activity);
        }
    }

    public static void setSkipLock(boolean skip) {
        skipLock = skip;
    }

    public static void onActivityPaused(AppCompatActivity activity) {
        lastActivityName = activity.getClass().getName();
        PrefsHelper.putLong2(activity, "dev.zerooneonezero.CURR_TIME", System.currentTimeMillis());
    }

    // Opens the PIN screen if more than 30 seconds passed since the last pause
    private static void showPinIfExpired(AppCompatActivity activity) {
        // With no stored time getLong2 returns 0, so the first check always shows the PIN.
        long lastTime = PrefsHelper.getLong2(activity, "dev.zerooneonezero.CURR_TIME");
        if (System.currentTimeMillis() - lastTime > 30000L) {
            activity.startActivity(new Intent(activity, AcPinCode.class));
        }
    }
}
