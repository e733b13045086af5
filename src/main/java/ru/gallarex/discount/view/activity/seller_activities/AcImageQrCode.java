/*
 * Shows a camera QR decoder in portrait and hands the first decoded text to the seller payment
 * screen. onCreate registers this activity as the decoder's listener. onResume starts the camera
 * and onPause stops it, so the camera is held only while the screen is in the foreground. A read
 * code travels as the "lastScannedCode" extra to AcSellerMain, and this screen then finishes. The
 * Up button goes back to ActivitySeller instead.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.ViewStyler;

public class AcImageQrCode extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    Dialog dialog = null;
    private String tag = AcImageQrCode.class.getSimpleName();
    private QRCodeReaderView qrReaderView;

    /**
     * A null text is ignored and scanning goes on. The first non-null result ends this screen, so
     * later decodes from the same frame stream are not forwarded.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log2.verbose(tag, text);
        if (text != null) {
            Intent intent = new Intent(this, AcSellerMain.class);
            // SINGLE_TOP keeps a second copy of AcSellerMain from being stacked when one is
            // already on top of the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("lastScannedCode", text);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Dismisses the dialog if one is showing before the window goes away. This runs on every
     * finish path: a scan, Up, or a system call.
     */
    @Override
    public void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The orientation is fixed so the camera preview is not restarted by rotation while
        // scanning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewGroup content = (ViewGroup) findViewById(R.id.asd);
        ViewStyler.applyTypeface(content, DsPlusApp.regularFont);
        qrReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        if (qrReaderView != null) {
            qrReaderView.setOnQRCodeReadListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, ActivitySeller.class));
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        qrReaderView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is restarted on each resume because onPause stopped it.
        qrReaderView.startCamera();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Сканер qr-кода");
    }
}
