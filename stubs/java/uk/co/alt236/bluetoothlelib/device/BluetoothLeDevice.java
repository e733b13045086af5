/*
 * Small replacement for Bluetooth-LE-Library's BluetoothLeDevice (the library is not served): a scan
 * result, its RSSI and the advertisement records of its scan record, parsed by app.bytes.RecordParser.
 */
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import app.bytes.RecordParser;
import app.device.record.DataRecord;

public class BluetoothLeDevice {
    private static final int MANUFACTURER_DATA = 0xFF;

    private final int rssi;
    private final SparseArray<DataRecord> records;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.rssi = rssi;
        records = RecordParser.parseRecords(scanRecord);
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getManufacturerData() {
        DataRecord record = records.get(MANUFACTURER_DATA);
        return record == null ? null : record.getData();
    }
}
