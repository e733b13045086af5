/*
 * Checks and requests camera, contacts and location runtime permissions, and offers a dialog that
 * sends the user to this app's system settings page. Requests go out only on API 23 and later.
 * Results return to the caller's onRequestPermissionsResult under codes 989 for location, 979 for
 * camera and 969 for contacts. The settings screen returns to onActivityResult, also under 979.
 */
package ru.gallarex.discount.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import ru.gallarex.discount.MainActivity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionUtils {
    /**
     * hasLocationPermissions checks these one by one and requestLocationPermission requests them
     * as a group, so adding a permission here changes both.
     */
    public static String[] locationPermissions = {permission.ACCESS_FINE_LOCATION};

    private static Intent appSettingsIntent(String appPackageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + appPackageName));
        return intent;
    }

    public static void requestLocationPermission(Activity activity) {
        // Below API 23 permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ActivityCompat.requestPermissions(activity, locationPermissions, 989);
    }

    private static void openAppSettingsForResult(Activity activity, String appPackageName, int requestCode) {
        activity.startActivityForResult(appSettingsIntent(appPackageName), requestCode);
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, permission.CAMERA) == PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Fragment fragment) {
        return ContextCompat.checkSelfPermission(fragment.getActivity(), permission.READ_CONTACTS) == PERMISSION_GRANTED;
    }

    /**
     * Cancel only dismisses the dialog. Settings opens the app details screen for result with
     * request code 979, the same code the camera request uses.
     */
    public static void showPermissionDialog(Activity activity ) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Разрешения");
        dialog.setMessage("Для работы с приложением разрешите использовать камеру в настройках");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Настройки", (dialogInterface, i) -> {
            // The package name comes from MainActivity's Java package, not from the Context.
            PermissionUtils.openAppSettingsForResult(activity, MainActivity.class.getPackage().getName(), 979);
            dialogInterface.dismiss();
        });
        dialog.show();
    }

    public static void requestCameraPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            fragment.requestPermissions(new String[]{permission.CAMERA}, 979);
    }

    public static boolean hasLocationPermissions(Context context) {
        // Returns true only when every listed permission is granted, and an empty list would also
        // return true.
        for (String str : locationPermissions) {
            if (ContextCompat.checkSelfPermission(context, str) != PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestContactsPermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            fragment.requestPermissions(new String[]{permission.READ_CONTACTS}, 969);
    }
}
