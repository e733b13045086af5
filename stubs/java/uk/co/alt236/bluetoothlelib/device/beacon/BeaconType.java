/*
 * Small replacement for Bluetooth-LE-Library's BeaconType (the library is not served).
 */
package uk.co.alt236.bluetoothlelib.device.beacon;

public enum BeaconType {
    NOT_A_BEACON,
    IBEACON
}
