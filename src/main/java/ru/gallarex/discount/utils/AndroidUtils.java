/*
 * Static helpers used across the app's screens: dp/px conversion, resource and theme lookups,
 * soft-keyboard control over whole view trees, intents for dialing and email, system state checks
 * and a screen-view analytics hit. Most methods take a Context and keep no state. Theme-dependent
 * colors come from ThemeResources, so they follow the stored theme id.
 */
package ru.gallarex.discount.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;

public class AndroidUtils {

    /**
     * Set on each initAnalytics call to the app's tracker; no other method here reads it.
     */
    private static com.google.android.gms.analytics.Tracker tracker;

    /**
     * Divides by the display density; for example 300 px at density 2.0 gives 150 dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Looks up a resource id by name and type (for example "drawable") in the package named by
     * R.string.packageName; getIdentifier yields 0 when no such resource exists.
     */
    public static int getResourceId(Context context, String pVariableName, String pResourcename){
        return context.getResources().getIdentifier(pVariableName, pResourcename, context.getString(R.string.packageName));
    }

    /**
     * The attribute array has one entry, so index 0 reads it; the TypedArray is recycled right
     * after because it is a pooled object.
     */
    public static Drawable getThemeDrawable(Context context, int resId){
        TypedArray a = context.obtainStyledAttributes(new int[] { resId});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    public static String getMacAddress2(Context context){
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Compresses to JPEG at quality 70, then Base64-encodes the bytes; Base64.DEFAULT wraps the
     * output with line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        byte[] imageEncoded = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageEncoded, Base64.DEFAULT);
    }

    /**
     * Walks the view tree depth-first: each view that is not an EditText asks the input method
     * manager to hide the keyboard using its window token, and each ViewGroup recurses into its
     * children in index order.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (!(view instanceof EditText)) {
            InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imeManager != null)
                imeManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (view instanceof ViewGroup) {
            int i = 0;
            while (i < ((ViewGroup) view).getChildCount()) {
                View childView = ((ViewGroup) view).getChildAt(i);

                hideKeyboard(activity, childView);
                i++;
            }
        }

    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Runs only on API 21 and up, where Window.setStatusBarColor exists; the color is the theme's
     * main gradient end, which is 0 (transparent) for an unknown theme id.
     */
    public static void setStatusBarColor2(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeResources.getMainGradientEnd(activity));
        }
    }

    /**
     * Replaces each item's title with a SpannableString carrying DsPlusApp.regularFont over its
     * whole length; null items are skipped.
     */
    public static void applyMenuFont(Menu menu) {
        MenuItem mi;

        for (int i = 0; i < menu.size(); i++) {
            mi = menu.getItem(i);
            if (mi != null) {
                SpannableString mNewTitle;
                mNewTitle = new SpannableString(mi.getTitle());
                mNewTitle.setSpan(DsPlusApp.regularFont, 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mi.setTitle(mNewTitle);
            }
        }
    }

    /**
     * Changes margins only when the layout params support them, otherwise does nothing;
     * requestLayout makes the new margins take effect.
     */
    public static void setMargins2(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Opens the dialer with the trimmed, URI-encoded number filled in, without placing the call.
     */
    public static void dial(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber.trim())));
        // NEW_TASK lets this start from a non-Activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Installs touch listeners in the same tree walk as hideKeyboard, so touching any view other
     * than an EditText hides the keyboard.
     */
    public static void hideKeyboardOnTouch(View view, Activity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, motionEvent) -> {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the view still gets its normal
                // click and scroll handling.
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                hideKeyboardOnTouch(innerView, activity);
            }
        }
    }


    /**
     * Sends one screen-view hit: sets the screen name and user id on the tracker, then reports the
     * tracker's client id as custom dimension 1 and the user id as dimension 2.
     */
    public static void initAnalytics(DsPlusApp app, String screenName) {
        String uId;
        // A stored USER_ID equal to the text "null" is treated as no user and reported as "0".
        if (!"null".equals(PrefsHelper.getString2(app, "USER_ID"))) {
            uId = PrefsHelper.getString2(app, "USER_ID");
        } else {
            uId = String.valueOf(0);
        }

        tracker = app.getTracker();
        tracker.setScreenName(screenName);
        tracker.set("&uid", uId);
        tracker.send(((com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder) new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, tracker.get("&cid"))
                .setCustomDimension(2, uId)).build());
    }

    public static boolean isServiceRunning(Activity activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; matching compares fully qualified
        // class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Multiplies by density without rounding; 16 dp at density 3.0 gives 48 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Maps a discount percent to a badge color: 1–14 yellow, 15–24 orange, 25 and above the
     * twenty-five color, exactly 0 the bonus color, negatives white; for example 20 fails the
     * first test, passes the second and returns orange.
     */
    public static int getBadgeColor(Context context, int discountPercent) {
        int color;
        if (discountPercent > 0 && discountPercent < 15) {
            color = ContextCompat.getColor(context, R.color.yellow_company);
        } else if (discountPercent >= 15 && discountPercent < 25) {
            color = ContextCompat.getColor(context, R.color.orange_company);
        } else if (discountPercent >= 25) {
            color = ContextCompat.getColor(context, R.color.twenty_five_company);
        } else if (discountPercent == 0) {
            color = ContextCompat.getColor(context, R.color.bonus_color);
        } else {
            color = ContextCompat.getColor(context, R.color.white);
        }
        return color;
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels for this display; if the theme does
     * not define it the result stays 0.
     */
    public static int getActionBarSize(Context context) {
        final TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * The single address goes in an array because EXTRA_EMAIL takes a String[]; the chooser lets
     * the user pick the mail app.
     */
    public static void sendEmail(Context context, String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * The flag lives in Settings.Global from API 17 and in Settings.System before; a missing value
     * defaults to 0, read as off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        boolean isEnabled;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }

        return isEnabled;
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to nearest: 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5, where plain truncation would give 4.
     */
    public static int dpToPxInt(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns the active network's info, or null when no network is active.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
