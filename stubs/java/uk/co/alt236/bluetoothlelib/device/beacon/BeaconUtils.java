/*
 * Small replacement for Bluetooth-LE-Library's BeaconUtils (the library is not served): a device is
 * an iBeacon when its manufacturer data is Apple's (0x004C) iBeacon record (type 0x02, length 0x15).
 */
package uk.co.alt236.bluetoothlelib.device.beacon;

import app.bytes.ByteUtils;
import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public final class BeaconUtils {
    private static final byte[] IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};

    public static BeaconType getBeaconType(BluetoothLeDevice device) {
        byte[] data = device.getManufacturerData();
        return data != null && data.length >= 25 && ByteUtils.startsWith(data, IBEACON_PREFIX)
                ? BeaconType.IBEACON : BeaconType.NOT_A_BEACON;
    }
}
