/*
 * Small replacement for Bluetooth-LE-Library's IBeaconDevice (the library is not served): reads the
 * UUID, major, minor and calibrated tx power of an iBeacon record, and estimates the distance in
 * metres from tx power and RSSI (free-space path loss: 1 m at RSSI == tx power).
 */
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import app.bytes.ByteUtils;
import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconDevice {
    private final byte[] data;
    private final int rssi;

    public IBeaconDevice(BluetoothLeDevice device) {
        data = device.getManufacturerData();
        rssi = device.getRssi();
    }

    public String getUUID() {
        ByteBuffer buffer = ByteBuffer.wrap(data, 4, 16);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }

    public int getMajor() {
        return ByteUtils.readUnsignedShort(Arrays.copyOfRange(data, 20, 22));
    }

    public int getMinor() {
        return ByteUtils.readUnsignedShort(Arrays.copyOfRange(data, 22, 24));
    }

    public int getCalibratedTxPower() {
        return data[24];
    }

    public double getAccuracy() {
        return Math.pow(10, (getCalibratedTxPower() - rssi) / 20.0);
    }
}
