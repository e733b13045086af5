/*
 * Switches the Bluetooth adapter on or off and runs a BLE scan. The static helpers store in
 * preferences whether the adapter was on, and later use that flag to decide whether to turn it
 * back off. An instance needs init() before startScanning() or stopScanning(), because both read
 * the adapter and scanner that init() fetches. Results go to the callback given to setCallback().
 * The built-in defaultCallback logs a result, estimates distance from signal strength with
 * calculateDistance(), beeps below 0.2 and then stops its scan.
 */
package ru.gallarex.discount.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import ru.gallarex.discount.company.Log2;

@TargetApi(21)
public class BluetoothScanner {

    /**
     * Set by init(); startScanning() dereferences it, so init() must run before any scan call.
     */
    private BluetoothAdapter adapter;
    private Context context;
    /**
     * Fetched in init(), and fetched again in startScanning() if it is still null at that point.
     */
    private BluetoothLeScanner scanner;
    /**
     * Passed to both startScan() and stopScan(); it stays null until setCallback() is called.
     */
    private ScanCallback scanCallback;
    private static final String TAG = BluetoothScanner.class.getSimpleName();
    private String beaconUuid = "A07C5CA8-59EB-4EA8-9956-30B776E0FEDC";


    /**
     * After handling one result it stops the scan registered with itself, so it reports at most
     * one device per scan.
     */
    private ScanCallback defaultCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log2.verbose("BATCH", String.valueOf(results));
        }

        @Override
        public void onScanFailed(int error) {
            super.onScanFailed(error);
            Log2.error(TAG, error + "");
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null){
                byte[] scannedSpecificData = scanRecord.getManufacturerSpecificData(76);
                int rssi = result.getRssi();
                // -69 is passed as the txPower reference. With rssi -55 the ratio is 0.797 and the
                // distance about 0.10, so the beep plays. With rssi -60 it is about 0.25, and
                // there is no beep.
                double distance = calculateDistance(-69, rssi);
                if (distance < 0.2){
                    playBeep();
                }
                String msg = "Result: " + result
                        + "\n\nScan Record: " + result.getScanRecord()
                        + "\n\nDevice: " + result.getDevice()
                        + "\n\nManufacturer Data: " + Arrays.toString(scannedSpecificData)
                        + "\n\nRssi: " + rssi
                        + "\n\nDistance: " + distance;
                Log2.verbose(TAG, "Result: " + result);
                Log2.verbose(TAG, "Scan Record: " + result.getScanRecord());
                Log2.verbose(TAG, "Device: " + result.getDevice());
                Log2.verbose(TAG, "Manufacturer Data: " + Arrays.toString(scannedSpecificData));
                Log2.verbose(TAG, "Rssi: " + rssi);
                Log2.verbose(TAG, "UUID: " + Arrays.toString(result.getDevice().getUuids()));

                Log2.verbose(TAG, "UUID MAP: " + result.getScanRecord().getServiceData());
                Log2.verbose(TAG, "UUID LIST: " + result.getScanRecord().getServiceUuids());
                Log2.verbose(TAG, "UUID LIST: " + result.getScanRecord());
                Log2.verbose(TAG, "Distance: " + distance);
                // This ends the scan after the first single result delivered to this callback.
                scanner.stopScan(defaultCallback);
            } else {
                Log2.verbose(TAG, "scan res is null");
                scanner.stopScan(defaultCallback);
            }
        }
    };

    public BluetoothScanner(Context context) {
        this.context = context;
    }

    /**
     * Writes true or false under the same preference key that restoreBluetoothState() reads. With
     * no adapter, nothing is written.
     */
    public static void rememberBluetoothState(Context context){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()){
                PrefsHelper.putBoolean2(context, "dev.zerooneonezero.IS_BLUETOOTH_WAS_ENABLE", true);
            } else PrefsHelper.putBoolean2(context, "dev.zerooneonezero.IS_BLUETOOTH_WAS_ENABLE", false);
        }
    }

    /**
     * Enables an adapter that is off when turnOn is true. It disables one only when turnOn is
     * false, the adapter is on and the stored flag says it was off. Returns the result of enable()
     * or disable(), or true when nothing changes or there is no adapter. Example: turnOn false,
     * adapter on, flag true: no branch matches, the adapter stays on and true is returned.
     */
    public static boolean restoreBluetoothState(Context context, boolean turnOn){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            boolean curState = adapter.isEnabled();
            boolean wasEnable = PrefsHelper.getBoolean2(context, "dev.zerooneonezero.IS_BLUETOOTH_WAS_ENABLE");

            if (turnOn && !curState){
                return adapter.enable();
            } else if ((!turnOn && curState) && !wasEnable){
                return adapter.disable();
            }
        }
        return true;
    }


    public static boolean isBluetoothEnabled(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()){
                return true;
            }
        }
        return false;
    }




    /**
     * A report delay of 0 sends each match straight to onScanResult instead of batching it for
     * onBatchScanResults.
     */
    private ScanSettings createScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setReportDelay(0L);
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();
    }

    /**
     * Returns -1.0 for rssi 0. When the ratio rssi/txPower is below 1 (a signal stronger than
     * txPower), the result is ratio^10; otherwise a power curve with exponent 7.7095 is used.
     * Example: txPower -69, rssi -80 gives ratio 1.159, and 0.89976 * 1.159^7.7095 + 0.111 ≈ 2.93.
     */
    public double calculateDistance(int txPower, double rssi) {
        if (rssi == 0) {
            return -1.0; // if we cannot determine distance, return -1.
        }

        double ratio = rssi*1.0/txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio,10);
        }
        else {
            double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
            return accuracy;
        }
    }

    public void init(){
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        scanner = adapter.getBluetoothLeScanner();
    }

    public void setCallback(ScanCallback scanCallback){
        this.scanCallback = scanCallback;
    }


    /**
     * Requires init() first. Null filters mean every advertising device is reported. With the
     * adapter off, only a log line is written and no scan starts.
     */
    public void startScanning() {
        if (adapter.isEnabled()) {
            Log2.verbose(TAG, "bt was enabled");
            if (scanner == null) {
                scanner = adapter.getBluetoothLeScanner();
            }
            scanner.startScan(null, createScanSettings(), scanCallback);

        } else {
            Log2.verbose(TAG, "bt don't enable");
        }
    }

    public void stopScanning() {
        try {
            // stopScan runs only while the adapter is fully ON. If the state changes between the
            // check and the call, the IllegalStateException is caught and logged.
            if (scanCallback != null && scanner != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                scanner.stopScan(scanCallback);
            }
        } catch (IllegalStateException e) {
            Log2.error(TAG, "BT Adapter is not turned ON");
        }
    }

    public void playBeep(){
        try {
            // Full volume on the music stream for 270 ms. The constructor throws RuntimeException
            // when no tone generator can be created, and that is only logged.
            // The generator is released once the tone has played.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneG.startTone(ToneGenerator.TONE_CDMA_PIP,270);
            new Handler(Looper.getMainLooper()).postDelayed(toneG::release, 300);
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

}
