/*
 * The seller's home screen, where tappable rows open the PIN screen, the operation history, or the
 * QR scanner, or log out. Opening the scanner first checks the CAMERA permission. If it is
 * missing, it is requested with cameraRequestCode, and the scanner opens from
 * onRequestPermissionsResult once granted. Logging out overwrites the stored session keys and
 * returns to AcAuthentication, finishing this screen so Back cannot reach it.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.activity.AcAuthentication;

public class ActivitySeller extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private LinearLayout pinLayout, statisticsLayout, considerQrLayout, exitLayout;
    private ImageView backgroundImage;
    /**
     * Ties the permission reply to the scanner request. It is a compile-time constant, which is
     * what lets it serve as the case label in onRequestPermissionsResult.
     */
    private final int cameraRequestCode = 123;

    /**
     * Every route to the scanner goes through here, and only once the camera permission is held.
     */
    private void openQrScanner() {
        startActivity(new Intent(this, AcImageQrCode.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_seller_room_nd);

        backgroundImage = (ImageView) findViewById(R.id.seller_bg);
        Glide.with(this)
                .load("")
                .placeholder(R.drawable.saler_bg)
                .centerCrop()
                .into(backgroundImage);

        pinLayout = (LinearLayout) findViewById(R.id.AcSellerPinLayout);
        pinLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, AcSellerPinCode.class);
            startActivity(intent);
        });

        statisticsLayout = (LinearLayout) findViewById(R.id.AcSellerStatisticsLayout);
        statisticsLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, AcSellerOperationHistory.class);
            startActivity(intent);
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewGroup content = (ViewGroup) findViewById(R.id.asd);
        ViewStyler.applyTypeface(content, DsPlusApp.regularFont);

        considerQrLayout = (LinearLayout) findViewById(R.id.considerQr);
        considerQrLayout.setOnClickListener(view -> {
            // The scanner needs the camera permission
            int hasWriteContactsPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Without the permission, the scanner is not opened now. It opens later from
            // onRequestPermissionsResult, and only if the permission is granted.
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                Log2.verbose("CM", "hasWriteContactsPermission !=");
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                        cameraRequestCode);
            }
            else
            {
                Log2.verbose("CM", "hasWriteContactsPermission ==");
                openQrScanner();
            }

        });

        exitLayout = (LinearLayout) findViewById(R.id.exit);
        exitLayout.setOnClickListener(view -> {
            Intent intent = new Intent(ActivitySeller.this, AcAuthentication.class);
            // Each key is set to the four-character string "null" rather than removed from
            // preferences.
            PrefsHelper.putString2(this, "AUTH_TOKEN", "null");
            PrefsHelper.putString2(this, "ACCESS", "null");
            PrefsHelper.putString2(this, "USER_ID", "null");
            PrefsHelper.putString2(this, "COMPANY_ID", "null");
            startActivity(intent);
            // Finishing keeps the seller screen off the back stack once the session keys are
            // overwritten.
            finish();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraRequestCode:
                Log2.verbose("CM", "PackageManager.PERMISSION_GRANTED --- 1");
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial with the same toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log2.verbose("CM", "PackageManager.PERMISSION_GRANTED --- 2");
                    openQrScanner();

                } else {
                    Toast.makeText(this, "Camera Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other request code goes to the superclass's handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Кабинет продавца");
    }
}
